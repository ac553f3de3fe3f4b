package jp.co.ixvano.carriermail;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The forward editor. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MailEditFragmentTest {

    @Test
    public void aForwardEditorRestoredWithNoMailHandedOverIsShown() {
        // Restored by the screen (which then makes no model), on an intent that names no mail to forward.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppContext.init(activity);
        MailEditFragment editor = new MailEditFragment();
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, editor).commitNow();
        assertNotNull(editor.getView());
    }
}
