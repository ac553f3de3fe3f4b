package jp.co.ixvano.carriermail;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/** The deco-mail editor's text field: an EditText that keeps its settings and the styled runs of the mail. */
public class RichEditText extends EditText {
    public MailSettings4 config;

    public RichEditText(Context context) {
        super(context);
    }

    public RichEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
