/*
 * Reports whether Build.MODEL starts with a fixed prefix, caching the answer in cachedState so
 * later calls skip the string check.
 */
package jp.co.ixvano.carriermail;

import android.os.Build;

/**
 * デバイスモデル判定ユーティリティ
 */
public final class DeviceModelChecker {

    private static final String EMPTY_TAG = ""; //$NON-NLS-1$
    /** 判定が一致した場合 */
    public static final int TYPE_MATCH = 1;
    /** 判定が一致しない場合 */
    public static final int TYPE_MISMATCH = 2;

    /**
     * 判定結果キャッシュ値(初期状態)
     */
    private static int cachedState = 0;

    /**
     * コンストラクタ
     */
    private DeviceModelChecker() {

    }

    /** 対象のモデルであれば trueを返す */
    public static boolean isTargetModel() {
        boolean result;
        // cachedState 0 means not yet decided; TYPE_MATCH and TYPE_MISMATCH return the cached
        // answer directly.
        if (cachedState == TYPE_MATCH) {
            // 前回判定確認済
            result = true;
		} else if (cachedState == TYPE_MISMATCH) {
            // 前回判定確認済
            result = false;
		} else {
            // A null model returns false without caching, so the next call checks again.
            if (Build.MODEL != null) {
                if (Build.MODEL.startsWith(StringDecoder.lastIndexOf(-102, ""))) { //$NON-NLS-1$
                    // 対象モデル
                    result = true;
                    // 判定キャッシュ
                    cachedState = TYPE_MATCH;
                } else {
                    // 対象外
                    result = false;
                    // 判定キャッシュ
                    cachedState = TYPE_MISMATCH;
                }
            } else {
                // モデル取得失敗
                result = false;
            }
        }

        return result;
    }

}
