/*
 * Holds one process-wide, lazily created set of three flags saying whether re-encoding of RFC 822
 * headers, binary bodies and text bodies may be skipped; each flag stays false until its setter is
 * called.
 */
package jp.belsabex.android.internal.mua.sharedutil;

public class InternalConfiguration {

	private static InternalConfiguration instance;

	public static InternalConfiguration getInstance() {
		if (instance == null) {
			instance = new InternalConfiguration();
		}
		return instance;
	}

	private boolean rfc822HeaderReencodeSkippable;

	private boolean rfc822BinaryBodyReencodeSkippable;

	private boolean rfc822TextBodyReencodeSkippable;

	/**
	 * Private, so getInstance is the only way to obtain the shared instance.
	 */
	private InternalConfiguration() {
		super();
	}

	public boolean isRfc822HeaderReencodeSkippable() {
		return rfc822HeaderReencodeSkippable;
	}

	public void setRfc822HeaderReencodeSkippable(boolean b) {
		this.rfc822HeaderReencodeSkippable = b;
	}

	public boolean isRfc822BinaryBodyReencodeSkippable() {
		return rfc822BinaryBodyReencodeSkippable;
	}

	public void setRfc822BinaryBodyReencodeSkippable(boolean b) {
		this.rfc822BinaryBodyReencodeSkippable = b;
	}

	public boolean isRfc822TextBodyReencodeSkippable() {
		return rfc822TextBodyReencodeSkippable;
	}

	@Deprecated
	public void setRfc822TextBodyReencodeSkippable(boolean b) {
		this.rfc822TextBodyReencodeSkippable = b;
	}
}
