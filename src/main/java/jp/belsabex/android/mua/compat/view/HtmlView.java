/*
 * Displays an HTML mail through an HtmlViewCore held in the inherited htmlCore field. Most public
 * methods first check that the core exists and is in one of the states they accept; if not, they
 * log and return, and otherwise they forward to the core. Content setters move the shared state
 * from STATE_INIT to STATE_VIEW_SET_MESSAGE, or from STATE_VIEW_END_UPDATE to STATE_VIEW_CHANGE,
 * and update() moves it to STATE_VIEW_START_UPDATE, so content must be set before update() is
 * accepted. The scroll, page size and BGSound getters answer only in STATE_VIEW_END_UPDATE. Range
 * selection swaps this view out of a container found in the hosting Activity for an HtmlCompose
 * and back, finishing each swap in a task posted to the core's handler. Focus, visibility, id and
 * listener calls go to the core's content view instead.
 */
package jp.belsabex.android.mua.compat.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;

import jp.belsabex.android.internal.mua.log.Log;
import jp.belsabex.android.mua.Content;
import jp.belsabex.android.mua.compat.view.core.HtmlViewCore;
import jp.belsabex.android.mua.compat.view.core.ComposeEditorView;
import jp.belsabex.android.mua.compat.view.document.HtmlDocument;

/**
 * HTMLメールを表示するViewです。
 */
public class HtmlView extends MailView implements ComposeEditorView {
    /**
     * Selection editor that startSelect puts in this view's place inside the container; it stays
     * non-null from startSelect until endSelect's posted task clears it, and it is transient.
     */
    private transient HtmlCompose composeView = null;
    /**
     * Child of this view that had focus when selection began; endSelect's posted task calls
     * requestFocus on it again once this view is back in the container.
     */
    private View focusedView = null;
    /**
     * View id that startSelect and endSelect look up in the hosting Activity to find the ViewGroup
     * whose child is swapped; it stays 0 until setHtmlViewContainerID is called.
     */
    private int containerId = 0;

    /**
     * フォーカス設定の対象とするHTMLタグ(A)を示す定数です。
     */
    public static final int TAG_A = (1 << 0);

    /**
     * フォーカス設定の対象とするHTMLタグ(IMG)を示す定数です。
     */
    public static final int TAG_IMG = (1 << 1);

    /**
     * フォーカス設定の対象とするHTMLタグ(OBJECT)を示す定数です。
     */
    public static final int TAG_OBJECT = (1 << 2);

    /**
     * フォーカス設定の対象とするURLスキーマ(メール)を示す定数です。
     */
    public static final int SCHEME_MAIL = (1 << 0);

    /**
     * フォーカス設定の対象とするURLスキーマ(URL)を示す定数です。
     */
    public static final int SCHEME_URL = (1 << 1);

    /**
     * フォーカス設定の対象とするURLスキーマ(電話番号)を示す定数です。
     */
    public static final int SCHEME_PHONE = (1 << 2);

    /**
     * 初期状態を示す定数です。
     */
    public static final int STATE_INIT = 0;

    /**
     * メッセージ設定済みの状態を示す定数です。
     */
    public static final int STATE_VIEW_SET_MESSAGE = 1;

    /**
     * 表示更新中の状態を示す定数です。
     */
    public static final int STATE_VIEW_START_UPDATE = 2;

    /**
     * 表示更新完了の状態を示す定数です。
     */
    public static final int STATE_VIEW_END_UPDATE = 4;

    /**
     * 表示更新後に内容が変更された状態を示す定数です。
     */
    public static final int STATE_VIEW_CHANGE = 5;

    /**
     * 範囲選択中の状態を示す定数です。
     */
    public static final int STATE_VIEW_RANGE_SELECT = 6;

    /**
     * finalize()から破棄された場合はtrue
     */
    private boolean finalized = false;

    /**
     * コンストラクタ
     *
     * @param context Context オブジェクト
     * @param old 状態を引き継ぐビュー
     */
    public HtmlView(Context context, MailView old){
        super(context, 0);

        // Gives every instance its own core. With a previous view, the old core's content is
        // copied in and bound to this view, so methods gated on END_UPDATE work without a new
        // update(). Without one, the view starts in STATE_INIT and needs setMessage (or a
        // header/footer setter) and update() first.
        htmlCore = new HtmlViewCore();

        if (old != null) {
            htmlCore.copyFrom(old.htmlCore);
            htmlCore.attachView(this);
            // The state is set to END_UPDATE before the copied document is passed back into
            // setDocument on the next line, so the core is already bound to this view and marked
            // rendered when it receives it.
            htmlCore.setState(STATE_VIEW_END_UPDATE);
            ((HtmlViewCore)htmlCore).setDocument(htmlCore.getDocument());

        } else {
            htmlCore.attachView(this);
            htmlCore.setState(STATE_INIT);
        }
    }

    /**
     * 現在のインスタンス状態を保存します。
     *
     * @return 現在のインスタンス状態
     */
    @Override
    public Object backupCurrentInstance() {
        // Returns a separate HtmlViewCore holding a copy of the live one, or null when the state
        // is START_UPDATE or CHANGE. A view that was edited after its last update therefore cannot
        // be backed up until it is updated again.
        HtmlViewCore ret = null;

        if ((htmlCore != null) &&
            htmlCore.isState(
                new int[] {
                    STATE_INIT,
                    STATE_VIEW_SET_MESSAGE,
                    STATE_VIEW_END_UPDATE,
                    STATE_VIEW_RANGE_SELECT
                }
            )) {

            // A new core receives the copy, so the live core stays attached to this view and keeps
            // running.
            ret = new HtmlViewCore();
            ret.copyFrom(htmlCore);
        } else {

            Log.v("IllegalStateException", "backupCurrentInstance()");
        }

        return(ret);
    }

    /**
     * 指定したインスタンス状態を復元します。
     *
     * @param savedState インスタンス状態
     * @param listener リスナ
     */
    public void restoreSavedInstance(
        Object savedState, HtmlViewListener listener
    ) {
        // Argument errors are thrown before any state is touched: null arguments raise
        // NullPointerException and a savedState of any other type raises IllegalArgumentException.
        if (savedState == null) {
            throw new NullPointerException();
        }
        if (listener == null) {
            throw new NullPointerException();
        }
        if (!(savedState instanceof HtmlViewCore)) {
            throw new IllegalArgumentException();
        }
        if (htmlCore == null) {
            Log.v("IllegalStateException", "restoreSavedInstance()");
            return;
        }

        // The listener is set on the current core before the state check, so even when the restore
        // is then refused, the current core reports to the new listener.
        htmlCore.setHtmlViewListener(listener);

        if (htmlCore.isState(
            new int[] {
                STATE_INIT,
                STATE_VIEW_SET_MESSAGE,
                STATE_VIEW_END_UPDATE,
                STATE_VIEW_CHANGE
            }
        )) {
            // RANGE_SELECT and START_UPDATE refuse the restore. In the accepted states, the
            // outgoing core is marked END_UPDATE just before it is replaced on the next line.
            htmlCore.setState(STATE_VIEW_END_UPDATE);
        } else {
            Log.v("IllegalStateException", "restoreSavedInstance()");
            return;
        }

        // The saved core replaces the live one. The steps run in a fixed order: set the listener,
        // call onRestore, bind to this view, request a high-speed update, resume, and set
        // END_UPDATE last so the gated methods open only after the rest has run.
        htmlCore = (HtmlViewCore)savedState;
        htmlCore.setHtmlViewListener(listener);
        htmlCore.onRestore();
        htmlCore.attachView(this);
        // This calls the core directly instead of update(), so the state never passes through
        // START_UPDATE here and ends as END_UPDATE regardless.
        htmlCore.requestUpdate(true);

        htmlCore.resumeView();
        htmlCore.setState(STATE_VIEW_END_UPDATE);
    }

    /**
     * HTMLメールのヘッダ部（HTML部）を設定します。
     *
     * @param html HTMLメールのヘッダ部データ
     */
    public void setHeaderHtml(String html) {
        // The setters share one gate: INIT, SET_MESSAGE, END_UPDATE or CHANGE. This variant has no
        // try block, so an exception from the core reaches the caller and skips the state
        // transition below.
        if ((htmlCore == null) ||
            !htmlCore.isState(
                new int[] {
                    STATE_INIT,
                    STATE_VIEW_SET_MESSAGE,
                    STATE_VIEW_END_UPDATE,
                    STATE_VIEW_CHANGE
                }
            )) {
            Log.v("IllegalStateException", "setHeaderHtml()");
            return;
        }

        ((HtmlViewCore)htmlCore).setHeaderHtml(html);
        // The two checks run in order, but INIT becomes SET_MESSAGE, which is not END_UPDATE, so
        // at most one transition fires per call. SET_MESSAGE and CHANGE stay unchanged.
        if (htmlCore.isState(new int[] { STATE_INIT } )) {
            htmlCore.setState(STATE_VIEW_SET_MESSAGE);
        }
        if (htmlCore.isState(new int[] { STATE_VIEW_END_UPDATE } )) {
            htmlCore.setState(STATE_VIEW_CHANGE);
        }
    }

    /**
     * HTMLメールのヘッダ部（TEXT部）を設定します。
     *
     * @param tagName タグ名
     * @param text 置換する文字列
     */
    public void setHeader(String tagName, String text) {
        // Same gate and transitions as setHeaderHtml, but failures in the core are caught and
        // reported instead of thrown.
        if ((htmlCore == null) ||
            !htmlCore.isState(
                new int[] {
                STATE_INIT,
                STATE_VIEW_SET_MESSAGE,
                STATE_VIEW_END_UPDATE,
                STATE_VIEW_CHANGE
            })) {
            Log.v("IllegalStateException", "setHeader()");
            return;
        }

        // If setHeaderText throws, the transitions after it are skipped. The Throwable is wrapped
        // in a MailViewException and dispatched with event 39321, the code every error report in
        // this class uses. Without a listener the error is dropped silently.
        try {
            ((HtmlViewCore)htmlCore).setHeaderText(tagName, text);

            if(htmlCore.isState(new int[] { STATE_INIT } )) {
                htmlCore.setState(STATE_VIEW_SET_MESSAGE);
            }
            if (htmlCore.isState(new int[] { STATE_VIEW_END_UPDATE } )) {
                htmlCore.setState(STATE_VIEW_CHANGE);
            }
        } catch (Throwable t) {
            HtmlViewListener ltr = htmlCore.getHtmlViewListener();
            if (ltr != null) {
                // エラー通知
                htmlCore.eventDispatcher.dispatch(
                    ltr,
                    getContext(),
                    39321,
                    0, 0, new MailViewException(t));
            }
        }
    }

    /**
     * HTMLメールのヘッダ部(TEXT部)へリソースIDが示す文字列を設定します。
     *
     * @param tagName タグ名
     * @param resID リソースID
     */
    public void setHeaderResource(String tagName, int resID) {
        // Unlike the other setters, a wrong state here returns without logging; only a missing
        // core is logged.
        if (htmlCore == null) {
            Log.v("IllegalStateException", "setHeaderResource()");
            return;
        }
        if (!htmlCore.isState(
            new int[] {
                STATE_INIT,
                STATE_VIEW_SET_MESSAGE,
                STATE_VIEW_END_UPDATE,
                STATE_VIEW_CHANGE
            }
        )) {
            return;
        }

        // The resource id is handed to the core as given. Errors follow the same wrap-and-dispatch
        // path as setHeader.
        try {
            ((HtmlViewCore)htmlCore).setHeaderResourceId(tagName, resID);

            if(htmlCore.isState(new int[] { STATE_INIT } )) {
                htmlCore.setState(STATE_VIEW_SET_MESSAGE);
            }
            if (htmlCore.isState(
                new int[] { STATE_VIEW_END_UPDATE } )
            ) {
                htmlCore.setState(STATE_VIEW_CHANGE);
            }
        } catch (Throwable t) {
            HtmlViewListener ltr = htmlCore.getHtmlViewListener();
            if (ltr != null) {
                htmlCore.eventDispatcher.dispatch(
                    ltr,
                    getContext(),
                    39321,
                    0, 0, new MailViewException(t));
           }
        }
    }

    /**
     * HTMLメールのヘッダ部(TEXT部)へコンテントIDが示す文字列を設定します
     *
     * @param tagName タグ名
     * @param binCid コンテントID
     */
    public void setHeaderResource(String tagName, byte[] binCid) {
        // The content id bytes are passed unchanged to setHeaderCid. Gate, transitions and error
        // handling match the int overload, except that a wrong state is logged here.
        if ((htmlCore == null) ||
            !htmlCore.isState(
                new int[] {
                    STATE_INIT,
                    STATE_VIEW_SET_MESSAGE,
                    STATE_VIEW_END_UPDATE,
                    STATE_VIEW_CHANGE
                }
            )) {
            Log.v("IllegalStateException", "setHeaderResource(2)");
            return;
        }

        try {
            ((HtmlViewCore)htmlCore).setHeaderCid(tagName, binCid);

            if (htmlCore.isState(new int[] { STATE_INIT } )) {
                htmlCore.setState(STATE_VIEW_SET_MESSAGE);
            }
            if (htmlCore.isState(
                new int[] { STATE_VIEW_END_UPDATE } )
            ) {
                htmlCore.setState(STATE_VIEW_CHANGE);
            }
        } catch (Throwable t) {
            HtmlViewListener ltr = htmlCore.getHtmlViewListener();
            if (ltr != null) {
                htmlCore.eventDispatcher.dispatch(
                    ltr, getContext(),
                    39321,
                    0, 0, new MailViewException(t));
            }
        }
    }

    /**
     * HTMLメールのフッター部（HTML部）を設定します。
     *
     * @param html フッタータグ部文字列
     */
    public void setFooterHtml(String html) {
        // Footer counterpart of setHeaderHtml. It also has no try block, so exceptions from
        // setFooterHtml propagate and leave the state as it was.
        if ((htmlCore == null) ||
            !htmlCore.isState(
                new int[] {
                    STATE_INIT,
                    STATE_VIEW_SET_MESSAGE,
                    STATE_VIEW_END_UPDATE,
                    STATE_VIEW_CHANGE
                }
            )) {
            Log.v("IllegalStateException", "setFooterHtml()");
            return;
        }

        ((HtmlViewCore)htmlCore).setFooterHtml(html);

        if (htmlCore.isState(
            new int[] { STATE_INIT}
            )
        ) {
            htmlCore.setState(STATE_VIEW_SET_MESSAGE);
        }
        if (htmlCore.isState(
            new int[] { STATE_VIEW_END_UPDATE } )) {
            htmlCore.setState(STATE_VIEW_CHANGE);
        }
    }

    /**
     * HTMLメールのフッター部（TEXT部）を設定します。
     *
     * @param tagName タグ名
     * @param text 置換するテキスト
     */
    public void setFooter(String tagName, String text) {
        // Footer counterpart of setHeader. A failure inside setFooterText is dispatched to the
        // listener as event 39321 and the state is left unchanged.
        if ((htmlCore == null) ||
            !htmlCore.isState(
                new int[] {
                    STATE_INIT,
                    STATE_VIEW_SET_MESSAGE,
                    STATE_VIEW_END_UPDATE,
                    STATE_VIEW_CHANGE
                }
            )) {

            Log.v("IllegalStateException", "setFooter()");
            return;
        }

        try {
            ((HtmlViewCore)htmlCore).setFooterText(tagName, text);

            if (htmlCore.isState(
                new int[] { STATE_INIT } )
            ) {
                htmlCore.setState(STATE_VIEW_SET_MESSAGE);
            }
            if (htmlCore.isState(
                new int[] { STATE_VIEW_END_UPDATE } )
            ) {
                htmlCore.setState(STATE_VIEW_CHANGE);
            }
        } catch (Throwable t) {
            HtmlViewListener ltr = htmlCore.getHtmlViewListener();
            if (ltr != null) {
                htmlCore.eventDispatcher.dispatch(
                    ltr,
                    getContext(),
                    39321,
                    0, 0,
                    new MailViewException(t));
            }
        }
    }

    /**
     * HTMLメールのフッター部（TEXT部）を設定します。
     *
     * @param tagName タグ名
     * @param resID リソースID
     */
    public void setFooterResource(String tagName, int resID) {
        // Unlike setHeaderResource(String, int), a wrong state is logged here as well as a missing
        // core.
        if ((htmlCore == null) ||
            !htmlCore.isState(
                new int[] {
                    STATE_INIT,
                    STATE_VIEW_SET_MESSAGE,
                    STATE_VIEW_END_UPDATE,
                    STATE_VIEW_CHANGE
                }
            )) {
            Log.v("IllegalStateException", "setFooterResource()");
            return;
        }

        try {
            ((HtmlViewCore)htmlCore).setFooterResourceId(tagName, resID);

            if (htmlCore.isState(
                new int[] { STATE_INIT } )
            ) {
                htmlCore.setState(STATE_VIEW_SET_MESSAGE);
            }
            if (htmlCore.isState(
                new int[] { STATE_VIEW_END_UPDATE } )
            ) {
                htmlCore.setState(STATE_VIEW_CHANGE);
            }
        } catch (Throwable t) {
            HtmlViewListener ltr = htmlCore.getHtmlViewListener();
            if (ltr != null) {
                htmlCore.eventDispatcher.dispatch(
                    ltr,
                    getContext(),
                    39321,
                    0, 0, new MailViewException(t));
            }
        }
    }

    /**
     * HTMLメールのフッター部（TEXT部）へコンテントIDが示す文字列を設定します
     *
     * @param tagName タグ名
     * @param binCid コンテントID
     */
    public void setFooterResource(String tagName, byte[] binCid) {
        // This logs under the same text as the int overload, so the log alone does not show which
        // setFooterResource variant refused the call.
        if ((htmlCore == null) ||
            !htmlCore.isState(
                new int[] {
                    STATE_INIT,
                    STATE_VIEW_SET_MESSAGE,
                    STATE_VIEW_END_UPDATE,
                    STATE_VIEW_CHANGE
                }
            )) {
            Log.v("IllegalStateException", "setFooterResource()");
            return;
        }

        try {
            ((HtmlViewCore)htmlCore).setFooterCid(tagName, binCid);

            if (htmlCore.isState(new int[] { STATE_INIT } )) {
                htmlCore.setState(STATE_VIEW_SET_MESSAGE);
            }
            if (htmlCore.isState(
                new int[] { STATE_VIEW_END_UPDATE } )
            ) {
                htmlCore.setState(STATE_VIEW_CHANGE);
            }
        } catch (Throwable t) {
            HtmlViewListener ltr = htmlCore.getHtmlViewListener();
            if (ltr != null) {
                htmlCore.eventDispatcher.dispatch(
                    ltr,
                    getContext(),
                    39321,
                    0, 0, new MailViewException(t));
            }
        }
    }

    /**
     * 描画を行う際のキャラクタセットを変更します。
     *
     * @param charset 変更後のキャラクタセット
     * @throws UnsupportedCharsetException サポートされていないキャラクタセット
     */
    public void changeCharset(String charset)
            throws UnsupportedCharsetException {
        // An UnsupportedCharsetException from the core propagates to the caller. Unlike the
        // content setters, this never moves INIT to SET_MESSAGE, so update() is still refused
        // until content is set.
        if ((htmlCore == null) ||
            !htmlCore.isState(
                new int[] {
                    STATE_INIT,
                    STATE_VIEW_SET_MESSAGE,
                    STATE_VIEW_END_UPDATE,
                    STATE_VIEW_CHANGE
                }
            )) {
            Log.v("IllegalStateException", "changeCharset()");

            return;
        }

        ((HtmlViewCore)htmlCore).changeCharset(charset);

        if (htmlCore.isState(new int[] { STATE_VIEW_END_UPDATE } )) {
            htmlCore.setState(STATE_VIEW_CHANGE);
        }
    }

    /**
     * HTML用TAGタイプ(TAG_*)のフォーカス可否を設定します。
     * true：フォーカス可、false：フォーカス不可
     *
     * @param tag HTMLタグの定数
     * @param enable HTMLタグの有効／無効
     */
    public void enableHtmlTAGFocus(int tag, boolean enable) {
        // The TAG_* values are the distinct bits 1, 2 and 4. No state transition follows, so a
        // view in END_UPDATE stays in END_UPDATE after this call.
        if ((htmlCore == null) ||
            !htmlCore.isState(
                new int[] {
                    STATE_INIT,
                    STATE_VIEW_SET_MESSAGE,
                    STATE_VIEW_END_UPDATE,
                    STATE_VIEW_CHANGE
                }
            )) {
            Log.v("IllegalStateException", "enableHtmlTAGFocus()");
            return;
        }

        ((HtmlViewCore)htmlCore).enableTagFocus(tag, enable);
    }

    /**
     * URLスキーマタイプ(SCHEME_*)のフォーカス可否を設定します。
     * true：フォーカス可、false：フォーカス不可
     *
     * @param scheme URLタイプ
     * @param enable URLの有効／無効
     */
    public void enableSchemeFocus(int scheme, boolean enable) {
        // SCHEME_* reuse the numbers 1, 2 and 4 of TAG_*, so only the method called gives a value
        // its meaning. For example, 2 means SCHEME_URL here but TAG_IMG in enableHtmlTAGFocus.
        if ((htmlCore == null) ||
            !htmlCore.isState(
                new int[] {
                    STATE_INIT,
                    STATE_VIEW_SET_MESSAGE,
                    STATE_VIEW_END_UPDATE,
                    STATE_VIEW_CHANGE
                }
            )) {
            Log.v("IllegalStateException", "enableSchemeFocus()");
            return;
        }

        ((HtmlViewCore)htmlCore).enableSchemeFocus(scheme, enable);
    }

    /**
     * 現在のスクロール位置(X軸)を取得します。
     *
     * @return 現在のスクロール位置(X軸) [pixel]
     */
    public int getCurrentScrollPositionX() {
        // Outside END_UPDATE this returns 0, the same value as a view scrolled to the left edge.
        // In CHANGE, after an edit but before the next update, callers get 0 as well.
        int ret = 0;

        if ((htmlCore == null) ||
            !htmlCore.isState(new int[] { STATE_VIEW_END_UPDATE } )) {
            Log.v("IllegalStateException", "getCurrentScrollPositionX()");
            ret = 0;
        } else {
            ret = ((HtmlViewCore)htmlCore).getCurrentScrollPositionX();
        }

        return ret;
    }

    /**
     * 現在のスクロール位置(Y軸)を取得します。
     *
     * @return 現在のスクロール位置(Y軸)[pixel]
     */
    public int getCurrentScrollPositionY() {
        // Same rule as the X position: 0 both for the top of the page and for any state other than
        // END_UPDATE.
        int ret = 0;
        if ((htmlCore == null) ||
            !htmlCore.isState(new int[] { STATE_VIEW_END_UPDATE } )) {
            Log.v("IllegalStateException", "getCurrentScrollPositionY()");
            ret = 0;
        } else {
            ret = ((HtmlViewCore)htmlCore).getCurrentScrollPositionY();
        }

        return ret;
    }


    /**
     * HTMLのページ幅を取得します。
     * STATE_VIEW_END_UPDATE以外の状態では0が返ります。
     *
     * @return HTMLのページ幅
     */
    public int getPageWidth() {
        // Width and height come from the core only once rendering is marked finished. A 0 result
        // can mean an empty page or a view that has not reached END_UPDATE.
        int pageWidth = 0;
        if ((htmlCore == null) ||
            !htmlCore.isState(new int[] { STATE_VIEW_END_UPDATE } )) {

            Log.v("IllegalStateException", "getPageWidth()");
            pageWidth = 0;
        } else {
            pageWidth = ((HtmlViewCore)htmlCore).getPageWidth();
        }

        return pageWidth;
    }

    /**
     * HTMLのページ高さを取得します。
     * STATE_VIEW_END_UPDATE以外の状態では0が返ります。
     *
     * @return HTMLのページ高さ
     */
    public int getPageHeight() {
        // Same gate and zero fallback as getPageWidth.
        int pageHeight = 0;

        if ((htmlCore == null) ||
            !htmlCore.isState(new int[] { STATE_VIEW_END_UPDATE } )) {
            Log.v("IllegalStateException", "getPageHeight()");
            pageHeight = 0;
        } else {
            pageHeight = ((HtmlViewCore)htmlCore).getPageHeight();
        }

        return pageHeight;
    }

    /**
     * 表示中のメッセージ内の検索文字列を強調表示します。
     * 失敗しても例外は通知しません。
     *
     * @param text 検索文字列
     */
    public void highlightText(String text) {
        // Unlike most setters, this is also accepted during START_UPDATE. Only RANGE_SELECT, or a
        // missing core, refuses it.
        if ((htmlCore == null) ||
            !htmlCore.isState(
                new int[] {
                    STATE_INIT,
                    STATE_VIEW_SET_MESSAGE,
                    STATE_VIEW_START_UPDATE,
                    STATE_VIEW_END_UPDATE,
                    STATE_VIEW_CHANGE
                }
            )) {
            Log.v("IllegalStateException", "highlightText()");
            return;
        }

        // Any failure in highlighting is dropped without a listener notification, unlike the
        // header and footer setters.
        try {
            ((HtmlViewCore)htmlCore).highlightText(text);
        } catch (Throwable t) {
            // 例外は無視する
        }

    }

    /**
     * BGSoundアイコンの表示ON/OFFを設定します。
     * true：表示ON / false：表示OFF
     *
     * @param bShow BGSoundアイコンを表示する場合はtrue
     */
    public void showBGSoundIcon(boolean bShow) {
        // CHANGE and START_UPDATE are refused here, so after an edit the icon setting waits for
        // the next update to finish.
        if ((htmlCore == null) ||
            !htmlCore.isState(
                new int[] {
                    STATE_INIT,
                    STATE_VIEW_SET_MESSAGE,
                    STATE_VIEW_END_UPDATE
                }
            )) {
            Log.v("IllegalStateException", "showBGSoundIcon()");
            return;
        }

        ((HtmlViewCore)htmlCore).showBGSoundIcon(bShow);
    }

    /**
     * 背景画像アイコンの表示ON/OFFを設定します。
     * true：表示ON / false：表示OFF
     *
     * @param bShow 背景画像アイコンを表示する場合はtrue
     */
    public void showBGImageIcon(boolean bShow) {
        // Same three accepted states as showBGSoundIcon.
        if ((htmlCore == null) ||
            !htmlCore.isState(
                new int[] {
                    STATE_INIT,
                    STATE_VIEW_SET_MESSAGE,
                    STATE_VIEW_END_UPDATE
                }
            )) {
            Log.v("IllegalStateException", "showBGImageIcon()");
            return;
        }

        ((HtmlViewCore)htmlCore).showBGImageIcon(bShow);
    }

    /**
     * BGSOUNDを再生します。
     * ステータスSTATE_VIEW_END_UPDATE時のみ有効です。
     *
     * @param repeat 繰り返し指定
     * @param processInterruption 割り込み指定
     * @throws MailViewException 再生に失敗した場合
     */
    public void playBGSound(int repeat, int processInterruption) throws MailViewException {
        // Playback needs a finished render. In any other state this only logs and returns, with no
        // exception.
        if ((htmlCore == null) || !htmlCore.isState(new int[] { STATE_VIEW_END_UPDATE } )) {
            Log.v("IllegalStateException", "playBGSound()");
            return;
        }

        // The core's lock is held while the document is serialized and playback starts, so code
        // that synchronizes on the same lock cannot run in between.
        synchronized (htmlCore.lock) {
            HtmlDocument document = ((HtmlViewCore)htmlCore).getDocument();

            if (document != null) {
                // The whole document is written out with the core's write options, and playback is
                // skipped if the text "OBJECT" appears anywhere in it. For example, output
                // containing "<OBJECT data=x>" gives indexOf >= 0 and nothing plays. The match is
                // case-sensitive, so "object" in lower case does not block playback. A null
                // document skips everything.
                try {
                    // OBJECTタグが存在しなければ再生
                    if (document.getWriter().write(null, document.getRootNode(),
                                                    htmlCore.getWriteOption()).indexOf("OBJECT") < 0) {
                        ((HtmlViewCore)htmlCore).playBGSound(repeat, processInterruption);
                    }
                } catch (MailViewException e) {
                    // A MailViewException is both dispatched as event 39321 and rethrown. Any
                    // other Throwable, including one from the writer, is swallowed, so the caller
                    // cannot tell that nothing played.
                    HtmlViewListener ltr = htmlCore.getHtmlViewListener();
                    if (ltr != null) {
                        htmlCore.eventDispatcher.dispatch(
                            ltr, getContext(),
                            39321,
                            0, 0, e);
                    }
                    throw e;
                }  catch (Throwable t) {
                    // その他の例外は無視する
                }
            }
        }
    }

    /**
     * BGSOUNDを停止します。
     * ステータスSTATE_VIEW_RANGE_SELECT以外の時のみ有効です。
     */
    public void stopBGSound() {
        // Every state except RANGE_SELECT is accepted, and errors from the core are ignored.
        if ((htmlCore == null) ||
            !htmlCore.isState(
                new int[] {
                    STATE_INIT,
                    STATE_VIEW_SET_MESSAGE,
                    STATE_VIEW_START_UPDATE,
                    STATE_VIEW_END_UPDATE,
                    STATE_VIEW_CHANGE
                }
            )){
            Log.v("IllegalStateException", "stopBGSound()");
            return;
        }

        try {
            ((HtmlViewCore)htmlCore).stopBGSound();
        } catch (Throwable t) {
            // 例外は無視する
        }
    }

    /**
     * BGSoundデータが存在すればtrue、存在しなければfalseを返します。
     * ステータスSTATE_VIEW_END_UPDATE時のみ有効です。
     *
     * @return BGSoundデータが存在すればtrue、存在しなければfalse
     */
    public boolean isBGSoundExists() {
        // This returns false outside END_UPDATE, which callers cannot tell apart from a message
        // without BGSound.
        boolean exist = false;

        if ((htmlCore == null) ||
            !htmlCore.isState(new int[] { STATE_VIEW_END_UPDATE } )) {
            Log.v("IllegalStateException", "isBGSoundExists()");
            return(false);
        } else {
            exist = ((HtmlViewCore)htmlCore).isBGSoundExists();
        }

        return(exist);
    }

    /**
     * HTMLメールの表示のスクロール位置をｘ，ｙで設定します。
     *
     * @param x 表示のx位置[pix]
     * @param y 表示のy位置[pix]
     */
    @Override
    public void scrollTo(int x, int y) {
        // This replaces View.scrollTo without calling super, so the HtmlView's own scroll offsets
        // never change. The request goes to the core, and only during START_UPDATE or END_UPDATE.
        if ((this.htmlCore == null) ||
            !this.htmlCore.isState(
                new int[] {
                    STATE_VIEW_START_UPDATE,
                    STATE_VIEW_END_UPDATE
                }
            )) {
            Log.v("IllegalStateException", "scrollTo()");
            return;
        }

        ((HtmlViewCore)this.htmlCore).scrollTo(x, y);
    }

    /**
     * HTML表示するメールデータを設定します。
     * 表示種別が0、1以外の場合はIllegalArgumentExceptionを通知します。
     *
     * @param mailContent メールコンテンツデータ
     * @param type 表示種別
     * @param enc エンコード種別
     * @throws MailViewException 設定に失敗した場合
     */
    public void setMessage(Content mailContent ,int type , String enc)
    throws MailViewException {
        // The type check comes before the null and state checks. For example, type 2 throws
        // IllegalArgumentException even when no core exists, whereas the other failures only log.
        if ((type != 0) &&
            (type != 1)) {

            throw new IllegalArgumentException();
        }
        if ((htmlCore == null) ||
            !htmlCore.isState(
                new int[] {
                    STATE_INIT,
                    STATE_VIEW_SET_MESSAGE,
                    STATE_VIEW_END_UPDATE,
                    STATE_VIEW_CHANGE
                }
            )) {
            Log.v("IllegalStateException", "setMessage()");
            return;
        }

        ((HtmlViewCore)htmlCore).setMessage(mailContent, type, enc);

        // Same transitions as the other setters. A MailViewException from the core's setMessage
        // propagates before they run, leaving the state unchanged.
        if (htmlCore.isState(new int[] { STATE_INIT } )) {
            htmlCore.setState(STATE_VIEW_SET_MESSAGE);
        }

        if (htmlCore.isState(
            new int[] { STATE_VIEW_END_UPDATE } )
        ) {
            htmlCore.setState(STATE_VIEW_CHANGE);
        }
    }

    /**
     * This must be called before startSelect or endSelect need to swap views. Otherwise they look
     * up id 0 and throw if no container is found.
     */
    public void setHtmlViewContainerID(int id) {
        this.containerId = id;
    }

    /**
     * 表示を更新します。
     *
     * @param highSpeed 高速モード指定
     * @throws MailViewException 更新に失敗した場合
     */
    @Override
    public void update(boolean highSpeed) throws MailViewException {
        // INIT is refused, so content has to be set first. A typical flow is setMessage moving
        // INIT to SET_MESSAGE, then update moving it to START_UPDATE.
        if ((htmlCore == null) ||
            !htmlCore.isState(
                new int[] {
                    STATE_VIEW_SET_MESSAGE,
                    STATE_VIEW_START_UPDATE,
                    STATE_VIEW_END_UPDATE,
                    STATE_VIEW_CHANGE
                }
            )) {
            Log.v("IllegalStateException", "update()");
            return;
        }

        // START_UPDATE is set before the core is asked to render. While it lasts, the setters and
        // backupCurrentInstance refuse, but scrolling and paging are allowed.
        htmlCore.setState(STATE_VIEW_START_UPDATE);

        ((HtmlViewCore)htmlCore).requestUpdate(highSpeed);
    }

    /**
     * インライン表示している画像部分の拡大表示を設定します。
     *
     * @param index 0から始まる表示済画像のインデックス
     * @param expand インライン表示している画像部分の拡大の設定
     */
    @Override
    public void expandInlineImage(int index, boolean expand) {
        // The index counts already displayed inline images from 0.
        if ((htmlCore == null) ||
            !htmlCore.isState(
                new int[] {
                    STATE_INIT,
                    STATE_VIEW_SET_MESSAGE,
                    STATE_VIEW_END_UPDATE,
                    STATE_VIEW_CHANGE
                }
            )) {
            Log.v("IllegalStateException", "expandInlineImage()");
            return;
        }

        // After expanding, END_UPDATE falls back to CHANGE, so the END_UPDATE-only getters return
        // defaults until update() runs again. INIT is left as it is.
        htmlCore.expandInlineImage(index, expand);

        if (htmlCore.isState(
            new int[] { STATE_VIEW_END_UPDATE } )
        ) {
            htmlCore.setState(STATE_VIEW_CHANGE);
        }
    }

    /**
     * 上方向へ一画面分スクロールします。状態はSTATE_VIEW_START_UPDATE,STATE_VIEW_END_UPDATE時のみ有効です。
     */
    @Override
    public void pageUp() {
        // The four page commands share scrollTo's gate: only START_UPDATE and END_UPDATE are
        // accepted.
        if ((htmlCore == null) ||
            !htmlCore.isState(
                new int[] {
                    STATE_VIEW_START_UPDATE,
                    STATE_VIEW_END_UPDATE
                }
            )) {
            Log.v("IllegalStateException", "pageUp()");
            return;
        }

        htmlCore.pageUp();
    }

    /**
     * 下方向へ一画面分スクロールします。状態はSTATE_VIEW_START_UPDATE,STATE_VIEW_END_UPDATE時のみ有効です。
     */
    @Override
    public void pageDown() {
        // Same gate as pageUp.
        if ((htmlCore == null) ||
            !htmlCore.isState(
                new int[] {
                    STATE_VIEW_START_UPDATE,
                    STATE_VIEW_END_UPDATE
                }
            )) {
            Log.v("IllegalStateException", "pageDown()");
            return;
        }

        htmlCore.pageDown();
    }

    /**
     * 画面を先頭スクロールします。状態はSTATE_VIEW_START_UPDATE,STATE_VIEW_END_UPDATE時のみ有効です。
     */
    @Override
    public void pageTop() {
        // Same gate as pageUp.
        if ((htmlCore == null) ||
            !htmlCore.isState(
                new int[] {
                    STATE_VIEW_START_UPDATE,
                    STATE_VIEW_END_UPDATE
                }
            )) {
            Log.v("IllegalStateException", "pageTop()");
            return;
        }

        htmlCore.pageTop();
    }

    /**
     * 画面を最終行へスクロールします。状態はSTATE_VIEW_START_UPDATE,STATE_VIEW_END_UPDATE時のみ有効です。
     */
    @Override
    public void pageBottom() {
        // Same gate as pageUp.
        if ((htmlCore == null) ||
            !htmlCore.isState(
                new int[] {
                    STATE_VIEW_START_UPDATE,
                    STATE_VIEW_END_UPDATE
                }
            )) {
            Log.v("IllegalStateException", "pageBottom()");
            return;
        }

        htmlCore.pageBottom();
    }

    /**
     * イベント通知クラスを設定します。
     *
     * @param ltr イベントリスナ
     */
    public void setHtmlViewListener(HtmlViewListener ltr) {
        // This is refused during START_UPDATE and RANGE_SELECT. restoreSavedInstance sets its
        // listener on the core directly and does not depend on this gate.
        if ((htmlCore == null) ||
            !htmlCore.isState(
                new int[] {
                    STATE_INIT,
                    STATE_VIEW_SET_MESSAGE,
                    STATE_VIEW_END_UPDATE,
                    STATE_VIEW_CHANGE
                }
            )) {
            Log.v("IllegalStateException", "setHtmlViewListener()");
            return;
        }

        ((HtmlViewCore)htmlCore).setHtmlViewListener(ltr);
    }

    /**
     * アニメーション表示を開始します。
     */
    @Override
    public void startAnimation() {
        // The state list names every STATE_* constant, so in practice only a missing core stops
        // the core's animation. A compose view present during selection is started as well.
        if (htmlCore == null) {
            Log.v("IllegalStateException", "startAnimation()");
            return;
        }
        if(htmlCore.isState(
            new int[] {
                STATE_INIT,
                STATE_VIEW_SET_MESSAGE,
                STATE_VIEW_START_UPDATE,
                STATE_VIEW_END_UPDATE,
                STATE_VIEW_CHANGE,
                STATE_VIEW_RANGE_SELECT
            }
        ) ) {
            ((HtmlViewCore)htmlCore).startAnimation();
            if (composeView != null) {
                composeView.startAnimation();
            }
        }
    }

    /**
     * アニメーション表示を停止します。
     */
    @Override
    public void stopAnimation() {
        if (htmlCore == null) {
            Log.v("IllegalStateException", "stopAnimation()");
            return;
        }
        // The core is stopped only in a listed state, but the compose view below is stopped
        // whenever the core exists.
        if(htmlCore.isState(
            new int[] {
                STATE_INIT,
                STATE_VIEW_SET_MESSAGE,
                STATE_VIEW_START_UPDATE,
                STATE_VIEW_END_UPDATE,
                STATE_VIEW_CHANGE,
                STATE_VIEW_RANGE_SELECT
            }
        ) ) {
            ((HtmlViewCore)htmlCore).stopAnimation();
        }
        if (composeView != null) {
            composeView.stopAnimation();
        }
    }

    /**
     * 表示サイズを引数値の通り制限します。
     *
     * @param scrollBar スクロールバーの幅 [pixel]
     * @param headGap ヘッダ領域 [pixel]
     * @param footGap フッタ領域 [pixel]
     * @param leftGap 左余白 [pixel]
     * @param rightGap 右余白 [pixel]
     * @param topGap 上余白 [pixel]
     */
    @Override
    public void setSizeLimitation(
        int scrollBar, int headGap, int footGap,
        int leftGap, int rightGap, int topGap)
    {
        // All six values are pixels passed on unchanged. RANGE_SELECT and START_UPDATE refuse the
        // call.
        if ((htmlCore == null) ||
                !htmlCore.isState(
                    new int[] {
                        STATE_INIT,
                        STATE_VIEW_SET_MESSAGE,
                        STATE_VIEW_END_UPDATE,
                        STATE_VIEW_CHANGE
                    }
                )) {
            Log.v("IllegalStateException", "setSizeLimitation()");
            return;
        }

        htmlCore.setSizeLimitation(scrollBar, headGap, footGap, leftGap, rightGap, topGap);
    }

    /**
     * There is no null or state check, so htmlCore must exist when this is called.
     */
    @Override
    public void showInputMethodPicker() {
        htmlCore.showInputMethodPicker();
    }

    /**
     * 画面サイズが変わった際に実行します
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // super runs first in every case. On device type 373, a zero width or height stops here
        // before the core sees it.
        super.onSizeChanged(w, h, oldw, oldh);

        if(  FeatureFlags.getDeviceType() == 373){
            // 機種373では幅か高さが0のサイズ変更を無視する
            if(w == 0 || h == 0 ){
                return;
            }
        }

        // The core receives the new and old sizes only when it exists.
        if (htmlCore != null) {
            htmlCore.onSizeChanged(w, h, oldw, oldh);
        }
    }

    /**
     * This has no null check: the core must exist, and whatever it returns is handed to the input
     * method framework.
     */
    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs){
        return htmlCore.onCreateInputConnection(outAttrs);
    }

    /**
     * 選択範囲を設定する処理の開始を通知します
     */
    @Override
    public void startSelect() {
        // Selection starts from END_UPDATE, or from RANGE_SELECT to restart with a fresh editor.
        // Any other state is logged, and the method does nothing when the core is not an
        // HtmlViewCore.
        if (htmlCore != null &&
                htmlCore instanceof HtmlViewCore) {

            if (htmlCore.isState(new int[] {
                STATE_VIEW_END_UPDATE,
                STATE_VIEW_RANGE_SELECT
            })) {
                // A null result means creation failed and was already reported to the listener.
                // The views and the state are then left untouched.
                HtmlCompose newComposeView = createHtmlCompose();
                if (newComposeView != null) {
                    // getContext() must be an Activity, or the cast throws. A missing container
                    // throws before any view is moved or the core suspended.
                    ViewGroup htmlViewContainer = (ViewGroup) ((Activity) getContext())
                    .findViewById(this.containerId);
                    if (htmlViewContainer == null) {
                        throw new MailViewException("The setHtmlViewContainerID() method is not called or "
                            + "Content-ID[" + this.containerId + "]"
                            + "is not found.");
                    }

                    // The focused child is recorded and the core suspended before the swap, so
                    // endSelect can restore both.
                    focusedView = getFocusedChild();
                    htmlCore.suspendView();

                    // When selection is restarted, the previous editor is removed from the
                    // container and disposed before being replaced.
                    if (composeView != null) {
                        htmlViewContainer.removeViewInLayout(composeView);
                        composeView.dispose();
                    }
                    composeView = newComposeView;
                    // This view leaves the container and the editor is added in its place. addView
                    // without an index appends it as the container's last child.
                    htmlViewContainer.removeViewInLayout(HtmlView.this);
                    htmlViewContainer.addView(composeView);

                    // Focus, animation, state and notification are deferred to the core's handler,
                    // so they run after this call returns, when the editor is already in the
                    // container.
                    htmlCore.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            composeView.setFocusableInTouchMode(true);
                            composeView.requestFocus();

                            // The editor copies the core's current animation setting.
                            if (htmlCore.isAnimating()) {
                                composeView.startAnimation();
                            } else {
                                composeView.stopAnimation();
                            }

                            composeView.pageTop();
                            // RANGE_SELECT is set before the editor starts selecting and before
                            // event 8192 is dispatched, so a listener reacting to the notification
                            // can already call copy().
                            htmlCore.setState(STATE_VIEW_RANGE_SELECT);
                            composeView.startSelect();
                            // 範囲選択開始を通知
                            htmlCore.eventDispatcher.dispatch(
                                ((HtmlViewCore)htmlCore).getHtmlViewListener(),
                                getContext(),
                                8192,
                                0, 0, null);
                        }
                    });
                }
            } else {
                Log.v("IllegalStateException", "startSelect()");
            }
        }
    }

    /**
     * 選択範囲を設定する処理の終了を通知します
     */
    @Override
    public void endSelect() {
        // Accepts the same states as startSelect. Without an editor, the state is simply set back
        // to END_UPDATE and no views move.
        if (htmlCore != null &&
                htmlCore instanceof HtmlViewCore) {

            if (htmlCore.isState(new int[] {
                    STATE_VIEW_END_UPDATE,
                    STATE_VIEW_RANGE_SELECT
            })) {
                if (composeView == null) {
                    htmlCore.setState(STATE_VIEW_END_UPDATE);
                } else {
                    // As in startSelect, a missing container throws before any view moves. The
                    // state then stays RANGE_SELECT.
                    ViewGroup htmlViewContainer = (ViewGroup) ((Activity) getContext())
                        .findViewById(this.containerId);
                    if (htmlViewContainer == null) {
                        throw new MailViewException("The setHtmlViewContainerID() method is not called or "
                            + "Content-ID[" + this.containerId + "]"
                            + "is not found.");
                    }

                    // This view is re-added with addView, which appends it as the last child, so
                    // its position among siblings can differ from before the selection.
                    htmlViewContainer.removeViewInLayout(composeView);
                    htmlViewContainer.addView(HtmlView.this);

                    // The steps run in a fixed order: restore focus, resume the core, end the
                    // editor's selection, set END_UPDATE, dispatch 16384, dispose the editor,
                    // clear the field and request a garbage collection.
                    htmlCore.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (focusedView != null) {
                                focusedView.requestFocus();
                            }
                            htmlCore.resumeView();
                            composeView.endSelect();
                            htmlCore.setState(STATE_VIEW_END_UPDATE);
                            // 範囲選択終了を通知
                            htmlCore.eventDispatcher.dispatch(
                                ((HtmlViewCore)htmlCore).getHtmlViewListener(),
                                getContext(),
                                16384,
                                0, 0, null);

                            // Disposal follows the notification, and composeView is read from the
                            // field when the task runs, not when it was posted.
                            composeView.dispose();
                            composeView = null;

                            System.gc();
                        }
                    });
                }
            } else {
                Log.v("IllegalStateException", "endSelect()");
            }
        }
    }

    /**
     * コピーを実施するイベントを通知します。
     */
    public void noticeCopyEvent(Object copiedText) {
        // Unlike the error paths, the listener is passed on even when it is null. The copied
        // object is forwarded unchanged as event 8388608.
        if (htmlCore != null &&
                htmlCore instanceof HtmlViewCore) {

            htmlCore.eventDispatcher.dispatch(
                ((HtmlViewCore)htmlCore).getHtmlViewListener(),
                getContext(),
                8388608,
                0, 0, copiedText);
        }
    }

    /**
     * 現在選択中のテキストのコピーを行います
     *
     * @return コピーバッファ
     */
    @Override
    public CopyBuffer copy() {
        CopyBuffer copyBuffer;

        // Only RANGE_SELECT is accepted. In this class that state is set only after composeView is
        // assigned, and left before it is cleared, so the editor exists here.
        if ((htmlCore != null) &&
            htmlCore.isState(new int[] {
                STATE_VIEW_RANGE_SELECT
            })) {
            copyBuffer = composeView.copy();
        } else {
            copyBuffer = null;
            Log.v("IllegalStateException", "copy()");
        }

        return copyBuffer;
    }

    /**
     * Same gate as copy(); delegates to the editor's copyAll.
     */
    public CopyBuffer copyAll() {
        CopyBuffer copyBuffer;

        if ((htmlCore != null) &&
            htmlCore.isState(new int[] {
                STATE_VIEW_RANGE_SELECT
            })) {
                copyBuffer = composeView.copyAll();
        } else {
            copyBuffer = null;
            Log.v("IllegalStateException", "copyAll()");
        }

        return copyBuffer;
    }

    /**
     * 範囲指定中かを取得します。
     *
     * @return 範囲指定中の場合、true
     */
    @Override
    public boolean isSelect() {
        // In END_UPDATE or RANGE_SELECT this returns false when no editor exists, otherwise the
        // editor's answer. Other states are logged and give false.
        boolean returnValue = false;

        if ((htmlCore != null) &&
            htmlCore.isState(new int[] {
                STATE_VIEW_END_UPDATE,
                STATE_VIEW_RANGE_SELECT
            })) {

            if (composeView != null) {
                returnValue = composeView.isSelect();
            }
        } else {
            Log.v("IllegalStateException", "isSelect()");
        }

        return returnValue;
    }

    /**
     * 選択範囲を指定するHtmlCompose Viewを生成します。<br>
     * また、リスナの設定を行います。
     *
     * @return 生成したHtmlCompose View
     */
    private HtmlCompose createHtmlCompose() {
        // Builds the selection editor with this view as its parent and connects its events back to
        // this class. Construction errors become a null return.
        HtmlCompose htmlCompose;

        try {
            htmlCompose = new HtmlCompose(getContext(), HtmlView.this);
            htmlCompose.setHtmlComposeListener(new HtmlComposeListener() {
                @Override
                public void procHtmlComposeEvent(
                    Context context, int event, int line, int paragraph, Object param) {
                    // Editor events are translated here: 16384 triggers endSelect to swap this
                    // view back, 4194304 passes the copied object to noticeCopyEvent, and 8192 is
                    // only logged.
                    if (event == 8192) {
                        Log.d("HtmlView", "HtmlView -> HtmlCompose start select action");
                    } else if (event == 16384) {
                        Log.d("HtmlView", "HtmlView -> HtmlCompose end select action");

                        endSelect();

                    } else if (event == 4194304) {
                        Log.d("HtmlView", "HtmlView -> HtmlCompose copy action");
                        noticeCopyEvent(param);
                    }

                    // 機種373のみ選択操作を通知
                    if(FeatureFlags.getDeviceType() == 373){
                        // Only on device type 373 is editor event 1048576 forwarded to the view's
                        // listener, as event 32768.
                        if (event == 1048576) {
                            htmlCore.eventDispatcher.dispatch(
                                    ((HtmlViewCore)htmlCore).getHtmlViewListener(), getContext(),
                                    32768,0, 0, null);
                        }
                    }
                }
            });
            // The editor is set to read-only and viewer mode before it is returned to startSelect.
            htmlCompose.setReadOnly(true);
            htmlCompose.setViewerMode(true);
        } catch (Throwable t) {
            // 処理継続
            htmlCompose = null;

            // A failure yields null, which startSelect treats as "do nothing". The error is
            // reported as event 39321 when a listener exists.
            HtmlViewListener ltr = htmlCore.getHtmlViewListener();
            if (ltr != null) {
                htmlCore.eventDispatcher.dispatch(
                    ltr,
                    getContext(),39321,
                    0, 0, new MailViewException(t));
            }
        }

        return htmlCompose;
    }

    @Override
    public boolean hasFocus() {
        // This reports the content view's focus, not this view's own, and false when there is no
        // content view.
        return (htmlCore != null && htmlCore.getContentView() != null) ?
            htmlCore.getContentView().hasFocus() : false;
    }

    /**
     * This requests focus for the content view and returns its result, or false without a content
     * view.
     */
    public boolean requestFocusView() {
        return (htmlCore != null && htmlCore.getContentView() != null) ?
            htmlCore.getContentView().requestFocus() : false;
    }

    @Override
    public void setFocusable(boolean focusable) {
        // This and the setters that follow apply to the core's content view instead of this view,
        // and do nothing when it is missing.
        if (htmlCore != null && htmlCore.getContentView() != null) {
            htmlCore.getContentView().setFocusable(focusable);
        }
    }

    @Override
    public void setFocusableInTouchMode(boolean focusableInTouchMode) {
        if (htmlCore != null && htmlCore.getContentView() != null) {
            htmlCore.getContentView().setFocusableInTouchMode(focusableInTouchMode);
        }
    }

    @Override
    public void setNextFocusDownId(int nextFocusDownId) {
        if (htmlCore != null && htmlCore.getContentView() != null) {
            htmlCore.getContentView().setNextFocusDownId(nextFocusDownId);
        }
    }

    @Override
    public void setNextFocusLeftId(int nextFocusLeftId) {
        if (htmlCore != null && htmlCore.getContentView() != null) {
            htmlCore.getContentView().setNextFocusLeftId(nextFocusLeftId);
        }
    }

    @Override
    public void setNextFocusRightId(int nextFocusRightId) {
        if (htmlCore != null && htmlCore.getContentView() != null) {
            htmlCore.getContentView().setNextFocusRightId(nextFocusRightId);
        }
    }

    @Override
    public void setNextFocusUpId(int nextFocusUpId) {
        if (htmlCore != null && htmlCore.getContentView() != null) {
            htmlCore.getContentView().setNextFocusUpId(nextFocusUpId);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // super is never called, so the HtmlView itself keeps its own visibility; only the content
        // view changes.
        if (htmlCore != null && htmlCore.getContentView() != null) {
            htmlCore.getContentView().setVisibility(visibility);
        }
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener l) {
        if (htmlCore != null && htmlCore.getContentView() != null) {
            htmlCore.getContentView().setOnFocusChangeListener(l);
        }
    }

    @Override
    public void setOnKeyListener(OnKeyListener l) {
        if (htmlCore != null && htmlCore.getContentView() != null) {
            htmlCore.getContentView().setOnKeyListener(l);
        }
    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        if (htmlCore != null && htmlCore.getContentView() != null) {
            htmlCore.getContentView().setOnTouchListener(l);
        }
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        if (htmlCore != null && htmlCore.getContentView() != null) {
            htmlCore.getContentView().setOnClickListener(l);
        }
    }

    @Override
    public void setId(int id) {
        // The id is applied to the content view; the HtmlView's own id is left unchanged.
        if (htmlCore != null && htmlCore.getContentView() != null) {
            htmlCore.getContentView().setId(id);
        }
    }

    @Override
    public int getId() {
        // Without a content view this returns 0, not View.NO_ID (-1).
        int id = 0;

        if (htmlCore != null && htmlCore.getContentView() != null) {
            id = htmlCore.getContentView().getId();
        }

        return id;
    }

    @Override
    public int getVisibility() {
        // Without a content view this reports View.VISIBLE.
        int visibility = View.VISIBLE;

        if (htmlCore != null && htmlCore.getContentView() != null) {
            visibility = htmlCore.getContentView().getVisibility();
        }

        return visibility;
    }

    public boolean isFocusableView() {
        // This returns the content view's focusability, or false without one.
        boolean focusableView = false;

        if (htmlCore != null && htmlCore.getContentView() != null) {
            focusableView = htmlCore.getContentView().isFocusable();
        }

        return focusableView;
    }

    @Override
    public ArrayList<View> getFocusables(int direction) {
        // This returns null when there is no content view, so callers must handle a null list.
        ArrayList<View> focusables = null;

        if (htmlCore != null && htmlCore.getContentView() != null) {
            focusables = htmlCore.getContentView().getFocusables(direction);
        }

        return focusables;
    }

    public boolean isFocusableInTouchModeView() {
        // This returns the content view's touch-mode focusability, or false without one.
        boolean focusableInTouchModeView = false;

        if (htmlCore != null && htmlCore.getContentView() != null) {
            focusableInTouchModeView = htmlCore.getContentView().isFocusableInTouchMode();
        }

        return focusableInTouchModeView;
    }

    @Override
    public int getNextFocusDownId() {
        // This getter and the three that follow return 0 when there is no content view.
        int nextFocusDownId = 0;

        if (htmlCore != null && htmlCore.getContentView() != null) {
            nextFocusDownId = htmlCore.getContentView().getNextFocusDownId();
        }

        return nextFocusDownId;
    }

    @Override
    public int getNextFocusLeftId() {
        int nextFocusLeftId = 0;

        if (htmlCore != null && htmlCore.getContentView() != null) {
            nextFocusLeftId = htmlCore.getContentView().getNextFocusLeftId();
        }

        return nextFocusLeftId;
    }

    @Override
    public int getNextFocusRightId() {
        int nextFocusRightId = 0;

        if (htmlCore != null && htmlCore.getContentView() != null) {
            nextFocusRightId = htmlCore.getContentView().getNextFocusRightId();
        }

        return nextFocusRightId;
    }

    @Override
    public int getNextFocusUpId() {
        int nextFocusUpId = 0;

        if (htmlCore != null && htmlCore.getContentView() != null) {
            nextFocusUpId = htmlCore.getContentView().getNextFocusUpId();
        }

        return nextFocusUpId;
    }

    @Override
    public void dispose() {
        // MailView's dispose is skipped when called from finalize. The local references are
        // cleared in both cases.
        if (!finalized) {
            super.dispose();
        }
        focusedView = null;
        composeView = null;
        Log.v("HtmlView", "dispose():");
    }

    @Override
    protected void finalize() throws Throwable {
        // super.finalize runs first. The flag is set before dispose so that dispose skips the
        // parent's cleanup during finalization.
        super.finalize();

        finalized = true;
        dispose();

        // MEMORY： デバグ用
        Log.v("MEMORY : ", "MEMORY FINALIZE HtmlView: ");
    }
}
