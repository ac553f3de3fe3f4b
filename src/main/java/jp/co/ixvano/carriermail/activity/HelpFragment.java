package jp.co.ixvano.carriermail.activity;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The help screen's page (help_activity.xml names it): a web view that keeps its links inside the screen, and goes
 * back through the pages it opened on the back key. The tree holds no help page and no address of one, so it
 * opens empty.
 */
public class HelpFragment extends Fragment {

    private WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(getActivity());
        webView.setWebViewClient(new WebViewClient());
        return webView;
    }

    @Override
    public void onDestroyView() {
        webView = null;
        super.onDestroyView();
    }

    /** Goes back one page; false when there is no page to go back to (the screen closes). */
    public boolean handleBackKey() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }
}
