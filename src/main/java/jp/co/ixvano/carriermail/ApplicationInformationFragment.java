package jp.co.ixvano.carriermail;

import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The application information screen: the app's name and version, the link that confirms the version (the
 * application_information_confirm_version_link address, opened as the welcome screen opens it), and a button that
 * closes the screen through its {@link Listener}.
 */
public class ApplicationInformationFragment extends Fragment {

    /** The screen that hosts the page. */
    public interface Listener {
        void onClose();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Activity activity = getActivity();
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);

        TextView name = new TextView(activity);
        name.setText(activity.getApplicationInfo().loadLabel(activity.getPackageManager()));
        layout.addView(name);

        TextView version = new TextView(activity);
        try {
            version.setText(activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            version.setText("");
        }
        layout.addView(version);

        TextView link = new TextView(activity);
        link.setText(R.string.application_information_confirm_version_link);
        link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse(getString(R.string.application_information_confirm_version_link));
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (ActivityNotFoundException e) {
                    // nothing can show the address
                }
            }
        });
        layout.addView(link);

        Button close = new Button(activity);
        close.setText(android.R.string.ok);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() instanceof Listener) {
                    ((Listener) getActivity()).onClose();
                }
            }
        });
        layout.addView(close);
        return layout;
    }
}
