/*
 * Wraps a ComposeEditor in a MailView so that a mail body can be composed, edited and read back,
 * with most calls forwarded to the inherited htmlCore field. Most operations first pass a list of
 * accepted state constants to htmlCore.isState; outside those states they only write a log entry
 * and return a neutral value such as null, false or 4096. Editing calls move the state along:
 * setMessage, setPreface and setSignature mark a change, update and setTemplate enter
 * START_UPDATE, and the selection calls switch between RANGE_SELECT and END_UPDATE. Failures
 * inside the editor are caught and reported to the registered HtmlComposeListener through the
 * editor's error handler. Focus, id, visibility and listener calls go to the editor's edit view
 * instead of this view.
 */
package jp.belsabex.android.mua.compat.view;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import java.util.ArrayList;

import jp.belsabex.android.internal.mua.log.Log;
import jp.belsabex.android.mua.Content;
import jp.belsabex.android.mua.Multipart;
import jp.belsabex.android.mua.compat.view.editor.ComposeEditor;
import jp.belsabex.android.mua.compat.view.editor.ComposeSession;
import jp.belsabex.android.mua.compat.view.editor.ComposeObserver;
import jp.belsabex.android.mua.compat.view.editor.ComposeEditorView;
import jp.belsabex.android.mua.mime.TextContent;

public class HtmlCompose extends MailView implements ComposeEditorView{

	
	/**
	 * Listener handed straight to the editor by setOnInlineImageListener; the add callback
	 * receives arrays of inline ids and transfer encoders, the delete callback the ids of removed
	 * images.
	 */
	public interface OnInlineImageListener{
        void onAddInlineImage(String[] inline_ids, String[] transfer_encoders);
        void onDeleteInlineImage(String[] image_ids);
    }
	/**
	 * State codes given to htmlCore.setState and tested with isState; each value is a single
	 * distinct bit.
	 */
	public static final int STATE_INIT = 1;
	public static final int STATE_COMPOSE_SET_MESSAGE = 16;
	public static final int STATE_COMPOSE_START_UPDATE = 64;
	public static final int STATE_COMPOSE_CHANGE = 128;
	public static final int STATE_COMPOSE_END_UPDATE = 256;
	public static final int STATE_COMPOSE_RANGE_SELECT = 2048;
	/**
	 * The only two signature positions setMessage accepts; any other value is rejected there with
	 * IllegalArgumentException.
	 */
	public static final int SIGNATURE_BOTTOM = 0;
	public static final int SIGNATURE_MIDDLE = 16;
	
    private float scale = 0f;
	
	/**
	 * Set to true only by finalize, just before it calls dispose, so that path skips
	 * super.dispose.
	 */
	private boolean disposed = false;
	
    public HtmlCompose(Context context,MailView v) {
        super(context,STATE_INIT);
        htmlCore = new ComposeEditor();
        // With a source view, the new editor copies that view's htmlCore and starts in END_UPDATE
        // with its settings applied, so it can be edited at once; without one it starts in INIT
        // and waits for setMessage.
        if(v != null){
        	htmlCore.copyFrom(v.htmlCore);
            htmlCore.setComposeView(this);
            htmlCore.setState(STATE_COMPOSE_END_UPDATE);
            ((ComposeEditor)htmlCore).applySettings(htmlCore.getSettings());
        }else{
            htmlCore.setComposeView(this);
            htmlCore.setState(STATE_INIT);
        }
    }
    
    
    /**
     * このクラスのインスタンスを保存します。
     * @return 現在のHtmlComposeのインスタンスです。これをrestoreSavedInstance()に渡すために使用します。
     */
    @Override
    public Object backupCurrentInstance(){
    	ComposeEditor inst = null;
    	// Only INIT, SET_MESSAGE, END_UPDATE or RANGE_SELECT are accepted; during START_UPDATE or
    	// CHANGE this logs and returns null, so callers must handle a null snapshot.
    	if(htmlCore != null && htmlCore.isState(new int[]{STATE_INIT, STATE_COMPOSE_SET_MESSAGE, STATE_COMPOSE_END_UPDATE, STATE_COMPOSE_RANGE_SELECT})){
    		// The snapshot is held in a separate ComposeEditor object, not in the live htmlCore
    		// that this view keeps using.
    		inst = new ComposeEditor();
	    	inst.copyFrom(htmlCore);
    	}else{
    		Log.v("IllegalStateException", "backupCurrentInstance()");
    	}
    	return inst;
    }
    
    /**
     * インスタンスを復元します。
     * @param inst backupCurrentInstanceが作成したインスタンス
     * @param l 復元後に使用するリスナ
     */
    public void restoreSavedInstance(Object inst,HtmlComposeListener l){
    	// Both arguments are required, and only a ComposeEditor, the type backupCurrentInstance
    	// returns, is accepted as the snapshot.
    	if(inst == null){
    		throw new NullPointerException();
    	}
    	if(l == null){
    		throw new NullPointerException();
    	}
    	if(!(inst instanceof ComposeEditor)){
    		throw new IllegalArgumentException();
    	}
    	if(htmlCore != null){
	    	// The listener goes onto the current editor before the state check, so it is attached
	    	// even when the restore is refused below.
	    	htmlCore.setHtmlComposeListener(l);
	    	
	    	// Restore accepts INIT, SET_MESSAGE, END_UPDATE or CHANGE, while backup accepts
	    	// RANGE_SELECT instead of CHANGE.
	    	if(htmlCore.isState(new int[]{STATE_INIT, STATE_COMPOSE_SET_MESSAGE, STATE_COMPOSE_END_UPDATE, STATE_COMPOSE_CHANGE})){
	    		// The old editor stops animating and is released before it is replaced.
	    		htmlCore.stopAnimation();
	    		htmlCore.release(true,false);
	    		// The session is detached from the old editor and its observer cleared, then
	    		// reattached to the new editor, so the same session now reports to the
	    		// replacement.
	    		ComposeSession sess = htmlCore.getSession();
	    		htmlCore.setSession((ComposeSession)null);
	    		sess.setObserver((ComposeObserver)null);
	    		htmlCore = null;
	    		htmlCore = new ComposeEditor();
	    		htmlCore.setSession(sess);
	    		sess.setObserver(htmlCore);
	    		// Snapshot data is copied in only after the session is attached; the listener is
	    		// set again because the editor that held it was just discarded.
	    		htmlCore.copyFrom((ComposeObserver)inst);
		    	htmlCore.setHtmlComposeListener(l);
		    	((ComposeEditor)htmlCore).setComposeView(this);
		    	// The restored editor is put in END_UPDATE, then its settings are applied, its
		    	// content reloaded, the soft keyboard default turned on and the view refreshed.
		    	htmlCore.setState(STATE_COMPOSE_END_UPDATE);
		    	
		    	((ComposeEditor)htmlCore).applySettings(htmlCore.getSettings());
		    	((ComposeEditor)htmlCore).reload();
		    	
				setDefaultShowSoftKeyboard(true);
				htmlCore.refresh();
				
	    	}else{
	    		Log.v("IllegalStateException", "restoreSavedInstance()");
	    	}
    	}else{
    		Log.v("IllegalStateException", "restoreSavedInstance()");	
    	}
    }
    
    /**
     * Composeで添付されるインライン画像の監視の指定を行います。
     * @param l 登録するリスナ
     */
    public void setOnInlineImageListener(OnInlineImageListener l){
    	htmlCore.setOnInlineImageListener(l);
    }
    
    /**
     * 前の文章を設定します。
     * @param quote 前の文章
     * @param style Web標準のStyle
     */
    public void setPreface(Content quote,String style){
    	if(quote == null){
    		throw new NullPointerException();
    	}
    	// A null quote throws before the state check; otherwise the call is accepted only in
    	// END_UPDATE or CHANGE and always leaves the editor in CHANGE.
    	if(htmlCore != null && htmlCore.isState(new int[]{STATE_COMPOSE_END_UPDATE, STATE_COMPOSE_CHANGE})){
    		htmlCore.setPreface(quote,style);
	    	htmlCore.setState(STATE_COMPOSE_CHANGE);
    	}else{
    		Log.v("IllegalStateException", "setPreface()");
    	}
    }
    
    /**
     * 署名を設定します。
     * @param signature 設定する署名文章
     * @param style Web標準のStyle
     */
    public void setSignature(Content signature,String style){
    	if(signature == null){
    		throw new NullPointerException();
    	}
    	// Same rules as setPreface: a null signature throws, and after a successful call the state
    	// is CHANGE.
    	if(htmlCore != null && htmlCore.isState(new int[]{STATE_COMPOSE_END_UPDATE, STATE_COMPOSE_CHANGE})){
    		htmlCore.setSignature(signature,style);
	    	htmlCore.setState(STATE_COMPOSE_CHANGE);
    	}else{
    		Log.v("IllegalStateException", "setSignature()");
    	}
    }
    
    public int getInputMode()
    {
        throw new RuntimeException("not implemented yet");
    }

    public void addExtrasValue(String key, boolean value)
    {
        // Forwarded to the edit view; when the editor or its edit view is absent only a log entry
        // is written.
        if(htmlCore != null && htmlCore.getEditView() != null){
            htmlCore.getEditView().addExtrasValue(key, value);
        }
        else
        {
            Log.v("IllegalStateException", "addExtrasValue()");
        }      
    }


	public void setTemplate(Content ctnt, int design_num,String style) throws MailViewException{
		if(ctnt == null){
			throw new NullPointerException();
		}
		// Accepted only in END_UPDATE or RANGE_SELECT. Steps run in a fixed order: the editor is
		// marked not ready and cleared before the template content is loaded, the state becomes
		// START_UPDATE before beginUpdate, template mode is turned on and pending cleared before
		// load(true), and applyTemplate runs last.
		if(htmlCore != null && htmlCore.isState(new int[]{STATE_COMPOSE_END_UPDATE, STATE_COMPOSE_RANGE_SELECT})){
			try{
				((ComposeEditor)htmlCore).setReady(false);
				((ComposeEditor)htmlCore).clearContent();
				htmlCore.loadContent(ctnt,design_num,style);
				htmlCore.setState(STATE_COMPOSE_START_UPDATE);
				htmlCore.beginUpdate();
        		((ComposeEditor)htmlCore).setTemplateMode(true);
				htmlCore.setPending(false);
				htmlCore.load(true);
				((ComposeEditor)htmlCore).applyTemplate();
				// Success returns here, so the log entry below is written both for a wrong state
				// and after an error was handled.
				return;
			}catch(Throwable e){
				HtmlComposeListener l = htmlCore.getHtmlComposeListener();
            	if(l != null){
                    htmlCore.errorHandler.notifyError(l, getContext(), 39321, 0, 0, new MailViewException(e));
            	}
			}
		}
		Log.v("IllegalStateException", "setTemplate()");
	}
	
	/**
	 * デコレーションを削除します。
	 */
	public void removeDecorate(){
		if(htmlCore != null && htmlCore.isState(new int[]{STATE_COMPOSE_END_UPDATE, STATE_COMPOSE_RANGE_SELECT})){
			// The work runs on a new thread, so this returns at once; BackgroundTask checks the
			// state again because it may have changed before the thread runs.
			new Thread(new BackgroundTask()).start();
		}else{
			Log.v("IllegalStateException", "removeDecorate()");
		}
	}
	
	/**
	 * Runnable used by removeDecorate; it reads the shared htmlCore from the worker thread.
	 */
	protected class BackgroundTask implements Runnable{
		@Override
		public void run(){
			try{
				if(htmlCore != null && htmlCore.isState(new int[]{STATE_COMPOSE_END_UPDATE, STATE_COMPOSE_RANGE_SELECT})){
					((ComposeEditor)htmlCore).removeDecoration();
				}
			}catch(Throwable e){
				// Errors are reported to the listener from the worker thread, not from the thread
				// that called removeDecorate.
				HtmlComposeListener l = htmlCore.getHtmlComposeListener();
            	if(l != null){
                    htmlCore.errorHandler.notifyError(l, getContext(), 39321, 0, 0, new MailViewException(e));
            	}
			}
		}
	}
	
	/**
	 * インライン添付します。
	 * @param imagePath 画像ファイルがおいてあるフォルダ
	 * @param filename 添付するファイル
	 */
	public void insertImageFromFile(String imagePath,String filename){
		// In a wrong state this does nothing and writes no log entry.
		if(htmlCore != null && htmlCore.isState(new int[]{STATE_COMPOSE_END_UPDATE, STATE_COMPOSE_RANGE_SELECT})){
			try{
				((ComposeEditor)htmlCore).insertImageFromFile(imagePath,filename);
			}catch(Throwable e){
				HtmlComposeListener l = htmlCore.getHtmlComposeListener();
	        	if(l != null){
	                htmlCore.errorHandler.notifyError(l, getContext(), 39321, 0, 0, new MailViewException(e));
	        	}
			}
		}
	}
	
	/**
	 * インラインコンテントを追加します。
	 */
	public int insertInlineAttachment(byte[] data,String encoding,String filename){
		// The result starts at 39321 and is replaced by the editor's return value on success. A
		// wrong state gives 4096; an exception keeps 39321 when a listener is told, or gives 4096
		// when no listener is set. For example, a failure with a listener registered returns 39321
		// and the listener receives the error.
		int result = 39321;
		if(htmlCore != null && htmlCore.isState(new int[]{STATE_COMPOSE_END_UPDATE, STATE_COMPOSE_RANGE_SELECT})){
			try{
				result = ((ComposeEditor)htmlCore).insertInlineAttachment(data,encoding,filename);
			}catch(Throwable e){
				HtmlComposeListener l = htmlCore.getHtmlComposeListener();
				if(l != null){
                    htmlCore.errorHandler.notifyError(l, getContext(), 39321, 0, 0, new MailViewException(e));
				}else{
					result = 4096;
				}
			}
		}else{
			Log.v("IllegalStateException", "insertInlineAttachment()");
			result = 4096;
		}
		return result;
	}
	
	/**
	 * 指定された文字列をカーソル位置に挿入します。
	 */
	public int insertText(String text){
		// Same result rules as insertInlineAttachment: editor value on success, 4096 for a wrong
		// state or an unreported error, 39321 when a listener got the error.
		int result = 39321;
		if(htmlCore != null && htmlCore.isState(new int[]{STATE_COMPOSE_END_UPDATE, STATE_COMPOSE_RANGE_SELECT})){
			try{
				result = ((ComposeEditor)htmlCore).insertText(text);
			}catch(Throwable e){
				HtmlComposeListener l = htmlCore.getHtmlComposeListener();
				if(l != null){
                    htmlCore.errorHandler.notifyError(l, getContext(), 39321, 0, 0, new MailViewException(e));
				}else{
					result = 4096;
				}
			}
		}else{
			Log.v("IllegalStateException", "insertText()");
			result = 4096;
		}
		return result;
	}
	
	public CopyBuffer cut(){
		CopyBuffer ret = null;
		// Only allowed while a range is selected; success returns the cut data and moves to
		// END_UPDATE.
		if(htmlCore != null && htmlCore.isState(new int[]{STATE_COMPOSE_RANGE_SELECT})){
			try{
				ret = ((ComposeEditor)htmlCore).cut();
				htmlCore.setState(STATE_COMPOSE_END_UPDATE);
			}catch(Throwable e){
				// On failure the selection is cleared but the state stays RANGE_SELECT, and null
				// is returned.
				HtmlComposeListener l = htmlCore.getHtmlComposeListener();
				if(l != null){
                    htmlCore.errorHandler.notifyError(l, getContext(), 39321, 0, 0, new MailViewException(e));
				}
				((ComposeEditor)htmlCore).clearSelection();
			}
		}else{
			Log.v("IllegalStateException", "cut()");
		}
		return ret;
	}
	
	public int paste(CopyBuffer buffer){
		int result = 39321;
		if(htmlCore != null && htmlCore.isState(new int[]{STATE_COMPOSE_END_UPDATE, STATE_COMPOSE_RANGE_SELECT})){
			try{
				// Called on htmlCore directly without the ComposeEditor cast; the result rules
				// match insertText.
				result = htmlCore.paste(buffer);
			}catch(Throwable e){
				HtmlComposeListener l = htmlCore.getHtmlComposeListener();
				if(l != null){
                    htmlCore.errorHandler.notifyError(l, getContext(), 39321, 0, 0, new MailViewException(e));
				}else{
					result = 4096;
				}
			}
		}else{
			Log.v("IllegalStateException", "paste()");
			result = 4096;
		}
		return result;
	}
	
	/**
	 * コンテントを取得します。
	 * @return ComposeEditorにあるコンテント
	 */
	public Content getContent() throws MailViewException{
		// Passes true as noHeader.
		return getContent(true);
	}
	
	/**
	 * コンテントを取得します。
	 * @return ComposeEditorにあるコンテント
	 */
	public Content getContent(boolean noHeader) throws MailViewException{
		Content cont = null;
		// Only MailViewException is caught here; any other exception from the editor reaches the
		// caller. A wrong state or a reported error returns null.
		if(htmlCore != null && htmlCore.isState(new int[]{STATE_COMPOSE_END_UPDATE, STATE_COMPOSE_RANGE_SELECT})){
			try{
				cont = ((ComposeEditor)htmlCore).getContent(noHeader);
			}catch(MailViewException e){
				HtmlComposeListener l = htmlCore.getHtmlComposeListener();
				if(l != null){
                    htmlCore.errorHandler.notifyError(l, getContext(), 39321, 0, 0, e);
				}
			}
		}else{
			Log.v("IllegalStateException", "getContent( " +noHeader+ " )");
		}
		return cont;
	}

	public boolean isChanged(){
		boolean result = false;
		// Unlike most queries this also accepts CHANGE, so it can be asked right after setMessage,
		// setPreface or setSignature; otherwise it returns false.
		if(htmlCore != null && htmlCore.isState(new int[]{STATE_COMPOSE_CHANGE, STATE_COMPOSE_END_UPDATE, STATE_COMPOSE_RANGE_SELECT})){
			result = ((ComposeEditor)htmlCore).isChanged();
		}else{
			Log.v("IllegalStateException", "isChanged()");
		}
		return result;
	}
	
	public void clearChangedFlag(){
		// Only in END_UPDATE; besides clearing the changed flag it calls resetUndo on the editor.
		if(htmlCore != null && htmlCore.isState(new int[]{STATE_COMPOSE_END_UPDATE})){
			((ComposeEditor)htmlCore).clearChangedFlag();
			((ComposeEditor)htmlCore).resetUndo();
		}else{
			Log.v("IllegalStateException", "clearChangedFlag()");
		}
	}
	
	public boolean isDecorationPanelShowed(){
		boolean result = false;
		if(htmlCore != null && htmlCore.isState(new int[]{STATE_COMPOSE_END_UPDATE, STATE_COMPOSE_RANGE_SELECT})){
			result = htmlCore.isDecorationPanelShowed();
		}else{
			Log.v("IllegalStateException", "isDecorationPanelShowed()");
		}
		return result;
	}
	
	/**
	 * エンコーディングを設定します。
	 */
	public void setEncoding(String encoding, String trans, String font, String wordsplit,String lineToPreMode){
		// Accepts INIT and SET_MESSAGE, so the encoding can be set before the first update loads
		// content.
		if(htmlCore != null && htmlCore.isState(new int[]{STATE_INIT, STATE_COMPOSE_SET_MESSAGE, STATE_COMPOSE_END_UPDATE, STATE_COMPOSE_CHANGE})){
			try{
				((ComposeEditor)htmlCore).setEncoding(encoding,trans,font,wordsplit,lineToPreMode);
			}catch(Throwable e){
				HtmlComposeListener l = htmlCore.getHtmlComposeListener();
				if(l != null){
                    htmlCore.errorHandler.notifyError(l, getContext(), 39321, 0, 0, new MailViewException(e));
				}
			}
		}else{
			Log.v("IllegalStateException", "setEncoding()");
		}
	}	
	
	/**
	 * デコレーションパネルをアクティブ化します。
	 */
	public void activeDecorationPanel(){
		// Panel calls need END_UPDATE or RANGE_SELECT.
		if(htmlCore != null && htmlCore.isState(new int[]{STATE_COMPOSE_END_UPDATE, STATE_COMPOSE_RANGE_SELECT})){
			htmlCore.activeDecorationPanel();
		}else{
			Log.v("IllegalStateException", "activeDecorationPanel()");
		}
	}
	
	/**
	 * デコレーションパネルを非アクティブ化します。
	 */
	public void deactiveDecorationPanel(){
		if(htmlCore != null && htmlCore.isState(new int[]{STATE_COMPOSE_END_UPDATE, STATE_COMPOSE_RANGE_SELECT})){
			htmlCore.deactiveDecorationPanel();
		}else{
			Log.v("IllegalStateException", "deactiveDecorationPanel()");
		}
	}
	
	/**
	 * デコレーションパネルの1つ前の状態に戻ります。
	 */
	public void backDecorationPanel(){
		if(htmlCore != null && htmlCore.isState(new int[]{STATE_COMPOSE_END_UPDATE, STATE_COMPOSE_RANGE_SELECT})){
			// Steps back only while the panel is shown; otherwise the call has no effect and logs
			// nothing.
			if(htmlCore.isDecorationPanelShowed()){
			htmlCore.backDecorationPanel();
			}
		}else{
			Log.v("IllegalStateException", "backDecorationPanel()");
		}
	}
	
	/**
	 * フォント可変調整を行う為の最大サイズ(width,height)
	 * 画像挿入モードに際しての余白(left,top,right,bottom)
	 */
	@Override
	public void setSizeLimitation(int maxWidth,int maxWidthWithNoAdjustFont, int left, int top, int right, int bottom){
		// Accepts the pre-update states too, so limits can be set before content is first loaded.
		if(htmlCore != null && htmlCore.isState(new int[]{STATE_INIT, STATE_COMPOSE_SET_MESSAGE, STATE_COMPOSE_END_UPDATE, STATE_COMPOSE_CHANGE})){
			htmlCore.setSizeLimitation(maxWidth,maxWidthWithNoAdjustFont,left,top,right,bottom);
		}else{
			Log.v("IllegalStateException", "setSizeLimitation()");
			
		}
	}

	public void enableQuotation(boolean flag) {
		// Same accepted states as setSizeLimitation, so quoting can be switched before or after
		// loading.
		if(htmlCore != null && htmlCore.isState(new int[]{STATE_INIT, STATE_COMPOSE_SET_MESSAGE, STATE_COMPOSE_END_UPDATE, STATE_COMPOSE_CHANGE})){
			((ComposeEditor)htmlCore).enableQuotation(flag);
		}else{
			Log.v("IllegalStateException", "enableQuotation()");
		}
	}
	
	public void undo(){
		if(htmlCore != null && htmlCore.isState(new int[]{STATE_COMPOSE_END_UPDATE, STATE_COMPOSE_RANGE_SELECT})){
			try{
				((ComposeEditor)htmlCore).undo();
			}catch(Throwable e){
				HtmlComposeListener l = htmlCore.getHtmlComposeListener();
				if(l != null){
                    htmlCore.errorHandler.notifyError(l, getContext(), 39321, 0, 0, new MailViewException(e));
				}
			}
			// The state is recomputed even when undo threw: RANGE_SELECT if a selection remains,
			// END_UPDATE otherwise.
			if(htmlCore.isSelect()){
				htmlCore.setState(STATE_COMPOSE_RANGE_SELECT);
			}else{
				htmlCore.setState(STATE_COMPOSE_END_UPDATE);
			}
		}else{
			Log.v("IllegalStateException", "undo()");
		}
	}
	
	public boolean isUndo(){
		boolean ret = false;
		// Answers only in END_UPDATE; during a selection it logs and returns false.
		if(htmlCore != null && htmlCore.isState(new int[]{STATE_COMPOSE_END_UPDATE})){
			ret = ((ComposeEditor)htmlCore).isUndo();
		}else{
			Log.v("IllegalStateException", "isUndo()");
		}
		return ret;
	}

	/**
	 * No state check, so it answers in any state, including RANGE_SELECT or START_UPDATE; false
	 * only when there is no editor.
	 */
	public boolean isUndoInner() {
		boolean ret = false;
		if(htmlCore != null){
			ret = ((ComposeEditor)htmlCore).isUndo();
		}else{
			ret = false;
		}
		return ret;
	}

    /**
     * コンテンツ、signature、prefaceのメッセージを設定します
     */
    public void setMessage(Content argText, Content preface,
            Content sign, int argBodyShow, int argPlacePos,
            String argCharSet, String argBodyFont,
            String argSignatureStyle){

    	// The text may be null, a TextContent or a Multipart; body show must be 0 or 1 and the
    	// position one of the two SIGNATURE constants. These checks run before the state check, so
    	// bad arguments throw even when the call would be ignored.
    	if(!((argText == null) || (argText instanceof TextContent)||(argText instanceof Multipart))){
    		throw new IllegalArgumentException("'text' is illegal type.");
    	}
    	if(!((argBodyShow== 0) || (argBodyShow== 1))){
    		throw new IllegalArgumentException("'viewContent' is illegal parameter.");
    	}
    	if(!((argPlacePos== SIGNATURE_BOTTOM) || (argPlacePos== SIGNATURE_MIDDLE))){
    		throw new IllegalArgumentException("'signaturePosition' is illegal parameter.");
    	}
    	if(htmlCore != null && htmlCore.isState(new int[]{STATE_INIT, STATE_COMPOSE_SET_MESSAGE, STATE_COMPOSE_END_UPDATE, STATE_COMPOSE_CHANGE})){
    		// argCharSet is passed as loadContent's third argument, and argBodyFont becomes the
    		// preface style.
    		htmlCore.loadContent(argText,argBodyShow,argCharSet);
    		htmlCore.setSignaturePosition(argPlacePos);
    		
    		if(preface != null){
    			htmlCore.setPreface(preface,argBodyFont);
    		}
    		
    		if(sign != null){
    			htmlCore.setSignature(sign,argSignatureStyle);
    		}
    		
    		// INIT becomes SET_MESSAGE and END_UPDATE becomes CHANGE; SET_MESSAGE and CHANGE are
    		// kept. For example, a fresh view in INIT is in SET_MESSAGE after this, and update
    		// then moves it to START_UPDATE.
    		if(htmlCore.isState(new int[]{STATE_INIT})){
    			htmlCore.setState(STATE_COMPOSE_SET_MESSAGE);
    		}
    		if(htmlCore.isState(new int[]{STATE_COMPOSE_END_UPDATE})){
    			htmlCore.setState(STATE_COMPOSE_CHANGE);
    		}
    	}else{
    		Log.v("IllegalStateException", "setMessage()");
    	}
    }

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The editor is told of the new size after the superclass has handled it.
		if(htmlCore != null){
			htmlCore.onSizeChanged(w,h,oldw,oldh);
		}
	}
	
	@Override
	public void update(boolean loadImage) throws MailViewException{
		// Accepted in every state except INIT, so a fresh view needs setMessage first. Template
		// mode is turned off here, where setTemplate turns it on.
		if(htmlCore != null && htmlCore.isState(new int[]{STATE_COMPOSE_SET_MESSAGE, STATE_COMPOSE_START_UPDATE, STATE_COMPOSE_END_UPDATE, STATE_COMPOSE_CHANGE, STATE_COMPOSE_RANGE_SELECT})){
    		htmlCore.setState(STATE_COMPOSE_START_UPDATE);
    		((ComposeEditor)htmlCore).setTemplateMode(false);
			((ComposeEditor)htmlCore).load(loadImage);
		}else{
			Log.v("IllegalStateException", "update()");
		}
	}
	
	@Override
	public void expandInlineImage(int index,boolean mode){
		// Only END_UPDATE is moved to CHANGE; the other accepted states are kept.
		if(htmlCore != null && htmlCore.isState(new int[]{STATE_INIT, STATE_COMPOSE_SET_MESSAGE, STATE_COMPOSE_END_UPDATE, STATE_COMPOSE_CHANGE})){
			htmlCore.expandInlineImage(index,mode);
			if(htmlCore.isState(new int[]{STATE_COMPOSE_END_UPDATE})){
				htmlCore.setState(STATE_COMPOSE_CHANGE);
			}
		}else{
			Log.v("IllegalStateException", "expandInlineImage()");
		}
	}
	
	/**
	 * 上にスクロールします
	 */
	@Override
	public void pageUp(){
		// Scrolling is allowed only in START_UPDATE or END_UPDATE, not during a selection or after
		// an unloaded change.
		if(htmlCore != null && htmlCore.isState(new int[]{STATE_COMPOSE_START_UPDATE, STATE_COMPOSE_END_UPDATE})){
			htmlCore.pageUp();
		}else{
			Log.v("IllegalStateException", "pageUp()");
		}
	}
	
	
	/**
	 * 下にスクロールします
	 */
	@Override
	public void pageDown(){
		if(htmlCore != null && htmlCore.isState(new int[]{STATE_COMPOSE_START_UPDATE, STATE_COMPOSE_END_UPDATE})){
			htmlCore.pageDown();
		}else{
			Log.v("IllegalStateException", "pageDown()");
		}
	}
	
	@Override
	public void pageTop(){
		if(htmlCore != null && htmlCore.isState(new int[]{STATE_COMPOSE_START_UPDATE, STATE_COMPOSE_END_UPDATE})){
			htmlCore.pageTop();
		}else{
			Log.v("IllegalStateException", "pageTop()");
		}
	}
	
	@Override
	public void pageBottom(){
		if(htmlCore != null && htmlCore.isState(new int[]{STATE_COMPOSE_START_UPDATE, STATE_COMPOSE_END_UPDATE})){
			htmlCore.pageBottom();
		}else{
			Log.v("IllegalStateException", "pageBottom()");
		}
	}
	
	public void setHtmlComposeListener(HtmlComposeListener l){
		// Outside these states the listener is not replaced; restoreSavedInstance sets it without
		// this check.
		if(htmlCore != null && htmlCore.isState(new int[]{STATE_INIT, STATE_COMPOSE_SET_MESSAGE, STATE_COMPOSE_END_UPDATE, STATE_COMPOSE_CHANGE})){
			htmlCore.setHtmlComposeListener(l);
		}else{
			Log.v("IllegalStateException", "setHtmlComposeListener()");
		}
	}
	
	public HtmlComposeListener getHtmlComposeListener(){
		return htmlCore.getHtmlComposeListener();
	}
	
	
	@Override
	public void startAnimation(){
		// Accepts every defined state; only a missing editor or an unknown state value is refused.
		if(htmlCore != null && htmlCore.isState(new int[]{STATE_INIT, STATE_COMPOSE_SET_MESSAGE, STATE_COMPOSE_START_UPDATE, STATE_COMPOSE_END_UPDATE, STATE_COMPOSE_CHANGE, STATE_COMPOSE_RANGE_SELECT})){
			ComposeEditor ce = (ComposeEditor)htmlCore;
	    	ce.startAnimation();
		}else{
			Log.v("IllegalStateException", "startAnimation()");
		}
	}
	
	@Override
	public void stopAnimation(){
		if(htmlCore != null && htmlCore.isState(new int[]{STATE_INIT, STATE_COMPOSE_SET_MESSAGE, STATE_COMPOSE_START_UPDATE, STATE_COMPOSE_END_UPDATE, STATE_COMPOSE_CHANGE, STATE_COMPOSE_RANGE_SELECT})){
			ComposeEditor ce = (ComposeEditor)htmlCore;
	    	ce.stopAnimation();
		}else{
			Log.v("IllegalStateException", "stopAnimation()");
		}
	}

	/**
	 * 全体をコピーします。
	 * @return コピーデータ
	 */
	public CopyBuffer copyAll(){
		CopyBuffer ret = null;
		// Copying leaves the state unchanged, while cutAll returns the editor to END_UPDATE.
		if(!(htmlCore != null && htmlCore.isState(new int[]{STATE_COMPOSE_END_UPDATE, STATE_COMPOSE_RANGE_SELECT}))){
			Log.v("IllegalStateException", "copyAll()");
		}else{
			try{
				ret = ((ComposeEditor)htmlCore).copyAll();
			}catch(Throwable e){
				HtmlComposeListener l = htmlCore.getHtmlComposeListener();
				if(l != null){
                    htmlCore.errorHandler.notifyError(l, getContext(), 39321, 0, 0, new MailViewException(e));
				}
			}
		}
		return ret;
	}
	
	public void selectAll(){
		if(htmlCore == null || !htmlCore.isState(new int[]{STATE_COMPOSE_END_UPDATE, STATE_COMPOSE_RANGE_SELECT})){
			Log.v("IllegalStateException", "selectAll()");
		}else{
			((ComposeEditor)htmlCore).selectAll();
			// The state becomes RANGE_SELECT only after the editor has selected everything.
			htmlCore.setState(STATE_COMPOSE_RANGE_SELECT);
		}
	}
	
	
	/**
	 * 全体をカットします。
	 * @return コピーデータ
	 */
	public CopyBuffer cutAll(){
		CopyBuffer ret = null;
		if(htmlCore != null && htmlCore.isState(new int[]{STATE_COMPOSE_END_UPDATE, STATE_COMPOSE_RANGE_SELECT})){
			try{
				// On success the state returns to END_UPDATE; on failure the selection is cleared,
				// the state is kept and null is returned.
				ret = ((ComposeEditor)htmlCore).cutAll();
				htmlCore.setState(STATE_COMPOSE_END_UPDATE);
			}catch(Throwable e){
				HtmlComposeListener l = htmlCore.getHtmlComposeListener();
				if(l != null){
                    htmlCore.errorHandler.notifyError(l, getContext(), 39321, 0, 0, new MailViewException(e));
				}
				((ComposeEditor)htmlCore).clearSelection();
			}
		}else{
			Log.v("IllegalStateException", "cutAll()");
		}
		return ret;
	}

	
	/**
	 * No null or state check; htmlCore must be set before calling.
	 */
	protected void setReadOnly(boolean readonly){
		((ComposeEditor)htmlCore).setReadOnly(readonly);
	}
	
	void setStarted(boolean start){
		((ComposeEditor)htmlCore).setStarted(start);
	}

	@Override
	public void showInputMethodPicker(){
		if(htmlCore != null){
			htmlCore.showInputMethodPicker();
		}
	}

	public void setEmojiProperty(String type){
		// Unlike most setters, CHANGE is not accepted here.
		if(htmlCore != null && htmlCore.isState(new int[]{STATE_INIT, STATE_COMPOSE_SET_MESSAGE, STATE_COMPOSE_END_UPDATE})){
			((ComposeEditor)htmlCore).setEmojiProperty(type);
		}else{
			Log.v("IllegalStateException", "setEmojiProperty()");
		}
	}


	@Override
	public void startSelect() {
		if(htmlCore != null && htmlCore.isState(new int[]{STATE_COMPOSE_END_UPDATE, STATE_COMPOSE_RANGE_SELECT})){
			// The state becomes RANGE_SELECT before the editor starts selecting, and the select
			// tool is shown only for one device type value reported by FeatureFlags.
			htmlCore.setState(STATE_COMPOSE_RANGE_SELECT);
			htmlCore.startSelect();
			// variant-specific selection handling
			if (FeatureFlags.getDeviceType() == 373) {
				htmlCore.showSelectTool();
			}
		}else{
			Log.v("IllegalStateException", "startSelect()");
		}
	}


	@Override
	public void endSelect() {
		if(htmlCore != null && htmlCore.isState(new int[]{STATE_COMPOSE_END_UPDATE, STATE_COMPOSE_RANGE_SELECT})){
			((ComposeEditor)htmlCore).clearSelection();
			// Clearing the selection, returning to END_UPDATE and resetting the selection mode to
			// 0 go together, undoing what startSelect set.
			htmlCore.setState(STATE_COMPOSE_END_UPDATE);
			htmlCore.setSelectionMode(0);
		}else{
			Log.v("IllegalStateException", "endSelect()");
		}
	}
	
	@Override
	public boolean isSelect(){
		boolean ret = false;
		if(htmlCore != null && htmlCore.isState(new int[]{STATE_COMPOSE_END_UPDATE, STATE_COMPOSE_RANGE_SELECT})){
			// Outside END_UPDATE or RANGE_SELECT this logs and returns false.
			ret = ((ComposeEditor)htmlCore).isSelect();
		}else{
			Log.v("IllegalStateException", "isSelect()");
		}
		return ret;
	}

	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		// Input method connections are created by the editor, so typed text goes to the editor.
		return htmlCore.onCreateInputConnection(outAttrs);
	}


	public void setState(int state) {
		// Sets any value without checking, outside the transitions the other methods keep.
		htmlCore.setState(state);
	}

	@Override
	public int getState() {
		return htmlCore.getState();
	}
	/**
	 * CharSetを返す
	 * @return CharSet
	 */
	public String getCharSet(){
		return htmlCore.getCharSet();
	}

	/**
	 * 出力時に使用するCharSetを返す
	 * @return CharSet
	 */
	public String getExportCharSet(){
		return htmlCore.getExportCharSet();
	}

	/**
	 * 全てのTransferEncode
	 * @return 全てのTransferEncode
	 */
	public String[] getAllTransferEncode(){
		return ((ComposeEditor)htmlCore).getAllTransferEncode();
	}
	
	@Override
	public boolean hasFocus(){
		// Focus is the edit view's focus; false when the editor or its edit view is absent.
		if (htmlCore != null && htmlCore.getEditView() != null) {
            return htmlCore.getEditView().hasFocus();
        } else {
            return false;
        }
    }
	
	@Override
	public void setFocusable(boolean Cfocusable){
		if (htmlCore != null && htmlCore.getEditView() != null) {
            // These setters go only to the edit view and never call the View superclass, so this
            // view's own settings stay unchanged; without an edit view they are ignored.
            htmlCore.getEditView().setFocusable(Cfocusable);
        }
    }
	
	@Override
	public void setFocusableInTouchMode(boolean Cfocusable){
		if (htmlCore != null && htmlCore.getEditView() != null) {
			htmlCore.getEditView().setFocusableInTouchMode(Cfocusable);
        }
    }

	@Override
	public void setNextFocusDownId(int id){
		if (htmlCore != null && htmlCore.getEditView() != null) {
			htmlCore.getEditView().setNextFocusDownId(id);
        }
    }

	@Override
	public void setNextFocusLeftId(int id){
		if (htmlCore != null && htmlCore.getEditView() != null) {
			htmlCore.getEditView().setNextFocusLeftId(id);
        }
    }

	@Override
	public void setNextFocusRightId(int id){
		if (htmlCore != null && htmlCore.getEditView() != null) {
			htmlCore.getEditView().setNextFocusRightId(id);
        }
    }

	@Override
	public void setNextFocusUpId(int id){
		if (htmlCore != null && htmlCore.getEditView() != null) {
			htmlCore.getEditView().setNextFocusUpId(id);
        }
    }

	@Override
	public void setVisibility(int visibility){
		if (htmlCore != null && htmlCore.getEditView() != null) {
			htmlCore.getEditView().setVisibility(visibility);
        }
    }	

	@Override
	public void setOnFocusChangeListener(OnFocusChangeListener l){
		if (htmlCore != null && htmlCore.getEditView() != null) {
			htmlCore.getEditView().setOnFocusChangeListener(l);
        }
    }	

	@Override
	public void setOnKeyListener(OnKeyListener l){
		if (htmlCore != null && htmlCore.getEditView() != null) {
			htmlCore.getEditView().setOnKeyListener(l);
        }
    }	

	@Override
	public void setOnTouchListener(OnTouchListener l){
		if (htmlCore != null && htmlCore.getEditView() != null) {
			htmlCore.getEditView().setOnTouchListener(l);
        }
    }	

	@Override
	public void setOnClickListener(OnClickListener l){
		if (htmlCore != null && htmlCore.getEditView() != null) {
			htmlCore.getEditView().setOnClickListener(l);
        }
    }	

	@Override
	public void setId(int id){
		if (htmlCore != null && htmlCore.getEditView() != null) {
			// The id is set on the edit view, so this view keeps its own id while getId reports
			// the edit view's.
			htmlCore.getEditView().setId(id);
        }
    }	

	@Override
	public int getId(){
		if (htmlCore != null && htmlCore.getEditView() != null) {
            // Without an edit view the getters fall back to 0 for ids, VISIBLE for visibility and
            // null for focusables.
            return htmlCore.getEditView().getId();
        } else {
            return 0;
        }
    }

	@Override
	public int getVisibility(){
		if (htmlCore != null && htmlCore.getEditView() != null) {
            return htmlCore.getEditView().getVisibility();
        } else {
            return android.view.View.VISIBLE;
        }
    }	

	@Override
	public ArrayList<View> getFocusables(int direction) {
        if (htmlCore != null && htmlCore.getEditView() != null) {
            return htmlCore.getEditView().getFocusables(direction);
        } else {
            return null;
        }
    }

	@Override
	public int getNextFocusDownId(){
		if (htmlCore != null && htmlCore.getEditView() != null) {
            return htmlCore.getEditView().getNextFocusDownId();
        } else {
            return 0;
        }
    }

	@Override
	public int getNextFocusLeftId(){
		if (htmlCore != null && htmlCore.getEditView() != null) {
            return htmlCore.getEditView().getNextFocusLeftId();
        } else {
            return 0;
        }
    }

	@Override
	public int getNextFocusRightId(){
		if (htmlCore != null && htmlCore.getEditView() != null) {
            return htmlCore.getEditView().getNextFocusRightId();
        } else {
            return 0;
        }
    }

	@Override
	public int getNextFocusUpId(){
		if (htmlCore != null && htmlCore.getEditView() != null) {
            return htmlCore.getEditView().getNextFocusUpId();
        } else {
            return 0;
        }
    }

	public void setDefaultShowSoftKeyboard(boolean showSoftKeyboard){
		
		// The keyboard methods need an edit view even though they call the editor, and do nothing
		// without one.
		if (htmlCore != null && htmlCore.getEditView() != null) {
			((ComposeEditor)htmlCore).setDefaultShowSoftKeyboard(showSoftKeyboard);
        }
    }

	public void hideSoftKeyboard(){
		if (htmlCore != null && htmlCore.getEditView() != null) {
			((ComposeEditor)htmlCore).hideSoftKeyboard();
        }
    }

	public void showSoftKeyboard(){
		if (htmlCore != null && htmlCore.getEditView() != null) {
			((ComposeEditor)htmlCore).showSoftKeyboard();
        }
    }
	public int getInlineAttachNum(){
		// No null or state check; htmlCore must exist.
		return htmlCore.getInlineAttachNum();
	}

	public void clearCopyBuffer(){
		((ComposeEditor)htmlCore).clearCopyBuffer();
	}	
	public String getText(){
		String text = null;
		// A wrong state returns null without a log entry; a reported error also returns null.
		if(htmlCore != null && htmlCore.isState(new int[]{STATE_COMPOSE_END_UPDATE, STATE_COMPOSE_RANGE_SELECT})){
			try{
				text = ((ComposeEditor)htmlCore).getText();
			}catch(Throwable e){
				HtmlComposeListener l = htmlCore.getHtmlComposeListener();
				if(l != null){
                    htmlCore.errorHandler.notifyError(l, getContext(), 39321, 0, 0, new MailViewException(e));
				}
			}
		}
		return text;
	}
	
	@Override
	public void dispose(){
		// super.dispose is skipped once disposed is true, which only finalize sets; the log entry
		// is written every time.
		if(!disposed){
			super.dispose();
		}
		Log.v("HtmlCompose", "dispose():");
	}

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
		// disposed is set before dispose runs, so cleanup during collection only logs and does not
		// reach super.dispose.
		disposed = true;
		dispose();
		Log.v("MEMORY : ", "MEMORY FINALIZE HtmlCompose: ");
    }
}
