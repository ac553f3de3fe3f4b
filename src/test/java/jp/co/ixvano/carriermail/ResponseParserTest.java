package jp.co.ixvano.carriermail;

import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;

import org.junit.Test;

/** The reading of an exported mail file (CarrierMailUploader's import), one message at a time. */
public class ResponseParserTest {

    /** A message's start marker right after a byte run that began like it (here its first three bytes) is found. */
    @Test
    public void startMarkerAfterABrokenPartialMatchIsFound() throws Exception {
        String marker = StringTable.valueOf("", 5);
        ResponseParser parser = new ResponseParser(null,
                new ByteArrayInputStream((marker.substring(0, 3) + marker).getBytes("ISO-8859-1")));
        try {
            parser.nextMessage();
            fail("a message start without its lines is malformed");
        } catch (ResponseParser.MalformedResponseException e) {
            // the marker was found and the message after it read
        }
    }
}
