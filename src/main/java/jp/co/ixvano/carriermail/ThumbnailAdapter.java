/*
 * Lays out thumbnail images in rows for a list: the adapter's count is the number of rows, not
 * images, and the rows are built one by one in getView. The first time a row position is shown,
 * getView starts after the previous row's last item, adds thumbnails until their summed width
 * reaches the parent width and records the range in rows; if items remain, it raises rowCount and
 * calls notifyDataSetChanged so the list asks for the next row. Later calls for a known row rebind
 * the recorded range. Widths come from thumbHeights, which a background thread or getView fills,
 * and clicks reach the listener through an ItemTag on each cell.
 */
package jp.co.ixvano.carriermail;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import jp.co.ixvano.carriermail.DecoAdapter.DecoAdapterListener;
import jp.co.ixvano.carriermail.MailImageCache.CachedImage;

/**
 * デコメ画像のサムネイルを、横並びの行(LinearLayout)単位で表示するアダプタ
 * 
 *
 */
public class ThumbnailAdapter extends ArrayAdapter<CachedImage> 
        implements View.OnClickListener, View.OnLongClickListener{

    /** 項目の余白(px) */
    public int margin = 0;
    /** 表示行数 */
    private int rowCount = 0;
    /** 項目数 */
    private int itemCount = 0;
    /** コンテキスト */
    public Context context = null;
    /** 各種Viewを生成するためのインフレータ */
    public LayoutInflater inflater = null;
    /** 各行で表示する項目をを表すリスト */
    public List<RowInfo> rows = null;
    /** タッチ等のイベントを受け取るリスナ */
    public DecoAdapterListener listener = null;
    /** 表示倍率(densityの2倍) */
    public float density = 1.0f;
    /** 各項目の基準幅(表示倍率適用前) */
    public int thumbHeights[] = null;
    private static final int DEFAULT_COLUMNS = 4;

    /**
     * 項目数を返す
     * @param adapter 対象アダプタ
     * @return 項目数
     */
    public static int getItemCount(ThumbnailAdapter adapter) {
        // Used by the measuring thread to read the item count of the enclosing adapter.
        return adapter.itemCount;
    }

    /**
     * コンストラクタ
     * @param context コンテキスト
     * @param objects 表示する項目
     */
    public ThumbnailAdapter(Context context, CachedImage[] objects) {
        super(context, 0, objects); 
        this.context = context;
        inflater = LayoutInflater.from(context);

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        density = metrics.density;
        // For example, a display density of 1.5 becomes 3.0 here.
        density *= 2;
        // Continuing the example, the margin is 3.0 * 4 = 12 pixels.
        margin = (int) (density * 4);

        // One row is assumed until getView finds more items than fit.
        rowCount = 1;
        
        itemCount = objects.length;
        if (itemCount == 0) {
            // With no items the count is 0, so getView is never asked for a row.
            rowCount = 0;
        }
        rows = new ArrayList<RowInfo>();
        // Entries start at 0, which getView treats as not yet measured.
        thumbHeights = new int[itemCount];
        
        // 各項目の基準幅を別スレッドで事前に求める
        new Thread() {
            public void run() {
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // With inJustDecodeBounds only the image size is read into outWidth and
                    // outHeight; no pixels are decoded.
                    options.inJustDecodeBounds = true;
                    for (int i = 0; i < getItemCount(ThumbnailAdapter.this); i++) {
                        /*  ビットマップのサイズを取得  */
                        BitmapFactory.decodeFile(getItem(i).path, options);
                        // Square images get a base width of 20 and all others 60, the same rule
                        // getView applies.
                        if (options.outWidth == options.outHeight) {
                            thumbHeights[i] = 20;
                        }else {
                            thumbHeights[i] = 60;
                        }
                    }
                }catch (ViewException3 e) {}
            }
        }.start();
    }

    /**
     * 項目のクリック等のイベントを受け取るリスナを設定する
     * @param listener 制御用リスナ
     */
    public void setListener(DecoAdapterListener listener) {
        try {
            this.listener = listener;
        }catch (ViewException3 e) {}
    }

    /**
     * 1行分の項目を横に並べた行Viewを返す
     * 初めて表示する行では、親の幅に収まるまで項目を並べて行情報を登録し、
     * 収まらない項目が残る場合は行数を1つ増やして再描画を要求する
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {        
            // A recycled row view can still hold cells from another row; trimRows below removes
            // the extra ones.
            v = inflater.inflate(R.layout.mail_edit_operate_deco_row, parent, false);
        }
        
        LinearLayout rowLayout = (LinearLayout)v;
        // The new RowInfo is appended at the end, so it sits at index position only when rows are
        // first requested in increasing order.
        if (rows.size() <= position) {
            RowInfo row = new RowInfo();
            rows.add(row);

            // 前の行が存在する場合は、その終点の次の項目から開始する
            int lastCount = 0;
            if (position > 0 && rows.size() > (position - 1)) {
                // Row 0 starts at item 0; otherwise, e.g. if row 0 ended at index 3, this row
                // starts at 4.
                lastCount = rows.get(position - 1).endIndex + 1;
            }
            row.startIndex = lastCount;

            int width = parent.getWidth();
            int rowWidth = 0;
            CachedImage item = null;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            for (int i = lastCount; ; i++) {
                item = getItem(i);

                // Any width the background thread has not filled yet is measured here.
                if(thumbHeights[i] <= 0){
                    /*  ビットマップのサイズを取得  */
                    BitmapFactory.decodeFile(item.path, options);
                    if(options.outWidth == options.outHeight){
                        thumbHeights[i] = 20;
                    }else{
                        thumbHeights[i] = 60;
                    }
                }

                // Each item adds its scaled width plus margins on both sides; with density 3 and
                // margin 12, a square adds 20*3+24 = 84 and any other image 60*3+24 = 204, so on a
                // 1080-pixel parent 12 squares sum to 1008 and the 13th reaches 1092 and moves to
                // the next row.
                rowWidth += thumbHeights[i] * density + (margin << 1);

                // 行に収まらない場合は次の行に回す
                if (rowWidth >= width && i > row.startIndex) {
                    // 行の終点位置
                    row.endIndex = i - 1;
                    // An item that would reach the parent width moves to the next row, unless it
                    // is the first item of the row. Surplus
                    // children of a recycled row view are removed here. The extra row count and
                    // the change notice make the list request the next row.
                    trimRows(rowLayout, row.endIndex - row.startIndex + 1);
                    rowCount++;
                    notifyDataSetChanged();
                    return v;
                }
                // The cell size is chosen from the item's own width and height, while the row
                // width above uses the measured file bounds.
                bindItem(i, i - row.startIndex, rowLayout, item.path, item.width, item.height, item.valid);

                // The last item closes the row without raising rowCount, so the list requests no
                // further rows.
                if (i == itemCount - 1) {
                    // 行の終点位置
                    row.endIndex = i;
                    trimRows(rowLayout, row.endIndex - row.startIndex + 1);
                    break;
                }
            }
        } else {
            RowInfo row = rows.get(position);
            // A known row is rebound from its recorded range, without measuring widths again.
            trimRows(rowLayout, row.endIndex - row.startIndex + 1);
            for (int i = row.startIndex; i <= row.endIndex; i++) {
                // Stops at the end of the data even if the recorded range goes past it.
                if (i >= itemCount) {
                    break;
                }
                CachedImage item = getItem(i);
                bindItem(i, i - row.startIndex, rowLayout, item.path, item.width, item.height, item.valid);
            }
        }

        return v;
    }
    

    /**
     * 行情報構造体
     */
    class RowInfo {
        /**
         * Both indices are inclusive data positions in the adapter's items.
         */
        public int startIndex;
        public int endIndex;
    } 
    
    /**
     * 行の指定位置の項目Viewに画像とイベントリスナを設定する
     * 項目Viewが足りない場合は新規に生成して行に追加する
     * @param index データソース上の位置
     * @param itemIndex 行内での項目番号
     * @param viewGroup 行のView
     * @param imagePath 画像のパス
     * @param itemWidth 画像の幅
     * @param itemHeight 画像の高さ
     * @param secret 長押しを受け付けるかどうか
     */
    public void bindItem(int index, int itemIndex, ViewGroup viewGroup, String imagePath, 
            int itemWidth, int itemHeight, boolean secret) {
        
        ComboItemView tmp = null;
        try {
            // The cell in the same slot is reused when the row already has one; otherwise a new
            // cell is appended.
            if (itemIndex < viewGroup.getChildCount()) {
                tmp = (ComboItemView) viewGroup.getChildAt(itemIndex);
            } else {
                tmp = createItemView(viewGroup);
                viewGroup.addView(tmp);
            }
            // A new tag on every bind ties the cell to its current data position and long-press
            // setting.
            ItemTag tag = new ItemTag();
            tag.position = index;
            tag.longPressable = secret;
            tmp.setTag(tag);
            
            // バインド時のリスナ再設定
            tmp.setOnClickListener(this);
            tmp.setOnLongClickListener(this);
            
            // 正方形の画像とそれ以外で表示サイズを変える
            if(itemWidth == itemHeight){
                // Square images are shown 20 wide and others 60 wide, the base widths used for the
                // row sums.
                tmp.bindImage(imagePath, secret, 20, 20, 2.0f);
            }else{
                tmp.bindImage(imagePath, secret, 60, 20, 2.0f);
            }
        }catch (ViewException3 e) {
        }
    }

    /**
     * サムネイル項目の1セルのViewを生成し、レイアウトの配置パラメータを設定する
     * @param parent 親となる要素
     * @return 生成した要素。生成できない場合はnull
     */
    public ComboItemView createItemView(ViewGroup parent) {
        ComboItemView v = null;
        try {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Margins on all sides match the two margins per item that getView adds when summing a
            // row's width.
            lp.leftMargin = margin;
            lp.topMargin = margin;
            lp.rightMargin = margin;
            lp.bottomMargin = margin;
            lp.gravity = Gravity.CENTER;
            v = new ComboItemView(context);
            v.setLayoutParams(lp);
        }catch (ViewException3 e) {}
        return v;
    }
    
    /**
     * ViewGroupの子Viewを指定数まで削除する
     */
    public void trimRows(ViewGroup viewGroup,  int itemCount) {
        // For example, 5 children with a count of 3 removes 2 views starting at index 3; a count
        // at or above the child count removes nothing.
        int trimSize = viewGroup.getChildCount() - itemCount;
        if (trimSize > 0) {
            viewGroup.removeViews(itemCount, trimSize);
        }
    }

    /**
     * 各セル(Item)のイベント処理のためにDataSource上の情報を保持するための構造体
     */
    class ItemTag {
        public int position;
        public boolean longPressable;
    }
    
    @Override
    public boolean isEnabled(int position) {
        // Rows are never selectable as list items; taps are handled by the listeners on each cell
        // instead.
        return false;
    }
    
    /**
     * 表示行数を返す(データ件数ではない)
     * @return 表示行数
     **/
    @Override
    public int getCount() {
        
        // Returns rowCount, which getView raises as rows fill up.
        return rowCount;
    }
    
    /**
     * 項目のクリックをリスナに通知する
     */
    @Override
    public void onClick(View view) {  
        // The tag's position is the index into the adapter's items; without a listener the click
        // is ignored.
        ItemTag tag = (ItemTag) view.getTag();
        CachedImage item = getItem(tag.position);
        if (listener != null) {
            listener.onItemClick(item.path);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        ItemTag tag = (ItemTag) view.getTag();
        CachedImage item = getItem(tag.position);
        if (listener != null && tag.longPressable) {
            listener.onItemLongClick(item.path);
        }
        // The long press is consumed even when it is not forwarded, so no click is delivered for
        // it.
        return true;
    }

}
