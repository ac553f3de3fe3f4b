package jp.co.ixvano.carriermail;

/**
 * What a dialog shows (title, message, buttons, list items, an input field) and what it acts on;
 * {@link CarrierMailCodes} fills one for each dialog code and the dialog launcher shows it.
 */
public class DialogParams {

    /** Which buttons the dialog has. */
    public enum ButtonStyle {
        NONE, DEFAULT, OK, SINGLE, DOUBLE, ERROR
    }

    public int code;
    public int type;
    public int dialogId = -1;
    public String title;
    public String message;
    public String positiveText;
    public String negativeText;
    public String checkBoxText;
    public ButtonStyle buttonStyle = ButtonStyle.DEFAULT;
    public boolean cancelable = true;
    public boolean persistent;
    public boolean customMessage;
    public String[] items;
    public java.util.ArrayList<String> itemValues;
    public String inputText;
    public int maxLength;
    /** What the dialog acts on: an id, a path, a name. */
    public String argument;
    public String param;
    public String identifier;
    public String targetId;
    public String destination;
}
