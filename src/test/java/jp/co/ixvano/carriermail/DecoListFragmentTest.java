package jp.co.ixvano.carriermail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import jp.co.ixvano.carriermail.activity.view.MailEditOperateDecomail;
import jp.co.omronsoft.android.decoemojimanager_docomo.interfacedata.DecoEmojiContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DecoListFragmentTest {

    /**
     * The deco-emoji manager (another app) as far as the emoji list reads it: a list of emoji with their text, whether
     * they can be picked, and their size. Its package and column names are the app's hidden strings, so they are
     * made with the same stand-in calls the app reads them with.
     */
    public static class EmojiManagerProvider extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[] {
                StringDecoder.lastIndexOf(3245, ""), StringResolver.valueOf("", 1517), StringResolver.valueOf("", 323) });
            for (int i = 0; i < 7; i++) {
                cursor.addRow(new Object[] { "e" + i, 1, 1 });
            }
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
    }

    private static void cells(View view, List<ComboItemView> into) {
        if (view instanceof ComboItemView) {
            into.add((ComboItemView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) cells(((ViewGroup) view).getChildAt(i), into);
        }
    }

    /**
     * The emoji grid of the deco-mail editor (job 3): the list of the deco-emoji manager's emoji is laid out in rows
     * as wide as the list, and picking a cell hands its emoji to the editor's deco panel.
     */
    @Test
    public void emojiOfTheManagerFillRowsAndAPickedOneGoesToTheEditor() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppContext.init(activity);
        PackageInfo manager = new PackageInfo();
        manager.packageName = StringResolver.valueOf("", 3);
        manager.versionCode = 4;
        manager.applicationInfo = new ApplicationInfo();
        manager.applicationInfo.packageName = manager.packageName;
        shadowOf(activity.getPackageManager()).installPackage(manager);
        Robolectric.setupContentProvider(EmojiManagerProvider.class, DecoEmojiContract.AUTHORITY);

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        MailEditOperateDecomail operate = new MailEditOperateDecomail(activity);
        operate.setId(R.id.mailedit_operate_deco_container);
        root.addView(operate, new LinearLayout.LayoutParams(0, 0));
        FrameLayout page = new FrameLayout(activity);
        page.setId(View.generateViewId());
        root.addView(page, new LinearLayout.LayoutParams(320, 400));
        activity.setContentView(root);
        final List<String> picked = new ArrayList<String>();
        operate.setListener(new MailEditOperateDecomail.DecoSelectionListener() {
            @Override public void onDecoSelected(String val) { picked.add(val); }
            @Override public void onDecoDismissed(String imageName) { }
        });

        DecoListFragment fragment = DecoListFragment.newInstance(0, 0, 0, 320);
        activity.getFragmentManager().beginTransaction().add(page.getId(), fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) fragment.getView().findViewById(R.id.mailedit_operate_deco_list_base);
        for (int pass = 0; pass < 2; pass++) { // the second row is found while the first is laid out
            list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 320, 400);
        }

        // Cells are 20 dp emoji at twice the density plus 2 x 4 dp margins: 56 px, so five fit in 320 px.
        assertEquals(2, list.getAdapter().getCount());
        List<ComboItemView> shown = new ArrayList<ComboItemView>();
        cells(list, shown);
        assertEquals(7, shown.size());
        assertEquals("e0", shown.get(0).getText().toString());
        assertEquals(5, ((ViewGroup) shown.get(0).getParent()).getChildCount());
        assertEquals("e6", shown.get(6).getText().toString());

        shown.get(6).performClick();
        assertEquals("[e6]", picked.toString());
    }

    /**
     * The thumbnails of the mail's images in the deco panel, laid out before the list has its width: each row still
     * takes an image, so the rows end with the images.
     */
    @Test
    public void thumbnailRowsEndWithTheImagesBeforeTheListIsMeasured() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MailImageCache.CachedImage[] images = new MailImageCache.CachedImage[3];
        for (int i = 0; i < images.length; i++) {
            images[i] = new MailImageCache.CachedImage();
            images[i].path = "missing" + i + ".png";
        }
        ThumbnailAdapter adapter = new ThumbnailAdapter(activity, images);
        ListView list = new ListView(activity);
        for (int row = 0; row < adapter.getCount() && row < 10; row++) {
            assertEquals(1, ((ViewGroup) adapter.getView(row, null, list)).getChildCount());
        }
        assertEquals(3, adapter.getCount());
    }
}
