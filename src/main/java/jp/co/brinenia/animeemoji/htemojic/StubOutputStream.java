/*
 * Discards every byte written; the inherited array writes funnel into the empty write(int).
 */
package jp.co.brinenia.animeemoji.htemojic;

import java.io.IOException;
import java.io.OutputStream;

/**
 *
 * 書き込まれたデータを何も処理しないOutputStreamクラス
 *
 */
class StubOutputStream extends OutputStream {

	@Override
	public void write(int i) throws IOException {
		// 何もしない
	}

}
