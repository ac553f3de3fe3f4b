package jp.co.ixvano.carriermail;

import java.util.List;

/**
 * Hears a POP3 sync (MailSyncer) and hands each of its steps on as one {@link CarrierEvent}: the progress
 * (total, received) and the uids of the mails received as PROGRESS, the end of the sync as DONE.
 */
public abstract class MailSyncListener implements ListListener {

    /** Takes one event of the sync. */
    public abstract void dispatch(CarrierEvent event);

    @Override
    public void onRangeChanged(final int total, final int received) {
        dispatch(CarrierEvent.create(CarrierEvent.CarrierEventType.PROGRESS, total, received));
    }

    @Override
    public void onListLoaded(final List<String> uids) {
        dispatch(CarrierEvent.create(CarrierEvent.CarrierEventType.PROGRESS, uids, false));
    }

    @Override
    public void onClear() {
        dispatch(CarrierEvent.create(CarrierEvent.CarrierEventType.DONE, false));
    }
}
