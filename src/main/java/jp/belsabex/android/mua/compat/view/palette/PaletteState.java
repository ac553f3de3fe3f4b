/*
 * Contract between PaletteView and one palette. PaletteView keys states by their concrete class,
 * hands each one a container through setLayout, passes the listeners reserved in its Builder
 * through the setters, and calls onChangePalette on every switch.
 */
package jp.belsabex.android.mua.compat.view.palette;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import jp.belsabex.android.mua.compat.view.keyevent.KeyEventWrapper;

//--------------------------------------
// PaletteState インターフェイス
//--------------------------------------

/** ボタンを配置する要素をまとめ、ボタンを有効化･無効化･配置するインターフェイスです。
 *  Android XMLのLayoutファイルと1対1で対応させて使います。
 */
public interface PaletteState {
	/**
	 * Layout id meaning that no layout was resolved; LayoutState.isIllegal compares against it,
	 * and PaletteView.Builder rejects an illegal root.
	 */
	final public int LAYOUT_NON_ID = 0; // 無効な識別子

	// id毎の要素の動作は、Listener でカバーします。

	// 以下、ボタンの有効化のための public メソッド群
	public boolean isIllegal();

	// 以下、ボタン制御

	/**
	 * Palette画面に所属するViewを設定する。
	 */
	void setLayout( PaletteView paletteView, final ViewGroup attachView );

	/**
	 * レイアウトの識別子を取得(R.layout.**の値)
	 */
	int getLayoutId();

	/**
	 * waikingUp is true for the state being shown and false for the state being hidden;
	 * nextPalette is the other side of the switch and can be null.
	 */
	void onChangePalette(PaletteState nextPalette, boolean waikingUp);

	void setOnClickListener( OnClickListener listener );
	void setOnKeyListener( OnKeyListener listener );
	void setOnTouchListener( OnTouchListener listener );
	void setOnFocusChangeListener( OnFocusChangeListener listener );
	void setOnLongClickListener( OnLongClickListener listener );
	void setOnChangePaletteListener( OnChangePaletteListener listener );

	/**
	 * Each listener returns true when it has handled the event; in LayoutState, false passes the
	 * event on to the state's own onViewXxx hook.
	 */
	interface OnClickListener {
		public boolean onClick(PaletteView paletteView, View view, CharSequence id);
	}
	interface OnKeyListener {
		public boolean onKey(PaletteView paletteView, View view, int keyCode, KeyEventWrapper event, CharSequence id);
	}
	interface OnTouchListener {
		public boolean onTouch(PaletteView paletteView, View view, MotionEvent event, CharSequence id);
	}
	interface OnFocusChangeListener {
		public boolean onFocusChange(PaletteView paletteView, View view, boolean hasFocus, CharSequence id);
	}
	interface OnLongClickListener {
		public boolean onLongClick(PaletteView paletteView, View view, CharSequence id);
	}
	interface OnChangePaletteListener {
		boolean onChangePalette(PaletteView paletteView, PaletteState nextPalette, boolean waikingUp);
	}

	/**
	 * Views of the listed elements that exist in the shown layout.
	 */
	List<View> getViewList();
}
