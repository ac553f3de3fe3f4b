/*
 * Static helpers that check and take apart e-mail address text. They cover length and byte-size
 * checks, regex checks of the local part and the domain, quote stripping, width conversion of
 * display names, and comma and angle-bracket splitting. The static block builds the shared logger
 * and the two compiled patterns once. The checks log through that logger, and isValidLocalPart and
 * isValidDomain match against those patterns. isValidAddress, isValidLocalPart and isValidDomain
 * all find the separator through findAtSign. indexOfUnquoted is the scanner behind splitList and
 * splitAngleAddress, and it skips characters inside double quotes.
 */
package jp.co.ixvano.carriermail;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.regex.Pattern;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public class MailAddressUtils {

  private static final String EMPTY_PREFIX = "";
  private static final String EMPTY_SUFFIX = "";
  private static final String EMPTY_DOMAIN = "";
  private static final String EMPTY_LOCAL = "";
  private static final DcmPrettyLog log;
  private static final Pattern localPartPattern;
  private static final Pattern domainPattern;

  static {
    // Values are built in locals first so that each final field is assigned exactly once after the
    // try. If a MailParseException stops initialisation part way, whatever was not built yet stays
    // null.
    DcmPrettyLog logger = null;
    Pattern localPart = null;
    Pattern domain = null;
    try {
      logger = (DcmPrettyLog) LogFactory.getLogger(StringDecoder.decode(
        -17, EMPTY_PREFIX));
      localPart = Pattern.compile(
        StringDecoder.decode(371, EMPTY_SUFFIX));
      domain = Pattern.compile(StringResolver.resolve(
        EMPTY_SUFFIX, 4));
    } catch (MailParseException e) {
      // 初期化に失敗した場合は未設定のままとする
    }
    log = logger;
    localPartPattern = localPart;
    domainPattern = domain;
  }


  public static boolean isValidAddress(String mailAddr) {
      boolean isValid = false;
		if (mailAddr != null) {

			// ローカルパート部分、ドメイン部分、全体の長さを算出する
			int atIndex = findAtSign(mailAddr);
			int totalSize = mailAddr.length();
			// The domain is everything after the '@'. When atIndex is -1 this first gives the
			// whole length, which the branch below replaces.
			int domainSize = totalSize - atIndex - 1;
			if (atIndex > 64) {
				log.debug(StringResolver.resolve(EMPTY_SUFFIX, 5));

			} else if ((atIndex < 1) && (atIndex >= 0)) {
				log.debug(StringDecoder.decode(180, EMPTY_PREFIX));

			} else {
			  // @が見つからない場合は補完した長さでチェックを続行
			  if (atIndex == -1) {
			    // Without a usable '@' (none at all, or a quote after the last one), the total
			    // grows by the length of a fixed string. The domain size is then taken from
			    // another fixed string minus one, and the remaining checks run against those
			    // lengths.
			    totalSize += StringDecoder.decode(87, EMPTY_PREFIX).length();
			    domainSize = StringResolver.resolve(EMPTY_SUFFIX, 56).length() - 1;
			  }

			  // Domain bounds are tested before whole-string bounds, so an address that fails both
			  // logs only the domain message.
			  if (domainSize > 253) {
			    log.debug(StringResolver.resolve(EMPTY_SUFFIX, 693));

			  } else if (domainSize < 4) {
			    log.debug(StringDecoder.decode(96, EMPTY_PREFIX));

			  } else if (totalSize > 255) {
			    log.debug(StringDecoder.decode(75, EMPTY_PREFIX));

			  } else if (totalSize < 6) {
			    log.debug(StringResolver.resolve(EMPTY_SUFFIX, 62));

			  } else {
			    isValid = true;
			  }
			}
		}

		return isValid;
  }


  /**
   * 指定された文字エンコードで設定されている時のバイト数を検査する。<br>
   * <br>
   *
   * @param localPart 検査するローカルパート。
   * @param domain 検査するドメイン。
   * @param charset 検査時に使用する文字エンコード。
   * @return 検査結果。
   *          ローカルパートとドメインを対象charsetに置き換えた時指定されたバイト数以内であれば<code>true</code>、
   *          そうでなければ<code>false</code>。
   */
  public static boolean isWithinByteLimit(String localPart, String domain, String charset) {
    // Adds the encoded byte count of the local part and, when present, of the domain, and accepts
    // totals up to 300. For example, 10 plus 20 characters in a single-byte charset gives 30 and
    // returns true. A null local part, a total over 300 or a charset name that getBytes rejects
    // each logs and returns false.
    boolean isWithin = false;

		try {
			if (localPart != null) {
			  int numBytes = localPart.getBytes(charset).length;
				if (domain != null) {
				  numBytes += domain.getBytes(charset).length;
				}

				if (numBytes > 300) {
          log.debug(StringDecoder.decode(52, EMPTY_PREFIX));

        } else {
          isWithin = true;
        }
      } else {
        log.debug(StringDecoder.decode(56, EMPTY_PREFIX));
      }

    } catch (UnsupportedEncodingException e) {
      log.warn(StringDecoder.decode(6, EMPTY_PREFIX));
    }

		return isWithin;
  }


    /**
     * 文字列中で@が存在する場所を取り出すメソッド.<br>
     * <br>
     * 最後の@の位置を返す。<br>
     * その@より後ろに"（ダブルクォート）がある場合は「-1」を返す。<br>
     *
     * @param str
     *            文字列
     * @return 「@」の存在する場所、存在しない場合は「-1」
     */
    public static int findAtSign(String str) {
    	// Only a quote at or after the last '@' cancels it. So "a@b" in quotes returns -1, while
    	// "a" in quotes followed by @b returns 3.
    	int index = str.lastIndexOf('@');
    	if (index != -1 && str.indexOf('"', index) != -1) {
    		return -1;
    	} else {
    		return index;
    	}
    }


  public static String getDefaultCharset() {
    // The name comes from the shared resolver and is not kept in a field here, so each call
    // resolves it again.
    return StringResolver.resolve(EMPTY_SUFFIX, 94);
  }


  /**
   * 指定された文字列をUnquote（文字列から"を取り除く）して返す。<br>
   * <br>
   * 注意事項 簡易的に先頭の1文字を削除後、\を削除する。<br>
   *
   * @param str 処理対象文字列。
   * @return "を削除した文字列（バイナリを含む）。<br>
   *         Unquote出来なくても処理を続行するので例外は投げられない。
   */
  public static String unquote(String str) {
  	// Only text that starts with a quote is processed; anything else, including null and the empty
  	// string, comes back unchanged.
  	if (str != null && str.length() != 0 && str.charAt(0) == '"') {

  	  boolean endClosed = false;
  	  boolean escaped = false;
  	  final int len = str.length();
      StringBuilder result = new StringBuilder(len);

      // Scanning starts after the opening quote. A backslash is dropped and makes the next
      // character literal. Every unescaped quote is dropped and marks the text as closed, yet text
      // after it is still appended. Example: "a\"b"x gives a"bx.
      for (int i = 1; i < len; ++i) {
        char ch = str.charAt(i);
        if (escaped) {
          result.append(ch);

          escaped = false;
        } else if (ch == '\\') {
          escaped = true;
        } else if (ch == '"') {
          endClosed = true;
        } else {
          result.append(ch);
        }
      }

  		// If no unescaped quote follows the first character, the original string is returned,
  		// leading quote included, and the partly built text is discarded.
  		if (endClosed) {
  			str = result.toString();
  		}
  	}

  	return str;
  }



    /**
     * 半角と全角の文字列を相互に変換するメソッド.<br>
     * @param list 半角と全角の文字列を相互に変換したいメールアドレスと表示名が入ったリスト
     * @param convertToFullWidth 変換したい文字列が全角の場合、trueをセットする (falseは半角)。
     * @return 変換した点以外は引数と変わらないメールアドレスと表示名が入ったリスト
     */
    public static ArrayList<AddressEntry> convertFields(
            ArrayList<AddressEntry> list,
            boolean convertToFullWidth) {

        // A null list comes back as null. Otherwise a new list is built, and the argument itself
        // is not modified.
        if (list != null) {
            ArrayList<AddressEntry> result = new ArrayList<AddressEntry>();
            for (AddressEntry ae: list) {
                AddressEntry tmp;
                // Null entries are left out, so the result can be shorter than the input.
                if (ae != null) {
                    String address = ae.getAddress();
                    String name = ae.getName();
                    if (name != null) {
                        if (convertToFullWidth) {
                            name = TextNormalizer.toFullWidth(name).toString();
                        } else  {
                            name = TextNormalizer.toHalfWidth(name).toString();
                        }
                    } else {
                        // A missing display name becomes the empty string, so every entry in the
                        // result has a non-null name; the address is carried over as it is.
                        name = EMPTY_SUFFIX;
                    }
                    tmp = new AddressEntry(address, name);
                    result.add(tmp);
                }
            }
            list = result;
        }

        return list;
    }


    /**
     * 指定した文字列をカンマ区切りで分割する<br>
     * <br>
     *
     * @param value 処理対象文字列。
     * @return 分割後の文字列。非nullを返す。
     *          1件も見つからない場合は、全体返す。
     *          trimされる。
     */
    public static String[] splitList(String value) {
      // ダブルクォートに囲まれた部分を保護してカンマ区切りで分割

      String[] result;

      // nullまたは空の場合は空文字1件を返して戻る
      if (value == null || value.length() < 1) {
        result = new String[]{EMPTY_LOCAL};

      } else {
        int s = 0;
        int e = 0;
        final ArrayList<String> list = new ArrayList<String>();
        // Each pass finds the next comma outside quotes from s. e then moves past that comma and
        // becomes the next s, and the loop stops once e is -1. Example: a, "b,c", d gives {a,
        // "b,c", d}, because the comma inside quotes is skipped.
        for (s = 0; s != -1; s = e) {
          e = indexOfUnquoted(value, s, ',', false);
          // The list-size test means input with no unquoted comma adds nothing here. The loop ends
          // with an empty list, and the fallback below applies.
          if ((e == -1) && (list.size() > 0)) {
            // カンマ記号が見つからなくなったら
            // 残りの文字列を追加して終了
            list.add(value.substring(s).trim());
          } else if (s <= e) {
              // カンマ区切りが見つかったら
              // 該当部分の文字列を追加
              list.add(value.substring(s, e).trim());
              // Moves past the comma. A trailing comma, as in "a,", leaves s at the end; the next
              // search then returns -1, and an empty last element is added, giving {a, ""}.
              e++;
          }
        }

        // With no unquoted comma, the whole input is returned untrimmed as the single element,
        // unlike the trimmed pieces of a real split.
        if (list.size() > 0) {
          result = new String[list.size()];
          result = list.toArray(result);

        } else {
          // 結果が1件もない場合は
          // value文字列のままにする
          result = new String[]{value};
        }
      }

      return result;
    }


    /**
     * 指定した文字列からアングルブラケットを外す<br>
     * <br>
     *
     * @param value 処理対象文字列。
     * @return ｛表示名, アドレス｝の2要素。非nullを返す。
     *          表示名はtrimされる。
     */
    public static String[] splitAngleAddress(String value) {
      // クォートされた文字列中のアングルブラケットを保護して
      // アングルブラケットの位置を取得する

      // アドレス部分抽出に成功した場合は
      // 返り値の｛表示名：アドレス｝で二つに並ぶ
      // 失敗した場合は
      // ｛空文字：パラメータ｝のまま戻す

      // nullまたは空の場合はそのまま戻る
      String[] result = new String[]{EMPTY_LOCAL, value};
      if (value == null || value.length() < 1) {
        return result;
      }

      // '<'の位置を取得する
      int s = indexOfUnquoted(value, 0, '<', false);
      if (s == -1) {
        // 未発見ならこのまま戻る
        return result;
      }

      // '>'の位置を取得する
      int e = indexOfUnquoted(value, s + 1, '>', false);
      // s >= e also covers e == -1, which is when no unquoted '>' follows the '<'.
      if (s >= e || e >= value.length()) {
        // 発見したけど順序おかしい？はこのまま戻る
        return result;
      }

      // 発見、分離ー
      result[0] = value.substring(0, s).trim();
      result[1] = value.substring(s + 1, e);

      return result;
    }


  /**
   * 文字列中から指定したキャラクタを探す<br>
   * <br>
   *　ダブルクォートに囲われたものは無視する。<br>
   *　引用符が閉じていない場合は、引用符内で最初に見つけた位置を返す。<br>
   *
   * @param value 処理対象文字列。
   * @param startPosition 検索を開始する位置。
   * @param target 探すキャラクタ。
   * @param fromTop trueの場合は引用状態を先頭から判定する。
   * @return 発見した位置。見つからない場合は-1。
   */
  private static int indexOfUnquoted(
      String value,
      int startPosition,
      char target,
      boolean fromTop) {

    // Returns the first target outside quotes at or after startPosition. If there is none but the
    // text ends inside an open quote, it returns the first target found in that last open quoted
    // run; otherwise it returns -1.
    int result = -1;

    try {
      if (value == null || value.length() < 1
          || value.length() <= startPosition || value.indexOf(target) == -1) {
        // パラメータが不正の場合は
        // 見つからないことにして抜ける
        return result;
      }

      // 指定した文字が現れる位置をダブルクォートを保護しつつ取得する
      int len = value.length();
      int qStartPosition = -1;
      boolean quoted = false;
      boolean escaped = false;
      // With fromTop false, scanning starts at startPosition and assumes no quote is open there.
      // With fromTop true, quotes are replayed from index 0, while hits before startPosition are
      // still ignored.
      for (int pos = (fromTop ? 0 : startPosition); pos < len; pos++) {
    	  char ch = value.charAt(pos);

    	  // Escaping only happens inside quotes, so an escaped target is only ever kept as a
    	  // possible in-quote hit and is never returned at once.
    	  if (escaped) {
    		  // 直前がエスケープ記号だった

    		  if (ch == target) {
    			  // まだ未発見ならヒット位置保存
    			  if (startPosition <= pos && qStartPosition < 0) {
    				  qStartPosition = pos;
    			  }
    		  }

    		  escaped = false;

    	    } else if (ch == '\\') {
    	    	// \ はエスケープ記号
    	    	if (quoted) {
    	    		// 引用符内なら次の文字はエスケープされる
    	    		escaped = true;
    	    	}

    	    } else if (ch == '\"') {
    	      // 引用状態を反転
    	      quoted = !quoted;

    	      // 引用符を抜けたら発見対象位置をリセット
    	      if (!quoted) {
    		    // Closing a quote forgets any hit inside it, so only a hit in the final, unclosed
    		    // quote survives to the end.
    		    qStartPosition = -1;
    	      }

    	    } else if (ch == target) {
    		  // 目的のキャラクタならチェックして終了

    	      if (startPosition <= pos) {
    	    	// パラメータ的にOKなら

    		    if (!quoted) {
    		      // 外側にあったら位置確定
    		      return pos;

    		    } else if (qStartPosition < 0) {
    		      // 開始位置確定
    		      qStartPosition = pos;
    		    }
    	      }
    	    }
      }

      // Example: for a"b,c with target ',' from 0, the quote opens at 1, the comma at 3 is
      // recorded, and the text ends still quoted, so 3 is returned.
      if (quoted && qStartPosition != -1) {
        // 引用符が閉じていない場合は最初の発見位置を発見位置とする
        result = qStartPosition;
      }

    } catch (MailParseException e) {
      // A MailParseException during the scan yields 0, not -1.
      result = 0;
    }

    return result;
  }


  /**
   * ローカルパートとして有効な文字列を指定しているかを判断する。<br>
   *
   * @param mailAdrs メールアドレス(ローカルパート+@+ドメイン)を設定する。
   * @return true:ローカルパートに有効な文字のみ、
   *          false:不正な文字もしくは無効。
   */
  public static boolean isValidLocalPart(String mailAdrs) {
    boolean isValid = false;

    // Only input that StringUtil.isPrintableAscii accepts is tested. The local part is the text
    // before the '@' from findAtSign, or the whole string when that is -1, and it must match the
    // shared pattern in full.
    if (StringUtil.isPrintableAscii(mailAdrs)) {
      String localPart;
      int atPos = findAtSign(mailAdrs);
      if (atPos >= 0) {
        localPart = mailAdrs.substring(0, atPos);

      } else {
        localPart = mailAdrs;
      }

      if (MailAddressUtils.localPartPattern.matcher(localPart).matches()) {
        isValid = true;
      }
    }

    return isValid;
  }


  /**
   * ドメインとして有効な文字列を指定しているかを判断する。<br>
   *
   * @param mailAdrs メールアドレス(ローカルパート+@+ドメイン)を設定する。
   * @param isNormalized @が見つからない場合に返す値。
   * @return true:ドメインに有効な文字のみ、
   *          false:不正な文字もしくは無効。
   *          @が見つからない場合はisNormalizedの値。
   */
  public static boolean isValidDomain(String mailAdrs, boolean isNormalized) {
    // Null always gives false, and with no usable '@' the caller's isNormalized comes back
    // unchanged. Otherwise the text after the '@' must match the domain pattern in full, so an
    // address ending in '@' tests the empty string.
    if (mailAdrs == null) {
      isNormalized = false;

    } else {
      String domain;
      int atPos = findAtSign(mailAdrs);
      if (atPos >= 0) {
        domain = mailAdrs.substring(atPos + 1);
        isNormalized = MailAddressUtils.domainPattern.matcher(domain).matches();
      }
    }

    return isNormalized;
  }
}
