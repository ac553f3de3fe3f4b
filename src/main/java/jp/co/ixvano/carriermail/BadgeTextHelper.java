package jp.co.ixvano.carriermail;

import android.util.TypedValue;
import android.widget.TextView;

/**
 *
 * Class to set respective text sizes for count values of 1 to 2 digits and 3 or more digits,
 * capping counts beyond 5 digits.
 *
 */
public class BadgeTextHelper {
    
    /** Large text size.*/
    private static final float LARGE_TEXT_SIZE = 30f;
    /** Text size for three or more digit counts.*/
    private static final float SMALL_TEXT_SIZE = 13f;
    /** Text size for counts of up to two digits.*/
    private static final float NORMAL_TEXT_SIZE = 18f;
    
    /** Maximum supported badge count. */
    private static final int MAX_COUNT = 99999;
    
    /** Maximum limit for two digit count. */
    private static final int TWO_DIGIT_LIMIT = 99;
    
    /**
     * Method to set the given count text to the text view with suitable text size
     * and text format.
     *
     * @param view
     *            TextView to set badge count.
     * @param count
     *            count to be displayed.
     */
    public static void setBadgeCount(TextView view, int count) {
        if (view == null || count < 0) {
            return;
        }
        float size = -1;

        size = NORMAL_TEXT_SIZE;

        if (count > TWO_DIGIT_LIMIT) {
            size = SMALL_TEXT_SIZE;
            if (count > MAX_COUNT) {
                count = MAX_COUNT;
            }
        }

        try {
            view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
            view.setText(String.valueOf(count));
        } catch (BadgeException e) {
        }
    }

}
