package jp.belsabex.android.mua.compat.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * HTMLエレメントクラス 解析済データのサポート
 */
public class HtmlElement {
	/** テキストノード */
	public static final int TEXT_ELEMENT = 2;

	/** タグノード */
	public static final int TAG_ELEMENT = 1;

	/** 定義済みノードタイプの次の値 */
	protected static int nextType = 3;
	
	/** ノードタイプ */
	private int type = HtmlElement.TEXT_ELEMENT;

	/** タグネーム */
	private String tagName = null;

	/** アトリビューテーブル */
	private Map<String,String> attributes = null;
	
	/** テキスト */
	private String text = null;
	
	/** 子エレメントリスト */
	private ArrayList<HtmlElement> children = null;
	
	/** ノードタイプを得る 
	 * 
	 * @return ノードタイプ
	 */
	public int getType() { return type; }

	/** タグネームを得る
	 * 
	 * @return String タグネーム
	 */
	public String getTagName() { return tagName; }

	/** アトリビューテーブルを帰す
	 * 
	 * @return Map アトリビューテーブル 
	 */
	public Map<String,String> getAttr() { return attributes; }

	/** テキストを帰す。
	 * 
	 * @return テキスト
	 */
	public String getText() { return text; }
	
	/** 子要素を帰す。存在しないときは空の配列(new HtmlElement[0])を帰す。
	 * 
	 * @return 子要素の配列
	 */
	public HtmlElement[] getChildElement() {
		// A new array is returned on each call, so changing it does not change the children.
		return children == null ? new HtmlElement[0] : children.toArray(new HtmlElement[0]);
	}

	/** ノードタイプを設定する
	 * 
	 * @param type 指定するノードタイプ
	 */
	protected void setType(int type) { 
		// Any int is accepted, including values at or beyond nextType.
		this.type = type; 
	}

	/** タグネームを設定する
	 * 
	 * @param tagName 設定するタグネーム
	 */
	protected void setTagName(String tagName) { this.tagName = tagName; }

	/** テキストを設定する
	 * 
	 * @param text テキスト
	 */
	protected void setText(String text) { this.text = text; }

	/** アトリビューテーブルを設定する
	 * 
	 * @param tab 設定するアトリビュートテーブル
	 */
	protected void setAttr(Map<String, String> tab) {
		if (tab != null) {
			// A null table keeps the current attributes; otherwise the entries are copied, so
			// later changes to the caller's map are not seen.
			this.attributes = null;
			this.attributes = new HashMap<String, String>();
			this.attributes.putAll(tab);
		}
	}

	/** アトリビューテーブルに追加する
	 * 
	 * @param tagName 属性名
	 * @param value 値
	 */
	protected void putAttr(String tagName, String value) {
		// Null names are skipped, but null values are stored.
		if (tagName != null) {//空の場合は張らない
			if (this.attributes == null) {
				this.attributes = new HashMap<String,String>();
			}

			this.attributes.put(tagName, value);
		}
	}

	/** 子要素を追加する 
	 * 
	 * @param e 追加する子要素
	 */
	protected void addChild(HtmlElement e) {
		if (e != null) {
			if (this.children == null) {
				this.children = new ArrayList<HtmlElement>();
			}

			this.children.add(e);
		}
	}

	/** 子要素を削除する
	 * 
	 * @param index 削除する子要素のインデックス
	 * @return 削除した子要素
	 */
	protected HtmlElement removeChild(int index) {
		// Returns null only when no child was ever added; an index outside an existing list throws
		// IndexOutOfBoundsException.
		return this.children == null ? null : this.children.remove(index);
	}

	/** 子要素を挿入する
	 * 
	 * @param index 挿入するインデックス
	 * @param e 挿入する子要素
	 */
	protected void insertChild(int index, HtmlElement e) {
		if (e!= null) {
			if (this.children == null) {
				this.children = new ArrayList<HtmlElement>();
			}

			// An index outside 0..size() drops the element silently, though the empty list is
			// still created.
			if (index >= 0 && this.children.size() >= index) {
				this.children.add(index, e);
			}
		}
	}
}
