package jp.co.ixvano.carriermail.activity;

import android.content.Context;

import jp.co.ixvano.carriermail.AppContext;

/** Resources that the plain screens name at run time. */
public final class ResourceHelper {

    private ResourceHelper() {
    }

    /** The id of the app's resource {@code name} of the given type ({@link jp.co.ixvano.carriermail.AppConfig#drawableType}
     * for images), or 0 when there is none. */
    public static int getResourceId(String name, String type) {
        Context context = AppContext.getContext();
        return context == null || name == null ? 0 : context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
