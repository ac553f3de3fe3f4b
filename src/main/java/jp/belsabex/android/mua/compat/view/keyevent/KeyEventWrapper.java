package jp.belsabex.android.mua.compat.view.keyevent;

import android.view.KeyEvent;

/**
 * A key event seen through the view library's own key codes, which do not depend on the
 * platform's numbering: the palette and the mail view compare against these.
 */
public class KeyEventWrapper {
	public static final int KEYCODE_UNKNOWN = 0;
	public static final int KEYCODE_CENTER = 1;
	public static final int KEYCODE_ENTER = 2;
	public static final int KEYCODE_BACK = 5;
	public static final int KEYCODE_MENU = 7;
	public static final int KEYCODE_UP = 101;
	public static final int KEYCODE_DOWN = 102;
	public static final int KEYCODE_LEFT = 103;
	public static final int KEYCODE_RIGHT = 104;

	private static final int MODIFIERS = KeyEvent.META_SHIFT_ON | KeyEvent.META_ALT_ON
			| KeyEvent.META_CTRL_ON | KeyEvent.META_SYM_ON | KeyEvent.META_FUNCTION_ON;

	private final KeyEvent event;

	public KeyEventWrapper(KeyEvent event) {
		this.event = event;
	}

	public KeyEvent getKeyEvent() {
		return event;
	}

	public int getKeyCode() {
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_DPAD_CENTER:
			return KEYCODE_CENTER;
		case KeyEvent.KEYCODE_ENTER:
			return KEYCODE_ENTER;
		case KeyEvent.KEYCODE_BACK:
			return KEYCODE_BACK;
		case KeyEvent.KEYCODE_MENU:
			return KEYCODE_MENU;
		case KeyEvent.KEYCODE_DPAD_UP:
			return KEYCODE_UP;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			return KEYCODE_DOWN;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			return KEYCODE_LEFT;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			return KEYCODE_RIGHT;
		default:
			return KEYCODE_UNKNOWN;
		}
	}

	public boolean isDownAction() {
		return event.getAction() == KeyEvent.ACTION_DOWN;
	}

	public boolean isModifierPressed() {
		return (event.getMetaState() & MODIFIERS) != 0;
	}
}
