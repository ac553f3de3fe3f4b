package jp.co.ixvano.carriermail;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * ストリームの複写と後始末.
 */
public final class StreamUtils2 {

    private StreamUtils2() {
    }

    /** 入力の終わりまでを出力へ複写し、複写したバイト数を返す */
    public static long copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        long total = 0;
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
            total += read;
        }
        return total;
    }

    /** 例外を出さずに閉じる */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // 閉じられなくても処理は続ける
            }
        }
    }
}
