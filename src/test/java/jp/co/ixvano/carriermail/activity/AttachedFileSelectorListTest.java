package jp.co.ixvano.carriermail.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.GridView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Comparator;

import jp.co.ixvano.carriermail.R;
import jp.co.ixvano.carriermail.StringTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** Job 3: the file selector lists a folder's files and hands the picked one back with its path and size. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AttachedFileSelectorListTest {

    @Test
    public void pickedFileIsHandedBack() throws Exception {
        // The selector opens folders under the storage root only.
        File folder = new File(Environment.getExternalStorageDirectory(), "Pictures");
        folder.mkdirs();
        File file = new File(folder, "photo.jpg");
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[] {1, 2, 3});
        out.close();
        Intent intent = new Intent();
        intent.putExtra(StringTable.replace(-24, ""), 1);
        intent.putExtra(StringTable.replace(148, ""), folder.getPath());

        AttachedFileSelectorList activity =
                Robolectric.buildActivity(AttachedFileSelectorList.class, intent).setup().get();
        GridView list = (GridView) activity.findViewById(R.id.cm_id_common_grid);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(file.getPath(), shadow.getResultIntent().getStringExtra(R.toString("", 4)));
        assertEquals(3L, shadow.getResultIntent().getLongExtra(StringTable.replace(1083, ""), 0));
        assertTrue(activity.isFinishing());
    }

    /** Two folders whose names match none of the type patterns sort as equals both ways (the sort's contract). */
    @Test
    @SuppressWarnings("unchecked")
    public void foldersMatchingNoPatternCompareEqual() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "Download");
        File one = new File(folder, "one");
        File two = new File(folder, "two");
        one.mkdirs();
        two.mkdirs();
        Intent intent = new Intent().putExtra(StringTable.replace(-24, ""), 1)
                .putExtra(StringTable.replace(148, ""), folder.getPath());
        AttachedFileSelectorList activity =
                Robolectric.buildActivity(AttachedFileSelectorList.class, intent).setup().get();
        Object adapter = ((GridView) activity.findViewById(R.id.cm_id_common_grid)).getAdapter();
        Field field = adapter.getClass().getDeclaredField("priorityComparator");
        field.setAccessible(true);
        Comparator<File> order = (Comparator<File>) field.get(adapter);
        assertEquals(0, order.compare(one, two));
        assertEquals(0, order.compare(two, one));
    }
}
