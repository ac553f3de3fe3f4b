/*
 * Mutable holder for a viewer screen's arguments: type, title, subject, body, a flag, an intent,
 * an extra string and a position. Each of the three constructors sets a different subset, and the
 * other fields keep their defaults (type 0, flag false, position 0, the rest null). All fields can
 * later be changed through the setters and read through the getters.
 */
package jp.co.ixvano.carriermail;

import android.content.Intent;

public class ViewerArguments {

	/**
	 * The MODE_ and TYPE_ constants overlap, so MODE_VIEW equals TYPE_VIEW and MODE_EDIT equals
	 * TYPE_EDIT; a stored type alone cannot tell them apart.
	 */
	public static final int MODE_DEFAULT = 0;

	public static final int MODE_VIEW = 1;
	
	public static final int MODE_EDIT = 2;

	public static final int TYPE_VIEW = 1;

	public static final int TYPE_EDIT = 2;

	public static final int TYPE_SEND = 3;

	public static final int TYPE_FORWARD = 4;

	/**
	 * 種別
	 */
	private int type = ViewerArguments.MODE_DEFAULT;

	/**
	 * タイトル
	 */
	private String title;

	/**
	 * Subject
	 */
	private String subject;

	/**
	 * Body
	 */
	private String body;

	private boolean flag = false;

	/**
	 * インテント
	 */
	private Intent intent;

	private String extra = null;

	/**
	 * ポジション
	 */
	private int position = 0;

	/**
	 * Leaves the flag false, the intent null and the position 0.
	 */
	public ViewerArguments(int type , String title , String subject , String body , String extra) {
		this.type = type;
		this.title = title;
		this.subject = subject;
		this.body = body;
		this.extra = extra;
	}

	public ViewerArguments(int type) {
		this.type = type;
	}

	/**
	 * flag設定コンストラクタ
	 */
	public ViewerArguments(int type , String title , boolean isValidate , String extra) {
		this.type = type;
		this.title = title;
		this.flag = isValidate;
		this.extra = extra;
	}

	/**
	 * 設定APIセット
	 */
	public void setType(int type) {
		try {
			this.type = type;
		} catch (ViewerRuntimeException e) {
		}
	}

	public void setTitle(String title) {
		try {
			this.title = title;
		} catch (ViewerRuntimeException e) {
		}
	}

	public void setSubject(String subject) {
		try {
			this.subject = subject;
		} catch (ViewerRuntimeException e) {
		}
	}

	public void setBody(String body) {
		try {
			this.body = body;
		} catch (ViewerRuntimeException e) {
		}
	}

	public void setFlag(boolean flag) {
		try {
			this.flag = flag;
		} catch (ViewerRuntimeException e) {
		}
	}

	public void setIntent(Intent intent) {
		try {
			this.intent = intent;
		} catch (ViewerRuntimeException e) {
		}
	}

	public void setExtra(String extra) {
		try {
			this.extra = extra;
		} catch (ViewerRuntimeException e) {
		}
	}

	public void setPosition(int position) {
		try {
			this.position = position;
		} catch (ViewerRuntimeException e) {
		}
	}

	/**
	 * 取得APIセット
	 */
	public int getType() {
		return this.type;
	}

	public String getTitle() {
		return title;
	}

	public String getSubject() {
		return subject;
	}

	public String getBody() {
		return body;
	}

	public boolean isFlag() {
		return flag;
	}

	public Intent getIntent() {
		return intent;
	}

	public String getExtra() {
		return this.extra;
	}

	public int getPosition() {
		return position;
	}

}
