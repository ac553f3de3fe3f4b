package jp.co.ixvano.carriermail;

import java.util.ArrayList;
import java.util.Arrays;

/** The flags a mail or folder carries, and the set operations on a flag array. */
public enum MailFlag {
    FLAGGED, UNREAD, REQUIRED, LOCKED, OPTIONAL, UNSEEN, IMPORTANT, FLAG_M, FLAG_E, FLAG_D, FLAG_A, READ, MARKED, CONNECTED, SEEN, REPLIED, FORWARDED, BODY_DOWNLOADED, HANDLED, ALL, NONE, ALERTING, VISIBLE, RECENT, DRAFT, ANSWERED, DEFAULT_FLAGS, FLAG_ONE, FLAG_TWO;

    /** The flag's bit in a stored flag mask. */
    public long getValue() {
        return 1L << ordinal();
    }

    public static boolean containsFlag(MailFlag[] flags, MailFlag flag) {
        return contains(flags, flag);
    }

    public static boolean contains(MailFlag[] flags, Object flag) {
        return flags != null && Arrays.asList(flags).contains(flag);
    }

    public static MailFlag[] append(MailFlag[] flags, Object flag) {
        return add(flags, flag);
    }

    /** The flags with the given one added (once). */
    public static MailFlag[] add(MailFlag[] flags, Object flag) {
        if (flags == null) flags = new MailFlag[0];
        if (!(flag instanceof MailFlag) || contains(flags, flag)) return flags;
        MailFlag[] result = Arrays.copyOf(flags, flags.length + 1);
        result[flags.length] = (MailFlag) flag;
        return result;
    }

    /** The flags without the given one. */
    public static MailFlag[] remove(MailFlag[] flags, Object flag) {
        if (flags == null) return new MailFlag[0];
        ArrayList<MailFlag> result = new ArrayList<MailFlag>(Arrays.asList(flags));
        result.remove(flag);
        return result.toArray(new MailFlag[result.size()]);
    }
}
