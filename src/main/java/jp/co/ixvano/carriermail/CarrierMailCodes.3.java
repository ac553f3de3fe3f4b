package jp.co.ixvano.carriermail;

import android.content.res.Resources;

/**
 * Globally-incidental constants for communication between classes.
 *
 */
public class CarrierMailCodes {

    public static final int TYPE_INFO = 1;
    public static final int TYPE_RETRY = 4;
    public static final int TYPE_WARNING = 5;
    public static final int TYPE_CANCEL = 7;
    public static final int TYPE_NOTICE = 11;

    public static final int BASE_CODE_LARGE  = 100000;
    public static final int BASE_CODE_SMALL  = 1000;


    /**
     * Translates from a folder and a menu action to the code for that action.
     *
     * @param folder Folder to convert.
     * @param action Id of the selected menu or bar item.
     * @return Error value.
     */
    public static int codeForFolderAction(MailFolder.FolderType folder , int action) {
        int ret;

        try {

            // Only TRASH has codes that depend on the action. Any other folder, or an action not
            // listed here, falls back to the folder's own code.
            if (folder == MailFolder.FolderType.TRASH) {
                switch (action) {
                    case R.id.ic_bar_move:
                    case R.id.menu_mail_move:
                        // The bar icon and the menu item share one code. Move gives 1000 + 354 =
                        // 1354, delete gives 1355 and salvage gives 1356.
                        ret = BASE_CODE_SMALL + 354;
                        break;
                    case R.id.ic_bar_delete:
                    case R.id.menu_mail_delete:
                        ret = BASE_CODE_SMALL + 355;
                        break;
                    case R.id.ic_bar_salvage:
                    case R.id.menu_mail_salvage:
                        ret = BASE_CODE_SMALL + 356;
                        break;
                    default:
                        ret = codeForFolder(folder);
                        break;
                }
            } else {
                ret = codeForFolder(folder);
            }
        }
        catch (MappingException e) {
            // A mapping failure gives 0, which is distinct from the -1 that codeForFolder returns
            // for a folder type it does not list.
            ret = 0;
        }

        return ret;
    }

    /**
     * Translates from a folder to the code for that folder.
     *
     */
    public static int codeForFolder(MailFolder.FolderType folder) {
        int ret;

        try {

            // DRAFTS and UNSENT both map to 10065, so the code alone cannot tell them apart. A
            // folder type that is not listed gives -1, and a MappingException gives 0.
            switch (folder) {
                case DRAFTS:
                    ret = 10065;
                    break;
                case UNSENT:
                    ret = 10065;
                    break;
                case SENT:
                    ret = 10007;
                    break;
                case INBOX:
                    // INBOX gives 1000 + 341 = 1341 and OUTBOX gives 1000 + 364 = 1364.
                    ret = BASE_CODE_SMALL + 341;
                    break;
                case OUTBOX:
                    ret = BASE_CODE_SMALL + 364;
                    break;
                case ARCHIVE:
                    ret = 10225;
                    break;
                case TRASH:
                    ret = 10008;
                    break;
                default:
                    ret = -1;
                    break;
            }
        }
        catch (MappingException e) {
          ret = 0;
        }

        return ret;

    }


    /**
     * Creates a DialogInfo from the specified value and parameters.
     *
     */
    public static DialogInfo buildDialog(int code, int extraMessageKey, Resources resources) {
        DialogInfo ret = null;
        try {

            ret = new DialogInfo();
            // The extra message is resolved for every code, though only 10141 uses it. A key that
            // is not listed gives an empty string here.
            String extraMessage = messageFor(extraMessageKey, resources);

            // Only 10123, 10125 and 10141 are handled. Any other code throws
            // IllegalArgumentException instead of returning null, so null means a MappingException
            // occurred.
            switch (code) {
                case 10123:
                    // Each case builds a fresh DialogInfo, replacing the one created before the
                    // switch.
                    ret = new DialogInfo();
                    ret.code = code;
                    ret.type = CarrierMailCodes.TYPE_INFO;
                    ret.title = resources.getString(R.string.alert_export_error_title_others);
                    ret.message = resources.getString(R.string.alert_export_error_message_others);

                    ret.positiveButtonText = resources.getString(
                            R.string.alert_dialog_positive_default_text);

                    ret.buttonStyle = DialogInfo.ButtonStyle.OK;
                    break;
                case 10125:

                    ret = new DialogInfo();
                    ret.code = code;
                    ret.type = CarrierMailCodes.TYPE_INFO;
                    ret.title = resources.getString(
                            R.string.mail_edit_dialog_template_save_fail_title);

                    ret.message = resources.getString(R.string.mail_edit_dialog_template_save_fail);

                    ret.positiveButtonText = resources.getString(
                            R.string.alert_dialog_positive_default_text);

                    ret.buttonStyle = DialogInfo.ButtonStyle.OK;
                    break;

                case 10141:
                    ret = new DialogInfo();
                    ret.code = code;
                    ret.type = CarrierMailCodes.TYPE_INFO;
                    ret.title = resources.getString(R.string.explorer_import_file_error_title);

                    ret.message = resources.getString(
                            R.string.explorer_import_file_error_message_others, extraMessage);

                    ret.positiveButtonText = resources.getString(
                            R.string.alert_dialog_positive_default_text);

                    ret.buttonStyle = DialogInfo.ButtonStyle.OK;
                    break;

                default:
                    throw new IllegalArgumentException(
                            StringResolver.valueOf("nrvppwo\"j`%<'", 3355) + code);
            }
        }
        catch (MappingException e) {
            ret = null;
        }

        return ret;
    }

    /**
     * Maps a key to its extra message text. 11007 and 11008 share one message. Any other key gives
     * "", and a MappingException gives null.
     */
    private static String messageFor(int value, Resources resources) {
        String ret = null;

        try {
            ret = "";
            switch (value) {
                case 11007:
                case 11008:
                    ret = resources.getString(R.string.alert_sd_removed_err_message);
                    break;
                case 11026:
                    ret = resources.getString(R.string.error_case_storage_full);
                    break;
                case 11096:
                    ret = resources.getString(R.string.error_case_format_error);
                    break;
                case 12000:
                    ret = resources.getString(R.string.error_case_account_db_notfound);
                    break;
                default:
                    break;
            }
        }
        catch (MappingException e) {
            ret = null;
        }

        return ret;
    }
}
