/*
 * Per-pass layout measurement record: three LayoutSegment entries plus spanLength, midLength,
 * firstLength, lastLength and lastIndex, all zeroed by reset(), which the constructor runs; reset
 * replaces the segment objects with new ones instead of clearing them.
 */
package jp.co.ixvano.carriermail;

public class LayoutCursor {

	/** 各セグメント */
	public LayoutSegment[] segments;
	public int spanLength;
	public int midLength;
	public int firstLength;
	public int lastLength;
	public int lastIndex;

	public LayoutCursor() {
		super();
		reset();
	}

	/** カーソル類の初期化 */
	public void reset() {
		try{
			segments = new LayoutSegment[] {
					new LayoutSegment(),
					new LayoutSegment(),
					new LayoutSegment()
			};
			spanLength  = 0;
			midLength   = 0;
			firstLength = 0;
			lastLength  = 0;
			lastIndex    = 0;
		} catch( TrimStateException e ){
		} 
	}

	/** セグメント情報構造体 */
	public class LayoutSegment {
		/** セグメント開始段落 */
		public TextRun node;
		public int lineCount;

		/** セグメントの文字数 */
		public int length;

		public int width;
		public int byteWidth;
		public int endCount;
	}
}
