/*
 * Computes the length quoted-printable data will have once decoded, without producing the decoded
 * bytes. decodeStream reads up to len bytes into a 32 KiB buffer and passes the filled part to
 * decodeChunk, which counts the bytes decoding would remove and reports through readed_len how far
 * it finished scanning. The unscanned tail is moved to the front of the buffer and joined with the
 * next read, so an escape split across reads is still seen. The result is len minus the total
 * removed.
 */
package jp.co.ixvano.carriermail;

import java.io.IOException;
import java.io.InputStream;

public class QuotedPrintable
{
    /**
     * Reads a quoted printable encoded stream and computes its decoded length.
     * @param in
     * @param len
     * @return decoded length
     * @throws IOException
     */
    public static int decodeStream(final InputStream in, final int len) throws IOException
    {
        int readlen, deletedlen;
        int buflen;
        byte[] buf;
        int read_size, size, consumed;
        int[] readed_len;

        // Two bytes or fewer cannot hold a three-byte escape, so such input is not read and len is
        // returned unchanged.
        if (len > 2)
        {
            readlen = 0;
            deletedlen = 0;
            buflen = 0;
            buf = new byte[1024 * 32];
            while (readlen < len)
            {
                // Each read is capped by the bytes still due and by the free space after the kept
                // tail, so readlen never passes len.
                read_size = len - readlen;
                if (read_size > buf.length - buflen)
                {
                    read_size = buf.length - buflen;
                }
                // If the stream ends before len bytes arrive, the loop stops, yet the result is
                // still computed from len.
                if ((size = in.read(buf, buflen, read_size)) < 0)
                {
                    break;
                }
                buflen += size;
                readlen += size;
                // decodeChunk needs at least three bytes to test one escape; shorter data waits
                // for the next read.
                if (buflen > 2)
                {
                    // One-element array used as an out parameter, in which decodeChunk stores how
                    // many leading bytes it finished with.
                    readed_len = new int[]{buflen};
                    deletedlen += decodeChunk(buf, buflen, readed_len);
                    consumed = readed_len[0];
                    buflen -= consumed;
                    if (!assertionsDisabled && buflen < 0)
                    {
                        throw new AssertionError();
                    }
                    if (buflen > 0)
                    {
                        // keep the unprocessed tail for the next chunk
                        System.arraycopy(buf, consumed, buf, 0, buflen);
                    }
                }
            }
            return len - deletedlen;
        }
        return len;
    }

    /**
     * Counts the bytes removed by quoted printable decoding of the buffer.
     * @param buf
     * @param len
     * @param readed_len
     * @return number of bytes removed by decoding
     */
    public static int decodeChunk(final byte[] buf, int len, final int[] readed_len)
    {
        int deletedlen = 0;

        if (len > 2)
        {
            int idx = 2;
            byte c0 = buf[0];
            byte c1 = buf[1];
            boolean is_hex = false;
            while (idx < len)
            {
                byte c2 = buf[idx++];
                is_hex = c0 == '=';
                if (is_hex)
                {
                    // A soft line break '=\r\n' disappears entirely, so 3 bytes are removed and
                    // the window jumps past it by loading two fresh bytes.
                    if (c1 == '\r' && c2 == '\n')
                    {
                        deletedlen += 3;
                        // At least three bytes must remain to refill c0 and c1 and still read a
                        // c2; otherwise scanning stops and idx is reported, so the rest is
                        // rescanned with later data.
                        if (len - idx > 2)
                        {
                            c0 = buf[idx++];
                            c1 = buf[idx++];
                        }
                        else
                        {
                            readed_len[0] = idx;
                            return deletedlen;
                        }
                    }
                    else if (('0' <= c1 && c1 <= '9' || 'A' <= c1 && c1 <= 'F' || 'a' <= c1 && c1 <= 'f') &&
                             ('0' <= c2 && c2 <= '9' || 'A' <= c2 && c2 <= 'F' || 'a' <= c2 && c2 <= 'f'))
                    {
                        // A hex escape such as '=3D' turns three bytes into one, so 2 are removed;
                        // upper and lower case hex digits both count.
                        deletedlen += 2;
                        // Example: for "a=3Db" the window shifts once and matches "=3D" with idx
                        // 4; one byte is left, so 2 is returned with readed_len 4 and "b" is kept.
                        if (len - idx > 2)
                        {
                            c0 = buf[idx++];
                            c1 = buf[idx++];
                        }
                        else
                        {
                            readed_len[0] = idx;
                            return deletedlen;
                        }
                    }
                    else
                    {
                        // An '=' that does not start a valid escape stays literal, and the window
                        // moves on by one byte.
                        c0 = c1;
                        c1 = c2;
                    }
                }
                else
                {
                    c0 = c1;
                    c1 = c2;
                }
            }

            // the last two bytes may begin an escape that the next chunk ends: leave them unread
            readed_len[0] = idx - 2;
        }
        else
        {
            deletedlen = 0;
        }

        return deletedlen;
    }

    private static final String TAG = QuotedPrintable.class.getSimpleName();

    private static final boolean assertionsDisabled = !QuotedPrintable.class.desiredAssertionStatus();
    private static final boolean LENIENT_MODE = false;
    private static final boolean STRICT_MODE = false;
}
