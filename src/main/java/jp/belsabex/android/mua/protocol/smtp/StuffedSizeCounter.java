package jp.belsabex.android.mua.protocol.smtp;

/**
 * Counts the size of a message as DATA sends it: a '.' at the start of a line counts twice.
 */
class StuffedSizeCounter extends BinarySizeCounter {

    private int prev = '\r';
    private int last = '\n';

    @Override
    public void write(int b) {
        if (b == '.' && prev == '\r' && last == '\n') {
            count++;
        }
        count++;
        prev = last;
        last = b;
    }

    @Override
    public void write(byte[] b, int offset, int length) {
        for (int i = 0; i < length; i++) {
            write(b[offset + i]);
        }
    }
}
