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

public class MailEditFragment2 extends MailEditAbstractFragment {

	// DebugLog
	private final DcmPrettyLog logger;

	public MailEditFragment2() {
		super();
		this.logger = (DcmPrettyLog) LogFactory.getLogger(DcmStringUtil.lastIndexOf(3, ""));
	}

	@Override public int getMailType() {
		return 4;
	}

	@Override public int getLayoutId() {
		return R.layout.mail_edit_fragment;
	}

	@Override public boolean isEditableMail() {return true;}

	@Override
	public void initMailData() {
		try{
	        final boolean callFragmentCall =
        	     MailSourceUtil.hasSource(
        	    		 this.mailSource,
        	    		 null
        	     );
	        if (callFragmentCall) {
	           mailData = new MailEditData (this.mailSource,this.getMailType());
	        } else {
	        	mailData = new MailEditData();
	        }
		}
		catch( FragmentException e ){
		}
	}

	@Override
	public MailDraft createDraft(){
		try{
			return buildDraft(false);
		}
		catch( FragmentException e ){
			return null;
		}
	}

	@Override
	public boolean isReplyMail(){return false;}

	@Override
	public MailAddressEntry[][] getAddressEntries(){return collectAddressEntries();}

	@Override
	public String getMailTitle() {return collectMailTitle();}

	@Override
	public MailEditOption getEditOption() {return collectEditOption();}


	@Override
	public boolean isQuoteEnabled(){return false;}

	@Override
	public boolean isAttachmentForwarded(){return true;}

	@Override
	public void requestInitialFocus() {
		try{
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
				switch (Integer.parseInt(data)) {
				case 10186:
					applyStateFlag(false);
					break;

				case 10073:
					applyStateFlag(true);
					break;
				}
			}
			catch (NumberFormatException e) {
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
					showDialog(10073);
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
				case 10186:
					showDialog(10073);
					break;
				}
		} catch (NumberFormatException e) {
			logger.warn(DcmStringUtil.lastIndexOf(4, "") + data + "", e);
		}
		super.onDismissed(data, param);
	}
}
