/*
 * Button for palette layouts that shows no context or text-selection menu.
 */
package jp.belsabex.android.mua.compat.view.palette;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.widget.Button;

/**
 * パレットのボタン用カスタムクラス
 * <p>
 * コンテキストメニューを出さないようにするクラスです。
 */
public class PaletteButton extends Button {

	public PaletteButton(Context context) {
		super( context );
	}

	public PaletteButton(Context context, AttributeSet attrs) {
		super( context, attrs );
	}

	public PaletteButton(Context context, AttributeSet attrs, int defStyle) {
		super( context, attrs, defStyle );
	}

	/**
	 * Returning false handles no text context-menu action, and onCreateContextMenu below adds no
	 * items.
	 */
	@Override
	public boolean onTextContextMenuItem(int id) {
		return false;
	}

	@Override
	protected void onCreateContextMenu(ContextMenu menu) {
		// Do Nothing.
	}

}
