/*
 * Static display helpers. supportsRotation is constantly false. isTablet reads the is_tablet
 * boolean resource. getRotationCode maps the display's current rotation plus the configured
 * orientation to an ActivityInfo screen-orientation constant. StorageException is swallowed in
 * isTablet and getRotationCode, and the initial result is returned.
 */
package jp.co.ixvano.carriermail;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.Surface;
import android.view.WindowManager;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public class DisplayUtils {

    /**
     * デバッグログを出力するか
     */
    private static final boolean DEBUG = false;

    /** ログ出力 */
    private static final DcmPrettyLog log = LogFactory
            .getLogger(StringDecoder.lastIndexOf(3465, "")); //$NON-NLS-1$

    /**
     * 回転対応の判定。常にfalseを返す。
     */
    public static boolean supportsRotation(Context context) {
        return false;
    }

    /** 採用端末がタブレットの場合はtrueを返す */
    public static boolean isTablet(Context context) {
        boolean result = false;
        try {
            // Returns false if reading the resource throws StorageException.
            result = context.getResources().getBoolean(R.bool.is_tablet);
        } catch (StorageException e) {
        }
        return result;
    }

	/** 現在の回転方向のコードを返す */
    public static int getRotationCode(Context context) {
        // Stays 0 if a StorageException is caught; 0 equals
        // ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE.
        int result = 0;
        try {
            int rotation = ((WindowManager) context.getSystemService(StringResolver.valueOf("", 3))) //$NON-NLS-1$
                    .getDefaultDisplay().getRotation();
            // In portrait, rotations 0 and 270 give PORTRAIT and 90 and 180 give REVERSE_PORTRAIT.
            // Otherwise, 0 and 90 give LANDSCAPE and 180 and 270 give REVERSE_LANDSCAPE.
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                switch (rotation) {
                case Surface.ROTATION_0:
                case Surface.ROTATION_270:
                    result = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_90:
                case Surface.ROTATION_180:
                    result = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                default:
                    log.warn(StringDecoder.lastIndexOf(2709, "")); //$NON-NLS-1$
                    result = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                }
            } else {
                switch (rotation) {
                case Surface.ROTATION_0:
                case Surface.ROTATION_90:
                    result = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_180:
                case Surface.ROTATION_270:
                    result = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                // An unexpected rotation outside portrait still falls back to PORTRAIT after a
                // warning.
                default:
                    log.warn(StringResolver.valueOf("", 30)); //$NON-NLS-1$
                    result = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                }
            }
        } catch (StorageException e) {
        }

        return result;
    }

}
