package jp.co.ixvano.carriermail;

public enum DbStatus {
    NONE, LOADING, FAILED, READY, ERROR, MIGRATING, WAITING, RESET_REQUESTED, IN_PROGRESS, COPYING, PENDING, PAUSED, DONE, STOPPED, IDLE, CARRIER_CHANGED, RECOVERING;
    public static jp.co.ixvano.carriermail.DbStatus fromValue(int a0) { return a0 >= 0 && a0 < values().length ? values()[a0] : NONE; }
    public int getValue() { return ordinal(); }
    public static boolean isRecoverable(jp.co.ixvano.carriermail.DbStatus a0) { return false; }
    public jp.co.ixvano.carriermail.CommBusyState.SettingResult getSetting(jp.co.ixvano.carriermail.CommBusyState.MailSettingsKey a0) { return null; }
    public String describe(jp.co.ixvano.carriermail.CommBusyState.SettingResult a0) { return null; }
    public static enum DbError {
        NONE, TOO_FEW_ITEMS, IO_FAILED, NO_DATABASE, GENERIC_FAILURE, DB_FAILURE, NETWORK_DOWN, STORAGE_FULL, VOLUME_UNAVAILABLE, VOLUME_BUSY, NETWORK_RETRY, NOT_READY, UNSUPPORTED;
        public static jp.co.ixvano.carriermail.DbStatus.DbError genericError = GENERIC_FAILURE;
        public static jp.co.ixvano.carriermail.DbStatus.DbError sqliteError = DB_FAILURE;
        public static jp.co.ixvano.carriermail.DbStatus.DbError fromValue(int a0) { return a0 >= 0 && a0 < values().length ? values()[a0] : NONE; }
        public int getValue() { return ordinal(); }
        /** The number the error is reported under: the value it is stored under. */
        public int getCode() { return getValue(); }
        public int getLevel() { return 0; }
        /** The title of the dialog that tells of this error: the out-of-space title for a full storage, else the plain alert title. */
        public int getTitleRes() { return this == STORAGE_FULL ? R.string.alert_dialog_out_of_space_err_title : android.R.string.dialog_alert_title; }
        public String describe(Object a0) { return null; }
        /** The message of the dialog that tells of this error: the migration's disk-full message for a full storage, else none (the dialog's title says it). */
        public String getMessage(android.content.Context context) { return this == STORAGE_FULL ? context.getString(R.string.alert_migrate_failed_coused_by_disk_full_message) : null; }
    }
}
