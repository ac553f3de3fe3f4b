/*
 * Background task that syncs mail through a per-instance MailSyncer. runTask checks a two-element
 * parameter array and gets the mail store. It then checks service availability, sends the
 * Analytics notifications, opens the SYNC phase on ConnectionTracker, picks a report flag and
 * fetches the server response. It then syncs with a listener that records PROGRESS counts and
 * forwards PROGRESS and DONE events. Failures map to Result values, and the SYNC phase is ended on
 * every exit from the try.
 */
package jp.co.ixvano.carriermail.smspush;

import com.fenvidex.emblend.util.taskmanager.AbortableObservableTask;

import jp.co.ixvano.carriermail.Analytics;
import jp.co.ixvano.carriermail.ApiException;
import jp.co.ixvano.carriermail.AuthException;
import jp.co.ixvano.carriermail.CarrierEvent;
import jp.co.ixvano.carriermail.CloudResolver;
import jp.co.ixvano.carriermail.ConnectionTracker;
import jp.co.ixvano.carriermail.ErrorCode;
import jp.co.ixvano.carriermail.LogFactory;
import jp.co.ixvano.carriermail.MailServiceClient;
import jp.co.ixvano.carriermail.MailSyncListener;
import jp.co.ixvano.carriermail.MailSyncer;
import jp.co.ixvano.carriermail.MailStore4;
import jp.co.ixvano.carriermail.NetworkState;
import jp.co.ixvano.carriermail.ServerResponse;
import jp.co.ixvano.carriermail.ServiceException;
import jp.co.ixvano.carriermail.StorageConfig;
import jp.co.ixvano.carriermail.StringDecoder;
import jp.co.ixvano.carriermail.StringResolver;
import jp.co.ixvano.carriermail.TokenException;
import jp.co.ixvano.carriermail.AccountStore2;
import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

/**
 * Pop3/Cloud系メール受信.
 */
public class SMSPushPop3MailReceiverTask
        extends SMSPushReceiverTask
{
    /** メール同期。 */
    private final MailSyncer syncer = MailSyncer.newInstance();

    private static final DcmPrettyLog log = (DcmPrettyLog) LogFactory.getLogger(
                StringDecoder.valueOf( "", 4 ) );

    /**
     * Querying the state cancels the sync as a side effect and returns CANCELLED, or null if
     * cancel throws TokenException.
     */
    @Override
    public AbortableObservableTask.TaskState getTaskState()
    {
        AbortableObservableTask.TaskState state = null;
        try
        {
            syncer.cancel();
            state = AbortableObservableTask.TaskState.CANCELLED;
        }
        catch ( TokenException e )
        {
        }
        return state;
    }

    /**
     * 受信処理.
     * 
     * @param params サーバー設定.
     * @return 処理結果.
     */
    @Override
    public Object runTask( Object[] params )
    {
        Result ret = Result.ERROR;

        // メール受信処理.
        if ( params == null )
        {
            // パラメータがNULL.
            log.error( StringResolver.lastIndexOf( -106, "" ) + params );
            return Result.ERROR;
        }
        // Exactly two elements are required, as packed by buildParams.
        if ( params.length != 2 )
        {
            // パラメータの数.
            log.error( StringDecoder.valueOf( "", 79 ) + params.length
                    + "" );

            // 戻り.
            return Result.ERROR;
        }

        // Only index 0, the StorageConfig, is read here.
        StorageConfig storageConfig = (StorageConfig) params[0];
        MailStore4 store = getMailStore();
        if ( store == null )
        {
            log.error( StringDecoder.valueOf( "", 94 ) );

            // 戻り.
            return Result.ERROR;
        }

        // 独自の同期リスナを生成.
        MailSyncListener myListener = new MailSyncListener()
        {
            @Override
            public void dispatch( CarrierEvent event )
            {
                CarrierEvent.CarrierEventType eventType = event.getType();
                // PROGRESS and DONE events are forwarded. A PROGRESS with count 0 is forwarded but
                // not recorded, and any other event type is dropped.
                if ( eventType == CarrierEvent.CarrierEventType.PROGRESS
                        || eventType == CarrierEvent.CarrierEventType.DONE )
                {
                    if ( eventType == CarrierEvent.CarrierEventType.PROGRESS
                            && event.getCount() > 0 )
                    {
                        // 同期結果を記録
                        ConnectionTracker.getInstance().record(
                                event.getCount(), event.getPayload() );
                    }
                    publish( SMSPushPop3MailReceiverTask.this, new Object[]
                    {
                        event
                    } );
                }
            }
        };

        // SUCCESS stands unless a catch block replaces it.
        ret = Result.SUCCESS;

        // The tracker is taken before the try so the finally block can call end. end also runs
        // when verifyAvailability throws before begin is reached.
        ConnectionTracker tracker = ConnectionTracker.getInstance();
        try
        {
            // サービス利用条件を事前チェック
            verifyAvailability();

            Analytics analytics = Analytics.getInstance();

            // 通信記録 開始通知
            analytics.report( Analytics.NotifyReason.BEGIN );

            // 通信記録 終了通知
            analytics.report( Analytics.NotifyReason.END );
            tracker.begin( ConnectionTracker.Phase.SYNC );
            
            // The flag becomes 0 only when the carrier app is installed and ensureReady(true)
            // returns true. In every other case it is 1.
            int needReport = 1;
            MailServiceClient client = MailServiceClient.getInstance();
            if ( client.isCarrierAppInstalled() ) 
            {
                try{
                    
                    if (AccountStore2.getInstance().ensureReady( true ) ) {
                        needReport = 0;
                    }else {
                        needReport = 1;
                    }
                }catch ( ApiException e){
                    log.error( e.toString() );
                    // An ApiException from the readiness check becomes a ServiceException with
                    // INTERNAL_ERROR, which the switch below maps to a Result.
                    throw new ServiceException( ErrorCode.INTERNAL_ERROR );
                }    		    	   
            }else{
                needReport = 1;   		    	   
            }
        
            // サーバー設定取得
            ServerResponse s = CloudResolver.getInstance().fetchResponse(needReport);

            // 同期実行.
            syncer.sync( storageConfig, s, progressListener, store, myListener );
        }
        catch ( ServiceException e )
        {
            log.debug(
                    StringDecoder.valueOf( "", 1071 ), e );

            // 戻り.
            switch ( e.getErrorType() )
            {
            case AUTH_FAILED:
                ret = Result.AUTH_FAILED;
                break;
            case CONNECTION_FAILED:
                ret = Result.CONNECTION_FAILED;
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
        catch ( AuthException e )
        {
            log.debug(
                    StringDecoder.valueOf( "", 6 ), e );
            // 戻り.
            if ( e.getErrorCode() == ErrorCode.AUTH_FAILED )
            {
                ret = Result.AUTH_FAILED;
            }
            else if ( e.getErrorCode() == ErrorCode.CONNECTION_FAILED )
            {
                ret = Result.CONNECTION_FAILED;
            }
            else
            {
                ret = Result.ERROR;
            }
        }
        catch ( RuntimeException e )
        {
            log.debug(
                    StringDecoder.valueOf( "", -102 ), e );
            // 戻り.
            ret = Result.ERROR;
        }
        finally
        {
            // 通信記録 終了通知
            tracker.end( ConnectionTracker.Phase.SYNC );
        }

        return ret;
    }

    /**
     * 【内部用】進捗通知.
     * 
     * @param values 進捗情報.
     */
    public static void publish( SMSPushPop3MailReceiverTask task,
            Object[] values )
    {
        try
        {
            task.publishProgress( values );
        }
        catch ( TokenException e )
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
    public static Object[] buildParams( StorageConfig request,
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
        catch ( TokenException e )
        {
        }
        return params;
    }

    /**
     * サービスの利用可否を確認する。
     * 
     * @throws ServiceException 利用できない場合.
     */
    private final void verifyAvailability()
            throws ServiceException
    {
        try
        {
            NetworkState ns = NetworkState.getInstance();
            ErrorCode errorCode = ns.getCode();

            if ( errorCode == ErrorCode.QUOTA_EXCEEDED )
            {
                throw new ServiceException( ErrorCode.QUOTA_EXCEEDED );
            }
            if ( errorCode == ErrorCode.SERVICE_DISABLED )
            {
                throw new ServiceException( ErrorCode.SERVICE_DISABLED );
            }
        }
        catch ( ApiException e )
        {
            // A failing state lookup is logged and turned into an INTERNAL_ERROR ServiceException.
            log.error( e.toString() );
            throw new ServiceException( ErrorCode.INTERNAL_ERROR );
        }
    }
}
