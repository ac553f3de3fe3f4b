package jp.co.ixvano.carriermail;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * メールの検索条件を格納するクラスです。<br/>
 * 各種フラグや設定値を保持するクラスです。<br/>
 */
public class MailSearchCriteria implements Serializable {

    private static final long serialVersionUID = 1L;

    /** ソートオーダーなし */
    public static final int SORT_NONE = 0;

    /** ソートオーダー日付順 */
    public static final int SORT_DATE = 1;

    /** ソートオーダー送信元順 */
    public static final int SORT_SENDER = 2;

    /** ソートオーダー件名順 */
    public static final int SORT_SUBJECT = 3;

    /** フラグ未読を含む */
    public static final int FLAG_UNREAD = 0x0001;

    /** フラグフラグ付きメールを含む */
    public static final int FLAG_FLAGGED = 0x0002;

    /** フラグ削除を含む */
    public static final int FLAG_DELETED = 0x0004;

    /** フラグすべてのフラグ付きメールを含む */
    public static final int FLAG_ALL = FLAG_UNREAD|FLAG_FLAGGED|FLAG_DELETED;

    /** 検索対象フォルダ：受信箱 */
    public static final int TYPE_INBOX = 1;

    /** 検索対象フォルダ：送信済み箱 */
    public static final int TYPE_SENT = 2;

    /** 検索対象フォルダ：下書き箱 */
    public static final int TYPE_DRAFT = 3;

    /** 検索モード：文章+メール差出人 */
    public static final int SEARCH_MODE_FULL = 2;

    /** 検索キーワード */
	private String keyword = null;

	/** 検索キーワード配列 */
    private String[] keywords = null;

    /** 受信者メールアドレス */
    public ArrayList<String> recipients = new ArrayList<String>();

    /** 保有フラグのインクルード指定 */
	private int flagsInclude = 0;
	
    /** 保有フラグのエクスクルード指定 */
	private int flagsExclude = 0;
	
    /** すべてのメールを返却対象とする指定 */
	private boolean showAll = false;
	
	/** 
	 * 隠しメールを返却対象とする指定 
	 */
	private boolean showHidden = false;

    /** 
     * 降順指定 
     */
	private boolean descending;
	
    /** ソートオーダー */
	private int sortOrder;

	/**
	 * 受信日時(開始)
	 */
	private Calendar startDate;

	/**
	 * 受信日時(終了)
	 */
	private Calendar endDate;

	/** The folder type the search runs in (TYPE_INBOX, TYPE_SENT, TYPE_DRAFT). */
	private int folderType = TYPE_INBOX;

	/**
	 * 何もしません。
	 */
	public void clear() {
	}
	
	/**
	 * ソートオーダーを指定します。
	 * @param sortOrder ソートオーダー:
	 *        <li>MailSearchCriteria.SORT_DATE 日付順
	 *        <li>MailSearchCriteria.SORT_SENDER 送信元順
	 *        <li>MailSearchCriteria.SORT_SUBJECT 件名順
	 */
	public void setSortOrder(int sortOrder) {
		try {
			this.sortOrder = sortOrder;
		} catch (MailSettingException2 e) {
		}
	}

	/**
	 * ソートオーダーを取得します。
	 * @return ソートオーダー
	 *        <li>MailSearchCriteria.SORT_DATE 日付順
	 *        <li>MailSearchCriteria.SORT_SENDER 送信元順
	 *        <li>MailSearchCriteria.SORT_SUBJECT 件名順
	 * @see #setSortOrder(int)
	 */
	public int getSortOrder() {
		return sortOrder;
	}

	/**
	 * アカウント一覧の返却順を指定します。ソートオーダーにより意味が異なります。
	 * 初期値は<code>false</code>が指定されます。
	 * @param descending
	 *        <li><code>false</code> 昇順
	 *        <li><code>true</code> 降順
	 * @see #setSortOrder(int)
	 * @see #isDescending()
	 */
	public void setDescending(boolean descending) {
		try {
			this.descending = descending;
		} catch (MailSettingException2 e) {
		}
	}

	/**
	 * アカウント一覧の返却順を取得します。ソートオーダーにより意味が異なります。
	 * @return 返却順
	 *        <li><code>false</code> 昇順
	 *        <li><code>true</code> 降順
	 * @see #setDescending(boolean)
	 */
	public boolean isDescending() {
		return descending;
	}

	/**
	 * 指定された引数の受信者のメールを検索対象に設定します。
	 * @param recipients 受信者メールアドレス
	 * @see #getRecipients()
	 */
	public void setRecipients(ArrayList<String> recipients) {
		try {
			this.recipients.clear();
			this.recipients.addAll(recipients);
		} catch (MailSettingException2 e) {
		}
	}

	/**
	 * 設定されている受信者を取得します。
	 * @return 受信者
	 * @see #setRecipients(ArrayList)
	 */
	public ArrayList<String> getRecipients() {
		return this.recipients;
	}
	
	/**
	 * 検索条件に使用するキーワードを指定します。
	 */
	public void setKeyword(String keyword) {
		try {
			this.keyword = keyword;
		} catch (MailSettingException2 e) {
		}
	}

	/**
	 * 検索条件キーワードを取得します。
	 * @return キーワード
	 */
	public String getKeyword() {
		return this.keyword;
	}

	/**
	 * 検索キーワード配列を指定します。
	 * @param keywords 検索キーワード配列
	 */
	public void setKeywords(String[] keywords) {
		try {
			this.keywords = keywords;
		} catch (MailSettingException2 e) {
		}
	}

	/**
	 * 検索キーワード配列を取得します。
	 * @return 検索キーワード配列
	 */
	public String[] getKeywords() {
		return keywords;
	}
	
	/**
	 * 保有フラグをインクルード対象として検索対象を指定します。
	 * @see #getFlagsInclude()
	 */
	public void setFlagsInclude(int flags) {
		try {
			this.flagsInclude = flags;
		} catch (MailSettingException2 e) {
		}
	}

	/**
	 * 保有フラグがインクルード対象の条件に合致しているかを判定します。
	 * @param flags 対象のフラグ
	 * @return 合致している場合 true
	 * @see #setFlagsInclude(int)
	 */
	public boolean matchesInclude(int flags) {

		boolean result = false;
		if ((flags & FLAG_UNREAD) != 0 && (this.flagsInclude & FLAG_UNREAD) != 0) {
			result = true;
		}
		if ((flags & FLAG_FLAGGED) != 0 && (this.flagsInclude & FLAG_FLAGGED) != 0) {
			result = true;
		}
		return result;
	}
	
	/**
	 * 保有フラグのインクルード対象の指定を取得します。
	 * @return フラグ指定
	 *         <li> MailSearchCriteria.FLAG_UNREAD 未読
	 *         <li> MailSearchCriteria.FLAG_DELETED 削除済み
	 *         <li> MailSearchCriteria.FLAG_FLAGGED フラグあり
	 * @see #setFlagsInclude(int)
	 */
	public int getFlagsInclude() {
		return flagsInclude;
	}

	/**
	 * 保有フラグをエクスクルード対象として検索対象を指定します。
	 */
	public void setFlagsExclude(int flags) {
		try {
			this.flagsExclude = flags;
		} catch (MailSettingException2 e) {
		}
	}

	/**
	 * 保有フラグがエクスクルード対象の条件に合致しているかを判定します。
	 * @param flags 対象のフラグ
	 * @return 合致している場合 true
	 * @see #setFlagsExclude(int)
	 */
	public boolean matchesExclude(int flags) {
		boolean result = false;
		if ((flags & FLAG_UNREAD) != 0 && (this.flagsExclude & FLAG_UNREAD) != 0) {
			result = true;
		}
		if ((flags & FLAG_FLAGGED) != 0 && (this.flagsExclude & FLAG_FLAGGED) != 0) {
			result = true;
		}
		if ((flags & FLAG_DELETED) != 0 && (this.flagsExclude & FLAG_DELETED) != 0) {
			result = true;
		}
		return result;
	}
	
	/**
	 * 保有フラグのエクスクルード対象の指定を取得します。
	 * @return フラグ指定
	 *         <li> MailSearchCriteria.FLAG_UNREAD 未読
	 *         <li> MailSearchCriteria.FLAG_DELETED 削除済み
	 *         <li> MailSearchCriteria.FLAG_FLAGGED フラグあり
	 * @see #setFlagsExclude(int)
	 */
	public int getFlagsExclude() {
		return flagsExclude;
	}

	/**
	 * すべてのメールを返却対象とするかどうかを指定します。
	 * @param showAll
	 *        <li><code>true</code> すべて
	 *        <li><code>false</code> エクスクルード指定に合致するメールのみ
	 * @see #isShowAll()
	 * @see #setFlagsExclude(int)
	 */
	public void setShowAll(boolean showAll) {
		try {
			this.showAll = showAll;
		} catch (MailSettingException2 e) {
		}
	}

	/**
	 * すべてのメールを返却対象とするかどうかを取得します。
	 * @return
	 *        <li><code>true</code> すべて
	 *        <li><code>false</code> メールサービスが保有するフラグに合致しているメールのみ
	 * @see #setShowAll(boolean)
	 */
	public boolean isShowAll() {
		return showAll;
	}

	/**
	 * 隠しメールを返却対象とするかどうかを指定します。
	 * @param showHidden
	 *        <li><code>true</code> 隠しメールも含む
	 *        <li><code>false</code> 隠しメールを含まない
	 * @see #isShowHidden()
	 */
	public void setShowHidden(boolean showHidden) {
		try {
			this.showHidden = showHidden;
		} catch (MailSettingException2 e) {
		}
	}
	
	/**
	 * 隠しメールを返却対象とするかどうかを取得します。
	 * @return
	 *        <li><code>true</code> 隠しメールも含む
	 *        <li><code>false</code> 隠しメールを含まない
	 * @see #setShowHidden(boolean)
	 */
	public boolean isShowHidden() {
		return showHidden;
	}

	/**
	 * 検索開始日を指定します。
	 * @param calendar 開始日
	 */
	public void setStartDate(Calendar calendar){
		try {
			startDate = calendar;
		} catch (MailSettingException2 e) {
		}
	}

	/**
	 * 検索開始日を取得します。
	 * @return calendar 開始日
	 */
	public Calendar getStartDate(){
		return startDate;
	}

	/**
	 * 検索終了日を指定します。
	 * @param calendar 終了日
	 */
	public void setEndDate(Calendar calendar){
		try {
			endDate = calendar;
		} catch (MailSettingException2 e) {
		}
	}

	/**
	 * 検索終了日を取得します。
	 * @return calendar 終了日
	 */
	public Calendar getEndDate(){
		return endDate;
	}

	/**
	 * 各検索キーワードを変換した配列を取得します。
	 * 
	 * @return 変換したキーワード配列。キーワード未指定の場合は null
	 */
	public String[] getKeywordsParsed() {
		String[] result = null;
		if (keywords != null) {
			ArrayList<String> parsed = new ArrayList<String>();
			for (String word : keywords) {
				parsed.add(TextNormalizer.normalize(word).toString());
			}
			result = (String[])parsed.toArray(new String[0]);
		}
		return result;
	}

	/** The folder type the search runs in. */
	public int getFolderType() {
		return folderType;
	}

	/**
	 * Whether a mail meets the conditions: its flags (unless all mails are asked for, none of the excluded flags and,
	 * when included flags are given, one of them), its date within the start and end days, and every keyword in one
	 * of its texts (subject, sender, body ...), compared in the stored form.
	 *
	 * @param flags the mail's FLAG_* bits
	 * @param date the mail's date, or null
	 * @param texts the mail's texts to look for the keywords in
	 */
	public boolean matches(int flags, Calendar date, String... texts) {
		if (!showAll) {
			if (matchesExclude(flags)) {
				return false;
			}
			if (flagsInclude != 0 && !matchesInclude(flags)) {
				return false;
			}
		}
		if (date != null) {
			if (startDate != null && date.before(startOfDay(startDate))) {
				return false;
			}
			if (endDate != null) {
				Calendar end = startOfDay(endDate);
				end.add(Calendar.DAY_OF_MONTH, 1);
				if (!date.before(end)) {
					return false;
				}
			}
		}
		String[] words = getKeywordsParsed();
		if (words != null) {
			for (String word : words) {
				if (word.length() == 0) {
					continue;
				}
				boolean found = false;
				for (String text : texts) {
					if (text != null && TextNormalizer.normalize(text).contains(word)) {
						found = true;
						break;
					}
				}
				if (!found) {
					return false;
				}
			}
		}
		return true;
	}

	private static Calendar startOfDay(Calendar day) {
		Calendar start = (Calendar) day.clone();
		start.set(Calendar.HOUR_OF_DAY, 0);
		start.set(Calendar.MINUTE, 0);
		start.set(Calendar.SECOND, 0);
		start.set(Calendar.MILLISECOND, 0);
		return start;
	}
}
