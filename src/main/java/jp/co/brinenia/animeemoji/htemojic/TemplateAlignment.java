/*
 * Holds an emoji string paired with a tag string, both set by the constructor.
 */
package jp.co.brinenia.animeemoji.htemojic;

class TemplateAlignment {
	String emoji;
	String tag;

	TemplateAlignment(String emoji, String tag) {
		this.emoji = emoji;
		this.tag = tag;
	}
}
