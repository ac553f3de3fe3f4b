/*
 * Represents a key-value item taken from a MailTarget whose body block is of the entry type. The
 * block's name becomes the key and its location becomes the value. MailEntryBuilder checks the
 * target in its constructor and fills both fields from the block. setDisplayName and setAddress
 * may then override them before build() passes the builder to the MailEntry2 constructor, which
 * reads everything back through the static getters.
 */
package jp.co.ixvano.carriermail;

public class MailEntry2 extends BaseItem implements KeyValueItem {

	private String displayName;
	private String address;

	/**
	 * The key is the display name and the value is the address, both copied from the builder when
	 * the object was made.
	 */
	public String getKey() {
		return displayName;
	}

	public String getValue() {
		return address;
	}
	
	public String toString() {
		String result = null;
		
		try {
			result = MailEntry2.class.getSimpleName();
		} catch (MailBuildException e) {
			// never
		}
		
		return result;
	}

	public MailEntry2(MailEntryBuilder builder) {
		super(MailEntryBuilder.getSource(builder));
		displayName = MailEntryBuilder.getDisplayName(builder);
		address = MailEntryBuilder.getAddress(builder);
	}

	public static class MailEntryBuilder {

		private String displayName;
		private String address;
		private MailTarget source;

		/**
		 * {@link MailEntry2}オブジェクトを生成するBuilderを生成する。
		 * 
		 * @param source
		 *            抽出元
		 * @throws IllegalArgumentException
		 *             必須引数がnullの場合
		 */
		public MailEntryBuilder(MailTarget source) {
			// A null source is rejected before validate() runs, because validate reads its body
			// straight away.
			if (source == null) {
				throw new IllegalArgumentException();
			}

			this.source = source;

			validate();
		}

		/**
		 * Targetの状態を検証する。
		 */
		private final void validate() {
			MailCodeConstants cvt = null;
			BodyBlock body = null;

			cvt = source.getBody();
			if (cvt.isValid() == false) {
				throw new IllegalArgumentException();
			}
			body = (BodyBlock) cvt;
			// A body with any other type code is rejected, so an entry builder never starts from a
			// link or attachments block.
			if (body.getType() != BodyBlock.BodyType.ENTRY.getCode()) {
				throw new IllegalArgumentException();
			}

			// Both values are filled before the constructor returns, so a builder built with no
			// setter calls still carries the block's name and location.
			displayName = body.getName();
			address = body.getLocation();
		}

		public static MailTarget getSource(MailEntryBuilder builder) {
			return builder.source;
		}

		public static String getDisplayName(MailEntryBuilder builder) {
			return builder.displayName;
		}

		public static String getAddress(MailEntryBuilder builder) {
			return builder.address;
		}

		public MailEntryBuilder setDisplayName(String displayName) {
			MailEntryBuilder result = null;
			try {
				this.displayName = displayName;
				result = this;
			} catch (MailBuildException e) {
				// never
			}
			return result;
		}

		public MailEntryBuilder setAddress(String address) {
			MailEntryBuilder result = null;
			try {
				this.address = address;
				result = this;
			} catch (MailBuildException e) {
				// never
			}
			return result;
		}

		public MailEntry2 build() {
			MailEntry2 result = null;
			try {
				result = new MailEntry2(this);
			} catch (MailBuildException e) {
				// never
			}
			return result;
		}

	}

}
