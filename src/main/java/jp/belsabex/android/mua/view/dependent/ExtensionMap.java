package jp.belsabex.android.mua.view.dependent;

import java.util.HashMap;

/**
 * Content-Type (lower case) to file name extension, for the inline parts of a deco-mail.
 */
class ExtensionMap extends HashMap<String, String> {
	private static final long serialVersionUID = 1L;

	ExtensionMap() {
		put("image/gif", "gif");
		put("image/jpeg", "jpg");
		put("image/png", "png");
		put("image/bmp", "bmp");
		put("application/x-shockwave-flash", "swf");
		put("audio/midi", "mid");
		put("audio/mid", "mid");
		put("text/plain", "txt");
		put("text/html", "html");
	}
}
