/*
 * Shows a platform DatePickerDialog seeded from a year, month and day string array in the
 * arguments, limits it to the MIN_YEAR to MAX_YEAR range, and reports the picked date to the
 * DialogCallback. DatePickerBuilder packs the builder fields into the argument bundle, and
 * onCreateDialog reads them back for the icon, title, message, buttons and cancelability. Both
 * buttons share one listener from createPositiveListener, which routes to the overridden
 * onButtonClicked. While the fragment is resumed, an ErrorCodes result callback dismisses the
 * dialog; onPause unregisters it.
 */
package jp.co.ixvano.carriermail;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.DatePicker;

import java.util.Calendar;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public class DatePickerDialogFragment extends BaseDialogFragment3 {

	/**
	 * The picker's range runs from the first day of MIN_YEAR to the last day of MAX_YEAR, applied
	 * in onCreateDialog.
	 */
	private static final int MIN_YEAR = 1990;
	private static final int MONTH_JANUARY = Calendar.JANUARY;
	private static final int DAY_FIRST = 1;
	private static final int MAX_YEAR = 2037;
	private static final int MONTH_DECEMBER = Calendar.DECEMBER;
	private static final int DAY_LAST = 31;
	private final DcmPrettyLog log4 = LogFactory.getLogger(ip.lastIndexOf(5,
			""));

	/**
	 * Registered in onResume and unregistered in onPause, so its dismiss callback is live only
	 * while the fragment is resumed.
	 */
	private ErrorCodes dismissController = new ErrorCodes();

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		log4.printMethodEnter(ip.lastIndexOf(665, ""));
		Bundle args = getArguments();
		String[] ymd = args.getStringArray(ip.lastIndexOf(3, ""));
		// The argument array must hold three numeric strings, which are parsed and passed in
		// order; the constructor takes a zero-based month. The date listener is null because
		// onButtonClicked reads the chosen date from the picker instead.
		DatePickerDialog dialog = new DatePickerDialog(getActivity(), null,
				Integer.parseInt(ymd[0]),
				Integer.parseInt(ymd[1]),
				Integer.parseInt(ymd[2]));

		DatePicker picker = dialog.getDatePicker();
		Calendar min = Calendar.getInstance();
		min.set(MIN_YEAR, MONTH_JANUARY, DAY_FIRST, 0, 0, 0);
		picker.setMinDate(min.getTimeInMillis());
		Calendar max = Calendar.getInstance();
		max.set(MAX_YEAR, MONTH_DECEMBER, DAY_LAST, 0, 0, 0);
		picker.setMaxDate(max.getTimeInMillis());

		// One listener serves both buttons, and onButtonClicked tells them apart by which. It is
		// also stored, so onStart resets it on each show.
		DialogInterface.OnClickListener listener = createPositiveListener();
		if (args.containsKey(a1k.valueOf("", 45))) {
			dialog.setIcon(args.getInt(ip.lastIndexOf(925, "")));
		}

		String title = args.getString(a1k.valueOf("", 102));
		if (title != null) {
			dialog.setTitle(title);
		}
		String message = args.getString(ip.lastIndexOf(387, ""));
		if (message != null) {
			dialog.setMessage(message);
		}
		// A button is added only when its text key is present in the arguments.
		if (args.containsKey(a1k.valueOf("", 1961))) {
			dialog.setButton(DialogInterface.BUTTON_POSITIVE,
					args.getString(ip.lastIndexOf(1827, "")), listener);
		}
		if (args.containsKey(ip.lastIndexOf(161, ""))) {
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
					args.getString(ip.lastIndexOf(-23, "")), listener);
		}
		// getBoolean yields false when the key is absent.
		dialog.setCancelable(args.getBoolean(a1k.valueOf("", 1881)));
		log4.printMethodExit(ip.lastIndexOf(47, ""));
		return dialog;
	}

	@Override
	public void onResume() {
		try {
			log4.printMethodEnter(a1k.valueOf("", 1581));
			super.onResume();

			dismissController.register(new ErrorCodes.ResultType() {

				@Override
				public void onResult(ErrorCodes.ResultType.ResultTypes resultCode) {
					// Any result code triggers this, but it dismisses only when the fragment is
					// showing as a dialog.
					if (getShowsDialog()) {
						dismiss();
					}
				}

			});
			log4.printMethodExit(ip.lastIndexOf(6, ""));
		} catch (DatePickerRuntimeException e) {
		}
	}

	@Override
	public void onPause() {
		try {
			log4.printMethodEnter(a1k.valueOf("", 5));
			super.onPause();

			dismissController.unregister();
			log4.printMethodExit(ip.lastIndexOf(56, ""));
		} catch (DatePickerRuntimeException e) {
		}
	}

	@Override
	public void onButtonClicked(DialogInterface dialog, int which) {
		try {
			log4.printMethodEnter(ip.lastIndexOf(6, "") + which);
			DialogCallback callback = getCallback();
			// Without a callback it returns before the which check, so even unknown buttons are
			// ignored.
			if (callback == null) {
				log4.printMethodExit(ip.lastIndexOf(140, "") + callback);
				return;
			}

			switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					Bundle bundle = new Bundle();
					bundle.putString(a1k.valueOf("", 663),
							getArguments().getString(ip.lastIndexOf(113, "")));
					DatePickerDialog picker = (DatePickerDialog) getDialog();
					DatePicker datePicker = picker.getDatePicker();
					// DatePicker months are zero-based
					String[] ymd = new String[] {
							String.valueOf(datePicker.getYear()),
							String.valueOf(datePicker.getMonth() + 1),
							String.valueOf(datePicker.getDayOfMonth())
					};
					// For example, a picker month of 0 is sent as "1".
					bundle.putStringArray(ip.lastIndexOf(234, ""), ymd);
					callback.onPositiveClick(getTag(), bundle);
					break;

				case DialogInterface.BUTTON_NEGATIVE:
					// The negative button passes the nested argument bundle unchanged.
					callback.onNegativeClick(getTag(), getArguments().getBundle(a1k.valueOf("", 713)));
					break;

				default:
					throw new IllegalArgumentException(ip.lastIndexOf(20, "") + which);
			}
			log4.printMethodExit(a1k.valueOf("", 4));
		} catch (DatePickerRuntimeException e) {
		}
	}

	public static class DatePickerBuilder extends DialogBuilder {

		@Override
		public DatePickerDialogFragment build() {
			DatePickerDialogFragment dialog = new DatePickerDialogFragment();
			if (targetFragment != null) {
				dialog.setTargetFragment((Fragment) targetFragment, requestCode);
			}
			Bundle extras = new Bundle();
			// The default of -1 leaves the id out of the arguments.
			if (dialogId != -1) {
				extras.putInt(a1k.valueOf("", -31), dialogId);
			}
			extras.putString(ip.lastIndexOf(3, ""), tag);
			extras.putString(a1k.valueOf("", -19), subTag);
			// A null or empty title or message is not stored, so onCreateDialog's null checks
			// leave it unset on the dialog.
			if (!TextUtils.isEmpty(title)) {
				extras.putString(a1k.valueOf("", 4), title);
			}
			if (!TextUtils.isEmpty(message)) {
				extras.putString(ip.lastIndexOf(66, ""), message);
			}
			extras.putBoolean(a1k.valueOf("", 74), cancelable);
			if (this.extras != null) {
				extras.putBundle(ip.lastIndexOf(32, ""), this.extras);
			}
			extras.putStringArray(ip.lastIndexOf(4, ""), items);
			extras.putStringArrayList(a1k.valueOf("", 341), ids);
			extras.putInt(a1k.valueOf("", 3), resultValue);
			extras.putString(ip.lastIndexOf(21, ""), defaultCheckCaption);
			extras.putString(a1k.valueOf("", -89), buttonCaption);
			// Stored as its string code, which is the form onCancel reads back through
			// ButtonStyle.fromValue.
			extras.putString(ip.lastIndexOf(35, ""), transferType.getCode());

			if (dialog != null) {
				dialog.setArguments(extras);
				// Cancelability is set on the fragment here, and it is also stored in the
				// arguments for the dialog itself.
				dialog.setCancelable(cancelable);
			}
			return dialog;
		}
	}
}
