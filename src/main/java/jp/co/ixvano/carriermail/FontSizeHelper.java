/*
 * Converts a font size level from 1 to 5 into an integer size through a fixed table of point
 * values.
 */
package jp.co.ixvano.carriermail;

import android.content.Context;

public class FontSizeHelper {
    public static final int LEVEL_5 = 5;
    public static final int LEVEL_4 = 4;
    public static final int LEVEL_3 = 3;
    public static final int LEVEL_2 = 2;
    public static final int LEVEL_1 = 1;

    private static final int SCALE_BASE = 100;
    private static final double SCALE_BASE_D = (double) SCALE_BASE;

    private static final int MAX_ICON_SIZE = 240;
    private static final double DENSITY_FACTOR = 2.75;

    private static final float SIZE_LEVEL_1_PT = 13.5f;
    private static final float SIZE_LEVEL_2_PT = 18;
    private static final float SIZE_LEVEL_3_PT = 24;
    private static final float SIZE_LEVEL_4_PT = 30;
    private static final float SIZE_LEVEL_5_PT = 42;

    private static int cachedIndex = 0;
    private static int cachedCount = 0;


    /**
     * Picks the point size for the level, scales it by 1.5 and then by 100 / 20, and truncates to
     * int. Level 3 gives 24 * 1.5 = 36, then 36 * 100 / 20 = 180. Level 1 gives 20.25 * 5 =
     * 101.25, returned as 101. A level outside 1 to 5 leaves size at 0 and returns 0.
     */
    public static int getFontSize(Context context, int level) {
        float size = 0;

        switch (level) {
        case LEVEL_1:
            size = SIZE_LEVEL_1_PT;
            break;
        case LEVEL_2:
            size = SIZE_LEVEL_2_PT;
            break;
        case LEVEL_3:
            size = SIZE_LEVEL_3_PT;
            break;
        case LEVEL_4:
            size = SIZE_LEVEL_4_PT;
            break;
        case LEVEL_5:
            size = SIZE_LEVEL_5_PT;
            break;
        default:
            break;
        }

        size = (float) (size * 1.5);

        final int fontSize = (int) (size * SCALE_BASE / 20);

        return fontSize;
    }

}
