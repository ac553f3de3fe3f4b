package jp.co.ixvano.carriermail;

import java.util.List;

/**
 * An event that a carrier task or screen callback passes on: its type and up to two values (a count and a progress,
 * a position, a range, or a list and whether more follow) or a flag asking for a prompt.
 */
public class CarrierEvent {

    public enum CarrierEventType {
        START, STOP, SHOW, HIDE, PAUSE, RESUME, RELOAD, RETRY, CANCEL, CONFIRM, DONE, ERROR,
        SCROLL_TO, MOVE, RESIZE, SELECT_RANGE, ITEMS_LOADED, ITEMS_ADDED,
        CLEARED, RANGE_CHANGED, LIST_LOADED,
        FORCE_SYNC, RECEIVING_CARRIER, RECEIVED, COMPLETED, FAILED,
        STARTED, PROGRESS, PENDING, FINISHED
    }

    /** The screen callbacks' names for the event types. */
    public interface Type {
        CarrierEventType START = CarrierEventType.START;
        CarrierEventType STOP = CarrierEventType.STOP;
        CarrierEventType SHOW = CarrierEventType.SHOW;
        CarrierEventType HIDE = CarrierEventType.HIDE;
        CarrierEventType PAUSE = CarrierEventType.PAUSE;
        CarrierEventType RESUME = CarrierEventType.RESUME;
        CarrierEventType RELOAD = CarrierEventType.RELOAD;
        CarrierEventType RETRY = CarrierEventType.RETRY;
        CarrierEventType CANCEL = CarrierEventType.CANCEL;
        CarrierEventType CONFIRM = CarrierEventType.CONFIRM;
        CarrierEventType DONE = CarrierEventType.DONE;
        CarrierEventType ERROR = CarrierEventType.ERROR;
        CarrierEventType SCROLL_TO = CarrierEventType.SCROLL_TO;
        CarrierEventType MOVE = CarrierEventType.MOVE;
        CarrierEventType RESIZE = CarrierEventType.RESIZE;
        CarrierEventType SELECT_RANGE = CarrierEventType.SELECT_RANGE;
        CarrierEventType ITEMS_LOADED = CarrierEventType.ITEMS_LOADED;
        CarrierEventType ITEMS_ADDED = CarrierEventType.ITEMS_ADDED;
        CarrierEventType RECEIVING_CARRIER = CarrierEventType.RECEIVING_CARRIER;
    }

    private final CarrierEventType type;
    private final Object first;
    private final Object second;
    private final boolean promptRequested;

    private CarrierEvent(CarrierEventType type, Object first, Object second, boolean promptRequested) {
        this.type = type;
        this.first = first;
        this.second = second;
        this.promptRequested = promptRequested;
    }

    public static CarrierEvent create(CarrierEventType type, boolean promptRequested) {
        return new CarrierEvent(type, null, null, promptRequested);
    }

    /** An event with a count and a progress, a position (x, y), a size or a range (start, end). */
    public static CarrierEvent create(CarrierEventType type, int count, int progress) {
        return new CarrierEvent(type, count, progress, false);
    }

    /** An event with a list of items and whether more follow. */
    public static CarrierEvent create(CarrierEventType type, List<?> items, boolean hasMore) {
        return new CarrierEvent(type, items, hasMore, false);
    }

    public CarrierEventType getType() {
        return type;
    }

    public CarrierEventType getStatus() {
        return type;
    }

    public Object getDetail() {
        return second;
    }

    public boolean isPromptRequested() {
        return promptRequested;
    }

    /** The count, or the number of items carried. */
    public int getCount() {
        if (first instanceof Number) return ((Number) first).intValue();
        if (first instanceof List) return ((List<?>) first).size();
        return 0;
    }

    public int getProgress() {
        return second instanceof Number ? ((Number) second).intValue() : 0;
    }

    public Object getPayload() {
        return first;
    }

    /** The ids of the messages carried, when the event carries a list of ids. */
    @SuppressWarnings("unchecked")
    public List<String> getMessageIds() {
        if (!(first instanceof List)) return null;
        for (Object id : (List<?>) first) {
            if (!(id instanceof String)) return null;
        }
        return (List<String>) first;
    }
}
