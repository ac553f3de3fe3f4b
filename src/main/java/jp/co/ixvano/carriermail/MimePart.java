/*
 * Holds one MIME part: a HeaderMap of headers, a body object, an optional map of extra headers,
 * and size, encoding and content-id values used when writing. Setting a body adds type and
 * encoding headers chosen by the body's class and links a MultiPart back to this part.
 * Content-type, mime-type, name and charset accessors go through MailHeaders and MailUtils3, which
 * call back into this part's getHeader and addHeader. writeTo emits the headers, then a separator,
 * then the body. Many methods swallow MailRuntimeException7.
 */
package jp.co.ixvano.carriermail;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * メールメッセージの一部であることを表すMIMEPartを提供するクラスです。<BR>
 * マルチパートのパートオブジェクトとしても、マルチパートではないメール本文としても利用できます。
 *
 */
public class MimePart extends ContentHolder {
	
	private static final Logger log = LogFactory.getLogger(StringPool.valueOf("", 20));

	/**
	 * 拡張ヘッダの値から取り除く文字のパターン
	 */
	private static final Pattern removalPattern = Pattern.compile(StringTable.lastIndexOf(1363, ""));

	/**
	 * ヘッダ情報
	 */
	public HeaderMap headers = new HeaderMap();

	/**
	 * コンテント
	 */
	public Attachment2 body;

	/**
	 * Created by putExtraHeader on the first non-null value; getExtraHeader treats null as having
	 * no extra headers.
	 */
	public HeaderMap extraHeaders;
	
	/**
	 * The size changes when setSize or refreshHeaders is called or when this public field is
	 * assigned. It is not read from the body otherwise.
	 */
	public int size;
	
	/**
	 * メールコンテンツのエンコーディング方式です。
	 */
	private String encoding;
	
	
	/**
	 * Passed to HeaderMap.writeTo by writeTo; it is never taken from a header.
	 */
	private String contentId;
	
	
	
	/**
	 * MIMEPartオブジェクトを生成する。
	 *
	 * @param inContent
	 * @param inType
	 */
	private MimePart(Attachment2 inContent, String inType) throws MailException10 {
		if(inType != null) {
			addHeader(StringPool.valueOf("", 41), inType);
		}
		// setBody is used rather than a field assignment, so a MultiPart gets its parent and the
		// body-derived headers are added.
		setBody(inContent);
	}
	
	/**
	 * コンストラクタ
	 *
	 * @throws MailException10
	 */
	public MimePart() throws MailException10 {
		
		// With a null body no body headers are added.
		this(null);
	}

	
	/**
	 * コンストラクタ
	 *
	 * @param inContent
	 * @throws MailException10
	 */
	public MimePart(Attachment2 inContent) throws MailException10 {
		
		this(inContent, null);
	}

	
	
	/**
	 * 現在保持しているヘッダ情報を取得します。
	 * @return ヘッダ情報
	 */
	public HeaderMap getHeaders() {
		return headers;
	}

	
	/**
	 * パートのヘッダ情報を1つ取得します。
	 * @param key ヘッダ名
	 * @exception MailException10
	 * @return ヘッダ情報
	 */
	@Override
	public String getHeader(String key) throws MailException10 {
		String value = null;
		try {
    		value = headers.getValue(key);
		}
		catch (MailRuntimeException7 e) {
		}
		return value;
	}

	/**
	 * ヘッダ情報を設定します。
	 *
	 * @param name ヘッダ名
	 * @param value ヘッダの値
	 */
	@Override
	public void setHeader(String name, String value) throws MailException10 {
		try {
	        headers.setValue(name, value);
		}
		catch (MailRuntimeException7 e) {
		}
		
	}

	/**
	 * ヘッダ情報を追加します。
	 *
	 * @param key ヘッダのヘッダ名
	 * @param value ヘッダの値
	 * @exception MailException10
	 */
	@Override
	public void addHeader(String key, String value) throws MailException10 {
		try {
    		// setHeader goes to HeaderMap.setValue, while this goes to addValue. All MailHeaders
    		// setters come through here.
    		headers.addValue(key, value);
		}
		catch (MailRuntimeException7 e) {
		}
		
	}
	

	public void setHeaders(HeaderMap h){
		try {
    		// Stores h itself without copying it, so later header changes go into the caller's
    		// map.
    		headers = h;
		}
		catch (MailRuntimeException7 e) {
		}
	}

	/**
	 * 指定した名前のヘッダの値をすべて取得します。<br>
	 *
	 * @param key ヘッダ名
	 * @return ヘッダの値
	 * @exception MailException10
	 */
	@Override
	public String[] getHeaderValues(String key) throws MailException10 {
		String[] values = null;
		try {
    		values = headers.getValues(key);
		}
		catch (MailRuntimeException7 e) {
		}
		return values;
	}

	/**
	 * 指定した名前のヘッダを削除します。
	 *
	 * @param name ヘッダ名
	 */
	@Override
	public void removeHeader(String name) throws MailException10 {
		try {
    		headers.removeValue(name);
		}
		catch (MailRuntimeException7 e) {
		}
		
	}

	
	
	/**
	 * パートのコンテントを取得します。
	 *
	 * @return パートのコンテントを表すクラス
	 * @exception MailException10
	 */
	@Override
	public Attachment2 getBody() throws MailException10 {
		return body;
	}

	/**
	 * パートのコンテントを設定し、コンテントの種類に応じたヘッダを追加します。
	 *
	 * @param inContent 設定するパートコンテント
	 */
	@Override
	public void setBody(Attachment2 inContent) throws MailException10 {
		try {
    		// A null body matches no branch below, so headers added for a previous body stay in
    		// place.
    		body = inContent;
    		// The checks run in this order, and only the first matching type adds headers.
    		if (body instanceof MultiPart) {
    			MultiPart mpart = (MultiPart) body;
    			// マルチパートの親パートを設定する。
    			mpart.setParent(this);
    			// The header value is the MultiPart's getContent() string; for MultipartBody that
    			// is the formatted string built in its constructor.
    			addHeader(StringPool.valueOf("", 39), mpart.getContent());
    		}
    		else if (body instanceof MailContent) {
    			MailContent cont = (MailContent) body;
    			addHeader(StringTable.lastIndexOf(-69, ""), cont.getContentType());
    			addHeader(StringPool.valueOf("", 6), cont.getEncoding());
    		}
    		else if (body instanceof FileContent) {
    			FileContent cont = (FileContent) body;
    			addHeader(StringPool.valueOf("", 55), cont.getMediaType());
    			addHeader(StringTable.lastIndexOf(5, ""), cont.getEncoding());
    		}
    		else if (body instanceof BufferedMailContent) {
    			BufferedMailContent cont = (BufferedMailContent) body;
    			addHeader(StringPool.valueOf("", 1935), cont.getMediaType());
    			addHeader(StringTable.lastIndexOf(4, ""), cont.getEncoding());
    		}
    		else if(body instanceof ContentWriter){
    			ContentWriter cont = (ContentWriter) body;			
    			// A ContentWriter body gets two fixed header values, none of which are read from
    			// the writer.
    			addHeader( StringPool.valueOf("", 178), StringPool.valueOf("", 99) );
    			addHeader( StringPool.valueOf("", 111), StringTable.lastIndexOf(1271, ""));
    		}
		}
		catch (MailRuntimeException7 e) {
		}
	}

	
	/**
	 * content-typeを取得します。
	 * @return content-typeを返します。
	 */
	@Override
	public String getContentType() throws MailException10 {
		// getMediaType puts a fixed fallback in place of a missing header, so this can be non-null
		// when no content-type header exists.
		return MailHeaders.getMediaType( this );
	}

	/**
	 * content-idヘッダを取得します。
	 * @return content-idヘッダ
	 */
	@Override
	public String getContentIdHeader() throws MailException10 {
		String ret = null;
		try {
			String value = getHeader( StringTable.lastIndexOf(108, "") );
    		if (value != null) {
    			ret = value;
    		}
		}
		catch (MailRuntimeException7 e) {
		}
		return ret;
	}


	/**
	 * ファイル名の値を取得します。
	 * @return ファイル名の値を返します。
	 */
	@Override
	public String getDisposition() throws MailException10 {
		// The value returned is trimmed and unwrapped by MailHeaders.getFileName.
		return MailHeaders.getFileName( this );
	}


	/**
	 * content-typeのうち、メディアタイプ/サブタイプの部分のみを取得します。
	 * @return メディアタイプ/サブタイプを返します。
	 */
	@Override
	public String getMimeType() throws MailException10 {
		return MailHeaders.getMimeType( this );
	}
	

	/**
	 * 指定したメディアタイプがこのパートのメディアタイプと同じかを確認します。
	 * @param mimeType メディアタイプ
	 * @return メディアタイプが同じ場合true、そうでない場合はfalseを返します。
	 */
	@Override
	public boolean isMimeType(String mimeType) throws MailException10 {
		boolean ret = false;
		try {
			// MailHeaders.isMimeType calls back into this part's getMimeType, so the extracted
			// type/subtype is compared, ignoring case.
			ret = MailHeaders.isMimeType( this, mimeType );
		}
		catch (MailRuntimeException7 e) {
		}
		return ret;
	}	

	
	/**
	 * パートのデータサイズを設定します。
	 * 
	 * @param inSize サイズ
	 */
    public void setSize(int inSize) {
    	try {
        	size = inSize;
    	}
    	catch (MailRuntimeException7 e) {
    	}
	}
    
	/**
	 * パートのデータサイズを取得します。
	 * 
	 * @return サイズ
	 */
    @Override
    public int getSize() throws MailException10 {
		return size;
	}
    
    
	/**
	 * 対象パートに対して拡張ヘッダを設定します。<br>
	 * 値がnullの場合は拡張ヘッダを削除します。
	 *
	 * @param name 設定する拡張ヘッダの名前
	 * @param value 設定する拡張ヘッダの値
	 */
	@Override
	public void putExtraHeader(String name, String value) throws MailException10 {
		try {
    		// A null value means delete. With no map yet there is nothing to delete, and no map is
    		// created.
    		if( value == null ) {
    			if( extraHeaders != null ) {
    				extraHeaders.removeValue(name);
    			}
    		} else {
    			if( extraHeaders == null ) {
    				extraHeaders = new HeaderMap();
    			}
    			// The stored value can differ from the argument because every removalPattern match
    			// is removed first.
    			Matcher matcher = removalPattern.matcher(value);
    			String str = matcher.replaceAll("");
    			extraHeaders.addValue(name, str);
    		}
		}
		catch (MailRuntimeException7 e) {
		}
	}

	/**
	 * 対象パートから拡張ヘッダを取得します。<br>
	 *
	 * @param name 取得する拡張ヘッダの名前
	 */
	@Override
	public String getExtraHeader(String name) throws MailException10 {
		String ret = null;
		try {
    		if( extraHeaders != null ) {
    			ret = extraHeaders.getValue(name);
    		}
		}
		catch (MailRuntimeException7 e) {
		}
		return ret;
	}
	
	
	
	@Override
	public void writeTo(OutputStream os) throws IOException, MailException10 {
		try {
    		// The writer and headers.writeTo both write to os.
    		BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os), 1024);
    
    		// Headers are written straight to os before anything is buffered in the writer, and
    		// they receive the encoding and contentId fields.
    		headers.writeTo( os, getEncoding(), getContentId() );
    
    		writer.write(StringPool.valueOf("", 3));
    		// The flush puts the separator on os before the body writes its own bytes directly to
    		// os.
    		writer.flush();
    		// ボディを出力する
    		if (body != null) {
    			// The boundary comes from this part's header. Only TempDirContent and
    			// TempFileContent bodies receive it; any other body writes itself.
    			String boundary = getBoundary();
    			
    			if (body instanceof TempDirContent) {
    				TempDirContent tpart = (TempDirContent) body;
    				tpart.writeTo(os, boundary);
    			} else if (body instanceof TempFileContent) {
    				TempFileContent tfile = (TempFileContent) body;
    				tfile.writeTo(os, boundary);
    			} else {
    				body.writeTo(os);
    			}
    		}
		}
		catch (MailRuntimeException7 e) {
		}
	}

	
	@Override
	public String getContentTypeName() throws MailException10 {
		
		String ret = null;
		try {
			// One named parameter is taken from the content-type value. setEncoding compares
			// encodings that are not default against this result.
			ret = MailUtils3.extractParameter( getContentType(), StringTable.lastIndexOf(357, ""));
		}
		catch (MailRuntimeException7 e) {
		}
		return ret;
	}

	
    @Override
    public void setCharset(String enc) throws MailException10 {
		try {
			// false is passed as bThrow.
			MailHeaders.setCharset( this, enc, false);
		}
		catch (MailRuntimeException7 e) {
		}
    }
    
	/**
	 * content-idヘッダ, content-typeのパラメータのいずれかから名前を取得します。
	 * @return 取得した名前を返します。
	 */
	@Override
	public String getFileNameOrDefault() throws MailException10 {
			
			// The name comes from the content-id header first, then from a content-type parameter.
			// These are the two places setPartName writes, through MailHeaders.setName.
			String ret = MailUtils3.extractName(getContentIdHeader());
			if( ret == null ) {
				ret = MailUtils3.extractParameter( getContentType(), StringPool.valueOf("", 71));
			}
			return ret;
	}
	
	
	/**
	 * content-idヘッダとcontent-typeヘッダに名前を設定します。
	 * @param name 設定する名前
	 */
	@Override
	public void setPartName(String name) throws MailException10 {
		try {
    		MailHeaders.setName( this, name );
		}
		catch (MailRuntimeException7 e) {
		}
	}
	
	
	/**
	 * 説明ヘッダを設定します。
	 * @param desc 設定する内容
	 */
	@Override
	public void setDescription(String desc) throws MailException10 {
		try {
    		addHeader( StringPool.valueOf("", 97), desc );
		}
		catch (MailRuntimeException7 e) {
		}
	}

	
	/**
	 * ファイル名ヘッダを設定します。
	 * @param name 設定する内容
	 */
	@Override
	public void setName(String name) throws MailException10 {
		try {
    		// Goes to MailHeaders.setDisposition; setPartName is the method that uses
    		// MailHeaders.setName.
    		MailHeaders.setDisposition( this, name );
		}
		catch (MailRuntimeException7 e) {
		}
	}
	
	/**
	 * バウンダリ文字列を取得します。
	 * @return バウンダリ文字列を返します。
	 */
	@Override
	public String getBoundary() throws MailException10 {
		String ret = null;
		try {
			// Reads a header of this part. The boundary field of a MultipartBody body is not
			// consulted.
			ret = getHeader(StringPool.valueOf("", 3127));
		}
		catch (MailRuntimeException7 e) {
		}
		return ret;
	}

	/**
	 * 
	 * 件名を取得します。
	 * @return 件名を返します。
	 */
	@Override
	public String getSubjectValue() throws MailException10 {
		String ret = null;
		try {
			// The raw value, possibly null, is passed to MailUtils3.decodeHeaderValue.
			ret = MailUtils3.decodeHeaderValue( getHeader(StringTable.lastIndexOf(155, "")) );
		}
		catch (MailRuntimeException7 e) {
		}
		return ret;
	}

	
	/**
	 * 転送エンコード方式のヘッダを設定します。
	 * @param e
	 */
	@Override
	public void setTransferEncoding(String e) throws MailException10 {
		try {
    		// The header is written directly, without the VALID_TOKENS check that
    		// MailHeaders.setTransferEncoding applies.
    		addHeader( StringPool.valueOf("", 931), e );
		}
		catch (MailRuntimeException7 ex) {
		}
	}
	
	
	/**
	 * ヘッダ出力時に使用するIDを取得します。
	 */
	public String getContentId() {
		return contentId;
	}

	/**
	 * ヘッダ出力時に使用するIDを設定します。
	 *
	 * @param contentId 設定するID
	 */
	public void setContentId(String contentId) {
		try {
			this.contentId = contentId;
		}
		catch (MailRuntimeException7 e) {
		}
	}

	/**
	 * コンテンツ部分のエンコーディング方式を取得します。
	 */
	public String getEncoding() {
		return encoding;
	}

	/**
	 * コンテンツ部分のエンコーディング方式を設定します。<BR>
	 * 既定の方式以外を設定する場合は、content-typeヘッダのパラメータ値と一致している必要があります。
	 *
	 * @param enc 設定するコンテンツのエンコードコード。
	 * @throws IllegalArgumentException 受け付けられない値の場合
	 */
	public void setEncoding(String enc) {
		
		log.debug(StringTable.lastIndexOf(273, "") + enc);

		// null is stored without checks. A value that matches none of three fixed names, ignoring
		// case, must equal getContentTypeName's result or IllegalArgumentException is thrown. A
		// MailException10 while reading that value also becomes IllegalArgumentException.
		if (enc != null) {
			if( ! enc.equalsIgnoreCase(StringPool.valueOf("", 2115))
    				&& ! enc.equalsIgnoreCase(StringTable.lastIndexOf(1, ""))
    				&& ! enc.equalsIgnoreCase(StringTable.lastIndexOf(3, ""))){
    			try {
    				String ctenc = getContentTypeName();
    				log.debug(StringTable.lastIndexOf(1197, "") + ctenc);
    				if( ! enc.equalsIgnoreCase(ctenc)){
    					throw new IllegalArgumentException(StringTable.lastIndexOf(-3, "") + enc + StringTable.lastIndexOf(3591, ""));
    				}
    			} catch (MailException10 e) {
    				throw new IllegalArgumentException(StringTable.lastIndexOf(901, "") + enc + StringPool.valueOf("", 4));
    			}				
    		}
		}
		
		// Reached only after the checks pass; writeTo passes this field to headers.writeTo.
		this.encoding = enc;
	}

	
	/**
	 * content-typeのメディアタイプ部分を設定します。
	 *
	 * @param filename 設定する値
	 */
	public void setFileName(String filename) throws MailException10 {
		try {
    		// The argument replaces the content-type's type part. A null argument makes
    		// setMimeType throw IllegalArgumentException, which the catch here does not intercept.
    		MailHeaders.setMimeType( this, filename );
		}
		catch (MailRuntimeException7 e) {
		}
	}

	/** The folder that the part's content files are kept under (MailMessage.applyFolder). */
	private String folder;

	public void setFolder(String folder) {
		this.folder = folder;
	}

	/** The address that an HTML document names the part by (its Content-Location header), null when it has none. */
	public String getHref() throws MailException10 {
		return getHeader("Content-Location");
	}

	/** The part's Content-Transfer-Encoding header (7bit, base64 ...), null when it has none. */
	@Override
	public String getTransferEncoding() throws MailException10 {
		return getHeader("Content-Transfer-Encoding");
	}

	/** Takes the part's data size again from its body, after the body was replaced. */
	@Override
	public void refreshHeaders() throws MailException10 {
		// A null body gives 0. Only the size changes; the headers added by setBody are not
		// rebuilt.
		size = body == null ? 0 : (int) body.size();
	}

}
