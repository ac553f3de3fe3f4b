package jp.co.ixvano.carriermail;

import android.content.Context;

/**
 * 画面の大きさによる表示の切り替え
 */
public final class OrientationUtils {

    /** タブレットとみなす最小画面幅 (dp) */
    private static final int TABLET_MIN_WIDTH_DP = 600;

    private OrientationUtils() {
    }

    /** タブレット（最小画面幅 600dp 以上）か */
    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= TABLET_MIN_WIDTH_DP;
    }

    /** 縦横どちらでも 2 画面表示（一覧と本文）をする端末か */
    public static boolean supportsRotation(Context context) {
        return isTablet(context);
    }
}
