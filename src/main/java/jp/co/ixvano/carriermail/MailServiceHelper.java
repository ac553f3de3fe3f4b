package jp.co.ixvano.carriermail;

import android.content.Context;

/**
 * Every call returns MailResponse.ResponseHolder except the callback, count and void setters. Only
 * getStatus declares CarrierMailException2.
 */
public interface MailServiceHelper {
    MailResponse.ResponseHolder execute(BaseItem baseItem);

    MailResult.ResultCallback getCallback();

    int getCount();

    MailResponse.ResponseHolder getLast();

    MailResponse.ResponseHolder getPending();

    MailResponse.ResponseHolder getResult();

    MailResponse.ResponseHolder getStatus() throws CarrierMailException2;

    MailResponse.ResponseHolder initialize(Context context);

    void refresh();

    void reset();

    void setBusy(boolean busy);

    void setOnline(boolean online);
}
