package jp.co.ixvano.carriermail.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import jp.co.ixvano.carriermail.AppContext;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LauncherProbeTest {
    @Test
    public void probe() {
        AppContext.init(RuntimeEnvironment.getApplication());
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        System.out.println("PROBE launch " + launch);
        EulaViewer v = null;
        try {
            v = Robolectric.buildActivity(EulaViewer.class, launch).setup().get();
        } catch (Throwable t) {
            t.printStackTrace(System.out);
            return;
        }
        ShadowLooper.idleMainLooper();
        System.out.println("PROBE finishing " + v.isFinishing());
        for (android.app.Fragment f : v.getFragmentManager().getFragments()) System.out.println("PROBE fragment " + f + " tag " + f.getTag());
        Intent next;
        while ((next = shadowOf(v).getNextStartedActivity()) != null) System.out.println("PROBE started " + next + " " + next.getExtras());
    }
}
