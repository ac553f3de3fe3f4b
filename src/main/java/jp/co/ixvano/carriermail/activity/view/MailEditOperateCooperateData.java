/*
 * A LinearLayout row for one app entry that carries a package name and an activity name. The owner
 * fills both with the setters after inflation and reads them back when the row is clicked.
 */
package jp.co.ixvano.carriermail.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import jp.co.ixvano.carriermail.SyncException2;

/**
 * 連携アプリケーションの個別項目データ.
 * パッケージ名とアクティビティ名
 *
 */
public class MailEditOperateCooperateData extends LinearLayout {

    /** パッケージ名. */
    public String packageName;

    /** アクティビティ名. */
    public String activityName;

    /**
     * コンストラクタ.
     * <BR/><I>LayoutInflater</I>から呼び出された場合に<I>XML</I>の属性を解析して処理する.
     *
     * @param context このオブジェクトが動作するコンテキスト.
     * @param attrs   <I>XML</I>要素で設定された属性集合.
     */
    public MailEditOperateCooperateData(Context context, AttributeSet attrs) {
        // Only the XML constructor is declared, so rows come from inflating a layout. Both names
        // stay null until their setters run.
        super(context, attrs);
    }

    /**
     * パッケージ名を設定する.
     * @param packageName パッケージ名.
     */
    public void setPackageName(String packageName) {
        try {
            this.packageName = packageName;
        } catch (SyncException2 e) {
        }
    }

    /**
     * アクティビティ名を設定する.
     * @param activityName アクティビティ名
     */
    public void setActivityName(String activityName) {
        try {
            this.activityName = activityName;
        } catch (SyncException2 e) {
        }
    }

    /**
     * パッケージ名を取得する.
     * @return パッケージ名
     */
    public String getPackageName() {
        // Returns null if setPackageName was never called. The click handler passes that value on
        // unchanged.
        return packageName;
    }

    /**
     * アクティビティ名を取得する.
     * @return アクティビティ名
     */
    public String getActivityName() {
        // Returns null if setActivityName was never called.
        return activityName;
    }
}
