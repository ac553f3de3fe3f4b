package jp.co.ixvano.carriermail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The licence agreement screen: the go button waits for every box, then the host learns that the user agreed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AgreementFragmentTest {

    public static class HostActivity extends Activity implements BaseAssentDialogFragment.Listener {
        Boolean agreed;
        Boolean applyLicense;

        @Override
        public void onFragmentAction(boolean agreed, boolean applyLicenseSetting) {
            this.agreed = agreed;
            this.applyLicense = applyLicenseSetting;
        }
    }

    private static void collect(View v, List<View> out) {
        out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    @Test
    public void goButtonAgreesOnlyWithEveryBoxChecked() {
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        AgreementFragment fragment = new AgreementFragment();
        host.getFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();

        List<View> views = new ArrayList<View>();
        collect(fragment.getView(), views);
        List<CheckBox> boxes = new ArrayList<CheckBox>();
        Button go = null;
        for (View v : views) {
            if (v instanceof CheckBox) boxes.add((CheckBox) v);
            else if (v instanceof Button) go = (Button) v;
        }
        assertEquals(AssentType.values().length, boxes.size());
        assertFalse(go.isEnabled());

        boxes.get(0).setChecked(true);
        assertFalse(go.isEnabled());
        fragment.confirmAgreement();
        assertNull(host.agreed);

        for (CheckBox box : boxes) box.setChecked(true);
        assertTrue(go.isEnabled());
        go.performClick();
        assertEquals(Boolean.TRUE, host.agreed);
        assertEquals(Boolean.TRUE, host.applyLicense);
    }
}
