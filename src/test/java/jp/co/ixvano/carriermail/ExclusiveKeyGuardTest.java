package jp.co.ixvano.carriermail;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class ExclusiveKeyGuardTest {

    private static Thread awaitInBackground(final ExclusiveKeyGuard guard, final String key) throws InterruptedException {
        Thread waiter = new Thread(() -> guard.awaitRelease(key));
        waiter.setDaemon(true);
        waiter.start();
        while (waiter.getState() != Thread.State.WAITING) Thread.sleep(10);
        return waiter;
    }

    /** Two threads wait on different keys: releasing the first one's key lets that thread go on. */
    @Test
    public void releaseWakesTheWaiterOfItsKeyWhileAnotherWaits() throws InterruptedException {
        ExclusiveKeyGuard guard = SyncKeyGuard.getInstance();
        guard.acquire("inbox");
        guard.acquire("outbox");
        Thread inboxWaiter = awaitInBackground(guard, "inbox");
        Thread outboxWaiter = awaitInBackground(guard, "outbox");

        guard.release("inbox");
        inboxWaiter.join(2000);
        assertFalse(inboxWaiter.isAlive());

        guard.release("outbox");
        outboxWaiter.join(2000);
        assertFalse(outboxWaiter.isAlive());
    }

    /** Releasing all keys lets every waiting thread go on. */
    @Test
    public void releaseAllWakesEveryWaiter() throws InterruptedException {
        ExclusiveKeyGuard guard = SyncKeyGuard.getInstance();
        guard.acquire("inbox");
        guard.acquire("outbox");
        Thread inboxWaiter = awaitInBackground(guard, "inbox");
        Thread outboxWaiter = awaitInBackground(guard, "outbox");

        guard.releaseAll();
        inboxWaiter.join(2000);
        outboxWaiter.join(2000);
        assertFalse(inboxWaiter.isAlive() || outboxWaiter.isAlive());
    }
}
