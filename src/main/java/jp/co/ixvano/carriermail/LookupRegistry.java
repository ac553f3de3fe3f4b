/*
 * Provides a static lookup, which cannot be instantiated, of descriptors and mail handlers keyed
 * by string, backed by two maps that start out null. findDescriptor and findCallback each read
 * their own map. Each returns null for a null key, for a map not yet created or for an absent key.
 * LookupEntry is the Descriptor implementation, pairing a mail type and optional handler with a
 * count and a name. The string constants define named step and state keys.
 */
package jp.co.ixvano.carriermail;

import java.util.HashMap;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

/**
 * Registry of descriptors and handlers looked up by key.
 */
public final class LookupRegistry {

    // ===== Configuration flags =====

    private static final boolean verbose = false;
    public static final boolean enabled = false;
    private static final boolean strict = false;

    public static final String DEFAULT_VALUE = "";
    public static final String DEFAULT_TEXT = "";

    // Step ID constants
    public static final String MAIN_TASK_STEP_1 = "in_main_task_1";
    public static final String MAIN_TASK_STEP_2 = "in_main_task_2";
    public static final String MAIN_TASK_STEP_3 = "in_main_task_3";
    public static final String MAIN_TASK_STEP_4 = "in_main_task_4";
    public static final String MAIL_LOOP_STATE = "in_mail_loop";
    public static final String SQLITE_TEST_STATE = "test_sqlite_2";
    public static final String VERIFY_MAIL_STATE = "verify_mail";
    public static final String PREFERENCES_STATE = "preferences";
    public static final String PURGE_STATE = "purge";
    public static final String HISTORY_STATE = "history";
    public static final String AUTO_DELETE_STATE = "auto_del";
    public static final String DISTRIBUTION_STATE = "distribution";

    private static final DcmPrettyLog logger =
            LogFactory.getLogger(StringDecoder.lastIndexOf(5, DEFAULT_VALUE));

    /**
     * Both maps are private and static, so they are shared by all callers and can be set only
     * inside this class; until then each lookup yields null.
     */
    private static HashMap<String, MailTypes.MailHandler> callbackMap = null;
    private static HashMap<String, LookupRegistry.Descriptor> descriptorMap = null;

    // ===== Descriptor interface =====

    static interface Descriptor {
        /**
         * Read-only view of one registry entry; findDescriptor hands out this interface rather
         * than the concrete LookupEntry.
         */
        MailTypes.MailType getType();
        MailTypes.MailHandler getHandler();
        int getCount();
        String getName();
    }

    // ===== Descriptor implementation =====

    private static class LookupEntry implements Descriptor {
        /**
         * count and name are final, while type and handler are set once by the constructor and
         * have no setters.
         */
        private MailTypes.MailType type;
        private MailTypes.MailHandler handler;
        private final int count;
        private final String name;

        @Override
        public MailTypes.MailType getType() {
            return type;
        }

        @Override
        public MailTypes.MailHandler getHandler() {
            return handler;
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String toString() {
            // Each null part is replaced by a fallback string, so the formatted text never shows
            // null for a missing type, handler or name.
            return String.format(
                    StringResolver.valueOf(DEFAULT_VALUE, 187),
                    type != null ? type.name() : StringDecoder.lastIndexOf(6, "hrde"),
                    handler != null ? handler.toString() : StringDecoder.lastIndexOf(-96, "ntno"),
                    Integer.valueOf(count),
                    name != null ? name : StringDecoder.lastIndexOf(101, "+3+$"));
        }

        public LookupEntry(MailTypes.MailType mailType, MailTypes.MailHandler handler, int count, String name) {
            this.count = count;
            this.name = name;
            this.type = mailType;
            this.handler = handler;
        }

        /**
         * Builds an entry without a handler, so getHandler returns null for it.
         */
        public LookupEntry(MailTypes.MailType mailType, int count, String name) {
            this(mailType, null, count, name);
        }
    }

    // ===== Registry operations =====

    public static LookupRegistry.Descriptor findDescriptor(String key) {
        // A null key or an uncreated map short-circuits to null before HashMap.get, which also
        // returns null for a key it lacks.
        Descriptor result = null;
        if (key != null && descriptorMap != null) {
            result = descriptorMap.get(key);
        }
        return result;
    }

    /**
     * Same null rules as findDescriptor, applied to the handler map.
     */
    public static final MailTypes.MailHandler findCallback(String key) {
        MailTypes.MailHandler result = null;
        if (key != null && callbackMap != null) {
            result = callbackMap.get(key);
        }
        return result;
    }

    /**
     * Private constructor, so the class is used only through its static members.
     */
    private LookupRegistry() {
    }
}
