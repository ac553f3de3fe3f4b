package jp.co.ixvano.carriermail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The folder drop-down that the list, detail, search and editor screens bind when their folders are loaded: on a
 * fresh install, where no ID setting was stored yet, it is built without the local/cloud switch; once the switch is
 * turned on, the switch item follows the folders. Bound here as the editor binds it (its list form goes on to
 * RecipientSource, which needs the Application).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SpinnerMenuBuilderTest {

    @Test
    public void theFolderMenuShowsTheLocalCloudSwitchOnlyWhenItIsOn() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(app); // as CarrierMailApplication does when it starts
        View bar = LayoutInflater.from(app).inflate(R.layout.actionbar_layout_spinner, null);
        Spinner spinner = (Spinner) bar.findViewById(R.id.spinner);

        SpinnerMenuBuilder.OnItemActionListener none = new SpinnerMenuBuilder.OnItemActionListener() {
            @Override
            public void onAction(int position, String extra, Intent startIntent) {
            }
        };
        new SpinnerMenuBuilder(null, 0).bindWithListenerAndMode(app, bar, new MessageEntry[0], true, none);
        int withoutSwitch = spinner.getAdapter().getCount();

        new ConnectionMonitor().writeTypeB(1);
        new SpinnerMenuBuilder(null, 0).bindWithListenerAndMode(app, bar, new MessageEntry[0], true, none);
        assertEquals(withoutSwitch + 3, spinner.getAdapter().getCount());
    }

    @Test
    public void theFolderMenuShowsItsSelectedItem() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        View bar = LayoutInflater.from(app).inflate(R.layout.actionbar_layout_spinner, null);
        Spinner spinner = (Spinner) bar.findViewById(R.id.spinner);
        new SpinnerMenuBuilder(null, 0).bindWithListenerAndMode(app, bar, new MessageEntry[0], true,
                new SpinnerMenuBuilder.OnItemActionListener() {
                    @Override
                    public void onAction(int position, String extra, Intent startIntent) {
                    }
                });
        // the closed spinner's view: FolderSpinnerAdapter's ArrayAdapter view of actionbar_spinner_item
        assertTrue(spinner.getAdapter().getView(0, null, spinner) instanceof TextView);
    }
}
