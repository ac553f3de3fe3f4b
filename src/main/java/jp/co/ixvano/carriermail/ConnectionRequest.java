/*
 * Runs a mail address request through CarrierMailManager and records its outcome as this task's
 * result. start creates the manager from the stored context and calls requestMailAddress with the
 * listener. The listener's onMessage stores the result text and the manager's current session id,
 * then calls setResult; onStatus forwards progress. stop calls registerAddressTask and sets 10001,
 * and toBundle packs the state, text and detail.
 */
package jp.co.ixvano.carriermail;

import android.content.Context;
import android.os.Bundle;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public class ConnectionRequest extends BaseTask {

    /** ログ */
	private final DcmPrettyLog logger = LogFactory
            .getLogger(StringDecoder.decode("", 615));
    /** コネクションモジュール */
    private CarrierMailManager connection;
    /** コンテキスト */
    private Context context;
    /** 実行結果 */
    private String resultText;
    /** 実行結果詳細情報 */
    private String resultDetail;
    /** 実行結果を受け取るリスナ */
    private ResultListener listener = new ResultListener() {

        // Stores text and detail before setResult, so both are already in place when the result is
        // set. The detail is read from connection, which start must have assigned.
        @Override
        public void onMessage(int result, String resultText) {
            try {
                logger.printMethodEnter(TextDecoder.decode(46, ""));
                ConnectionRequest.setResultText(ConnectionRequest.this, resultText);
                ConnectionRequest.setResultDetail(ConnectionRequest.this,
                        connection.getCurrentSessionId());
                ConnectionRequest.this.setResult(result);
                logger.printMethodExit(StringDecoder.decode("", 4));
            } catch (ConnectionError e) {
            }
        }
        @Override
        public void onStatus(int flag, int indicator) {
            try {
                ConnectionRequest.this.setProgress(flag, indicator);
            } catch (ConnectionError e) {
            }
        }
    };

    /**
     * Static accessor used by the listener; returns the stored text, or null if the catch is
     * reached.
     */
    public static String setResultText(ConnectionRequest request, String text) {
        try {
            return request.resultText = text;
        } catch (ConnectionError e) {
        }
        return null;
    }

    public static DcmPrettyLog getLogger(ConnectionRequest request) {
        return request.logger;
    }

    public static String setResultDetail(ConnectionRequest request,
            String detail) {
        try {
            return request.resultDetail = detail;
        } catch (ConnectionError e) {
        }
        return null;
    }

    public static CarrierMailManager getConnection(ConnectionRequest request) {
        return request.connection;
    }

    public ConnectionRequest(Context context) {
        super();
        this.context = context;
    }
    @Override
    public boolean start() {
        try {
            logger.printMethodEnter(TextDecoder.decode(69, ""));
            // A new manager is built on each start, replacing any earlier one. stop and the
            // listener use whichever instance start assigned last.
            connection = new CarrierMailManager(context);
            connection.requestMailAddress(true, listener);
            logger.printMethodExit(TextDecoder.decode(4, ""));
        } catch (ConnectionError e) {
            return false;
        }
        return true;
    }

    @Override
    public void stop() {
        try {
            logger.printMethodEnter(StringDecoder.decode("", 189));
            // Relies on start having created connection; after the call the task result is set to
            // 10001.
            connection.registerAddressTask();
            setResult(10001);
            logger.printMethodExit(StringDecoder.decode("", 3));
        } catch (ConnectionError e) {
        }
    }

    @Override
    public void pause() {
        // Only logs enter and exit; the request keeps running while paused.
        try {
            logger.printMethodEnter(StringDecoder.decode("", 175));

            logger.printMethodExit(TextDecoder.decode(3, ""));
        } catch (ConnectionError e) {
        }
    }
    @Override
    public Bundle toBundle() {
        try {
            Bundle bundle = new Bundle();
            bundle.putInt(TextDecoder.decode(4, ""), getState());
            bundle.putString(StringDecoder.decode("", 74),
                    resultText);
            bundle.putString(TextDecoder.decode(42, ""), resultDetail);
            return bundle;
        } catch (ConnectionError e) {
        }
        return null;
    }
}
