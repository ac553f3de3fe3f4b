package jp.co.ixvano.carriermail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ScratchR6ProfileTest {
    @Test
    public void scratch() {
        try {
            AppContext.init(RuntimeEnvironment.getApplication());
            ProfileActivity a = Robolectric.buildActivity(ProfileActivity.class).setup().get();
            System.out.println("SCRATCH started " + a.getFragmentManager().findFragmentById(android.R.id.content));
        } catch (Throwable t) {
            System.out.println("SCRATCH failed");
            t.printStackTrace(System.out);
        }
    }
}
