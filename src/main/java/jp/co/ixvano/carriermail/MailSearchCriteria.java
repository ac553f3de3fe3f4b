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

    /** 検索対象フォルダ名 */
    public ArrayList<String> recipients = new ArrayList<String>();

    /** キーワードの検索先 (1:本文 2:アドレス。件名は常に検索先) */
	private int flagsInclude = 0;
	
    /** 検索する属性 (1:フラグ 2:保護 4:未読) */
	private int flagsExclude = 0;
	
    /** 開始日の指定あり */
	private boolean showAll = false;
	
	/** 
	 * 終了日の指定あり 
	 */
	private boolean showHidden = false;

    /** 
     * 添付ファイルありの指定 
     */
	private boolean descending;
	
    /** 添付ファイルの種類 (種類スピナーの位置) */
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
	 * 添付ファイルの種類を指定します。
	 * @param sortOrder 添付ファイル種類スピナーの位置 (0-3)
	 */
	public void setSortOrder(int sortOrder) {
		try {
			this.sortOrder = sortOrder;
		} catch (MailSettingException2 e) {
		}
	}

	/**
	 * 添付ファイルの種類を取得します。
	 * @return 添付ファイル種類スピナーの位置 (0-3)
	 * @see #setSortOrder(int)
	 */
	public int getSortOrder() {
		return sortOrder;
	}

	/**
	 * 添付ファイルのあるメールだけを検索するかどうかを指定します。
	 * 初期値は<code>false</code>が指定されます。
	 * @param descending
	 *        <li><code>false</code> 添付ファイルを問わない
	 *        <li><code>true</code> 添付ファイルのあるメールのみ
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
	 * 添付ファイルのあるメールだけを検索するかどうかを取得します。
	 * @return
	 *        <li><code>false</code> 添付ファイルを問わない
	 *        <li><code>true</code> 添付ファイルのあるメールのみ
	 * @see #setDescending(boolean)
	 */
	public boolean isDescending() {
		return descending;
	}

	/**
	 * 指定された引数のフォルダを検索対象に設定します。
	 * @param recipients 検索対象フォルダ名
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
	 * 設定されている検索対象フォルダ名を取得します。
	 * @return 検索対象フォルダ名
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
	 * キーワードの検索先を指定します (1:本文 2:アドレス)。
	 * @see #getFlagsInclude()
	 */
	public void setFlagsInclude(int flags) {
		try {
			this.flagsInclude = flags;
		} catch (MailSettingException2 e) {
		}
	}

	/**
	 * キーワードの検索先に指定されているかを判定します。
	 * @param flags 検索先 (1:本文 2:アドレス)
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
	 * キーワードの検索先の指定を取得します。
	 * @return 検索先
	 *         <li> 1 本文
	 *         <li> 2 アドレス
	 * @see #setFlagsInclude(int)
	 */
	public int getFlagsInclude() {
		return flagsInclude;
	}

	/**
	 * 検索する属性を指定します (1:フラグ 2:保護 4:未読)。
	 */
	public void setFlagsExclude(int flags) {
		try {
			this.flagsExclude = flags;
		} catch (MailSettingException2 e) {
		}
	}

	/**
	 * 検索する属性に指定されているかを判定します。
	 * @param flags 属性 (1:フラグ 2:保護 4:未読)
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
	 * 検索する属性の指定を取得します。
	 * @return 属性
	 *         <li> 1 フラグあり
	 *         <li> 2 保護
	 *         <li> 4 未読
	 * @see #setFlagsExclude(int)
	 */
	public int getFlagsExclude() {
		return flagsExclude;
	}

	/**
	 * 開始日を検索条件とするかどうかを指定します。
	 * @param showAll
	 *        <li><code>true</code> 開始日以降のメールのみ
	 *        <li><code>false</code> 開始日を問わない
	 * @see #isShowAll()
	 * @see #setStartDate(Calendar)
	 */
	public void setShowAll(boolean showAll) {
		try {
			this.showAll = showAll;
		} catch (MailSettingException2 e) {
		}
	}

	/**
	 * 開始日を検索条件とするかどうかを取得します。
	 * @return
	 *        <li><code>true</code> 開始日以降のメールのみ
	 *        <li><code>false</code> 開始日を問わない
	 * @see #setShowAll(boolean)
	 */
	public boolean isShowAll() {
		return showAll;
	}

	/**
	 * 終了日を検索条件とするかどうかを指定します。
	 * @param showHidden
	 *        <li><code>true</code> 終了日までのメールのみ
	 *        <li><code>false</code> 終了日を問わない
	 * @see #isShowHidden()
	 */
	public void setShowHidden(boolean showHidden) {
		try {
			this.showHidden = showHidden;
		} catch (MailSettingException2 e) {
		}
	}
	
	/**
	 * 終了日を検索条件とするかどうかを取得します。
	 * @return
	 *        <li><code>true</code> 終了日までのメールのみ
	 *        <li><code>false</code> 終了日を問わない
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
	 * Whether a mail meets the conditions as SearchSettingFragment sets them: each attribute asked for, an attachment
	 * when asked for, its date from the start day and to the end day where those are switched on, and every keyword
	 * in its subject, or in its body or address where those are asked for, compared in the stored form.
	 *
	 * @param attributes the mail's attributes: 1 flagged, 2 protected, 4 unread
	 * @param attached whether the mail has attachments
	 * @param date the mail's date, or null
	 */
	public boolean matches(int attributes, boolean attached, Calendar date, String subject, String body,
			String address) {
		if ((flagsExclude & ~attributes) != 0 || (descending && !attached)) {
			return false;
		}
		if (date != null) {
			if (showAll && startDate != null && date.before(startOfDay(startDate))) {
				return false;
			}
			if (showHidden && endDate != null) {
				Calendar end = startOfDay(endDate);
				end.add(Calendar.DAY_OF_MONTH, 1);
				if (!date.before(end)) {
					return false;
				}
			}
		}
		String[] texts = {subject, matchesInclude(1) ? body : null, matchesInclude(2) ? address : null};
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
