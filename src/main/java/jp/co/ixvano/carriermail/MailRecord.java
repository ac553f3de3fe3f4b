/*
 * Represents a timestamped record taken from a MailTarget whose header block is of the received or
 * sent type. MailRecordBuilder takes the timestamp from its caller, checks the header in its
 * constructor and takes the header's value as the text. asSent and asReceived set the mode, and
 * setText may replace the text. build() then passes the builder to the MailRecord constructor. The
 * record exposes the mode through getCount and the text through getTag. Its address is not part of
 * the builder and stays null until setAddress is called.
 */
package jp.co.ixvano.carriermail;

public class MailRecord extends BaseItem implements IndexedTaggedItem, MessageAddressed {

	private long timestamp;
	private int kind;
	private String name;
	private String address;

	public long getTimestamp() {
		return timestamp;
	}

	/**
	 * Returns the builder's mode: 1 after asSent, 2 after asReceived, and 0 when neither was
	 * called.
	 */
	public int getCount() {
		return kind;
	}

	public String getTag() {
		return name;
	}
	
	public String toString() {
		String result = null;
		
		try {
			result = MailRecord.class.getSimpleName();
		} catch (MailDecodeException2 e) {
			// never
		}
		
		return result;
	}

	public MailRecord(MailRecordBuilder builder) {
		super(MailRecordBuilder.getSource(builder));
		this.timestamp = MailRecordBuilder.getTimestamp(builder);
		this.kind = MailRecordBuilder.getMode(builder);
		this.name = MailRecordBuilder.getText(builder);
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		try {
			this.address = address;
		} catch (MailDecodeException2 e) {
			// never
		}
	}

	public static class MailRecordBuilder {

		private long timestamp;
		private int mode;
		private String text;
		private MailTarget source;

		/**
		 * {@link MailRecord}オブジェクトを生成するBuilderを生成する。
		 * 
		 * @param source
		 *            抽出元
		 * @param timestamp
		 *            時刻
		 * @throws IllegalArgumentException
		 *             必須引数がnullの場合
		 */
		public MailRecordBuilder(MailTarget source, long timestamp) {
			// Only the source is checked; the timestamp is accepted as any long, 0 and negative
			// values included.
			if (source == null) {
				throw new IllegalArgumentException();
			}

			this.source = source;
			this.timestamp = timestamp;

			validate();
		}

		/**
		 * Targetの状態を検証する。
		 */
		private final void validate() {
			try {
				MailCodeConstants cvt = null;
				HeaderBlock header = null;
				
				cvt = source.getBody();
				if (cvt.isValid()) {
					throw new IllegalArgumentException();
				}
				header = (HeaderBlock) cvt;
				// RECEIVED と SENT のみ受け付ける
				if (header.getType() == HeaderBlock.HeaderType.RECEIVED.getCode()) {
				} else if (header.getType() == HeaderBlock.HeaderType.SENT.getCode()) {
				} else {
					// Neither accepted type sets mode, so a received header and a sent header
					// produce the same builder until asSent or asReceived is called.
					throw new IllegalArgumentException();
				}
				// The header's value becomes the text that the record later returns from getTag.
				text = header.getValue();
			} catch (MailDecodeException2 e) {
				// never
			}
		}

		public static MailTarget getSource(MailRecordBuilder builder) {
			return builder.source;
		}

		public static long getTimestamp(MailRecordBuilder builder) {
			return builder.timestamp;
		}

		public static int getMode(MailRecordBuilder builder) {
			return builder.mode;
		}

		public static String getText(MailRecordBuilder builder) {
			return builder.text;
		}

		/**
		 * 区分に1を設定する。
		 * 
		 * @return 自身のインスタンス
		 */
		public MailRecordBuilder asSent() {
			MailRecordBuilder result = null;
			try {
				// If both asSent and asReceived are called, the later call decides the mode.
				mode = 1;
				result = this;
			} catch (MailDecodeException2 e) {
				// never
			}
			return result;
		}

		/**
		 * 区分に2を設定する。
		 * 
		 * @return 自身のインスタンス
		 */
		public MailRecordBuilder asReceived() {
			MailRecordBuilder result = null;
			try {
				mode = 2;
				result = this;
			} catch (MailDecodeException2 e) {
				// never
			}
			return result;
		}

		/**
		 * 情報テキスト プロパティを設定する。
		 * 
		 * @param text
		 *            設定値
		 * @return 自身のインスタンス
		 */
		public MailRecordBuilder setText(String text) {
			MailRecordBuilder result = null;
			try {
				this.text = text;
				result = this;
			} catch (MailDecodeException2 e) {
				// never
			}
			return result;
		}

		/**
		 * MailRecordオブジェクトを生成して返す。
		 * 
		 * @return MailRecordオブジェクト
		 */
		public MailRecord build() {
			// Each call makes a new MailRecord from the builder's current timestamp, mode and
			// text.
			MailRecord result = null;
			try {
				result = new MailRecord(this);
			} catch (MailDecodeException2 e) {
				// never
			}
			return result;
		}

	}

}
