/*
 * Edit fragment for writing a new mail or re-editing one without reply context. It reports edit
 * type 4, is always editable, keeps attachments and has no original message. Recipients and
 * subject come from a RecipientSource built in createRecipientSource. Its dialog callbacks handle
 * an attachment-update prompt that leads into a second confirmation.
 */
package jp.co.ixvano.carriermail;

import android.os.Bundle;

import jp.co.ixvano.carriermail.activity.MailEditAbstractFragment;
import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

/*
 * MailEditFragmentクラス
 *
 * メールの作成、再編集を行う
 *
*/

public class MailEditPlainFragment extends MailEditAbstractFragment {

	// DebugLog
	private final DcmPrettyLog logger;

	/** The send and save model of the kept mail. */
	private RecipientSource recipientStore;

	public MailEditPlainFragment() {
		super();
		this.logger = (DcmPrettyLog) LogFactory.getLogger(DcmStringUtil.lastIndexOf(3, ""));
	}

	@Override public int getEditType() {
		// The same value is passed to RecipientSource when a source is built from sourceData.
		return 4;
	}

	@Override public int getLayoutId() {
		return R.layout.mail_edit_fragment;
	}

	@Override public boolean isEditable() {return true;}

	@Override
	public void createRecipientSource() {
		try{
	        // When the check on sourceData passes, the store is built from that data; otherwise an
	        // empty store is used.
	        final boolean callFragmentCall =
        	     MailStateException8.isValid(
        	    		 this.sourceData,
        	    		 null
        	     );
	        if (callFragmentCall) {
	           recipientStore = new RecipientSource (this.sourceData,this.getEditType());
	        } else {
	        	recipientStore = new RecipientSource();
	        }
		}
		catch( FragmentException e ){
		}
	}

	@Override
	public MailDraft createDraft(){
		try{
			// Passes false to buildDraft; a FragmentException yields a null draft.
			return buildDraft(false);
		}
		catch( FragmentException e ){
			return null;
		}
	}

	@Override
	public boolean isReplyMode(){return false;}

	@Override
	public AddressEntry[][] getInitialRecipients(){return collectAddressEntries();}

	@Override
	public String createSubject() {return collectMailTitle();}

	@Override
	public MailEditOption getEditOption() {return collectEditOption();}


	@Override
	public boolean hasOriginalMessage(){return false;}

	@Override
	public boolean keepsAttachments(){return true;}

	/** The kept mail's recipients: to, cc, bcc. */
	private AddressEntry[][] collectAddressEntries() {
		// Null until createRecipientSource has run; after that, one array is returned for each of
		// the codes 3, 4 and 5, in that order.
		if (recipientStore == null) {
			return null;
		}
		return new AddressEntry[][] { recipientStore.collectEntries(3), recipientStore.collectEntries(4),
				recipientStore.collectEntries(5) };
	}

	/** The kept mail's subject. */
	private String collectMailTitle() {
		return recipientStore == null ? null : recipientStore.getStoredName();
	}

	@Override
	public void requestInitialFocus() {
		try{
	        // While focus is pending, the request is only recorded as PENDING; otherwise focus
	        // goes to firstFocusView if it is set.
	        if (isFocusPending()) {
	            focusRequest = FocusRequest.PENDING;
	        }
	        else if (firstFocusView!=null ) {
		        this.firstFocusView.requestFocus();
		    }
		}
		catch(FragmentException e){
		}
	}


	@Override
	public void onPositiveClick( String data, Bundle param ){
		if(null!=data){
			try{
				// data carries a dialog id as a decimal string: dialog 10186 updates attachments
				// with false, and dialog 10073 with true.
				switch (Integer.parseInt(data)) {
				case 10186:
					updateAttachments(false);
					break;

				case 10073:
					updateAttachments(true);
					break;
				}
			}
			catch (NumberFormatException e) {
				// Non-numeric data is logged, and the super handler still runs.
				logger.warn(StringTable.valueOf("", 31) + data + "", e);
			}
		}
		super.onPositiveClick(data, param);
	}

	@Override public void onNegativeClick(String data, Bundle param) {
		try {
			if (data!=null)
				switch (Integer.parseInt(data)) {
				case 10186:
					// Declining dialog 10186 opens confirmation 10073, whose positive answer then
					// calls updateAttachments(true).
					showConfirmDialog(10073);
				break;
				}
		} catch (NumberFormatException e) {
			logger.warn(StringTable.valueOf("", 1) + data + "", e);
		}
		super.onNegativeClick(data, param);
	}


	@Override public void onDismissed(String data, Bundle param) {
		try {
			if (data!=null)
				switch (Integer.parseInt(data)) {
				// As in onNegativeClick, dismissing 10186 falls back to the 10073 confirmation.
				case 10186:
					showConfirmDialog(10073);
					break;
				}
		} catch (NumberFormatException e) {
			logger.warn(DcmStringUtil.lastIndexOf(4, "") + data + "", e);
		}
		super.onDismissed(data, param);
	}
}
