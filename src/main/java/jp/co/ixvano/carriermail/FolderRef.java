package jp.co.ixvano.carriermail;

/**
 * メールフォルダへの参照 (フォルダの変更通知で渡される).
 */
public interface FolderRef {

    String getId();

    String getName();

    String getAddress();
}
