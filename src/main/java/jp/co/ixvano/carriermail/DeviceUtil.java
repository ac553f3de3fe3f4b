package jp.co.ixvano.carriermail;

import android.content.Context;

/** Facts about the device that decide how the app signs in. */
public final class DeviceUtil {

    private DeviceUtil() {
    }

    /** 1 when the device holds an account to sign in with, else 2. */
    public static int getMode(Context context) {
        String account = AppContext.getAccountName();
        return account != null && !account.isEmpty() ? 1 : 2;
    }
}
