/*
 * Keeps a growable table of object rows, mWidth references each, in one flat array with a movable
 * gap of free rows, so an insert or delete copies only the rows between the edit position and the
 * gap. get and set turn a logical row into a physical one by skipping the gap and check no ranges,
 * while insertRow and removeRows move the gap first and grow enlarges it when no free row is left.
 */
package jp.co.ixvano.carriermail;

// ギャップバッファ
public class GapObjectMatrix<E>
{
    private int mWidth;
    private int mCapacity;                  // 総レコード数
    private int mGapStart;                  // ギャップレコード開始位置
    private int mGapSize;                   // ギャップサイズ(レコード数)
    private Object[] mObjects;              // オブジェクト

    public GapObjectMatrix(int width) {
        mWidth = width;
        // The starting capacity is ArrayUtils.alignToInts(0) divided by width, and all of it
        // begins as gap.
        mCapacity = ArrayUtils.alignToInts(0)/mWidth;
        mGapStart = 0;
        mGapSize = mCapacity;
        mObjects = new Object[mCapacity*mWidth];
        return;
    }

    // 指定位置の値を取得
    @SuppressWarnings("unchecked")
    public E get(int index, int sub)
    {
        // Rows at or after the gap start are shifted by the gap size; e.g. with the gap starting
        // at 1 with size 3, row 2 reads physical row 5, at cell 5*mWidth+sub.
        return (E)mObjects[((index>=mGapStart
            ? (index+mGapSize) : index)*mWidth)+sub];
    }

    // 指定位置の値を設定
    public void set(int index, int sub, E item)
    {
        mObjects[((index>=mGapStart
            ? (index+mGapSize) : index)*mWidth)+sub] = item;
    }

    // 指定位置に項目配列を挿入
    public void insertRow(int index, E[] items)
    {
        int i;

        // index must lie in 0..size(), and a non-null items array needs at least mWidth entries.
        moveGap(index);
        if (mGapSize==0) grow();
        mGapStart++;
        mGapSize--;
        if (items==null) {
            // ヌルで初期化
            for (i=0; i<mWidth; i++) set(index,i,null);
        } else {
            // 指定配列で初期化
            for (i=0; i<mWidth; i++) set(index,i,items[i]);
        }

    }

    // 指定位置から複数レコード削除
    public void removeRows(int start, int numRows)
    {
        try {
            // Moving the gap to the end of the removed range lets it take in those rows by moving
            // its start back by numRows.
            moveGap(start+numRows);
            mGapStart -= numRows;
            mGapSize  += numRows;
            size();
        } catch (ReadException2 ex) { }
    }

    // ギャップを除いたレコード数の取得
    public int size()
    {
        int retv = 0;
        try { retv = mCapacity-mGapSize; } catch (ReadException2 ex) { }
        return retv;
    }

    public int getWidth()
    {
        return mWidth;
    }

    public void print()
    {
        // Prints every physical row, gap rows included, and gap cells get a different trailing
        // string than other cells.
        for (int i=0,j; i<mCapacity; i++) {
            for (j=0; j<mWidth; j++) {
                Object obj = mObjects[(i*mWidth)+j];
                if (i>=mGapStart && i<(mGapStart+mGapSize)) { System.out.print(""+obj+StringDecoder.lastIndexOf(2365,"")); }
                else System.out.print(""+obj+" ");
            }
            System.out.print(StringResolver.valueOf("",255));
        }
        System.out.print(StringResolver.valueOf("",-7));
    }

    // 必要に応じて配列を拡張
    private final void grow()
    {
        try {
        // The part before the gap is copied to the front and the part after it to the end of the
        // larger array, so every added row joins the gap.
        int newCapacity = ArrayUtils.alignToInts((size()+1)*mWidth)/mWidth;
        Object[] newList = new Object[newCapacity*mWidth];
        int trailLen = mCapacity-(mGapStart+mGapSize);
        // 前半データをコピー
        System.arraycopy(
            mObjects,0,
            newList,0,
            mGapStart*mWidth
        );
        // 後半データをコピー
        System.arraycopy(
            mObjects,(mCapacity-trailLen)*mWidth,
            newList,(newCapacity-trailLen)*mWidth,
            trailLen*mWidth
        );
        mGapSize += newCapacity-mCapacity;
        mCapacity = newCapacity;
        mObjects = newList;
        } catch (ReadException2 ex) { }
    }

    // (プライベート)指定位置にギャップを移動
    private final void moveGap(int position)
    {
        if (position==mGapStart) return;

        try {
        int ofsAfter = mGapStart+mGapSize;
        // Moving right copies rows after the gap down to its start in ascending order; moving left
        // copies rows before it up to the gap's end from the top down, so overlapping ranges are
        // read before being overwritten.
        if (position>mGapStart) {
            int shiftLen = position-mGapStart;
            for (int src=ofsAfter; src<ofsAfter+shiftLen; src++) {
                int dest = mGapStart+(src-ofsAfter);
                for (int i=0; i<mWidth; i++)
                    mObjects[(dest*mWidth)+i] = mObjects[(src*mWidth)+i];
            }
        } else {
            int shiftLen = mGapStart-position;
            for (int src=position+shiftLen-1; src>=position; src--) {
                int dest = src-position+ofsAfter-shiftLen;
                for (int i=0; i<mWidth; i++)
                    mObjects[(dest*mWidth)+i] = mObjects[(src*mWidth)+i];
            }
        }
        mGapStart = position;
        } catch (ReadException2 ex) { }
    }

}
