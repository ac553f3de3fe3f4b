/*
 * Drives the load lifecycle of an HtmlMessagePreview from progress events using a small state
 * machine. Event 1 starts a load, event 2 reports progress, event 4 finishes and event 16 aborts,
 * each calling the matching preview hook. In wide-view mode only event 4 is acted on, by turning
 * on the wide viewport when built-in zoom controls are enabled. The mode, pending flag and state
 * are static and outlive setPreview.
 */
package jp.co.ixvano.carriermail;

import android.os.Handler;

import java.lang.ref.WeakReference;

import jp.co.ixvano.carriermail.activity.core.HtmlMessagePreview;
import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public class PreviewScrollHandler implements ProgressListener2 {

	private static final PreviewScrollHandler instance;

	/**
	 * Progress events within this many milliseconds of a load start do not call onLoadProgress.
	 */
	private final static int SCROLL_DELAY_MS = 500;

	static {
		PreviewScrollHandler tmpInstance;
		try {
			tmpInstance = new PreviewScrollHandler();
		} catch (ScrollException e) {
			tmpInstance = null;
		}
		instance = tmpInstance;
	}

	/*
	 * 
	 * 変数
	 * 
	 */

	private final DcmPrettyLog log = (DcmPrettyLog) LogFactory.getLogger(StringResolver.valueOf("", 57));
	private final boolean enabled = true;
	private WeakReference<HtmlMessagePreview> previewRef = null;
	/**
	 * Start time of the current load, and -1 until the first start.
	 */
	private long lastTime = -1;
	private Callback callback = null;
	private static boolean wideViewMode = false;
	private static boolean pending = false;
	/**
	 * 0 means idle, 1 means started by event 1, and 2 means progressing after event 2.
	 */
	private static int state = 0;

	/*
	 * 
	 * 初期化
	 * 
	 */

	// SINGLETON
	private PreviewScrollHandler() {
	}

	public static PreviewScrollHandler getInstance() {
		return instance;
	}

	/**
	 * Only replaces the target preview, leaving state, pending and lastTime as they were. A null
	 * argument throws IllegalArgumentException to the caller.
	 */
	public void setPreview(final HtmlMessagePreview preview) {
		try {
			if (preview == null) {
				throw new IllegalArgumentException();
			}
			previewRef = new WeakReference<HtmlMessagePreview>(preview);
		} catch (ScrollException e) {
		}
	}

	public void setCallback(final Callback callback) {
		try {
			this.callback = callback;
		} catch (ScrollException e) {
		}
	}

	/*
	 * 
	 * Callback
	 * 
	 */

	@Override
	public void onEvent(final int event) {
		log.debug(StringResolver.valueOf("", 83) + Integer.toHexString(event));
		// The callback fires on event 4 in both modes, before the preview is even checked.
		if (event == 4 && callback != null) {
			callback.onComplete();
		}

		// In wide-view mode the state machine is bypassed and no state is changed.
		if (wideViewMode) {
			switch (event) {
				case 4: {
					final HtmlMessagePreview preview = getPreview();
					if (preview == null) {
						log.warn(StringDecoder.lastIndexOf(92, ""));
						return;
					}
					
					preview.getPreviewHandler().post(new Runnable() {

						@Override
						public void run() {
							if(preview.getSettings() != null && preview.getSettings().getBuiltInZoomControls()== true){
								preview.getSettings().setUseWideViewPort(true);
							}
							
						}

					});
					break;
				}
				default: {
					break;
				}
			}
			return;
		} else {
			final HtmlMessagePreview preview = getPreview();

			if (preview == null) {
				log.warn(StringResolver.valueOf("", 2565));
				return;
			}

			final Handler handler = preview.getPreviewHandler();

			switch (event) {
				// A start that arrives while state is 2 keeps the running load's time and state.
				case 1: {
					log.debug(StringDecoder.lastIndexOf(-8, ""));
					if (state != 2) {
						lastTime = System.currentTimeMillis();
					}
					if (log.isDebugEnabled()) {
						log.debug(StringDecoder.lastIndexOf(84, ""));
					}
					if (state != 2) {
						state = 1;
						preview.onLoadStart();
					}
					if (pending) {
						preview.onLoadProgress();
					}
					break;
				}

				// From state 1, progress is reported only after more than 500 ms. For example, at
				// 600 ms onLoadProgress runs, and at 300 ms nothing happens. From state 0 or 2,
				// the timer restarts and onLoadStart is called.
				case 2: {
					log.debug(StringDecoder.lastIndexOf(551, ""));
					if (state == 1) {
						if (log.isDebugEnabled()) {
							log.debug(StringDecoder.lastIndexOf(100, "") + (System.currentTimeMillis() - lastTime) + StringDecoder.lastIndexOf(143, ""));
						}
						if (System.currentTimeMillis() - lastTime > SCROLL_DELAY_MS) {
							preview.onLoadProgress();
						}
					} else {
						lastTime = System.currentTimeMillis();
						if (log.isDebugEnabled()) {
							log.debug(StringDecoder.lastIndexOf(-15, ""));
						}
						preview.onLoadStart();
					}
					state = 2;
					break;
				}

				// From state 2, completion and the wide viewport are posted to the preview's
				// handler. Otherwise the load finishes only if pending is set. With state 0 or 1
				// and no pending, state is left unchanged.
				case 4: {
					log.debug(StringResolver.valueOf("", 6));
					if (log.isDebugEnabled()) {
						log.debug(StringDecoder.lastIndexOf(154, "") + (System.currentTimeMillis() - lastTime) + StringResolver.valueOf("", -69));
					}

					boolean skipScroll = false;
					if (state == 2) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								preview.setLoadComplete(true);
								if(preview.getSettings() != null && preview.getSettings().getBuiltInZoomControls()== true){
									preview.getSettings().setUseWideViewPort(true);
								}
								
							}
						});
						preview.onLoadFinish();

						state = 0;
						skipScroll = true;
					} else if (pending) {
						preview.onLoadFinish();

						state = 0;
						skipScroll = false;
					}

					// Applied directly on the calling thread, except when it was already posted
					// above.
					if (!skipScroll && preview.getSettings() != null && preview.getSettings().getBuiltInZoomControls()== true) {
						preview.getSettings().setUseWideViewPort(true);
					}
					// pending applies to one completion and is cleared after each event 4.
					pending = false;
					break;
				}

				// The abort is posted to the preview's handler, and any ScrollException it raises
				// is ignored.
				case 16: {
					log.debug(StringResolver.valueOf("", 91));
					if (log.isDebugEnabled()) {
						log.debug(StringResolver.valueOf("", 999) + (System.currentTimeMillis() - lastTime) + StringResolver.valueOf("", 385));
					}

					handler.post(new Runnable() {
						@Override
						public void run() {
							try {
								preview.onLoadAbort();
							} catch (ScrollException e) {
							}
						}
					});

					state = 0;
					break;
				}

				default: {
					log.debug(StringDecoder.lastIndexOf(2065, ""));
					log.debug(StringResolver.valueOf("", 84) + event + StringDecoder.lastIndexOf(35, ""));
					break;
				}
			}
		}

	}

	/**
	 * Static, so it affects all later events until the next event 4 clears it.
	 */
	public final void setPending(final boolean pending) {
		try {
			log.debug(StringResolver.valueOf("", 6) + pending);
			PreviewScrollHandler.pending = pending;
		} catch (ScrollException e) {
		}
	}

	public interface Callback {
		void onComplete();
	}

	/**
	 * After this call, events go back through the load state machine.
	 */
	public void disableWideView() {
		try {
			log.debug(StringResolver.valueOf("", 2065));
			wideViewMode = false;
		} catch (ScrollException e) {
		}

	}

	/**
	 * Until disableWideView is called, only event 4 is handled.
	 */
	public void enableWideView() {
		try {
			log.debug(StringDecoder.lastIndexOf(63, ""));
			wideViewMode = true;
		} catch (ScrollException e) {
		}
	}

	/**
	 * Returns null when no preview was set or it was collected.
	 */
	private final HtmlMessagePreview getPreview() {
		HtmlMessagePreview preview = null;
		try {
			preview = previewRef == null ? null : previewRef.get();
		} catch (ScrollException e) {
		}
		return preview;
	}
}
