/*
 * Runs one EML conversion at a time in the background. Callers register a completion listener,
 * then set the output directory, the density with an asset manager, the zoom and the optional
 * emoji and height settings, and then call ComposeEml. ComposeEml checks those settings, clears
 * and recreates the output directory, copies the settings into a HancLibraryData and starts a
 * worker thread that calls the native wrapper. The result code is posted through the Handler given
 * to the constructor, where the busy and cancel flags are reset before the listener runs. While a
 * conversion runs, every setter and a second ComposeEml refuse to act.
 */
package jp.co.brinenia.android.hanclibrary;

import android.content.res.AssetManager;
import android.os.Handler;

import java.io.File;

/**
 * EMLデータ解析を行うクラスです。
 */
public class HancLibraryCommand
{
	//----------------------------------------------------------------------------------------------------
	// 定数
	//----------------------------------------------------------------------------------------------------
	/**
	 * API正常終了を示す値。
	 */
	public static final int SUCCESS                         	             =      0;
	/**
	 * API異常終了を示す値。
	 */
	public static final int ERROR_UNKNOWN                                    =     -1;
	/** ComposeAPIで、引数 が無効 */
	public static final int ERROR_INVALIDDATA                                =     -2;
	/**
	 * API重複実行用の異常終了を示す値
	 */
	public static final int ERROR_INPROGRESS                                 =     -3;
	/**
	 * CancelComposeEml() API で、変換処理が動作していない
	 */
	public static final int ERROR_NOTSTARTED                                 =     -4;
	/**
	 * 設定API で、無効な設定を行った
	 */
	public static final int ERROR_PARAMSET                                   =     -5;
	public static final int ERROR_COMPOSENOTSTART                            =     -6;
	public static final int ERROR_EMOJI_EXCEPTION                            =    -14;
	/**
	 * 出力ディレクトリの作成に失敗したとき
	 */
	public static final int ERROR_OUTDIR_MK_FAILED                           =    -13;
	/**
	 * setListener()が実行されていない場合のエラー
	 */
	public static final int ERROR_UNREGISTERED_LISTENER                      =    -11;
	/**
	 * スレッド動作中はLisnterのセットを受け付けない場合のエラー
	 */
	public static final int ERROR_SETTING_INPROGRESS                         =    -12;
	/**
	 * スレッドのUncaughtExceptionが発生した
	 */
	public static final int ERROR_UNCAUGHT_EXCEPTION                         =    -10;
	/** 不正なポインタを参照（システムエラー） */
	public static final int ERROR_INVALIDHANDLE                              =   -101;
	public static final int ERROR_HANDLE_NOT_DEFINED                         =   -102;
	/** 上記以外の原因でファイルが正しく作成されなかった（システムエラー） */
	public static final int ERROR_EML_ENCODE                                 =   -700;
	/**
	 *  画像出力件数が上限値を超えた
	 */
	public static final int ERROR_GRAPHICSNUM_OVER                           =   -701;
	/**
	 *  絵文字のサイズが上限値を超えた
	 */
	public static final int ERROR_HTMLEMJINUM_OVER                           =   -702;
	/**
	 * ファイルがオープンされていない
	 */
	public static final int ERROR_FILE_NOT_OPENED                            =   -301;
	/**
	 * ファイルの書き込みに失敗した
	 */
	public static final int ERROR_WRITE_FAULT                                =   -302;
	/**
	 * ファイルの読み込みに失敗した
	 */
	public static final int ERROR_READ_FAULT                                 =   -303;
	/**
	 * メモリの取得に失敗したとき
	 */
	public static final int ERROR_MEMALLOCATE                                =   -200;
	/**
	 * 解析したパーツ(絵文字)データの絵文字コードが設定ファイルの絵文字数を超えた<br>
	 */
	public static final int ERROR_PARTSFORMAT                                =   -603;
	/**
	 * パーツ（絵文字）設定ファイルのデータ件数が異常です<br>
	 */
	public static final int ERROR_PARTSLEN                                   =   -601;
	/*
	 * パーツ（絵文字）のデータ解析に失敗した<br>
	 */
	public static final int ERROR_PARTSREAD                                  =   -602;
	/*
	 * パーツ（絵文字）情報のメモリ取得に失敗した<br>
	 */
	public static final int ERROR_PARTSMEMORY                                =   -604;
	/** バージョンエラー */
	public static final int ERROR_BASEOPEN                                   =   -501;
	/**
	 * ComposeAPIの呼び出しをキャンセルした
	 */
	public static final int CANCEL                                           =      2;
	//----------------------------------------------------------------------------------------------------
	// クラス定義
	//----------------------------------------------------------------------------------------------------
	/** EML変換か完了時に呼び出すリスナー */
	public static interface OnCompleteListner
	{
		/**
		 * Runs on the thread of the Handler passed to the constructor and receives SUCCESS, CANCEL
		 * or a negative error code. Failures found on the worker thread also arrive here, such as
		 * ERROR_PARAMSET when the zoom was never set.
		 */
		public void onComplete(int retCode);
	}
	//----------------------------------------------------------------------------------------------------
	// メンバ変数定義
	//----------------------------------------------------------------------------------------------------
	private HancLibraryNativeApiWrapper mHancApi = null;               // EML変換用APIラッパー

	/**
	 * Zero until SetDensity succeeds, and ComposeEml refuses to start while it is zero.
	 */
	private int densitydpi; 											// densitydpi
	/**
	 * Set by SetDensity and cleared in CallListner after every completed conversion, so SetDensity
	 * must be called again before each ComposeEml.
	 */
	private AssetManager asset_manager;									// asset_manager
	/**
	 * Starts at 0, which ComposeStart rejects, so SetZoom is required before a conversion can
	 * succeed.
	 */
	private float mZoom = 0;											// 画像拡大縮小率
	private float mAdjustZoom = 1;										// 絵文字調整拡大率
	private int mOffset = 8;											// 絵文字調整オフセット値
	private String mOutDir;                                             // 出力パス

	/**
	 * Every setter and ComposeEml check this first, so SetCompleteListner has to be the first
	 * call.
	 */
	private OnCompleteListner mOnCompleteListner   = null;              // 変換完了時のリスナー
	private HancLibraryData memlData    = null;						    // EMLクラス

	/**
	 * Read only after the native call has returned, where it turns SUCCESS into CANCEL; it is
	 * reset on the handler thread together with mIsComposeEml.
	 */
	private boolean mIsCancel     = false;                              // 変換処理を中断するかどうか(true:中断/false:なにもしない)
	/**
	 * Set true on the calling thread just before the worker starts, and set false only inside
	 * runnables posted to mHandler, so it stays true until the listener is about to run.
	 */
	private boolean mIsComposeEml = false;                              // 変換処理を実行中か否か(true:実行中/false:実行していない)
	/**
	 * Stays null when the constructor got a null Handler, and then every ComposeEml call returns
	 * ERROR_PARAMSET.
	 */
	private Handler mHandler = null;                                           // スレッド間通信用

	/**
	 * 0 means no reduction; SetZoom stores it without a range check.
	 */
	private int				mMagnificationType	= 0;
	//----------------------------------------------------------------------------------------------------
	// メソッド定義
	//----------------------------------------------------------------------------------------------------
	/**
	 * コンストラクタ
	 */
	public HancLibraryCommand(Handler fixhandler)
	{
		HancLibraryLog.i("HancLibraryCommand Start");
		// With a null handler neither mHandler nor mHancApi is created, and the object can never
		// start a conversion.
		if(fixhandler != null) {
			mHandler = fixhandler;
			mHancApi = new HancLibraryNativeApiWrapper();
			HancLibraryLog.i("HancLibraryCommand End");
		}
	}

	/**
	 * 非同期処理時に呼び出し元へ通知するための仕組み
	 * 変換完了時のリスナーの設定
	 */
	public int SetCompleteListner( final OnCompleteListner listner )
	{
		if( listner == null )
		{
			return ERROR_PARAMSET;
		}

		// The listener can't be swapped during a run, because CallListner reads it on the handler
		// thread when the run finishes.
		if( mIsComposeEml != false )
		{
			return ERROR_SETTING_INPROGRESS;
		}

		mOnCompleteListner = listner;

		return SUCCESS;
	}

	/**
	* EML変換処理準備
	* @param emlData  (in) EMLの情報
	* @return SUCCESS変換処理の開始に成功 その他エラー値
	*/
	public int ComposeEml(final HancLibraryData emlData)
	{
		HancLibraryLog.i("ComposeEml Start");

		// The checks run in this order, so a missing listener is reported before any other
		// problem. mZoom is not checked here but later on the worker thread.
		if(mOnCompleteListner == null)             { return ERROR_UNREGISTERED_LISTENER; }
		if(mHandler           == null)             { return ERROR_PARAMSET; }
		if(mHancApi           == null)             { return ERROR_PARAMSET; }
		if(mIsComposeEml                ) { return ERROR_INPROGRESS; }
		if(densitydpi         == 0    )             { return ERROR_PARAMSET; }
		if(asset_manager      == null )              { return ERROR_PARAMSET; }
		if(emlData            == null )             { return ERROR_PARAMSET; }
		if(mOutDir             == null       )             { return ERROR_PARAMSET; }

		File OutDir = new File(mOutDir);
		// An existing output directory is removed with everything in it before each conversion, so
		// earlier output at this path is lost.
		if(OutDir.exists())
		{
			HancLibraryLog.i("deleteAll Start");
			deleteAll(OutDir);
			HancLibraryLog.i("deleteAll End");
		}
		//出力ディレクトリ作成
		if((!OutDir.exists()) && (!OutDir.mkdir()))
		{
			// Reached when the directory is absent and mkdir fails. mkdir creates only the last
			// path component, so a missing parent also ends here. If deleteAll left the directory
			// in place, the check passes and the old directory is reused.
			return ERROR_OUTDIR_MK_FAILED;
		}

		HancLibraryLog.i(String.format("OUTPUT[%s]", mOutDir));

		//変換要求データの設定
		emlData.mOutDir     = mOutDir.getBytes();
		// The caller's own object is overwritten with the current settings. The path bytes use the
		// platform default charset, and mLenDir is their byte count: "/data/out/" gives 10.
		emlData.mLenDir     = emlData.mOutDir.length;
		emlData.mMagnification = mMagnificationType;
		emlData.densitydpi       = densitydpi;
		emlData.mZoom       = mZoom;
		emlData.mAdjustZoom = mAdjustZoom;
		emlData.mOffset     = mOffset;
		emlData.mMinHeight  = mMinHeight;
		//API用データクラスの作成
		if(memlData != null) memlData = null;
		// The worker gets its own instance, but the copy shares the byte arrays of emlData.
		memlData = new HancLibraryData(emlData);

		ComposedSize = 0;

		Thread th = new Thread(new Runnable(){
			public void run() {
				HancLibraryLog.i("ComposeEml Thread Start");
				int ret = SUCCESS;

				try
				{
					HancLibraryLog.i(String.format("EmlData:mLength %d",memlData.mLength));
                    HancLibraryLog.i(String.format("EmlData:mLenDir %d",memlData.mLenDir));
                    HancLibraryLog.i(String.format("EmlData:mMagnification %d",memlData.mMagnification));
                    HancLibraryLog.i(String.format("EmlData:densitydpi %d",memlData.densitydpi));
                    HancLibraryLog.i(String.format("EmlData:mZoom %f",memlData.mZoom));
                    HancLibraryLog.i(String.format("EmlData:mAdjustZoom %f",memlData.mAdjustZoom));
                    HancLibraryLog.i(String.format("EmlData:mOffset %d",memlData.mOffset));
                    HancLibraryLog.i(String.format("EmlData:mMinHeight %d",memlData.mMinHeight));

					// Blocks this worker thread until the native conversion returns.
					ret = ComposeStart(memlData);
					HancLibraryLog.i(String.format("ComposeStart[%d]", ret));

					memlData = null;

					// A cancel request only changes what is reported: SUCCESS becomes CANCEL, and
					// any error code passes through unchanged.
					if(mIsCancel)
					{
						if(ret == SUCCESS){	CallListner(CANCEL); }
						else{               CallListner(ret);    }
						return;
					}
				}
				catch (HancLibraryException e)
				{
					e.printStackTrace();
					// HancLibraryException carries any exception thrown by the native call, and it
					// is reported as ERROR_UNKNOWN.
					ret = ERROR_UNKNOWN;
				}

			    CallListner(ret);
				HancLibraryLog.i("ComposeEml Thread End");
			}
		});

        // Any other throwable that escapes run() is reported as ERROR_UNCAUGHT_EXCEPTION through
        // mHandler. The flags are reset as in CallListner, but asset_manager is kept.
        th.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                   @Override
                   public void uncaughtException(Thread th, Throwable ex) {

                     System.out.println(th);
                     ex.printStackTrace();

                     mHandler.post(new Runnable()
                     {
                   		public void run()
                   		{
                   			HancLibraryLog.i("ComposeEml uncaughtException End");
                   			mIsCancel     = false;
                   			mIsComposeEml = false;

                   			//Listnerを呼び出す
                   			mOnCompleteListner.onComplete(ERROR_UNCAUGHT_EXCEPTION);
                   		}
                   	});
                   }
        });

        // Set before start() so that a second ComposeEml, even one made right away on this thread,
        // sees the run as in progress.
        mIsComposeEml = true;

        th.start();

		HancLibraryLog.i("ComposeEml End");
		// SUCCESS here only means the worker was started; the conversion result comes through the
		// listener.
		return SUCCESS;
	}
	/**
	 * 子ディレクトリを含む全てのファイルを削除
	 * @param dir ディレクトリ
	 */
	private void deleteAll(File dir) {
		// Removes children depth first and then the directory itself, because File.delete fails on
		// a non-empty directory. A SecurityException, or a null from listFiles that turns into a
		// NullPointerException, is swallowed, and whatever could not be removed stays.
		try {
			if (dir.exists() == false) {
				return;
			} else {
				if (dir.isFile()) {
					// ディレクトリがファイルだった場合は削除
					dir.delete();
				}
				if (dir.isDirectory()) {
					// ディレクトリがディレクトリだった場合は再帰的にすべて削除
					File[] files = dir.listFiles();
					int maxCnt = files.length;
					for (int index = 0; index < maxCnt; index++) {
						deleteAll(files[index]); // ファイルリストを一つづつ渡して、再帰処理
					}
					files = null;
					dir.delete();
				}
			}
		} catch (SecurityException e) {
		} catch (NullPointerException e) {
		}
	}

	/**
	* 画像出力ルートの設定
	* @param OutDirectory  (in) 各ファイルを出力するルートディレクトリのパス
	* @return SUCCESS設定に成功 ERROR_PARAMSET設定の引数が不正 ERROR_SETTING_INPROGRESS設定処理が実行中 ERROR_UNREGISTERED_LISTENERリスナーが設定されていない
	*/
	public int SetOutDirectory(String OutDirectory)
	{
		HancLibraryLog.i("SetOutDirectory Start");
		HancLibraryLog.i("[" + OutDirectory +"]");

		// リスナー設定の有無
		if(mOnCompleteListner == null){
			HancLibraryLog.i("SetOutDirectory End");
			return ERROR_UNREGISTERED_LISTENER;
		}
		HancLibraryLog.i("mOnCompleteListner ON");

		// 実行中か否か
		if(mIsComposeEml == true){
			HancLibraryLog.i("SetOutDirectory End");
			return ERROR_SETTING_INPROGRESS;
		}
		HancLibraryLog.i("mIsComposeEml ON");

		// 出力ディレクトリのパスを設定
		if(OutDirectory==null){
			HancLibraryLog.i("SetOutDirectory Error End");
			return ERROR_PARAMSET;
		}
		HancLibraryLog.i("OutDirectory ON");

		// Allows only ASCII letters, digits, underscore, dot, slash and hyphen, with at least one
		// character. "/data/out dir" fails on the space, and an empty string fails too.
		if(OutDirectory.matches("[a-zA-Z0-9_\\.\\/\\-]+") != true){
			HancLibraryLog.i("SetOutDirectory End");
			return ERROR_PARAMSET;
		}
		HancLibraryLog.i("matches ON");
		// A trailing slash is added when missing: "/data/out" is stored as "/data/out/", and
		// "/data/out/" is kept as given.
		if(!OutDirectory.endsWith("/")){
			mOutDir=OutDirectory + "/";
			HancLibraryLog.i("SetOutDirectory End");
			return SUCCESS;
		}
		HancLibraryLog.i("OutDirectory ON");
		mOutDir=OutDirectory;

		HancLibraryLog.i("SetOutDirectory End");
		return SUCCESS;
	}
	
	/**
	* 変換処理で使用する画面密度とアセットマネージャを設定する
	*
	* @param densitydpi  (in) 画面密度(dpi)。160以上を指定すること<br>
	*        参照サイトのアドレス
	*        http://developer.android.com/reference/android/util/DisplayMetrics.html
	* @param assetmanager (in) アセットマネージャ<br>
	* 
	* @return SUCCESS設定に成功、ERROR_PARAMSET引数が不正です<br>
	*/
	public int SetDensity( final int densitydpi ,final AssetManager assetmanager)
	{
		// リスナー設定の有無
		if(mOnCompleteListner == null){
			return ERROR_UNREGISTERED_LISTENER;
		}

		// 実行中か否か
		if(mIsComposeEml == true){
			return ERROR_SETTING_INPROGRESS;
		}

		// Densities below 160 are refused, so 120 gives ERROR_PARAMSET and 160 or 240 is accepted.
		if((assetmanager == null) || (densitydpi<160)){
			return ERROR_PARAMSET;
		}

		this.densitydpi = densitydpi;
		this.asset_manager=assetmanager;
		return SUCCESS;
	}
	
	/**
	* 変換処理で使用する絵文字の調整を設定する<br>
	* 
    * @param float AdjustZoom  (in)画像の拡大率(絵文字)
	*        注意：0以下の設定はしない(エラーチェックしていない) <br>
	* @param int offset  (in)絵文字とテキストのオフセットの設定(px) <br>
	* 
	* @return SUCCESS設定に成功、ERROR_UNREGISTERED_LISTENERリスナー未設定、ERROR_SETTING_INPROGRESS変換処理が実行中<br>
	*/
	public int SetAdjustZoom( final float AdjustZoom ,int offset)
	{
		// リスナー設定の有無
		if(mOnCompleteListner == null){
			return ERROR_UNREGISTERED_LISTENER;
		}

		// 実行中か否か
		if(mIsComposeEml == true){
			return ERROR_SETTING_INPROGRESS;
		}
		
		// Stored with no range check; until this is called, the defaults 1 and 8 are used.
		this.mAdjustZoom=AdjustZoom;
		this.mOffset=offset;
		return SUCCESS;
	}
	
	/**
	* 変換処理で使用する画像のメモリ上での拡大率を設定する
	* 
    * @param float zoom  (in) 画像の拡大率(0は不可)<br>
	*        設定値について<br>
 	*        参照サイトのアドレス
 	*        http://developer.android.com/reference/android/util/DisplayMetrics.html
	* @param int MagnificationType (in) Magnification:0.縮小無し/ 1.縮小1/2/ 2.縮小1/4/ 3.縮小1/8/ 4.縮小1/16 <br>
	* 
	* @return SUCCESS設定に成功、ERROR_PARAMSET引数が不正です<br>
	*/
	public int SetZoom( final float zoom, final int MagnificationType )
	{
		// リスナー設定の有無
		if(mOnCompleteListner == null){
			return ERROR_UNREGISTERED_LISTENER;
		}

		// 実行中か否か
		if(mIsComposeEml == true){
			return ERROR_SETTING_INPROGRESS;
		}

		// チェック
		if(zoom==0){
			// Only exactly 0 is refused. Negative values and any MagnificationType are stored.
			return ERROR_PARAMSET;
		}

		this.mZoom=zoom;
		this.mMagnificationType=MagnificationType;
		return SUCCESS;
	}

	/**
	 * 変換処理で使用する画像のフレームの最小の高さを設定する
	 *
	 * @param  int minHeight  (in) フレームの最小の高さ
	 *         注意：0以上を指定すること
	 *
	 */

	private int mMinHeight              = 0;											// 画像フレームの最小の高さ
	public  int SetMinHeight(int minHeight )
	{
		HancLibraryLog.i("SetMinHeight START");
		HancLibraryLog.i("SetMinHeight minHeight:"+minHeight);

		// リスナー設定の有無
		if(mOnCompleteListner == null){
			return ERROR_UNREGISTERED_LISTENER;
		}

		// 実行中か否か
		if(mIsComposeEml == true){
			return ERROR_SETTING_INPROGRESS;
		}

		// チェック
		if(minHeight < 0){
			// 0 is accepted and is also the default.
			return ERROR_PARAMSET;
		}

		mMinHeight=minHeight;
		HancLibraryLog.i("SetMinHeight END");

		return SUCCESS;
	}
	/**
	* EML変換処理中断要求
	* @return SUCCESS成功 ERROR_NOTSTARTED未実行 ERROR_UNREGISTERED_LISTENERリスナー未設定
	*/
	public int CancelComposeEml()
	{
		// Only sets a flag. Nothing here stops the running native call, so the listener still
		// fires once that call returns.
		int ret = SUCCESS;

		// リスナー未設定か否か
		if (mOnCompleteListner == null) {
			ret = ERROR_UNREGISTERED_LISTENER;
		}
		// 実行中か否か
		else if (!mIsComposeEml) {
			ret = ERROR_NOTSTARTED;
		}
		else
		{
			mIsCancel = true;
		}
		return ret;
	}
	
	/**
	 * Public, and reset to 0 each time a conversion starts.
	 */
	public long ComposedSize = 0;

	/**
	* ネイティブの変換処理実行
	* @param eml             (in) HancLibraryDataのデータ（変換に必要な情報が含まれている）
	* @return SUCCESS変換処理に成功 その他エラー値
	* @throws HancLibraryException
	*/
	private int MakeContentsStart(final HancLibraryData eml) throws HancLibraryException
	{
		HancLibraryLog.i("MakeContentsStart");
		int ret = SUCCESS;

		try
		{
			//ネイティブコードの実行
			//-------------------------------
			HancLibraryLog.NativeHeap();

			// A blocking JNI call on the worker thread, wrapped in native heap logging before and
			// after.
			ret = mHancApi.MakeContentsStart(eml);

			HancLibraryLog.NativeHeap();

		} catch (Exception e) {
			HancLibraryLog.logException(e);
			// Any exception, including unchecked ones, is wrapped so that the worker reports it as
			// ERROR_UNKNOWN instead of reaching the uncaught handler.
			throw new HancLibraryException(e);
		}

		return ret;
	}

	/**
	 * ・ネイティブAPIの呼び出し（EML変換用）<br>
	 * @param eml             (in) EMLの情報
	 * @return SUCCESS変換処理に成功 その他エラー値
	 * @throws HancLibraryException
	 */
	private int ComposeStart(final HancLibraryData eml) throws HancLibraryException
	{
		HancLibraryLog.i("ComposeStart");
		int ret = ERROR_PARAMSET;

		try {

			// Checked here on the worker thread rather than in ComposeEml, so an unset zoom
			// reaches the caller through the listener as ERROR_PARAMSET, not as a return value.
			if(mZoom == 0 || mOutDir == null) { return ERROR_PARAMSET; }
			//ネイティブコードの実行
			ret = MakeContentsStart(eml);

		}
		catch(HancLibraryException wEx) {	throw wEx;     }

		return ret;
	}
	
	/**
	 * イベントリスナーの呼び出し<br>
	 */
	private void CallListner(final int result)
	{
		// Posting to mHandler makes the flag reset and the listener call run on the handler's
		// thread. Clearing asset_manager means SetDensity is needed before the next ComposeEml.
		mHandler.post(new Runnable()
		{
			public void run()
			{
				mIsCancel     = false;
				mIsComposeEml = false;
				asset_manager=null;

				//Listnerを呼び出す
				HancLibraryLog.i("onComplete[" + String.valueOf(result) + "]");
				mOnCompleteListner.onComplete(result);
			}
		});
	}
}
