package jp.co.ixvano.carriermail;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ApplicationInformationActivityTest {

    /** The app information screen shows the app's name; its OK button closes the screen. */
    @Test
    public void showsTheAppAndClosesOnOk() {
        AppContext.init(RuntimeEnvironment.getApplication());
        ApplicationInformationActivity screen = Robolectric.buildActivity(ApplicationInformationActivity.class).setup().get();
        screen.getFragmentManager().executePendingTransactions();
        CharSequence name = screen.getApplicationInfo().loadLabel(screen.getPackageManager());
        assertNotNull(name);

        ViewGroup page = (ViewGroup) screen.findViewById(R.id.application_information_fragment_container);
        ViewGroup content = (ViewGroup) page.getChildAt(0);
        boolean shown = false;
        Button ok = null;
        for (int i = 0; i < content.getChildCount(); i++) {
            View v = content.getChildAt(i);
            if (v instanceof Button) {
                ok = (Button) v;
            } else if (v instanceof TextView && name.toString().contentEquals(((TextView) v).getText())) {
                shown = true;
            }
        }
        assertTrue(shown);
        assertFalse(screen.isFinishing());
        ok.performClick();
        assertTrue(screen.isFinishing());
    }
}
