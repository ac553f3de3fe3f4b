/*
 * A LinearLayout that shows the attachment list of a mail being edited. It inflates its own frame,
 * and each addAttachment call inflates one row with a thumbnail, a name, a size and a delete icon.
 * Taps are resolved by scanning listContainer for the row that holds the tapped view and using
 * that same index into attachments, so row i is assumed to belong to attachments entry i. Add, tap
 * and delete actions only go out to the AttachListener, and a row disappears only when the caller
 * later passes its CacheFile to removeAttachment. The add-file area is hidden when the count
 * reaches 200 and shown again after a removal.
 */
package jp.co.ixvano.carriermail.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.ixvano.carriermail.AttachException;
import jp.co.ixvano.carriermail.CacheFile;
import jp.co.ixvano.carriermail.DebouncedClickListener;
import jp.co.ixvano.carriermail.FileTypes;
import jp.co.ixvano.carriermail.LogFactory;
import jp.co.ixvano.carriermail.R;
import jp.co.ixvano.carriermail.StringResolver;
import jp.co.ixvano.carriermail.StringUtil;
import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

/**
 * メールエディットの添付ファイル追加表示ビュークラス.
 */
public class MailEditOperateAttachAdded extends LinearLayout {
    private static final boolean DEBUG = false;

    /** 添付ファイルの最大数. */
    private static final int MAX_ATTACHMENTS = 200;

    /**
     * 添付ファイル追加のイベントリスナー.
     */
    public interface AttachListener {
        /**
         * 添付ファイルが変更された.
         */
        void onAttachmentsChanged();

        /**
         * 追加をリクエストされた.
         */
        void onAddRequested();

        /**
         * 添付ファイルがタップされた.
         * @param data CacheFileのデータ
         * @param args 付加情報のリスト
         */
        void onItemClicked(CacheFile data, ArrayList<String> args);

        /**
         * 削除をリクエストされた.
         * @param data CacheFileのデータ
         */
        void onDeleteRequested(CacheFile data);
    }

    /** デバッグログ. */
    private final DcmPrettyLog log;

    /** 添付ファイルリストのコンテナ. */
    private LinearLayout listContainer = null;

    /** 追加ボタン. */
    private Button addButton = null;

    /** ファイル追加レイアウト. */
    private View addFileLayout;

    /** リスナー. */
    private AttachListener listener;

    /** レイアウトインフレータ. */
    private LayoutInflater inflater;

    /** 添付ファイルリスト */
    private ArrayList<CacheFile> attachments = new ArrayList<>();

    /** 選択Index. */
    public int selectedIndex = 0;

    /**
     * コンストラクタ.
     * @param context このオブジェクトが動作するコンテキスト
     */
    public MailEditOperateAttachAdded(Context context) {
        super(context);
        // log is final, so each constructor assigns it before calling init.
        log = (DcmPrettyLog) LogFactory.getLogger(StringResolver.valueOf(
                "nu(dg'd\u007fxial\u007f|}=wtdeq|hv}tr1abvjrlr~&Dkb`Hjfd^bvftbrYmnz\u007fu_{$$&", 4));
        // init does not read its AttributeSet, so passing null here behaves the same as the XML
        // path.
        init(null);
    }

    /**
     * コンストラクタ.
     * <BR/><I>LayoutInflater</I>から呼び出された場合に<I>XML</I>の属性を解析して処理する.
     * @param context このオブジェクトが動作するコンテキスト
     * @param attrs   <I>XML</I>要素で設定された属性集合
     */
    public MailEditOperateAttachAdded(Context context, AttributeSet attrs) {
        super(context, attrs);
        log = (DcmPrettyLog) LogFactory.getLogger(StringResolver.valueOf(
                "it+eh&g~\u007fhbm`}~<pugd~}kwzuq0~cukumq\u007f)EhcgIig{_awauasVlm{xt\\z{%%", 3));
        init(attrs);
    }

    /**
     * 初期化処理.
     */
    private final void init(AttributeSet attrs) {
        try {
            // Inflates the frame into this view. The findViewById lookups below depend on this
            // step having run first.
            inflate(getContext(), R.layout.mail_edit_operate_attach_added, this);

            // Kept for addAttachment, which inflates one row per file.
            inflater = (LayoutInflater) getContext().getSystemService(
                    StringResolver.valueOf("ywnwlnDusxsaugq", 149));

            listContainer = (LinearLayout) findViewById(R.id.mailedit_attach_added_list_container);
            addButton = (Button) findViewById(R.id.mailedit_attach_added_add_button);
            addFileLayout = findViewById(R.id.mailedit_attach_added_add_file_layout);
            // The add button only notifies the listener. Adding a file happens through a later
            // addAttachment call from the caller.
            addButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    try {
                        notifyAddRequested();
                    } catch (AttachException e) {
                    }
                }
            });
        } catch (AttachException e) {
        }
    }

    /**
     * リストに新しい添付ファイルを追加する.
     * @param data データ
     * @param embedImage 未使用
     * @param fileName ファイル名
     * @param fileSize ファイルサイズ
     * @param isAttached 添付ファイルかどうか
     * @param thumbnailUrl サムネイルのパス
     */
    public void addAttachment(CacheFile data, boolean embedImage, String fileName, long fileSize,
                              boolean isAttached, String thumbnailUrl) {
        // The row is inflated without a parent, so the layout parameters of its XML root are not
        // applied; it gets the container's defaults when added. The embedImage argument is not
        // read in this method.
        LinearLayout itemLayout = (LinearLayout) inflater.inflate(R.layout.mail_edit_operate_attach_added_data,
                null);

        ThumbnailListItemView thumbnail = (ThumbnailListItemView) itemLayout.findViewById(
                R.id.mailedit_added_data_thumbnail);
        // The thumbnail and the text area both call notifyItemClicked, which finds the row by
        // comparing the clicked view with each row's children.
        thumbnail.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                try {
                    notifyItemClicked(v);
                } catch (AttachException e) {
                }
            }
        });
        FrameLayout textBase = (FrameLayout) itemLayout.findViewById(R.id.mailedit_added_data_text_base);
        textBase.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                try {
                    notifyItemClicked(v);
                } catch (AttachException e) {
                }
            }
        });
        ImageView delete = (ImageView) itemLayout.findViewById(R.id.mailedit_added_data_delete_button);
        // The delete icon only reports a request. The row stays until removeAttachment is called
        // with the same CacheFile.
        delete.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                try {
                    notifyDeleteRequested(v);
                } catch (AttachException e) {
                }
            }
        });

        // With a null fileName, the name and size texts keep whatever the row layout defines.
        if (fileName != null) {
            TextView filename = (TextView) itemLayout.findViewById(R.id.mailedit_added_data_text);
            filename.setText(fileName);
            TextView filesize = (TextView) itemLayout.findViewById(R.id.mailedit_added_data_size);
            String formatSize = StringUtil.formatSize(fileSize);
            filesize.setText(formatSize);
        }

        // Files that are not attached get the cloud icon.
        if (!isAttached) {
            thumbnail.setImageResource(R.drawable.ic_main_attach_cloud);
        } else if (isAttached) {
            // A thumbnail loads only when a path is given, the file is smaller than the
            // thumbnail_max_size resource and the MIME type is an image; a smaller non-image gets
            // the generic icon. Example: with a limit of 500 and a size of 500, maxSize > fileSize
            // is false, so the layout's default image stays.
            if (thumbnailUrl != null) {
                int maxSize = getContext().getResources().getInteger(R.integer.thumbnail_max_size);
                if (maxSize > fileSize) {
                    String mime = FileTypes.getMimeType(fileName);
                    if (FileTypes.isImageMimeType(mime)) {
                        thumbnail.loadThumbnail(thumbnailUrl);
                    } else {
                        thumbnail.setImageResource(R.drawable.ic_main_attach_other);
                    }
                }
            }
        }
        // The row view is added in every case. Storing the data, the hide step and the change
        // notice happen only while fewer than 200 are held.
        listContainer.addView(itemLayout);
        if (attachments.size() < MAX_ATTACHMENTS) {
            attachments.add(data);

            // Example: the 200th add makes the size 200, which hides the add-file area.
            if (attachments.size() == MAX_ATTACHMENTS) {
                addFileLayout.setVisibility(View.GONE);
            }

            // Notified after the list is updated, so the listener sees the new count.
            if (listener != null) {
                listener.onAttachmentsChanged();
            }
        }
    }

    /**
     * 添付ファイルがついているかどうか.
     * @return 添付ファイルがついているか
     */
    public boolean hasAttachments() {
        boolean result = false;
        try {
            // Counts stored data entries, not row views.
            if (attachments.size() > 0) {
                result = true;
            }
        } catch (AttachException e) {
        }
        return result;
    }

    /**
     * 追加のリクエストを通知.
     */
    private final void notifyAddRequested() {
        if (listener != null) {
            listener.onAddRequested();
        }
    }

    /**
     * 削除のリクエストを通知.
     * @param v ビュー
     */
    private final void notifyDeleteRequested(View v) {
        // Rows are matched by the identity of their delete icon, since View does not override
        // equals. selectedIndex is set before the callback, so the listener can read it through
        // getSelectedIndex.
        try {
            for (int i = 0; i < listContainer.getChildCount(); i++) {
                LinearLayout child = (LinearLayout) listContainer.getChildAt(i);
                ImageView image = (ImageView) child.findViewById(R.id.mailedit_added_data_delete_button);
                if (v.equals(image)) {
                    CacheFile item = attachments.get(i);
                    selectedIndex = i;
                    if (listener != null) {
                        listener.onDeleteRequested(item);
                    }

                    // Stops at the first match, because each row has its own delete icon.
                    break;
                }
            }
        } catch (AttachException e) {
        }
    }

    /**
     * 添付Indexを取得する.
     * @return 選択Index
     */
    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * 添付ファイルのタップを通知.
     * @param v ビュー
     */
    private final void notifyItemClicked(View v) {
        // No break is used, but a view belongs to only one row, so at most one callback fires.
        for (int i = 0; i < listContainer.getChildCount(); i++) {
            LinearLayout child = (LinearLayout) listContainer.getChildAt(i);
            ThumbnailListItemView thumbnail = (ThumbnailListItemView) child.findViewById(
                    R.id.mailedit_added_data_thumbnail);
            FrameLayout textBase = (FrameLayout) child.findViewById(R.id.mailedit_added_data_text_base);
            if (v.equals(thumbnail) || v.equals(textBase)) {
                CacheFile item = attachments.get(i);
                if (listener != null) {
                    ArrayList<String> args = new ArrayList<String>();
                    // The row index is passed as a decimal string in a one-element list. For
                    // example, the third row gives ["2"].
                    args.add(String.valueOf(i));
                    listener.onItemClicked(item, args);
                }
            }
        }
    }

    /**
     * リストを全削除する.
     */
    public void clearAttachments() {
        // Rows and data are cleared together, and then one change notice is sent even if the list
        // was already empty.
        listContainer.removeAllViews();
        attachments.clear();

        if (listener != null) {
            listener.onAttachmentsChanged();
        }
    }

    /**
     * リストからファイルデータを削除する.
     * @param data CacheFileのデータ
     */
    public void removeAttachment(CacheFile data) {
        // Matches by reference (==), so the caller must pass the same CacheFile object that was
        // given to addAttachment. Any other object matches nothing, and nothing changes.
        for (int i = 0; i < listContainer.getChildCount(); i++) {
            CacheFile item = attachments.get(i);
            if (item == data) {
                // Data is removed first, so the size check below sees the new count. For example,
                // 200 becomes 199, and the hidden add-file area is shown again.
                attachments.remove(i);

                if (addFileLayout != null && addFileLayout.getVisibility() == View.GONE) {
                    if (attachments.size() < MAX_ATTACHMENTS) {
                        addFileLayout.setVisibility(View.VISIBLE);
                    }
                }

                // The row at the same index is removed, which keeps the rows and the data lined
                // up.
                listContainer.removeViewAt(i);

                if (listener != null) {
                    listener.onAttachmentsChanged();
                }

                // Only the first match is removed, even if the same object was added twice.
                break;
            }
        }
    }

    /**
     * 添付ファイルリストを取得する.
     * @return 添付ファイルリスト
     */
    public ArrayList<CacheFile> getAttachments() {
        // Returns the field itself, not a copy. Changes made through it bypass the rows and the
        // listener.
        return attachments;
    }

    /**
     * サムネイルを更新.
     * @param data Cacheファイルデータ
     */
    public void refreshThumbnail(CacheFile data) {
        // No break is used, so every row holding this same object is refreshed.
        for (int i = 0; i < listContainer.getChildCount(); i++) {
            CacheFile item = attachments.get(i);
            if (item == data) {
                LinearLayout child = (LinearLayout) listContainer.getChildAt(i);
                ThumbnailListItemView thumbnail = (ThumbnailListItemView) child.findViewById(
                        R.id.mailedit_added_data_thumbnail);
                // The image comes from the file path when data has content and a path. Otherwise
                // the row gets the generic icon.
                if (data.hasContent() && data.getFilePath() != null) {
                    thumbnail.loadThumbnail(data.getFilePath());
                } else {
                    thumbnail.setImageResource(R.drawable.ic_main_attach_other);
                }
            }
        }
    }

    /**
     * ファイル追加レイアウトの表示非表示を変更する.
     *
     * @param visible 表示非表示
     *
     */
    public void setAddFileVisible(boolean visible) {
        // Sets visibility directly. Later addAttachment and removeAttachment calls can change it
        // again when the count crosses 200.
        if (visible) {
            addFileLayout.setVisibility(View.VISIBLE);
        } else {
            addFileLayout.setVisibility(View.GONE);
        }
    }

    /**
     * イベントリスナーを設定する.
     * @param listener リスナー
     */
    public void setListener(AttachListener listener) {
        try {
            this.listener = listener;
        } catch (AttachException e) {
        }
    }
}
