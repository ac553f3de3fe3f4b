package jp.co.ixvano.carriermail;

import java.io.ByteArrayOutputStream;
import java.util.Base64;

/**
 * Base64 for mail bodies: whole arrays (encode/decode) and the streaming form that Base64OutputStream2 feeds
 * (encode/decode(data, offset, length), a negative length marking the end; available/readResults hand out the result).
 * A streamed encode keeps its input until the end, then writes it in lines of lineLength (0: no line breaks).
 */
public class Base64Codec {
    private static final int MIME_LINE_LENGTH = 76;
    private static final byte[] CRLF = {'\r', '\n'};

    private final int lineLength;
    private final byte[] lineSeparator;
    private final ByteArrayOutputStream input = new ByteArrayOutputStream();
    private byte[] results = new byte[0];
    private int resultPos;

    public Base64Codec() {
        this(MIME_LINE_LENGTH, CRLF);
    }

    public Base64Codec(int lineLength, byte[] lineSeparator) {
        this.lineLength = lineLength;
        this.lineSeparator = lineSeparator.clone();
    }

    public static byte[] decode(String encoded) {
        return Base64.getMimeDecoder().decode(encoded);
    }

    public byte[] decode(byte[] encoded) {
        return Base64.getMimeDecoder().decode(encoded);
    }

    public byte[] encode(byte[] data) {
        byte[] plain = Base64.getEncoder().encode(data);
        if (lineLength <= 0 || plain.length <= lineLength) return plain;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int line = lineLength / 4 * 4;
        for (int i = 0; i < plain.length; i += line) {
            out.write(plain, i, Math.min(line, plain.length - i));
            if (i + line < plain.length) out.write(lineSeparator, 0, lineSeparator.length);
        }
        return out.toByteArray();
    }

    public void encode(byte[] data, int offset, int length) {
        if (length < 0) {
            addResults(encode(input.toByteArray()));
            input.reset();
        } else {
            input.write(data, offset, length);
        }
    }

    /** Decodes every complete group of four base64 characters given so far; other bytes are skipped. */
    public void decode(byte[] data, int offset, int length) {
        if (length > 0) {
            for (int i = offset; i < offset + length; i++) {
                byte b = data[i];
                if ((b >= 'A' && b <= 'Z') || (b >= 'a' && b <= 'z') || (b >= '0' && b <= '9') || b == '+' || b == '/'
                        || b == '=') {
                    input.write(b);
                }
            }
        }
        byte[] pending = input.toByteArray();
        int whole = length < 0 ? pending.length : pending.length / 4 * 4;
        if (whole > 0) {
            addResults(Base64.getMimeDecoder().decode(java.util.Arrays.copyOf(pending, whole)));
            input.reset();
            input.write(pending, whole, pending.length - whole);
        }
    }

    private void addResults(byte[] more) {
        byte[] all = new byte[available() + more.length];
        System.arraycopy(results, resultPos, all, 0, available());
        System.arraycopy(more, 0, all, available(), more.length);
        results = all;
        resultPos = 0;
    }

    public int available() {
        return results.length - resultPos;
    }

    public int readResults(byte[] buf, int offset, int length) {
        int n = Math.min(length, available());
        System.arraycopy(results, resultPos, buf, offset, n);
        resultPos += n;
        return n;
    }
}
