package jp.belsabex.android.mua.protocol.pop;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * The requests waiting for the POP3 receiver's thread, first in first out.
 */
class RequestQueue {

    private final LinkedList<Pop3Request> requests = new LinkedList<Pop3Request>();

    synchronized void enqueue(Pop3Request request) {
        requests.add(request);
        notifyAll();
    }

    /** Waits up to timeoutMillis for the next request and takes it; null when none came. */
    synchronized Pop3Request dequeue(int timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (requests.isEmpty()) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return null;
            }
            wait(left);
        }
        return requests.removeFirst();
    }

    /** Takes the waiting requests of an id out of the queue; returns whether there was one. */
    synchronized boolean remove(int requestId) {
        boolean removed = false;
        for (Iterator<Pop3Request> it = requests.iterator(); it.hasNext();) {
            if (it.next().getRequestId() == requestId) {
                it.remove();
                removed = true;
            }
        }
        return removed;
    }
}
