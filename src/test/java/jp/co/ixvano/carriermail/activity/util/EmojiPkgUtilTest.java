package jp.co.ixvano.carriermail.activity.util;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.IBinder;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import jp.co.ixvano.carriermail.AppContext;
import jp.co.ixvano.carriermail.StringResolver;
import jp.co.omronsoft.android.decoemojimanager_docomo.interfacedata.DecoEmojiCategoryInfo;
import jp.co.omronsoft.android.decoemojimanager_docomo.interfacedata.IDecoEmojiManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EmojiPkgUtilTest {

    /** With the emoji manager app installed and enabled, the bind reaches its service and a history change goes to it. */
    @Test
    public void boundManagerTakesTheHistoryChange() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        for (int name : new int[] {3, 195}) {
            PackageInfo info = new PackageInfo();
            info.packageName = StringResolver.valueOf("", name);
            info.versionCode = 4;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        final Binder service = new Binder();
        service.attachInterface(new IDecoEmojiManager() {
            public int aidl_getCategoryList(int kind, List<DecoEmojiCategoryInfo> list) { return 1; }
            public int aidl_getDecoUriList(int categoryId, int page, List<String> list) { return 1; }
            public int aidl_changeHistory(String text) { return 1; }
            public IBinder asBinder() { return service; }
        }, IDecoEmojiManager.class.getName());
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, "EmojiManager"), service);

        Thread bind = new Thread(EmojiPkgUtil::bindEmojiService);
        bind.start();
        for (int i = 0; i < 500 && bind.isAlive(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(EmojiPkgUtil.recordHistoryChange("text"));
    }
}
