/*
 * Implements a plain-text mail composer fragment on top of MailEditAbstractFragment, handling
 * editor size events, saving and dialog callbacks. handleEvent reads flag bits from the editor to
 * show size or line-limit alerts and set sizeExceeded. setPanelView records which alert dialogs
 * are open, so handleEvent does not raise the same alert twice. saveMail clears sizeExceeded,
 * fetches the editor content, serializes it through ContentWriter and passes the bytes to
 * DeviceInfo2, then picks a finish, capacity or error dialog from the result code. onBackPressed
 * and onPositiveClick share job id 10154 to confirm leaving with unsaved edits, and onCreateView
 * and onResume use restored to reset the editor after recreation.
 */
package jp.co.ixvano.carriermail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import jp.co.ixvano.carriermail.activity.MailEditAbstractFragment;
import jp.co.ixvano.carriermail.activity.view.MailEditPanelView;
import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

/**
 * Simple text email composer.
 */
public class MailEditTextFragment extends MailEditAbstractFragment implements BaseDialogFragment3.DialogCallback {

	/**
	 * fragment log.
	 */
	private final DcmPrettyLog log = (DcmPrettyLog) LogFactory.getLogger(a1k.valueOf("",
			209));

	/**
	 * Upper bound, 100 × 1024, for datas[1] plus datas[4] in handleEvent's branch without bit
	 * 0x1000000; going over it by any amount raises the total-size alert.
	 */
	public static final int MAX_BODY_SIZE = 102400;

	/**
	 * A second limit of 10 × 1024, one tenth of MAX_BODY_SIZE.
	 */
	public static final int MAX_SIGNATURE_SIZE = 10240;

	/**
	 * flag during size limit exceeding.
	 */
	private boolean sizeExceeded = false;

	@Override
	public void resetOptions(MailSettings4 ms) {
		// A null settings object is ignored; otherwise its options are replaced with an empty
		// array and the boolean false.
		if (ms != null) {
			ms.setOptions(new int[] {}, false);
		}
	}

	@Override
	public void hideSignaturePanel() {
		try {
			// Hiding the panel and setting mode to HIDDEN go together; if setVisibility throws
			// EditFragmentException, mode keeps its old value.
			this.panelView.setVisibility(View.GONE);
			mode = PanelMode.HIDDEN;
		} catch (EditFragmentException e) {
		}
	}

	/**
	 * Returns true when a limit alert consumed the event and false otherwise; only event 67108865
	 * is examined, and every other event returns false. datas must hold at least one element, and
	 * at least five when bit 0x1000000 of datas[0] is clear.
	 */
	@Override
	public boolean handleEvent(final int event, final int[] datas,
			final int datas_index, final Object[] devidata, final int edittext_id) {
		boolean rc = true;
		if (event == 67108865) {
			// With bit 0x1000000 set, bits 1, 4, 0x10 and 0x2000 are tested in that order, so only
			// the first one that matches picks the first alert and rc.
			if ((datas[0] & 0x1000000) != 0) {
				if ((datas[0] & 1) != 0) {
					if (isEditMode()) {
						if (this.textSignDialog == null
								|| this.textSignDialog.getTag() == null) {
							// 署名テキストサイズ上限を超えている場合に表示するダイアログ
							showAlertDialog(
									R.string.cm_str_mail_textcomposer_title,
									R.string.cm_str_mail_textcomposer_dialog_sign_text_over_msg,
									R.string.alert_dialog_positive_default_text, -1);
						}
					} else {
						// Outside edit mode this alert is shown without checking whether one is
						// already open.
						showAlertDialog(R.string.dialog_message_title_textsize_over,
								R.string.cm_str_mail_textcomposer_dialog_init_sign_textsize_over_msg,
								R.string.alert_dialog_positive_default_text, -1);
					}
					this.sizeExceeded = true;
					rc = true;
				} else if ((datas[0] & 4) != 0) {
					if (this.signOverDialog == null
							|| this.signOverDialog.getTag() == null) {
						// 合計テキストサイズ上限を超えている場合に表示するダイアログ
						showAlertDialog(
								-1,
								R.string.cm_str_mail_textcomposer_dialog_sign_over_msg,
								R.string.alert_dialog_positive_default_text, -1);
					}
					this.sizeExceeded = true;
					rc = true;
				} else if ((datas[0] & 0x10) != 0) {
					// Bit 0x10 on its own yields false, although the line-limit check below can
					// still set rc back to true.
					rc = false;
				} else if ((datas[0] & 0x2000) != 0) {
					if (this.signOverDialog == null
							|| this.signOverDialog.getTag() == null) {
						showAlertDialog(
							-1,
							R.string.cm_str_mail_textcomposer_dialog_sign_over_msg,
							R.string.alert_dialog_positive_default_text, -1);
					}
					this.sizeExceeded = true;
					rc = true;
				} else {
					rc = false;
				}
				// 文字列行数上限を超えた場合に表示するダイアログ
				if ((datas[0] & 0x4000) != 0) {
					// The line-limit bit is tested independently of the size bits, so one event
					// can raise both a size alert and a line alert.
					if (isEditMode()) {
						if (this.lineSignDialog == null
								|| this.lineSignDialog.getTag() == null) {
							// 署名行数上限を超えている場合に表示するダイアログ
							showAlertDialog(
									R.string.dialog_message_title_line_over,
									R.string.alert_message_edit_signature_line_over,
									R.string.alert_dialog_positive_default_text, -1);
						}
					} else {
						showAlertDialog(R.string.dialog_message_title_line_over,
								R.string.alert_message_init_signature_line_over,
								R.string.alert_dialog_positive_default_text, -1);
					}
					this.sizeExceeded = true;
					rc = true;
				}
				if ((datas[0] & 0x800000) != 0) {
					return rc;
				}
			} else {
				// Example: datas[1] = 100000 and datas[4] = 2500 sum to 102500, above 102400, so
				// the alert shows and rc stays true; a sum of exactly 102400 returns false.
				if ((datas[1] + datas[4]) > MAX_BODY_SIZE) {
					showAlertDialog(
							-1,
							R.string.cm_str_mail_textcomposer_dialog_sign_over_msg,
							R.string.alert_dialog_positive_default_text, -1);
					this.sizeExceeded = true;
				} else {
					rc = false;
				}
			}
		} else {
			rc = false;
		}
		return rc;
	}

	/**
	 * Stores the dialog fragment in the field that matches its message resource; handleEvent
	 * treats a stored dialog with a non-null tag as already showing and skips a second alert of
	 * that kind. Other message ids are ignored.
	 */
	@Override
	public void setPanelView(int messageRsID, BaseDialogFragment3 fragment) {
		try {
			if (messageRsID == R.string.cm_str_mail_textcomposer_dialog_sign_text_over_msg) {
				this.textSignDialog = fragment;
			} else if (messageRsID == R.string.alert_message_edit_signature_line_over) {
				this.lineSignDialog = fragment;
			} else if (messageRsID == R.string.cm_str_mail_textcomposer_dialog_sign_over_msg) {
				this.signOverDialog = fragment;
			}
		} catch (EditFragmentException e) {
		}
	}

	@Override
	public int getLayoutResId() {
		return R.layout.mail_edit_fragment;
	}

	@Override
	public void saveMail() {
		// When canSave refuses, nothing is written and onSaveRejected handles the refusal.
		if (!canSave()) {
			onSaveRejected();
		} else {
			// If there was a size limit error previously and it was not
			// solved by deleting part of text, we don't allow save
			this.sizeExceeded = false;
			Attachment2 attachment = this.editor.getContent(
					true, true);
			if (!this.sizeExceeded) {
				// rc stays -1 if the content is null or writing fails, and that leads to the
				// generic error dialog below.
				int rc = -1;
				ByteArrayOutputStream baos = null;
				try {
					if (attachment != null) {
						ContentWriter modelWriter = new ContentWriter();
						modelWriter.setContent(attachment);
						// Only single-part content gets the subject folded into a header;
						// MultiPart content is written unchanged.
						if (!(attachment instanceof MultiPart)) {
							String sbText = this.editor.getHeaderView()
									.getSubjectField().getSubjectText();
							if (sbText != null) {
								// The new header value is the current header value, followed by a
								// fixed prefix and then the subject text.
								StringBuilder stringBuilder = new StringBuilder(
										modelWriter.getHeaderValue());
								stringBuilder
										.append(ip.lastIndexOf(4, ""))
										.append(sbText)
										.append("");
								modelWriter.setHeader(
										ip.lastIndexOf(130, ""),
										stringBuilder.toString());
							}
						}
						baos = new ByteArrayOutputStream();
						modelWriter.writeTo(baos);
						byte[] tmpfb = baos.toByteArray();
						DeviceInfo2 devi = new DeviceInfo2();
						rc = devi.save(tmpfb);
					}
				} catch (IOException ex) {
					this.log.error(a1k.valueOf("", 15), ex);
				} catch (MailException10 ex) {
					this.log.error(a1k.valueOf("", 841), ex);
				} finally {
					// The stream is closed in finally even when writing or saving throws; a
					// failure to close is only logged.
					if (baos != null) {
						try {
							baos.close();
						} catch (IOException ex) {
							this.log.warn(a1k.valueOf("", 4), ex);
						}
					}
				}
				// Code 10000 finishes editing, 11026 shows the storage-capacity message, and any
				// other code, including -1, shows dialog 1400.
				if (rc == 10000) {
					finishEdit(4, new Object[] {});
				} else if (rc == 11026) {
					DialogParams info = CarrierMailCodes.createDialogInfo(
							1096,
							this.getResources());
					info.message = this
							.getString(R.string.alert_signature_text_save_sdcard_capacity_lack_error_message);
					DialogLauncher.show(this, info);
				} else {
					// ERROR
					DialogLauncher
							.showDialog(
									this,
									1400);
				}
			}
		}
	}

	@Override
	public int getDefaultPosition() {
		return -1;
	}

	@Override
	public String getTitleText() {
		return "";
	}

	@Override
	public boolean isNotPanelView(View target) {
		try {
			// Compares references, so the result is true for any view other than this fragment's
			// own panel instance.
			return (this.panelView != target);
		} catch (EditFragmentException e) {
			return false;
		}
	}

	@Override
	public void clearPreviewState() {
		try {
			super.clearPreviewState();
			// After the superclass clears its state, the shared settings instance has its options
			// emptied and is then disabled.
			final MailSettings4 ms = MailSettings4
					.getInstance();
			ms.setOptions(new int[] {}, false);
			ms.setEnabled(false);
		} catch (EditFragmentException e) {
		}
	}

	@Override
	public void onPanelOperation(final MailEditPanelView.Operation oldMode) {
		try {
			// Text, decoration and signature operations clear the panel message, while attachment
			// and cooperation show a not-available message instead.
			switch (oldMode) {
			case DECORATION:
			case TEXT:
			case SIGNATURE:
				operationPanel.clearMessage();
				break;
			case ATTACHMENT:
				operationPanel
						.showMessage(this
								.getString(R.string.mail_edit_operate_attach_not_use));
				break;
			case COOPERATION:
				operationPanel
						.showMessage(this
								.getString(R.string.mail_edit_operate_cooperate_not_use));
				break;
			default:
				break;
			}
		} catch (EditFragmentException e) {
		}
	}

	@Override
	public void onPanelHidden() {
		// nothing to do here
	}

	/**
	 * Consumes the back key only when there are unsaved changes, showing confirmation dialog
	 * 10154; onPositiveClick finishes editing when that id comes back.
	 */
	@Override
	public boolean onBackPressed() {
		final boolean handled;
		if (isModified()) {
			handled = true;
			showDialog(10154);
		} else {
			handled = false;
		}
		return handled;
	}

	@Override
	public void onPositiveClick(String jobID, Bundle jobInput) {
		try {
			// jobID must be a decimal number; a non-numeric id is logged and is not passed on to
			// the superclass.
			int eventValue = Integer.parseInt(jobID);
			switch (eventValue) {
			case 10154:
				finishEdit(4, new Object[] {});
				break;
			default:
				super.onPositiveClick(jobID, jobInput);
				break;
			}
		} catch (NumberFormatException e) {
			this.log.error(a1k.valueOf("", 203)
					+ e.toString());
		}
	}

	@Override
	public void onNegativeClick(String jobID, Bundle jobInput) {

		try {
			super.onNegativeClick(jobID, jobInput);
		} catch (EditFragmentException e) {
		}
	}

	@Override
	public void onDraftCleared() {
		// nothing to do here
	}

	/**
	 * The signature accessors return null and isSignatureEnabled returns false, so this composer
	 * supplies no signature data of its own.
	 */
	@Override
	public AttachmentInfo getSignatureSource() {
		return null;
	}

	@Override
	public Attachment3[][] getGridItems() {
		return null;
	}

	@Override
	public String getSignatureText() {
		return null;
	}

	@Override
	public BackgroundJob getSignatureModel() {
		return null;
	}

	@Override
	public boolean isSignatureEnabled() {
		return false;
	}

	@Override
	public void onAfterSave() {
		// nothing to do here
	}

	@Override
	public boolean isReadOnly() {
		return false;
	}

	@Override
	public boolean isSendable() {
		return true;
	}

	@Override
	public boolean isOffline() {
		return false;
	}

	/**
	 * Marks the fragment as restored when it is recreated from a saved state.
	 */
	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedState) {
		this.log.printMethodLifeCycle(a1k.valueOf("", 297));
		final View rootView = super.onCreateView(inflater, container,
				savedState);
		if (savedState != null) {
			restored = true;
		}
		return rootView;
	}

	@Override
	public void onResume() {
		this.log.printMethodLifeCycle(ip.lastIndexOf(3, ""));
		super.onResume();
		// Each resume closes the panel and gives the editor focus before entering the editing
		// state.
		this.panelView.setOpen(false);
		editor
				.setFocusable(true);
		editor
				.setFocusableInTouchMode(true);
		editor.requestFocus();
		setInputState(InputState.EDITING);
		// After recreation the editor is reset to empty content and marked unmodified, clearing
		// the modified state that onBackPressed checks.
		if (restored) {
			editor.setContent(
					new MailContent(""), ip.lastIndexOf(4, ""));
			setModified(false);
		}
	}
}
