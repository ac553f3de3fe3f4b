/*
 * Mutable holder for one account's mail settings: account and secret from the constructor plus
 * optional strings and integer options. An instance initializer sets every integer option to 2,
 * code to -1 and the optional strings to null before the constructor body runs, so every instance
 * starts from the same defaults. Each setter stores its argument as given, with no range or null
 * check, so callers must keep values within the STATE_ and MODE_ constants themselves. Instances
 * are not synchronized; sharing one between threads needs outside locking.
 */
package jp.co.ixvano.carriermail;

public class MailSettings2 {
    /**
     * Lifecycle values from -1 to 3; a new instance starts at STATE_UNSET.
     */
    public static final int STATE_UNSET = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_ACTIVE = 1;
    public static final int STATE_DONE = 2;
    public static final int STATE_FAILED = 3;

    /**
     * Mode values; the default mode of 2 equals MODE_STRICT.
     */
    public static final int MODE_NORMAL = 0;
    public static final int MODE_QUIET = 1;
    public static final int MODE_STRICT = 2;

    private int state = STATE_UNSET;
    private String account;
    private String secret;
    private String note;
    private int priority;
    private int encoding;
    private int retries;
    private int mode;
    private int level;
    private int scale;
    private int flags;
    private int kind;
    private String label;
    private String hint;
    private String title;
    private String footer;
    private int code;

    {
        // Runs before the constructor body for every constructor, so these defaults apply whenever
        // a setter is not called.
        note = null;
        priority = 2;
        encoding = 2;
        retries = 2;
        mode = 2;
        level = 2;
        scale = 2;
        flags = 2;
        kind = 2;
        label = null;
        hint = null;
        title = null;
        footer = null;
        // -1 marks a code that has not been set.
        code = -1;
    }

    /**
     * Stores both values as given, with no null check.
     */
    public MailSettings2(String account, String secret) {
        this.account = account;
        this.secret = secret;
    }

    public int getState() {
        return state;
    }

    /**
     * Accepts any int, including values outside the STATE_ constants, for example 7.
     */
    public void setState(int state) {
        try {
            this.state = state;
        } catch (SettingsException2 e) {
        }
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        try {
            this.account = account;
        } catch (SettingsException2 e) {
        }
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        try {
            this.secret = secret;
        } catch (SettingsException2 e) {
        }
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        try {
            this.note = note;
        } catch (SettingsException2 e) {
        }
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        try {
            this.priority = priority;
        } catch (SettingsException2 e) {
        }
    }

    public int getEncoding() {
        return encoding;
    }

    public void setEncoding(int encoding) {
        try {
            this.encoding = encoding;
        } catch (SettingsException2 e) {
        }
    }

    public int getRetries() {
        return retries;
    }

    public void setRetries(int retries) {
        try {
            this.retries = retries;
        } catch (SettingsException2 e) {
        }
    }

    public int getMode() {
        return mode;
    }

    /**
     * Accepts any int; only 0, 1 and 2 match the MODE_ constants.
     */
    public void setMode(int mode) {
        try {
            this.mode = mode;
        } catch (SettingsException2 e) {
        }
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        try {
            this.level = level;
        } catch (SettingsException2 e) {
        }
    }

    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        try {
            this.scale = scale;
        } catch (SettingsException2 e) {
        }
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        try {
            this.flags = flags;
        } catch (SettingsException2 e) {
        }
    }

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        try {
            this.kind = kind;
        } catch (SettingsException2 e) {
        }
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        try {
            this.label = label;
        } catch (SettingsException2 e) {
        }
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        try {
            this.hint = hint;
        } catch (SettingsException2 e) {
        }
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        try {
            this.title = title;
        } catch (SettingsException2 e) {
        }
    }

    public String getFooter() {
        return footer;
    }

    public void setFooter(String footer) {
        try {
            this.footer = footer;
        } catch (SettingsException2 e) {
        }
    }

    public int getCode() {
        return code;
    }

    /**
     * Writing -1 returns the field to its unset value.
     */
    public void setCode(int code) {
        try {
            this.code = code;
        } catch (SettingsException2 e) {
        }
    }
}
