/*
 * Represents an RFC 2822/MIME mail message as a header store (MimeHeader) plus one Content object.
 * It is built either empty, with generated MIME-Version and Message-ID headers, or by parsing
 * bytes with mime4j's MimeStreamParser, whose callbacks the inner ParseHandler turns into a tree
 * of nested messages, multiparts and body parts using a stack. Address headers, the Date and the
 * UID are read lazily into transient caches; addHeader, setHeader and removeHeader clear the
 * matching address cache first, so setters assign their cache only after writing the header.
 * Output goes through writeBodyTo: headers in a charset and header transfer encoding inherited
 * from enclosing parts or taken from this message's X- headers, a blank line, then the content,
 * with a nested message wrapped in its parent's base64 or quoted-printable encoding by
 * writeEncodedTo.
 */
package jp.belsabex.android.mua.mime;


import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.StandardCharsets;
import java.nio.charset.UnsupportedCharsetException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Stack;

import jp.belsabex.android.internal.mua.util.LengthLimitedInputStream;
import jp.belsabex.android.internal.mua.util.MailHeaderCodec;
import jp.belsabex.android.internal.mua.util.TextNormalizer;
import jp.belsabex.android.internal.mua.log.Log;
import jp.belsabex.android.internal.mua.mime.MimeHeader;
import jp.belsabex.android.internal.mua.sharedutil.NullOutputStream;
import jp.belsabex.android.internal.mua.sharedutil.RawByteArrayOutputStream;
import jp.belsabex.android.mua.Address;
import jp.belsabex.android.mua.BodyPart;
import jp.belsabex.android.mua.Configuration;
import jp.belsabex.android.mua.Content;
import jp.belsabex.android.mua.Message;
import jp.belsabex.android.mua.MessagingException;
import jp.belsabex.android.mua.Multipart;
import jp.belsabex.android.mua.Part;
import jp.belsabex.android.mua.util.Base64InputStream;
import jp.belsabex.android.mua.util.Base64OutputStream;

import org.apache.james.mime4j.MimeException;
import org.apache.james.mime4j.codec.QuotedPrintableInputStream;
import org.apache.james.mime4j.parser.ContentHandler;
import org.apache.james.mime4j.parser.MimeStreamParser;
import org.apache.james.mime4j.stream.BodyDescriptor;
import org.apache.james.mime4j.stream.Field;
import org.apache.james.mime4j.stream.MimeConfig;
import org.apache.james.mime4j.util.ByteSequence;

/**
 * このクラスは[RFC2822]による標準の電子メールメッセージ、および[RFC2045],[RFC2046]による
 * MIME形式の電子メールメッセージをあつかうためのクラスです。
 * 
 */
public class MimeMessage extends Message implements Serializable {
	
//
// クラス定数定義
//
	
	/**
	 * Message-ID のドメイン部分の既定値。
	 */
	private static final String DEFAULT_DOMAIN = "msgid.example";
	
	/**
	 * シリアライズされたオブジェクトの形式のバージョンを示すバージョン番号。
	 * このクラスおよび、継承先のクラスのフィールドを変更した際には
	 * 必ずこのバージョン番号をカウントアップすること。
	 */
	private static final int SERIALIZATION_VERSION_NO = 1;
	
	/**
	 * ライブラリ独自ヘッダ名の接頭辞。
	 */
	private static final String XHEADER_PREFIX = "X-BelsabexLibmua-";
	
	/**
	 * 日付オブジェクトを日時文字列に変換するためのフォーマッタ。
	 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
	
//
// クラス・インスタンス変数定義
//
	
	/**
	 * このクラスのクラス名。ロギング用途で利用します。
	 */
	private static final String TAG = MimeMessage.class.getSimpleName();
	
	/**
	 * このクラスのシリアライズ時に使用するUID
	 */
	private static final long serialVersionUID = -4451037224813762971L;
	
	/**
	 * このMimeMessageをあらわすContent。
	 */
	private Content mContent;
	/*
	 * [注意] 以下のフィールドを追加・変更する場合、MimeMessageのサブクラスのwriteObject(),readObject()
	 * 　 で正しく処理が書かれているかチェックすること。
	 */
	
	/**
	 * あて先アドレスの配列。
	 */
	private transient Address[] toAddresses;
	
	/**
	 * 送信者アドレスの配列。
	 */
	private transient Address[] fromAddresses;
	
	/**
	 * CCアドレスの配列
	 */
	private transient Address[] ccAddresses;
	
	/**
	 * BCCアドレスの配列
	 */
	private transient Address[] bccAddresses;
	
	/**
	 * 返信先アドレス
	 */
	private transient Address[] replyToAddresses;
	
	/**
	 * 送信日時
	 */
	private transient Date sentDate;
	
	/**
	 * UID
	 */
	private transient String uid;
	
	/**
	 * ヘッダ情報を保持するマップ。
	 */
	private MimeHeader mHeader = new MimeHeader();
	
	/**
	 * このパートの親パート
	 */
	private transient Part parent;
	
//
// クラス・インスタンスメソッド定義
//
	
	/**
	 * デシリアライズ時の処理をオーバライドして行います。
	 * @param anInStream
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	private void readObject(ObjectInputStream anInStream) throws IOException, ClassNotFoundException {
		// Restores the header store and content, checks the version integer that writeObject
		// appends after the default fields, and relinks the content to this message; the transient
		// address, date and UID caches stay null and are refilled lazily from the headers.
		Log.v(TAG, "readObject() begin");
		
		// Must come before readInt, because writeObject writes the default fields first and the
		// version number after them.
		anInStream.defaultReadObject();
		
		// フォーマットバージョンを読み込み、検査する。
		int formatVersionNo = anInStream.readInt();
		// Any value other than SERIALIZATION_VERSION_NO, such as 2, rejects the whole object.
		if (formatVersionNo != SERIALIZATION_VERSION_NO)
			throw new IOException("format version: " + formatVersionNo + " is illegal");
		
		// 親パート設定
		if (mContent != null) {
			try {
				// Re-points the content at this message after deserialization; MessagingException
				// is not among readObject's declared exceptions, so it is rethrown unchecked.
				mContent.setParent(this);
			} catch (MessagingException e) {
				Log.e(TAG, "", e);
				throw new RuntimeException(e);
			}
		}
		
		Log.v(TAG, "readObject()   end");
	}
	
	/**
	 * シリアライズ時の処理をオーバライドして行います。
	 * @param anOutStream
	 * @throws IOException
	 */
	private void writeObject(ObjectOutputStream anOutStream) throws IOException {
		// The depth of this message in the MIME tree is computed once and used both for logging
		// and for the depth limit below.
		int mimeLayerDepth = MimeBodyPartHelper.getLayerLevel(this);
		Log.v(TAG, "writeObject() begin ; " + mimeLayerDepth);
		
		// 無条件でdefaultWriteObject()しようとすると、
		// MIME階層が深い場合にStackOverFlowErrorが発生します。
		if (MimeStoreUtil.isStoring()) {
			// 保存中
			// → 永続保存時は制限せず保存
			
			// 内容を取得し、一時的に切り離す。
			Content content = mContent;
			
			try {
				// Only content that is a Message is detached; a Multipart or body part is still
				// written by defaultWriteObject.
				if (mContent != null && mContent instanceof Message) {
					// Contentの実体がMessageの場合は切り離した状態で保存する。
					mContent = null;
				}
				
				// The finally block restores mContent even if this write throws, so the live
				// object keeps its content.
				anOutStream.defaultWriteObject();
			} finally {
				// 戻す。
				mContent = content;
			}
		}
		else {
			// 保存中でない
			// → 制限をかけながら保存
			Configuration config = Configuration.getInstance();
			// A negative configured depth turns the limit off, because the first condition below
			// requires 0 <= maxLayerDepth.
			int maxLayerDepth = config.getSerializableMimeLayerDepth();
			
			// Rejects only when this message sits at or below the limit and still holds a
			// multipart or nested message; with a limit of 3, a message at depth 3 holding a
			// Multipart fails, while one holding other content is written.
			if (0 <= maxLayerDepth && maxLayerDepth <= mimeLayerDepth
					&& mContent != null
					&& (mContent instanceof Multipart || mContent instanceof Message)) {
				throw new IOException("MIME layer is too deep to serialize");
			}
			
			// The default write covers mHeader and mContent, the only non-transient instance
			// fields.
			anOutStream.defaultWriteObject();
		}
		
		// フォーマットバージョン
		anOutStream.writeInt(SERIALIZATION_VERSION_NO);
		
		Log.v(TAG, "writeObject()   end ; " + mimeLayerDepth);
	}
	
	/**
	 * このMessageのMIME階層の深さを返します。
	 * @return MIME階層の深さ
	 * @throws MessagingException 処理中にエラーが発生した場合
	 */
	@Override
	public int getMimeLayerDepth() throws MessagingException {
		// Delegates the depth calculation to MimeBodyPartHelper and turns any RuntimeException
		// into a MessagingException carrying the exception's simple class name and message, the
		// same wrapping most public methods here use.
		try {
			return MimeBodyPartHelper.getMimeLayerDepth(this);
		} catch(RuntimeException e) {
			throw new MessagingException(e.getClass().getSimpleName() + " ; " + e.getMessage());
		}
	}
	
	/**
	 * このMessage全体の形状が指定の階層より深い場合、指定の階層に収まるよう処理し、
	 * 対象となった要素の配列を返します。
	 * @param aMimeLayerDepth 指定のMIME階層の深さ
	 * @return 対象となった要素の配列、なければnull
	 * @throws MessagingException 処理中の例外
	 * @deprecated
	 */
	@Override
	@Deprecated
	public Content[] assureMimeLayerDepth(int aMimeLayerDepth) throws MessagingException{
		
		// Stays null when the message already fits or when the helper reports no affected
		// elements.
		Content[] ret = null;
		
		// The helper runs only when the measured depth exceeds the requested one; a message of
		// depth 2 asked to fit in 3 returns null without touching the tree.
		if(getMimeLayerDepth() > aMimeLayerDepth){
		
			// The walk starts at this message with level 0.
			ArrayList list = MimeBodyPartHelper.assureMimeLayerDepth(
					this, aMimeLayerDepth, 0);
			
			if(null != list && 0 < list.size()){
				ret = (Content[])list.toArray(new Content[list.size()]);
			}
		}
		
		return ret;
	}
	
	/**
	 * 各種変数を後始末する。
	 */
	private void clearFields() {
		// Resets every transient cache and the content; mHeader and parent are left alone, so
		// callers that need a blank message also clear mHeader, as parse() and clear() do.
		fromAddresses = null;
		toAddresses = null;
		ccAddresses = null;
		bccAddresses = null;
		replyToAddresses = null;
		sentDate = null;
		uid = null;
		mContent = null;
	}
	
	/**
	 * コンストラクタ。空メールを生成する。必要に応じてヘッダを設定すること。
	 */
	public MimeMessage() {
		// The field initializer has already created mHeader, so headers can be set here;
		// generateMessageId runs while no From header exists, so its domain comes from
		// configuration or the default.
		try {
			// 各種ヘッダを設定。ここでセットするヘッダは
			// 受信メールのパースにも関与するので注意。
			
			// MIME-Version: ヘッダを付加する。
			mHeader.setHeader("MIME-Version", "1.0");
			
			// Message-ID ヘッダを設定する。
			mHeader.setHeader("Message-ID", generateMessageId());
			
		} catch (RuntimeException e) {
			// Logged and rethrown unchanged, since this constructor declares no checked
			// exceptions.
			Log.e(TAG, "", e);
			throw e;
		}
	}
	
	/**
	 * MIMEメッセージの入力ストリームからのコンストラクタ。
	 *
	 * @param anInStream MIMEメッセージの入力ストリーム
	 * @throws IOException I/O例外が発生した場合
	 * @throws MessagingException メールメッセージとして正しくパースできなかった場合
	 */
	public MimeMessage(InputStream anInStream) throws IOException, MessagingException {
		// The stream constructors do not call the no-argument constructor, and parse() clears the
		// headers first, so a parsed message gets no generated MIME-Version or Message-ID.
		try {
			// A RuntimeException from parsing, such as the handler's IllegalStateException,
			// becomes an IOException; MessagingException and IOException pass through as they are.
			parse(anInStream);
		} catch(RuntimeException e) {
			throw new IOException(e.getClass().getSimpleName() + " ; " + e.getMessage());
		}
	}
	
	/**
	 * MIMEメッセージの入力ストリームからのコンストラクタ。
	 *
	 * @param anInStream MIMEメッセージの入力ストリーム
	 * @param aLengthLimit 読み込みの最大許容サイズ
	 * @throws IOException I/O例外が発生した場合
	 * @throws MessagingException メールメッセージとして正しくパースできなかった場合
	 */
	public MimeMessage(InputStream anInStream, int aLengthLimit) throws IOException, MessagingException {
		try {
			// Bounds the bytes the parser can read by aLengthLimit through
			// LengthLimitedInputStream.
			parse(new LengthLimitedInputStream(anInStream, aLengthLimit));
		} catch(RuntimeException e) {
			throw new IOException(e.getClass().getSimpleName() + " ; " + e.getMessage());
		}
	}
	
	/**
	 * MIMEメッセージの入力ストリームからのコンストラクタ。
	 *
	 * @param anInStream MIMEメッセージの入力ストリーム
	 * @param aGuessedDefaultCharset 想定する既定の文字セット
	 * @throws IOException I/O例外が発生した場合
	 * @throws MessagingException メールメッセージとして正しくパースできなかった場合
	 */
	public MimeMessage(InputStream anInStream, String aGuessedDefaultCharset) throws IOException, MessagingException {
			try {
				// The guessed charset only affects how raw 8-bit header bytes become text in
				// ParseHandler; a null or unsupported name falls back to UTF-8.
				parse(anInStream, aGuessedDefaultCharset);
			} catch(RuntimeException e) {
				throw new IOException(e.getClass().getSimpleName() + " ; " + e.getMessage());
			}
	}
	
	
	/**
	 * Message-ID ヘッダ用の文字列を生成する。
	 * @return Message-ID 文字列
	 */
	private String generateMessageId(){
		
		// 設定値として保持している文字列を含める。
		Configuration config = Configuration.getInstance();
		// A configured Message-ID domain wins over the sender's; the '@' is prefixed here so every
		// source yields the same '@domain' shape that extractDomain returns.
		String domain = config.getMessageIdDomain();
		if (domain != null) {
			domain = "@" + domain;
		}
		
		if (domain == null) {
			// 設定値がない。送信者のドメイン名を取得する。取れなかったらデフォルトのものを利用。
			Address[] fromAddrs = null;
			try {
				// Reads the From cache or header; a failure is only logged, leading to the default
				// domain.
				fromAddrs = getFrom();
			} catch (MessagingException e1) {
				Log.e(TAG, "", e1);
			}
			if ((fromAddrs != null) && (fromAddrs.length >= 1)) {
				// Only the first From address is used; an address without '@', or ending in '@',
				// yields null and falls through to the default.
				domain = extractDomain(fromAddrs[0].getAddress());
			}
		}
		if (domain == null) {
			// Last resort '@msgid.example', the suffix that setFrom later looks for and replaces.
			domain = "@" + MimeMessage.DEFAULT_DOMAIN;
		}
		
		// この時点でdomain が null でないことは保証されている。
		assert(domain != null);
		
		StringBuffer messageId = new StringBuffer();
		messageId.append("<");
		
		// ランダムな英数字列
		StringBuffer restr = new StringBuffer();
		// Each of the 16 characters is Integer.toString of a value from 0 to 34 in radix 36, so a
		// single digit or a lowercase letter from 'a' to 'y'.
		final int RANDOM_LENGTH = 16;
		for (int i = 0; i < RANDOM_LENGTH; i++) {
			restr.append(Integer.toString((int)(Math.random() * 35.0), 36));
		}
		messageId.append(restr);
		
		// 時刻を付加する。
		messageId.append(".");
		// The result reads '<', 16 random characters, '.', the decimal millisecond clock, the
		// '@domain' part and '>'; with the default domain it ends in '@msgid.example>'.
		messageId.append(Long.toString(System.currentTimeMillis()));
		
		// ドメイン名を含める。
		messageId.append(domain);
		
		// 閉じる。
		messageId.append(">");
		
		return messageId.toString();
		
	}
	
	/**
	 * メールアドレスから "@" 以降のドメイン部分を切り出す。
	 * @param addr メールアドレス
	 * @return "@" を含むドメイン部分。取り出せない場合はnull
	 */
	private static String extractDomain(String addr){
		String domName = null;
		if(addr != null){ // nullチェック
			// lastIndexOf picks the final '@', so 'a@b@host' gives '@host'.
			int atPos = addr.lastIndexOf('@');
			if (atPos >= 0) {
				// The returned text keeps the leading '@'.
				domName = addr.substring(atPos);
				// An address ending in '@' leaves just '@', which counts as no domain.
				if (domName.length() <= 1) domName = null; //文字数チェック
			}
		}
		return domName;
	}
	
	/**
	 * MIMEメッセージの入力ストリームからコンテントをパースする。
	 * @param anInStream MIMEメッセージの入力ストリーム
	 * @throws IOException I/O例外が発生した場合
	 * @throws MessagingException パースに失敗した場合
	 */
	protected void parse(InputStream anInStream) throws IOException, MessagingException {
		// A null guessed charset makes ParseHandler decode raw header bytes as UTF-8 where they
		// are valid.
		parse(anInStream, null);
	}
	
	/**
	 * MIMEメッセージの入力ストリームからコンテントをパースする。
	 * パース前にmHeaderやmContentの内容をクリアします。
	 *
	 * @param anInStream MIMEメッセージの入力ストリーム
	 * @param aGuessedDefaultCharset 想定する既定の文字セット
	 * @throws IOException I/O例外が発生した場合
	 * @throws MessagingException パースに失敗した場合
	 */
	protected void parse(InputStream anInStream, String aGuessedDefaultCharset) throws IOException, MessagingException {
		// とりあえずmHeaderをクリアしてから解析開始
		mHeader.clear();
		// Existing headers, caches and content are discarded before parsing, so parsing into a
		// populated message replaces it rather than merging.
		clearFields();
		
		// パースの実行
		MimeStreamParser parser = new MimeStreamParser(MimeConfig.PERMISSIVE);
		// The handler starts with an empty stack and pushes this message at the first
		// startMessage, so the parsed headers and body land on this instance.
		parser.setContentHandler(new ParseHandler(aGuessedDefaultCharset));
		try {
			// MimeException is rewrapped as IOException with the original as cause; Errors and
			// RuntimeExceptions from the handler propagate to the caller.
			parser.parse(anInStream);
		} catch (MimeException e) {
			throw new IOException(e.getMessage(), e);
		}
	}
	
	/**
	 * パート内容を強制的にクリアする。
	 */
	protected void clear() {
		// Leaves no headers and no content, which makes isEmpty() true; ParseHandler uses it to
		// strip the headers a fresh MimeMessage generates.
		mHeader.clear();
		clearFields();
	}
	
	/**
	 * このパートからUIDを返す。取得できない場合はnullを返す。
	 *
	 * @return UID。
	 */
	@Override
	public String getUid() {
		// The cache is filled from the UID X- header on first access; when the header is absent
		// the cache stays null and the header is read again next time.
		try {
			// キャッシュを確認
			if (uid == null) {
				// キャッシュがない場合、ヘッダの値を利用。
				uid = mHeader.getHeader(XHEADER_PREFIX + "UID");
			}
			// 上記でnull ならば nullを返す。
			return uid;
		} catch (RuntimeException e) {
			Log.e(TAG, "", e);
			throw e;
		}
	}
	
	/**
	 * このパートにUIDを設定する。
	 *
	 * @param uid アサインするUID。
	 */
	@Override
	public void setUid(String uid) {
		// Header and cache are set together, so the value survives serialization, where only the
		// header store is kept.
		try {
			// ヘッダにセット
			mHeader.setHeader(XHEADER_PREFIX + "UID", uid);
			// キャッシュにもセット
			this.uid = uid;
		} catch (RuntimeException e) {
			Log.e(TAG, "", e);
			throw e;
		}
	}
	
	/**
	 * このMessageから送信日時を返す。
	 *
	 * @return 送信日時
	 * @throws MessagingException Dateヘッダがデコードできない場合
	 */
	@Override
	public Date getSentDate() throws MessagingException {
		try {
			// The Date is parsed once and cached; setSentDate replaces the cache, but a direct
			// setHeader("Date", ...) does not, because invalidateAddressCache covers only address
			// headers.
			if (sentDate == null) {
				// The stored value is decoded through MailHeaderCodec before date parsing.
				String dateStr = MailHeaderCodec.decode(getFirstHeader("Date"));
				if (dateStr != null) {
					sentDate = MailHeaderCodec.parseDate(dateStr);
				}
			}
			
			return sentDate;
		} catch(RuntimeException e) {
			throw new MessagingException(e.getClass().getSimpleName() + " ; " + e.getMessage());
		}
	}
	
	/**
	 * このMessageに送信日時を設定する。
	 *
	 * @param aSentDate 送信日時。nullを指定する場合、Dateヘッダを削除する。
	 * @throws MessagingException Dateヘッダをエンコードできない場合
	 */
	@Override
	public void setSentDate(Date aSentDate) throws MessagingException {
		try {
			// ヘッダをセットする。
			String sentDateString = null;
			if (aSentDate != null) {
				// SimpleDateFormat keeps internal state and is not thread-safe, and this instance
				// is a shared static, so each format call locks it.
				synchronized (dateFormat) {
					// With Locale.US the pattern yields English day and month names and a numeric
					// zone such as +0900, whatever the device locale.
					sentDateString = dateFormat.format(aSentDate);
				}
				setHeader("Date", sentDateString);
			} else {
				setHeader("Date", null);
			}
			
			// キャッシュをセットする。
			sentDate = aSentDate;
		} catch(RuntimeException e) {
			throw new MessagingException(e.getClass().getSimpleName() + " ; " + e.getMessage());
		}
	}
	
	// BodyPart
	/**
	 * このBodyPartからContent-Typeヘッダを得る。
	 * @return Content-Typeの値
	 * @throws MessagingException Content-Typeヘッダがデコードできない場合
	 */
	@Override
	public String getContentType() throws MessagingException {
		try {
			// Returns the stored Content-Type text unchanged, parameters included, or null when
			// the header is missing.
			String contentType = getFirstHeader("Content-Type");
			return contentType == null ? null : contentType;
		} catch(RuntimeException e) {
			throw new MessagingException(e.getClass().getSimpleName() + " ; " + e.getMessage());
		}
	}
	
	/**
	 * このBodyPartからContent-Dispositionヘッダを得る。
	 * @return Content-Dispositionの値
	 * @throws MessagingException Content-Dispositionヘッダがデコードできない場合
	 */
	@Override
	public String getDisposition() throws MessagingException {
		// Returns the raw Content-Disposition value, parameters included, or null.
		try {
			String disposition = getFirstHeader("Content-Disposition");
			return disposition == null ? null : disposition;
		} catch(RuntimeException e) {
			throw new MessagingException(e.getClass().getSimpleName() + " ; " + e.getMessage());
		}
	}
	
	/**
	 * この Messageから Content-ID の値を取得します。
	 * @return Content-ID
	 * @throws MessagingException Content-ID ヘッダがデコードできない場合
	 */
	@Override
	public String getContentId() throws MessagingException {
		// Content-ID reading is shared with body parts through MimeBodyPartHelper.
		try {
			return MimeBodyPartHelper.getContentId(this);
		} catch(RuntimeException e) {
			throw new MessagingException(e.getClass().getSimpleName() + " ; " + e.getMessage());
		}
	}
	
	/**
	 * このPartからMIMEタイプを返す。<br>
	 * Content-Typeの値から抽出し、Content-Typeがない場合は text/plain とする。
	 * @return MIMEタイプ
	 * @throws MessagingException Content-Typeのデコードに失敗した場合
	 */
	@Override
	public String getMimeType() throws MessagingException {
		try {
			String contentType = getContentType();
			// Without a Content-Type the type is text/plain; otherwise the type is extracted
			// through getParameter with a null parameter name.
			String mimeType = (contentType == null) ? "text/plain" : MailHeaderCodec.getParameter(contentType, null);
			return mimeType;
		} catch(RuntimeException e) {
			throw new MessagingException(e.getClass().getSimpleName() + " ; " + e.getMessage());
		}
	}
	
	/**
	 * このBodyPartのMIMEタイプとaMimeTypeが等しいかどうかを大文字小文字を区別せずに判断する。
	 * @param aMimeType 比較対象のMIMEタイプ
	 * @return 等しい場合はtrue
	 */
	@Override
	public boolean isMimeType(String aMimeType) throws MessagingException {
		try {
			// Case is ignored, so 'TEXT/Plain' matches a message with no Content-Type header.
			String myMimeType = getMimeType();
			return myMimeType.equalsIgnoreCase(aMimeType);
		} catch(RuntimeException e) {
			throw new MessagingException(e.getClass().getSimpleName() + " ; " + e.getMessage());
		}
	}
	
	/**
	 * このBodyPartのデータサイズを返す。{@link #getSize()} と同じ値を返す。
	 *
	 * @return データサイズ
	 * @throws MessagingException サイズの計算に失敗した場合
	 */
	@Override
	public int getContentByteCount() throws MessagingException {
		// Same figure as getSize(): header bytes plus body bytes, or -1.
		try {
			return getSize();
		} catch(RuntimeException e) {
			throw new MessagingException(e.getClass().getSimpleName() + " ; " + e.getMessage());
		}
	}
	
	/**
	 * True only when there is no content and the header store is empty; a message from the
	 * no-argument constructor is not empty because of its MIME-Version and Message-ID headers.
	 */
	@Override
	@Deprecated
	public boolean isEmpty() throws MessagingException {
		try {
			return mContent == null && mHeader.size() <= 0;
		} catch(RuntimeException e) {
			throw new MessagingException(e.getClass().getSimpleName() + " ; " + e.getMessage());
		}
	}
	
	/**
	 * このメッセージのサイズ（ヘッダサイズと本文サイズの合計）を取得する。
	 *
	 * @return サイズ。計算できない場合は-1
	 * @throws MessagingException 計算中にエラーが発生したとき
	 */
	@Override
	public int getSize() throws MessagingException {
		try {
			// Starts at -1 and is replaced only when both the header and body sizes are
			// non-negative.
			int size = -1;
			
			// ヘッダサイズと本文サイズの合計
			int headerSize = getHeaderSize();
			if (headerSize < 0) {
				// The assertions flag a negative part size only when assertions are enabled;
				// otherwise -1 is returned.
				assert(false);
			} else {
				int bodySize = getBodySize();
				if (bodySize < 0) {
					assert(false);
				} else {
					// For example 350 header bytes, blank line included, and 1200 body bytes give
					// 1550.
					size = headerSize + bodySize;
				}
			}
			
			return size;
		} catch(RuntimeException e) {
			throw new MessagingException(e.getClass().getSimpleName() + " ; " + e.getMessage());
		}
	}
	
	/**
	 * Each recipient type has its own lazily filled cache; any later add, set or remove of that
	 * header clears it through invalidateAddressCache, so the next call reparses.
	 */
	@Override
	@Deprecated
	public Address[] getRecipients(RecipientType recipientType) throws MessagingException{
		try {
			if(RecipientType.TO == recipientType){
				if(toAddresses == null){
					toAddresses = getAddressHeader("To");
				}
				return toAddresses;
			}else if(RecipientType.CC == recipientType){
				if(ccAddresses == null){
					ccAddresses = getAddressHeader("Cc");
				}
				return ccAddresses;
			}else if(RecipientType.BCC == recipientType){
				if(bccAddresses == null){
					bccAddresses = getAddressHeader("Bcc");
				}
				return bccAddresses;
			}else{
				// A null or unknown type reaches here; this MessagingException is not caught by
				// the RuntimeException handler below.
				throw new MessagingException("Unrecognized recipient type.");
			}
		} catch(RuntimeException e) {
			throw new MessagingException(e.getClass().getSimpleName() + " ; " + e.getMessage());
		}
	}
	
	/**
	 * A non-empty array is written as one header string and cached; null or empty removes both the
	 * header and the cache.
	 */
	@Override
	@Deprecated
	public void setRecipients(RecipientType recipientType, Address[] addresses) throws MessagingException {
		try {
			if(RecipientType.TO == recipientType){
				if((addresses != null) && (addresses.length != 0)){
					String addrString = Address.toString(addresses);	// 新しいヘッダフィールドとして設定
					// setHeader clears toAddresses through invalidateAddressCache, so the cache
					// must be assigned after it, not before; the same holds for Cc and Bcc below.
					setHeader("To", addrString);
					toAddresses = addresses;					// 新しく設定できたので各アドレス配列をセットする
				}else{
					removeHeader("To");
					toAddresses = null;
				}
			}else if(RecipientType.CC == recipientType){
				if((addresses != null) && (addresses.length != 0)){
					String addrString = Address.toString(addresses);	// 新しいヘッダフィールドとして設定
					setHeader("Cc", addrString);
					ccAddresses = addresses;					// 新しく設定できたので各アドレス配列をセットする
				}else{
					removeHeader("Cc");
					ccAddresses = null;
				}
			}else if(RecipientType.BCC == recipientType){
				if((addresses != null) && (addresses.length != 0)){
					String addrString = Address.toString(addresses);	// 新しいヘッダフィールドとして設定
					setHeader("Bcc", addrString);
					bccAddresses = addresses;					// 新しく設定できたので各アドレス配列をセットする
				}else{
					removeHeader("Bcc");
					bccAddresses = null;
				}
			}else{
				throw new MessagingException("Unrecognized recipient type.");
			}
		} catch(RuntimeException e) {
			throw new MessagingException(e.getClass().getSimpleName() + " ; " + e.getMessage());
		}
	}
	
	/**
	 * Get the group names among the recipients of the given type.
	 * Group names are collected only when the addresses of that type
	 * are not cached yet.
	 *
	 *  @param  recipientType
	 *                        Recipient type, one among TO, CC or BCC.
	 *  @return               An array of group names or null
	 * 						  if there are no recipients in that type
	 *  @exception MessagingException
	 */
	@Override
	@Deprecated
	public String[] getRecipientGroupNames(RecipientType recipientType)
			throws MessagingException
	{
		// Group names are gathered as a side effect of parsing, so they appear only while the
		// cache for that type is empty; once getRecipients has filled it, an empty array comes
		// back.
		try {
			ArrayList ret = new ArrayList();
			if(RecipientType.TO == recipientType){
				if(toAddresses == null){
					// parseAddressHeader both fills ret with group names and returns the addresses
					// that become the cache.
					toAddresses = parseAddressHeader("To", ret);
				}
				// A missing or unparsable header gives null rather than an empty array.
				if(toAddresses == null){
					return null;
				}
			}else if(RecipientType.CC == recipientType){
				if(ccAddresses == null){
					ccAddresses = parseAddressHeader("Cc", ret);
				}
				if(ccAddresses == null){
					return null;
				}
			}else if(RecipientType.BCC == recipientType){
				if(bccAddresses == null){
					bccAddresses = parseAddressHeader("Bcc", ret);
				}
				if(bccAddresses == null){
					return null;
				}
			}else{
				throw new MessagingException("Unrecognized recipient type.");
			}
			return (String[])ret.toArray(new String[ret.size()]);
		} catch(RuntimeException e) {
			throw new MessagingException(e.getClass().getSimpleName() + " ; " + e.getMessage());
		}
	}
	
	/**
	 * このMessageの Subjectヘッダの値を取得する。
	 *
	 * @return Subjectヘッダの値
	 * @throws MessagingException このMessageから Subject ヘッダをデコードできない場合
	 */
	@Override
	public String getSubject() throws MessagingException {
		// The stored Subject is decoded through MailHeaderCodec before it is returned.
		try {
			String subject = MailHeaderCodec.decode(getFirstHeader("Subject"));
			return subject;
		} catch(RuntimeException e) {
			throw new MessagingException(e.getClass().getSimpleName() + " ; " + e.getMessage());
		}
	}
	
	/**
	 * このMessageに Subjectヘッダの値を設定する。
	 *
	 * @param subject 設定する Subjectヘッダの値
	 * @throws MessagingException SubjectヘッダをエンコードできないときやsetHeader()に失敗したとき
	 */
	@Override
	public void setSubject(String subject) throws MessagingException {
		// Stored through setHeader as given; no encoding happens here.
		try {
			setHeader("Subject", subject);
		} catch(RuntimeException e) {
			throw new MessagingException(e.getClass().getSimpleName() + " ; " + e.getMessage());
		}
	}
	
	/**
	 * この Messageから Fromヘッダの値を取得する。
	 *
	 * @return Fromヘッダの値
	 * @throws MessagingException このMessageから Fromヘッダをデコードできない場合
	 */
	@Override
	public Address[] getFrom() throws MessagingException {
		try {
			// Lazily parsed from the From header and cached; setFrom and any change to that header
			// replace or reset the cache.
			if(fromAddresses == null){
				fromAddresses = getAddressHeader("From");
			}
			return  fromAddresses;
		} catch(RuntimeException e) {
			throw new MessagingException(e.getClass().getSimpleName() + " ; " + e.getMessage());
		}
	}
	
	/**
	 * このMessageに From ヘッダを設定する。
	 *
	 * @param address 設定する From ヘッダの送信者アドレス。 nullも指定可能
	 * @throws MessagingException この MessageにFromヘッダをエンコードできないときや setHeader() に失敗したとき
	 */
	@Override
	public void setFrom(Address address) throws MessagingException {
		try {
			if (address != null) {
				// Writing the header clears fromAddresses, so the single-element cache is built on
				// the next line.
				setHeader("From", address.toString());
				fromAddresses = new Address[]{address};
				
				
				// Message-ID が既定のドメインで生成されている場合、
				// ドメイン部分を from のドメインに合わせて作り直す。
				String fromAddress = address.getAddress();
				if(fromAddress != null){
					String messageId = getMessageId();
					// Only an ID still carrying the built-in default domain is rewritten; an ID
					// with a configured domain or one set by the caller is left unchanged.
					if(messageId != null && messageId.endsWith("@" + MimeMessage.DEFAULT_DOMAIN + ">")){ // 今の Message-ID は既定のドメイン?
						String domName = extractDomain(fromAddress);	// 新しく設定しようとしているメールアドレスからドメインを抜き出す。

						// 新しいドメイン名が取れてきたら、ID文字列を作り直して Message-ID ヘッダにセットする
						if(domName != null){
							assert(domName.length() > 1);

							int baseLen = messageId.length()
									- ("@" + MimeMessage.DEFAULT_DOMAIN).length()
									- (">").length();

							assert(baseLen >= 0);
							messageId = messageId.substring(0, baseLen);	// 既定のドメイン部分を削る
							messageId += domName;
							messageId += ">";

							// 設定し直す。
							removeHeader("Message-ID");
							setMessageId(messageId);
						}
					}
				}
				
			} else {
				// A null address drops the header and the cache but keeps the current Message-ID.
				removeHeader("From");
				fromAddresses = null;
			}
		} catch(RuntimeException e) {
			throw new MessagingException(e.getClass().getSimpleName() + " ; " + e.getMessage());
		}
	}
	
	/**
	 * この Messageから Reply-Toヘッダの値を取得する。
	 *
	 * @return Reply-Toヘッダの値
	 * @throws MessagingException この Messageから Reply-Toヘッダをデコードできない場合
	 */
	@Override
	public Address[] getReplyTo() throws MessagingException {
		try {
			// Lazily filled like the other address caches.
			if(replyToAddresses == null){
				
				replyToAddresses = getAddressHeader("Reply-To");
			}
			return replyToAddresses;
			
		} catch(RuntimeException e) {
			throw new MessagingException(e.getClass().getSimpleName() + " ; " + e.getMessage());
		}
	}
	
	/**
	 * この Messageに Reply-Toヘッダを設定する。
	 *
	 * @param addresses 設定する Reply-Toヘッダの値。(nullも指定可能)
	 * @throws MessagingException  この Messageに Reply-Toヘッダをエンコードできない場合
	 */
	@Override
	public void setReplyTo(Address[] addresses) throws MessagingException {
		try {
			// A null or empty array removes Reply-To; otherwise the cache is assigned after
			// setHeader, which would clear it.
			if ((addresses != null) && (addresses.length != 0)) {
				setHeader("Reply-To", Address.toString(addresses));
				replyToAddresses = addresses;
			} else {
				removeHeader("Reply-To");
				replyToAddresses = null;
			}
		} catch(RuntimeException e) {
			throw new MessagingException(e.getClass().getSimpleName() + " ; " + e.getMessage());
		}
	}
	
	/**
	 * このMessageに Message-IDヘッダの値を設定する。
	 *
	 * @param messageId 設定する Message-IDヘッダの値
	 * @throws MessagingException Message-IDヘッダをエンコードできないときや setHeader()に失敗したとき
	 */
	public void setMessageId(String messageId) throws MessagingException {
		// No format check is made; the value is stored as given.
		try {
			setHeader("Message-ID", messageId);
		} catch(RuntimeException e) {
			throw new MessagingException(e.getClass().getSimpleName() + " ; " + e.getMessage());
		}
	}
	
	/**
	 * 新しく生成した文字列を Message-IDヘッダの値として設定する。
	 *
	 * @throws MessagingException  Message-IDヘッダの値をセットできなかった場合
	 */
	public void induceMessageId() throws MessagingException {
		try {
			// Regenerates from the current configuration and From header, so after setFrom a new
			// ID can carry the sender's domain when no domain is configured.
			setMessageId(generateMessageId());
		} catch(RuntimeException e) {
			throw new MessagingException(e.getClass().getSimpleName() + " ; " + e.getMessage());
		}
	}
	
	/**
	 * この Messageから Message-IDヘッダの値を取得する。
	 *
	 * @return Message-IDヘッダの値
	 * @throws MessagingException この Messageから Message-IDヘッダをデコードできない場合
	 */
	@Override
	public String getMessageId() throws MessagingException {
		// Returns the stored value without decoding.
		try {
			return getFirstHeader("Message-ID");
		} catch(RuntimeException e) {
			throw new MessagingException(e.getClass().getSimpleName() + " ; " + e.getMessage());
		}
	}
	
	/**
	 * Returns the held content itself, not a copy; changes made through it affect this message.
	 */
	@Override
	public Content getContent() throws MessagingException {
		
		return mContent;
	}
	
	@Override
	public void setContent(Content aMimeContent) throws MessagingException {
		// The transfer encoding is adjusted for the new content before the swap; replaceContent
		// receives both new and old content, and mContent is assigned last, so a helper failure
		// leaves the old content in place.
		try {
			// エンコードの切り替えを行う必要があるのかどうか判断・切り替え
			MimeBodyPartHelper.adjustTransferEncoding(this, aMimeContent);
			
			// 保持するContentの切り替え
			MimeBodyPartHelper.replaceContent(this, aMimeContent, mContent);
			mContent = aMimeContent;
		} catch(RuntimeException e) {
			throw new MessagingException(e.getClass().getSimpleName() + " ; " + e.getMessage());
		}
	}
	
	@Override
	public String getFirstHeader(String aName) throws MessagingException {
		try {
			return mHeader.getHeader(aName);
		} catch(RuntimeException e) {
			throw new MessagingException(e.getClass().getSimpleName() + " ; " + e.getMessage());
		}
	}
	
	/**
	 * A header charset and encoding inherited from an enclosing part take precedence over this
	 * message's own, the same resolution writeBodyTo and getHeaderSize use, so the folded value
	 * matches what would be written.
	 */
	@Override
	public String getEncodedFirstHeader(String aName, boolean aNeedEncoding) throws MessagingException {
		try {
			String charsetHead = MimeBodyPartHelper.getInheritedHeaderCharset(this);
			if (charsetHead == null)
				charsetHead = getHeaderCharset();
			
			String encoding = MimeBodyPartHelper.getInheritedHeaderTransferEncoding(this);
			if (encoding == null)
				encoding = getHeaderTransferEncoding();
			return mHeader.getFoldedHeader(aName, aNeedEncoding, charsetHead, encoding);
		} catch(RuntimeException e) {
			throw new MessagingException(e.getClass().getSimpleName() + " ; " + e.getMessage());
		}
	}
	
	/**
	 * アドレス系ヘッダのパースで利用するヘッダ取得メソッド。
	 * @param aName 指定のヘッダ名
	 * @return ヘッダの値、存在しないならnull
	 * @throws MessagingException 処理中にエラーが発生した場合
	 */
	private String getRawHeader(String aName) throws MessagingException {
		// Supplies the decoded header value that address parsing works on.
		return mHeader.getDecodedHeader(aName);
	}
	
	/**
	 * アドレス系ヘッダの取得メソッド。
	 */
	private Address[] getAddressHeader(String headerName) throws MessagingException{
		// Same parsing without collecting group names.
		return parseAddressHeader(headerName, null);
	}
	
	/**
	 * アドレスヘッダをパースして結果を返す。
	 * @param headerName 処理するヘッダ名。
	 * @param namelist グループ名の格納先。不要ならnull
	 * @return パースしたアドレスの配列。ヘッダがない場合やパースできない場合はnull
	 */
	private Address[] parseAddressHeader(String headerName, List<String> namelist) throws MessagingException{
		// The raw header is decoded, expanded and parsed; a missing header, or a value for which
		// Address.parse returns null, gives null.
		String expandStr = MailHeaderCodec.expand(getRawHeader(headerName));
		Address[] parsed = null;
		
		if(expandStr != null){
			if((parsed = Address.parse(expandStr)) != null){
				// グループ名を抜いてくる要求で来ていたらリストにそれを放りこむ。
				if(namelist != null){
					// Group names are decoded and normalized; null or empty names are skipped.
					for(int i = 0; i < parsed.length; i++){
						if(parsed[i].isGroup()){
							String gName = parsed[i].getPersonal();
							if(gName != null && gName.length() > 0){
								namelist.add(TextNormalizer.normalize(
										MailHeaderCodec.decodeText(gName)));
							}
						}
					}
				}
				
				// 各アドレスの複製を作成する。
				Address ret[] = new Address[parsed.length];
				for(int i = 0; i < ret.length; i++){
					// Each parsed entry is rebuilt through copyAddress, so the cache holds
					// decoded, normalized text rather than the encoded forms from the header.
					ret[i] = copyAddress(parsed[i]);
				}
				return ret;
			}
		}
		
		return null;
	}
	
	/**
	 * Builds a new Address with the personal name and address decoded and normalized; group
	 * members are copied by recursion, and a null input gives null.
	 */
	private static Address copyAddress(Address toCopy){
		if(toCopy == null){
			return null;
		}else{
			String emix = TextNormalizer.normalize(
					MailHeaderCodec.decodeText(toCopy.getPersonal()));
			if(toCopy.isGroup()){
				// グループアドレスの場合、各メンバーを再帰的にコピーする
				Address[] copiedGroup = null;
				Address[] group = toCopy.getGroup();
				assert(group != null);

				// A group that reports no member array is still rebuilt, with a null member array.
				if(group != null){
					copiedGroup = new Address[group.length];
					for(int i = 0; i < copiedGroup.length; i++){
						copiedGroup[i] = copyAddress(group[i]);
					}
				}
				return new Address(copiedGroup, emix);
			}else{
				// 単純なアドレスだったのでそのコピーを作る。
				return new Address(
						TextNormalizer.normalize(
								MailHeaderCodec.decodeText(toCopy.getAddress())),
								emix);
				
			}
		}
	}
	
	// アドレス関連ヘッダの追加・更新時に無効化する
	private void invalidateAddressCache(String aName) {
		
		// Names match ignoring case, so 'FROM' or 'reply-to' reset the right cache; other names
		// change nothing, and a null name throws NullPointerException, which the callers wrap.
		if(aName.equalsIgnoreCase("From")){
			fromAddresses = null;
		}else if(aName.equalsIgnoreCase("To")){
			toAddresses = null;
		}else if(aName.equalsIgnoreCase("Cc")){
			ccAddresses = null;
		}else if(aName.equalsIgnoreCase("Bcc")){
			bccAddresses = null;
		}else if(aName.equalsIgnoreCase("Reply-To")){
			replyToAddresses = null;
		}
	}
	
	/**
	 * The cache is cleared before the header store changes, so a later getter reparses every value
	 * of that header.
	 */
	@Override
	public void addHeader(String aName, String aValue) throws MessagingException {
		try {
			invalidateAddressCache(aName);
			mHeader.addHeader(aName, aValue);
		} catch(RuntimeException e) {
			throw new MessagingException(e.getClass().getSimpleName() + " ; " + e.getMessage());
		}
	}
	
	/**
	 * Same order as addHeader; callers that also keep a cache, such as setFrom, assign it after
	 * this returns.
	 */
	@Override
	public void setHeader(String aName, String aValue) throws MessagingException {
		try {
			invalidateAddressCache(aName);
			mHeader.setHeader(aName, aValue);
		} catch(RuntimeException e) {
			throw new MessagingException(e.getClass().getSimpleName() + " ; " + e.getMessage());
		}
	}
	
	/**
	 * Returns every stored value for the name, unlike getFirstHeader.
	 */
	@Override
	public String[] getHeader(String aName) throws MessagingException {
		try {
			return mHeader.getHeaders(aName);
		} catch(RuntimeException e) {
			throw new MessagingException(e.getClass().getSimpleName() + " ; " + e.getMessage());
		}
	}
	
	/**
	 * The related address cache is cleared as well, so getters see the removal.
	 */
	@Override
	public void removeHeader(String aName) throws MessagingException {
		try {
			invalidateAddressCache(aName);
			mHeader.removeHeader(aName);
		} catch(RuntimeException e) {
			throw new MessagingException(e.getClass().getSimpleName() + " ; " + e.getMessage());
		}
	}
	
	@Override
	public int writeTo(OutputStream anOutStream) throws IOException, MessagingException {
		try {
			// No headers are excluded.
			return writeTo(anOutStream, null);
		} catch(RuntimeException e) {
			throw new IOException(e.getClass().getSimpleName() + " ; " + e.getMessage());
		}
	}

	@Override
	public InputStream getInputStream() {
		return null;
	}
	
	@Override
	public void setDisposition(String aContentDisposition) throws MessagingException {
		try {
			setHeader("Content-Disposition", aContentDisposition);
		} catch(RuntimeException e) {
			throw new MessagingException(e.getClass().getSimpleName() + " ; " + e.getMessage());
		}
	}
	
	/**
	 * このパートに Content-ID ヘッダを設定する。
	 * @param aContentId Content-ID
	 * @exception MessagingException Content-IDヘッダをエンコードできないときや setHeader() に失敗したとき
	 */
	@Override
	public void setContentId(String aContentId) throws MessagingException {
		try {
			MimeBodyPartHelper.setContentId(this,aContentId);
		} catch(RuntimeException e) {
			throw new MessagingException(e.getClass().getSimpleName() + " ; " + e.getMessage());
		}
	}
	
	/**
	 * このパートの MIMEタイプを設定する。
	 *
	 * @param aMimeType 設定する MIMEタイプ
	 * @throws MessagingException Content-Typeヘッダをエンコードできない場合やsetHeader()に失敗した場合
	 */
	@Override
	public void setMimeType(String aMimeType) throws MessagingException {
		try {
			MimeBodyPartHelper.setMimeType(this, aMimeType);
		} catch(RuntimeException e) {
			throw new MessagingException(e.getClass().getSimpleName() + " ; " + e.getMessage());
		}
	}
	
	/**
	 * 追加取得が可能かどうかを返す。
	 * ヘッダに不備がある場合は再取得指定ヘッダの値に従い、
	 * Contentがない場合は取得可能とする。
	 */
	@Override
	public boolean canFetchMore() throws MessagingException {
		// A defective header gives true only when the ShouldFetchAgain X- header reads true,
		// otherwise the check falls through to the multipart; a sound header with no content gives
		// true at once.
		try {
			if (isHeaderDefective()) {
				String shouldFetchAgain = getFirstHeader(XHEADER_PREFIX + "ShouldFetchAgain");
				// A missing header counts as false; Boolean.parseBoolean accepts only 'true', case
				// ignored.
				if (shouldFetchAgain != null ? Boolean.parseBoolean(shouldFetchAgain) : false) {
					return true;
				}
			} else if (mContent == null) {
				return true;
			}
			
			// For a multipart the answer is whether any child can fetch more, for other content
			// false; for example a defective header, no ShouldFetchAgain and a multipart with one
			// fetchable part give true.
			if (mContent != null && mContent instanceof MimeMultipart) {
				return ((MimeMultipart)mContent).anyPartCanFetchMore();
			} else {
				return false;
			}
		} catch(RuntimeException e) {
			throw new MessagingException(e.getClass().getSimpleName() + " ; " + e.getMessage());
		}
	}
	
	/**
	 * 再取得が必要かどうかを示すヘッダを設定する。
	 * @param aShouldFetchAgain 再取得が必要な場合はtrue
	 */
	protected void setShouldFetchAgain(boolean aShouldFetchAgain) throws MessagingException {
		// Stored as the text 'true' or 'false', read back with Boolean.parseBoolean in
		// canFetchMore.
		setHeader(XHEADER_PREFIX + "ShouldFetchAgain", Boolean.toString(aShouldFetchAgain));
	}
	
	/**
	 * ヘッダ部分のサイズ（区切りの空行を含む）を返す。
	 * @return ヘッダのサイズ。計算できない場合は-1
	 */
	private int getHeaderSize() {
		try {
			// A non-negative cached length from the header store is reused, adding only the 2
			// bytes of the CRLF separator.
			int headerSize = mHeader.getCachedLength();
			if (headerSize >= 0) {
				// 区切りの空行の分
				headerSize += 2;
			} else {
				// ヘッダで使うキャラセット設定
				String headerCharset = MimeBodyPartHelper.getInheritedHeaderCharset(this);
				// Charset and header transfer encoding are resolved exactly as in writeBodyTo, so
				// the counted size matches a real write.
				if (headerCharset == null)
					headerCharset = getHeaderCharset();
				
				// ヘッダで使うトランスファーエンコーディング設定
				String headerTransferEncoding = MimeBodyPartHelper.getInheritedHeaderTransferEncoding(this);
				if (headerTransferEncoding == null)
					headerTransferEncoding = getHeaderTransferEncoding();
				
				// 書き出したサイズだけを数える
				NullOutputStream nullOut = new NullOutputStream();
				
				// アドレスヘッダ群をMapに詰め込む。
				HashMap addrHeaderMap = new HashMap();
				// The cached Address arrays are passed keyed by lower-cased header name, as
				// writeBodyTo does; an empty map becomes null.
				if (fromAddresses != null)
					addrHeaderMap.put("From".toLowerCase(), fromAddresses);
				if (toAddresses != null)
					addrHeaderMap.put("To".toLowerCase(), toAddresses);
				if (ccAddresses != null)
					addrHeaderMap.put("Cc".toLowerCase(), ccAddresses);
				if (bccAddresses != null)
					addrHeaderMap.put("Bcc".toLowerCase(), bccAddresses);
				if (replyToAddresses != null)
					addrHeaderMap.put("Reply-To".toLowerCase(), replyToAddresses);
				if (addrHeaderMap.size() == 0)
					addrHeaderMap = null;
				
				// キャラセットが使えない場合はUTF-8で数え直す
				try {
					// The headers are written into a stream that discards them, and the returned
					// count is taken as the size.
					headerSize = mHeader.writeTo(nullOut, addrHeaderMap, headerCharset, headerTransferEncoding);
				} catch (UnsupportedEncodingException e) {
					Log.w(TAG, "", e);
					// Each catch covers one way a charset name can fail, logging a warning before
					// counting again.
					headerSize = mHeader.writeTo(nullOut, addrHeaderMap, "UTF-8", headerTransferEncoding);
				} catch (UnsupportedCharsetException e) {
					Log.w(TAG, "", e);
					headerSize = mHeader.writeTo(nullOut, addrHeaderMap, "UTF-8", headerTransferEncoding);
				} catch (IllegalCharsetNameException e) {
					Log.w(TAG, "", e);
					headerSize = mHeader.writeTo(nullOut, addrHeaderMap, "UTF-8", headerTransferEncoding);
				}
				assert(headerSize >= 0);
				// Adds the blank separator line, so a 412-byte header block counts as 414.
				headerSize += 2;
			}
			return headerSize;
		} catch(Exception e) {
			Log.e(TAG, "", e);
			// Any exception, checked or not, becomes -1 after logging, which getSize then reports
			// as an unknown size.
			return -1;
		}
	}
	
	@Override
	public int getBodySize() throws MessagingException {
		try {
			// No content counts as 0 body bytes.
			return mContent != null ? mContent.getSize() : 0;
		} catch(RuntimeException e) {
			throw new MessagingException(e.getClass().getSimpleName() + " ; " + e.getMessage());
		}
	}
	
	@Override
	public boolean isDefective() throws MessagingException {
		try {
			// The header flag is checked first; otherwise only multipart content is searched, for
			// any defective child.
			if(isHeaderDefective()) {
				return true;
			}else if(mContent != null && mContent instanceof MimeMultipart) {
				return ((MimeMultipart)mContent).anyPartDefective();
			} else {
				return false;
			}
		} catch(RuntimeException e) {
			throw new MessagingException(e.getClass().getSimpleName() + " ; " + e.getMessage());
		}
	}
	
	/**
	 * このMessageのヘッダ情報に不備があるかを示すフラグを取得する。
	 * @return ヘッダに不備があるときはtrue、なければfalse
	 */
	private boolean isHeaderDefective() throws MessagingException {
		String isDefective = getFirstHeader(XHEADER_PREFIX + "Defective");
		// A missing header, or any text but 'true' with case ignored, means not defective.
		return isDefective != null ? Boolean.parseBoolean(isDefective) : false;
	}
	
	@Override
	public void setDefective(boolean aIsDefective) throws MessagingException {
		try {
			setHeader(XHEADER_PREFIX + "Defective", Boolean.toString(aIsDefective));
			
			// Clearing the defect flag also sets ShouldFetchAgain to false; setting it true leaves
			// ShouldFetchAgain as it was.
			if (!aIsDefective) {
				// 不備がない場合は再取得しない
				setShouldFetchAgain(false);
			}
		} catch(RuntimeException e) {
			throw new MessagingException(e.getClass().getSimpleName() + " ; " + e.getMessage());
		}
	}
	
	/**
	 * The raw Content-Transfer-Encoding of this message, not the encoding used for headers.
	 */
	@Override
	public String getTransferEncoding() throws MessagingException {
		try {
			String transferEncoding = getFirstHeader("Content-Transfer-Encoding");
			return transferEncoding;
		} catch(RuntimeException e) {
			throw new MessagingException(e.getClass().getSimpleName() + " ; " + e.getMessage());
		}
	}
	
	/**
	 * このパートの Content-Transfer-Encoding を設定する。
	 * @param aTransferEncoding 設定する Content-Transfer-Encoding
	 * @throws MessagingException 設定に失敗した場合
	 */
	@Override
	public void setTransferEncoding(String aTransferEncoding) throws MessagingException {
		try {
			MimeBodyPartHelper.setTransferEncoding(this, aTransferEncoding);
		} catch(RuntimeException e) {
			throw new MessagingException(e.getClass().getSimpleName() + " ; " + e.getMessage());
		}
	}
	
	/**
	 * The stored value decoded through MailHeaderCodec.
	 */
	@Override
	public String getContentLocation() throws MessagingException {
		try {
			return MailHeaderCodec.decode(getFirstHeader("Content-Location"));
		} catch(RuntimeException e) {
			throw new MessagingException(e.getClass().getSimpleName() + " ; " + e.getMessage());
		}
	}
	
	@Override
	public void setContentLocation(String aContentLocation) throws MessagingException {
		try {
			setHeader("Content-Location", aContentLocation);
		} catch(RuntimeException e) {
			throw new MessagingException(e.getClass().getSimpleName() + " ; " + e.getMessage());
		}
	}
	
	@Override
	public String getCharset() throws MessagingException {
		try {
			// Taken from the charset parameter of Content-Type; getHeaderCharset falls back to
			// this value.
			String charset = MailHeaderCodec.getParameter(getContentType(), "charset");
			return charset;
		} catch(RuntimeException e) {
			throw new MessagingException(e.getClass().getSimpleName() + " ; " + e.getMessage());
		}
	}
	
	@Override
	public void setCharset(String aCharset) throws MessagingException {
		try {
			setCharset(aCharset, false);
		} catch(RuntimeException e) {
			throw new MessagingException(e.getClass().getSimpleName() + " ; " + e.getMessage());
		}
	}
	
	@Override
	public void setCharset(String aCharset, boolean anEncodeFileName) throws MessagingException {
		try {
			MimeBodyPartHelper.setCharset(this,aCharset,anEncodeFileName);
		} catch(RuntimeException e) {
			throw new MessagingException(e.getClass().getSimpleName() + " ; " + e.getMessage());
		}
	}
	
	@Override
	public String getFilename() throws MessagingException {
		try {
			// The Content-Disposition filename is preferred; the Content-Type name parameter is
			// used only when that yields null.
			String filename = MailHeaderCodec.getFilename(getDisposition());
			if (filename == null) {
				filename = MailHeaderCodec.getParameter(getContentType(), "name");
			}
			return filename;
		} catch(RuntimeException e) {
			throw new MessagingException(e.getClass().getSimpleName() + " ; " + e.getMessage());
		}
	}
	
	@Override
	public void setFilename(String aFilename) throws MessagingException {
		try {
			MimeBodyPartHelper.setFilename(this,aFilename);
		} catch(RuntimeException e) {
			throw new MessagingException(e.getClass().getSimpleName() + " ; " + e.getMessage());
		}
	}
	
//
// Content
//
	
	/**
	 * 指定された出力ストリームへこのMessageのヘッダと本文を書き出す。
	 * 
	 * @param anOutStream 出力先
	 * @param aHeaderExcludes 出力しないヘッダの名前の配列
	 * @return 出力されたバイナリデータのサイズ
	 * @throws IOException 出力中にI/Oエラーが発生した場合
	 * @throws MessagingException 出力中のエラーおよびヘッダのエンコード中のエラー
	 */
	@Override
	public int writeTo(OutputStream anOutStream, String[] aHeaderExcludes) throws IOException, MessagingException {
		try {
			
			// A null stream is rejected up front, and the IllegalArgumentException is reported as
			// an IOException by the catch below.
			if (anOutStream == null) {
				throw new IllegalArgumentException("out: " + anOutStream + " is illegal");
			}
			
			// Writes without an outer transfer encoding; only nested messages are encoded, through
			// writeEncodedTo.
			return writeBodyTo(anOutStream, aHeaderExcludes);
		} catch(RuntimeException e) {
			throw new IOException(e.getClass().getSimpleName() + " ; " + e.getMessage());
		}
	}
	
	/**
	 * 親パートの Content-Transfer-Encoding に応じてエンコードしながら書き出しを行う。
	 */
	int writeEncodedTo(OutputStream anOutStream, String[] aHeaderExcludes) throws IOException, MessagingException{
		// Used when this message is the content of another part: the enclosing part's
		// Content-Transfer-Encoding decides how this whole message, headers included, is encoded,
		// and the returned count is of the bytes that reach anOutStream.
		int writeSize = 0;
		final String encoding = MimeBodyPartHelper.getTransferEncoding(parent);
		if ("base64".equalsIgnoreCase(encoding)) {
			// base64
			Base64OutputStream enc = new Base64OutputStream(anOutStream);
			// The result of writeBodyTo is ignored here, because the size reported is the
			// encoder's output count, not the raw size.
			writeBodyTo(enc, aHeaderExcludes);
			// The count is read after finishAndFlush, once the encoder has finished writing.
			enc.finishAndFlush();
			writeSize += enc.getWroteByteCount();
		} else if ("quoted-printable".equalsIgnoreCase(encoding)) {
			// quoted-printable
			
			RawByteArrayOutputStream rawOut = new RawByteArrayOutputStream(true);
			
			// 一旦バッファに書き出す
			writeBodyTo(rawOut, aHeaderExcludes);
			
			// RawByteArrayOutputStreamの内部バッファを取得
			byte[] rawData = rawOut.array();
			// array() exposes the internal buffer, which can be longer than the data, so only the
			// first size() bytes are encoded.
			int contentByteCount = rawOut.size();	// サイズは size()
			rawOut.close();
			
			// 内部バッファのデータをエンコードして出力ストリームにセット
			writeSize += QuotedPrintableUtility.encode(anOutStream, rawData, contentByteCount);
			
			// 整形
			if ((contentByteCount > 0) && (rawData[contentByteCount - 1] != '\n')) {
				// 改行コードで終わっていなかった場合、最後に改行コードを追加
				anOutStream.write("\r\n".getBytes());
				// The CRLF added when the raw data lacks a final newline counts toward the
				// returned size; empty output gets no CRLF.
				writeSize += 2;
			}
			anOutStream.flush();
			
		} else {
			// とくになし
			writeSize += writeBodyTo(anOutStream, aHeaderExcludes);
		}
		// For other or missing encodings this is the plain byte count of writeBodyTo.
		return writeSize;
	}
	
	/**
	 * ヘッダと本文を書き出す。
	 * @param anOutStream 出力先
	 * @param aHeaderExcludes 出力しないヘッダの名前一覧
	 * @return 出力されたバイト数
	 * @throws IOException contentのwriteTo()内容でException
	 * @throws MessagingException contentのwriteTo()内容でException
	 */
	private int writeBodyTo(OutputStream anOutStream, String[] aHeaderExcludes) throws IOException, MessagingException {
		// Writes headers, CRLF, then content and returns the total bytes written; getHeaderSize
		// mirrors the header half to predict sizes.
		int writtenByteCount = 0;
		
		// キャラセットおよびヘッダエンコードで使用するものを指定する。
		
		// ヘッダで使うキャラセット設定
		String headerCharset = MimeBodyPartHelper.getInheritedHeaderCharset(this);
		// An ancestor's header charset wins; otherwise this message's own, which itself falls back
		// to the Content-Type charset.
		if (headerCharset == null)
			headerCharset = getHeaderCharset();
		
		// ヘッダで使うトランスファーエンコーディング設定
		String headerTransferEncoding = MimeBodyPartHelper.getInheritedHeaderTransferEncoding(this);
		// An ancestor's header transfer encoding wins; otherwise this message's own, base64 when
		// unset.
		if (headerTransferEncoding == null)
			headerTransferEncoding = getHeaderTransferEncoding();
		
		// アドレスヘッダ群をMapに詰め込む。
		HashMap addrHeaderMap = new HashMap();
		// Cached Address arrays go to the header writer keyed by lower-cased name; the map becomes
		// null when no cache is filled.
		if (fromAddresses != null)
			addrHeaderMap.put("From".toLowerCase(), fromAddresses);
		if (toAddresses != null)
			addrHeaderMap.put("To".toLowerCase(), toAddresses);
		if (ccAddresses != null)
			addrHeaderMap.put("Cc".toLowerCase(), ccAddresses);
		if (bccAddresses != null)
			addrHeaderMap.put("Bcc".toLowerCase(), bccAddresses);
		if (replyToAddresses != null)
			addrHeaderMap.put("Reply-To".toLowerCase(), replyToAddresses);
		if (addrHeaderMap.size() == 0)
			addrHeaderMap = null;
		
		// ヘッダを書き出し、区切りの空行を付ける。
		writtenByteCount = mHeader.writeToExcluding(anOutStream, addrHeaderMap, aHeaderExcludes, headerCharset, headerTransferEncoding);
		anOutStream.write("\r\n".getBytes());
		// The 2 bytes of the separator written here are added to the header count.
		writtenByteCount += 2;
		anOutStream.flush();
		
		// Contentがあるようなら本文自体をこの際に出力
		if (mContent != null) {
			// MimeMessageは Content-Transfer-Encoding によるエンコードも行う必要がある。
			if(mContent instanceof MimeMessage){
				MimeMessage mm = (MimeMessage)mContent;
				// A nested message is written through writeEncodedTo, which reads the transfer
				// encoding of its parent, normally this message; other content writes itself.
				writtenByteCount += mm.writeEncodedTo(anOutStream, null);
			}else{
				writtenByteCount += mContent.writeTo(anOutStream);
			}
		}
		
		// return
		return writtenByteCount;
	}
	
	/**
	 * 指定された出力ストリームへMIMEメッセージを書き出す。
	 *
	 * @param anOutStream 出力先の出力ストリーム
	 * @throws IOException I/O例外が発生した場合
	 * @throws MessagingException 書き出し中に例外が発生した場合
	 */
	@Override
	@Deprecated
	public void saveTo(OutputStream anOutStream) throws IOException, MessagingException {
		// Unlike writeTo, returns no size and applies neither the inherited charset nor the
		// address caches; headers go straight through writeHeaders.
		try {
			if (anOutStream == null) {
				throw new IllegalArgumentException("out: " + anOutStream + " is illegal");
			}
			
			//	バッファの内容をフラッシュするために、一時的にwriterを持っておく。
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(anOutStream),8192);
			
			// ヘッダを書き出す。
			mHeader.writeHeaders(anOutStream);
			// The separator goes through the writer and is flushed before the content, so it lands
			// between headers and body.
			writer.write("\r\n");
			writer.flush();
			
			// Contentがあるようなら本文自体をこの際に出力
			if (mContent != null) {
				mContent.writeTo(anOutStream);
			}
		} catch(RuntimeException e) {
			throw new IOException(e.getClass().getSimpleName() + " ; " + e.getMessage());
		}
	}
	
	/**
	 * Reads this message from a stream in the parent's Content-Transfer-Encoding: base64 and
	 * quoted-printable, case ignored, are decoded on the fly, and anything else is read as it is.
	 * The result is -1 in every case, as no byte count is kept.
	 */
	@Override
	public int readFrom(InputStream anInputStream) throws IOException {
		try {
			InputStream in;
			
			// 利用するCTEを取得
			final String encoding = MimeBodyPartHelper.getTransferEncoding(parent);
			
			if ("base64".equalsIgnoreCase(encoding))
				in = new Base64InputStream(anInputStream);
			else if ("quoted-printable".equalsIgnoreCase(encoding))
				in = new QuotedPrintableInputStream(anInputStream);
			else
				in = anInputStream;
			try {
				// parse discards everything held before, so this replaces the message.
				parse(in);
			} catch(MessagingException e) {
				Log.e(TAG, "", e);
				throw new IOException(e.getMessage());
			}
			return -1;
		} catch(MessagingException e) {
			throw new IOException(e.getClass().getSimpleName() + " ; " + e.getMessage());
		} catch(RuntimeException e) {
			throw new IOException(e.getClass().getSimpleName() + " ; " + e.getMessage());
		}
	}
	
	@Override
	public Part getParent() {
		return parent;
	}
	
	/**
	 * Only stores the link; the parent's own content field is not changed.
	 */
	@Override
	public void setParent(Part aParent) throws MessagingException {
		parent = aParent;
	}
	
	/**
	 * このMessageの複製を返します。親パートは複製されません。
	 * @return 独立したコピー
	 * @throws MessagingException
	 */
	@Override
	public Content dup() throws MessagingException{
		// Builds an independent copy whose parent is unset.
		MimeMessage ret;
		
		try {
			// Needs an accessible no-argument constructor in the runtime class; that constructor
			// generates a fresh Message-ID, but the header store is replaced by a copy below, so
			// the duplicate keeps the original ID.
			ret = (MimeMessage)getClass().newInstance();
		} catch (InstantiationException e) {
			throw new MessagingException(e.getClass().getSimpleName() + " ; " + e.getMessage());
		} catch (IllegalAccessException e) {
			throw new MessagingException(e.getClass().getSimpleName() + " ; " + e.getMessage());
		}
		
		// uid
		if(uid != null){
			ret.uid = new String(uid);
		}
		
		// Content
		if(mContent != null){
			// The copied content is given the copy as its parent.
			ret.mContent = mContent.dup();
			ret.mContent.setParent(ret);
		}
		
		// ヘッダ内容
		if(mHeader != null){
			// The header copy replaces the store the constructor created, including its generated
			// Message-ID.
			ret.mHeader = mHeader.copy();
		}
		
		// 送信日付
		if(sentDate != null){
			ret.sentDate = new Date(sentDate.getTime());
		}
		
		// From, To, Cc, Bcc, Reply-To
		ret.fromAddresses = copyAddresses(fromAddresses);
		ret.toAddresses = copyAddresses(toAddresses);
		ret.ccAddresses = copyAddresses(ccAddresses);
		ret.bccAddresses = copyAddresses(bccAddresses);
		ret.replyToAddresses = copyAddresses(replyToAddresses);
		
		// ret をかえす。
		return ret;
	}
	
	/**
	 * 指定されたアドレスの配列をコピーして返す。
	 * @param aHeaders コピーするアドレスの配列
	 * @return コピー済の配列
	 * @throws MessagingException 処理中にエラーが発生した場合
	 */
	private Address[] copyAddresses(Address[] aHeaders) throws MessagingException {
		Address[] ret;
		
		if (aHeaders == null) {
			ret = null;
		} else {
			int len = aHeaders.length;
			ret = new Address[len];
			for(int i = 0; i < len; ++i) {
				ret[i] = aHeaders[i].dup();
			}
		}
		
		return ret;
	}
	
	/**
	 * このMessageのヘッダで使う Content-Transfer-Encoding の値を取得する。<br>
	 * 指定がない場合、base64を返す。
	 * @return ヘッダの Transfer-Encoding
	 * @throws MessagingException 取得できない場合
	 */
	@Override
	public String getHeaderTransferEncoding() throws MessagingException{
		try {
			String ret = getRawHeaderTransferEncoding();
			// An unset value means base64.
			return ret == null ? "base64" : ret;
		} catch(RuntimeException e) {
			throw new MessagingException(e.getClass().getSimpleName() + " ; " + e.getMessage());
		}
	}
	
	/**
	 * このMessageオブジェクト上でのヘッダとしての
	 * Content-Transfer-Encoding を取得します。
	 * nullは未指定を示します。
	 * @return ヘッダとしての Content-Transfer-Encoding の値
	 * @throws MessagingException 取得中のエラー
	 */
	String getRawHeaderTransferEncoding() throws MessagingException{
		// Reads the Header-Transfer-Encoding X- header of this library; null when unset.
		try {
			// libmua ヘッダを取得します。
			String gotEncoding = getFirstHeader(XHEADER_PREFIX + "Header-Transfer-Encoding");
			
			// foldingをはずし、デコードして取得します。
			String ret = MailHeaderCodec.decode(gotEncoding);
			
			return ret;
		} catch(RuntimeException e) {
			throw new MessagingException(e.getClass().getSimpleName() + " ; " + e.getMessage());
		}
	}

	/**
	 * このMessageのヘッダで使う Content-Transfer-Encoding を設定する。<br>
	 * base64、8bit、nullのいずれかを指定できる。
	 * @param encoding Content-Transfer-Encodingの値
	 * @throws MessagingException ヘッダをセットできないとき、あるいは値不正時
	 */
	@Override
	public void setHeaderTransferEncoding(String encoding) throws MessagingException{
		// Only base64, 8bit (case ignored) or null pass; anything else throws and is reported as
		// MessagingException.
		try {
			// 許可された値でなければ…
			if(encoding != null && !encoding.equalsIgnoreCase("base64")
					&& !encoding.equalsIgnoreCase("8bit")){
				throw new IllegalArgumentException("encoding: " + encoding + " is illegal");
			}
			
			// libmua 用のヘッダとして設定
			setHeader(XHEADER_PREFIX + "Header-Transfer-Encoding", encoding);
		} catch(RuntimeException e) {
			throw new MessagingException(e.getClass().getSimpleName() + " ; " + e.getMessage());
		}
	}

	/**
	 * このMessageのヘッダで使う charset の値を取得する。
	 * 指定がない場合は {@link #getCharset()} の値を返す。
	 * @return ヘッダの charset、なければnull
	 * @throws MessagingException 取得できない場合
	 */
	@Override
	public String getHeaderCharset() throws MessagingException {
		try {
			String ret = getRawHeaderCharset();
			// An unset header charset means the Content-Type charset, which may itself be null.
			return ret == null ? getCharset() : ret;
		} catch(RuntimeException e) {
			throw new MessagingException(e.getClass().getSimpleName() + " ; " + e.getMessage());
		}
	}
	
	/**
	 * このMessageオブジェクト上でのヘッダとしての
	 * charset の値を取得します。
	 * nullは未指定を示します。
	 * @return ヘッダとしての charset の値
	 * @throws MessagingException 取得中のエラー
	 */
	String getRawHeaderCharset() throws MessagingException {
		// Reads the Header-Charset X- header of this library; null when unset.
		try {
			// libmua ヘッダを取得します。
			String gotCharset = getFirstHeader(XHEADER_PREFIX + "Header-Charset");
			
			// foldingをはずし、デコードして取得します。
			String ret = MailHeaderCodec.decode(gotCharset);
			
			return ret;
		} catch(RuntimeException e) {
			throw new MessagingException(e.getClass().getSimpleName() + " ; " + e.getMessage());
		}
	}
	
	/**
	 * このMessageのヘッダで使う charset を設定する。<br>
	 * shift_jis、iso-2022-jp、utf-8、nullのいずれかを指定可能。
	 * Content のキャラセットと同値が指定された場合はnullと同様未指定にする。
	 * @param charset ヘッダで使用する文字コード。
	 * @throws MessagingException 設定中のエラー、あるいは値不正時
	 */
	@Override
	public void setHeaderCharset(String charset) throws MessagingException {
		// shift_jis, iso-2022-jp and utf-8 are stored as given; another name equal to the content
		// charset is stored as null, so getHeaderCharset returns that content charset anyway. With
		// a Content-Type charset of euc-jp, 'EUC-JP' clears the setting while 'latin1' throws.
		try {
			// 許可された値かnullでなければ…
			if(charset != null && !charset.equalsIgnoreCase("shift_jis")
					&& !charset.equalsIgnoreCase("iso-2022-jp")
					&& !charset.equalsIgnoreCase("utf-8")){
				// Content のキャラセットと同じなら未指定にする
				if(charset.equalsIgnoreCase(getCharset())){
					charset = null;
				}else{
					throw new IllegalArgumentException("charset: " + charset + " is illegal");
				}
			}
			
			// 設定。
			setHeader(XHEADER_PREFIX + "Header-Charset", charset);
		} catch(RuntimeException e) {
			throw new MessagingException(e.getClass().getSimpleName() + " ; " + e.getMessage());
		}
	}

	/**
	 * このMessageから X-Priority の値を取得します。
	 * 
	 * @return X-Priority ヘッダの値
	 * @throws MessagingException 解析中のエラー
	 */
	@Override
	public String getXPrioriy() throws MessagingException{
		// The stored value decoded through MailHeaderCodec.
		try {
			String priorityHead = getFirstHeader("X-Priority");
			return MailHeaderCodec.decode(priorityHead);
		} catch(RuntimeException e) {
			throw new MessagingException(e.getClass().getSimpleName() + " ; " + e.getMessage());
		}
	}

	/**
	 * このMessageから X-Mms-Delivery-Report の値を取得します。
	 * 
	 * @return X-Mms-Delivery-Report ヘッダの値
	 * @throws MessagingException 解析中のエラー
	 */
	@Override
	public String getXMmsDeliveryReport() throws MessagingException{
		try {
			String resp = getFirstHeader("X-Mms-Delivery-Report");
			return MailHeaderCodec.decode(resp);
		} catch(RuntimeException e) {
			throw new MessagingException(e.getClass().getSimpleName() + " ; " + e.getMessage());
		}
	}

	/**
	 * {@link MimeStreamParser} にパースに使ってもらうハンドラ。<br>
	 * 解析中のパートをスタックで管理し、MIME階層を組み立てる。
	 */
	private class ParseHandler implements ContentHandler {
		
		/**
		 * Holds the parts being built: this message at the bottom, then nested messages,
		 * multiparts and body parts; start callbacks push, end callbacks pop, and the others act
		 * on the top entry.
		 */
		private Stack stack = new Stack();
		
		/** The charset that raw 8-bit header bytes are taken to be in: the given one where supported, else UTF-8. */
		private final Charset charset;
		
		ParseHandler(String defaultCharset) {
			// A null or unsupported name falls back to UTF-8; Charset.isSupported throws
			// IllegalCharsetNameException for a malformed name, which the constructors report as
			// IOException.
			charset = defaultCharset != null && Charset.isSupported(defaultCharset)
					? Charset.forName(defaultCharset) : StandardCharsets.UTF_8;
		}
		
		/** A raw header field as text: in the default charset where its bytes are valid there, else ISO-8859-1. */
		private String text(ByteSequence raw) {
			byte[] bytes = raw.toByteArray();
			try {
				// Strict decoding reports an invalid sequence instead of replacing it, so such
				// bytes reach the fallback.
				return charset.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
						.onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(bytes)).toString();
			} catch (CharacterCodingException e) {
				// ISO-8859-1 maps each byte to one character, so this fallback cannot fail; a lone
				// 0xE9 byte, invalid in UTF-8, becomes 'é'.
				return new String(bytes, StandardCharsets.ISO_8859_1);
			}
		}
		
		/**
		 * An empty stack makes peek throw EmptyStackException before the type is checked.
		 */
		private void assertTopIs(Class expectedClass) {
			if (! expectedClass.isInstance(stack.peek()))
				throw new IllegalStateException("Internal stack error: Expected '" + expectedClass.getName() + "' found '" + stack.peek().getClass().getName() + "'");
		}
		
		@Override
		public void startMessage() {
			// 最初のメッセージはこのインスタンス自身
			if (stack.isEmpty()) {
				stack.push(MimeMessage.this);
			}else{
				// A nested message, such as a message/rfc822 body, becomes the content of the part
				// on top and is then pushed.
				assertTopIs(Part.class);
				try {
					MimeMessage message = new MimeMessage();
					// clear() removes the MIME-Version and Message-ID the constructor added, so
					// the nested message holds only parsed headers.
					message.clear();
					((Part)stack.peek()).setContent(message);
					stack.push(message);
				} catch (MessagingException ex) {
					// MessagingException is rethrown as an Error, since handler methods cannot
					// declare it; an Error is not turned into IOException by the constructors.
					throw new Error(ex);
				}
			}
		}

		@Override
		public void endMessage() {
			// For the outermost message this pops this instance, leaving the stack empty.
			assertTopIs(MimeMessage.class);
			stack.pop();
		}

		@Override
		public void startHeader() {
			assertTopIs(Part.class);
		}

		@Override
		public void field(Field field) {
			assertTopIs(Part.class);
			// The raw bytes keep the header as it appeared; when the parser gives none, the line
			// is rebuilt as name, colon and body.
			ByteSequence raw = field.getRaw();
			String str = raw != null ? text(raw) : field.getName() + ": " + field.getBody();
			
			// Splitting at the first colon only keeps colons in the value: 'Subject: a:b' gives
			// name 'Subject' and value 'a:b' after trim. Text with no colon yields one element,
			// the index access throws, and the constructors report it as IOException.
			try {
				// 解析を行い、ヘッダを作成。
				String[] headerNameValue = str.split(":", 2);
					((Part)stack.peek()).addHeader(headerNameValue[0], headerNameValue[1].trim()); // ヘッダ名、ヘッダ値
			} catch (MessagingException ex) {
				throw new Error(ex);
			}
		}

		@Override
		public void endHeader() {
			assertTopIs(Part.class);
			// 何もしない。
		}

		
		@Override
		public void startMultipart(BodyDescriptor descriptor) {
			assertTopIs(Part.class);
			
			Part messagePart = (Part)stack.peek();
			
			try {
				// Subtype and boundary come from the Content-Type that field() already added to
				// the top part, not from the descriptor.
				String mimeType = MailHeaderCodec.getSubType(messagePart.getContentType());	// サブタイプ取得
				String boundaryString = MailHeaderCodec.getBoundary(messagePart.getContentType()); // バウンダリストリング取得
				MimeMultipart multipart = new MimeMultipart(mimeType, boundaryString);
				
				messagePart.setContent(multipart);
				// The multipart stays on top so the body parts created in startBodyPart() attach to it,
				// until endMultipart() pops it.
				stack.push(multipart);
			} catch (MessagingException ex) {
				throw new Error(ex);
			}
		}
		
		
		@Override
		public void body(BodyDescriptor descriptor, InputStream in) throws IOException {
			assertTopIs(Part.class);
			Part messagePart = (Part)stack.peek();
			try {
				// MailHeaderCodec reads the body stream into the part on top, according to the
				// descriptor.
				MailHeaderCodec.readBody(in, descriptor, messagePart);
			} catch (MessagingException ex) {
				throw new Error(ex);
			}
		}
		
		
		@Override
		public void endMultipart() {
			// Pops without a type check, removing the multipart pushed in startMultipart.
			stack.pop();
		}
		
		
		@Override
		public void startBodyPart() {
			// Body parts may only start directly under a multipart.
			assertTopIs(MimeMultipart.class);
			// BodyPart生成
			try {
				// The part is added to the multipart before being pushed, so it belongs to the
				// tree even if parsing stops inside it.
				MimeBodyPart bodyPart = new MimeBodyPart();
				
				((MimeMultipart)stack.peek()).addBodyPart(bodyPart);
				// The new body part receives the following headers and body until endBodyPart() pops it.
				stack.push(bodyPart);
			} catch (MessagingException ex) {
				throw new Error(ex);
			}
		}

		
		@Override
		public void endBodyPart() {
			// Expects the body part pushed in startBodyPart to be on top.
			assertTopIs(BodyPart.class);
			stack.pop();
		}
		
		
		@Override
		public void epilogue(InputStream in) throws IOException {
			assertTopIs(MimeMultipart.class);
			
			// 読み捨てる
			StringBuffer buffer = new StringBuffer();
			int data = -1;
			while ((data = in.read()) != -1)
				buffer.append((char)data);
		}
		
		@Override
		public void preamble(InputStream in) throws IOException {
			assertTopIs(MimeMultipart.class);
			
			StringBuffer buffer = new StringBuffer();
			int data = -1;
			// Each byte becomes one char of the same value, 0 to 255, so the preamble text maps
			// its bytes one to one.
			while ((data = in.read()) != -1)
				buffer.append((char)data);
			
			// The text is stored on the multipart on top.
			try {
				((MimeMultipart)stack.peek()).setPreamble(buffer.toString());
			} catch (MessagingException ex) {
				throw new Error(ex);
			}
		}
		
		/**
		 * Any call aborts the parse with an unchecked exception, which the constructors report as
		 * IOException.
		 */
		@Override
		public void raw(InputStream in) throws IOException {
			// この実装では未対応
			throw new UnsupportedOperationException("Not supported");
		}
		
	}
	
	
}
