/*
 * Shows a dialog previewing either an image byte array or a text string rendered in a
 * CarrierWebView, with an optional caption. A newInstance factory stores the source kind (0 image,
 * 1 text) and the data in the arguments and records the new dialog in a static field. onResume
 * reads them back, builds a PreviewLoadTask, hides the dialog and runs the task on a serial
 * executor. loaderListener then fills the caption and web view and shows the dialog again. onPause
 * and onDismiss undo the listener registration, reset the view, cancel loading and release the
 * conversion target.
 */
package jp.co.ixvano.carriermail;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class PreviewDialog extends DialogFragment {
	
	/**
	 * Each newInstance call replaces this, and onDismiss clears it only when the dismissed dialog
	 * is this same one, so dismissing an older dialog leaves isShowing true for a newer one.
	 */
	private static PreviewDialog currentInstance;
	
	private static final Logger logger;

	static {
		// A PreviewRuntimeException from LogFactory is swallowed here, leaving the logger null.
		Logger created = null;
		try {
			created = LogFactory.getLogger(TextDecoder.valueOf("", 903));
		} catch (PreviewRuntimeException e) {}
		logger = created;
	}
	//////////////////////////////////////////////////////////////////////////
	// member variable.
	private ErrorCodes errorCodes = new ErrorCodes();
	
	private PreviewLoadTask loader;
	
	private ConvertTarget convertTarget = null;
	
	private int sourceType;
	
	private static final String emptyPrefix = "";
	private static final String emptySuffix = "";
	/**
	 * Starts at 0, so the first onConfigurationChanged with any set orientation, such as portrait
	 * (1), counts as a change.
	 */
	private int orientation;
	
	private byte[] imageBytes;
	private String text;
	private CarrierWebView emojiView;
	private TextView textView;
	
	/**
	 * Created with the looper of the thread that builds the fragment and passed to each
	 * PreviewLoadTask.
	 */
	private final Handler handler = new Handler();
	//////////////////////////////////////////////////////////////////////////
	// callbacks
	private final PreviewLoadTask.LoadListener loaderListener = new PreviewLoadTask.LoadListener() {
		@Override
		public void onLoadResult(int imageCode, PreviewLoadTask.LoadResult source, String imageDescriptor, final String modifiedHtml) {
			try {
				// An empty or null caption hides the text view rather than showing blank text.
				if (TextUtils.isEmpty(imageDescriptor)) {
					textView.setVisibility(View.GONE);
				} else {
					textView.setText(imageDescriptor);
				}
				emojiView.loadContent(modifiedHtml);
				
				// Shows the dialog hidden in onResume once the content is loaded; this is skipped
				// when getDialog returns null.
				Dialog dialog = getDialog();
				if (dialog != null) {
					dialog.show();
				}
			} catch (PreviewRuntimeException e) {}
		}
	};
	//////////////////////////////////////////////////////////////////////////
	// static APIs
	public static boolean isShowing() {
		return currentInstance != null;
	}
	public static PreviewDialog newInstance(byte[] image) {
		PreviewDialog dialog = null;
		try {
			logger.printMethodEnter(
				TextDecoder.valueOf("", 65));
			currentInstance = new PreviewDialog();
			Bundle args = new Bundle();
			// Source kind 0 tells onResume to load from the byte array.
			args.putInt(StringDecoder.lastIndexOf(11, ""), 0);
			args.putByteArray(StringDecoder.lastIndexOf(1995, ""), image);
			currentInstance.setArguments(args);
			logger.printMethodExit(
				TextDecoder.valueOf("", -1));
			dialog = currentInstance;
		} catch (PreviewRuntimeException e) {}
		return dialog;
	}
	public static PreviewDialog newInstance(String text) {
		PreviewDialog dialog = null;
		try {
			logger.printMethodEnter(
				TextDecoder.valueOf("", 3));
			currentInstance = new PreviewDialog();
			Bundle args = new Bundle();
			// Source kind 1 tells onResume to load from the text.
			args.putInt(StringDecoder.lastIndexOf(-81, ""), 1);
			args.putString(StringDecoder.lastIndexOf(5, ""), text);
			currentInstance.setArguments(args);
			logger.printMethodExit(
				TextDecoder.valueOf("", 5));
			dialog = currentInstance;
		} catch (PreviewRuntimeException e) {}
		return dialog;
	}
	
	//////////////////////////////////////////////////////////////////////////
	// DialogFragment overrides.
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog dialog = null;
		try {
			logger.printMethodEnter(
				TextDecoder.valueOf("", 132));
			logger.printMethodLifeCycle(
			TextDecoder.valueOf("", 133));
			View v = getActivity().getLayoutInflater().inflate(R.layout.decome_anime_emoji_preview, null);
			FrameLayout frame = (FrameLayout)v.findViewById(R.id.decome_anime_emoji_preview_layout);
			emojiView = new CarrierWebView(getActivity());
			frame.addView(emojiView);
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setView(v);
			// The OK button has no listener, so pressing it only lets the AlertDialog close
			// itself.
			builder.setPositiveButton(android.R.string.ok, null);
			
			textView = (TextView)v.findViewById(R.id.decome_anime_emoji_preview_text);

			logger.printMethodExit(
				StringDecoder.lastIndexOf(-26, ""));
			dialog = builder.create();
		} catch (PreviewRuntimeException e) {}
		return dialog;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		logger.printMethodEnter(
			TextDecoder.valueOf("", 6));
		logger.printMethodLifeCycle(
			TextDecoder.valueOf("", 77));
		// Only a real orientation change, while shown as a dialog with a web view already made,
		// asks the web view to retry; other configuration changes skip it.
		if (orientation != newConfig.orientation) {
			orientation = newConfig.orientation;
			if (emojiView != null && getShowsDialog()) {
				emojiView.scheduleRetry();
			}
		}
		
		super.onConfigurationChanged(newConfig);
		logger.printMethodExit(
			TextDecoder.valueOf("", 8));
	}

	@Override
	public void onResume() {
		try {
			logger.printMethodEnter(
				TextDecoder.valueOf("", 4));
			logger.printMethodLifeCycle(
				StringDecoder.lastIndexOf(69, ""));
			super.onResume();
			// Any result from errorCodes dismisses the dialog, but only when it is shown as a
			// dialog; onPause unregisters this, so each resume registers it again.
			errorCodes.register(new ErrorCodes.ResultListener() {
				@Override
				public void onResult(ErrorCodes.ResultListener.ResultType result) {
					if (getShowsDialog()) {
						dismiss();
					}
				}
			});
			
			Bundle args = getArguments();
			// A missing kind defaults to 1, the text path, and any value other than 0 or 1 builds
			// no new loader.
			sourceType = args.getInt(StringDecoder.lastIndexOf(637, ""), 1);
			
			if (sourceType == 0) {
				logger.debug(
					TextDecoder.valueOf("", 125));
				imageBytes = args.getByteArray(StringDecoder.lastIndexOf(3, ""));
				convertTarget = new ConvertTarget(getActivity());
				loader = new PreviewLoadTask(getActivity(), handler, loaderListener, imageBytes);
				loader.setTarget(convertTarget);
			} else if (sourceType == 1) {
				logger.debug(
					TextDecoder.valueOf("", -47));
				// Missing text becomes the empty string.
				text = args.getString(TextDecoder.valueOf("", 99), "");
				convertTarget = new ConvertTarget(getActivity());
				loader = new PreviewLoadTask(getActivity(), handler, loaderListener, text);
				loader.setTarget(convertTarget);
			}
			
			if (loader != null) {
				Dialog dialog = getDialog();
				if (dialog != null) {
					// Hidden while the task loads, so the preview appears only when loaderListener
					// shows it again.
					dialog.hide();
				}
				logger.debug(
					StringDecoder.lastIndexOf(51, ""));
				// Started with no arguments on the shared SerialExecutor instance.
				loader.executeOnExecutor(SerialExecutor.getInstance(), new Void[0]);
			}
			logger.printMethodExit(
				TextDecoder.valueOf("", -2));
		} catch (PreviewRuntimeException e) {}
	}
	
	@Override
	public void onPause() {
		logger.printMethodEnter(
			TextDecoder.valueOf("", 5));
		super.onPause();
		// Undoes the onResume registration so a result arriving while paused does not dismiss the
		// dialog; the web view is reset next.
		errorCodes.unregister();
		if (emojiView != null) {
			emojiView.resetState();
		}
		logger.printMethodExit(
			StringDecoder.lastIndexOf(3, ""));
	}
	
	
	@Override
	public void onDestroyView() {
		try {
			logger.printMethodEnter(
				TextDecoder.valueOf("", 1421));
			logger.printMethodLifeCycle(
				StringDecoder.lastIndexOf(6, ""));
			super.onDestroyView();
			logger.printMethodExit(
				TextDecoder.valueOf("", 87));
		} catch (PreviewRuntimeException e) {}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		logger.printMethodEnter(
			StringDecoder.lastIndexOf(5, ""));
		super.onDismiss(dialog);
		if (loader != null) {
			// Cancels the loader from the last onResume and releases its conversion target before
			// the static reference is cleared.
			loader.cancel();
		}
		if (convertTarget != null) {
			convertTarget.release();
		}
		if (currentInstance != null) {
			if (equals(currentInstance)) {
				currentInstance = null;
			}
		}
		logger.printMethodExit(
			TextDecoder.valueOf("", 17));
	}
}
