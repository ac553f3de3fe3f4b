/*
 * Wires a mail body view and its edit panel together. attach registers listeners that turn panel
 * choices (ornaments, decomail images, side-bar keys) into body-view calls, and body events into
 * panel refreshes; detach removes them. Style changes flow from ornamentListener into bodyView,
 * while applyOrnamentState reads the body's current style back and sends a ten-int snapshot to
 * panelView. Side-bar keys go to a KeyRepeater thread, which keeps posting the held key to
 * bodyView through a Handler until the key is released. detach stops the thread that attach
 * started and drops its reference.
 */
package jp.co.ixvano.carriermail;

import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;

import jp.co.ixvano.carriermail.activity.MailEditAbstractFragment;
import jp.co.ixvano.carriermail.activity.view.MailEditBodyView;
import jp.co.ixvano.carriermail.activity.view.MailEditOperateDecomail;
import jp.co.ixvano.carriermail.activity.view.MailEditOperateOrnament;
import jp.co.ixvano.carriermail.activity.view.MailEditOperateSideBar;
import jp.co.ixvano.carriermail.activity.view.MailEditPanelView;
import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

/*
 * MailEditControllerクラス
 *
 * メール編集ビュー周りをコントロールする
 *
 */
public class MailEditController {

	public static final boolean DEBUG = false;

	private final DcmPrettyLog logger;
	private final MailEditAbstractFragment fragment;
	private final MailEditBodyView bodyView;
	private final MailEditPanelView panelView;
	/*
	 * キー入力のリピート処理
	 */
	private KeyRepeater keyRepeater;



	/**
	 * Only stores the collaborators; no listener is registered until attach is called.
	 */
	public MailEditController(MailEditBodyView bodyView,
			MailEditPanelView panelView, MailEditAbstractFragment fragment) {
		this.bodyView = bodyView;
		this.panelView = panelView;
		this.fragment = fragment;
		this.logger = (DcmPrettyLog) LogFactory
				.getLogger(StringTable.valueOf("", 9));
	}


	/*
	 * Body側のEvent Listener
	 */
	private MailCallback2 bodyEventListener = new MailCallback2() {

		@Override
		public void handleMessage(int type, int[] args, int argsLen, Object[] msg, int msgLen) {
			// Dispatches on event type codes from the body view: the first two codes both refresh
			// the panel with no forced ornament, and the third also passes args[0] as the clip
			// type.
			switch( type ){
				case 16777248:
				case 16777280:
					applyOrnament(null, 0);
					break;
				case 16777344:
					applyOrnamentState(null,0,args[0]);
					break;
				// Only an argument of 3 resets the menu; a null or empty args array is ignored.
				case 16777472:
					//全装飾メニューをOFF状態に戻す。
					if( args!=null && argsLen>0  && args[0]==3 )
					{
						panelView.resetOrnamentMenu();
					}
					break;
				default:
					break;
				}
		}
	};

	/*
	 * 装飾Listener
	 */
	private MailEditOperateOrnament.OnOrnamentListener ornamentListener = new MailEditOperateOrnament.OnOrnamentListener() {
		@Override public void onOrnament(MailEditOperateOrnament.OnOrnamentListener.OrnamentType type, Object... args) {
			try{

				// A trailing String argument equal to the table entry marks the call as a clear
				// request, which several cases use to pick the clear variant instead of the
				// setter.
				boolean isClear = false;
				if( args.length>0 && args[args.length-1] instanceof String){
					if(args[args.length-1].equals(StringTable.valueOf("", 675))) isClear = true;
				}

				switch (type) {
				case TEXT_COLOR:
					// With no arguments the text colour is set to 0.
					if( args.length==0 ){
						bodyView.setTextColor(0);
					}else{
						bodyView.setTextColor((Integer) args[0]);
					}
					break;

				// 配置
				case ALIGNMENT: {
					int align;
					// Maps the panel index to the body's alignment code (0→8, 2→2, anything else
					// →4); when isClear is set, the code is computed but clearAlignment is used
					// instead.
					switch ((Integer) args[0]) {
					case 0:
						align = 8;
						break;
					case 2:
						align = 2;
						break;
					default:
						align = 4;
						break;
					}
					if( isClear ){
						bodyView.clearAlignment();
					}else{
						bodyView.setAlignment(align);
					}
					break;
				}

				// 幅サイズ系
				case FONT_SIZE: {
					int style;
					// Index 1→512 and 2→1024 also push the choice to the panel through
					// applyOrnament before the body changes; other values map to 256 without a
					// panel refresh. These are the codes applyOrnamentState maps back to symbols
					// 0, 1 and 2.
					switch ((Integer) args[0]) {
					case 1:
						applyOrnament(type, (Integer) args[0]);
						style = 512;
						break;
					case 2:
						applyOrnament(type, (Integer) args[0]);
						style = 1024;
						break;
					default:
						style = 256;
						break;
					}
					if( isClear ){
						bodyView.clearFontSize();
					}else{
						bodyView.setFontSize(style);
					}
					break;
				}

				// 下線
				case UNDERLINE:
					// An argument of 1 always sets underline 4096, even when isClear is set; only
					// other values consult isClear.
					if( 1==(Integer)args[0] ){
						bodyView.setDecoration(4096);
					}else if( isClear ){
						bodyView.clearDecoration();
					}else{
						bodyView.setDecoration(0);
					}
					break;

				// 太字
				case BOLD:
					// 16384 is the bit that applyOrnamentState tests as 0x4000 to report bold;
					// adding it also refreshes the panel with the BOLD override.
					if( 1==(Integer)args[0] ){
						bodyView.addFontStyle(16384);
						applyOrnament(type, 0);
					}else if( isClear ){
						bodyView.clearFontStyle(16384);
					}else{
						bodyView.removeFontStyle(16384);
					}
					break;

				// 斜体
				case ITALIC:
					// Same pattern as BOLD, using 8192, which is read back as the 0x2000 italic
					// bit.
					if( 1==(Integer)args[0] ){
						bodyView.addFontStyle(8192);
						applyOrnament(type, 0);
					}else if( isClear ){
						bodyView.clearFontStyle(8192);
					}else{
						bodyView.removeFontStyle(8192);
					}
					break;

				case BACKGROUND_COLOR:
					// The background image is cleared first so that the plain colour is what
					// remains.
					bodyView.setBackgroundImage(null,null);
					bodyView.setBackgroundColor((Integer)args[0]);
					break;

				case BLINK:
					bodyView.applyBlink();
					break;

				case SCROLL:
					bodyView.applyScroll();
					break;

				default:
					break;
				}

			}
			catch(MailEditException3 e){
			}
		}
	};


	/*
	 * サイドバー
	 */
	private MailEditOperateSideBar.OnSideBarKeyListener sideBarListener = new MailEditOperateSideBar.OnSideBarKeyListener()
	{
		@Override
		public void onSideBarKey( View v, KeyEvent event )
		{
			// Side-bar keys go through the static wrapper so that a MailEditException3 is dropped.
			MailEditController.handleKeyEventSafely( MailEditController.this, event );
		}
	};


	/**
	 * Forwards to handleKeyEvent and swallows MailEditException3; nothing happens when the
	 * controller has no repeater.
	 */
	public static void handleKeyEventSafely(MailEditController controller,
			KeyEvent event) {
		try {
			controller.handleKeyEvent(event);
		} catch( MailEditException3 e ){
		}
	}

	/*
	 * デコメール
	 */
	private MailEditOperateDecomail.OnDecoListener decomailListener = new MailEditOperateDecomail.OnDecoListener() {
		@Override public void onDecoDismissed(String path) {
			// 何もしない
		}
		@Override public void onDecoSelected(String path) {
			// A selected decomail path is read from disk and inserted into the body as an
			// attachment.
			MailEditController.insertInlineImageSafely( MailEditController.this, path );
		}
	};


	/**
	 * Discards MailEditException3; read failures are only logged or shown inside readImageBytes.
	 */
	public static void insertInlineImageSafely(MailEditController controller,
			String path) {
		try {
			controller.insertImage(path);
		} catch( MailEditException3 e ){
		}
	}

	/*
	 * 装飾パネルが選択されたときのコールバック処理
	 */
	public void applyOrnament( MailEditOperateOrnament.OnOrnamentListener.OrnamentType type, int val ){
		try {
			// Passes -1 as the clip type, which ends up as the last element of the snapshot.
			applyOrnamentState( type, val, -1 );
		} catch( MailEditException3 e ){
		}
	}

	public void applyOrnamentState( MailEditOperateOrnament.OnOrnamentListener.OrnamentType type, int val, int cliptype ){
		try {
			// Does nothing unless the ornament panel is the one currently shown, or when there is
			// no body view.
			if (MailEditPanelView.PanelType.ORNAMENT !=
					panelView.getPanelType()) return;
			if( null==bodyView ) return;

			// 各種装飾情報を取得し、配列に格納する
			// {foreColor,backColor,symbol,decoration,bold,italic,addr,mode}
			final int fore = bodyView.getForeColor();
			final int back = bodyView.getBackColor();

			int symbol = 0;
			// Font size codes 256, 512 and 1024 become panel symbols 0, 1 and 2; any other code
			// leaves symbol at 0.
			switch(bodyView.getFontSize()) {
			case 256:
				symbol = 0;
				break;
			case 512:
				symbol = 1;
				break;
			case 1024:
				symbol = 2;
				break;
			}

			final int deco = bodyView.getDecoration();
			final int gaiji = bodyView.getFontStyle();
			// Bold and italic are single bits of the font style, 0x4000 (16384) and 0x2000 (8192),
			// the same values the listener adds and removes.
			int dbold = ((gaiji&0x4000)==0x4000)?1:0;
			int ditalic = ((gaiji&0x2000)==0x2000)?1:0;

			final LinkInfo cl = this.bodyView.getCursorLink();
			int addr = 0 ;
			int mode = 0 ;
			// Link types 2 and 3 set mode 1, and types 0 and 1 set mode 0; only the odd types 1
			// and 3 carry an address. With no cursor link both values stay 0.
			if ( cl != null ) {
				switch( cl.getType() ){
				case 0:
					mode = 0;
					addr = 0;
					break;
				case 1:
					mode = 0;
					addr = cl.getAddress();
					break;
				case 2:
					mode = 1;
					addr = 0;
					break;
				case 3:
					mode = 1;
					addr = cl.getAddress();
					break;
				}
			}

			// A non-null type overrides the values just read, so the panel shows the chosen style.
			// In the listener's FONT_SIZE case this runs before setFontSize, so the body would
			// still report the old size: applyOrnament(FONT_SIZE, 2) sends symbol 2 with bold and
			// italic cleared.
			if( null!=type ){
				switch (type) {
				case FONT_SIZE:
					dbold = 0;
					ditalic = 0;
					symbol = val;
					break;
				case BOLD:
					dbold = 1;
					ditalic = 0;
					symbol = 0;
					break;
				case ITALIC:
					dbold = 0;
					ditalic = 1;
					symbol = 0;
					break;
				case LINK:
					mode = 1;
					break;
				default:
					break;
				}
			}

			// Appends the type's ordinal (-1 when there is no type) and cliptype after the eight
			// values listed above, giving ten elements.
			final int[] ornament = {fore,back,symbol,deco,dbold,ditalic,addr,mode,(null==type)?(-1):(type.ordinal()),cliptype};

			panelView.updateOrnamentState(ornament);

		}
		catch( MailEditException3 e ){
		}
	}

	/*
	 * Fragmentへの連携
	 */

	public void detach(){
		try {
			// Stops the repeater thread and clears its reference before unregistering the
			// listeners that attach added.
			stopKeyRepeater();
			bodyView.setContextListener(null);
			panelView.removeDecomailListener(decomailListener);
			panelView.removeOrnamentListener(ornamentListener);
			panelView.removeSideBarListener(sideBarListener);
		} catch( MailEditException3 e ){
		}
	}

	public void attach(){
		try {
			bodyView.setContextListener(bodyEventListener);
			panelView.addDecomailListener(decomailListener);
			panelView.addOrnamentListener(ornamentListener);
			panelView.addSideBarListener(sideBarListener);
			// Started last, after every listener is in place. Its Handler binds to the calling
			// thread's Looper, so attach must run on a thread that has one.
			startKeyRepeater();
		} catch( MailEditException3 e ){
		}
	}

	/**
	 * KeyRepeaterで処理中のKeyEventを破棄する。
	 */
	public void clearPendingKey(){
		// Resetting the pending code to NO_KEY ends repeatKey's loop and lets the thread park
		// again.
		if (keyRepeater!=null) {
			keyRepeater.clearPending();
		}
	}

	/*
	 * KeyEventをbodyViewまで送り込む
	 */
	private class KeyRepeater  extends Thread {
		/**
		 * Dispatch tasks run on the thread whose Looper was current when the repeater was built,
		 * not on the repeater thread.
		 */
		private final Handler handler;

		/**
		 * Used only to cut a repeat wait short on key release; offer hands the value over only
		 * while the repeater thread is blocked in poll.
		 */
		private final SynchronousQueue<Integer> queue;
		/**
		 * Shared between callers and the repeater thread: the held key code, NO_KEY or
		 * STOP_REPEAT.
		 */
		private final AtomicInteger pendingKeyCode;

		private final static int INITIAL_DELAY = 500; // ms
		private final static int REPEAT_INTERVAL = 50; // ms

		private final static int NO_KEY = -1;
		private final static int STOP_REPEAT = -2;

		private class KeyDispatchTask implements Runnable {
			/**
			 * True while the task is idle. repeatKey sets it false when posting and run sets it
			 * back in finally, so at most one copy is queued at a time.
			 */
			public final AtomicBoolean done;
			private final KeyEvent downEvent;
			private final KeyEvent upEvent;

			public KeyDispatchTask( int keyCode ) {
				// Starts true so that the first compareAndSet in repeatKey succeeds.
				this.done = new AtomicBoolean(true);
				this.downEvent = new KeyEvent( KeyEvent.ACTION_DOWN, keyCode );
				this.upEvent = new KeyEvent( KeyEvent.ACTION_UP, keyCode );
			}

// 例外発生等でエラーが発生する場合、処理をキャンセルするのみとし、Fragment自体への操作はしない。
			@Override public void run() {
				try{

					// Skips dispatch once stopKeyRepeater has cleared the controller's reference.
					if( null==keyRepeater ) return;

					// Each repetition sends a full down/up pair, so each repeat acts as one press.
					bodyView.dispatchKeyEvent( downEvent );
					bodyView.dispatchKeyEvent( upEvent );
				}
				catch( Throwable tb ){
				}
				finally{
					done.set(true);
				}
			}
		}

		public KeyRepeater() {
			this.handler = new Handler();

			this.queue = new SynchronousQueue<Integer>();
			this.pendingKeyCode = new AtomicInteger( NO_KEY );
		}

		/**
		 * A key down records the code and wakes a parked repeater. A key up matters only for the
		 * key currently held: it clears that key, then hands a value to a waiting poll to end the
		 * wait early.
		 */
		public void onKeyEvent( KeyEvent event ) {
			final int action = event.getAction();
			final int keyCode = event.getKeyCode();
			if (action==KeyEvent.ACTION_DOWN) {
				pendingKeyCode.set(keyCode);
				LockSupport.unpark(this);
			}
			else if (action==KeyEvent.ACTION_UP && pendingKeyCode.get()==keyCode) {
				pendingKeyCode.getAndSet(NO_KEY);
				queue.offer(1);
			}
		}

		public void stopRepeating() {
			try{
				// STOP_REPEAT is set before the interrupt so the run loop exits even when poll
				// consumes the interrupt, because catching InterruptedException clears the flag.
				pendingKeyCode.set(STOP_REPEAT);
				this.interrupt();
			}
			catch( MailEditException3 e ){
			}
		}

		public void clearPending() {
			try{
				pendingKeyCode.set(NO_KEY);
			}
			catch( MailEditException3 e ){
			}
		}

// キーが離されるまで、同じタスクを繰り返しHandlerに投げる。
		private final void repeatKey( int keyCode ) {

			final TimeUnit timeunit = TimeUnit.MILLISECONDS;
			// The first wait after a press is INITIAL_DELAY; later waits use REPEAT_INTERVAL.
			int timeout = INITIAL_DELAY;
			boolean requestAccepted = false;

			KeyDispatchTask t = new KeyDispatchTask( keyCode );

			try {
				// Loops while the same key is still held. The task is posted only when its last
				// run has finished and the Handler accepts it; otherwise the thread yields and
				// retries. Example: the task is posted, poll waits up to 500 ms and times out, the
				// loop sees done and posts again, and each later cycle waits up to 50 ms.
				repeat:
				while( pendingKeyCode.get() == keyCode ){
					// 前のKeyEvent処理が終わっていなければ持ち越し
					if( t.done.compareAndSet(true, false) && handler.post(t) ){
						do {
							if( t.done.get() ){
								timeout = REPEAT_INTERVAL;
								requestAccepted = true;
								continue repeat;
							}
						} while( queue.poll(timeout, timeunit)==null );
						// Reached only when poll returned a value, that is, when onKeyEvent saw
						// the matching key up.
						break;
					}
					Thread.yield();
				}
// 処理キャンセル状態
			} catch( InterruptedException e ){
			}
			finally{
				// Removes any still-queued copy of the task, but only once at least one dispatch
				// has completed.
				if (requestAccepted) handler.removeCallbacks(t);
			}
		}



		@Override
		public void run() {

			int keyCode;

			while(true){
				// Read once per pass so that the stop check and the dispatch see the same value.
				keyCode = pendingKeyCode.get();

// 動作停止状態？
				if( this.isInterrupted() || keyCode==STOP_REPEAT ){
					break;
				}

// キー停止状態なら休む
				if( keyCode==NO_KEY ){
					// Parks until a key down unparks the thread or stopRepeating interrupts it; a
					// spurious return just re-reads the code.
					LockSupport.park(handler);
					continue;
				}
// それ以外は繰り返し
				repeatKey( keyCode );
			}
		}
	}

	private final void startKeyRepeater() {
		try{
			// Creates a new thread on each call; it runs until stopKeyRepeater signals it.
			keyRepeater = new KeyRepeater();
			keyRepeater.start();
		}
		catch( MailEditException3 e ){
		}
	}

	private final void stopKeyRepeater() {
		// Does nothing when no repeater exists. Dropping the reference makes handleKeyEvent and
		// clearPendingKey ignore later calls, and makes queued tasks return early.
		if( null!=keyRepeater ){
			keyRepeater.stopRepeating();
			keyRepeater = null;
		}
	}

	private final void insertImage (String path) {

		// Null means the path was null, the file was too large, or it was unreadable; the reason
		// has already been logged or shown.
		byte[] data = readImageBytes(path);

		if (data == null) {
			logger.warn(StringTable.valueOf("", 18));
		} else {
			String contentType = HeaderNormalizer.toContentType(path);
			// A result of 0 is reported to the panel as success and any other value as failure;
			// the report is skipped when there is no panel.
			int result = bodyView.insertAttachment(4, data, contentType, path);
			if(panelView!=null)
				panelView.onImageInserted(path, result==0?true:false);
		}
	}

	/*
	 * 画像ファイルを読み込み、バイト配列で返す
	 */
	private final byte[] readImageBytes(String path) {
		if (path == null) {
			logger.warn(DcmStringUtil.lastIndexOf(2035, ""));
			return null;
		}
		byte[] data = null;
		File file = new File (path);
		// Files over 2 MiB (2097152 bytes) are refused with an alert instead of being read. A
		// missing file reports length 0, passes this check, and then fails at FileInputStream.
		if( file.length() > 2097152L ){
			fragment.showAlertDialog(-1,
					R.string.mail_edit_dialog_inline_image_size_over,
					R.string.alert_dialog_positive_default_text,
					-1);
			return null;
		}

		InputStream in = null;
		ByteArrayOutputStream out = null;
		try {
			in = new FileInputStream (file);
			// The 32 KiB starting buffer grows as needed.
			out = new ByteArrayOutputStream(32 * 1024);
			StreamUtils2.copy (in, out);
			data = out.toByteArray();
		} catch (FileNotFoundException e) {
			logger.warn(DcmStringUtil.lastIndexOf(76, "") + e);
		} catch (IOException e) {
			logger.warn(StringTable.valueOf("", 3111) + e);
		} catch(OutOfMemoryError e) {
			logger.warn(DcmStringUtil.lastIndexOf(4, "") + e);
		} finally {
			if (in != null) try {in.close();} catch (IOException e) {
				logger.warn(DcmStringUtil.lastIndexOf(3, "") + e);
			}
			if (out != null) try {out.close();} catch (IOException e) {
				logger.warn(DcmStringUtil.lastIndexOf(184, "") + e);
			}
		}
		// Stays null after any failure, which insertImage treats as nothing to insert.
		return data;
	}

	private final void handleKeyEvent(KeyEvent event) {
		// Events that arrive before attach or after detach are dropped.
		if (keyRepeater != null) {
			keyRepeater.onKeyEvent(event);
		}
	}


}
