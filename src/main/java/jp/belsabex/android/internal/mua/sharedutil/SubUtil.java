/*
 * Re-exports a header pattern from Rfc2822Patterns and passes header unfolding and decoding
 * straight to MailHeaderCodec, so this package reaches both through one class.
 */
package jp.belsabex.android.internal.mua.sharedutil;

import java.util.regex.Pattern;

import jp.belsabex.android.internal.mua.mime.Rfc2822Patterns;
import jp.belsabex.android.internal.mua.mime.MailHeaderCodec;

public class SubUtil {
	public static final Pattern PATTERN_RFC2822_LITE_KDDIMAP_CUTOFF = Rfc2822Patterns.RFC2822_LITE_KDDIMAP_CUTOFF;

	public static String unfoldAndDecode(String string) {
		return MailHeaderCodec.unfoldAndDecode(string);
	}
}
