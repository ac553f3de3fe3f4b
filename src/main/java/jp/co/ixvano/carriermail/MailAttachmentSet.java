/*
 * Holds the attachment items read from a MailTarget whose body block is of the attachments type.
 * MailAttachmentSetBuilder checks the target in its constructor and parses the block's pair value
 * into ItemKind entries. setAttachments may replace those entries before build() hands the builder
 * to the MailAttachmentSet constructor, which reads the source and entries back through the
 * builder's static getters.
 */
package jp.co.ixvano.carriermail;

public class MailAttachmentSet extends BaseItem implements EntryListHolder {

	/**
	 * Entries as parsed or as set on the builder; getEntries returns this same array reference, so
	 * callers share it with the object.
	 */
	private ItemKind[] attachments;

	public ItemKind[] getEntries() {
		return attachments;
	}

	public String toString() {
		String result = null;
		
		try {
			result = MailAttachmentSet.class.getSimpleName();
		} catch (MailSchemaException e) {
			// never
		}
		
		return result;
	}

	public MailAttachmentSet(MailAttachmentSetBuilder builder) {
		super(MailAttachmentSetBuilder.getSource(builder));
		this.attachments = MailAttachmentSetBuilder.getAttachments(builder);
	}

	public static class MailAttachmentSetBuilder {

		private ItemKind[] attachments;
		private MailTarget source;

		/**
		 * {@link MailAttachmentSet}オブジェクトを生成するBuilderを生成する。
		 * 
		 * @param source
		 *            抽出元
		 * @throws IllegalArgumentException
		 *             必須引数がnullの場合
		 */
		public MailAttachmentSetBuilder(MailTarget source) {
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
			// Only a body whose isValid() is true goes on to the BodyBlock cast and the type check
			// below.
			if (cvt.isValid() == false) {
				throw new IllegalArgumentException();
			}
			body = (BodyBlock) cvt;
			if (body.getType() != BodyBlock.BodyType.ATTACHMENTS.getCode()) {
				throw new IllegalArgumentException();
			}

			// Parsing happens inside the constructor, so a new builder already holds the
			// attachments, and setAttachments can later overwrite them.
			attachments = ItemKind.parseAll(body.getPair());
		}

		public static MailTarget getSource(MailAttachmentSetBuilder builder) {
			return builder.source;
		}

		public static ItemKind[] getAttachments(MailAttachmentSetBuilder builder) {
			return builder.attachments;
		}

		public MailAttachmentSetBuilder setAttachments(ItemKind[] attachments) {
			MailAttachmentSetBuilder result = null;
			try {
				this.attachments = attachments;
				result = this;
			} catch (MailSchemaException e) {
				// never
			}
			return result;
		}

		public MailAttachmentSet build() {
			MailAttachmentSet result = null;
			try {
				result = new MailAttachmentSet(this);
			} catch (MailSchemaException e) {
				// never
			}
			return result;
		}

	}

}
