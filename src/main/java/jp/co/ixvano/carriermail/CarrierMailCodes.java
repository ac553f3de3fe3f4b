/*
 * Maps int codes to dialog descriptions built from Android string resources, and maps folder
 * states and menu actions to those codes. createDialogInfo switches on a code and fills a new
 * DialogInfo with a type number, texts, button labels, style and flags. Unknown codes throw
 * IllegalArgumentException, and DialogInfoException yields null. codeForFolder turns a
 * CommBusyState.State into a code. codeForFolderAction first checks trash-specific actions and
 * otherwise defers to codeForFolder, so both results can be passed straight to createDialogInfo.
 * buildDialog handles three further codes and formats one of them with a reason string from
 * messageFor. The static logger, set once at class initialization, is the only non-constant state.
 */
package jp.co.ixvano.carriermail;

import android.content.res.Resources;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

// Numeric result and type codes, plus a logger that is set up in a static block.
/**
 * Globally-incidental constants for communication between classes.
 *
 */
public class CarrierMailCodes {

	/**
	 * Assigned exactly once, by the static initializer. It holds null when LogFactory.getLogger
	 * throws LoggerException, so any code that reads it has to check for null before logging.
	 */
	private static final DcmPrettyLog log;

	/**
	 * createDialogInfo maps 13004 to a type-5 dialog titled progress_wait_title. Unlike 12004,
	 * 14004 and 15004, it gets a negative label and DOUBLE style and leaves cancelable unassigned.
	 */
	public static final int CODE_13004 = 13004;

	/**
	 * createDialogInfo builds the same dialog for 14004 as for 12004 and 15004: type 5,
	 * progress_wait_title, cancelable false and no button text.
	 */
	public static final int CODE_14004 = 14004;

	/**
	 * Handled exactly like 14004; the only difference in the result is the value stored in the
	 * code field.
	 */
	public static final int CODE_15004 = 15004;

	/**
	 * Selects the type-4 dialog titled progress_import_file_title. Its one label is a negative
	 * label from progress_dialog_negative_break_text, its style is DOUBLE, and it assigns no
	 * positive label and no cancelable flag.
	 */
	public static final int CODE_10005 = 10005;

	/**
	 * Selects a type-2 list whose two items are built in code, open-editmail first and
	 * open-newmail second. Selection index 0 and 1 refer to those strings in that order.
	 */
	public static final int CODE_10006 = 10006;

	/**
	 * codeForFolder also returns 10007 for SENT, so a sent folder leads to this receive-error
	 * dialog. It has title alert_dialog_receive_error_title, one positive label and SINGLE style.
	 */
	public static final int CODE_10007 = 10007;

	/**
	 * codeForFolder returns this for TRASH, and codeForFolderAction returns it for a trash folder
	 * with an unmatched action. createDialogInfo turns it into the storage-capacity error dialog
	 * with SINGLE style.
	 */
	public static final int CODE_10008 = 10008;

	/**
	 * Builds the same non-cancelable progress_wait_title dialog as CODE_10004; the two results
	 * differ only in their code field.
	 */
	public static final int CODE_10009 = 10009;

	/**
	 * Neither createDialogInfo nor buildDialog has a case for 10010, so passing it to either one
	 * throws IllegalArgumentException.
	 */
	public static final int CODE_10010 = 10010;

	/**
	 * Selects a single-button dialog with the send-error title from
	 * communication_error_dialog_mail_send_error_title and the message
	 * mail_edit_send_error_not_address.
	 */
	public static final int CODE_10011 = 10011;

	/**
	 * The 12004 case stores the literal 12004 in code rather than dialogCode. The values agree,
	 * but the literal must be changed together with the case label.
	 */
	public static final int CODE_12004 = 12004;

	/**
	 * Same value as the -1 that codeForFolder returns from its default branch. createDialogInfo
	 * has no case for -1 and throws IllegalArgumentException when given it.
	 */
	public static final int INVALID = -1;

	/**
	 * createDialogInfo writes this type as the literal 1 in most of its cases, while buildDialog
	 * assigns it through this constant. Both store the same int in DialogInfo.type.
	 */
	public static final int TYPE_INFO = 1;
	/**
	 * Equals the type literal 2 that createDialogInfo uses in each case that fills items. Several
	 * type-2 cases (10018, 10038, 10049, 10076, 10107, 10182, 10201, 10732) leave items
	 * unassigned.
	 */
	public static final int CODE_2 = 2;
	public static final int CODE_3 = 3;

	/**
	 * Equals the literal 4 that createDialogInfo uses in cases that all assign negativeText. Each
	 * case that sets persistent to true is a type-4 case.
	 */
	public static final int TYPE_RETRY = 4;

	/**
	 * Equals the literal 5 that createDialogInfo uses in its wait cases, which take their titles
	 * from progress or wait resources. Most of them set cancelable to false and assign no positive
	 * label; 2002, 10037, 11004 and 13004 are the exceptions.
	 */
	public static final int TYPE_WARNING = 5;
	/**
	 * Equals the type literal 6, which appears only in cases 10034 and 10063. Each of those
	 * assigns title, message, positive and negative labels with DOUBLE style.
	 */
	public static final int CODE_6 = 6;

	public static final int TYPE_CANCEL = 7;
	/**
	 * Equals the type literal 8, which appears only in case 1287. That case assigns default
	 * positive and negative labels but neither title nor message.
	 */
	public static final int CODE_8 = 8;
	public static final int CODE_9 = 9;
	public static final int CODE_10 = 10;

	/**
	 * Equals the type literal 11, which appears only in case 10171.
	 */
	public static final int TYPE_NOTICE = 11;
	/**
	 * Equals the type literal 12, used by 10045, 10078, 10079, 10450, 10452, 10493, 10495, 10621,
	 * 10659 and the shared 11132/12132 case.
	 */
	public static final int CODE_12 = 12;
	/**
	 * Equals the type literal 90, used only by 10627 and 10628. These share title, labels and
	 * cancelable true but differ in message and buttonStyle.
	 */
	public static final int CODE_90 = 90;

	/**
	 * Selects the case that assigns empty strings to title and message and sets both default
	 * labels, leaving buttonStyle and cancelable unassigned.
	 */
	public static final int CODE_10000 = 10000;

	public static final int BASE_CODE_LARGE = 100000;

	/**
	 * codeForFolder and codeForFolderAction add 341, 354, 355, 356 or 364 to this value. That
	 * yields 1341, 1354, 1355, 1356 and 1364, each a case of createDialogInfo.
	 */
	public static final int BASE_CODE_SMALL = 1000;

	/**
	 * Same int as CODE_2000_2; both select the non-cancelable type-5 dialog titled
	 * progress_task_canceling_title.
	 */
	public static final int CODE_2000 = 2000;

	public static final int CODE_3000 = 3000;

	public static final int CODE_4000 = 4000;

	public static final int CODE_5000 = 5000;

	/**
	 * CODE_10001_2 has the same value, so both names reach the save-confirmation case. Its
	 * positive label comes from alert_mail_save_confirm_positive_text instead of the default
	 * positive text.
	 */
	public static final int CODE_10001 = 10001;

	/**
	 * A Java switch cannot repeat a case label, so this name and CODE_10001 both reach the single
	 * 10001 branch.
	 */
	public static final int CODE_10001_2 = 10001;

	/**
	 * Selects the checked-mail delete confirmation: confirm title, default positive and negative
	 * labels, DOUBLE style.
	 */
	public static final int CODE_10002 = 10002;

	/**
	 * Selects the type-5 progress_wait_title dialog with cancelable false. 10009, 12004, 14004 and
	 * 15004 produce the same content.
	 */
	public static final int CODE_10004 = 10004;

	/**
	 * Selects a type-5 wait dialog with DOUBLE style but no negative label and no cancelable
	 * assignment, unlike 13004, which supplies a negative label.
	 */
	public static final int CODE_11004 = 11004;

	/**
	 * Selects a type-2 list under mail_edit_mail_editting_mail_title with two items, save then
	 * delete, so index 0 is save.
	 */
	public static final int CODE_10039 = 10039;

	/**
	 * Selects the only case that combines an items array with a checkbox. Its four items are
	 * picture, picture_movie, picture_addressbook and picture_separate, in that order.
	 */
	public static final int CODE_10040 = 10040;

	/**
	 * Selects a single-button dialog whose title and message come from the gps-timeout resources.
	 */
	public static final int CODE_10041 = 10041;

	/**
	 * Selects a single-button completion dialog whose message is alert_mail_salvage_success.
	 */
	public static final int CODE_10044 = 10044;

	/**
	 * Selects a type-12 two-button confirmation whose message is alert_message_rule_delete.
	 */
	public static final int CODE_10045 = 10045;

	/**
	 * Selects a confirmation with a title and two labels but no message assignment.
	 */
	public static final int CODE_10046 = 10046;

	/**
	 * Selects a single-button completion dialog with message
	 * explorer_import_file_count_message_text.
	 */
	public static final int CODE_10047 = 10047;

	/**
	 * Selects a two-button attention dialog with alert_mail_delete_complete_confirm_message. 10059
	 * has the same shape but reads the key alert_mail_delete_complet_confirm_message.
	 */
	public static final int CODE_10048 = 10048;

	/**
	 * Selects a type-2 dialog titled rule_dialog_new_title that assigns no items.
	 */
	public static final int CODE_10049 = 10049;

	/**
	 * No case in createDialogInfo or buildDialog matches 10050, so either call throws
	 * IllegalArgumentException.
	 */
	public static final int CODE_10050 = 10050;

	/**
	 * Selects a type-2 dialog titled mail_edit_dialog_select_phrase_title without items.
	 */
	public static final int CODE_10038 = 10038;

	/**
	 * Selects the single-button send-error dialog whose message is mail_edit_send_error_size_over.
	 */
	public static final int CODE_10012 = 10012;

	/**
	 * Selects the single-button send-error dialog whose message is mail_edit_send_error_siftjis.
	 */
	public static final int CODE_10013 = 10013;

	/**
	 * Selects the single-button send-error dialog whose message is send_error_dialog_storage_full.
	 */
	public static final int CODE_10014 = 10014;

	/**
	 * Selects a single-button dialog with the mail_edit_mail_capacity_over title and message.
	 * 10585 reuses that title with a different message.
	 */
	public static final int CODE_10015 = 10015;

	/**
	 * Selects a single-button dialog with mail_edit_dialog_save_fail_title and the capacity-over
	 * save-failure message.
	 */
	public static final int CODE_10016 = 10016;

	/**
	 * Selects the salvage confirmation, whose positive label comes from
	 * alert_mail_salvage_confirm_positive_text.
	 */
	public static final int CODE_10017 = 10017;

	/**
	 * Same value as CODE_10018_2. Selects a type-2 dialog titled alert_mail_move_confirm_title
	 * that assigns no items.
	 */
	public static final int CODE_10018 = 10018;

	/**
	 * Identical to CODE_10018, so both names reach the single 10018 case.
	 */
	public static final int CODE_10018_2 = 10018;

	/**
	 * Selects a type-2 list whose items come from the array list_dialog_addressbook_name_listitem,
	 * so the item count and order follow that array resource.
	 */
	public static final int CODE_10019 = 10019;

	/**
	 * Selects a type-2 list filled from the array list_dialog_display_name_listitem.
	 */
	public static final int CODE_10020 = 10020;

	/**
	 * Selects an error-titled single-button dialog with message alert_template_get_fail_message.
	 */
	public static final int CODE_10023 = 10023;

	/**
	 * Selects a confirmation with yes/no labels and a checkbox labelled
	 * mail_edit_dialog_always_uses. It assigns no buttonStyle.
	 */
	public static final int CODE_10024 = 10024;

	/**
	 * Selects the two-button dialog built from alert_title_force_update and
	 * alert_message_force_update.
	 */
	public static final int CODE_10026 = 10026;

	/**
	 * Selects an attention dialog using mail_edit_dialog_send_no_text, whereas 12027, 13027 and
	 * 14027 use mail_edit_dialog_no_text_check.
	 */
	public static final int CODE_11027 = 11027;

	/**
	 * Builds the same content as 13027: attention title, no-text-check message, two labels and
	 * DOUBLE style.
	 */
	public static final int CODE_12027 = 12027;

	/**
	 * Identical in content to 12027; only the stored code differs.
	 */
	public static final int CODE_13027 = 13027;

	/**
	 * Uses the same texts as 12027 but sets cancelable true instead of a buttonStyle, and stores
	 * the literal 14027 as its code.
	 */
	public static final int CODE_14027 = 14027;

	/**
	 * Selects a type-2 list whose items come from the array
	 * list_dialog_share_or_save_confirm_listitem.
	 */
	public static final int CODE_10028 = 10028;

	/**
	 * Selects a four-item list: change_address, change_cc, change_bcc, delete. 12030 and 13030
	 * each put change_to in place of one of the cc/bcc entries.
	 */
	public static final int CODE_11030 = 11030;

	/**
	 * Selects a four-item list in the order change_address, change_to, change_bcc, delete.
	 */
	public static final int CODE_12030 = 12030;

	/**
	 * Selects a four-item list in the order change_address, change_to, change_cc, delete.
	 */
	public static final int CODE_13030 = 13030;

	/**
	 * Selects a two-item list titled mail_edit_template, with read at index 0 and save at index 1.
	 */
	public static final int CODE_10033 = 10033;

	/**
	 * Selects the type-6 template-save dialog, whose positive label is
	 * mail_edit_dialog_template_name_decide.
	 */
	public static final int CODE_10034 = 10034;

	/**
	 * Selects a two-button attention dialog with mail_edit_dialog_template_delete_text.
	 */
	public static final int CODE_10035 = 10035;

	/**
	 * Selects a two-button dialog built from the mail_edit_dialog_delete_mail title and message.
	 */
	public static final int CODE_10036 = 10036;

	/**
	 * Selects a type-5 dialog titled mail_edit_dialog_get_place with a negative label and DOUBLE
	 * style. The case stores the literal 10037 as its code.
	 */
	public static final int CODE_10037 = 10037;

	/**
	 * Selects a single-button dialog with no title and message alert_dialog_theme_cannto_delete.
	 */
	public static final int CODE_10093 = 10093;

	/**
	 * Selects a type-2 dialog with only a negative label; no title or items are assigned.
	 */
	public static final int CODE_10107 = 10107;

	/**
	 * Selects the two-button confirmation built from the my_address_update_confirm title and
	 * message.
	 */
	public static final int CODE_10109 = 10109;

	/**
	 * Selects the single-button success dialog built from the my_address_update_success resources.
	 */
	public static final int CODE_10110 = 10110;

	/**
	 * Selects the single-button failure dialog built from the my_address_update_get_failed
	 * resources.
	 */
	public static final int CODE_10111 = 10111;

	/**
	 * Same value as CODE_11113_2 and CODE_11113_3. It shares a case with 12113, which builds a
	 * persistent type-4 dialog titled progress_delete_mail_title.
	 */
	public static final int CODE_11113 = 11113;

	/**
	 * Shares the 11113 case, so it yields the same persistent delete progress dialog carrying its
	 * own code.
	 */
	public static final int CODE_12113 = 12113;

	/**
	 * Same int as CODE_11113; it reaches only the shared 11113/12113 case.
	 */
	public static final int CODE_11113_2 = 11113;

	/**
	 * A third name for 11113 that reaches the same case.
	 */
	public static final int CODE_11113_3 = 11113;

	/**
	 * Selects a persistent type-4 dialog titled progress_salvage_mail_title with a break label and
	 * DOUBLE style.
	 */
	public static final int CODE_10115 = 10115;

	/**
	 * Selects a two-button confirmation whose message is alert_message_ring_list_delete.
	 */
	public static final int CODE_10092 = 10092;

	/**
	 * No case in either builder matches 10051, so passing it throws IllegalArgumentException.
	 */
	public static final int CODE_10051 = 10051;

	/**
	 * Selects a cancelable type-4 dialog titled string_id_deco_mail_save_message, with a break
	 * label and no buttonStyle.
	 */
	public static final int CODE_10052 = 10052;

	/**
	 * Selects a cancelable single-label failure dialog whose texts come from the
	 * string_id_deco_mail_save_fail resources.
	 */
	public static final int CODE_10053 = 10053;

	/**
	 * Selects a two-button import confirmation that has no title.
	 */
	public static final int CODE_10055 = 10055;

	/**
	 * Selects the template-delete confirmation with confirm title and DOUBLE style.
	 */
	public static final int CODE_10056 = 10056;

	/**
	 * Selects the file-save confirmation built from the alert_file_save_confirm title and message
	 * with default labels.
	 */
	public static final int CODE_10058 = 10058;

	/**
	 * Selects an attention dialog that reads alert_mail_delete_complet_confirm_message, a
	 * different key from the one 10048 reads.
	 */
	public static final int CODE_10059 = 10059;

	/**
	 * Selects the two-button confirmation with mail_edit_dialog_attachment_delete_message.
	 */
	public static final int CODE_10060 = 10060;

	/**
	 * Selects the two-button confirmation built from the alert_detail_mail_delete_confirm title
	 * and message.
	 */
	public static final int CODE_10062 = 10062;

	/**
	 * Selects the type-6 template-rename dialog with default positive and negative labels.
	 */
	public static final int CODE_10063 = 10063;

	/**
	 * Selects a single-button dialog that sets only a title, mail_edit_send_error_mailformat, and
	 * no message.
	 */
	public static final int CODE_10064 = 10064;

	/**
	 * codeForFolder returns this for DRAFTS and for UNSENT, so both folders lead to an
	 * error-titled dialog whose message is operation_denied_migration_message_text.
	 */
	public static final int CODE_10065 = 10065;

	/**
	 * Same value as CODE_10066_2. Selects the attention dialog built from
	 * alert_property_change_destination_confirm_message.
	 */
	public static final int CODE_10066 = 10066;

	/**
	 * Identical to CODE_10066.
	 */
	public static final int CODE_10066_2 = 10066;

	/**
	 * Selects the non-cancelable type-5 dialog titled progress_data_migrate_title.
	 */
	public static final int CODE_10067 = 10067;

	/**
	 * Selects the two-button confirmation for saving all attachments.
	 */
	public static final int CODE_10069 = 10069;

	/**
	 * Selects the two-button confirmation with property_fixed_edit_delete_confirm_message.
	 */
	public static final int CODE_10071 = 10071;

	/**
	 * Selects the retry-receive dialog, which uses yes/no labels rather than the default positive
	 * and negative texts.
	 */
	public static final int CODE_10073 = 10073;

	/**
	 * Selects a type-2 list whose items come from the array list_dialog_mailto_listitem.
	 */
	public static final int CODE_10075 = 10075;

	/**
	 * Selects a type-2 dialog with a negative label and neither title nor items.
	 */
	public static final int CODE_10076 = 10076;

	/**
	 * Selects a two-button dialog titled alert_browser_boot_confirm_title that assigns no message.
	 */
	public static final int CODE_10077 = 10077;

	/**
	 * Selects a type-12 single-button error dialog for a rule keyword error.
	 */
	public static final int CODE_10078 = 10078;

	/**
	 * Selects a type-12 single-button error dialog for a duplicated rule.
	 */
	public static final int CODE_10079 = 10079;

	/**
	 * Selects a type-2 list titled alert_list_add_rule_title with items from the array
	 * distribute_rule_list.
	 */
	public static final int CODE_10080 = 10080;

	/**
	 * Selects the two-button confirmation with alert_theme_delete_confirm_message.
	 */
	public static final int CODE_10090 = 10090;

	/**
	 * Selects the non-cancelable type-5 dialog titled progressbar_theme_delete_title.
	 */
	public static final int CODE_10091 = 10091;

	/**
	 * Selects a single-button dialog titled mail_edit_stop with
	 * explorer_import_file_cancel_message_text.
	 */
	public static final int CODE_10143 = 10143;

	/**
	 * Same value as CODE_10144_2; selects the single-button dialog built from the
	 * alert_error_search_uninputted resources.
	 */
	public static final int CODE_10144 = 10144;

	/**
	 * Identical to CODE_10144.
	 */
	public static final int CODE_10144_2 = 10144;

	/**
	 * Selects a search-setting error with alert_non_input_date_err_message. 10147 and 10457 share
	 * that title with other messages.
	 */
	public static final int CODE_10145 = 10145;

	/**
	 * Selects the search-setting error whose message is alert_non_select_folder_err_message.
	 */
	public static final int CODE_10147 = 10147;

	/**
	 * Selects a single-button dialog under the confirm title with alert_mail_move_cancel_success.
	 */
	public static final int CODE_10148 = 10148;

	/**
	 * Selects a single-button dialog under the confirm title with
	 * alert_mail_delete_cancel_success.
	 */
	public static final int CODE_10149 = 10149;

	/**
	 * Selects the two-button favorite-register confirmation, which has no title.
	 */
	public static final int CODE_10150 = 10150;

	/**
	 * Selects a two-button dialog that puts the favorite-delete text in title and leaves message
	 * unassigned.
	 */
	public static final int CODE_10151 = 10151;

	/**
	 * Selects the two-button confirmation with alert_signature_edit_dialog_destruction_message.
	 */
	public static final int CODE_10154 = 10154;

	/**
	 * Selects the single-button dialog built from the explorer_import_file_foler_maked_fail title
	 * and message.
	 */
	public static final int CODE_10142 = 10142;


	/**
	 * Same value as CODE_10116_2; selects a persistent type-4 dialog titled
	 * progress_move_mail_title.
	 */
	public static final int CODE_10116 = 10116;

	/**
	 * Identical to CODE_10116.
	 */
	public static final int CODE_10116_2 = 10116;

	/**
	 * Selects the two-button confirmation with alert_folder_delete_protection_include.
	 */
	public static final int CODE_10119 = 10119;

	/**
	 * Selects the single-button error with alert_fail_delete_locked_mail_message.
	 */
	public static final int CODE_10120 = 10120;

	/**
	 * Selects a single-button completion dialog with alert_mail_salvage_except_former_folder.
	 */
	public static final int CODE_10121 = 10121;

	/**
	 * Selects the single-mail variant of that salvage result, with its own title and message
	 * resources.
	 */
	public static final int CODE_10122 = 10122;

	/**
	 * createDialogInfo has no case for 10123. buildDialog builds it, using the export-error title
	 * and alert_export_error_message_others.
	 */
	public static final int CODE_10123 = 10123;

	/**
	 * Selects the single-button export error whose message is
	 * alert_folder_save_sdcard_capacity_lack_error_message.
	 */
	public static final int CODE_10124 = 10124;

	/**
	 * Only buildDialog handles 10125, producing the template-save failure dialog; createDialogInfo
	 * throws for it.
	 */
	public static final int CODE_10125 = 10125;

	/**
	 * Selects a single-button template-save failure with mail_edit_dialog_template_save_fail_full,
	 * a different message key from buildDialog's 10125.
	 */
	public static final int CODE_10126 = 10126;

	/**
	 * Same value as CODE_10127_2; selects the type-4 template-saving dialog with a default
	 * negative label.
	 */
	public static final int CODE_10127 = 10127;

	/**
	 * Identical to CODE_10127.
	 */
	public static final int CODE_10127_2 = 10127;

	/**
	 * Selects the sort error for an unset condition; 10130 and 10131 share
	 * alert_dialog_sort_err_title.
	 */
	public static final int CODE_10129 = 10129;

	/**
	 * Selects the sort error whose message is alert_error_save_check_action_unsetup_message.
	 */
	public static final int CODE_10130 = 10130;

	/**
	 * Selects the sort error whose message is alert_error_save_check_move_folder_unsetup_message.
	 */
	public static final int CODE_10131 = 10131;

	/**
	 * Shares its case with 12132: a type-12 two-button confirmation with
	 * alert_edit_rule_cancel_confirm_message.
	 */
	public static final int CODE_11132 = 11132;

	/**
	 * Yields the same type-12 dialog as 11132, carrying its own code.
	 */
	public static final int CODE_12132 = 12132;

	/**
	 * Shares its case with 40006, which builds the single-button attachment-add error.
	 */
	public static final int CODE_10133 = 10133;

	/**
	 * No case in createDialogInfo or buildDialog matches 10134, so either throws
	 * IllegalArgumentException.
	 */
	public static final int CODE_10134 = 10134;

	/**
	 * Selects the cancelable file-save error with a title and SINGLE style. 10506 reuses its
	 * message without title or cancelable.
	 */
	public static final int CODE_10135 = 10135;

	/**
	 * Selects the file-save error whose message is
	 * alert_file_save_err_storage_insufficient_message.
	 */
	public static final int CODE_10136 = 10136;

	/**
	 * Selects a stop-titled single-button dialog with alert_file_save_cancel_success.
	 */
	public static final int CODE_10137 = 10137;

	/**
	 * Selects a stop-titled single-button dialog with alert_download_attachment_cancel_success.
	 */
	public static final int CODE_10138 = 10138;

	public static final int CODE_10139 = 10139;

	/**
	 * createDialogInfo throws for 10141. buildDialog handles it, and it is the one shown case that
	 * inserts messageFor's string into a formatted message.
	 */
	public static final int CODE_10141 = 10141;

	/**
	 * Selects the two-button confirmation with mailedit_check_reset_deco.
	 */
	public static final int CODE_10184 = 10184;

	/**
	 * Shares its case with 10194, which builds the two-button dialog titled mailedit_check with
	 * mail_edit_dialog_check_attachment_download.
	 */
	public static final int CODE_10185 = 10185;

	/**
	 * Selects an error-titled dialog with yes/no labels and
	 * mail_edit_dialog_receive_error_message.
	 */
	public static final int CODE_10186 = 10186;

	/**
	 * Selects the attention dialog with alert_folder_delete_distribution_include.
	 */
	public static final int CODE_10187 = 10187;

	/**
	 * Selects the protected-mail limit error; 10193 reads the in-folder variant of that message.
	 */
	public static final int CODE_10188 = 10188;

	/**
	 * Selects the two-button attention dialog with property_large_data_receive_confirm_message.
	 */
	public static final int CODE_10189 = 10189;

	/**
	 * Selects the two-button confirmation with property_mail_body_data_decrease_message.
	 */
	public static final int CODE_10190 = 10190;

	/**
	 * Selects the two-button confirmation with
	 * property_foreign_mail_receive_confirmation_at_roaming_message.
	 */
	public static final int CODE_10191 = 10191;

	/**
	 * Selects a single-button dialog with only the alert_title_datamigrate_complete title and no
	 * message.
	 */
	public static final int CODE_10192 = 10192;

	/**
	 * Selects the error with alert_mail_flag_error_protected_mail_num_limit_infolder.
	 */
	public static final int CODE_10193 = 10193;

	/**
	 * Selects the single-button out-of-space error.
	 */
	public static final int CODE_10183 = 10183;

	/**
	 * Shares its case with 12155: the two-button dialog built from the attach-download
	 * stop-communication resources.
	 */
	public static final int CODE_11155 = 11155;

	/**
	 * Same dialog as 11155, carrying its own code.
	 */
	public static final int CODE_12155 = 12155;

	/**
	 * Same value as CODE_10158_2; selects a single-button dialog with
	 * alert_mail_save_cancel_success.
	 */
	public static final int CODE_10158 = 10158;

	/**
	 * Identical to CODE_10158.
	 */
	public static final int CODE_10158_2 = 10158;

	/**
	 * Selects a single-button dialog with alert_mail_salvage_cancel_success.
	 */
	public static final int CODE_10159 = 10159;

	/**
	 * Selects a stop-titled single-button dialog with mail_edit_dialog_template_saving_stop.
	 */
	public static final int CODE_10160 = 10160;

	/**
	 * Selects a type-4 dialog titled progress_export_attachment_title with a break label; it is
	 * not persistent.
	 */
	public static final int CODE_10161 = 10161;

	/**
	 * Selects a type-4 dialog titled progress_download_attachment_title with a break label; it is
	 * not persistent.
	 */
	public static final int CODE_10162 = 10162;

	/**
	 * Same value as CODE_10163_2 and CODE_10163_3; selects a persistent type-4 dialog titled
	 * progress_save_mail_title.
	 */
	public static final int CODE_10163 = 10163;

	/**
	 * Identical to CODE_10163.
	 */
	public static final int CODE_10163_2 = 10163;

	/**
	 * Identical to CODE_10163.
	 */
	public static final int CODE_10163_3 = 10163;

	/**
	 * Selects the single-button failure built from alert_template_delete_fail_title and
	 * template_error_dialog_delete_error.
	 */
	public static final int CODE_10164 = 10164;

	/**
	 * Selects the two-button dialog built from the alert_theme_determine title and message.
	 */
	public static final int CODE_10167 = 10167;

	/**
	 * Selects the two-button confirmation with
	 * alert_message_current_communication_abort_confirm_message.
	 */
	public static final int CODE_10169 = 10169;

	/**
	 * Selects the two-button confirmation with property_fixed_phrase_delete_confirm_message.
	 */
	public static final int CODE_10170 = 10170;

	/**
	 * Same value as CODE_10171_2. Selects the only type-11 dialog, titled
	 * progress_update_mail_attestation_title, with a break label.
	 */
	public static final int CODE_10171 = 10171;

	/**
	 * Identical to CODE_10171.
	 */
	public static final int CODE_10171_2 = 10171;

	/**
	 * Selects the single-button dialog built from the alert_update_mailbox_new_message_nothing
	 * resources.
	 */
	public static final int CODE_10173 = 10173;

	/**
	 * Selects the two-button dialog built from alert_title_unreceived_mail and
	 * alert_message_unreceived_mail.
	 */
	public static final int CODE_10174 = 10174;

	/**
	 * Selects a type-2 list titled list_dialog_share_application_title with items from the
	 * matching array resource.
	 */
	public static final int CODE_11175 = 11175;

	/**
	 * Selects an attention-titled two-button dialog that assigns no message.
	 */
	public static final int CODE_10176 = 10176;

	/**
	 * Selects the two-button attention dialog with
	 * alert_interval_over_trush_single_confirm_message.
	 */
	public static final int CODE_10177 = 10177;

	/**
	 * Selects the two-button dialog built from the interval-passed complete-delete resources.
	 */
	public static final int CODE_10178 = 10178;

	/**
	 * Selects the attention dialog with alert_folder_delete_auto_delete_include.
	 */
	public static final int CODE_10179 = 10179;

	/**
	 * Selects the two-button dialog built from the decome download request title and message.
	 */
	public static final int CODE_10181 = 10181;

	/**
	 * Selects a type-2 dialog with only a negative label and DOUBLE style.
	 */
	public static final int CODE_10182 = 10182;

	/**
	 * Selects the two-button confirmation with alert_message_inquire_server and a checkbox
	 * labelled alert_message_confirm_again.
	 */
	public static final int CODE_10226 = 10226;

	/**
	 * Selects the two-button dialog built from the destination_sd title and message.
	 */
	public static final int CODE_10227 = 10227;

	/**
	 * Selects a single-button dialog with the confirm title and server_fatal_error_message.
	 */
	public static final int CODE_10228 = 10228;

	/**
	 * Selects a non-cancelable DEFAULT-style dialog whose labels come from the abort_migration
	 * purge and retry resources.
	 */
	public static final int CODE_10229 = 10229;

	/**
	 * Selects a non-cancelable DEFAULT-style dialog with yes/no labels and only the datamigrate
	 * retry-choice title.
	 */
	public static final int CODE_10230 = 10230;

	/**
	 * Selects a non-cancelable DEFAULT-style yes/no dialog with
	 * alert_dialog_abort_migration_confirm_delete_message.
	 */
	public static final int CODE_10231 = 10231;

	/**
	 * Selects the single-button error with alert_message_wifi_connected_err_message.
	 */
	public static final int CODE_10401 = 10401;

	/**
	 * Selects the single-button error for a new mail without header.
	 */
	public static final int CODE_10402 = 10402;

	/**
	 * Selects a two-button dialog whose positive label is
	 * alert_no_mail_header_resent_mail_positive_button.
	 */
	public static final int CODE_10405 = 10405;

	/**
	 * Selects the single-button error for full memory space.
	 */
	public static final int CODE_10408 = 10408;

	/**
	 * codeForFolder returns this for ARCHIVE. createDialogInfo builds a single-button dialog with
	 * the confirm title and no_license_error_message.
	 */
	public static final int CODE_10225 = 10225;

	/**
	 * Shares its case with 10185, so both produce the same attachment-download check dialog.
	 */
	public static final int CODE_10194 = 10194;

	/**
	 * Selects a single-button dialog titled mail_edit_send_stop with
	 * alert_folder_delete_cancel_message.
	 */
	public static final int CODE_10195 = 10195;

	/**
	 * Selects an error dialog with yes/no labels and mail_edit_dialog_attachment_download_error.
	 */
	public static final int CODE_10196 = 10196;

	/**
	 * Selects the two-button confirmation with alert_mail_export_at_terminal_confirm_message.
	 */
	public static final int CODE_10197 = 10197;

	/**
	 * Selects a yes/no confirmation with alert_mail_save_data_obtain.
	 */
	public static final int CODE_10200 = 10200;

	/**
	 * Same value as CODE_10201_2; selects a type-2 dialog titled
	 * alert_dialog_select_destination_select_sd with no items.
	 */
	public static final int CODE_10201 = 10201;

	/**
	 * Identical to CODE_10201.
	 */
	public static final int CODE_10201_2 = 10201;

	/**
	 * Selects the single-button selected-storage out-of-space error.
	 */
	public static final int CODE_10202 = 10202;

	/**
	 * Same value as CODE_10203_2. Shares its case with 10208 and 10210, a persistent type-4 dialog
	 * titled progressbar_mail_state_change_title.
	 */
	public static final int CODE_10203 = 10203;

	/**
	 * Identical to CODE_10203.
	 */
	public static final int CODE_10203_2 = 10203;

	/**
	 * Selects a cancelable single-label mail-lock error with no buttonStyle.
	 */
	public static final int CODE_10204 = 10204;

	/**
	 * Selects the two-button confirmation with alert_property_delete_cache_confirm_message.
	 */
	public static final int CODE_10205 = 10205;

	/**
	 * Selects a type-4 dialog titled progress_property_delete_cache_title whose negative label
	 * comes from alert_dialog_negative_break_text.
	 */
	public static final int CODE_10206 = 10206;

	/**
	 * Selects the two-button confirmation with alert_message_new_message.
	 */
	public static final int CODE_10207 = 10207;

	/**
	 * Same value as CODE_10208_2; reaches the shared 10203 case.
	 */
	public static final int CODE_10208 = 10208;

	/**
	 * Identical to CODE_10208.
	 */
	public static final int CODE_10208_2 = 10208;

	/**
	 * Selects a cancelable single-label dialog built from the alert_mail_flag_other_errors
	 * resources.
	 */
	public static final int CODE_10209 = 10209;

	/**
	 * Same value as CODE_10210_2; reaches the shared 10203 case.
	 */
	public static final int CODE_10210 = 10210;

	/**
	 * Identical to CODE_10210.
	 */
	public static final int CODE_10210_2 = 10210;

	/**
	 * Selects a cancelable single-label dialog built from the alert_mail_unread_other_errors
	 * resources.
	 */
	public static final int CODE_10211 = 10211;

	/**
	 * Selects a cancelable type-2 list with two built items, copy first and save second.
	 */
	public static final int CODE_10212 = 10212;

	public static final int CODE_10216 = 10216;

	/**
	 * Selects the two-button confirmation with alert_download_error_message.
	 */
	public static final int CODE_10217 = 10217;

	/**
	 * Selects the yes/no download confirmation whose checkbox text is
	 * alert_download_confirm_dont_notify_again.
	 */
	public static final int CODE_10666 = 10666;

	/**
	 * Selects the non-cancelable type-5 dialog titled
	 * progressbar_external_request_data_loading_title.
	 */
	public static final int CODE_10221 = 10221;

	public static final int CODE_10224 = 10224;


	/**
	 * Selects a type-12 single-button dialog with alert_message_rule_delete_cancel.
	 */
	public static final int CODE_10450 = 10450;

	/**
	 * Selects a type-1 single-button dialog with alert_message_rule_delete_ok, whereas its
	 * neighbours 10450 and 10452 use type 12.
	 */
	public static final int CODE_10451 = 10451;

	/**
	 * Selects a type-12 single-button dialog with an empty title and alert_message_rule_delete_ng.
	 */
	public static final int CODE_10452 = 10452;

	/**
	 * Selects the single-button dialog with mail_edit_dialog_template_same_name.
	 */
	public static final int CODE_10453 = 10453;

	/**
	 * Selects the single-button dialog with template_error_dialog_title_duplicate.
	 */
	public static final int CODE_10454 = 10454;

	/**
	 * Selects the non-cancelable type-5 dialog titled progressbar_template_delete_title.
	 */
	public static final int CODE_10455 = 10455;

	/**
	 * Selects the search-setting error with alert_wrong_input_date_err_message.
	 */
	public static final int CODE_10457 = 10457;

	public static final int CODE_10460 = 10460;

	public static final int CODE_10461 = 10461;

	/**
	 * Selects the single-button failure for my-address retrieval with wifi disabled; 10463 is the
	 * wifi-enabled variant.
	 */
	public static final int CODE_10462 = 10462;

	public static final int CODE_10449 = 10449;

	/**
	 * Selects the single-button dialog with alert_folder_setting_ok_insert_messeage.
	 */
	public static final int CODE_10413 = 10413;

	/**
	 * Selects the single-button dialog with alert_folder_setting_ng_else_insert_messeage.
	 */
	public static final int CODE_10414 = 10414;

	/**
	 * Selects the single-button dialog with alert_folder_setting_ng_folder_icon_insert_messeage.
	 */
	public static final int CODE_10415 = 10415;

	/**
	 * Selects the single-button dialog with alert_folder_deleted_messeage.
	 */
	public static final int CODE_10416 = 10416;

	/**
	 * Selects a yes/no confirmation with alert_folder_edit_confirm_message and DOUBLE style.
	 */
	public static final int CODE_10417 = 10417;

	/**
	 * Selects the single-button dialog with alert_folder_setting_ok_edit_messeage.
	 */
	public static final int CODE_10418 = 10418;

	/**
	 * Selects the single-button dialog with alert_folder_setting_ng_folder_name_messeage.
	 */
	public static final int CODE_10419 = 10419;

	/**
	 * Selects the single-button dialog with alert_folder_setting_ng_folder_icon_edit_messeage.
	 */
	public static final int CODE_10420 = 10420;

	public static final int CODE_10421 = 10421;

	/**
	 * Selects the single-button dialog built from the decome_dialog_caution title and message.
	 */
	public static final int CODE_10422 = 10422;

	/**
	 * Selects the single-button dialog with alert_mail_salvage_err_data_not_found_message.
	 */
	public static final int CODE_10426 = 10426;

	/**
	 * Selects the single-button dialog with decome_dialog_error.
	 */
	public static final int CODE_10427 = 10427;

	/**
	 * Selects the single-button dialog with decome_dialog_size_over.
	 */
	public static final int CODE_10429 = 10429;

	/**
	 * Selects a two-button dialog whose negative label is alert_dialog_negative_reedit_text.
	 */
	public static final int CODE_10430 = 10430;

	/**
	 * Selects a two-button dialog with decome_dialog_convert_efrror_confirm and the re-edit
	 * negative label.
	 */
	public static final int CODE_10432 = 10432;

	/**
	 * Selects the two-button confirmation with mail_edit_dialog_address_delete_check.
	 */
	public static final int CODE_10433 = 10433;

	public static final int CODE_10434 = 10434;

	public static final int CODE_10435 = 10435;

	/**
	 * Selects the single-button dialog titled dialog_message_title_textsize_over; 10635 and 10636
	 * share that title.
	 */
	public static final int CODE_10436 = 10436;

	/**
	 * Selects a type-2 list with two built items, quote at index 0 and no-quote at index 1.
	 */
	public static final int CODE_10437 = 10437;

	/**
	 * Selects a two-button dialog with mail_edit_send_error_utf8.
	 */
	public static final int CODE_10439 = 10439;

	/**
	 * Selects a two-button dialog with mail_edit_send_error_blank.
	 */
	public static final int CODE_10440 = 10440;

	/**
	 * Selects the send-error dialog with send_error_dialog_send_num_limit.
	 */
	public static final int CODE_10442 = 10442;

	/**
	 * Selects the single-button dialog with mail_edit_dialog_gps_setting_off.
	 */
	public static final int CODE_10443 = 10443;

	/**
	 * Selects the send-error dialog with send_error_dialog_traffic_over; 10578 builds identical
	 * content.
	 */
	public static final int CODE_10444 = 10444;

	/**
	 * Selects the single-button dialog with alert_message_edit_rule_cancel_error_message.
	 */
	public static final int CODE_10447 = 10447;

	/**
	 * Selects the single-button dialog with alert_sort_folder_error_message.
	 */
	public static final int CODE_10496 = 10496;

	/**
	 * Selects the same address-max-over content as 1379 to 1381, with a literal code.
	 */
	public static final int CODE_10497 = 10497;

	/**
	 * Shares its case with 40007: a single-button dialog with mail_edit_dialog_mail_size_over.
	 */
	public static final int CODE_10498 = 10498;

	/**
	 * Selects the single-button dialog with mail_edit_dialog_copy_range_over_message.
	 */
	public static final int CODE_10499 = 10499;

	/**
	 * Selects the single-button dialog with mail_edit_dialog_no_start.
	 */
	public static final int CODE_10500 = 10500;

	/**
	 * Selects the single-button dialog with the attachment over-number message.
	 */
	public static final int CODE_10502 = 10502;

	public static final int CODE_10503 = 10503;

	/**
	 * Selects the two-button overwrite confirmation for saving an attachment.
	 */
	public static final int CODE_10505 = 10505;

	/**
	 * Selects a single-button dialog with alert_file_save_err_meessage and no title.
	 */
	public static final int CODE_10506 = 10506;

	/**
	 * Selects the two-button dialog built from the alert_file_save_confirm_at_share_err resources.
	 */
	public static final int CODE_10507 = 10507;

	/**
	 * Selects a type-12 single-button dialog with alert_message_edit_rule_cancel_success_message.
	 */
	public static final int CODE_10495 = 10495;

	/**
	 * Selects the single-button failure for my-address retrieval with wifi enabled.
	 */
	public static final int CODE_10463 = 10463;

	/**
	 * Selects the single-button dialog with
	 * alert_property_my_address_update_update_failed_message.
	 */
	public static final int CODE_10464 = 10464;

	/**
	 * Selects the single-button dialog with communication_error_dialog_failure_connection.
	 */
	public static final int CODE_10469 = 10469;

	/**
	 * Selects the single-button dialog with communication_error_dialog_authentication.
	 */
	public static final int CODE_10470 = 10470;

	/**
	 * Selects a single-button communication error that has no title.
	 */
	public static final int CODE_10643 = 10643;

	/**
	 * Selects a single-button login-failure message that has no title.
	 */
	public static final int CODE_10736 = 10736;

	/**
	 * Selects the only case that sets customMessage to true; it assigns no message.
	 */
	public static final int CODE_10642 = 10642;

	/**
	 * Selects the single-button dialog with communication_error_dialog_recv_failure_message.
	 */
	public static final int CODE_10474 = 10474;

	/**
	 * Selects the single-button dialog with communication_error_dialog_airplane_mode.
	 */
	public static final int CODE_10475 = 10475;

	/**
	 * Selects the single-button dialog with communication_error_dialog_failure_wifi_recv.
	 */
	public static final int CODE_10476 = 10476;

	/**
	 * Selects the single-button dialog with communication_error_dialog_failure_wifi_connection.
	 */
	public static final int CODE_10478 = 10478;

	/**
	 * Selects the single-button dialog with communication_error_dialog_request_timeout.
	 */
	public static final int CODE_10479 = 10479;

	/**
	 * Selects the single-button dialog with communication_error_dialog_failure_connection_error.
	 */
	public static final int CODE_10480 = 10480;

	/**
	 * Selects the single-button dialog with communication_error_dialog_failure_no_target_mail.
	 */
	public static final int CODE_10481 = 10481;

	/**
	 * Selects the single-button dialog with communication_error_dialog_failure_get_myaddress.
	 */
	public static final int CODE_10483 = 10483;

	/**
	 * Same value as CODE_10485_2 and CODE_10485_3. Selects a SINGLE-style dialog with the same
	 * message resource as case 1370.
	 */
	public static final int CODE_10485 = 10485;

	/**
	 * Identical to CODE_10485.
	 */
	public static final int CODE_10485_2 = 10485;

	/**
	 * Identical to CODE_10485.
	 */
	public static final int CODE_10485_3 = 10485;

	/**
	 * Selects the single-button dialog with alert_fail_message_data_not_found.
	 */
	public static final int CODE_10486 = 10486;

	/**
	 * Selects the single-button dialog with alert_folder_delete_error_message.
	 */
	public static final int CODE_10487 = 10487;

	public static final int CODE_10488 = 10488;

	/**
	 * Selects a single-button dialog under the confirm title with
	 * alert_mail_state_change_cancel_success.
	 */
	public static final int CODE_10490 = 10490;

	/**
	 * Selects the single-button dialog with alert_message_show_attached_err_message.
	 */
	public static final int CODE_10491 = 10491;

	/**
	 * Selects the single-button dialog with mail_edit_dialog_template_invalid_name.
	 */
	public static final int CODE_10492 = 10492;

	/**
	 * Selects a type-12 single-button dialog with alert_message_edit_rule_entry_success.
	 */
	public static final int CODE_10493 = 10493;

	/**
	 * Selects the single-button dialog with alert_message_move_folder_setting_error_message.
	 */
	public static final int CODE_10494 = 10494;

	/**
	 * Selects the single-button dialog built from the wifi_connection_success resources.
	 */
	public static final int CODE_10546 = 10546;

	/**
	 * Selects the single-button dialog built from the wifi_authentication_error resources.
	 */
	public static final int CODE_10547 = 10547;

	/**
	 * Selects the single-button dialog built from the wifi_connection_error resources.
	 */
	public static final int CODE_10548 = 10548;

	/**
	 * Selects a two-button confirmation with no title for downloading untaken attachments.
	 */
	public static final int CODE_10554 = 10554;

	/**
	 * Selects a single-button dialog titled mail_edit_mail_caution with
	 * mail_edit_mail_not_to_address.
	 */
	public static final int CODE_10555 = 10555;

	/**
	 * Selects the single-button dialog with alert_rule_save_fail_message_storage_insufficient.
	 */
	public static final int CODE_10564 = 10564;

	/**
	 * Selects a cancelable single-label dialog with no buttonStyle for a fixed-text edit capacity
	 * error.
	 */
	public static final int CODE_10570 = 10570;

	/**
	 * Selects the single-button dialog with communication_error_dialog_version_mismatch.
	 */
	public static final int CODE_10575 = 10575;

	/**
	 * Selects the single-button dialog with communication_error_dialog_mail_service_stopped.
	 */
	public static final int CODE_10576 = 10576;

	/**
	 * Builds the same title and message as 10444.
	 */
	public static final int CODE_10578 = 10578;

	/**
	 * Selects the single-button dialog built from the wifi_setting_confirm resources.
	 */
	public static final int CODE_10545 = 10545;

	/**
	 * Selects a cancelable single-label dialog with no buttonStyle and
	 * string_id_deco_mail_save_cancel_message.
	 */
	public static final int CODE_10509 = 10509;

	/**
	 * Selects the single-button dialog with alert_target_mail_deleted_err_message.
	 */
	public static final int CODE_10510 = 10510;

	/**
	 * Shares its case with 12511, whose negative label is filled from
	 * alert_dialog_positive_default_text.
	 */
	public static final int CODE_11511 = 11511;

	/**
	 * Yields the same retry-confirmation content as 11511.
	 */
	public static final int CODE_12511 = 12511;

	/**
	 * Same value as CODE_10512_2; selects the single-button dialog with
	 * communication_error_dialog_no_uim.
	 */
	public static final int CODE_10512 = 10512;

	/**
	 * Identical to CODE_10512.
	 */
	public static final int CODE_10512_2 = 10512;

	/**
	 * Selects the single-button dialog with alert_message_auto_sync_cancel_message.
	 */
	public static final int CODE_10513 = 10513;

	/**
	 * Selects the single-button dialog with alert_folder_setting_ng_name_empty_messeage.
	 */
	public static final int CODE_10514 = 10514;

	/**
	 * Selects the single-button dialog with alert_folder_setting_ng_folder_duplicate_messeage.
	 */
	public static final int CODE_10515 = 10515;

	public static final int CODE_10517 = 10517;

	/**
	 * Selects the two-button confirmation with alert_message_address_book_history_delete_confirm.
	 */
	public static final int CODE_10518 = 10518;

	/**
	 * Selects a cancelable single-label dialog with an empty title and no buttonStyle.
	 */
	public static final int CODE_10519 = 10519;

	/**
	 * Same shape as 10519, with message alert_mail_delete_success_except_protection.
	 */
	public static final int CODE_10520 = 10520;

	public static final int CODE_10521 = 10521;

	/**
	 * Selects the cancelable single-button export error with alert_folder_save_error_notbody.
	 */
	public static final int CODE_10522 = 10522;

	public static final int CODE_10523 = 10523;

	/**
	 * Selects the cancelable single-button export error with alert_folder_save_error_notbody_only.
	 */
	public static final int CODE_10524 = 10524;

	/**
	 * Selects the single-button dialog with alert_mail_move_err_destination_not_found_message.
	 */
	public static final int CODE_10526 = 10526;

	/**
	 * Selects the share-retry dialog whose negative label is filled from
	 * alert_dialog_positive_default_text.
	 */
	public static final int CODE_10527 = 10527;

	/**
	 * Selects the single-button dialog with alert_folder_rule_setting_server_sync.
	 */
	public static final int CODE_10530 = 10530;

	/**
	 * Selects the single-button dialog built from the import destination-limit title and message.
	 */
	public static final int CODE_10532 = 10532;

	/**
	 * Selects the non-cancelable type-5 dialog titled progress_change_mail_state_title.
	 */
	public static final int CODE_10533 = 10533;

	/**
	 * Selects the two-button dialog built from the delete_other_uim_data title and message.
	 */
	public static final int CODE_10541 = 10541;

	/**
	 * Selects the two-button dialog built from the wifi_connection_confirm resources.
	 */
	public static final int CODE_10543 = 10543;

	/**
	 * Selects the single-button dialog built from the wifi_password_unset resources.
	 */
	public static final int CODE_10544 = 10544;

	/**
	 * Selects a single-button dialog titled dialog_message_title_textsize_over with the init
	 * fixed-string message.
	 */
	public static final int CODE_10636 = 10636;

	/**
	 * Selects a single-button dialog titled dialog_message_title_textsize_over with the edit
	 * fixed-string message.
	 */
	public static final int CODE_10635 = 10635;

	/**
	 * Selects the single-button dialog built from the init textsize-over title and message.
	 */
	public static final int CODE_10629 = 10629;

	/**
	 * Selects the single-button dialog with alert_message_s_agree_err_message.
	 */
	public static final int CODE_10657 = 10657;

	/**
	 * Selects the single-button dialog built from the another_mail_sending resources.
	 */
	public static final int CODE_10658 = 10658;

	/**
	 * Selects a dialog with message alert_message_exception_error and one label, assigning neither
	 * buttonStyle nor cancelable.
	 */
	public static final int CODE_10660 = 10660;

	/**
	 * Selects the two-button dialog with alert_dialog_rollback_downloader_action_setting.
	 */
	public static final int CODE_10667 = 10667;

	/**
	 * Selects a cancelable two-button dialog titled dialog_title_strong_attention.
	 */
	public static final int CODE_10701 = 10701;

	/**
	 * Selects the two-button dialog built from the alert_roaming_confirm resources.
	 */
	public static final int CODE_10702 = 10702;

	/**
	 * Selects the single-button dialog with communication_error_dialog_no_uim_no_id.
	 */
	public static final int CODE_10708 = 10708;

	/**
	 * Selects the single-button dialog built from the attachment max-over title and message.
	 */
	public static final int CODE_10639 = 10639;

	/**
	 * Selects the send-error dialog with fail_to_send_full_mailbox_mailsize.
	 */
	public static final int CODE_10579 = 10579;

	/**
	 * Shares its case with 50001: the send-error dialog with send_error_dialog_other.
	 */
	public static final int CODE_10581 = 10581;

	/**
	 * Selects the send-error dialog with communication_send_error_dialog_out_of_service.
	 */
	public static final int CODE_10584 = 10584;

	/**
	 * Selects a single-button dialog reusing the capacity-over title of 10015 with a
	 * cannot-continue message.
	 */
	public static final int CODE_10585 = 10585;

	/**
	 * Selects the single-button dialog with mail_edit_add_attachment_error_invalid_file.
	 */
	public static final int CODE_10597 = 10597;

	/**
	 * Selects the two-button attention dialog for a destination change that finishes the
	 * application.
	 */
	public static final int CODE_10603 = 10603;

	/**
	 * Selects a dialog with the selected-storage out-of-space title and the message also used by
	 * case 1400.
	 */
	public static final int CODE_10620 = 10620;

	/**
	 * Selects the single-button dialog with alert_mail_flag_error_protected_mail_unsent_local.
	 */
	public static final int CODE_10622 = 10622;

	/**
	 * Selects the single-button dialog with alert_folder_setting_ng_imap_messeage.
	 */
	public static final int CODE_10623 = 10623;

	/**
	 * Selects the two-button confirmation with alert_message_link_spam_mail.
	 */
	public static final int CODE_10625 = 10625;

	/**
	 * Selects the two-button confirmation with alert_message_large_data_link.
	 */
	public static final int CODE_10626 = 10626;

	/**
	 * Selects a single-button save-failure dialog with mail_edit_dialog_save_fail_error_siftjis.
	 */
	public static final int CODE_10648 = 10648;

	/**
	 * Selects a yes/no save-failure dialog with the destruction-confirm message.
	 */
	public static final int CODE_10649 = 10649;

	/**
	 * Selects the cancelable single-label dialog with alert_target_mail_move_err_message_text.
	 */
	public static final int CODE_1390  = 1390;

	/**
	 * Selects the single-button dialog with mail_edit_dialog_delete_attach_files.
	 */
	public static final int CODE_11000 = 11000;

	/**
	 * Selects the single-button dialog with communication_error_dialog_not_found_datafile.
	 */
	public static final int CODE_11001 = 11001;

	/**
	 * Selects an error-titled single-button dialog with alert_message_select_theme_not_found.
	 */
	public static final int CODE_23018 = 23018;

	/**
	 * Selects a type-12 dialog whose positive label is alert_dialog_positive_continue_text; 10659
	 * uses the same label.
	 */
	public static final int CODE_10621 = 10621;

	/**
	 * Selects a type-12 continue/cancel confirmation with
	 * alert_edit_rule_group_clear_confirm_message.
	 */
	public static final int CODE_10659 = 10659;

	/**
	 * Selects a type-2 dialog titled alert_list_title_mail_batch_operation that assigns no items.
	 */
	public static final int CODE_10732 = 10732;

	/**
	 * Selects the single-button dialog built from the inline image insert-failure title and
	 * message.
	 */
	public static final int CODE_10709 = 10709;

	/**
	 * Selects a single-button dialog titled dialog_message_title_line_over with the edit-body
	 * line-over message.
	 */
	public static final int CODE_10630 = 10630;

	/**
	 * Same title as 10630, with the init-body line-over message.
	 */
	public static final int CODE_10631 = 10631;

	/**
	 * Same title, with the init fixed-string line-over message.
	 */
	public static final int CODE_10637 = 10637;

	/**
	 * Same title, with the edit fixed-string line-over message.
	 */
	public static final int CODE_10638 = 10638;

	/**
	 * Selects the single-button dialog built from the decoration max-over title and message.
	 */
	public static final int CODE_10640 = 10640;

	public static final int CODE_1034 = 1034;

	/**
	 * Selects a type-4 dialog that fills both positiveText and negativeText, titled
	 * progress_send_mail_title.
	 */
	public static final int CODE_1060 = 1060;

	/**
	 * Same shape as 1060, titled progress_download_title.
	 */
	public static final int CODE_1061 = 1061;

	/**
	 * Selects a cancelable dialog with empty title and negativeText and the literal code 1067.
	 */
	public static final int CODE_1067 = 1067;

	/**
	 * Selects a dialog whose message is computed by StringDecoder.lastIndexOf rather than loaded
	 * from resources.
	 */
	public static final int CODE_1086 = 1086;

	/**
	 * Selects a cancelable dialog with an empty title, one label and no message.
	 */
	public static final int CODE_1096 = 1096;

	/**
	 * Selects a SINGLE-style dialog with alert_attachment_save_err_message that assigns no
	 * cancelable flag.
	 */
	public static final int CODE_1248 = 1248;

	/**
	 * Selects a type-4 dialog titled progress_change_character_code_title with only a negative
	 * label.
	 */
	public static final int CODE_1702 = 1702;

	/**
	 * First of 1721 to 1725, which share empty title, one label and cancelable true, and differ
	 * only in message.
	 */
	public static final int CODE_1721 = 1721;

	/**
	 * Carries the size-over message of the 1721 to 1725 group.
	 */
	public static final int CODE_1722 = 1722;

	/**
	 * Selects a cancelable SINGLE-style dialog with
	 * alert_folder_save_target_not_exist_error_message; the case stores the literal 1028.
	 */
	public static final int CODE_1028 = 1028;

	/**
	 * Selects the single-button dialog with alert_message_roaming_new_save_complete.
	 */
	public static final int CODE_10706 = 10706;

	/**
	 * Selects the single-button dialog with alert_migrate_failed_coused_by_disk_full_message.
	 */
	public static final int CODE_10710 = 10710;

	/**
	 * Selects a cancelable single-button dialog built from the alert_infrared_not_available
	 * resources.
	 */
	public static final int CODE_10712 = 10712;

	/**
	 * Selects the single-button dialog with communication_error_dialog_id_not_use.
	 */
	public static final int CODE_10713 = 10713;

	/**
	 * Selects the single-button dialog with alert_folder_setting_ng_out_of_service.
	 */
	public static final int CODE_10714 = 10714;

	/**
	 * Selects the single-button dialog with alert_folder_setting_ng_folder_cue_exists.
	 */
	public static final int CODE_10715 = 10715;

	/**
	 * Selects the single-button dialog with alert_pending_decome_message.
	 */
	public static final int CODE_10716 = 10716;

	/**
	 * Selects the single-button dialog with
	 * alert_message_wifi_connected_err_message_installed_commonId.
	 */
	public static final int CODE_10721 = 10721;

	/**
	 * Selects the single-button dialog with alert_target_mail_deleted_or_moved_message.
	 */
	public static final int CODE_10722 = 10722;

	/**
	 * Selects the single-button dialog with alert_message_attach_not_downloaded.
	 */
	public static final int CODE_10725 = 10725;

	/**
	 * Selects a dialog with one label and no buttonStyle or cancelable, like 10660.
	 */
	public static final int CODE_10727 = 10727;

	/**
	 * Selects the single-button dialog with alert_folder_delete_exist_movecue.
	 */
	public static final int CODE_10728 = 10728;

	/**
	 * Selects the two-button confirmation with alert_folder_delete_not_exist_movecue.
	 */
	public static final int CODE_10729 = 10729;

	/**
	 * Selects the single-button dialog built from the address max-over delete-for-save title and
	 * message.
	 */
	public static final int CODE_10730 = 10730;

	/**
	 * Selects the single-button dialog built from the inline image size-over init resources.
	 */
	public static final int CODE_10731 = 10731;

	/**
	 * Selects a cancelable yes/no confirmation with alert_get_edit_mail_body_confirm_message.
	 */
	public static final int CODE_10737 = 10737;

	/**
	 * Selects the single-button dialog built from the alert_non_compatible_file resources.
	 */
	public static final int CODE_10744 = 10744;

	/**
	 * Selects the two-button dialog built from the alert_roaming_browser_confirm resources.
	 */
	public static final int CODE_10745 = 10745;

	/**
	 * Selects the single-button export error with alert_export_error_message_format.
	 */
	public static final int CODE_10747 = 10747;

	/**
	 * Selects the single-button dialog with alert_delete_some_error_message.
	 */
	public static final int CODE_10748 = 10748;

	/**
	 * Selects the single-button dialog with alert_delete_error_message.
	 */
	public static final int CODE_10749 = 10749;

	/**
	 * Selects an error-titled single-button dialog with
	 * alert_message_protected_num_limit_message_r_s.
	 */
	public static final int CODE_10751 = 10751;

	/**
	 * Selects the single-button dialog with alert_mail_operation_success_except_deleted_mail.
	 */
	public static final int CODE_10752 = 10752;

	public static final int CODE_1007 = 1007;

	public static final int CODE_1008 = 1008;

	/**
	 * Selects a dialog whose message comes from StringResolver.valueOf rather than a string
	 * resource.
	 */
	public static final int CODE_1009 = 1009;

	/**
	 * 1379, 1380 and 1381 produce identical address-max-over dialogs and store literal codes.
	 */
	public static final int CODE_1379 = 1379;

	/**
	 * Same content as 1379.
	 */
	public static final int CODE_1380 = 1380;

	/**
	 * Same content as 1379.
	 */
	public static final int CODE_1381 = 1381;

	/**
	 * Selects the non-cancelable type-5 dialog titled mail_edit_progress_wait_title.
	 */
	public static final int CODE_1382 = 1382;

	/**
	 * Selects a cancelable SINGLE-style dialog with a null title and no message.
	 */
	public static final int CODE_1383 = 1383;

	/**
	 * Same content as 1383.
	 */
	public static final int CODE_1384 = 1384;

	/**
	 * Like 1383 but with cancelable false and no buttonStyle.
	 */
	public static final int CODE_1385 = 1385;

	/**
	 * Selects a SINGLE-style dialog with communication_error_dialog_out_of_service and no
	 * cancelable flag.
	 */
	public static final int CODE_1386 = 1386;

	/**
	 * Selects a SINGLE-style dialog with alert_sd_removed_err_restart_message.
	 */
	public static final int CODE_1387 = 1387;

	/**
	 * Selects a cancelable dialog with mail_edit_dialog_address_invalid_reinput and the literal
	 * code 1388.
	 */
	public static final int CODE_1388 = 1388;

	/**
	 * Same content as 1373 and 1374, with the literal code 1375.
	 */
	public static final int CODE_1375 = 1375;

	/**
	 * Carries the address-count-over message of the 1721 to 1725 group.
	 */
	public static final int CODE_1723 = 1723;

	/**
	 * Carries the ignore-destination-address message of the 1721 to 1725 group.
	 */
	public static final int CODE_1724 = 1724;

	/**
	 * Carries the ignore-charcode message of the 1721 to 1725 group.
	 */
	public static final int CODE_1725 = 1725;

	/**
	 * Selects a cancelable dialog with alert_error_explorer_get_file_list_message.
	 */
	public static final int CODE_1260 = 1260;

	/**
	 * Selects a cancelable dialog built from the mailbox-update synchronization error title and
	 * message.
	 */
	public static final int CODE_1280 = 1280;

	/**
	 * Selects the only type-8 dialog.
	 */
	public static final int CODE_1287 = 1287;

	/**
	 * Selects a cancelable dialog with alert_search_error_message.
	 */
	public static final int CODE_1317 = 1317;

	/**
	 * Selects a cancelable dialog built from the explorer_import_file_error title and message, the
	 * same title buildDialog uses for 10141.
	 */
	public static final int CODE_1319 = 1319;

	public static final int CODE_1321 = 1321;

	/**
	 * 1337 and 2337 produce identical dialogs with alert_dialog_uim_err_message.
	 */
	public static final int CODE_1337 = 1337;

	/**
	 * Same content as 1337.
	 */
	public static final int CODE_2337 = 2337;

	/**
	 * Selects a cancelable dialog with mail_edit_dialog_template_save_max_num and the literal code
	 * 1339.
	 */
	public static final int CODE_1339 = 1339;

	/**
	 * codeForFolder returns this for INBOX as BASE_CODE_SMALL + 341. The dialog has the error
	 * title and operation_denied_not_ready_message_text.
	 */
	public static final int CODE_1341 = 1341;

	/**
	 * Selects a cancelable dialog with the fixed-text save capacity-lack message.
	 */
	public static final int CODE_1353 = 1353;

	/**
	 * codeForFolderAction returns this for a trash move action as 1000 + 354. The dialog uses the
	 * mail-move capacity-lack message.
	 */
	public static final int CODE_1354 = 1354;

	/**
	 * codeForFolderAction returns this for a trash delete action as 1000 + 355. The dialog uses
	 * the mail-delete capacity-lack message.
	 */
	public static final int CODE_1355 = 1355;

	/**
	 * codeForFolderAction returns this for a trash salvage action as 1000 + 356. The dialog uses
	 * the mail-salvage capacity-lack message.
	 */
	public static final int CODE_1356 = 1356;

	/**
	 * Selects a cancelable dialog with the folder-create capacity-lack message.
	 */
	public static final int CODE_1357 = 1357;

	/**
	 * Selects a cancelable dialog with the folder-edit capacity-lack message.
	 */
	public static final int CODE_1358 = 1358;

	/**
	 * Selects a cancelable dialog with alert_message_exec_err_total_limit.
	 */
	public static final int CODE_1361 = 1361;

	/**
	 * codeForFolder returns this for OUTBOX as 1000 + 364. It selects the two-button commcancel
	 * confirmation with its own positive and negative label resources.
	 */
	public static final int CODE_1364 = 1364;

	/**
	 * Selects a cancelable error-titled dialog with alert_no_input_setting_value_message.
	 */
	public static final int CODE_1369 = 1369;

	/**
	 * Selects a cancelable dialog with alert_sd_removed_err_message, the message 10485 also uses.
	 */
	public static final int CODE_1370 = 1370;

	/**
	 * Selects the save-failure dialog with an empty negativeText and the literal code 1372.
	 */
	public static final int CODE_1372 = 1372;

	/**
	 * Same content as 1374 and 1375, with the literal code 1373.
	 */
	public static final int CODE_1373 = 1373;

	/**
	 * Same content as 1373 and 1375, with the literal code 1374.
	 */
	public static final int CODE_1374 = 1374;

	private static final boolean DEBUG_ENABLED = false;

	/**
	 * Selects the single-button dialog with alert_attaach_notfound_err_message.
	 */
	public static final int CODE_50002 = 50002;

	/**
	 * Selects a cancelable dialog with mail_edit_dialog_address_max_over_delete and the literal
	 * code 1389.
	 */
	public static final int CODE_1389 = 1389;

	/**
	 * Selects a cancelable dialog with alert_spam_report_send_confirm_message and a single
	 * positive label.
	 */
	public static final int CODE_1391 = 1391;

	/**
	 * Selects a SINGLE-style dialog with alert_error_can_not_processing and no title.
	 */
	public static final int CODE_1400 = 1400;

	/**
	 * Same int as CODE_2000; it reaches the 2000 case.
	 */
	public static final int CODE_2000_2 = 2000;

	/**
	 * Selects a type-5 dialog with a negative label, DOUBLE style and cancelable true.
	 */
	public static final int CODE_2002 = 2002;

	/**
	 * Selects a cancelable yes/no dialog built from the no_cloud_license title and message.
	 */
	public static final int CODE_10644 = 10644;

	/**
	 * Selects a cancelable yes/no confirmation under the confirm title.
	 */
	public static final int CODE_10645 = 10645;

	/**
	 * Selects a single-button dialog under the confirm title with
	 * alert_dialog_process_rerun_message.
	 */
	public static final int CODE_10653 = 10653;

	/**
	 * Selects a single-button dialog whose title, message and label all come from the cloudmail
	 * delete-complete resources.
	 */
	public static final int CODE_10703 = 10703;

	/**
	 * Selects a single-button dialog under the confirm title with
	 * alert_dialog_delete_mailbox_deny_message.
	 */
	public static final int CODE_10717 = 10717;

	/**
	 * Selects the non-cancelable type-5 dialog titled progress_delete_mailbox_title.
	 */
	public static final int CODE_2003 = 2003;

	/**
	 * Selects a cancelable single-label dialog; 11707 builds identical content.
	 */
	public static final int CODE_10707 = 10707;

	/**
	 * Same content as 10707, carrying its own code.
	 */
	public static final int CODE_11707 = 11707;

	/**
	 * Selects the type-90 dialog with the not-force message and DEFAULT style.
	 */
	public static final int CODE_10627 = 10627;

	/**
	 * Selects the type-90 dialog with the force message and DOUBLE style.
	 */
	public static final int CODE_10628 = 10628;

	/**
	 * Selects the single-button dialog with alert_message_unsupported_theme_setting.
	 */
	public static final int CODE_10668 = 10668;

	/**
	 * Selects the single-button dialog with alert_message_decome_manager_disabled.
	 */
	public static final int CODE_10705 = 10705;

	/**
	 * Selects the two-button dialog built from the bulk-deletion start-confirm resources.
	 */
	public static final int CODE_40000 = 40000;

	/**
	 * Selects a cancelable type-4 dialog with its own title, message and negative label.
	 */
	public static final int CODE_40001 = 40001;

	/**
	 * Selects the single-button bulk-deletion completion, whose positive label has its own
	 * resource.
	 */
	public static final int CODE_40002 = 40002;

	/**
	 * Selects the single-button bulk-deletion failure dialog.
	 */
	public static final int CODE_40003 = 40003;

	/**
	 * Selects the non-cancelable type-5 dialog titled progress_update_mail_body_getting_title.
	 */
	public static final int CODE_40004 = 40004;

	/**
	 * Selects the single-button bulk-deletion cancel dialog.
	 */
	public static final int CODE_40005 = 40005;

	/**
	 * Shares its case with 10133, building the attachment-add error.
	 */
	public static final int CODE_40006 = 40006;

	/**
	 * Shares its case with 10498, building the mail-size-over dialog.
	 */
	public static final int CODE_40007 = 40007;

	/**
	 * Shares its case with 10581, building the send-error dialog with send_error_dialog_other.
	 */
	public static final int CODE_50001 = 50001;

	static {
		// A local temporary is needed because a static final field may be assigned only once.
		// Assigning log both inside the try and in the catch would break Java's
		// definite-assignment rules.
		DcmPrettyLog logger = null;
		try {
			// The logger name is produced by StringDecoder.valueOf from an embedded literal and
			// the key 83. A LoggerException from getLogger leaves logger at null.
			logger = LogFactory.getLogger(StringDecoder.valueOf("9${58v7./82=0-.l %74.-;'*%!`.3%;%=!/y<0;73:p\u001bi`nlcAgsi", 83));
		} catch (LoggerException e) {
			// the logger stays null when it cannot be obtained
		}
		// The single assignment of the final field, taking either the obtained logger or null.
		log = logger;
	}

    /**
     * エラー・確認ダイアログの情報を生成する。
     * @param dialogCode ダイアログ種別を表すコード
     * @param resources リソース
     * @return 生成したダイアログ情報。生成に失敗した場合は null を返す。
     * @throws IllegalArgumentException 未定義のコードが指定された場合にスローする。
     */
    public static DialogInfo createDialogInfo(int dialogCode, Resources resources) {
        // Declared without an initializer, so Java requires each case to assign info before its
        // break. The throwing default is what lets the final return compile when a new case is
        // added.
        DialogInfo info;
        // Only DialogInfoException is caught, and it turns into a null result.
        // IllegalArgumentException from the default branch and Resources.NotFoundException for a
        // missing id reach the caller. A null resources argument causes NullPointerException in
        // any branch that reads it.
        try {
            // Stacked labels such as 10133/40006 share one body, and since those bodies store
            // dialogCode each result keeps the code it was called with. Any field a case leaves
            // unassigned keeps whatever a new DialogInfo holds.
            switch (dialogCode) {
                // The message comes from StringResolver.valueOf applied to an embedded literal and
                // the key 56, not from a string resource. Changing the text means changing both
                // the literal and the key. No title is assigned.
                case 1009:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.message = StringResolver.valueOf("\u5557\u9855\u3056\u7661\u7503\u304a\u3041\u3040\u30c1\u3040\u3097\u30ea\u30af\u3085\u4e46\u89e0\u7573\u972b\u30d8\u7d09\u4eca\u301a\u3030\u3016\u3052",
                            56);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.cancelable = true;
                    break;
                // Stores the literal 1028 instead of dialogCode. The values match now, so the
                // literal must follow the label if it changes. This case sets both cancelable and
                // SINGLE style.
                case 1028:
                    info = new DialogInfo();
                    info.code = 1028;
                    info.type = 1;
                    info.title = "";
                    info.message = resources.getString(R.string.alert_folder_save_target_not_exist_error_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.cancelable = true;
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                // 1060 and 1061 are type 4 but fill positiveText from
                // progress_dialog_negative_default_text and negativeText with a cancel label. They
                // carry two labels, while other type-4 cases carry only a negative one.
                case 1060:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 4;
                    info.title = resources.getString(R.string.progress_send_mail_title);
                    info.message = "";
                    info.positiveText = resources.getString(R.string.progress_dialog_negative_default_text);
                    info.negativeText = resources.getString(R.string.progress_send_mail_cansel_text);
                    info.cancelable = true;
                    break;
                case 1061:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 4;
                    info.title = resources.getString(R.string.progress_download_title);
                    info.message = "";
                    info.positiveText = resources.getString(R.string.progress_dialog_negative_default_text);
                    info.negativeText = resources.getString(R.string.progress_download_cansel_text);
                    info.cancelable = true;
                    break;
                // Assigns empty strings to title and negativeText explicitly. 1373 to 1375, 1379
                // to 1381, 1388 and 1389 follow the same pattern, and each of these stores a
                // literal code.
                case 1067:
                    info = new DialogInfo();
                    info.code = 1067;
                    info.type = 1;
                    info.title = "";
                    info.message = resources.getString(R.string.mail_edit_dialog_stop_mail_sending_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.negativeText = "";
                    info.cancelable = true;
                    break;
                // Like 1009, the message is computed, here by StringDecoder.lastIndexOf from the
                // key 98 and an embedded literal, instead of loaded from resources.
                case 1086:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.message = StringDecoder.lastIndexOf(98,
                            "\u550d\u980f\u3008\u763f\u7559\u3010\u3017\u3016\u30cb\u304a\u30ad\u30b1\u30a5\u4e4f\u89f7\u756a\u9730\u30c1\u7d16\u4ed3\u3001\u3029\u3001\u305b");
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.cancelable = true;
                    break;
                // No message is assigned, so message stays at whatever a new DialogInfo holds.
                // Title is the empty string.
                case 1096:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = "";
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.cancelable = true;
                    break;
                // Sets SINGLE style but no cancelable flag, unlike the neighbouring 1260 and 1280,
                // which set cancelable true and no style.
                case 1248:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.message = resources.getString(R.string.alert_attachment_save_err_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 1260:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.message = resources.getString(R.string.alert_error_explorer_get_file_list_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.cancelable = true;
                    break;
                case 1280:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.alert_mailbox_update_synchronization_error_title);
                    info.message = resources.getString(R.string.alert_mailbox_update_synchronization_error_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.cancelable = true;
                    break;
                // The one type-8 case. It supplies default positive and negative labels but
                // neither title nor message.
                case 1287:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 8;
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.negativeText = resources.getString(R.string.alert_dialog_negative_default_text);
                    info.cancelable = true;
                    break;
                case 1317:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.message = resources.getString(R.string.alert_search_error_message);
                    info.cancelable = true;
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    break;
                case 1319:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.explorer_import_file_error_title);
                    info.message = resources.getString(R.string.explorer_import_file_error_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.cancelable = true;
                    break;
                // 1337 and 2337 build identical dialogs from alert_dialog_uim_err_message; only
                // the stored code differs.
                case 1337:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.message = resources.getString(R.string.alert_dialog_uim_err_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.cancelable = true;
                    break;
                case 1339:
                    info = new DialogInfo();
                    info.code = 1339;
                    info.type = 1;
                    info.message = resources.getString(R.string.mail_edit_dialog_template_save_max_num);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.cancelable = true;
                    break;
                // Reached from codeForFolder for INBOX: BASE_CODE_SMALL + 341 = 1000 + 341 = 1341.
                case 1341:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.alert_dialog_err_title);
                    info.message = resources.getString(R.string.operation_denied_not_ready_message_text);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.cancelable = true;
                    break;
                case 1353:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.message = resources.getString(R.string.alert_fixed_text_save_sdcard_capacity_lack_error_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.cancelable = true;
                    break;
                // Reached from codeForFolderAction for a trash folder with a move action: 1000 +
                // 354 = 1354.
                case 1354:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.message = resources.getString(R.string.alert_mail_move_sdcard_capacity_lack_error_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.cancelable = true;
                    break;
                // Reached for a trash folder with a delete action: 1000 + 355 = 1355.
                case 1355:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.message = resources.getString(R.string.alert_mail_delete_sdcard_capacity_lack_error_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.cancelable = true;
                    break;
                // Reached for a trash folder with a salvage action: 1000 + 356 = 1356.
                case 1356:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.message = resources.getString(R.string.alert_mail_salvage_sdcard_capacity_lack_error_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.cancelable = true;
                    break;
                case 1357:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.message = resources.getString(R.string.alert_folder_create_sdcard_capacity_lack_error_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.cancelable = true;
                    break;
                case 1358:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.message = resources.getString(R.string.alert_folder_edit_sdcard_capacity_lack_error_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.cancelable = true;
                    break;
                case 1361:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.message = resources.getString(R.string.alert_message_exec_err_total_limit);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.cancelable = true;
                    break;
                // Reached from codeForFolder for OUTBOX: 1000 + 364 = 1364. It is the one case
                // near it with its own positive and negative label resources and DOUBLE style.
                case 1364:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.alert_dialog_confirm_default_title);
                    info.message = resources.getString(R.string.operation_confirm_commcancel_message_text);
                    info.positiveText = resources.getString(R.string.operation_confirm_commcancel_positive_text);
                    info.negativeText = resources.getString(R.string.operation_confirm_commcancel_negative_text);
                    info.cancelable = true;
                    info.buttonStyle = DialogInfo.ButtonStyle.DOUBLE;
                    break;
                case 1369:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.alert_dialog_err_title);
                    info.message = resources.getString(R.string.alert_no_input_setting_value_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.cancelable = true;
                    break;
                case 1370:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.message = resources.getString(R.string.alert_sd_removed_err_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.cancelable = true;
                    break;
                case 1372:
                    info = new DialogInfo();
                    info.code = 1372;
                    info.type = 1;
                    info.title = resources.getString(R.string.mail_edit_dialog_save_fail_title);
                    info.message = resources.getString(R.string.mail_edit_dialog_save_fail_other_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.negativeText = "";
                    info.cancelable = true;
                    break;
                case 1373:
                    info = new DialogInfo();
                    info.code = 1373;
                    info.type = 1;
                    info.title = "";
                    info.message = resources.getString(R.string.cm_str_mail_composer_dialog_address_over_msg);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.negativeText = "";
                    info.cancelable = true;
                    break;
                // 1373, 1374 and 1375 produce identical content from
                // cm_str_mail_composer_dialog_address_over_msg and differ only in the literal code
                // they store.
                case 1374:
                    info = new DialogInfo();
                    info.code = 1374;
                    info.type = 1;
                    info.title = "";
                    info.message = resources.getString(R.string.cm_str_mail_composer_dialog_address_over_msg);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.negativeText = "";
                    info.cancelable = true;
                    break;
                case 1375:
                    info = new DialogInfo();
                    info.code = 1375;
                    info.type = 1;
                    info.title = "";
                    info.message = resources.getString(R.string.cm_str_mail_composer_dialog_address_over_msg);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.negativeText = "";
                    info.cancelable = true;
                    break;
                // 1379, 1380, 1381 and 10497 all use mail_edit_dialog_address_max_over with the
                // same fields, and each stores its label as a literal code.
                case 1379:
                    info = new DialogInfo();
                    info.code = 1379;
                    info.type = 1;
                    info.title = "";
                    info.message = resources.getString(R.string.mail_edit_dialog_address_max_over);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.negativeText = "";
                    info.cancelable = true;
                    break;
                case 1380:
                    info = new DialogInfo();
                    info.code = 1380;
                    info.type = 1;
                    info.title = "";
                    info.message = resources.getString(R.string.mail_edit_dialog_address_max_over);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.negativeText = "";
                    info.cancelable = true;
                    break;
                case 1381:
                    info = new DialogInfo();
                    info.code = 1381;
                    info.type = 1;
                    info.title = "";
                    info.message = resources.getString(R.string.mail_edit_dialog_address_max_over);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.negativeText = "";
                    info.cancelable = true;
                    break;
                // Type 5 with only a title and cancelable false; no button text is assigned.
                case 1382:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 5;
                    info.title = resources.getString(R.string.mail_edit_progress_wait_title);
                    info.cancelable = false;
                    break;
                // 1383 and 1384 set title to null explicitly rather than to an empty string, and
                // assign no message.
                case 1383:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = null;
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    info.cancelable = true;
                    break;
                case 1384:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = null;
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    info.cancelable = true;
                    break;
                // Same as 1383 except that cancelable is false and no buttonStyle is assigned.
                case 1385:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = null;
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.cancelable = false;
                    break;
                case 1386:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.message = resources.getString(R.string.communication_error_dialog_out_of_service);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 1387:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.message = resources.getString(R.string.alert_sd_removed_err_restart_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 1388:
                    info = new DialogInfo();
                    info.code = 1388;
                    info.type = 1;
                    info.title = "";
                    info.message = resources.getString(R.string.mail_edit_dialog_address_invalid_reinput);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.negativeText = "";
                    info.cancelable = true;
                    break;
                case 1389:
                    info = new DialogInfo();
                    info.code = 1389;
                    info.type = 1;
                    info.title = "";
                    info.message = resources.getString(R.string.mail_edit_dialog_address_max_over_delete);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.negativeText = "";
                    info.cancelable = true;
                    break;
                case 1390:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.message = resources.getString(R.string.alert_target_mail_move_err_message_text);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.cancelable = true;
                    break;
                case 1391:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.message = resources.getString(R.string.alert_spam_report_send_confirm_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.cancelable = true;
                    break;
                case 1400:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.message = resources.getString(R.string.alert_error_can_not_processing);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                // A type-4 case whose only label is negativeText, with message set to an empty
                // string and cancelable true.
                case 1702:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 4;
                    info.title = resources.getString(R.string.progress_change_character_code_title);
                    info.message = "";
                    info.negativeText = resources.getString(R.string.progress_dialog_negative_default_text);
                    info.cancelable = true;
                    break;
                // 1721 through 1725 share one shape, empty title, one default positive label and
                // cancelable true, and differ only in the message resource.
                case 1721:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = "";
                    info.message = resources.getString(R.string.alert_external_request_err_ignore_from_address_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.cancelable = true;
                    break;
                case 1722:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = "";
                    info.message = resources.getString(R.string.alert_external_request_err_size_over_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.cancelable = true;
                    break;
                case 1723:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = "";
                    info.message = resources.getString(R.string.alert_external_request_err_address_count_over_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.cancelable = true;
                    break;
                case 1724:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = "";
                    info.message = resources.getString(R.string.alert_external_request_err_ignore_destination_address_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.cancelable = true;
                    break;
                case 1725:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = "";
                    info.message = resources.getString(R.string.alert_external_request_err_ignore_charcode_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.cancelable = true;
                    break;
                case 2000:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 5;
                    info.title = resources.getString(R.string.progress_task_canceling_title);
                    info.cancelable = false;
                    break;
                // Type 5, yet it has a negative label, DOUBLE style and cancelable true, unlike
                // the other type-5 cases 2000 and 2003.
                case 2002:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 5;
                    info.title = resources.getString(R.string.mail_edit_progress_wait_title);
                    info.negativeText = resources.getString(R.string.alert_dialog_negative_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.DOUBLE;
                    info.cancelable = true;
                    break;
                case 2003:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 5;
                    info.title = resources.getString(R.string.progress_delete_mailbox_title);
                    info.cancelable = false;
                    break;
                case 2337:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.message = resources.getString(R.string.alert_dialog_uim_err_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.cancelable = true;
                    break;
                // Stores the literal 10000 and assigns empty title and message; neither
                // buttonStyle nor cancelable is set.
                case 10000:
                    info = new DialogInfo();
                    info.code = 10000;
                    info.type = 1;
                    info.title = "";
                    info.message = "";
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.negativeText = resources.getString(R.string.alert_dialog_negative_default_text);
                    break;
                case 10001:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.alert_file_save_confirm_title);
                    info.message = resources.getString(R.string.alert_mail_save_confirm_message);
                    info.positiveText = resources.getString(R.string.alert_mail_save_confirm_positive_text);
                    info.negativeText = resources.getString(R.string.alert_dialog_negative_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.DOUBLE;
                    break;
                case 10002:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.alert_dialog_confirm_default_title);
                    info.message = resources.getString(R.string.alert_checked_mail_delete_confirm_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.negativeText = resources.getString(R.string.alert_dialog_negative_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.DOUBLE;
                    break;
                case 10004:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 5;
                    info.title = resources.getString(R.string.progress_wait_title);
                    info.cancelable = false;
                    break;
                // Assigns title before type; the order of these writes has no effect because each
                // is a plain field store.
                case 10005:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.title = resources.getString(R.string.progress_import_file_title);
                    info.type = 4;
                    info.negativeText = resources.getString(R.string.progress_dialog_negative_break_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.DOUBLE;
                    break;
                // items is a fresh two-element array from two getString calls, with index 0
                // open-editmail and index 1 open-newmail.
                case 10006:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.title = resources.getString(R.string.mail_edit_dialog_editmail_title);
                    info.type = 2;
                    info.negativeText = resources.getString(R.string.alert_dialog_negative_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.DOUBLE;
                    info.items = new String[]{resources.getString(R.string.mail_edit_dialog_editmail_open_editmail),
                            resources.getString(R.string.mail_edit_dialog_editmail_open_newmail)};
                    break;
                case 10007:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.alert_dialog_receive_error_title);
                    info.message = resources.getString(R.string.communication_error_dialog_receivemail_out_of_service);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10008:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.alert_mailbox_update_sdcard_capacity_lack_error_title);
                    info.message = resources.getString(R.string.alert_mailbox_update_sdcard_capacity_lack_error_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10009:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 5;
                    info.title = resources.getString(R.string.progress_wait_title);
                    info.cancelable = false;
                    break;
                case 10011:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.communication_error_dialog_mail_send_error_title);
                    info.message = resources.getString(R.string.mail_edit_send_error_not_address);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10012:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.communication_error_dialog_mail_send_error_title);
                    info.message = resources.getString(R.string.mail_edit_send_error_size_over);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10013:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.communication_error_dialog_mail_send_error_title);
                    info.message = resources.getString(R.string.mail_edit_send_error_siftjis);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10014:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.communication_error_dialog_mail_send_error_title);
                    info.message = resources.getString(R.string.send_error_dialog_storage_full);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10015:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.mail_edit_mail_capacity_over_title);
                    info.message = resources.getString(R.string.mail_edit_mail_capacity_over_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10016:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.mail_edit_dialog_save_fail_title);
                    info.message = resources.getString(R.string.mail_edit_dialog_save_fail_capacity_over_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10017:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.alert_dialog_confirm_default_title);
                    info.message = resources.getString(R.string.alert_mail_salvage_confirm_message);
                    info.positiveText = resources.getString(R.string.alert_mail_salvage_confirm_positive_text);
                    info.negativeText = resources.getString(R.string.alert_dialog_negative_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.DOUBLE;
                    break;
                case 10018:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.title = resources.getString(R.string.alert_mail_move_confirm_title);
                    info.type = 2;
                    info.negativeText = resources.getString(R.string.alert_dialog_negative_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.DOUBLE;
                    break;
                // items come from getStringArray, so count and order follow the array resource
                // rather than this code.
                case 10019:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 2;
                    info.negativeText = resources.getString(R.string.alert_dialog_negative_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.DOUBLE;
                    info.items = resources.getStringArray(R.array.list_dialog_addressbook_name_listitem);
                    break;
                case 10020:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 2;
                    info.negativeText = resources.getString(R.string.alert_dialog_negative_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.DOUBLE;
                    info.items = resources.getStringArray(R.array.list_dialog_display_name_listitem);
                    break;
                case 10023:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.alert_dialog_err_title);
                    info.message = resources.getString(R.string.alert_template_get_fail_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                // Yes/no labels and a checkBoxText but no buttonStyle. The cases that set
                // checkBoxText are 10024, 10040, 10226 and 10666.
                case 10024:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.alert_dialog_confirm_default_title);
                    info.message = resources.getString(R.string.mail_edit_dialog_flag_reset_request);
                    info.positiveText = resources.getString(R.string.alert_dialog_negative_yes_text);
                    info.negativeText = resources.getString(R.string.alert_dialog_negative_no_text);
                    info.checkBoxText = resources.getString(R.string.mail_edit_dialog_always_uses);
                    break;
                case 10026:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.alert_title_force_update);
                    info.message = resources.getString(R.string.alert_message_force_update);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.negativeText = resources.getString(R.string.alert_dialog_negative_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.DOUBLE;
                    break;
                case 10028:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 2;
                    info.negativeText = resources.getString(R.string.alert_dialog_negative_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.DOUBLE;
                    info.items = resources.getStringArray(R.array.list_dialog_share_or_save_confirm_listitem);
                    break;
                case 10033:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 2;
                    info.title = resources.getString(R.string.mail_edit_template);
                    info.negativeText = resources.getString(R.string.alert_dialog_negative_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.DOUBLE;
                    info.items = new String[]{resources.getString(R.string.mail_edit_dialog_template_read),
                            resources.getString(R.string.mail_edit_dialog_template_save)};
                    break;
                // Type 6 with title, message, positive and negative labels; 10063 is the other
                // type-6 case.
                case 10034:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 6;
                    info.title = resources.getString(R.string.mail_edit_dialog_template_save);
                    info.message = resources.getString(R.string.mail_edit_dialog_template_name_input);
                    info.positiveText = resources.getString(R.string.mail_edit_dialog_template_name_decide);
                    info.negativeText = resources.getString(R.string.alert_dialog_negative_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.DOUBLE;
                    break;
                case 10035:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.dialog_title_attention);
                    info.message = resources.getString(R.string.mail_edit_dialog_template_delete_text);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.negativeText = resources.getString(R.string.alert_dialog_negative_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.DOUBLE;
                    break;
                case 10036:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.mail_edit_dialog_delete_mail_title);
                    info.message = resources.getString(R.string.mail_edit_dialog_delete_mail_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.negativeText = resources.getString(R.string.alert_dialog_negative_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.DOUBLE;
                    break;
                // Stores the literal 10037. Type 5 with a negative label and DOUBLE style, but
                // cancelable is not assigned.
                case 10037:
                    info = new DialogInfo();
                    info.code = 10037;
                    info.type = 5;
                    info.title = resources.getString(R.string.mail_edit_dialog_get_place);
                    info.negativeText = resources.getString(R.string.alert_dialog_negative_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.DOUBLE;
                    break;
                case 10038:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 2;
                    info.title = resources.getString(R.string.mail_edit_dialog_select_phrase_title);
                    info.negativeText = resources.getString(R.string.alert_dialog_negative_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.DOUBLE;
                    break;
                case 10039:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 2;
                    info.title = resources.getString(R.string.mail_edit_mail_editting_mail_title);
                    info.negativeText = resources.getString(R.string.alert_dialog_negative_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.DOUBLE;
                    info.items = new String[]{resources.getString(R.string.mail_edit_mail_editting_mail_save),
                            resources.getString(R.string.mail_edit_mail_editting_mail_delete)};
                    break;
                // Combines an items array with a checkBoxText. Items are added as picture,
                // picture_movie, picture_addressbook and picture_separate, indices 0 to 3.
                case 10040:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 2;
                    info.title = resources.getString(R.string.mail_edit_dialog_attach_added_title);
                    info.negativeText = resources.getString(R.string.alert_dialog_negative_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.DOUBLE;
                    info.items = new String[]{resources.getString(R.string.mail_edit_operate_attach_added_picture),
                            resources.getString(R.string.mail_edit_operate_attach_added_picture_movie),
                            resources.getString(R.string.mail_edit_operate_attach_added_picture_addressbook),
                            resources.getString(R.string.mail_edit_operate_attach_added_picture_separate)};
                    info.checkBoxText = resources.getString(R.string.mail_edit_operate_attach_added_picture_resize_checkbox);
                    break;
                case 10041:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.alert_message_mailedit_gps_timeout_title);
                    info.message = resources.getString(R.string.mail_edit_dialog_gps_timeout);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10044:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.alert_dialog_complete_default_title);
                    info.message = resources.getString(R.string.alert_mail_salvage_success);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                // The first type-12 case in the switch, with title, message and two labels.
                case 10045:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 12;
                    info.title = resources.getString(R.string.alert_dialog_confirm_default_title);
                    info.message = resources.getString(R.string.alert_message_rule_delete);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.negativeText = resources.getString(R.string.alert_dialog_negative_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.DOUBLE;
                    break;
                // A title-only confirmation; no message is assigned.
                case 10046:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.alert_edit_condition_delete_confirm_title);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.negativeText = resources.getString(R.string.alert_dialog_negative_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.DOUBLE;
                    break;
                case 10047:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.alert_dialog_complete_default_title);
                    info.message = resources.getString(R.string.explorer_import_file_count_message_text);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10048:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.dialog_title_attention);
                    info.message = resources.getString(R.string.alert_mail_delete_complete_confirm_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.negativeText = resources.getString(R.string.alert_dialog_negative_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.DOUBLE;
                    break;
                case 10049:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 2;
                    info.title = resources.getString(R.string.rule_dialog_new_title);
                    info.negativeText = resources.getString(R.string.alert_dialog_negative_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.DOUBLE;
                    break;
                case 10052:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 4;
                    info.title = resources.getString(R.string.string_id_deco_mail_save_message);
                    info.negativeText = resources.getString(R.string.progress_dialog_negative_break_text);
                    info.cancelable = true;
                    break;
                case 10053:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.string_id_deco_mail_save_fail_title);
                    info.message = resources.getString(R.string.string_id_deco_mail_save_fail_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.cancelable = true;
                    break;
                case 10055:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.message = resources.getString(R.string.explorer_import_file_confirm_message_text);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.negativeText = resources.getString(R.string.alert_dialog_negative_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.DOUBLE;
                    break;
                case 10056:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.alert_dialog_confirm_default_title);
                    info.message = resources.getString(R.string.alert_template_delete_confirm_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.negativeText = resources.getString(R.string.alert_dialog_negative_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.DOUBLE;
                    break;
                case 10058:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.alert_file_save_confirm_title);
                    info.message = resources.getString(R.string.alert_file_save_confirm_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.negativeText = resources.getString(R.string.alert_dialog_negative_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.DOUBLE;
                    break;
                case 10059:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.dialog_title_attention);
                    info.message = resources.getString(R.string.alert_mail_delete_complet_confirm_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.negativeText = resources.getString(R.string.alert_dialog_negative_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.DOUBLE;
                    break;
                case 10060:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.alert_dialog_confirm_default_title);
                    info.message = resources.getString(R.string.mail_edit_dialog_attachment_delete_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.negativeText = resources.getString(R.string.alert_dialog_negative_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.DOUBLE;
                    break;
                case 10062:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.alert_detail_mail_delete_confirm_title);
                    info.message = resources.getString(R.string.alert_detail_mail_delete_confirm_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.negativeText = resources.getString(R.string.alert_dialog_negative_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.DOUBLE;
                    break;
                case 10063:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 6;
                    info.title = resources.getString(R.string.alert_template_rename_title);
                    info.message = resources.getString(R.string.alert_template_rename_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.negativeText = resources.getString(R.string.alert_dialog_negative_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.DOUBLE;
                    break;
                case 10064:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.mail_edit_send_error_mailformat);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10065:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.alert_dialog_err_title);
                    info.message = resources.getString(R.string.operation_denied_migration_message_text);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                // CODE_10066 and CODE_10066_2 both land here.
                case 10066:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.dialog_title_attention);
                    info.message = resources.getString(R.string.alert_property_change_destination_confirm_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.negativeText = resources.getString(R.string.alert_dialog_negative_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.DOUBLE;
                    break;
                case 10067:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 5;
                    info.title = resources.getString(R.string.progress_data_migrate_title);
                    info.cancelable = false;
                    break;
                case 10069:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.alert_dialog_confirm_default_title);
                    info.message = resources.getString(R.string.alert_all_attachment_save_confirm_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.negativeText = resources.getString(R.string.alert_dialog_negative_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.DOUBLE;
                    break;
                case 10071:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.alert_dialog_confirm_default_title);
                    info.message = resources.getString(R.string.property_fixed_edit_delete_confirm_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.negativeText = resources.getString(R.string.alert_dialog_negative_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.DOUBLE;
                    break;
                case 10073:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.mail_edit_dialog_retry_receive_text_title);
                    info.message = resources.getString(R.string.mail_edit_dialog_retry_receive_text_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_negative_yes_text);
                    info.negativeText = resources.getString(R.string.alert_dialog_negative_no_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.DOUBLE;
                    break;
                case 10075:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 2;
                    info.negativeText = resources.getString(R.string.alert_dialog_negative_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.DOUBLE;
                    info.items = resources.getStringArray(R.array.list_dialog_mailto_listitem);
                    break;
                case 10076:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 2;
                    info.negativeText = resources.getString(R.string.alert_dialog_negative_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.DOUBLE;
                    break;
                case 10077:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.alert_browser_boot_confirm_title);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.negativeText = resources.getString(R.string.alert_dialog_negative_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.DOUBLE;
                    break;
                // 10078 and 10079 are type-12 single-button errors with the error title and differ
                // only in message.
                case 10078:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 12;
                    info.title = resources.getString(R.string.alert_dialog_err_title);
                    info.message = resources.getString(R.string.alert_err_edit_rule_keyword_error_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10079:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 12;
                    info.title = resources.getString(R.string.alert_dialog_err_title);
                    info.message = resources.getString(R.string.alert_err_edit_rule_duplication_error_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10080:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 2;
                    info.title = resources.getString(R.string.alert_list_add_rule_title);
                    info.negativeText = resources.getString(R.string.alert_dialog_negative_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.DOUBLE;
                    info.items = resources.getStringArray(R.array.distribute_rule_list);
                    break;
                case 10090:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.alert_dialog_confirm_default_title);
                    info.message = resources.getString(R.string.alert_theme_delete_confirm_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.negativeText = resources.getString(R.string.alert_dialog_negative_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.DOUBLE;
                    break;
                case 10091:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 5;
                    info.title = resources.getString(R.string.progressbar_theme_delete_title);
                    info.cancelable = false;
                    break;
                case 10092:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.alert_dialog_confirm_default_title);
                    info.message = resources.getString(R.string.alert_message_ring_list_delete);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.negativeText = resources.getString(R.string.alert_dialog_negative_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.DOUBLE;
                    break;
                case 10093:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.message = resources.getString(R.string.alert_dialog_theme_cannto_delete);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10107:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 2;
                    info.negativeText = resources.getString(R.string.alert_dialog_negative_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.DOUBLE;
                    break;
                case 10109:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.alert_property_my_address_update_confirm_title);
                    info.message = resources.getString(R.string.alert_property_my_address_update_confirm_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.negativeText = resources.getString(R.string.alert_dialog_negative_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.DOUBLE;
                    break;
                case 10110:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.alert_property_my_address_update_success_title);
                    info.message = resources.getString(R.string.alert_property_my_address_update_success_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10111:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.alert_property_my_address_update_get_failed_title);
                    info.message = resources.getString(R.string.alert_property_my_address_update_get_failed_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                // Sets persistent to true. The other cases that do so are 10116, 10163, the 10203
                // group and the 11113 group, all type 4.
                case 10115:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 4;
                    info.title = resources.getString(R.string.progress_salvage_mail_title);
                    info.negativeText = resources.getString(R.string.progress_dialog_negative_break_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.DOUBLE;
                    info.persistent = true;
                    break;
                case 10116:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 4;
                    info.title = resources.getString(R.string.progress_move_mail_title);
                    info.negativeText = resources.getString(R.string.progress_dialog_negative_break_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.DOUBLE;
                    info.persistent = true;
                    break;
                case 10119:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.alert_dialog_confirm_default_title);
                    info.message = resources.getString(R.string.alert_folder_delete_protection_include);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.negativeText = resources.getString(R.string.alert_dialog_negative_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.DOUBLE;
                    break;
                case 10120:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.alert_dialog_err_title);
                    info.message = resources.getString(R.string.alert_fail_delete_locked_mail_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10121:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.alert_dialog_complete_default_title);
                    info.message = resources.getString(R.string.alert_mail_salvage_except_former_folder);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10122:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.alert_single_mail_salvage_success_except_former_folder_title);
                    info.message = resources.getString(R.string.alert_single_mail_salvage_success_except_former_folder_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10124:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.alert_export_error_title_others);
                    info.message = resources.getString(R.string.alert_folder_save_sdcard_capacity_lack_error_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10126:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.mail_edit_dialog_template_save_fail_title);
                    info.message = resources.getString(R.string.mail_edit_dialog_template_save_fail_full);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                // Reached by CODE_10127 and CODE_10127_2. Its negative label is
                // alert_dialog_negative_default_text instead of the break label other type-4 cases
                // use.
                case 10127:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 4;
                    info.title = resources.getString(R.string.mail_edit_dialog_template_saving);
                    info.negativeText = resources.getString(R.string.alert_dialog_negative_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.DOUBLE;
                    break;
                case 10129:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.alert_dialog_sort_err_title);
                    info.message = resources.getString(R.string.alert_error_save_check_condition_unsetup_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10130:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.alert_dialog_sort_err_title);
                    info.message = resources.getString(R.string.alert_error_save_check_action_unsetup_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10131:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.alert_dialog_sort_err_title);
                    info.message = resources.getString(R.string.alert_error_save_check_move_folder_unsetup_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                // 10133 and 40006 share this body, so a result's code is whichever of the two was
                // passed in.
                case 10133:
                case 40006:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.mail_edit_add_attachment_error_title);
                    info.message = resources.getString(R.string.mail_edit_add_attachment_error_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                // Assigns cancelable and message after positiveText; since these are independent
                // field stores, the order does not change the result.
                case 10135:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.alert_file_save_err_title);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.cancelable = true;
                    info.message = resources.getString(R.string.alert_file_save_err_meessage);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10136:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.alert_file_save_err_title);
                    info.message = resources.getString(R.string.alert_file_save_err_storage_insufficient_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10137:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.alert_dialog_stop_default_title);
                    info.message = resources.getString(R.string.alert_file_save_cancel_success);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10138:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.alert_dialog_stop_default_title);
                    info.message = resources.getString(R.string.alert_download_attachment_cancel_success);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10142:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.explorer_import_file_foler_maked_fail_title_text);
                    info.message = resources.getString(R.string.explorer_import_file_foler_maked_fail_message_text);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10143:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.mail_edit_stop);
                    info.message = resources.getString(R.string.explorer_import_file_cancel_message_text);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10144:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.alert_error_search_uninputted_title);
                    info.message = resources.getString(R.string.alert_error_search_uninputted_message_text);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10145:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.alert_search_setting_err_title);
                    info.message = resources.getString(R.string.alert_non_input_date_err_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10147:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.alert_search_setting_err_title);
                    info.message = resources.getString(R.string.alert_non_select_folder_err_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10148:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.alert_dialog_confirm_default_title);
                    info.message = resources.getString(R.string.alert_mail_move_cancel_success);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10149:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.alert_dialog_confirm_default_title);
                    info.message = resources.getString(R.string.alert_mail_delete_cancel_success);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10150:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.message = resources.getString(R.string.alert_message_address_book_favorite_register_confirm);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.negativeText = resources.getString(R.string.alert_dialog_negative_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.DOUBLE;
                    break;
                // The favorite-delete text goes into title and message is left unassigned.
                case 10151:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.alert_message_address_book_favorite_delete_confirm);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.negativeText = resources.getString(R.string.alert_dialog_negative_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.DOUBLE;
                    break;
                case 10154:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.alert_dialog_confirm_default_title);
                    info.message = resources.getString(R.string.alert_signature_edit_dialog_destruction_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.negativeText = resources.getString(R.string.alert_dialog_negative_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.DOUBLE;
                    break;
                case 10158:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.alert_dialog_confirm_default_title);
                    info.message = resources.getString(R.string.alert_mail_save_cancel_success);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10159:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.alert_dialog_confirm_default_title);
                    info.message = resources.getString(R.string.alert_mail_salvage_cancel_success);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10160:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.alert_dialog_stop_default_title);
                    info.message = resources.getString(R.string.mail_edit_dialog_template_saving_stop);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10161:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 4;
                    info.title = resources.getString(R.string.progress_export_attachment_title);
                    info.negativeText = resources.getString(R.string.progress_dialog_negative_break_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.DOUBLE;
                    break;
                case 10162:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 4;
                    info.title = resources.getString(R.string.progress_download_attachment_title);
                    info.negativeText = resources.getString(R.string.progress_dialog_negative_break_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.DOUBLE;
                    break;
                case 10163:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 4;
                    info.title = resources.getString(R.string.progress_save_mail_title);
                    info.negativeText = resources.getString(R.string.progress_dialog_negative_break_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.DOUBLE;
                    info.persistent = true;
                    break;
                case 10164:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.alert_template_delete_fail_title);
                    info.message = resources.getString(R.string.template_error_dialog_delete_error);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10167:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.alert_theme_determine_title);
                    info.message = resources.getString(R.string.alert_theme_determine_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.negativeText = resources.getString(R.string.alert_dialog_negative_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.DOUBLE;
                    break;
                case 10169:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.alert_dialog_confirm_default_title);
                    info.message = resources.getString(R.string.alert_message_current_communication_abort_confirm_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.negativeText = resources.getString(R.string.alert_dialog_negative_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.DOUBLE;
                    break;
                case 10170:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.alert_dialog_confirm_default_title);
                    info.message = resources.getString(R.string.property_fixed_phrase_delete_confirm_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.negativeText = resources.getString(R.string.alert_dialog_negative_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.DOUBLE;
                    break;
                // The one type-11 case, with a break label and DOUBLE style.
                case 10171:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 11;
                    info.title = resources.getString(R.string.progress_update_mail_attestation_title);
                    info.negativeText = resources.getString(R.string.progress_dialog_negative_break_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.DOUBLE;
                    break;
                case 10173:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.alert_update_mailbox_new_message_nothing_title);
                    info.message = resources.getString(R.string.alert_update_mailbox_new_message_nothing_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10174:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.alert_title_unreceived_mail);
                    info.message = resources.getString(R.string.alert_message_unreceived_mail);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.negativeText = resources.getString(R.string.alert_dialog_negative_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.DOUBLE;
                    break;
                case 10176:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.dialog_title_attention);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.negativeText = resources.getString(R.string.alert_dialog_negative_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.DOUBLE;
                    break;
                case 10177:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.dialog_title_attention);
                    info.message = resources.getString(R.string.alert_interval_over_trush_single_confirm_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.negativeText = resources.getString(R.string.alert_dialog_negative_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.DOUBLE;
                    break;
                case 10178:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.alert_delete_interval_passed_confirm_title);
                    info.message = resources.getString(R.string.alert_interval_passed_and_completely_delete_confirm_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.negativeText = resources.getString(R.string.alert_dialog_negative_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.DOUBLE;
                    break;
                case 10179:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.dialog_title_attention);
                    info.message = resources.getString(R.string.alert_folder_delete_auto_delete_include);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.negativeText = resources.getString(R.string.alert_dialog_negative_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.DOUBLE;
                    break;
                case 10181:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.mail_edit_mail_decome_download_request_title);
                    info.message = resources.getString(R.string.mail_edit_mail_decome_download_request_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.negativeText = resources.getString(R.string.alert_dialog_negative_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.DOUBLE;
                    break;
                case 10182:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 2;
                    info.negativeText = resources.getString(R.string.alert_dialog_negative_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.DOUBLE;
                    break;
                case 10183:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.alert_dialog_out_of_space_err_title);
                    info.message = resources.getString(R.string.alert_message_out_of_space_err_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10184:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.alert_dialog_confirm_default_title);
                    info.message = resources.getString(R.string.mailedit_check_reset_deco);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.negativeText = resources.getString(R.string.alert_dialog_negative_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.DOUBLE;
                    break;
                // 10185 and 10194 share this body.
                case 10185:
                case 10194:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.mailedit_check);
                    info.message = resources.getString(R.string.mail_edit_dialog_check_attachment_download);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.negativeText = resources.getString(R.string.alert_dialog_negative_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.DOUBLE;
                    break;
                case 10186:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.alert_dialog_err_title);
                    info.message = resources.getString(R.string.mail_edit_dialog_receive_error_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_negative_yes_text);
                    info.negativeText = resources.getString(R.string.alert_dialog_negative_no_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.DOUBLE;
                    break;
                case 10187:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.dialog_title_attention);
                    info.message = resources.getString(R.string.alert_folder_delete_distribution_include);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.negativeText = resources.getString(R.string.alert_dialog_negative_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.DOUBLE;
                    break;
                case 10188:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.alert_dialog_err_title);
                    info.message = resources.getString(R.string.alert_mail_flag_error_protected_mail_num_limit);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10189:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.dialog_title_attention);
                    info.message = resources.getString(R.string.property_large_data_receive_confirm_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.negativeText = resources.getString(R.string.alert_dialog_negative_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.DOUBLE;
                    break;
                case 10190:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.alert_dialog_confirm_default_title);
                    info.message = resources.getString(R.string.property_mail_body_data_decrease_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.negativeText = resources.getString(R.string.alert_dialog_negative_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.DOUBLE;
                    break;
                case 10191:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.alert_dialog_confirm_default_title);
                    info.message = resources.getString(R.string.property_foreign_mail_receive_confirmation_at_roaming_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.negativeText = resources.getString(R.string.alert_dialog_negative_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.DOUBLE;
                    break;
                case 10192:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.alert_title_datamigrate_complete);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10193:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.alert_dialog_err_title);
                    info.message = resources.getString(R.string.alert_mail_flag_error_protected_mail_num_limit_infolder);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10195:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.mail_edit_send_stop);
                    info.message = resources.getString(R.string.alert_folder_delete_cancel_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10196:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.alert_dialog_err_title);
                    info.message = resources.getString(R.string.mail_edit_dialog_attachment_download_error);
                    info.positiveText = resources.getString(R.string.alert_dialog_negative_yes_text);
                    info.negativeText = resources.getString(R.string.alert_dialog_negative_no_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.DOUBLE;
                    break;
                case 10197:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.alert_dialog_confirm_default_title);
                    info.message = resources.getString(R.string.alert_mail_export_at_terminal_confirm_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.negativeText = resources.getString(R.string.alert_dialog_negative_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.DOUBLE;
                    break;
                case 10200:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.alert_dialog_confirm_default_title);
                    info.message = resources.getString(R.string.alert_mail_save_data_obtain);
                    info.positiveText = resources.getString(R.string.alert_dialog_negative_yes_text);
                    info.negativeText = resources.getString(R.string.alert_dialog_negative_no_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.DOUBLE;
                    break;
                case 10201:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 2;
                    info.title = resources.getString(R.string.alert_dialog_select_destination_select_sd);
                    info.negativeText = resources.getString(R.string.alert_dialog_negative_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.DOUBLE;
                    break;
                case 10202:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.alert_dialog_selected_storage_out_of_space_err_title);
                    info.message = resources.getString(R.string.alert_message_selected_strage_out_of_space_err_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                // Three labels share one persistent type-4 body; the stored code tells the three
                // callers apart.
                case 10203:
                case 10208:
                case 10210:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 4;
                    info.title = resources.getString(R.string.progressbar_mail_state_change_title);
                    info.negativeText = resources.getString(R.string.progress_dialog_negative_break_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.DOUBLE;
                    info.persistent = true;
                    break;
                case 10204:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.alert_mail_lock_other_errors_title);
                    info.message = resources.getString(R.string.alert_mail_lock_other_errors_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.cancelable = true;
                    break;
                case 10205:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.alert_dialog_confirm_default_title);
                    info.message = resources.getString(R.string.alert_property_delete_cache_confirm_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.negativeText = resources.getString(R.string.alert_dialog_negative_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.DOUBLE;
                    break;
                // The negative label comes from alert_dialog_negative_break_text, while other
                // type-4 break labels use progress_dialog_negative_break_text.
                case 10206:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 4;
                    info.title = resources.getString(R.string.progress_property_delete_cache_title);
                    info.negativeText = resources.getString(R.string.alert_dialog_negative_break_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.DOUBLE;
                    break;
                case 10207:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.alert_dialog_confirm_default_title);
                    info.message = resources.getString(R.string.alert_message_new_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.negativeText = resources.getString(R.string.alert_dialog_negative_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.DOUBLE;
                    break;
                case 10209:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.alert_mail_flag_other_errors_title);
                    info.message = resources.getString(R.string.alert_mail_flag_other_errors_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.cancelable = true;
                    break;
                case 10211:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.alert_mail_unread_other_errors_title);
                    info.message = resources.getString(R.string.alert_mail_unread_other_errors_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.cancelable = true;
                    break;
                // Type 2 with two built items, copy at 0 and save at 1, cancelable true and no
                // buttonStyle.
                case 10212:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 2;
                    info.title = resources.getString(R.string.alert_detail_mail_decome_long_tap_title);
                    info.negativeText = resources.getString(R.string.alert_dialog_negative_default_text);
                    info.cancelable = true;
                    info.items = new String[]{resources.getString(R.string.alert_detail_mail_decome_long_tap_action_copy),
                            resources.getString(R.string.alert_detail_mail_decome_long_tap_action_save)};
                    break;
                case 10217:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.alert_dialog_confirm_default_title);
                    info.message = resources.getString(R.string.alert_download_error_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.negativeText = resources.getString(R.string.alert_dialog_negative_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.DOUBLE;
                    break;
                case 10221:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 5;
                    info.title = resources.getString(R.string.progressbar_external_request_data_loading_title);
                    info.cancelable = false;
                    break;
                // Also reached from codeForFolder for ARCHIVE.
                case 10225:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.alert_dialog_confirm_default_title);
                    info.message = resources.getString(R.string.no_license_error_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10226:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.alert_dialog_confirm_default_title);
                    info.message = resources.getString(R.string.alert_message_inquire_server);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.negativeText = resources.getString(R.string.alert_dialog_negative_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.DOUBLE;
                    // 「今回以降通知しない」の表示
                    info.checkBoxText = resources.getString(R.string.alert_message_confirm_again);
                    break;
                case 10227:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.alert_title_destination_sd);
                    info.message = resources.getString(R.string.alert_message_destination_sd_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.negativeText = resources.getString(R.string.alert_dialog_negative_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.DOUBLE;
                    break;
                case 10228:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.alert_dialog_confirm_default_title);
                    info.message = resources.getString(R.string.server_fatal_error_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                // 10229, 10230 and 10231 are the type-1 cases with DEFAULT style, and all three
                // set cancelable false.
                case 10229:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.alert_title_datamigrate_abort_choice);
                    info.positiveText = resources.getString(R.string.alert_dialog_abort_migration_purge_text);
                    info.negativeText = resources.getString(R.string.alert_dialog_abort_migration_retry_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.DEFAULT;
                    info.cancelable = false;
                    break;
                case 10230:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.alert_title_datamigrate_retry_choice);
                    info.positiveText = resources.getString(R.string.alert_dialog_negative_yes_text);
                    info.negativeText = resources.getString(R.string.alert_dialog_negative_no_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.DEFAULT;
                    info.cancelable = false;
                    break;
                case 10231:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.alert_title_datamigrate_confirm_delete);
                    info.message = resources.getString(R.string.alert_dialog_abort_migration_confirm_delete_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_negative_yes_text);
                    info.negativeText = resources.getString(R.string.alert_dialog_negative_no_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.DEFAULT;
                    info.cancelable = false;
                    break;
                case 10401:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.message = resources.getString(R.string.alert_message_wifi_connected_err_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10402:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.message = resources.getString(R.string.external_cooperation_new_mail_error_no_mail_header_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10405:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.message = resources.getString(R.string.external_cooperation_resent_mail_error_no_mail_header_message);
                    info.positiveText = resources.getString(R.string.alert_no_mail_header_resent_mail_positive_button);
                    info.negativeText = resources.getString(R.string.alert_dialog_negative_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.DOUBLE;
                    break;
                case 10408:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.message = resources.getString(R.string.external_cooperation_new_mail_error_memory_space_full_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10413:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.message = resources.getString(R.string.alert_folder_setting_ok_insert_messeage);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10414:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.message = resources.getString(R.string.alert_folder_setting_ng_else_insert_messeage);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10415:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.message = resources.getString(R.string.alert_folder_setting_ng_folder_icon_insert_messeage);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10416:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.message = resources.getString(R.string.alert_folder_deleted_messeage);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10417:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.message = resources.getString(R.string.alert_folder_edit_confirm_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_negative_yes_text);
                    info.negativeText = resources.getString(R.string.alert_dialog_negative_no_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.DOUBLE;
                    break;
                case 10418:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.message = resources.getString(R.string.alert_folder_setting_ok_edit_messeage);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10419:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.message = resources.getString(R.string.alert_folder_setting_ng_folder_name_messeage);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10420:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.message = resources.getString(R.string.alert_folder_setting_ng_folder_icon_edit_messeage);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10422:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.decome_dialog_caution_title);
                    info.message = resources.getString(R.string.decome_dialog_caution_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10426:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.message = resources.getString(R.string.alert_mail_salvage_err_data_not_found_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10427:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.message = resources.getString(R.string.decome_dialog_error);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10429:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.message = resources.getString(R.string.decome_dialog_size_over);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10430:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.message = resources.getString(R.string.decome_dialog_size_over_confirm);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.negativeText = resources.getString(R.string.alert_dialog_negative_reedit_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.DOUBLE;
                    break;
                case 10432:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.message = resources.getString(R.string.decome_dialog_convert_efrror_confirm);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.negativeText = resources.getString(R.string.alert_dialog_negative_reedit_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.DOUBLE;
                    break;
                case 10433:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.message = resources.getString(R.string.mail_edit_dialog_address_delete_check);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.negativeText = resources.getString(R.string.alert_dialog_negative_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.DOUBLE;
                    break;
                case 10436:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.dialog_message_title_textsize_over);
                    info.message = resources.getString(R.string.mail_edit_dialog_text_size_over);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10437:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 2;
                    info.negativeText = resources.getString(R.string.alert_dialog_negative_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.DOUBLE;
                    info.items = new String[]{resources.getString(R.string.mail_edit_dialog_quote),
                            resources.getString(R.string.mail_edit_dialog_no_quote)};
                    break;
                case 10439:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.message = resources.getString(R.string.mail_edit_send_error_utf8);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.negativeText = resources.getString(R.string.alert_dialog_negative_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.DOUBLE;
                    break;
                case 10440:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.message = resources.getString(R.string.mail_edit_send_error_blank);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.negativeText = resources.getString(R.string.alert_dialog_negative_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.DOUBLE;
                    break;
                case 10442:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.communication_error_dialog_mail_send_error_title);
                    info.message = resources.getString(R.string.send_error_dialog_send_num_limit);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10443:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.message = resources.getString(R.string.mail_edit_dialog_gps_setting_off);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10444:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.communication_error_dialog_mail_send_error_title);
                    info.message = resources.getString(R.string.send_error_dialog_traffic_over);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10447:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.message = resources.getString(R.string.alert_message_edit_rule_cancel_error_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                // Type 12, while the neighbouring 10451 is type 1 with the same single-button
                // shape.
                case 10450:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 12;
                    info.message = resources.getString(R.string.alert_message_rule_delete_cancel);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10451:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.message = resources.getString(R.string.alert_message_rule_delete_ok);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                // Sets title to an empty string explicitly, unlike 10450, which leaves title
                // unassigned.
                case 10452:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 12;
                    info.title = "";
                    info.message = resources.getString(R.string.alert_message_rule_delete_ng);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10453:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.message = resources.getString(R.string.mail_edit_dialog_template_same_name);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10454:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.message = resources.getString(R.string.template_error_dialog_title_duplicate);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10455:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 5;
                    info.title = resources.getString(R.string.progressbar_template_delete_title);
                    info.cancelable = false;
                    break;
                case 10457:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.alert_search_setting_err_title);
                    info.message = resources.getString(R.string.alert_wrong_input_date_err_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10462:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.message = resources.getString(R.string.alert_property_my_address_update_get_failed_wifi_disable);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10463:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.message = resources.getString(R.string.alert_property_my_address_update_get_failed_wifi_enable);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10464:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.message = resources.getString(R.string.alert_property_my_address_update_update_failed_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10469:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.message = resources.getString(R.string.communication_error_dialog_failure_connection);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10470:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.message = resources.getString(R.string.communication_error_dialog_authentication);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10474:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.message = resources.getString(R.string.communication_error_dialog_recv_failure_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10475:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.message = resources.getString(R.string.communication_error_dialog_airplane_mode);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10476:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.message = resources.getString(R.string.communication_error_dialog_failure_wifi_recv);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10478:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.message = resources.getString(R.string.communication_error_dialog_failure_wifi_connection);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10479:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.message = resources.getString(R.string.communication_error_dialog_request_timeout);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10480:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.message = resources.getString(R.string.communication_error_dialog_failure_connection_error);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10481:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.message = resources.getString(R.string.communication_error_dialog_failure_no_target_mail);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10483:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.message = resources.getString(R.string.communication_error_dialog_failure_get_myaddress);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10485:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.message = resources.getString(R.string.alert_sd_removed_err_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10486:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.message = resources.getString(R.string.alert_fail_message_data_not_found);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10487:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.message = resources.getString(R.string.alert_folder_delete_error_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10490:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.alert_dialog_confirm_default_title);
                    info.message = resources.getString(R.string.alert_mail_state_change_cancel_success);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10491:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.message = resources.getString(R.string.alert_message_show_attached_err_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10492:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.message = resources.getString(R.string.mail_edit_dialog_template_invalid_name);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10493:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 12;
                    info.message = resources.getString(R.string.alert_message_edit_rule_entry_success);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10494:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.message = resources.getString(R.string.alert_message_move_folder_setting_error_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10495:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 12;
                    info.message = resources.getString(R.string.alert_message_edit_rule_cancel_success_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10496:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.message = resources.getString(R.string.alert_sort_folder_error_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                // Stores the literal 10497 and builds the same address-max-over content as 1379 to
                // 1381.
                case 10497:
                    info = new DialogInfo();
                    info.code = 10497;
                    info.type = 1;
                    info.title = "";
                    info.message = resources.getString(R.string.mail_edit_dialog_address_max_over);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.negativeText = "";
                    info.cancelable = true;
                    break;
                // 10498 and 40007 share this body.
                case 10498:
                case 40007:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.message = resources.getString(R.string.mail_edit_dialog_mail_size_over);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10499:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.message = resources.getString(R.string.mail_edit_dialog_copy_range_over_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10500:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.message = resources.getString(R.string.mail_edit_dialog_no_start);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10502:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.message = resources.getString(R.string.cm_str_mail_textcomposer_dialog_attach_over_num_msg);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10505:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.message = resources.getString(R.string.alert_attachment_save_clobber_comfirm_message_text);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.negativeText = resources.getString(R.string.alert_dialog_negative_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.DOUBLE;
                    break;
                case 10506:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.message = resources.getString(R.string.alert_file_save_err_meessage);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10507:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.alert_file_save_confirm_at_share_err_title);
                    info.message = resources.getString(R.string.alert_file_save_confirm_at_share_err_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.negativeText = resources.getString(R.string.alert_dialog_negative_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.DOUBLE;
                    break;
                case 10509:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.message = resources.getString(R.string.string_id_deco_mail_save_cancel_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.cancelable = true;
                    break;
                case 10510:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.message = resources.getString(R.string.alert_target_mail_deleted_err_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10512:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.message = resources.getString(R.string.communication_error_dialog_no_uim);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10513:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.message = resources.getString(R.string.alert_message_auto_sync_cancel_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10514:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.message = resources.getString(R.string.alert_folder_setting_ng_name_empty_messeage);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10515:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.message = resources.getString(R.string.alert_folder_setting_ng_folder_duplicate_messeage);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10518:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.message = resources.getString(R.string.alert_message_address_book_history_delete_confirm);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.negativeText = resources.getString(R.string.alert_dialog_negative_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.DOUBLE;
                    break;
                case 10519:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = "";
                    info.message = resources.getString(R.string.alert_mail_delete_err_fail_data_not_found);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.cancelable = true;
                    break;
                case 10520:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = "";
                    info.message = resources.getString(R.string.alert_mail_delete_success_except_protection);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.cancelable = true;
                    break;
                case 10522:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.alert_export_error_title_others);
                    info.message = resources.getString(R.string.alert_folder_save_error_notbody);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.cancelable = true;
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10524:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.alert_export_error_title_others);
                    info.message = resources.getString(R.string.alert_folder_save_error_notbody_only);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.cancelable = true;
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10526:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.message = resources.getString(R.string.alert_mail_move_err_destination_not_found_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                // positiveText comes from alert_attachment_save_err_retry_confirm_positive_text
                // and negativeText from alert_dialog_positive_default_text. The 11511/12511 case
                // assigns its labels the same way.
                case 10527:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.alert_share_err_retry_confirm_title);
                    info.message = resources.getString(R.string.alert_share_err_retry_confirm_message);
                    info.positiveText = resources.getString(R.string.alert_attachment_save_err_retry_confirm_positive_text);
                    info.negativeText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.DOUBLE;
                    break;
                case 10530:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.message = resources.getString(R.string.alert_folder_rule_setting_server_sync);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10532:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.explorer_import_file_exceed_destination_limit_title);
                    info.message = resources.getString(R.string.explorer_import_file_exceed_destination_limit_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10533:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 5;
                    info.title = resources.getString(R.string.progress_change_mail_state_title);
                    info.cancelable = false;
                    break;
                case 10541:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.alert_title_delete_other_uim_data);
                    info.message = resources.getString(R.string.alert_message_delete_other_uim_data);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.negativeText = resources.getString(R.string.alert_dialog_negative_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.DOUBLE;
                    break;
                case 10543:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.alert_message_wifi_connection_confirm_title);
                    info.message = resources.getString(R.string.alert_message_wifi_connection_confirm_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.negativeText = resources.getString(R.string.alert_dialog_negative_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.DOUBLE;
                    break;
                case 10544:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.alert_message_wifi_password_unset_title);
                    info.message = resources.getString(R.string.alert_message_wifi_password_unset_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10545:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.alert_message_wifi_setting_confirm_title);
                    info.message = resources.getString(R.string.alert_message_wifi_setting_confirm_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10546:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.alert_message_wifi_connection_success_title);
                    info.message = resources.getString(R.string.alert_message_wifi_connection_success_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10547:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.alert_message_wifi_authentication_error_title);
                    info.message = resources.getString(R.string.alert_message_wifi_authentication_error_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10548:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.alert_message_wifi_connection_error_title);
                    info.message = resources.getString(R.string.alert_message_wifi_connection_error_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10554:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.message = resources.getString(R.string.alert_message_download_untaken_attachment_confirm_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.negativeText = resources.getString(R.string.alert_dialog_negative_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.DOUBLE;
                    break;
                case 10555:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.mail_edit_mail_caution);
                    info.message = resources.getString(R.string.mail_edit_mail_not_to_address);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10564:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.message = resources.getString(R.string.alert_rule_save_fail_message_storage_insufficient);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10570:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.message = resources.getString(R.string.alert_fixed_text_edit_sdcard_capacity_lack_error_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.cancelable = true;
                    break;
                case 10575:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.message = resources.getString(R.string.communication_error_dialog_version_mismatch);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10576:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.message = resources.getString(R.string.communication_error_dialog_mail_service_stopped);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10578:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.communication_error_dialog_mail_send_error_title);
                    info.message = resources.getString(R.string.send_error_dialog_traffic_over);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10579:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.communication_error_dialog_mail_send_error_title);
                    info.message = resources.getString(R.string.fail_to_send_full_mailbox_mailsize);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                // 10581 and 50001 share this body.
                case 10581:
                case 50001:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.communication_error_dialog_mail_send_error_title);
                    info.message = resources.getString(R.string.send_error_dialog_other);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10584:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.communication_error_dialog_mail_send_error_title);
                    info.message = resources.getString(R.string.communication_send_error_dialog_out_of_service);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10585:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.mail_edit_mail_capacity_over_title);
                    info.message = resources.getString(R.string.mail_edit_cannot_continue_mail_capacity_over_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10597:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.mail_edit_add_attachment_error_title);
                    info.message = resources.getString(R.string.mail_edit_add_attachment_error_invalid_file);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10603:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.dialog_title_attention);
                    info.message = resources.getString(R.string.alert_property_change_destination_application_finish_confirm_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.negativeText = resources.getString(R.string.alert_dialog_negative_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.DOUBLE;
                    break;
                case 10620:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.alert_dialog_selected_storage_out_of_space_err_title);
                    info.message = resources.getString(R.string.alert_error_can_not_processing);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10621:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 12;
                    info.title = resources.getString(R.string.alert_dialog_confirm_default_title);
                    info.message = resources.getString(R.string.alert_edit_rule_keyword_clear_confirm_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_continue_text);
                    info.negativeText = resources.getString(R.string.alert_dialog_negative_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.DOUBLE;
                    break;
                case 10622:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.message = resources.getString(R.string.alert_mail_flag_error_protected_mail_unsent_local);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10623:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.message = resources.getString(R.string.alert_folder_setting_ng_imap_messeage);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10625:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.alert_dialog_confirm_default_title);
                    info.message = resources.getString(R.string.alert_message_link_spam_mail);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.negativeText = resources.getString(R.string.alert_dialog_negative_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.DOUBLE;
                    break;
                case 10626:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.alert_dialog_confirm_default_title);
                    info.message = resources.getString(R.string.alert_message_large_data_link);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.negativeText = resources.getString(R.string.alert_dialog_negative_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.DOUBLE;
                    break;
                // 10627 and 10628 share title, labels and cancelable true. 10627 uses DEFAULT
                // style and the not-force message, 10628 DOUBLE style and the force message.
                case 10627:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 90;
                    info.title = resources.getString(R.string.dialog_message_title_version_up);
                    info.message = resources.getString(R.string.dialog_message_not_force_version_up);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.negativeText = resources.getString(R.string.dialog_version_up_cancel);
                    info.cancelable = true;
                    info.buttonStyle = DialogInfo.ButtonStyle.DEFAULT;
                    break;
                case 10628:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 90;
                    info.title = resources.getString(R.string.dialog_message_title_version_up);
                    info.message = resources.getString(R.string.dialog_message_force_version_up);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.negativeText = resources.getString(R.string.dialog_version_up_cancel);
                    info.cancelable = true;
                    info.buttonStyle = DialogInfo.ButtonStyle.DOUBLE;
                    break;
                case 10629:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.dialog_message_title_textsize_over_init);
                    info.message = resources.getString(R.string.alert_message_init_mailedit_textsize_over);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10630:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.dialog_message_title_line_over);
                    info.message = resources.getString(R.string.alert_message_edit_body_line_over);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10631:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.dialog_message_title_line_over);
                    info.message = resources.getString(R.string.alert_message_init_body_line_over);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10635:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.dialog_message_title_textsize_over);
                    info.message = resources.getString(R.string.alert_message_edit_fixedstring_textsize_over);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10636:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.dialog_message_title_textsize_over);
                    info.message = resources.getString(R.string.alert_message_init_fixedstring_textsize_over);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10637:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.dialog_message_title_line_over);
                    info.message = resources.getString(R.string.alert_message_init_fixedstring_line_over);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10638:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.dialog_message_title_line_over);
                    info.message = resources.getString(R.string.alert_message_edit_fixedstring_line_over);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10639:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.dialog_message_title_attachment_max_over);
                    info.message = resources.getString(R.string.mail_edit_dialog_attachment_max_over);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10640:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.dialog_message_title_decoration_max_over);
                    info.message = resources.getString(R.string.mail_edit_dialog_decoration_max_over);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                // The only case that sets customMessage, and it assigns no message.
                case 10642:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.customMessage = true;
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10643:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.message = resources.getString(R.string.communication_error_dialog_get_docomoid);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10644:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.alert_dialog_no_cloud_license_title);
                    info.message = resources.getString(R.string.alert_dialog_no_cloud_license_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_negative_yes_text);
                    info.negativeText = resources.getString(R.string.alert_dialog_negative_no_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.DOUBLE;
                    info.cancelable = true;
                    break;
                case 10645:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.alert_dialog_confirm_default_title);
                    info.message = resources.getString(R.string.alert_dialog_docomo_id_changed_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_negative_yes_text);
                    info.negativeText = resources.getString(R.string.alert_dialog_negative_no_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.DOUBLE;
                    info.cancelable = true;
                    break;
                case 10648:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.mail_edit_dialog_save_fail_title);
                    info.message = resources.getString(R.string.mail_edit_dialog_save_fail_error_siftjis);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10649:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.mail_edit_dialog_save_fail_title);
                    info.message = resources.getString(R.string.mail_edit_dialog_save_fail_destruction_confirm_error_siftjis);
                    info.positiveText = resources.getString(R.string.alert_dialog_negative_yes_text);
                    info.negativeText = resources.getString(R.string.alert_dialog_negative_no_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.DOUBLE;
                    break;
                case 10653:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.alert_dialog_confirm_default_title);
                    info.message = resources.getString(R.string.alert_dialog_process_rerun_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10657:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.message = resources.getString(R.string.alert_message_s_agree_err_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10658:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.mail_edit_dialog_another_mail_sending_title);
                    info.message = resources.getString(R.string.mail_edit_dialog_another_mail_sending_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10659:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 12;
                    info.title = resources.getString(R.string.alert_dialog_confirm_default_title);
                    info.message = resources.getString(R.string.alert_edit_rule_group_clear_confirm_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_continue_text);
                    info.negativeText = resources.getString(R.string.alert_dialog_negative_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.DOUBLE;
                    break;
                case 10660:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.message = resources.getString(R.string.alert_message_exception_error);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    break;
                case 10666:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.alert_download_confirm_title);
                    info.message = resources.getString(R.string.alert_download_confirm_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_negative_yes_text);
                    info.negativeText = resources.getString(R.string.alert_dialog_negative_no_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.DOUBLE;
                    info.checkBoxText = resources.getString(R.string.alert_download_confirm_dont_notify_again);
                    break;
                case 10667:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.message = resources.getString(R.string.alert_dialog_rollback_downloader_action_setting);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.negativeText = resources.getString(R.string.alert_dialog_negative_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.DOUBLE;
                    break;
                case 10668:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.message = resources.getString(R.string.alert_message_unsupported_theme_setting);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10701:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.dialog_title_strong_attention);
                    info.message = resources.getString(R.string.mail_edit_operate_cooperate_risk);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.negativeText = resources.getString(R.string.alert_dialog_negative_default_text);
                    info.cancelable = true;
                    info.buttonStyle = DialogInfo.ButtonStyle.DOUBLE;
                    break;
                case 10702:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.alert_roaming_confirm_title);
                    info.message = resources.getString(R.string.alert_roaming_confirm_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.negativeText = resources.getString(R.string.alert_dialog_negative_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.DOUBLE;
                    break;
                case 10703:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.alert_dialog_cloudmail_delete_complete_title);
                    info.message = resources.getString(R.string.alert_dialog_cloudmail_delete_complete_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_cloudmail_delete_complete_positive_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10705:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.message = resources.getString(R.string.alert_message_decome_manager_disabled);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10706:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.message = resources.getString(R.string.alert_message_roaming_new_save_complete);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10707:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.message = resources.getString(R.string.alert_dialog_uim_or_docomoid_error_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.cancelable = true;
                    break;
                case 10708:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.message = resources.getString(R.string.communication_error_dialog_no_uim_no_id);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10709:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.dialog_title_inline_image_insert_failure);
                    info.message = resources.getString(R.string.dialog_message_inline_image_insert_failure);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10710:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.message = resources.getString(R.string.alert_migrate_failed_coused_by_disk_full_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10712:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.alert_infrared_not_available_title);
                    info.message = resources.getString(R.string.alert_infrared_not_available_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.cancelable = true;
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10713:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.message = resources.getString(R.string.communication_error_dialog_id_not_use);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10714:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.message = resources.getString(R.string.alert_folder_setting_ng_out_of_service);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10715:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.message = resources.getString(R.string.alert_folder_setting_ng_folder_cue_exists);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10716:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.message = resources.getString(R.string.alert_pending_decome_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10717:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.alert_dialog_confirm_default_title);
                    info.message = resources.getString(R.string.alert_dialog_delete_mailbox_deny_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10721:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.message = resources.getString(R.string.alert_message_wifi_connected_err_message_installed_commonId);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10722:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.message = resources.getString(R.string.alert_target_mail_deleted_or_moved_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10725:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.message = resources.getString(R.string.alert_message_attach_not_downloaded);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10727:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.message = resources.getString(R.string.alert_message_mail_moved_or_deleted_error_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    break;
                case 10728:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.message = resources.getString(R.string.alert_folder_delete_exist_movecue);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10729:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.alert_dialog_confirm_default_title);
                    info.message = resources.getString(R.string.alert_folder_delete_not_exist_movecue);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.negativeText = resources.getString(R.string.alert_dialog_negative_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.DOUBLE;
                    break;
                case 10730:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.mail_edit_dialog_address_max_over_delete_for_save_title);
                    info.message = resources.getString(R.string.mail_edit_dialog_address_max_over_delete_for_save_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10731:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.dialog_message_title_inline_image_size_over_init);
                    info.message = resources.getString(R.string.alert_message_init_mailedit_inline_image_size_over);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10732:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.title = resources.getString(R.string.alert_list_title_mail_batch_operation);
                    info.type = 2;
                    info.negativeText = resources.getString(R.string.alert_dialog_negative_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.DOUBLE;
                    break;
                case 10736:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.message = resources.getString(R.string.docomoID_login_failed_no_contract);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10737:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.alert_dialog_confirm_default_title);
                    // 本文を取得しますか？
                    info.message = resources.getString(R.string.alert_get_edit_mail_body_confirm_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_negative_yes_text);
                    info.negativeText = resources.getString(R.string.alert_dialog_negative_no_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.DOUBLE;
                    info.cancelable = true;
                    break;
                case 10744:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.alert_non_compatible_file_title);
                    info.message = resources.getString(R.string.alert_non_compatible_file_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10745:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.alert_roaming_browser_confirm_title);
                    info.message = resources.getString(R.string.alert_roaming_browser_confirm_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.negativeText = resources.getString(R.string.alert_dialog_negative_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.DOUBLE;
                    break;
                case 10747:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.alert_export_error_title_others);
                    info.message = resources.getString(R.string.alert_export_error_message_format);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10748:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.message = resources.getString(R.string.alert_delete_some_error_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10749:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.message = resources.getString(R.string.alert_delete_error_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10751:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.alert_dialog_err_title);
                    info.message = resources.getString(R.string.alert_message_protected_num_limit_message_r_s);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 10752:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.message = resources.getString(R.string.alert_mail_operation_success_except_deleted_mail);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 11000:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.message = resources.getString(R.string.mail_edit_dialog_delete_attach_files);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 11001:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.message = resources.getString(R.string.communication_error_dialog_not_found_datafile);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                // Stores the literal 11004. DOUBLE style is set although no negative label is
                // assigned.
                case 11004:
                    info = new DialogInfo();
                    info.code = 11004;
                    info.type = 5;
                    info.title = resources.getString(R.string.progress_wait_title);
                    info.buttonStyle = DialogInfo.ButtonStyle.DOUBLE;
                    break;
                case 11027:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.dialog_title_attention);
                    info.message = resources.getString(R.string.mail_edit_dialog_send_no_text);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.negativeText = resources.getString(R.string.alert_dialog_negative_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.DOUBLE;
                    break;
                case 11030:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 2;
                    info.negativeText = resources.getString(R.string.alert_dialog_negative_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.DOUBLE;
                    info.items = new String[]{resources.getString(R.string.mail_edit_dialog_change_address),
                            resources.getString(R.string.mail_edit_dialog_change_cc),
                            resources.getString(R.string.mail_edit_dialog_change_bcc),
                            resources.getString(R.string.mail_edit_dialog_delete)};
                    break;
                // 11113 and 12113 share this persistent delete progress body.
                case 11113:
                case 12113:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 4;
                    info.title = resources.getString(R.string.progress_delete_mail_title);
                    info.negativeText = resources.getString(R.string.progress_dialog_negative_break_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.DOUBLE;
                    info.persistent = true;
                    break;
                // 11132 and 12132 share this type-12 body.
                case 11132:
                case 12132:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 12;
                    info.title = resources.getString(R.string.alert_dialog_confirm_default_title);
                    info.message = resources.getString(R.string.alert_edit_rule_cancel_confirm_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.negativeText = resources.getString(R.string.alert_dialog_negative_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.DOUBLE;
                    break;
                // 11155 and 12155 share this body.
                case 11155:
                case 12155:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.mail_edit_dialog_attach_download_stop_communication_title);
                    info.message = resources.getString(R.string.mail_edit_dialog_attach_download_stop_communication_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.negativeText = resources.getString(R.string.alert_dialog_negative_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.DOUBLE;
                    break;
                case 11175:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 2;
                    info.title = resources.getString(R.string.list_dialog_share_application_title);
                    info.negativeText = resources.getString(R.string.alert_dialog_negative_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.DOUBLE;
                    info.items = resources.getStringArray(R.array.list_dialog_share_application_listitem);
                    break;
                // 11511 and 12511 share this body.
                case 11511:
                case 12511:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.alert_attachment_save_err_retry_confirm_title);
                    info.message = resources.getString(R.string.alert_attachment_save_err_retry_confirm_message);
                    info.positiveText = resources.getString(R.string.alert_attachment_save_err_retry_confirm_positive_text);
                    info.negativeText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.DOUBLE;
                    break;
                // Builds the same content as 10707; only the code differs.
                case 11707:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.message = resources.getString(R.string.alert_dialog_uim_or_docomoid_error_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.cancelable = true;
                    break;
                // Stores the literal 12004, which equals the label.
                case 12004:
                    info = new DialogInfo();
                    info.code = 12004;
                    info.type = 5;
                    info.title = resources.getString(R.string.progress_wait_title);
                    info.cancelable = false;
                    break;
                case 12027:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.dialog_title_attention);
                    info.message = resources.getString(R.string.mail_edit_dialog_no_text_check);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.negativeText = resources.getString(R.string.alert_dialog_negative_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.DOUBLE;
                    break;
                case 12030:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 2;
                    info.negativeText = resources.getString(R.string.alert_dialog_negative_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.DOUBLE;
                    info.items = new String[]{resources.getString(R.string.mail_edit_dialog_change_address),
                            resources.getString(R.string.mail_edit_dialog_change_to),
                            resources.getString(R.string.mail_edit_dialog_change_bcc),
                            resources.getString(R.string.mail_edit_dialog_delete)};
                    break;
                case 13004:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 5;
                    info.title = resources.getString(R.string.progress_wait_title);
                    info.negativeText = resources.getString(R.string.progress_dialog_negative_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.DOUBLE;
                    break;
                case 13027:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.dialog_title_attention);
                    info.message = resources.getString(R.string.mail_edit_dialog_no_text_check);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.negativeText = resources.getString(R.string.alert_dialog_negative_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.DOUBLE;
                    break;
                case 13030:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 2;
                    info.negativeText = resources.getString(R.string.alert_dialog_negative_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.DOUBLE;
                    info.items = new String[]{resources.getString(R.string.mail_edit_dialog_change_address),
                            resources.getString(R.string.mail_edit_dialog_change_to),
                            resources.getString(R.string.mail_edit_dialog_change_cc),
                            resources.getString(R.string.mail_edit_dialog_delete)};
                    break;
                case 14004:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 5;
                    info.title = resources.getString(R.string.progress_wait_title);
                    info.cancelable = false;
                    break;
                // Stores the literal 14027. Sets cancelable true and no buttonStyle, unlike 12027
                // and 13027.
                case 14027:
                    info = new DialogInfo();
                    info.code = 14027;
                    info.type = 1;
                    info.title = resources.getString(R.string.dialog_title_attention);
                    info.message = resources.getString(R.string.mail_edit_dialog_no_text_check);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.negativeText = resources.getString(R.string.alert_dialog_negative_default_text);
                    info.cancelable = true;
                    break;
                case 15004:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 5;
                    info.title = resources.getString(R.string.progress_wait_title);
                    info.cancelable = false;
                    break;
                case 23018:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.alert_dialog_err_title);
                    info.message = resources.getString(R.string.alert_message_select_theme_not_found);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 40000:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.alert_localdata_bulk_deletion_start_confirm_title);
                    info.message = resources.getString(R.string.alert_localdata_bulk_deletion_start_confirm_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.negativeText = resources.getString(R.string.alert_dialog_negative_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.DOUBLE;
                    break;
                case 40001:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 4;
                    info.title = resources.getString(R.string.string_localdata_bulk_deletion_message_title);
                    info.message = resources.getString(R.string.string_localdata_bulk_deletion_message);
                    info.negativeText = resources.getString(R.string.string_localdata_bulk_deletion_negative_text);
                    info.cancelable = true;
                    break;
                case 40002:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.alert_localdata_bulk_deletion_complete_message_title);
                    info.message = resources.getString(R.string.alert_localdata_bulk_deletion_complete_message);
                    info.positiveText = resources.getString(R.string.string_localdata_bulk_deletion_complete_positive_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 40003:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.alert_localdata_bulk_deletion_fail_title);
                    info.message = resources.getString(R.string.alert_localdata_bulk_deletion_fail_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 40004:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 5;
                    info.title = resources.getString(R.string.progress_update_mail_body_getting_title);
                    info.cancelable = false;
                    break;
                case 40005:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.title = resources.getString(R.string.alert_localdata_bulk_deletion_cancel_title);
                    info.message = resources.getString(R.string.alert_localdata_bulk_deletion_cancel_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                case 50002:
                    info = new DialogInfo();
                    info.code = dialogCode;
                    info.type = 1;
                    info.message = resources.getString(R.string.alert_attaach_notfound_err_message);
                    info.positiveText = resources.getString(R.string.alert_dialog_positive_default_text);
                    info.buttonStyle = DialogInfo.ButtonStyle.SINGLE;
                    break;
                // Any code without a case arrives here. The exception message is the
                // StringResolver.valueOf result for an embedded literal and key 6, followed by the
                // rejected code. This exception is not caught by the DialogInfoException handler.
                default:
                    // 不正なコードの場合
                    throw new IllegalArgumentException(StringResolver.valueOf("sicge|b-gk0+2", 6) + dialogCode);
            }
        } catch (DialogInfoException e) {
            // Callers of createDialogInfo therefore need to handle a null return as well as the
            // exception for unknown codes.
            info = null;
        }
        return info;
    }

    /**
     * Translates from a folder and a menu action to the code for that action.
     *
     * @param folder Folder to convert.
     * @param action Id of the selected menu or bar item.
     * @return Error value.
     */
    public static int codeForFolderAction(CommBusyState.State folder , int action) {
        // Assigned on each path of the try and in the catch, which satisfies definite assignment
        // before the return.
        int ret;

        try {

            // Only TRASH consults action, and any other folder goes straight to codeForFolder. A
            // null folder fails this comparison and then throws NullPointerException inside
            // codeForFolder's enum switch.
            if (folder == CommBusyState.State.TRASH) {
                switch (action) {
                    // R.id values as case labels must be compile-time constants. Toolbar and menu
                    // ids for the same action share one body, so either control yields the same
                    // code.
                    case R.id.ic_bar_move:
                    case R.id.menu_mail_move:
                        // 1000 + 354 = 1354, which createDialogInfo turns into the mail-move
                        // capacity-lack dialog.
                        ret = BASE_CODE_SMALL + 354;
                        break;
                    case R.id.ic_bar_delete:
                    case R.id.menu_mail_delete:
                        // 1000 + 355 = 1355, the mail-delete capacity-lack dialog.
                        ret = BASE_CODE_SMALL + 355;
                        break;
                    case R.id.ic_bar_salvage:
                    case R.id.menu_mail_salvage:
                        // 1000 + 356 = 1356, the mail-salvage capacity-lack dialog.
                        ret = BASE_CODE_SMALL + 356;
                        break;
                    default:
                        // An unmatched action on a trash folder falls back to the folder code,
                        // which for TRASH is 10008.
                        ret = codeForFolder(folder);
                        break;
                }
            } else {
                // For example, INBOX with any action gives 1341 and SENT gives 10007.
                ret = codeForFolder(folder);
            }
        }
        catch (MappingException e) {
            // 0 is returned when MappingException is thrown; createDialogInfo has no case for 0
            // and would throw IllegalArgumentException.
            ret = 0;
        }

        return ret;
    }

    /**
     * Translates from a folder to the code for that folder.
     *
     */
    public static int codeForFolder(CommBusyState.State folder) {
        // Assigned by every branch and the catch before the return.
        int ret;

        try {

            // Switching on a null enum throws NullPointerException, which the MappingException
            // handler does not catch.
            switch (folder) {
                // DRAFTS and UNSENT both map to 10065, so they produce the same dialog.
                case DRAFTS:
                    ret = 10065;
                    break;
                case UNSENT:
                    ret = 10065;
                    break;
                // SENT maps to 10007, the receive-error dialog.
                case SENT:
                    ret = 10007;
                    break;
                case INBOX:
                    // 1000 + 341 = 1341.
                    ret = BASE_CODE_SMALL + 341;
                    break;
                case OUTBOX:
                    // 1000 + 364 = 1364.
                    ret = BASE_CODE_SMALL + 364;
                    break;
                case ARCHIVE:
                    // ARCHIVE maps to 10225.
                    ret = 10225;
                    break;
                case TRASH:
                    // TRASH maps to 10008, the value codeForFolderAction also falls back to for
                    // unmatched trash actions.
                    ret = 10008;
                    break;
                default:
                    // -1 equals INVALID; createDialogInfo throws IllegalArgumentException for it.
                    ret = -1;
                    break;
            }
        }
        catch (MappingException e) {
          // 0 on MappingException, a value no case of createDialogInfo accepts.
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
            // messageFor runs for each code before the switch, and only case 10141 reads
            // extraMessage. An unknown key gives "", and a MappingException inside messageFor
            // gives null.
            String extraMessage = messageFor(extraMessageKey, resources);

            // None of 10123, 10125 or 10141 is a case of createDialogInfo, so these dialogs are
            // built only here.
            switch (code) {
                case 10123:
                    ret = new DialogInfo();
                    ret.code = code;
                    // Sets type through TYPE_INFO. Unlike createDialogInfo, the label goes into
                    // positiveButtonText and the style is ButtonStyle.OK.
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
                    // Same field set as 10123; only the title and message resources differ.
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

                    // extraMessage is passed as a format argument. For example, buildDialog(10141,
                    // 11026, res) formats explorer_import_file_error_message_others with the text
                    // of error_case_storage_full, and an unknown key supplies "".
                    ret.message = resources.getString(
                            R.string.explorer_import_file_error_message_others, extraMessage);

                    ret.positiveButtonText = resources.getString(
                            R.string.alert_dialog_positive_default_text);

                    ret.buttonStyle = DialogInfo.ButtonStyle.OK;
                    break;

                // Unknown codes throw IllegalArgumentException whose message is a
                // StringResolver.valueOf result with key 3355 followed by the code. The
                // MappingException handler does not catch it.
                default:
                    throw new IllegalArgumentException(
                            StringResolver.valueOf("nrvppwo\"j`%<'", 3355) + code);
            }
        }
        catch (MappingException e) {
            // MappingException yields a null result, while IllegalArgumentException propagates.
            ret = null;
        }

        return ret;
    }

    /**
     * Chooses a reason text for buildDialog from an int key. 11007 and 11008 share the SD-removed
     * message, 11026, 11096 and 12000 each have their own resource, and other keys give "".
     */
    private static String messageFor(int value, Resources resources) {
        String ret = null;

        try {
            // Starting from "" means any key without a case still yields a usable, empty format
            // argument.
            ret = "";
            switch (value) {
                // 11007 and 11008 share one body and produce the same text.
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
            // On MappingException the result is null, and buildDialog passes that null on as the
            // format argument for 10141.
            ret = null;
        }

        return ret;
    }

}
