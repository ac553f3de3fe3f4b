/*
 * Turns an array of Attachment3 contacts into address buttons, each built by the given
 * MailEditHeaderView. createButtons skips null entries and keeps only the non-null results of
 * createButton. createButton makes a button only for a contact with a non-empty address. Both
 * methods swallow MailTimeoutException, so a caller can get a null button or a null array.
 */
package jp.co.ixvano.carriermail;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import jp.co.ixvano.carriermail.activity.view.MailEditAddressButton;
import jp.co.ixvano.carriermail.activity.view.MailEditHeaderView;

/**
 * アドレス選択ボタン作成ファクトリ。
 */
public class AddressButtonFactory {

    /**
     * アドレス選択ボタンを作成する。
     *
     * @param contact 連絡先
     * @param headerView アドレス編集ViewGroup
     * @return アドレス選択ボタン。アドレスがない場合はnull
     */
    private static MailEditAddressButton createButton(Attachment3 contact,
            MailEditHeaderView headerView) {
        // Stays null when the contact has no address or a MailTimeoutException is thrown;
        // createButtons treats null as "skip".
        MailEditAddressButton  addressButton = null;
        try {
        // アドレスが設定されている場合のみボタンを作成
        if (!TextUtils.isEmpty(contact.getAddress())) {
            String name = contact.getName();

            // 名前を正規化
            if (name != null) {
                name = TextNormalizer.normalize(name).toString();
            }

            String labelName = contact.getLabel();
            // The label comes from the contact's own label, then the normalized name, then the
            // address. isEdtText is true only in the first case. Example: label empty and name
            // non-empty gives the name as label with isEdtText false.
            boolean isEdtText = false;
            if (!TextUtils.isEmpty(labelName)) {
                isEdtText = true;
            } else if (!TextUtils.isEmpty(name)) {
                labelName = name;
            } else {
                labelName = contact.getAddress();
            }

            // name is passed separately from labelName and may be null when the contact has none.
            addressButton = headerView.createAddressButton(labelName, name,
                    contact.getAddress(), isEdtText);
        }
        } catch (MailTimeoutException ignore) {
        }
        return addressButton;
    }

    /**
     * アドレス選択ボタンをまとめて作成する。
     *
     * @param contactList 連絡先の配列
     * @param headerView アドレス編集ViewGroup
     * @return アドレス選択ボタンの配列
     */
    public static MailEditAddressButton[] createButtons(Attachment3[] contactList,
            MailEditHeaderView headerView) {
        // Null comes back only if a MailTimeoutException escapes the block; a null contactList
        // gives an empty array.
        MailEditAddressButton[] addressButtonArray = null;
        try {
        List<MailEditAddressButton> buttonList = new ArrayList<MailEditAddressButton>();

        if (contactList != null) {
            for (Attachment3 contact : contactList) {
                if (contact != null) {
                    MailEditAddressButton button = createButton(contact, headerView);
                    if (button != null) {
                        buttonList.add(button);
                    }
                }
            }
        }
        addressButtonArray = buttonList.toArray(
                new MailEditAddressButton[buttonList.size()]);
        } catch (MailTimeoutException ignore) {
        }
        return addressButtonArray;
    }

}
