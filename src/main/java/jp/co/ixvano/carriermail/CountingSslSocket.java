/*
 * Wraps an SSLSocket so that writes through its output stream are counted and timed. Each
 * getOutputStream call returns a fresh counting stream whose constructor resets the socket's byte
 * count to zero. Every write runs under a TimeoutTimer built from the socket's timeout and
 * listener, and the timer is cancelled once the write ends. The count lives on the socket and is
 * shared by every stream it hands out; getBytesWritten reads it and resetBytes clears it.
 */
package jp.co.ixvano.carriermail;

import java.io.IOException;
import java.io.OutputStream;

import javax.net.ssl.SSLSocket;

public final class CountingSslSocket extends DelegatingSSLSocket	{
	private static final Logger LOG = LogFactory.getLogger(StringResolver.valueOf("", 3));
	private long bytesWritten;

	private TimeoutListener handler = null;

	private int timeout = 0;

	// Accessors used by the counting output stream
	public static int getTimeout(final CountingSslSocket socket)	{
		return socket.timeout;
	}

	public static long addBytes(final CountingSslSocket socket, final long count)	{
		socket.bytesWritten += count;
		return socket.bytesWritten;
	}

	public static long setBytes(final CountingSslSocket socket, final long count)	{
		socket.bytesWritten = count;
		return count;
	}

	public static TimeoutListener getHandler(final CountingSslSocket socket)	{
		return socket.handler;
	}

	// Returns the count before incrementing
	public static long incrementBytes(final CountingSslSocket socket)	{
		return socket.bytesWritten++;
	}

	/**
	 * Returns null rather than throwing when there is no socket to wrap, so callers must check the
	 * result.
	 */
	public static CountingSslSocket create(final SSLSocket myDelegate, final int timeout, final TimeoutListener handler)	{
		if (myDelegate == null)	{
			return null;
		}

		return new CountingSslSocket(myDelegate, timeout, handler);
	}

	private CountingSslSocket(final SSLSocket myDelegate, final int timeout, final TimeoutListener handler)	{
		super(myDelegate);

		this.handler = handler;
		this.timeout = timeout;
	}

	@Override
	public OutputStream getOutputStream() throws IOException	{
		return new CountingOutputStream(super.delegate.getOutputStream());
	}

	public long getBytesWritten()	{
		return this.bytesWritten;
	}

	public void resetBytes()	{
		this.bytesWritten = 0;
	}

	private final class CountingOutputStream extends OutputStream	{

		private final OutputStream delegate;

		public CountingOutputStream(final OutputStream delegate)	{
			super();
			this.delegate = delegate;
			// Resetting here means a second getOutputStream call starts the count again from zero,
			// discarding what earlier streams recorded.
			setBytes(CountingSslSocket.this, 0);
		}

		@Override
		public void write(final int oneByte) throws IOException	{
			final TimeoutTimer timer = new TimeoutTimer(getTimeout(CountingSslSocket.this), getHandler(CountingSslSocket.this));
			try	{
				this.delegate.write(oneByte);
			} finally	{
				// Counting in finally adds the byte even when the underlying write throws.
				incrementBytes(CountingSslSocket.this);
				// Cancelling in finally ends the timer whether the write returned or threw.
				timer.cancel();
			}
		}

		@Override
		public void write(final byte[] buffer, final int offset, final int count) throws IOException	{
			final TimeoutTimer timer = new TimeoutTimer(getTimeout(CountingSslSocket.this), getHandler(CountingSslSocket.this));

			try	{
				this.delegate.write(buffer, offset, count);
			}	finally	{
				// Adds the requested count, not what was confirmed sent: write(buf, 0, 512) adds
				// 512 even if the delegate throws partway.
				addBytes(CountingSslSocket.this, count);
				timer.cancel();
			}
		}

		@Override
		public void close() throws IOException	{
			this.delegate.close();
		}

		@Override
		public void flush() throws IOException	{
			this.delegate.flush();
		}
	}
}
