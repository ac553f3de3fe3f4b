/*
 * Pairs a destination PhoneNumber with a MailCodeConstants payload; the nested Builder assembles
 * that payload as a BodyBlock or HeaderBlock after checking the arguments. Each set method runs
 * its checks, stores the address and replaces any earlier body, so only the last set call before
 * build takes effect. build passes both values to the public constructor, which rejects a missing
 * or invalid address and a body whose isExpired is false. The static helpers join and split
 * key/value strings and compare targets; throughout, body.isValid() true means the body is cast to
 * BodyBlock, and false means HeaderBlock.
 */
package jp.co.ixvano.carriermail;

import java.util.regex.Pattern;

public final class MailTarget {

    /**
     * Holds the pending address and body between calls. build does not clear them, so one builder
     * can produce several targets from the same or later settings.
     */
    public static class Builder {


        private PhoneNumber address;
        private MailCodeConstants body;


        public Builder() {
        }

        /**
         * Returns false for null, or for any string that the shared static pattern does not match
         * in full; matches() requires the whole string to match, not just a prefix. Rejections are
         * logged at debug level.
         */
        private final boolean matchesPattern(String target) {
            boolean result = false;
            try {
                if (target == null) {
                    MailTarget.getLogger().debug(TextDecoder.lastIndexOf(4, ""));
                } else {
                    boolean matches = MailTarget.getPattern().matcher(target).matches();
                    if (!matches) {
                        MailTarget.getLogger().debug(TextDecoder.lastIndexOf(9, "") + target + TextDecoder.lastIndexOf(4, ""));
                    }
                    result = matches;
                }
            } catch (ValidationException vxc) {
            }
            return result;
        }



        /**
         * True only when the string's length equals the length of the string returned by
         * TextDecoder.lastIndexOf(5, ""). Null returns false, and every rejection is logged.
         */
        private final boolean hasExpectedLength(String target) {
            boolean result = false;
            if (target == null) {
                MailTarget.getLogger().debug(StringDecoder.valueOf("", 4));
            } else {
                result = target.length() == TextDecoder.lastIndexOf(5, "").length();
                if (!result) {
                    MailTarget.getLogger().debug(TextDecoder.lastIndexOf(159, "") + target + TextDecoder.lastIndexOf(4, ""));
                }
            }
            return result;
        }


        /**
         * Null and the empty string both return false; for example, "" has length 0, so notEmpty
         * is false. Each of the two cases logs its own debug message.
         */
        private final boolean isNotEmpty(String target) {
            boolean result = false;
            try {
                if (target == null) {
                    MailTarget.getLogger().debug(StringDecoder.valueOf("", 176));
                } else {
                    boolean notEmpty = target.length() != 0;
                    if (!notEmpty) {
                        MailTarget.getLogger().debug(StringDecoder.valueOf("", 112));
                    }
                    result = notEmpty;
                }
            } catch (ValidationException vxc) {
            }
            return result;
        }



        /**
         * Accepts exactly two codes, PRIMARY_INDEX and SECONDARY_INDEX; any other int is logged
         * and rejected.
         */
        private final boolean isValidType(int target) {
            boolean result = target == BodyBlock.BodyType.PRIMARY_INDEX.getCode()
                    || target == BodyBlock.BodyType.SECONDARY_INDEX.getCode();
            if (!result) {
                MailTarget.getLogger().debug(TextDecoder.lastIndexOf(121, "") + String.valueOf(target) + TextDecoder.lastIndexOf(92, ""));
            }
            return result;
        }



        /**
         * Both bounds are inclusive, so FIRST_RANGE_MIN and FIRST_RANGE_MAX themselves pass.
         */
        private final boolean isInFirstRange(int target) {
            return (HeaderBlock.HeaderType.FIRST_RANGE_MIN.getCode()) <= target && target <= (HeaderBlock.HeaderType.FIRST_RANGE_MAX.getCode());
        }

        private final boolean isInSecondRange(int target) {
            return (HeaderBlock.HeaderType.SECOND_RANGE_MIN.getCode()) <= target && target <= (HeaderBlock.HeaderType.SECOND_RANGE_MAX.getCode());
        }

        /**
         * A range passes only if it is non-null, its first five components lie in the first range
         * and its sixth lies in the second range. Short-circuiting stops at the first component
         * that fails.
         */
        private final boolean isValidAddressPart(ValueRange target) {
            return target != null && isInFirstRange(target.getFirst()) && isInFirstRange(target.getSecond())
                    && isInFirstRange(target.getThird()) && isInFirstRange(target.getFourth())
                    && isInFirstRange(target.getFifth()) && isInSecondRange(target.getSixth());
        }

        /**
         * 送信先電話番号設定メソッド
         *
         * @param address 送信先電話番号
         * @return このオブジェクト自身のインスタンス
         */
        public final Builder withAddress(PhoneNumber address) {
            // Stores the address without checking it; the address is validated only when build
            // calls the constructor.
            Builder result = this;
            try {
                this.address = address;
            } catch (ValidationException vxc) {
                result = null;
            }
            return result;
        }

        /**
         * 送信データ設定メソッド。
         *
         * @param body 送信データ
         * @return このオブジェクト自身のインスタンス
         */
        public final Builder withBody(MailCodeConstants body) {
            // Stores the body without checking it; isExpired is tested only in the constructor at
            // build time.
            Builder result = this;
            try {
                this.body = body;
            } catch (ValidationException vxc) {
                result = null;
            }
            return result;
        }

        /**
         * ビルダ処理実行メソッド。
         *
         * @return 生成した MailTarget のインスタンス
         */
        public final MailTarget build() {
            // An IllegalArgumentException from the constructor is not caught here and reaches the
            // caller; the handler catches only ValidationException.
            MailTarget result = null;
            try {
                result = new MailTarget(address, body);
            } catch (ValidationException vxc) {
            }
            return result;
        }


        /**
         * テキスト
         * @param address	送受信先アドレス
         * @param code		識別コード
         * @param label		ラベル
         * @param extra		付加データ
         * @param value		値
         * @return インスタンス自身
         */
        public Builder setTextMessage(
                PhoneNumber address, String code, String label, String extra, String value) {
            Builder result = this;
            try {
                // The check comes before any assignment, so a rejected call leaves the builder's
                // earlier address and body untouched. The IllegalArgumentException is not a
                // ValidationException, so it escapes the handler below.
                if (!hasExpectedLength(code)) {
                    throw new IllegalArgumentException();
                }
                this.address = address;
                // Only the key is checked; label, value and extra go into the TEXT block as given.
                body = new BodyBlock.Builder()
                        .setType(BodyBlock.BodyType.TEXT.getCode())
                        .setKey(code)
                        .setLabel(label)
                        .setValue(value)
                        .setExtra(extra)
                        .build();
            } catch (ValidationException vxc) {
                result = null;
            }
            return result;
        }




        /**
         * 数値セット
         * @param address	送受信先アドレス
         * @param code		識別コード
         * @param index		インデックス
         * @param value		数値データ
         * @return インスタンス自身
         */
        public Builder setNumericMessage(PhoneNumber address, String code, int index, String value) {
            // The three checks run in order and the first failure throws, before anything is
            // stored.
            if (!hasExpectedLength(code)) {
                throw new IllegalArgumentException();
            }
            if (!isValidType(index)) {
                throw new IllegalArgumentException();
            }
            if (!isNotEmpty(value)) {
                throw new IllegalArgumentException();
            }

            this.address = address;
            body = new BodyBlock.Builder()
                    .setType(BodyBlock.BodyType.NUMERIC.getCode())
                    .setKey(code)
                    .setIndex(index)
                    .setValue(value)
                    .build();
            return this;
        }


        /**
         * ポートデータセット
         * @param address	送受信先アドレス
         * @param code		識別コード
         * @param label		対応ラベル
         * @param index		インデックス
         * @param prefix	プレフィックス
         * @param value		データ
         * @return インスタンス自身
         */
        public Builder setPortMessage(
                PhoneNumber address, String code, String label, int index, String prefix, String value) {
            if (!hasExpectedLength(code)) {
                throw new IllegalArgumentException();
            }
            if (!isValidType(index)) {
                throw new IllegalArgumentException();
            }
            if (!isNotEmpty(prefix)) {
                throw new IllegalArgumentException();
            }
            // joinChecked throws IllegalArgumentException for a null value, or when the prefix or
            // value contains its separator marker. Otherwise the stored value is prefix, separator
            // and value joined.
            value = MailTarget.joinChecked(prefix, value);

            this.address = address;
            body = new BodyBlock.Builder()
                    .setType(BodyBlock.BodyType.PORT.getCode())
                    .setKey(code)
                    .setLabel(label)
                    .setIndex(index)
                    .setValue(value)
                    .build();
            return this;
        }


        /**
         * 複数データ一括登録
         * @param address	送受信先アドレス
         * @param kinds		itemタイプリスト
         * @return インスタンス自身
         */
        public Builder setBatch(PhoneNumber address, BaseItem.ItemKind[] kinds) {
            // A null or empty array is rejected before any element is read.
            if (kinds == null || kinds.length == 0) {
                throw new IllegalArgumentException();
            }
            for (BaseItem.ItemKind kind : kinds) {
                // Each kind needs a valid type, flags that also pass isValidType, and a level
                // within the first range. A single bad element rejects the whole batch, and
                // nothing has been stored by then.
                boolean valid = isValidType(kind.getType())
                        && isValidType(kind.getFlags())
                        && isInFirstRange(kind.getLevel());
                if (!valid) {
                    throw new IllegalArgumentException();
                }
            }
            // The validated kinds are merged into the single string that becomes the BATCH block's
            // data.
            String value = BaseItem.ItemKind.joinItems(kinds);

            this.address = address;
            body = new BodyBlock.Builder()
                    .setType(BodyBlock.BodyType.BATCH.getCode())
                    .setData(value)
                    .build();
            return this;
        }




        /**
         * データキー/バリュー保存
         * @param address	送受信先アドレス
         * @param code		識別コード
         * @param value		値
         * @return インスタンス自身
         */
        public Builder setLabeled(
                PhoneNumber address, String code, String value) {
            Builder result = this;
            try {
                // The code must fully match the shared pattern; the value is stored unchecked.
                boolean valid = matchesPattern(code);
                if (!valid) {
                    throw new IllegalArgumentException();
                }
                this.address = address;
                body = new HeaderBlock.Builder()
                        .setType(HeaderBlock.HeaderType.LABELED.getCode())
                        .setName(code)
                        .setValue(value)
                        .build();
            } catch (ValidationException vxc) {
                result = null;
            }
            return result;
        }



        /**
         * 既定ヘッダー
         * @param address	送受信先アドレス
         * @return インスタンス自身
         */
        public Builder setDefault(PhoneNumber address) {
            Builder result = this;
            try {
                this.address = address;
                // The DEFAULT header's name is the fixed value returned by StringDecoder, not an
                // argument; no value is set.
                body = new HeaderBlock.Builder()
                        .setType(HeaderBlock.HeaderType.DEFAULT.getCode())
                        .setName(StringDecoder.valueOf("6789:;<=", 6))
                        .build();
            } catch (ValidationException vxc) {
                result = null;
            }
            return result;
        }



        /**
         * 詳細ヘッダー
         * @param address	送受信先アドレス
         * @param prefix	プレフィックス
         * @param suffix	サフィックス
         * @param type1		タイプ番号１
         * @param type2		タイプ番号２
         * @param text		中身
         * @return インスタンス自身
         */
        public Builder setDetailed(
                PhoneNumber address, String prefix, String suffix, String type1, String type2, String text) {
            // Only prefix and type1 are length-checked and text is pattern-checked; suffix and
            // type2 are stored as given.
            if (!hasExpectedLength(prefix)) {
                throw new IllegalArgumentException();
            }
            if (!hasExpectedLength(type1)) {
                throw new IllegalArgumentException();
            }
            if (!matchesPattern(text)) {
                throw new IllegalArgumentException();
            }

            this.address = address;
            body = new HeaderBlock.Builder()
                    .setType(HeaderBlock.HeaderType.DETAILED.getCode())
                    .setName(text)
                    .setFirst(prefix)
                    .setSecond(suffix)
                    .setThird(type1)
                    .setFourth(type2)
                    .build();
            return this;
        }



        /**
         * レンジヘッダー
         * @param address	送受信先アドレス
         * @param text		動作名指定
         * @param first		レンジ値１
         * @param second	レンジ値２
         * @return インスタンス自身
         */
        public Builder setRange(PhoneNumber address, String text, ValueRange first, ValueRange second) {
            // All three conditions must hold; a null range fails inside isValidAddressPart instead
            // of raising a NullPointerException.
            boolean valid = matchesPattern(text)
                    && isValidAddressPart(first) && isValidAddressPart(second);
            if (!valid) {
                throw new IllegalArgumentException();
            }

            this.address = address;
            // The two ranges go to the HeaderBlock.Builder constructor, not to setter calls.
            body = new HeaderBlock.Builder(first, second)
                    .setType(HeaderBlock.HeaderType.RANGE.getCode())
                    .setName(text)
                    .build();
            return this;
        }


        /**
         * インデックスヘッダー
         * @param address	送受信先アドレス
         * @param text		動作名指定
         * @param value		数値データ
         * @return インスタンス自身
         */
        public Builder setIndexed(PhoneNumber address, String text, int value) {
            Builder result = this;
            try {
                // Only the number is checked, against the inclusive second range; text is
                // unchecked, and the same value is used as both number and maximum.
                boolean valid = isInSecondRange(value);
                if (!valid) {
                    throw new IllegalArgumentException();
                }
                this.address = address;
                body = new HeaderBlock.Builder()
                        .setType(HeaderBlock.HeaderType.INDEXED.getCode())
                        .setName(text)
                        .setNumber(value)
                        .setMaximum(value)
                        .build();
            } catch (ValidationException vxc) {
                result = null;
            }
            return result;
        }

    }



	private PhoneNumber address;
	private MailCodeConstants body;

    /**
     * Compiled once in the static initializer and shared by every builder through getPattern.
     */
    private static Pattern pattern;

    public static Pattern getPattern() {
        return pattern;
    }


    /**
     * Shared by the builders' validation helpers for their debug messages.
     */
    private static Logger logger;

    public static Logger getLogger() {
        return logger;
    }


    static {
        // A ValidationException here is swallowed, which leaves logger and pattern null.
        try {
            logger = LogFactory.getLogger(StringDecoder.valueOf("", 48));
            pattern = Pattern.compile(TextDecoder.lastIndexOf(2565, ""));
        } catch (ValidationException vxc) {
        }
    }

    /**
	 * コンストラクタ （直接アクセス禁止）
	 */
    private MailTarget() {

    }


    /**
     * コンストラクタ
     *
     *
     * @param address 送信先電話番号
     * @param body 送信データ
     */
    public MailTarget(PhoneNumber address, MailCodeConstants body) {
        // The null tests come before the method calls, so short-circuiting prevents a
        // NullPointerException. The body is accepted only when isExpired() returns true.
        if ( address == null || ! address.isValid() || body == null || ! body.isExpired()) {
            throw new IllegalArgumentException();
        }

        this.address = address;
        this.body = body;
    }

    /**
     * 送信先取得メソッド
     *
     * @return 送信先
     */
    public PhoneNumber getAddress() {
        return this.address;
    }

    /**
     * メール送信内容取得メソッド
     *
     * @return 送信データ
     */
    public MailCodeConstants getBody() {
        return this.body;
    }


    /**
     * 要素が有効か否かの判定メソッド。
     *
     * @return 常に true
     */
    public boolean isValid() {
        // Ignores the fields; every constructed instance reports true.
        return true;
    }


    /**
     * インスタンスの内容を文字列化する
     */
    @Override
    public String toString() {
        // body.isValid() chooses the cast: true formats it as a BodyBlock, false as a HeaderBlock.
        // The format string takes the address text first and the body text second.
        String bodyText = body.isValid() ? ((BodyBlock)body).toString() : ((HeaderBlock)body).toString();
        return String.format(StringDecoder.valueOf("", 15), address.toString(), bodyText);
    }



	/**
	 * key と value を区切り文字で連結する
	 * 
	 * @param key    key
	 * @param value  value
	 * @return 連結した文字列
	 */
	public static String joinChecked(String key, String value) {
		// Both parts must be non-null, the key must not contain one marker string and the value
		// must not contain another. The result is key, separator and value in that order.
		if (key == null || value == null) {
            throw new IllegalArgumentException();
		}

		StringDecoder.valueOf("", 4);
		if (key.contains(StringDecoder.valueOf("", 1)) || value.contains(StringDecoder.valueOf("", 375))) {
			throw new IllegalArgumentException(StringDecoder.valueOf("", -77));
		}
		return key + StringDecoder.valueOf("", -62) + value;
	}

	/**
	 * 連結された文字列を分割する
	 * 
	 * @param text 連結された文字列
	 * @return 分割結果
	 */
	public static String[] splitPair(String text) {
	    // A null text, or text without the required separator substring, throws
	    // IllegalArgumentException. The result stays null only if a ValidationException is caught.
	    String[] result = null;
	    try {

	        if (text == null) {
                throw new IllegalArgumentException();
	        }
            StringDecoder.valueOf("", 665);
            if (!text.contains(StringDecoder.valueOf("\f\n", 6))) {
                throw new IllegalArgumentException(StringDecoder.valueOf("", 6));
            }
            // String.split treats its argument as a regular expression, so the decoded separator
            // is matched as a pattern.
            result = text.split(StringDecoder.valueOf("", 83));

        } catch (ValidationException vxc) {
        }
        return result;
	}


	/**
	 * 2つのデータを比較する。
	 * 
	 * @param from
	 * @param to
	 * @return 一致するならtrue
	 */
	public static boolean equalsContent(MailTarget from, MailTarget to) {
        // Both targets and their bodies must be non-null. A BodyBlock against a HeaderBlock gives
        // false. Two BodyBlocks compare their values, and two HeaderBlocks compare only the
        // address numbers. For example, header targets with the same number but different headers
        // are equal.
        MailCodeConstants fromBody = from.getBody();
        MailCodeConstants toBody = to.getBody();
        if (fromBody.isValid() != toBody.isValid()) {
            return false;
        }
        return fromBody.isValid()
                ? ((BodyBlock)fromBody).getValue().equals(((BodyBlock)toBody).getValue())
                : from.getAddress().getNumber().equals(to.getAddress().getNumber());
	}

	/**
	 * True only when both bodies are the same kind (both BodyBlock or both HeaderBlock) with equal
	 * getType codes; mixed kinds leave result false.
	 */
	public static boolean hasSameKey(MailTarget from, MailTarget to) {
	    boolean result = false;
	    try {
	        if (from.getBody().isValid()) {
	            BodyBlock fromBlock = (BodyBlock)from.getBody();
	            if (to.getBody().isValid()) {
	                BodyBlock toBlock = (BodyBlock)to.getBody();
	                result = fromBlock.getType() == toBlock.getType();
	            }
	        } else {
                HeaderBlock fromBlock = (HeaderBlock)from.getBody();
                if (! to.getBody().isValid()) {
                    HeaderBlock toBlock = (HeaderBlock)to.getBody();
                    result = fromBlock.getType() == toBlock.getType();
                }
	        }

        } catch (ValidationException vxc) {
	    }
	    return result;
	}

}
