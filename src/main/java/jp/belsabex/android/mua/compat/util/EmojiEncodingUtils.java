/*
 * Converts text between two encodings of the same set of pictographs, one held in surrogate pairs
 * and one held in single chars in the range U+E63E to U+E757. toCarrierEmojiString scans the input
 * for surrogate pairs and turns each pair found in its tables into one char. toUnicodeEmojiString
 * reverses this by expanding each single char found in its table into a two-char pair.
 * isCarrierEmoji tests whether a char falls in the single-char ranges.
 * getLengthUnicodeEmojiCountFromCarrierEmojiString uses that test to find how many chars fit a
 * width limit where such chars count double. All methods are static and stateless, and the only
 * state shared between them is the set of values written into their switch tables.
 */
package jp.belsabex.android.mua.compat.util;

/**
 * キャリア絵文字の変換を行うヘルパ。
 *
 */
public class EmojiEncodingUtils {

    /**
     * The private constructor stops instances from being made, so the class is used only through
     * its static methods. None of the methods read or write fields, so calls from any thread need
     * no ordering between them.
     */
    private EmojiEncodingUtils() {}

    /**
     * Unicode符号を元にキャリア絵文字へ変換する。
     * @param unicodeEmojiString 変換元文字列。
     * @return キャリア絵文字へ変換した文字列。
     */
    public static String toCarrierEmojiString(String unicodeEmojiString) {
        // A null input comes back as null and an empty input comes back as the same empty string,
        // so callers can pass values straight through without a check of their own.
        if(unicodeEmojiString == null || unicodeEmojiString.length() == 0) {
            return unicodeEmojiString;
        }

        int codePointCount = unicodeEmojiString.codePointCount(0, unicodeEmojiString.length());
        if(codePointCount == 0) {
            return unicodeEmojiString;
        }

        // toCharArray returns a fresh array, so the loop below can overwrite it in place without
        // touching the caller's immutable String. The array is used as both source and
        // destination: i is the read position and index is the write position.
        char[] chars = unicodeEmojiString.toCharArray();

        // 変換結果は元の配列に前から詰めて書き込む。
        int i = 0;
        // index is the write position and also the final output length. Each pass writes at most
        // as many chars as it reads, so index never passes i and no unread char is overwritten.
        // This is what makes the in-place rewrite correct.
        int index = 0;
        // targetLength is fixed at the input length. Output can only shrink (two chars become one
        // on a match), so reads never go past the data held in the array.
        int targetLength = chars.length;
        // Each pass consumes either one char (a non-pair) or two chars (a surrogate pair, whether
        // or not it is mapped), so i moves forward every time and the loop ends after at most
        // targetLength passes.
        while(i < targetLength) {
            //サロゲートペア以外の場合を先に。
            if(!(targetLength - i >= 2 && Character.isSurrogatePair(chars[i], chars[i+1]))) {
                chars[index++] = chars[i++];
                continue;
            }

            // replaced starts as true so each matching case only has to write its char. Only the
            // default branches and the final else clear it, which sends the pair to the
            // copy-through path below.
            boolean replaced = true;
            if(chars[i] == '\uDBB8') {
                switch (chars[i+1]) {
                    case '\uDC00':  chars[index++] = '\uE63E';  break;
                    case '\uDC01':  chars[index++] = '\uE63F';  break;
                    case '\uDC02':  chars[index++] = '\uE640';  break;
                    case '\uDC03':  chars[index++] = '\uE641';  break;
                    case '\uDC04':  chars[index++] = '\uE642';  break;
                    case '\uDC05':  chars[index++] = '\uE643';  break;
                    case '\uDC06':  chars[index++] = '\uE644';  break;
                    case '\uDC07':  chars[index++] = '\uE645';  break;
                    case '\uDC08':  chars[index++] = '\uE6B3';  break;
                    case '\uDC11':  chars[index++] = '\uE69C';  break;
                    case '\uDC12':  chars[index++] = '\uE69D';  break;
                    case '\uDC13':  chars[index++] = '\uE69E';  break;
                    case '\uDC14':  chars[index++] = '\uE69F';  break;
                    case '\uDC15':  chars[index++] = '\uE6A0';  break;
                    case '\uDC18':  chars[index++] = '\uE6B7';  break;
                    case '\uDC19':  chars[index++] = '\uE6B8';  break;
                    case '\uDC1A':  chars[index++] = '\uE6B9';  break;
                    case '\uDC1B':  chars[index++] = '\uE71C';  break;
                    case '\uDC1D':  chars[index++] = '\uE71F';  break;
                    case '\uDC2A':  chars[index++] = '\uE6BA';  break;
                    case '\uDC2B':  chars[index++] = '\uE646';  break;
                    case '\uDC2C':  chars[index++] = '\uE647';  break;
                    case '\uDC2D':  chars[index++] = '\uE648';  break;
                    case '\uDC2E':  chars[index++] = '\uE649';  break;
                    case '\uDC2F':  chars[index++] = '\uE64A';  break;
                    case '\uDC30':  chars[index++] = '\uE64B';  break;
                    case '\uDC31':  chars[index++] = '\uE64C';  break;
                    case '\uDC32':  chars[index++] = '\uE64D';  break;
                    case '\uDC33':  chars[index++] = '\uE64E';  break;
                    case '\uDC34':  chars[index++] = '\uE64F';  break;
                    case '\uDC35':  chars[index++] = '\uE650';  break;
                    case '\uDC36':  chars[index++] = '\uE651';  break;
                    case '\uDC38':  chars[index++] = '\uE73F';  break;
                    case '\uDC3C':  chars[index++] = '\uE741';  break;
                    case '\uDC3D':  chars[index++] = '\uE743';  break;
                    case '\uDC3E':  chars[index++] = '\uE746';  break;
                    case '\uDC3F':  chars[index++] = '\uE747';  break;
                    case '\uDC40':  chars[index++] = '\uE748';  break;
                    case '\uDC4F':  chars[index++] = '\uE742';  break;
                    case '\uDC50':  chars[index++] = '\uE744';  break;
                    case '\uDC51':  chars[index++] = '\uE745';  break;
                    case '\uDD90':  chars[index++] = '\uE691';  break;
                    case '\uDD91':  chars[index++] = '\uE692';  break;
                    case '\uDD95':  chars[index++] = '\uE710';  break;
                    case '\uDD9A':  chars[index++] = '\uE6B1';  break;
                    case '\uDDB7':  chars[index++] = '\uE6A1';  break;
                    case '\uDDB8':  chars[index++] = '\uE6A2';  break;
                    case '\uDDB9':  chars[index++] = '\uE74E';  break;
                    case '\uDDBA':  chars[index++] = '\uE74F';  break;
                    case '\uDDBC':  chars[index++] = '\uE750';  break;
                    case '\uDDBD':  chars[index++] = '\uE751';  break;
                    case '\uDDBE':  chars[index++] = '\uE754';  break;
                    case '\uDDBF':  chars[index++] = '\uE755';  break;
                    case '\uDF20':  chars[index++] = '\uE6F1';  break;
                    case '\uDF23':  chars[index++] = '\uE6F2';  break;
                    case '\uDF24':  chars[index++] = '\uE6F4';  break;
                    case '\uDF26':  chars[index++] = '\uE725';  break;
                    case '\uDF27':  chars[index++] = '\uE726';  break;
                    case '\uDF29':  chars[index++] = '\uE728';  break;
                    case '\uDF2B':  chars[index++] = '\uE752';  break;
                    case '\uDF30':  chars[index++] = '\uE6F0';  break;
                    case '\uDF31':  chars[index++] = '\uE722';  break;
                    case '\uDF32':  chars[index++] = '\uE72A';  break;
                    case '\uDF33':  chars[index++] = '\uE753';  break;
                    case '\uDF39':  chars[index++] = '\uE72E';  break;
                    case '\uDF3A':  chars[index++] = '\uE72D';  break;
                    case '\uDF3C':  chars[index++] = '\uE72B';  break;
                    case '\uDF3D':  chars[index++] = '\uE724';  break;
                    case '\uDF3E':  chars[index++] = '\uE721';  break;
                    case '\uDF3F':  chars[index++] = '\uE6F3';  break;
                    case '\uDF40':  chars[index++] = '\uE720';  break;
                    case '\uDF41':  chars[index++] = '\uE757';  break;
                    case '\uDF43':  chars[index++] = '\uE72C';  break;
                    case '\uDF44':  chars[index++] = '\uE723';  break;
                    case '\uDF47':  chars[index++] = '\uE729';  break;
                    default:        replaced = false;           break;
                }
            } else
            if(chars[i] == '\uDBB9') {
                switch (chars[i+1]) {
                    case '\uDCB0':  chars[index++] = '\uE663';  break;
                    case '\uDCB2':  chars[index++] = '\uE664';  break;
                    case '\uDCB3':  chars[index++] = '\uE665';  break;
                    case '\uDCB4':  chars[index++] = '\uE666';  break;
                    case '\uDCB5':  chars[index++] = '\uE667';  break;
                    case '\uDCB6':  chars[index++] = '\uE668';  break;
                    case '\uDCB7':  chars[index++] = '\uE669';  break;
                    case '\uDCB9':  chars[index++] = '\uE66A';  break;
                    case '\uDCBA':  chars[index++] = '\uE73E';  break;
                    case '\uDCC3':  chars[index++] = '\uE740';  break;
                    case '\uDCC9':  chars[index++] = '\uE718';  break;
                    case '\uDCCD':  chars[index++] = '\uE699';  break;
                    case '\uDCCE':  chars[index++] = '\uE69A';  break;
                    case '\uDCCF':  chars[index++] = '\uE70E';  break;
                    case '\uDCD0':  chars[index++] = '\uE711';  break;
                    case '\uDCD1':  chars[index++] = '\uE71A';  break;
                    case '\uDCD6':  chars[index++] = '\uE674';  break;
                    case '\uDCDC':  chars[index++] = '\uE70F';  break;
                    case '\uDCDD':  chars[index++] = '\uE715';  break;
                    case '\uDCE2':  chars[index++] = '\uE6D6';  break;
                    case '\uDCEF':  chars[index++] = '\uE681';  break;
                    case '\uDCF0':  chars[index++] = '\uE682';  break;
                    case '\uDCF1':  chars[index++] = '\uE6AD';  break;
                    case '\uDCF2':  chars[index++] = '\uE713';  break;
                    case '\uDCF3':  chars[index++] = '\uE714';  break;
                    case '\uDD06':  chars[index++] = '\uE66E';  break;
                    case '\uDD0F':  chars[index++] = '\uE684';  break;
                    case '\uDD10':  chars[index++] = '\uE685';  break;
                    case '\uDD11':  chars[index++] = '\uE686';  break;
                    case '\uDD12':  chars[index++] = '\uE6A4';  break;
                    case '\uDD22':  chars[index++] = '\uE65A';  break;
                    case '\uDD23':  chars[index++] = '\uE687';  break;
                    case '\uDD25':  chars[index++] = '\uE688';  break;
                    case '\uDD26':  chars[index++] = '\uE6CE';  break;
                    case '\uDD27':  chars[index++] = '\uE689';  break;
                    case '\uDD28':  chars[index++] = '\uE6D0';  break;
                    case '\uDD29':  chars[index++] = '\uE6D3';  break;
                    case '\uDD2B':  chars[index++] = '\uE6CF';  break;
                    case '\uDD36':  chars[index++] = '\uE6AE';  break;
                    case '\uDD37':  chars[index++] = '\uE6B2';  break;
                    case '\uDD38':  chars[index++] = '\uE716';  break;
                    case '\uDD39':  chars[index++] = '\uE719';  break;
                    case '\uDD3A':  chars[index++] = '\uE730';  break;
                    case '\uDD3E':  chars[index++] = '\uE675';  break;
                    case '\uDD46':  chars[index++] = '\uE683';  break;
                    case '\uDD53':  chars[index++] = '\uE698';  break;
                    case '\uDFD0':  chars[index++] = '\uE652';  break;
                    case '\uDFD1':  chars[index++] = '\uE653';  break;
                    case '\uDFD2':  chars[index++] = '\uE654';  break;
                    case '\uDFD3':  chars[index++] = '\uE655';  break;
                    case '\uDFD4':  chars[index++] = '\uE656';  break;
                    case '\uDFD5':  chars[index++] = '\uE657';  break;
                    case '\uDFD6':  chars[index++] = '\uE658';  break;
                    case '\uDFD7':  chars[index++] = '\uE659';  break;
                    case '\uDFD8':  chars[index++] = '\uE712';  break;
                    case '\uDFD9':  chars[index++] = '\uE733';  break;
                    case '\uDFDF':  chars[index++] = '\uE65B';  break;
                    case '\uDFE1':  chars[index++] = '\uE65C';  break;
                    case '\uDFE2':  chars[index++] = '\uE65D';  break;
                    case '\uDFE4':  chars[index++] = '\uE65E';  break;
                    case '\uDFE5':  chars[index++] = '\uE65F';  break;
                    case '\uDFE6':  chars[index++] = '\uE660';  break;
                    case '\uDFE8':  chars[index++] = '\uE661';  break;
                    case '\uDFE9':  chars[index++] = '\uE662';  break;
                    case '\uDFEA':  chars[index++] = '\uE6A3';  break;
                    case '\uDFEB':  chars[index++] = '\uE71D';  break;
                    case '\uDFF5':  chars[index++] = '\uE66B';  break;
                    case '\uDFF6':  chars[index++] = '\uE66C';  break;
                    case '\uDFF7':  chars[index++] = '\uE66D';  break;
                    case '\uDFFA':  chars[index++] = '\uE6F7';  break;
                    case '\uDFFC':  chars[index++] = '\uE679';  break;
                    default:        replaced = false;           break;
                }
            } else
            if(chars[i] == '\uDBBA') {
                switch (chars[i+1]) {
                    case '\uDC00':  chars[index++] = '\uE676';  break;
                    case '\uDC01':  chars[index++] = '\uE677';  break;
                    case '\uDC03':  chars[index++] = '\uE67A';  break;
                    case '\uDC04':  chars[index++] = '\uE67B';  break;
                    case '\uDC05':  chars[index++] = '\uE67C';  break;
                    case '\uDC06':  chars[index++] = '\uE67D';  break;
                    case '\uDC07':  chars[index++] = '\uE67E';  break;
                    case '\uDC08':  chars[index++] = '\uE6AC';  break;
                    case '\uDC0A':  chars[index++] = '\uE68B';  break;
                    case '\uDC13':  chars[index++] = '\uE6F6';  break;
                    case '\uDC14':  chars[index++] = '\uE6FF';  break;
                    case '\uDC1C':  chars[index++] = '\uE68A';  break;
                    case '\uDC1D':  chars[index++] = '\uE68C';  break;
                    case '\uDC23':  chars[index++] = '\uE6F9';  break;
                    case '\uDC24':  chars[index++] = '\uE717';  break;
                    case '\uDC25':  chars[index++] = '\uE71B';  break;
                    case '\uDC2B':  chars[index++] = '\uE6DF';  break;
                    case '\uDC2C':  chars[index++] = '\uE6E0';  break;
                    case '\uDC2D':  chars[index++] = '\uE6E1';  break;
                    case '\uDC2E':  chars[index++] = '\uE6E2';  break;
                    case '\uDC2F':  chars[index++] = '\uE6E3';  break;
                    case '\uDC30':  chars[index++] = '\uE6E4';  break;
                    case '\uDC31':  chars[index++] = '\uE6E5';  break;
                    case '\uDC32':  chars[index++] = '\uE6E6';  break;
                    case '\uDC33':  chars[index++] = '\uE6E7';  break;
                    case '\uDC34':  chars[index++] = '\uE6E8';  break;
                    case '\uDC35':  chars[index++] = '\uE6E9';  break;
                    case '\uDC36':  chars[index++] = '\uE6EA';  break;
                    case '\uDC37':  chars[index++] = '\uE6EB';  break;
                    case '\uDD60':  chars[index++] = '\uE673';  break;
                    case '\uDD61':  chars[index++] = '\uE749';  break;
                    case '\uDD62':  chars[index++] = '\uE74A';  break;
                    case '\uDD63':  chars[index++] = '\uE74C';  break;
                    case '\uDD64':  chars[index++] = '\uE74D';  break;
                    case '\uDD80':  chars[index++] = '\uE66F';  break;
                    case '\uDD81':  chars[index++] = '\uE670';  break;
                    case '\uDD82':  chars[index++] = '\uE671';  break;
                    case '\uDD83':  chars[index++] = '\uE672';  break;
                    case '\uDD84':  chars[index++] = '\uE71E';  break;
                    case '\uDD85':  chars[index++] = '\uE74B';  break;
                    case '\uDD86':  chars[index++] = '\uE756';  break;
                    case '\uDEF0':  chars[index++] = '\uE678';  break;
                    case '\uDEF1':  chars[index++] = '\uE696';  break;
                    case '\uDEF2':  chars[index++] = '\uE697';  break;
                    case '\uDEF3':  chars[index++] = '\uE6A5';  break;
                    case '\uDEF4':  chars[index++] = '\uE6F5';  break;
                    case '\uDEF5':  chars[index++] = '\uE700';  break;
                    case '\uDEF6':  chars[index++] = '\uE73C';  break;
                    case '\uDEF7':  chars[index++] = '\uE73D';  break;
                    case '\uDF04':  chars[index++] = '\uE702';  break;
                    case '\uDF05':  chars[index++] = '\uE703';  break;
                    case '\uDF06':  chars[index++] = '\uE704';  break;
                    case '\uDF07':  chars[index++] = '\uE709';  break;
                    case '\uDF08':  chars[index++] = '\uE70A';  break;
                    case '\uDF0C':  chars[index++] = '\uE6EC';  break;
                    case '\uDF0D':  chars[index++] = '\uE6ED';  break;
                    case '\uDF0E':  chars[index++] = '\uE6EE';  break;
                    case '\uDF0F':  chars[index++] = '\uE6EF';  break;
                    case '\uDF1A':  chars[index++] = '\uE68D';  break;
                    case '\uDF1B':  chars[index++] = '\uE68E';  break;
                    case '\uDF1C':  chars[index++] = '\uE68F';  break;
                    case '\uDF1D':  chars[index++] = '\uE690';  break;
                    case '\uDF1E':  chars[index++] = '\uE67F';  break;
                    case '\uDF1F':  chars[index++] = '\uE680';  break;
                    case '\uDF20':  chars[index++] = '\uE69B';  break;
                    case '\uDF21':  chars[index++] = '\uE6D7';  break;
                    case '\uDF22':  chars[index++] = '\uE6DE';  break;
                    case '\uDF23':  chars[index++] = '\uE737';  break;
                    case '\uDF27':  chars[index++] = '\uE70B';  break;
                    case '\uDF28':  chars[index++] = '\uE72F';  break;
                    case '\uDF29':  chars[index++] = '\uE731';  break;
                    case '\uDF2A':  chars[index++] = '\uE732';  break;
                    case '\uDF2B':  chars[index++] = '\uE734';  break;
                    case '\uDF2C':  chars[index++] = '\uE735';  break;
                    case '\uDF2D':  chars[index++] = '\uE736';  break;
                    case '\uDF2E':  chars[index++] = '\uE738';  break;
                    case '\uDF2F':  chars[index++] = '\uE739';  break;
                    case '\uDF30':  chars[index++] = '\uE73A';  break;
                    case '\uDF31':  chars[index++] = '\uE73B';  break;
                    case '\uDF36':  chars[index++] = '\uE6DD';  break;
                    case '\uDF55':  chars[index++] = '\uE6F8';  break;
                    case '\uDF56':  chars[index++] = '\uE6FB';  break;
                    case '\uDF57':  chars[index++] = '\uE6FC';  break;
                    case '\uDF58':  chars[index++] = '\uE6FE';  break;
                    case '\uDF59':  chars[index++] = '\uE701';  break;
                    case '\uDF5A':  chars[index++] = '\uE705';  break;
                    case '\uDF5B':  chars[index++] = '\uE706';  break;
                    case '\uDF5C':  chars[index++] = '\uE707';  break;
                    case '\uDF5D':  chars[index++] = '\uE708';  break;
                    case '\uDF60':  chars[index++] = '\uE6FA';  break;
                    case '\uDF81':  chars[index++] = '\uE6D8';  break;
                    case '\uDF82':  chars[index++] = '\uE6D9';  break;
                    case '\uDF83':  chars[index++] = '\uE6DA';  break;
                    case '\uDF84':  chars[index++] = '\uE6DB';  break;
                    case '\uDF85':  chars[index++] = '\uE6DC';  break;
                    case '\uDF93':  chars[index++] = '\uE693';  break;
                    case '\uDF94':  chars[index++] = '\uE694';  break;
                    case '\uDF95':  chars[index++] = '\uE695';  break;
                    case '\uDF96':  chars[index++] = '\uE6FD';  break;
                    case '\uDF97':  chars[index++] = '\uE727';  break;
                    default:        replaced = false;           break;
                }
            } else
            if(chars[i] == '\uDBBB') {
                switch (chars[i+1]) {
                    case '\uDE10':  chars[index++] = '\uE6D1';  break;
                    case '\uDE11':  chars[index++] = '\uE6D2';  break;
                    case '\uDE12':  chars[index++] = '\uE6D4';  break;
                    case '\uDE13':  chars[index++] = '\uE6D5';  break;
                    case '\uDE14':  chars[index++] = '\uE70C';  break;
                    case '\uDE15':  chars[index++] = '\uE70D';  break;
                    default:        replaced = false;           break;
                }
            } else {
                // This covers a valid surrogate pair whose high surrogate is not one of the four
                // values handled above. Such a supplementary character is copied through
                // unchanged.
                replaced = false;
            }

            // An unmapped pair is copied as two chars, so i and index both advance by 2 and the
            // gap between them stays the same. This keeps other supplementary characters in the
            // text intact.
            if(!replaced) {
                // The high surrogate is copied first and the low surrogate second, keeping their
                // order. Swapping these two lines would produce an invalid pair.
                chars[index++] = chars[i++];
                chars[index++] = chars[i++];
            } else {
                i += 2;
            }
        }

        // Only the first index chars hold output. Positions from index onward still contain
        // leftover input and are excluded by passing the length explicitly.
        return new String(chars, 0, index);
    }

    /**
     * キャリア絵文字を元にUnicode符号へ変換する。
     * @param carrierEmojiString 変換元文字列。
     * @return Unicode符号へ変換した文字列。
     */
    public static String toUnicodeEmojiString(String carrierEmojiString) {
        // The parameter is copied into a short local name that the rest of the method uses.
        String str = carrierEmojiString;
        // As in the forward conversion, null comes back as null and an empty string comes back
        // unchanged, before any buffer is allocated.
        if(str == null || str.length() == 0) {
            return str;
        }

        // The input length is read once and used both to size the buffer and to bound the loop.
        int sLength = str.length();

        // The buffer is sized for the worst case, in which every input char is a mapped one that
        // expands to two. For example, a 3-char input gets 6 slots, so no write can overflow
        // whatever the input contains.
        char[] result = new char[sLength * 2];
        // append is the write position and also the final output length. It grows by 2 for a
        // mapped char and by 1 for any other.
        int append = 0;

        // The loop walks chars, not code points. Surrogate halves already present in the input are
        // each seen alone and fall to the default branch.
        for (int i = 0; i < sLength; ++i) {
            char c = str.charAt(i);
            // The switch is keyed on the single input char. Each case writes a high surrogate
            // followed by a low surrogate, so that order must be kept for the pair to be valid.
            switch (c) {
                case '\uE63E':    result[append++] = '\uDBB8';    result[append++] = '\uDC00';    break;
                case '\uE63F':    result[append++] = '\uDBB8';    result[append++] = '\uDC01';    break;
                case '\uE640':    result[append++] = '\uDBB8';    result[append++] = '\uDC02';    break;
                case '\uE641':    result[append++] = '\uDBB8';    result[append++] = '\uDC03';    break;
                case '\uE642':    result[append++] = '\uDBB8';    result[append++] = '\uDC04';    break;
                case '\uE643':    result[append++] = '\uDBB8';    result[append++] = '\uDC05';    break;
                case '\uE644':    result[append++] = '\uDBB8';    result[append++] = '\uDC06';    break;
                case '\uE645':    result[append++] = '\uDBB8';    result[append++] = '\uDC07';    break;
                case '\uE646':    result[append++] = '\uDBB8';    result[append++] = '\uDC2B';    break;
                case '\uE647':    result[append++] = '\uDBB8';    result[append++] = '\uDC2C';    break;
                case '\uE648':    result[append++] = '\uDBB8';    result[append++] = '\uDC2D';    break;
                case '\uE649':    result[append++] = '\uDBB8';    result[append++] = '\uDC2E';    break;
                case '\uE64A':    result[append++] = '\uDBB8';    result[append++] = '\uDC2F';    break;
                case '\uE64B':    result[append++] = '\uDBB8';    result[append++] = '\uDC30';    break;
                case '\uE64C':    result[append++] = '\uDBB8';    result[append++] = '\uDC31';    break;
                case '\uE64D':    result[append++] = '\uDBB8';    result[append++] = '\uDC32';    break;
                case '\uE64E':    result[append++] = '\uDBB8';    result[append++] = '\uDC33';    break;
                case '\uE64F':    result[append++] = '\uDBB8';    result[append++] = '\uDC34';    break;
                case '\uE650':    result[append++] = '\uDBB8';    result[append++] = '\uDC35';    break;
                case '\uE651':    result[append++] = '\uDBB8';    result[append++] = '\uDC36';    break;
                case '\uE652':    result[append++] = '\uDBB9';    result[append++] = '\uDFD0';    break;
                case '\uE653':    result[append++] = '\uDBB9';    result[append++] = '\uDFD1';    break;
                case '\uE654':    result[append++] = '\uDBB9';    result[append++] = '\uDFD2';    break;
                case '\uE655':    result[append++] = '\uDBB9';    result[append++] = '\uDFD3';    break;
                case '\uE656':    result[append++] = '\uDBB9';    result[append++] = '\uDFD4';    break;
                case '\uE657':    result[append++] = '\uDBB9';    result[append++] = '\uDFD5';    break;
                case '\uE658':    result[append++] = '\uDBB9';    result[append++] = '\uDFD6';    break;
                case '\uE659':    result[append++] = '\uDBB9';    result[append++] = '\uDFD7';    break;
                case '\uE65A':    result[append++] = '\uDBB9';    result[append++] = '\uDD22';    break;
                case '\uE65B':    result[append++] = '\uDBB9';    result[append++] = '\uDFDF';    break;
                case '\uE65C':    result[append++] = '\uDBB9';    result[append++] = '\uDFE1';    break;
                case '\uE65D':    result[append++] = '\uDBB9';    result[append++] = '\uDFE2';    break;
                case '\uE65E':    result[append++] = '\uDBB9';    result[append++] = '\uDFE4';    break;
                case '\uE65F':    result[append++] = '\uDBB9';    result[append++] = '\uDFE5';    break;
                case '\uE660':    result[append++] = '\uDBB9';    result[append++] = '\uDFE6';    break;
                case '\uE661':    result[append++] = '\uDBB9';    result[append++] = '\uDFE8';    break;
                case '\uE662':    result[append++] = '\uDBB9';    result[append++] = '\uDFE9';    break;
                case '\uE663':    result[append++] = '\uDBB9';    result[append++] = '\uDCB0';    break;
                case '\uE664':    result[append++] = '\uDBB9';    result[append++] = '\uDCB2';    break;
                case '\uE665':    result[append++] = '\uDBB9';    result[append++] = '\uDCB3';    break;
                case '\uE666':    result[append++] = '\uDBB9';    result[append++] = '\uDCB4';    break;
                case '\uE667':    result[append++] = '\uDBB9';    result[append++] = '\uDCB5';    break;
                case '\uE668':    result[append++] = '\uDBB9';    result[append++] = '\uDCB6';    break;
                case '\uE669':    result[append++] = '\uDBB9';    result[append++] = '\uDCB7';    break;
                case '\uE66A':    result[append++] = '\uDBB9';    result[append++] = '\uDCB9';    break;
                case '\uE66B':    result[append++] = '\uDBB9';    result[append++] = '\uDFF5';    break;
                case '\uE66C':    result[append++] = '\uDBB9';    result[append++] = '\uDFF6';    break;
                case '\uE66D':    result[append++] = '\uDBB9';    result[append++] = '\uDFF7';    break;
                case '\uE66E':    result[append++] = '\uDBB9';    result[append++] = '\uDD06';    break;
                case '\uE66F':    result[append++] = '\uDBBA';    result[append++] = '\uDD80';    break;
                case '\uE670':    result[append++] = '\uDBBA';    result[append++] = '\uDD81';    break;
                case '\uE671':    result[append++] = '\uDBBA';    result[append++] = '\uDD82';    break;
                case '\uE672':    result[append++] = '\uDBBA';    result[append++] = '\uDD83';    break;
                case '\uE673':    result[append++] = '\uDBBA';    result[append++] = '\uDD60';    break;
                case '\uE674':    result[append++] = '\uDBB9';    result[append++] = '\uDCD6';    break;
                case '\uE675':    result[append++] = '\uDBB9';    result[append++] = '\uDD3E';    break;
                case '\uE676':    result[append++] = '\uDBBA';    result[append++] = '\uDC00';    break;
                case '\uE677':    result[append++] = '\uDBBA';    result[append++] = '\uDC01';    break;
                case '\uE678':    result[append++] = '\uDBBA';    result[append++] = '\uDEF0';    break;
                case '\uE679':    result[append++] = '\uDBB9';    result[append++] = '\uDFFC';    break;
                case '\uE67A':    result[append++] = '\uDBBA';    result[append++] = '\uDC03';    break;
                case '\uE67B':    result[append++] = '\uDBBA';    result[append++] = '\uDC04';    break;
                case '\uE67C':    result[append++] = '\uDBBA';    result[append++] = '\uDC05';    break;
                case '\uE67D':    result[append++] = '\uDBBA';    result[append++] = '\uDC06';    break;
                case '\uE67E':    result[append++] = '\uDBBA';    result[append++] = '\uDC07';    break;
                case '\uE67F':    result[append++] = '\uDBBA';    result[append++] = '\uDF1E';    break;
                case '\uE680':    result[append++] = '\uDBBA';    result[append++] = '\uDF1F';    break;
                case '\uE681':    result[append++] = '\uDBB9';    result[append++] = '\uDCEF';    break;
                case '\uE682':    result[append++] = '\uDBB9';    result[append++] = '\uDCF0';    break;
                case '\uE683':    result[append++] = '\uDBB9';    result[append++] = '\uDD46';    break;
                case '\uE684':    result[append++] = '\uDBB9';    result[append++] = '\uDD0F';    break;
                case '\uE685':    result[append++] = '\uDBB9';    result[append++] = '\uDD10';    break;
                case '\uE686':    result[append++] = '\uDBB9';    result[append++] = '\uDD11';    break;
                case '\uE687':    result[append++] = '\uDBB9';    result[append++] = '\uDD23';    break;
                case '\uE688':    result[append++] = '\uDBB9';    result[append++] = '\uDD25';    break;
                case '\uE689':    result[append++] = '\uDBB9';    result[append++] = '\uDD27';    break;
                case '\uE68A':    result[append++] = '\uDBBA';    result[append++] = '\uDC1C';    break;
                case '\uE68B':    result[append++] = '\uDBBA';    result[append++] = '\uDC0A';    break;
                case '\uE68C':    result[append++] = '\uDBBA';    result[append++] = '\uDC1D';    break;
                case '\uE68D':    result[append++] = '\uDBBA';    result[append++] = '\uDF1A';    break;
                case '\uE68E':    result[append++] = '\uDBBA';    result[append++] = '\uDF1B';    break;
                case '\uE68F':    result[append++] = '\uDBBA';    result[append++] = '\uDF1C';    break;
                case '\uE690':    result[append++] = '\uDBBA';    result[append++] = '\uDF1D';    break;
                case '\uE691':    result[append++] = '\uDBB8';    result[append++] = '\uDD90';    break;
                case '\uE692':    result[append++] = '\uDBB8';    result[append++] = '\uDD91';    break;
                case '\uE693':    result[append++] = '\uDBBA';    result[append++] = '\uDF93';    break;
                case '\uE694':    result[append++] = '\uDBBA';    result[append++] = '\uDF94';    break;
                case '\uE695':    result[append++] = '\uDBBA';    result[append++] = '\uDF95';    break;
                case '\uE696':    result[append++] = '\uDBBA';    result[append++] = '\uDEF1';    break;
                case '\uE697':    result[append++] = '\uDBBA';    result[append++] = '\uDEF2';    break;
                case '\uE698':    result[append++] = '\uDBB9';    result[append++] = '\uDD53';    break;
                case '\uE699':    result[append++] = '\uDBB9';    result[append++] = '\uDCCD';    break;
                case '\uE69A':    result[append++] = '\uDBB9';    result[append++] = '\uDCCE';    break;
                case '\uE69B':    result[append++] = '\uDBBA';    result[append++] = '\uDF20';    break;
                case '\uE69C':    result[append++] = '\uDBB8';    result[append++] = '\uDC11';    break;
                case '\uE69D':    result[append++] = '\uDBB8';    result[append++] = '\uDC12';    break;
                case '\uE69E':    result[append++] = '\uDBB8';    result[append++] = '\uDC13';    break;
                case '\uE69F':    result[append++] = '\uDBB8';    result[append++] = '\uDC14';    break;
                case '\uE6A0':    result[append++] = '\uDBB8';    result[append++] = '\uDC15';    break;
                case '\uE6A1':    result[append++] = '\uDBB8';    result[append++] = '\uDDB7';    break;
                case '\uE6A2':    result[append++] = '\uDBB8';    result[append++] = '\uDDB8';    break;
                case '\uE6A3':    result[append++] = '\uDBB9';    result[append++] = '\uDFEA';    break;
                case '\uE6A4':    result[append++] = '\uDBB9';    result[append++] = '\uDD12';    break;
                case '\uE6A5':    result[append++] = '\uDBBA';    result[append++] = '\uDEF3';    break;
                case '\uE6AC':    result[append++] = '\uDBBA';    result[append++] = '\uDC08';    break;
                case '\uE6AD':    result[append++] = '\uDBB9';    result[append++] = '\uDCF1';    break;
                case '\uE6AE':    result[append++] = '\uDBB9';    result[append++] = '\uDD36';    break;
                case '\uE6B1':    result[append++] = '\uDBB8';    result[append++] = '\uDD9A';    break;
                case '\uE6B2':    result[append++] = '\uDBB9';    result[append++] = '\uDD37';    break;
                case '\uE6B3':    result[append++] = '\uDBB8';    result[append++] = '\uDC08';    break;
                case '\uE6B7':    result[append++] = '\uDBB8';    result[append++] = '\uDC18';    break;
                case '\uE6B8':    result[append++] = '\uDBB8';    result[append++] = '\uDC19';    break;
                case '\uE6B9':    result[append++] = '\uDBB8';    result[append++] = '\uDC1A';    break;
                case '\uE6BA':    result[append++] = '\uDBB8';    result[append++] = '\uDC2A';    break;
                case '\uE6CE':    result[append++] = '\uDBB9';    result[append++] = '\uDD26';    break;
                case '\uE6CF':    result[append++] = '\uDBB9';    result[append++] = '\uDD2B';    break;
                case '\uE6D0':    result[append++] = '\uDBB9';    result[append++] = '\uDD28';    break;
                case '\uE6D1':    result[append++] = '\uDBBB';    result[append++] = '\uDE10';    break;
                case '\uE6D2':    result[append++] = '\uDBBB';    result[append++] = '\uDE11';    break;
                case '\uE6D3':    result[append++] = '\uDBB9';    result[append++] = '\uDD29';    break;
                case '\uE6D4':    result[append++] = '\uDBBB';    result[append++] = '\uDE12';    break;
                case '\uE6D5':    result[append++] = '\uDBBB';    result[append++] = '\uDE13';    break;
                case '\uE6D6':    result[append++] = '\uDBB9';    result[append++] = '\uDCE2';    break;
                case '\uE6D7':    result[append++] = '\uDBBA';    result[append++] = '\uDF21';    break;
                case '\uE6D8':    result[append++] = '\uDBBA';    result[append++] = '\uDF81';    break;
                case '\uE6D9':    result[append++] = '\uDBBA';    result[append++] = '\uDF82';    break;
                case '\uE6DA':    result[append++] = '\uDBBA';    result[append++] = '\uDF83';    break;
                case '\uE6DB':    result[append++] = '\uDBBA';    result[append++] = '\uDF84';    break;
                case '\uE6DC':    result[append++] = '\uDBBA';    result[append++] = '\uDF85';    break;
                case '\uE6DD':    result[append++] = '\uDBBA';    result[append++] = '\uDF36';    break;
                case '\uE6DE':    result[append++] = '\uDBBA';    result[append++] = '\uDF22';    break;
                case '\uE6DF':    result[append++] = '\uDBBA';    result[append++] = '\uDC2B';    break;
                case '\uE6E0':    result[append++] = '\uDBBA';    result[append++] = '\uDC2C';    break;
                case '\uE6E1':    result[append++] = '\uDBBA';    result[append++] = '\uDC2D';    break;
                case '\uE6E2':    result[append++] = '\uDBBA';    result[append++] = '\uDC2E';    break;
                case '\uE6E3':    result[append++] = '\uDBBA';    result[append++] = '\uDC2F';    break;
                case '\uE6E4':    result[append++] = '\uDBBA';    result[append++] = '\uDC30';    break;
                case '\uE6E5':    result[append++] = '\uDBBA';    result[append++] = '\uDC31';    break;
                case '\uE6E6':    result[append++] = '\uDBBA';    result[append++] = '\uDC32';    break;
                case '\uE6E7':    result[append++] = '\uDBBA';    result[append++] = '\uDC33';    break;
                case '\uE6E8':    result[append++] = '\uDBBA';    result[append++] = '\uDC34';    break;
                case '\uE6E9':    result[append++] = '\uDBBA';    result[append++] = '\uDC35';    break;
                case '\uE6EA':    result[append++] = '\uDBBA';    result[append++] = '\uDC36';    break;
                case '\uE6EB':    result[append++] = '\uDBBA';    result[append++] = '\uDC37';    break;
                case '\uE6EC':    result[append++] = '\uDBBA';    result[append++] = '\uDF0C';    break;
                case '\uE6ED':    result[append++] = '\uDBBA';    result[append++] = '\uDF0D';    break;
                case '\uE6EE':    result[append++] = '\uDBBA';    result[append++] = '\uDF0E';    break;
                case '\uE6EF':    result[append++] = '\uDBBA';    result[append++] = '\uDF0F';    break;
                case '\uE6F0':    result[append++] = '\uDBB8';    result[append++] = '\uDF30';    break;
                case '\uE6F1':    result[append++] = '\uDBB8';    result[append++] = '\uDF20';    break;
                case '\uE6F2':    result[append++] = '\uDBB8';    result[append++] = '\uDF23';    break;
                case '\uE6F3':    result[append++] = '\uDBB8';    result[append++] = '\uDF3F';    break;
                case '\uE6F4':    result[append++] = '\uDBB8';    result[append++] = '\uDF24';    break;
                case '\uE6F5':    result[append++] = '\uDBBA';    result[append++] = '\uDEF4';    break;
                case '\uE6F6':    result[append++] = '\uDBBA';    result[append++] = '\uDC13';    break;
                case '\uE6F7':    result[append++] = '\uDBB9';    result[append++] = '\uDFFA';    break;
                case '\uE6F8':    result[append++] = '\uDBBA';    result[append++] = '\uDF55';    break;
                case '\uE6F9':    result[append++] = '\uDBBA';    result[append++] = '\uDC23';    break;
                case '\uE6FA':    result[append++] = '\uDBBA';    result[append++] = '\uDF60';    break;
                case '\uE6FB':    result[append++] = '\uDBBA';    result[append++] = '\uDF56';    break;
                case '\uE6FC':    result[append++] = '\uDBBA';    result[append++] = '\uDF57';    break;
                case '\uE6FD':    result[append++] = '\uDBBA';    result[append++] = '\uDF96';    break;
                case '\uE6FE':    result[append++] = '\uDBBA';    result[append++] = '\uDF58';    break;
                case '\uE6FF':    result[append++] = '\uDBBA';    result[append++] = '\uDC14';    break;
                case '\uE700':    result[append++] = '\uDBBA';    result[append++] = '\uDEF5';    break;
                case '\uE701':    result[append++] = '\uDBBA';    result[append++] = '\uDF59';    break;
                case '\uE702':    result[append++] = '\uDBBA';    result[append++] = '\uDF04';    break;
                case '\uE703':    result[append++] = '\uDBBA';    result[append++] = '\uDF05';    break;
                case '\uE704':    result[append++] = '\uDBBA';    result[append++] = '\uDF06';    break;
                case '\uE705':    result[append++] = '\uDBBA';    result[append++] = '\uDF5A';    break;
                case '\uE706':    result[append++] = '\uDBBA';    result[append++] = '\uDF5B';    break;
                case '\uE707':    result[append++] = '\uDBBA';    result[append++] = '\uDF5C';    break;
                case '\uE708':    result[append++] = '\uDBBA';    result[append++] = '\uDF5D';    break;
                case '\uE709':    result[append++] = '\uDBBA';    result[append++] = '\uDF07';    break;
                case '\uE70A':    result[append++] = '\uDBBA';    result[append++] = '\uDF08';    break;
                case '\uE70B':    result[append++] = '\uDBBA';    result[append++] = '\uDF27';    break;
                case '\uE70C':    result[append++] = '\uDBBB';    result[append++] = '\uDE14';    break;
                case '\uE70D':    result[append++] = '\uDBBB';    result[append++] = '\uDE15';    break;
                case '\uE70E':    result[append++] = '\uDBB9';    result[append++] = '\uDCCF';    break;
                case '\uE70F':    result[append++] = '\uDBB9';    result[append++] = '\uDCDC';    break;
                case '\uE710':    result[append++] = '\uDBB8';    result[append++] = '\uDD95';    break;
                case '\uE711':    result[append++] = '\uDBB9';    result[append++] = '\uDCD0';    break;
                case '\uE712':    result[append++] = '\uDBB9';    result[append++] = '\uDFD8';    break;
                case '\uE713':    result[append++] = '\uDBB9';    result[append++] = '\uDCF2';    break;
                case '\uE714':    result[append++] = '\uDBB9';    result[append++] = '\uDCF3';    break;
                case '\uE715':    result[append++] = '\uDBB9';    result[append++] = '\uDCDD';    break;
                case '\uE716':    result[append++] = '\uDBB9';    result[append++] = '\uDD38';    break;
                case '\uE717':    result[append++] = '\uDBBA';    result[append++] = '\uDC24';    break;
                case '\uE718':    result[append++] = '\uDBB9';    result[append++] = '\uDCC9';    break;
                case '\uE719':    result[append++] = '\uDBB9';    result[append++] = '\uDD39';    break;
                case '\uE71A':    result[append++] = '\uDBB9';    result[append++] = '\uDCD1';    break;
                case '\uE71B':    result[append++] = '\uDBBA';    result[append++] = '\uDC25';    break;
                case '\uE71C':    result[append++] = '\uDBB8';    result[append++] = '\uDC1B';    break;
                case '\uE71D':    result[append++] = '\uDBB9';    result[append++] = '\uDFEB';    break;
                case '\uE71E':    result[append++] = '\uDBBA';    result[append++] = '\uDD84';    break;
                case '\uE71F':    result[append++] = '\uDBB8';    result[append++] = '\uDC1D';    break;
                case '\uE720':    result[append++] = '\uDBB8';    result[append++] = '\uDF40';    break;
                case '\uE721':    result[append++] = '\uDBB8';    result[append++] = '\uDF3E';    break;
                case '\uE722':    result[append++] = '\uDBB8';    result[append++] = '\uDF31';    break;
                case '\uE723':    result[append++] = '\uDBB8';    result[append++] = '\uDF44';    break;
                case '\uE724':    result[append++] = '\uDBB8';    result[append++] = '\uDF3D';    break;
                case '\uE725':    result[append++] = '\uDBB8';    result[append++] = '\uDF26';    break;
                case '\uE726':    result[append++] = '\uDBB8';    result[append++] = '\uDF27';    break;
                case '\uE727':    result[append++] = '\uDBBA';    result[append++] = '\uDF97';    break;
                case '\uE728':    result[append++] = '\uDBB8';    result[append++] = '\uDF29';    break;
                case '\uE729':    result[append++] = '\uDBB8';    result[append++] = '\uDF47';    break;
                case '\uE72A':    result[append++] = '\uDBB8';    result[append++] = '\uDF32';    break;
                case '\uE72B':    result[append++] = '\uDBB8';    result[append++] = '\uDF3C';    break;
                case '\uE72C':    result[append++] = '\uDBB8';    result[append++] = '\uDF43';    break;
                case '\uE72D':    result[append++] = '\uDBB8';    result[append++] = '\uDF3A';    break;
                case '\uE72E':    result[append++] = '\uDBB8';    result[append++] = '\uDF39';    break;
                case '\uE72F':    result[append++] = '\uDBBA';    result[append++] = '\uDF28';    break;
                case '\uE730':    result[append++] = '\uDBB9';    result[append++] = '\uDD3A';    break;
                case '\uE731':    result[append++] = '\uDBBA';    result[append++] = '\uDF29';    break;
                case '\uE732':    result[append++] = '\uDBBA';    result[append++] = '\uDF2A';    break;
                case '\uE733':    result[append++] = '\uDBB9';    result[append++] = '\uDFD9';    break;
                case '\uE734':    result[append++] = '\uDBBA';    result[append++] = '\uDF2B';    break;
                case '\uE735':    result[append++] = '\uDBBA';    result[append++] = '\uDF2C';    break;
                case '\uE736':    result[append++] = '\uDBBA';    result[append++] = '\uDF2D';    break;
                case '\uE737':    result[append++] = '\uDBBA';    result[append++] = '\uDF23';    break;
                case '\uE738':    result[append++] = '\uDBBA';    result[append++] = '\uDF2E';    break;
                case '\uE739':    result[append++] = '\uDBBA';    result[append++] = '\uDF2F';    break;
                case '\uE73A':    result[append++] = '\uDBBA';    result[append++] = '\uDF30';    break;
                case '\uE73B':    result[append++] = '\uDBBA';    result[append++] = '\uDF31';    break;
                case '\uE73C':    result[append++] = '\uDBBA';    result[append++] = '\uDEF6';    break;
                case '\uE73D':    result[append++] = '\uDBBA';    result[append++] = '\uDEF7';    break;
                case '\uE73E':    result[append++] = '\uDBB9';    result[append++] = '\uDCBA';    break;
                case '\uE73F':    result[append++] = '\uDBB8';    result[append++] = '\uDC38';    break;
                case '\uE740':    result[append++] = '\uDBB9';    result[append++] = '\uDCC3';    break;
                case '\uE741':    result[append++] = '\uDBB8';    result[append++] = '\uDC3C';    break;
                case '\uE742':    result[append++] = '\uDBB8';    result[append++] = '\uDC4F';    break;
                case '\uE743':    result[append++] = '\uDBB8';    result[append++] = '\uDC3D';    break;
                case '\uE744':    result[append++] = '\uDBB8';    result[append++] = '\uDC50';    break;
                case '\uE745':    result[append++] = '\uDBB8';    result[append++] = '\uDC51';    break;
                case '\uE746':    result[append++] = '\uDBB8';    result[append++] = '\uDC3E';    break;
                case '\uE747':    result[append++] = '\uDBB8';    result[append++] = '\uDC3F';    break;
                case '\uE748':    result[append++] = '\uDBB8';    result[append++] = '\uDC40';    break;
                case '\uE749':    result[append++] = '\uDBBA';    result[append++] = '\uDD61';    break;
                case '\uE74A':    result[append++] = '\uDBBA';    result[append++] = '\uDD62';    break;
                case '\uE74B':    result[append++] = '\uDBBA';    result[append++] = '\uDD85';    break;
                case '\uE74C':    result[append++] = '\uDBBA';    result[append++] = '\uDD63';    break;
                case '\uE74D':    result[append++] = '\uDBBA';    result[append++] = '\uDD64';    break;
                case '\uE74E':    result[append++] = '\uDBB8';    result[append++] = '\uDDB9';    break;
                case '\uE74F':    result[append++] = '\uDBB8';    result[append++] = '\uDDBA';    break;
                case '\uE750':    result[append++] = '\uDBB8';    result[append++] = '\uDDBC';    break;
                case '\uE751':    result[append++] = '\uDBB8';    result[append++] = '\uDDBD';    break;
                case '\uE752':    result[append++] = '\uDBB8';    result[append++] = '\uDF2B';    break;
                case '\uE753':    result[append++] = '\uDBB8';    result[append++] = '\uDF33';    break;
                case '\uE754':    result[append++] = '\uDBB8';    result[append++] = '\uDDBE';    break;
                case '\uE755':    result[append++] = '\uDBB8';    result[append++] = '\uDDBF';    break;
                case '\uE756':    result[append++] = '\uDBBA';    result[append++] = '\uDD86';    break;
                case '\uE757':    result[append++] = '\uDBB8';    result[append++] = '\uDF41';    break;
                // Any char not listed, including ASCII, other BMP chars and the halves of
                // surrogate pairs already present, is copied as one char. Existing supplementary
                // characters therefore survive intact.
                default:          result[append++] = c;                                             break;
            }
        }
        // Only the first append chars were written, so the unused tail of the double-size buffer
        // is left out of the result.
        return new String(result, 0, append);
    }

    /**
     * キャリア絵文字のブロック内の文字を取り決めて判別する。
     * @param character 判別する文字。
     * @return キャリア絵文字ならtrueを返却。
     */
    public static boolean isCarrierEmoji(char character) {
        return (character >= '\uE63E' && character <= '\uE6A5') ||
                (character >= '\uE6AC' && character <= '\uE6AE') ||
                (character >= '\uE6B1' && character <= '\uE6B3') ||
                (character >= '\uE6B7' && character <= '\uE6BA') ||
                (character >= '\uE6CE' && character <= '\uE757');
    }

    /**
     * 設定文字カウントの文字列別の文字カウントを取得する。
     * @param unicodeEmojiString 計算対象  / 末尾が '\0' である必要はない。
     * @param lengthOfChars 取得する文字数。
     * @param reverse trueの場合、後ろから計算する。falseの場合、前から計算する。
     * @return 設定文字カウント分の配列サイズを返却。
     */
    public static int getLengthUnicodeEmojiCountFromCarrierEmojiString(String unicodeEmojiString, final int lengthOfChars, final boolean reverse) {
        // arrayLen serves as both the loop position and the result. After the loop it holds how
        // many chars of the string were taken to reach the weighted limit.
        int arrayLen = 0;
        // count is the weighted total so far: 2 for each char that isCarrierEmoji accepts and 1
        // for every other char.
        int count = 0;
        // A null string skips the loop, and the method returns 0.
        if(unicodeEmojiString != null) {
            // srcLen bounds the loop, so a limit larger than the string's weighted size stops at
            // the end of the string. In that case the full length is returned.
            int srcLen = unicodeEmojiString.length();
            for(; arrayLen < srcLen && count < lengthOfChars; arrayLen++) {
                char c = reverse ? unicodeEmojiString.charAt(srcLen - arrayLen - 1) : unicodeEmojiString.charAt(arrayLen);
                // 絵文字の判定。
                if(isCarrierEmoji(c)) {
                    // 絵文字である場合2文字分として数える。
                    count += 2;
                } else {
                    // Each non-emoji char counts 1, including each half of a surrogate pair. A
                    // surrogate pair therefore weighs 2 in total, and the cut can fall between its
                    // two halves.
                    count++;
                }
            }
        }

        // The returned value is a char count, not the weighted count. A caller can pass it
        // directly to substring, measured from the start, or from the end when reverse is true.
        return arrayLen;
    }
}
