/*
 * Drives the front page of a palette. It checks which of its button names exist as id resources,
 * reports the surviving names through getViewNames, and reacts to the click and focus callbacks
 * that a PaletteView delivers keyed by those names. A click either switches the palette to a
 * sub-palette such as TextColor, Insert or Effect, or closes it; the Previous button's outcome
 * depends on screen orientation. Gaining focus writes a per-button hint string into the footer
 * TextView, and losing focus clears it. Both the id and the hint are resolved by name at run time
 * through Resources.getIdentifier.
 */
package jp.belsabex.android.mua.compat.view.palette;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import jp.belsabex.android.internal.mua.log.Log;

public class Front extends LayoutState {
	/**
	 * Resource entry names. Each *_VIEW_ID is looked up as an "id" resource and doubles as the
	 * name passed to the callbacks. Each *_FOCUS is looked up as a "string" resource and shown in
	 * the footer. The blink, scroll, swing, line-justify, image and hr names carry the effect and
	 * insert prefixes, so this page reaches those buttons directly. IMAGE and HR hold the same
	 * values as the Insert constants.
	 */
	static final public String LAYOUT_NAME = "jp_belsabex_android_mua_front"; 
	static final public String FOOTER_SUFFIX = "jp_belsabex_android_mua_footer_view";
	static final public String COLOR_VIEW_ID = "jp_belsabex_android_mua_front_color_view"; 
	static final public String COLOR_VIEW_FOCUS = "jp_belsabex_android_mua_front_color_view_focus"; 
	static final public String SIZE_VIEW_ID = "jp_belsabex_android_mua_front_size_view"; 
	static final public String SIZE_VIEW_FOCUS = "jp_belsabex_android_mua_front_size_view_focus"; 
	static final public String BG_COLOR_VIEW_ID = "jp_belsabex_android_mua_front_bg_color_view"; 
	static final public String BG_COLOR_VIEW_FOCUS = "jp_belsabex_android_mua_front_bg_color_view_focus"; 
	static final public String EMOJI_VIEW_ID = "jp_belsabex_android_mua_front_emoji_view"; 
	static final public String EMOJI_VIEW_FOCUS = "jp_belsabex_android_mua_front_emoji_view_focus"; 
	static final public String TEMPLATE_VIEW_ID = "jp_belsabex_android_mua_front_template_view"; 
	static final public String TEMPLATE_VIEW_FOCUS = "jp_belsabex_android_mua_front_template_view_focus"; 
	static final public String INSERT_VIEW_ID = "jp_belsabex_android_mua_front_insert_view"; 
	static final public String INSERT_VIEW_FOCUS = "jp_belsabex_android_mua_front_insert_view_focus"; 
	static final public String EFFECT_VIEW_ID = "jp_belsabex_android_mua_front_effect_view"; 
	static final public String EFFECT_VIEW_FOCUS = "jp_belsabex_android_mua_front_effect_view_focus"; 
	static final public String REMOVE_DEC_VIEW_ID = "jp_belsabex_android_mua_front_remove_deco_view"; 
	static final public String REMOVE_DEC_VIEW_FOCUS = "jp_belsabex_android_mua_front_remove_deco_view_focus"; 
	static final public String BLINK_VIEW_ID = "jp_belsabex_android_mua_effect_blink_view"; 
	static final public String BLINK_VIEW_FOCUS = "jp_belsabex_android_mua_effect_blink_view_focus"; 
	static final public String SCROLL_VIEW_ID = "jp_belsabex_android_mua_effect_scroll_view"; 
	static final public String SCROLL_VIEW_FOCUS = "jp_belsabex_android_mua_effect_scroll_view_focus"; 
	static final public String SWING_VIEW_ID = "jp_belsabex_android_mua_effect_swing_view"; 
	static final public String SWING_VIEW_FOCUS = "jp_belsabex_android_mua_effect_swing_view_focus"; 
	static final public String LINE_JUSTIFY_VIEW_ID = "jp_belsabex_android_mua_effect_line_justify_view"; 
	static final public String LINE_JUSTIFY_VIEW_FOCUS = "jp_belsabex_android_mua_effect_line_justify_view_focus"; 
	static final public String IMAGE_VIEW_ID = "jp_belsabex_android_mua_insert_image_view"; 
	static final public String IMAGE_VIEW_FOCUS = "jp_belsabex_android_mua_insert_image_view_focus"; 
	static final public String HR_VIEW_ID = "jp_belsabex_android_mua_insert_hr_view"; 
	static final public String HR_VIEW_FOCUS = "jp_belsabex_android_mua_insert_hr_view_focus"; 
	static final public String PREVIOUS_VIEW_ID = "jp_belsabex_android_mua_front_previous_view"; 
	static final public String PREVIOUS_VIEW_FOCUS = "jp_belsabex_android_mua_front_previous_view_focus"; 

	/**
	 * The order here fixes the order of foundViewIds and therefore of getViewNames. A name that is
	 * missing from this array never gets reported as a view name.
	 */
	static final private String[] VIEW_IDS = new String[]{
		COLOR_VIEW_ID,
		SIZE_VIEW_ID,
		BG_COLOR_VIEW_ID,
		EMOJI_VIEW_ID,
		TEMPLATE_VIEW_ID,
		INSERT_VIEW_ID,
		EFFECT_VIEW_ID,
		REMOVE_DEC_VIEW_ID,
		BLINK_VIEW_ID,
		SCROLL_VIEW_ID,
		SWING_VIEW_ID,
		LINE_JUSTIFY_VIEW_ID,
		IMAGE_VIEW_ID,
		HR_VIEW_ID,
		PREVIOUS_VIEW_ID
	};
	/**
	 * Subset of VIEW_IDS whose id resources exist, kept in VIEW_IDS order and fixed once the
	 * constructor finishes.
	 */
	private final String[] foundViewIds;

	private static final String TAG = Front.class.getName();

	public Front(Context context) {
		super(context, LAYOUT_NAME, FOOTER_SUFFIX);
		ArrayList<String> founds = new ArrayList<String>();
		Resources res = context.getResources();
		// getIdentifier returns 0 for an unknown name. If the swing id is absent, for example, an
		// error is logged and foundViewIds ends up with 14 of the 15 entries, with swing dropped.
		// Construction still succeeds.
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
	 * 文字色設定ボタンを返す。
	 * @return {@link #COLOR_VIEW_ID}が示すView。
	 */
	public View getColorView() {
		// Every getter follows this pattern: it asks the palette view for a view keyed by
		// Front.class and the id that getViewId produces for the resource name.
		return getPaletteView().findViewById(Front.class, getViewId(COLOR_VIEW_ID));
	}

	/**
	 * 文字サイズ設定ボタンを返す。
	 * @return {@link #SIZE_VIEW_ID}が示すView。
	 */
	public View getSizeView() {
		return getPaletteView().findViewById(Front.class, getViewId(SIZE_VIEW_ID));
	}

	/**
	 * 背景色変更ボタンを返す。
	 * @return {@link #BG_COLOR_VIEW_ID}が示すView。
	 */
	public View getBgColorView() {
		return getPaletteView().findViewById(Front.class, getViewId(BG_COLOR_VIEW_ID));
	}

	/**
	 * 絵文字表示ボタンを返す。
	 * @return {@link #EMOJI_VIEW_ID}が示すView。
	 */
	public View getEmojiView() {
		return getPaletteView().findViewById(Front.class, getViewId(EMOJI_VIEW_ID));
	}

	/**
	 * テンプレート表示ボタンを返す。
	 * @return {@link #TEMPLATE_VIEW_ID}が示すView。
	 */
	public View getTemplateView() {
		return getPaletteView().findViewById(Front.class, getViewId(TEMPLATE_VIEW_ID));
	}

	/**
	 * 素材挿入ボタンを返す。
	 * @return {@link #INSERT_VIEW_ID}が示すView。
	 */
	public View getInsertView() {
		return getPaletteView().findViewById(Front.class, getViewId(INSERT_VIEW_ID));
	}

	/**
	 * 特殊文字設定ボタンを返す。
	 * @return {@link #EFFECT_VIEW_ID}が示すView。
	 */
	public View getEffectView() {
		return getPaletteView().findViewById(Front.class, getViewId(EFFECT_VIEW_ID));
	}

	/**
	 * 飾り削除ボタンを返す。
	 * @return {@link #REMOVE_DEC_VIEW_ID}が示すView。
	 */
	public View getRemoveDecorateView() {
		return getPaletteView().findViewById(Front.class, getViewId(REMOVE_DEC_VIEW_ID));
	}

	/**
	 * 	特殊文字 - ブリンク設定ボタンを返す。
	 * @return {@link #BLINK_VIEW_ID}が示すView。
	 */
	public View getEffectBlinkView() {
		// The four effect getters below expose sub-buttons of the effect page that are laid out on
		// this front page.
		return getPaletteView().findViewById(Front.class, getViewId(BLINK_VIEW_ID));
	}

	/**
	 * 	特殊文字 - スクロール設定ボタンを返す。
	 * @return {@link #SCROLL_VIEW_ID}が示すView。
	 */
	public View getEffectScrollView() {
		return getPaletteView().findViewById(Front.class, getViewId(SCROLL_VIEW_ID));
	}

	/**
	 * 	特殊文字 - スイング設定ボタンを返す。
	 * @return {@link #SWING_VIEW_ID}が示すView。
	 */
	public View getEffectSwingView() {
		return getPaletteView().findViewById(Front.class, getViewId(SWING_VIEW_ID));
	}

	/**
	 * 	特殊文字 - 行調整設定ボタンを返す。
	 * @return {@link #LINE_JUSTIFY_VIEW_ID}が示すView。
	 */
	public View getEffectLineJustifyView() {
		return getPaletteView().findViewById(Front.class, getViewId(LINE_JUSTIFY_VIEW_ID));
	}

	/**
	 * 	画像挿入ボタンを返す。
	 * @return {@link #IMAGE_VIEW_ID}が示すView。
	 */
	public View getImageView() {
		return getPaletteView().findViewById(Front.class, getViewId(IMAGE_VIEW_ID));
	}

	/**
	 * 罫線挿入ボタンを返す。
	 * @return {@link #HR_VIEW_ID}が示すView。
	 */
	public View getHRView() {
		return getPaletteView().findViewById(Front.class, getViewId(HR_VIEW_ID)); 
	}

	/**
	 * 「前へ」ボタンを返す。
	 * @return {@link #PREVIOUS_VIEW_ID}が示すView。
	 */
	public View getPreviousView() {
		return getPaletteView().findViewById(Front.class, getViewId(PREVIOUS_VIEW_ID)); 
	}

	/**
	 * Dispatches on the clicked view's name. String.equals matches only when name is a String with
	 * the same contents. A name that matches no branch is ignored.
	 */
	@Override
	protected void onViewClick(PaletteView palette, View v, final CharSequence name) {
		if (COLOR_VIEW_ID.equals(name)) {
			// A changePalette call keyed by class comes first. Only when it returns false is a new
			// instance built with this context and passed instead. Each palette-switching branch
			// below repeats this two-step pattern.
			if (!palette.changePalette(TextColor.class)) {
				palette.changePalette(new TextColor(getContext()));
			}
		} else if (SIZE_VIEW_ID.equals(name)) {
			if (!palette.changePalette(TextSize.class)) {
				palette.changePalette(new TextSize(getContext()));
			}
		} else if (BG_COLOR_VIEW_ID.equals(name)) {
			if (!palette.changePalette(BGColor.class)) {
				palette.changePalette(new BGColor(getContext()));
			}
		} else if (EMOJI_VIEW_ID.equals(name)) {
			// Emoji, template, remove-decoration, image and hr clicks all end by closing the
			// palette rather than switching to another page.
			palette.close();
		} else if (TEMPLATE_VIEW_ID.equals(name)) {
			palette.close();
		} else if (INSERT_VIEW_ID.equals(name)) {
			if (!palette.changePalette(Insert.class)) {
				palette.changePalette(new Insert(getContext()));
			}
		} else if (EFFECT_VIEW_ID.equals(name)) {
			if (!palette.changePalette(Effect.class)) {
				palette.changePalette(new Effect(getContext()));
			}
		} else if (REMOVE_DEC_VIEW_ID.equals(name)) {
			palette.close();
		} else if (BLINK_VIEW_ID.equals(name)) {
			if (!palette.changePalette(EffectBlink.class)) {
				palette.changePalette(new EffectBlink(getContext()));
			}
		} else if (SCROLL_VIEW_ID.equals(name)) {
			if (!palette.changePalette(EffectScroll.class)) {
				palette.changePalette(new EffectScroll(getContext()));
			}
		} else if (SWING_VIEW_ID.equals(name)) {
			if (!palette.changePalette(EffectSwing.class)) {
				palette.changePalette(new EffectSwing(getContext()));
			}
		} else if (LINE_JUSTIFY_VIEW_ID.equals(name)) {
			if (!palette.changePalette(EffectLineJustify.class)) {
				palette.changePalette(new EffectLineJustify(getContext()));
			}
		} else if (IMAGE_VIEW_ID.equals(name)) {
			palette.close();
		} else if (HR_VIEW_ID.equals(name)) {
			palette.close();
		} else if (PREVIOUS_VIEW_ID.equals(name)) {
			// The orientation is read from the configuration at click time, so the same button
			// behaves differently after a rotation.
			int orientation = getContext().getResources().getConfiguration().orientation;
			switch (orientation) {
			// Only landscape switches to the Previous page. Undefined, portrait and square close
			// the palette, and any other value leaves the palette as it is.
			case Configuration.ORIENTATION_LANDSCAPE:
				if (!palette.changePalette(Previous.class)) {
					palette.changePalette(new Previous(getContext()));
				}
				break;
			case Configuration.ORIENTATION_UNDEFINED:
			case Configuration.ORIENTATION_PORTRAIT:
			case Configuration.ORIENTATION_SQUARE:
				palette.close();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Updates the footer hint text from the focused button's name.
	 */
	@Override
	protected void onViewFocusChange(PaletteView palette, View v,final boolean gotFocus, final CharSequence name) { 

		// Nothing happens unless the footer exists and is a TextView, so layouts without one
		// simply show no hints.
		final View view = getFooterView();
		if(view == null) return;
		if(!(view instanceof TextView)) return;
		// On focus gain, a name with no matching branch leaves the current footer text untouched.
		// On focus loss, the text is cleared whatever the name.
		if(gotFocus) {
			// フォーカスが取れた場合はテキストを表示する
			if(COLOR_VIEW_ID.equals(name)) {
				((TextView)view).setText(lookupString(COLOR_VIEW_FOCUS));
			} else if(SIZE_VIEW_ID.equals(name)) {
				((TextView)view).setText(lookupString(SIZE_VIEW_FOCUS));
			} else if(BG_COLOR_VIEW_ID.equals(name)) {
				((TextView)view).setText(lookupString(BG_COLOR_VIEW_FOCUS));
			} else if(EMOJI_VIEW_ID.equals(name)) {
				((TextView)view).setText(lookupString(EMOJI_VIEW_FOCUS));
			} else if(TEMPLATE_VIEW_ID.equals(name)) {
				((TextView)view).setText(lookupString(TEMPLATE_VIEW_FOCUS));
			} else if(INSERT_VIEW_ID.equals(name)) {
				((TextView)view).setText(lookupString(INSERT_VIEW_FOCUS));
			} else if(EFFECT_VIEW_ID.equals(name)) {
				((TextView)view).setText(lookupString(EFFECT_VIEW_FOCUS));
			} else if(REMOVE_DEC_VIEW_ID.equals(name)) {
				((TextView)view).setText(lookupString(REMOVE_DEC_VIEW_FOCUS));
			} else if(BLINK_VIEW_ID.equals(name)) {
				((TextView)view).setText(lookupString(BLINK_VIEW_FOCUS));
			} else if(SCROLL_VIEW_ID.equals(name)) {
				((TextView)view).setText(lookupString(SCROLL_VIEW_FOCUS));
			} else if(SWING_VIEW_ID.equals(name)) {
				((TextView)view).setText(lookupString(SWING_VIEW_FOCUS));
			} else if(LINE_JUSTIFY_VIEW_ID.equals(name)) {
				((TextView)view).setText(lookupString(LINE_JUSTIFY_VIEW_FOCUS));
			} else if(IMAGE_VIEW_ID.equals(name)) {
				((TextView)view).setText(lookupString(IMAGE_VIEW_FOCUS));
			} else if(HR_VIEW_ID.equals(name)) {
				((TextView)view).setText(lookupString(HR_VIEW_FOCUS));
			} else if(PREVIOUS_VIEW_ID.equals(name)) {
				((TextView)view).setText(lookupString(PREVIOUS_VIEW_FOCUS));
			}
		} else {	
			// フォーカスが無くなった場合テキストを削除する
			((TextView)view).setText("");
		}
	}
	
	// 文字列リソースを名前で引く。見つからない場合は空文字を返す
	private CharSequence lookupString(final CharSequence name) {
		// The name is converted to a String and resolved as a "string" resource in this app's
		// package. For example, COLOR_VIEW_FOCUS yields the text of the string resource with that
		// exact name.
		Resources res = getContext().getResources();
		final int id = res.getIdentifier(String.valueOf(name), "string", getContext().getPackageName());
		return id == 0 ? "" : res.getString(id);
	}

	/**
	 * Returns the names that passed the constructor's resource check, in VIEW_IDS order.
	 */
	@Override
	protected CharSequence[] getViewNames() {
		// The contents are copied into a fresh array so that callers cannot alter foundViewIds
		// through the returned reference.
		final CharSequence[] viewNames = new CharSequence[this.foundViewIds.length];
		System.arraycopy(foundViewIds, 0, viewNames, 0, foundViewIds.length);
		return viewNames;
	}
}
