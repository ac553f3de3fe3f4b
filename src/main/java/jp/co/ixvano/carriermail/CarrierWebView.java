package jp.co.ixvano.carriermail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

/**
 * Wrapper for WebView.
 */
public class CarrierWebView extends WebView {
    /**
     * Debug switch.
     */
    private static final boolean DEBUG = false;

    /**
     * Logging object.
     */
    private final DcmPrettyLog log;

    /**
     * Page height of current mail page.
     */
    private int pageHeight;
    /**
     * Current view to track page height against.
     */
    private View contentView;

    /**
     * Empty string.
     */
    private static final String EMPTY_STRING_1 = "";
    /**
     * Empty string.
     */
    private static final String EMPTY_STRING_2 = "";
    /**
     * Empty string.
     */
    private static final String EMPTY_STRING_3 = "";

    /**** Handler Messages ****************************************************/
    /**
     * Message code 1000.<BR>
     * <B>value:</B> 1000
     */
    private static final int MSG_LOAD_START = 1000;
    /**
     * Message code to process the successful completion of a page load.<BR>
     * <B>value:</B> 1001
     */
    private static final int MSG_PAGE_SHOWN = 1001;

    /**** Delays **************************************************************/
    /**
     * Delay between successful page load and actual handling of the event.<BR>
     * <B>value:</B> 500
     */
    private static final int FINISH_DELAY_MS = 500;
    /**
     * Delay between failed page load and the subsequent retry.<BR>
     * <B>value:</B> 150
     */
    private static final int RETRY_DELAY_MS = 150;
    /**
     * Delay between a {@link WebView#destroy()} call and the call to
     * {@link #notifyInternalMonitor()}.<BR>
     * <B>value:</B> 3000
     */
    private static final long DESTROY_DELAY_MS = 3000;

    /**
     * Handler for this CarrierWebView. {@link #MSG_PAGE_SHOWN} is the kind of
     * message handled here.
     */
    public final Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_PAGE_SHOWN:
                    /* Show the page only after it has finished loading. */
                    setVisibility(View.VISIBLE);
                    setFocusable(true);
                    setFocusableInTouchMode(true);
                    errorFlag = false;
                    /* All state changes are done, now notify listeners (if any)
                     * that this CarrierWebView's load is complete. */
                    if (listener != null) {
                        listener.onReady(CarrierWebView.this);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * If <code>true</code>, the next finished page load clears the cache and
     * reloads the page instead of showing it. Set again by
     * {@link #loadPage(String)}.<BR>
     * <B>default:</B> true
     */
    private boolean ready = true;
    /**
     * If <code>true</code>, indicates that another call to
     * {@link #reload()} should be performed as soon as the current load
     * has started. Used in conjunction with {@link #loadPending} to defer a
     * call to {@link #reload()} made while the current page is still
     * loading.<BR>
     * <B>Default:</B> false
     */
    private boolean retryPending = false;
    /**
     * If <code>true</code>, indicates that the load of an explicit
     * {@link #loadPage(String) page} has been requested but has not started
     * yet. (During this time the requested URL is stored in
     * {@link #currentUrl}.)<BR>
     * <B>Default:</B> false
     */
    private boolean loadPending = false;
    /**
     * Indicates that the current mail page has had an error and that the
     * error has been handled. While it is <code>true</code>, further errors
     * do not show the error message again. Once a page has been shown, this
     * field is reset to <code>false</code>.<BR>
     * <B>Default:</B> false
     */
    private boolean errorFlag = false;
    /**
     * The target URL to which this CarrierWebView is currently navigating to or
     * has successfully loaded.<BR>
     * <B>Default:</B> null
     */
    private String targetUrl = null;
    /**
     * The URL of the {@link #loadPage(String) requested page} until its load
     * has started; then it is moved to {@link #targetUrl} and this field is
     * set to <code>null</code>.<BR>
     * <B>Default:</B> null
     */
    private String currentUrl;

    /**
     * Reference to the current page listener instance.<BR>
     * <B>Default:</B> <code>null</code>
     */
    private PageListener listener;

    /**
     * Events for listeners of CarrierWebViews.
     */
    public interface PageListener {
        /**
         * Called when a page has been loaded and shown.
         * @param cwv
         *            A reference to the CarrierWebView reporting the finished
         *            load.
         */
        public void onReady(final WebView cwv);
        /**
         * Called when a page load error occurs and a reset operation has been
         * performed.
         */
        public void onReset();
    }

    /**
     * Constructor.
     * @param context
     *            The current context.
     */
    public CarrierWebView(final Context context) {
        super(context);
        log = LogFactory.getLogger(StringDecoder.valueOf("", 79));
        configureSettings(context);
    }

    /**
     * Constructor used when a content view needs to be tracked.
     * @param context
     *            The current context.
     * @param view
     *            The view whose height is the minimum page height.
     */
    public CarrierWebView(final Context context, final View view) {
        super(context);
        log = LogFactory.getLogger(TextDecoder.lastIndexOf(6, ""));
        configureSettings(context);
        contentView = view;
    }

    /**
     * Set the listener interface for state changes for the mail view.
     * @param newListener
     *            The new listener instance.
     */
    public void setListener(final PageListener newListener) {
        try {
            listener = newListener;
        } catch (WebViewException e) {
        }
    }

    /**
     * Configure the underlying WebView.
     * @param context
     *            The current context.
     */
    private void configureSettings(final Context context) {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        pageHeight = 0;
        setInitialScale(100);
        setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        setNetworkAvailable(false);

        final WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(false);
        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(false);
        settings.setAppCacheMaxSize(0);
        settings.setAppCachePath(null);
        settings.setBlockNetworkImage(true);
        settings.setBlockNetworkLoads(true);
        settings.setBuiltInZoomControls(false);
        settings.setDatabaseEnabled(false);
        settings.setPluginState(WebSettings.PluginState.OFF);
        settings.setUseWideViewPort(false);
        settings.setSavePassword(false);
        settings.setSaveFormData(false);
        settings.setTextZoom(100);
        settings.setLoadWithOverviewMode(false);
        settings.setDefaultFontSize(20);
        settings.setDefaultFixedFontSize(20);
        settings.setSupportZoom(false);
        setVerticalScrollBarEnabled(true);
        setVerticalFadingEdgeEnabled(false);
        setHorizontalScrollBarEnabled(false);
        setHorizontalFadingEdgeEnabled(false);

        /* One client instance handles touch, download and page events. */
        final ViewClient clients = new ViewClient();
        setOnTouchListener(clients);
        setDownloadListener(clients);
        this.setWebViewClient(clients);
        this.setWebChromeClient(new ChromeClient());

        this.setBackgroundColor(Color.WHITE);

        try {
            Method m = WebSettings.class.getDeclaredMethod(
                    StringDecoder.valueOf("", 1617), boolean.class);
            if (m != null) {
                m.invoke(settings, false);
            }
            m = WebSettings.class.getDeclaredMethod(TextDecoder.lastIndexOf(-15, ""),
                    boolean.class);
            if (m != null) {
                m.invoke(settings, false);
            }
        } catch (Exception e) {
            log.warn(StringDecoder.valueOf("", 495) + e);
        }

        /* Do not acquire focus on this CarrierWebView until the page is
         * shown. */
        this.setFocusable(false);
        this.setFocusableInTouchMode(false);
        this.setLongClickable(true);
        this.removeJavascriptInterface(TextDecoder.lastIndexOf(999, ""));
    }

    /**
     * Disabled; no JavaScript interface is added.
     * @param obj
     *            The object to be added.
     * @param interfaceName
     *            The name for the interface.
     */
    @Override
    public void addJavascriptInterface(final Object obj,
            final String interfaceName) {
    }

    /**
     * Load the given URL into this CarrierWebView.
     * @param url
     *            The URL to load. If it is <code>null</code>, an error is
     *            logged and nothing is loaded.
     */
    public void loadPage(final String url) {
        if (url == null) {
            log.error(StringDecoder.valueOf("", 945));
            return;
        }

        resetState();
        setVisibility(View.INVISIBLE);

        ready = true;
        this.setFocusable(false);
        this.setFocusableInTouchMode(false);

        final Map<String, String> headers = new HashMap<String, String>();
        headers.put(TextDecoder.lastIndexOf(-2, ""), StringDecoder.valueOf("", 115));
        headers.put(StringDecoder.valueOf("", 1), StringDecoder.valueOf("", 1599));
        headers.put(StringDecoder.valueOf("", 819), StringDecoder.valueOf("", 6));

        // reset the flags
        if (!this.getSettings().getJavaScriptEnabled()) {
            this.getSettings().setJavaScriptEnabled(true);
        }
        retryPending = false;
        loadPending = true;
        errorFlag = false;
        currentUrl = StringDecoder.valueOf("", 52) + url;
        this.loadUrl(currentUrl + StringDecoder.valueOf("", 1927), headers);
    }

    /**
     * Shows a page built in memory (PreviewDialog's emoji or text preview).
     * @param html the HTML document to show
     */
    public void loadContent(final String html) {
        loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }

    /**
     * Reset the state of the WebView. This is a convenience method to clear
     * the URLs and cache.
     */
    public void resetState() {
        this.pauseTimers();

        this.stopLoading();
        targetUrl = null;
        currentUrl = null;

        try {
            this.clearCache(true);
        } catch (NullPointerException e) {
        }

        this.resumeTimers();
    }

    /**
     * Clears the cache and reloads this CarrierWebView's current page.
     */
    public void reloadFresh() {
        try {
            this.clearCache(true);
        } catch (NullPointerException e) {
        }
        this.reload();
    }

    /**
     * Clear the cache and reload the current targetUrl, or do nothing if
     * targetUrl is null.
     */
    public void retryLoad() {
        this.pageHeight = 0;
        this.setFocusable(false);
        this.setFocusableInTouchMode(false);

        try {
            this.clearCache(true);
        } catch (NullPointerException e) {
        }

        /* Defer the reload if a requested page has not started loading
         * yet. */
        if (loadPending) {
            retryPending = true;
        } else {
            this.reload();
        }
    }

    @Override
    public void reload() {
        if (targetUrl != null) {
            super.reload();
        }
    }

    /**
     * Schedule the current targetUrl stored in this CarrierWebView to be
     * reloaded at a later time (see {@link #RETRY_DELAY_MS}).
     */
    public void scheduleRetry() {
        try {
            this.setVisibility(View.INVISIBLE);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        retryLoad();
                    } catch (WebViewException e) {
                    }
                }
            }, RETRY_DELAY_MS);
        } catch (WebViewException e) {
        }
    }

    @Override
    public void destroy() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            super.stopLoading();
            super.setWebViewClient(null);
            super.setWebChromeClient(null);
        }
        super.destroy();

        try {
            this.stopLoading();
        } catch (NullPointerException e) {
        }
        try {
            this.clearCache(true);
        } catch (NullPointerException e) {
        }

        listener = null;
        targetUrl = null;
        retryPending = false;
        loadPending = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        notifyInternalMonitor();
                    } catch (WebViewException e) {
                    }
                }
            }, DESTROY_DELAY_MS);
        }
    }

    /**
     * Reads an internal object of this view through two reflected fields and
     * notifies a thread waiting on its monitor.
     */
    public void notifyInternalMonitor() {
        try {
            final Field outerField = Class
                    .forName(StringDecoder.valueOf("", 4)).getDeclaredField(
                            StringDecoder.valueOf("", 15));
            outerField.setAccessible(true);
            final Object outerObject = outerField.get(this);
            final Field innerField = Class.forName(
                    StringDecoder.valueOf("", -50)).getDeclaredField(
                    StringDecoder.valueOf("", 150));
            innerField.setAccessible(true);

            final Object monitor = innerField
                    .get(outerObject);
            synchronized (monitor) {
                monitor.notify();
            }
        } catch (Exception e) {
            log.warn(TextDecoder.lastIndexOf(-12, "") + e);
        }
    }

    /**
     * Loads the fixed reset page and clears the pending load flags.
     */
    public final void loadResetPage() {
        try {
            retryPending = false;
            loadPending = false;
            this.loadUrl(StringDecoder.valueOf("", 37));
        } catch (WebViewException e) {
        }
    }

    /**
     * Indicate a {@link WebView} load error. The first error shows an error
     * message; JavaScript is then disabled and the listener is notified.
     */
    private final void handleLoadError() {
        if (targetUrl == null) {
            return;
        }
        /* Only the first error on the page is shown to the user. */
        if (!errorFlag) {
            this.pauseTimers();
            this.stopLoading();
            ToastUtil.showResource(R.string.decome_dialog_error);
        }
        try {
            this.clearCache(true);
        } catch (NullPointerException e) {
        }
        if (this.getSettings().getJavaScriptEnabled()) {
            this.getSettings().setJavaScriptEnabled(false);
            this.loadUrl(TextDecoder.lastIndexOf(2067, ""));
            this.resumeTimers();
            errorFlag = true;
        }
        retryPending = false;
        if (listener != null) {
            listener.onReset();
        }
    }

    /**
     * Default view client for a carrier mail view.
     */
    private class ViewClient extends WebViewClient implements View.OnTouchListener,
            DownloadListener {

        /**
         * Handle a URL load. A URL that neither starts with the target URL nor
         * equals one of two fixed URLs is treated as a load error.
         * @param url
         *            The URL being loaded.
         * @return <code>true</code> if this method was able to match the URL
         *         in question.
         */
        private final boolean handleUrl(final String url) {
            boolean same = false;
            if (targetUrl != null) {
                if (!url.startsWith(targetUrl)
                        && !url.equals(StringDecoder.valueOf("", 4))
                        && !url.equals(StringDecoder.valueOf("", 5))) {
                    // no matches, so produce the error
                    handleLoadError();
                } else {
                    same = true;
                }
            }
            return same;
        }

        /**** Callback Methods ************************************************/
        @Override
        public void onPageFinished(final WebView view, final String url) {
            if (ready) {
                ready = false;
                try {
                    CarrierWebView.this.clearCache(true);
                } catch (NullPointerException e) {
                }
                CarrierWebView.this.reload();
            } else {
                super.onPageFinished(view, url);
                /* Show the page only after it has finished loading. */
                handler.sendEmptyMessageDelayed(MSG_PAGE_SHOWN,
                        FINISH_DELAY_MS);
            }
        }

        @Override
        public void onLoadResource(final WebView view, final String url) {
            try {
                handleUrl(url);
            } catch (WebViewException e) {
            }
        }

        /**
         * Notifies the host application that a page has started loading.
         * @param view
         *            The source of the event.
         * @param url
         *            The URL the page has started loading.
         * @param bitmap
         *            The favicon, if any.
         */
        @Override
        public void onPageStarted(final WebView view, final String url,
                final Bitmap bitmap) {
            /* While a requested page has not started yet, ignore any other
             * page that starts loading. */
            if (currentUrl != null) {
                if (!url.startsWith(currentUrl)) {
                    return;
                }
                targetUrl = currentUrl;
                currentUrl = null;
            }

            loadPending = false;

            if (handleUrl(url)) {
                /* Perform the reload that was requested while the page had
                 * not started loading yet. */
                if (retryPending) {
                    retryPending = false;
                    CarrierWebView.this.reload();
                }
            }
        }

        @Override
        public void onReceivedError(final WebView view, final int errorCode,
                final String description, final String failingUrl) {
            try {
                handleLoadError();
            } catch (WebViewException e) {
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view,
                final String url) {
            try {
                handleUrl(url);
            } catch (WebViewException e) {
            }
            return false;
        }

        @Override
        public void onScaleChanged(final WebView view, final float oldScale,
                final float newScale) {
        }

        @Override
        public void onDownloadStart(final String url, final String useragent,
                final String contentDisposition, final String mimetype,
                final long contentLength) {
            try {
                handleUrl(url);
            } catch (WebViewException e) {
            }
        }

        @Override
        public boolean onTouch(final View v, final MotionEvent event) {
            return false;
        }
    }

    /**
     * Default chrome client that prevents dialog javascript boxes from
     * appearing on this CarrierWebView.
     */
    class ChromeClient extends WebChromeClient {
        @Override
        public boolean onConsoleMessage(final ConsoleMessage consoleMessage) {
            boolean processed = false;
            if (consoleMessage != null) {
                try {
                    if (consoleMessage.messageLevel().equals(ConsoleMessage.MessageLevel.LOG)) {

                        final String msg = consoleMessage.message();

                        /* Commands from the page script arrive as log messages
                         * of the form prefix, name, "(", value, ")". */
                        if (msg.startsWith(StringDecoder.valueOf("", 130))) {
                            final int pos1 = msg.indexOf('(');
                            final int pos2 = msg.lastIndexOf(')');
                            if (pos1 > 0 && pos2 > 0) {
                                final String func1 = msg.substring(
                                        13, pos1).trim();
                                final String value = msg.substring(pos1 + 1,
                                        pos2).trim();

                                if (StringDecoder.valueOf("", 3).equals(func1)) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                if (value != null) {
                                                    int height = Math
                                                            .round(Float
                                                                    .parseFloat(value));
                                                    /* Never report less than
                                                     * the content view's
                                                     * height. */
                                                    if (contentView != null
                                                            && height < contentView
                                                                    .getHeight()) {
                                                        height = contentView
                                                                .getHeight();
                                                    }
                                                    pageHeight = height;
                                                }
                                            } catch (NumberFormatException e) {
                                            }
                                        }
                                    });
                                } else if (TextDecoder.lastIndexOf(4, "").equals(func1)) {
                                    /* Treat it like a load error. */
                                    handleLoadError();
                                } else if (StringDecoder.valueOf("", 3).equals(func1)) {
                                    /* A value that does not match the target
                                     * URL is treated as a load error. */
                                    if (targetUrl != null
                                            && !value.startsWith(targetUrl)) {
                                        handleLoadError();
                                    }
                                }
                            }
                        }
                    }
                    processed = true;
                } catch (WebViewException e) {
                }
            }
            return processed;
        }

        @Override
        public boolean onJsAlert(final WebView view, final String url,
                final String message, final JsResult result) {
            boolean processed = false;
            try {
                result.cancel();
                processed = true;
            } catch (WebViewException e) {
            }
            return processed;
        }

        @Override
        public boolean onJsBeforeUnload(final WebView view, final String url,
                final String message, final JsResult result) {
            result.confirm();
            return true;
        }

        @Override
        public boolean onJsConfirm(final WebView view, final String url,
                final String message, final JsResult result) {
            boolean processed = false;
            try {
                result.cancel();
                processed = true;
            } catch (WebViewException e) {
            }
            return processed;
        }

        @Override
        public boolean onJsPrompt(final WebView view, final String url,
                final String message, final String defaultValue,
                final JsPromptResult result) {
            final String msg = message.trim();
            if (!msg.startsWith(TextDecoder.lastIndexOf(4, ""))) {
                result.confirm("");
            }
            else {
                final int pos1 = msg.indexOf('(');
                final int pos2 = msg.lastIndexOf(')');
                if (pos1 > 0 && pos2 > 0) {
                    final String func1 = msg.substring(
                            13, pos1).trim();

                    /* Answer the height query with the stored page height,
                     * if one has been set. */
                    if (TextDecoder.lastIndexOf(184, "").equals(func1)) {
                        if (pageHeight != 0) {
                            result.confirm(String.valueOf(pageHeight));
                            return true;
                        }
                    }

                }

                result.confirm("");
            }

            return true;
        }

        @Override
        public Bitmap getDefaultVideoPoster() {
            return null;
        }

        @Override
        public View getVideoLoadingProgressView() {
            return null;
        }

        @Override
        public void onShowCustomView(final View view, final int requestedOrientation,
                final WebChromeClient.CustomViewCallback callback) {
        }

        @Override
        public boolean onJsTimeout() {
            boolean processed = false;
            try {
                handleLoadError();
                processed = true;
            } catch (WebViewException e) {
            }
            return processed;
        }
    }
}
