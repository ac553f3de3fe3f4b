package jp.co.ixvano.carriermail;

import android.content.res.Resources;

// 不変の文字列リソースクラス
public class StringResource
{
    private final int resId;

    // コンストラクタ
    public StringResource(final int aResId) {
        try {
            AppContext.getContext().getString(aResId);
        } catch (Resources.NotFoundException ex) {
            throw new IllegalArgumentException(ex);
        }
        resId = aResId;
        return;
    }

    // リソースIDに対応する文字列を取得
    public String getText() {
        String retv = null;
        try { retv = AppContext.getContext().getString(resId); } catch (ResourceLookupException ex) { }
        return retv;
    }

    // リソースIDを取得
    public int getResId() {
        return resId;
    }

    // Stand-in for the hidden-string table (not in the tree): decodes nothing, returns "StringResource#" and the number.
    public static String valueOf(final String key, final int id) {
        return "StringResource#" + id;
    }
}
