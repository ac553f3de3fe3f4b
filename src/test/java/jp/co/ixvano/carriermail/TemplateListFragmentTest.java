package jp.co.ixvano.carriermail;

import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** The template list's grid (job 5): each cell shows its template's thumbnail. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // a missing file decodes to nothing
public class TemplateListFragmentTest {

    /** A cell that showed the wrong-thumbnail picture is reused while scrolling: the picture stays usable. */
    @Test
    public void aCellThatShowedTheWrongThumbnailIsReusedWithoutSpoilingIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        CarrierMailApplication app = new CarrierMailApplication(); // the picture's resources, as its onCreate sets it
        Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
        attach.setAccessible(true);
        attach.invoke(app, context);
        Field instance = CarrierMailApplication.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, app);

        // The picture the list shows for a thumbnail that can't be read; the resources hand out one bitmap for it.
        BitmapDrawable wrong = (BitmapDrawable) context.getResources().getDrawable(R.drawable.thumb_templete_wrong);
        TemplateListFragment list = new TemplateListFragment();
        TemplateListFragment.TemplateAdapter adapter = list.new TemplateAdapter(LayoutInflater.from(context));
        adapter.addItem(list.new ListItem("broken", "/no/such/thumbnail.png"));
        adapter.addItem(list.new ListItem("next", null));
        View cell = adapter.getView(0, null, new FrameLayout(context));
        ImageView image = (ImageView) cell.findViewById(R.id.template_image);
        for (int i = 0; i < 500 && image.getDrawable() == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        adapter.getView(1, cell, null); // scrolled: the cell now shows the next template
        instance.set(null, null);
        assertFalse(wrong.getBitmap().isRecycled());
    }
}
