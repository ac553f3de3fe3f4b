/*
 * Runs a mail screen that hosts a detail fragment and switches between detail, new-mail edit,
 * reply edit and complete modes. Subclasses supply the title and the fragment, which is placed in
 * android.R.id.content. The fragment reports progress through onStateChanged, which sets viewMode
 * and rebuilds the custom action bar and the options menu. Menu items and themed image buttons
 * send numbered actions back through contentFragment.handleAction, and which action is sent
 * depends on the mode. Callbacks from the fragment open links, dial numbers, add contacts, open
 * URLs and open attachments through intents, and a missing handler shows an error dialog instead
 * of crashing.
 */
package jp.co.ixvano.carriermail;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.PaintDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public abstract class BaseActivity extends Activity implements View.OnClickListener,
		MailDetailFragment.MailDetailListener, LifecycleListener, ConnectionMonitor.ViewerTypeProvider,
		SpamFragment.SpamListener {

	/**
	 * Shared logger set once in the static block; it stays null if LogFactory.getLogger throws
	 * GuardedException.
	 */
	public static final DcmPrettyLog LOG;

	static {
		DcmPrettyLog logger = null;
		try {
			logger = LogFactory.getLogger(StringDecoder.valueOf("", 10));
		} catch (GuardedException e) {
		}
		LOG = logger;
	}

	private static final String RESERVED_TEXT = "";

	/**
	 * View modes held in viewMode: detail and complete hide the action-bar progress bar, and the
	 * two edit modes inflate the send menu.
	 */
	public static final int MODE_DETAIL = 0;
	public static final int MODE_EDIT_NEW = 1;
	public static final int MODE_EDIT_REPLY = 2;
	// 完了画面
	public static final int MODE_COMPLETE = 3;

	private static final String RESERVED_LABEL = "";

	private static final boolean DEBUG_FLAG = false;

	/** 現在のビューモード.MODE_XXXを格納 */
	private int viewMode = BaseActivity.MODE_DETAIL;

	/** プレビューモードの状態 */
	private boolean previewMode = false;

	/**
	 * Viewer type from the launching intent; it is passed to ThemeHelper to choose icons and the
	 * background colour.
	 */
	private int containerViewerType;

	/**
	 * Created on the thread that builds the activity; used to defer a focus action until after the
	 * current event.
	 */
	private final Handler handler = new Handler();

	/**
	 * Set when a new fragment is attached and again in onAttachFragment, so it also points at the
	 * fragment the framework restores after recreation.
	 */
	public MailDetailFragment contentFragment;

	@Override
	public int getContainViewerType() {
		return containerViewerType;
	}

	/** {@inheretDoc} */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);

			// Defaults to 0 when the intent has no such extra.
			containerViewerType = getIntent().getIntExtra(StringDecoder.valueOf("", -42), 0);

			// Only a fresh start creates the fragment; on restore the FragmentManager re-adds the
			// saved one, and creating another here would stack a second fragment.
			if (savedInstanceState == null) {
				// create and set DetailFragment
				attachContentFragment();

				previewMode = false;
			} else {

				// Retrieve states from savedInstanceState
				viewMode = savedInstanceState.getInt(StringDecoder.valueOf("", 1927));
				previewMode = savedInstanceState.getBoolean(StringResolver.lastIndexOf(16, ""));
			}

			// The action bar is rebuilt after restoring viewMode so that the progress bar and
			// title match the restored mode.
			updateActionBar();

			// These calls apply the themed window background through onPause2; onStop2 is an empty
			// hook that subclasses can override.
			onPause2();
			onStop2();

			setTheme(RecordEntry.ThemeColors.getThemeStyle());
			// Forces onCreateOptionsMenu to run again so the menu matches the current viewMode and
			// previewMode.
			invalidateOptionsMenu();
		} catch (GuardedException e) {
		}
	}

	/**
	 * ActionBar の更新
	 */
	private final void updateActionBar() {
		// Inflates a new custom view on every call and replaces the old one, so it can be called
		// again after any mode change.
		final ActionBar actionbar = getActionBar();
		if (actionbar != null) {
			final View inflatedView = getLayoutInflater().inflate(
					R.layout.actionbar_layout_mail_preview, null);

			if (viewMode == MODE_DETAIL || viewMode == MODE_COMPLETE) {
				inflatedView.findViewById(R.id.progressbar_item).setVisibility(View.GONE);
			}
			actionbar.setCustomView(inflatedView);
			actionbar.setDisplayShowCustomEnabled(true);

			// TextUtils.isEmpty treats both null and "" as empty, so a subclass that returns
			// either gets the app name.
			String title = getActionBarTitle();
			if (TextUtils.isEmpty(title)) {
				title = getString(R.string.app_name);
			}

			((TextView) inflatedView.findViewById(R.id.actionbarTitle)).setText(title);

			// Hook run each time the bar is rebuilt; it does nothing here.
			onStart2();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// Menu by mode: detail with preview gets the preview menu, detail without preview gets the
		// spam menu, both edit modes get the send menu, and complete gets no menu.
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		if (inflater != null) {
			if (viewMode == MODE_DETAIL) {
				if (previewMode) {
					inflater.inflate(R.menu.menu_mail_detail_preview, menu);
				} else {
					inflater.inflate(R.menu.menu_mail_edit_spam, menu);
				}

			} else if (viewMode == MODE_EDIT_NEW || viewMode == MODE_EDIT_REPLY) {
				inflater.inflate(R.menu.menu_mail_edit_send, menu);

			}

			ImageButton imageButton;

			// Each id gets a themed image button wired to onClick; a null button is skipped.
			imageButton = ThemeHelper.createMenuItemImage(menu, R.id.mail_edit_send,
					ThemeResources.ThemeKeys.SEND_ICON, getContainViewerType());
			if (imageButton != null) {
				imageButton.setOnClickListener(this);
			}

			imageButton = ThemeHelper.createMenuItemImage(menu, R.id.mail_edit_play_first,
					ThemeResources.ThemeKeys.PLAY_FIRST_ICON, getContainViewerType());

			if (imageButton != null) {
				imageButton.setOnClickListener(this);
			}

			imageButton = ThemeHelper.createMenuItemImage(menu, R.id.mail_edit_stop,
					ThemeResources.ThemeKeys.STOP_ICON, getContainViewerType());

			if (imageButton != null) {
				imageButton.setOnClickListener(this);
			}
		}
		// Returning true lets the menu be shown even when nothing was inflated.
		return true;
	}

	@Override
	public final void onClick(final View v) {
		// The click is dropped when ClickThrottle.tryAcquire returns false.
		if (!ClickThrottle.tryAcquire()) {
			return;
		}

		if (v.getId() == R.id.action_menu_item) {
			// The button's tag holds the menu item id; a button without a tag is ignored.
			Integer tag = (Integer) v.getTag();
			if (tag == null) {
				return;
			}
			// Send and play-first act only in detail mode (actions 0 and 2); stop acts only in the
			// two edit modes (action 1).
			switch (tag) {
			case R.id.mail_edit_send:
				if (viewMode == MODE_DETAIL) {
					contentFragment.handleAction(0);
				}

				break;
			case R.id.mail_edit_play_first:
				if (viewMode == MODE_DETAIL) {
					contentFragment.handleAction(2);
				}
				break;
			case R.id.mail_edit_stop:
				if (viewMode == MODE_EDIT_NEW || viewMode == MODE_EDIT_REPLY) {
					contentFragment.handleAction(1);
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Same id-to-action mapping as onClick, for items chosen from the menu itself; it returns
		// true for every id, so all selections count as handled.
		switch (item.getItemId()) {
		case R.id.mail_edit_send:
			if (viewMode == MODE_DETAIL) {
				contentFragment.handleAction(0);
			}

			break;
		case R.id.mail_edit_play_first:
			if (viewMode == MODE_DETAIL) {
				contentFragment.handleAction(2);
			}
			break;
		case R.id.mail_edit_stop:
			if (viewMode == MODE_EDIT_NEW || viewMode == MODE_EDIT_REPLY) {
				contentFragment.handleAction(1);
			}
			break;
		default:
			break;
		}

		return true;
	}

	/**
	 * コンテンツフラグメントをアタッチするメソッド.
	 */
	private final void attachContentFragment() {
		FragmentManager fm = getFragmentManager();
		if (fm != null) {
			// add only if no fragment has been added yet.
			Fragment existingFragment = fm.findFragmentById(android.R.id.content);
			if (existingFragment == null) {
				contentFragment = createContentFragment();
				final FragmentTransaction ft = fm.beginTransaction();
				if (ft != null) {
					ft.add(android.R.id.content, contentFragment).commit();
				}
			}
		}
	}

	@Override
	public void onAttachFragment(final Fragment fragment) {
		super.onAttachFragment(fragment);
		// Only MailDetailFragment is kept; a SpamFragment attached to the same container does not
		// overwrite contentFragment.
		if (fragment instanceof MailDetailFragment) {
			contentFragment = (MailDetailFragment) fragment;
		}
	}

	/**
	 * A null or empty result makes the action bar show the app name.
	 */
	public abstract String getActionBarTitle();

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		try {
			// Saves viewMode and previewMode so that onCreate can restore them on recreation.
			super.onSaveInstanceState(outState);

			// Save states in outState
			outState.putInt(StringResolver.lastIndexOf(4, ""), viewMode);
			outState.putBoolean(StringResolver.lastIndexOf(7, ""), previewMode);
		} catch (GuardedException e) {
		}
	}

	/**
	 * Called only when there is no saved state and the container is empty.
	 */
	public abstract MailDetailFragment createContentFragment();

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Action 6 is sent for landscape, portrait or square orientation; an undefined orientation
		// sends nothing.
		if (Configuration.ORIENTATION_LANDSCAPE == newConfig.orientation
				|| Configuration.ORIENTATION_PORTRAIT == newConfig.orientation
				|| Configuration.ORIENTATION_SQUARE == newConfig.orientation) {
			contentFragment.handleAction(6);
		}
	}

	/** {@inheretDoc} */
	@Override
	public void onStateChanged(final int state) {

		// State codes: -2 finishes, -1 enters complete mode, 0 enters new-mail edit, 1 finishes
		// with RESULT_OK, 3 returns to detail, 4 turns preview on, 5 enters reply edit, and any
		// other code is ignored.
		switch (state) {
		case -2:
			try {
				finish();
			} catch (GuardedException e) {
			}
			break;
		case -1:
			try {
				viewMode = MODE_COMPLETE;

				updateActionBar();

				invalidateOptionsMenu();
			} catch (GuardedException e) {
			}
			break;
		case 0:
			try {
				LOG.debug(StringDecoder.valueOf("", 4));
				viewMode = MODE_EDIT_NEW;

				updateActionBar();

				invalidateOptionsMenu();
			} catch (GuardedException e) {
			}
			break;
		case 1:
			try {
				LOG.debug(StringResolver.lastIndexOf(136, ""));
				setResult(Activity.RESULT_OK);
				finish();
			} catch (GuardedException e) {
			}
			break;
		case 3:
			try {
				viewMode = MODE_DETAIL;

				updateActionBar();

				invalidateOptionsMenu();
			} catch (GuardedException e) {
			}
			break;
		case 4:
			try {
				// Preview changes only the menu choice, so the action bar is not rebuilt here.
				previewMode = true;

				invalidateOptionsMenu();
			} catch (GuardedException e) {
			}
			break;
		case 5:
			try {
				LOG.debug(StringResolver.lastIndexOf(3477, ""));
				viewMode = MODE_EDIT_REPLY;

				updateActionBar();

				invalidateOptionsMenu();
			} catch (GuardedException e) {
			}
			break;
		default:
			break;
		}
	}

	/** {@inheretDoc} */
	@Override
	public void onStart2() {

	}

	/** {@inheretDoc} */
	@Override
	public void onStop2() {

	}

	/** {@inheretDoc} */
	@Override
	public void onPause2() {

		// set background drawable
		final PaintDrawable paint = new PaintDrawable(ThemeHelper.loadColor(
				ThemeResources.ThemeKeys.PREVIEW_BACKGROUND, getContainViewerType()));

		// The background colour is themed by viewer type; if there is no window, only a warning is
		// logged.
		if (getWindow() != null) {
			getWindow().setBackgroundDrawable(paint);
		} else {
			LOG.warn(StringDecoder.valueOf("", 48));
		}

	}

	/**
	 * 現在の ViewMode を取得
	 * 
	 * @return 現在の ViewMode
	 */
	public int getViewMode() {

		// Returns one of the MODE_ constants.
		return viewMode;
	}

	/**
	 * 指定された Uri で本文編集画面を開く.
	 * 
	 * @param uri
	 *            表示対象の Uri 文字列
	 */
	public void openLink(final String uri) {

		try {
			// Any GuardedException from starting the edit screen is swallowed.
			MailEditActivity.startMailEditWithUri(this, uri);
		} catch (GuardedException e) {
			/* ignore */
		}

	}

	/**
	 * 番号を半角変換・URLエンコードした Uri を開く.
	 * 
	 * @param number
	 *            番号
	 */
	private final void openEncodedNumberUri(final String number) {
		Intent intent = new Intent(StringResolver.lastIndexOf(6, ""));
		// The number is converted to half-width and then URL-encoded; if the encoding is
		// unsupported, a warning is logged and nothing is started.
		String decodedNumber = convertToHalfWidth(number);
		try {
			decodedNumber = URLEncoder.encode(decodedNumber, StringDecoder.valueOf("", -96));
		} catch (UnsupportedEncodingException e) {
			LOG.warn(e);
			return;
		}

		Uri data = Uri.parse(StringDecoder.valueOf("", 6) + decodedNumber);
		intent.setData(data);
		// The URI is a fixed prefix followed by the encoded number.
		startActivitySafely(intent);
	}

	/**
	 * 
	 * @param intent
	 *            起動する Intent
	 */
	private final void startActivitySafely(final Intent intent) {
		try {
			// Only ActivityNotFoundException is caught; it logs and shows error dialog 10491, and
			// other exceptions propagate.
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			LOG.warn(e);
			DialogLauncher.showErrorDialog(this, 10491);
		}
	}

	/**
	 * 文字列を半角変換する.
	 * 
	 * @param str
	 *            変換元の文字列
	 * @return 変換後の文字列
	 */
	private final String convertToHalfWidth(final String str) {
		String s = str;
		try {
			// Rebuilds the string by converting its bytes between two charsets; on
			// UnsupportedEncodingException the input is kept unchanged.
			s = new String(str.getBytes(StringDecoder.valueOf("", 72)),
					StringResolver.lastIndexOf(3, ""));
		} catch (UnsupportedEncodingException e) {
			/* ignore */
		}

		StringBuilder builder = new StringBuilder(s);
		int length = s.length();
		for (int i = 0; i < length; i++) {
			char ch = s.charAt(i);
			// Each char in U+FF01..U+FF5E is shifted down by 0xFEE0 into ASCII '!'..'~', for
			// example U+FF10 becomes '0' and U+FF21 becomes 'A'. The length does not change, so
			// setCharAt keeps indexes aligned.
			if (ch >= 0xff01 && ch <= 0xff5e) {
				ch = (char) (ch - (0xff01 - 33));
				builder.setCharAt(i, ch);
			}
		}
		return builder.toString();
	}

	/**
	 * 指定された電話番号を連絡帳に追加する.
	 * 
	 * @param number
	 *            電話番号
	 */
	private final void addPhoneContact(final String number) {

		try {

			Intent intent = new Intent(StringResolver.lastIndexOf(5, ""));

			// The number is converted to half-width and then Uri.decode turns percent escapes back
			// into characters.
			intent.putExtra(getString(R.string.contact_extra_name_phone),
					Uri.decode(convertToHalfWidth(number)));
			intent.setType(getString(R.string.contact_type_content_item_type));
			startActivitySafely(intent);
		} catch (GuardedException e) {
			/* ignore */
		}
	}

	/**
	 * 指定された Email を連絡帳に追加する.
	 * 
	 * @param email
	 *            Email
	 */
	private final void addEmailContact(final String email) {
		try {
			Intent intent = new Intent(StringResolver.lastIndexOf(108, ""));
			// The email is passed unchanged, with no half-width conversion or decoding.
			intent.putExtra(getString(R.string.contact_extra_name_email), email);
			intent.setType(getString(R.string.contact_type_content_item_type));
			startActivitySafely(intent);
		} catch (GuardedException e) {
			/* ignore */
		}
	}

	/**
	 * 指定されたURLを開く.
	 * 
	 * @param url
	 *            URL
	 */
	private final void openUrl(final String url) {
		try {
			Intent intent = new Intent(StringDecoder.valueOf("", -9));
			// Uri.parse does not validate the URL; if no app can handle it, startActivitySafely
			// reports the error.
			intent.setData(Uri.parse(url));
			startActivitySafely(intent);

		} catch (GuardedException e) {
			/* ignore */
		}
	}

	// CHECKSTYLE:OFF
	/* below methods are callback from MailDetailListener */

	/** {@inheretDoc} */
	@Override
	public void onComposeTo(final String to) {
		try {
			// This callback and the ones after it wrap their helper and swallow GuardedException.
			openLink(to);
		} catch (GuardedException e) {
			/* ignore */
		}
	}

	/** {@inheretDoc} */
	@Override
	public void onDialNumber(final String tel) {
		try {
			openEncodedNumberUri(tel);
		} catch (GuardedException e) {
			/* ignore */
		}
	}

	/** {@inheretDoc} */
	@Override
	public void onAddPhoneContact(final String tel) {

		try {
			addPhoneContact(tel);
		} catch (GuardedException e) {
			/* ignore */
		}
	}

	/** {@inheretDoc} */
	@Override
	public void onAddMailContact(final String mail) {

		try {
			addEmailContact(mail);
		} catch (GuardedException e) {
			/* ignore */
		}
	}

	/** {@inheretDoc} */
	@Override
	public void onOpenBrowser(final String url) {

		try {
			openUrl(url);
		} catch (GuardedException e) {
			/* ignore */
		}
	}

	/** {@inheretDoc} */
	@Override
	public void onShowAttachmentList(final String type) {
		try {
			// The spam screen opens only from detail mode.
			if (viewMode != MODE_DETAIL) {
				return;
			}

			registerBackStackListener();

			Fragment newFragment;

			newFragment = new SpamFragment();

			// Create new fragment and transaction
			final FragmentTransaction ft = getFragmentManager().beginTransaction();
			if (ft != null) {
				// The fragment is tagged with its class name so that isSpamFragmentShown and the
				// back-stack listener can find it; addToBackStack lets Back return to the detail
				// fragment.
				ft.replace(android.R.id.content, newFragment, SpamFragment.class.getName());
				ft.addToBackStack(null);
				// Commit the transaction
				ft.commit();
				invalidateOptionsMenu();
			}

		} catch (GuardedException e) {
			/* ignore */
		}
	}

	/**
	 * Back stack change listener
	 */
	public final void registerBackStackListener() {
		final FragmentManager manager = getFragmentManager();
		if (manager != null) {
			// A listener is added each time this is called; on any back-stack change it rebuilds
			// the menu once the SpamFragment tag is gone.
			manager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
				@Override
				public void onBackStackChanged() {
					final Fragment f = manager.findFragmentByTag(SpamFragment.class.getName());
					if (f == null) {
						invalidateOptionsMenu();
					}
				}
			});
		}
	}

	/** {@inheretDoc} */
	@Override
	public void onOpenAttachment(final RecipientSource mailSyncManager, final String attachmentId) {

		// Each missing piece (manager, store, empty list, bad index, null entry, null path)
		// returns without starting anything.
		if (mailSyncManager == null || mailSyncManager.getItemStore() == null) {
			return;
		}

		CacheFile[] attachments = mailSyncManager.getItemStore().getItems();
		if (attachments == null || attachments.length <= 0) {
			return;
		}

		CacheFile attachment;

		try {
			// attachmentId is a decimal index into the list: "3" against two items returns, and
			// "a" logs a warning and returns.
			final int index = Integer.parseInt(attachmentId);
			if (attachments.length <= index) {
				return;
			}
			attachment = attachments[index];
		} catch (NumberFormatException e) {
			LOG.warn(StringResolver.lastIndexOf(2255, "") + attachmentId, e);
			return;
		}

		if (attachment == null) {
			LOG.warn(StringDecoder.valueOf("", 1449));
			return;
		}

		final String filePath = attachment.getFilePath();
		final String contentType = attachment.getContentType();

		Intent intent = new Intent();
		if (filePath == null) {
			return;
		}

		// The file path is percent-encoded with Uri.encode and appended to a fixed prefix.
		Uri uri = Uri.parse(StringDecoder.valueOf("", 2583) + Uri.encode(filePath, ""));

		// Target extensions use an action, a fixed type and the URI as an extra; other files are
		// opened as data with their own content type and a read grant.
		if (hasTargetExtension(filePath)) {
			intent.setAction(StringDecoder.valueOf("", -44));
			intent.setType(StringDecoder.valueOf("", 63));
			intent.putExtra(StringResolver.lastIndexOf(2695, ""), uri);
		} else {
			intent.setAction(StringDecoder.valueOf("", -6));
			intent.setDataAndType(uri, contentType);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}

		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			LOG.warn(StringResolver.lastIndexOf(6, ""));
			DialogLauncher.showErrorDialog(this, 10744);
		} catch (Exception e) {
			DialogLauncher.showErrorDialog(this, 10491);
		}
	}

	/**
	 * ファイルの拡張子が対象の形式かどうかを判断する.
	 * 
	 * @param filePath
	 *            ファイルパス
	 * @return 対象の形式なら true
	 */
	private final boolean hasTargetExtension(final String filePath) {
		boolean isTarget = false;
		try {
			// Only a match after position 0 counts; the text after it is compared, ignoring case,
			// with two extension names.
			int index = filePath.lastIndexOf("");
			if (index > 0) {
				index++;
				final String extension = filePath.substring(index);

				if (extension.equalsIgnoreCase(StringDecoder.valueOf("", 1711))
						|| extension.equalsIgnoreCase(StringResolver.lastIndexOf(2223, ""))) {
					isTarget = true;
				}

				return isTarget;
			}
		} catch (final GuardedException e) {
			return isTarget;
		}

		return isTarget;
	}

	// CHECKSTYLE:ON

	@Override
	public void onWindowFocusChanged(final boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		if (hasFocus) {
			// Posting runs action 4 after the focus event has finished being handled.
			handler.post(new Runnable() {
				@Override
				public void run() {
					try {
						contentFragment.handleAction(4);
					} catch (GuardedException e) {
					}
				}
			});
		}
	}

	@Override
	public boolean onKeyUp(final int keyCode, final KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			// メニューキーは使用できない
			ToastUtil.showResource(R.string.menukey_notsupported, Toast.LENGTH_SHORT);
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// In new-mail edit mode, Back sets RESULT_OK and finishes and still reaches super; in
			// complete mode, returning early skips super.onKeyUp, where Activity's default Back
			// handling runs, so Back does not close the screen.
			if (viewMode == MODE_EDIT_NEW) {
				setResult(Activity.RESULT_OK);
				finish();
			} else if (viewMode == MODE_COMPLETE) {
				return false;
			}
		}
		return super.onKeyUp(keyCode, event);
	}
	
	
	/**
	 * SpamFragment表示しているか
	 * 
	 * @return true..表示中
	 */
	public boolean isSpamFragmentShown() {
		boolean result = false;
		
		try{
			FragmentManager manager = getFragmentManager();
			if (manager != null) {
				// True while a fragment tagged with SpamFragment's class name is registered with
				// the manager.
				Fragment spam = manager.findFragmentByTag(SpamFragment.class.getName());
				if (spam != null) {
					result = true;
				}
			}
		} catch (GuardedException e) {
			//NOP
		}
		
		return result;
	}
	
}
