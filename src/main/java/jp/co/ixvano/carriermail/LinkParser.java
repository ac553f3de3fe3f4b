/*
 * Thread that scans a text for address matches and collects them in order. Each match of
 * ValueTrimmer.VALUE_PATTERN yields one Address, built from a quoted alias with display name or
 * else from a locator with a target. Any throwable, including the one raised for a match with
 * neither group, ends the scan silently and keeps the addresses found so far. getLinks can run on
 * another thread during the scan because both sides lock the list.
 */
package jp.co.ixvano.carriermail;

import java.util.ArrayList;
import java.util.regex.Matcher;

public class LinkParser extends Thread {
    private static final String TAG = LinkParser.class.getSimpleName();

    public static final long TIMEOUT_MS = 5000L;

    private String text = null;
    public ArrayList<Address> links = null;

    /**
     * Copies the candidate; a null candidate throws here, before the thread starts.
     */
    public LinkParser (String candidate) {
        text = new String(candidate);
        links = new ArrayList<Address>();
    }

    @Override
    public void run() {
        try {
            Matcher m = ValueTrimmer.VALUE_PATTERN.matcher(text);

            // Interruption is checked between matches, so stopping leaves a partial list.
            while (m.find() && !isInterrupted()) {
                String aliasQuoted = m.group(ValueTrimmer.CODES_A[0]);
                String displayNameA = m.group(ValueTrimmer.CODES_B[0]);
                String displayNameB = m.group(ValueTrimmer.CODES_B[1]);
                String locatorQuoted = m.group(ValueTrimmer.CODES_A[1]);
                String locatorA = m.group(ValueTrimmer.CODES_B[2]);

                // A second display-name group, when present, overrides the plain locator as the
                // target.
                if (displayNameB != null) {
                    locatorA = displayNameB;
                }

                String alias = ValueTrimmer.unquote(aliasQuoted);
                String locator = ValueTrimmer.unquote(locatorQuoted);
                String display = ValueTrimmer.unquote(displayNameA);
                String target = ValueTrimmer.unquote(locatorA);
    
                // Alias wins over locator when both groups matched.
                if (alias != null) {
                    synchronized (links) {
                        links.add(new Address(alias, display));
                    }
                } else if (locator != null) {
                    synchronized (links) {
                        links.add(new Address(locator, target));
                    }
                } else {
                    // Caught by the catch below, so a match with neither group ends the scan
                    // instead of escaping the thread.
                    throw new RuntimeException(StringTable.valueOf("", 87) + text);
                }
            }
    
        } catch (Throwable legacyA) {}
    }

    /**
     * Returns a snapshot array; later additions by the running thread do not appear in it.
     */
    public Address[] getLinks () {
        synchronized (links) {
            return links.toArray(new Address[links.size()]);
        }
    }
}
