/*
 * Base for palette states built from one layout resource. The constructor resolves the layout, and
 * an optional view to focus first, by resource name. setLayout inflates the layout into the
 * container PaletteView supplies, then a recursive walk attaches wrapper listeners to each leaf
 * view whose resource entry name appears in getViewNames. Each wrapper calls the externally set
 * PaletteState listener first, and calls the matching protected onViewXxx hook only when that
 * listener returns false, so subclasses give defaults that callers can override. PaletteView calls
 * onChangePalette on each switch, which reports the change, sets the edge focus links and, when
 * waking, moves focus to the neutral view.
 */
package jp.belsabex.android.mua.compat.view.palette;

import android.content.Context;
import android.content.res.Resources;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

import jp.belsabex.android.internal.mua.log.Log;
import jp.belsabex.android.mua.compat.view.FeatureFlags;
import jp.belsabex.android.mua.compat.view.keyevent.KeyEventWrapper;

//--------------------------------------
// LayoutState クラス
//--------------------------------------

/**
 * PaletteState クラスの簡単な実装です。
 * 要素が列挙された配列を返す getViewNames() を実装するだけで済みます。
 * 後は各要素にリスナーを設定します。
 */
public abstract class LayoutState implements PaletteState {
	private Context				context = null;
	/**
	 * Set by setLayout and null before it, so getPaletteView, getViewList, getFooterView and
	 * updateFocusLinks all need setLayout to have run first.
	 */
	private PaletteView			paletteView = null;

	// リスナー(各々に対して、PaletteState.setXxxListener()で設定されたリスナーを伝搬します)
	private PaletteState.OnClickListener				clickListener = new DefaultClickListener(this);
	private PaletteState.OnFocusChangeListener			focusChangeListener = new DefaultFocusChangeListener(this);
	private PaletteState.OnKeyListener					keyListener = new DefaultKeyListener(this);
	private PaletteState.OnLongClickListener			longClickListener = new DefaultLongClickListener(this);
	private PaletteState.OnTouchListener				touchListener = new DefaultTouchListener(this);
	private PaletteState.OnChangePaletteListener		changePaletteListener = new DefaultChangePaletteListener(this);

	/**
	 * Resolved once in the constructor; 0 (LAYOUT_NON_ID) when the package has no layout of that
	 * name, which makes isIllegal true and setLayout inflate nothing.
	 */
	private final int			layoutId;
	/**
	 * Id of the view focusNeutrally focuses; 0 means none, either because no name was given or
	 * because getIdentifier found no id with that name.
	 */
	private final int			neutralFocusId;
	public static final String	HEADER_VIEW_ID = "jp_belsabex_android_mua_header_view";
	public static final String	FOOTER_VIEW_ID = "jp_belsabex_android_mua_footer_view";

	// コンストラクタ
	public LayoutState(Context context, String layoutName) {
		this( context, layoutName, null );
	}
	/**
	 * context must be assigned before getViewId runs, because getViewId reads it through
	 * getContext.
	 */
	public LayoutState(Context context, String layoutName, String neutralFocusName) {
		Resources resources = context.getResources();
		this.context = context;
		layoutId = resources.getIdentifier( layoutName, "layout", context.getPackageName() );
		neutralFocusId = (neutralFocusName == null ? 0 : getViewId( neutralFocusName ));
	}

	// 以下、イベントハンドラ

	@Override
	public final void setOnClickListener(PaletteState.OnClickListener listener) {
		requireNonNull( "listener is null", listener );
		// The wrappers made in bindListeners read these fields on every event, so a listener set
		// after setLayout still applies to views already bound.
		this.clickListener = listener;
	}

	@Override
	public final void setOnFocusChangeListener(PaletteState.OnFocusChangeListener listener) {
		requireNonNull( "listener is null", listener );
		this.focusChangeListener = listener;
	}

	@Override
	public final void setOnKeyListener(PaletteState.OnKeyListener listener) {
		requireNonNull( "listener is null", listener );
		this.keyListener = listener;
	}

	@Override
	public final void setOnLongClickListener(PaletteState.OnLongClickListener listener) {
		requireNonNull( "listener is null", listener );
		this.longClickListener = listener;
	}

	@Override
	public final void setOnTouchListener(PaletteState.OnTouchListener listener) {
		requireNonNull( "listener is null", listener );
		this.touchListener = listener;
	}

	@Override
	public final void setOnChangePaletteListener(PaletteState.OnChangePaletteListener listener) {
		requireNonNull( "listener is null", listener );
		this.changePaletteListener = listener;
	}

	// null チェック
	private static void requireNonNull(String message, Object obj) {
		if ( obj == null ) {
			throw new NullPointerException( message );
		}
	}

	/* 各 View にリスナーを設定した後に呼ばれる */
	protected void onViewBound(View view, CharSequence viewName) {}

	/* 設定されたリスナーが処理しなかったときの既定の動作 */
	protected void onViewClick(PaletteView paletteView, View view, CharSequence viewName) {}
	protected boolean onViewKey(PaletteView paletteView, View view, int keyCode, KeyEventWrapper event, CharSequence viewName) { return false; }
	protected boolean onViewLongClick(PaletteView paletteView, View view, CharSequence viewName) { return false; }
	/**
	 * With focusableInTouchMode, Android gives focus on the first tap instead of clicking, so on
	 * ACTION_UP over an enabled Button this clicks directly and consumes the event.
	 */
	protected boolean onViewTouch(PaletteView paletteView, View view, MotionEvent event, CharSequence viewName) {

		boolean consumed = false;
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if ( view.isEnabled()
			  && view.isFocusableInTouchMode()
			  && (view instanceof Button) ) {
				Log.d( "PaletteView",
						getClass().getSimpleName() + "#onTouch( "
						+ paletteView + ", "
						+ view + ", "
						+ event.getAction() + ", "
						+ viewName + " ): performClick()" );
				// Consuming the UP keeps the view's own onTouchEvent from seeing it, so the
				// pressed state set on ACTION_DOWN must be cleared here and the view redrawn.
				view.setPressed( false );
				view.setSelected( false );
				view.invalidate();
				view.performClick();
				consumed = true;
			}
		}
		return consumed;
	}

	protected void onViewFocusChange(PaletteView paletteView, View view, boolean hasFocus, CharSequence viewName) {}

	// ボタンレイアウト状態の識別子の取得
	public final int getLayoutId() {
		return layoutId;
	}

	protected abstract CharSequence[] getViewNames();

	// レイアウトの有効無効
	public boolean isIllegal() {
		return layoutId == LAYOUT_NON_ID;
	}

	// パレット状態の切り替え時
	public void onChangePalette(PaletteState nextPalette, boolean wakingUp) {
		// The listener's boolean result is ignored; it always runs before the focus-link and
		// neutral-focus steps.
		changePaletteListener.onChangePalette( getPaletteView(), nextPalette, wakingUp );
		// Focus links are not updated when FeatureFlags.getDeviceType() returns 373 or when this
		// state is an instance of Color.
		if (FeatureFlags.getDeviceType() != 373
		 && !(this instanceof Color)) {
			updateFocusLinks();
		}
		// wakingUp is true only for the state PaletteView is bringing to the front, so a state
		// being hidden does not take focus.
		if (wakingUp) {
			focusNeutrally();
		}
	}

	public void focusNeutrally() {
		// Looks only inside this state's own container, found by its class tag; no neutral id or
		// no such view leaves focus where it is.
		if (neutralFocusId != 0) {
			View neutralView = getPaletteView().findViewById( getClass(), neutralFocusId );
			if (neutralView != null) {
				neutralView.requestFocus();
			}
		}
	}

	// 以下、ボタン制御

	@Override
	public final boolean equals(Object o) {
		// Any two instances of the same concrete class are equal, matching PaletteView, which keys
		// palettes by class; hashCode below hashes the class to stay consistent.
		return o != null && getClass().equals( o.getClass() );
	}

	@Override
	public int hashCode() {
		return getClass().hashCode();
	}

	protected Context getContext() {
		return context;
	}

	protected PaletteView getPaletteView() {
		return paletteView;
	}

	@Override
	public final void setLayout(PaletteView paletteView, ViewGroup attachView) {
		// Stored before inflating so that onViewBound overrides and the bound wrappers can already
		// reach the PaletteView.
		this.paletteView = paletteView;
		if (!isIllegal()) {
			// With a non-null root, View.inflate adds the inflated views to attachView, so
			// setUpChildren then walks the whole container.
			View.inflate( getContext(), layoutId, attachView );
			setUpChildren( attachView );
		}
	}

	// view の中に属する全ての View を配置する
	protected void setUpChildren(ViewGroup view) {
		int nChildren = view.getChildCount();
		for (int i = 0; i < nChildren; i++) {
			View child = view.getChildAt( i );
			// Only leaves and empty groups are bound; a ViewGroup that has children never gets
			// listeners itself, even if its name is listed.
			if ( child instanceof ViewGroup
			  && (((ViewGroup) child).getChildCount() > 0) ) {
				// 子グループがある場合は再帰
				setUpChildren( (ViewGroup) child );
			} else {
				// View が見つかったら getViewNames() の要素と同じ名前の View か否か判定する
				bindListeners( child );
			}
		}
	}

	// view が, このレイアウトの要素の内のどれかと同じ名前の View か否か判定し、リスナーを設定する。
	private void bindListeners(final View view) {
		// Names are tried in getViewNames order, and the break below stops at the first match, so
		// a view gets one set of wrappers.
		for (final CharSequence viewName : getViewNames()) {
			int id = view.getId();
			// -1 is View.NO_ID; views without an id cannot be matched by name and are left
			// unbound.
			if (id != -1) {
				String ent = getContext().getResources().getResourceEntryName( id );
				if (matchesViewName( viewName, ent )) {
					// リスナーを設定
					view.setOnClickListener( new android.view.View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// The external listener decides first; the state's own default runs
							// only when that listener returns false.
							if (!clickListener.onClick( paletteView, view, viewName )) {
								onViewClick( paletteView, view, viewName );
							}
						}
					} );
					view.setOnKeyListener( new android.view.View.OnKeyListener() {
						@Override
						public boolean onKey(View view, int keyCode, android.view.KeyEvent event) {
							KeyEventWrapper keyEvent = new KeyEventWrapper( event );
							return keyListener.onKey( paletteView, view, keyEvent.getKeyCode(), keyEvent, viewName )
								|| onViewKey( paletteView, view, keyEvent.getKeyCode(), keyEvent, viewName );
						}
					} );
					view.setOnFocusChangeListener( new android.view.View.OnFocusChangeListener() {
						@Override
						public void onFocusChange(View view, boolean hasFocus) {
							if (!focusChangeListener.onFocusChange( paletteView, view, hasFocus, viewName )) {
								onViewFocusChange( paletteView, view, hasFocus, viewName );
							}
						}
					} );
					view.setOnLongClickListener( new android.view.View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View view) {
							return longClickListener.onLongClick( paletteView, view, viewName )
								|| onViewLongClick( paletteView, view, viewName );
						}
					} );
					view.setOnTouchListener( new android.view.View.OnTouchListener() {
						@Override
						public boolean onTouch(View view, android.view.MotionEvent event) {
							return touchListener.onTouch( paletteView, view, event, viewName )
								|| onViewTouch( paletteView, view, event, viewName );
						}
					} );
					// Receives the resource entry name, which differs from the matched viewName
					// only when matchesViewName is overridden.
					onViewBound( view, ent );
					break;
				}
			}
		}
	}

	// レイアウトに属する View が、このレイアウトの要素名と一致しているかチェック
	protected boolean matchesViewName(CharSequence viewName, CharSequence entryName) {
		// With String names this is an exact, case-sensitive match; a CharSequence whose equals
		// compares identity, such as StringBuilder, never matches an entry name.
		return viewName.equals( entryName );
	}

	protected View getFooterView() {
		return getPaletteView().findViewById( getClass(), getViewId( FOOTER_VIEW_ID ) );
	}

	protected final int getViewId(CharSequence viewName) {
		// layout.xml にある id を名前で検索
		int bundledId = getContext().getResources().getIdentifier(
				String.valueOf( viewName ), "id", getContext().getPackageName() );
		// 0 when the package has no id resource with this name.
		return bundledId;
	}

	public List<View> getViewList() {
		List<View> views = new ArrayList<View>();
		for (final CharSequence viewName : getViewNames()) {
			// The result follows getViewNames order; names without a view in this state's
			// container are skipped, so the list can be shorter or empty.
			View view = getPaletteView().findViewById( getClass(), getViewId( viewName ) );
			if (view != null) {
				views.add( view );
			}
		}
		return views;
	}

	/**
	 * Makes the first usable element keep focus on a left move and the last keep it on a right
	 * move. Usable means found, enabled and focusable. Example: for names a, b, c with a disabled,
	 * b gets nextFocusLeft to itself and c gets nextFocusRight to itself. Both scans stop at the
	 * first null name.
	 */
	private void updateFocusLinks() {
		CharSequence[] viewNames = getViewNames();
		if (viewNames == null) return;
		int count = viewNames.length;
		if (count <= 0) return;

		Class pClass = getClass();
		int first = 0;
		for (; first < count && viewNames[first] != null; first++) {
			int id = getViewId( viewNames[first] );
			View view = paletteView.findViewById( pClass, id );
			if (view != null && view.isEnabled() && view.isFocusable()) {
				view.setNextFocusLeftId( id );
				break;
			}
		}
		// Scanning down only to first means that when one element alone is usable it gets both
		// self-links; when none is, neither loop changes anything.
		for (int last = count - 1;  last >= first && viewNames[last] != null; last--) {
			int id = getViewId( viewNames[last] );
			View view = paletteView.findViewById( pClass, id );
			if (view != null && view.isEnabled() && view.isFocusable()) {
				view.setNextFocusRightId( id );
				break;
			}
		}
	}

	// 既定のリスナー: どれも処理済みとせず、LayoutState 自身の既定動作に任せる
	private static class DefaultClickListener implements PaletteState.OnClickListener {
		DefaultClickListener(LayoutState state) {}
		public boolean onClick(PaletteView paletteView, View view, CharSequence id) { return false; }
	}
	private static class DefaultFocusChangeListener implements PaletteState.OnFocusChangeListener {
		DefaultFocusChangeListener(LayoutState state) {}
		public boolean onFocusChange(PaletteView paletteView, View view, boolean hasFocus, CharSequence id) { return false; }
	}
	private static class DefaultKeyListener implements PaletteState.OnKeyListener {
		DefaultKeyListener(LayoutState state) {}
		public boolean onKey(PaletteView paletteView, View view, int keyCode, KeyEventWrapper event, CharSequence id) { return false; }
	}
	private static class DefaultLongClickListener implements PaletteState.OnLongClickListener {
		DefaultLongClickListener(LayoutState state) {}
		public boolean onLongClick(PaletteView paletteView, View view, CharSequence id) { return false; }
	}
	private static class DefaultTouchListener implements PaletteState.OnTouchListener {
		DefaultTouchListener(LayoutState state) {}
		public boolean onTouch(PaletteView paletteView, View view, MotionEvent event, CharSequence id) { return false; }
	}
	private static class DefaultChangePaletteListener implements PaletteState.OnChangePaletteListener {
		DefaultChangePaletteListener(LayoutState state) {}
		public boolean onChangePalette(PaletteView paletteView, PaletteState nextPalette, boolean wakingUp) { return false; }
	}
}
