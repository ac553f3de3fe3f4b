/*
 * Sends a MailRequest through the shared CloudClient, either to every loaded destination or to a
 * single to and cc pair. Both paths check readiness, the blocked flag and the AccessChecker status
 * before sending. They wrap the sends in start and finish progress calls on the screen listener,
 * and release the client in a finally block. CarrierMailException2 is logged and rethrown, while
 * any other exception is logged and swallowed, so the caller sees a normal return.
 */
package jp.co.ixvano.carriermail;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public final class MailSender2 {

    private static final DcmPrettyLog log;
    static {
        DcmPrettyLog tmp = null;
        try {
            tmp = (DcmPrettyLog) LogFactory.getLogger(StringResolver.valueOf("", 4));
        } catch (LookupException e) {
            // do nothing.
        }
        log = tmp;
    }

    public void sendAll(final MailRequest request,
            final MailNotifier notifer, final FolderListener listener,
            final ScreenListener screenListener) throws CarrierMailException2 {
        CloudClient delegate = CloudClient.getInstance();

        delegate.checkReady();
        if (AuthCheck.isBlocked()) {
            throw new CarrierMailException2(ErrorCode.BLOCKED);
        }

        ErrorCode status = AccessChecker.getCurrentStatus();
        // A null status, which getCurrentStatus returns after a SessionException, lets the send
        // proceed.
        if (status != null && status != ErrorCode.SUCCESS) {
            throw new CarrierMailException2(status);
        }
        delegate.loadDestinations();
        try {
            delegate.startProgress(screenListener);
            // The monitor of the destinations list is held for the whole loop, which keeps out
            // other code that synchronizes on that list while the sends run.
            synchronized (delegate.destinations) {
                // Example: with 3 destinations, progress is reported as 0, then 1, 2 and 3 of 3;
                // an empty list reports nothing before finishProgress.
                int size = delegate.destinations.size();
                if (size > 0) {
                    delegate.updateProgress(screenListener, size, 0);
                }

                for (int i = 0; i < delegate.destinations.size(); i++) {
                    delegate.send(request, listener, delegate.destinations.get(i), null,
                            CloudClient.SendType.ALL, screenListener);

                    delegate.updateProgress(screenListener, size, i + 1);
                }
            }
            delegate.finishProgress(screenListener);
        } catch (CarrierMailException2 e) {
            log.warn(e.toString());
            throw e;
        } catch (Exception e) {
            log.error(StringResolver.valueOf("", 144), e);
        } finally {
            // Runs only once the try has been entered; failures in checkReady, the status checks
            // or loadDestinations happen before it.
            delegate.release();
        }
    }

    public void sendTo(MailRequest request, String to, String cc,
            FolderListener listener, ScreenListener screenListener, CloudClient.SendType sendType)
            throws CarrierMailException2 {
        CloudClient delegate = CloudClient.getInstance();

        delegate.checkReady();
        if (AuthCheck.isBlocked()) {
            throw new CarrierMailException2(ErrorCode.BLOCKED);
        }

        ErrorCode status = AccessChecker.getCurrentStatus();
        if (status != null && status != ErrorCode.SUCCESS) {
            throw new CarrierMailException2(status);
        }

        try {
            delegate.startProgress(screenListener);
            delegate.send(request, listener, to, cc, sendType, screenListener);
            delegate.finishProgress(screenListener);
        } catch (CarrierMailException2 e) {
            log.warn(e.toString());
            throw e;
        } catch (Exception e) {
            log.error(StringDecoder.lastIndexOf(1769, ""), e);
        } finally {
            delegate.release();
        }
    }

}
