package jp.co.ixvano.carriermail;

import java.util.List;

/**
 * Each screen callback becomes a CarrierEvent of the matching type, passed to dispatchCommand. A
 * CommandDispatchException is swallowed here, so a failed dispatch never reaches whoever fired the
 * callback.
 */
public abstract class AbstractMailCommandSender implements ScreenListener {
    @Override
    public void onStart() {
        try {
            // Argument-less events pass a boolean flag. PAUSE, CANCEL, RETRY, DONE and SHOW pass
            // true, and the rest pass false.
            dispatchCommand(CarrierEvent.create(CarrierEvent.Type.START, false));
        } catch (CommandDispatchException ex) {}
    }

    @Override
    public void onStop() {
        try {
            dispatchCommand(CarrierEvent.create(CarrierEvent.Type.STOP, false));
        } catch (CommandDispatchException ex) {}
    }

    @Override
    public void onScrollTo(int x, int y) {
        try {
            // Both coordinates go through unchanged as the event's int arguments. No range check
            // is made here.
            dispatchCommand(CarrierEvent.create(CarrierEvent.Type.SCROLL_TO, x, y));
        } catch (CommandDispatchException ex) {}
    }

    @Override
    public void onPause() {
        try {
            dispatchCommand(CarrierEvent.create(CarrierEvent.Type.PAUSE, true));
        } catch (CommandDispatchException ex) {}
    }

    @Override
    public void onResume() {
        try {
            dispatchCommand(CarrierEvent.create(CarrierEvent.Type.RESUME, false));
        } catch (CommandDispatchException ex) {}
    }

    @Override
    public void onItemsLoaded(List<String> items, boolean hasMore) {
        try {
            // The list and the hasMore flag are forwarded as given, with no null or empty check at
            // this level.
            dispatchCommand(CarrierEvent.create(CarrierEvent.Type.ITEMS_LOADED, items, hasMore));
        } catch (CommandDispatchException ex) {}
    }

    @Override
    public void onItemsAdded(List<String> items, boolean hasMore) {
        try {
            dispatchCommand(CarrierEvent.create(CarrierEvent.Type.ITEMS_ADDED, items, hasMore));
        } catch (CommandDispatchException ex) {}
    }

    @Override
    public void onReload() {
        try {
            dispatchCommand(CarrierEvent.create(CarrierEvent.Type.RELOAD, false));
        } catch (CommandDispatchException ex) {}
    }

    @Override
    public void onCancel() {
        try {
            dispatchCommand(CarrierEvent.create(CarrierEvent.Type.CANCEL, true));
        } catch (CommandDispatchException ex) {}
    }

    @Override
    public void onConfirm() {
        try {
            dispatchCommand(CarrierEvent.create(CarrierEvent.Type.CONFIRM, false));
        } catch (CommandDispatchException ex) {}
    }

    @Override
    public void onSelectRange(int start, int end) {
        try {
            // Start and end are forwarded in the order received. Nothing here requires start to be
            // at most end.
            dispatchCommand(CarrierEvent.create(CarrierEvent.Type.SELECT_RANGE, start, end));
        } catch (CommandDispatchException ex) {}
    }

    @Override
    public void onRetry() {
        try {
            dispatchCommand(CarrierEvent.create(CarrierEvent.Type.RETRY, true));
        } catch (CommandDispatchException ex) {}
    }

    @Override
    public void onResize(int width, int height) {
        try {
            dispatchCommand(CarrierEvent.create(CarrierEvent.Type.RESIZE, width, height));
        } catch (CommandDispatchException ex) {}
    }

    @Override
    public void onError() {
        try {
            dispatchCommand(CarrierEvent.create(CarrierEvent.Type.ERROR, false));
        } catch (CommandDispatchException ex) {}
    }

    @Override
    public void onDone() {
        try {
            dispatchCommand(CarrierEvent.create(CarrierEvent.Type.DONE, true));
        } catch (CommandDispatchException ex) {}
    }

    @Override
    public void onHide() {
        try {
            dispatchCommand(CarrierEvent.create(CarrierEvent.Type.HIDE, false));
        } catch (CommandDispatchException ex) {}
    }

    @Override
    public void onMove(int x, int y) {
        try {
            dispatchCommand(CarrierEvent.create(CarrierEvent.Type.MOVE, x, y));
        } catch (CommandDispatchException ex) {}
    }

    @Override
    public void onShow() {
        try {
            dispatchCommand(CarrierEvent.create(CarrierEvent.Type.SHOW, true));
        } catch (CommandDispatchException ex) {}
    }

    /**
     * Only CommandDispatchException is absorbed by the callbacks above. Any other runtime
     * exception thrown here reaches the caller.
     */
    public abstract void dispatchCommand(CarrierEvent event);
}
