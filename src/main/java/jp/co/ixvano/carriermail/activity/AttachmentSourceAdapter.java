package jp.co.ixvano.carriermail.activity;

import jp.co.ixvano.carriermail.Attachment2;

/**
 * 添付ファイル情報を伝える為のクラスの実装.
 */
public class AttachmentSourceAdapter extends MailEditAbstractFragment.AttachmentSource {

    /**
     * メンバ: 値を伝えるFragmentの参照.
     */
    public final MailEditAbstractFragment fragment;

    /**
     * コンストラクタは値を伝えるFragmentを受け取る。
     * 
     * @param parent
     *            値を伝えるFragment.
     */
    public AttachmentSourceAdapter(
            final MailEditAbstractFragment parent) {
        parent.super();
        fragment = parent;
    }

    /**
     * 添付ファイル情報の取得.
     * 
     * @return Attachment2 添付ファイル. ない場合NULL.
     */
    @Override
    public Attachment2 getAttachment() {
        return fragment.attachmentView != null ? fragment.attachmentView.getAttachment() : null;
    }

}
