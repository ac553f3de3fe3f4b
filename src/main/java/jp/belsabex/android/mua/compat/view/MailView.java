/*
 * Hosts an HTML mail viewer or editor as an Android ViewGroup and forwards most operations to the
 * ComposeObserver in the protected htmlCore field, which this class only reads and clears. Most
 * setters first check that the core is in an allowed numeric state: one set of states applies to
 * an HtmlViewCore, another to the composing core, and a call outside those states is only logged.
 * Throwables from the core are posted to the registered listener as EVENTID_EXCEPTION carrying a
 * MailViewException rather than rethrown. After dispose clears htmlCore, the methods that test for
 * null do nothing.
 */
package jp.belsabex.android.mua.compat.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import java.util.ArrayList;

import jp.belsabex.android.internal.mua.log.Log;
import jp.belsabex.android.mua.compat.view.core.ComposeEditor;
import jp.belsabex.android.mua.compat.view.core.ComposeEditorView;
import jp.belsabex.android.mua.compat.view.core.ComposeObserver;
import jp.belsabex.android.mua.compat.view.core.HtmlViewCore;
import jp.belsabex.android.mua.compat.view.keyevent.KeyEventWrapper;
import jp.belsabex.android.mua.compat.view.settings.DefaultSettings;

/**
 * メールのHTMLを表示・編集するビューです。
 */
public abstract class MailView extends ViewGroup implements ComposeEditorView {
	/**
	 * 表示方法を表す値です。
	 */
	public static final int CONTENT_DECORATION = 0;
	/**
	 * 表示方法を表す値です。
	 */
	public static final int CONTENT_TEXT = 1;

	/**
	 * Fetched lazily by onMeasure the first time a display size is needed, then reused; dispose
	 * clears it so the next measure fetches it again.
	 */
	private WindowManager windowManager;

	/**
	 * 表示・編集処理を行う内部インスタンスです。
	 */
	protected ComposeObserver htmlCore = null;

	/**
	 * Fixed at construction; only CONTENT_TEXT changes how onMeasure sizes the view, and any other
	 * value measures like CONTENT_DECORATION.
	 */
	private int contentType = CONTENT_DECORATION;

	private ViewTreeObserver.OnGlobalLayoutListener layoutListener =
			new GlobalLayoutListener(this);

	/**
	 * @param context Contextです。
	 * @param t 表示方法の指定です。{@link #CONTENT_DECORATION} または{@link #CONTENT_TEXT} を指定します。
	 */
	public MailView(Context context, int t) {
		super(context);
		// FeatureFlags is initialized here, before any measure pass queries getDeviceType.
		FeatureFlags.init(context);
		// The value is stored unchecked, so callers must pass one of the two constants.
		contentType = t;
		setFocusable(true);
		setBackgroundColor(0xffffffff);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		// Positioning is left entirely to the core; while htmlCore is null, children are never
		// laid out.
		if (htmlCore != null) {
			Log.v("Performance Check","=== MailView Start Requesting onLayout()");
			Log.v("","MailView onLayout(): " + top + "/" + bottom );
			htmlCore.onLayout(changed, left, top, right, bottom);
			Log.v("Performance Check","=== MailView End Requesting onLayout()");
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec,
			int heightMeasureSpec) {
		Log.v("Performance Check", "=== MailView Start Requesting onMeasure()");
		// The superclass stores a provisional size first; the loop below then measures every child
		// and keeps the widest and tallest.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int count = getChildCount();
		int maxHeight = 0;
		int maxWidth = 0;
		// Find the largest child
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			maxWidth = Math.max(maxWidth, child.getMeasuredWidth());
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		// Check against our minimum height and width
		maxHeight = Math.max(maxHeight, getSuggestedMinimumHeight());
		maxWidth = Math.max(maxWidth, getSuggestedMinimumWidth());

		// 特定の種別では、画面幅×高さ×4バイトが3MBを超えないよう高さを制限する
		if (FeatureFlags.getDeviceType() == 0x175 &&
				htmlCore instanceof HtmlViewCore) {
			maxHeight = Math.max(maxHeight, ((HtmlViewCore)htmlCore).contentHeight);
			if ( windowManager == null ) {
				windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
			}
			int width = windowManager.getDefaultDisplay().getWidth();
			if ( width > 0 ) {
				// Integer division, e.g. width 720 gives 720 * 4 = 2880 bytes per row and 3145728
				// / 2880 = 1092 rows, so maxHeight is cut to 1092.
				int heightMax = (int) ( 0x300000 / ( width * 4 ) );
				if ( maxHeight > heightMax ) {
					maxHeight = heightMax;
				}
			}
		}
		// In text mode setMeasuredDimension is not called, so the size stored by super.onMeasure
		// stands; the display height set as the minimum only affects later measure passes.
		if ( contentType == CONTENT_TEXT  ) {
			if ( windowManager == null ) {
				windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
			}
			setMinimumHeight(windowManager.getDefaultDisplay().getHeight());
		} else {
	    	// resolveSize fits the wanted size into the parent's spec, so an EXACTLY spec
	    	// overrides the computed child maximum.
	    	setMeasuredDimension(resolveSize(maxWidth, widthMeasureSpec),
					resolveSize(maxHeight, heightMeasureSpec));
		}
		Log.v("Performance Check", "=== MailView End Requesting onMeasure()");
	}

	/**
	 * フォーカスを得た際にレイアウトを要求します。
	 */
	@Override
	protected void onFocusChanged(boolean gainFocus, int direction,
			Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		if ( gainFocus ) {
			requestSafeLayout();
		}
	}

	/**
	 * キーイベントを先に内部インスタンスに渡し、処理されなければ通常の処理を行います。
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		try {
			// Wrapping the event and the core's dispatch share one try, so any throwable from
			// either falls back to normal ViewGroup dispatch instead of escaping.
			KeyEventWrapper event2 = new KeyEventWrapper(event);
			if (htmlCore != null && htmlCore.dispatchKeyEvent(event2)) {
				return true;
			}
		} catch (Throwable t) {}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * 処理を中断します。
	 */
	public void abort(boolean stopNow) {
		if (htmlCore != null) {
			// The first argument is always true here; only stopNow varies with the caller.
			htmlCore.abort(true, stopNow);
		}
	}

	/**
	 * 選択されている部分をコピーします。
	 * @return コピーのためのデータです。コピーできない場合はnullです。
	 */
	public CopyBuffer copy() {
		if (htmlCore != null) {
			// Copying is allowed only in state 6 for a viewer core and state 2048 for a composing
			// core; any other state returns null.
			if (htmlCore instanceof HtmlViewCore
							? htmlCore.isInState(new int[] { 6 })
							: htmlCore.isInState(new int[] { 2048 })) {
				try {
					return htmlCore.copy();
				} catch (Throwable t) {
					// A failed copy is reported as an event, not thrown; the composing core is
					// also reset with resetAfterError, and the method falls through to return
					// null.
					if (htmlCore instanceof HtmlViewCore) {
						HtmlViewListener vl = htmlCore.getHtmlViewListener();
						if (vl != null) {
							htmlCore.eventNotifier.postEvent(vl, getContext(),
									HtmlViewListener.EVENTID_EXCEPTION,
									0,
									0,
									new MailViewException(t));
						}
					} else {
						HtmlComposeListener vl = htmlCore.getHtmlComposeListener();
						if (vl != null) {
							htmlCore.eventNotifier.postEvent(vl, getContext(),
									HtmlViewListener.EVENTID_EXCEPTION,
									0,
									0,
									new MailViewException(t));
						}
						((ComposeEditor)htmlCore).resetAfterError();
					}
				}
			} else {
				Log.v("IllegalStateException", "copy()");
			}
		}
		return null;
	}

	/**
	 * 表示されている文字の大きさを取得します。
	 */
	public int getDisplayFontSize() {
		if (htmlCore != null) {
			if (htmlCore instanceof HtmlViewCore) {
				// The viewer and the editor accept different state sets; the float size is
				// truncated by the cast, and every rejected case logs and returns 0.
				if (htmlCore.isInState(new int[] { 0, 1, 4 })) {
					return (int)htmlCore.getFontSize();
				}
			} else if (htmlCore instanceof ComposeEditor) {
				if (htmlCore.isInState(new int[] { 1, 16, 256 })) {
					return (int)htmlCore.getFontSize();
				}
			}
		}
		Log.v("IllegalStateException", "getDisplayFontSize()");
		return 0;
	}

	/**
	 * EXIFのOrientation情報を有効または無効にします。
	 * @param e 有効/無効の指定です。
	 */
	public void enableExifOrientationTag(boolean e) {
		if (htmlCore != null) {
			boolean ok = false;
			if (htmlCore instanceof HtmlViewCore) {
				// A viewer in state 4 is moved to state 5, and a composer in state 256 to 128,
				// before the option is applied; enableAutoCut and setSizeLimitation repeat this
				// step.
				if (htmlCore.isInState(new int[] { 0, 1, 4, 5 })) {
					ok = true;
					if (htmlCore.isInState(new int[] { 4 })) {
						htmlCore.setState(5);
					}
				}
			} else {
				if (htmlCore.isInState(new int[] { 1, 16, 256, 128 })) {
					ok = true;
					if (htmlCore.isInState(new int[] { 256 })) {
						htmlCore.setState(128);
					}
				}
			}
			if (ok) {
				htmlCore.enableExifOrientationTag(e);
			} else {
				Log.v("IllegalStateException", "enableExifOrientationTag()");
			}
		}
	}

	/**
	 * デフォルトのフォントサイズを設定します。
	 */
	public void setDefaultFontSize() {
		if (htmlCore != null) {
			boolean ok;
			if (htmlCore instanceof HtmlViewCore) {
				ok = htmlCore.isInState(new int[] { 0, 1, 4, 5 });
			} else {
				ok = htmlCore.isInState(new int[] { 1, 16, 256, 128 });
			}
			if (ok) {
				try {
					// Uses the shared default from DefaultSettings rather than a caller-supplied
					// size.
					htmlCore.setFontSize(DefaultSettings.defaultFontSize);
				} catch (Throwable t) {
					if (htmlCore instanceof HtmlViewCore) {
						HtmlViewListener vl = htmlCore.getHtmlViewListener();
						if (vl != null) {
							htmlCore.eventNotifier.postEvent(vl, getContext(),
									HtmlViewListener.EVENTID_EXCEPTION,
									0,
									0,
									new MailViewException(t));
						}
					} else {
						HtmlComposeListener vl = htmlCore.getHtmlComposeListener();
						if (vl != null) {
							htmlCore.eventNotifier.postEvent(vl, getContext(),
									HtmlViewListener.EVENTID_EXCEPTION,
									0,
									0,
									new MailViewException(t));
						}
					}
				}
			} else {
				Log.v("IllegalStateException", "setDefaultFontSize()");
			}
		}
	}

	/**
	 * 表示するフォントサイズを設定します。
	 * @param size フォントサイズです。1以上を指定します。
	 */
	public void setDisplayFontSize(int size) {
		// Checked before the null test, so a size below 1 throws even when no core exists.
		if (size < 1) {
			throw new IllegalArgumentException();
		}
		if (htmlCore != null) {
			if (htmlCore instanceof HtmlViewCore) {
				if (htmlCore.isInState(new int[] { 0, 1, 4, 5 })) {
					try {
						htmlCore.setFontSize((float) size);
					} catch (Throwable t) {
						HtmlViewListener vl = htmlCore.getHtmlViewListener();
						if (vl != null) {
							htmlCore.eventNotifier.postEvent(vl, getContext(),
									HtmlViewListener.EVENTID_EXCEPTION,
									0,
									0,
									new MailViewException(t));
						}
					}
					// Returns after a failed attempt as well, so the log line below runs only when
					// the state check rejects the call.
					return;
				}
			} else {
				if (htmlCore.isInState(new int[] { 1, 16, 256, 128 })) {
					try {
						htmlCore.setFontSize((float) size);
					} catch (Throwable t) {
						HtmlComposeListener vl = htmlCore.getHtmlComposeListener();
						if (vl != null) {
							htmlCore.eventNotifier.postEvent(vl, getContext(),
									HtmlViewListener.EVENTID_EXCEPTION,
									0,
									0,
									new MailViewException(t));
						}
					}
					return;
				}
			}
			Log.v("IllegalStateException", "setDefaultFontSize(int)");
		}
	}

	/**
	 * 内部の処理状態を返します。
	 * @return 状態を表す値です。
	 */
	public int getState() {
		// Unlike the guarded setters, this reads htmlCore without a null check.
		return htmlCore.getState();
	}

	/**
	 * 入力方法の選択画面を表示します。
	 */
	public void showInputMethodPicker() {
		htmlCore.showInputMethodPicker();
	}

	/**
	 * 縦スクロールバーの表示/非表示を設定します。
	 */
	@Override
	public void setVerticalScrollBarEnabled(boolean e) {
		if (htmlCore != null) {
			boolean ok;
			if (htmlCore instanceof HtmlViewCore) {
				ok = htmlCore.isInState(new int[] { 0, 1, 4, 5 });
			} else {
				ok = htmlCore.isInState(new int[] { 1, 16, 256, 128 });
			}
			if (ok) {
				htmlCore.setVerticalScrollBarEnabled(e);
			} else {
				Log.v("IllegalStateException", "setVerticalScrollBarEnabled()");
			}
		}
	}

	/**
	 * 横スクロールバーの表示/非表示を設定します。
	 */
	@Override
	public void setHorizontalScrollBarEnabled(boolean e) {
		if (htmlCore != null) {
			boolean ok;
			if (htmlCore instanceof HtmlViewCore) {
				ok = htmlCore.isInState(new int[] { 0, 1, 4, 5 });
			} else {
				ok = htmlCore.isInState(new int[] { 1, 16, 256, 128 });
			}
			if (ok) {
				htmlCore.setHorizontalScrollBarEnabled(e);
			} else {
				Log.v("IllegalStateException", "setHorizontalScrollBarEnabled()");
			}
		}
	}

	/**
	 * 引用部分の表示プロパティを設定します。
	 * @param cssPropertyName プロパティ名です。
	 * @param PropertyValue プロパティの値です。
	 */
	public void setQuotationProperty(String cssPropertyName,
			int[] PropertyValue) {
		if (htmlCore != null) {
			boolean ok = false;
			if (htmlCore instanceof HtmlViewCore) {
				if (htmlCore.isInState(new int[] { 0, 1, 4, 5 })) {
					ok = true;
					if (htmlCore.isInState(new int[] { 4 })) {
						htmlCore.setState(5);
					}
				}
			} else {
				// A composing core in state 256 is accepted here but, unlike in enableAutoCut, not
				// moved to 128.
				if (htmlCore.isInState(new int[] { 1, 16, 256, 128 })) {
					ok = true;
				}
			}
			if (ok) {
				htmlCore.setQuotationProperty(cssPropertyName, PropertyValue);
			} else {
				Log.v("IllegalStateException", "setQuotationProperty()");
			}
		}
	}

	/**
	 * コピーバッファのサイズ制限を設定します。
	 */
	public void setCopyBufferSizeLimitation(int topOffset, int leftOffset,
			int rightOffset, int bottomOffset) {
		if (htmlCore != null) {
			boolean ok;
			if (htmlCore instanceof HtmlViewCore) {
				ok = htmlCore.isInState(new int[] { 0, 1, 4, 5 });
			} else {
				ok = htmlCore.isInState(new int[] { 1, 16, 256, 128 });
			}
			if (ok) {
				htmlCore.setCopyBufferSizeLimitation(topOffset, leftOffset, rightOffset, bottomOffset);
			} else {
				Log.v("IllegalStateException", "setCopyBufferSizeLimitation()");
			}
		}
	}

	/**
	 * 自動カットを有効または無効にします。
	 * @param e 有効/無効の指定です。
	 */
	public void enableAutoCut(boolean e) {
		if (htmlCore != null) {
			boolean ok = false;
			if (htmlCore instanceof HtmlViewCore) {
				if (htmlCore.isInState(new int[] { 0, 1, 4, 5 })) {
					ok = true;
					if (htmlCore.isInState(new int[] { 4 })) {
						htmlCore.setState(5);
					}
				}
			} else {
				if (htmlCore.isInState(new int[] { 1, 16, 256, 128 })) {
					ok = true;
					if (htmlCore.isInState(new int[] { 256 })) {
						htmlCore.setState(128);
					}
				}
			}
			if (ok) {
				htmlCore.enableAutoCut(e);
			} else {
				Log.v("IllegalStateException", "enableAutoCut()");
			}
		}
	}

	/**
	 * サイズの制限を設定します。
	 */
	public void setSizeLimitation(int maxNumInlineData, int maxSizeInlineData,
			int MaxNumInlineFlash, int minNumInlineData, int minSizeInlineData, int fontTexCut) {
		if (htmlCore != null) {
			boolean ok = false;
			if (htmlCore instanceof HtmlViewCore) {
				if (htmlCore.isInState(new int[] { 0, 1, 4, 5 })) {
					ok = true;
					if (htmlCore.isInState(new int[] { 4 })) {
						htmlCore.setState(5);
					}
				}
			} else {
				if (htmlCore.isInState(new int[] { 1, 16, 256, 128 })) {
					ok = true;
					if (htmlCore.isInState(new int[] { 256 })) {
						htmlCore.setState(128);
					}
				}
			}
			if (ok) {
				htmlCore.setSizeLimitation(maxNumInlineData, maxSizeInlineData, MaxNumInlineFlash, minNumInlineData, minSizeInlineData,
						fontTexCut);
			} else {
				Log.v("IllegalStateException", "setSizeLimitation()");
			}
		}
	}

	/**
	 * 文字コードを設定します。
	 * @param Charset 文字コードです。
	 */
	public void setCharsetOption(String Charset) {
		if (htmlCore != null) {
			if (htmlCore instanceof HtmlViewCore) {
				// The charset is accepted only in the narrower states 0 or 1 for a viewer and 1 or
				// 16 for an editor.
				if (htmlCore.isInState(new int[] { 0, 1 })) {
					htmlCore.setCharsetOption(Charset);
					return;
				}
			} else if (htmlCore instanceof ComposeEditor) {
				if (htmlCore.isInState(new int[] { 1, 16 })) {
					htmlCore.setCharsetOption(Charset);
					return;
				}
			}
		}
		// Reached when the state is rejected, when the core is neither kind, and also when
		// htmlCore is null.
		Log.v("IllegalStateException", "setCharsetOption()");
	}

	/**
	 * 設定されている文字コードを返します。
	 */
	public String getCharsetOption() {
		return htmlCore.getCharsetOption();
	}

	/**
	 * リソース名の一覧を取得します。
	 * @return リストです。取得できない場合は空のリストです。
	 */
	public ArrayList<String> getResourceNameList() {
		return getResourceNameList(true);
	}

	/**
	 * リソース名の一覧を取得します。
	 * @return リストです。取得できない場合は空のリストです。
	 */
	public ArrayList<String> getResourceNameList(boolean sorted) {
		ArrayList<String> retValue = null;
		try {
			// Any throwable, including one raised when htmlCore is null, yields a new empty list
			// instead.
			retValue = htmlCore.getResourceNameList(sorted);
		} catch (Throwable t) {
			retValue = new ArrayList<String>();
		}
		return retValue;
	}

	/**
	 * 有効にするメディアを設定します。
	 */
	public void setEnableMedia(String refEnableMedia[],
			String ExtensionEnableMediaOption[],
			boolean useDataURISchema,
			boolean useAttachmentSchema,
			boolean useCIDSchema) {
		htmlCore.setEnableMedia(refEnableMedia, ExtensionEnableMediaOption, useDataURISchema, useAttachmentSchema, useCIDSchema);
	}

	/**
	 * コピーバッファーを設定します。引数がnullの場合はnullを設定します。
	 * @param b 設定したい文字列です。
	 */
	public void setInternalCopyBuffer(String b) {
		// A null string clears the buffer rather than being wrapped in a CopyBuffer.
		if (b == null) {
			setInternalCopyBuffer((CopyBuffer)null);
		} else {
			setInternalCopyBuffer(new CopyBuffer(b));
		}
	}

	/**
	 * コピーバッファーを設定します。
	 * @param b 設定したいバッファです。
	 */
	public void setInternalCopyBuffer(CopyBuffer b) {
		if (htmlCore != null) {
			htmlCore.setInternalCopyBuffer(b);
		}
	}

	/**
	 * バイナリデータのしきい値を設定します。
	 */
	public void setBinaryDataThreshold(int maxByte) {
		if (htmlCore != null) {
			// The threshold is set through ComposeObserver itself, not through this core; the core
			// only decides whether the call happens.
			ComposeObserver.setBinaryDataThreshold(maxByte);
		}
	}

	/**
	 * 内部のハンドラー経由でrequestLayoutを呼びます。
	 */
	public void requestSafeLayout() {
		if (htmlCore != null && htmlCore.handler != null) {
			// Posting defers requestLayout to the core's handler instead of running it inside the
			// current callback; nothing is posted when there is no core or handler.
			htmlCore.handler.post(new Runnable() {
				@Override
				public void run() {
					try{
						MailView.this.requestLayout();
					}catch(Throwable t){}
				}
			});
		}
	}

	/**
	 * 使用しているリソースを解放します。
	 */
	public void dispose() {
		if (htmlCore != null) {
			htmlCore.dispose();
		}
		// Cleared even when it is already null, so repeated calls are harmless.
		htmlCore = null;
		windowManager = null;
		Log.v("MailView", "dispose():");
	}

	@Override
	protected void finalize() throws Throwable {
		// dispose runs after super.finalize; its null check makes this harmless when dispose was
		// already called.
		super.finalize();
		dispose();
		Log.v("MEMORY : ", "MEMORY FINALIZE MailView: ");
	}

	public abstract void expandInlineImage(int index, boolean allApply);

	public abstract void pageUp();

	public abstract void pageDown();

	public abstract void pageTop();

	public abstract void pageBottom();

	public abstract void update(boolean isAllLoad) throws MailViewException;

	public abstract void startAnimation();

	public abstract void stopAnimation();

	public abstract void startSelect() throws MailViewException;

	public abstract void endSelect();

	public abstract boolean isSelect();

	public abstract Object backupCurrentInstance();
}
