package jp.belsabex.android.mua.compat.view.palette;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PaletteViewTest {

    private static int id(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    @Test
    public void choosingATextSizeGoesFromTheFrontPaletteToTheSizeItem() {
        Context context = RuntimeEnvironment.getApplication();
        final List<String> chosen = new ArrayList<String>();
        PaletteView palette = new PaletteView.Builder(context, new Front(context))
                .reserveListener(TextSize.class, new PaletteState.OnClickListener() {
                    @Override
                    public boolean onClick(PaletteView paletteView, View view, CharSequence id) {
                        chosen.add(id.toString());
                        return true;
                    }
                }).create();

        assertTrue(palette.getFrontPaletteState() instanceof Front);
        palette.findViewById(Front.class, id(context, Front.SIZE_VIEW_ID)).performClick();
        assertTrue(palette.getFrontPaletteState() instanceof TextSize);
        palette.findViewById(TextSize.class, id(context, "jp_belsabex_android_mua_text_size_large_view")).performClick();
        assertEquals("[jp_belsabex_android_mua_text_size_large_view]", chosen.toString());
    }

    @Test
    public void theTextColourPaletteGivesEachCellItsOpaqueColour() {
        Context context = RuntimeEnvironment.getApplication();
        PaletteView palette = new PaletteView.Builder(context, new Front(context)).create();

        palette.findViewById(Front.class, id(context, Front.COLOR_VIEW_ID)).performClick();
        TextColor colours = palette.getFrontPaletteState(TextColor.class);
        assertEquals(0xFF808080, colours.getColor("jp_belsabex_android_mua_color_text_1_2"));
    }
}
