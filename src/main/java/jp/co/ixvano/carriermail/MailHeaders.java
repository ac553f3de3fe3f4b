/*
 * Static helpers that read and rewrite MIME headers on a MailPart and walk its nested bodies.
 * Getters such as getMediaType and getMimeType read through the part and put fixed fallback
 * strings in place of a missing part or value. Setters read the current content-type or content-id
 * value and merge in a new type or name=value parameters through buildHeaderValue and
 * buildHeaderValueStrict, both of which end in MailUtils3.composeHeaderValue. They then store the
 * result with addHeader. maxDepth and collectParts recurse through MultiPart and ContentWriter
 * bodies, and collectParts detaches the bodies it finds at a depth limit. Many methods catch
 * MailHeaderException and return null, false or 0 instead of passing it on.
 */
package jp.co.ixvano.carriermail;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class MailHeaders {
    
	public static final String QUOTE_OPEN = "";
	public static final String QUOTE_CLOSE = "";
    public static final String PARAM_PREFIX = "";
    public static final String PARAM_SUFFIX = "";
	public static final String EMPTY_VALUE = "";
	

	/** 転送エンコード方式として受け付ける値 */
	public static final String[] VALID_TOKENS = new String[]{ StringPool.valueOf("", 429), StringTable.lastIndexOf(5, ""),
			StringPool.valueOf("", 174), StringPool.valueOf("", 121),
			StringTable.lastIndexOf(41, "") };


	private static Logger log = LogFactory.getLogger(StringTable.lastIndexOf(3, ""));
	
	
	/**
	 * content-typeヘッダの値を取得します。
	 * @return content-typeヘッダの値を返します。
	 */
	public static final String getMediaType( MailPart part ) throws MailException10 {
		String ret = null;
		try {
    		// There are three outcomes: a null part gives one fixed string, a part without the
    		// header gives another, and otherwise the header's raw value is returned.
    		if( part == null ) {
    			ret  = StringPool.valueOf("", 897);
    		} else {
    			ret = part.getHeader( StringPool.valueOf("", 4) );
    			if( ret == null ) {
    				ret = StringTable.lastIndexOf(3, "");
    			}
    		}
		}
		catch (MailHeaderException e) {
			// A MailHeaderException from the lookup is reported as null instead of propagating.
			ret = null;
		}
		return ret;
	}	

	/**
	 * content-typeのうち、メディアタイプ/サブタイプの部分のみを取得します。
	 * @return メディアタイプ/サブタイプを返します。
	 */
	public static final String getMimeType( MailPart part ) throws MailException10 {
		String ret = null;
		try {
    		if( part == null ) {
    			ret = StringPool.valueOf("", 1197);
    		} else {
    			// For MimePart, getContentType comes back through getMediaType. That value is then
    			// reduced by MailUtils3.extractParameter with a null parameter name, the same call
    			// MultipartBody.getNormalizedContent makes, and a null result is replaced by a
    			// fixed string.
    			String tmp = part.getContentType();
    			if( tmp == null ) {
    				ret = StringTable.lastIndexOf(4, "");
    			} else {
    				ret = MailUtils3.extractParameter( tmp, null );
    				if( ret == null ) {
    					ret = StringTable.lastIndexOf(116, "");
    				}
    			}
    		}
		}
		catch (MailHeaderException e) {
			ret = null;
		}
		return ret;
	}	

	/**
	 * 指定したメディアタイプがパートのメディアタイプと同じかを確認します。
	 * @param mimeType メディアタイプ
	 * @return メディアタイプが同じ場合true、そうでない場合はfalseを返します。
	 */
	public static final boolean isMimeType( MailPart part, String mimeType ) throws MailException10 {
		boolean ret = false;
		// A null part or a null mimeType gives false without reading any header. Otherwise the
		// part's extracted type is compared ignoring case, so "TEXT/PLAIN" matches "text/plain"; a
		// swallowed MailHeaderException leaves false.
		if( part != null && mimeType != null ) {
			try {
    			ret = mimeType.equalsIgnoreCase( part.getMimeType() );
			}
			catch (MailHeaderException e) {
			}
		}
		return ret;
	}

	
	/**
	 * 設定されているcontent-typeのメディアタイプ部分を、引数の値で設定し直します。
	 * @param mimeType 設定するメディアタイプ/サブタイプ文字列
	 */
	public static void setMimeType( MailPart part, String mimeType ) throws MailException10 {
    
		String head = null;
		// A null type is rejected before the part is touched.
		if( mimeType == null ) {
			throw new IllegalArgumentException(StringPool.valueOf("", 3)  + mimeType + StringTable.lastIndexOf(5, "") );
		}
		String hval = part.getContentType();
		// A missing content-type is treated as empty, so composeHeaderValue always has an original
		// value to put the new type into.
		if( hval == null ) {
			hval = "";
		}
		head = buildHeaderValue( hval, mimeType, null );
		// This goes through addHeader; on MimePart that reaches HeaderMap.addValue, so whether an
		// old value is replaced depends on HeaderMap. If composing failed, head is null and that
		// null is what gets added.
		part.addHeader(StringTable.lastIndexOf(160, ""), head);
	}


	/**
	 * 転送エンコード方式のヘッダを設定します。<BR>
	 * 設定するエンコード方式は受け付ける値のいずれかである必要があります。
	 * @param encoding エンコード方式
	 */
	public static void setTransferEncoding( MailPart part, String encoding ) throws MailException10 {
	
		String head = null;
		// A null encoding skips validation and is written as is. Any other value must equal one of
		// the five VALID_TOKENS, ignoring case, or IllegalArgumentException is thrown before the
		// header is written.
		if( encoding != null ) {
    		boolean valid = false;
    		for( String tkn : VALID_TOKENS ) {
    			if( tkn.equalsIgnoreCase(encoding)) {
    				valid = true;
    				break;
    			}
    		}
    		if ( !valid ) {
    			throw new IllegalArgumentException(StringTable.lastIndexOf(215, "") + encoding + StringTable.lastIndexOf(2907, ""));
            }
		}
			
		head = encoding;
		
		part.addHeader(StringTable.lastIndexOf(495, ""), head);
	}


	/**
	 * content-typeヘッダに文字コードのパラメータを追加します。<br>
	 * @param charset 文字コード
	 * @throws MailException10
	 */
	public static void setCharset( MailPart part, String charset, boolean bThrow ) throws MailException10 {
	
		// ContentTypeが無い場合はデフォルト値を設定する
		String hval= part.getContentType();
		if( hval == null ) {
			hval = StringTable.lastIndexOf(5, ""); 
		}
		// The single charset parameter goes into the map.
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put( StringPool.valueOf("", 5), charset);
		// Unlike setMimeType and setName, this calls the Strict variant directly so that the
		// caller's bThrow reaches composeHeaderValue. A MailHeaderException there still leaves
		// head null.
		String head = buildHeaderValueStrict( hval, null, params, bThrow );
		
		part.addHeader( StringTable.lastIndexOf(74, ""), head );
	}

	
	/**
	 * content-idヘッダとcontent-typeヘッダに名前のパラメータを設定します。
	 *
	 * @param filename 設定する名前
	 */
	public static void setName(MailPart part, String filename) throws MailException10 {
	
		String hval;
		String head;
    	// content-idヘッダ処理
		hval = part.getContentIdHeader();
		if( hval == null ) {
			hval = StringPool.valueOf("", 25);
		}
		// A content-id value is built with one name parameter taken from filename.
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put(StringPool.valueOf("", -2), filename);
		head = buildHeaderValue( hval, null, params );
		part.addHeader(StringTable.lastIndexOf(6, ""), head);
	
    	// content-typeヘッダ処理
		hval = part.getContentType();
		if( hval == null ) {
			hval = StringTable.lastIndexOf(2907, "");
		}
		// The same map is reused, and clearing it keeps the content-id parameter out of
		// content-type, so each header gets just the one parameter added here.
		params.clear();
		params.put(StringPool.valueOf("", 64), filename);
		head = buildHeaderValue( hval, null, params );
		part.addHeader(StringTable.lastIndexOf(2, ""), head);
	}


	/**
	 * ファイル名ヘッダの値を取得します。
	 * @return ファイル名の値
	 * @throws MailException10
	 */
	public static String getFileName(MailPart part) throws MailException10 {
		String ret = part.getHeader(StringTable.lastIndexOf(34, ""));

		// A null result means the header is absent. Otherwise the value is trimmed and one
		// character is cut from each end when the enclosing check matches, which undoes the
		// wrapping setDisposition applies.
		if( ret != null ) {
			ret = ret.trim();
		    // 囲み文字が左右についていれば削除する
		    if (ret.startsWith("") && ret.endsWith("")) {
		    	ret = ret.substring(1, ret.length() - 1);
		    }
		}
		return ret;
	}	


	/**
	 * ファイル名ヘッダを設定します。
	 * @param filename
	 */
	public static void setDisposition(MailPart part, String filename) throws MailException10 {
		
		try {
    		String name = filename;
    		// A null filename reaches addHeader unchanged. Other names are trimmed first.
    		if( name != null ) {
    			name = name.trim();
    		    // 囲み文字が左右についていなければ双方をつける
    		    if (!name.startsWith("") || !name.endsWith("")) {
    		    	name = "" + name + "";
    		    }
    		}
    		part.addHeader(StringTable.lastIndexOf(5, ""), name);
		}
		catch (MailHeaderException e) {
		}
	}


	/**
	 * ヘッダ文字列の値部分を構築し、取得します。<br>
	 * @param orgVal 元の値
	 * @param newType 元の値を置き換える値
	 * @param params 追加するname=valueのペア
	 * @return
	 * @throws MailException10
	 */
	private static String buildHeaderValue( String orgVal, String newType, Map<String, String> params ) throws MailException10 {
		String ret = null;
		try {
    		// This path always passes false for the flag; only setCharset chooses it, by calling
    		// buildHeaderValueStrict itself.
    		ret = buildHeaderValueStrict( orgVal, newType, params, false );
		}
		catch (MailHeaderException e) {
		}
		return ret;
	}
	
	
	/**
	 * ヘッダ文字列の値部分を構築し、取得します。<br>
	 * @param orgVal 元の値
	 * @param newType 元の値を置き換える値
	 * @param params 追加するname=valueのペア
	 * @param bQuote 構築時に渡すフラグ
	 * @return
	 * @throws MailException10
	 */
	private static String buildHeaderValueStrict( String orgVal, String newType, Map<String, String> params, boolean bQuote ) throws MailException10 {
		String ret = null;
		try {
    		// A MailHeaderException leaves ret null, and every caller hands that null on to
    		// addHeader unchanged.
    		ret = MailUtils3.composeHeaderValue( orgVal, newType, params, bQuote );
		}
		catch (MailHeaderException e) {
		}
		return ret;
	}
	
	/**
	 * パートの深さを取得する
	 * @return
	 * @throws MailException10
	 */
	public static int countParts( MailPart ml ) throws MailException10 {
		int index = 0;
		try {
    		// The count starts at 0. A null part therefore counts 0, and a part with no body
    		// counts 1.
    		index = maxDepth( ml, 0 );
		}
		catch (MailHeaderException e) {
		}
		return index;
	}
	
	/**
	 * パートの深さを再帰的に数える。
	 * @return
	 * @throws MailException10
	 */
	public static int maxDepth( MailPart ml, int inCnt ) throws MailException10 {
		// This part adds 1 to inCnt. Recursive calls pass 0 and add the child's result afterwards,
		// so inCnt is only the starting offset.
		if( ml != null ) {
			// 自身を＋１
			int cnt = inCnt + 1;
    		Attachment2 bd = ml.getBody();
    		if( bd != null ) {
    			if(bd instanceof MultiPart ) {
    				MultipartBody mll = (MultipartBody) bd;
    				// A multipart layer counts one more on top of the part itself, and then only
    				// the deepest child is added. For example, a part whose multipart body holds
    				// two leaf parts gives 1 + 1 + max(1, 1) = 3.
    				cnt = cnt +1;
        			int max = 0;
    				for( int i = 0; i < mll.getCount(); i++) {
    					ContentHolder imp2 = mll.getPart(i);
    					int cnt2 = maxDepth( imp2, 0 );
    					if( cnt2 > max ) {
    						max = cnt2;
    					}
    				}
    				cnt = cnt + max;
    			} else if( bd instanceof ContentWriter ) {
    				// A ContentWriter body is walked as a part, and its whole depth is added.
    				cnt = cnt + maxDepth( (ContentWriter)bd, 0 );
    			}
    		}
    		return cnt;
		}
		else {
			return inCnt;
		}
	}
	
	
	
	/**
	 * 指定した深さのパートを抽出する。
	 * @return
	 * @throws MailException10
	 */
	public static ArrayList<Attachment2> extractParts( MailPart ml, int inMax ) throws MailException10 {
		ArrayList<Attachment2> ret = null;
		try {
    		// collectParts catches its own MailHeaderException, so a failure shows up as a null
    		// result from that level.
    		ret = collectParts( ml, inMax, 0 );
		}
		catch (MailHeaderException e) {
		}
		return ret;
	}
	

	/**
	 * 抽出の再帰処理
	 * @param ml
	 * @param inMax
	 * @param inCnt
	 * @return
	 * @throws MailException10
	 */
	public static ArrayList<Attachment2> collectParts( MailPart ml, int inMax, int inCnt ) throws MailException10 {
		ArrayList<Attachment2> ret = null;
		// A null part gives null, not an empty list.
		if( ml == null ) {
			return null;
		}
		try {
    		ret = new ArrayList<Attachment2>();
			// 自身を＋１
			int cnt = inCnt + 1;
    		Attachment2 bd = ml.getBody();
    		// A null body, or one that is neither MultiPart nor ContentWriter, adds nothing. Only
    		// bodies detached at the depth limit ever end up in the list.
    		if( bd != null ) {
    			if(bd instanceof MultiPart ) {
    				MultipartBody mll = (MultipartBody) bd;
    				cnt = cnt+1;
    				// The depth is counted as in maxDepth: this part is inCnt + 1 and the
    				// multipart layer one more. At inMax the multipart is removed from its part,
    				// which changes the caller's tree, and it is returned as one entry. For
    				// example, with inMax 2 a top part holding a multipart gives cnt 2, and the
    				// whole multipart is cut off.
    				if( cnt >= inMax ) {
    					ml.setBody(null);
    					ret.add( mll );
    				} else {
        				for( int i = 0; i < mll.getCount(); i++) {
        					ContentHolder imp2 = mll.getPart(i);
        					// Children get cnt as their starting count, unlike in maxDepth, so
        					// depth builds up downward toward inMax.
        					ArrayList<Attachment2> tmp = collectParts( imp2, inMax, cnt );
        					// A child level that failed returns null and is skipped, dropping only
        					// that subtree.
        					if( tmp != null && tmp.size() > 0 ) {
        						ret.addAll( tmp );
        					}
        				}
    				}
    			} else if( bd instanceof ContentWriter ) {
    				ContentWriter mll = (ContentWriter) bd;
					// A ContentWriter body at the limit is detached in the same way. Below the
					// limit it is walked as a part at this cnt, without the extra multipart
					// increment.
					if( cnt >= inMax ) {
						ml.setBody(null);
    					ret.add( mll );
    				} else {
    					ArrayList<Attachment2> tmp = collectParts( mll, inMax, cnt );
    					if( tmp != null && tmp.size() > 0 ) {
    						ret.addAll( tmp );
    					}
    				}
    			}
    		}
		}
		catch (MailHeaderException e) {
			ret = null;
		}
		return ret;
	}
	
	
	/**
	 * パートのバウンダリを取得します。
	 * 取得できない場合は既定値を返します。
	 *
	 * @param part
	 * @return
	 * @throws MailException10
	 */
	public static String getSubjectOrDefault(MailPart part) throws MailException10 {
	
		String ret = null;
		if( part != null ) {
			// For MimePart, getBoundary reads one header, so a missing header leads to the
			// fallback string.
			ret = part.getBoundary();
		}
		if( ret == null ) {
			ret = StringTable.lastIndexOf(64, "");
		}
		return ret;
	}

}
