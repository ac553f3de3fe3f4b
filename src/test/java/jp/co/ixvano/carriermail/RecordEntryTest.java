package jp.co.ixvano.carriermail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import javax.imageio.ImageIO;

import jp.co.ixvano.carriermail.activity.FolderListActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** A theme package's preview image, as the theme preview screen loads it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RecordEntryTest {

    private static Field cacheDir() throws Exception {
        Field field = RecordEntry.class.getDeclaredField("cacheDir");
        field.setAccessible(true);
        return field;
    }

    @After
    public void forgetTheCacheDir() throws Exception {
        cacheDir().set(null, null);
    }

    /** A size hint of 0 (a view not laid out yet) sets no limit: the preview is loaded at its own size. */
    @Test
    public void previewWithZeroSizeHintIsLoaded() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        File root = RuntimeEnvironment.getApplication().getCacheDir();
        cacheDir().set(null, new File(root, "themes"));
        File theme = new File(root, "blue");
        theme.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(theme, ThemeSource.DESCRIPTOR));
        out.write("<theme name=\"Blue\"><image key=\"main\" file=\"main.png\"/></theme>".getBytes("UTF-8"));
        out.close();
        ImageIO.write(new BufferedImage(4, 2, BufferedImage.TYPE_INT_RGB), "png", new File(theme, "main.png"));

        final int[] status = {0};
        final Drawable[] image = {null};
        RecordEntry.open2(theme.getPath()).loadAsync(new LoadCallback() {
            @Override
            public void setDrawable(int key, Drawable d) {
                status[0] = key;
                image[0] = d;
            }

            @Override
            public void setResourceId(int key, int argb) {
            }
        }, RuntimeEnvironment.getApplication(), 0, 0);
        for (int i = 0; i < 500 && status[0] == 0; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }

        assertEquals(10000, status[0]);
        assertNotNull(image[0]);
        assertEquals(4, image[0].getIntrinsicWidth());
    }

    /** A theme that can't be opened leaves the preview without one: applying it then says it is not available. */
    @Test
    public void applyingAThemeThatCouldNotBeOpenedIsRefused() {
        AppContext.init(RuntimeEnvironment.getApplication());
        Activity screen = Robolectric.buildActivity(FolderListActivity.class).setup().get();
        ThemePreviewFragment preview = new ThemePreviewFragment();
        preview.setArguments(new Bundle()); // no theme id
        screen.getFragmentManager().beginTransaction().add(android.R.id.content, preview).commitNow();
        ShadowLooper.idleMainLooper();
        preview.onPositiveClick("10167", null); // the user confirms applying it
        assertNotNull(screen.getFragmentManager().findFragmentByTag("23018"));
    }

    /** Deleting it instead: the deletion the preview hands its missing theme to ends as failed (10002). */
    @Test
    public void deletingAThemeThatCouldNotBeOpenedFails() throws Exception {
        DelayedStatusCheck deletion = new DelayedStatusCheck(null);
        deletion.start();
        for (int i = 0; i < 500 && deletion.getResultCode() == 0; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(10002, deletion.getResultCode());
    }
}
