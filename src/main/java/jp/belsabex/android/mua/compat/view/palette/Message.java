/*
 * Palette state whose layout holds one message view. The constructor keeps only the element names
 * whose id resource exists, logging the rest, and getViewNames hands that filtered list to
 * LayoutState's binding. When the state comes to the front, focus moves to the message view before
 * the base switch handling runs.
 */
package jp.belsabex.android.mua.compat.view.palette;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import java.util.ArrayList;

import jp.belsabex.android.internal.mua.log.Log;

//--------------------------------------
// Message クラス
//--------------------------------------

/**
 * メッセージを表示するパレットです。
 */
public class Message extends LayoutState {
	// 呼び出すレイアウトファイル名
	public static final String LAYOUT_NAME           = "jp_belsabex_android_mua_message";
	// レイアウトに配置されている要素のID
	public static final String MESSAGE_VIEW_ID       = "jp_belsabex_android_mua_message_message_view";

	// レイアウトが持つ要素のIDリスト
	private static final String[] viewIds = { MESSAGE_VIEW_ID };

	private static final String TAG = Message.class.getName();

	// 無効ではないViewの名前の配列
	private final String[] validViewIds;

	public Message(Context context) {
		super( context, LAYOUT_NAME );
		ArrayList<String> validList = new ArrayList<String>();
		Resources resources = context.getResources();
		for (String vid : viewIds) {
			// getIdentifier returns 0 for a missing id; such names are logged and dropped, so a
			// layout lacking the view leaves getViewNames empty and binds nothing.
			if (resources.getIdentifier( vid, "id", context.getPackageName() ) != 0) {
				validList.add( vid );
			} else {
				Log.e( TAG, vid + " not found." );
			}
		}
		validViewIds = validList.toArray( new String[0] );
	}

	public View getMessageView() {
		return getPaletteView().findViewById( Message.class, getViewId( MESSAGE_VIEW_ID ) );
	}

	@Override
	protected CharSequence[] getViewNames() {
		// A fresh copy on each call, so callers cannot change validViewIds through the returned
		// array.
		CharSequence[] ids = new CharSequence[ validViewIds.length ];
		System.arraycopy( validViewIds, 0, ids, 0, validViewIds.length );
		return ids;
	}

	@Override
	public void onChangePalette(PaletteState nextPalette, boolean wakingUp) {
		View messageView = getMessageView();
		if (wakingUp && (messageView != null)) {
			// requestFocusFromTouch leaves touch mode before focusing; this state is built without
			// a neutral view, so super's focusNeutrally does not move focus afterwards.
			messageView.requestFocusFromTouch();
		}
		super.onChangePalette( nextPalette, wakingUp );
	}
}
