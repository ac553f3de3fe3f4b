package jp.co.ixvano.carriermail;

import android.graphics.drawable.Drawable;

/**
 * 画像をロードするコールバック
 */
public interface LoadCallback {
	
	/**
	 * リソースIDをセット
	 * @param viewId ビューのID
	 * @param resourceId resourceのID
	 */
	public void setResourceId(final int viewId, final int resourceId);
	
	/**
	 * 直接ドローアブルを設定
	 * @param viewId ビューのID
	 * @param drawable drawableのインスタンス
	 */
	public void setDrawable(final int viewId, final Drawable drawable);
}
