/*
 * Builds file names that do not yet exist in a folder, after stripping every match of a fixed
 * regex from the requested name.
 */
package jp.co.ixvano.carriermail;

import java.io.File;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UniqueFileNames
{
    private static Pattern pattern;
    private static Random random;
    private static final String EMPTY = "";

    static {
        try {
            pattern = Pattern.compile(StringDecoder.lastIndexOf(-22,""));
            random  = new Random(System.currentTimeMillis());
        } catch (UniqueNameException ex) { }
    }

    // パターンに一致する文字列を除去
    public static String removeMatches(String filename) {
        String retv = null;

        if (filename==null) {
             retv = null;
        } else {
            Matcher plainMatcher = pattern.matcher(filename);
            // All matches are removed; a name without matches comes back as is, and null stays
            // null.
            if (plainMatcher.find()) retv = plainMatcher.replaceAll(EMPTY);
            else retv = filename;
        }

        return retv;
    }

    // パターンに一致する文字列の有無
    public static boolean containsMatch(String filename) {
        boolean retv = false;

        if (filename!=null) {
            try { retv = pattern.matcher(filename).find(); } catch (UniqueNameException ex) { }
        }

        return retv;
    }

    // フォルダ内で重複しないよう番号を付けたファイル名を生成
    public static String uniqueFileName(final String originalFile, final File parentDir, final String prefix) {
        int counter = 1;
        String retv = removeMatches(originalFile);

        // The stripped name is returned unchanged when no file of that name exists in parentDir.
        if (new File(parentDir, retv).exists()) {
            boolean isFound = false;
            int multiple = 1;

            String fileName = FileNameUtil.getBaseName(retv)+prefix;
            String extension = FileNameUtil.getExtension(retv);

            // multiple runs 1, 10 and so on to 100000000, with ten tries each, so at most 90
            // candidates are checked before null is returned. After a collision the counter grows
            // by a random step from 1 to multiple; e.g. the first ten tries use counters 1 to 10,
            // after which steps reach up to 10.
            for (;multiple<1e9; multiple*=10) {
                for (int i=0; i<10; i++) {
                    retv = fileName+counter+FileNameUtil.EXTENSION_SEPARATOR+extension;

                    if (new File(parentDir, retv).exists()) counter+=random.nextInt(multiple)+1;
                    else {
                        isFound = true;
                        break;
                    }
                }
                if (isFound) break;
            }
            if (!isFound) retv = null;
        }

        return retv;
    }
}
