package jp.co.ixvano.carriermail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DecomeCompleteActivityTest {

    private static File picture(File folder, String name) throws IOException {
        folder.mkdirs();
        File file = new File(folder, name);
        Files.write(file.toPath(), DecoFileReaderTest.twoFrameGif(true));
        return file;
    }

    /**
     * The end of saving deco-mail pictures (job 2): the saved pictures are shown on one page, one group per folder,
     * other files are left out with a notice, and the button goes back to the screen that started it. The page's
     * markup and the extras' names are hidden strings: they are made with the same stand-in calls the activity uses.
     */
    @Test
    public void savedPicturesAreShownByFolderAndTheButtonGoesBack() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        File root = new File(RuntimeEnvironment.getApplication().getFilesDir(), "deco");
        ArrayList<Attachment> saved = new ArrayList<Attachment>();
        saved.add(new FileAttachment("b/one.gif", "one.gif", picture(new File(root, "b/x"), "one.gif")));
        saved.add(new FileAttachment("a/two.gif", "two.gif", picture(new File(root, "a/x"), "two.gif")));
        saved.add(new FileAttachment("b/three.gif", "three.gif", picture(new File(root, "b/x"), "three.gif")));
        saved.add(new FileAttachmentException(DeliveryKind.SOUND, "tune.mid", picture(root, "tune.mid")));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DecomeCompleteActivity.class);
        intent.putParcelableArrayListExtra(TextDecoder.lastIndexOf(357, ""), saved);
        intent.putExtra(TextDecoder.lastIndexOf(31, ""), MailDetailActivity.class.getName());

        ActivityController<DecomeCompleteActivity> controller =
                Robolectric.buildActivity(DecomeCompleteActivity.class, intent).setup();
        DecomeCompleteActivity activity = controller.get();
        WebView web = (WebView) activity.findViewById(R.id.decome_complete_view);
        ShadowWebView.LoadDataWithBaseURL page = null;
        // The files are read on a worker thread, which hands the page and then the notice to the main thread.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            page = shadowOf(web).getLastLoadDataWithBaseURL();
            if (page != null && ShadowToast.shownToastCount() > 0) break;
        }
        assertNotNull("the page was loaded", page);

        assertEquals("the folder of the first file's group", Uri.fromFile(new File(root, "b")).toString(), page.baseUrl);
        String title = StringDecoder.valueOf("", 35);
        String entry = StringDecoder.valueOf("", -12);
        String inline = TextDecoder.lastIndexOf(17, "");
        String end = StringDecoder.valueOf("", 202);
        assertEquals(TextDecoder.lastIndexOf(96, "")
                + title + inline + end // a: two.gif, outside the page's folder: put in the page as data
                + title + entry + entry + end // b: one.gif, three.gif, by their path below the page's folder
                + TextDecoder.lastIndexOf(1, ""), page.data);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.decome_complete_toast_other_images_filtered),
                ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.decome_complete_button).performClick();
        Intent back = shadowOf(activity).getNextStartedActivity();
        assertEquals(MailDetailActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
