package jp.co.ixvano.carriermail;

/**
 * Span that marks a paragraph range when spans are converted to markers.
 */
public class ParagraphMarker
{
	/**
	 * fromEditable passes its range, plus a following newline, to markRange.
	 */
	public ParagraphMarker()
	{
	}
}
