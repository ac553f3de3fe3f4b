package jp.co.ixvano.carriermail;

/** The names under which a mail store keeps its own settings in its preferences (MailStore4.getStorage()). */
public final class Settings {

    private Settings() {
    }

    public static enum SettingKey {
        /** When the automatic deletion of old messages last ran (milliseconds). */
        LAST_DELETION_TIME;
    }
}
