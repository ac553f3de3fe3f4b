/*
 * Keeps the current palette page as this FrameLayout's first child and switches pages by removing
 * child 0 and inflating another layout in its place. The front page leads to sub-pages for text
 * color, background color, text size, blink, scroll, swing and line justification. Leaf items
 * report an effect flag and value to the PaletteListener and then hide the view. A StateProvider
 * is queried each time certain pages are built, to decide which items start enabled. Each page
 * root carries a String tag, and the back-key, orientation, click and focus handlers read that tag
 * on child 0 to tell which page is showing.
 */
package jp.co.ixvano.carriermail.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import jp.co.ixvano.carriermail.R;
import jp.co.ixvano.carriermail.StringTable;

public class DecoPaletteView extends FrameLayout
		implements View.OnClickListener, View.OnFocusChangeListener {
	/**
	 * Front state value: the image, horizontal line and background color
	 * items are disabled.
	 *
	 * @see jp.co.ixvano.carriermail.view.DecoPaletteView.StateProvider#getEffectState(int)
	 */
	public static final int stateDisabled = 0x1;

	/**
	 * Flag value: Indicate the requested setting is ON.
	 *
	 * @see jp.co.ixvano.carriermail.view.DecoPaletteView.StateProvider#getEffectState(int)
	 */
	public static final int settingOnFlag = 0x1;

	public static final int flagValueThree = 0x3;

	/**
	 * Query ID to get the effect state(s) currently enabled for
	 * blink.
	 *
	 * @see jp.co.ixvano.carriermail.view.DecoPaletteView.StateProvider#getEffectState(int)
	 */
	public static final int blinkStateQueryId = 0x2;

	/**
	 * Query ID to get the effect state(s) currently enabled for
	 * scroll and swing.
	 *
	 * @see jp.co.ixvano.carriermail.view.DecoPaletteView.StateProvider#getEffectState(int)
	 */
	public static final int scrollQueryId = 0x4;

	/**
	 * Query ID to get the state of the front palette.
	 *
	 * @see jp.co.ixvano.carriermail.view.DecoPaletteView.StateProvider#getEffectState(int)
	 */
	public static final int frontStateQueryId = 0xa;

	/**
	 * Flag indicating changing front text size to small.
	 *
	 * @see jp.co.ixvano.carriermail.view.DecoPaletteView.PaletteListener#onItemSelected(View,int,int)
	 */
	public static final int textSizeSmall = 0x8;

	/**
	 * Flag indicating changing front text size to medium.
	 *
	 * @see jp.co.ixvano.carriermail.view.DecoPaletteView.PaletteListener#onItemSelected(View,int,int)
	 */
	public static final int textSizeMedium = 0x4;

	/**
	 * Flag indicating changing front text size to large.
	 *
	 * @see jp.co.ixvano.carriermail.view.DecoPaletteView.PaletteListener#onItemSelected(View,int,int)
	 */
	public static final int textSizeLarge = 0x2;

	/**
	 * Flag indicating changing background color only.
	 *
	 * @see jp.co.ixvano.carriermail.view.DecoPaletteView.PaletteListener#onItemSelected(View,int,int)
	 */
	public static final int bgColorFlag = 0x10;

	/**
	 * Flag indicating changing front text alignment to center.
	 *
	 * @see jp.co.ixvano.carriermail.view.DecoPaletteView.PaletteListener#onItemSelected(View,int,int)
	 */
	public static final int justifyCenterFlag = 0x200;

	/**
	 * Flag indicating changing front text alignment to left.
	 *
	 * @see jp.co.ixvano.carriermail.view.DecoPaletteView.PaletteListener#onItemSelected(View,int,int)
	 */
	public static final int justifyLeftFlag = 0x100;

	/**
	 * Flag indicating changing front text alignment to right.
	 *
	 * @see jp.co.ixvano.carriermail.view.DecoPaletteView.PaletteListener#onItemSelected(View,int,int)
	 */
	public static final int justifyRightFlag = 0x400;

	/**
	 * State value with which the scroll and swing release items stay enabled.
	 *
	 * @see jp.co.ixvano.carriermail.view.DecoPaletteView.StateProvider#getEffectState(int)
	 */
	public static final int releaseFlag = 0x800;

	/**
	 * Flag indicating changing effect for the blink effect.
	 *
	 * @see jp.co.ixvano.carriermail.view.DecoPaletteView.PaletteListener#onItemSelected(View,int,int)
	 */
	public static final int blinkSettingFlag = 0x1000;

	/**
	 * Flag indicating changing effect for the scroll effect.
	 *
	 * @see jp.co.ixvano.carriermail.view.DecoPaletteView.PaletteListener#onItemSelected(View,int,int)
	 */
	public static final int scrollTelopFlag = 0x4000;

	/**
	 * Flag indicating changing effect for the swing effect.
	 *
	 * @see jp.co.ixvano.carriermail.view.DecoPaletteView.PaletteListener#onItemSelected(View,int,int)
	 */
	public static final int swingFlag = 0x2000;

	/**
	 * Flag indicating adding an image.
	 *
	 * @see jp.co.ixvano.carriermail.view.DecoPaletteView.PaletteListener#onItemSelected(View,int,int)
	 */
	public static final int insertImageFlag = 0x10000;

	/**
	 * Flag indicating adding an horizontal line.
	 *
	 * @see jp.co.ixvano.carriermail.view.DecoPaletteView.PaletteListener#onItemSelected(View,int,int)
	 */
	public static final int insertHrFlag = 0x80000;

	/**
	 * Resource IDs for item ID in palette.
	 */
	private static final int[] colorIds = {
		R.id.cm_layout_deco_palette_color_1, R.id.cm_layout_deco_palette_color_2,
		R.id.cm_layout_deco_palette_color_3, R.id.cm_layout_deco_palette_color_4,
		R.id.cm_layout_deco_palette_color_5, R.id.cm_layout_deco_palette_color_6,
		R.id.cm_layout_deco_palette_color_7, R.id.cm_layout_deco_palette_color_8,
		R.id.cm_layout_deco_palette_color_9, R.id.cm_layout_deco_palette_color_10,
		R.id.cm_layout_deco_palette_color_11, R.id.cm_layout_deco_palette_color_12,
		R.id.cm_layout_deco_palette_color_13, R.id.cm_layout_deco_palette_color_14,
		R.id.cm_layout_deco_palette_color_15, R.id.cm_layout_deco_palette_color_16,
		R.id.cm_layout_deco_palette_color_17, R.id.cm_layout_deco_palette_color_18,
		R.id.cm_layout_deco_palette_color_19, R.id.cm_layout_deco_palette_color_20,
		R.id.cm_layout_deco_palette_color_21, R.id.cm_layout_deco_palette_color_22,
		R.id.cm_layout_deco_palette_color_23, R.id.cm_layout_deco_palette_color_24,
	};

	/**
	 * Color values passed to the listener, indexed by palette position:
	 * the colors the palette's items show (or_color1 to or_color24).
	 */
	private static final int[] colorValues = {
		0xFF000000, 0xFF808080, 0xFFC0C0C0, 0xFFFFFFFF, 0xFF800000, 0xFFFF0000,
		0xFF800080, 0xFFFF00FF, 0xFF008000, 0xFF00FF00, 0xFF808000, 0xFFFFFF00,
		0xFF000080, 0xFF0000FF, 0xFF008080, 0xFF00FFFF, 0xFFFF8000, 0xFFFF80C0,
		0xFF804000, 0xFF80FF80, 0xFF8080FF, 0xFFFFC080, 0xFF400080, 0xFF004040,
	};

	/**
	 * Interface that an user of this class has to
	 * implement to be queried for the current state
	 * of effects.
	 */
	public interface StateProvider {
		/**
		 * Called back when the API needs current state of effect(s) for the
		 * requested effect(s).
		 *
		 * @param id ID of effect(s) to query the state.
		 *           The ID could be one of {@link DecoPaletteView#frontStateQueryId},
		 *           {@link DecoPaletteView#scrollQueryId}, or
		 *           {@link DecoPaletteView#blinkStateQueryId}.
		 *           The value {@link DecoPaletteView#stateDisabled} for
		 *           {@link DecoPaletteView#frontStateQueryId} disables the
		 *           image, horizontal line and background color items.
		 * @return Effects currently available.
		 */
		public int getEffectState(int id);
	}

	/**
	 * An interface that an user of this class has to
	 * implement to be notified on changes of effect.
	 */
	public interface PaletteListener {
		/**
		 * Called back when some effect has been selected, or with a null
		 * view when the palette is hidden.
		 *
		 * @param view View clicked by the user.
		 * @param flags Effect flag to describe the action.
		 * @param value Effect value.
		 */
		public void onItemSelected(View view, int flags, int value);
	}

	/**
	 * Context used only by the page builders, to get a LayoutInflater.
	 */
	private Context context = null;
	/**
	 * Both callbacks may stay null; every use below checks for null first.
	 */
	private PaletteListener paletteListener = null;
	/**
	 * When absent, each page builder treats the state as 0, so no item is disabled.
	 */
	private StateProvider stateProvider = null;

	public DecoPaletteView(final Context aContext) {

		this(aContext, null);

	}

	public DecoPaletteView(final Context aContext, final AttributeSet aAttrs) {

		super(aContext, aAttrs);
		context = aContext;

		// This runs before any StateProvider can be set, so the first front page reads state 0 and
		// leaves the image, horizontal line and background color items enabled.
		addFrontPalette();

	}

	/**
	 * Set a listener to be notified on changing effect style.
	 *
	 * @param listener Listener to be notified on changing effect style.
	 */
	public void setEffectListener(final PaletteListener listener) {

		paletteListener = listener;

	}

	/**
	 * Set a listener to query current state of effect(s).
	 *
	 * @param provider Listener to query current state of effect(s).
	 */
	public void setStateProvider(final StateProvider provider) {

		stateProvider = provider;

	}

	/**
	 * Update the layout corresponding to the specified orientation.
	 *
	 * @param newConfig New configuration.
	 */
	public void updateForOrientation(final Configuration newConfig) {

		// Portrait and landscape are the only orientations acted on. The current page is inflated
		// again only for the three tags tested below. Any other page is left as it is.
		do if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
				|| newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

			try {
				// getChildAt returns null when there is no child, and the cast expects a String
				// tag. Either failure ends in the empty catch, so the orientation change is then
				// ignored.
				final String tag = (String)getChildAt(0).getTag();
				if (R.toString("", 49).equals(tag)) {
					removeViewAt(0);
					addFrontPalette();
				}
				else if (StringTable.replace(-79, "").equals(tag)) {
					removeViewAt(0);
					addFrontColorPalette();
				}
				else if (R.toString("", 6).equals(tag)) {
					removeViewAt(0);
					addBgColorPalette();
				}
			} catch (final Throwable e) {
			}

		} while (false);
	}

	/**
	 * Handles only a back-key press while this view is visible. Depending on the tag of child 0,
	 * it either hides the palette or goes back to the front page. Either way the event counts as
	 * handled.
	 */
	@Override
	public boolean dispatchKeyEvent(final KeyEvent event) {

		boolean isDispatched = false;

		do {
			if (event.getAction() == KeyEvent.ACTION_DOWN && 
					event.getKeyCode() == KeyEvent.KEYCODE_BACK &&
					getVisibility() == View.VISIBLE) {
				try {
					final String tag = (String)getChildAt(0).getTag();
					if (R.toString("", 841).equals(tag)) {
						// Hiding goes through the override below, which also sends the listener
						// its null-view notification.
						setVisibility(View.GONE);
					}
					else {
						removeViewAt(0);
						addFrontPalette();
					}
					isDispatched = true;
					// Leaves the block early so that the default dispatch is skipped for a back
					// press this view has already handled.
					break;
				} catch (final Throwable e) {
					// On failure the event goes to the default dispatch.
				}
			}
			// Reached for every other key, and also when reading the current page throws, for
			// example when there is no child 0.
			isDispatched = super.dispatchKeyEvent(event);
		} while (false);

		return (isDispatched);

	}

	/**
	 * Showing the view always rebuilds the front page, so the StateProvider is asked again each
	 * time the palette opens. Hiding it tells the listener with a null view and zero flags and
	 * value.
	 */
	@Override
	public void setVisibility(final int visibility) {

		do if (visibility == View.VISIBLE) {

			// The count is 0 after a leaf click, because onClick removes the page before hiding.
			// In that case only a new front page is added.
			if (getChildCount() == 0) {
				addFrontPalette();
			}
			else {
				removeViewAt(0);
				addFrontPalette();
			}

		} while (false);

		// The front page is rebuilt before the visibility changes, so the view becomes visible
		// with its new content already in place.
		super.setVisibility(visibility);

		do if (visibility == View.GONE && paletteListener != null) {
			paletteListener.onItemSelected(null, 0, 0);
		} while (false);

	}

	/**
	 * Works in three stages. Navigation items swap the page and return at once. Leaf items set a
	 * nonzero flag and are reported immediately. Color cells leave flags at 0 and take the color
	 * path at the end. Any other view id is ignored.
	 */
	public void onClick(final View view) {

		int id = 0;
		int flags = 0;
		int value = 0;

		// For example, blink setting gives flags 0x1000 and value 1. Blink release gives flags
		// 0x1000 and value 0, so the value alone tells on from off for the same effect.
		do switch (id = view.getId()) {

		case R.id.jp_belsabex_android_mua_front_color_view:
			removeViewAt(0);
			addFrontColorPalette();
			return;
		case R.id.jp_belsabex_android_mua_front_bg_color_view:
			removeViewAt(0);
			addBgColorPalette();
			return;
		case R.id.jp_belsabex_android_mua_front_size_view:
			removeViewAt(0);
			addTextSizePalette();
			return;
		case R.id.jp_belsabex_android_mua_effect_blink_view:
			removeViewAt(0);
			addBlinkPalette();
			return;
		case R.id.jp_belsabex_android_mua_effect_scroll_view:
			removeViewAt(0);
			addScrollPalette();
			return;
		case R.id.jp_belsabex_android_mua_effect_swing_view:
			removeViewAt(0);
			addSwingPalette();
			return;
		case R.id.jp_belsabex_android_mua_effect_line_justify_view:
			removeViewAt(0);
			addLineJustifyPalette();
			return;
		case R.id.jp_belsabex_android_mua_text_size_small_view:
			flags = textSizeSmall;
			break;
		case R.id.jp_belsabex_android_mua_text_size_large_view:
			flags = textSizeLarge;
			break;
		case R.id.jp_belsabex_android_mua_text_size_medium_view:
			flags = textSizeMedium;
			break;
		case R.id.jp_belsabex_android_mua_effect_blink_setting_view:
			flags = blinkSettingFlag;
			value = settingOnFlag;
			break;
		case R.id.jp_belsabex_android_mua_effect_blink_release_view:
			flags = blinkSettingFlag;
			break;
		case R.id.jp_belsabex_android_mua_effect_scroll_telop_view:
			flags = scrollTelopFlag;
			value = settingOnFlag;
			break;
		case R.id.jp_belsabex_android_mua_effect_scroll_release_view:
			flags = scrollTelopFlag;
			break;
		case R.id.jp_belsabex_android_mua_effect_swing_swing_view:
			flags = swingFlag;
			value = settingOnFlag;
			break;
		case R.id.jp_belsabex_android_mua_effect_swing_release_view:
			flags = swingFlag;
			break;
		case R.id.jp_belsabex_android_mua_effect_line_justify_left_view:
			flags = justifyLeftFlag;
			break;
		case R.id.jp_belsabex_android_mua_effect_line_justify_center_view:
			flags = justifyCenterFlag;
			break;
		case R.id.jp_belsabex_android_mua_effect_line_justify_right_view:
			flags = justifyRightFlag;
			break;
		case R.id.jp_belsabex_android_mua_insert_image_view:
			flags = insertImageFlag;
			break;
		case R.id.jp_belsabex_android_mua_insert_hr_view:
			flags = insertHrFlag;
			break;
		case R.id.cm_layout_deco_palette_color_1:
		case R.id.cm_layout_deco_palette_color_2:
		case R.id.cm_layout_deco_palette_color_3:
		case R.id.cm_layout_deco_palette_color_4:
		case R.id.cm_layout_deco_palette_color_5:
		case R.id.cm_layout_deco_palette_color_6:
		case R.id.cm_layout_deco_palette_color_7:
		case R.id.cm_layout_deco_palette_color_8:
		case R.id.cm_layout_deco_palette_color_9:
		case R.id.cm_layout_deco_palette_color_10:
		case R.id.cm_layout_deco_palette_color_11:
		case R.id.cm_layout_deco_palette_color_12:
		case R.id.cm_layout_deco_palette_color_13:
		case R.id.cm_layout_deco_palette_color_14:
		case R.id.cm_layout_deco_palette_color_15:
		case R.id.cm_layout_deco_palette_color_16:
		case R.id.cm_layout_deco_palette_color_17:
		case R.id.cm_layout_deco_palette_color_18:
		case R.id.cm_layout_deco_palette_color_19:
		case R.id.cm_layout_deco_palette_color_20:
		case R.id.cm_layout_deco_palette_color_21:
		case R.id.cm_layout_deco_palette_color_22:
		case R.id.cm_layout_deco_palette_color_23:
		case R.id.cm_layout_deco_palette_color_24:
			break;
		default:
			return;
		} while (false);

		// Items other than colors notify the listener directly.
		do if (flags != 0) {
			if (paletteListener != null) {
				paletteListener.onItemSelected(view, flags, value);
			}
			// The page is removed first. setVisibility(GONE) does not add a page back, so the view
			// stays empty until it is next made visible. After a leaf selection the listener is
			// called twice: first with the selection, then with (null, 0, 0) from setVisibility.
			removeViewAt(0);
			setVisibility(View.GONE);
			return;
		} while (false);

		try {
			// With no listener, a color click only closes the palette.
			do if (paletteListener != null) {

				// Each color cell id maps to the same position in colorValues as in colorIds. For
				// example, color_6 gives colorValues[5] = 0xFFFF0000.
				do switch (id) {
				case R.id.cm_layout_deco_palette_color_1:
					value = colorValues[0];
					break;
				case R.id.cm_layout_deco_palette_color_2:
					value = colorValues[1];
					break;
				case R.id.cm_layout_deco_palette_color_3:
					value = colorValues[2];
					break;
				case R.id.cm_layout_deco_palette_color_4:
					value = colorValues[3];
					break;
				case R.id.cm_layout_deco_palette_color_5:
					value = colorValues[4];
					break;
				case R.id.cm_layout_deco_palette_color_6:
					value = colorValues[5];
					break;
				case R.id.cm_layout_deco_palette_color_7:
					value = colorValues[6];
					break;
				case R.id.cm_layout_deco_palette_color_8:
					value = colorValues[7];
					break;
				case R.id.cm_layout_deco_palette_color_9:
					value = colorValues[8];
					break;
				case R.id.cm_layout_deco_palette_color_10:
					value = colorValues[9];
					break;
				case R.id.cm_layout_deco_palette_color_11:
					value = colorValues[10];
					break;
				case R.id.cm_layout_deco_palette_color_12:
					value = colorValues[11];
					break;
				case R.id.cm_layout_deco_palette_color_13:
					value = colorValues[12];
					break;
				case R.id.cm_layout_deco_palette_color_14:
					value = colorValues[13];
					break;
				case R.id.cm_layout_deco_palette_color_15:
					value = colorValues[14];
					break;
				case R.id.cm_layout_deco_palette_color_16:
					value = colorValues[15];
					break;
				case R.id.cm_layout_deco_palette_color_17:
					value = colorValues[16];
					break;
				case R.id.cm_layout_deco_palette_color_18:
					value = colorValues[17];
					break;
				case R.id.cm_layout_deco_palette_color_19:
					value = colorValues[18];
					break;
				case R.id.cm_layout_deco_palette_color_20:
					value = colorValues[19];
					break;
				case R.id.cm_layout_deco_palette_color_21:
					value = colorValues[20];
					break;
				case R.id.cm_layout_deco_palette_color_22:
					value = colorValues[21];
					break;
				case R.id.cm_layout_deco_palette_color_23:
					value = colorValues[22];
					break;
				case R.id.cm_layout_deco_palette_color_24:
					value = colorValues[23];
					break;
				}
				while (false);

				do {
					// The same color page serves both front and background color, so the tag of
					// the shown page decides the flag. A match gives bgColorFlag (0x10); any other
					// tag gives 1.
					final String tag = (String)getChildAt(0).getTag();
					if (R.toString("", 5).equals(tag)) {
						flags = bgColorFlag;
					}
					else {
						flags = 1;
					}
				} while (false);

				paletteListener.onItemSelected(view, flags, value);
			} while (false);

			// Any throw on this path, including from the listener, lands in the empty catch. The
			// palette then stays visible on its current page.
			removeViewAt(0);
			setVisibility(View.GONE);
		} catch (final Throwable e) {
		}

	}

	/**
	 * Only gaining focus matters. The footer text on the current page is set to a hint for the
	 * focused front-page item. Pages with any other tag are left untouched.
	 */
	public void onFocusChange(final View view, final boolean hasFocus) {

		if (!hasFocus) return;

		do {

			final View footerView = getChildAt(0);
			final String footerTag = (String)footerView.getTag();
			if (StringTable.replace(1813, "").equals(footerTag)) {
				// Looks only inside child 0, so it finds the footer of the page that is showing.
				final TextView stringView = (TextView)footerView
					.findViewById(R.id.jp_belsabex_android_mua_footer_view);

				switch (view.getId()) {
				case R.id.jp_belsabex_android_mua_front_color_view:
					stringView.setText(R.string.jp_belsabex_android_mua_front_color_view_focus);
					break;
				case R.id.jp_belsabex_android_mua_front_bg_color_view:
					stringView.setText(R.string.jp_belsabex_android_mua_front_bg_color_view_focus);
					break;
				case R.id.jp_belsabex_android_mua_front_size_view:
					stringView.setText(R.string.jp_belsabex_android_mua_front_size_view_focus);
					break;
				case R.id.jp_belsabex_android_mua_effect_blink_view:
					stringView.setText(R.string.jp_belsabex_android_mua_effect_blink_view_focus);
					break;
				case R.id.jp_belsabex_android_mua_effect_scroll_view:
					stringView.setText(R.string.jp_belsabex_android_mua_effect_scroll_view_focus);
					break;
				case R.id.jp_belsabex_android_mua_effect_swing_view:
					stringView.setText(R.string.jp_belsabex_android_mua_effect_swing_view_focus);
					break;
				case R.id.jp_belsabex_android_mua_effect_line_justify_view:
					stringView.setText(R.string.jp_belsabex_android_mua_effect_line_justify_view_focus);
					break;
				case R.id.jp_belsabex_android_mua_insert_image_view:
					stringView.setText(R.string.jp_belsabex_android_mua_insert_image_view_focus);
					break;
				case R.id.jp_belsabex_android_mua_insert_hr_view:
					stringView.setText(R.string.jp_belsabex_android_mua_insert_hr_view_focus);
					break;
				}
			}
		} while (false);
	}

	/**
	 * Inflated with no parent, so addView supplies FrameLayout's default layout params. Every
	 * failure is swallowed, which can leave the page partly wired.
	 */
	private final void addFrontPalette() {

		try {
			final LayoutInflater inflater = LayoutInflater.from(context);
			final View paletteView = inflater.inflate(R.layout.jp_belsabex_android_mua_front, null);
			paletteView.findViewById(R.id.jp_belsabex_android_mua_front_color_view)
				.setFocusableInTouchMode(false);
			paletteView.setTag(R.toString("", 6));
			// Must come before the findViewById calls below. They search this view's own tree,
			// which now holds only the new page because the caller removed the old one.
			addView(paletteView);

			int state = 0;
			if (stateProvider != null) {
				// Queried after the page is added. Only a result exactly equal to stateDisabled
				// (1) disables items: 1 disables the image, horizontal line and background color
				// items, while 3 disables none, because the tests use equality.
				state = stateProvider.getEffectState(frontStateQueryId);
			}

			final View colorView = findViewById(R.id.jp_belsabex_android_mua_front_color_view);
			colorView.setOnClickListener(this);
			colorView.setOnFocusChangeListener(this);

			final View sizeView = findViewById(R.id.jp_belsabex_android_mua_front_size_view);
			sizeView.setOnClickListener(this);
			sizeView.setOnFocusChangeListener(this);

			final View blinkView = findViewById(R.id.jp_belsabex_android_mua_effect_blink_view);
			blinkView.setOnClickListener(this);
			blinkView.setOnFocusChangeListener(this);

			final View scrollView = findViewById(R.id.jp_belsabex_android_mua_effect_scroll_view);
			scrollView.setOnClickListener(this);
			scrollView.setOnFocusChangeListener(this);

			final View swingView = findViewById(R.id.jp_belsabex_android_mua_effect_swing_view);
			swingView.setOnClickListener(this);
			swingView.setOnFocusChangeListener(this);

			final View justifyView = findViewById(R.id.jp_belsabex_android_mua_effect_line_justify_view);
			justifyView.setOnClickListener(this);
			justifyView.setOnFocusChangeListener(this);

			final View imageView = findViewById(R.id.jp_belsabex_android_mua_insert_image_view);
			imageView.setOnClickListener(this);
			imageView.setOnFocusChangeListener(this);
			if (state == stateDisabled) {
				imageView.setEnabled(false);
			}

			final View hrView = findViewById(R.id.jp_belsabex_android_mua_insert_hr_view);
			hrView.setOnClickListener(this);
			hrView.setOnFocusChangeListener(this);
			if (state == stateDisabled) {
				hrView.setEnabled(false);
			}

			final View bgColorView = findViewById(R.id.jp_belsabex_android_mua_front_bg_color_view);
			bgColorView.setOnClickListener(this);
			bgColorView.setOnFocusChangeListener(this);
			if (state == stateDisabled) {
				bgColorView.setEnabled(false);
			}

		} catch (final Throwable e) {
		}
	}

	private final void addFrontColorPalette() {
		// Front text color and background color share one layout. Only the tag passed in differs,
		// and onClick and the orientation handler use it later.
		addColorPalette(StringTable.replace(3, ""));
	}

	private final void addBgColorPalette() {
		addColorPalette(R.toString("", 855));
	}

	/**
	 * Inflates the shared 24-cell color layout and tags it. The header text is replaced only when
	 * the tag matches the value tested below. Every cell in colorIds is then routed to onClick.
	 */
	private final void addColorPalette(final String aTag) {

		try {

			final LayoutInflater inflater = LayoutInflater.from(context);
			final View paletteView = inflater
					.inflate(R.layout.cm_layout_deco_palette_color_view, null);
			paletteView.setTag(aTag);
			if (R.toString("", 4).equals(aTag)) {
				final TextView headerView =
					(TextView)paletteView
					.findViewById(R.id.cm_layout_deco_palette_header_text);
				headerView.setText(R.string.bg_color_header);
			}
			addView(paletteView);

			// Cells are looked up after addView, for the same reason as in the front page builder.
			for (final int colorId : colorIds) {
				findViewById(colorId).setOnClickListener(this);
			}

		} catch (final Throwable e) {
		}
	}

	/**
	 * Text size needs no state query, so all three size items always start enabled.
	 */
	private final void addTextSizePalette() {

		try {
			final LayoutInflater inflater = LayoutInflater.from(context);
			final View textSizeView = inflater
					.inflate(R.layout.jp_belsabex_android_mua_text_size, null);
			textSizeView.setTag(StringTable.replace(138, ""));
			addView(textSizeView);

			final View smallView = findViewById(R.id.jp_belsabex_android_mua_text_size_small_view);
			smallView.setOnClickListener(this);

			final View mediumView = findViewById(R.id.jp_belsabex_android_mua_text_size_medium_view);
			mediumView.setOnClickListener(this);

			final View largeView = findViewById(R.id.jp_belsabex_android_mua_text_size_large_view);
			largeView.setOnClickListener(this);

		} catch (final Throwable e) {
		}
	}

	/**
	 * Only the release item depends on state. It stays enabled only when the blink query returns
	 * exactly blinkSettingFlag (0x1000). State 0, the value used without a provider, disables it,
	 * and so would 0x1000 combined with any other bit.
	 */
	private final void addBlinkPalette() {

		try {

			int state = 0;

			final LayoutInflater inflater = LayoutInflater.from(context);
			final View blinkView = inflater
					.inflate(R.layout.jp_belsabex_android_mua_effect_blink, null);
			blinkView.setTag(StringTable.replace(5, ""));
			addView(blinkView);

			if (stateProvider != null) {
				state = stateProvider.getEffectState(blinkStateQueryId);
			}

			final View settingView = findViewById(R.id.jp_belsabex_android_mua_effect_blink_setting_view);
			settingView.setOnClickListener(this);

			final View releaseView = findViewById(R.id.jp_belsabex_android_mua_effect_blink_release_view);
			releaseView.setOnClickListener(this);
			if (state != blinkSettingFlag) {
				releaseView.setEnabled(false);
			}

		} catch (final Throwable e) {
		}
	}

	/**
	 * Release stays enabled only when the scroll query returns exactly 0x4000 or 0x800. For
	 * example, 0x4800 disables it.
	 */
	private final void addScrollPalette() {

		try {

			int state = 0;

			final LayoutInflater inflater = LayoutInflater.from(context);
			final View telopView = inflater
					.inflate(R.layout.jp_belsabex_android_mua_effect_scroll, null);
			telopView.setTag(R.toString("", 6));
			addView(telopView);

			if (stateProvider != null) {
				state = stateProvider.getEffectState(scrollQueryId);
			}

			final View settingView = findViewById(R.id.jp_belsabex_android_mua_effect_scroll_telop_view);
			settingView.setOnClickListener(this);

			final View releaseView = findViewById(R.id.jp_belsabex_android_mua_effect_scroll_release_view);
			releaseView.setOnClickListener(this);
			if (state != scrollTelopFlag && state != releaseFlag) {
				releaseView.setEnabled(false);
			}

		} catch (final Throwable e) {
		}
	}

	/**
	 * Uses the same query id as the scroll page. Release stays enabled only for a result of
	 * exactly swingFlag (0x2000) or releaseFlag (0x800).
	 */
	private final void addSwingPalette() {

		try {
			int state = 0;

			final LayoutInflater inflater = LayoutInflater.from(context);
			final View telopView = inflater
					.inflate(R.layout.jp_belsabex_android_mua_effect_swing, null);
			telopView.setTag(StringTable.replace(3, ""));
			addView(telopView);

			if (stateProvider != null) {
				state = stateProvider.getEffectState(scrollQueryId);
			}

			final View settingView = findViewById(R.id.jp_belsabex_android_mua_effect_swing_swing_view);
			settingView.setOnClickListener(this);

			final View releaseView = findViewById(R.id.jp_belsabex_android_mua_effect_swing_release_view);
			releaseView.setOnClickListener(this);
			if (state != swingFlag && state != releaseFlag) {
				releaseView.setEnabled(false);
			}

		} catch (final Throwable e) {
		}
	}

	/**
	 * Justification has no state query, so the left, center and right items always start enabled.
	 */
	private final void addLineJustifyPalette() {

		try {
			final LayoutInflater inflater = LayoutInflater.from(context);
			final View telopView = inflater
					.inflate(R.layout.jp_belsabex_android_mua_effect_line_justify, null);
			telopView.setTag(StringTable.replace(741, ""));
			addView(telopView);

			final View leftView = findViewById(R.id.jp_belsabex_android_mua_effect_line_justify_left_view);
			leftView.setOnClickListener(this);

			final View centerView =
				findViewById(R.id.jp_belsabex_android_mua_effect_line_justify_center_view);
			centerView.setOnClickListener(this);

			final View rightView =
				findViewById(R.id.jp_belsabex_android_mua_effect_line_justify_right_view);
			rightView.setOnClickListener(this);

		} catch (final Throwable e) {
		}
	}

}
