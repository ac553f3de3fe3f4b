/*
 * Holds the default values that CarrierOption inherits or hides with constants of the same name;
 * being package-private, it is visible only inside this package.
 */
package jp.belsabex.android.mua.view.dependent;

/**
 * CarrierOptionの既定値
 */
interface CarrierOptionBase {

	/**
	 * CarrierOption does not redeclare this, so it also reads as null through CarrierOption.
	 */
	String CARRIER_PLACEHOLDER = null;

	/** HTML編集時に使用される各種タグのサポート有無 */
	interface HtmlComposeTagSupportBase {
		final boolean TAG_BOLD = true;
		final boolean TAG_ITALIC = true;
		final boolean ATTR_FONT_FACE = true;
		final boolean ATTR_BODY_BACKGROUND = true;
		final boolean ATTR_HR_WIDTH = false;
		final boolean ATTR_HR_SIZE = false;
		final boolean ATTR_MARQUEE_DIRECTION = true;
		final boolean ATTR_HR_ALIGN = false;
	}
}
