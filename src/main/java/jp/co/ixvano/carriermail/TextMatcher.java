/*
 * Provides static text checks on names: a regex match within the last five characters of a trimmed
 * name, lowercased prefix and substring tests, and a FilenameFilter built from a regex. The shared
 * pattern and logger are set once in the static initializer.
 */
package jp.co.ixvano.carriermail;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// 文字判定クラス
public class TextMatcher
{
    private static Pattern pattern;
    private static Logger logger;

    static {
        try {
            pattern = Pattern.compile(StringResolver.valueOf("",42));
            logger = LogFactory.getLogger(TextMatcher.class);
        } catch (PatternException ex) { }
    }

    // 末尾5文字からパターンマッチを取得
    public static String extractTrailingMatch(String name) {
        String matchedText = null;
        try {
            // name must be non-null, since trim would throw NullPointerException, which the
            // PatternException handler does not catch.
            String trimmedName = name.trim();
            // Names shorter than five characters after trimming yield null; e.g. " report.pdf "
            // becomes "report.pdf", "t.pdf" is searched, and the first match or null is returned.
            if (trimmedName.length()>=5) {
                String buf = trimmedName.substring(trimmedName.length()-5);
                logger.debug(new StringBuilder(StringDecoder.lastIndexOf(116,"")).append(buf).toString());
                Matcher matcher = pattern.matcher(buf);
                if (matcher.find()) matchedText = matcher.group();
            }
        } catch (PatternException e) {
            return null;
        }
        return matchedText;
    }

    // 特定の接頭辞で始まる、または特定の文字列を含むかの判定
    public static boolean isSpecialName(String name) {
        boolean flag = false;
        try {
            // The name is lowercased before both tests, and the result is true if either test
            // holds.
            if (name.toLowerCase().startsWith(StringDecoder.lastIndexOf(46,"")) ||
                    name.toLowerCase().contains(StringResolver.valueOf("",5))) {
                flag = true;
            }
        } catch (PatternException e) { }
        return flag;
    }

    // 特定の文字列を含むかの判定
    public static boolean containsKeyword(String name) {
        boolean flag = false;
        try {
            if (name.toLowerCase().contains(StringDecoder.lastIndexOf(1375,""))) {
                flag = true;
            }
        } catch (PatternException e) { }
        return flag;
    }

    // 正規表現に一致するファイル名のフィルタを生成
    public static FilenameFilter matchingFilter (final String regex) {
        FilenameFilter filter = null;
        try {
            filter = new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    boolean flag = false;
                    try {
                        // String.matches needs the whole file name to match and compiles regex on
                        // each call, so an invalid regex fails only when the filter is used.
                        flag = filename.matches(regex);
                    } catch (PatternException e) { }
                    return flag;
                }
            };
        } catch (PatternException e) { }
        return filter;
    }
}
