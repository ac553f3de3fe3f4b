package jp.co.ixvano.carriermail.activity;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import jp.co.ixvano.carriermail.R;
import jp.co.ixvano.carriermail.StringDecoder;

/**
 * The sound and vibration menu of the settings: one entry for each kind of ring setting. Normal, received and sent
 * open their sound settings panel; address and group open the list of ring settings (through the activity).
 */
public class PropertyRingMenuFragment extends PreferenceFragment {

    /** The kinds of ring setting; the id is the menu id that the sound settings and the ring lists take. */
    public enum RingMenuItem {
        NORMAL(1, R.string.property_ring_menu_normal_title),
        MESSAGE_R(2, R.string.property_ring_menu_message_r_title),
        MESSAGE_S(3, R.string.property_ring_menu_message_s_title),
        ADDRESS(4, R.string.property_ring_menu_address_title),
        GROUP(5, R.string.property_ring_menu_group_title);

        private final int id;
        private final int titleId;

        RingMenuItem(int id, int titleId) {
            this.id = id;
            this.titleId = titleId;
        }

        public int getId() {
            return id;
        }

        public int getValue() {
            return id;
        }

        public int getType() {
            return id;
        }

        public int getTitleId() {
            return titleId;
        }

        /** The arguments of the sound settings panel of this item: its menu id, under the key SoundSettingFragment reads. */
        public Bundle getArguments() {
            Bundle arguments = new Bundle();
            arguments.putInt(StringDecoder.lastIndexOf(45, ""), id);
            return arguments;
        }

        public static RingMenuItem fromId(int id) {
            for (RingMenuItem item : values()) {
                if (item.id == id) {
                    return item;
                }
            }
            return null;
        }
    }

    /** The activity that opens what an item of the menu leads to. */
    public interface RingMenuFragmentCallback {
        void openRingMenuPanel(RingMenuItem item);

        void openRingMenuActivity(RingMenuItem item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(getActivity());
        for (RingMenuItem item : RingMenuItem.values()) {
            Preference preference = new Preference(getActivity());
            preference.setKey(item.name());
            preference.setTitle(item.getTitleId());
            screen.addPreference(preference);
        }
        setPreferenceScreen(screen);
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen screen, Preference preference) {
        RingMenuItem item = RingMenuItem.valueOf(preference.getKey());
        if (!(getActivity() instanceof RingMenuFragmentCallback)) {
            return false;
        }
        RingMenuFragmentCallback callback = (RingMenuFragmentCallback) getActivity();
        if (item == RingMenuItem.ADDRESS || item == RingMenuItem.GROUP) {
            callback.openRingMenuActivity(item);
        } else {
            callback.openRingMenuPanel(item);
        }
        return true;
    }
}
