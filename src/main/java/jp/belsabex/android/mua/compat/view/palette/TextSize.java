/*
 * Drives the palette page that offers small, medium and large text-size views. The constructor
 * keeps only the view IDs found as id resources in the app package, and getViewNames gives the
 * parent class that filtered list. While a size view has focus, its hint string is looked up by
 * resource name and shown in the footer TextView, and it is cleared again when focus is lost.
 * Every click is first handled by the parent class and then moves to the message palette.
 * changePalette with the class is tried first, and a new Message page is created only when that
 * returns false.
 */
package jp.belsabex.android.mua.compat.view.palette;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import jp.belsabex.android.internal.mua.log.Log;

public class TextSize extends LayoutState {
  public static final String LAYOUT_NAME = "jp_belsabex_android_mua_text_size";

  // レイアウト内View ID
  public static final String TEXT_SIZE_VIEW_HEADER =
      "jp_belsabex_android_mua_text_size_header";
  public static final String SMALL_VIEW_ID =
      "jp_belsabex_android_mua_text_size_small_view";
  public static final String MEDIUM_VIEW_ID =
      "jp_belsabex_android_mua_text_size_medium_view";
  public static final String LARGE_VIEW_ID =
      "jp_belsabex_android_mua_text_size_large_view";
  /**
   * This order sets the order of the kept IDs and so the order of getViewNames.
   */
  private static final String[] SIZE_VIEW_IDS = {
      SMALL_VIEW_ID, MEDIUM_VIEW_ID, LARGE_VIEW_ID };

  // レイアウト内のViewにフォーカス時に表示する文字列リソースID
  public static final String SMALL_VIEW_FOCUS =
      "jp_belsabex_android_mua_text_size_small_view_focus";
  public static final String MEDIUM_VIEW_FOCUS =
      "jp_belsabex_android_mua_text_size_medium_view_focus";
  public static final String LARGE_VIEW_FOCUS =
      "jp_belsabex_android_mua_text_size_large_view_focus";


  /** Log用タグ */
  private static final String TAG = TextSize.class.getName();

  // レイアウトに存在するView IDリスト
  private final String[] availableViewIds;

  /**
   * IDs whose getIdentifier lookup returns 0 are logged and left out. For example, a layout that
   * defines only the small and large views yields two names.
   */
  public TextSize(Context context) {
    super(context, LAYOUT_NAME, TEXT_SIZE_VIEW_HEADER);

    String[] viewIds = SIZE_VIEW_IDS;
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
    // An unknown string name yields an empty hint instead of calling getString with an id of 0.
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
      // Focus on any view besides the three size IDs leaves the footer text unchanged.
      if (hasFocus) {
        if (SMALL_VIEW_ID.equals(viewId)) {
          tv.setText(resolveString(SMALL_VIEW_FOCUS));
        } else if (MEDIUM_VIEW_ID.equals(viewId)) {
          tv.setText(resolveString(MEDIUM_VIEW_FOCUS));
        } else if (LARGE_VIEW_ID.equals(viewId)) {
          tv.setText(resolveString(LARGE_VIEW_FOCUS));
        }
      } else {
        tv.setText("");
      }
    }
  }

  @Override
  protected CharSequence[] getViewNames() {
    // A fresh array is returned, so the kept list cannot be altered through it.
    CharSequence[] result = new CharSequence[this.availableViewIds.length];
    System.arraycopy(
        this.availableViewIds, 0, result, 0, this.availableViewIds.length);
    return result;
  }
  @Override
  protected void onViewClick(PaletteView view, View v, CharSequence viewId) {
    // The parent handler runs first, and the palette switch follows for every viewId, not only for
    // the three size views.
    super.onViewClick(view, v, viewId);

    // メッセージパレットが既にスタックにある場合は、そのパレットまで戻りしているだけ
    if (!view.changePalette(Message.class)) {
      // サイズ変更後にメッセージパレットに遷移
      view.changePalette(new Message(getContext()));
    }
  }

  /**
   * 文字サイズ小Viewを取得します。
   *
   * @return 文字サイズ小View
   */
  public View getTextSizeSmallView() {
    return getPaletteView().findViewById(
        TextSize.class, getViewId(SMALL_VIEW_ID));
  }

  /**
   * 文字サイズ中Viewを取得します。
   *
   * @return 文字サイズ中View
   */
  public View getTextSizeMidleView() {
    return getPaletteView().findViewById(
        TextSize.class, getViewId(MEDIUM_VIEW_ID));
  }

  /**
   * 文字サイズ大Viewを取得します。
   *
   * @return 文字サイズ大View
   */
  public View getTextSizeBigView() {
    return getPaletteView().findViewById(
        TextSize.class, getViewId(LARGE_VIEW_ID));
  }
}
