/*
 * Replaces a TextView's text-selection menu with themed copy, cut, paste and select-all image
 * buttons. onCreateActionMode removes the system items, inflates the app's menu, and wires each
 * button to onClick. onClick passes the chosen id to the TextView's onTextContextMenuItem, but
 * only while the view has focus. Paste is hidden when the clipboard has no primary clip, and the
 * created mode is kept for getActionMode.
 */
package jp.co.ixvano.carriermail;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

/**
 * 長押しメニュータイプ変更のコールバック.
 */
public class SelectionActionModeCallback implements ActionMode.Callback, View.OnClickListener {

	/** デバッグフラグ. */
	private static final boolean DEBUG_FLAG = false;

	/** アクションモード. */
	private ActionMode actionMode = null;

	/** 対象TextView. */
	private TextView textView = null;

	/** Context. */
	private Context context;

	/** 種別ID. */
	private int viewerType;

	private final DcmPrettyLog LOG = (DcmPrettyLog) LogFactory
			.getLogger(StringResolver.lastIndexOf(61, ""));

	/**
	 * インスタンス生成.
	 */
	public SelectionActionModeCallback(int type, TextView view) {
		// context is not set here; it is taken from the TextView on the first onCreateActionMode.
		viewerType = type;
		textView = view;
	}

	private final int getViewerType() {
		return this.viewerType;
	}

	/**
	 * メニュークリックハンドラ.
	 * 
	 * @param view
	 *            対象ビュー
	 */
	@Override
	public final void onClick(final View view) {
		// Only action-menu image buttons are handled; their Integer tag holds the android text id.
		if (view.getId() != R.id.action_menu_item) {
			return;
		}

		Integer tag = (Integer) view.getTag();

		if (tag == null) {
			return;
		}

		switch (tag) {
		// copy
		case android.R.id.copy:
			// Each command runs only while the TextView has focus, so a click after focus has
			// moved elsewhere does nothing.
			if (textView.isFocused()) {
				textView.onTextContextMenuItem(android.R.id.copy);
			}
			break;
		// cut
		case android.R.id.cut:
			if (textView.isFocused()) {
				textView.onTextContextMenuItem(android.R.id.cut);
			}
			break;
		// paste
		case android.R.id.paste:
			if (textView.isFocused()) {
				textView.onTextContextMenuItem(android.R.id.paste);
			}
			break;
		// select all
		case android.R.id.selectAll:
			if (textView.isFocused()) {
				textView.onTextContextMenuItem(android.R.id.selectAll);
			}
			break;
		default:
			break;
		}

	}

	@Override
	/** {@inheritDoc} */
	public boolean onActionItemClicked(final ActionMode mode, final MenuItem item) {
		// Returning false leaves menu-item clicks to the framework; the commands here run through
		// the image buttons' onClick.
		return false;
	}

	@Override
	/** {@inheritDoc} */
	public boolean onCreateActionMode(final ActionMode mode, final Menu menu) {
		// The system items are removed first so that they do not sit beside the same ids inflated
		// from the app's menu.
		menu.removeItem(android.R.id.selectAll);
		menu.removeItem(android.R.id.cut);
		menu.removeItem(android.R.id.copy);
		menu.removeItem(android.R.id.paste);

		mode.getMenuInflater().inflate(R.menu.menu_mail_detail_textedit, menu);

		ImageButton imageButton = null;

		// copy
		imageButton = ThemeHelper.createMenuItemImage(menu, android.R.id.copy,
				ThemeResources.ThemeKeys.COPY_ICON, getViewerType());

		if (imageButton != null) {
			imageButton.setOnClickListener(this);
		}

		// cut
		imageButton = ThemeHelper.createMenuItemImage(menu, android.R.id.cut,
				ThemeResources.ThemeKeys.CUT_ICON, getViewerType());
		if (imageButton != null) {
			imageButton.setOnClickListener(this);
		}

		// paste
		imageButton = ThemeHelper.createMenuItemImage(menu, android.R.id.paste,
				ThemeResources.ThemeKeys.PASTE_ICON, getViewerType());
		if (imageButton != null) {
			imageButton.setOnClickListener(this);
		}

		// select all
		imageButton = ThemeHelper.createMenuItemImage(menu, android.R.id.selectAll,
				ThemeResources.ThemeKeys.SELECT_ALL_ICON, getViewerType());
		if (imageButton != null) {
			imageButton.setOnClickListener(this);
		}

		if (context == null) {
			context = textView.getContext();
		}

		final ClipboardManager cm = (ClipboardManager) context
				.getSystemService(StringResolver.lastIndexOf(69, ""));

		// The paste check runs only at creation, because onPrepareActionMode changes nothing.
		if (cm.getPrimaryClip() == null) {
			mode.getMenu().findItem(android.R.id.paste).setVisible(false);
		}

		mode.setTitle(null);

		this.actionMode = mode;

		return true;
	}

	@Override
	/** {@inheritDoc} */
	public void onDestroyActionMode(final ActionMode mode) {

	}

	@Override
	/** {@inheritDoc} */
	public boolean onPrepareActionMode(final ActionMode mode, final Menu menu) {
		// Returning false tells the framework that the menu was not changed.
		return false;
	}

	/**
	 * @return the actionMode
	 */
	public ActionMode getActionMode() {
		return actionMode;
	}

	/**
	 * @return 対象TextView
	 */
	public View getTextView() {
		return textView;
	}
}
