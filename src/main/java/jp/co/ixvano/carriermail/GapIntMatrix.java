/*
 * Stores a growable table of int rows, each mWidth wide, in one flat array with a movable gap of
 * free rows, so an insert or delete copies only the rows between the edit position and the gap.
 * Each column also carries a lazy offset: stored values at physical rows from that column's mark
 * onward read back with the offset added, which lets addDelta shift a whole suffix of a column
 * cheaply. get, set and setRaw turn logical rows into physical ones by skipping the gap, while
 * moveGap, grow and adjustGapMark rebase stored values so every logical value survives gap moves
 * and mark moves.
 */
package jp.co.ixvano.carriermail;

// ギャップバッファ（整数行列）
public class GapIntMatrix
{
    private final int mWidth;
    private int mCapacity;                    // 総レコード数
    private int mGapStart;                    // ギャップレコード開始位置
    private int mGapSize;                     // ギャップサイズ(レコード数)
    private int[] mValues;                    // データ配列
    /**
     * For column c, mGapMarks[c] is a physical row and mGapMarks[mWidth+c] the offset added when
     * reading any physical row at or after it; both start at zero.
     */
    private int[] mGapMarks;                  // ギャップマーク配列（前半：マーク位置、後半：オフセット値）

    public GapIntMatrix(int width) {
        mWidth   = width;
        mCapacity = 0;
        mGapStart = 0;
        mGapSize  = mCapacity;
        mValues   = null;
        mGapMarks = new int[mWidth*2];
        return;
    }

    // 指定位置の値を取得
    public int get(int row, int col)
    {
        int width = mWidth;

        if ((row|col)<0 || row>=size() || col>=width) {
            throw new IndexOutOfBoundsException(String.valueOf(row)+StringDecoder.lastIndexOf(129,"")+col);
        }

        // Skipping the gap maps a logical row to its physical row; e.g. a gap starting at 2 with
        // size 3 sends row 4 to physical row 7, whose stored value then gets the column offset if
        // 7 is at or past the mark.
        if (row>=mGapStart) row += mGapSize;
        int retv = mValues[(row*width)+col];
        if (row>=mGapMarks[col]) retv += mGapMarks[width+col];
        return retv;
    }

    // 指定位置の値を設定
    public void set(int row, int col, int item)
    {
        if ((row|col)<0 || row>=size() || col>=mWidth) {
            throw new IndexOutOfBoundsException(String.valueOf(row)+StringDecoder.lastIndexOf(4,"")+col);
        }

        if (row>=mGapStart) row += mGapSize;
        // Subtracting the offset is the inverse of get, so a later get returns item unchanged.
        if (row>=mGapMarks[col]) item -= mGapMarks[mWidth+col];
        mValues[(row*mWidth)+col] = item;
    }

    // (プライベート)指定位置の値を設定（範囲チェックなし）
    private final void setRaw(int row, int col, int item)
    {
        if (row>=mGapStart) row += mGapSize;
        if (row>=mGapMarks[col]) item -= mGapMarks[mWidth+col];
        mValues[(row*mWidth)+col] = item;
    }

    // 指定行以降の指定カラムにオフセット値を加算
    public void addDelta(int row, int col, int delta)
    {
        // row may equal size(); the mark then lands at mCapacity, so no existing row changes.
        if ((row|col)<0 || row>size() || col>=getWidth()) {
            throw new IndexOutOfBoundsException(String.valueOf(row)+StringResolver.valueOf("",213)+col);
        }

        if (row>=mGapStart) row += mGapSize;
        // Moving the mark first bakes the old offset into rows that cross it, so raising the
        // offset then adds delta to this row and every later one; e.g. column values 10, 20, 30
        // with addDelta(1, col, 5) read back 10, 25, 35.
        adjustGapMark(col, row);
        mGapMarks[mWidth+col] += delta;
    }

    // 指定位置にワード配列を挿入
    public void insertRow(int index, int[] items)
    {
        int i;

        try {

        if (index<0 || index>size())
            throw new IndexOutOfBoundsException(StringDecoder.lastIndexOf(4,"")+index);
        if (items!=null && items.length<getWidth())
            throw new IndexOutOfBoundsException(StringDecoder.lastIndexOf(39,"")+items.length);

        // Bringing the gap to index makes its first slot the new row; if no free slot remains,
        // grow widens the gap before one is taken.
        moveGap(index);
        if (mGapSize==0) grow();
        mGapStart++;
        mGapSize--;
        if (items!=null) {
            // 指定配列で初期化
            for (i=mWidth-1; i>=0; i--) {
                // setRaw subtracts the column offset where the row is at or past the mark, so get
                // returns items[i] exactly.
                setRaw(index,i,items[i]);
            }
        } else {
            // ゼロで初期化
            for (i=mWidth-1; i>=0; i--) {
                setRaw(index,i,0);
            }
        }

        } catch (GapBufferException ex) { }
        return;
    }

    // 指定位置から複数レコード削除
    public void removeRows(int start, int numRows)
    {
        try {

        if ((start|numRows)<0 || start+numRows>size())
            throw new IndexOutOfBoundsException(String.valueOf(start)+StringResolver.valueOf("",1767)+numRows);

        // With the gap moved just past the rows being removed, widening it backward by numRows
        // drops them without copying any other row.
        moveGap(start+numRows);
        mGapStart -= numRows;
        mGapSize  += numRows;

        } catch (GapBufferException ex) { }
        return;
    }

    // ギャップを除いた有効レコード数
    public int size()
    {
        int retv = 0;
        try { retv = mCapacity-mGapSize; } catch (GapBufferException ex) { }
        return retv;
    }

    // リストの各レコードのデータ数
    public int getWidth()
    {
        return mWidth;
    }

    // ギャップがなくなった場合に配列を拡張
    private final void grow()
    {
        try {

        int   width    = mWidth;
        // The new row count comes from ArrayUtils.alignToInts applied to the cell count for one
        // extra row, divided back by width.
        int   newCap   = ArrayUtils.alignToInts((size()+1)*width)/width;
        int[] newItems = new int[newCap*width];
        int[] marks    = mGapMarks;

        int gapStart   = mGapStart;
        int ofsAfter   = gapStart+mGapSize;
        int numAfter   = mCapacity-ofsAfter;

        // mValues is null only before the first grow, so nothing is copied then; otherwise the
        // rows after the gap go to the end of the new array and the added rows join the gap.
        if (mValues!=null) {
            // 前半データをコピー
            System.arraycopy(
                mValues,0,
                newItems,0,
                gapStart*width
            );
            // 後半データをコピー
            System.arraycopy(
                mValues,(mCapacity-numAfter)*width,
                newItems,(newCap-numAfter)*width,
                numAfter*width
            );
        }

        // ギャップマーク値の調整
        for (int i=0; i<width; i++) {
            // Marks at or past the gap start point into or after the gap, whose rows shift right
            // by the added capacity, so the marks shift with them; earlier marks keep their rows.
            if (marks[i]>=gapStart) {
                marks[i] += newCap-mCapacity;
                if (marks[i]<gapStart) marks[i]=gapStart;
            }
        }

        // 変数の更新
        mGapSize += newCap-mCapacity;
        mCapacity = newCap;
        mValues      = newItems;

        } catch (GapBufferException ex) { }
        return;
    }

    // (プライベート)指定カラムのギャップマーク位置の値を調整
    private final void adjustGapMark(int col, int mark)
    {
        int   gapMark = mGapMarks[col];
        int[] marks   = mGapMarks;
        int[] data    = mValues;
        int   width   = mWidth;

        // When the mark rises, rows between the old and new mark leave the offset's reach, so the
        // offset is added into their stored values; when it falls, the rows it newly covers have
        // the offset subtracted, so each logical value stays the same.
        if (mark!=gapMark) {
            if (mark>gapMark) {
                for (int i=gapMark; i<mark; i++) {
                    data[(i*width)+col] += marks[col+width];
                }
            } else {
                for (int i=mark; i<gapMark; i++) {
                    data[(i*width)+col] -= marks[col+width];
                }
            }
            mGapMarks[col] = mark;
        }
    }

    // (プライベート)指定位置にギャップを移動
    private final void moveGap(int position)
    {
        if (position==mGapStart) return;

        int width   = mWidth;
        int[] marks = mGapMarks;
        int[] data  = mValues;
        int ofsAfter= mGapStart+mGapSize;

        // Each branch copies only the rows between the old and new gap start across the gap,
        // adding the offset for the source row and subtracting it for the destination, so values
        // keep their meaning even when a move crosses a mark.
        if (position<=mGapStart) {
            int delta = mGapStart-position;
            int ofsDest, val;
            // Destinations lie above their sources here, so copying from the highest row down
            // never overwrites a row before it is read.
            for (int src=position+delta-1; src>=position; src--) {
                ofsDest = src-position+ofsAfter-delta;
                for (int item=0; item<width; item++) {
                    val = data[(src*width)+item];
                    if (src >=marks[item]) val += marks[item+width];
                    if (ofsDest>=marks[item]) val -= marks[item+width];
                    data[(ofsDest*width)+item] = val;
                }
            }
        } else {
            int delta = position-mGapStart;
            int ofsDest, val;
            for (int src=ofsAfter; src<ofsAfter+delta; src++) {
                ofsDest = src-ofsAfter+mGapStart;
                for (int item=0; item<width; item++) {
                    val = data[(src*width)+item];
                    if (src >=marks[item]) val += marks[item+width];
                    if (ofsDest>=marks[item]) val -= marks[item+width];
                    data[(ofsDest*width)+item] = val;
                }
            }
        }

        mGapStart = position;
    }

}
