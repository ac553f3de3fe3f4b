/*
 * Process-wide registry of StateListener2 instances that are told when the MailFolderType.State
 * changes. Listeners are kept in a ConcurrentLinkedQueue, so adding, removing and notifying can
 * happen on different threads without locking. notifyStateChanged walks the queue and gives each
 * listener a transition that carries both the old and the new state. The current state is read
 * from ChannelManager and is not stored here.
 */
package jp.co.ixvano.carriermail;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public final class EventDispatcher
{
    private static final DcmPrettyLog LOG;

    private static final EventDispatcher INSTANCE;

    private final ConcurrentLinkedQueue<StateListener2> listeners;

    public static EventDispatcher getInstance()
    {
        return INSTANCE;
    }

    public MailFolderType.State getCurrentState()
    {
        return ChannelManager.getInstance().getCurrentState();
    }

    /**
     * A null listener is logged and ignored because ConcurrentLinkedQueue rejects null. The same
     * listener can be added twice and is then notified twice.
     */
    public void addListener(StateListener2 listener)
    {
        if (listener == null) {
            LOG.warn(StringResolver.resolve("", 943)
                     + listener);
            return;
        }
        this.listeners.add(listener);
    }

    /**
     * Each call removes at most one occurrence, so a listener added twice stays registered after a
     * single remove.
     */
    public void removeListener(StateListener2 listener)
    {
        if (listener == null) {
            LOG.warn(StringResolver.resolve("", 171)
                     + listener);
            return;
        }
        this.listeners.remove(listener);
    }

    /**
     * The returned view is read-only but live, so it reflects listeners added or removed later.
     */
    public Collection<StateListener2> getListeners()
    {
        return Collections.unmodifiableCollection(this.listeners);
    }

    /**
     * The queue's iterator is weakly consistent, so a listener added or removed during the loop
     * may or may not be called, and no ConcurrentModificationException occurs. A RuntimeException
     * from one listener is logged and the remaining listeners are still notified. Errors are not
     * caught.
     */
    public final void notifyStateChanged(final MailFolderType.State oldState, final MailFolderType.State newState)
    {
        Iterator<StateListener2> itr = this.listeners
            .iterator();
        while (itr.hasNext()) {
            StateListener2 listener = (StateListener2)itr
                .next();
            if (listener == null) {
                continue;
            }
            StateListener2.StateTransition transition = new StateListener2.StateTransition()
            {

                public MailFolderType.State getOldState()
                {
                    return oldState;
                }

                public MailFolderType.State getNewState()
                {
                    return newState;
                }
            };
            try {
                listener.onStateChanged(transition);
            }
            catch (RuntimeException e) {
                LOG.error(e);
            }
        }
    }


    private EventDispatcher()
    {
        this.listeners = new ConcurrentLinkedQueue<StateListener2>();
    }


    static
    {
        INSTANCE = new EventDispatcher();
        LOG = LogFactory.getLogger(StringDecoder.decode(2173, ""));
    }

}
