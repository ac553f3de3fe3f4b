/*
 * Renders an in-memory mail document through the Hanc library into an output directory owned by a
 * ConvertTarget. A RenderRequest reads the whole content into a byte array when it is built.
 * convert then configures a HancLibraryCommand with a zoom ratio, a resize mode, the display
 * density and the bytes, and runs ComposeEml. Static state is shared by every call: a cached
 * density scale, a temp directory path and a file counter. tempDirPath must be set by clearTempDir
 * or nextTempFilePath before the first conversion, because convertDocument builds a File from it.
 */
package jp.co.ixvano.carriermail;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;
import java.io.IOException;

import jp.co.brinenia.android.hanclibrary.HancLibraryCommand;
import jp.co.brinenia.android.hanclibrary.HancLibraryData;
import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public class HancDocumentRenderer {

    /**
     * Zoom mode values; ZOOM_FIT_WIDTH maps to library resize mode 1 in convertDocument.
     */
    public static final int ZOOM_NONE = 0;
    public static final int ZOOM_FIT_WIDTH = 2;

    /**
     * Reference dpi; computeZoom divides the device dpi by it.
     */
    public static final int BASE_DENSITY = 240;
    /**
     * Suffix for nextTempFilePath; increases by one per call for the process lifetime.
     */
    private static int tempFileCounter = 0;
    private static final String EMPTY_STRING = "" + "";
    /**
     * Null until clearTempDir or nextTempFilePath runs; whichever runs first fixes the path.
     */
    private static String tempDirPath = null;
    /**
     * Zero means not yet computed; after the first fallback zoom it keeps the first context's
     * display value.
     */
    private static float densityScale = 0;

    private static final DcmPrettyLog logger = LogFactory.getLogger(StringDecoder.lastIndexOf(195, EMPTY_STRING));

    private static final boolean VERBOSE = false;
    private static final boolean ENABLE_DEBUG = false;

    public interface RenderCallback {
        void onRendered(ConvertTarget target, int status);
    }

    public static class RenderRequest {
        private final int width, height, minHeight, zoomMode;
        private final Context context;
        private final Handler handler;
        private byte[] data;

        /**
         * Throws NullPointerException when handler, content or context is null. The content is
         * copied into data here, so the request does not depend on the source afterwards. IO and
         * MailException10 failures become IllegalArgumentException, and the temp source is
         * released on every path.
         */
        public RenderRequest(Handler handler, ContentWriter content, int width, int height, int minHeight, int zoomMode, Context context) {
            if (handler == null || content == null || context == null) {
                throw new NullPointerException(StringDecoder.lastIndexOf(72, EMPTY_STRING));
            }

            this.handler = handler;
            this.width = width;
            this.height = height;
            this.zoomMode = zoomMode;
            this.minHeight = minHeight;
            this.context = context;

            TempFileSource file = null;
            try {
                file = new TempFileSource(content);
                int available = file.getInputStream().available();
                byte[] data = new byte[available];
                file.getInputStream().read(data);
                this.data = data;
            } catch (IOException e) {
                throw new IllegalArgumentException(e);
            } catch (MailException10 e) {
                throw new IllegalArgumentException(e);
            } finally {
                if (file != null) {
                    file.release();
                }
            }
        }
    }

    /**
     * Synchronized, so conversions run one at a time over the shared static state; both arguments
     * must be non-null.
     */
    public static synchronized ConvertTarget convert(ConvertTarget target, RenderRequest reqParams) {
        if (reqParams == null)
            throw new NullPointerException(StringResolver.valueOf(EMPTY_STRING, 295));
        if (target == null)
            throw new NullPointerException(StringDecoder.lastIndexOf(1935, EMPTY_STRING));

        return convertDocument(target, reqParams);
    }

    private static ConvertTarget convertDocument(ConvertTarget target, RenderRequest reqParams) {

        // The ratio comes from the requested size when both dimensions are positive, otherwise
        // from density and font size.
        float ratio = computeZoom(reqParams.width, reqParams.height, reqParams.zoomMode, reqParams.context);

        // Resize mode 4 is kept for zoom modes not listed below, for example ZOOM_NONE (0) or 3.
        int zoomNumericPara = 4;
        HancLibraryCommand command = new HancLibraryCommand(reqParams.handler);
        command.SetCompleteListner(target.getCompleteListener());
        command.SetOutDirectory(target.getOutDirectory());
        logger.debug(StringDecoder.lastIndexOf(6, EMPTY_STRING) + target.getOutDirectory() + EMPTY_STRING);

        // Maps the zoom mode to the library's resize mode
        switch (reqParams.zoomMode) {
            case 1:
                zoomNumericPara = 2;
                break;
            case 2:
                zoomNumericPara = 1;
                break;
            case 4:
                zoomNumericPara = 0;
                break;
            case 5:
                zoomNumericPara = 3;
                break;
            default:
                break;
        }
        command.SetZoom(ratio, zoomNumericPara);

        logger.debug(StringResolver.valueOf(EMPTY_STRING, 43) + ratio + StringResolver.valueOf(EMPTY_STRING, 33)
                + reqParams.zoomMode + EMPTY_STRING);

        Display display = ((WindowManager) reqParams.context.getSystemService(StringDecoder.lastIndexOf(218, EMPTY_STRING))).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        command.SetDensity(metrics.densityDpi, reqParams.context.getAssets());

        logger.debug(StringDecoder.lastIndexOf(3, EMPTY_STRING) + metrics.densityDpi + EMPTY_STRING);

        // The command is handed to the target before composing, so the target holds it even if
        // composing fails.
        target.setCommand(command);

        HancLibraryData hancLibraryData = new HancLibraryData();
        hancLibraryData.mPnt = reqParams.data;
        hancLibraryData.mLength = reqParams.data.length;

        logger.debug(StringDecoder.lastIndexOf(-39, EMPTY_STRING) + reqParams.data.length + EMPTY_STRING);

        File outDir = new File(tempDirPath);
        // Composes only when the temp directory exists or can be created; otherwise the result is
        // null.
        if (outDir.exists() && outDir.isDirectory() || outDir.mkdirs()) {
            // A non-positive minHeight leaves the library's own minimum height in place.
            if (reqParams.minHeight > 0) {
                command.SetMinHeight(reqParams.minHeight);
            }
            int result = command.ComposeEml(hancLibraryData);
            // A library result of 0 marks the target COMPLETED; any other code makes the method
            // return null.
            if (result == 0) {
                target.setStatus(ConvertTarget.Status.COMPLETED);
            } else {
                target = null;
            }
        } else {
            target = null;
        }

        return target;
    }

    /**
     * Explicit size: a width of 300 and a height of 208 give (208 - 8) / (300 + 100) = 0.5.
     * Otherwise a 480 dpi display gives 480 / 240 / 100 = 0.02, which is multiplied by the font
     * size for zoomMode.
     */
    private static float computeZoom(int width, int height, int zoomMode, Context context) {
        float zoom;
        if (width > 0 && height > 0) {
            zoom = (float) (height - 8) / (width + 100);
        } else {
            if (densityScale == 0.0f) {
                Display display = ((WindowManager) context
                        .getSystemService(StringResolver.valueOf(EMPTY_STRING, 765)))
                        .getDefaultDisplay();
                DisplayMetrics metrics = new DisplayMetrics();
                display.getMetrics(metrics);

                densityScale = metrics.densityDpi / (float) BASE_DENSITY / 100;

                int sdkVersion = Build.VERSION.SDK_INT;
                // On API 11–13 the scale is raised to at least 0.01.
                if (11 <= sdkVersion && sdkVersion <= 13) {
                    if (densityScale < 0.01) {
                        densityScale = 0.01f;
                    }
                }
            }

            zoom = densityScale * FontSizeHelper.getFontSize(context, zoomMode);
        }
        return zoom;
    }

    /**
     * Initializes tempDirPath if needed, then removes the whole directory tree, including the
     * directory itself.
     */
    public static void clearTempDir(Context context) {
        if (tempDirPath == null) {
            tempDirPath = context.getFilesDir().getPath() + StringResolver.valueOf(EMPTY_STRING, 42);
        }
        deleteRecursively(tempDirPath);
    }

    /**
     * Depth-first: files and subdirectories are removed before their parent. A null or empty path,
     * a missing path or a plain file does nothing.
     */
    public static void deleteRecursively(String str) {
        if (!TextUtils.isEmpty(str)) {
            File dir = new File(str);
            if (dir.exists() && dir.isDirectory()) {
                File[] files = dir.listFiles();
                if (files != null) {
                    for (int i = 0; i < files.length; i++) {
                        if (files[i].isDirectory()) {
                            deleteRecursively(files[i].getAbsolutePath());
                        } else {
                            files[i].delete();
                        }
                    }
                }
                dir.delete();
            }
        }
    }

    /**
     * The counter is appended straight onto tempDirPath with no separator added here. Counter 0
     * gives tempDirPath + "0", and the next call gives + "1".
     */
    public static String nextTempFilePath(Context context) {
        if (tempDirPath == null) {
            tempDirPath = context.getFilesDir().getPath() + StringResolver.valueOf(EMPTY_STRING, 103);
        }
        String name = "" + tempFileCounter++;
        return tempDirPath + name;
    }

}
