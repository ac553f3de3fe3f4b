/*
 * Multipart body kept as a content string plus a separately settable boundary field, with child
 * parts in the inherited parts list. Depending on the constructor, the content string comes from a
 * freshly generated random boundary, from a given string that must carry a boundary parameter, or
 * from a boundary and content pair formatted together. writeTo takes the boundary parameter back
 * out of the content string and writes it before each child's output and once at the end. The
 * boundary field, when set, is written only once up front. disposeParts walks the children,
 * deleting temp directories and recursing into nested multipart bodies.
 */
package jp.co.ixvano.carriermail;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

/**
 * マルチパートのメール本文クラス<br>
 * <br>
 * マルチパートメールの本文の構築のため<br>
 * boundaryの設定に利用します。<br>
 */
public class MultipartBody extends MultiPart {
	/**
	 * 文字列型で保持するパート部分のデータ
	 */
	public String content;
	
	
	/**
	 * バウンダリ文字
	 */
	public String boundary = null;

	/**
	 * このマルチパートを本文とするメッセージ
	 */
	private ContentStore message;

	/**
	 * バウンダリを生成してコンテント文字列を構築する
	 * 
	 * @throws MailException10
	 */
	public MultipartBody() throws MailException10 {
		
		// A random boundary is formatted into a fixed template; the boundary field stays null
		// until setBoundary.
		content = String.format(StringTable.lastIndexOf(30, ""), generateBoundary());
	}

	/**
	 * 外部から取得した本文文字列を使用する<br>
	 * 
	 * @param inContent
	 * @throws MailException10
	 */
	public MultipartBody(String inContent) throws MailException10 {
		
		// A null string throws IllegalArgumentException outside the try. Inside it, a string with
		// no boundary parameter is rejected, and exceptions raised there are rewrapped as
		// MailException10 with the input in the message.
		if( inContent == null ) {
			throw new IllegalArgumentException(StringTable.lastIndexOf(3, ""));
		}
		try {
    		String bndy = MailUtils3.extractParameter( inContent, StringTable.lastIndexOf(29, "") );
    		if( bndy == null ) {
    			throw new MailException10( StringTable.lastIndexOf(5, "") + inContent ); 
    		}
    		// 分割した2つ目以降の要素は前後の空白を除いて連結し直す
    		String[] sh = inContent.split("");
    		if( sh != null && sh.length !=0  ) {
    			StringBuilder sb = new StringBuilder( sh[0] );
    			for( int i=1, max = sh.length; i < max; ++i ) {
    				sb.append(StringPool.valueOf("", 28)).append(sh[i].trim());
    			}
    			content = sb.toString();
    		} else {
    			content = inContent;
    		}
		}
		catch( Exception e ) {
			throw new MailException10( StringPool.valueOf("", -3) + inContent + "", e); 
		}
	}

	/**
	 * 文字列型のメール本文を構築する
	 * 
	 * @param inBoundary
	 * @param inContent
	 * @throws MailException10
	 */
	public MultipartBody(String inBoundary, String inContent) throws MailException10 {
		
		String bnd = inBoundary;
		// A null boundary falls back to a fixed string, and null content is replaced by a freshly
		// generated boundary string before both are formatted.
		if (bnd == null) {
			bnd = StringTable.lastIndexOf(305, "");
		}
		if (inContent == null) {
			inContent = generateBoundary();
		}
		content = String.format(StringTable.lastIndexOf(174, ""), bnd, inContent);
	}
	
	/**
	 * バウンダリ文字列を作成して返す<br>
	 * 
	 * @return バウンダリ文字列
	 */
	private final String generateBoundary() {
		String ret = null;
		try {
			StringBuilder bbuf = new StringBuilder();
			bbuf.append(StringPool.valueOf("", 1829));
			// Appends 30 random base-36 digits after a fixed prefix. Math.random()*35 truncates to
			// 0..34, so each digit is 0-9 or a-y, never z, and toUpperCase turns the whole string,
			// prefix included, into upper case.
			for (int i = 0; i < 30; ++i) {
				bbuf.append(Integer.toString((int) (Math.random() * 35), 36));
			}
			ret = bbuf.toString().toUpperCase();
		}
		catch (MailEncodingException e) {
		}
		return ret;
	}

	public String getBoundary() throws MailException10 {
		
		// This is the setBoundary field, not the boundary parameter inside content that writeTo
		// uses.
		return boundary;
	}

	/**
	 * このマルチパートを本文とするメッセージを関連付ける（MessageLoader.attachTo がルートのマルチパートに行う）
	 * 
	 * @param message メッセージ
	 */
	public void bindMessage(ContentStore message) {
		this.message = message;
	}

	public void setBoundary(String boundary) throws MailException10 {
		try {
    		this.boundary = boundary;
		}
		catch (MailEncodingException e) {
		}
	}


	/**
	 * コンテント文字列を返す
	 * 
	 * @return 文字列型のメール本文
	 */
	@Override
	public String getContent() throws MailException10 {
		
		return content;
	}

	/**
	 * コンテント文字列から値部分を取得する
	 * 
	 * @return 取得した文字列
	 * @throws MailException10
	 */
	public String getNormalizedContent() throws MailException10 {
		String ret = null;
		try {
			// The same null-name extraction MailHeaders.getMimeType applies to a content-type
			// string.
			ret = MailUtils3.extractParameter(this.getContent(), null);
		}
		catch (MailEncodingException e) {
		}
		return ret;
	}

	/**
	 * コンテントをテキスト形式に変換して返す<br>
	 * 
	 * @return コンテントをテキスト形式で取得
	 * @throws MailException10
	 */
	@Override
	public String getPlainText() throws MailException10 {
		String ret = null;
		try {
    		String cont = this.getContent();
    		// Null content returns null without calling MailUtils3; getEncodedText follows the
    		// same rule.
    		if( cont != null ) {
    			ret = MailUtils3.toPlainText(cont);
    		}
		}
		catch (MailEncodingException e) {
		}
		return ret;
	}

	/**
	 * コンテントをエンコードした文字列を返す<br>
	 * 
	 * @return エンコードしたコンテント
	 * @throws MailException10
	 */
	@Override
	public String getEncodedText() throws MailException10 {
		String ret = null;
		try {
    		String cont = this.getContent();
    		if( cont != null ) {
    			ret = MailUtils3.toEncodedText(cont);
    		}
		}
		catch (MailEncodingException e) {
		}
		return ret;
	}

	/**
	 * メール本文を出力する<br>
	 * 
	 * @param os
	 *            コンテントの出力先
	 * @throws IOException
	 * @throws MailException10
	 */
	@Override
	public void writeTo(OutputStream os) throws IOException, MailException10 {
		try {
    		BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os), 1024);
    		// The separator between parts is re-extracted from content on every call, independent
    		// of the boundary field.
    		String bndy = MailUtils3.extractParameter( this.getContent(), StringTable.lastIndexOf(29, "") );
    		if( boundary != null ) {
    			writer.write( boundary + StringTable.lastIndexOf(-47, "") );
    		}
    		for (int i = 0, max = super.parts.size(); i < max; i++) {
    			ContentHolder mpart = super.parts.get(i);
    			writer.write( StringPool.valueOf("", 29) + bndy + StringTable.lastIndexOf(2279, "") );
    			// The flush puts the delimiter on os before mpart.writeTo writes its own bytes
    			// directly to os.
    			writer.flush();
    			mpart.writeTo(os);
    			// This trailer stays buffered until the next delimiter's flush, which still keeps
    			// it ahead of the next part.
    			writer.write(StringTable.lastIndexOf(225, ""));
    		}
    
    		// Closing delimiter plus a final flush. With no parts, only this and the optional
    		// leading boundary are written.
    		writer.write( StringPool.valueOf("", 7) + bndy + StringTable.lastIndexOf(-6, ""));
    		writer.flush();		
		}
		catch (MailEncodingException e) {
	    }
	}


	@Override
	public InputStream getInputStream() throws MailException10 {
		
		return null;
	}


	@Override
	public long getLength() {
		
		return 0;
	}

	
	
	/**
	 * 子パートに対するディスポーズを行います。
	 */
	public void disposeParts() throws MailException10 {
		try {
    		// Only TempDirContent bodies are deleted and nested MultipartBody bodies recursed
    		// into. Null parts and other bodies are skipped, and the parts list itself is not
    		// changed.
    		int n = getCount();
    		for (int i = 0; i < n; ++i) {
    			ContentHolder preHolder = getPart(i);
    			if( preHolder != null ) { 
        			Attachment2 bd = preHolder.getBody();
            		if (bd != null) {
        				if(bd instanceof TempDirContent ) {
        					TempDirContent sdir = (TempDirContent) bd;
        					sdir.delete();
        				} else if( bd instanceof MultipartBody ) {
        					MultipartBody mbody = (MultipartBody) bd;
        					mbody.disposeParts();
        				}
            		}
        		}
    		}
		}
		catch (MailEncodingException e) {
	    }
	}
}
