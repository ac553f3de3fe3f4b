package jp.co.ixvano.carriermail;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.EnumMap;
import java.util.Map;

/**
 * The agreement screen shown before the first use: for each {@link AssentType} a title, the agreement text and a
 * check box; the go button is enabled once every required box is checked, and agreeing tells the host activity
 * ({@link Listener#onFragmentAction}) with whether the MS agreement was accepted too. The subclasses give the texts,
 * either as title / message / check text / go button text / checkable, or as server text / profile text / server
 * check text / next text / optional: each of these names falls back on its counterpart of the other form.
 */
public abstract class BaseAssentDialogFragment extends Fragment {

    /** The activity that hosts the agreement screen. */
    public interface Listener {
        /** agreed: the user agreed (false: declined); applyLicenseSetting: the MS agreement was accepted. */
        void onFragmentAction(boolean agreed, boolean applyLicenseSetting);
    }

    private final Map<AssentType, CheckBox> checks = new EnumMap<AssentType, CheckBox>(AssentType.class);
    private Button goButton;

    // ---- the texts: one form falls back on the other ----

    public String getTitle(AssentType which) {
        return getServerText(which);
    }

    public String getMessage(AssentType which) {
        return getProfileText(which);
    }

    public String getCheckText(AssentType which) {
        return getServerCheckText(which);
    }

    public String getGoButtonText() {
        return getNextText();
    }

    public boolean isCheckable(AssentType which) {
        return !isOptional(which);
    }

    public String getServerText(AssentType which) {
        return null;
    }

    public String getProfileText(AssentType which) {
        return null;
    }

    public String getServerCheckText(AssentType which) {
        return null;
    }

    public String getNextText() {
        return null;
    }

    public boolean isOptional(AssentType which) {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity activity = getActivity();
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        checks.clear();
        for (AssentType type : AssentType.values()) {
            addText(list, getTitle(type));
            addText(list, getMessage(type));
            if (isCheckable(type)) {
                CheckBox check = new CheckBox(activity);
                check.setText(getCheckText(type));
                check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton button, boolean checked) {
                        updateGoButton();
                    }
                });
                list.addView(check);
                checks.put(type, check);
            }
        }
        goButton = new Button(activity);
        goButton.setText(getGoButtonText());
        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmAgreement();
            }
        });
        list.addView(goButton);
        updateGoButton();
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(list);
        return scroll;
    }

    private void addText(LinearLayout list, String text) {
        if (text != null) {
            TextView view = new TextView(getActivity());
            view.setText(text);
            list.addView(view);
        }
    }

    /** Whether every box of an agreement that must be accepted is checked. */
    public boolean isAgreed() {
        for (AssentType type : checks.keySet()) {
            if (!isOptional(type) && !checks.get(type).isChecked()) {
                return false;
            }
        }
        return true;
    }

    private void updateGoButton() {
        if (goButton != null) {
            goButton.setEnabled(isAgreed());
        }
    }

    /** The user agrees: the host is told, with whether the MS agreement's box is checked. */
    public void confirmAgreement() {
        if (!isAgreed()) {
            return;
        }
        CheckBox ms = checks.get(AssentType.MS);
        Activity activity = getActivity();
        if (activity instanceof Listener) {
            ((Listener) activity).onFragmentAction(true, ms == null || ms.isChecked());
        }
    }

    /** The user declines. */
    public void declineAgreement() {
        Activity activity = getActivity();
        if (activity instanceof Listener) {
            ((Listener) activity).onFragmentAction(false, false);
        }
    }
}
