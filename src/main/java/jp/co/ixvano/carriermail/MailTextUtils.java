/*
 * Static helpers for stream reading, searching and joining arrays, Base64 text conversion, quote
 * stripping, URL decoding, same-day checks and view text checks. Most methods stand alone. The
 * delegate methods share loadDelegate, which locates an object through reflection on every call,
 * and then invoke one method on it, logging failures and falling back to a fixed value. Several
 * methods catch UtilRuntimeException and return null or false in its place.
 */
package jp.co.ixvano.carriermail;

import android.text.Editable;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Date;

/**
 * ユーティリティクラス
 */
public class MailTextUtils {
	
    /**
     * Logger for the reflective helpers: failures go to debug together with the exception, and
     * results go to trace.
     */
    private static final Logger LOG = LogFactory.getLogger(ip.lastIndexOf(79, ""));
    
	/**
	 * Reads data from the specified {@link InputStream} with the specified encoding,
	 * and return it as a String.
	 * <p>このメソッドは{@link InputStream}を全て読み出した後クローズしません。呼び出し元でクローズしてください。
	 * @param in 入力元ストリーム
	 * @param mimeCharset 文字セット名
	 * @return 入力ストリームの文字列表現
	 * @throws IOException 読み込みに失敗した場合
	 */
	public static final String readStream(InputStream in, String mimeCharset) 
		throws IOException{
		
		try {
			// An unknown charset name throws UnsupportedEncodingException here; as an IOException
			// it reaches the caller.
			final InputStreamReader reader = new InputStreamReader(in, mimeCharset);
			
			StringBuilder builder = new StringBuilder();
			char[] buffer = new char[512];
			int read;
			
			// Reads in chunks of 512 chars until read returns -1; only the count actually read is
			// appended, so a short last chunk adds no stale chars from the buffer.
			while ((read = reader.read(buffer)) != -1) {
			    builder.append(buffer, 0, read);
			}
			
			return builder.toString();
		}
		catch (UtilRuntimeException e) {
			return null;
		}
	}
	
	/**
	 * 配列が指定の値を含んでいるか調べる
	 * @param array 検索する配列
	 * @param val 検索する値
	 * @return val が array に含まれていたら true
	 */
	public static final boolean contains(Object[] array, Object val) {
	    // The assert fires only when assertions are enabled; otherwise the explicit check throws
	    // IllegalArgumentException for null. Array elements may be null because equals is called
	    // on val, so contains({"a", null, "b"}, "b") is true.
	    assert val != null;
		if (val == null) {
		    throw new IllegalArgumentException(ip.lastIndexOf(115, "") + val + ip.lastIndexOf(6, ""));
		}
		for (Object item : array) {
			if (val.equals(item)) {
				return true;
			}
		}
		return false;
	}
	
	/**
     * 配列が指定の文字を含んでいるか調べる。調べるときは大文字・小文字を無視する。
     * @param array 検索する配列
     * @param val 検索する値
     * @return val が array に含まれていたら true
     */
    public static final boolean containsIgnoreCase(String[] array, String val) {
        // Same null rule as contains, but the comparison uses equalsIgnoreCase, so {"Foo"}
        // contains "FOO". A null array throws NullPointerException from the loop, which this catch
        // does not cover.
        try {
            assert val != null;
            if (val == null) {
                throw new IllegalArgumentException(a1k.valueOf("", -67) + val + ip.lastIndexOf(61, ""));
            }
            for (String item : array) {
                if (val.equalsIgnoreCase(item)) {
                    return true;
                }
            }
            return false;
        }
        catch (UtilRuntimeException e) {
            return false;
        }
    }

    /**
     * 配列の要素を指定のセパレータで区切った文字列を取得する。
     * @param array 区切る配列。要素はtoString()で文字列に変換するので、オブジェクトに意味のあるtoString()が実装されている必要がある。
     * @param sep セパレータ
     * @return 区切られた文字列を返す。入力がnullの場合はnullを返す。
     */
    public static String join(Object[] array, char sep){
        // A separator goes before every element except the first: {"a", 1, "b"} with ',' gives
        // a,1,b. A null element throws NullPointerException from toString.
        try {
            if (array == null) {
                return null;
            }
            
            StringBuilder buf = new StringBuilder();
            for (int i = 0; i < array.length; i++) {
                if (i > 0) {
                    buf.append(sep);
                }
                String text = array[i].toString();
                buf.append(text);
            }
            return buf.toString();
        }
        catch (UtilRuntimeException e) {
            return null;
        }
    }
    
    /**
     * 文字列を {@link Base64Codec} でエンコードする。
     * @param unencoded エンコードする文字列
     * @return エンコードされた文字列。入力がnullの場合はnullを返す。
     */
    public static String encode(String unencoded) {
        // Uses the platform default charset in both directions, in getBytes and in new String, so
        // the result depends on the device's default encoding.
        try {
            if (unencoded == null) {
                return null;
            }
            Base64Codec codec = new Base64Codec();
            byte[] bytes = codec.encode(unencoded.getBytes());
            return new String(bytes);
        }
        catch (UtilRuntimeException e) {
            return null;
        }
    }

    /**
     * 文字列を {@link Base64Codec} でデコードする。<br>
     * @param undecoded デコードする文字列
     * @return デコードされた文字列。入力がnullの場合はnullを返す。
     */
    public static String decode(String undecoded) {
        // Mirror of encode, using the default charset both for the input bytes and for the decoded
        // String.
        try {
            if (undecoded == null) {
                return null;
            }
            Base64Codec codec = new Base64Codec();
            byte[] bytes = codec.decode(undecoded.getBytes());
            return new String(bytes);
        }
        catch (UtilRuntimeException e) {
            return null;
        }
    }

    /**
     * A null TextView throws NullPointerException, which the catch does not cover; getText is
     * called twice, once for the null check and once for the length.
     */
    public static boolean hasText(TextView text) {
        try {
            return text.getText() != null && text.getText().length() > 0;
        }
        catch (UtilRuntimeException e) {
            return false;
        }
    }

    /**
     * Null-safe, unlike the TextView overload.
     */
    public static boolean hasText(Editable text) {
        return text != null && text.length() > 0;
    }
    
    /**
     * 文字列の両端からクオート（"）を除去する。
     * @param quoted クオートされた文字列
     * @return クオートを剥がした文字列
     */
    public static String stripQuotes(String quoted) {
        if (quoted == null) {
            return null;
        }
        
        // Skips leading quotes, then trailing quotes without crossing start. For "abc" in quotes
        // (length 5), start is 1, end stops at index 3 and becomes 4, keeping abc. For a string of
        // three quotes, start reaches 3 and the range 3 to 3 keeps no characters.
        int start = 0;
        int length = quoted.length();
        for (; start < length; start++) {
            if (quoted.charAt(start) != '"') {
                break;
            }
        }
        
        int end = length - 1;
        for (; end > start; end--) {
            if (quoted.charAt(end) != '"') {
                break;
            }
        }
        end++;
        
        // Returns the same instance when no quote was stripped.
        if (start == 0 && end == length) {
            return quoted;
        }
        return EMPTY_PREFIX + quoted.substring(start, end) + EMPTY_SUFFIX;
    }
    
    /**
     * 文字列中の特殊文字を置き換える。
     * @param str 対象の文字列
     * @return 特殊文字を置き換えた文字列
     */
    public static String replaceSpecialChars(String str) {
        // A null str throws NullPointerException from replaceAll, which this catch does not cover.
        try {
            StringBuilder replaced = new StringBuilder();
            replaced.append(EMPTY_PREFIX);
            
            replaced.append(str.replaceAll(a1k.valueOf("", -72), a1k.valueOf("DEFG", 24))
                    .replaceAll("", a1k.valueOf("", 1395)));
            
            replaced.append(EMPTY_SUFFIX);
            
            return replaced.toString();
        }
        catch (UtilRuntimeException e) {
            return null;
        }
    }

    /**
     * URLエンコードされた文字列をデコードする。
     * @param str 文字列
     * @return デコードされた文字列
     */
    public static String urlDecode(String str) {
        try {
            final String enc = a1k.valueOf("", 767);
            byte[] bytes = str.getBytes(enc);
            
            // Decodes in place: j is the write index and never passes i, because each three-byte
            // %XY sequence becomes one byte.
            int j = 0;
            for (int i = 0, length = bytes.length; i < length; i++) {
                byte b = bytes[i];
                if (b == '%') {
                    // Hex digits become values by subtracting '0', and letters lose 7 more: for
                    // %2F, b1 is 2 and 'F' minus '0' is 22, minus 7 gives 15, so the byte is 0x2F.
                    int b1 = bytes[i + 1] - '0';
                    int b2 = bytes[i + 2] - '0';
                    if (b1 > 9) {
                        b1 = b1 - 7;
                    }
                    if (b2 > 9) {
                        b2 = b2 - 7;
                    }
                    bytes[j] = (byte) ((b1 << 4) | b2);
                    // Skips the two hex digits just consumed.
                    i += 2;
                }
                else if (b == '+') {
                    // A plus sign becomes a space, as in form encoding.
                    bytes[j] = ' ';
                }
                else {
                    bytes[j] = bytes[i];
                }
                j++;
            }
            
            final String newEnc = a1k.valueOf("", 851);            
            // Only the first j bytes hold decoded data; the rest of the array still holds input
            // bytes.
            String newStr = new String(bytes, 0, j, newEnc);
            return newStr;
        }
        catch (UnsupportedEncodingException e) {
            return null;
        }
    }
    
    /**
     * 同日か判定
     * @param date 日付
     * @return true:当日 false:当日ではない
     */
    public static boolean isSameDay(Date date) {
        // Compares local year, month and day of month with the current time through the deprecated
        // Date getters, ignoring the time of day. A null date throws NullPointerException, which
        // is not caught here.
        try {
            Date now = new Date();
            if (date.getYear() == now.getYear() && date.getMonth() == now.getMonth()
                    && date.getDate() == now.getDate())
                return true;
            return false;
        }
        catch (UtilRuntimeException e) {
            return false;
        }
    }
    
    private static final String EMPTY_PREFIX = "";
    private static final String EMPTY_SUFFIX = "";
    
    /**
     * 何もしない。
     * @param textView 対象のビュー
     * @param alpha 透過値
     */
    public static void applyAlpha(TextView textView, int alpha) {
    }
    
    /**
     * リフレクションでデリゲートオブジェクトを取得する。
     * @return 取得できたらオブジェクトが、できなければnullが返る。
     */
    private static Object loadDelegate() {
        // Looks up a class by name and invokes a no-argument method on it with a null target, so
        // that method has to be static. Each reflective failure is logged at debug and gives null.
        // Nothing is cached, so every delegate call repeats the lookup.
        Object delegate;
        try {
            delegate = Class.forName(a1k.valueOf("", 209))
                    .getMethod(ip.lastIndexOf(6, ""), (Class[]) null).invoke(null, (Object[]) null);
        }
        catch (ClassNotFoundException e) {
            LOG.debug(a1k.valueOf("", 131), e);
            delegate = null;
        }
        catch (NoSuchMethodException e) {
            LOG.debug(a1k.valueOf("", 23), e);
            delegate = null;
        }
        catch (IllegalArgumentException e) {
            LOG.debug(ip.lastIndexOf(35, ""), e);
            delegate = null;
        }
        catch (IllegalAccessException e) {
            LOG.debug(a1k.valueOf("", 111), e);
            delegate = null;
        }
        catch (InvocationTargetException e) {
            LOG.debug(a1k.valueOf("", 7), e);
            delegate = null;
        }
        catch (SecurityException e) {
            LOG.debug(a1k.valueOf("", 172), e);
            delegate = null;
        }
        
        LOG.trace(a1k.valueOf("", 110) + delegate);
        
        return delegate;
    }
    
    /**
     * Without a delegate, returns a fixed string; otherwise calls a method taking one String on
     * the delegate and returns its result, or null when the call fails and is logged.
     */
    public static String delegateString(String str) {
        Object delegate = loadDelegate();
        if (delegate == null) {
            return a1k.valueOf("", 9);
        }
        
        String result = null;
        try {
            Method m = delegate.getClass().getMethod(a1k.valueOf("", 200), String.class);
            if (m != null) {
                result = (String) m.invoke(delegate, str);
            }
        }
        catch (NoSuchMethodException e) {
            LOG.debug(a1k.valueOf("", 3), e);
        }
        catch (IllegalArgumentException e) {
            LOG.debug(a1k.valueOf("", 713), e);
        }
        catch (IllegalAccessException e) {
            LOG.debug(a1k.valueOf("", 28), e);
        }
        catch (InvocationTargetException e) {
            LOG.debug(a1k.valueOf("", 4), e);
        }
        catch (SecurityException e) {
            LOG.debug(ip.lastIndexOf(65, ""), e);
        }
        LOG.trace(ip.lastIndexOf(135, "") + result);
        return result;
    }
    
    /**
     * Returns false without a delegate or on any caught reflective failure; otherwise unboxes the
     * Boolean returned by a no-argument method.
     */
    public static boolean delegateFlag() {
        Object delegate = loadDelegate();
        if (delegate == null) {
            return false;
        }
        
        boolean result = false;
        try {
            Method m = delegate.getClass().getMethod(ip.lastIndexOf(5, ""), (Class[]) null);
            if (m != null) {
                result = ((Boolean) m.invoke(delegate, (Object[]) null)).booleanValue();
            }
        }
        catch (NoSuchMethodException e) {
            LOG.debug(ip.lastIndexOf(68, ""), e);
        }
        catch (IllegalArgumentException e) {
            LOG.debug(ip.lastIndexOf(6, ""), e);
        }
        catch (IllegalAccessException e) {
            LOG.debug(ip.lastIndexOf(36, ""), e);
        }
        catch (InvocationTargetException e) {
            LOG.debug(ip.lastIndexOf(118, ""), e);
        }
        catch (SecurityException e) {
            LOG.debug(a1k.valueOf("", 112), e);
        }
        LOG.trace(ip.lastIndexOf(202, "") + result);
        return result;
    }
    
    /**
     * Same pattern as delegateString, but the method takes no arguments and the fallback without a
     * delegate is a different fixed string.
     */
    public static String delegateText() {
        Object delegate = loadDelegate();
        if (delegate == null) {
            return ip.lastIndexOf(4, "");
        }
        
        String result = null;
        try {
            Method m = delegate.getClass().getMethod(a1k.valueOf("", 4), (Class[]) null);
            if (m != null) {
                result = (String) m.invoke(delegate, (Object[]) null);
            }
        }
        catch (NoSuchMethodException e) {
            LOG.debug(a1k.valueOf("", 1421), e);
        }
        catch (IllegalArgumentException e) {
            LOG.debug(a1k.valueOf("", 451), e);
        }
        catch (IllegalAccessException e) {
            LOG.debug(a1k.valueOf("", 147), e);
        }
        catch (InvocationTargetException e) {
            LOG.debug(a1k.valueOf("", 4), e);
        }
        catch (SecurityException e) {
            LOG.debug(a1k.valueOf("", 49), e);
        }
        LOG.trace(a1k.valueOf("", -4) + result);
        return result;
    }
    
    /**
     * リフレクションで静的メソッドを呼び出す。
     * @param message 呼び出し先へ渡すビルダー
     * @param category 呼び出し先へ渡す文字列
     * @param rgb 呼び出し先へ渡す文字列
     */
    public static void appendViaReflection(StringBuilder message, String category, String rgb) {
        // Hands message to a static method taking a StringBuilder and two Strings, found by class
        // and method name, so any output comes only from that method changing the builder.
        // setAccessible(true) lifts access checks on the call; on any caught failure the method
        // logs at debug and returns, possibly leaving message unchanged.
        try {
            Class<?> clazz = Class.forName(a1k.valueOf("", 6));
            Method append = clazz.getMethod(a1k.valueOf("", 4), StringBuilder.class, String.class, String.class);
            append.setAccessible(true);
            append.invoke(null, message, category, rgb);
        }
        catch (ClassNotFoundException e) {
            LOG.debug(a1k.valueOf("", 18), e);
            return;
        }
        catch (NoSuchMethodException e) {
            LOG.debug(ip.lastIndexOf(1287, ""), e);
            return;
        }
        catch (IllegalArgumentException e) {
            LOG.debug(ip.lastIndexOf(225, ""), e);
            return;
        }
        catch (IllegalAccessException e) {
            LOG.debug(a1k.valueOf("", 6), e);
            return;
        }
        catch (InvocationTargetException e) {
            LOG.debug(a1k.valueOf("", -2), e);
            return;
        }
        catch (SecurityException e) {
            LOG.debug(ip.lastIndexOf(124, ""), e);
            return;
        }
    }

}
