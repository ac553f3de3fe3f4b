package jp.co.ixvano.carriermail;

import android.content.Context;
import android.content.Intent;

/**
 * This class provides methods to query push carrier service status and launch
 * status activity to show user-friendly message.
 * 
 */
public final class CarrierStatus {

    /**
     * Queries the carrier push service state.
     * 
     * @param context
     *            the context
     * @return the push connection state
     */
    public static ErrorCodes.ResultListener.ResultType queryStatus(Context context) {
        ErrorCodes.ResultListener.ResultType paramResultType = null;
        try {
            CarrierMailManager mngr = new CarrierMailManager(context);
            int newState = mngr.getPushConnectionState();
            mngr.release();
            paramResultType = newState != 2 ? ErrorCodes.ResultListener.ResultType.DISCONNECTED
                    : ErrorCodes.ResultListener.ResultType.CONNECTED;
        } catch (CarrierStatusException ex) {
            // Fall through and return null
        }
        return paramResultType;
    }

    /**
     * Launch status activity.
     * 
     * @param context
     *            the context
     * @param paramResultType
     *            the param result type
     * @return true, if successful
     */
    public static boolean openStatusActivity(Context context, ErrorCodes.ResultListener.ResultType paramResultType) {
        boolean openStatus = false;
        Intent intent;
        try {
            int errorID = ErrorCodes.getErrorId(paramResultType);
            if (errorID != -1) {
                intent = new Intent(context, LauncherActivity.class);
                intent.putExtra(StringDecoder.lastIndexOf(9, ""), errorID);
                context.startActivity(intent);
                openStatus = true;
            }
        } catch (CarrierStatusException ex) {
            // Fall through and return false
        }
        return openStatus;
    }

}
