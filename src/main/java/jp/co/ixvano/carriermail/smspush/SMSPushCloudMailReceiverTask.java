/*
 * Background task that receives mail through the CloudClient singleton. runTask checks for a
 * two-element parameter array in the layout buildParams produces and gets the mail store. It then
 * wraps a listener that forwards RECEIVED, COMPLETED and FAILED events as progress, reports BEGIN
 * to Analytics and runs the client, mapping CarrierMailException2 codes to Result values.
 * getTaskState reads the state straight from the client.
 */
package jp.co.ixvano.carriermail.smspush;

import com.fenvidex.emblend.util.taskmanager.AbortableObservableTask;

import jp.co.ixvano.carriermail.Analytics;
import jp.co.ixvano.carriermail.CarrierEvent;
import jp.co.ixvano.carriermail.CarrierMailException2;
import jp.co.ixvano.carriermail.CarrierMailTaskListener;
import jp.co.ixvano.carriermail.CloudClient;
import jp.co.ixvano.carriermail.LogFactory;
import jp.co.ixvano.carriermail.MailAddressException;
import jp.co.ixvano.carriermail.MailRequest;
import jp.co.ixvano.carriermail.MailStore4;
import jp.co.ixvano.carriermail.ServerResponse;
import jp.co.ixvano.carriermail.StringDecoder;
import jp.co.ixvano.carriermail.StringResolver;
import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

/**
 * Cloud系メール受信.
 */
public final class SMSPushCloudMailReceiverTask
        extends SMSPushReceiverTask
{
    private static final DcmPrettyLog log = (DcmPrettyLog) LogFactory.getLogger(
                StringDecoder.valueOf( "", 55 ) );

    /**
     * Reports the CloudClient's state rather than a state kept by this task. It is null if the
     * lookup throws MailAddressException.
     */
    @Override
    public AbortableObservableTask.TaskState getTaskState()
    {
        AbortableObservableTask.TaskState state = null;
        try
        {
            state = CloudClient.getInstance().getState();
        }
        catch ( MailAddressException e )
        {
        }
        return state;
    }

    @Override
    public Object runTask( Object[] params )
    {
        Result ret = Result.ERROR;

        // メール受信処理.
        if ( params == null )
        {
            // パラメータがNULL.
            log.error( StringDecoder.valueOf( "", 5 ) + params );
            return Result.ERROR;
        }
        // Exactly two elements are required, matching the request and response layout from
        // buildParams.
        if ( params.length != 2 )
        {
            // パラメータの数.
            log.error( StringDecoder.valueOf( "", 3 ) + params.length + "" );
            return Result.ERROR;
        }

        // Only index 0, the MailRequest, is read here.
        MailRequest request = (MailRequest) params[0];
        MailStore4 store = getMailStore();
        // A missing mail store ends the task with ERROR before anything is sent or reported.
        if ( store == null )
        {
            log.error( StringDecoder.valueOf( "", 27 ) );
            return Result.ERROR;
        }
        
        
        // Forwards only RECEIVED, COMPLETED and FAILED events, each wrapped in a one-element
        // array. Other event types are dropped.
        CarrierMailTaskListener listener = new CarrierMailTaskListener()
        {
            @Override
            public void dispatchCommand( CarrierEvent event )
            {
                try
                {
                    // 受信途中の進捗情報を渡す.
                    CarrierEvent.CarrierEventType eventType = event.getType();
                    if ( eventType == CarrierEvent.CarrierEventType.RECEIVED
                            || eventType == CarrierEvent.CarrierEventType.COMPLETED
                            || eventType == CarrierEvent.CarrierEventType.FAILED )
                    {
                        publish( SMSPushCloudMailReceiverTask.this, new Object[]
                        {
                            event
                        } );
                    }
                }
                catch ( MailAddressException e )
                {
                }
            }
        };

        // SUCCESS is set before the call and only the catch blocks replace it, so a normal return
        // from execute yields SUCCESS.
        ret = Result.SUCCESS;

        // クライアント側設定
        boolean cancelable = true;

        try
        {
            // 通信記録 開始通知
            
            Analytics analytics = Analytics.getInstance();
            // BEGIN is reported before execute, so it is sent even when the receive then fails.
            analytics.report( Analytics.NotifyReason.BEGIN );
            
            // 受信呼び出し.
            CloudClient.getInstance().execute( request, progressListener, store,
                    listener, cancelable );
        }
        catch ( CarrierMailException2 e )
        {
            log.debug( StringResolver.lastIndexOf( 567, "" ), e );

            // 戻り.
            switch ( e.getErrorCode() )
            {
            case AUTH_FAILED:
                ret = Result.AUTH_FAILED;
                break;
            case CONNECTION_FAILED:
                ret = Result.CONNECTION_FAILED;
                break;
            case TIMEOUT:
                ret = Result.TIMEOUT;
                break;
            case QUOTA_EXCEEDED:
                ret = Result.QUOTA_EXCEEDED;
                break;
            case SERVICE_DISABLED:
                ret = Result.SERVICE_DISABLED;
                break;
            default:
                ret = Result.ERROR;
                break;
            }
        }
        catch ( RuntimeException e )
        {
            // Any other runtime failure from analytics or the client ends as ERROR.
            log.debug( StringResolver.lastIndexOf( -87, "" ), e );

            // 戻り.
            ret = Result.ERROR;
        }

        return ret;
    }

    /**
     * 【内部用】進捗通知.
     * 
     * @param values 進捗情報.
     */
    public static void publish( SMSPushCloudMailReceiverTask task,
            Object[] values )
    {
        try
        {
            task.publishProgress( values );
        }
        catch ( MailAddressException e )
        {
        }
    }

    /**
     * 受信設定をまとめて返却する.
     * 
     * @param request メールの受信設定.
     * @param response レスポンスの設定.
     * @return doInBackgroundに引き渡すための受信設定まとめパラメータ.
     */
    public static Object[] buildParams( MailRequest request,
            ServerResponse response )
    {
        Object[] params = null;
        try
        {
            params = new Object[]
            {
                    request, response
            };
        }
        catch ( MailAddressException e )
        {
        }
        return params;
    }
}
