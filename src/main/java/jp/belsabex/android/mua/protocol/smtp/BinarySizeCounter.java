package jp.belsabex.android.mua.protocol.smtp;

import java.io.OutputStream;

/**
 * A stream that only counts what is written to it: the size of a message as sent.
 */
class BinarySizeCounter extends OutputStream {

    protected int count;

    @Override
    public void write(int b) {
        count++;
    }

    @Override
    public void write(byte[] b, int offset, int length) {
        count += length;
    }

    int getCount() {
        return count;
    }
}
