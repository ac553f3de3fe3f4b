package jp.belsabex.android.mua.protocol.smtp;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The timeout of one SMTP command: when it runs out before it is cancelled, the request ends
 * with code 2 and the connection is aborted, which wakes the thread waiting for the reply.
 */
class CommandTimer {

    private final Timer timer;

    /** @param timeoutMillis the timeout; 0 for none */
    CommandTimer(final SendResult sendResult, final SmtpTransport transport, final String target, int timeoutMillis) {
        if (timeoutMillis <= 0) {
            timer = null;
            return;
        }
        timer = new Timer(CommandTimer.class.getSimpleName(), true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (sendResult) {
                    if (sendResult.getResultCode() == 0) {
                        sendResult.setResult(2, null, target, null);
                    }
                }
                try {
                    if (transport != null) {
                        transport.abort();
                    }
                } catch (IOException e) {
                    // the connection is gone either way
                }
            }
        }, timeoutMillis);
    }

    void cancel() {
        if (timer != null) {
            timer.cancel();
        }
    }
}
