/*
 * Holds one conversion request for the native MakeContentsStart call: the output path as bytes
 * with its length, density, zoom, emoji adjustment, offset, minimum frame height, and mPnt with
 * mLength. Three constructors fill it with defaults, from an output path, or from another
 * instance.
 */
package jp.co.brinenia.android.hanclibrary;

/**
 * EMLデータを管理するクラスです。
 */

public class HancLibraryData
{
	
	public int 				mMagnification	= 0;    // 画像の拡大率(0:縮小無し/1:縮小1/2/2:縮小1/4/3:縮小1/8/4:縮小1/16/)
	public int               densitydpi           = 0;                // densitydpi(LDPI=120/MDPI=160/HDPI=240/XHDPI=320/XXHDPI=480等)
	/**
	 * Defaults to 1 here, while HancLibraryCommand starts its own zoom at 0 and overwrites this
	 * value.
	 */
	public float              mZoom           = 1;                // 変換を行う画像の縮尺
	public float              mAdjustZoom           = 1;                // 変換を行う絵文字の調整
	public int              mOffset           = 0;                // 絵文字の調整のオフセット値(pixel)
	public long               mLength         = 0;                // データ長
	public byte[]             mPnt            = null;             // PNTファイルの絶対パスをバイトコードに変換したもの
	public long               mLenDir         = 0;                // 出力ディレクトリのパスのバイト長
	public byte[]             mOutDir         = null;             // 出力ディレクトリのパスのバイトコード
	public int				mMinHeight			= 0;				//画像フレームの最小の高さ
	//----------------------------------------------------------------------------------------------------
	// メソッド定義
	//----------------------------------------------------------------------------------------------------
	/**
	 * コンストラクタ
	 */
	public HancLibraryData() {
		mLength   = 0;
		mPnt      = null;
		mLenDir   = 0;
		mOutDir   = null;
		mMagnification = 0;
		densitydpi = 0;
		mZoom     = 1;
		mAdjustZoom = 1;
		mOffset = 0;
		mMinHeight = 0;
	}
	/**
	 * コンストラクタ
	 * 
	 * @param outDir 出力先ディレクトリ
	 */
	public HancLibraryData(String outDir) {
		mLength   = 0;
		mPnt      = null;
		// getBytes uses the platform default charset, and a null outDir throws
		// NullPointerException here.
		mOutDir   = outDir.getBytes();
		mLenDir   = mOutDir.length;
		mMagnification = 0;
		densitydpi = 0;
		mZoom     = 1;
		mAdjustZoom = 1;
		mOffset = 0;
		mMinHeight = 0;
		HancLibraryLog.i("SetMinHeight1 mMinHeight:"+mMinHeight);
	}
	/**
	 * コンストラクタ
	 * 
	 * @param data 元となるデータ
	 */
	public HancLibraryData(HancLibraryData data)
	{
		if(data != null)
		{
			mLength = data.mLength;
			// The arrays are shared by reference and not cloned, so later changes to the source's
			// bytes show through.
			mPnt    = data.mPnt;
			mOutDir = data.mOutDir;
			// Recomputed from the array instead of copied, so it matches mOutDir and is 0 when
			// mOutDir is null.
			mLenDir = (mOutDir != null) ? mOutDir.length : 0;
			mMagnification = data.mMagnification; //拡大率をセットする
			densitydpi = data.densitydpi;
			mZoom    = data.mZoom;
			mAdjustZoom    = data.mAdjustZoom;
			mOffset    = data.mOffset;
			mMinHeight = data.mMinHeight;
			HancLibraryLog.i("SetMinHeight2 mMinHeight:"+mMinHeight);
		}
		else
		{
			// A null source gives the same defaults as the no-argument constructor.
			mLength   = 0;
			mPnt      = null;
			mLenDir   = 0;
			mOutDir   = null;
			mMagnification = 0;
			densitydpi = 0;
			mZoom     = 1;
			mAdjustZoom = 1;
			mOffset = 0;
			mMinHeight = 0;			
			HancLibraryLog.i("SetMinHeight3 mMinHeight:"+mMinHeight);
		}
	}
}
