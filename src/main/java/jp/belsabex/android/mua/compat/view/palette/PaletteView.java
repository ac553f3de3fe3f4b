/*
 * Frame that stacks one child container per palette state and shows one at a time; each container
 * is tagged with, and stored under, its state's concrete class. Builder collects listeners per
 * class, and create builds the view and shows the root. changePalette with an instance replaces
 * any cached palette of that class, gives it its reserved listeners, inflates it and brings it to
 * the front, while changePalette with a class only brings back a cached one. Each switch pushes
 * the previous front class onto a history that previousPalette pops. close hides the frame and
 * drops every container and the history. Public methods take lock before touching this shared
 * state.
 */
package jp.belsabex.android.mua.compat.view.palette;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Map.Entry;

import jp.belsabex.android.internal.mua.log.Log;
import jp.belsabex.android.mua.compat.view.keyevent.KeyEventWrapper;

public class PaletteView extends FrameLayout {

	private final Integer                                         lock = new Integer( 0 ); // synchronized(lock)で使います

	// クラスごとのパレット
	private final Map<Class<? extends PaletteState>, PaletteState> palettes;

	/**
	 * Key of the front palette. It starts at DummyState.class, so palettes.get(currentPalette)
	 * yields null until a palette of that class is cached. close and reset leave it unchanged.
	 */
	private Class<? extends PaletteState>                         currentPalette = DummyState.class;

	// パレットを辿るパス
	private final LinkedList<Class<? extends PaletteState>>       paletteHistory;

	// リスナー(各々に対して、Builderで予約されたリスナーが登録されます)
	private Map<Class<? extends PaletteState>, PaletteState.OnClickListener>           clickListeners = Collections.emptyMap();
	private Map<Class<? extends PaletteState>, PaletteState.OnFocusChangeListener>     focusChangeListeners = Collections.emptyMap();
	private Map<Class<? extends PaletteState>, PaletteState.OnKeyListener>             keyListeners = Collections.emptyMap();
	private Map<Class<? extends PaletteState>, PaletteState.OnLongClickListener>       longClickListeners = Collections.emptyMap();
	private Map<Class<? extends PaletteState>, PaletteState.OnTouchListener>           touchListeners = Collections.emptyMap();
	private Map<Class<? extends PaletteState>, PaletteState.OnChangePaletteListener>   changePaletteListeners = Collections.emptyMap();

	// 最上位のパレット。
	private final PaletteState                                    rootState;

	// 準備状態のフラグ
	private boolean                                               wakingUp       = false;

	// パレットを閉じたときのリスナ
	private OnClosedPaletteListener                               closedListener = new PaletteViewDefaultClosedListener(this);

	// 外部向けのインターフェイス
	public interface OnClosedPaletteListener {
		void onClosed(PaletteView palette, PaletteState state);
	}

	/**
	 * コンストラクタ。
	 * Builderから構築されるので外部からは呼び出さない。
	 */
	private PaletteView(Context context, PaletteState palette) {
		super( context );
		requireNonNull( "palette is null", palette );
		palettes = new HashMap<Class<? extends PaletteState>, PaletteState>();
		paletteHistory = new LinkedList<Class<? extends PaletteState>>();
		this.rootState = palette;
	}

	/**
	 * Only classes already in palettes can be shown; an unknown class returns false, changes
	 * nothing and pushes no history.
	 */
	private boolean switchPalette(Class<? extends PaletteState> palette, boolean setHistory) {
		boolean res;
		requireNonNull( "palette is null", palette );
		// While this view is not VISIBLE, a request for a class whose simple name is Message is
		// skipped but still reports true; every other request goes on.
		if ( (getVisibility() == View.VISIBLE) ||
			! ( (palette.getSimpleName() != null) &&
				(palette.getSimpleName().equals( "Message" )) ) ) {
			if (palettes.containsKey( palette )) {
				// レイアウトのキャッシュが存在するとき
				if(setHistory) pushCurrentPalette(); // 直前のパレットを履歴に追加
				// Kept true only while the switch runs, so listeners called from showPalette see
				// it through isWakingUpDecorationPanel.
				wakingUp = true;
				showPalette( palette );
				wakingUp = false;
				res = true;
			} else {
				res = false;
			}
		} else {
			res = true;
		}

		return res;
	}

	private void switchPaletteState(PaletteState state, boolean setHistory) {
		requireNonNull( "palette is null", state );
		if(setHistory) pushCurrentPalette(); // 直前のパレットを履歴に追加
		// Any earlier palette of the same class is dropped first, so each class has at most one
		// container and one map entry.
		removePalette( state );
		// Listeners must be set before addPalette, because addPalette triggers onChangePalette,
		// which already calls the change-palette listener.
		applyListeners( state );
		addPalette( state );
	}

	private void pushCurrentPalette() {
		if (currentPalette != null) {
			// On the first show the initial class is pushed here too, though no palette is ever
			// stored under it.
			paletteHistory.addFirst( currentPalette );
		}
	}

	private void showRootPalette() {
		changePalette( rootState );
	}

	/**
	 * パレット状態を切り替える。
	 * @param nextState 状態
	 */
	private void showPalette(Class<? extends PaletteState> nextState) {
		// Visits every cached palette. The target is shown and told it is waking, with the
		// previous front state, which may be null, e.g. on the first show while currentPalette
		// still holds its initial class. Each other visible one is told it is going to sleep with
		// the next state, then hidden.
		for (Entry<Class<? extends PaletteState>, PaletteState> entry : palettes.entrySet()) {
			if (entry.getKey().equals( nextState )) {
				// 切り替えようとしている状態の可視化
				findViewWithTag( entry.getKey() ).setVisibility( View.VISIBLE );
				// Reads the previous front before currentPalette is updated on the next line;
				// swapping the two lines would pass the target to itself.
				entry.getValue().onChangePalette( palettes.get( currentPalette ), true );
				currentPalette = nextState;
			} else {
				// 不要な状態の不可視化
				View v = findViewWithTag( entry.getKey() );
				if (v.getVisibility() == View.VISIBLE) {
					// Palettes that are already hidden are not notified again.
					entry.getValue().onChangePalette( palettes.get( nextState ), false );
					v.setVisibility( View.GONE );
				}
			}
		}
	}

	public boolean isWakingUpDecorationPanel() {
		return wakingUp;
	}

	/**
	 * Creates the palette's container, inflates the layout into it and brings it to the front;
	 * returns that container.
	 */
	private View addPalette(PaletteState palette) {
		Class<? extends PaletteState> clazz = palette.getClass();
		wakingUp = true;
		FrameLayout child = new FrameLayout( getContext() );
		// The tag is set before setLayout, because views are later found by class through
		// findViewWithTag.
		child.setTag( clazz );
		addView( child );
		// Stored before setLayout and showPalette, since showPalette iterates palettes and must
		// see the new entry.
		palettes.put( clazz, palette );
		palette.setLayout( this, child );
		showPalette( clazz );
		wakingUp = false;
		return child;
	}

	private void removePalette(PaletteState palette) {
		Class<? extends PaletteState> clazz = palette.getClass();
		// A state whose class is not cached is ignored.
		if (palettes.containsKey( clazz )) {
			View view = findViewWithTag( clazz );
			removeView( view );
			palettes.remove( clazz );
		}
	}

	private void applyListeners(PaletteState palette) {
		for (Entry<Class<? extends PaletteState>, PaletteState.OnTouchListener> entry : touchListeners.entrySet()) {
			// Only an exact class match takes a reserved listener; a subclass of the reserved
			// class gets none. Without a match the state keeps its own default listener.
			if (palette.getClass().equals( entry.getKey() )) {
				palette.setOnTouchListener( entry.getValue() );
			}
		}
		for (Entry<Class<? extends PaletteState>, PaletteState.OnClickListener> entry : clickListeners.entrySet()) {
			if (palette.getClass().equals( entry.getKey() )) {
				palette.setOnClickListener( entry.getValue() );
			}
		}
		for (Entry<Class<? extends PaletteState>, PaletteState.OnFocusChangeListener> entry : focusChangeListeners.entrySet()) {
			if (palette.getClass().equals( entry.getKey() )) {
				palette.setOnFocusChangeListener( entry.getValue() );
			}
		}
		for (Entry<Class<? extends PaletteState>, PaletteState.OnKeyListener> entry : keyListeners.entrySet()) {
			if (palette.getClass().equals( entry.getKey() )) {
				palette.setOnKeyListener( entry.getValue() );
			}
		}
		for (Entry<Class<? extends PaletteState>, PaletteState.OnLongClickListener> entry : longClickListeners.entrySet()) {
			if (palette.getClass().equals( entry.getKey() )) {
				palette.setOnLongClickListener( entry.getValue() );
			}
		}
		for (Entry<Class<? extends PaletteState>, PaletteState.OnChangePaletteListener> entry : changePaletteListeners.entrySet()) {
			if (palette.getClass().equals( entry.getKey() )) {
				palette.setOnChangePaletteListener( entry.getValue() );
			}
		}
	}

	/**
	 * パレット状態を切り替える。履歴に直前のパレットを保持し、 previousPalette で戻れる。
	 * @param palette クラス
	 * @return 成功したかどうか
	 */
	public boolean changePalette(Class<? extends PaletteState> palette) {
		// Java monitors are reentrant, so the locked methods can call each other, as close calls
		// reset.
		synchronized (lock) {
			return switchPalette( palette, true );
		}
	}

	/**
	 * パレット状態を切り替える。履歴に直前のパレットを保持し、 previousPalette で戻れる。
	 * @param palette 状態
	 */
	public void changePalette(PaletteState palette) {
		synchronized (lock) {
			switchPaletteState( palette, true );
		}
	}

	/**
	 * 一つ上の階層のパレットに戻る。
	 */
	public void previousPalette() {
		synchronized (lock) {
			// A popped class with no cached palette is discarded without a switch, e.g. the
			// initial class pushed when the root was first shown.
			if (1 <= paletteHistory.size()) {
				Class<? extends PaletteState> palette = paletteHistory.removeFirst();
				if (palette != null) {
					switchPalette( palette, false );
				}
			}
		}
	}

	/**
	 * 全てのパレットを閉じる。
	 */
	public void close() {
		synchronized (lock) {
			// Only a visible frame is hidden and reported to the closed listener.
			int v = getVisibility();

			Log.v( "PaletteView", "close(): visibility: " + v );
			if (v == View.VISIBLE) {
				setVisibility( View.GONE );
				PaletteState front = getFrontPaletteState();
				if (front != null) {
					// パレットを閉じた時のリスナを呼ぶ
					closedListener.onClosed( this, front );
				}
			}
			// Runs even when already hidden; with openRoot false, no palette remains, and
			// getFrontPaletteState returns null until reset(true) or changePalette adds one.
			reset( false );
		}
	}

	public boolean closeOrPreviousPalette() {
		synchronized (lock) {
			// Returns true when the frame was closed and false when it went back one step.
			if (isVisibleRootPalette()) {
				close();
				return true;
			} else {
				previousPalette();
				return false;
			}
		}
	}

	public void reset(boolean openRoot) {
		synchronized (lock) {
			Log.v( "PaletteView", "reset():" );
			// Removes every container and forgets all cached palettes and the history; reserved
			// listeners stay in place for later palettes.
			removeAllViews();
			palettes.clear();
			paletteHistory.clear();
			if (openRoot) {
				changePalette( rootState );
			}
		}
	}

	/**
	 * 最前面に表示されている状態を取得。
	 * @return 状態クラス
	 */
	public PaletteState getFrontPaletteState() {
		synchronized (lock) {
			return palettes.get( currentPalette );
		}
	}

	/** 最前面に表示されている状態を取得。指定したクラスと一致する場合のみ取得する。
	 * @param state 状態クラス
	 * @return 状態クラス
	 */
	public <T extends PaletteState> T getFrontPaletteState(Class<T> state) {
		synchronized (lock) {
			requireNonNull( "palette is null", state );
			PaletteState front = null;
			// Only an exact class match counts; otherwise, or when no palette of that class is
			// cached, the result is null.
			if (state.equals( currentPalette )) {
				front = getPaletteState( state );
			}
			return (T) front;
		}
	}

	/** View取得。内部的に findViewWithTag を呼んでいる。
	 */
	public View findViewById(Class<? extends PaletteState> palette, int i) {
		synchronized (lock) {
			if (palette == null) {
				throw new NullPointerException("palette is null");
			}
			// Searches only the container tagged with this class, so the same view id in different
			// palettes does not clash; null when that palette is not cached.
			ViewGroup group = (ViewGroup) findViewWithTag( palette );
			return (group == null) ? null : group.findViewById( i );
		}
	}

	/** 状態を指定して取得
	 * @param state 状態クラス
	 * @return 状態クラス
	 */
	public <T extends PaletteState> T getPaletteState(Class<T> state) {
		synchronized (lock) {
			return (T) palettes.get( state );
		}
	}

	/**
	 * 最上位のパレットが最前面に表示されているか
	 */
	public boolean isVisibleRootPalette() {
		synchronized (lock) {
			// True only when the root's class is the front class and is still cached, so false
			// after close until the root is shown again.
			return getFrontPaletteState( rootState.getClass() ) != null;
		}
	}

	// 有効性のチェック
	private static void requireNonNull(String message, Object obj) {
		if ( obj == null ) {
			throw new NullPointerException( message );
		}
	}

	// KeyEventの変換メソッド
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean ret = true;

		KeyEventWrapper ev = new KeyEventWrapper(event);

		// Wrapper key code 5 on its down action goes back one step, or closes at the root, and is
		// consumed here; its up action falls through to normal dispatch below.
		if(ev.getKeyCode() == 5 && ev.isDownAction()) {
			closeOrPreviousPalette();
		} else if (ev.getKeyCode() == 7) {
			close();
			ret = super.dispatchKeyEvent( event );
		} else if (ev.getKeyCode() == 103
				|| ev.getKeyCode() == 104
				|| ev.getKeyCode() == 101
				|| ev.getKeyCode() == 102
				|| ev.getKeyCode() == 1
				|| ev.getKeyCode() == 2) {
			// These wrapper key codes always go to normal dispatch, even with a modifier held.
			ret = super.dispatchKeyEvent( event );
		} else if (ev.isModifierPressed() && ev.isDownAction()) {
			// 修飾キーが押されたときは画面を消す
			close();
		} else {
			ret = super.dispatchKeyEvent( event );
		}
		return ret;
	}

	/**
	 * 起動時のフォーカス処理
	 */
	public void requestFocusOnInit() {
		// A LayoutState root focuses its neutral view, which does nothing when it has none; any
		// other root asks for focus moving up.
		if (rootState instanceof LayoutState) {
			LayoutState state = (LayoutState) rootState;
			state.focusNeutrally();
		} else {
			requestFocus( View.FOCUS_UP );
		}
	}


	//--------------------------------------
	// Builder クラス
	//--------------------------------------

	/**
	 * PaletteViewを構成するためのビルダクラス
	 */
	public static class Builder {
		private final PaletteState                                   palette;
		private final Context                                        context;

		// リスナ群
		private final Map<Class<? extends PaletteState>, PaletteState.OnClickListener>         clickListeners;
		private final Map<Class<? extends PaletteState>, PaletteState.OnFocusChangeListener>   focusChangeListeners;
		private final Map<Class<? extends PaletteState>, PaletteState.OnKeyListener>           keyListeners;
		private final Map<Class<? extends PaletteState>, PaletteState.OnLongClickListener>     longClickListeners;
		private final Map<Class<? extends PaletteState>, PaletteState.OnTouchListener>         touchListeners;
		private final Map<Class<? extends PaletteState>, PaletteState.OnChangePaletteListener> changePaletteListeners;

		private OnClosedPaletteListener                     closedListener = new BuilderDefaultClosedListener(this);

		// フラグ
		private boolean                                     built = false;

		/**
		 * The root is checked here, before any view exists; a null or illegal root throws.
		 */
		public Builder(Context context, PaletteState palette) {
			if (palette == null) {
				throw new NullPointerException( "palette is null" );
			}
			if (palette.isIllegal()) {
				throw new IllegalArgumentException( palette.getClass().getName() + " is illegal" );
			}

			this.palette = palette;
			this.context = context;

			clickListeners = new HashMap<Class<? extends PaletteState>, PaletteState.OnClickListener>();
			focusChangeListeners = new HashMap<Class<? extends PaletteState>, PaletteState.OnFocusChangeListener>();
			keyListeners = new HashMap<Class<? extends PaletteState>, PaletteState.OnKeyListener>();
			longClickListeners = new HashMap<Class<? extends PaletteState>, PaletteState.OnLongClickListener>();
			touchListeners = new HashMap<Class<? extends PaletteState>, PaletteState.OnTouchListener>();
			changePaletteListeners = new HashMap<Class<? extends PaletteState>, PaletteState.OnChangePaletteListener>();
		}


		/**
		 * 要素に適用するリスナーを事前に指定しておく。その後生成するパレットの全てのフラグメント要素に適用される。
		 */
		public Builder reserveListener(Class<? extends PaletteState> state, PaletteState.OnClickListener listener) {
			assertNotBuilt();
			requireNonNull( "listener is null", listener );
			// A second listener of the same kind for the same class replaces the first.
			clickListeners.put( state, listener );
			return this;
		}
		public Builder reserveListener(Class<? extends PaletteState> state, PaletteState.OnFocusChangeListener listener) {
			assertNotBuilt();
			requireNonNull( "listener is null", listener );
			focusChangeListeners.put( state, listener );
			return this;
		}
		public Builder reserveListener(Class<? extends PaletteState> state, PaletteState.OnKeyListener listener) {
			assertNotBuilt();
			requireNonNull( "listener is null", listener );
			keyListeners.put( state, listener );
			return this;
		}
		public Builder reserveListener(Class<? extends PaletteState> state, PaletteState.OnLongClickListener listener) {
			assertNotBuilt();
			requireNonNull( "listener is null", listener );
			longClickListeners.put( state, listener );
			return this;
		}
		public Builder reserveListener(Class<? extends PaletteState> state, PaletteState.OnTouchListener listener) {
			assertNotBuilt();
			requireNonNull( "listener is null", listener );
			touchListeners.put( state, listener );
			return this;
		}
		public Builder reserveListener(Class<? extends PaletteState> state, PaletteState.OnChangePaletteListener listener) {
			assertNotBuilt();
			requireNonNull( "listener is null", listener );
			changePaletteListeners.put( state, listener );
			return this;
		}
		public Builder reserveListener(OnClosedPaletteListener listener) {
			assertNotBuilt();
			requireNonNull( "listener is null", listener );
			closedListener = listener;
			return this;
		}

		/**
		 * The collected maps are assigned to the new view, and the closed listener replaces the
		 * view's default one.
		 */
		public PaletteView create() {
			assertNotBuilt();
			built = true;

			PaletteView palettes = new PaletteView(context, palette);
			palettes.clickListeners = clickListeners;
			palettes.focusChangeListeners = focusChangeListeners;
			palettes.keyListeners = keyListeners;
			palettes.longClickListeners = longClickListeners;
			palettes.touchListeners = touchListeners;
			palettes.changePaletteListeners = changePaletteListeners;
			palettes.closedListener = closedListener;

			// Inflates and shows the root at once through changePalette, so the returned view
			// already holds the root palette.
			palettes.showRootPalette();

			return palettes;
		}

		private void assertNotBuilt() {
			if (built) {
			}
		}
	}

	// 閉じたときの既定のリスナー: 何もしない
	private static class PaletteViewDefaultClosedListener implements OnClosedPaletteListener {
		PaletteViewDefaultClosedListener(PaletteView view) {}
		public void onClosed(PaletteView palette, PaletteState state) {}
	}
	private static class BuilderDefaultClosedListener implements OnClosedPaletteListener {
		BuilderDefaultClosedListener(Builder builder) {}
		public void onClosed(PaletteView palette, PaletteState state) {}
	}
}
