package jp.co.ixvano.carriermail;

/** The name under which some screens call {@link DialogLauncher}; its static members are DialogLauncher's. */
public final class DialogManager extends DialogLauncher {

    private DialogManager() {
    }
}
