package jp.co.ixvano.carriermail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PreviewLoadTaskTest {

    private final Object[] heard = new Object[2];

    private void load(PreviewLoadTask task) {
        task.executeOnExecutor(Runnable::run);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private PreviewLoadTask.LoadListener listener() {
        return new PreviewLoadTask.LoadListener() {
            @Override
            public void onLoadResult(int imageCode, PreviewLoadTask.LoadResult source, String imageDescriptor,
                    String modifiedHtml) {
                heard[0] = imageCode;
                heard[1] = modifiedHtml;
            }
        };
    }

    @Test
    public void anEmojiImageBecomesAPageWithTheImageAndUnknownBytesAreRefused() {
        Handler handler = new Handler(Looper.getMainLooper());
        load(new PreviewLoadTask(RuntimeEnvironment.getApplication(), handler, listener(),
                new byte[] {'G', 'I', 'F', '8', '9', 'a', 1, 0}));
        assertEquals(10000, heard[0]);
        assertTrue((String) heard[1], ((String) heard[1]).contains("src=\"data:image/gif;base64,R0lGODlh"));

        load(new PreviewLoadTask(RuntimeEnvironment.getApplication(), handler, listener(), new byte[] {1, 2, 3, 4}));
        assertEquals(10002, heard[0]);

        load(new PreviewLoadTask(RuntimeEnvironment.getApplication(), handler, listener(), "a<b\nc"));
        assertTrue((String) heard[1], ((String) heard[1]).contains("a&lt;b<br>c"));
    }

    /** The dialog's converter target goes to the hanc renderer, which stops (README), so the task answers 10002. */
    @Test
    public void theDialogsTargetGoesToTheRenderer() throws Exception {
        java.lang.reflect.Field instance = CarrierMailApplication.class.getDeclaredField("instance");
        java.lang.reflect.Field dataDir = CarrierMailApplication.class.getDeclaredField("dataDir");
        instance.setAccessible(true);
        dataDir.setAccessible(true);
        CarrierMailApplication app = new CarrierMailApplication(); // the temporary file's folder, as its onCreate sets it
        dataDir.set(app, RuntimeEnvironment.getApplication().getCacheDir());
        instance.set(null, app);
        PreviewLoadTask task = new PreviewLoadTask(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()),
                listener(), new byte[] {'G', 'I', 'F', '8', '9', 'a', 1, 0});
        task.setTarget(new ConvertTarget(RuntimeEnvironment.getApplication()));
        load(task);
        instance.set(null, null);
        assertEquals(10002, heard[0]);
    }
}
