/*
 * Checks whether the device can open a particular kind of URL. canHandleUrl converts the text to
 * half-width and URL-encodes it, then appends it to a fixed prefix to build an intent. It asks
 * PackageManager which activities can handle that intent, and checks a system feature only when at
 * least one activity answers. isSupported runs the same check with an empty URL.
 */
package jp.co.ixvano.carriermail;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.util.List;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

/**
 * 検出共通ユーティリティ
 */
public class CarrierAppDetector {
    public static final DcmPrettyLog LOG = LogFactory.getLogger(StringResolver.valueOf("", 8));
    private static final boolean DEBUG = false;
    
    /**
     * 既定のURLを処理できるアプリがあるかを検出する。
     */
    public static boolean isSupported(Context context) {
        boolean result = false;
        try {
            // With an empty url the encoding step is skipped, so only the fixed prefix is parsed
            // as the URI.
            result = CarrierAppDetector.canHandleUrl(context, "");
        } catch (MailCheckException ex) {
        }
        return result;
    }

    /**
     * 特定のURL文字列があるかどうかを検出する。
     */
    public static boolean canHandleUrl(Context context, String url) {
        boolean result = false;
        // A null context or url returns false without querying PackageManager.
        if (context != null && url != null) {
            // 半角に無難に変換
            String encodedUrl = StringUtil.toHalfWidth(url);
            // URLエンコード
            if (!TextUtils.isEmpty(encodedUrl)) {
                try {
                    encodedUrl = java.net.URLEncoder.encode(encodedUrl, StringResolver.valueOf("", 48));
                } catch (UnsupportedEncodingException e) {
                    // If the charset is rejected, the warning is logged and the half-width text is
                    // used unencoded.
                    CarrierAppDetector.LOG.warn(e);
                }
            }

            // PackageManagerの取得
            final PackageManager pm = context.getPackageManager();
            if (pm != null) {
                final Intent intent = new Intent(StringDecoder.lastIndexOf(165, ""));
                intent.setData(Uri.parse(StringResolver.valueOf("", 19) + encodedUrl));
                final List<ResolveInfo> activities = pm.queryIntentActivities(intent, 0);
                // A null or empty activity list leaves the result false; otherwise
                // hasSystemFeature alone decides it.
                if ((activities != null) && (activities.size() > 0)) {
                    result = pm.hasSystemFeature(StringDecoder.lastIndexOf(3, ""));
                }
            }
        }
        return result;
    }
}
