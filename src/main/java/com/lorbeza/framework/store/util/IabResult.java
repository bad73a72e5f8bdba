package com.lorbeza.framework.store.util;

/**
 * The outcome of an in-app billing operation: a billing response code (0 is success, the
 * helper's own errors are negative) and a message.
 */
public class IabResult
{
	private final int m_response;
	private final String m_message;

	public IabResult(int response, String message)
	{
		m_response = response;
		m_message = message;
	}

	public int getResponse() { return m_response; }

	/**
	 * Only 0 is success; positive codes from the service and the helper's negative codes are all
	 * failures.
	 */
	public boolean isSuccess() { return m_response == IabHelper.BILLING_RESPONSE_RESULT_OK; }

	public boolean isFailure() { return !isSuccess(); }

	@Override
	public String toString()
	{
		return "IabResult: " + m_message + " (response: " + m_response + ")";
	}
}
