/*
 * Drives the palette page built from the named layout, which offers an undo-history view and a
 * remove-decoration view. The constructor keeps only those view IDs that exist as id resources in
 * the app package, and getViewNames hands that filtered list to the parent class. While one of the
 * two views has focus, its hint string is looked up by resource name and shown in the footer
 * TextView; losing focus clears it. Clicking either view closes the palette before the parent
 * class handles the click.
 */
package jp.belsabex.android.mua.compat.view.palette;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import jp.belsabex.android.internal.mua.log.Log;

public class Previous extends LayoutState {
  public static final String LAYOUT_NAME = "jp_belsabex_android_mua_previous";

  // レイアウト内View ID
  public static final String PREVIOUS_VIEW_HEADER =
      "jp_belsabex_android_mua_previous_header";
  public static final String UNDO_VIEW_ID =
      "jp_belsabex_android_mua_previous_undo_view";
  public static final String REMOVE_DEC_VIEW_ID =
      "jp_belsabex_android_mua_previous_remove_deco_view";
  /**
   * This order sets the order of the IDs the constructor keeps and getViewNames later returns.
   */
  private static final String[] VIEW_IDS = {
      UNDO_VIEW_ID, REMOVE_DEC_VIEW_ID };

  // レイアウト内のViewにフォーカス時に表示する文字列リソースID
  public static final String UNDO_VIEW_FOCUS =
      "jp_belsabex_android_mua_previous_undo_view_focus";
  public static final String REMOVE_DEC_VIEW_FOCUS =
      "jp_belsabex_android_mua_previous_remove_deco_view_focus";


  /** Log用タグ */
  private static final String TAG = Previous.class.getName();


  // レイアウトに存在するView IDリスト
  private final String[] availableViewIds;

  /**
   * Each ID is checked with getIdentifier, which gives 0 when no resource of that name and type
   * exists. Such IDs are logged and dropped, so a layout that lacks the remove-decoration view
   * yields a one-element list.
   */
  public Previous(Context context) {
    super(context, LAYOUT_NAME, PREVIOUS_VIEW_HEADER);

    String[] viewIds = VIEW_IDS;
    ArrayList<String> availableViewList = new ArrayList<String>();
    Resources resources = context.getResources();
    for (String viewId : viewIds) {
      // IDの存在チェック
      if (resources.getIdentifier(viewId, "id", context.getPackageName()) != 0) {
        availableViewList.add(viewId);
      } else {
        Log.e(TAG, viewId + " not found.");
      }
    }

    availableViewIds = availableViewList.toArray(new String[0]);
  }

  /**
   * 文字列リソースIDを元にリソースの文字列を取得
   *
   * 存在しない場合は空文字を返却します。
   *
   * @param id 文字列リソースID
   * @return リソース内に存在する場合はその文字列、存在しない場合は空文字
   */
  private CharSequence resolveString(CharSequence id) {
    Resources resources = getContext().getResources();
    int stringId = resources.getIdentifier(
        String.valueOf(id), "string", getContext().getPackageName());
    // A missing string resource gives an empty hint instead of reaching getString with an id of 0.
    if (stringId == 0) {
      return "";
    }
    return resources.getString(stringId);
  }
  @Override
  protected void onViewFocusChange(PaletteView view, View v, boolean hasFocus,
      CharSequence viewId) {
    View fv = getFooterView();
    if (fv != null && fv instanceof TextView) {
      TextView tv = (TextView)fv;
      // Focus on any view other than the two known IDs leaves the footer text as it was.
      if (hasFocus) {
        if (UNDO_VIEW_ID.equals(viewId)) {
          tv.setText(resolveString(UNDO_VIEW_FOCUS));
        } else if (REMOVE_DEC_VIEW_ID.equals(viewId)) {
          tv.setText(resolveString(REMOVE_DEC_VIEW_FOCUS));
        }
      } else {
        tv.setText("");
      }
    }
  }

  @Override
  protected CharSequence[] getViewNames() {
    // A fresh array is returned, so callers writing into it leave the filtered list unchanged.
    CharSequence[] result = new CharSequence[this.availableViewIds.length];
    System.arraycopy(
        this.availableViewIds, 0, result, 0, this.availableViewIds.length);
    return result;
  }

  /**
   * 履歴から戻るViewを取得します。
   *
   * @return 履歴から戻るView
   */
  public View getUndoView() {
    return getPaletteView().findViewById(
        Previous.class, getViewId(UNDO_VIEW_ID));
  }

  /**
   * 装飾削除Viewを取得します。
   *
   * @return 装飾削除View
   */
  public View getRemoveDecorationView() {
    return getPaletteView().findViewById(
        Previous.class, getViewId(REMOVE_DEC_VIEW_ID));
  }

  @Override
  protected void onViewClick(PaletteView view, View v, CharSequence viewId) {
    if (UNDO_VIEW_ID.equals(viewId)
        || REMOVE_DEC_VIEW_ID.equals(viewId)) {
      view.close();
    }
    super.onViewClick(view, v, viewId);
  }
}
