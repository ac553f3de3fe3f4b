/*
 * Checks a stream's leading bytes against a fixed byte array, and searches a ZIP stream for one
 * entry whose name matches a decoded string, ignoring case. verifyHeader reads exactly
 * EMPTY_BYTES.length bytes. seekEntry wraps istream in a ZipInputStream and either returns at the
 * first matching entry or throws DataParseException.
 */
package jp.co.ixvano.carriermail;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.UTFDataFormatException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

public class ZipEntryReader
{
    private static final String EMPTY_STRING = "";

    private static final byte[] EMPTY_BYTES = new byte[0];


    public void verifyHeader(DataInputStream istream)
            throws IOException, DataParseException
    {
        verifyBytes(istream, EMPTY_BYTES);
    }

    /**
     * The finally block closes zis on every exit path, the matching return included. The outer
     * loop only ends by returning, by the break after the last entry, or by an exception.
     */
    public void seekEntry(DataInputStream istream)
            throws IOException, DataParseException
    {
        ZipInputStream zis = new ZipInputStream(istream);
        try
        {
            while (true)
            {
                try
                {
                    ZipEntry entry;
                    // Entries are compared in stream order, and the first match wins.
                    while ((entry = zis.getNextEntry()) != null) {
                        if (StringDecoder.decode(54, "").equalsIgnoreCase(entry.getName()))
                            return;
                    }
                    break;
                } catch (UTFDataFormatException e) {
                    // an entry name that cannot be decoded is skipped and the search goes on
                }
                catch (ZipException ex) {
                    // A malformed archive stops the search at once instead of retrying.
                    throw new DataParseException(ex);
                }
            }
        } finally {
            zis.close();
        }

        // Reached only after every entry was read without a match.
        throw new DataParseException(StringResolver.resolve("", -118));
    }

    /**
     * Throws EOFException from readFully if the stream ends early, and DataParseException at the
     * first differing byte.
     */
    private final void verifyBytes(DataInputStream istream, byte[] expected) throws IOException, DataParseException
    {
        byte[] actual = new byte[expected.length];

        istream.readFully(actual, 0, expected.length);
        for (int idx = 0; idx < expected.length; ++idx)
            if (actual[idx] != expected[idx])
                throw new DataParseException(StringDecoder.decode(3,"") + actual[idx] + StringDecoder.decode(60,"") + expected[idx] + StringResolver.resolve("", 86));
    }
}
