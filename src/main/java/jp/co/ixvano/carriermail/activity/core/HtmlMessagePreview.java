package jp.co.ixvano.carriermail.activity.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import jp.co.ixvano.carriermail.Attachment2;
import jp.co.ixvano.carriermail.ContentWriter;
import jp.co.ixvano.carriermail.MailException10;
import jp.co.ixvano.carriermail.ObservableValue;
import jp.co.ixvano.carriermail.ProgressListener2;

/**
 * A web view that renders the HTML body of a mail (a template or a saved mail) so that it can be drawn into a
 * thumbnail. It tells its progress listener 1 when the page starts, 4 when it is laid out and 16 when loading is
 * given up.
 */
public class HtmlMessagePreview extends WebView {

    private static final int EVENT_START = 1;
    private static final int EVENT_FINISH = 4;
    private static final int EVENT_ABORT = 16;

    private final Handler previewHandler = new Handler(Looper.getMainLooper());
    private ObservableValue<ContentWriter> source;
    private ProgressListener2 listener;
    private boolean loading;
    private boolean loadComplete;

    public HtmlMessagePreview(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(false);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                onLoadStart();
                fire(EVENT_START);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (loading) {
                    onLoadFinish();
                    fire(EVENT_FINISH);
                }
            }
        });
    }

    /** The handler of the thread the view runs on. */
    public Handler getPreviewHandler() {
        return previewHandler;
    }

    /** Where the mail to show comes from. */
    public void setContentSource(ObservableValue<ContentWriter> source) {
        this.source = source;
    }

    public void setProgressListener(ProgressListener2 listener) {
        this.listener = listener;
    }

    /** Reads the body of the source's mail and renders it; may be called from any thread. */
    public void startLoading() {
        previewHandler.post(new Runnable() {
            @Override
            public void run() {
                // An unreadable body renders as an empty page: the thumbnail task waits for EVENT_FINISH.
                String html = readBody();
                loading = true;
                loadDataWithBaseURL(null, html != null ? html : "", "text/html", "UTF-8", null);
            }
        });
    }

    public void onLoadStart() {
        loadComplete = false;
    }

    public void onLoadProgress() {
        invalidate();
    }

    public void onLoadFinish() {
        loading = false;
        setLoadComplete(true);
    }

    public void onLoadAbort() {
        loading = false;
        stopLoading();
    }

    public void setLoadComplete(boolean complete) {
        loadComplete = complete;
    }

    /** The page moved on to another address: stays on what is shown. */
    public void onRedirectMatched() {
        stopLoading();
    }

    /** Stops loading and tells the listener that the preview was given up. */
    public void cancelPreview() {
        previewHandler.post(new Runnable() {
            @Override
            public void run() {
                if (loading || !loadComplete) {
                    onLoadAbort();
                    fire(EVENT_ABORT);
                }
            }
        });
    }

    /** Lets go of the source and the listener. */
    public void release() {
        source = null;
        listener = null;
    }

    private void fire(int event) {
        ProgressListener2 l = listener;
        if (l != null) {
            l.onEvent(event);
        }
    }

    private String readBody() {
        ObservableValue<ContentWriter> s = source;
        ContentWriter mail = s != null ? s.getValue() : null;
        if (mail == null) {
            return null;
        }
        try {
            Attachment2 body = mail.getContent();
            if (body == null) {
                return null;
            }
            InputStream in = body.openStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            } finally {
                in.close();
            }
        } catch (MailException10 | IOException e) {
            return null;
        }
    }
}
