package jp.co.ixvano.carriermail;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

import jp.co.omronsoft.android.decoemojimanager_docomo.interfacedata.DecoEmojiCategoryInfo;
import jp.co.omronsoft.android.decoemojimanager_docomo.interfacedata.IDecoEmojiManager;

public class CarrierMailApp$3 implements ServiceConnection {
    public final CarrierMailApp outerApp;

    public CarrierMailApp$3(CarrierMailApp app) {
        super();
        outerApp = app;
    }

    public static CarrierMailApp getOuterApp(CarrierMailApp$3 p3) {
        return p3.outerApp;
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
                int result = CarrierMailApp.getDecoEmojiManager(CarrierMailApp$3.getOuterApp(CarrierMailApp$3.this)).aidl_getCategoryList(0x48, categoryList);
                if(1 != result) {
                    // Retry up to 10 times, one second apart, until the category list is available
                    int retryCount = 10;
                    do {
                        Thread.sleep(1000);
                        result = CarrierMailApp.getDecoEmojiManager(CarrierMailApp$3.getOuterApp(CarrierMailApp$3.this)).aidl_getCategoryList(0x48, categoryList);
                    } while(1 != result && 0 < --retryCount);
                }
                if(1 == result) {
                    int categoryCount = categoryList.size();
                    List categories = new ArrayList(categoryCount);
                    for(DecoEmojiCategoryInfo categoryInfo : categoryList) {
                        CarrierMailApp.EmojiCategory category = CarrierMailApp$3.getOuterApp(CarrierMailApp$3.this).new EmojiCategory(categoryInfo.getCategoryName_jpn(), categoryInfo.getCategoryName_eng());
                        categories.add(category);
                        int categoryId = categoryInfo.getCategoryId();
                        int pageCount = categoryInfo.getPageCnt();
                        List<String> pageUriList = new ArrayList<>();
                        List categoryUris = category.uris;
                        for(int page = 0; page < pageCount; page += 1) {
                            CarrierMailApp.getDecoEmojiManager(CarrierMailApp$3.getOuterApp(CarrierMailApp$3.this)).aidl_getDecoUriList(categoryId, page, pageUriList);
                            categoryUris.addAll(pageUriList);
                            pageUriList.clear();
                        }
                    }
                    CarrierMailApp.setEmojiCategories(CarrierMailApp$3.getOuterApp(CarrierMailApp$3.this), categories);
                }
            } catch(Throwable e) {
            }finally{
                if(CarrierMailApp$3.getOuterApp(CarrierMailApp$3.this).decoEmojiConnection != null) {
                    CarrierMailApp$3.getOuterApp(CarrierMailApp$3.this).unbindService(CarrierMailApp$3.getOuterApp(CarrierMailApp$3.this).decoEmojiConnection);
                }
                CarrierMailApp.finishEmojiCategoryLoading();
            }
        }
    }
}
