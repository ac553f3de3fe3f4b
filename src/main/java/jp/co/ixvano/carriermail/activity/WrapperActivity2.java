/*
 * A pass-through activity that turns its launching intent into a new intent for another component,
 * starts it, and then closes itself. onCreate passes the incoming intent to resolveIntent, which
 * compares its action with three resolved action strings and hands it to one of three builders.
 * Each builder sets an explicit class name, copies the action and data, copies selected extras and
 * adds AbstractWelcomeActivity.EXTRA_FROM_WRAPPER. The attachment builder also checks three
 * string-array extras and two text extras, and forwards one integer error code. When no action
 * matches, nothing is started, and onResume finishes the activity either way.
 */
package jp.co.ixvano.carriermail.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import jp.co.ixvano.carriermail.CarrierMailUtils;
import jp.co.ixvano.carriermail.LogFactory;
import jp.co.ixvano.carriermail.StringDecoder;
import jp.co.ixvano.carriermail.StringResolver;
import jp.co.ixvano.carriermail.ThemeDeleteException;
import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public class WrapperActivity2 extends Activity {
    /**
     * Assigned once in the static block. It stays null if the logger lookup throws
     * ThemeDeleteException.
     */
    private static final DcmPrettyLog LOG;
    private static final String EMPTY_TEXT = "";
    private static final String DEFAULT_ARG = "";
    public static final String DEFAULT_VALUE = "";
    private static final boolean DEBUG = false;
    /**
     * Powers of two that equal the error codes 1 to 512 set in buildAttachmentIntent. The values
     * 1024 and 2048 are not assigned there.
     */
    public static final int FLAG_TWO_THOUSAND_FORTY_EIGHT = 2048;
    public static final int FLAG_ONE_THOUSAND_TWENTY_FOUR = 1024;
    public static final int FLAG_FIVE_TWELVE = 512;
    public static final int FLAG_TWO_FIFTY_SIX = 256;
    public static final int FLAG_ONE_TWENTY_EIGHT = 128;
    public static final int FLAG_SIXTY_FOUR = 64;
    public static final int FLAG_THIRTY_TWO = 32;
    public static final int FLAG_SIXTEEN = 16;
    public static final int FLAG_EIGHT = 8;
    public static final int FLAG_FOUR = 4;
    public static final int FLAG_TWO = 2;
    public static final int FLAG_ONE = 1;

    static {
        // A local variable is used so the final LOG is assigned exactly once, after the try,
        // whether or not getLogger throws.
        DcmPrettyLog logger = null;

        try {
            logger = (DcmPrettyLog)LogFactory.getLogger(StringDecoder.lastIndexOf(111, ""));
        } catch (ThemeDeleteException e) {
        }

        LOG = logger;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is null when the action matches none of the three resolved actions, so the wrapper
        // starts nothing.
        Intent forwardIntent = this.resolveIntent(this.getIntent());
        if(forwardIntent != null) {
            try {
                this.startActivity(forwardIntent);
            } catch (Exception e) {
                // A failure to start the target is caught and logged. The wrapper then still
                // reaches onResume and finishes.
                LOG.error(StringDecoder.lastIndexOf(4, ""));
            }
        }

    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            // onCreate has already called startActivity by this point, so finishing here closes
            // the wrapper right after the forward and keeps it off the back stack.
            this.finish();
        } catch (ThemeDeleteException e) {
            ;
        }

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        try {
            super.onSaveInstanceState(outState);
        } catch (ThemeDeleteException e) {
            ;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Each resolved constant is compared with equals against the action, not the reverse, so a
     * null action simply matches nothing and the method returns null. The actions are tried in a
     * fixed order, and the first match decides the builder.
     */
    private final Intent resolveIntent(Intent intent) {
        Intent result = null;
        String action = intent.getAction();
        String forwardAction = StringDecoder.lastIndexOf(4, "");
        if(forwardAction.equals(action)) {
            result = this.buildForwardIntent(intent);
        } else {
            String otherAction = StringDecoder.lastIndexOf(157, "");
            if(otherAction.equals(action)) {
                result = this.buildAttachmentIntent(intent);
            } else {
                otherAction = StringDecoder.lastIndexOf(-39, "");
                if(otherAction.equals(action)) {
                    result = this.buildSimpleIntent(intent);
                }
            }
        }

        return result;
    }

    private final Intent buildSimpleIntent(Intent intent) {
        String extra = intent.getStringExtra(StringDecoder.lastIndexOf(5, ""));
        if(extra != null && !CarrierMailUtils.areAllValid(new String[]{extra})) {
        }

        // The explicit class name sends the intent to one component directly, without intent
        // resolution.
        Intent target = new Intent();
        target.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        target.setClassName(StringResolver.valueOf("", 45), StringResolver.valueOf("", 775));
        target.setAction(intent.getAction());
        target.setData(intent.getData());
        target.putExtra(StringResolver.valueOf("", 6), extra);
        target.putExtra(AbstractWelcomeActivity.EXTRA_FROM_WRAPPER, true);
        return target;
    }

    private final Intent buildAttachmentIntent(Intent intent) {
        // Error code reported to the target; a later check overrides an earlier one.
        int errorCode = 0;
        // Each list's validation bits map to codes. Bit 1 gives 1, 2 or 4 depending on the list,
        // bit 2 gives 64 for every list, and bit 4 gives 128, 256 or 512. Because each check
        // overwrites errorCode, the last true check wins. Example: first list flags 5 (bits 1 and
        // 4) set 1 and then 128; if the second list then has bit 1, the result becomes 2.
        String[] firstList = CarrierMailUtils.getStringsExtra(intent, StringDecoder.lastIndexOf(-48, ""));
        int flags = CarrierMailUtils.validationFlags(firstList);
        if((flags & 1) != 0) {
            errorCode = 1;
        }

        if((flags & 2) != 0) {
            errorCode = 64;
        }

        if((flags & 4) != 0) {
            errorCode = 128;
        }

        String[] secondList = CarrierMailUtils.getStringsExtra(intent, StringDecoder.lastIndexOf(81, ""));
        flags = CarrierMailUtils.validationFlags(secondList);
        if((flags & 1) != 0) {
            errorCode = 2;
        }

        if((flags & 2) != 0) {
            errorCode = 64;
        }

        if((flags & 4) != 0) {
            errorCode = 256;
        }

        String[] thirdList = CarrierMailUtils.getStringsExtra(intent, StringResolver.valueOf("", 172));
        flags = CarrierMailUtils.validationFlags(thirdList);
        if((flags & 1) != 0) {
            errorCode = 4;
        }

        if((flags & 2) != 0) {
            errorCode = 64;
        }

        if((flags & 4) != 0) {
            errorCode = 512;
        }

        // A null list counts as zero. Example: lists of 60, 50 and null give a total of 110, which
        // exceeds 100 and sets code 32. A later text-length check can still overwrite it.
        int total = 0;
        if(firstList != null) {
            total += firstList.length;
        }

        if(secondList != null) {
            total += secondList.length;
        }

        if(thirdList != null) {
            total += thirdList.length;
        }

        if(total > 100) {
            errorCode = 32;
        }

        String shortText = intent.getStringExtra(StringDecoder.lastIndexOf(124, ""));
        // A truncated result shorter than the input means the text was longer than 200, which sets
        // code 8. The truncated text, not the original, is what gets forwarded. A null text skips
        // the check.
        String truncatedShortText = CarrierMailUtils.truncate(shortText, 200);
        if(shortText != null && truncatedShortText != null) {
            if(truncatedShortText.length() < shortText.length()) {
                errorCode = 8;
            }
        }

        String longText = intent.getStringExtra(StringResolver.valueOf("", 2115));
        // The same length test with a 500000 limit sets code 16. It comes last, so it overrides
        // every earlier code.
        String truncatedLongText = CarrierMailUtils.truncate(longText, 500000);
        if(longText != null && truncatedLongText != null) {
            if(truncatedLongText.length() < longText.length()) {
                errorCode = 16;
            }
        }

        CarrierMailUtils.buildLimitedMap(100, firstList, secondList, thirdList);
        String numberText = intent.getStringExtra(StringResolver.valueOf("", 561));
        CarrierMailUtils.parseLongOrDefault(numberText);
        // This is -1 when the extra is absent. It is forwarded unchanged.
        int intValue = intent.getIntExtra(StringResolver.valueOf("", 87), -1);
        Intent target = new Intent();
        target.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        target.setClassName(StringResolver.valueOf("", 131), StringResolver.valueOf("", 65));
        target.setAction(intent.getAction());
        target.setData(intent.getData());
        // The raw string is forwarded, not a parsed number.
        target.putExtra(StringDecoder.lastIndexOf(14, ""), numberText);
        if(firstList != null) {
            target.putExtra(StringDecoder.lastIndexOf(6, ""), firstList);
        }

        if(secondList != null) {
            target.putExtra(StringDecoder.lastIndexOf(-18, ""), secondList);
        }

        if(thirdList != null) {
            target.putExtra(StringDecoder.lastIndexOf(6, ""), thirdList);
        }

        target.putExtra(StringResolver.valueOf("", 6), truncatedShortText);
        target.putExtra(StringResolver.valueOf("", -68), truncatedLongText);
        target.putExtra(StringResolver.valueOf("", 1431), intValue);
        // Zero here means none of the checks above matched.
        target.putExtra(StringResolver.valueOf("", 4), errorCode);
        target.putExtra(AbstractWelcomeActivity.EXTRA_FROM_WRAPPER, true);
        return target;
    }

    private final Intent buildForwardIntent(Intent intent) {
        Intent target = null;

        // If ThemeDeleteException is thrown while the intent is being built, the method returns
        // null and onCreate starts nothing.
        try {
            String extra = intent.getStringExtra(StringResolver.valueOf("", 3));
            if(0L > CarrierMailUtils.parseLongOrDefault(extra)) {
            }

            target = new Intent();
            target.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            target.setClassName(StringDecoder.lastIndexOf(5, ""), StringResolver.valueOf("", 4));
            target.setAction(intent.getAction());
            target.setData(intent.getData());
            target.putExtra(StringResolver.valueOf("", -72), extra);
            target.putExtra(AbstractWelcomeActivity.EXTRA_FROM_WRAPPER, true);
        } catch (ThemeDeleteException e) {
            target = null;
        }

        return target;
    }
}
