package jp.co.ixvano.carriermail;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The session mode the app runs in (an account type and a mode type), as committed after the last sync, and the
 * account whose session is kept for a fallback. A new request resolves to NONE (nothing changes), UPDATED (the mode
 * changes) or RESET (the account type changes, so the session starts over).
 */
public class SessionModeManager {

    public enum State {
        NONE, UPDATED, RESET
    }

    /** An account type and mode type asked for. */
    public static final class Request {
        private final String accountType;
        private final String modeType;

        private Request(String accountType, String modeType) {
            this.accountType = accountType;
            this.modeType = modeType;
        }

        public static Request of(String accountType, String modeType) {
            return new Request(accountType, modeType);
        }

        public String getAccountType() {
            return accountType;
        }

        public String getModeType() {
            return modeType;
        }
    }

    private static final String PREFS = "session_mode";
    private static final SessionModeManager INSTANCE = new SessionModeManager();

    public static SessionModeManager getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return AppContext.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /** Keeps the account for a fallback; returns the account kept before (null when none). */
    public synchronized String replaceAccount(String account) {
        String previous = prefs().getString("account", null);
        prefs().edit().putString("account", account).apply();
        return previous == null || previous.isEmpty() ? null : previous;
    }

    /** The request stored with the last sync (the committed mode). */
    public synchronized Request getPendingRequest() {
        SharedPreferences prefs = prefs();
        return Request.of(prefs.getString("accountType", null), prefs.getString("modeType", null));
    }

    public synchronized State resolve(Request request) {
        if (request == null) return State.NONE;
        Request current = getPendingRequest();
        if (!same(current.accountType, request.accountType)) return State.RESET;
        if (!same(current.modeType, request.modeType)) return State.UPDATED;
        return State.NONE;
    }

    public synchronized void commit(Request request) {
        if (request == null) return;
        prefs().edit().putString("accountType", request.accountType).putString("modeType", request.modeType).apply();
    }
}
