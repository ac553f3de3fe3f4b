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

    /**
     * ストリームの残りを charset の文字列として読む（扱えない charset なら端末の既定の charset）。読めなければ MailException2
     */
    public static String read(java.io.InputStream in, String charset) {
        java.nio.charset.Charset cs;
        try {
            cs = java.nio.charset.Charset.forName(charset);
        } catch (IllegalArgumentException e) {
            cs = java.nio.charset.Charset.defaultCharset();
        }
        try {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), cs);
        } catch (java.io.IOException e) {
            throw new MailException2();
        }
    }

    /** 本文の S/MIME 上の種別 */
    public enum CryptoResult {
        ENCRYPTED, SIGNED, PLAIN
    }

    /**
     * 文字列を charset で表せる形にして返す（Codec の文字列変換。HtmlCompose の入力フィルタが打たれた文字に ClipboardFilter.codec で使う）。
     * 扱えない charset なら AuthException6
     */
    public static String transform(String data, String charset, boolean encode, boolean strict) {
        if (data == null) {
            return null;
        }
        try {
            return new String(data.getBytes(charset), charset);
        } catch (java.io.UnsupportedEncodingException | RuntimeException e) {
            throw new AuthException6();
        }
    }

    /** Codec のバイト列変換: 変換の要らないバイト列の複製 */
    public static byte[] transformBytes(byte[] data) {
        return data == null ? null : data.clone();
    }

    /**
     * メールのバイト列をヘッダの文字列にする（折り返しを戻す）。headerOnly なら最初の空行まで。
     * ヘッダが無ければ AuthException6
     */
    public static String decode(byte[] data, boolean headerOnly) {
        String text = new String(data, java.nio.charset.StandardCharsets.ISO_8859_1);
        int end = text.indexOf("\r\n\r\n");
        if (end < 0) {
            end = text.indexOf("\n\n");
        }
        if (end < 0 && headerOnly) {
            throw new AuthException6();
        }
        if (headerOnly) {
            text = text.substring(0, end);
        }
        return text.replaceAll("\r?\n[ \t]+", " ");
    }

    /**
     * ヘッダの Content-Type から本文の種別を返す: application/pkcs7-mime は暗号化（smime-type=signed-data なら署名）、
     * multipart/signed は署名、それ以外は平文。strict なら Content-Type の無いものを AuthException6 とする
     */
    public static CryptoResult isValidUserName(String headers, String body, boolean strict) {
        java.util.regex.Matcher m = java.util.regex.Pattern
                .compile("(?im)^content-type:\\s*([^\r\n]*)").matcher(headers == null ? "" : headers);
        if (!m.find()) {
            if (strict) {
                throw new AuthException6();
            }
            return CryptoResult.PLAIN;
        }
        String type = m.group(1).toLowerCase(Locale.US);
        if (type.startsWith("multipart/signed") || type.contains("signed-data")) {
            return CryptoResult.SIGNED;
        }
        if (type.startsWith("application/pkcs7-mime") || type.startsWith("application/x-pkcs7-mime")) {
            return CryptoResult.ENCRYPTED;
        }
        return CryptoResult.PLAIN;
    }
}
