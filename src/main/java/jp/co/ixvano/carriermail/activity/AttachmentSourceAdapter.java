package jp.co.ixvano.carriermail.activity;

import java.util.ArrayList;
import java.util.Arrays;

import jp.co.ixvano.carriermail.Attachment2;
import jp.co.ixvano.carriermail.AttachmentSaveTask;
import jp.co.ixvano.carriermail.CacheFile;

/**
 * 添付ファイル情報を伝える為のクラスの実装: the mail being edited as the source that {@link AttachmentSaveTask}
 * writes to a temporary file (its body and its files).
 */
public class AttachmentSourceAdapter implements AttachmentSaveTask.AttachmentSource {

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
        fragment = parent;
    }

    /**
     * 添付ファイル情報の取得.
     * 
     * @return Attachment2 the mail's body.
     */
    @Override
    public Attachment2 getBody() {
        return fragment.bodyWriter.build(true);
    }

    /** The body's bytes and the files' sizes together. */
    @Override
    public int getSize() {
        long size = fragment.getBodyText().getBytes(java.nio.charset.StandardCharsets.UTF_8).length;
        for (CacheFile part : getParts()) {
            size += part.getFileSize();
        }
        return (int) Math.min(size, Integer.MAX_VALUE);
    }

    /** Where the mail is kept (its draft file): the storage that the save needs. */
    @Override
    public String getPath() {
        return fragment.getDraftFile().getPath();
    }

    /** The mail's files, as they are sent: those of the mail it starts from and those attached in the editor. */
    @Override
    public ArrayList<CacheFile> getParts() {
        return new ArrayList<CacheFile>(Arrays.asList(fragment.collectFiles().getCacheFiles()));
    }
}
