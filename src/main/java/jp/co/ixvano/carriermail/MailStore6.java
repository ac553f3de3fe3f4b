/*
 * Contract for a message store. Lookups take a Context together with sender, recipient, range or
 * identifier arguments, and the interface also declares release and clear operations. Pair2 is a
 * small holder for two strings.
 */
package jp.co.ixvano.carriermail;

import android.content.Context;

/**
 * Store of mail messages and related records.
 */
public interface MailStore6 {

    void release();

    void clear();

    /**
     * The two strings sit in public fields, so the final getters and direct field access read the
     * same values, and either field can be reassigned after construction.
     */
    class Pair2 {
        public String first;
        public String second;

        public Pair2(int f, String s, String t) {
            this.first = s;
            this.second = t;
        }

        public final String getFirst() {
            return first;
        }

        public final String getSecond() {
            return second;
        }
    }

    MailMessage3[] findMessages(Context context, String from);

    int countMessages(Context context, String from, String bet, String to);

    int countMatching(Context context, String col, String start, String finish);

    MailMessage3 findMessage(Context context, String uuid);

    long getMessageSize(Context context, String uuid);

    String[] queryIds(Context context, String emailFrom, String emailTo);

    String[] queryKeys(Context context, String emailFrom, String emailTo);

    String[] queryAddresses(Context context, String emailFrom, String emailTo);

    ContactEntry[] queryThreads(Context context, String emailFrom, String emailTo, String groupId);

}
