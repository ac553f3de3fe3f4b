/*
 * Holds the preference key strings and the fixed choice values for account, receive, send,
 * display, notification, security and address book settings. It also has one helper,
 * flattenPreferences, that walks a PreferenceScreen tree into a flat list. Keys in the account
 * sections are built as "pref_" + ACCOUNT_PREFIX + a suffix, so each of them begins with
 * "pref_account_"; several plain literal keys share that prefix too. Many value constants carry
 * the same text under different names, so equals cannot tell which setting a stored value came
 * from.
 */
package jp.co.ixvano.carriermail;

import android.preference.Preference;
import android.preference.PreferenceScreen;

import java.util.ArrayList;

/**
 * Every field is a static final String or int set from constants, including the concatenated keys,
 * so each is a compile-time constant. Java copies such values into the classes that use them, so
 * changing one means recompiling those classes.
 */
public final class PreferenceKeys {

	/*** 共通 ***/

	/** 受信方式(コピー) */
	public static final String KEY_RECEIVE_METHOD_COPY = "pref_account_receive_method_copy_key";

	/** 受信方式(ポーリング) */
	public static final String KEY_RECEIVE_METHOD_POLLING = "pref_account_receive_method_polling_key";

	/** ポーリング間隔 */
	public static final String KEY_RECEIVE_METHOD_POLLING_TIME = "pref_account_receive_method_pollingtime_key";

	/**
	 * These three are listed after the polling interval key. They are decimal strings, not
	 * numbers, so compare them with equals or parse them first.
	 */
	public static final String VALUE_15 = "15";
	public static final String VALUE_30 = "30";
	public static final String VALUE_60 = "60";

	/** 送信トレイ保存設定 */
	public static final String KEY_SEND_SAVE_OUTBOX = "pref_account_send_saveoutbox_key";

	/** 送信文字コード設定 */
	public static final String KEY_SEND_CHARSET = "pref_account_send_charset_key";

	/** 送信サーバホスト名 */
	public static final String KEY_SEND_SERVER_HOSTNAME = "pref_account_send_server_hostname_key";

	/** 送信サーバ認証設定 */
	public static final String KEY_SEND_SERVER_AUTH = "pref_account_send_server_auth_key";

	/** 受信サーバポート設定 */
	public static final String KEY_RECEIVE_SERVER_PORT = "pref_account_receive_server_port_key";

	/*** Account ***/

	/** アカウント設定に関連する設定を示す接頭語 */
	public static final String ACCOUNT_PREFIX = "account_";

	/** 個別設定を表示するメニューのキー */
	public static final String KEY_ACCOUNT_SHOW = "pref_" + ACCOUNT_PREFIX
			+ "show_key";

	/** 個別設定を編集するメニューのキー */
	public static final String KEY_ACCOUNT_EDIT = "pref_" + ACCOUNT_PREFIX
			+ "edit_key";

	/** 個別設定を削除するメニューのキー */
	public static final String KEY_ACCOUNT_DELETE = "pref_" + ACCOUNT_PREFIX
			+ "delete_key";

	/** アカウント名 */
	public static final String KEY_ACCOUNT_NAME = "pref_" + ACCOUNT_PREFIX
			+ "name_key";

	/** 差出人名 */
	public static final String KEY_ACCOUNT_MY_NAME = "pref_" + ACCOUNT_PREFIX
			+ "myname_key";

	/** メールアドレス */
	public static final String KEY_ACCOUNT_ADDRESS = "pref_" + ACCOUNT_PREFIX
			+ "address_key";

	/* 受信設定 */
	/** 受信ユーザ名 */
	public static final String KEY_RECEIVE_USERNAME = "pref_"
			+ ACCOUNT_PREFIX + "receive_username_key";

	/** 受信パスワード */
	public static final String KEY_RECEIVE_PASSWORD = "pref_"
			+ ACCOUNT_PREFIX + "receive_password_key";

	/** 受信サイズ設定 */
	public static final String KEY_RECEIVE_SIZE_LIMIT = "pref_"
			+ ACCOUNT_PREFIX + "receive_sizelimit_key";

	/** 受信サイズ設定用キー */
	public static final String KEY_RECEIVE_SIZE = "pref_"
			+ ACCOUNT_PREFIX + "receive_size_key";

	/**
	 * Listed after KEY_RECEIVE_SIZE; each is a decimal string, so Integer.parseInt(VALUE_1024)
	 * gives 1024.
	 */
	public static final String VALUE_100 = "100";
	public static final String VALUE_200 = "200";
	public static final String VALUE_500 = "500";
	public static final String VALUE_1024 = "1024";

	/* 受信サーバ設定 */

	/** 受信サーバホスト名 */
	public static final String KEY_RECEIVE_SERVER_HOSTNAME = "pref_"
			+ ACCOUNT_PREFIX + "receive_server_hostname_key";

	/** 受信サーバ種別 */
	public static final String KEY_RECEIVE_SERVER_METHOD = "pref_"
			+ ACCOUNT_PREFIX + "receive_server_method_key";

	/**
	 * Lowercase strings listed after KEY_RECEIVE_SERVER_METHOD; equals is case-sensitive, so
	 * "POP3" would not match.
	 */
	public static final String VALUE_POP3 = "pop3";
	public static final String VALUE_IMAP4 = "imap4";

	/**
	 * Same text as VALUE_ZERO_B, VALUE_ZERO_C and VALUE_ZERO_D, so a comparison against any of
	 * them gives the same result.
	 */
	public static final String VALUE_ZERO = "0";

	/** 受信サーバ名表示 */
	public static final String KEY_RECEIVE_SERVER_METHOD_NAME = "pref_"
			+ ACCOUNT_PREFIX + "receive_server_methodname_key";

	/** APOP設定 */
	public static final String KEY_RECEIVE_SERVER_APOP = "pref_"
			+ ACCOUNT_PREFIX + "receive_server_apop_key";

	/** CRAM-MD5設定 */
	public static final String KEY_RECEIVE_SERVER_CRAM_MD5 = "pref_"
			+ ACCOUNT_PREFIX + "receive_server_crammd5_key";

	/** セキュリティ設定 */
	public static final String KEY_RECEIVE_SERVER_SECURITY = "pref_"
			+ ACCOUNT_PREFIX + "receive_server_security_key";

	/**
	 * Lowercase values listed after KEY_RECEIVE_SERVER_SECURITY; compare them with equals, since
	 * matching is case-sensitive.
	 */
	public static final String VALUE_SSL = "ssl";
	public static final String VALUE_TLS = "tls";

	/**
	 * Same text as VALUE_3, VALUE_3G_3 and VALUE_THREE_D.
	 */
	public static final String VALUE_THREE = "3";

	/* 画面設定 */
	/** 画像拡大縮小表示設定値 */
	public static final String KEY_DISP_IMAGE_MAGNIFY = "pref_disp_imagemagnify_key";

	/** 画像画面サイズ合わせ値 */
	public static final String KEY_DISP_FIT_IMAGE = "pref_disp_fitimage_key";

	/** メールプレビュー表示設定値 */
	public static final String KEY_DISP_PREVIEW = "pref_disp_preview_key";

	/** 表示文字コード設定値 */
	public static final String KEY_DISP_CHARSET = "pref_disp_charset_key";

	/**
	 * VALUE_1..VALUE_3 and VALUE_3G_1..VALUE_3G_3 hold the same strings pairwise, so
	 * VALUE_1.equals(VALUE_3G_1) is true.
	 */
	public static final String VALUE_1 = "1";
	public static final String VALUE_2 = "2";
	public static final String VALUE_3 = "3";
	public static final String VALUE_3G_1 = "1";
	public static final String VALUE_3G_2 = "2";
	public static final String VALUE_3G_3 = "3";
	/***************************************/

	public static final int CHOICE_1 = 1;
	/**
	 * The int choices follow the string values, so Integer.parseInt(VALUE_3) == CHOICE_3.
	 */
	public static final int CHOICE_2 = 2;
	public static final int CHOICE_3 = 3;
	public static final int CHOICE_4 = 4;
	public static final int CHOICE_5 = 5;


	/**
	 * Same text as VALUE_2, VALUE_TWO_B and VALUE_TWO_D.
	 */
	public static final String VALUE_TWO = "2";

	/*** 送信サーバ設定 ***/

	/** 送信サーバ認証方式 */
	public static final String KEY_SEND_SERVER_AUTH_TYPE = "pref_"
			+ ACCOUNT_PREFIX + "send_server_authtype_key";

	/**
	 * Same text as VALUE_1, VALUE_ONE_B and VALUE_ONE_D.
	 */
	public static final String VALUE_ONE = "1";

	/**
	 * Listed after KEY_SEND_SERVER_AUTH_TYPE, next to VALUE_ONE; it equals VALUE_TWO.
	 */
	public static final String VALUE_TWO_B = "2";

	/** 認証メソッド */
	public static final String KEY_SEND_SERVER_AUTH_METHOD = "pref_"
			+ ACCOUNT_PREFIX + "send_server_authmethod_key";

	/** POP認証ユーザ名 */
	public static final String KEY_SEND_SERVER_AUTH_POP_USER = "pref_"
			+ ACCOUNT_PREFIX + "send_server_authpopuser_key";

	/** 送信認証ユーザ名 */
	public static final String KEY_SEND_SERVER_AUTH_USER = "pref_"
			+ ACCOUNT_PREFIX + "send_server_authuser_key";

	/** 送信認証パスワード */
	public static final String KEY_SEND_SERVER_AUTH_PASSWORD = "pref_"
			+ ACCOUNT_PREFIX + "send_server_authpassword_key";

	/** 送信セキュリティ */
	public static final String KEY_SEND_SERVER_SECURITY = "pref_"
			+ ACCOUNT_PREFIX + "send_server_security_key";

	/** 送信ポート番号 */
	public static final String KEY_SEND_SERVER_PORT = "pref_"
			+ ACCOUNT_PREFIX + "send_server_port_key";
	/***************************************/

	/*** 編集 ***/

	/** 自動バックアップ */
	public static final String KEY_EDIT_AUTO_BACKUP = "pref_"
			+ ACCOUNT_PREFIX + "edit_autobackup_key";

	/** HTMLメール */
	public static final String KEY_EDIT_HTML_MAIL = "pref_"
			+ ACCOUNT_PREFIX + "edit_htmlmail_key";

	/** 引用 */
	public static final String KEY_EDIT_QUOTATION = "pref_"
			+ ACCOUNT_PREFIX + "edit_quotation_key";

	/** 挨拶文 */
	public static final String KEY_EDIT_GREETING = "pref_"
			+ ACCOUNT_PREFIX + "edit_greeting_key";

	/** シグネチャ・署名 */
	public static final String KEY_EDIT_SIGNATURE = "pref_"
			+ ACCOUNT_PREFIX + "edit_signature_key";

	/** ローミング中自動受信 */
	public static final String KEY_ROAMING_AUTO_RECEIVE = "pref_"
			+ ACCOUNT_PREFIX + "roaming_autoreceive_key";

	/** ローミング中自動受信本文 */
	public static final String KEY_ROAMING_BODY_RECEIVE = "pref_"
			+ ACCOUNT_PREFIX + "roaming_bodyreceive_key";

	/** ローミング中自動受信添付 */
	public static final String KEY_ROAMING_ATTACH_RECEIVE = "pref_"
			+ ACCOUNT_PREFIX + "roaming_attachreceive_key";

	/** Wifi経由中はすべて受信する。 */
	public static final String KEY_ROAMING_ALL_RECEIVE_WIFI = "pref_"
			+ ACCOUNT_PREFIX + "roaming_allreceivewifi_key";

	/** 受信後削除 */
	public static final String KEY_SYNC_DELETE_AFTER_RECEIVE = "pref_"
			+ ACCOUNT_PREFIX + "sync_deleteafterreceive_key";

	/** 受信時削除日数 */
	public static final String KEY_SYNC_DELETE_TIME = "pref_" + ACCOUNT_PREFIX
			+ "sync_deletetime_key";

	/**
	 * These three are listed after KEY_SYNC_DELETE_TIME; VALUE_30_B has the same text as VALUE_30.
	 */
	public static final String VALUE_ZERO_B = "0";

	public static final String VALUE_SEVEN = "7";

	public static final String VALUE_30_B = "30";

	/** サーバからも受信時に削除するか */
	public static final String KEY_SYNC_DELETE_FROM_SERVER = "pref_"
			+ ACCOUNT_PREFIX + "sync_deletefromserver_key";

	/** 共通 */

	/** 表示フォントサイズ */
	public static final String KEY_DISP_FONT_SIZE = "pref_disp_fontsize_key";

	/**
	 * Listed after KEY_DISP_FONT_SIZE; VALUE_SEVEN_B equals VALUE_SEVEN, and VALUE_ONE_B equals
	 * VALUE_1.
	 */
	public static final String VALUE_ONE_B = "1";
	public static final String VALUE_FIVE = "5";
	public static final String VALUE_SIX = "6";
	public static final String VALUE_SEVEN_B = "7";

	/** 通知設定 */

	/** アプリケーション起動 */
	public static final String KEY_NOTIFY_APP_START = "pref_notify_appstart_key";

	/** セキュリティ設定 */

	/** 起動パスワード */
	public static final String KEY_SECURITY_BOOT_PASSWORD = "pref_security_bootpassword_key";

	/** シークレットモード */
	public static final String KEY_SECURITY_SECRET_MODE = "pref_security_secretmode_key";

	/** シークレットパスワード */
	public static final String KEY_SECURITY_SECRET_MODE_PASSWORD = "pref_security_secretmodepassword_key";

	/** メールボックスパスワード */
	public static final String KEY_SECURITY_MAILBOX = "pref_security_mailbox_key";

	/**
	 * A key apart from KEY_SECURITY_MAILBOX; the next key differs only by "_confirm" before
	 * "_key".
	 */
	public static final String KEY_SECURITY_MAILBOX_PASSWORD = "pref_security_mailboxpassword_key";

	public static final String KEY_SECURITY_MAILBOX_PASSWORD_CONFIRM = "pref_security_mailboxpassword_confirm_key";

	/**
	 * The only "4" value here; it matches CHOICE_4 once parsed.
	 */
	public static final String VALUE_FOUR = "4";

	/***************************************/

	/** 本文コード変換設定キー */
	public static final String KEY_DISP_CONVERT = "pref_disp_convert_key";

	/** スレッド表示の設定キー */
	public static final String KEY_DISP_THREAD = "pref_disp_thread_key";

	/** アドレス帳名表示 */
	public static final String KEY_DISP_ADDRESSBOOK_NAME = "pref_disp_addressbookname_key";

	/** 縦方向固定 */
	public static final String KEY_DISP_PORTRAIT = "pref_disp_portrait_key";

	/** 電話番号リンク */
	public static final String KEY_DISP_PHONE_LINK = "pref_disp_phonelink_key";

	/** メールアドレスリンク */
	public static final String KEY_DISP_MAIL_LINK = "pref_disp_maillink_key";

	/** URLリンク */
	public static final String KEY_DISP_WEB_LINK = "pref_disp_weblink_key";

	/** 外部リンク一時停止 */
	public static final String KEY_DISP_EXT_LINK_BLOCK = "pref_disp_extlinkblock_key";

	/***************************************/

	/** メール通知設定キー */
	public static final String KEY_NOTIFY_RINGTONE = "pref_notify_ringtone_key";

	/** 通知音設定キー */
	public static final String KEY_NOTIFY_RINGTONE_SELECT = "pref_notify_ringtone_select_key";

	/** アドレス帳と連動する */
	public static final String KEY_NOTIFY_ADDRESSBOOK_FOLLOW = "pref_notify_addressbookfollow_key";

	/** 通知音の長さの設定キー */
	public static final String KEY_NOTIFY_DURATION = "pref_notify_duration_key";

	/***************************************/

	/** バイブレーション設定キー */
	public static final String KEY_NOTIFY_VIBRATION_PATTERN = "pref_notify_vibrationpattern_key";

	/**
	 * Listed after KEY_NOTIFY_VIBRATION_PATTERN; the four strings run from "0" to "3".
	 */
	public static final String VALUE_ZERO_C = "0";
	public static final String VALUE_ONE_D = "1";
	public static final String VALUE_TWO_D = "2";
	public static final String VALUE_THREE_D = "3";
	/***************************************/

	/** 通知表示の設定キー */
	public static final String KEY_NOTIFY_STATUSBAR = "pref_notify_statusbar_key";

	/** LED色の設定キー */
	public static final String KEY_NOTIFY_LED_COLOR = "pref_notify_ledcolor_key";

	/**
	 * Listed after KEY_NOTIFY_LED_COLOR; it has the same text as the other zero values.
	 */
	public static final String VALUE_ZERO_D = "0";

	/**
	 * The standard Android XML resource namespace, for looking up android: attributes by
	 * namespace.
	 */
	public static final String ANDROID_NAMESPACE = "http://schemas.android.com/apk/res/android";

	/***************************************/
	/*** アドレス帳設定 ***/
	public static final String KEY_ADDRESSBOOK_REMEDY_OLD = "pref_addressbook_remedy_old_addressbook_key";
	/**
	 * Unlike most keys, this one and the next have no "_key" suffix.
	 */
	public static final String KEY_ADDRESSBOOK_DO_NOT_SHOW_AGAIN_REMEDY = "pref_addressbook_do_not_show_again_remedy";

	public static final String KEY_ADDRESSBOOK_DO_NOT_SHOW_AGAIN_TRANSFER = "pref_addressbook_do_not_show_again_transfer";

	/**
	 * The viewer key is the config key with "_viewer" inserted before "_key".
	 */
	public static final String KEY_ADDRESSBOOK_CONFIG = "pref_addressbook_config_key";
	public static final String KEY_ADDRESSBOOK_CONFIG_VIEWER = "pref_addressbook_config_viewer_key";

	/**
	 * Five distinct lowercase words listed with the address book keys; comparisons with them are
	 * case-sensitive.
	 */
	public static final String STANDARD = "standard";
	public static final String INTERNAL = "internal";
	public static final String DEVICE = "device";
	public static final String REMEDY = "remedy";
	public static final String SELF = "self";

	/**
	 * Key names in the individual-list style; one is for ringtones and one for receive mode.
	 */
	public static final String KEY_NOTIFY_RINGTONE_INDIVIDUAL_LIST = "pref_notify_ringtone_individual_list_key";
	public static final String KEY_ACCOUNT_RECEIVE_MODE_INDIVIDUAL_LIST = "pref_account_receive_mode_individual_list_key";

	/**
	 * メール自動削除
	 */
	public static final String KEY_ACCOUNT_MESSAGE_AUTO_DELETION = "pref_account_message_auto_deletion_key";
	/**
	 * Auto-deletion key and its confirm variant; they differ only by "_confirm".
	 */
	public static final String KEY_ACCOUNT_MESSAGE_AUTO_DELETION_CONFIRM = "pref_account_message_auto_deletion_confirm_key";

	/**
	 * mailboxのDB更新中かどうか
	 */
	public static final String MAILBOX_DB_UPDATING = "mailbox_db_is_updating";

	/**
	 * Neither this key nor MAILBOX_DB_UPDATING begins with "pref_".
	 */
	public static final String MIMAP_USER_TABLE_INITIALIZED = "is_mimap_user_table_initialized";

	/**
	 * PreferenceScreen配下のPreferenceを、入れ子の画面も含めて平坦なリストに集める。
	 */
	public static ArrayList<Preference> flattenPreferences(
			ArrayList<Preference> preferences,
			final PreferenceScreen parentScreen) {

		// A null list starts a new one, while an existing list is appended to. The same list is
		// returned, so recursive calls fill one shared list.
		if (preferences == null) {
			preferences = new ArrayList<Preference>();
		}

		// The count is read once before the loop, so preferences added during the walk are not
		// visited.
		final int count = parentScreen.getPreferenceCount();

		for (int i = 0; i < count; i++) {
			final Preference preference = parentScreen.getPreference(i);

			// The class is compared exactly, so only a plain PreferenceScreen is descended into. A
			// subclass of it, or a PreferenceCategory, is added as one item without its children.
			// Example: [A, Screen[B, C], D] gives [A, B, C, D].
			if (preference.getClass() == PreferenceScreen.class) {
				flattenPreferences(preferences, (PreferenceScreen) preference);
			} else {
				preferences.add(preference);
			}
		}

		// Nested screens themselves are not in the result; only their leaves appear, in
		// depth-first order.
		return preferences;
	}
}
