package jp.co.ixvano.carriermail;

import android.provider.ContactsContract;

/**
 * 電話帳検索の設定（並び順と検索条件の形）
 */
public final class ContactSettings {

    private static final ContactSettings INSTANCE = new ContactSettings();

    private final boolean simpleQuery = false;

    private ContactSettings() {
    }

    public static ContactSettings getInstance() {
        return INSTANCE;
    }

    /** 検索結果の並び順（電話帳の読みの順） */
    public String getSortOrder() {
        return ContactsContract.Contacts.SORT_KEY_PRIMARY;
    }

    /** 種類の条件を 1 つにまとめた簡易な検索条件を使うか（既定は使わない） */
    public boolean isSimpleQuery() {
        return simpleQuery;
    }
}
