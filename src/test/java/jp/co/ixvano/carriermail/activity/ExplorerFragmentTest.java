package jp.co.ixvano.carriermail.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import java.io.File;

import jp.co.ixvano.carriermail.AppContext;
import jp.co.ixvano.carriermail.ExplorerActivity;
import jp.co.ixvano.carriermail.R;
import jp.co.ixvano.carriermail.StringDecoder;
import jp.co.ixvano.carriermail.StringResolver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ExplorerFragmentTest {

    private static ListView awaitList(ListView list, int count) throws Exception {
        for (int i = 0; i < 250 && (list.getAdapter() == null || list.getAdapter().getCount() != count); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(count, list.getAdapter().getCount());
        return list;
    }

    /**
     * A tapped subfolder is scanned (onItemClick -> startScan) while the list shows the folder it was tapped in: the
     * list's adapter keeps that folder until the scan's result reaches it on the main thread with a notification.
     */
    @Test
    public void shownFolderStaysUntilTheSubfoldersScanEnds() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        File root = new File(RuntimeEnvironment.getApplication().getFilesDir(), "explore");
        File sub = new File(root, "sub");
        for (String name : new String[] {"a", "b", "c"}) {
            new File(sub, name).mkdirs();
        }
        new File(root, "d").mkdirs();
        Intent intent = new Intent(StringDecoder.lastIndexOf(195, ""))
                .putExtra(StringResolver.valueOf("", 713), ExplorerActivity.MODE_NONE)
                .putExtra(StringResolver.resolve("", 158), root.getPath());
        // not shown: a row's inflater is looked up under a hidden name (StringResolver#513), so no row is drawn
        ExplorerActivity activity = Robolectric.buildActivity(ExplorerActivity.class, intent).create().start().get();
        ExplorerFragment explorer = (ExplorerFragment) activity.getFragmentManager().findFragmentById(R.id.explorer_fragment);
        ListView list = awaitList((ListView) explorer.getView().findViewById(android.R.id.list), 2);

        explorer.startScan(sub.getPath());
        Thread.sleep(100);
        assertEquals(2, list.getAdapter().getCount());
        awaitList(list, 3);
    }
}
