package jp.co.ixvano.carriermail;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MailTextUtils2Test {

    /**
     * A received mail's attribute value (as the detail screen's PageLoader copies it onto its tag) keeps its quotes,
     * ampersand and angle brackets as entities inside the quoted value, so the value ends where the attribute does.
     */
    @Test
    public void anAttributeValueKeepsItsMarkupCharactersAsEntities() {
        StringBuilder builder = new StringBuilder();
        MailTextUtils2.appendAttribute(builder, "title", "\"Fish & Chips\" <menu>");
        assertEquals(" title" + StringLookup.lastIndexOf(26, "") + "&quot;Fish &amp; Chips&quot; &lt;menu&gt;\"",
                builder.toString());
    }

    /** The length of a text being edited (a CharSequence, not a String) is its count of characters. */
    @Test
    public void lengthOfAnEditedTextIsItsCharacterCount() {
        assertEquals(5, MailTextUtils2.lengthOf(new StringBuilder("Hello")));
    }
}
