package jp.co.ixvano.carriermail;

import java.io.OutputStream;

/**
 * 書き込んだデータを捨てるストリーム.
 */
public final class NullStreams {

    /** 何も書き出さない出力 */
    public static final OutputStream OUTPUT = new OutputStream() {
        @Override
        public void write(int b) {
        }

        @Override
        public void write(byte[] b, int off, int len) {
        }
    };

    private NullStreams() {
    }
}
