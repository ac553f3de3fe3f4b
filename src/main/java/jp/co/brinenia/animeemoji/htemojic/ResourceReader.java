/*
 * Declares the names of the library resources the compiler can read, plus one method that opens a
 * named resource for a given compiler. Names come in release and debug pairs built from the base
 * "template" with an optional ".html" or ".css" and then ".debug" or ".release". For example,
 * LIBNAME_TEMPLATE + LIBEXT_HTML + LIBEXT_RELEASE equals LIBINDEX_HTML_RELEASE. The LIB_JSs,
 * LIB_HTMLs and LIB_CSSs arrays group these names by kind, and LIB_JSs pairs the two plain
 * template entries with the four .js libraries. openStream signals an unreadable name with
 * IOException.
 */
package jp.co.brinenia.animeemoji.htemojic;

import java.io.IOException;
import java.io.InputStream;

/**
 *
 * {@link ResourceReader} はライブラリ用の索引ファイルの出力を含め、絵文字の
 * コンパイルに必要なライブラリのデータを読み出すクラスのインターフェースです。<br>
 * ここには読み込み可能なファイル名が定義されています。
 *
 */
public interface ResourceReader {

	/**
	 * ジェネレータJavaScriptライブラリ以外のリソース不足の場合に必要な
	 * 実行時JavaScriptライブラリを初期化するためのエントリーの名前を表します。
	 * 該当のライブラリは動的に生成されます。
	 */
	public final static String LIBINDEX_DEBUG = "template.debug";

	/**
	 * ジェネレータJavaScriptライブラリ以外のリソース不足の場合に必要な
	 * 実行時JavaScriptライブラリを初期化するためのエントリーの名前を表します。
	 * 該当のライブラリは動的に生成されます。
	 */
	public final static String LIBINDEX_RELEASE = "template.release";

	/**
	 * ジェネレータJavaScriptライブラリが設定された場合に必要な
	 * 基本HTMLライブラリを初期化するためのエントリーの名前を表します。
	 * RELEASE版
	 */
	public final static String LIBINDEX_HTML_RELEASE = "template.html.release";

	/**
	 * ジェネレータJavaScriptライブラリが設定された場合に必要な
	 * 基本HTMLライブラリ（デバッグ版）を初期化するためのエントリーの名前を表します。
	 * DEBUG版
	 */
	public final static String LIBINDEX_HTML_DEBUG = "template.html.debug";

	/**
	 * ジェネレータJavaScriptライブラリが設定された場合に必要な
	 * 基本CSSライブラリを初期化するためのエントリーの名前を表します。
	 * RELEASE版
	 */
	public final static String LIBINDEX_CSS_RELEASE = "template.css.release";

	/**
	 * ジェネレータJavaScriptライブラリが設定された場合に必要な
	 * 基本CSSライブラリを初期化するためのエントリーの名前を表します。
	 * DEBUG版
	 */
	public final static String LIBINDEX_CSS_DEBUG = "template.css.debug";


	/**
	 * 設定値群を表します。コンパイラに渡される設定を含んでいます。<br />
	 * 現在の機能では、設定をコンパイラ中で更新しているため、更新されたものが
	 * リソースとして生成する必要があります。
	 *
	 */
	public final static String LIBJS_COMMONLIB = "commonlib.js";

	/**
	 * ジェネレータJavaScriptライブラリが設定された場合に必要な
	 * 基本JavaScriptライブラリです。絵文字のDocument実行に必要な各種要素を
	 * 表します。
	 *
	 */
	public final static String LIBJS_DOCUMENTOBJECT = "documentobject.js";

	/**
	 * ジェネレータJavaScriptライブラリが設定された場合に必要な
	 * 基本JavaScriptライブラリです。複雑な実行時に動的に生成されるImgElementの
	 * 実装を含んでいます。
	 *
	 */
	public final static String LIBJS_IMGELEMENT = "imgelement.js";


	/**
	 * ジェネレータJavaScriptライブラリが設定された場合に必要な
	 * 基本JavaScriptライブラリです。実行時に動的に生成される絵文字の状態遷移の
	 * 実装をふくみます。
	 *
	 */
	public final static String LIBJS_TRANSITIONLIB = "transitionlib.js";

	/**
	 * 実際に出力されるリソースライブラリのパスのセットです。<br>
	 * 読み出しが可能なリソース名を表します。
	 *
	 */
	public final static String[] LIB_JSs = {
			LIBINDEX_RELEASE,
			LIBINDEX_DEBUG,
			LIBJS_COMMONLIB,
			LIBJS_DOCUMENTOBJECT,
			LIBJS_IMGELEMENT,
			LIBJS_TRANSITIONLIB
	};

	/**
	 * 実際に出力されるリソースライブラリのパスのセットです。<br>
	 * 読み出しが可能なリソース名を表します。
	 *
	 */
	public final static String[] LIB_HTMLs = {
			LIBINDEX_HTML_RELEASE,
			LIBINDEX_HTML_DEBUG
	};


	/**
	 * 実際に出力されるリソースライブラリのパスのセットです。<br>
	 * 読み出しが可能なリソース名を表します。
	 *
	 */
	public final static String[] LIB_CSSs = {
			LIBINDEX_CSS_RELEASE,
			LIBINDEX_CSS_DEBUG
	};

	/**
	 * リソースライブラリの基本名です。
	 */
	public final static String LIBNAME_TEMPLATE = "template";

	/**
	 * JavaScriptリソースライブラリの拡張子です。
	 */
	public final static String LIBEXT_DEBUG = ".debug";

	/**
	 * JavaScriptリソースライブラリの拡張子です。
	 */
	public final static String LIBEXT_RELEASE = ".release";

	/**
	 * Sits between LIBNAME_TEMPLATE and a debug or release suffix: "template" + ".html" + ".debug"
	 * is the value of LIBINDEX_HTML_DEBUG.
	 */
	public final static String LIBEXT_HTML = ".html";

	/**
	 * Plays the same role for style sheets: "template" + ".css" + ".release" equals
	 * LIBINDEX_CSS_RELEASE.
	 */
	public final static String LIBEXT_CSS = ".css";

	/**
	 * 指定されたライブラリ名からリソースのInputStreamを取得します。
	 * @param compiler リソースを指定するコンパイラ
	 * @param name リソース名
	 * @return リソースのInputStream
	 * @throws IOException リソースが読み出せない場合に通知されます。
	 */
	public InputStream openStream(EmojiCompiler compiler, String name)
			throws IOException;

}
