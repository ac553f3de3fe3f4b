/*
 * Builds HtmlElement tag nodes from view objects. The constructor maps a LinkElement's link kind
 * to an A, IMG or OBJECT tag, and makeDivTag replaces the held element with a DIV or MARQUEE node
 * chosen from a DivStyle alignment code. Both getters return the same held element, and
 * addDivChild appends to whatever is held. So a tag must be built first, or addDivChild throws
 * NullPointerException. transform is a separate static helper that upper-cases any tag name.
 */
package jp.belsabex.android.mua.compat.util;

import jp.belsabex.android.mua.compat.view.element.DivStyle;
import jp.belsabex.android.mua.compat.view.element.LinkElement;
import jp.belsabex.android.mua.compat.view.element.ViewElement;

/**
 * HTMLエレメントクラスをつくるクラス 
 * 
 * LinkElementとかからタグ要素をつくる。
 */
public class HtmlElementBuilder {
	
	/** ハンドルしてるHtmlバッファ */
	private HtmlElement htmlElement = null;

	/** コンストラクタ
	 * 
	 * @param lnk ViewElement
	 */
	public HtmlElementBuilder(ViewElement lnk) {
		// Null input or any ViewElement that is not a LinkElement leaves htmlElement null.
		if (lnk != null) {
			//リンクのタイプを検査
			if (lnk instanceof LinkElement) {
				htmlElement = createElement((LinkElement)lnk);
			}
		}
	}
	 
	/** タグネームをエレメントクラスに変換
	 * 
	 * @param  tagName 変換するタグネーム
	 * @param l リンク
	 * @return HtmlElement 作成したエレメント
	 */
	public static HtmlElement transform(String tagName, LinkElement l) {
		if (tagName == null) throw new NullPointerException("tagName is null");
		HtmlElement he = new HtmlElement();
		he.setTagName(tagName.toUpperCase());
		// The node type comes from the link, not TAG_ELEMENT, and a null link throws
		// NullPointerException here.
		he.setType(l.getElementType());
		return he;
	}

	/** リンクから作成*/
	private HtmlElement createElement(LinkElement l) {
		HtmlElement he = new HtmlElement();
		// Kinds 1, 2 and 3 give A, IMG and OBJECT, and any other kind yields null.
		switch (l.getLinkKind()) {
		case 1:
			he.setTagName("A");
			break;
		case 2:
			he.setTagName("IMG");
			break;
		case 3:
			he.setTagName("OBJECT");
			break;
		default:
			he = null;
			break;
		}

		if (he != null) {
			he.setType(l.getElementType());
		}
		return he;
	}
	
	/** HtmlElementクラスを帰す
	 * 
	 * @return HtmlElement
	 */
	public HtmlElement getHtmlElement() {return this.htmlElement;}
	
	/** DIVタグを帰す
	 * 
	 * @return HtmlElement DIVタグ
	 */
	public HtmlElement getDivTag() {return this.htmlElement;}
	
	/** デフォルトの DIVタグを作成
	 */
	public void makeDivTag() {
		DivStyle d = new DivStyle();
		// Align code 1 falls to the default branch, giving a left-aligned DIV.
		d.setAlign(1);
		makeDivTag(d);
	}
	
	/** DIVタグを作成する
	 * 
	 * @param d DivStyleクラス
	 */
	public void makeDivTag(DivStyle d) {

		HtmlElement div = null;
		div = new HtmlElement();
		//タイプを設定
		div.setType(HtmlElement.TAG_ELEMENT);
		//タグのアライメントを設定
		switch (d.getAlign()) {
		case 2:
			div.setTagName("DIV");
			div.putAttr("ALIGN", "RIGHT");
			break;
		case 3:
			div.setTagName("DIV");
			div.putAttr("ALIGN", "CENTER");
			break;
		case 4:
			div.setTagName("MARQUEE");
			div.putAttr("BEHAVIOR", "SCROLL");
			break;
		case 5:
			div.setTagName("MARQUEE");
			div.putAttr("BEHAVIOR", "ALTERNATE");
			break;
		case 0:
			// スルー
		case 1:
			// スルー
		default:
			div.setTagName("DIV");
			div.putAttr("ALIGN", "LEFT");
			break;
		}
		// This replaces any element held before, including one built from a link, and its children
		// are not carried over.
		this.htmlElement = div;
	}
	
	/** DIVタグに追加する
	 * 
	 * @param e 追加する子要素
	 */
	public void addDivChild(HtmlElement e) {
		// A null element is ignored by addChild, but a null htmlElement throws here.
		this.htmlElement.addChild(e);
	}
}
