package jp.co.ixvano.carriermail;

import android.app.Application;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.omronsoft.android.decoemojimanager_docomo.interfacedata.DecoEmojiCategoryInfo;
import jp.co.omronsoft.android.decoemojimanager_docomo.interfacedata.IDecoEmojiManager;

/**
 * The application as the address book, the group list, the app-link provider and the wake-up receiver see it
 * ({@link CarrierMailApplication} is this class): whether the app is set up and in use, the stamp of the last
 * address change, and the deco-emoji manager's connection with the emoji categories it hands over.
 */
public class CarrierMailApp extends Application {

    private static volatile CarrierMailApp instance;
    private static volatile boolean emojiCategoriesLoading;

    /** The deco-emoji manager while its service is bound. */
    private IDecoEmojiManager decoEmojiManager;
    /** The connection to the deco-emoji manager's service (null while none is bound). */
    public ServiceConnection decoEmojiConnection;
    private List<EmojiCategory> emojiCategories = Collections.emptyList();
    private long updateStamp;
    private final AddressRepository addressRepository = new AddressRepository();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /** Whether the application has been created (so its stores may be used). */
    public static boolean isReady() {
        return instance != null;
    }

    /** Whether the app is set up and one of its screens is in the foreground. */
    public static boolean isActive() {
        return isReady() && ActivityLifecycleCallbacksFactory.getInstance().isInForeground();
    }

    /** The stamp of the last change of the addresses; lists compare it to know when to reload. */
    public long getUpdateStamp() {
        return updateStamp;
    }

    /** The application's own address repository (the address book uses it unless the shared one is set). */
    public AddressRepository getAddressRepository() {
        return addressRepository;
    }

    public void touchUpdateStamp() {
        updateStamp = System.currentTimeMillis();
    }

    public static void setDecoEmojiManager(CarrierMailApp app, IDecoEmojiManager manager) {
        app.decoEmojiManager = manager;
    }

    public static IDecoEmojiManager getDecoEmojiManager(CarrierMailApp app) {
        return app.decoEmojiManager;
    }

    public static void setEmojiCategories(CarrierMailApp app, List<EmojiCategory> categories) {
        app.emojiCategories = categories;
    }

    public List<EmojiCategory> getEmojiCategories() {
        return emojiCategories;
    }

    public static boolean isEmojiCategoryLoading() {
        return emojiCategoriesLoading;
    }

    public static void startEmojiCategoryLoading() {
        emojiCategoriesLoading = true;
    }

    public static void finishEmojiCategoryLoading() {
        emojiCategoriesLoading = false;
    }

    /** One deco-emoji category: its names and the URIs of its pictures. */
    public class EmojiCategory {
        public final String nameJapanese;
        public final String nameEnglish;
        public final List<String> uris = new ArrayList<String>();

        public EmojiCategory(String nameJapanese, String nameEnglish) {
            this.nameJapanese = nameJapanese;
            this.nameEnglish = nameEnglish;
        }
    }

    public static class DecoEmojiConnection implements ServiceConnection {
        public final CarrierMailApp outerApp;

        public DecoEmojiConnection(CarrierMailApp app) {
            super();
            outerApp = app;
        }

        public static CarrierMailApp getOuterApp(DecoEmojiConnection connection) {
            return connection.outerApp;
        }

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            try {
                CarrierMailApp.setDecoEmojiManager(outerApp, IDecoEmojiManager.Stub.asInterface(service));
                new CategoryLoaderThread().start();
            } catch(AppException ae) {
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            try {
                CarrierMailApp.setDecoEmojiManager(outerApp, null);
            } catch(AppException ae) {
            }
        }

        class CategoryLoaderThread extends Thread {
            public CategoryLoaderThread() {
            }

            @Override
            public void run() {
                List<DecoEmojiCategoryInfo> categoryList = new ArrayList<>();
                try {
                    int result = CarrierMailApp.getDecoEmojiManager(DecoEmojiConnection.getOuterApp(DecoEmojiConnection.this)).aidl_getCategoryList(0x48, categoryList);
                    if(1 != result) {
                        // Retry up to 10 times, one second apart, until the category list is available
                        int retryCount = 10;
                        do {
                            Thread.sleep(1000);
                            result = CarrierMailApp.getDecoEmojiManager(DecoEmojiConnection.getOuterApp(DecoEmojiConnection.this)).aidl_getCategoryList(0x48, categoryList);
                        } while(1 != result && 0 < --retryCount);
                    }
                    if(1 == result) {
                        int categoryCount = categoryList.size();
                        List categories = new ArrayList(categoryCount);
                        for(DecoEmojiCategoryInfo categoryInfo : categoryList) {
                            CarrierMailApp.EmojiCategory category = DecoEmojiConnection.getOuterApp(DecoEmojiConnection.this).new EmojiCategory(categoryInfo.getCategoryName_jpn(), categoryInfo.getCategoryName_eng());
                            categories.add(category);
                            int categoryId = categoryInfo.getCategoryId();
                            int pageCount = categoryInfo.getPageCnt();
                            List<String> pageUriList = new ArrayList<>();
                            List categoryUris = category.uris;
                            for(int page = 0; page < pageCount; page += 1) {
                                CarrierMailApp.getDecoEmojiManager(DecoEmojiConnection.getOuterApp(DecoEmojiConnection.this)).aidl_getDecoUriList(categoryId, page, pageUriList);
                                categoryUris.addAll(pageUriList);
                                pageUriList.clear();
                            }
                        }
                        CarrierMailApp.setEmojiCategories(DecoEmojiConnection.getOuterApp(DecoEmojiConnection.this), categories);
                    }
                } catch(Throwable e) {
                }finally{
                    if(DecoEmojiConnection.getOuterApp(DecoEmojiConnection.this).decoEmojiConnection != null) {
                        DecoEmojiConnection.getOuterApp(DecoEmojiConnection.this).unbindService(DecoEmojiConnection.getOuterApp(DecoEmojiConnection.this).decoEmojiConnection);
                    }
                    CarrierMailApp.finishEmojiCategoryLoading();
                }
            }
        }
    }
}
