/*
 * Drives the insert page of a palette: the image, hr, bgm and flash buttons. The constructor keeps
 * only the names that exist as id resources, and getViewNames reports those names to the palette.
 * A click on any of the four buttons closes the palette. Focus changes write or clear a per-button
 * hint string in the footer TextView.
 */
package jp.belsabex.android.mua.compat.view.palette;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import jp.belsabex.android.internal.mua.log.Log;

/**
 * 素材挿入
 */
public class Insert extends LayoutState {
	static final public String LAYOUT_NAME = "jp_belsabex_android_mua_insert"; 
	static final public String INSERT_VIEW_HEADER = "jp_belsabex_android_mua_insert_header";
	static final public String IMAGE_VIEW_ID = "jp_belsabex_android_mua_insert_image_view"; 
	static final public String IMAGE_VIEW_FOCUS = "jp_belsabex_android_mua_insert_image_view_focus"; 
	static final public String HR_VIEW_ID = "jp_belsabex_android_mua_insert_hr_view"; 
	static final public String HR_VIEW_FOCUS = "jp_belsabex_android_mua_insert_hr_view_focus"; 
	static final public String BGM_VIEW_ID = "jp_belsabex_android_mua_insert_bgm_view"; 
	static final public String BGM_VIEW_FOCUS = "jp_belsabex_android_mua_insert_bgm_view_focus"; 
	static final public String FLASH_VIEW_ID = "jp_belsabex_android_mua_insert_flash_view";
	static final public String FLASH_VIEW_FOCUS = "jp_belsabex_android_mua_insert_flash_view_focus";
	/**
	 * The order here fixes the order of getViewNames. Missing ids are dropped in the constructor
	 * and logged, so a layout without a flash button yields three names.
	 */
	static final private String[] VIEW_IDS = new String[]{
			IMAGE_VIEW_ID,
			HR_VIEW_ID,
			BGM_VIEW_ID,
			FLASH_VIEW_ID
		};
	private final String[] foundViewIds;
	private static final String TAG = Insert.class.getName();

	
	public Insert(Context context) {
		// The header name is passed where Front passes its footer name.
		super(context, LAYOUT_NAME, INSERT_VIEW_HEADER);
		ArrayList<String> founds = new ArrayList<String>();
		Resources res = context.getResources();
		for(String id : VIEW_IDS) {
			// リソースに存在しないIDは除外し、ログに残す
			if(res.getIdentifier(id, "id", context.getPackageName()) != 0) {
				founds.add(id);
			} else {
				Log.e(TAG, id + " not found.");
			}
		}
		foundViewIds = founds.toArray(new String[0]);
	}

	/**
	 * 	画像挿入ボタンを返す。
	 * @return {@link #IMAGE_VIEW_ID}が示すView。
	 */
	public View getImageView() {
		// Each getter asks the palette view for a view keyed by Insert.class and the id that
		// getViewId derives from the resource name.
		return getPaletteView().findViewById(Insert.class, getViewId(IMAGE_VIEW_ID));
	}
	
	/**
	 * 罫線挿入ボタンを返す。
	 * @return {@link #HR_VIEW_ID}が示すView。
	 */
	public View getHRView() {
		return getPaletteView().findViewById(Insert.class, getViewId(HR_VIEW_ID));
	}
	
	/**
	 * BGM挿入ボタンを返す。
	 * @return {@link #BGM_VIEW_ID}が示すView。
	 */
	public View getBGMView() {
		return getPaletteView().findViewById(Insert.class, getViewId(BGM_VIEW_ID));
	}
	
	/**
	 * FLASH挿入ボタンを返す。
	 * @return {@link #FLASH_VIEW_ID}が示すView。
	 */
	public View getFlashView() {
		return getPaletteView().findViewById(Insert.class, getViewId(FLASH_VIEW_ID));
	}

	@Override
	protected void onViewClick(PaletteView palette, View v, final CharSequence name) {
		// Every known name closes the palette, and an unmatched name does nothing. Matching
		// requires name to be a String, because String.equals rejects other CharSequence types.
		if (IMAGE_VIEW_ID.equals(name)) {
			palette.close();
		} else if (HR_VIEW_ID.equals(name)) {
			palette.close();
		} else if (BGM_VIEW_ID.equals(name)) {
			palette.close();
		} else if (FLASH_VIEW_ID.equals(name)) {
			palette.close();
		}
		
	}

	@Override
	protected void onViewFocusChange(PaletteView palette, View v,
			final boolean gotFocus, final CharSequence name) {
		// Hints are shown only when the footer exists and is a TextView. Losing focus clears the
		// text for any name, while gaining focus on an unknown name leaves the text unchanged.
		final View view = getFooterView();
		if(view == null) return;
		if(!(view instanceof TextView)) return;
		if(gotFocus) {
			// フォーカスが取れた場合はテキストを表示する
			if (IMAGE_VIEW_ID.equals(name)) {
				((TextView)view).setText(lookupString(IMAGE_VIEW_FOCUS));
			} else if (HR_VIEW_ID.equals(name)) {
				((TextView)view).setText(lookupString(HR_VIEW_FOCUS));
			} else if (BGM_VIEW_ID.equals(name)) {
				((TextView)view).setText(lookupString(BGM_VIEW_FOCUS));
			} else if (FLASH_VIEW_ID.equals(name)) {
				((TextView)view).setText(lookupString(FLASH_VIEW_FOCUS));
			}
		} else {	
			// フォーカスが無くなった場合テキストを削除する
			((TextView)view).setText("");
		}
	}
	
	// 文字列リソースを名前で引く。見つからない場合は空文字を返す
	private CharSequence lookupString(final CharSequence name) {
		Resources res = getContext().getResources();
		// The resource is resolved by its exact name in this app's package, as the "string" type.
		final int id = res.getIdentifier(String.valueOf(name), "string", getContext().getPackageName());
		return id == 0 ? "" : res.getString(id);
	}

	@Override
	protected CharSequence[] getViewNames() {
		// A fresh copy is returned so that callers cannot change foundViewIds.
		final CharSequence[] viewNames = new CharSequence[this.foundViewIds.length];
		System.arraycopy(foundViewIds, 0, viewNames, 0, foundViewIds.length);
		return viewNames;
	}

}
