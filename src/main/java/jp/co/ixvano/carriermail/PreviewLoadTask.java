package jp.co.ixvano.carriermail;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;

/**
 * Builds the page that the emoji preview dialog shows: an image (a deco-mail emoji, GIF, JPEG or PNG) or a text, as
 * HTML for the dialog's web view, and hands it to the dialog's listener on the dialog's handler. Given the dialog's
 * {@link ConvertTarget}, it first hands the image or text, as a mail, to {@link HancDocumentRenderer#convert}; the page
 * the renderer writes into the target's folder is named by its native library (not in the tree), so the page shown
 * is the task's own.
 */
public class PreviewLoadTask extends AsyncTask<Void, Void, String> {

    /** What the page was built from. */
    public enum LoadResult {
        IMAGE, TEXT
    }

    /** Hears the built page. */
    public interface LoadListener {
        /**
         * @param imageCode 10000 when the page was built, 10002 when the renderer could not convert the image or text
         *        or the image is not one the page can show
         * @param source what the page was built from
         * @param imageDescriptor a line to show under the page, or null
         * @param modifiedHtml the page
         */
        void onLoadResult(int imageCode, LoadResult source, String imageDescriptor, String modifiedHtml);
    }

    private final Context context;
    private final Handler handler;
    private final LoadListener listener;
    private final byte[] image;
    private final String text;
    private ConvertTarget target;
    private int resultCode = 10000;

    public PreviewLoadTask(final Context context, final Handler handler, final LoadListener listener,
            final byte[] image) {
        this.context = context;
        this.handler = handler;
        this.listener = listener;
        this.image = image;
        this.text = null;
    }

    public PreviewLoadTask(final Context context, final Handler handler, final LoadListener listener,
            final String text) {
        this.context = context;
        this.handler = handler;
        this.listener = listener;
        this.image = null;
        this.text = text;
    }

    /** Where the renderer converts the image or text; the dialog releases it when it closes. */
    public void setTarget(final ConvertTarget target) {
        this.target = target;
    }

    public void cancel() {
        cancel(false);
    }

    /** The MIME type of an image by its first bytes, or null. */
    static String imageType(final byte[] bytes) {
        if (bytes == null || bytes.length < 4) {
            return null;
        }
        if (bytes[0] == 'G' && bytes[1] == 'I' && bytes[2] == 'F') {
            return "image/gif";
        }
        if ((bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xd8) {
            return "image/jpeg";
        }
        if ((bytes[0] & 0xff) == 0x89 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G') {
            return "image/png";
        }
        return null;
    }

    @Override
    protected String doInBackground(final Void... params) {
        if (target != null) {
            try {
                final ContentWriter mail = new ContentWriter();
                mail.setContent(image != null ? new MailContent(image, null, null) : new MailContent(text));
                if (HancDocumentRenderer.convert(target, new HancDocumentRenderer.RenderRequest(handler, mail, 0, 0, 0,
                        HancDocumentRenderer.ZOOM_NONE, context)) == null) {
                    resultCode = 10002;
                }
            } catch (MailException10 | RuntimeException | LinkageError e) {
                // the renderer stops at its hidden window service name or its missing native library (README)
                resultCode = 10002;
            }
        }
        if (image == null) {
            return "<html><body>" + TextUtils.htmlEncode(text != null ? text : "").replace("\n", "<br>")
                    + "</body></html>";
        }
        final String type = imageType(image);
        if (type == null) {
            resultCode = 10002;
            return "<html><body></body></html>";
        }
        return "<html><body style=\"margin:0;text-align:center\"><img src=\"data:" + type + ";base64,"
                + Base64.encodeToString(image, Base64.NO_WRAP) + "\"></body></html>";
    }

    @Override
    protected void onPostExecute(final String html) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onLoadResult(resultCode, image != null ? LoadResult.IMAGE : LoadResult.TEXT, null, html);
            }
        });
    }
}
