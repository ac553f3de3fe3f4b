/*
 * Shows mail bodies inside an Android WebView while fulfilling the HtmlView contract, and leaves
 * most HtmlView features as no-ops. The constructor puts a WebView into this view's first child
 * slot. Later calls for scrolling, paging, focus, listeners, id and visibility are forwarded to
 * that WebView. setMessage is the main path: it takes the text from a TextContent, or from the
 * best text part of a multipart found by the recursive findTextPart. isSafeCharset decides whether
 * readText's charset detection is needed. Plain text is wrapped into escaped HTML and the result
 * is loaded into the WebView, and in HTML mode a #RRGGBB background colour from the HTML is copied
 * onto the WebView.
 */
package jp.belsabex.android.mua.compat.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;

import jp.belsabex.android.mua.Content;
import jp.belsabex.android.mua.MessagingException;
import jp.belsabex.android.mua.Multipart;
import jp.belsabex.android.mua.Part;
import jp.belsabex.android.mua.compat.util.Html;
import jp.belsabex.android.mua.compat.view.util.AnnotationUtils;
import jp.belsabex.android.mua.mime.BinaryContent;
import jp.belsabex.android.mua.mime.MimeMultipart;
import jp.belsabex.android.mua.mime.TextContent;

/**
 * 画面の一部としてWebViewを表示するクラス。<br>
 * HTMLの解析/描画を行うコンポーネント間の共通インターフェースに対応する。
 */
public final class WrapWebView extends HtmlView
{
	/** WebViewコンポーネント */
	protected WebView webView;
	
	/**
	 * WrapWebViewのコンストラクタ。<br>
	 * @param context Context
	 */
	public WrapWebView(Context context)
	{
		// The attribute set is null, and the child at index 0 read below is whatever the
		// superclass constructor has set up by the time it returns.
		super(context, null);
		
		/* ラップするWebViewを生成する */
		webView = new WebView(context);
		
		/* 本コンポーネントから定義されている最初の小要素を取得する */
		View content = getChildAt(0);
		// When that child is a container, only its children are replaced by the WebView, so the
		// container stays in place. Otherwise the child itself is removed and the WebView is
		// appended as a direct child of this view.
		if (content instanceof ViewGroup)
		{
			ViewGroup group = (ViewGroup) content;
			group.removeAllViews();
			group.addView(webView);
		}
		else
		{
			removeViewAt(0);
			addView(webView);
		}
		
		/* フォーカスを取得可能にする */
		webView.setFocusable(true);
		// The WebView is made focusable before focus is requested, because requestFocus does
		// nothing on a view that is not focusable.
		webView.requestFocus();
	}
	
	/*
	 * @see android.view.ViewGroup#onLayout(boolean, int, int, int, int)
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		// webView is null until the constructor assigns it. A layout pass or overridden setter
		// reached during the superclass constructor is therefore ignored instead of throwing, and
		// the same guard is used by every forwarding method below.
		if (webView != null)
		{
			// Parent coordinates become a size placed at this view's origin: for l=10, t=20,
			// r=330, b=500 the WebView is laid out from 0,0 to 320,480.
			webView.layout(0, 0, r - l, b - t);
		}
	}
	
	/*
	 * @see jp.belsabex.android.mua.compat.view.HtmlView#copy()
	 */
	@Override
	public CopyBuffer copy()
	{
		/* サポートされていない機能 */
		return null;
	}
	
	/*
	 * @see jp.belsabex.android.mua.compat.view.HtmlView#copyAll()
	 */
	@Override
	public CopyBuffer copyAll()
	{
		/* サポートされていない機能 */
		return null;
	}
	
	/*
	 * @see jp.belsabex.android.mua.compat.view.HtmlView#startSelect()
	 */
	@Override
	public void startSelect()
	{
		/* サポートされていない機能 */
	}
	
	/*
	 * @see jp.belsabex.android.mua.compat.view.HtmlView#endSelect()
	 */
	@Override
	public void endSelect()
	{
		/* サポートされていない機能 */
	}
	
	/*
	 * @see jp.belsabex.android.mua.compat.view.HtmlView#isSelect()
	 */
	@Override
	public boolean isSelect()
	{
		/* サポートされていない機能 */
		return false;
	}
	
	/*
	 * @see jp.belsabex.android.mua.compat.view.HtmlView#getDisplayFontSize()
	 */
	@Override
	public int getDisplayFontSize()
	{
		/* サポートされていない機能 */
		return 0;
	}
	
	/*
	 * @see jp.belsabex.android.mua.compat.view.HtmlView#enableExifOrientationTag(
	 *        boolean)
	 */
	@Override
	public void enableExifOrientationTag(boolean enable)
	{
		/* サポートされていない機能 */
	}
	
	/*
	 * @see jp.belsabex.android.mua.compat.view.HtmlView#setDefaultFontSize()
	 */
	@Override
	public void setDefaultFontSize()
	{
		/* サポートされていない機能 */
	}
	
	/*
	 * @see jp.belsabex.android.mua.compat.view.HtmlView#setDisplayFontSize(int)
	 */
	@Override
	public void setDisplayFontSize(int sizeOption)
	{
		/* サポートされていない機能 */
	}
	
	/*
	 * @see jp.belsabex.android.mua.compat.view.HtmlView#getState()
	 */
	@Override
	public int getState()
	{
		/* 常に同じ状態値を返す */
		return 4;
	}
	
	/*
	 * @see jp.belsabex.android.mua.compat.view.HtmlView#setVerticalScrollBarEnabled(
	 *        boolean)
	 */
	@Override
	public void setVerticalScrollBarEnabled(boolean enabled)
	{
		// Only the WebView's scroll bars change; this wrapper's own scroll bar settings are left
		// as they are.
		if (webView != null)
		{
			webView.setVerticalScrollBarEnabled(enabled);
		}
	}
	
	/*
	 * @see jp.belsabex.android.mua.compat.view.HtmlView#setHorizontalScrollBarEnabled(
	 *        boolean)
	 */
	@Override
	public void setHorizontalScrollBarEnabled(boolean enabled)
	{
		if (webView != null)
		{
			webView.setHorizontalScrollBarEnabled(enabled);
		}
	}
	
	/*
	 * @see jp.belsabex.android.mua.compat.view.HtmlView#setQuotationProperty(
	 *        java.lang.String, int[])
	 */
	@Override
	public void setQuotationProperty(String startMark, int[] colorList)
	{
		/* サポートされていない機能 */
	}
	
	/*
	 * @see jp.belsabex.android.mua.compat.view.HtmlView#backupCurrentInstance()
	 */
	@Override
	public Object backupCurrentInstance()
	{
		/* サポートされていない機能 */
		return null;
	}
	
	/*
	 * @see jp.belsabex.android.mua.compat.view.HtmlView#restoreSavedInstance(
	 *        java.lang.Object, jp.belsabex.android.mua.compat.view.HtmlViewListener)
	 */
	@Override
	public void restoreSavedInstance(Object backupInstance,
	                                 HtmlViewListener listener)
	{
		/* サポートされていない機能 */
	}
	
	/*
	 * @see jp.belsabex.android.mua.compat.view.HtmlView#setHeaderHtml(java.lang.String)
	 */
	@Override
	public void setHeaderHtml(String html)
	{
		/* サポートされていない機能 */
	}
	
	/*
	 * @see jp.belsabex.android.mua.compat.view.HtmlView#setHeader(
	 *        java.lang.String, java.lang.String)
	 */
	@Override
	public void setHeader(String id, String text)
	{
		/* サポートされていない機能 */
	}
	
	/*
	 * @see jp.belsabex.android.mua.compat.view.HtmlView#setHeaderResource(
	 *        java.lang.String, int)
	 */
	@Override
	public void setHeaderResource(String id, int baseApi)
	{
		/* サポートされていない機能 */
	}
	
	/*
	 * @see jp.belsabex.android.mua.compat.view.HtmlView#setHeaderResource(
	 *        java.lang.String, byte[])
	 */
	@Override
	public void setHeaderResource(String id, byte[] data)
	{
		/* サポートされていない機能 */
	}
	
	/*
	 * @see jp.belsabex.android.mua.compat.view.HtmlView#setFooterHtml(java.lang.String)
	 */
	@Override
	public void setFooterHtml(String html)
	{
		/* サポートされていない機能 */
	}
	
	/*
	 * @see jp.belsabex.android.mua.compat.view.HtmlView#setFooter(
	 *        java.lang.String, java.lang.String)
	 */
	@Override
	public void setFooter(String id, String text)
	{
		/* サポートされていない機能 */
	}
	
	/*
	 * @see jp.belsabex.android.mua.compat.view.HtmlView#setFooterResource(
	 *        java.lang.String, int)
	 */
	@Override
	public void setFooterResource(String id, int baseApi)
	{
		/* サポートされていない機能 */
	}
	
	/*
	 * @see jp.belsabex.android.mua.compat.view.HtmlView#setFooterResource(
	 *        java.lang.String, byte[])
	 */
	@Override
	public void setFooterResource(String id, byte[] data)
	{
		/* サポートされていない機能 */
	}
	
	/*
	 * @see jp.belsabex.android.mua.compat.view.HtmlView#changeCharset(java.lang.String)
	 */
	@Override
	public void changeCharset(String charsetName) throws UnsupportedCharsetException
	{
		/* サポートされていない機能 */
	}
	
	/*
	 * @see jp.belsabex.android.mua.compat.view.HtmlView#enableHtmlTAGFocus(
	 *        int, boolean)
	 */
	@Override
	public void enableHtmlTAGFocus(int tagId, boolean enableFocus)
	{
		/* サポートされていない機能 */
	}
	
	/*
	 * @see jp.belsabex.android.mua.compat.view.HtmlView#enableSchemeFocus(
	 *        int, boolean)
	 */
	@Override
	public void enableSchemeFocus(int tagId, boolean enableFocus)
	{
		/* サポートされていない機能 */
	}
	
	/*
	 * @see jp.belsabex.android.mua.compat.view.HtmlView#getCurrentScrollPositionX()
	 */
	@Override
	public int getCurrentScrollPositionX()
	{
		// Scroll offsets are those of the WebView's content, and they read as 0 before the WebView
		// exists.
		return (webView != null)? webView.getScrollX(): 0;
	}
	
	/*
	 * @see jp.belsabex.android.mua.compat.view.HtmlView#getCurrentScrollPositionY()
	 */
	@Override
	public int getCurrentScrollPositionY()
	{
		return (webView != null)? webView.getScrollY(): 0;
	}
	
	/*
	 * @see jp.belsabex.android.mua.compat.view.HtmlView#getPageWidth()
	 */
	@Override
	public int getPageWidth()
	{
		// Width and height are the WebView's size on screen, not the length of the loaded
		// document.
		return (webView != null)? webView.getWidth(): 0;
	}
	
	/*
	 * @see jp.belsabex.android.mua.compat.view.HtmlView#getPageHeight()
	 */
	@Override
	public int getPageHeight()
	{
		return (webView != null)? webView.getHeight(): 0;
	}
	
	/*
	 * @see jp.belsabex.android.mua.compat.view.HtmlView#highlightText(java.lang.String)
	 */
	@Override
	public void highlightText(String text)
	{
		/* サポートされていない機能 */
	}
	
	/*
	 * @see jp.belsabex.android.mua.compat.view.HtmlView#showBGSoundIcon(boolean)
	 */
	@Override
	public void showBGSoundIcon(boolean show)
	{
		/* サポートされていない機能 */
	}
	
	/*
	 * @see jp.belsabex.android.mua.compat.view.HtmlView#showBGImageIcon(boolean)
	 */
	@Override
	public void showBGImageIcon(boolean show)
	{
		/* サポートされていない機能 */
	}
	
	/*
	 * @see jp.belsabex.android.mua.compat.view.HtmlView#playBGSound(int, int)
	 */
	@Override
	public void playBGSound(int loop, int volume)
	{
		/* サポートされていない機能 */
	}
	
	/*
	 * @see jp.belsabex.android.mua.compat.view.HtmlView#stopBGSound()
	 */
	@Override
	public void stopBGSound()
	{
		/* サポートされていない機能 */
	}
	
	/*
	 * @see jp.belsabex.android.mua.compat.view.HtmlView#isBGSoundExists()
	 */
	@Override
	public boolean isBGSoundExists()
	{
		/* サポートされていない機能 */
		return false;
	}
	
	/*
	 * @see jp.belsabex.android.mua.compat.view.HtmlView#scrollTo(int, int)
	 */
	@Override
	public void scrollTo(int x, int y)
	{
		// View.scrollTo is overridden, so the WebView's content scrolls instead of this wrapper
		// shifting its children.
		if (webView != null)
		{
			webView.scrollTo(x, y);
		}
	}
	
	/*
	 * @see jp.belsabex.android.mua.compat.view.HtmlView#setMessage(
	 *        jp.belsabex.android.mua.Content, int, java.lang.String)
	 */
	@Override
	public void setMessage(Content content, int mode, String convertCharset)
		throws MailViewException
	{
		/* パラメータのチェック (0:HTMLモード、1:テキストモード) */
		if ((mode != 0) && (mode != 1))
		{
			// The check runs before any content is read, so a bad mode leaves the WebView showing
			// its current page.
			throw new IllegalArgumentException();
		}
		
		/* 変換不要文字コードか否か */
		boolean safeCharset = isSafeCharset(convertCharset);
		
		/* コンテントのデータを取り出す */
		/* 本文がテキストコンテントか否か */
		boolean textContent = false;
		// text stays empty when content is null or is neither TextContent nor Multipart. The
		// length check below then skips loading, so the WebView keeps what it showed before.
		String text = "";
		if (content != null)
		{
			// For a single TextContent, the caller's convertCharset decides decoding. "Shift_JIS"
			// lowercases to a listed name, so getText is used. "Windows-1252" or null sends the
			// raw bytes through readText's detection instead.
			if (content instanceof TextContent)
			{
				/************************************************/
				/* メール本文がテキストコンテントの場合、取り出す */
				/************************************************/
				
				textContent = true;
				// This catch swallows every failure, including the MailViewException from
				// readText, so a body that fails to decode leaves text empty and nothing is
				// loaded.
				try
				{
					/* コンテントのデータを取り出す */
					if (!safeCharset)
					{
						/* コンテントのデータをパースする文字コードへ
						   変換する */
						text = readText((TextContent)content);
					}
					else
					{
						/* 変換不要の場合、デフォルトの文字コードで
						   パースする */
						try
						{
							text = ((TextContent)content).getText();
						}
						catch (MessagingException e)
						{
							// A getText failure gives an empty body here instead of an error.
							text = "";
						}
					}
				}
				catch (Throwable t)
				{
				}
			}
			else if (content instanceof Multipart)
			{
				/***************************************************/
				/* メール本文がマルチパートの場合、格納するパートを
				   探す */
				/***************************************************/
				
				Part text_content = null;
				// In the multipart path, the charset of the chosen part, not convertCharset,
				// decides decoding. It stays null when no text part is found, and that routes
				// decoding through readText.
				String text_content_charset = null;
				Content tmp_text_content = null;
				try
				{
					/* 格納するパートを検索する */
					MimeMultipart multi = (MimeMultipart)content;
					// Top-level parts are scanned in order. The last text candidate seen is kept,
					// and the loop stops at the first part of the preferred type. For a plain part
					// followed by an HTML part, mode 0 ends on the HTML part and mode 1 stops at
					// the plain one.
					int count = multi.getCount();
					for (int index = 0; index < count; ++index)
					{
						/* パートが格納部分か否かを確認する */
						Part part = findTextPart(multi.getBodyPart(index),
						                         mode);
						
						/* パートが格納部分か否かをチェックする */
						if (part != null)
						{
							if (part.isMimeType("text/plain") ||
							    part.isMimeType("text/html"))
							{
								/* パートはテキストのパートなので、
								   格納先の候補となる */
								
								text_content_charset = part.getCharset();
								text_content = part;
								
								/* 希望のパートタイプに一致するパートは
								   格納先となるので、それを優先する */
								if ((part.isMimeType("text/plain") &&
								     (mode == 1)) ||
								    (part.isMimeType("text/html") && 
								     (mode == 0)))
								{
									/* 希望のタイプなので、これで
									   検索を終える */
									break;
								}
							}
						}
					}
					
					// textContent records whether the chosen part is plain text. In HTML mode this
					// decides whether the body is escaped or treated as markup.
					if (text_content != null)
					{
						/* パートが対象パートだったので、コンテント
						   データを取り出す */
						tmp_text_content = text_content.getContent();
						textContent = text_content.isMimeType("text/plain");
					}
				}
				catch (Throwable t)
				{
					/* 検索中にエラーが発生した場合、処理を進める
					   ために、空のコンテントを生成して格納する */
					tmp_text_content = new TextContent("");
				}
				
				// Only a TextContent payload is decoded. A null or other content type leaves text
				// empty, so nothing is displayed.
				if ((tmp_text_content != null) &&
				    (tmp_text_content instanceof TextContent))
				{
					/************************************************/
					/* コンテントのデータを取り出す */
					/************************************************/
					
					boolean safe_charset =
						isSafeCharset(text_content_charset);
					// A MailViewException is passed on to the caller here. Any other failure is
					// swallowed and leaves text empty.
					try
					{
						if (!safe_charset)
						{
							/* コンテントのデータを
							   パースする文字コードへ
							   変更する */
							text = readText((TextContent)tmp_text_content);
						}
						else
						{
							/* 変換不要の場合、デフォルトの文字コードで
							   パースする */
							try
							{
								text =
									((TextContent)tmp_text_content).getText();
							}
							catch (MessagingException e)
							{
								// The enclosing catch passes this exception on to the caller.
								throw new MailViewException(e);
							}
						}
					}
					catch (MailViewException e)
					{
						throw e;
					}
					catch (Throwable t)
					{
					}
				}
			}
		}
		
		// Loading happens only for non-empty text. mode has already been limited to 0 or 1, so the
		// switch needs no default.
		if ((text != null) && (text.length() > 0))
		{
			/**********************************/
			/* 取り出したテキストをWebViewで表示 */
			/**********************************/
			
			switch (mode)
			{
				// For a plain-text body or part in HTML mode, the text is escaped and wrapped like
				// text mode. CRLF is replaced before lone CR and LF, so a CRLF line break becomes
				// one <br>, not two.
				case 0:
				{
					/* HTMLモードの場合 */
					
					if (textContent)
					{
						/* 記述内容がテキストコンテントの場合、HTML表示
						   するようにHTMLタグ記述に変更する */
						text = "<html><body>" +
						       TextUtils.htmlEncode(text).
						            replaceAll("\r\n", "<br>").
						            replaceAll("\r", "<br>").
						            replaceAll("\n", "<br>") +
						       "</body></html>";
					}
					else
					{
						/**************************************************/
						/* HTMLから取得した背景色を設定する */
						/**************************************************/
						
						/* レンダリングクラス生成 */
						Html html = new Html();
						
						/* ソースをセットする */
						html.setSource(text.getBytes());
						
						/* ソースを解析する */
						int first_parse_result = html.startPreParse(null);
						
						/* 背景色取得 */
						String bgcolor_str = null;
						// The HTML source was handed to Html as bytes in the platform default
						// charset. The background colour is read only when startPreParse returns
						// 2; any other result leaves bgcolor_str null and the WebView background
						// unchanged.
						if (2 == first_parse_result)
						{
							bgcolor_str = html.getBGColor();
						}
						
						if (bgcolor_str != null)
						{
							int bgcolor_len = bgcolor_str.length();
							// Only a seven-character value, "#" plus six hex digits, is applied;
							// any other length is ignored.
							if (bgcolor_len == 7)
							{
								/* "#RRGGBB"形式の色を不透明にして設定する */
								int bgcolor = parseColor(bgcolor_str.substring(1));
								// Subtracting 0x01000000 from a 24-bit value wraps around and
								// fills the alpha byte. For "#336699", parseColor gives 0x00336699
								// and the result is 0xFF336699, an opaque colour.
								webView.setBackgroundColor(bgcolor - 0x01000000);
							}
						}
					}
					
					/* HTMLを表示する */
					webView.loadDataWithBaseURL(null, text, "text/html", "UTF-8", null);
					break;
				}
				
				// Text mode escapes every body the same way, HTML parts included, so markup shows
				// as source text: "<b>x</b>\n" becomes "&lt;b&gt;x&lt;/b&gt;<br>".
				case 1:
				{
					/* テキストモードの場合 */
					
					/* HTMLタグ記述に変更する */
					text = "<html><body>" +
					       TextUtils.htmlEncode(text).
					            replaceAll("\r\n", "<br>").
					            replaceAll("\r", "<br>").
					            replaceAll("\n", "<br>") +
					       "</body></html>";
					
					/* テキストを表示する */
					webView.loadDataWithBaseURL(null, text, "text/html", "UTF-8", null);
					break;
				}
			}
		}
	}
	
	/**
	 * 16進6桁の色文字列を数値に変換する。<br>
	 * @param colorStr String 色文字列("RRGGBB")<br>
	 * @return int 色の値
	 */
	private int parseColor(String colorStr)
	{
		// Exactly six characters are read, since the caller strips the leading "#". Each hex digit
		// is shifted into its nibble, most significant first: "336699" gives 3<<20 + 3<<16 + 6<<12
		// + 6<<8 + 9<<4 + 9, which is 0x336699.
		char[] cs = colorStr.toCharArray();
		int result = 0;
		result += Character.digit(cs[0], 16) << 20;
		result += Character.digit(cs[1], 16) << 16;
		result += Character.digit(cs[2], 16) << 12;
		result += Character.digit(cs[3], 16) << 8;
		result += Character.digit(cs[4], 16) << 4;
		result += Character.digit(cs[5], 16);
		return result;
	}
	
	/**
	 * 変換不要の文字コードかを判定する。<br>
	 * @param charset String 文字コード<br>
	 * @return boolean true:変換不要/false:変換必要
	 */
	private boolean isSafeCharset(String charset)
	{
		// The name is lowercased before comparing, so "UTF-8" and "utf-8" both count as needing no
		// conversion. null counts as needing conversion, which sends the body through readText's
		// detection.
		if (charset != null)
		{
			/* 小文字に変更 */
			charset = charset.toLowerCase();
			
			/* 変換不要の文字コードか否かを判定 */
			return (charset.equals("us-ascii") ||
			        charset.equals("iso-2022-jp") ||
			        charset.equals("utf-8") ||
			        charset.equals("euc-jp") ||
			        charset.equals("shift_jis"));
		}
		
		return false;
	}
	
	/**
	 * 文字/文字コードを取り出す。<br>
	 * @param textContent 文字を取り出すコンテント<br>
	 * @return 文字
	 */
	private String readText(TextContent textContent) throws MailViewException
	{
		// result stays null only when textContent is null; otherwise it ends as the decoded string
		// or an empty string.
		String result = null;
		
		if (textContent != null)
		{
			// The whole body is copied into memory one byte at a time, so that charset detection
			// is given the complete byte array.
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			InputStream in = null;
			try
			{
				in = textContent.getInputStream();
				int c;
				while ((c = in.read()) != -1)
				{
					/* ByteArrayOutputStreamに書き込む */
					data.write(c);
				}
			}
			catch (Exception e)
			{
				// A read failure is wrapped in MailViewException. The finally block still closes
				// the stream before the exception leaves, and a failure while closing is ignored.
				throw new MailViewException(e);
			}
			finally
			{
				if (in != null)
				{
					try
					{
						in.close();
					}
					catch (IOException e)
					{
					}
				}
			}
			
			byte[] readData = data.toByteArray();
			if (readData != null)
			{
				/* 文字コードを解析する */
				String encoding = AnnotationUtils.analyseCharset(readData);
				
				/* 解析した文字コードで文字列を生成する */
				try
				{
					// The detected encoding name is used as it is. If the platform does not
					// support it, the body becomes empty instead of raising an error.
					result = new String(readData, encoding);
				}
				catch (UnsupportedEncodingException e)
				{
					result = "";
				}
			}
			else
			{
				result = "";
			}
		}
		
		return result;
	}
	
	/*
	 * @see jp.belsabex.android.mua.compat.view.HtmlView#update(boolean)
	 */
	@Override
	public void update(boolean forceStream)
	{
		/* サポートされていない機能 */
	}
	
	/*
	 * @see jp.belsabex.android.mua.compat.view.HtmlView#expandInlineImage(int, boolean)
	 */
	@Override
	public void expandInlineImage(int imageNumber, boolean repeat)
	{
		/* サポートされていない機能 */
	}
	
	/*
	 * @see jp.belsabex.android.mua.compat.view.HtmlView#pageUp()
	 */
	@Override
	public void pageUp()
	{
		if (webView != null)
		{
			// false scrolls by one page. pageTop and pageBottom below pass true to jump to the top
			// or bottom of the page.
			webView.pageUp(false);
		}
	}
	
	/*
	 * @see jp.belsabex.android.mua.compat.view.HtmlView#pageDown()
	 */
	@Override
	public void pageDown()
	{
		if (webView != null)
		{
			webView.pageDown(false);
		}
	}
	
	/*
	 * @see jp.belsabex.android.mua.compat.view.HtmlView#pageTop()
	 */
	@Override
	public void pageTop()
	{
		if (webView != null)
		{
			webView.pageUp(true);
		}
	}
	
	/*
	 * @see jp.belsabex.android.mua.compat.view.HtmlView#pageBottom()
	 */
	@Override
	public void pageBottom()
	{
		if (webView != null)
		{
			webView.pageDown(true);
		}
	}
	
	/*
	 * @see jp.belsabex.android.mua.compat.view.HtmlView#setHtmlViewListener(
	 *        jp.belsabex.android.mua.compat.view.HtmlViewListener)
	 */
	@Override
	public void setHtmlViewListener(HtmlViewListener l)
	{
		/* サポートされていない機能 */
	}
	
	/*
	 * @see jp.belsabex.android.mua.compat.view.HtmlView#startAnimation()
	 */
	@Override
	public void startAnimation()
	{
		/* サポートされていない機能 */
	}
	
	/*
	 * @see jp.belsabex.android.mua.compat.view.HtmlView#stopAnimation()
	 */
	@Override
	public void stopAnimation()
	{
		/* サポートされていない機能 */
	}
	
	/*
	 * @see jp.belsabex.android.mua.compat.view.HtmlView#setSizeLimitation(
	 *        int, int, int, int, int, int)
	 */
	@Override
	public void setSizeLimitation(int maxPictureSize, int maxInputData,
	                              int maxLines, int maxLength,
	                              int maxLineLength, int maxCursorMovement)
	{
		/* サポートされていない機能 */
	}
	
	/*
	 * @see jp.belsabex.android.mua.compat.view.HtmlView#showInputMethodPicker()
	 */
	@Override
	public void showInputMethodPicker()
	{
		/* サポートされていない機能 */
	}
	
	/*
	 * @see jp.belsabex.android.mua.compat.view.HtmlView#setCopyBufferSizeLimitation(
	 *        int, int, int, int)
	 */
	@Override
	public void setCopyBufferSizeLimitation(int maxCharCount, int maxDataSize,
	                                        int maxLines, int maxLineChar)
	{
		/* サポートされていない機能 */
	}
	
	/*
	 * @see jp.belsabex.android.mua.compat.view.HtmlView#enableAutoCut(
	 *        boolean)
	 */
	@Override
	public void enableAutoCut(boolean autoCut)
	{
		/* サポートされていない機能 */
	}
	
	/*
	 * @see jp.belsabex.android.mua.compat.view.HtmlView#setCharsetOption(java.lang.String)
	 */
	@Override
	public void setCharsetOption(String charsetInfo)
	{
		/* サポートされていない機能 */
	}
	
	/*
	 * @see jp.belsabex.android.mua.compat.view.HtmlView#hasFocus()
	 */
	@Override
	public boolean hasFocus()
	{
		// Focus is reported for the WebView, which is the view made focusable and given focus in
		// the constructor.
		return (webView != null)? webView.hasFocus(): false;
	}
	
	/**
	 * WebView#setFocusableを呼び出す。<br>
	 * @param focusable boolean フォーカス指定
	 */
	@Override
	public void setFocusable(boolean focusable)
	{
		// Focus settings go to the WebView; this wrapper's own focusable flag is not changed by
		// these calls.
		if (webView != null)
		{
			webView.setFocusable(focusable);
		}
	}
	
	/**
	 * WebView#setFocusableInTouchModeを呼び出す。<br>
	 * @param focusable boolean タッチ中フォーカス指定
	 */
	@Override
	public void setFocusableInTouchMode(boolean focusable)
	{
		if (webView != null)
		{
			webView.setFocusableInTouchMode(focusable);
		}
	}
	
	/**
	 * WebView.setNextFocusDownIdを呼び出す。<br>
	 * @param nextFocusDownId int 次のフォーカス先のID
	 */
	@Override
	public void setNextFocusDownId(int nextFocusDownId)
	{
		if (webView != null)
		{
			webView.setNextFocusDownId(nextFocusDownId);
		}
	}
	
	/**
	 * WebView.setNextFocusLeftIdを呼び出す。<br>
	 * @param nextFocusLeftId int 次のフォーカス先のID
	 */
	@Override
	public void setNextFocusLeftId(int nextFocusLeftId)
	{
		if (webView != null)
		{
			webView.setNextFocusLeftId(nextFocusLeftId);
		}
	}
	
	/**
	 * WebView.setNextFocusRightIdを呼び出す。<br>
	 * @param nextFocusRightId int 次のフォーカス先のID
	 */
	@Override
	public void setNextFocusRightId(int nextFocusRightId)
	{
		if (webView != null)
		{
			webView.setNextFocusRightId(nextFocusRightId);
		}
	}
	
	/**
	 * WebView.setNextFocusUpIdを呼び出す。<br>
	 * @param nextFocusUpId int 次のフォーカス先のID
	 */
	@Override
	public void setNextFocusUpId(int nextFocusUpId)
	{
		if (webView != null)
		{
			webView.setNextFocusUpId(nextFocusUpId);
		}
	}
	
	/**
	 * WebView.setVisibilityを呼び出す。<br>
	 * @param visibility int 表示状態
	 */
	@Override
	public void setVisibility(int visibility)
	{
		// Visibility is applied only to the WebView, and getVisibility reads it back from there,
		// so setter and getter agree while this wrapper's own visibility is unchanged.
		if (webView != null)
		{
			webView.setVisibility(visibility);
		}
	}
	
	/**
	 * WebView.setOnFocusChangeListenerを呼び出す。<br>
	 * @param l OnFocusChangeListener リスナ
	 */
	@Override
	public void setOnFocusChangeListener(
		OnFocusChangeListener l)
	{
		// Listeners are attached to the WebView, so they receive that view's focus, key, touch and
		// click events.
		if (webView != null)
		{
			webView.setOnFocusChangeListener(l);
		}
	}
	
	/**
	 * WebView.setOnKeyListenerを呼び出す。<br>
	 * @param l OnKeyListener リスナ
	 */
	@Override
	public void setOnKeyListener(
		OnKeyListener l)
	{
		if (webView != null)
		{
			webView.setOnKeyListener(l);
		}
	}
	
	/**
	 * WebView.setOnTouchListenerを呼び出す。<br>
	 * @param l OnTouchListener リスナ
	 */
	@Override
	public void setOnTouchListener(
		OnTouchListener l)
	{
		if (webView != null)
		{
			webView.setOnTouchListener(l);
		}
	}
	
	/*
	 * @see android.view.View#setOnClickListener(
	 *        android.view.View.OnClickListener)
	 */
	@Override
	public void setOnClickListener(
		OnClickListener l)
	{
		if (webView != null)
		{
			webView.setOnClickListener(l);
		}
	}
	
	/*
	 * @see android.view.View#setId(int)
	 */
	@Override
	public void setId(int id)
	{
		// The id is given to the WebView, and getId reads it back from there, or returns 0 before
		// the WebView exists.
		if (webView != null)
		{
			webView.setId(id);
		}
	}
	
	/*
	 * @see jp.belsabex.android.mua.compat.view.HtmlView#getId()
	 */
	@Override
	public int getId()
	{
		return (webView != null)? webView.getId(): 0;
	}
	
	/*
	 * @see jp.belsabex.android.mua.compat.view.HtmlView#getVisibility()
	 */
	@Override
	public int getVisibility()
	{
		return (webView != null)? webView.getVisibility(): 0;
	}
	
	/*
	 * @see jp.belsabex.android.mua.compat.view.HtmlView#getFocusables(int)
	 */
	@Override
	public ArrayList<View> getFocusables(int direction)
	{
		// Before the WebView exists this returns null, not an empty list.
		return (webView != null)? webView.getFocusables(direction): null;
	}
	
	/*
	 * @see jp.belsabex.android.mua.compat.view.HtmlView#getNextFocusDownId()
	 */
	@Override
	public int getNextFocusDownId()
	{
		// Next-focus ids are read from the WebView, matching the setters above, and are 0 before
		// it exists.
		return (webView != null)? webView.getNextFocusDownId(): 0;
	}
	
	/*
	 * @see jp.belsabex.android.mua.compat.view.HtmlView#getNextFocusLeftId()
	 */
	@Override
	public int getNextFocusLeftId()
	{
		return (webView != null)? webView.getNextFocusLeftId(): 0;
	}
	
	/*
	 * @see jp.belsabex.android.mua.compat.view.HtmlView#getNextFocusRightId()
	 */
	@Override
	public int getNextFocusRightId()
	{
		return (webView != null)? webView.getNextFocusRightId(): 0;
	}
	
	/*
	 * @see jp.belsabex.android.mua.compat.view.HtmlView#getNextFocusUpId()
	 */
	@Override
	public int getNextFocusUpId()
	{
		return (webView != null)? webView.getNextFocusUpId(): 0;
	}
	
	
	/**
	 * パートからテキストのパートを検索する。<br>
	 * @param part 検索対象のパート<br>
	 * @param mode 0:HTMLを優先し、1:テキストを優先する<br>
	 * @return 検索したパート。見つからない場合、nullを返す
	 */
	protected static Part findTextPart(Part part, int mode)
		throws MessagingException
	{
		// The search is depth-first: a nested multipart is searched with the same rules, and the
		// part it returns competes with its siblings here. In mixed(alternative(plain, html),
		// attachment) with mode 0, the inner call returns the html part, and the loop then stops
		// before the attachment.
		Part result = null;
		
		Part text_content = null;
		// getContent may throw MessagingException, which reaches the Throwable catch in
		// setMessage, where empty content is used instead.
		Content content = part.getContent();
		if (content instanceof Multipart)
		{
			/* マルチパートの場合 */
			
			/* マルチパートの全パートを検索する */
			Multipart multi = (Multipart)content;
			// getCount is read again on each pass. The last text candidate wins unless a part of
			// the preferred type ends the loop first.
			for (int index = 0; index < multi.getCount(); ++index)
			{
				/* パートを格納部分か否かを確認する */
				Part tmpPart = findTextPart(multi.getBodyPart(index),
				                            mode);
				
				/* 格納部分かをチェックする */
				if (tmpPart != null)
				{
					/* 格納部分がテキストパートか否かを確認する */
					if (tmpPart.isMimeType("text/plain") ||
					    tmpPart.isMimeType("text/html"))
					{
						/* テキストのパートなので格納先の候補となる */
						
						text_content = tmpPart;
						
						/* 希望のパートタイプに一致するパートは格納先と
						   なるので、それを優先する */
						if ((tmpPart.isMimeType("text/plain") &&
						     (mode == 1)) ||
						    (tmpPart.isMimeType("text/html") &&
						     (mode == 0)))
						{
							/* 希望のタイプなので、これで検索を終える */
							break;
						}
					}
				}
			}
			
			/* 検索したテキスト格納部分を返す */
			result = text_content;
		}
		else if (content instanceof BinaryContent)
		{
			/* サポート外のパートデータ */
			
			/* 検索したテキスト格納部分を返す */
			result = text_content;
		}
		else
		{
			/* テキストデータ */
			
			if (part.isMimeType("text/html"))
			{
				/* 格納先として返す */
				result = part;
			}
			else if (part.isMimeType("text/plain"))
			{
				/* 格納先として返す */
				result = part;
			}
		}
		
		// null means this subtree held no text/plain or text/html part, which includes binary
		// content and any other MIME type.
		return result;
	}
	
}
