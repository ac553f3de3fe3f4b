package jp.co.ixvano.carriermail;

/**
 * Checks that the storage that the data is kept on (the save mode: primary shared storage or the secondary SD card)
 * is there, before the welcome screen opens the app; a missing one gives the "data file not found" dialog.
 */
public final class ModeSelector {

    public enum Target {
        PRIMARY, SECONDARY
    }

    public enum Result {
        ALLOWED, NOT_FOUND
    }

    private static final ModeSelector INSTANCE = new ModeSelector();

    public static ModeSelector getInstance() {
        return INSTANCE;
    }

    private ModeSelector() {
    }

    public Result check(Target target) {
        boolean available = target == Target.SECONDARY ? ConnectionState.isSecondaryAvailable()
                : ConnectionState.isInternalSdMounted();
        return available ? Result.ALLOWED : Result.NOT_FOUND;
    }
}
