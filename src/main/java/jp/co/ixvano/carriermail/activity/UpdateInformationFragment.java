package jp.co.ixvano.carriermail.activity;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * The update information page of the welcome screens: a web view of what is new (the tree holds no such page or
 * address of one, so it opens empty) and a button to go on. The host ({@link UpdateListener}) learns that the page
 * is shown (and when it is gone), and goes on with the start when the user presses the button.
 */
public class UpdateInformationFragment extends Fragment {

    /** The welcome screen that shows the page. */
    public interface UpdateListener {
        void setUpdateShown(boolean shown);

        void onRetryRequested();
    }

    private WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity activity = getActivity();
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        webView = new WebView(activity);
        webView.setWebViewClient(new WebViewClient());
        layout.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        Button next = new Button(activity);
        next.setText(android.R.string.ok);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() instanceof UpdateListener) {
                    ((UpdateListener) getActivity()).onRetryRequested();
                }
            }
        });
        layout.addView(next);
        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() instanceof UpdateListener) {
            ((UpdateListener) getActivity()).setUpdateShown(true);
        }
    }

    @Override
    public void onDestroyView() {
        webView = null;
        if (getActivity() instanceof UpdateListener) {
            ((UpdateListener) getActivity()).setUpdateShown(false);
        }
        super.onDestroyView();
    }

    /** Goes back one page; false when there is none (the back key then does what it does on the screen). */
    public boolean canGoBack() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }
}
