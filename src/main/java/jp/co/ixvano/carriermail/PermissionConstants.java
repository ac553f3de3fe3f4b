/*
 * Holds three permission name strings as constants inside a nested holder class, each given as a
 * plain literal.
 */
package jp.co.ixvano.carriermail;

public final class PermissionConstants {
    public static final class Permissions {
        public final static String downloadCompletePermission = "jp.co.ixvano.carriermail.permission.DOWNLOAD_COMPLETE";
        public final static String cloudSettingPermission = "com.ixvano.android.permission.cloudset.SCLOUDSETTING";
        public final static String writeRingtonePermission = "jp.co.ixvano.carriermail.permission.WRITE_RINGTONE";
    }
}
