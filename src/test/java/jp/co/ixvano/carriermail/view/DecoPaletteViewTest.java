package jp.co.ixvano.carriermail.view;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.ColorDrawable;
import android.view.View;

import jp.co.ixvano.carriermail.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DecoPaletteViewTest {

    /** A color picked in the front color palette reaches the listener as the color its item shows. */
    @Test
    public void pickedColorReachesTheListener() {
        DecoPaletteView palette = new DecoPaletteView(RuntimeEnvironment.getApplication());
        final int[] heard = new int[2];
        palette.setEffectListener(new DecoPaletteView.PaletteListener() {
            public void onItemSelected(View view, int flags, int value) {
                if (view != null) {
                    heard[0] = flags;
                    heard[1] = value;
                }
            }
        });
        palette.findViewById(R.id.jp_belsabex_android_mua_front_color_view).performClick();
        View item = palette.findViewById(R.id.cm_layout_deco_palette_color_6);
        item.performClick();
        assertEquals(1, heard[0]);
        assertEquals(((ColorDrawable) item.getBackground()).getColor(), heard[1]);
    }
}
