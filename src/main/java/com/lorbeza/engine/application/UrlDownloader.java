package com.lorbeza.engine.application;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Simple multithreaded downloader. Starts its own thread to perform the download
 * work, while its m_state state can be polled regularly with getState().
 */
public abstract class UrlDownloader {

	public static final int STATE_RUNNING = 0;
	public static final int STATE_DONE = 1;
	public static final int STATE_CANCELLED = 2;
	public static final int STATE_TIMEDOUT = 3;
	public static final int STATE_SOCKETERROR = 4;
	public static final int STATE_IOERROR = 5;

	private String m_url;
	private int m_timeout; // milliseconds, 0 for none
	private String m_httpMethod;
	private String[] m_httpHeaders;  // name0,value0,name1,value1,... : null if none
	private byte[] m_httpPostData;

	private Thread m_thread;

	private volatile int m_state; // see previous list for valid values
	private volatile boolean m_abort; // this is set to true when cancel() is called

	// Interval between abort checks while waiting on a blocking operation (nanoseconds).
	private static final long ABORT_CHECK_DELAY = 50000000;

	public UrlDownloader( String url, int timeout, String httpMethod, String[] httpHeaders, byte[] httpPostData ) throws Exception {
		m_url = url;
		m_timeout = timeout;
		m_httpMethod = httpMethod;
		m_httpHeaders = httpHeaders;
		m_httpPostData = httpPostData;
	}

	/**
	 * Threads must only be started when all initialization code of child classes has already been executed.
	 * Otherwise, a race condition can occur and the child class methods will later be left uncalled.
	 */
	protected final void startThread() {
		// start thread
		m_thread = new Thread( new Runnable() {
			@Override
			public void run() { threadProc(); }
		} );

		m_thread.setName( String.format( "Url Download Thread: %s", m_url ) );
		m_thread.start();
	}

	public final void cancel() throws Exception {
		m_abort = true;
		// Blocks the caller until the worker thread sees the flag, which can take up to one abort
		// check slice.
		m_thread.join();
	}

	/**
	 * While the worker thread lives the state reads as running, so callers never see the
	 * provisional socket error value.
	 */
	public final int getState() { return m_thread.isAlive() ? STATE_RUNNING : m_state; }

	protected final void threadProc() {
		URLConnection connection = null;
		InputStream strm = null;
		ExecutorService executor = null;
		boolean inDataCb = false;

		try {
			// Set before any network step so an exception thrown while opening the connection
			// leaves a socket error state.
			m_state = STATE_SOCKETERROR;

			// open connection

			{
				URL url = new URL( m_url );

				connection = url.openConnection();

				connection.setConnectTimeout( m_timeout );
				connection.setReadTimeout( m_timeout );

				connection.setUseCaches(false);
				connection.setDefaultUseCaches(false);

				if ( connection instanceof HttpURLConnection ) {
					HttpURLConnection httpConnection = (HttpURLConnection)connection;

					if ( m_httpMethod != null ) {
						httpConnection.setRequestMethod( m_httpMethod );
					}

					if ( m_httpHeaders != null ) {
						// Headers are read in name,value pairs; an odd length throws out of bounds
						// on the last name, ending as a socket error.
						for ( int i = 0 ; i < m_httpHeaders.length ; i += 2 ) {
							httpConnection.setRequestProperty( m_httpHeaders[i], m_httpHeaders[i + 1] );
						}
					}

					if ( m_httpPostData != null ) {
						// Writing the body happens here on the worker thread, outside the abort
						// checks, so it is bounded only by the socket timeouts.
						httpConnection.setDoOutput( true );
						OutputStream out = httpConnection.getOutputStream();

						out.write( m_httpPostData );
						out.flush();
						out.close();
					}
				}
				// A single thread runs each blocking step in turn, letting this thread poll for
				// abort and timeout while it waits.
				executor = Executors.newSingleThreadExecutor();

				ConnectCb connectCb = new ConnectCb( connection );

				try {
					callWithAbortCheckOnSocket( executor, connectCb );
				} catch( TimeoutException ex ) {
					m_state = STATE_TIMEDOUT;
					return;
				} catch( InterruptedException ex ) {
					m_state = STATE_CANCELLED;
					return;
				}
			}

			// open and read stream from connection

			{
				OpenStreamCb streamOpenCb = new OpenStreamCb( connection );

				try {
					strm = callWithAbortCheckOnSocket( executor, streamOpenCb );

				} catch( TimeoutException ex ) {
					m_state = STATE_TIMEDOUT;
					return;
				} catch( InterruptedException ex ) {
					m_state = STATE_CANCELLED;
					return;
				}

				ReadCb readCb = new ReadCb( strm );

				for (;;) {
					// Checked between reads too, since a read that finishes quickly never enters
					// the polling loop's abort branch.
					if( m_abort == true ) {
						m_state = STATE_CANCELLED;
						return;
					}

					int readn;

					try {
						readn = callWithAbortCheckOnSocket( executor, readCb );

					} catch( TimeoutException ex ) {
						m_state = STATE_TIMEDOUT;
						return;
					} catch( InterruptedException ex ) {
						m_state = STATE_CANCELLED;
						return;
					}

					if ( readn == -1 ) {
						m_state = STATE_DONE;
						return;
					}

					// Marks exceptions thrown from here on as I/O errors rather than socket
					// errors, until reset after the callback.
					inDataCb = true;
					onDataReceived( readCb.buffer, readn );

					inDataCb = false;

				}
			}

		} catch ( Exception ex ) {
			// Exceptions from the data callback are I/O errors, all others are socket errors.
			m_state = inDataCb ? STATE_IOERROR : STATE_SOCKETERROR;

		} finally {
			try {
				// Called on every exit path, including cancel and timeout, before resources are
				// released.
				onCompletion();
			} catch ( Exception ignore ) {
				// ignore
			}

			// Cleaning in a thread. It may block.
			CleanupCb cb = new CleanupCb( connection, strm, executor );

			// On success nothing is blocked, so cleanup runs inline; otherwise a cancelled read
			// may still hold the connection, so cleanup is queued behind it.
			if ( m_state == STATE_DONE ) {
				// run the task synchronously
				cb.run();

			} else {
				// the cleanup may block on the connection, so run it on the executor
				if ( executor == null ) {
					// The connection may have failed before the executor was made; cleanup still
					// needs a thread and shuts this one down too.
					executor = Executors.newSingleThreadExecutor();
					cb.setExecutor( executor );
				}

				executor.execute( cb );
			}
		}
	}

	private static class ConnectCb implements Callable< Object > {
		private final URLConnection m_connection;

		public ConnectCb( URLConnection connection ) {
			m_connection = connection;
		}

		@Override
		public Object call() throws Exception {
			m_connection.connect();
			return null;
		}
	}

	private static class OpenStreamCb implements Callable< InputStream > {
		private final URLConnection m_connection;

		public OpenStreamCb( URLConnection connection ) {
			m_connection = connection;
		}

		@Override
		public InputStream call() throws Exception {
			return m_connection.getInputStream();
		}
	}

	private static class ReadCb implements Callable< Integer > {
		public final byte[] buffer;
		private final InputStream stream;

		public ReadCb( InputStream strm ) {
			buffer = new byte[65536];
			stream = strm;
		}

		@Override
		public Integer call() throws Exception {
			return stream.read( buffer );
		}
	}

	private static class CleanupCb implements Runnable {
		private final URLConnection m_cleanupConnection;
		private final InputStream m_cleanupStream;
		private ExecutorService m_cleanupExecutor;

		public CleanupCb( URLConnection connection, InputStream strm, ExecutorService executor ) {
			m_cleanupConnection = connection;
			m_cleanupStream = strm;
			m_cleanupExecutor = executor;
		}

		public void setExecutor( ExecutorService executor ) {
			m_cleanupExecutor = executor;
		}

		@Override
		public void run() {
			// cleanup
			{
				if ( m_cleanupStream != null ) {
					try {
						m_cleanupStream.close();
					} catch ( IOException ignore ) { }
				}
				if ( m_cleanupConnection instanceof HttpURLConnection ) {
					((HttpURLConnection)m_cleanupConnection).disconnect();
				}

				// Shutdown lets queued tasks finish, so cleanup queued on this same executor still
				// completes.
				if ( m_cleanupExecutor != null ) {
					m_cleanupExecutor.shutdown();
				}
			}
		}
	}

	/*
	 * Runs the callable on the executor, waiting in short slices so that an abort request
	 * is noticed quickly. Throws TimeoutException when m_timeout elapses, InterruptedException on abort.
	 * */
	private final< T > T callWithAbortCheck( ExecutorService executor, Callable< T > callable ) throws TimeoutException, InterruptedException, ExecutionException {
		// A timeout of 0 means wait forever, checking only for abort.
		boolean hasTimeout = m_timeout != 0;

		// Milliseconds to nanoseconds, widened first so large timeouts do not overflow int; 5000
		// ms gives 5,000,000,000 ns.
		long timeoutInNanoseconds = (long)m_timeout * 1000000;
		long startTime = hasTimeout ? System.nanoTime() : 0;
		long timeLeft;

		Future< T > future = executor.submit( callable );

		for (;;) {
			if ( hasTimeout ) {
				long elapsedTime = System.nanoTime() - startTime;
				long thisCallWaitTime = timeoutInNanoseconds - elapsedTime;

				if ( thisCallWaitTime <= 0 ) {
					// Interrupts the worker so the blocking call can give up before the executor
					// runs the next task.
					future.cancel( true );
					throw new TimeoutException();
				}

				// Waits at most 50 ms per slice so an abort is seen within about that delay even
				// with a long timeout left.
				timeLeft = Math.min( thisCallWaitTime, ABORT_CHECK_DELAY );

			} else {
				timeLeft = ABORT_CHECK_DELAY;
			}

			boolean done = false;
			T res = null;

			try {
				res = future.get( timeLeft, TimeUnit.NANOSECONDS );
				done = true;

			} catch( TimeoutException e ) { // timeout is not real, it's just a scan of abort from time to time...
				done = false;

			} catch ( InterruptedException e ) {
				throw e;

			} catch ( ExecutionException e ) {
				throw e;
			}

			// function is fully completed and returned.
			// we will return elegantly the callable retrieved value.
			if ( done ) {
				return res;

			} else if ( m_abort ) {
				future.cancel( true );
				throw new InterruptedException();
			}
		}
	}

	private final< T > T callWithAbortCheckOnSocket( ExecutorService executor, Callable< T > callable ) throws TimeoutException, InterruptedException, ExecutionException {
		try {
			return callWithAbortCheck(executor, callable);

		} catch( ExecutionException ex ) {

			// Socket timeouts surface as SocketTimeoutException; report them as TimeoutException
			Throwable cause;

			// Any other cause is passed on unchanged and ends up as a socket or I/O error in
			// threadProc.
			if ( (cause = ex.getCause()) != null ) {
				if ( cause instanceof SocketTimeoutException ) {
					TimeoutException tex = new TimeoutException();
					tex.initCause( cause );
					throw tex;
				}
			}

			throw ex;
		}
	}

	public abstract byte[] getData();

	public abstract int getDataSize();

	protected abstract void onCompletion () throws Exception;

	protected abstract void onDataReceived ( byte[] buffer, int size ) throws Exception;

}
