/*
 * Receives preview-related mail messages and routes them to the HtmlMessagePreview held weakly
 * through setPreview. It logs progress codes and bit flags, tells the preview once when a redirect
 * list contains a first-page marker, and calls the registered Callback for one completion code.
 * Every message is dropped with a warning when no preview is set or it has been collected. There
 * is one shared instance from getInstance.
 */
package jp.co.ixvano.carriermail;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import jp.co.ixvano.carriermail.activity.core.HtmlMessagePreview;
import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public class PreviewEventHandler implements MailHandler {

	private static final PreviewEventHandler instance;

	static {
		PreviewEventHandler tmpInstance;
		try {
			tmpInstance = new PreviewEventHandler();
		} catch (HandlerException e) {
			tmpInstance = null;
		}
		instance = tmpInstance;
	}

	/*
	 * 
	 * 変数
	 * 
	 */

	public static final boolean DEBUG = false;

	private final DcmPrettyLog log = (DcmPrettyLog) LogFactory.getLogger(StringResolver.valueOf("", 4));
	/**
	 * Weak, so this singleton does not keep the preview alive. getPreview returns null once the
	 * preview has been collected.
	 */
	private WeakReference<HtmlMessagePreview> previewRef = null;
	/**
	 * Ensures onRedirectMatched fires at most once per preview. setPreview resets it.
	 */
	private boolean found = false;
	private Callback callback = null;

	/*
	 * 
	 * 初期化
	 * 
	 */

	// SINGLETON
	private PreviewEventHandler() {
	}

	public static PreviewEventHandler getInstance() {
		return instance;
	}

	/**
	 * A null preview throws IllegalArgumentException, which is not caught here and reaches the
	 * caller.
	 */
	public void setPreview(final HtmlMessagePreview preview) {
		try {
			if (preview == null) {
				throw new IllegalArgumentException();
			}
			this.previewRef = new WeakReference<>(preview);
			this.found = false;
		} catch (HandlerException e) {
		}
	}

	public void setCallback(final Callback callback) {
		try {
			this.callback = callback;
		} catch (HandlerException e) {
		}
	}

	/*
	 * 
	 * Callback
	 * 
	 */

	@Override
	public void handleMessage(final int what, final int[] hints, final int widthBytes, final Object[] params, final int num) {
		try {
			// The message code is logged in hex.
			log.debug(StringResolver.valueOf("", 6) + Integer.toHexString(what));

			final HtmlMessagePreview preview = getPreview();
			if (preview == null) {
				log.warn(StringResolver.valueOf("", 2025));
				return;
			}

			// The returned handler is not used.
			preview.getPreviewHandler();

			switch (what) {
				// -1811939328 is 0x94000000. The callback fires only when params[0] is a
				// Throwable.
				case -1811939328: {
					log.debug(StringResolver.valueOf("", 5) + System.currentTimeMillis());
					if (params != null && params[0] instanceof Throwable) {
						final Throwable t = (Throwable) params[0];
						if (callback != null) {
							callback.onComplete();
						}
					}
					break;
				}

				// 67108865 is 0x4000001. Bits 1, 2, 4, 0x10 and 0x100000 to 0x800000 are traced
				// only when 0x1000000 is also set. Bits 0x20 and 0x40 are traced regardless. For
				// example, 0x1000003 traces bits 1 and 2.
				case 67108865: {
					if (hints[0] != 0) {
						// ログ
						final String out = StringDecoder.lastIndexOf(5, "");
						log.debug(out + StringDecoder.lastIndexOf(58, "") + Integer.toHexString(hints[0]));

						if ((hints[0] & 0x1000000) != 0) {
							if ((hints[0] & 1) != 0) {
								log.trace(out + StringDecoder.lastIndexOf(5, ""));
							}
							if ((hints[0] & 2) != 0) {
								log.trace(out + StringResolver.valueOf("", 6));
							}
							if ((hints[0] & 4) != 0) {
								log.trace(out + StringResolver.valueOf("", 1));
							}
							if ((hints[0] & 0x10) != 0) {
								log.trace(out + StringDecoder.lastIndexOf(713, ""));
							}
							if ((hints[0] & 0x100000) != 0) {
								log.trace(out + StringResolver.valueOf("", 84));
							}
							if ((hints[0] & 0x200000) != 0) {
								log.trace(out + StringDecoder.lastIndexOf(177, ""));
							}
							if ((hints[0] & 0x400000) != 0) {
								log.trace(out + StringResolver.valueOf("", 329));
							}
							if ((hints[0] & 0x400000) != 0) {
								log.trace(out + StringResolver.valueOf("", 195));
							}
							if ((hints[0] & 0x800000) != 0) {
								log.trace(out + StringResolver.valueOf("", -57));
							}
						}
						if ((hints[0] & 0x20) != 0) {
							log.trace(out + StringResolver.valueOf("", 775));
						}
						if ((hints[0] & 0x40) != 0) {
							log.trace(out + StringResolver.valueOf("", 4));
						}
					}
					break;
				}
				// 67108896 is 0x4000020. params[0] must be an ArrayList of strings. The scan stops
				// at the first entry containing either marker.
				case 67108896: {
					log.debug(StringResolver.valueOf("", 195));
					if (num > 0) {
						final ArrayList<String> info = (ArrayList<String>) params[0];
						boolean isFirstPage = false;
						for (final String str : info) {
							log.debug(StringResolver.valueOf("", 94) + str + "");
							if (str.contains(StringResolver.valueOf("", 1537)) || str.contains(StringDecoder.lastIndexOf(62, ""))) {
								isFirstPage = true;
								break;
							}
						}
						// Clears the caller's list after scanning.
						info.clear();
						log.debug(StringDecoder.lastIndexOf(110, "") + isFirstPage + StringDecoder.lastIndexOf(4, "") + found);
						// A match fires onRedirectMatched only on the first occurrence for the
						// current preview.
						if (isFirstPage && !found) {
							found = true;
							preview.onRedirectMatched();
						}
					}
					break;
				}
				// 67109120 is 0x4000100. Only logs, and needs at least three hints and one param.
				case 67109120: {
					log.debug(StringResolver.valueOf("", 4));
					log.debug(StringResolver.valueOf("", 144) + hints[0]);
					log.debug(StringDecoder.lastIndexOf(135, "") + hints[1]);
					log.debug(StringDecoder.lastIndexOf(183, "") + hints[2]);
					log.debug(StringDecoder.lastIndexOf(94, "") + params[0]);
					break;
				}
				default: {
					break;
				}
			}
		} catch (HandlerException e) {
		}
	}

	/**
	 * Implemented by the caller and invoked on completion code 0x94000000.
	 */
	public interface Callback {

		/*
		 * 
		 * Callback
		 * 
		 */

		void onComplete();

	}

	/**
	 * Returns null when no preview was set or it was collected.
	 */
	private final HtmlMessagePreview getPreview() {
		HtmlMessagePreview preview = null;
		try {
			preview = previewRef == null ? null : previewRef.get();
		} catch (HandlerException e) {
		}
		return preview;
	}

}
