/*
 * Text-colour page reusing Color with its own layout name; any click goes back to the message
 * palette, creating a new Message page only when changePalette with the class returns false.
 */
package jp.belsabex.android.mua.compat.view.palette;

import android.content.Context;
import android.view.View;

public class TextColor extends Color {
  public TextColor(Context context) {
    super(context, "jp_belsabex_android_mua_color_text");
  }
  @Override
  protected void onViewClick(PaletteView view, View v, CharSequence viewId) {
    // メッセージパレットが既にスタックにある場合は、そのパレットまで戻りしているだけ
    if (!view.changePalette(Message.class)) {
      // 色変更後にメッセージパレットに遷移
      view.changePalette(new Message(getContext()));
    }
  }
}
