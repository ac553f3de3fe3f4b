package jp.belsabex.android.mua.protocol.smtp;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * The requests waiting for the SMTP sender's thread, first in first out.
 */
class RequestQueue {

    private final LinkedList<Request> requests = new LinkedList<Request>();

    synchronized void add(Request request) {
        requests.add(request);
        notifyAll();
    }

    /** Waits for the next request and takes it. */
    synchronized Request take() throws InterruptedException {
        while (requests.isEmpty()) {
            wait();
        }
        return requests.removeFirst();
    }

    /** Takes the waiting requests of an id out of the queue; returns whether there was one. */
    synchronized boolean remove(int requestId) {
        boolean removed = false;
        for (Iterator<Request> it = requests.iterator(); it.hasNext();) {
            Request request = it.next();
            if (request.getRequestId() == requestId) {
                request.cancel();
                it.remove();
                removed = true;
            }
        }
        return removed;
    }
}
