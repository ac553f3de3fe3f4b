/*
 * An OutputStream whose writes and flush do nothing, so every byte passed to it is discarded;
 * close is inherited from OutputStream.
 */
package jp.belsabex.android.internal.mua.sharedutil;

import java.io.IOException;
import java.io.OutputStream;

public class NullOutputStream extends OutputStream {

	@Override
	public void write(int oneByte) throws IOException {
	}

	@Override
	public void write(byte[] buffer) throws IOException {
	}

	@Override
	public void write(byte[] buffer, int offset, int count) throws IOException {
	}

	@Override
	public void flush() throws IOException {
	}
}
