/*
 * ListView whose checked-item count can come from an external IndexProvider instead of the list's
 * own choice state.
 */
package jp.co.ixvano.carriermail.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import jp.co.ixvano.carriermail.DecodeException;
import jp.co.ixvano.carriermail.IndexProvider;

/**
 * {@link #setCheckedCountProvider(IndexProvider)} で設定された {@link IndexProvider#getIndex()} から
 * チェック数を取得できる ListView です。-1 の場合は標準のチェック数を返します。
 */
public class AddressListView extends ListView {
    private IndexProvider checkedCountProvider = null;

    public AddressListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCheckedCountProvider(IndexProvider provider) {
        try {
            checkedCountProvider = provider;
        } catch (DecodeException e) {
            // 無視
        }
    }

    @Override
    public int getCheckedItemCount() {
        // With no provider, or a provider value of -1, the count falls back to ListView's own. For
        // example, a provider returning 3 gives 3, one returning -1 gives super's count, and any
        // other negative value is returned as is.
        int retcd = -1;
        if (checkedCountProvider != null) {
            retcd = checkedCountProvider.getIndex();
        }
        if (retcd == -1) {
            retcd = super.getCheckedItemCount();
        }
        return retcd;
    }
}
