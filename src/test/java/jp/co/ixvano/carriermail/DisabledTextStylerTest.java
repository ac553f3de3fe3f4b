package jp.co.ixvano.carriermail;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import jp.co.ixvano.carriermail.activity.PropertyRingMenuFragment;
import jp.co.ixvano.carriermail.activity.item.ExtendedListPreference;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DisabledTextStylerTest {

    /** Settings, sounds: a sound list's row shows the value it holds under its title. */
    @Test
    public void soundListRowShowsItsValue() {
        AppContext.init(RuntimeEnvironment.getApplication());
        Bundle arguments = PropertyRingMenuFragment.RingMenuItem.NORMAL.getArguments();
        arguments.putInt(StringDecoder.lastIndexOf(-19, ""), 0);
        SoundSettingFragment page = PropertyTopActivityTest.openSettingsPage(SoundSettingFragment.class, arguments);
        ExtendedListPreference color = (ExtendedListPreference) page.findPreference(StringDecoder.lastIndexOf(45, ""));
        color.syncValueWithSettings();

        ListView rows = (ListView) page.getView().findViewById(android.R.id.list);
        int i = 0;
        while (rows.getAdapter().getItem(i) != color) i++;
        TextView value = (TextView) rows.getAdapter().getView(i, null, rows).findViewById(android.R.id.summary);
        assertEquals(View.VISIBLE, value.getVisibility());
        assertEquals(color.getEntries()[0].toString(), value.getText().toString());
    }
}
