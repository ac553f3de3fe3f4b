package jp.co.ixvano.carriermail;

import android.net.Uri;

import java.util.Locale;

/**
 * メールアドレス・電話番号の正規化と簡易チェック
 */
public final class AddressNormalizer {

    /** mailto: URI のクエリ項目 */
    public enum ParamKey {
        FIRST("subject"), SECOND("body");

        private final String name;

        ParamKey(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    private AddressNormalizer() {
    }

    /** 電話番号なら区切り文字を除き、メールアドレスなら前後の空白を除いて小文字にする */
    public static String normalize(String address) {
        if (address == null) {
            return null;
        }
        String s = address.trim();
        if (s.matches("[+0-9()\\- ]+")) {
            return s.replaceAll("[()\\- ]", "");
        }
        return s.toLowerCase(Locale.US);
    }

    /** 前後の空白と山括弧を除いたアドレス */
    public static String formatAddress(String address) {
        if (address == null) {
            return null;
        }
        String s = address.trim();
        int lt = s.lastIndexOf('<');
        int gt = s.lastIndexOf('>');
        if (lt >= 0 && gt > lt) {
            s = s.substring(lt + 1, gt).trim();
        }
        return s;
    }

    public static boolean isEmail(String text) {
        return text != null && text.indexOf('@') > 0;
    }

    /** ローカル部とドメイン部を持ち、空白を含まないアドレスか */
    public static boolean isValidAddress(String address) {
        if (address == null) {
            return false;
        }
        int at = address.lastIndexOf('@');
        return at > 0 && at < address.length() - 1 && at <= 64 && address.length() <= 254
                && address.indexOf('@') == at && !address.matches(".*\\s.*")
                && !address.substring(at + 1).startsWith(".") && !address.endsWith(".");
    }

    /** フォルダ名として使える（空でなく区切り文字を含まない）か */
    public static boolean isValid(String name) {
        return name != null && name.trim().length() > 0 && name.indexOf('/') < 0 && name.indexOf('\\') < 0;
    }

    /** mailto: URI から項目の値を取り出す。無ければ defaultValue */
    public static String extractParam(String uriText, ParamKey key, String defaultValue) {
        if (uriText == null) {
            return defaultValue;
        }
        int q = uriText.indexOf('?');
        if (q < 0) {
            return defaultValue;
        }
        for (String pair : uriText.substring(q + 1).split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            if (name.equalsIgnoreCase(key.getName())) {
                return eq < 0 ? "" : Uri.decode(pair.substring(eq + 1));
            }
        }
        return defaultValue;
    }
}
