package jp.co.ixvano.carriermail;

/**
 * Gets and keeps the credentials the cloud server wants (a {@link ServerResponse}) from the carrier's sign-in
 * ({@link CarrierAuthManager}): the stored ones when there are, else by a new sign-in request. A failed sign-in is an
 * {@link AuthException}.
 */
public class CloudResolver {

    /** The widest range of use a sign-in request may ask for. */
    private static final int MAX_USE_RANGE = 100;

    private static final CloudResolver INSTANCE = new CloudResolver();

    private ServerResponse credentials;

    /** The sign-in request under way, if any. */
    private volatile MailboxHandle pending;

    public static CloudResolver getInstance() {
        return INSTANCE;
    }

    private MailboxService service() {
        MailboxService service = CarrierAuthManager.getInstance(AppContext.getContext());
        if (service == null) {
            throw new AuthException(AuthException.ErrorType.GENERAL);
        }
        return service;
    }

    private ServerResponse signIn() {
        try {
            MailboxService service = service();
            ServerResponse stored = service.findByName(null);
            if (stored != null) {
                return stored;
            }
            MailboxHandle handle = service.findByNameAndType(null, MAX_USE_RANGE);
            pending = handle;
            try {
                return handle.getMailbox();
            } finally {
                pending = null;
                handle.release();
            }
        } catch (ApiException e) {
            throw new AuthException(e);
        }
    }

    /** The credentials, signing in when none are kept. */
    public synchronized ServerResponse getServerResponse() {
        if (credentials == null) {
            credentials = signIn();
        }
        return credentials;
    }

    public ServerResponse getResponse() {
        return getServerResponse();
    }

    /** The credentials; needReport 1: signs in anew rather than using those kept. */
    public synchronized ServerResponse fetchResponse(int needReport) {
        if (needReport != 0) {
            credentials = null;
        }
        return getServerResponse();
    }

    /** Forgets the credentials kept and signs in again. */
    public synchronized ServerResponse reconnect() {
        credentials = null;
        return getServerResponse();
    }

    /** Signs in again now, keeping the old credentials if that fails. */
    public synchronized void resolve() {
        try {
            credentials = signIn();
        } catch (AuthException e) {
            // the credentials kept stay in use
        }
    }

    /** Drops the sign-in request under way, if any. */
    public void abort() {
        final MailboxHandle handle = pending;
        if (handle != null) {
            handle.release();
        }
    }

    public synchronized void close() {
        credentials = null;
    }
}
