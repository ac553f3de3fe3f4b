/*
 * Holds a tag and its text with a list of divId strings; the two-argument constructor leaves the
 * list empty, the three-argument one adds one id.
 */
package jp.co.brinenia.animeemoji.htemojic;

import java.util.ArrayList;

/**
 *
 * {@link EmojiAlignment} は、テキスト内で絵文字を並べる場合に使用するクラスです。
 *
 */
class EmojiAlignment {
	String tag;
	
	String text;
	
	ArrayList<String> divId;
	
	EmojiAlignment(String tag, String text) {
		this.tag = tag;
		this.text = text;
		this.divId = new ArrayList<String>();
	}
	
	EmojiAlignment(String tag, String text, String divId) {
		this(tag, text);
		this.divId.add(divId);
	}

}
