package com.lorbeza.engine.application;

import java.util.Arrays;

/**
 * Simple download to memory. Use getData() and getDataSize() to access the downloaded data when it is ready.
 */
public class UrlDownloaderMemory extends UrlDownloader {

	private volatile byte[] m_data;
	private volatile int m_size;

	public UrlDownloaderMemory( String url, int timeout, String httpMethod, String[] httpHeaders, byte[] httpPostData ) throws Exception {

		super( url, timeout, httpMethod, httpHeaders, httpPostData );

		// Started last, after the subclass fields are set, so the thread never sees this object
		// half built.
		startThread();
	}
	
	@Override
	public byte[] getData() { 

		// Only finished downloads return data; the buffer may be larger than getDataSize(), which
		// gives the used length.
		return getState() == STATE_DONE ? m_data : null; 
	}
	
	@Override
	public int getDataSize() { 

		return m_size; 
	}

	@Override
	protected void onDataReceived( byte[] buffer, int size ) throws Exception {

		// Capacity doubles until the data fits, e.g. 1 grows to 65536 for a first full 65536 byte
		// read, keeping the number of regrowths logarithmic.
		int newSize = m_data == null ? 1 : m_data.length;

		while ( m_size + size > newSize ) {
			newSize *= 2;
		}

		if ( m_data == null ) {

			m_data = new byte[ newSize ];

		} else if ( m_data.length != newSize ) {
			// We have changed the buffer size
		}

		// Also runs when the size is unchanged, copying the whole buffer on every chunk.
		m_data = Arrays.copyOf( m_data, newSize );

		System.arraycopy( buffer, 0, m_data, m_size, size );

		m_size += size;
	}

	@Override
	protected void onCompletion () throws Exception {
	}

}
