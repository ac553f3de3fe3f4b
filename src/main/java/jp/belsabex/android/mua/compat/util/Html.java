/*
 * Turns an HTML byte array into a tree of HtmlElement nodes and derives several views from it: the
 * raw bytes, HTML rebuilt from per-tag attribute allow-lists, and plain text built through a line
 * and run layout. Callers set the bytes with setSource, then call startParse or startPreParse.
 * With a listener, the inner HtmlParser runs on a new thread and reports through dispatchEvent;
 * without one, it runs on the caller's thread and the final event value is returned. The parser
 * picks a charset, decodes the bytes, scans all tags into an array and builds the tree
 * recursively. The state and abort fields coordinate the parser thread with abortParse, and
 * protected hooks let subclasses observe each stage.
 */
package jp.belsabex.android.mua.compat.util;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import jp.belsabex.android.internal.mua.log.Log;
import jp.belsabex.android.mua.compat.view.editor.ComposeEditorView;
import jp.belsabex.android.mua.compat.view.layout.DivStyle;
import jp.belsabex.android.mua.compat.view.layout.HorizontalRule;
import jp.belsabex.android.mua.compat.view.layout.LineList;
import jp.belsabex.android.mua.compat.view.layout.Run;
import jp.belsabex.android.mua.compat.view.layout.TextNode;
import jp.belsabex.android.mua.compat.view.util.AnnotationUtils;

/**
 * HTMLソースを解析し、HTML要素ツリーを構築するクラス。
 */
public class Html implements ComposeEditorView {
    /** The maximum tag nesting level (default: 50).                          */
    public static final int    MAX_TAG_NEST_LEVEL_DEFAULT = 50;
    /** 0x0001 */
    public static final int    STATE_INIT               = 0x0001;
    /** 0x0002 */
    public static final int    STATE_SET_SOURCE         = 0x0002;
    /** 0x0004 */
    public static final int    STATE_START_PREPARSE     = 0x0004;
    /** 0x0008 */
    public static final int    STATE_START_PARSE        = 0x0008;
    /** 0x0010 */
    public static final int    STATE_END_PREPARSE       = 0x0010;
    /** 0x0020 */
    public static final int    STATE_END_PARSE          = 0x0020;
    /** HTML要素。                                                            */
    private HtmlElement        rootElement              = null;
    /** インラインアタッチメント。                                            */
    private HashSet<String>    inlineAttachments        = new HashSet<String>();
    /** trueの時、METAタグからの文字セット検出を行わない。                    */
    protected boolean skipMetaScan = false;
    
    
    /**
     * 空要素を構成するタグの集合。
     * 終了タグがない要素を指定します。
     */
    private static final HashSet<String> voidTags
        = new VoidTagSet();

    /**
     * ブロックレベルの要素。
     * レイアウト構築時に、この集合に含まれないタグは無視する。
     */
    private static final HashSet<String> blockTags
        = new BlockTagSet();

    /**
     * HTMLソース整形用の終了タグを持たない単体タグ定義。
     * パーサではタグの正規化は行わないが、getSourceでタグ文字列の
     * 再構築を行うときのためにも使う。
     */
    private static final HashMap<String, HashSet<String>> singleTagAttrs
        = new SingleTagAttributeMap();
    
    /**
     * HTMLソース整形用の終了タグを持つ複数行タグ定義。
     * パーサではタグの正規化は行わないが、getSourceでタグ文字列の
     * 再構築を行うときのためにも使う。
     */
    private static final HashMap<String, HashSet<String>> containerTagAttrs
        = new ContainerTagAttributeMap();
    
    /** ソースのバイト列データ。                                              */
    private byte[]             sourceBytes              = null;
    /** metaCharset。                                                         */
    private String             metaCharset              = null;
    /** ヒントとなる文字セット名。                                            */
    protected String           hintCharset              = null;
    /** charset。                                                         */
    protected String             charset              = null;
    /** バックグランド色。背景色が未設定の時は-1。                            */
    protected int              backgroundColor          = -1;
    /**  背景画像のCID。未設定の時はnull。                                   */
    protected String           backgroundCid            = null;
    /** パース開始時刻。                                                      */
    protected long             parseStartNanos          = 0L;
    /** パース終了時刻。                                                      */
    protected long             parseEndNanos            = 0L;
    /** trueの時、要素またはイベントをインクリメンタルに発行する。            */
    protected boolean          incremental              = true;
    /** パース結果として返すイベント値。                                      */
    protected int              resultState              = STATE_START_PARSE;
    /** このクラスの状態。                                                    */
    private volatile int state = 0;
    /** ソースにBODYタグが含まれるか否か。                                    */
    protected boolean          bodyFound                = false;
    /** このクラスが発行済みのイベントを示すフラグ。                          */
    protected int              eventFlags               = 0;
    /**
     * パース時のDIVタグ構築状況。
     * trueの時は、DIVタグ構築中を示す。
     */
    private boolean          divBuilding              = false;
    /** 各行の先頭か否かのフラグ。<br><br>
     *  (HTMLデータの始まり／改行文字の直後)は先頭とみなし、True。<br>
     *  文字を描画したらFalse。
     */
    private boolean atLineStart               = true;
    /**
     * falseの時、テキスト要素の前後の空白を除去する。
     */
    private boolean          isBody                   = true;
    /** Max tag nesting level.                                                */
    private int                maxTagNestingLevel       = MAX_TAG_NEST_LEVEL_DEFAULT;
    /**
     * 半角カナ未対応フラグ。<br><br>
     * trueの場合は、半角カナを描画の際に全角カナに変換する。<br>
     * falseの場合は、半角カナをそのまま描画する。
     */
    protected boolean hankakuKanaDeclined;

    /** 
     * コンストラクタ。
     * 
     */
    public Html(){
        super();
        // The instance starts in STATE_INIT, and getText returns null until the parser moves state
        // to STATE_END_PARSE or STATE_END_PREPARSE.
        state = Html.STATE_INIT;
        hankakuKanaDeclined = false;
    }

    /**
     * 終了処理を行った後にインスタンスを使い回す場合にはこのメソッドをコールする。
     */
    public void dispose(){
        // Clears the tree, the copied source bytes and all three charset fields, so the next
        // prepareSource goes through charset detection again; state, the background color and the
        // parse flags keep their values.
        rootElement = null;
        if(inlineAttachments != null){
            inlineAttachments.clear();
        }
        inlineAttachments = new HashSet<String>();
        sourceBytes = null;
        metaCharset = null;
        hintCharset = null;
        charset = null;
        backgroundCid = null;
        
        Log.v("Html","dispose():");
    }

    /*
     * (非 Javadoc)
     * @see java.lang.Object#finalize()
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Runs dispose when the object is collected, so the tree and the byte copy are released
        // along with it.
        dispose();
        Log.v("MEMORY : ","MEMORY FINALIZE Html: ");
    }

    /**
     * getState。
     * 
     * @return int
     */
    public int getState() {
        // The parser assigns one STATE_* constant at a time, but code in this class reads state
        // with bit masks such as STATE_END_PREPARSE | STATE_END_PARSE, so the constants must stay
        // distinct single bits.
        return state;
    }
    /**
     * falseを指定すると、テキスト要素の前後の空白を除去する。
     *
     */
    public void setIsBody(boolean isBody){
        // Read by parseRange: when false, text before a tag is trimmed, and text that trims to
        // nothing produces no node.
        this.isBody = isBody;
    }
    /**
     * setMaxTagNestingLevel。
     * 
     * @param maxTagNestingLevel
     */
    public void setMaxTagNestingLevel(int maxTagNestingLevel) {
        // Negative values fall back to 50. Zero is kept and disables the check, because parseRange
        // only tests the limit when it is above zero; for example, -3 becomes 50 and 0 allows any
        // depth.
        this.maxTagNestingLevel = (maxTagNestingLevel < 0) ? MAX_TAG_NEST_LEVEL_DEFAULT : maxTagNestingLevel;
    }

    /**
    * 文字セット名。
     * 
     * @param charset String
     */
    public void setCharset(String charset) {
        // A non-null value skips hint lookup and detection in prepareSource. prepareSource writes
        // the chosen name back into this field, so later parses reuse it until dispose or another
        // call resets it.
        this.charset = charset;
    }
    /**
     * 半角カナ未対応フラグを設定する。<br>
     * <pre>
     * true : 未対応にする。
     * false: 未対応にしない。
     * </pre>
     * 
     * @param declined
     */
    public void setHankakuKanaDeclined(boolean declined){
        // The flag is handed to each TextNode that layoutElement creates during text extraction.
        hankakuKanaDeclined = declined;
    }

    /**
     * ソースを設定する。
     * 
     * @param source    元となるバイト列。
     * @exception NullPointerException sourceがnullの時。
     */
    public void setSource(final byte[] source) {
        // A null source is rejected here rather than later at parse time, where prepareSource
        // needs the bytes.
        if (source == null) {
            throw new NullPointerException();
        }
        // The array is cloned so the caller may reuse its buffer; getSource clones again on the
        // way out.
        sourceBytes = source.clone();
        state = STATE_SET_SOURCE;
    }

    /**
     * ソースをパースする。
     * 
     * @param listener HTMLイベントリスナ。
     * @return int listenerがnullでない時は1、nullの時はパース結果のイベント値。
     */
    public int startParse(final HtmlListener listener) {
        int result;

        // Abort flags left over from an earlier abortParse are cleared here; otherwise the first
        // checkAbort in the new run would stop it at once.
        abortRequested = false;
        parseAborted = false;
        silent = false;
        // Full mode lets parseRange descend into BODY; startPreParse sets header mode instead.
        parseMode = HtmlParser.PARSE_PATTERN_ALL;
        state = STATE_START_PARSE;

        if (listener != null) {
            // Asynchronous path: the return value 1 is the same start event that run() dispatches
            // in full mode, and completion arrives later through the listener.
            new Thread(new HtmlParser(listener), "HtmlParser").start();
            result = 1;
        }else{
            (new HtmlParser(null)).run();
            // Synchronous path: run() has finished, so resultState holds its final value. That is
            // 4 on success, 16 after an abort, 128 for excessive nesting and 8 for other failures.
            result = resultState;
        }

        return result;
    }

    /**
    * start prepase.
     * 
     * @param listener HTMLイベントリスナ。
     * @return listenerがnullでない時は32、nullの時はパース結果のイベント値。
     */
    public int startPreParse(final HtmlListener listener) {
        int result;

        abortRequested = false;
        parseAborted = false;
        silent = false;
        // Header mode makes parseRange skip everything inside BODY, so the run still records the
        // BODY attributes but no body content.
        parseMode = HtmlParser.PARSE_PATTERN_HEADER;
        state = STATE_START_PREPARSE;

        if (listener != null) {
            new Thread(new HtmlParser(listener), "HtmlParser").start();
            // 32 matches the start event that run() dispatches in header mode; on success the
            // final event is 2.
            result = 32;
        }else{
            (new HtmlParser(null)).run();
            result = resultState;
        }

        return result;
    }

    /** Set to true to request parser to abort.                               */
    private volatile boolean            abortRequested           = false;
    /** Set to true by a parser thread after it aborted by request.           */
    private volatile boolean             parseAborted             = false;
    /** trueを指定すると、パース中断時にエラーイベントを発生しません。        */
    private boolean             silent                   = false;
    /** Value of parseMode.                                                   */
    protected int              parseMode                = HtmlParser.PARSE_PATTERN_ALL;

    /**
     * Aborts the parser thread if it is running.
     *
     * @param wait Set to true to wait for the thread to finish (at most 60 seconds).
     */
    public void abortParse( boolean wait ) {
        // The flag is also polled by the parser's checkAbort, which calls onAbort again on the
        // parser thread, so onAbort can run twice for one abort.
        abortRequested = true;
        onAbort();

        // Waiting happens only when state shows a parse was started. It polls every 10 ms until an
        // END state appears or 60000 ms pass, and the do-while sleeps at least once even if the
        // parser has already ended.
        if( wait && (state & (STATE_START_PREPARSE | STATE_START_PARSE)) != 0 ) {
            long      startTime;

            startTime = System.currentTimeMillis();
            do {
                try {
                    Thread.sleep( 10L );
                }
                catch( InterruptedException e ) {
                    // An interrupt does not end the wait; the loop simply checks its condition
                    // again.
                    ;
                }
            } while( (state & (STATE_END_PREPARSE | STATE_END_PARSE)) == 0
                    && System.currentTimeMillis() - startTime <= 60000L );
        }

        // Called whether the wait happened, finished or timed out, with the wait flag passed
        // through.
        onParseFinished( wait );
    }

    /**
     * Requests the parser thread to terminate silently.
     */
    protected void requestSilentAbort(){
        // Unlike abortParse, this neither calls onAbort nor waits; silent makes run() skip
        // dispatching the error event for this stop.
        abortRequested = true;
        silent = true;
    }

    /**
     * Returns the body of this HTML as an array of bytes.<br>
     * HTML本文を取得する。
     * 
     * @return An array of bytes.
     */
    public byte[] getSource() {
        // sourceBytes is null until setSource, so calling this first throws NullPointerException;
        // otherwise callers get their own copy.
        return (byte[]) sourceBytes.clone();
    }

    /**
     * HTMLツリーを整形し直したHTML本文を取得する。
     * 
     * @param flags 未使用。
     */
    public byte[] getSource(final int flags) {
        HtmlElement[]   elements;
        HtmlElement     cloned;
        HtmlElement     objElement;
        StringBuilder   buf;
        byte[]          result;
        
        // Needs a finished parse, because rootElement is null until run() completes parseRange.
        elements = rootElement.getChildElement();
        // objElement is an OBJECT_ELEMENT, which makes normalizeNesting take its traversal branch.
        // That branch walks objElement's child and grandchildren and does not use its second
        // argument, so the original elements are not rearranged.
        objElement = new HtmlElement();
        objElement.setType(HtmlElement.OBJECT_ELEMENT);
        // cloned gathers deep copies of the top-level elements, so normalization moves nodes
        // within the copy and leaves the tree returned by getElement untouched.
        cloned = new HtmlElement();
        cloned.setType(1);
        cloned.setTagName("");
        for (int i=0; i<elements.length ; i++){
            cloned.addChild(copyElement(elements[i]));
        }
        objElement.addChild(cloned);

        for (int i=0; i<elements.length; i++){
            if (normalizeNesting(objElement, elements[i], false, false, false)) {
                // 階層が変更されたら最初からやり直す。
                i = -1;
            }
        }

        // The children of cloned are read again because normalization may have appended IMG and
        // wrapper elements to it.
        elements = cloned.getChildElement();
        buf = appendHtml(elements, new StringBuilder(), 0);
        try {
            // Encodes in the charset chosen by the last parse; if that throws anything,
            // String.getBytes with the platform default is used instead.
            result = AnnotationUtils.encode(buf.toString(), charset);
        } catch (Throwable e) {
            result = buf.toString().getBytes();
        }
        return result;
    }

    /**
     * Returns the text of this HTML, or null if parsing has not finished.
     * 
     * @return The text.
     */
    public String getText() {

        // Text is produced only once an END state is reached and a tree exists; before or during a
        // parse the result is null.
        return (state & (STATE_END_PREPARSE | STATE_END_PARSE)) != 0 && rootElement != null ? extractText() : null;

    }

    /**
     * HTMLのヘッダに宣言された文字セットを取得する。
     * 該当するヘッダが無い場合はnullが返る。
     * 
     * @return String
     */
    public String getMetaCharset() {
        return this.metaCharset;
    }

    /**
     * バックグランド色を取得する。
     * 
     * @return String HTMLで記述されたRGB。例) "#ff8000"
     */
    public String getBGColor() {
        // -1 marks an unset color and is reported as white; prepareSource resets the field to -1
        // at the start of each parse.
        return this.backgroundColor == -1 ? AnnotationUtils.toColorString(0xffffff) : AnnotationUtils.toColorString(this.backgroundColor);
    }

    /**
     * インラインアタッチメント一覧を取得する。
     * 
     * @return Stringの配列
     */
    public String[] getInlineAttachment() {
        // The set removes duplicates, and the array order follows HashSet iteration, not the order
        // in which references appear in the source.
        return (String[]) inlineAttachments.toArray(new String[] {});
    }

    /**
     * HTML要素ツリーを取得する。<br>
     * 
     * @return HtmlElement[] {@link HtmlElement}オブジェクトの配列。
     */
    public HtmlElement[] getElement() {
        // Returns the children of the OBJECT_ELEMENT root, not the root itself; before the first
        // completed parse rootElement is null and this throws.
        return rootElement.getChildElement();
    }

    /**
     * Called by the parser thread immdeiately before the thread
     * parses source.
     * If you use an HtmlElementBuilder, clear it in this method
     * and concatenate all elements in onParseDone() method.
     *
     * @param listener HtmlListener used to parse message body.
     */
    protected void onParseBegin( HtmlListener listener ) {
        // Runs inside run() before prepareSource, so an override that calls this and then sets
        // skipMetaScan to true bypasses the META scan for that run; the default turns the scan
        // back on for each parse.
        skipMetaScan = false;
    }

    /**
     * Called by the parser thread just after an HTML element is parsed.
     * The root element is also provided to this method.
     * 
     * <p>Calls to this method are *never* synchronized among
     * all HtmlParser instances. User code could make 
     * dead lock situation by waiting for something that
     * is expected to be done by the UI thread.
     *
     * @param el The HTML element that has been parsed by the thread.
     * @param flags An array of flags.
     * The following flags affect the behavior of the parser thread.
     * 
     * <dl>
     *  <dt> flags[0]
     *  <dd> Make this true if you want the parser to stop.
     * </dl>
     */
    protected void onElementParsed( HtmlElement el, boolean[] flags ) {

    }

    /**
     * Called by the parser to notify that the parser 
     * is going into abort mode now.
     * You can interrupt other threads at this point.
     *
     */
    protected void onAbort() {

    }

    /**
     * Called by {@link #abortParse(boolean)} after the abort has been requested.
     *
     * @param UIThread The wait flag given to abortParse().
     */
    protected void onParseFinished( boolean UIThread ) {

    }

    /**
     * Called by the parser thread before STATE_END_PARSE event is sent to the
     * listener which observes this parser.
     * This method is called both for incremental and non-incremental mode.
     * 
     * <p>Calls to this method are *never* synchronized among
     * all HtmlParser instances. User code could make 
     * dead lock situation by waiting for something that
     * is expected to be done by the thread that waits
     * this thread.</p>
     * 
     *
     * @param UIThread Set to true if the parser runs without a listener,
     *                 that is, on the thread that called startParse().
     *
     */
    protected void onParseDone( boolean UIThread ) {

    }

    /**
     * Creates an HTML element builder.
     *
     * @return HTML element builder, or null.
     */
    protected HtmlElementBuilder createElementBuilder() {
        // run() treats null as the signal to report the body element itself through
        // onElementParsed when no closing BODY tag ended the parse.
        return null;
    }

    /**
     * Sends an event to a listener.
     * eventに対応するlistener側のイベントが未発行の場合は、そのまま発行する。<br>
     * このクラスを使い回す場合は、最終ステータスを通知すべき場所でコールする。
     * 
     * 
     * @param listener   イベントリスナー。
     * @param event      イベント値。
     */
    protected void dispatchEvent(final HtmlListener listener, final int event) {
        if (listener != null) {
            int    eventFlagsBefore;
            int    newFlags;

            // newFlags keeps only the bits of event that were not sent before in this run. run()
            // resets eventFlags to 0, so each event value reaches the listener at most once per
            // run. For example, with eventFlags 1, event 4 gives newFlags 4 and is sent, while a
            // second 4 gives 0 and is dropped.
            eventFlagsBefore = eventFlags;
            eventFlags |= event;
            newFlags = eventFlagsBefore ^ eventFlags;
            if (newFlags != 0) {
                listener.processHtmlEvent(event);
                // When the abort bit 0x10 is new, event 8 follows by recursion, so an abort
                // reaches the listener as 16 then 8, unless 8 was already sent.
                if ((newFlags & 0x10) != 0) {
                    dispatchEvent(listener, 8);
                }
            }
        }
    }

    /**
     * Sets the background color.
     * 
     * @param bgcolor The background color in 24bit RGB.
     */
    public void setBackgroundColor( int bgcolor ) {
        // prepareSource resets this to -1 and a BODY BGCOLOR may set it during the parse, so a
        // value set before parsing does not survive the parse.
        this.backgroundColor = bgcolor;
    }

    /**
     * Returns a copy of the element and all of its descendants.
     * 
     * @param src the element to copy.
     * @return The copied element.
     */
    private static HtmlElement copyElement(final HtmlElement src) {
        // Recursive deep copy of the tree shape; the attribute map and text are handed to the copy
        // as the getters return them.
        final HtmlElement copy = new HtmlElement();
        copy.setType(src.getType());
        copy.setTagName(src.getTagName());
        copy.setAttr(src.getAttr());
        copy.setText(src.getText());
        final HtmlElement[] children = src.getChildElement();
        for (int i = 0; i < children.length; i++) {
            copy.addChild(copyElement(children[i]));
        }
        return copy;
    }

    /**
     * Creates a string consisting of an indent space for formatting.
     * 
     * @param level
     *            the indent level.
     * @return A string consisting of an indent space.
     */
    private static String indent(final int level) {
        String result;

        if (level == 0) {
            result = "";
        } else {
            final StringBuilder buf = new StringBuilder();
            for (int i = 0; i < level; i++) {
                buf.append("");
            }
            result = buf.toString();
        }
        return result;
    }

    /**
     * A routine used to normalize the HTML element nesting
     * (nested FONT, BLINK and MARQUEE elements are normalized).
     * 
     * @param root
     *            the root {@link HtmlElement} object.
     * @param el
     *            the target {@link HtmlElement} object to normalize.
     * @param checkingFont
     *            the flag set true if a FONT element nesting is checked.
     * @param checkingBlink
     *            the flag set true if a BLINK element nesting is checked.
     * @param checkingMarquee
     *            the flag set true if a MARQUEE element nesting is checked.
     * @return true if the HTML structure is normalized.
     */
    private static boolean normalizeNesting(HtmlElement root,
            final HtmlElement el, boolean checkingFont, boolean checkingBlink,
            boolean checkingMarquee) {
        // 子要素のノード内に、終了タグ無しで展開されているタグのフォント指定を、
        // FONT終了に適用してしまう問題への対応。
        if ("FONT".equalsIgnoreCase(root.getTagName())) {
            // The root's own tag switches on the matching check for everything examined beneath it
            // in this call.
            checkingFont = true;
        }
        if ("BLINK".equalsIgnoreCase(root.getTagName())) {
            checkingBlink = true;
        }
        if ("MARQUEE".equalsIgnoreCase(root.getTagName())) {
            checkingMarquee = true;
        }

        // The root's type picks the branch: an OBJECT_ELEMENT root drives traversal and restarts,
        // while any other root inspects the children of el.
        if (root.getType() != HtmlElement.OBJECT_ELEMENT) {
            // フォント指定の閉じタグ確認。親階層から分離し、子から親へ貫通している
            // かもしれないフォント指定を再整理。
            final HtmlElement[] children = el.getChildElement();
            // The child flags add el's own tag, so they describe the context in which el's
            // children sit.
            boolean checkingChildFont = checkingFont;
            boolean checkingChildBlink = checkingBlink;
            boolean checkingChildMarquee = checkingMarquee;
            if ("FONT".equalsIgnoreCase(el.getTagName())) {
                checkingChildFont = true;
            }
            if ("BLINK".equalsIgnoreCase(el.getTagName())) {
                checkingChildBlink = true;
            }
            if ("MARQUEE".equalsIgnoreCase(el.getTagName())) {
                checkingChildMarquee = true;
            }
            for (int i = 0; i < children.length; i++) {
                // An IMG inside a FONT or BLINK context splits that context. For el = FONT[t1,
                // IMG, t2] under root P, el keeps [t1], and P gains IMG and then a new FONT[t2]
                // after its existing children.
                if (((checkingFont || checkingBlink || checkingChildFont || checkingChildBlink))
                        && "IMG".equalsIgnoreCase(children[i].getTagName())) {
                    // タグ無しでFONTが渡っていく場合を検出。
                    // タグ無しがFONTをオーバーライドできなくなるが、
                    // 静的な閉じタグが付いていた場合に悪影響の方が酷い。
                    root.addChild(children[i]);
                    // ここにもう一度FONTタグを置く。
                    HtmlElement newElm = new HtmlElement();
                    // The new wrapper carries no attributes; FONT is chosen whenever a FONT
                    // context is active, otherwise BLINK.
                    if (checkingChildFont) {
                        newElm.setTagName("FONT");
                    } else if (checkingChildBlink) {
                        newElm.setTagName("BLINK");
                    } else if (checkingFont) {
                        newElm.setTagName("FONT");
                    } else {
                        newElm.setTagName("BLINK");
                    }
                    newElm.setType(1);
                    // Trailing siblings are first added to the wrapper, then removed from el by
                    // repeatedly removing index i + 1, since each removal shifts the next sibling
                    // into that slot; the IMG at i is removed last so the indices above stay
                    // valid.
                    for (int k = i + 1; k < children.length; k++) {
                        newElm.addChild(children[k]);
                    }
                    for (int k = i + 1; k < children.length; k++) {
                        el.removeChild(i + 1);
                    }
                    el.removeChild(i);
                    root.addChild(newElm);
                    // Returns at once after one change, because children still describes the tree
                    // as it was before; the caller restarts the walk.
                    return true;
                }
                // MarqueeもFONTと同じ処理を実施。
                else if ((checkingMarquee || checkingChildMarquee)
                        && "MARQUEE".equalsIgnoreCase(children[i].getTagName())) {

                    // MARQUEE要素を削除する。
                    final HtmlElement[] marqueeChildren = children[i]
                            .getChildElement();
                    // A MARQUEE inside a MARQUEE context is unwrapped: its children are inserted
                    // after it in order, then it is removed. Example: [A, MARQUEE[x, y], B]
                    // becomes [A, MARQUEE, x, y, B] and then [A, x, y, B].
                    for (int k = 0; k < marqueeChildren.length; k++) {
                        // 先にMARQUEE要素の直後に挿入する。
                        el.insertChild(i + 1 + k, marqueeChildren[k]);
                    }
                    el.removeChild(i);
                    return true;
                } else {
                    // With no special case, recurse with el as the new root, passing the context
                    // in which el's children sit.
                    if (normalizeNesting(el, children[i], checkingChildFont,
                            checkingChildBlink, checkingChildMarquee)) {
                        return true;
                    }
                }
            }
            return false;
        } else {
            // まずは孫要素まで降りる
            boolean reiterate = false;
            // Only the OBJECT_ELEMENT driver reaches here. Grandchildren are fetched again at the
            // top of each outer pass, so a restart sees the rearranged tree.
            final HtmlElement[] children = root.getChildElement();
            for (int i = 0; i < children.length; i++) {
                final HtmlElement[] grandchildren = children[i]
                        .getChildElement();
                // Stops scanning grandchildren as soon as one call reports a change.
                for (int k = 0; !reiterate && k < grandchildren.length; k++) {
                    if ("FONT".equalsIgnoreCase(children[i].getTagName())) {
                        checkingFont = true;
                    }
                    if ("BLINK".equalsIgnoreCase(children[i].getTagName())) {
                        checkingBlink = true;
                    }
                    if ("MARQUEE".equalsIgnoreCase(children[i].getTagName())) {
                        checkingMarquee = true;
                    }
                    // children[i] becomes the root, so a non-object child enters the inspecting
                    // branch; setting i and k to -1, together with the check below, restarts the
                    // walk from the first child.
                    reiterate = normalizeNesting(children[i], grandchildren[k],
                            checkingFont, checkingBlink, checkingMarquee);
                    if (reiterate) {
                        // いずれかの孫要素において階層が変更されたなら、
                        // 子要素から再度トラバースしなおす。
                        i = -1;
                        k = -1;
                    }
                }
                if (reiterate) {
                    // 子要素以下をもう一度トラバースし直す
                    reiterate = false;
                    i = -1;
                }
            }
            // Restarts repeat until a full pass reports no change, and this branch then returns
            // false.
            return false;
        }
    }

    /**
     * HTML要素ツリーからテキスト構造を再形成。
     * 
     * @param el
     *            the target {@link HtmlElement} object to restore.
     * @param buf
     *            the buffer to store the restored HTML.
     * @param indentLevel
     *            the indent level.
     */
    private static StringBuilder appendHtml(final HtmlElement[] el,
            final StringBuilder buf, final int indentLevel) {
        String tagBasic;
        String tagName;

        if (el != null) {
            for (int i = 0; i < el.length; i++) {
                // Type 2 is a text node; its text is appended exactly as stored, without
                // re-escaping.
                if (el[i].getType() == 2) {
                    buf.append(indent(0));
                    if (el[i].getText() != null) {
                        buf.append(el[i].getText());
                    }
                    buf.append("");
                } else {
                    tagBasic = el[i].getTagName();
                    if (tagBasic != null) {
                        // The allow-list maps are looked up by the upper-cased tag name.
                        tagName = tagBasic.toUpperCase();
                    } else {
                        tagName = null;
                    }
                    // An element without a tag name is skipped together with all of its children.
                    // A tag found in neither allow-list loses its own markup, but its children are
                    // still written.
                    if (tagName != null) {
                        // Container tags are written as the opening tag with its allowed
                        // attributes, then the children serialized recursively into a fresh
                        // builder, then the closing tag.
                        if (containerTagAttrs.containsKey(tagName)) {
                            buf.append(indent(0)
                                    + openTag(tagName, el[i].getAttr(),
                                            containerTagAttrs.get(tagName)));
                            buf.append(appendHtml(el[i].getChildElement(),
                                    new StringBuilder(),
                                    1).toString());
                            buf.append(indent(0));
                            buf.append(closeTag(tagName));
                            buf.append("");
                        } else if (singleTagAttrs.containsKey(tagName)) {
                            buf.append(indent(0));
                            buf.append(openTag(tagName, el[i].getAttr(),
                                    singleTagAttrs.get(tagName)));
                            buf.append("");
                        } else {
                            // ここにくる場合は、HTMLタグのネストがおかしい場合等が考えられる。
                            buf.append(appendHtml(el[i].getChildElement(),
                                    new StringBuilder(),
                                    1));
                        }
                    }
                }
            }
        }
        return buf;
    }

    /**
     * Returns a string used for restoring the HTML. This method is
     * a subroutine of appendHtml().
     * 
     * @param tagName
     *            the name of HTML tag.
     * @param attributes
     *            a map object including HTML tag attributes forwarded.
     * @param allowedAttrs
     *            the attributes allowed for this tag.
     * @return A string used for restoring the HTML.
     */
    private static String openTag(final String tagName, final Map<String,String> attributes,
            final Set<String> allowedAttrs) {
        String str;

        // Starts with "<" plus the upper-case name; with the tag name !-- this yields <!--.
        str = "<" + tagName;
        String key;
        if (attributes != null && allowedAttrs != null) {
            for (Iterator<String> i = attributes.keySet().iterator(); i.hasNext();) {
                // Attribute keys are lower-cased for the allow-list test, while values are read
                // back with the upper-cased key, matching parseAttributes, which stores names in
                // upper case. Example: a stored COLOR is tested as color and read via COLOR.
                key = i.next().toLowerCase();
                if (allowedAttrs.contains(key)) {
                    // color values pass through normalizeColor with 0 as the fallback, and bgcolor
                    // below with 0xffffff.
                    if ("color".equals(key)) {
                        // デフォルトの色の場合は、属性が消失するかもしれない
                        // ＝ここでは常に色属性を生成。
                        str = str
                                + " "
                                + key
                                + "=\""
                                + AnnotationUtils.normalizeColor(attributes.get(key.toUpperCase()),
                                        0) + "\"";
                    } else if ("bgcolor".equals(key)) {
                        // デフォルトの色の場合は、属性が消失するかもしれない
                        // ＝ここでは常に色属性を生成。
                        str = str
                                + " "
                                + key
                                + "=\""
                                + AnnotationUtils.normalizeColor(attributes.get(key.toUpperCase()),
                                        0xffffff)
                                + "\"";
                    } else if ("".equals(key)) {
                        // The empty key holds the raw body that parseRange stores for comments and
                        // DOCTYPE. When the tag's allow-list contains it, it is appended with no
                        // space or quotes, so " hi " under !-- rebuilds as <!-- hi -->.
                        str = str + key + attributes.get(key.toUpperCase());
                    } else {
                        str = str + " " + key + "=\""
                                + attributes.get(key.toUpperCase()) + "\"";
                    }
                }
            }
            // Comments end with --> and every other tag with >; the same choice is made below when
            // there are no attributes or no allow-list.
            if ("!--".equals(tagName)) {
                str = str + "-->";
            } else {
                str = str + ">";
            }
        } else {
            if ("!--".equals(tagName)) {
                str = str + "-->";
            } else {
                str = str + ">";
            }
        }

        return str;
    }

    /**
     * Returns a string used for restoring the HTML. This method is
     * a subroutine of appendHtml().
     * 
     * @param tagName
     *            the name of HTML tag.
     * @return A string used for restoring the HTML.
     */
    private static String closeTag(final String tagName) {
        return "</" + tagName + ">";
    }

    /**
     * テキストのみ抽出。
     * 
     * @return テキスト文字列。
     */
    private String extractText() {
        final StringBuffer buf = new StringBuffer();
        HtmlElement[] elements;
        HtmlElement     rootObj;
        HtmlElement     childObj;

        // A missing tree gives an empty string rather than null; getText already filters out that
        // case.
        if (rootElement == null) {
            return buf.toString();
        }
        elements = rootElement.getChildElement();

        // For each top-level element, layout starts at a direct BODY child when one exists,
        // otherwise at the element itself; names compare in upper case because Tag upper-cases
        // them.
        for (int i = 0; i < elements.length; i++) {
            rootObj = elements[i];
            if (rootObj != null) {
                final HtmlElement[] bodyChildren = rootObj.getChildElement();
                int bodyLength = bodyChildren.length;
                int bodyCounter = 0;
                childObj = null;
                while (bodyCounter < bodyLength) {
                    childObj = bodyChildren[bodyCounter];
                    if (childObj.getTagName() != null) {
                        if (childObj.getTagName().equals("BODY")) {
                            rootObj = childObj;
                            break;
                        }
                    }
                    bodyCounter++;
                }
                // Each top-level element gets its own LineList, and the text from all of them is
                // joined with nothing in between.
                LineList lines = new LineList();
                // ▽▽▽▽▽▽▽▽▽▽▽▽▽▽▽▽▽▽▽▽▽▽▽▽▽▽▽▽▽▽▽▽▽▽▽▽▽▽▽▽▽▽▽▽▽▽
                // HTML要素群からLayout構造を設定する
                // ▽▽▽▽▽▽▽▽▽▽▽▽▽▽▽▽▽▽▽▽▽▽▽▽▽▽▽▽▽▽▽▽▽▽▽▽▽▽▽▽▽▽▽▽▽▽▽
                boolean ret = buildLayout(lines, rootObj);
                // △△△△△△△△△△△△△△△△△△△△△△△△△△△△△△△△△△△△
                // HTML要素群からLayout構造を設定する
                // △△△△△△△△△△△△△△△△△△△△△△△△△△△△△△△△△△△△
                if(ret&&lines!=null){
                    int lineSize = lines.size();
                    for(int j=0;j<lineSize;j++){
                        final DivStyle line = lines.get(j);
                        if(line == null){
                            continue;
                        }
                        // Null lines, null runs and empty runs are skipped; the rest are turned
                        // into text by AnnotationUtils.toText and joined in line order.
                        int stringSize = line.getRuns().size();
                        for(int k=0;k<stringSize;k++){
                            final Run str = line.getRuns().get(k);
                            if(str == null){
                                continue;
                            }
                            if(str.size()==0){
                                continue;
                            }
                            buf.append(AnnotationUtils.toText(str));
                        }
                    }
                }
            }
        }
       return buf.toString();
    }
    /**
     * buildLayoutメインルーチン。 引数のHTML要素群の分析から、Layout構造のデータを整理。
     * <pre>
     * a.行・段落単位の情報。（リスト構造） 及びオプション有効HTML属性
     * b.描画文字列。
     * </pre>
     * は、引数で指定するリストに結果を返す。<br>
     * 
     * @param lines 行・段落情報。出力の要素。
     * @param rootObj この要素全体の分析。
     * @return boolean 終了ステータス。 <table border="1">
     *         <tr>
     *         <td>true : 解析正常終了</td>
     *         </tr>
     *         <tr>
     *         <td>false: linesがnull、または表示しない要素が含まれる。</td>
     *         </tr>
     *         </table>
     */
    private boolean buildLayout(final LineList lines, final HtmlElement rootObj){
        boolean result = false;
        DivStyle line;
        int align;

        if(lines != null){
            // Seeds the list with one line holding one empty run, because layoutElement begins by
            // reading the last line and its current run.
            line = new DivStyle();
            lines.add(line);
            line.addRun(new Run(line));
            // divBuilding is cleared before each layout so that children are laid out directly.
            divBuilding = false;
        }else{
            return result;
        }
        // -1 means no alignment has been inherited yet; breakLine replaces it with the previous
        // line's alignment when it starts a new line.
        align = -1;
        if(layoutElement(lines, rootObj, align, 0)){

            result = true;
        }else{
            result = false;
        }
        return result;
    }
    /**
     * 再帰的にHTML要素の分析を行う。
     * 
     * @param divList  行・段落情報のリスト。出力の要素。
     * @param el 再帰のベースとなるHTML要素。
     * @param prevAlign 変更の無いAlign型。
     * @param depth 再帰の深さ。
     * @return boolean 終了ステータス。 <table border="1">
     *         <tr>
     *         <td>true : 解析正常終了</td>
     *         </tr>
     *         <tr>
     *         <td>false: VALUE属性がTRUEでないEX_DISPタグ。</td>
     *         </tr>
     *         </table>
     */
    private boolean layoutElement(final LineList    divList, final HtmlElement   el, int prevAlign, final int depth) {
        // Records whether this element closes its line, so that a fresh line is opened after its
        // children.
        boolean breakLine= false;
        HtmlElementBuilder htmlBuilder = null;
        // 行・段落情報。
        DivStyle line = divList.getLastLine();
        // 描画文字列の単位配列。
        Run divs = line.getCurrentRun();
        // 属性マップ取得
        final Map<String,String> attrMap = el.getAttr();
        // 分析対象のHTMLタグを取得。
        final String tagName = el.getTagName();
        //① 分析対象ノードが開始タグの場合。
        if(el.getType() == 1){
            // Tags outside blockTags add nothing themselves, yet their children are still laid out
            // below.
            if( !blockTags.contains(tagName) ){
                // 読み飛ばすタグは無視する。
                breakLine = false;
            }else if(
                    "DIV".equals(tagName) ||
                    "MARQUEE".equals(tagName)
            ){
                //**** Align値を設定 ****///////////////////     
                prevAlign = breakLine(divList, line, divs, el, prevAlign);
                // DIV and MARQUEE start or restyle a line with their alignment, and they mark the
                // element so that following content starts on a new line.
                breakLine = true;
            }else if(
                    "HR".equals(tagName) 
                  ){

                // 新しい行を作り、divListに追加。
                prevAlign = breakLine(divList, line, divs, el, prevAlign);
                // After the first break, the rule sits alone on the new last line with alignment
                // 0, and a second break pushes following content to another line; the second
                // break's return value is not used.
                line = divList.getLastLine();
                divs = line.getCurrentRun();
                // HorizontalRule（HRタグ）の要素を追加。
                HorizontalRule rule = new HorizontalRule(el);
                if(rule != null){
                    line.setAlign(0);
                    divs.add(rule);
                    atLineStart = false;
                    breakLine(divList, line, divs, el, prevAlign);
                }
                breakLine = true;
            }else if(
                    "H1".equals(tagName) ||
                    "H2".equals(tagName) ||
                    "H3".equals(tagName) ||
                    "H4".equals(tagName) ||
                    "H5".equals(tagName) ||
                    "H6".equals(tagName)
                   ){
                //**** Align値を設定 ****///////////////////     
                prevAlign = breakLine(divList, line, divs, el, prevAlign);
                breakLine = true;
            }else if(
                    "EX_DISP".equals(tagName) 
                   ){
                // EX_DISP shows its subtree only when VALUE equals TRUE, ignoring case; returning
                // false here skips its children. VALUE="true" shows the subtree, while VALUE="no"
                // or a missing VALUE hides it.
                if(!attrMap.containsKey("VALUE")){
                    return false;
                }
                if(!"TRUE".equals(attrMap.get("VALUE").toUpperCase())){
                    return false;
                }
                breakLine = false;
            }else if(
                    "BGSOUND".equals(tagName) 
                   ){
                // ソース保持用のタグなので無視。
                breakLine = false;
            }else if(
                    "BR".equals(tagName) 
                    
                   ){
                //*** 強制改行を場を生成。 ****///////////////////     
                prevAlign = breakLine(divList, line, divs, el, prevAlign);
                // BR forces a break and marks the element, so a new line is also opened after it.
                breakLine = true;
                atLineStart = false;//BRタグの直後は待ったなし。 
                
            }else if(
                    "A".equals(tagName)
                   ){
                // A and the tags below add nothing of their own; only their children reach the
                // layout.
                breakLine = false;
            }else if(
                    "FONT".equals(tagName) 
                   ){

                breakLine = false;
            }else if(
                    "BLINK".equals(tagName) 
                   ){
                breakLine = false;
            }else if(
                    "B".equals(tagName) 
                   ){

                breakLine = false;
            }else if(
                    "I".equals(tagName) 
                   ){

                breakLine = false;
            }else if(
                    "U".equals(tagName) 
                   ){

                breakLine = false;
            }else if(
                    "HTML".equals(tagName) 
                   ){

                breakLine = false;
            }else if(
                    "BODY".equals(tagName) 
                   ){
                breakLine = false;
            }else if(
                    "IMG".equals(tagName) 
                   ){
                breakLine = false;
            }else if("OBJECT".equals(tagName)){
                
                breakLine = false;
                
            }else{
                // それ以外のタグは無視する。
                breakLine = false;
            }
        }else{//② テキストの場合 
            // The text node receives whether it begins a line, whether it is the first entry of a
            // line of type 1, and the half-width kana flag.
            TextNode de = new TextNode(
                                                     null,
                                                     atLineStart,
                                                     el,
                                                     0, 
                                                     4, 
                                                     false, 
                                                     false, 
                                                     false, 
                                                     false, 
                                                     true, 
                                                     
                                                     line.getLineType() == 1 && divs.size() == 0,
                                                     hankakuKanaDeclined);
            divs.add(de);
            
            // Any text clears the line-start flag, so the next text node continues the line.
            atLineStart = false;
        }

        //**** 子Htmlタグ階層（再帰の基）****/////////////////////////////////
        final HtmlElement[] children = el.getChildElement();
        
        for( int i = 0; i < children.length; ++i ) {
            // While divBuilding is set, children go to an HtmlElementBuilder created once per call
            // instead of being laid out; at depth 0 they are neither built nor laid out.
            if ( divBuilding ){
                // Divタグ構築中は子要素を追加｡(Divを読み飛ばしているので)
                if(depth != 0){
                    if(htmlBuilder == null){
                        htmlBuilder = new HtmlElementBuilder(null);
                        htmlBuilder.makeDivTag(line);
                    }
                    htmlBuilder.addDivChild( children[i] );
                }
            }else{
                // The recursive result is ignored, so a hidden EX_DISP removes only its own
                // subtree.
                layoutElement(divList, children[i], prevAlign, depth+1);
            }
        }
        if (false) {
            divs.add(null);
        }

        // After a block element's children, a fresh line with the inherited alignment is appended
        // so that following siblings start on a new line.
        if ( breakLine ){
            line = new DivStyle();
            line.addRun(new Run(line));
            //**** 行確定(行末尾部分保持して新しい行を構築）****///////////////////     
            line.setAlign(prevAlign);
            divList.add(line);
        }
        return true;
    }

    /**
     * 改行動作を実行。
     * 
     * @param divList
     *            行・段落情報のリスト。出力の要素。
     * @param line
     *            行・段落情報。
     * @param divs
     *            描画文字列の単位配列。
     * @param el
     *            再帰のベースとなるHTML要素。
     * @param prevAlign
     *            変更の無いAlign型。
     * @return Align型。
     */
    private int breakLine(LineList divList, DivStyle line, Run divs, HtmlElement el, int prevAlign){
        // 強制改行を実施。新しい行を作り、divListに追加。
        if(divs.size()>0){
            // When the current run has content, a new line is appended and styled from el, with BR
            // copying the old line's alignment; a prevAlign of -1 is then replaced by the old
            // line's alignment.
            DivStyle newLine = new DivStyle();
            newLine.addRun(new Run(newLine));
            divList.add(newLine);
            // 属性を設定。
            updateHtmlLine(newLine, el, line);
            if(prevAlign == -1){
                prevAlign = line.getAlign();
            }
        }else{
            // With an empty run no new line is needed, so the current line is restyled in place; a
            // BR here has no previous line to copy from.
            updateHtmlLine(line, el, null);
            if(prevAlign == -1){
                prevAlign = -1;
            }
        }
        return prevAlign;
    }

    /**
     * HTML要素からライン属性（行揃え）を設定する。
     * 
     * @param line
     *            行・段落情報。
     * @param el
     *            再帰のベースとなるHTML要素。
     * @param prevLine
     *            前の行・段落情報（オプション）。
     */
    public void updateHtmlLine(final DivStyle line, final HtmlElement el,
            final DivStyle prevLine)
    {

        // Only opening DIV, MARQUEE and BR elements change the line; other elements leave it as it
        // is.
        if(el != null && el.getType() == 1){
            final Map<String,String> attrMap = el.getAttr();
            if( "DIV".equals(el.getTagName()) ){
                // 段落(Alignment)属性
                if(attrMap != null && attrMap.containsKey("ALIGN")){
                    // DIV ALIGN maps LEFT, RIGHT and CENTER to 1, 2 and 3; a missing or unknown
                    // value gives 0.
                    line.setAlign(parseAlign(attrMap.get("ALIGN"), 0));
                }else{
                    line.setAlign(0);
                }

            }else if("MARQUEE".equals(el.getTagName())){
                if(attrMap != null && attrMap.containsKey("BEHAVIOR")){
                    // MARQUEE BEHAVIOR maps ALTERNATE to 5; SCROLL, an unknown value or a missing
                    // attribute give 4.
                    line.setAlign(parseAlign(attrMap.get("BEHAVIOR"), 4));
                }else{
                    line.setAlign(4);
                }
            }else if("BR".equals(el.getTagName())){
                if( prevLine != null ){
                    // BR inherits the previous line's alignment when a previous line is given.
                    line.setAlign(prevLine.getAlign());
                }
            }
        }
    }

    /**
     * Align属性文字列をInt型に変換。
     * 
     * @param alginStr
     *            Align型の文字列。
     * @param defaultAlign
     *            デフォルトのAlign型。
     * @return int Align型に対応するint型の値。
     */
    private int parseAlign(String alginStr, int defaultAlign){
        // Matching ignores case. LEFT, RIGHT and CENTER are recognized only with default 0, and
        // SCROLL and ALTERNATE only with default 4, so MARQUEE with BEHAVIOR="center" stays 4 and
        // DIV with ALIGN="alternate" stays 0.
        String alignUpper = alginStr.toUpperCase();
        if("LEFT".equals(alignUpper)&&defaultAlign == 0){
            defaultAlign = 1;
        }else if("RIGHT".equals(alignUpper)&&defaultAlign == 0){
            defaultAlign = 2;
        }else if("CENTER".equals(alignUpper)&&defaultAlign == 0){
            defaultAlign = 3;
        }else if("SCROLL".equals(alignUpper)&&4 == defaultAlign){
            defaultAlign = 4;
        }else if("ALTERNATE".equals(alignUpper)&&4 == defaultAlign){
            defaultAlign = 5;
        }
        return defaultAlign;
    }

    /**
     * Html Parser<pre>
     * 
     * 処理概要:<br>
     * 1. バイトデータをテキストと各種指定に変換。<br>
     * 2. タグ単位で丸括弧（「＜」と「＞」）の中のテキストを取得。<br>
     * 3. 上記のデータを解析し、最下位Htmlノードにタグ情報を表すHtmlElementオブジェクトを設定。<br>
     * </pre>
     */
    protected class HtmlParser implements Runnable {
        /**
         * Parse pattern : parsing all of elements.
         */
        public static final int PARSE_PATTERN_ALL = 0;

        /**
         * Parse pattern :
         * parsing only elements in an HTML header.
         */
        public static final int PARSE_PATTERN_HEADER = 1;

        
        /**
         * HTMLイベントリスナ。
         */
        private HtmlListener       listener                 = null;
        /** ソース。                                                              */
        private String             source                   = null;
        /** HTMLタグ情報配列。                                                    */
        private Tag[] tags                     = new Tag[0];

        /**
         * HTMLパーサ。タグ単位でノード構築。
         * 
         * @param listener
         *            HtmlListener instance set by startParse() method.
         */
        public HtmlParser(final HtmlListener listener) {
            super();
            // A null listener makes each dispatchEvent in this run do nothing.
            this.listener = listener;
        }

        /**
         * 指定位置以降で、指定した名前のタグの最初のインデックスを返す。
         * 
         * @param name タグ名。
         * @param i 検索開始インデックス。
         * @return 見つかったインデックス。無ければ-1。
         */
        private int indexOfTagFrom(final String name, int i) {
            // Linear search by exact match, so name must be in upper case, as Tag stores it;
            // returns -1 when nothing matches from i onward.
            for (; i < tags.length; i++) {
                if (name.equals(tags[i].tagName)) {
                    return i;
                }
            }
            i = -1;
            return i;
        }

        /**
         * 指定位置以降で、指定した名前のタグの最後のインデックスを返す。
         * 
         * @param name タグ名。
         * @param from 検索範囲の先頭インデックス。
         * @return 見つかったインデックス。無ければ-1。
         */
        private int lastIndexOfTagFrom(final String name, int from) {
            int result;

            // Scans from the last tag down to from inclusive, so the match nearest the end wins.
            for (int i = tags.length - 1; i >= from; i--) {
                if (name.equals(tags[i].tagName)) {
                    result = i;
                    return result;
                }
            }
            result = -1;

            return result;
        }

        /*
        * (非 Javadoc)
        * @see java.lang.Runnable#run()
        */
        @Override
        public void run() {
            Log.v(
                  "Performance Check", 
                  "=== Html$HtmlParser Start Requesting run(): " + Thread.currentThread().getId());
            try {
                // Timing starts here, and parseEndNanos is set in finally, so the span covers
                // decoding and tree building.
                parseStartNanos = System.nanoTime();
                // Clearing eventFlags lets this run send its events even if an earlier run already
                // sent the same values.
                eventFlags = 0;
                if( parseMode == PARSE_PATTERN_ALL ) {
                    // The start event is 1 for a full parse and 32 for a header parse.
                    resultState = 1;
                    
                }else{
                    if (parseMode == PARSE_PATTERN_HEADER) {
                        resultState = 32;
                    }
                }
                dispatchEvent(listener, resultState);
                
                onParseBegin( listener );
                
                // Decodes the bytes and fills tags; an abort requested meanwhile is noticed right
                // after.
                prepareSource();
                
                checkAbort();
                
                HtmlElement  root = new HtmlElement();
                // The OBJECT_ELEMENT root is what getElement and extractText expand, and what
                // normalizeNesting keys its traversal branch on.
                root.setType( HtmlElement.OBJECT_ELEMENT );
                
                // updated[1] records that a closing BODY tag was handled, and updated[0] makes
                // each enclosing parseRange stop; both are set together.
                final boolean[]   updated = { false, false };
                // Parses the whole tag array over the whole decoded text at nesting level 0,
                // outside the body.
                parseRange(root, 0, 0, tags.length, 0, source.length(),false, updated);

                // The tree is published only after parseRange returns; an exception leaves the
                // previous tree in place.
                rootElement = root;
                int childCnt = rootElement.getChildElement().length;
                // An empty result gets a nameless type-1 child. childCnt was taken before that, so
                // it stays 0 and the check below also matches: an empty source ends with
                // root[element[text ""]] and two onElementParsed calls.
                if( childCnt < 1 ){
                    HtmlElement txtNode = new HtmlElement();
                    txtNode.setType(1);
                    rootElement.addChild(txtNode);
                    
                    boolean[] updatedForScroll = new boolean[2];
                    onElementParsed( rootElement, updatedForScroll );
                }
                
                int noChildren = 0;
                // Counts top-level elements that have no children and no text.
                for(int i=0;i<childCnt;i++){
                    if( rootElement.getChildElement()[i].getChildElement().length < 1
                            && (rootElement.getChildElement()[i].getText() == null
                                    || rootElement.getChildElement()[i].getText().length()< 1
                                    )
                      ){
                        noChildren++;
                    }
                }
                
                // When all top-level elements are empty, an empty text node is added to the first
                // one so the tree holds at least one text node.
                if(noChildren == childCnt ){
                    HtmlElement  txtNode = new HtmlElement();
                    txtNode.setType(2);
                    txtNode.setText("");
                    rootElement.getChildElement()[0].addChild(txtNode);
                    boolean[]   updatedForScroll = new boolean[2];
                    onElementParsed( rootElement, updatedForScroll );
                }else{
                    // BODY終了タグまで到達していない場合は、BODY要素でパース終了を通知する。
                    if( !updated[1] ) {
                        // No closing BODY tag stopped the parse, so the body element is reported
                        // here, unless a subclass supplies an element builder.
                        final boolean[]   updatedForScroll = new boolean[2];
                        if(createElementBuilder() == null){
                            onElementParsed( this.findBodyElement(rootElement), updatedForScroll );
                        }
                    }
                }
                // Each success path sets the END state before resultState, and abortParse's wait
                // loop stops when it sees that state.
                onParseDone( listener == null );
                if( parseMode == PARSE_PATTERN_ALL ) {
                    state = STATE_END_PARSE;
                }
                else if( parseMode == PARSE_PATTERN_HEADER ) {
                    state = STATE_END_PREPARSE;
                }

                if( parseMode == PARSE_PATTERN_ALL ) {
                    // The final event is 4 for a full parse and 2 for a header parse. It is
                    // dispatched only in incremental mode; otherwise it is left in resultState for
                    // the synchronous return.
                    resultState = 4;
                }
                else if( parseMode == PARSE_PATTERN_HEADER ) {
                    resultState = 2;
                }

                if(incremental){
                    dispatchEvent(listener, resultState);
                }
            }
           
            catch( HtmlParserError ex ) {

                // A parse error still marks the run as ended, so getText and waiting callers see
                // an END state.
                onParseDone( listener == null );
                if( parseMode == PARSE_PATTERN_ALL ) {
                    //完了した。
                    state = STATE_END_PARSE;
                }
                else if( parseMode == PARSE_PATTERN_HEADER ) {
                    //ヘッダの解析完了
                    state = STATE_END_PREPARSE;
                }
                // Code 0 (abort) becomes 16, which dispatchEvent follows with 8; code 2 (nesting)
                // becomes 128; code 1 (charset) and any other code become 8.
                if (ex.errorCode == 0){
                    // 操作中断
                    resultState = 16;
                }else if(ex.errorCode == 2){
                    // タグのネストが深すぎる
                    resultState = 128;
                }else{
                    resultState = 8;
                }

                // requestSilentAbort suppresses only the dispatch; state and resultState are still
                // updated.
                if( !silent ) {
                    dispatchEvent(listener, resultState);
                }
            }
            catch( Throwable ex ) {
                // Any other throwable is logged and ends the run with event 8.
                Log.e( Html.class.getName(), "HtmlParser#run()", ex );

                onParseDone( listener == null );
                if( parseMode == PARSE_PATTERN_ALL ) {
                    state = STATE_END_PARSE;
                }
                else if( parseMode == PARSE_PATTERN_HEADER ) {
                    state = STATE_END_PREPARSE;
                }

                resultState = 8;
                if( !silent ) {
                    dispatchEvent(listener, resultState);
                }
            }
            finally {
                // onParseDone runs here on every path, after the call in the try or catch block,
                // so overrides see more than one call per run.
                onParseDone( listener == null );
                parseEndNanos = System.nanoTime();
            }

            Log.v(
                  "Performance Check", 
                  "=== Html$HtmlParser End Requesting run(): " + Thread.currentThread().getId());
        }
        /**
         * Finds the body HTML element.
         *
         * @param    ele    The search range that contains the body element.
         * @return    Found body element, or null if not found.
         *            If the source has no BODY tag, ele itself is returned.
         */
        private HtmlElement findBodyElement( HtmlElement ele ) {
            HtmlElement     result;

            // Returns ele itself when the source has no opening BODY tag, as recorded by
            // prepareSource. Otherwise the search is depth-first and returns the first BODY found,
            // or null if none exists or a null child is met first.
            if( ele == null ) {
                result = null;
            }
            else if( "BODY".equals(ele.getTagName()) ) {
                result = ele;
            }
            else if( bodyFound == false ) {
                result = ele;
            }
            else {
                HtmlElement[]   children;

                children = ele.getChildElement();
                result = null;
                for( int i = 0; i < children.length; ++i ) {
                    if( children[i] != null && "BODY".equals(children[i].getTagName()) ) {
                        result = children[i];
                        break;
                    }

                    if( children[i] == null ) {
                        result = null;
                        break;
                    }
                    else if( (result = findBodyElement(children[i])) != null ) {
                        break;
                    }
                }
            }

            return result;
        }

        /**
         * ソースを文字列に変換し、タグを走査する。
         *
         * @throws HtmlParserError Thrown if an error occurs during execute the method.
         */
        private void prepareSource() throws HtmlParserError{
            try {
                int start = 0;

                // bodyFound and the background fields are reset for each run, before the tag scan
                // and the BODY attributes set them again.
                bodyFound = false;
                // The META charset is only recorded for getMetaCharset; it takes no part in
                // choosing the decoding charset below.
                metaCharset = detectMetaCharset();
                backgroundCid = null;
                backgroundColor = -1;
                
                // 文字セット指定を取得。
                String ch = charset;
                // The charset is chosen in this order: the explicit charset, then hintCharset
                // matched to a JVM charset name, then detection from the bytes, then the platform
                // default.
                if( ch == null ) {
                    ch = findCharsetName();
                    if( ch == null ) {
                        ch = AnnotationUtils.detectCharset(sourceBytes);
                        if( ch == null ) {
                            ch = Charset.defaultCharset().name();
                        }
                    }
                    
                }
                // Stored back so that getSource(int) encodes with the same charset and later
                // parses reuse it.
                charset = ch;
                
                // Line breaks and tabs each become one space, with the CRLF and LFCR pairs
                // replaced first, so a, CR, LF, b becomes "a b". All tag ranges refer to this
                // converted text.
                source = AnnotationUtils.decode(sourceBytes,ch)
                                    .replace("\r\n", " ")
                                    .replace("\n\r", " ")
                                    .replace("\n", " ")
                                    .replace("\r", " ")
                                    .replace("\t", " ");
                
                // タグ走査
                ArrayList<Tag>    list = new ArrayList<Tag>();
                // Scanning resumes just after the previous tag's end index. That index holds
                // '>' or the character just before the next '<', so indexOf still finds the
                // following tag.
                for( int[] tagRange; (tagRange = nextTagRange(start)) != null; start = tagRange[1] + 1 ) {
                    final  Tag    tag = new Tag( tagRange );

                    list.add( tag );
                    // bodyFound marks an opening BODY tag anywhere in the source; a lone /BODY
                    // does not count.
                    if( bodyFound == false && "BODY".equals(tag.tagName) ) {
                        bodyFound = true;
                    }
                }
                tags = new Tag[ list.size() ];
                list.toArray( tags );
            }
            catch( UnsupportedEncodingException ex ) {
                // An unsupported charset becomes error code 1, which run() reports as event 8.
                throw new HtmlParserError( 1, ex );
            }
        }

        /**
         * 大文字・小文字の差異を無視して、文字セット名をJavaのCharsetクラスから取得する。<br>
         * 例）euc-jp-> EUC-JP
         * 
         * @return大文字・小文字の差異を無視して、文字セット名。
         *               存在しない場合は、null。
         */
        private String findCharsetName(){
            // Without a hint there is nothing to match.
            if( hintCharset == null ) {
                return null;
            }

            final Set<String> nameSet = Charset.availableCharsets().keySet();
            final Iterator<String> itr = nameSet.iterator();
            
            String name;
            // The trimmed, upper-cased hint is compared with each canonical name upper-cased, so "
            // utf-8 " returns "UTF-8"; aliases are not examined.
            final String hint = hintCharset.trim().toUpperCase();
            
            while(itr.hasNext()){
                name = itr.next();
                if(hint.equals(name.toUpperCase())){
                    return name;
                }
            }
            return null;
        }

        /**
         * detectMetaCharset。
         * 
         * @return HTMLのヘッダに宣言された文字セット。
         */
        private String detectMetaCharset() {
            String result;
            // With skipMetaScan set, an empty string is returned instead of null.
            if( skipMetaScan ) {
                result = "";
            }
            else {
                // findTagRange and parseAttributes read the source field, so it temporarily holds
                // the bytes decoded with the platform default; finally clears it before
                // prepareSource assigns the real decoding.
                source = new String(sourceBytes);
                // ISO-2022-JP is returned only when no META tag has a CONTENT attribute. Once a
                // CONTENT is seen, the result is whatever parseContentCharset gives, so it can end
                // as null if no META yields a charset.
                result = "ISO-2022-JP";
                int start = 0;
                
                try {
                    for( int[] tagRange; (tagRange = findTagRange("META", start)) != null; start = tagRange[1] + 1 ) {
                        final HashMap<String,String>   attrMap = parseAttributes(tagRange);
                        if (attrMap.containsKey("CONTENT")) {
                            result = AnnotationUtils.parseContentCharset(attrMap.get("CONTENT"));
                            if (result != null)
                                break;
                        }
                    }
                    
                }finally{
                    source = null;
                }
                
            }
            return result;
        }

        /**
         * 指定範囲のタグを解析し、要素ツリーを構築する。
         * 
         * @param root 親となるHtmlElement。
         * @param nestLevel タグのネストの深さ。
         * @param start 解析開始のタグインデックス。
         * @param end 解析終了のタグインデックス。
         * @param rangeStart 解析開始の文字位置。
         * @param rangeEnd 解析終了の文字位置。
         * @param inBody BODY内か否か。
         * @param scrollUpdated 要素解析のフラグ。
         * @throws HtmlParserError
         */
        private void parseRange( HtmlElement root, int nestLevel, int  start, int  end, int   rangeStart, int   rangeEnd, boolean inBody, boolean[]   scrollUpdated ) throws HtmlParserError {
            int[]    range;
            int[]    closeRange;
            boolean            startedBody = false;
            

            // A null root or an empty character range adds nothing.
            if( root == null || rangeStart >= rangeEnd ) {
                return;
            }

            checkAbort();

            // Past the nesting limit, this range is left unparsed: the element stays childless,
            // event 64 is sent, and the caller continues after the element without an error.
            if( maxTagNestingLevel > 0 && nestLevel >= maxTagNestingLevel ) {
                Log.w(
                      Html.class.getName(),
                      "HtmlParser#parseHtml(): tag nesting level is too deep: " + (nestLevel + 1) );
                dispatchEvent(listener, 64);

                return;
            }

            if (root.getType() == 1 && "BODY".equals(root.getTagName()) && !inBody){
                // startedBody marks the call that entered the body; non-incremental notifications
                // for text and elements depend on it.
                startedBody = true;
                inBody = true;
            }
            // When the source has no BODY tag, the top level counts as the body.
            if (!bodyFound && nestLevel == 0 && !inBody) {
                startedBody = true;
                inBody = true;
            }
            
            for( String           tagName; rangeStart < rangeEnd; ) {
                // When the tags run out, the rest of the source from rangeStart becomes one text
                // node and this range ends.
                if( start >= tags.length ) {
                    String      content;

                    content = source.substring( rangeStart );
                    if (true != isBody){
                        content = content.trim();
                    }
                    
                    final HtmlElement     subel = new HtmlElement();
                    subel.setType( 2 );
                    subel.setText( content );
                    root.addChild( subel );
                    
                    return;
                }

                final Tag      tag = tags[start];

                checkAbort();

                tagName = tag.tagName;
                range = tag.range;

                // タグ直前にテキストがある場合だけ、テキスト要素も生成。
                if( range[0] > rangeStart ) {
                    String      content;

                    // Text between the current position and the tag becomes a text node; with
                    // isBody false it is trimmed, and empty text is dropped.
                    content = source.substring(rangeStart, range[0]);
                    if (true != isBody){
                        content = content.trim();
                    }
                
                    if(content.length() > 0){
                        
                        // テキスト要素を生成。
                        final HtmlElement     subel = new HtmlElement();
                        subel.setType( 2 );
                        subel.setText( content );
                        root.addChild( subel );

                        // 非インクリメンタルかつBODY開始時のみ通知。
                        if( !incremental && startedBody) {
                            onElementParsed( subel, scrollUpdated );
                        }
                    }
                }
                // Continue after the tag's end index; a container below may move this further,
                // past its closing tag.
                rangeStart = range[1] + 1;
                // タグ内容を解析。
                start++;
                
                checkAbort();
                

                // A tag whose name could not be read is consumed like any other tag, so its
                // characters produce neither text nor an element.
                if( tagName == null ) {
                    checkAbort();
                    continue;
                }

          //--------------------終了タグ処理---------------------
               
                if( tagName.startsWith("/") ) {
                    // Closing tags produce no element, because extents were already fixed when the
                    // opening tag was handled; a child parse that reaches its own closing tag
                    // simply consumes it.
                    checkAbort();
                    
                    // /BODY ends this level and, through scrollUpdated[0], each enclosing level,
                    // so nothing after it is parsed.
                    if( tagName.equals("/BODY") ) {
                        scrollUpdated[1] = true;     // 終了タグ処理済み
                        scrollUpdated[0] = true;     // Scroll処理を実施済み
                        break;
                    }
                    
                }else{
            //--------------------開始タグ処理---------------------                   
                  //----要素を生成。属性を設定---                        
                    final HtmlElement   subel = new HtmlElement();
                    subel.setType( 1 );
                    subel.setTagName( tagName );
    
                    final Map<String,String>   attributeMap;

                    // A comment's attribute map holds only its body, under the empty key: range[0]
                    // + 4 skips <!-- and range[1] - 2 drops the dashes, so <!-- x --> stores " x
                    // ".
                    if ("!--".equals(tagName)) {
                        attributeMap = new HashMap<String,String>();
                        attributeMap.put("", source.substring(range[0] + 4, range[1] - 2));
                    }
                    
                    else if ("!DOCTYPE".equals(tagName)) {
                        
                        // DOCTYPE keeps everything after <!DOCTYPE up to the >, so <!DOCTYPE html>
                        // stores " html".
                        attributeMap = new HashMap<String,String>();
                        attributeMap.put("", source.substring(range[0] + 9, range[1]));
                        
                    }else{
                        
                        attributeMap = parseAttributes(range);
                        
                    }
                    
                    subel.setAttr(attributeMap);
                    // The SRC of IMG or BGSOUND, the BACKGROUND of BODY and the DATA of OBJECT are
                    // recorded verbatim as inline attachment references.
                    if ((attributeMap != null)
                            && (("BGSOUND".equals(tagName)) || ("IMG"
                                    .equals(tagName)))){
                        if(attributeMap.containsKey("SRC")){
                            inlineAttachments.add(attributeMap.get("SRC"));
                        }
                    }

                    if ((attributeMap != null)
                            && ("BODY".equals(tagName))){
                        if(attributeMap.containsKey("BACKGROUND")){
                            inlineAttachments.add(attributeMap.get("BACKGROUND"));
                        }
                    }
                    
                    if ((attributeMap != null)
                            && ("OBJECT".equals(tagName))){
                        if(attributeMap.containsKey("DATA")){
                            inlineAttachments.add(attributeMap.get("DATA"));
                        }
                    }

                    // The element is attached before its children are parsed, so it is in the tree
                    // even if parsing below it stops.
                    root.addChild( subel );
                    
                    checkAbort();
                    
                    // isContainer decides whether the element owns the following content; void and
                    // self-closed tags do not.
                    if( isContainer(tag) ) {
                        final int   childEnd;
                        
                        // タグ直下の範囲を取得
                        if( nestLevel == 0 ) {
                        
                            // 最上位では最後の閉じタグ位置から範囲を決める。
                            final int   endIdx = lastIndexOfTagFrom("/" + tagName, start);

                            // At the top level, the element extends to the last matching closing
                            // tag in the rest of the array, and the children's tag window is the
                            // whole remainder; with no such tag, it extends to the end of the
                            // range.
                            if( endIdx == -1 ) {
                                closeRange = new int[] { rangeEnd, rangeEnd };
                            }
                            else {
                                closeRange = (int[]) tags[endIdx].range.clone();
                            }
                        
                            childEnd = end;
                        }
                        else {
                            // Below the top level, findClosingTag pairs nested tags of the same
                            // name and returns end when no closing tag is left.
                            childEnd = findClosingTag(tagName, start, end);

                            if( childEnd == end ) {
                                closeRange = new int[] { rangeEnd, rangeEnd };
                            }
                            else {
                                // Cloned because the next line rewrites it, and the Tag's own
                                // range must stay intact.
                                closeRange = (int[]) tags[childEnd].range.clone();
                                // closeRange[0] moves past the closing tag's >, so the child range
                                // includes the closing tag and the child parse consumes it.
                                // Example at level 1: for <B>x</B>y the child range covers x</B>,
                                // and y is read afterwards.
                                closeRange[0] = closeRange[1] + 1;
                            }
                            
                        }
                        
                        // Resume after the element's closing tag; when there was none, this
                        // exceeds rangeEnd and ends the loop.
                        rangeStart = closeRange[1] + 1; // タグ終了閉じカッコの「＞」次の文字位置をつかんでおく。
                        
                        checkAbort();
                        if( "BODY".equals(tagName) ) {
                            //-----------属性リストに背景色指定があれば、その色を採用---------------
                            if(subel.getAttr().containsKey("BGCOLOR")){
                                final String     bgColorString = (String)subel.getAttr().get("BGCOLOR");
                                // BGCOLOR is parsed with white as the fallback and becomes the
                                // value that getBGColor reports.
                                backgroundColor = AnnotationUtils.parseColor(bgColorString, 0xffffff);
                            }

                            //-----------背景指定（cid:）があれば取っておく---------------
                            if(subel.getAttr().containsKey("BACKGROUND")){
                                final String     bgCid = (String)subel.getAttr().get("BACKGROUND");
                                if(bgCid != null){
                                    // A BACKGROUND longer than four characters that starts with
                                    // cid:, in any case, keeps the part after the prefix, so
                                    // "CID:bg01" gives "bg01".
                                    if(bgCid.length()>4){
                                        if("CID:".equals(bgCid.substring(0,4).toUpperCase())){
                                            backgroundCid = bgCid.substring(4);
                                        }
                                    }
                                }
                            }
                            // ヘッダのみの解析ではBODYの中身を解析しない。
                            if (HtmlParser.PARSE_PATTERN_HEADER == parseMode){
                                // Header mode skips the BODY content by moving the tag index past
                                // its closing tag.
                                start = childEnd + 1;
                                continue;
                            }
                        }
                        if( range[1] + 1 < closeRange[0] ) {
                            try{
                                // 子要素を解析。再帰呼び出し。
                                parseRange(subel, nestLevel + 1, start, childEnd, range[1] + 1, closeRange[0],inBody, scrollUpdated);
                            }catch (StackOverflowError e) {
                                Log.e(
                                      Html.class.getName(),
                                      "HtmlParser#parseHtml(): tag nesting level is too much deep: " + (nestLevel + 1) );
                                // A Java stack overflow during recursion becomes error code 2,
                                // which run() reports as 128.
                                throw new HtmlParserError( 2, e );
                            }

                            // 要素パースが終了したなら、ループ終了
                            if( true == scrollUpdated[0] ) {
                                // A /BODY below stops this loop too; in non-incremental mode the
                                // body-level element is reported first.
                                if( !incremental && startedBody) {
                                    onElementParsed( subel, scrollUpdated );
                                }
                                break;
                            }

                            // The child call consumed the tags up to childEnd, so the index
                            // resumes after them.
                            start = childEnd + 1;
                        }
                    }
    
                    // 非インクリメンタルの場合、BODY開始時またはBGSOUNDのみ通知。
                    if( !incremental && (startedBody || "BGSOUND".equals(tagName)) ) {
                        // Non-incremental mode reports elements at the body level and any BGSOUND
                        // element.
                        onElementParsed( subel, scrollUpdated );
                    }
                }
            }
        }

        /**
         * checkAbort。
         * 
         * @throws HtmlParserError
         */
        private void checkAbort() throws HtmlParserError {
            // The abort latches: parseAborted stays set once seen, onAbort runs on the parser
            // thread, and error code 0 makes run() report 16.
            if( abortRequested || parseAborted ) {
                parseAborted = true;
                onAbort();
                throw new HtmlParserError( 0 );
            }
        }

        /**
         * テキスト内の最初の「＜」「＞」で囲まれたタグ部分の開始位置と終了位置を配列で返す。
         * 「＞」が無い場合は、直後の「＜」の開始位置の位置。それも無ければテキストの最後の文字位置。
         * 
         * @param startIdx
         *            タグを探すテキスト位置。
         * @return int 配列（２要素）
         *         <li> [0] 開始位置。
         *         <li> [1] 終了位置。
         *         <li> 何も見つからなければnull。
         */
        private int[] nextTagRange(int startIdx) {
            // A tag spans from a < to the next >, and the search for > looks past any later <, so
            // in x<b<c> the first tag is [1, 5]. With no > left, the tag ends just before the next
            // <, or at the last character, so in x<b the range is [1, 2].
            int begin = source.indexOf('<', startIdx);//　始めの「＜」
            if(begin < 0){
                return null;
            }else{
                int end = source.indexOf('>', begin+1);//　始めの「＞」
                if( end < 0 ) {
                    end = source.indexOf('<', begin+1) - 1;//　始めの「＜」の手前
                    if( end < 0 ) {
                        end = source.length() - 1; // -1は、Indexの都合
                    }
                }
                return new int[] { begin, end };
            }
        }

        /**
         * 指定した名前のタグ部分の開始位置と終了位置を配列で返す。
         * 「＞」が無い場合は、直後の「＜」の開始位置の位置。それも無ければテキストの最後の文字位置。
         * 
         * @param name
         *            タグ名（大文字・小文字は区別しない）。
         * @param startIdx
         *            タグを探すテキスト位置。
         * @return int 配列（２要素）
         *         <li> [0] 開始位置。
         *         <li> [1] 終了位置。
         *         <li> 何も見つからなければnull。
         */
        private int[] findTagRange(final String name, int startIdx) {
            int   begin = 0;
            int   end = -1;

            // Matches any < followed by name, ignoring case, as a prefix, with at least one more
            // character after it; the end follows the same rule as nextTagRange.
            for( begin = -1; (begin = source.indexOf('<', startIdx)) >= 0; startIdx = begin + 1 ) {
                if (begin + 1 + name.length() < source.length()
                && name.equalsIgnoreCase(source.substring(begin + 1, begin + 1 + name.length()))) {
                    
                    if( (end = source.indexOf('>', begin + 1 + name.length())) < 0 ) {
                        end = source.indexOf('<', begin + 1 + name.length()) - 1;
                        if( end < 0 ) {
                            end = source.length() - 1;
                        }
                    }
                    return new int[] { begin, end };
                }
            }
            return null;
        }

        /**
         * 与えられた位置から同じ階層の対応するタグ終了位置を検索し、その最初の位置を返す。
         * 
         * @param name
         *            タグ名。
         * @param startIdx
         *            検索開始位置。
         * @param endIdx
         *            検索終了位置。
         * @return 閉じタグが存在した場合、その閉じタグのインデックス。
         *          存在しない場合は、endIdx。
         */
        private int findClosingTag(final String name, int startIdx, int endIdx) {
            // depth counts the closing tags still needed. Decrementing startIdx makes the first
            // opening-tag search begin at the tag right after the opener.
            int depth = 1;
            int   closeAt = --startIdx;

            while( depth > 0 ) {
                for( ; depth > 0; depth-- ) {
                    closeAt = indexOfTagFrom("/" + name, closeAt + 1);//次の閉じタグを捜す
                    // When no closing tag lies inside the window, endIdx is returned, which
                    // callers treat as unclosed.
                    if( closeAt == -1 || closeAt >= endIdx ) {
                        closeAt = endIdx;
                        return closeAt;
                    }
                }

                // 閉じタグより手前にある同名の開始タグの数だけ深さを増やす。
                while( true ) {
                    // Each same-name opening tag before the closing tag just found needs one more
                    // closing tag. Example with tags DIV, DIV, /DIV, /DIV and the opener at 0: the
                    // first /DIV is at 2, the DIV at 1 raises depth to 1, and the next search
                    // returns 3.
                    startIdx = indexOfTagFrom(name, startIdx + 1);

                    if( startIdx == -1 || closeAt <= startIdx ) {
                        break;
                    }

                    depth++;
                }
            }

            return closeAt;
        }

        /**
         * 引数で指定されたタグ範囲からタグ名を抜き出す。開始タグ終了タグを区別しない。
         * 
         * @param range
         *            タグの先頭と終了位置の配列（２要素）
         *            <li> [0]:先頭位置。
         *            <li> [1]:終了位置。
         * @return タグ名。
         */
        private String tagName(final int[] range) {
            String result;

            if( range == null ) {
                result = null;
            }
            else {
                // A comment is named !-- when at least one character follows <!--.
                if (range[0]+4 < source.length() && "<!--".equals(source.substring(range[0], range[0]+4))) {
                    result = "!--";
                }else{
                    // Otherwise the name ends at the first space, else at />, else at >, each only
                    // if it lies within the range, so <br/> gives br and </b> gives /b. If none of
                    // them lies inside the range, the name is null.
                    int  sepTag = source.indexOf(" ", range[0]);
                    if( sepTag < 0 || sepTag > range[1] ) {
                        sepTag = source.indexOf("/>", range[0]);
                    }
                    if( sepTag < 0 || sepTag > range[1] ) {
                        sepTag = source.indexOf(">", range[0]);
                    }
                    if( sepTag > range[0] && sepTag <= range[1] ) {
                        result = source.substring(range[0] + 1, sepTag);// "<DIV" "DIV"
                    }
                    else {
                        result = null;
                    }
                }
            }

            return result;
        }
        /**
         * タグからタグ属性を取得する。
         * 
         * @param range tag range.
         * @return タグ属性。
         */
        private HashMap<String,String> parseAttributes( int[] range ) {
            HashMap<String,String>     result;

            if( range == null ) {
                result = null;
            }
            else {
                result = new HashMap<String,String>();

                int      startIdx = range[0];
                int      endIdx = range[1];
                // Attributes exist only when a space occurs before the tag's end; otherwise the
                // map is empty.
                final int      attrPos = source.indexOf(" ", startIdx);

                if( attrPos >= 0 && attrPos < endIdx ) {

                    // A trailing > and then a / are excluded, so self-closing tags parse like
                    // others.
                    if( source.charAt(endIdx) == '>' ) {
                        --endIdx;
                    }
                    if( source.charAt(endIdx) == '/' ) {
                        --endIdx;
                    }

                    String[]      attributes;
                    if( source != null ) {
                        final String   currentText = source.substring(attrPos + 1, endIdx + 1).trim();//trim()はそのまま。

                        // The text is split on spaces; a quoted value that contains spaces arrives
                        // in several pieces, which are joined below.
                        attributes = AnnotationUtils.split(currentText, ' ');
                    }
                    else {
                        attributes = null;
                    }
                        
                    if( attributes != null ) {
                        int   i;
                        boolean      putReq = true;
                        String      value = "";
                        String      name = "";
                        String[]   values;

                        for( i = 0; i < attributes.length; ++i ) {
                            if( putReq ) {
                                // The name is the first piece of the = split, and any remaining
                                // pieces are joined back with =, so values may themselves contain
                                // =.
                                values = AnnotationUtils.split(attributes[i], '=');
                                name = values[0];
                                value = "";
                                for( int j = 1; j < values.length; ++j ) {
                                    value = value + ((value.length() > 0) ? ("=" + values[j]) : values[j]);
                                }
                            }
                            else {
                                putReq = true;
                                // This continues an open quote by appending the next piece after
                                // one space; pieces href="a and b" are rebuilt as "a b" and then
                                // unquoted.
                                value = value + " " + attributes[i];
                            }

                            final int      len= value.length();

                            // Matching double or single quotes are stripped. A value that opens a
                            // quote without closing it is held back until a later piece completes
                            // it, so an unterminated quote at the end leaves that attribute out.
                            if( len >= 2 && value.startsWith("\"") && value.endsWith("\"") ) {
                                value = value.substring(1, len - 1);
                            }
                            else if( len >= 2 && value.startsWith("'") && value.endsWith("'") ) {
                                value = value.substring(1, len - 1);
                            }
                            else if( value.startsWith("\"") || value.startsWith("'") ) {
                                // 引用符が閉じていないので、次の区切りと連結する。
                                putReq = false;
                            }

                            if( putReq ) {
                                // Names are stored in upper case, and a repeated name overwrites
                                // the earlier value.
                                result.put( name.toUpperCase(), value );
                            }
                        }
                    }
                }
            }

            return result;
        }

        /**
         * 子要素を持ち得るタグか否かの判定。<br>
         * 
         * @param tag
         *            the tag
         * @return 「/>」で閉じておらず、かつ空要素のタグでない場合 true。
         */
        private boolean isContainer( final Tag   tag) {
            boolean      result = false;
            int      pos;
            
            //[0]:タグ位置、[1]:終了の「＞」位置
            if( tag == null ) {
                throw new NullPointerException();
            }
            
            // range[1] is the tag's last character, so pos and pos + 1 test for a closing />.
            // Neither <br/> nor any name in voidTags is a container, while <p> is one unless
            // voidTags lists it.
            pos = tag.range[1]  - 1;
            result = (source.charAt(pos) != '/' || source.charAt(pos + 1) != '>')
                    && !voidTags.contains(tag.tagName);
            return result;
        }

        /** HTMLタグ情報。                                                        */
        private class Tag {
            
            /** タグ位置。                                                            */
            int[]      range                    = null;
            /** タグ名。名前を取得できない場合はnull。                                */
            String             tagName                  = null;

            /**
             * HTMLタグから位置、名前を取得する。
             * 
             * @param range タグ位置。
             */
            Tag( final int[] range ) {
                super();
                this.range = range;
                final String name = tagName(range);
                // Names are upper-cased once here so that lookups can use exact comparison; an
                // unreadable name stays null.
                tagName = (name != null) ? name.toUpperCase() : null;
            }
        }
    }
    /**
     * HTML解析エラー。<br>
     * エラーコード：0=操作中断、1=未サポート文字セット、2=タグのネストが深すぎる。
     */
    protected class HtmlParserError extends Exception {
        /** エラーコード。                                                        */
        private int                errorCode                = 0;

        /**
         * コンストラクタ。
         * 
         * @param errorCode
         *            エラーコード。
         */
        protected HtmlParserError( int errorCode ) {
            super();
            this.errorCode = errorCode;
        }

        /**
         * コンストラクタ。
         * 
         * @param errorCode
         *            エラーコード。
         * @param cause
         *            原因。
         */
        protected HtmlParserError( int errorCode, Throwable cause ) {
            super();
            // The cause is attached after super(), so getCause reports the underlying exception.
            initCause(cause);
            this.errorCode = errorCode;
        }
    }
}
