package jp.co.ixvano.carriermail;

import android.app.Application;

/**
 * Tells the app's main process from its other processes (a service or provider declared with android:process).
 */
public final class DeviceCheck {

    private DeviceCheck() {
    }

    /** True when this process is not the one named after the package (the app's main process). */
    public static boolean isSecondaryProcess() {
        String process = Application.getProcessName();
        return process != null && !process.equals(AppContext.getContext().getPackageName());
    }
}
