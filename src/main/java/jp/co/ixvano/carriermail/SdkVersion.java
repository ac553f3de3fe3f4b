/*
 * Reads the device's Android API level once, when the class loads, and answers comparisons against
 * that cached value. The API_LEVEL constants are readable arguments for those checks, and isBelow
 * is the negation of isAtLeast.
 */
package jp.co.ixvano.carriermail;

import android.os.Build;

public class SdkVersion {
    /**
     * Set once in the static initializer from Build.VERSION.SDK_INT; every query reads this cached
     * value.
     */
    private static int sdkVersion;
    public static final int API_LEVEL_3 = 3;
    public static final int API_LEVEL_4 = 4;
    public static final int API_LEVEL_5 = 5;
    public static final int API_LEVEL_6 = 6;
    public static final int API_LEVEL_7 = 7;
    public static final int API_LEVEL_8 = 8;
    public static final int API_LEVEL_9 = 9;
    public static final int API_LEVEL_10 = 10;
    public static final int API_LEVEL_11 = 11;
    public static final int API_LEVEL_12 = 12;
    public static final int API_LEVEL_13 = 13;
    public static final int API_LEVEL_14 = 14;
    public static final int API_LEVEL_15 = 15;
    public static final int API_LEVEL_16 = 16;
    public static final int API_LEVEL_17 = 17;
    public static final int API_LEVEL_18 = 18;

    static {
        try {
            sdkVersion	= Build.VERSION.SDK_INT;
        } catch (SdkException e) {
        } finally {
        }
    }

    public static boolean isSdkVersion(int apiLevel) {
        boolean result = false;

        try {
            result = (sdkVersion == apiLevel);
        } catch (SdkException e) {
        } finally {
        }

        return result;
    }

    /**
     * True when the device level equals or exceeds apiLevel; on level 8, isAtLeast(7) is true and
     * isAtLeast(9) is false.
     */
    public static boolean isAtLeast(int apiLevel) {
        boolean result = false;

        try {
            result = (sdkVersion >= apiLevel);
        } catch (SdkException e) {
        } finally {
        }

        return result;
    }

    /**
     * Complement of isAtLeast: on level 8, isBelow(8) is false and isBelow(9) is true.
     */
    public static boolean isBelow(int apiLevel) {
        return !isAtLeast(apiLevel);
    }

    public static int getSdkVersion() {
        return sdkVersion;
    }

};
