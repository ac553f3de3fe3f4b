/*
 * A MimeMultipart whose attachPart hook is overridden with an empty body, so the per-part handling
 * the parent performs there is skipped for this multipart. The constructors pass their content
 * type and boundary base straight to the matching MimeMultipart constructors and add nothing of
 * their own.
 */
package jp.belsabex.android.mua.view;

import jp.belsabex.android.mua.BodyPart;
import jp.belsabex.android.mua.MessagingException;
import jp.belsabex.android.mua.Multipart;
import jp.belsabex.android.mua.mime.MimeMultipart;

/*
  MuaView with mimicking contents.
 */
@Deprecated
public class FakeMultipart extends MimeMultipart {

	/**
	 * Uses MimeMultipart's no-argument constructor implicitly.
	 */
	@Deprecated
	public FakeMultipart() throws MessagingException {
	}

	/**********************************************************************
	 * Create mixed Multipart.
	 *********************************************************************/
	@Deprecated
	public FakeMultipart(String contentType) throws MessagingException {
		// The content type is handed to the parent unchanged.
		super(contentType);
	}

	/**********************************************************************
	 * Create Multpart with specified contentType.
	 *********************************************************************/
	@Deprecated
	public FakeMultipart(String contentType, String boundaryBase) throws MessagingException {
		// Both values go to the parent, which owns how the boundary is built from boundaryBase.
		super(contentType, boundaryBase);
	}

	//-------------------
	// attaching action
	//-------------------
	@Override
	protected void attachPart(BodyPart p, Multipart callbackPart) {
	}

	/*************************
	 * implements Serializable
	 ************************/

	private static final long serialVersionUID = 2186935279434809604L;

}
