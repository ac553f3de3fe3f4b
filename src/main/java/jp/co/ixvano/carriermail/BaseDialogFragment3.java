/*
 * A base DialogFragment that turns button presses, list-item picks and cancellation into calls on
 * a DialogCallback, looked up on the target fragment or else on the hosting activity. Subclasses
 * build their dialogs with listeners from createPositiveListener or createListener. Those
 * listeners route into onButtonClicked or onListItemClicked, which read a nested bundle from the
 * fragment arguments and add the alwaysUse checkbox state and, for list picks, the item index.
 * They then pass the bundle with the fragment tag to the callback. Both stored listeners are reset
 * each time the dialog is shown, and DialogBuilder holds the settings that concrete builders copy
 * into the arguments.
 */
package jp.co.ixvano.carriermail;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.CheckBox;

import java.util.ArrayList;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public abstract class BaseDialogFragment3 extends DialogFragment {

	private static final boolean DEBUG_LOG = false;

	public static final String ARG_ICON = "icon";
	public static final String ARG_TITLE = "title";
	public static final String ARG_MESSAGE = "message";
	public static final String ARG_POSITIVE_TEXT = "positive_text";
	public static final String ARG_NEGATIVE_TEXT = "negative_text";
	public static final String ARG_CANCELABLE = "cancelable";
	public static final String ARG_DIALOG_TYPE = "dialog_type";
	public static final String ARG_ITEMS = "items";
	public static final String ARG_PROGRESS_TYPE = "progress_type";
	public static final String ARG_MAX = "max";
	public static final String ARG_IDS = "ids";
	public static final String ARG_DIALOG_ID = "DialogId";
	public static final String ARG_DEFAULT_CHECK_CAPTION_ID = "DefaultCheckCaptionId";
	public static final String ARG_BUTTON_ID = "ButtonId";
	public static final String ARG_RESULT = "result";
	public static final String ARG_CANCEL_TRANSFER_TYPE = "cancel_transfer_type";

	/**
	 * Logger for the enter and exit traces in the lifecycle overrides.
	 */
	private final DcmPrettyLog log = LogFactory.getLogger(ip.lastIndexOf(2745,
			""));
	/**
	 * Set only by createPositiveListener, and kept so that the show listener in onStart can reset
	 * it.
	 */
	private ButtonClickListener positiveListener;
	/**
	 * Holds the single-choice ItemSelectListener made by createListener; it is null until then and
	 * is reset on show like positiveListener.
	 */
	private ItemSelectListener negativeListener;

	@Override
	public void onAttach(Activity activity) {
		try {
			log.printMethodEnter(ip.lastIndexOf(18, ""));
			super.onAttach(activity);

			log.printMethodExit(a1k.valueOf("", 21));
		} catch (DialogRuntimeException e) {
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		try {
			log.printMethodEnter(ip.lastIndexOf(67, ""));
			super.onActivityCreated(savedInstanceState);
			// This blocks only touches outside the dialog; cancelling with the back key still
			// depends on the fragment's cancelable setting.
			getDialog().setCanceledOnTouchOutside(false);

			log.printMethodExit(a1k.valueOf("", 825));
		} catch (DialogRuntimeException e) {
		}
	}

	/**
	 * ButtonClickListener calls this for button presses, and subclasses may override it, as
	 * DatePickerDialogFragment does. The nested bundle comes from the arguments and, when the
	 * alwaysUse checkbox exists and is checked, gets a true flag before the callback sees it.
	 */
	public void onButtonClicked(DialogInterface dialog, int which) {
		try {
			DialogCallback cb = getCallback();
			Bundle args = getArguments();
			Bundle extras = args.getBundle(a1k.valueOf("", 4));
			Dialog d = getDialog();
			if (d != null) {
				CheckBox checkBox = (CheckBox) d.findViewById(R.id.alwaysUse);
				// An unchecked or absent checkbox adds nothing, so the flag is either true or not
				// present at all.
				if (checkBox != null && checkBox.isChecked()) {
					extras.putBoolean(ip.lastIndexOf(3, ""), true);
				}
			}

			// With no callback the press is dropped, and the which check below is skipped as well.
			if (cb != null) {
				switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						cb.onPositiveClick(getTag(), extras);
						break;

					case DialogInterface.BUTTON_NEGATIVE:
						cb.onNegativeClick(getTag(), extras);
						break;

					// Only the positive and negative buttons are routed; a neutral button wired to
					// this listener would throw here.
					default:
						throw new IllegalArgumentException(a1k.valueOf("", 24) + which);
				}
			}
		} catch (DialogRuntimeException e) {
		}
	}

	/**
	 * Both item listeners reach this method, and it does nothing without a callback. The clicked
	 * index goes into the nested argument bundle, followed by the same checkbox flag as in
	 * onButtonClicked, and the bundle is then passed to onItemSelected2.
	 */
	public void onListItemClicked(DialogInterface dialog, int which) {
		DialogCallback cb = getCallback();
		if (cb != null) {
			Bundle extras = getArguments().getBundle(a1k.valueOf("uguidy", 805));
			// For example, tapping the third row gives which = 2.
			extras.putInt(ip.lastIndexOf(-18, "9&$2:"), which);

			Dialog d = getDialog();
			if (d != null) {
				CheckBox checkBox = (CheckBox) d.findViewById(R.id.alwaysUse);
				if (checkBox != null && checkBox.isChecked()) {
					extras.putBoolean(a1k.valueOf("", -22), true);
				}
			}

			cb.onItemSelected2(getTag(), extras);
		}
	}

	/**
	 * Each call makes a fresh listener and replaces the stored one, so only the latest listener is
	 * reset on show.
	 */
	public final DialogInterface.OnClickListener createPositiveListener() {
		try {
			positiveListener = new ButtonClickListener();
			return positiveListener;
		} catch (DialogRuntimeException e) {
			return null;
		}
	}

	/**
	 * Multiple selection gets an ItemClickListener that is not stored, so onStart's reset never
	 * reaches it. Single selection gets an ItemSelectListener that is kept in negativeListener.
	 */
	public final DialogInterface.OnClickListener createListener(boolean isMultipleSelection) {
		try {
			log.debug(ip.lastIndexOf(1551, "") + isMultipleSelection);
			DialogInterface.OnClickListener listener = null;
			if (isMultipleSelection) {
				listener = new ItemClickListener();
			} else {
				negativeListener = new ItemSelectListener();
				listener = negativeListener;
			}
			return listener;
		} catch (DialogRuntimeException e) {
			return null;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		try {
			log.printMethodEnter(ip.lastIndexOf(137, ""));
			super.onSaveInstanceState(outState);

			log.printMethodExit(ip.lastIndexOf(4, ""));
		} catch (DialogRuntimeException e) {
		}
	}

	@Override
	public void onDetach() {
		try {
			log.printMethodEnter(ip.lastIndexOf(5, ""));
			super.onDetach();

			log.printMethodExit(a1k.valueOf("", 6));
		} catch (DialogRuntimeException e) {
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		try {
			log.printMethodEnter(a1k.valueOf("", 116));
			super.onCancel(dialog);

			DialogCallback cb = getCallback();
			if (cb != null) {
				// Cancelling is forwarded as the button chosen by the builder's transfer type
				switch (DialogConstants.ButtonStyle.fromValue(getArguments().getString(ip.lastIndexOf(1219, "")))) {

				case POSITIVE:
					cb.onPositiveClick(getTag(), getArguments().getBundle(ip.lastIndexOf(52, "")));
					break;

				case NEGATIVE:
					cb.onNegativeClick(getTag(), getArguments().getBundle(ip.lastIndexOf(5, "uguidy")));
					break;

				// Any style other than POSITIVE or NEGATIVE reports a plain dismissal.
				default:
					cb.onDismissed(getTag(), getArguments().getBundle(ip.lastIndexOf(-84, "")));
					break;
				}
			}
			log.printMethodExit(ip.lastIndexOf(901, "jhDigin`"));
		} catch (DialogRuntimeException e) {
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		try {
			log.printMethodEnter(ip.lastIndexOf(5, ""));
			super.onDismiss(dialog);

			log.printMethodExit(a1k.valueOf("", 3));
		} catch (DialogRuntimeException e) {
		}
	}

	/**
	 * The target fragment is used when it implements DialogCallback. Otherwise, including when a
	 * target exists but does not implement it, the activity is used if it implements it. If
	 * neither does, the result is null, and the callers here then skip notification.
	 */
	public DialogCallback getCallback() {
		try {
			DialogCallback result = null;
			Object callback = getTargetFragment();
			if (callback != null && callback instanceof DialogCallback) {
				result = (DialogCallback) callback;
			}
			else {
				if (getActivity() instanceof DialogCallback) {
					result = (DialogCallback) getActivity();
				}
			}
			return result;
		} catch (DialogRuntimeException e) {
			return null;
		}
	}

	/**
	 * These static accessors serve the show listener in onStart; each returns null until the
	 * matching create method has run.
	 */
	public static ButtonClickListener getPositiveListener(BaseDialogFragment3 dialog) {
		return dialog.positiveListener;
	}

	public static ItemSelectListener getNegativeListener(BaseDialogFragment3 dialog) {
		return dialog.negativeListener;
	}

	/**
	 * Button listener that forwards onSingleClick to onButtonClicked.
	 */
	private final class ButtonClickListener extends OnceClickListener {

		@Override
		public void onSingleClick(DialogInterface dialog, int which) {
			try {
				onButtonClicked(dialog, which);
			} catch (DialogRuntimeException e) {
			}
		}

	}

	/**
	 * Single-choice list listener that forwards onSingleClick to onListItemClicked.
	 */
	private final class ItemSelectListener extends OnceClickListener {

		@Override
		public void onSingleClick(DialogInterface dialog, int which) {
			try {
				onListItemClicked(dialog, which);
			} catch (DialogRuntimeException e) {
			}
		}

	}

	/**
	 * Plain OnClickListener used for multiple selection: every onClick goes to onListItemClicked,
	 * and no field keeps it.
	 */
	private final class ItemClickListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			try {
				onListItemClicked(dialog, which);
			} catch (DialogRuntimeException e) {
			}
		}

	}

	/**
	 * The show listener must be installed before super.onStart, because DialogFragment shows its
	 * dialog there and a later registration would miss that show. Each show then resets both
	 * stored listeners, skipping any that are null.
	 */
	@Override
	public void onStart() {
		Dialog dialog = getDialog();
		if (dialog != null) {
			dialog.setOnShowListener(new DialogInterface.OnShowListener() {

				@Override
				public void onShow(DialogInterface dialog) {
					if (getPositiveListener(BaseDialogFragment3.this) != null) {
						getPositiveListener(BaseDialogFragment3.this).reset();
					}
					if (getNegativeListener(BaseDialogFragment3.this) != null) {
						getNegativeListener(BaseDialogFragment3.this).reset();
					}
				}
			});
		}

		super.onStart();
	}

	/**
	 * The target fragment or activity implements this interface; id is the fragment tag and args
	 * is the result bundle. The KEY_ names are public key strings for those bundles.
	 */
	public static interface DialogCallback {
		public static final String KEY_IDS = "ids";
		public static final String KEY_ITEMS = "items";
		public static final String KEY_WITCH = "witch";
		public static final String KEY_RESULT = "result";
		public static final String KEY_RESULT_VALUE = "result_value";
		public static final String KEY_RESULT_MESSAGE = "result_message";
		public static final String KEY_TARGET_ID = "TargetId";
		public static final String KEY_SUB_ID = "SubId";
		public static final String KEY_DEFAULT_CHECKBOX = "DefaultCheckbox";
		public static final String KEY_RESULT_PROCESSING_VALUE = "result_processing_value";

		void onPositiveClick(String id, Bundle args);
		void onNegativeClick(String id, Bundle args);
		void onNeutralClick(String id, Bundle args);
		void onItemSelected2(String id, Bundle args);
		void onDismissed(String id, Bundle args);
		void onCustomAction(String id, Bundle args);
	}

	/**
	 * Settings live in public fields. Each setter stores one value and returns this builder for
	 * chaining, and a subclass's build copies the fields into a new fragment's arguments.
	 */
	public static abstract class DialogBuilder {
		/**
		 * The value -1 means no id was set; DatePickerBuilder writes the id only when it differs
		 * from -1.
		 */
		public int dialogId = -1;
		public String tag;
		public String title;
		public String message;
		public String defaultCheckCaption;
		public String buttonCaption;
		public String subTag;
		public String resultMessage;
		public boolean cancelable = true;
		public boolean checkboxChecked;
		public int icon;
		public int maxValue;
		public int resultValue;
		public int buttonId = 0;
		public String[] items;
		public Bundle extras;
		public Object targetFragment;
		public int requestCode;
		public ArrayList<String> ids;
		/**
		 * onCancel reads this through the arguments to decide which callback a cancel becomes; it
		 * stays NONE unless set.
		 */
		public DialogConstants.ButtonStyle transferType = DialogConstants.ButtonStyle.NONE;
		public boolean enabled = true;

		public DialogBuilder setDialogId(int dialogId) {
			try {
				this.dialogId = dialogId;
				return this;
			} catch (DialogRuntimeException e) {
				return null;
			}
		}

		public DialogBuilder setTag(String tag) {
			try {
				this.tag = tag;
				return this;
			} catch (DialogRuntimeException e) {
				return null;
			}
		}

		public DialogBuilder setSubTag(String subTag) {
			try {
				this.subTag = subTag;
				return this;
			} catch (DialogRuntimeException e) {
				return null;
			}
		}

		public DialogBuilder setTitle2(String title) {
			try {
				this.title = title;
				return this;
			} catch (DialogRuntimeException e) {
				return null;
			}
		}

		public DialogBuilder setMessage(String message) {
			try {
				this.message = message;
				return this;
			} catch (DialogRuntimeException e) {
				return null;
			}
		}

		public DialogBuilder setDefaultCheckCaption(String defaultCheckCaption) {
			try {
				this.defaultCheckCaption = defaultCheckCaption;
				return this;
			} catch (DialogRuntimeException e) {
				return null;
			}
		}

		public DialogBuilder setButtonCaption(String buttonCaption) {
			try {
				this.buttonCaption = buttonCaption;
				return this;
			} catch (DialogRuntimeException e) {
				return null;
			}
		}

		public DialogBuilder setResultMessage(String resultMessage) {
			try {
				this.resultMessage = resultMessage;
				return this;
			} catch (DialogRuntimeException e) {
				return null;
			}
		}

		public DialogBuilder setCancelable(boolean cancelable) {
			try {
				this.cancelable = cancelable;
				return this;
			} catch (DialogRuntimeException e) {
				return null;
			}
		}

		public DialogBuilder setCheckboxChecked(boolean check) {
			try {
				checkboxChecked = check;
				return this;
			} catch (DialogRuntimeException e) {
				return null;
			}
		}

		public DialogBuilder setIcon(int resId) {
			try {
				icon = resId;
				return this;
			} catch (DialogRuntimeException e) {
				return null;
			}
		}

		public DialogBuilder setMaxValue(int max) {
			try {
				maxValue = max;
				return this;
			} catch (DialogRuntimeException e) {
				return null;
			}
		}

		public DialogBuilder setResultValue(int resultValue) {
			try {
				this.resultValue = resultValue;
				return this;
			} catch (DialogRuntimeException e) {
				return null;
			}
		}

		public DialogBuilder setButtonId(int buttonId) {
			try {
				this.buttonId = buttonId;
				return this;
			} catch (DialogRuntimeException e) {
				return null;
			}
		}

		public DialogBuilder setItems(String[] items) {
			try {
				this.items = items;
				return this;
			} catch (DialogRuntimeException e) {
				return null;
			}
		}

		/**
		 * Stores a new Bundle copied from the argument, so entries the caller later adds to or
		 * removes from its own bundle don't reach the dialog.
		 */
		public DialogBuilder setExtras(Bundle extras) {
			try {
				this.extras = new Bundle(extras);
				return this;
			} catch (DialogRuntimeException e) {
				return null;
			}
		}

		/**
		 * fragment is typed as Object, but DatePickerBuilder.build casts it to
		 * android.app.Fragment, so any other type fails there; requestCode travels with it.
		 */
		public DialogBuilder setTargetFragment(Object fragment, int requestCode) {
			try {
				targetFragment = fragment;
				this.requestCode = requestCode;
				return this;
			} catch (DialogRuntimeException e) {
				return null;
			}
		}

		public DialogBuilder setIds(ArrayList<String> ids) {
			try {
				this.ids = ids;
				return this;
			} catch (DialogRuntimeException e) {
				return null;
			}
		}

		public DialogBuilder setTransferType(DialogConstants.ButtonStyle transferType) {
			try {
				this.transferType = transferType;
				return this;
			} catch (DialogRuntimeException e) {
				return null;
			}
		}

		public DialogBuilder setEnabled(boolean enabled) {
			try {
				this.enabled = enabled;
				return this;
			} catch (DialogRuntimeException e) {
				return null;
			}
		}

		/**
		 * Concrete builders create the fragment and fill its arguments from the fields above.
		 */
		public abstract BaseDialogFragment3 build();
	}
}
