/*
 * Represents a timestamped summary taken from a MailTarget whose header block is of the summary
 * type. MailSummaryBuilder stores the caller's timestamp, checks the header in its constructor and
 * takes the header's value as the host. setName and setHost fill or replace those fields before
 * build() passes the builder to the MailSummary constructor. The built object returns the host
 * through getAddress2. Its separate address field is set only by setAddress, and its host can
 * still be changed with setHost.
 */
package jp.co.ixvano.carriermail;

public class MailSummary extends BaseItem implements NamedAddressable, MessageAddressed {

	private long timestamp;
	private String name;
	private String host;
	private String address;

	public long getTimestamp() {
		return timestamp;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		try {
			this.address = address;
		} catch (MailEncodeException e) {
			// never
		}
	}

	public String getName() {
		return name;
	}

	/**
	 * Returns host, not the address field; the two are independent, so setAddress leaves this
	 * value unchanged.
	 */
	public String getAddress2() {
		return host;
	}

	public void setHost(String host) {
		try {
			this.host = host;
		} catch (MailEncodeException e) {
			// never
		}
	}
	
	public String toString() {
		String result = null;
		
		try {
			result = MailSummary.class.getSimpleName();
		} catch (MailEncodeException e) {
			// never
		}
		
		return result;
	}

	public MailSummary(MailSummaryBuilder builder) {
		super(MailSummaryBuilder.getSource(builder));
		this.timestamp = MailSummaryBuilder.getTimestamp(builder);
		this.name = MailSummaryBuilder.getName(builder);
		this.host = MailSummaryBuilder.getHost(builder);
	}

	public static class MailSummaryBuilder {

		private long timestamp;
		private String name;
		private String host;
		private MailTarget source;

		/**
		 * {@link MailSummary}オブジェクトを生成するBuilderを生成する。
		 * 
		 * @param source
		 *            抽出元
		 * @param timestamp
		 *            時刻
		 * @throws IllegalArgumentException
		 *             必須引数がnullの場合
		 */
		public MailSummaryBuilder(MailTarget source, long timestamp) {
			// A null source is rejected before validate() runs, because validate reads its body
			// straight away.
			if (source == null) {
				throw new IllegalArgumentException();
			}

			this.source = source;
			this.timestamp = timestamp;

			validate();
		}

		/**
		 * Targetの状態を検証する。
		 * 
		 * @throws IllegalArgumentException
		 *             状態が不正な場合
		 */
		private final void validate() {
			MailCodeConstants cvt = null;
			HeaderBlock header = null;
			
			cvt = source.getBody();
			if (cvt.isValid()) {
				throw new IllegalArgumentException();
			}
			header = (HeaderBlock) cvt;
			// Only the summary header type is accepted; any other code raises
			// IllegalArgumentException from the builder's constructor.
			if (header.getType() != HeaderBlock.HeaderType.SUMMARY.getCode()) {
				throw new IllegalArgumentException();
			}
			// The name is not taken from the header, so it stays null unless setName is called.
			host = header.getValue();
		}

		public static MailTarget getSource(MailSummaryBuilder builder) {
			return builder.source;
		}

		public static long getTimestamp(MailSummaryBuilder builder) {
			return builder.timestamp;
		}

		public static String getName(MailSummaryBuilder builder) {
			return builder.name;
		}

		public static String getHost(MailSummaryBuilder builder) {
			return builder.host;
		}

		/**
		 * 表示名 プロパティを設定する。
		 * 
		 * @param name
		 *            設定値
		 * @return 自身のインスタンス
		 */
		public MailSummaryBuilder setName(String name) {
			MailSummaryBuilder result = null;
			try {
				this.name = name;
				result = this;
			} catch (MailEncodeException e) {
				// never
			}
			return result;
		}

		/**
		 * ホスト名 プロパティを設定する。
		 * 
		 * @param host
		 *            設定値
		 * @return 自身のインスタンス
		 */
		public MailSummaryBuilder setHost(String host) {
			MailSummaryBuilder result = null;
			try {
				this.host = host;
				result = this;
			} catch (MailEncodeException e) {
				// never
			}
			return result;
		}

		/**
		 * MailSummaryオブジェクトを生成して返す。
		 * 
		 * @return MailSummaryオブジェクト
		 */
		public MailSummary build() {
			// Each call makes a new MailSummary from the builder's current timestamp, name and
			// host.
			MailSummary result = null;
			try {
				result = new MailSummary(this);
			} catch (MailEncodeException e) {
				// never
			}
			return result;
		}

	}

}
