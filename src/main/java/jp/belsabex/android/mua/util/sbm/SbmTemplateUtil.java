/*
 * Skips a template's leading block up to and including the first empty line (CRLFCRLF) and parses
 * the remaining bytes as a MIME message. A null stream raises IllegalArgumentException, and
 * reaching end of stream before the empty line raises MessagingException.
 */
package jp.belsabex.android.mua.util.sbm;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import jp.belsabex.android.mua.MessagingException;
import jp.belsabex.android.mua.mime.MimeMessage;

/**********************************************************************
 * SBM spec support functions.
  *********************************************************************/
public class SbmTemplateUtil {

	/**********************************************************************
	 * Parse template content.
	 *********************************************************************/
	public static MimeMessage parseSbmTemplate(InputStream in)
		throws IOException, MessagingException {

		if (in == null) {
			throw new IllegalArgumentException("in: " + in + " is illegal");
		}

		in = new BufferedInputStream(in, 0x2000);

		// Skip everything up to and including the first CRLFCRLF.
		int continuousReturnCnt = 0;
		for (;;) {
			int val = in.read();
			if (val == -1) {
				throw new MessagingException("Error: no template contents found");
			}

			// A CR counts only at an even count and an LF only at an odd one; any other byte
			// resets to 0. For example, "A\r\n\r\nB" reaches 4 at the last LF and leaves 'B' as
			// the next byte read.
			if (val == '\r' && (continuousReturnCnt % 2) == 0) {
				continuousReturnCnt ++;
			} else if (val == '\n' && (continuousReturnCnt % 2) == 1) {
				continuousReturnCnt ++;
			} else {
				continuousReturnCnt = 0;
			}

			if (continuousReturnCnt == 4) {
				break;
			}
		}

		return new MimeMessage(in);
	}

}
