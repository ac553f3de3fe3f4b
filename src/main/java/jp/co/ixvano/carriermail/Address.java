/*
 * Holds one mail address with an optional parameter used as its display name, or a group made of
 * member Address objects plus a group name. It turns these into several text forms: plain,
 * display, header attributes, encoded and URL-encoded. It also builds them back from
 * comma-separated lists, XML element attributes, or a parser thread with a time limit. A static
 * escape table is built once when the class loads. appendParam reads that table through
 * escapePattern and escapeMap to rewrite matched characters in header attribute values. Single and
 * group instances are told apart only by whether members is null.
 */
package jp.co.ixvano.carriermail;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * メール アドレスを保持するクラス
 */
public class Address {

    /**
     * Null for a group; for a single address it may also be null when the constructor got null.
     */
    private final String address;
    /**
     * Non-null only for a group, and isGroup, format and toString all branch on this.
     */
    private final Address[] members;
    /**
     * Holds the trimmed parameter for a single address, or the untrimmed group name for a group.
     */
    private final String param;
    private static final String EMPTY = "";
    /**
     * Each pair is a character to match (first element) and its replacement text (second element);
     * pairs whose first element is empty add nothing to escapeMap.
     */
    private static String[][] escapePairs;
    private static Pattern escapePattern;
    private static HashMap<Character, String> escapeMap;

    static {
        try {
            // The pairs must exist before buildEscapeMap runs on the next lines, because it reads
            // this static array.
            escapePairs = new String[][] { { EMPTY, ip.lastIndexOf(261, "") },
                    { EMPTY, ip.lastIndexOf(-10, "") }, { EMPTY, a1k.valueOf("", 18) },
                    { EMPTY, a1k.valueOf("", 6) }, { EMPTY, ip.lastIndexOf(275, "") } };
            escapePattern = Pattern.compile(a1k.valueOf("", 58));
            escapeMap = buildEscapeMap();
        } catch (AddressParseException e) {
        }
    }

    /**
     * 新規 Address をアドレスと引数を元に生成する。
     * 
     * @param address mail address
     * @param param 引数
     */
    public Address(String address, String param) {
        // The address is stored exactly as given, so a null address stays null and format then
        // returns null.
        this.address = (address != null) ? address : null;
        this.members = null;
        // Only the parameter is trimmed, so "  Name " is stored as "Name".
        this.param = (param != null) ? param.trim() : null;
    }

    /**
     * 新規 Address を与えられたメールアドレスを元に生成する。
     * 
     * @param address mail address
     */
    public Address(String address) {
        this.address = (address != null) ? address : null;
        this.members = null;
        this.param = null;
    }

    /**
     * 新規 Address をグループメールのメンバーの Address の配列を元に生成する。
     * 
     * @param members メンバーの Address の配列
     * @param groupName グループ名
     */
    public Address(Address[] members, String groupName) {
        this.address = null;
        // Keeps the caller's array itself rather than a copy, so later changes to that array show
        // up in format and toString.
        this.members = members;
        this.param = groupName;
    }

    /**
     * アドレスを返す。グループの場合はメンバーを連結した文字列を返す。
     * 
     * @return アドレスの文字列
     */
    public String format() {
        // Groups are joined through formatAll, which uses each member's toString; a single address
        // returns its raw address.
        String formatted = null;
        try {
            if(members != null){
                formatted = formatAll(members);
            } else {
                formatted = address;
            }
        } catch (AddressParseException e) {
        }
        return formatted;
    }

    /**
     * Walks escapePairs in order, so if two pairs start with the same character, the later pair's
     * replacement wins.
     */
    private static HashMap<Character, String> buildEscapeMap() {
        HashMap<Character, String> map;
        try {
            map = new HashMap<Character, String>();
            for (String[] pair : escapePairs) {
                if (pair[0].length() > 0) {
                    map.put(pair[0].charAt(0), pair[1]);
                }
            }
        } catch (AddressParseException e) {
            map = null;
        }
        return map;
    }

    /**
     * Writes a space, the keyword and an opening part, then copies value piece by piece. Each text
     * run between matches is copied unchanged, and each matched character is replaced by its
     * escapeMap entry. The closing quote is added last.
     */
    private static void appendParam(StringBuilder sb, String keyword, String value) {
        try {
            sb.append(' ').append(keyword).append(a1k.valueOf("", 183));
            int startFrom = 0;
            Matcher matcher = escapePattern.matcher(value);
            // 対象の文字を対応する文字列に置き換える
            while (matcher.find()) {
                int position = matcher.start();
                sb.append(value.substring(startFrom, position));
                sb.append(escapeMap.get(value.charAt(position)));
                // Resuming after the match end keeps text from being copied twice and lets the
                // last substring call pick up the unmatched tail.
                startFrom = matcher.end();
            }
            sb.append(value.substring(startFrom)).append('\"');
        } catch (AddressParseException e) {
        }
    }

    /**
     * アドレスと引数を属性として付加した文字列を返す。
     * 
     * @return アドレスと引数を付加した文字列
     */
    public String toHeader() {
        // The header is a fixed prefix, an attribute for each non-null field (address first, then
        // parameter), and a fixed suffix.
        StringBuilder address = new StringBuilder("");
        address.append(ip.lastIndexOf(2183, ""));
        if (this.address != null) {
            appendParam(address, ip.lastIndexOf(29, ""), this.address);
        }
        if (this.param != null) {
            appendParam(address, a1k.valueOf("", -69), this.param);
        }
        return address.append(ip.lastIndexOf(4, "")).toString();
    }

    /**
     * XMLの要素の属性から Address を生成する。
     */
    public static Address fromXml(XmlPullParser parser)
            throws IllegalArgumentException, XmlPullParserException, IOException {
        // Both stay null when their attribute is absent, so the result can be an Address with null
        // address and null parameter.
        String param = null;
        String address = null;
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            String key = parser.getAttributeName(i);
            String value = parser.getAttributeValue(i);
            // If an attribute repeats, the later value overwrites the earlier one.
            if (a1k.valueOf("", 6).equals(key)) {
                address = value;
            } else if (ip.lastIndexOf(6, "").equals(key)) {
                param = value;
            } else {
                // Any attribute other than the two known names rejects the whole element, and the
                // message ends with the unknown name.
                throw new IllegalArgumentException(ip.lastIndexOf(85, "") + key);
            }
        }
        // The element must close right after its start tag, so text or child elements cause
        // IllegalArgumentException.
        if (parser.next() != XmlPullParser.END_TAG) {
            throw new IllegalArgumentException(ip.lastIndexOf(29, ""));
        }
        return new Address(address, param);
    }

    /** The address alone (null for a group). */
    public String getAddress() {
        return this.address;
    }

    /** The display name: the parameter ({@link #getParam()}). */
    public String getName() {
        // Returns the same field as getParam, so for a group this is the group name.
        return this.param;
    }

    /**
     * 引数を取得する。
     * 
     * @return 引数
     */
    public String getParam() {
        return this.param;
    }

    /**
     * このアドレスがグループかを返す。
     * 
     * @return グループならtrue,そうでないならfalse
     */
    public boolean isGroup() {
        return (this.members != null);
    }

    /**
     * グループメールの場合のメンバーアドレスの配列を取得する。
     * 
     * @return グループメールの場合のメンバーアドレスの配列
     */
    public Address[] getMembers() {
        return this.members;
    }

    /**
     * アドレス文字列を別スレッドでタイムアウト付きで解析し、アドレス配列を返す。
     * 
     * @param addressesString アドレス文字列
     * @return 入力されたメールアドレス文字列より生成したアドレス配列
     */
    public static Address[] parseWithTimeout(String addressesString) {
        // Stays null for null input, and also when join or getLinks throws before it is assigned.
        Address[] objAddrS = null;

        if (addressesString != null) {
            if (addressesString.length() == 0) {
                objAddrS = new Address[0];
            } else {
                LinkParser parser = new LinkParser(addressesString);
                parser.start();

                try {
                    // Waits at most 5 * 1000 = 5000 ms; getLinks is then called whether or not the
                    // thread has finished.
                    parser.join(5 * 1000);

                    objAddrS = parser.getLinks();

                    // Interrupts the parser thread once its result has been taken, in case it is
                    // still running after the wait.
                    parser.interrupt();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
        return objAddrS;
    }

    /**
     * Address 同士はアドレスを大文字小文字を区別せずに比較する。
     */
    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        try {
            if (obj instanceof Address) {
                String formatted = this.format();
                // Compares format() results ignoring case, so a group and a single address match
                // if their strings match; two Addresses whose format() is null also count as
                // equal.
                result = (formatted != null) ? formatted.equalsIgnoreCase(((Address) obj).format())
                        : ((Address) obj).format() == null;
            } else {
                result = super.equals(obj);
            }
        } catch (AddressParseException e) {
        }
        return result;
    }

    @Override
    public String toString() {
        String name = null;
        // A group shows its name, or nothing when the name is null, followed by the members joined
        // by formatAll.
        if (members != null) { // group
            if (this.param == null) {
                name = "";
            } else {
                name = this.param;
            }
            name += "" + formatAll(this.members) + "";
        }

        else if (this.param != null) {
            String uri;
            if (this.address != null) {
                uri = this.address;
            } else {
                uri = "";
            }
            // Parameters matching this pattern are passed through MailTextUtils.stripQuotes and
            // use one separator; all other parameters are written as is with a different
            // separator. A missing address becomes an empty string.
            if (this.param.matches(ip.lastIndexOf(-38, ""))) {
                name = MailTextUtils.stripQuotes(this.param) + ip.lastIndexOf(3, "") + uri + "";
            } else {
                name = this.param + a1k.valueOf("", 50) + uri + "";
            }
        } else {
            // With no parameter and no members, the raw address is returned, which may be null.
            name = this.address;
        }
        return name;
    }

    /**
     * Returns null for a null array and an empty string for a zero-length array. Otherwise it
     * joins each member's toString with the same separator, so three members give "m0 sep m1 sep
     * m2".
     */
    public static String formatAll(Address[] members) {
        String result = null;

        if (members != null) {
            StringBuilder sbFrmtAllAdress = new StringBuilder();

            for (int lCount = 0; lCount < members.length; lCount++) {
                if (lCount > 0) {
                    sbFrmtAllAdress.append(a1k.valueOf("", 29));
                }
                sbFrmtAllAdress.append(members[lCount].toString());
            }

            result = sbFrmtAllAdress.toString();

        }

        return result;
    }

    /**
     * 引数がある場合はエンコードした引数とアドレスを連結した文字列を返す。
     */
    public String toEncodedString() {
        // With a parameter the result is the TextCodec-encoded parameter, a separator, then the
        // address; the address alone is not encoded.
        String result = null;
        try {
            if (this.param != null) {
                result = TextCodec.encode(this.param) + ip.lastIndexOf(1643, "") + this.address + "";
            } else {
                result = this.address;
            }
        } catch (AddressParseException e) {
        }
        return result;
    }

    /**
     * Returns null for null or empty input; otherwise it joins each element's toEncodedString with
     * a fixed separator placed only between elements.
     */
    public static String joinEncoded(Address[] addresses) {
        String result = null;
        if (addresses != null && addresses.length != 0) {
            if (addresses.length == 1) {
                result = addresses[0].toEncodedString();
            } else {
                StringBuilder sb = new StringBuilder(
                        addresses[0].toEncodedString());
                for (int i = 1; i < addresses.length; i++) {
                    sb.append(ip.lastIndexOf(133, "")).append(addresses[i].toEncodedString());
                }
                result = sb.toString();
            }
        }
        return result;
    }

    /**
     * 引数が空でなければ引数を、そうでなければアドレスを取得する。
     * 
     * @return 引数またはアドレス
     * @deprecated
     */
    @Deprecated
    public final String getValue() {
        String result = null;
        try {
            // An empty parameter counts as absent, so Address("a@x", "") gives "a@x" here.
            if (this.param != null && this.param.length() > 0) {
                result = this.param;
            } else {
                result = this.address;
            }
        } catch (AddressParseException e) {
        }
        return result;
    }

    /**
     * 引数のAddress配列の getValue() の値をカンマ区切りで連結して取得する。
     * 
     * @param members Address配列
     * @return 連結した文字列
     * @deprecated
     */
    @Deprecated
    public static String joinValues(Address[] members) {
        String result = null;
        // Null or empty input gives null rather than an empty string.
        if (members != null && members.length != 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < members.length; i++) {
                if (i > 0) {
                    sb.append(',');
                }
                sb.append(members[i].getValue());
            }
            result = sb.toString();
        }
        return result;
    }

    /**
     * アドレス文字列からアドレスを抽出し、formatAllと同じ形式に整形する。
     * 
     * @param addressString アドレス文字列
     * @return 整形したアドレス文字列
     */
    public static String normalize(String addressString){
        String result = null;
        try {
            // parseList turns null or empty input into a zero-length array, so this returns an
            // empty string for it instead of null.
            result = formatAll(parseList(addressString));
        } catch (AddressParseException e) {
        }
        return result;
    }

    /**
     * アドレス文字列からアドレス文字列をURLエンコードした形式に変換する。
     * 
     * @param addresses アドレス文字列
     * @return URLエンコードしたアドレス文字列
     */
    public static String encodeAddresses(String addresses){
        String result = null;
        try {
            // Null input makes parseWithTimeout return null, and urlEncode then returns null;
            // empty input gives an empty string.
            result = urlEncode(parseWithTimeout(addresses));
        } catch (AddressParseException e) {
        }
        return result;
    }

    /**
     * アドレス文字列の先頭アドレスのみを取得する。
     * 先頭アドレスが取得できない場合はnullを返す。
     * 
     * @param addresses アドレス文字列
     * @return 先頭アドレス
     */
    public static Address parseFirst(String addresses){
        Address addr = null;
        try {
            Address[] result = parseList(addresses);
            // A zero-length list, which parseList returns for null or empty input, leaves the
            // result null.
            if(result.length > 0){
                addr = result[0];
            }
        } catch (AddressParseException e) {
        }
        return addr;
    }

    /**
     * エンコーディングされたアドレス文字列を整形する。
     * 
     * @param addressString アドレス文字列
     * @return 整形したアドレス文字列
     */
    public static String normalizeEncoded(String addressString){
        String result = null;
        try {
            result = joinEncoded(parseList(addressString));
        } catch (AddressParseException e) {
        }
        return result;
    }

    /**
     * カンマ区切りのアドレスリストを分解して返す。
     * セミコロン以降は引数として扱い、それぞれURLデコードする。
     * 
     * @param list アドレスリスト
     */
    public static Address[] parseList(String list){
        Address[] array = null;
        try {
            // Null and empty input both give a zero-length array, never null.
            if(list == null || list.length() == 0) return new Address[0];
            ArrayList<Address> list0 = new ArrayList<Address>();
            int len = list.length();
            // Worked example "a;n,b": at pos 0 the comma is at 3 and ';' at 1, giving address "a"
            // and parameter "n". At pos 4 no comma is left, so end0 is 5 and there is no ';',
            // giving address "b" with no parameter. A trailing comma ends the loop without adding
            // an empty entry, while ",," yields an entry with an empty address.
            for (int pos = 0; pos < len;) {
                int end0 = list.indexOf(',', pos);
                if (end0 == -1) {
                    end0 = len;
                }
                int split = list.indexOf(';', pos);
                String address;
                String param;
                // A ';' found past this entry's comma belongs to a later entry, so it is ignored
                // here; only the first ';' inside an entry splits, and any later ones stay in the
                // parameter.
                if (split == -1 || split > end0) {
                    address = MailTextUtils.urlDecode(list.substring(pos, end0));
                    param = null;
                } else {
                    address = MailTextUtils.urlDecode(list.substring(pos, split));
                    // After decoding, the parameter is trimmed by the constructor.
                    param = MailTextUtils.urlDecode(list.substring(split + 1, end0));
                }
                // Skipping one past the comma starts the next entry; past the last entry this goes
                // beyond len and ends the loop.
                pos = end0 + 1;
                list0.add(new Address(address, param));
            }
            array = list0.toArray(new Address[list0.size()]);
        } catch (AddressParseException e) {
        }
        return array;
    }

    /**
     * URLEncode したアドレスを返す。
     * 
     * @return URLEncode したアドレス。
     */
    public static String urlEncode(Address[] addresses){
        // Null gives null and an empty array gives an empty string, so callers can tell the two
        // cases apart.
        if(addresses == null) return null;
        if(addresses.length == 0) return "";
        StringBuilder builder = new StringBuilder();
        for (int i = 0, length = addresses.length; i < length; i++) {
            Address addr = addresses[i];
            try {
                if (i > 0) {
                    builder.append(',');
                }
                // Each entry is the URL-encoded format() result, plus ';' and the URL-encoded
                // parameter when one exists. A group therefore contributes its members' text and
                // its group name.
                builder.append(URLEncoder.encode(addr.format(), a1k.valueOf("", 5)));
                if (addr.getParam() != null) {
                    builder.append(';').append(URLEncoder.encode(addr.getParam(), a1k.valueOf("", 53)));
                }
            } catch (UnsupportedEncodingException e) {
                // One unsupported charset discards all output built so far and makes the whole
                // result null.
                return null;
            }
        }
        return builder.toString();
    }
}
