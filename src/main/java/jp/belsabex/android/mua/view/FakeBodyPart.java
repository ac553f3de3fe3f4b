/*
 * A MimeBodyPart whose onContentChanged hook is replaced by an empty method, so the handling the
 * parent performs there does not run when this part's content changes. Both constructors only hand
 * their arguments to the matching MimeBodyPart constructor.
 */
package jp.belsabex.android.mua.view;

import jp.belsabex.android.mua.Content;
import jp.belsabex.android.mua.MessagingException;
import jp.belsabex.android.mua.Part;
import jp.belsabex.android.mua.mime.MimeBodyPart;

/*
  MuaView with mimicking contents.
 */
@Deprecated
public class FakeBodyPart extends MimeBodyPart {

	/**
	 * Relies on MimeBodyPart's no-argument constructor; nothing else is set up here.
	 */
	@Deprecated
	public FakeBodyPart() throws MessagingException {
	}

	/**********************************************************************
	 * Create instance with "content".
	 *********************************************************************/
	@Deprecated
	public FakeBodyPart(Content content) throws MessagingException {
		// The content is stored by the parent; the empty override below means no change callback
		// work runs for it.
		super(content);
	}

	/**********************************************************************
	 * Content replace suppression on drawing.
	 *********************************************************************/
	@Override
	protected void onContentChanged(Content newContent, Content previousContent, Part callbackPart) throws MessagingException {
	}

	/*************************
	 * implements Serializable
	 ************************/

	private static final long serialVersionUID = 420490432682155752L;

}
