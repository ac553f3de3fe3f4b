package jp.co.ixvano.carriermail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.InputFilter;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ByteLengthInputFilterTest {

    /** A dialog's field keeps typed text to the byte limit in its charset, a multi-byte character whole or not at all. */
    @Test
    public void typedTextIsCutToTheByteLimit() {
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        ByteLengthInputFilter filter = new ByteLengthInputFilter(6, "UTF-8");
        field.setFilters(new InputFilter[] { filter });
        field.append("ab");
        field.append("\u3042\u3044\u3046");
        assertEquals("ab\u3042", field.getText().toString());
        assertTrue(filter.truncated);
        field.append("c");
        assertEquals("ab\u3042c", field.getText().toString());
        field.append("d");
        assertEquals("ab\u3042c", field.getText().toString());
    }
}
