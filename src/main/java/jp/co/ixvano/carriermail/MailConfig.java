/*
 * Holds process-wide settings, reached through getInstance, which creates one instance on first
 * use. It stores width and height limits, flags, a label, a name array, a quality level and a
 * storage directory. The log level is forwarded to AppLog instead of being kept here. The limit
 * and quality setters reject values below -1. setDirPath accepts only a path that is, or can be
 * made into, a directory. encodeKey is a static helper that rewrites a lower-cased key using the
 * alphabet and table filled in the static block.
 */
package jp.co.ixvano.carriermail;

import java.io.File;
import java.io.UnsupportedEncodingException;

public class MailConfig {

    private static MailConfig instance;

    /**
     * -1 is both the starting value and the lowest value the setters accept; anything smaller
     * throws.
     */
    private int widthLimit = -1;

    private int heightLimit = -1;

    private boolean compressed;

    private boolean enabled;

    private String[] names;

    private boolean locked;

    private String label;

    /**
     * Starts at 9. setQualityLevel accepts -1 and above, with no upper bound.
     */
    private int qualityLevel = 9;

    private String dirPath;

    /**
     * Lazily creates the single instance. There is no locking around the null check.
     */
    public static MailConfig getInstance() {
        if (instance == null) {
            instance = new MailConfig();
        }
        return instance;
    }

    /**
     * Reads AppLog on each call, so a level set directly through AppLog shows here too.
     */
    public int getLogLevel() {
        return AppLog.getLevel();
    }

    public void setLogLevel(int level) {
        AppLog.setLevel(level);
    }

    public String[] getNames() {
        return names;
    }

    /**
     * Stores the caller's array reference without copying it, so later changes to that array show
     * through getNames.
     */
    public void setNames(String[] names) {
        try {
            this.names = names;
        } catch (SettingsException3 ex) {
            return;
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean newValue) {
        try {
            this.enabled = newValue;
        } catch (SettingsException3 ex) {
            return;
        }
    }

    public void setWidthLimit(int w) {
        try {
            // Example: -1 and 0 are stored, while -2 throws IllegalArgumentException with the
            // value appended. The catch handles only SettingsException3, so the exception reaches
            // the caller.
            if (w < -1) {
                throw new IllegalArgumentException(StringResolver.valueOf("",5) + w);
            } else {
                this.widthLimit = w;
            }
        } catch (SettingsException3 ex) {
            return;
        }
    }

    public int getWidthLimit() {
        return widthLimit;
    }

    public void setHeightLimit(int h) {
        try {
            if (h < -1) {
                // Same bound as setWidthLimit: -1 and above are stored, and smaller values throw.
                throw new IllegalArgumentException(StringDecoder.lastIndexOf(855, "") + h);
            } else {
                this.heightLimit = h;
            }
        } catch (SettingsException3 ex) {
            return;
        }
    }

    public int getHeightLimit() {
        return heightLimit;
    }

    public boolean isCompressed() {
        return compressed;
    }

    public void setCompressed(boolean newValue) {
        try {
            this.compressed = newValue;
        } catch (SettingsException3 ex) {
            return;
        }
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String newValue) {
        try {
            this.label = newValue;
        } catch (SettingsException3 ex) {
            return;
        }
    }

    @Deprecated
    public int getQualityLevel() {
        return qualityLevel;
    }

    @Deprecated
    public void setQualityLevel(int quality) {

        try {
            if (quality < -1) {
                throw new IllegalArgumentException(StringDecoder.lastIndexOf(64, "") + quality + StringResolver.valueOf("",150));
            }
            this.qualityLevel = quality;
        } catch (SettingsException3 ex) {
            return;
        }
    }

    public boolean isLocked() {
        return locked;
    }

    /**
     * @param locked the locked to set
     */
    public void setLocked(boolean locked) {
        try {
            this.locked = locked;
        } catch (SettingsException3 ex) {
            return;
        }
    }

    /**
     * Null is rejected at once. An existing directory is kept, and a missing path is kept only if
     * mkdirs succeeds. An existing file, or a failed mkdirs, clears dirPath and then throws. After
     * a failed call, getDirPath returns null rather than the earlier path.
     */
    public void setDirPath(String dirPath) {

        if (dirPath == null) {
            throw new IllegalArgumentException(StringResolver.valueOf("",54) + dirPath + StringDecoder.lastIndexOf(5, ""));
        }

        try {
            File f = new File(dirPath);
            if (f.exists()) {
                if (f.isDirectory()) {
                    this.dirPath = dirPath;
                } else {
                    this.dirPath = null;
                }
            } else {
                if (f.mkdirs()) {
                    this.dirPath = dirPath;
                } else {
                    this.dirPath = null;
                }
            }
        } catch (Throwable ex) {
            this.dirPath = null;
        }

        if (this.dirPath == null) {
            throw new IllegalArgumentException(StringResolver.valueOf("",88) + dirPath + StringResolver.valueOf("",-42));
        }
    }

    public String getDirPath() {
        return this.dirPath;
    }

    private MailConfig() {
    }

    /**
     * Returns the position of c's first character in alphabet, or alphabet.length if it is absent;
     * a match at position 0 also returns 0. c must be non-empty, since charAt(0) throws on an
     * empty string.
     */
    private static int indexInAlphabet(String c) {

        int count = 0;
        int i = 0;

        try {
            while (i < alphabet.length) {
                if (c.charAt(0) == alphabet[i]) {
                    break;
                }
                ++i;
                ++count;
            }
        } catch (SettingsException3 ex) {
            return 0;
        }

        return count;
    }

    /**
     * encodeKey reads it at count - 1, where count stays in 1 to 32, so it reads indices 0 to 31.
     */
    private static final byte[] substitutionTable;

    private static final char[] alphabet;

    static {
        byte[] table = null;
        char[] chars = null;
        try {
            table = new byte[] {};
            chars = StringDecoder.lastIndexOf(1763, "").toCharArray();
        } catch (SettingsException3 ex) {
        }
        substitutionTable = table;
        alphabet = chars;
    }

    /**
     * Lower-cases the key and replaces every even-indexed byte after the first
     * from the substitution table; on failure the lower-cased key is returned.
     */
    public static String encodeKey(String raw) {

        // Null or empty input returns a StringResolver lookup without being encoded.
        if (raw == null || (raw != null && raw.length() == 0)) {
            return StringResolver.valueOf("",5);
        }
        String key = raw.toLowerCase();
        try {
            byte[] buf = key.getBytes(StringDecoder.lastIndexOf(159, ""));
            // The first character's alphabet position picks which key character to look up next,
            // and that character's position becomes the starting count. Example: position 2 means
            // the character at index 2 is looked up. Position 0 leaves count at 0. A key shorter
            // than count + 1 makes substring throw, and the lower-cased key is returned.
            int count = indexInAlphabet(key.substring(0, 1));
            if (count != 0) {
                count = indexInAlphabet(key.substring(count, count + 1));
            }
            int i = 0;
            while (i < buf.length) {
                // Positions count bytes of the encoded key, not characters. Index 0 and odd
                // indices are left unchanged. Each even index from 2 adds i to count, and count
                // wraps to 1 once it passes 32. Example from 0: index 2 gives 2, 4 gives 6, 6
                // gives 12, 8 gives 20, 10 gives 30, and 12 gives 42, which wraps to 1.
                if (i == 0 || (i % 2 != 0)) {
                } else {
                    count += i;
                    if (count > 32) {
                        count = 1;
                    }
                    buf[i] = substitutionTable[count - 1];
                }
                ++i;
            }
            // The charset name comes from a separate StringResolver lookup, not the StringDecoder
            // call used for getBytes.
            return new String(buf,StringResolver.valueOf("",6));
        } catch (UnsupportedEncodingException ex) {
        } catch (Exception ex) {
        }

        return key;
    }

}
