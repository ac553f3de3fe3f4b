/*
 * A TextView whose text goes through EmojiConverter: setEmojiText encodes text before showing it,
 * and getDecodedText decodes what is shown. Each constructor sets one boolean flag in the view's
 * input extras.
 */
package jp.co.ixvano.carriermail.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import jp.co.ixvano.carriermail.EmojiConverter;
import jp.co.ixvano.carriermail.EmojiException;
import jp.co.ixvano.carriermail.R;

public class EmojiTextView extends TextView {

	public EmojiTextView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		getInputExtras(true).putBoolean(R.toString("", 5), true);
	}

	public EmojiTextView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		getInputExtras(true).putBoolean(R.toString("{wpriZ-.(*", 58), true);
	}

	public EmojiTextView(final Context context) {
		super(context);
		getInputExtras(true).putBoolean(R.toString("", 851), true);
	}

	public CharSequence getDecodedText() {

		CharSequence sequence = null;

		do {
			try {
				sequence = super.getText();
				// Null text and text shorter than two characters come back as they are, without
				// decoding.
				if (sequence != null && sequence.length() >= 2) {
					sequence = EmojiConverter.decode(sequence.toString());
				}
			}
			catch (final EmojiException e) {
				// A decode failure returns null rather than the raw text, so callers must handle
				// null.
				sequence = null;
				break;
			}
		} while (false);

		return (sequence);

	}

	public void setEmojiText(final CharSequence text) {

		// Null or empty text is passed straight to TextView, without encoding.
		do if (text != null && text.length() != 0) {
			super.setText(EmojiConverter.encode(text.toString()));
		} else {
			super.setText(text);
		} while (false);

	}

}
