/*
 * Base provider that keeps an identifier, a URI and an open flag in public fields, and reports
 * unsupported unless a subclass overrides isSupported.
 */
package jp.co.ixvano.carriermail;

import android.net.Uri;

public abstract class AbstractMailProvider implements
        MailService,
        MailCapabilities {

    public String uuid;
    public Uri uri;
    public boolean opened = false;

    public Uri getUri() {
        return uri;
    }

    public boolean isOpened() {
        return opened;
    }

    public String getUuid() {
        return uuid;
    }

    @Override
    public boolean isSupported() {
        return false;
    }

}
