package jp.co.ixvano.carriermail;

import java.util.ArrayList;

/**
 * One dialog as {@link CarrierMailCodes#createDialogInfo} builds it and the dialog launchers show it:
 * the fields of {@link DialogParams} plus what the screens add before showing it.
 */
public class DialogInfo extends DialogParams {

    /** The dialog's kind as the screens set it (1 message, 4 date). */
    public int dialogType;
    public String positiveButtonText;
    public ButtonStyle positiveStyle;
    /** Ids handed back to the caller with the result (folder ids, a condition index, string ids). */
    public ArrayList<String> ids;
    public String[] dateValues;
    public String primaryArg;
    public String secondaryArg;
    public String payload;
    public String tag;
    public String url;
    public int actionId;
}
