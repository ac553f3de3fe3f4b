package jp.co.ixvano.carriermail;

/**
 * The theme as the screens name it. The theme engine itself is {@link RecordEntry} (archives, colours, images);
 * this class gives the members the screens call under this name.
 */
public class ThemeResources {

    /** The style of the app's dialogs (the same as {@code RecordEntry.getDialogTheme()}). */
    public static int getDialogTheme() {
        return R.style.MyDialogFocusNoColor;
    }
}
