/*
 * Deletes up to two files synchronously inside start and reports the outcome as a result code. For
 * the primary path it also issues a delete on the MediaStore files URI, with the path as the only
 * selection argument. An IllegalStateException from that call is logged and does not change the
 * result. The static block builds the URI and selection once per class. cancel and stop do
 * nothing, since all work finishes before start returns.
 */
package jp.co.ixvano.carriermail;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public class FileDeleteTask extends BaseTask {

    private String filePath;

	private String secondaryPath;

    private boolean deleted;

    private final DcmPrettyLog log = LogFactory.getLogger(StringResolver.valueOf("", 6));

    private static String CONTENT_TYPE;

    private static Uri FILES_URI;

    private static String SELECTION;

    static {
        try {
            CONTENT_TYPE = new String(StringDecoder.lastIndexOf(-57, ""));
            FILES_URI = MediaStore.Files.getContentUri(CONTENT_TYPE);
            SELECTION = StringResolver.valueOf("", 5);
        } catch (FileTaskException e) {
        }
    }

    public FileDeleteTask(String filePath, String secondaryPath) {
        this.filePath = filePath;
        this.secondaryPath = secondaryPath;
    }

    @Override
    public boolean start() {
        boolean success = false;
        if (filePath != null) {
            File file = new File(filePath);
            if (file.exists()) {
                // The flag comes only from this delete and stays false when filePath is null or
                // names no existing file.
                deleted = file.delete();
                try {
                    ContentResolver resolver = AppContext.getInstance()
                            .getContentResolver();
                    String[] whereClause = { filePath };
                    resolver.delete(FILES_URI, SELECTION, whereClause);
                } catch (IllegalStateException e) {
                    log
                            .warn(
                                    StringResolver.valueOf("",
                                            35), e);
                }
            }
        }

		if (secondaryPath != null) {
            File file = new File(secondaryPath);
            if (file.exists()) {
                // The secondary delete can only keep or clear the flag: true and true stay true,
                // true and false give false, and a false flag stays false.
                deleted = 
                    file.delete() ? deleted : false;
            }
        }

        // start returns true in both branches. A deletion posts progress 1 of 1 and 10000, and
        // anything else posts 11022.
        if (deleted) {
            setProgress(1, 1);
            postResult(10000);
            success = true;
        } else {
            postResult(11022);
            success = true;
        }
        return success;
    }

    @Override
    public void cancel() {
    }

    @Override
    public void stop() {
    }

    @Override
    public Bundle saveState() {
        Bundle outState = null;
        try {
            outState = new Bundle();
            outState.putInt(StringResolver.valueOf("", 6), getResultCode());
        } catch (FileTaskException e) {
            outState = null;
        }
        return outState;
    }

}
