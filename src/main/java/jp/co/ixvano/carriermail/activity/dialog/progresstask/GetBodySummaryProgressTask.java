/*
 * A background task that makes sure a message's body content is available, and reports the outcome
 * only through its status. execute looks up the content store for the message id and needs it to
 * exist and be in state 1. It then needs MessageFetcher to call the message fetchable, and runs a
 * fetch. A fetch result of 3 logs an error and stores a new MailContent in the store; connection
 * or mail exceptions are logged. execute returns true on every path, so callers read the outcome
 * from getStatus or from toBundle, which packs the status together with the message id.
 */
package jp.co.ixvano.carriermail.activity.dialog.progresstask;

import android.os.Bundle;

import jp.co.ixvano.carriermail.AppContext;
import jp.co.ixvano.carriermail.BaseTask;
import jp.co.ixvano.carriermail.CarrierMailHelper;
import jp.co.ixvano.carriermail.ConnectionException5;
import jp.co.ixvano.carriermail.ContentStore;
import jp.co.ixvano.carriermail.MailContent;
import jp.co.ixvano.carriermail.MailException10;
import jp.co.ixvano.carriermail.MessageFetcher;
import jp.co.ixvano.carriermail.LogFactory;
import jp.co.ixvano.carriermail.ProtocolError;
import jp.co.ixvano.carriermail.StringDecoder;
import jp.co.ixvano.carriermail.StringResolver;
import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public class GetBodySummaryProgressTask extends BaseTask {
    private static final boolean DEBUG = false;
    private final DcmPrettyLog log = (DcmPrettyLog)LogFactory.getLogger(StringResolver.valueOf("", 69));
    /**
     * Set to 1 at construction. The shown methods never change it.
     */
    private int resultCode = 1;
    private String messageId;

    public GetBodySummaryProgressTask(String messageId) {
        this.messageId = messageId;
    }

    public int getResultCode() {
        return this.resultCode;
    }

    @Override
    public boolean execute() {
        ContentStore store = CarrierMailHelper.getContent(this.messageId);
        // A missing store and a store in any state other than 1 both give 10002.
        if(store == null) {
            this.setStatus(10002);
        } else {
            int state = store.getState();
            if(1 != state) {
                this.setStatus(10002);
            } else {
                boolean fetchable = MessageFetcher.isFetchable(store);
                if(!fetchable) {
                    // A message that is not fetchable gets 10000, the same status as a fetch whose
                    // result is not 3.
                    this.setStatus(10000);
                } else {
                    // Starts as 10002, so a thrown exception or a fetch result of 3 leaves 10002.
                    // Only a fetch result other than 3 changes it to 10000.
                    int status = 10002;
                    try {
                        int fetchResult = MessageFetcher.fetch(AppContext.getContext(), store, false);
                        if(3 == fetchResult) {
                            this.log.error(StringDecoder.lastIndexOf(-110, ""));
                            MailContent content = new MailContent(StringDecoder.lastIndexOf(-46, ""));
                            // After a result of 3, the store holds a fresh MailContent built from
                            // a resolved string.
                            store.setContent(content);
                        } else {
                            status = 10000;
                        }
                    } catch (ConnectionException5 e) {
                        this.log.warn(e);
                    } catch (MailException10 e) {
                        this.log.warn(e);
                    }
                    this.setStatus(status);
                }
            }
        }

        return true;
    }

    @Override
    public void onCancel() {
    }

    @Override
    public Bundle toBundle() {
        Bundle bundle = null;

        // If ProtocolError is thrown while the bundle is filled, the method returns null instead
        // of a half-filled bundle.
        try {
            bundle = new Bundle();
            int status = this.getStatus();
            bundle.putInt(StringDecoder.lastIndexOf(4, ""), status);
            String id = this.messageId;
            bundle.putString(StringDecoder.lastIndexOf(-26, ""), id);
        } catch (ProtocolError e) {
            bundle = null;
        }

        return bundle;
    }

    @Override
    public void onFinish() {
    }
}
