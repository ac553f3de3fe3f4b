package jp.co.ixvano.carriermail;

import java.io.ByteArrayOutputStream;

/**
 * 転送エンコーディング (quoted-printable) を解いたバイト列を返す.
 * "=XX" を1バイトに戻し、行末の "=" (ソフト改行) を取り除く。形の崩れた "=" はそのまま残す。
 */
public final class TransferDecoder {

    private TransferDecoder() {
    }

    public static byte[] decode(byte[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length);
        for (int i = 0; i < data.length; i++) {
            byte b = data[i];
            if (b != '=') {
                out.write(b);
                continue;
            }
            if (i + 1 < data.length && data[i + 1] == '\n') {
                i += 1;
            } else if (i + 2 < data.length && data[i + 1] == '\r' && data[i + 2] == '\n') {
                i += 2;
            } else if (i + 2 < data.length && hex(data[i + 1]) >= 0 && hex(data[i + 2]) >= 0) {
                out.write((hex(data[i + 1]) << 4) | hex(data[i + 2]));
                i += 2;
            } else {
                out.write(b);
            }
        }
        return out.toByteArray();
    }

    private static int hex(byte c) {
        if (c >= '0' && c <= '9') {
            return c - '0';
        }
        if (c >= 'A' && c <= 'F') {
            return c - 'A' + 10;
        }
        if (c >= 'a' && c <= 'f') {
            return c - 'a' + 10;
        }
        return -1;
    }
}
