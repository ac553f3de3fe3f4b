/*
 * Shows a stored message preview in a read-only, retained fragment. onResume reads a file path
 * from the arguments, loads its cache entry for the title and, while position is unset, runs
 * PreviewLoadTask on the thread pool to skip a header and pass a ContentWriter to showMail. The
 * task's result code is stored in position, so later resumes re-attach the existing htmlPreview
 * instead of loading again; onPause cancels the task and detaches that view. Touches on the
 * preview go through a GestureDetector that reports taps to the activity's PreviewListener.
 * Dialogs are shown by numeric id and their tag is kept in dialogTag; the button callbacks parse
 * that tag and then rename, delete or close.
 */
package jp.co.ixvano.carriermail;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.PaintDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Calendar;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

/**
 * Preview fragment
 */
public class MailPreviewFragment extends MailDetailFragment implements
		BaseDialogFragment3.DialogCallback, View.OnTouchListener, GestureDetector.OnGestureListener,
		GestureDetector.OnDoubleTapListener {
	
	private static final boolean VERBOSE = false;

	/**
	 * Preview callback handler
	 */
	public static interface PreviewListener {
		/**
		 * Invoked when Preview is tapped
		 */
		public void onTapped();
		
		/**
		 * Invoked when Preview is closed
		 */
		public void onClosed();
		
		/**
		 * Invoked with the preview load status
		 */
		public void onPageChanged(int position);
	}
	
	/**
	 * Cast to DcmPrettyLog for printMethodLifeCycle; the inner load task reaches it through the
	 * static getLog accessor.
	 */
	private final DcmPrettyLog log =
			(DcmPrettyLog) LogFactory.getLogger(StringDecoder.valueOf("", -56));
	
	/**
	 * Set only from the first entry given to getRowHeight's listener when its result is 10000; it
	 * supplies the title and the file and thumbnail paths used by delete, rename and finishSave.
	 */
	private MessagePreviewCache document = null;
	private String path = null;
	private String title = null;
	/**
	 * Filled from the text dialog 10063 returns, set to null by the 10454 and 10492 cases, and
	 * kept across restarts through the saved state.
	 */
	private String newTitle; // for input in rename
		
	/**
	 * Stays null before onAttach, after onDetach, or when the activity does not implement
	 * PreviewListener.
	 */
	private PreviewListener listener = null;
	private PreviewLoadTask loadTask = null;
	
	/**
	 * Holds the last result code from onLoadFinished; NO_POSITION (-1) means no load has finished
	 * yet, and onResume then starts one.
	 */
	private int position = NO_POSITION;
	private static int NO_POSITION = -1;
	
	private GestureDetector gestureDetector = null;
		
	/**
	 * Tag of the dialog shown last, String.valueOf(id), so refreshRecipientsLayout can find and
	 * dismiss it before the next dialog is shown.
	 */
	private String dialogTag = null;
	/**
	 * True once the error layout was shown; it is saved and restored so onResume shows that layout
	 * again instead of reloading.
	 */
	private boolean hasError = false;
	
	private static final String EMPTY_KEY_1 = "";
	private static final String EMPTY_KEY_2 = "";
	private static final String EMPTY_KEY_3 = "";
	private static final String EMPTY_KEY_4 = "";
	
	/**
	 * Returned by getPreviewPadding, giving Rect(16, 16, 16, 16).
	 */
	private static final int PADDING_LEFT = 16;
	private static final int PADDING_TOP = 16;
	private static final int PADDING_RIGHT = 16;
	private static final int PADDING_BOTTOM = 16;
	
	public static final int DEFAULT_TIMEOUT = 250;
	
	/**
	 * ImagePreview load task
	 */
	private class PreviewLoadTask extends
			AsyncTask<Void, Void, Integer> {
		private String path;
		/**
		 * Written on the background thread and read in onLoadFinished on the main thread; non-null
		 * only when the header check passed and the skip consumed the full header length.
		 */
		private ContentWriter reader;
		public PreviewLoadTask(String path) {
			this.path = path;
		}

		/**
		 * Result codes: 10001 when cancelled before starting, 10000 when the reader was created,
		 * 11106 when the file is missing, 11004 on an I/O error; a failed header check, a short
		 * skip or MailException10 leaves the initial 10002.
		 */
		@Override
		protected Integer doInBackground(final Void... unused) {
			FileInputStream is = null;
			Integer result = 10002;
			if (isCancelled()) {
				result = 10001;
			} else {
				BufferedInputStream bs = null;
				try {
					reader = null;
					is = new FileInputStream(path);
					bs = new BufferedInputStream(is);
					// The header is taken to be as long as MessagePreviewCache.getDefaultName(),
					// so that many bytes are skipped before the content.
					if (MessagePreviewCache.hasValidHeader(path)) {
						// skip the header before reading the content
						final long length = MessagePreviewCache.getDefaultName().length();
						// BufferedInputStream.skip may skip fewer bytes than asked; a short skip
						// counts as failure and leaves reader null.
						if (length == bs.skip(length)) {
							reader = new ContentWriter(bs);
							result = 10000;
						}
					}
				} catch (FileNotFoundException e) {
					getLog(MailPreviewFragment.this).error(TextDecoder.lastIndexOf(9, ""), e);
					reader = null;
					result = 11106;
				} catch (IOException e) {
					getLog(MailPreviewFragment.this).error(StringDecoder.valueOf("", 135), e);
					reader = null;
					result = 11004;
				} catch (MailException10 e) {
					getLog(MailPreviewFragment.this).error(TextDecoder.lastIndexOf(-2, ""), e);
					reader = null;
				} finally {
					// Both streams are closed, with close failures logged but not rethrown, so the
					// result code set above is kept.
					if (bs != null) {
						try {
							bs.close();
						} catch (IOException e) {
							getLog(MailPreviewFragment.this)
									.warn(StringDecoder.valueOf("", 145) + e);
						}
					}
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
							getLog(MailPreviewFragment.this)
									.warn(StringDecoder.valueOf("", -37) + e);
						}
					}
				}
			}
			return result;
		}

		/**
		 * Runs on the main thread when the task was not cancelled; a SilentException from
		 * onLoadFinished is swallowed.
		 */
		@Override
		protected void onPostExecute(Integer result) {
			try {
				onLoadFinished(result);
			} catch (SilentException e) {
			}
		}

		/**
		 * Called instead of onPostExecute after onPause cancels the task.
		 */
		@Override
		protected void onCancelled(Integer result) {
			try {
				onLoadCancelled(result);
			} catch (SilentException e) {
			}
		}
		
		/**
		 * Returns early when the fragment is not resumed; position then stays NO_POSITION and the
		 * next onResume reloads. A null reader shows the error layout, and hasError is set only if
		 * that layout exists.
		 */
		public void onLoadFinished(Integer result) {
			super.onPostExecute(result);
			if (!isResumed()) {
				return;
			}
			if (reader == null) {
				final View v = getView();
				if (v != null) {
					final View errorLayout = v.findViewById(R.id.preview_error_layout);
					if (errorLayout != null) {
						errorLayout.setVisibility(View.VISIBLE);
						hasError = true;
					}
				}
			} else {
				showMail(reader);
				htmlPreview.setOnTouchListener(MailPreviewFragment.this);
			}
			// The code is stored even on failure, e.g. 11106, so a later onResume takes the
			// re-attach branch instead of starting another load.
			if (listener != null) {
				listener.onPageChanged(result.intValue());
			}
			position = result.intValue();
		}

		public void onLoadCancelled(Integer result) {
			try {
				if (!isResumed()) {
					return;
				}
				if (listener != null) {
					// Reports to the listener only when a result arrived with the cancellation.
					if (result != null) {
						listener.onPageChanged(result.intValue());
					}
				}
			} catch (SilentException e) {
			}
		}
	}

	/**
	 * If the activity does not implement PreviewListener, the cast fails, the error is logged and
	 * listener stays null.
	 */
	@Override
	public void onAttach(Activity activity) {
		log.printMethodLifeCycle(StringDecoder.valueOf("", 177));
		super.onAttach(activity);
		try {
			listener = (PreviewListener) activity;
		} catch (ClassCastException e) {
			log.error(activity.getClass().getSimpleName() + TextDecoder.lastIndexOf(517, ""));
		}
	}

	/**
	 * Retaining the instance keeps document, position and the superclass's htmlPreview across
	 * configuration changes, which lets onResume re-attach the preview instead of reloading it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			log.printMethodLifeCycle(TextDecoder.lastIndexOf(123, ""));
			super.onCreate(savedInstanceState);
			readOnly = true;
			setRetainInstance(true);
		} catch (SilentException e) {
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = null;
		try {
			log.printMethodLifeCycle(StringDecoder.valueOf("", 297));
			view = super.onCreateView(inflater, container, savedInstanceState);
			// Created here because it needs the activity; onTouch passes every preview touch to
			// it.
			gestureDetector = new GestureDetector(getActivity(), this);
		} catch (SilentException e) {
		}
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		log.printMethodLifeCycle(StringDecoder.valueOf("", 4));
		super.onActivityCreated(savedInstanceState);
		
		// Restores the four values onSaveInstanceState writes; hasError defaults to false.
		if (savedInstanceState != null) {
			title = savedInstanceState
					.getString(StringDecoder.valueOf("", -19));
			newTitle = savedInstanceState.getString(StringDecoder.valueOf("", 94));
			dialogTag = savedInstanceState.getString(
					TextDecoder.lastIndexOf(265, ""));
			hasError = savedInstanceState.getBoolean(TextDecoder.lastIndexOf(77, ""), false);
		}
	}

	@Override
	public void onStart() {
		try {
			log.printMethodLifeCycle(StringDecoder.valueOf("", 74));
			super.onStart();

		} catch (SilentException e) {
		}
	}

	@Override
	public void onResume() {
		log.printMethodLifeCycle(TextDecoder.lastIndexOf(5, ""));
		super.onResume();

		if (!hasError) {
			// The path is read again on every resume, before either the cache lookup or the load
			// task uses it.
			path = getArguments().getString(
					TextDecoder.lastIndexOf(1815, ""));
			
			// first setup
			if (document == null || title == null) {
				getRowHeight();
			}

			// Keeps the task in loadTask so onPause can cancel it; executeOnExecutor throws
			// IllegalStateException on a task that already ran, which is only logged here.
			if (position == NO_POSITION) {
				loadTask = new PreviewLoadTask(path);
				try {
					loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} catch (IllegalStateException e) {
					log.error(TextDecoder.lastIndexOf(-25, ""), e);
				}
			} else {
				if (htmlPreview != null) {
					// Puts the retained htmlPreview back into the new body layout with padding,
					// filling it and aligned to the top.
					final LinearLayout layout = (LinearLayout) getView().findViewById(R.id.mail_detail_preview_main_layout_body);
					applyPadding(layout);
					final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.MATCH_PARENT);
					params.gravity = Gravity.TOP;
					layout.addView(htmlPreview, params);
				}
				// Refreshes the action bar title, then reports the stored result code as if the
				// load had just finished.
				destroyWebPreview();
				listener.onPageChanged(position);
			}
			
		} else {
			// After an error no load is started; only the error layout and the title are shown.
			final View v = getView();
			if (v != null) {
				final View errorLayout = v.findViewById(R.id.preview_error_layout);
				if (errorLayout != null) {
					errorLayout.setVisibility(View.VISIBLE);
					destroyWebPreview();
				}
			}
		}
	}

	@Override
	public void onPause() {
		log.printMethodLifeCycle(StringDecoder.valueOf("", 2109));
		super.onPause();
		if (loadTask != null) {
			// Cancelling an unfinished task makes it call onCancelled instead of onPostExecute.
			if (AsyncTask.Status.FINISHED != loadTask.getStatus()) {
				loadTask.cancel(true);
			}
			loadTask = null;
		}
		// A view can have only one parent, so htmlPreview is removed here so that onResume can add
		// it to a new layout.
		if (htmlPreview != null) {
			final LinearLayout layout = (LinearLayout) getView().findViewById(R.id.mail_detail_preview_main_layout_body);
			layout.removeView(htmlPreview);
		}
	}	
	
	@Override
	public void applyTheme() {
		try {
			final TextView textView = (TextView) getView().findViewById(R.id.textview_template_err);
			
			textView.setTextColor(ThemeHelper.loadColor(ThemeResources.ThemeKeys.ERROR_TEXT_COLOR, getViewerType()));
			final PaintDrawable drawable = new PaintDrawable(
					ThemeHelper.loadColor(ThemeResources.ThemeKeys.ERROR_BACKGROUND_COLOR, getViewerType()));
			getView().setBackgroundDrawable(drawable);
		} catch (SilentException e) {
		}
	}

	@Override
	public void onStop() {
		try {
			log.printMethodLifeCycle(TextDecoder.lastIndexOf(-53, ""));
			super.onStop();
		} catch (SilentException e) {
		}
	}

	@Override
	public void onDestroy() {
		try {
			log.printMethodLifeCycle(StringDecoder.valueOf("", -11));
			super.onDestroy();
		} catch (SilentException e) {
		}
	}

	@Override
	public void onDetach() {
		try {
			log.printMethodLifeCycle(TextDecoder.lastIndexOf(1505, ""));
			listener = null;
			super.onDetach();
		} catch (SilentException e) {
		}
	}

	/**
	 * Writes title, newTitle, dialogTag and hasError, the values read back in onActivityCreated.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		try {
			super.onSaveInstanceState(outState);
			outState.putString(TextDecoder.lastIndexOf(15, ""), title);
			outState.putString(TextDecoder.lastIndexOf(65, ""), newTitle);
			outState.putString(
					TextDecoder.lastIndexOf(3, ""), dialogTag);
			outState.putBoolean(StringDecoder.valueOf("", 103), hasError);
		} catch (SilentException e) {
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		try {
			gestureDetector.onTouchEvent(event);
		} catch (SilentException e) {
		}

		// Returning false leaves the event unconsumed, so the preview still scrolls and handles it
		// itself.
		return false;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	/**
	 * A long press reports the same onTapped as a confirmed single tap.
	 */
	@Override
	public void onLongPress(MotionEvent e) {
		if (listener != null) {
			listener.onTapped();
		}
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	
	/**
	 * Factory that puts the given string in a new fragment's arguments; returns null if
	 * construction throws SilentException.
	 */
	public static MailPreviewFragment setSubject(final String subject) {
		MailPreviewFragment subjectDialog = null;
		try {
			subjectDialog = new MailPreviewFragment();
			final Bundle arguments = new Bundle();
			arguments.putString(
					TextDecoder.lastIndexOf(561, ""),
					subject);
			subjectDialog.setArguments(arguments);
		} catch (SilentException e) {
			subjectDialog = null;
		}
		return subjectDialog;
	}
	
	@Override
	public final Rect getPreviewPadding() {
		Rect padding = null;
		try {
			padding = new Rect();
			padding.left = PADDING_LEFT;
			padding.top = PADDING_TOP;
			padding.right = PADDING_RIGHT;
			padding.bottom = PADDING_BOTTOM;
		} catch (SilentException e) {
		}
		return padding;
	}

	/**
	 * Maps status codes to dialogs: 11022 to 10164, 11024 to 10492, 11032 to 10454. It returns
	 * true only for those three, and only when an activity with resources is present.
	 */
	private final boolean handleMenuAction(int menuId) {
		boolean handled = false;
		try {
			if (getActivity() != null) {
				if (getActivity().getResources() != null) {
					switch (menuId) {
					case 11022: {
						showDialogById(10164);
						handled = true;
						break;
					}
					case 11024: {
						showDialogById(10492);
						handled = true;
						break;
					}
					case 11032: {
						showDialogById(10454);
						handled = true;
						break;
					}
					default: {
						break;
					}
					}
				}
			}
		} catch (SilentException e) {
		}
		return handled;
	}

	
	/**
	 * Opens the text-input dialog filled with the current title.
	 */
	public void createSubjectParams() {
		try {
			deleteDirectory(title);
		} catch (SilentException e) {
		}
	}	
	
	/**
	 * Shows dialog 10063 with the given text, a 250-character limit and no cancel; its positive
	 * click reads the entered text and may rename.
	 */
	private final void deleteDirectory(final String defaultValue) {
		try {
			final DialogParams params =
					CarrierMailCodes.createDialogInfo(10063, getResources());
			params.inputText = defaultValue;
			params.maxLength = 250;
			params.cancelable = false;
			showDialogFragment(params);
		} catch (SilentException e) {
		}
	}

	/**
	 * Dialog 10056's positive click opens dialog 10455, which runs a FileDeleteTask on the file
	 * and its thumbnail.
	 */
	public void attachPreview() {
		try {
			showDialogById(10056);

		} catch (SilentException e) {
		}
	}

	/**
	 * Returns the entry's file path, or null if a SilentException is thrown.
	 */
	public String finishDiscard() {
		try {
			return document.getFilePath();
		} catch (SilentException e) {
		}
		return null;
	}
	
	/**
	 * Looks up the cache entry for path. On 10000 it takes the first entry and shows its title;
	 * otherwise it shows dialog 10023, whose positive click or dismissal closes the preview.
	 */
	private final void getRowHeight() {
		try {
			MessagePreviewCache.loadSingleEntry(path, new MessagePreviewCache.ResultListener() {
				
				@Override
				public void onStatus(int statusCode, int position) {
					
				}
				
				@Override
				public void onListed(int result, MessagePreviewCache[] data) {
					if (result == 10000) {
						document = data[0];
						title = document.getDisplayName();
						destroyWebPreview();
					} else {
						showDialogById(10023);
					}
				}
			});
		
		} catch (SilentException e) {
			
		}

	}
	
	/**
	 * Writes title into the action bar's custom title view; does nothing when there is no
	 * activity, action bar or custom view.
	 */
	private final void destroyWebPreview() {
		try {
			if (getActivity() != null) {
				if (getActivity().getActionBar() != null
						&& getActivity().getActionBar().getCustomView() != null) {
					final TextView titleText = (TextView) getActivity()
							.getActionBar()
							.getCustomView()
							.findViewById(R.id.actionbarTitle);
					titleText.setText(title);
				}
			}
		} catch (SilentException e) {
		}
	}

	/**
	 * On status 10000 shows a toast and closes the preview through the listener; other statuses go
	 * to handleMenuAction, which may open a follow-up dialog.
	 */
	private final void renameDocument(final String newTitle) {
		try {
			document.renamePreview(newTitle,
					new ResultCallback3() {

				@Override
				public void onStatus(int statusCode) {
					try {
						if (statusCode == 10000) {
							ToastUtil.showResource(
									R.string.toast_template_rename_success_message,
									Toast.LENGTH_SHORT);
							if (getListener(MailPreviewFragment.this) != null) {
								getListener(MailPreviewFragment.this).onClosed();
							}

						} else {
							handleMenuAction(statusCode);
						}
					} catch (SilentException e) {
					}
				}

				@Override
				public void onStatusDetail(int value, int max) {
				}

			});
		
		} catch (SilentException e) {
			
		}
	}

	/**
	 * Static accessors let the anonymous callbacks and the inner task reach private fields.
	 */
	public static PreviewListener getListener(MailPreviewFragment mailPreviewFragment) {
		return mailPreviewFragment.listener;
	}	
	
	public static DcmPrettyLog getLog(MailPreviewFragment mailPreviewFragment) {
		return mailPreviewFragment.log;
	}	

	@Override
	public void onPositiveClick(String tag, Bundle outState) {
		// The do/while(false) lets the not-resumed check break straight to the end.
		do {
			if (!isResumed()) {
				log.warn(StringDecoder.valueOf("", 60));
				break;
			}
			try {
				final int dId = Integer.parseInt(tag);
				switch (dId) {
				case 10056: {
					DialogLauncher.show(MailPreviewFragment.this,
							CarrierMailCodes.createDialogInfo(10455, getResources()),
							new FileDeleteTask(document.getFilePath(),
									document.getThumbnailPath()));
					break;
				}
				case 10023: {
					if (listener != null) {
						listener.onClosed();
					}
					break;
				}
				case 10063: {
					newTitle = outState
							.getString(TextDecoder.lastIndexOf(567, ""));
					// Renames only on a real change; with title "A" and "A" entered again, nothing
					// happens.
					if (!title.equals(newTitle)) {
						renameDocument(newTitle);
					}
					break;
				}
				case 10454: {
					// Reopens the input dialog with no default text.
					newTitle = null; // setting to default
					deleteDirectory(newTitle);
					break;
				}
				case 10492: {
					newTitle = null; // setting to default
					deleteDirectory(newTitle);
					break;
				}
				default:
					break;
				}
			} catch (NumberFormatException e) {
				log.warn(
						TextDecoder.lastIndexOf(5, "") + tag + "", e);
			}
		} while (false);
	}

	@Override
	public void onNegativeClick(String tag, Bundle outState) {
	}

	@Override
	public void onItemSelected2(String tag, Bundle outState) {
	}

	/**
	 * Dialog 10023 closes the preview whether it ends by its positive button or by dismissal.
	 */
	@Override
	public void onDismissed(String tag, Bundle outState) {
		try {
			final int dId = Integer.parseInt(tag);
			switch (dId) {
			case 10023: {
				if (listener != null) {
					listener.onClosed();
				}
				break;
			}
			default:
				break;
			}
		} catch (NumberFormatException e) {
			log.warn(StringDecoder.valueOf("", 15) + tag + "", e);
		}
	}

	@Override
	public void onCustomAction(String tag, Bundle outState) {
		final int dId = Integer.parseInt(tag);
		final int status = outState.getInt(StringDecoder.valueOf("", 5));
		switch (dId) {
		case 10455:
			// Only status 10000 shows the toast, formatted with the current title.
			if (status == 10000) {
				ToastUtil.showText(String.format(getString(R.string.toast_template_delete_success_message), title), Toast.LENGTH_SHORT);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onNeutralClick(String tag, Bundle outState) {
		do {
			if (!isResumed()) {
				log.warn(TextDecoder.lastIndexOf(48, ""));
				break;
			}
			try {
				final int dId = Integer.parseInt(tag);
				final int status = outState.getInt(StringDecoder.valueOf("", -13));
				switch (dId) {
				case 10455:
					// Status 10000 closes the preview; any other status may open a follow-up
					// dialog through handleMenuAction.
					if (status == 10000) {
						if (listener != null) {
							listener.onClosed();
						}
					} else {
						handleMenuAction(status);
					}
					break;
				default:
					break;
				}
			} catch (NumberFormatException e) {
				log.warn(
						StringDecoder.valueOf("", 265) + tag + "", e);
			}
		} while (false);
	}

	@Override
	public void showAlert(int messageId, int dialogId) {
		try {
			final DialogParams params = new DialogParams();
			params.type = 1;
			params.message = getActivity().getResources().getString(
					messageId);
			params.dialogId = dialogId;
			params.positiveText = getActivity().getResources().getString(android.R.string.ok);
			showDialogFragment(params);
		} catch (SilentException e) {
		}
	}


	@Override
	public boolean onDoubleTap(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}

	/**
	 * Fires only after the double-tap timeout has passed, so a double tap does not report
	 * onTapped.
	 */
	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		if (listener != null) {
			listener.onTapped();
		}
		return false;
	}

	/**
	 * Updates the entry's timestamp to now, but only after the cache entry and title have loaded.
	 */
	public void finishSave() {
		if (this.document != null && title != null) {
			final Calendar lastSavedDate = Calendar.getInstance();
			this.document.touchEntry(this.document.getFilePath(), lastSavedDate);
		}
	}

	/**
	 * Dismisses the dialog registered under dialogTag, if it is still in the fragment manager, and
	 * clears the tag.
	 */
	public void refreshRecipientsLayout() {
		try {
			if (dialogTag != null) {
				final BaseDialogFragment3 dialog =
						(BaseDialogFragment3) getFragmentManager().findFragmentByTag(dialogTag);
				if (dialog != null) {
					dialog.dismiss();
				}
				dialogTag = null;
			}
		} catch (SilentException e) {
		}
	}
	
	public void showDialogById(int id) {
		BaseDialogFragment3 dialog = DialogLauncher.showById(this, id);
		// refreshRecipientsLayout runs while dialogTag still holds the previous tag, so it
		// dismisses the earlier dialog before the new tag is stored.
		if (dialog != null) {
			refreshRecipientsLayout();
			dialogTag = String.valueOf(id);
		}
	}

	public void showDialogFragment(DialogParams params) {
		BaseDialogFragment3 dialog = DialogLauncher.show(this, params);
		// Same as showDialogById, but the tag comes from params.dialogId.
		if (dialog != null) {
			refreshRecipientsLayout();
			dialogTag = String.valueOf(params.dialogId);
		}
	}
}
