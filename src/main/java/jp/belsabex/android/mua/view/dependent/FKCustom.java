/*
 * Declares the per-environment hooks held in Dependent.fkCustom: byte-level repair and charset
 * detection for raw bytes, WebView settings lookups that take an Android Context, and tab
 * replacement in strings.
 */
package jp.belsabex.android.mua.view.dependent;

import android.content.Context;
import android.webkit.WebSettings;

/**
 * 環境毎の独自処理
 */
public interface FKCustom{
	byte[] repairEndEscapeBytes(byte[] buf);
	String findCharsetFromBytes(byte[] buffer, String defCharset);
	int getWebviewLoadsExternalUrl(Context cont);
	boolean getWebviewSupportSingleColumn();
	WebSettings.TextSize getWebviewTextSize(Context cont);
	String getTabReplacedString(String source, String replacement);
}
