package jp.co.ixvano.carriermail;

import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * A span that changes neither measuring nor drawing.
 */
public class NoopMetricSpan extends MetricAffectingSpan
{
	public NoopMetricSpan()
	{}

	/**
	 * Leaves the paint untouched, so spanned text measures exactly like plain text.
	 */
	@Override
	public void updateMeasureState(final TextPaint p)
	{}

	@Override
	public void updateDrawState(final TextPaint tp)
	{}
}
