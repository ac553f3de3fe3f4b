package jp.co.ixvano.carriermail;

import java.io.File;

/**
 * The device's shared storage root ({@link AppContext#getRootPath()}), where the attachment selector starts.
 */
public final class ExternalStorage {

    private ExternalStorage() {
    }

    public static File getDirectory() {
        return new File(AppContext.getRootPath());
    }
}
