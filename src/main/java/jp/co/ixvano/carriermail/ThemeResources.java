package jp.co.ixvano.carriermail;

import android.graphics.drawable.Drawable;

/**
 * The theme keys as the screens name them. The theme engine itself is {@link RecordEntry} (theme packages, their
 * colours and images, under RecordEntry.ThemeColors' keys): the screens call its members, and this class's members
 * hand on to it. A key that the chosen theme does not hold gives 0 (no colour) or no image.
 */
public class ThemeResources {

    public static int getDialogTheme() {
        return RecordEntry.getDialogTheme();
    }

    public static void startWatching() {
        RecordEntry.startWatching();
    }

    public static void stopWatching() {
        RecordEntry.stopWatching();
    }

    /** The theme keys of the screens' colours and images. */
    public static class ThemeKeys {
        public static final String ACTIONBAR_BACKGROUND = "actionbar_background";
        public static final String ACTIONBAR_SPLIT_BACKGROUND = "actionbar_split_background";
        public static final String ACTIONBAR_TEXT = "actionbar_text";
        public static final String ACTIONBAR_TEXT_COLOR = "actionbar_text_color";
        public static final String ACTIONBAR_TEXT_SHADOW = "actionbar_text_shadow";
        public static final String ACTIONBAR_TEXT_SHADOW_COLOR = "actionbar_text_shadow_color";
        public static final String ACTION_ADD_ICON = "action_add_icon";
        public static final String ACTION_BAR_BACKGROUND = "action_bar_background";
        public static final String ACTION_BAR_BG = "action_bar_bg";
        public static final String ACTION_BAR_SPLIT_BG = "action_bar_split_bg";
        public static final String ACTION_BAR_TITLE_COLOR = "action_bar_title_color";
        public static final String ACTION_BAR_TITLE_SHADOW_COLOR = "action_bar_title_shadow_color";
        public static final String ALL_RELEASE_ICON = "all_release_icon";
        public static final String ALL_SELECT_ICON = "all_select_icon";
        public static final String BACKGROUND_COLOR = "background_color";
        public static final String BATCH_ICON = "batch_icon";
        public static final String BODY_SHADOW_COLOR = "body_shadow_color";
        public static final String BODY_TEXT_COLOR = "body_text_color";
        public static final String BUTTON_CHECKED = "button_checked";
        public static final String BUTTON_NORMAL = "button_normal";
        public static final String BUTTON_PRESSED = "button_pressed";
        public static final String CAPTION_SHADOW_COLOR = "caption_shadow_color";
        public static final String CAPTION_TEXT_COLOR = "caption_text_color";
        public static final String COPY_ICON = "copy_icon";
        public static final String CUT_ICON = "cut_icon";
        public static final String DELETE = "delete";
        public static final String DELETE_COMPLETE = "delete_complete";
        public static final String DETERMINE_ICON = "determine_icon";
        public static final String EXPORT_PACKAGE = "export_package";
        public static final String FILE_ICON = "file_icon";
        public static final String FOLDER_ICON = "folder_icon";
        public static final String FORWARD = "forward";
        public static final String ICON_DELETE = "icon_delete";
        public static final String ICON_DETERMINE = "icon_determine";
        public static final String ITEM_CHECKED_BACKGROUND = "item_checked_background";
        public static final String ITEM_DEFAULT_BACKGROUND = "item_default_background";
        public static final String ITEM_PRESSED_BACKGROUND = "item_pressed_background";
        public static final String LIST_BACKGROUND = "list_background";
        public static final String MAIL_ALLREPLY = "mail_allreply";
        public static final String MAIL_DELETE = "mail_delete";
        public static final String MAIL_DELETE_COMPLETE = "mail_delete_complete";
        public static final String MAIL_FORWARD = "mail_forward";
        public static final String MAIL_NEWMAIL = "mail_newmail";
        public static final String MAIL_REEDIT = "mail_reedit";
        public static final String MAIL_REFRESH = "mail_refresh";
        public static final String MAIL_REFRESH_STOP = "mail_refresh_stop";
        public static final String MAIL_REPLY = "mail_reply";
        public static final String MAIL_SALVAGE = "mail_salvage";
        public static final String MAIL_SEARCH = "mail_search";
        public static final String MENU_SAVE_ICON = "menu_save_icon";
        public static final String NEW_MAIL_ICON = "new_mail_icon";
        public static final String PACKAGE_EXPORT = "package_export";
        public static final String PACKAGE_SHARE = "package_share";
        public static final String PASTE_ICON = "paste_icon";
        public static final String PLAY_FIRST_ICON = "play_first_icon";
        public static final String PREVIEW_BACKGROUND = "preview_background";
        public static final String PREVIEW_BUTTON_IMAGE = "preview_button_image";
        public static final String PREVIEW_BUTTON_OVERLAY = "preview_button_overlay";
        public static final String REEDIT = "reedit";
        public static final String REFRESH_ICON = "refresh_icon";
        public static final String REFRESH_STOP_ICON = "refresh_stop_icon";
        public static final String REPLY = "reply";
        public static final String REPLY_ALL = "reply_all";
        public static final String SALVAGE = "salvage";
        public static final String SEARCH_DETAIL = "search_detail";
        public static final String SEARCH_DETAIL_ICON = "search_detail_icon";
        public static final String SEARCH_ICON = "search_icon";
        public static final String EDIT_BACKGROUND = "edit_background";
        public static final String ERROR_BACKGROUND_COLOR = "error_background_color";
        public static final String ERROR_TEXT_COLOR = "error_text_color";
        public static final String SPINNER_NORMAL = "spinner_normal";
        public static final String SPINNER_PRESSED = "spinner_pressed";
        public static final String SELECT_ALL_ICON = "select_all_icon";
        public static final String SEND_ICON = "send_icon";
        public static final String SHADOW_COLOR = "shadow_color";
        public static final String SHARE_PACKAGE = "share_package";
        public static final String SPINNER_BACKGROUND = "spinner_background";
        public static final String SPINNER_BACKGROUND_PRESSED = "spinner_background_pressed";
        public static final String SPINNER_BACKGROUND_TINT = "spinner_background_tint";
        public static final String SPINNER_STATE = "spinner_state";
        public static final String SPLIT_ACTION_BAR_BACKGROUND = "split_action_bar_background";
        public static final String SPLIT_BACKGROUND = "split_background";
        public static final String SPLIT_BAR_BACKGROUND = "split_bar_background";
        public static final String STOP_ICON = "stop_icon";
        public static final String SUB_SHADOW_COLOR = "sub_shadow_color";
        public static final String SUB_TEXT_COLOR = "sub_text_color";
        public static final String TEXT_COLOR = "text_color";
        public static final String TITLE_COLOR = "title_color";
        public static final String TITLE_SHADOW_COLOR = "title_shadow_color";
        public static final String TITLE_TEXT_COLOR = "title_text_color";
        public static final String TOOLBAR_BACKGROUND = "toolbar_background";
        public static final String TOOLBAR_BUTTON_BG = "toolbar_button_bg";
        public static final String TOOLBAR_BUTTON_PRESSED = "toolbar_button_pressed";
        public static final String UNABLE_TEXT_COLOR = "unable_text_color";
        public static final String WINDOW_BACKGROUND = "window_background";
        public static final String BACKGROUND = "background";
        public static final String BUTTON_DISABLED_BG = "button_disabled_bg";
        public static final String BUTTON_NORMAL_BG = "button_normal_bg";
        public static final String BUTTON_PRESSED_BG = "button_pressed_bg";
        public static final String ICON_NORMAL = "icon_normal";
        public static final String ICON_PRESSED = "icon_pressed";
        public static final String LINE_COLOR = "line_color";

        public static int getColorValue(String key, int skinResId) {
            return RecordEntry.ThemeColors.getColorValue(key, skinResId);
        }

        public static int getColor(String key, int skinResId) {
            return RecordEntry.ThemeColors.getColorValue(key, skinResId);
        }

        public static Drawable getDrawable(String key, int skinResId) {
            return RecordEntry.ThemeColors.getDrawable(key, skinResId);
        }

        public static void applyTheme() {
            RecordEntry.ThemeColors.applyTheme();
        }

        public static int getThemeStyle() {
            return RecordEntry.ThemeColors.getThemeStyle();
        }
    }

    /** The theme keys of the lists' and buttons' colours and icons. */
    public static class ThemeColors {
        public static final String ACTION_BAR_BG = "action_bar_bg";
        public static final String ACTION_BAR_TITLE_SHADOW = "action_bar_title_shadow";
        public static final String ACTION_BAR_TITLE_TEXT = "action_bar_title_text";
        public static final String ATTACH_ICON = "attach_icon";
        public static final String BUTTON_BG = "button_bg";
        public static final String BUTTON_COLOR_KEY = "button_color_key";
        public static final String BUTTON_PRESSED_BG = "button_pressed_bg";
        public static final String BUTTON_TEXT = "button_text";
        public static final String CAPTION_COLOR = "caption_color";
        public static final String CLOUD_ICON = "cloud_icon";
        public static final String DEFAULT_BACKGROUND = "default_background";
        public static final String DIVIDER_COLOR = "divider_color";
        public static final String ERROR_KEY = "error_key";
        public static final String FLAG_ICON = "flag_icon";
        public static final String HIGHLIGHT_COLOR_KEY = "highlight_color_key";
        public static final String LINE_COLOR_KEY = "line_color_key";
        public static final String LIST_BACKGROUND = "list_background";
        public static final String LIST_DATE_COLOR = "list_date_color";
        public static final String LIST_DETAIL_COLOR = "list_detail_color";
        public static final String LIST_PRESSED_BACKGROUND = "list_pressed_background";
        public static final String LIST_SELECTED_BACKGROUND = "list_selected_background";
        public static final String LIST_TITLE_COLOR = "list_title_color";
        public static final String LIST_UNLOADED_COLOR = "list_unloaded_color";
        public static final String LOCAL_ICON = "local_icon";
        public static final String LOCK_ICON = "lock_icon";
        public static final String NOT_READY_KEY = "not_ready_key";
        public static final String NO_CONTENT = "no_content";
        public static final String PRESSED_COLOR = "pressed_color";
        public static final String PRESSED_COLOR_KEY = "pressed_color_key";
        public static final String REPLY_ICON = "reply_icon";
        public static final String REPLY_TRANS_ICON = "reply_trans_icon";
        public static final String SELECTED_COLOR = "selected_color";
        public static final String SHARE_ICON = "share_icon";
        public static final String TEXT_COLOR_KEY = "text_color_key";
        public static final String TITLE_TEXT = "title_text";
        public static final String TAB_STRIP_COLOR = "tab_strip_color";
        public static final String TRANS_ICON = "trans_icon";
        public static final String TYPE_GARBAGE_ICON = "type_garbage_icon";
        public static final String TYPE_IN_ICON = "type_in_icon";
        public static final String TYPE_MESSAGE_R_ICON = "type_message_r_icon";
        public static final String TYPE_MESSAGE_S_ICON = "type_message_s_icon";
        public static final String TYPE_SEND_ICON = "type_send_icon";
        public static final String TYPE_UNSENT_ICON = "type_unsent_icon";
        public static final String UNREAD_ICON = "unread_icon";
        public static final String UNSUPPORTED = "unsupported";
        public static final String WINDOW_BG = "window_bg";
        public static final String addressButtonNormal = "address_button_normal";
        public static final String addressButtonPressed = "address_button_pressed";
        public static final String searchButtonIcon = "search_button_icon";
        public static final String sortIcon = "sort_icon";
        public static final String editIcon = "edit_icon";
        public static final String deleteIcon = "delete_icon";
        public static final String determineIcon = "determine_icon";
        public static final String upIcon = "up_icon";
        public static final String downIcon = "down_icon";

        public static int getColor2(String key, int mode) {
            return RecordEntry.ThemeColors.getColor2(key, mode);
        }

        public static Drawable getDrawable(String key, int mode) {
            return RecordEntry.ThemeColors.getDrawable(key, mode);
        }
    }

    /** The theme keys of the path bar. */
    public static class Item {
        public static final String CLIMB_BUTTON_IMAGE = "climb_button_image";
        public static final String DETERMINE_BUTTON_IMAGE = "determine_button_image";
        public static final String PATH_BAR_TEXT_COLOR = "path_bar_text_color";
        public static final String PATH_BAR_TEXT_SHADOW_COLOR = "path_bar_text_shadow_color";
    }
}
