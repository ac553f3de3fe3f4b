/*
 * Represents a link built from a MailTarget whose body block is of the link type, and presents it
 * through the record-style getters. MailLinkBuilder checks the target in its constructor. It takes
 * priority, host and path from the block and splits the block's pair value into query and
 * fragment. Any of these may be overridden by setters before build() hands the builder to the
 * MailLink constructor. Title, label and limit are not part of the builder; they stay null or 0 on
 * the built object until their setters are called.
 */
package jp.co.ixvano.carriermail;

public class MailLink extends BaseItem implements FullMailRecord, MessageEditor {

	private int priority;
	private String host;
	private String path;
	private String query;
	private String fragment;

	/**
	 * Editable fields set only through the setters below; the constructor leaves them at null and
	 * 0.
	 */
	private String title;
	private String label;
	private int limit;

	/**
	 * getSeq is fixed at 1 for every link. The other record getters map onto the link's parts:
	 * total is the priority, sender is the host, recipient is the path, subject is the query and
	 * body is the fragment.
	 */
	public int getSeq() {
		return 1;
	}

	public int getTotal() {
		return priority;
	}

	public String getSender() {
		return host;
	}

	public String getRecipient() {
		return path;
	}

	public String getSubject() {
		return query;
	}

	public String getBody() {
		return fragment;
	}

	public String toString() {
		String result = null;
		
		try {
			result = MailLink.class.getSimpleName();
		} catch (MailValueException e) {
			// never
		}
		
		return result;
	}

	public String getTitle() {
		return title;
	}
	
	public String getLabel() {
		return label;
	}
	
	public int getLimit() {
		return limit;
	}

	public void setTitle(String title) {
		try {
			this.title = title;
		} catch (MailValueException e) {
			// never
		}
	}

	public void setLabel(String label) {
		try {
			this.label = label;
		} catch (MailValueException e) {
			// never
		}
	}

	public void setLimit(int limit) {
		try {
			this.limit = limit;
		} catch (MailValueException e) {
			// never
		}
	}

	/**
	 * Copies the five builder values; the source is passed on to BaseItem.
	 */
	public MailLink(MailLinkBuilder builder) {
		super(MailLinkBuilder.getSource(builder));
		this.priority = MailLinkBuilder.getPriority(builder);
		this.host = MailLinkBuilder.getHost(builder);
		this.path = MailLinkBuilder.getPath(builder);
		this.query = MailLinkBuilder.getQuery(builder);
		this.fragment = MailLinkBuilder.getFragment(builder);
	}

	public static class MailLinkBuilder {

		private int priority;
		private String host;
		private String path;
		private String query;
		private String fragment;
		private MailTarget source;

		/**
		 * {@link MailLink}オブジェクトを生成するBuilderを生成する。
		 * 
		 * @param source
		 *            抽出元
		 * @throws IllegalArgumentException
		 *             必須引数がnullの場合
		 */
		public MailLinkBuilder(MailTarget source) {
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
		 * 
		 * @throws IllegalArgumentException
		 *             状態が不正な場合
		 */
		private final void validate() {
			MailCodeConstants cvt = null;
			BodyBlock body = null;
			String[] params = null;
			
			try {
				cvt = source.getBody();
				if (cvt.isValid() == false) {
					throw new IllegalArgumentException();
				}
				body = (BodyBlock) cvt;
				// Only the link body type is accepted; any other code raises
				// IllegalArgumentException from the builder's constructor.
				if (body.getType() != BodyBlock.BodyType.LINK.getCode()) {
					throw new IllegalArgumentException();
				}
	
				// Priority comes straight from the block, while the block's name and location
				// become host and path.
				priority = body.getPriority();
				host = body.getName();
				path = body.getLocation();
	
				// Indices 0 and 1 are read, so splitPair must return at least two elements. A
				// shorter array throws ArrayIndexOutOfBoundsException, which is not caught here
				// and escapes the builder's constructor.
				params = MailTarget.splitPair(body.getPair());
				query = params[0];
				fragment = params[1];
			} catch (MailValueException e) {
				// never
			}
		}

		public static MailTarget getSource(MailLinkBuilder builder) {
			return builder.source;
		}

		public static int getPriority(MailLinkBuilder builder) {
			return builder.priority;
		}

		public static String getHost(MailLinkBuilder builder) {
			return builder.host;
		}

		public static String getPath(MailLinkBuilder builder) {
			return builder.path;
		}

		public static String getQuery(MailLinkBuilder builder) {
			return builder.query;
		}

		public static String getFragment(MailLinkBuilder builder) {
			return builder.fragment;
		}

		/**
		 * 優先順位 プロパティを設定する。
		 * 
		 * @param priority
		 *            設定値
		 * @return 自身のインスタンス
		 */
		public MailLinkBuilder setPriority(int priority) {
			// Each setter stores its value unchecked, overriding whatever validate() took from the
			// block, and returns this so calls can be chained.
			MailLinkBuilder result = null;
			try {
				this.priority = priority;
				result = this;
			} catch (MailValueException e) {
				// never
			}
			return result;
		}

		/**
		 * ドメイン プロパティを設定する。
		 * 
		 * @param host
		 *            設定値
		 * @return 自身のインスタンス
		 */
		public MailLinkBuilder setHost(String host) {
			MailLinkBuilder result = null;
			try {
				this.host = host;
				result = this;
			} catch (MailValueException e) {
				// never
			}
			return result;
		}

		/**
		 * パス プロパティを設定する。
		 * 
		 * @param path
		 *            設定値
		 * @return 自身のインスタンス
		 */
		public MailLinkBuilder setPath(String path) {
			MailLinkBuilder result = null;
			try {
				this.path = path;
				result = this;
			} catch (MailValueException e) {
				// never
			}
			return result;
		}

		/**
		 * クエリ プロパティを設定する。
		 * 
		 * @param query
		 *            設定値
		 * @return 自身のインスタンス
		 */
		public MailLinkBuilder setQuery(String query) {
			MailLinkBuilder result = null;
			try {
				this.query = query;
				result = this;
			} catch (MailValueException e) {
				// never
			}
			return result;
		}

		/**
		 * フラグメント プロパティを設定する。
		 * 
		 * @param fragment
		 *            設定値
		 * @return 自身のインスタンス
		 */
		public MailLinkBuilder setFragment(String fragment) {
			MailLinkBuilder result = null;
			try {
				this.fragment = fragment;
				result = this;
			} catch (MailValueException e) {
				// never
			}
			return result;
		}

		/**
		 * MailLinkオブジェクトを生成して返す。
		 * 
		 * @return MailLinkオブジェクト
		 */
		public MailLink build() {
			// build() may be called more than once; each call makes a new MailLink from the
			// builder's current values.
			MailLink result = null;
			try {
				result = new MailLink(this);
			} catch (MailValueException e) {
				// never
			}
			return result;
		}

	}

}
