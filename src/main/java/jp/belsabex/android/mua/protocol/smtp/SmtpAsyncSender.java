package jp.belsabex.android.mua.protocol.smtp;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.HashMap;

import jp.belsabex.android.internal.mua.auth.CramMd5;
import jp.belsabex.android.internal.mua.log.Log;
import jp.belsabex.android.mua.Address;
import jp.belsabex.android.mua.AsyncConnectorListener;
import jp.belsabex.android.mua.AsyncSender;
import jp.belsabex.android.mua.AsyncSenderListener;
import jp.belsabex.android.mua.Message;
import jp.belsabex.android.mua.MessagingException;
import jp.belsabex.android.mua.protocol.pop.Pop3AsyncReceiver;
import jp.belsabex.android.mua.util.Base64;

public class SmtpAsyncSender implements AsyncSender{

        private static final String TAG = SmtpAsyncSender.class.getSimpleName();
        private static boolean DEBUG = false;
        private final String NO_AUTH_MECHANISM = "NOUSE";
        private final int REPLY_TEXT_OFFSET = 4;
        private final int REPLY_CODE_LENGTH = 3;
        private final String CONTINUE_REPLY = "334";
        private final String BAD_SEQUENCE_REPLY = "503" ;
        private final String PARAM_NOT_IMPLEMENTED_REPLY = "504";
        private final String MAILBOX_UNAVAILABLE_REPLY = "550";
        private final String OK_REPLY = "250"; 
        
        /**
         * AUTHで用いられるSMTPコマンドのタイムアウトを表す定数値です。 
         */
        public static final String TIMEOUT_SMTP_AUTH = "AUTH";

        /**
         * POP before SMTPのタイムアウトを表す定数値です。
         */
        public static final String TIMEOUT_POPBEFORESMTP = "POPBEFORESMTP";

        /**
         * EHLOコマンドのタイムアウトを表す定数値です。
         */
        public static final String TIMEOUT_SMTP_EHLO = "EHLO";

        /**
         * STARTTLSコマンドのタイムアウトを表す定数値です。
         */
        public static final String TIMEOUT_SMTP_STARTTLS = "STARTTLS";

        /**
         * CRAM-MD5認証方式を表す定数値です。
         */
        public static final String SMTPAUTH_CRAMMD5 = "CRAM-MD5";

        /**
         * LOGIN認証方式を表す定数値です。
         */
        public static final String SMTPAUTH_LOGIN = "LOGIN";

        /**
         * PLAIN認証方式を表す定数値です。
         */
        public static final String SMTPAUTH_PLAIN = "PLAIN";

        /**
         * HELOコマンドのタイムアウトを表す定数値です。
         */
        public static final String TIMEOUT_SMTP_HELO = "HELO";
        /**
         * QUITコマンドのタイムアウトを表す定数値です。
         */
        public static final String TIMEOUT_SMTP_QUIT = "QUIT";
        /**
         * RSETコマンドのタイムアウトを表す定数値です。
         */
        public static final String TIMEOUT_SMTP_RSET = "RSET";
        /**
         * MAILコマンドのタイムアウトを表す定数値です。
         */
        public static final String TIMEOUT_SMTP_MAIL_FROM = "MAIL FROM";
        /**
         * RCPTコマンドのタイムアウトを表す定数値です。
         */
        public static final String TIMEOUT_SMTP_RCPT_TO = "RCPT TO";

        /**
         * BDAT命令に対するmessageの送信タイムアウトを表す定数値です。
         */
        public static final String TIMEOUT_SMTP_BDAT_BLOCK = "BDAT-Block";
        /**
         * DATA命令に対するmessageの送信タイムアウトを表す定数値です。
         */
        public static final String TIMEOUT_SMTP_DATA_BLOCK = "DATA-Block";

        /**
         * DATA命令に対する<br>.<br>の送信タイムアウトを表す定数値です。
         */
        public static final String TIMEOUT_SMTP_DATA_TERMINATION = "DATA-Termination";
        /**
         * BDAT命令に対するBDAT 0 LASTの送信タイムアウトを表す定数値です。
         */
        public static final String TIMEOUT_SMTP_BDAT_TERMINATION = "BDAT-Termination";

        /**
         * DATAコマンドのタイムアウトを表す定数値です。
         * 設定するとDATA-Initiation、DATA-Block、DATA-Terminationにも適用されます。
         */
        @Deprecated
        public static final String TIMEOUT_SMTP_DATA = "DATA";
        
        /**
         * DATA命令を送信してから返事が返ってくるまでのタイムアウトを表す定数値です。
         */
        public static final String TIMEOUT_SMTP_DATA_INITIATION = "DATA-Initiation";
        
        //MessageId置換で用いる変数
        private boolean replaceMessageIdEnabled = false;
        
        private String[] authMechanisms = {SMTPAUTH_CRAMMD5, SMTPAUTH_LOGIN, SMTPAUTH_PLAIN};
        private boolean binaryTransmissionEnabled = false;
        private boolean chunkingEnabled = false;

        private boolean closed = false;
        private AsyncConnectorListener asyncConnectorListener;
        private AsyncSenderListener asyncSenderListener;
        private SmtpAsyncSenderListener smtpAsyncSenderListener;
        private HashMap<String, Integer> communicationTimeouts;
        private Address mailFrom;
        private Pop3AsyncReceiver popReceiver;
        private String host;
        private String user;
        private String password;
        private int port;
        private int transportType;
        private int waitMillis;
        private String localHost;
        private int preferredSendProgressSize;
        private RequestQueue requestQueue;
        private SendResult sendResult;
        private CommandTimer commandTimer;
        private SmtpTransport transport;
        private PopBeforeSmtpTask popBeforeSmtpTask = null;
        private SenderThread sendThread;
        
        private boolean logEnabled = true;//通常の処理ではtrue;
        private boolean logCommands = true;//通常の処理ではtrue;

        /**
         * POP before SMTPを使わない場合に使用するコンストラクタです。
         * 
         * @param transporttype int
         *            通信の種類
         * @param hostname java.lang.String
         *            送信先サーバのホスト名
         * @param port int
         *            送信先サーバと接続するポート番号
         * @param user java.lang.String
         *            SMTP-AUTH認証に使用するユーザ名。認証を行なわない場合はnull。
         * @param password java.lang.String
         *            SMTP-AUTH認証に使用するパスワード。認証を行なわない場合はnull。
         * @throws IllegalArgumentException transporttypeの値が不正な場合、hostnameがnullの場合、またはportが-1未満の場合
         */
        public SmtpAsyncSender(int transporttype, String hostname, int port,
                String user, String password) {
            this.initSession(transporttype, hostname, port, user, password, null, 0);

        }

        /**
         * POP before SMTPを使う場合に使用するコンストラクタです。引数pop3asyncreceiverに
         * POP before SMTP用のPopAsyncReceiverオブジェクトを指定します。
         * 
         * @param transporttype int
         *            通信の種類
         * @param hostname java.lang.String
         *            送信先サーバのホスト名
         * @param port int
         *            送信先サーバと接続するポート番号
         * @param user java.lang.String
         *            SMTP-AUTH認証に使用するユーザ名。認証を行なわない場合はnull。
         * @param password java.lang.String
         *            SMTP-AUTH認証に使用するパスワード。認証を行なわない場合はnull。
         * @param pop3asyncreceiver Pop3AsyncReceiver
         *            POP before SMTPに使用するPop3AsyncReceiverオブジェクト
         * @param waitmillisec int
         *            POP before SMTPを実行してからSmtpAsyncSenderが実際の処理を始めるまで待つ時間(ミリ秒)
         * @throws IllegalArgumentException pop3asyncreceiverがnullの場合、waitmillisecが0未満の場合、transporttypeの値が不正な場合、hostnameがnullの場合、またはportが-1未満の場合
         */
        public SmtpAsyncSender(int transporttype, String hostname, int port,
                String user, String password, Pop3AsyncReceiver pop3asyncreceiver,
                int waitmillisec) {
            if(pop3asyncreceiver==null){
                throw new IllegalArgumentException("pop3asyncreceiver is illegal.");
            }
            if(waitmillisec<0){
                throw new IllegalArgumentException("waitmillisec = "+waitmillisec+" is illegal.");
            }
            this.initSession(transporttype, hostname, port, user, password,
                    pop3asyncreceiver, waitmillisec);
        }

        /**
         * SMTPのEHLOコマンドで使われるローカルホスト名を返します。
         * 
         * @return String
         *           ローカルホスト名
         */
        public String getLocalHost() {
            return localHost;
        }

        /**
         * SMTPのEHLOコマンドで使われるローカルホスト名を設定します。 
         * <br>設定されない場合は送信先サーバのホスト名が使われます。
         * ASCIIキャラクタ以外はIDNコードで指定してください。
         * 
         * @param localhost String
         *             ローカルホスト名
         */
        public void setLocalHost(String localhost) {
            localHost = localhost;
        }

        /**
         * 1通のメッセージを指定した宛先に対してSMTPサーバから送信します。
         * 
         * @param requestId
         *            リクエストの識別子。呼出し側で正の値を自由に設定できる。
         * @param message
         *            送信するメッセージ。nullであってはいけない。
         * @param address
         *            送信先のアドレス
         * @throws IllegalArgumentException requestIdが0以下の場合、messageがnullの場合、addressが空の場合、またはaddressに<,>を含む文字列がある場合
         * 
         */
        public void requestSendMessage(int requestId,Message message,String[] address){            
            this.checkRequestId(requestId);
            if(message==null){
                throw new IllegalArgumentException("message: "+message+"is illegal.");
            }
            if(address.length<=0){
                throw new IllegalArgumentException("addresses: "+address+" is illegal");
            }
            for(String ad: address){
                if(ad.contains("<") || ad.contains(">")){
                    throw new IllegalArgumentException("addresses should not include quote code");
                }
            }
            this.enqueueSend(requestId, message, address);
        }

        /**
         * SmtpAsyncSender送信リクエストの状態通知先を取得します。
         * 
         * @return SmtpAsyncSenderListener SmtpAsyncSender送信リクエストの状態通知先。設定されていない場合はnull。
         */
        public SmtpAsyncSenderListener getSmtpAsyncSenderListener() {
            return smtpAsyncSenderListener;
        }

        /**
         * SmtpAsyncSender送信リクエストの状態通知先を登録します。
         * 登録を削除する場合は通知先にnullを指定してください。
         * 
         * @param smtpAsyncSenderListener
         *            SmtpAsyncSender送信リクエストの状態通知先。
         */
        public void setSmtpAsyncSenderListener(
                SmtpAsyncSenderListener smtpAsyncSenderListener) {
            this.smtpAsyncSenderListener = smtpAsyncSenderListener;
        }

        public void requestOpen(int requestId) {
            this.checkRequestId(requestId);
            //SenderThreadを起動
            this.startSendThread();
            //リクエストをキュー
            OpenRequest open = new OpenRequest(requestId,user, password,host, port,transportType,
                    communicationTimeouts, popReceiver,waitMillis,localHost, asyncConnectorListener,authMechanisms);
            this.requestQueue.add(open);
        }

        public void requestClose(int requestId) {
            this.checkRequestId(requestId);
            //SenderThreadを起動
            this.startSendThread();
            //リクエストをキュー
            CloseRequest close = new CloseRequest(requestId,communicationTimeouts,asyncConnectorListener);
            this.requestQueue.add(close);
            //次のリクエストでSenderThreadを起動し直す
            this.sendThread = null;
        }

        public void cancelRequest(int requestId) {
            this.checkRequestId(requestId);
            CancelRequestThread cancel = new CancelRequestThread(requestId);
            cancel.start();
        }

        public AsyncConnectorListener getAsyncConnectorListener() {
            return this.asyncConnectorListener;
        }

        public void setAsyncConnectorListener(
                AsyncConnectorListener asyncConnectorlistener) {
            this.asyncConnectorListener = asyncConnectorlistener;
        }

        public int getCommunicationTimeout(String target) {
            this.checkTarget(target);
            return this.communicationTimeouts.get(target).intValue();
        }

        /**
         * 通信の処理がタイムアウトになるまでに要する時間を設定します。
         * ミリ秒単位で対象を設定してください。
         * <br>Not MT-safe
         */
        public void setCommunicationTimeout(String target, int millisec) {
            this.checkTarget(target);
            if(millisec<0){
                throw new IllegalArgumentException("millisec: "+millisec+"is illegal.");
            }
            if(target.equals(SmtpAsyncSender.TIMEOUT_SMTP_DATA)){
                //DATATimeoutは各フェーズに適用する
                this.communicationTimeouts.put(SmtpAsyncSender.TIMEOUT_SMTP_DATA, millisec);
                this.communicationTimeouts.put(SmtpAsyncSender.TIMEOUT_SMTP_DATA_INITIATION, millisec);
                this.communicationTimeouts.put(SmtpAsyncSender.TIMEOUT_SMTP_DATA_BLOCK, millisec);
                this.communicationTimeouts.put(SmtpAsyncSender.TIMEOUT_SMTP_DATA_TERMINATION, millisec);
            }else{
                this.communicationTimeouts.put(target, millisec);
            }
        }

        public void requestSendMessage(int requestId, Message message) {
            this.checkRequestId(requestId);
            if (message == null) {
                throw new IllegalArgumentException("message: " + message + "is illegal.");
            }
            this.enqueueSend(requestId, message, null);
        }

        public AsyncSenderListener getAsyncSenderListener() {
            return this.asyncSenderListener;
        }

        public void setAsyncSenderListener(AsyncSenderListener asyncSenderListener) {
            this.asyncSenderListener = asyncSenderListener;
        }

        public int getPreferredSendProgressSize() {
            return preferredSendProgressSize;
        }

        public void setPreferredSendProgressSize(int preferredSendProgressSize) {
            if (preferredSendProgressSize < 0) {
                throw new IllegalArgumentException("size: "
                        + preferredSendProgressSize + "is illegal.");
            }
            this.preferredSendProgressSize = preferredSendProgressSize;
        }

        public Address getMailFrom() {
            return this.mailFrom;
        }

        public void setMailFrom(Address mailFrom) {
            if (mailFrom != null) {
                String address = mailFrom.getAddress();
                if (address == null || address.length() == 0) {
                    throw new IllegalArgumentException("address: " + mailFrom + " is illegal");
                }
            }
            this.mailFrom = mailFrom;
        }

        public void setAuthMechanisms(String[] authmechanism){
            if(authmechanism!=null){
                for(String a:authmechanism){
                    if(a == null || (!a.equals(SMTPAUTH_CRAMMD5) && !a.equals(SMTPAUTH_LOGIN) && !a.equals(SMTPAUTH_PLAIN))){
                        throw new IllegalArgumentException();
                    }
                }
            }
            this.authMechanisms = authmechanism;
        }

        public String[] getAuthMechanisms(){
            return this.authMechanisms;
        }

        public void enableBinaryTransmission(boolean enablebinarytransmission){
            binaryTransmissionEnabled = enablebinarytransmission;
        }

        public boolean isBinaryTransmissionEnabled(){
            return binaryTransmissionEnabled;
        }
        
        /**
         * Message-IDヘッダを置き換えるかセットします。
         * @param replace Message-IDヘッダを置き換える場合はtrue
         */
        public void enableReplaceMessageId(boolean replace){
            replaceMessageIdEnabled = replace;
        }
        
        /**
         * Message-IDヘッダを置き換えるかどうかを取得します。
         * @return boolean Message-IDヘッダを置き換えるフラグ。デフォルトはfalse。
         */
        public boolean isReplaceMessageIdEnabled(){
            return replaceMessageIdEnabled;
        }

        private void initSession(int transporttype, String hostname, int port,
                String user, String password, Pop3AsyncReceiver popReceiver,
                int waitMillis) {
            /**
             * 引数のチェックはこの中でやる
             */

            /**
             * 通信のタイプが0,1,2のいずれかであること。
             */
            if (transporttype != 0
                    && transporttype != 1
                    && transporttype != 2) {
                throw new IllegalArgumentException("transporttype: " + transporttype
                        + " is illegal");
            }

            /**
             * SMTP接続のためのhostnameには何としてもnullがダメ
             */
            if (hostname == null) {
                throw new IllegalArgumentException("hostname: " + hostname + "is illegal.");
            }

            /**
             * -1は既定のポートを表すので、それ未満をエラーとする
             */
            if (port < -1) {
                throw new IllegalArgumentException("port: " + port + "is illegal.");
            }
            if (DEBUG) {
                Log.i(TAG, "Create SmtpAsyncSender Instance with \r\n"
                        + "trasporttype : " + transporttype + "\r\n"
                        + "hostname : " + hostname + "\r\n"
                        + "port : " + port);
            }

            if (port == -1) {
                if (transporttype == 0) {
                    port = 25;
                } else {
                    port = 465;
                }
            }
            this.requestQueue = new RequestQueue();
            this.host = hostname;
            this.user = user;
            this.password = password;
            this.port = port;
            this.popReceiver = popReceiver;
            this.transportType = transporttype;
            this.waitMillis = waitMillis;
            this.communicationTimeouts = new HashMap();
            this.communicationTimeouts.put("TRANSPORT_CONNECTION",
                    0);
            this.communicationTimeouts.put(SmtpAsyncSender.TIMEOUT_SMTP_HELO, 0);
            this.communicationTimeouts.put(SmtpAsyncSender.TIMEOUT_SMTP_EHLO, 0);

            this.communicationTimeouts.put(SmtpAsyncSender.TIMEOUT_SMTP_AUTH, 0);
            this.communicationTimeouts.put(SmtpAsyncSender.TIMEOUT_SMTP_MAIL_FROM, 0);
            this.communicationTimeouts.put(SmtpAsyncSender.TIMEOUT_SMTP_RCPT_TO, 0);
            this.communicationTimeouts.put(SmtpAsyncSender.TIMEOUT_SMTP_QUIT, 0);
            this.communicationTimeouts.put(SmtpAsyncSender.TIMEOUT_SMTP_RSET, 0);
            this.communicationTimeouts.put(SmtpAsyncSender.TIMEOUT_POPBEFORESMTP, 0);

            this.communicationTimeouts.put(SmtpAsyncSender.TIMEOUT_SMTP_STARTTLS, 0);
            //dataTimeoutの始まり

            this.communicationTimeouts.put(SmtpAsyncSender.TIMEOUT_SMTP_DATA, 0);
            this.communicationTimeouts.put(SmtpAsyncSender.TIMEOUT_SMTP_DATA_INITIATION, 0);
            this.communicationTimeouts.put(SmtpAsyncSender.TIMEOUT_SMTP_DATA_BLOCK, 0);
            this.communicationTimeouts.put(SmtpAsyncSender.TIMEOUT_SMTP_DATA_TERMINATION, 0);
            this.communicationTimeouts.put(SmtpAsyncSender.TIMEOUT_SMTP_BDAT_BLOCK, 0);
            this.communicationTimeouts.put(SmtpAsyncSender.TIMEOUT_SMTP_BDAT_TERMINATION, 0);
        }

        private void checkRequestId(int requestId) {
            if (requestId <= 0) {
                throw new IllegalArgumentException("RequestId: " + requestId + "is illegal");
            }
        }

        private void checkTarget(String target) {
            if (!("TRANSPORT_CONNECTION".equals(target)
                    || SmtpAsyncSender.TIMEOUT_SMTP_HELO.equals(target)
                    || SmtpAsyncSender.TIMEOUT_SMTP_AUTH.equals(target)
                    || SmtpAsyncSender.TIMEOUT_SMTP_MAIL_FROM.equals(target)
                    || SmtpAsyncSender.TIMEOUT_SMTP_RCPT_TO.equals(target)
                    || SmtpAsyncSender.TIMEOUT_SMTP_QUIT.equals(target)
                    || SmtpAsyncSender.TIMEOUT_SMTP_RSET.equals(target)
                    || SmtpAsyncSender.TIMEOUT_POPBEFORESMTP.equals(target)
                    || SmtpAsyncSender.TIMEOUT_SMTP_EHLO.equals(target)
                    || SmtpAsyncSender.TIMEOUT_SMTP_STARTTLS.equals(target)
                    || SmtpAsyncSender.TIMEOUT_SMTP_DATA.equals(target)
                    || SmtpAsyncSender.TIMEOUT_SMTP_DATA_INITIATION.equals(target)
                    || SmtpAsyncSender.TIMEOUT_SMTP_DATA_BLOCK.equals(target)
                    || SmtpAsyncSender.TIMEOUT_SMTP_DATA_TERMINATION.equals(target)
                    || SmtpAsyncSender.TIMEOUT_SMTP_BDAT_BLOCK.equals(target)
                    || SmtpAsyncSender.TIMEOUT_SMTP_BDAT_TERMINATION.equals(target))) {
                throw new IllegalArgumentException("target: " + target + " is illegal.");

            }
        }

        private void startSendThread() {

            if (this.sendThread == null || !this.sendThread.isAlive()) {
                this.sendThread = new SenderThread(this.requestQueue);
                this.sendThread.start();

                if (this.transport != null) {
                    this.setTransport(this.transport);
                }
            }
        }

        private void enqueueSend(int requestId, Message message,String[] addresses) {

            boolean sendMessageEnqueued = false;
            if (this.sendThread == null) {
                this.startSendThread();
            } else {
                sendMessageEnqueued = true;
            }

            SendRequest sendrequest = new SendRequest(requestId,
                    this.mailFrom, message,
                    preferredSendProgressSize, communicationTimeouts,
                    asyncConnectorListener, asyncSenderListener,
                    smtpAsyncSenderListener,addresses, sendMessageEnqueued,binaryTransmissionEnabled,replaceMessageIdEnabled);
            this.requestQueue.add(sendrequest);
        }

        /**
         * キューされたリクエストの種類によって処理を分けます。
         */
        private void dispatchRequest(Request request) {
            if (request instanceof OpenRequest) {
                Log.i(TAG, "Start requestOpen");
                OpenRequest open = (OpenRequest) request;
                this.handleOpen(open);
            } else if (request instanceof SendRequest) {
                Log.i(TAG, "Start requestSend");
                SendRequest send = (SendRequest) request;
                this.handleSend(send);
            } else if (request instanceof CloseRequest) {
                Log.i(TAG, "Start requestClose");
                CloseRequest close = (CloseRequest) request;
                this.handleClose(close);
            }
        }

        private void handleOpen(OpenRequest openRequest) {
            if (this.transport == null) {
                this.transport = new SocketSmtpTransport(openRequest.getHost(),
                        openRequest.getPort(),openRequest.getTransportType());
            }
            /**
             * SMTP接続がされていればconnected通知だけして返る
             */
            if (this.transport.isConnected()) {
                this.notifyOpened(openRequest.getRequestId(), openRequest.getAsyncConnectorListener());
                return;
            }
            /**
             * POP before SMTPの処理を実行
             */
            try {
                if (openRequest.getPopReceiver() != null) {

                    this.runPopBeforeSmtp(openRequest.getRequestId(), openRequest.getPopReceiver(), openRequest.getTimeout(TIMEOUT_POPBEFORESMTP));

                }

                /**
                 * waitmillisecが0のときはSleepしない
                 */
                if (openRequest.getWaitMillis() > 0) {
                    Thread.currentThread().sleep(openRequest.getWaitMillis());
                }
            } catch (InterruptionException interruption) {
                return;
            } catch (IOException exception) {
                return;
            } catch (MessagingException exception) {
                return;
            } catch (InterruptedException exception) {
                return;
            }

            this.initTransport(openRequest.getHost(),openRequest.getPort(),openRequest.getTransportType());

            String timeout = "TRANSPORT_CONNECTION";
            try {
                this.openTransport(openRequest.getTimeout("TRANSPORT_CONNECTION"));
                boolean userweare = openRequest.getUser() != null && openRequest.getPassword() != null;
                boolean tlsrequired = openRequest.getTransportType() == 2;
                /**
                 * EHLOを送信する。認証もTLSも不要な場合に限り、504/550の返事ならHELOを送信しなおす
                 */
                String ehloreply;
                String host = (openRequest.getLocalHost() == null) ? openRequest.getHost() : openRequest.getLocalHost();

                timeout = SmtpAsyncSender.TIMEOUT_SMTP_EHLO;
                ehloreply = this.sendEhlo(host, openRequest.getTimeout(TIMEOUT_SMTP_EHLO));

                if (!tlsrequired && !userweare) {
                    //認証もTLSも不要な場合だけEHLO->HELOのルートがある
                    if (ehloreply.startsWith(PARAM_NOT_IMPLEMENTED_REPLY)
                            || ehloreply.startsWith(MAILBOX_UNAVAILABLE_REPLY)) {
                        timeout = SmtpAsyncSender.TIMEOUT_SMTP_HELO;
                        sendHelo(host, openRequest.getTimeout(TIMEOUT_SMTP_HELO));
                    } else if (!ehloreply.startsWith(OK_REPLY)) {
                        throw new MessagingException(ehloreply);
                    }
                } else {
                    if (!ehloreply.startsWith(OK_REPLY)) {//EHLO
                        throw new MessagingException(ehloreply);
                    }
                    /**
                     * TLSもしくはAUTHが必要な場合はEHLOにSTARTTLSまたはAUTHが含まれていないとエラーと見なす
                     */
                    if (tlsrequired) {

                        if (ehloreply.toUpperCase().contains("STARTTLS")) {
                            timeout = SmtpAsyncSender.TIMEOUT_SMTP_STARTTLS;
                            sendStartTls(openRequest.getTimeout(TIMEOUT_SMTP_STARTTLS));
                            timeout = "TRANSPORT_CONNECTION";

                            this.upgradeToTls(openRequest.getTimeout("TRANSPORT_CONNECTION"));
                            timeout = SmtpAsyncSender.TIMEOUT_SMTP_EHLO;

                            ehloreply = this.sendEhlo(host, openRequest.getTimeout(TIMEOUT_SMTP_EHLO));
                            if (!ehloreply.startsWith(OK_REPLY)) {//EHLO
                                throw new MessagingException(ehloreply);
                            }
                        } else {
                            throw new MessagingException(ehloreply);
                        }
                    }
                    if (userweare) {

                        if (!ehloreply.toUpperCase().contains("AUTH")) {
                            throw new MessagingException(ehloreply);
                        }
                        String mechanism = this.findAuthMechanism(openRequest.getAuthMechanisms(), ehloreply);
                        if (mechanism == NO_AUTH_MECHANISM) {
                            throw new MessagingException(ehloreply);
                        } else {
                            timeout = SmtpAsyncSender.TIMEOUT_SMTP_AUTH;
                            authenticate(mechanism, openRequest.getUser(), openRequest.getPassword(),openRequest.getTimeout(TIMEOUT_SMTP_AUTH));
                        }
                    }
                    if (this.binaryTransmissionEnabled && ehloreply.toUpperCase().contains("CHUNKING")) {
                        this.chunkingEnabled = true;
                    }
                }
                
                this.notifyOpened(openRequest.getRequestId(), openRequest.getAsyncConnectorListener());
            } catch (InterruptionException interruption) {
                Log.e(TAG, "", interruption);
                return;
            } catch (IOException exception) {
                Log.i(TAG, "", exception);
                this.reportError(3, exception, null, null);
            } catch (MessagingException exception) {

                Log.i(TAG, "", exception);
                this.reportError(11, null,timeout, exception.getMessage());
            } catch (GeneralSecurityException exception) {
                Log.i(TAG, "", exception);
                this.reportError(11, (IOException) null, (String) null, (String) null);
            }

        }

        private void handleSend(SendRequest sendRequest) {
            Message message = sendRequest.getMessage();
            int successCnt = 0;
            int requestId = sendRequest.getRequestId();
            //SMTPコマンドの種類
            String timeout = null;
            try {
                // closeした後のリクエストや、接続されていない場合はエラーを通知する。
                if (!sendRequest.isSenderThreadStarted()) {
                    this.reportError(14, (IOException) null, (String) null,
                            (String) null);
                    closed = true;
                    return;
                }
                if (transport == null || !this.transport.isConnected()) {
                    this.reportError(14, (IOException) null, (String) null,
                            (String) null);
                    return;
                }
                this.notifySendAcknowledged(requestId, message,
                        sendRequest.getAsyncSenderListener());

                int length = 0;
                boolean prepared = true;
                try {
                    length = this.writeMessageSize(message, this.chunkingEnabled);
                } catch (MessagingException e) {
                    this.reportError(15, (IOException) null, (String) null, (String) null);
                    prepared = false;
                } catch (IOException e) {
                    this.reportError(15, e, null, null);
                    prepared = false;
                }

                if (prepared) {
                    // メッセージサイズの決定を通知する。
                    notifySendPrepared(requestId, message, sendRequest.getAsyncSenderListener(), length);
                    //FROMを送信する
                    String mailfrom = this.getSenderAddress(sendRequest.getMailFrom(), sendRequest.getMessage());
                    if (mailfrom == null) {
                        this.reportError(15, (IOException) null, (String) null, null);
                        return;
                    }
                    timeout = SmtpAsyncSender.TIMEOUT_SMTP_MAIL_FROM;
                    this.sendMailFrom(mailfrom, sendRequest.getTimeout(TIMEOUT_SMTP_MAIL_FROM), this.chunkingEnabled);
                    Address[] recipients = this.getRecipients(sendRequest);
                    if (recipients.length > 0) {
                        timeout = SmtpAsyncSender.TIMEOUT_SMTP_RCPT_TO;
                        successCnt = this.sendRcptTo(recipients, requestId, sendRequest.getTimeout(TIMEOUT_SMTP_RCPT_TO), sendRequest.getSmtpAsyncSenderListener());
                        timeout = SmtpAsyncSender.TIMEOUT_SMTP_RCPT_TO;

                    } else {
                        successCnt = 0;
                    }
                    if (successCnt == 0) {
                        //すべてのrcptが失敗した処理
                    	this.reportError(15, (IOException) null, (String) null,(String) null);
                        return;
                    }
                    boolean binaryTransfer = sendRequest.isReplaceMessageIdEnabled();
                    BufferedOutputStream bufStream = transport.getOutputStream();
                    if (bufStream == null) {
                        throw new IOException("SocketOutputStream closed");
                    }
                    MessageWriter writer;
                    if (this.chunkingEnabled) {
                        writer = new MessageWriter(
                                this.transport, bufStream, requestId,
                                message, this.sendResult, sendRequest.getPreferredSendProgressSize(), length, sendRequest.getAsyncSenderListener());
                        timeout = "BDAT";
                        this.sendBdat(writer,message, communicationTimeouts, length, binaryTransfer);
                    } else {
                        StuffDotOutputStream dotOutputStream = new StuffDotOutputStream(
                                bufStream);
                        writer = new MessageWriter(
                                this.transport, dotOutputStream, requestId,
                                message, this.sendResult, sendRequest.getPreferredSendProgressSize(), length, sendRequest.getAsyncSenderListener());
                        timeout = SmtpAsyncSender.TIMEOUT_SMTP_DATA;
                        this.sendData(writer, message, communicationTimeouts, binaryTransfer);
                    }
                    notifySendSucceeded(requestId, message,
                            writer.getWrittenSize(), sendRequest.getAsyncSenderListener());
                }
            }
            catch (InterruptionException interruption) {
                Log.e(TAG, "", interruption);
                notifyRequestAborted(sendRequest.getAsyncConnectorListener());
            }
            catch (IOException exception) {
                Log.i(TAG, "", exception);
                this.reportError(3, exception, null, null);
            }
            catch (MessagingException exception) {
                Log.i(TAG, "", exception);
                this.reportError(11, null, timeout, exception.getMessage());
            }
        }

        private void handleClose(CloseRequest closeRequest) {
            int requestId = closeRequest.getRequestId();
            try{
                try{
                    if (this.popBeforeSmtpTask != null) {
                        this.finishPopBeforeSmtp(requestId, closeRequest.getTimeout(SmtpAsyncSender.TIMEOUT_POPBEFORESMTP));
                        synchronized (sendResult) {
                            this.popBeforeSmtpTask = null;
                        }
                    }
                    if (transport != null) {
                        if (this.transport.isConnected()) {
                            this.sendQuit(closeRequest.getTimeout(SmtpAsyncSender.TIMEOUT_SMTP_QUIT));
                        }
                    }
                }
                finally{
                    //sendThreadを終了させるために無理やり
                    this.closed = true;
                    if (this.transport != null) {
                        this.transport.close();
                        this.transport = null;
                    }
                }
                this.notifyClosed(requestId,closeRequest.getAsyncConnectorListener());
            }catch (IOException exception) {
                Log.i(TAG, "", exception);
                this.reportError(3, exception, null, null);
            } catch (MessagingException exception) {
                Log.i(TAG, "", exception);
                this.reportError(11, null, SmtpAsyncSender.TIMEOUT_SMTP_QUIT, exception.getMessage());
           
            } catch (InterruptionException interruption) {
                Log.e(TAG, "", interruption);
            }
        }

        private void initTransport(String host,int port,int transportType) {
            if (this.transport == null) {
                this.transport = new SocketSmtpTransport(host, port, transportType);
            }
        }

        private void closeTransport(int resultCode) {

            if (resultCode == 1 || (resultCode != 0 && sendResult.getRequest() instanceof OpenRequest)) {
                if(this.transport != null){
                    //cancelや接続処理の失敗が起こったときはtransportを閉じる
                    try {
                        this.transport.abort();
                    } catch (IOException e) {
                        this.reportError(3, e, null, null);
                    }
                    //socketへのインターフェースを開放
                    this.transport = null;
                }
            }
        }

        private void reportError(int resultCode, IOException exception,
                String timeout, String errormessage) {
            synchronized (sendResult) {
                if (sendResult.getResultCode() == 0) {
                    stopCommandTimer();
                    sendResult.setResult(resultCode, exception, timeout,
                            errormessage);
                }
            }
        }

        /**
         * 宛先が拒否されたことを報告します。
         */
        private void notifyRecipientRejected(int requestId, String to,
                String response, SmtpAsyncSenderListener smtpAsyncSenderListener) {
            if (smtpAsyncSenderListener != null) {
                try {
                    synchronized (sendResult) {
                        //notify時にinterruptedフラグをクリアしておく
                        Thread.interrupted();
                        smtpAsyncSenderListener.onRecipientRejected(requestId, to,
                                this.parseReplyCode(response),
                                this.parseReplyLines(response));
                    }
                } catch (RuntimeException e) {
                    Log.e(TAG, "", e);
                }
            }
        }

        /**
         * 送信リクエストを受理したことを報告します。
         */
        private void notifySendAcknowledged(int requestId, Message message,
                AsyncSenderListener asyncSenderListener) {

            if (asyncSenderListener != null) {
                try {
                    synchronized (sendResult) {
                        //notify時にinterruptedフラグをクリアしておく
                        Thread.interrupted();
                        asyncSenderListener.onSendAcknowledged(requestId, message);
                    }
                } catch (RuntimeException e) {
                    Log.e(TAG, "", e);
                }
            }
        }

        /**
         * 送信の準備ができたことを報告します。
         */
        private void notifySendPrepared(int requestId, Message message,
                AsyncSenderListener asyncSenderListener, int size) {
            if (asyncSenderListener != null) {
                try {
                    synchronized (sendResult) {
                        //notify時にinterruptedフラグをクリアしておく
                        Thread.interrupted();
                        asyncSenderListener.onSendPrepared(requestId, message, size);
                    }
                } catch (RuntimeException e) {
                    Log.e(TAG, "", e);
                }
            }

        }

        /**
         * メッセージ送信完了を報告します。
         */
        private void notifySendSucceeded(int requestId, Message message,
                int sent, AsyncSenderListener asyncSenderListener) {
            if (asyncSenderListener != null) {
                try {
                    synchronized (sendResult) {
                        //notify時にinterruptedフラグをクリアしておく
                        Thread.interrupted();
                        asyncSenderListener.onSendSucceeded(requestId, message, sent);
                    }
                } catch (RuntimeException e) {
                    Log.e(TAG, "", e);
                }
            }
        }

        /**
         * リクエスト処理中断を報告します。
         */
        private void notifyRequestAborted(AsyncConnectorListener asyncConnectorListener) {
            if (asyncConnectorListener != null) {
                int resultCode = sendResult.getResultCode();
                try {
                    if (this.sendResult.getRequest() != null) {
                        String socketGetReply = null;
                        String errorMessage = null;
                        IOException socketException = null;
                        String replyCode = null;
                        String[] replyLines = null;

                        if (resultCode == 11) {
                            errorMessage = this.sendResult.getErrorMessage();
                            if (errorMessage != null && errorMessage.startsWith("-")) {
                                replyCode = errorMessage.substring(0, 4);
                                if(errorMessage.length()>4){
                                	replyLines = errorMessage.substring(REPLY_TEXT_OFFSET + 1).split("\r\n");
                                }
                            } else {
                                replyCode = this.parseReplyCode(errorMessage);
                                replyLines = this.parseReplyLines(errorMessage);
                            }
                            socketException = this.sendResult.getException();
                            socketGetReply = this.sendResult.getTimeoutTarget();
                        } else if (resultCode == 1) {
                        	// do nothing
                        } else if (resultCode == 2) {
                            socketGetReply = this.sendResult.getTimeoutTarget();
                        } else {
                            socketException = this.sendResult.getException();
                        }

                        synchronized (sendResult) {
                            //notify時にinterruptedフラグをクリアしておく
                            Thread.interrupted();
                            asyncConnectorListener.onRequestAborted(this.sendResult.getRequestId(),
                                    resultCode,
                                    socketException,
                                    socketGetReply,
                                    replyCode,
                                    replyLines);
                        }
                    }
                } catch (RuntimeException e) {
                    Log.e(TAG, "", e);
                }
            }
        }

        /**
         * 接続が確立したことを報告します。
         */
        private void notifyOpened(int requestId, AsyncConnectorListener asyncConnectorListener) {
            if (asyncConnectorListener != null) {
                try {
                    synchronized (sendResult) {
                        //notify時にinterruptedフラグをクリアしておく
                        Thread.interrupted();
                        asyncConnectorListener.onOpened(requestId);
                    }
                } catch (RuntimeException e) {
                    Log.e(TAG, "", e);
                }
            }
        }

        /**
         * 接続が解除されたことを報告します。
         */
        private void notifyClosed(int requestId,
                AsyncConnectorListener asyncConnectorListener) {
            if (asyncConnectorListener != null) {
                try {
                    synchronized (sendResult) {
                        //notify時にinterruptedフラグをクリアしておく
                        Thread.interrupted();
                        asyncConnectorListener.onClosed(requestId);
                    }
                } catch (RuntimeException e) {
                    Log.e(TAG, "", e);
                }
            }
        }

        /**
         * SMTPアカウントのメールアドレスを取得します。 <br> 1.SMTP送信オブジェクトにFromアドレスが指定されている場合 指定されたアドレスが返ります<br>
         * 2.SMTP送信オブジェクトにFromアドレスが指定されていない場合 メッセージヘッダのFromヘッダの先頭のアドレスが返ります<br>
         * 3.SMTP送信オブジェクトにもFromアドレスが指定されておらず、メッセージヘッダにもFromアドレスが指定されていない場合 nullが返ります
         * 
         * @param smtpFromAddress
         * @param message
         * @return String メールアドレス
         */
        private String getSenderAddress(Address smtpFromAddress, Message message) {
            String address = null;
            if (smtpFromAddress == null) {
                try {
                    Address[] fromlist = message.getFrom();

                    if (fromlist != null && fromlist.length > 0) {
                        address = fromlist[0].getAddress();
                    }
                } catch (MessagingException exception) {
                    Log.e(TAG, "", exception);
                }
            } else {
                address = smtpFromAddress.getAddress();
            }
            return address;
        }

        /**
         * RCPT TOで渡す宛先アドレスを配列に詰めて返す リクエストにアドレスが指定されていればそのアドレスで設定、指定がなければMessageのTo,CC,BCCを指定する
         */
        private Address[] getRecipients(SendRequest request) {
            ArrayList recipients = new ArrayList();
            if (request.getAddresses() != null) {
                for (String ad : request.getAddresses()) {
                    recipients.add(new Address(ad));
                }
            } else {
                Message message = request.getMessage();
                try {
                    for (Address[] list : new Address[][] {
                            message.getTo(), message.getCc(),
                                    message.getBcc() }) {
                        if (list != null) {
                            for (Address address : list) {
                                recipients.add(address);
                            }
                        }
                    }
                } catch (MessagingException e) {
                    Log.e(TAG, "", e);
                }
            }
            return (Address[]) recipients.toArray(new Address[recipients.size()]);
        }

        /**
         *      SocketOutputStreamにCommandを送信します。<br>
         * 		\r\nは付加して送信します。
         * 		nullはsendしないので注意してください
         */
        private void sendCommand(String command) throws IOException {
            if (this.logEnabled && this.logCommands)
                Log.v(TAG, "SMTP Commnad >>>   " + command);

            if (command != null) {
                this.writeLine(command);
            }
        }

        /**
         * 返事を読み出して返します。 4xx,5xxの返事の場合はMessagingExceptionを投げます
         */
        private String readReply() throws MessagingException, IOException {
            String response = this.readMultiLineReply();
            if (response != null && response.length() > 0) {
                switch (response.charAt(0)) {
                    case '4':
                    case '5': {
                        throw new MessagingException(response);
                    }
                }
            } else {//レスポンスがなかったときの処理
                throw new IOException("response: " + response);
            }
            if (this.logEnabled && this.logCommands)
                Log.v(TAG, "SMTP Resp <<<   " + response);
            return response;
        }

        private String readReplyUnchecked() throws IOException {
            String response = this.readMultiLineReply();
            if (this.logEnabled && this.logCommands)
                Log.v(TAG, "SMTP Resp <<<   " + response);
            return response;
        }

        //複数行の返事をコードが先頭に付いた1つの文字列にまとめる
        private String readMultiLineReply() throws IOException {
            StringBuffer buffer = new StringBuffer();
            String line = "";
            do {
                line = this.readLine();
                if (line.length() < 3) {
                    buffer.append(line);
                } else {
                    line = line + "\r\n";

                    char eighthChar = line.charAt(REPLY_CODE_LENGTH);
                    if (eighthChar == ' ') {
                        buffer.insert(0,line.substring(0, REPLY_CODE_LENGTH)
                                + " ");
                        buffer.append(line.substring(REPLY_CODE_LENGTH + 1));//コードを除いた続きの行
                    } else if (eighthChar == '-') {
                        buffer.append( line.substring(REPLY_CODE_LENGTH + 1));
                    } else {
                        String replycode = line.substring(0, REPLY_CODE_LENGTH);
                        if (this.isNumeric(replycode)) {
                            buffer.insert(0,replycode);
                        } else {
                            buffer.append( line);
                        }
                    }
                }
            } while (line.length()>=4 && line.charAt(3) == '-');
            return buffer.toString();
        }

        private boolean isNumeric(String reply) {
            try {
                Integer.parseInt(reply);
                return true;
            } catch (NumberFormatException e) {
                return false;
            }
        }

        /********* SMTP上でのサーバコミュニケーションメソッド      **********/

        private void openTransport(int timeout)
                throws InterruptionException,
                        IOException, MessagingException, GeneralSecurityException {
            try {
                beginCommand("TRANSPORT_CONNECTION", timeout);
                this.transport.connect(timeout);
                readReply();
            } finally {
                endCommand();
            }
        }

        private void sendStartTls(int timeout)
                throws InterruptionException,
                        IOException, MessagingException {
            try {
                sendCommand("STARTTLS");
                beginCommand(TIMEOUT_SMTP_STARTTLS, timeout);
                readReply();
            } finally {
                endCommand();
            }
        }

        private void upgradeToTls(int timeout) throws InterruptionException,
                IOException, MessagingException, GeneralSecurityException {
            try {
                beginCommand("TRANSPORT_CONNECTION", timeout);
                transport.startTls(timeout);
            } finally {
                endCommand();
            }
        }

        private void sendHelo(String localhost, int timeout)
                throws InterruptionException,
                        IOException, MessagingException {
            try {
                sendCommand("HELO " + localhost);
                beginCommand(TIMEOUT_SMTP_HELO, timeout);
                readReply();
            } finally {
                endCommand();
            }
        }

        private String sendEhlo(String localhost, int timeout)
                throws InterruptionException,
                        IOException {
            try {
                sendCommand("EHLO " + localhost);
                beginCommand(TIMEOUT_SMTP_EHLO, timeout);
                return readReplyUnchecked();//EHLOに対しては
                // 自前でreplyをチェックして欲しい
            } finally {
                endCommand();
            }

        }

        private void authenticate(String authMechanism, String user,
                String password, int timeout)
                throws InterruptionException,
                        IOException, MessagingException, GeneralSecurityException {
            if (authMechanism != NO_AUTH_MECHANISM) {
                if (this.logEnabled) {
                    Log.v(TAG, "Start SMTP-AUTH with " + authMechanism);
                    this.logCommands = false;
                }
                try {
                    this.sendCommand("AUTH " + authMechanism);
                    beginCommand(TIMEOUT_SMTP_AUTH, timeout);
                    String reply = this.readReplyUnchecked();
                    endCommand();
                    if (authMechanism.equals(SMTPAUTH_CRAMMD5)) {
                        this.authCramMd5(user, password, reply, timeout);
                    } else if (authMechanism.equals(SMTPAUTH_LOGIN)) {
                        this.authLogin(user, password,timeout);
                    } else if (authMechanism.equals(SMTPAUTH_PLAIN)) {
                        this.authPlain(user, password,timeout);
                    }
                } finally {
                    if (this.logEnabled)
                        this.logCommands = true;
                    endCommand();
                }
            }
        }

        /**
         * MAIL FROM命令を送ります
         */
        private void sendMailFrom(String address, int timeout, boolean chunking)
                throws InterruptionException,
                        IOException, MessagingException {
            try {
                String parameter = "MAIL FROM:<" + address + ">";
                if (chunking) {
                    parameter += " BODY=BINARYMIME";
                }
                sendCommand(parameter);
                beginCommand(TIMEOUT_SMTP_MAIL_FROM, timeout);
                this.readReply();
            } finally {
                endCommand();
            }
        }

        /**
         * すべての宛先にRCPT TOコマンドを送信し、受け付けられた宛先の数を返します。
         * 拒否された宛先はSmtpAsyncSenderListenerに通知します。
         */
        private int sendRcptTo(Address[] address, int requestId, int timeout, SmtpAsyncSenderListener smtpAsyncSenderListener)
                throws InterruptionException,
                        IOException {
            //DATAに送る次のフェーズに移るFlag 返答すべてにOKがないときはこれは0;
            int countSucceed = 0;
            ArrayList addressList = new ArrayList(address.length);
            for (Address add : address) {
                this.collectRecipient(add, addressList);
            }
            for (String ad : (ArrayList<String>)addressList) {
                try {
                    this.sendCommand("RCPT TO:<" + ad + ">");

                    //返事が200系で返ってくる
                    beginCommand(TIMEOUT_SMTP_RCPT_TO, timeout);
                    readReply();
                    countSucceed++;
                } catch (MessagingException exception) {
                    this.notifyRecipientRejected(requestId,
                            ad, exception.getMessage(),
                            smtpAsyncSenderListener);
                } finally {
                    endCommand();
                }
            }
            return countSucceed;
        }

        private void collectRecipient(Address address, ArrayList arrayList) {
            if (address.isGroup()) {
                Address[] group = address.getGroup();
                if (group != null) {
                    for (Address ad : group) {
                        this.collectRecipient(ad, arrayList);
                    }
                }
            } else {
                String data = address.getAddress();
                if (data != null) {
                    data = data.trim();
                    if (data.length() > 0 && !arrayList.contains(data)) {
                        arrayList.add(data);
                    }
                }
            }
        }

        private void sendData(MessageWriter writer,Message message,HashMap timeouts, boolean binary)
                throws InterruptionException,
                        IOException, MessagingException {
            try {
                this.sendCommand("DATA");
                beginCommand(TIMEOUT_SMTP_DATA_INITIATION, ((Integer) timeouts.get(TIMEOUT_SMTP_DATA_INITIATION)).intValue());
                this.readReply();
                this.endCommand();

                beginCommand(TIMEOUT_SMTP_DATA_BLOCK, ((Integer) timeouts.get(TIMEOUT_SMTP_DATA_BLOCK)).intValue());
                message.writeTo(writer,new String[] { "Bcc" });
                BufferedOutputStream mtaoutput = transport.getOutputStream();
                // メッセージ送信途中でソケットが切断され得るため、
                // OutputStreamに対するnullチェックを行う。
                if (mtaoutput == null) {
                    throw new IOException("SocketOutputStream closed");
                }
                if (!writer.endsWithLineBreak()) {
                    mtaoutput.write("\r\n".getBytes());
                }
                this.endCommand();
            	if (this.logEnabled && this.logCommands)//LastCommand
                    Log.v(TAG, "SMTP Commnad >>>   .\r\n");
                mtaoutput.write(".\r\n".getBytes());
                beginCommand(TIMEOUT_SMTP_DATA_TERMINATION, ((Integer) timeouts.get(TIMEOUT_SMTP_DATA_TERMINATION)).intValue());
                writer.finish();
                String reply = this.readReply();
                if(binary){//Message-IDを返事の内容で置き換える
                    this.setMessageIdFromReply(message, reply);
                }
            } finally {
            	this.endCommand();
            }
        }

        private void sendBdat(MessageWriter writer,Message message,HashMap timeouts,int length, boolean binary)
                throws InterruptionException,
                        IOException, MessagingException {
            try {

                beginCommand(TIMEOUT_SMTP_BDAT_BLOCK, ((Integer) timeouts.get(TIMEOUT_SMTP_BDAT_BLOCK)).intValue());
                this.sendCommand("BDAT " + String.valueOf(length));
                message.writeTo(writer,new String[] { "Bcc" });
                this.endCommand();
                BufferedOutputStream mtaoutput = transport.getOutputStream();
                // メッセージ送信途中でソケットが切断され得るため、
                // OutputStreamに対するnullチェックを行う。
                if (mtaoutput == null) {
                    throw new IOException("SocketOutputStream closed");
                }
                beginCommand(TIMEOUT_SMTP_BDAT_TERMINATION, ((Integer) timeouts.get(TIMEOUT_SMTP_BDAT_TERMINATION)).intValue());
                if (this.logEnabled && this.logCommands)
                    Log.v(TAG, "SMTP Commnad >>>   " + "BDAT 0 LAST");
                mtaoutput.write("BDAT 0 LAST\r\n".getBytes());
                writer.finish();
                this.readReply();
                String reply = this.readReply();
                if(binary){//Message-IDを返事の内容で置き換える
                    this.setMessageIdFromReply(message, reply);
                }
            } finally {
            	this.endCommand();
            }
        }

        private void sendQuit(int timeout)
                throws InterruptionException,
                        IOException, MessagingException {
            try {
                this.sendCommand("QUIT");
                beginCommand(TIMEOUT_SMTP_QUIT, timeout);
                this.readReply();
            } finally {
                endCommand();
            }
        }

        /******* ユーティリティー*******************/

        private String findAuthMechanism(String[] serverMechanisms,
                String ehloreply) {
            String mechanism = null;
            ehloreply = ehloreply.replace("\r\n", "");

            ehloreply = ehloreply.toUpperCase();

            if (serverMechanisms != null) {
                for (String auth : serverMechanisms) {
                    if (ehloreply.matches(".*AUTH .*" + auth + ".*$")) {
                        mechanism = auth;
                        break;
                    }
                }
            }
            return mechanism == null ? NO_AUTH_MECHANISM : mechanism;
        }

        /**
         * 割り込みを調べてからタイマーを開始します。<br>
         * 送信スレッドに割り込みがかかっていたら例外を投げます。<br>
         * 
         * 必ず最後はendCommandで終了させてください。
         * 
         */
        private void beginCommand(String socketGetReply, int timeout)
                throws InterruptionException, IOException {

            this.checkInterrupted();
            this.startCommandTimer(socketGetReply, timeout);
        }

        /**
         * 割り込みを調べてから commandTimerを終了させます。<br>
         * 送信スレッドに割り込みがかかっていたら例外を投げます。<br>
         * 
         */
        private void endCommand() throws InterruptionException, IOException {
            this.checkInterrupted();
            this.stopCommandTimer();
        }

        /**
         * 前のタイマーを止めて、新しいタイマーを起動します。
         */
        private void startCommandTimer(String socketGetReply, int timeout) {
            if (this.commandTimer != null) {
                this.commandTimer.cancel();
                this.commandTimer = null;
            }
            this.commandTimer = new CommandTimer(this.sendResult,
                    this.transport, socketGetReply, timeout);
        }

        /**
         * タイマーを停止します。
         */
        private void stopCommandTimer() {
            if (this.commandTimer != null) {
                this.commandTimer.cancel();
                this.commandTimer = null;
            }
        }

        /**
         * 割り込みのチェックをして 送信スレッドに割り込みがかかっていたらInterruptionExceptionを投げます
         */

        private void checkInterrupted() throws InterruptionException, IOException {
            if (sendThread != null && sendThread.isInterrupted()) {
                throw new InterruptionException("Interruption is occurred!!");
            }
        }

        private void authLogin(String login, String password, int timeout) throws InterruptionException,
            IOException, MessagingException {
                try {
                    sendCommand(new String(Base64.encodeBase64(login.getBytes())));
                    beginCommand(TIMEOUT_SMTP_AUTH, timeout);
                    readReply();
                } finally {
                    endCommand();
                }

                try {
                    sendCommand(new String(Base64.encodeBase64(password.getBytes())));
                    beginCommand(TIMEOUT_SMTP_AUTH, timeout);
                    readReply();
                } finally {
                    endCommand();
                }
            }

        private void authPlain(String authenticationId,
                String password,int timeout) throws InterruptionException, IOException, MessagingException {
            try {
                String auth = "\u0000" + authenticationId + "\u0000"
                        + password;
                sendCommand(new String(Base64.encodeBase64(auth.getBytes())));
                beginCommand(TIMEOUT_SMTP_AUTH, timeout);
                readReply();
            } finally {
                endCommand();
            }
        }

        private void authCramMd5(String authenticationId, String password,
                String challenge,int timeout)
                throws InterruptionException,
                        IOException, MessagingException, GeneralSecurityException {
            if (!challenge.startsWith(BAD_SEQUENCE_REPLY)) {
                if (!challenge.startsWith(CONTINUE_REPLY)) {
                    throw new MessagingException(challenge);
                }
                String dec_challenge = challenge.substring(REPLY_TEXT_OFFSET);
                try {
                    String sendBuf = CramMd5.computeResponse(
                            dec_challenge, authenticationId, password);
                    sendCommand(sendBuf);
                    beginCommand(TIMEOUT_SMTP_AUTH, timeout);
                    challenge = this.readReply();
                    if (!challenge.startsWith("235")) {
                        throw new MessagingException(challenge);
                    }
                } finally {
                    endCommand();
                }
            }
        }

        /**
         * Bccを除いたメッセージの送信サイズを数えます。
         */
        private int writeMessageSize(Message message, boolean binaryTransfer) throws MessagingException,
                IOException {
            BinarySizeCounter writer = null;
            if (binaryTransfer) {
                writer = new BinarySizeCounter();
            } else {
                writer = new StuffedSizeCounter();
            }
            try {
                return message.writeTo(writer, new String[] { "Bcc" });
            } finally {
                if (writer != null) {
                    writer.close();
                }
            }
        }

        private void runPopBeforeSmtp(int requestId, Pop3AsyncReceiver pop3asyncreceiver, int waitmillisec)
                throws InterruptionException,
                        IOException, MessagingException, InterruptedException {

            int trans = pop3asyncreceiver.getCommunicationTimeout("TRANSPORT_CONNECTION");
            int apop = pop3asyncreceiver.getCommunicationTimeout("APOP");
            int pass = pop3asyncreceiver.getCommunicationTimeout("PASS");
            int user = pop3asyncreceiver.getCommunicationTimeout("USER");
            int quit = pop3asyncreceiver.getCommunicationTimeout("QUIT");
            AsyncConnectorListener origin = pop3asyncreceiver.getAsyncConnectorListener();
            pop3asyncreceiver.setCommunicationTimeout("TRANSPORT_CONNECTION", waitmillisec);
            pop3asyncreceiver.setCommunicationTimeout("APOP", waitmillisec);
            pop3asyncreceiver.setCommunicationTimeout("USER", waitmillisec);
            pop3asyncreceiver.setCommunicationTimeout("PASS", waitmillisec);
            pop3asyncreceiver.setCommunicationTimeout("QUIT", waitmillisec);
            try {
                synchronized (sendResult) {
                    this.popBeforeSmtpTask = new PopBeforeSmtpTask(pop3asyncreceiver, requestId);
                }
                this.popBeforeSmtpTask.open();
                this.checkPopResult(requestId, this.popBeforeSmtpTask.awaitResult());
                this.checkInterrupted();

                this.popBeforeSmtpTask.close();
                this.checkPopResult(requestId, this.popBeforeSmtpTask.awaitResult());
                this.checkInterrupted();
                synchronized (sendResult) {
                    this.popBeforeSmtpTask = null;
                }
            } finally {
                pop3asyncreceiver.setAsyncConnectorListener(origin);
                pop3asyncreceiver.setCommunicationTimeout("TRANSPORT_CONNECTION", trans);
                pop3asyncreceiver.setCommunicationTimeout("APOP", apop);
                pop3asyncreceiver.setCommunicationTimeout("USER", user);
                pop3asyncreceiver.setCommunicationTimeout("PASS", pass);
                pop3asyncreceiver.setCommunicationTimeout("QUIT", quit);
            }

        }

        private void finishPopBeforeSmtp(int requestId, int timeout) throws MessagingException, InterruptionException,
                IOException {
            Pop3AsyncReceiver pop3asyncreceiver = this.popBeforeSmtpTask.getReceiver();
            int quit = pop3asyncreceiver.getCommunicationTimeout("QUIT");
            AsyncConnectorListener origin = pop3asyncreceiver.getAsyncConnectorListener();
            pop3asyncreceiver.setCommunicationTimeout("QUIT", timeout);
            try {
                this.popBeforeSmtpTask.reset();
                this.popBeforeSmtpTask.close();
                PopBeforeSmtpResult pb;
                try {
                    pb = this.popBeforeSmtpTask.awaitResult();
                } catch (InterruptedException e) {
                    throw new InterruptionException("Interruption is occurred!!");
                }
                this.checkPopResult(requestId, pb);
                this.checkInterrupted();
            } finally {
                pop3asyncreceiver.setCommunicationTimeout("QUIT", quit);

                pop3asyncreceiver.setAsyncConnectorListener(origin);
            }
        }


        private void checkPopResult(int requestId, PopBeforeSmtpResult pb) throws MessagingException {
            //POP before SMTPが失敗した場合はエラーを記録して例外を投げる
            if (!pb.getStatus().contentEquals("success")
                    || pb.getRequestId() != requestId) {
                String request = pb.getTimeoutTarget();
                if (pb.getResultCode() == 2) {
                    request = SmtpAsyncSender.TIMEOUT_POPBEFORESMTP;
                }
                this.reportError(pb.getResultCode(),
                        pb.getException(),
                        request, pb.getErrorMessage());
                throw new MessagingException("");
            }
        }
        
        /**
         * SMTPの返事からコードを解析します。
         * @param replyLine SMTPの返事
         * @return String コード  コードなしの場合はnull
         */
        private String parseReplyCode(String replyLine) {
            String replycode = null;
            if(replyLine!=null){
            if (replyLine.length() > REPLY_CODE_LENGTH) {
                replyLine = replyLine.substring(0, REPLY_CODE_LENGTH);
            }
            replycode = isNumeric(replyLine) ? replyLine: null;
            }
            return replycode;
        }

        private String[] parseReplyLines(String replyLine) {
            String[] rtnVal = null;
            if(replyLine!=null){
                String head = replyLine.length()>= REPLY_CODE_LENGTH? replyLine.substring(0, REPLY_CODE_LENGTH):null;
                if(isNumeric(head)){
                    //コードがあるときは取る
                    replyLine = replyLine.substring(REPLY_CODE_LENGTH); 
                }
                if(!(replyLine.startsWith("\r\n")||replyLine.length()==0)){
                    rtnVal = replyLine.trim().split("\r\n");
                }
            }

            return rtnVal;

        }


        /**
         * 1行を送信します。末尾にCRLFを付加します。
         * @param data 送る文字列
         * @throws IOException ソケットに障害がある場合はエラーになります。
         */
        private void writeLine(String data) throws IOException {
            BufferedOutputStream socketNotify = this.transport.getOutputStream();
            // メッセージ送信途中でソケットが切断され得るため、
            // OutputStreamに対するnullチェックを行う。
            if (socketNotify == null) {
                throw new IOException("SocketOutputStream closed");
            }
            socketNotify.write(data.getBytes());
            socketNotify.write('\r');
            socketNotify.write('\n');
            socketNotify.flush();
        }

        /**
         * 1行レスポンスを取得します。<br>
         * CRは読み飛ばし、LFまたはストリームの終わりまでを1行とします。
         * 
         * @return String 1行分のレスポンス CRLFは消去されています
         */
        private String readLine() throws IOException {
            StringBuffer lineBuffer = new StringBuffer();
            BufferedInputStream socketGet = transport.getInputStream();
            // ソケットが閉じられている場合に備えて、
            // 受信用ストリームのnullチェックを行う。
            if (socketGet == null) {
                throw new IOException("SocketInputStream closed");
            }

            while (true) {
                int b = socketGet.read();
                if (b == -1) {
                    break;
                } else if ((char) b == '\r') {
                    continue;//CRは無視する
                } else if ((char) b == '\n') {
                    break;
                } else {
                    lineBuffer.append((char) b);
                }
            }
            return lineBuffer.toString();
        }

        private void setMessageIdFromReply(Message message, String reply) throws MessagingException{
            String[] rcptSizeList = reply.split(" ");
            if (rcptSizeList.length < 3) {
                return;
            }
            String repCode = rcptSizeList[0];
            String repName = rcptSizeList[1];
            String repData = rcptSizeList[2];
            if (repCode != null && repCode.equals("250") && repName != null && repName.toUpperCase().equals("OK") && repData != null && repData.length() > 2) {
                int begin = repData.indexOf('<');
                int end = repData.indexOf('>');
                if (begin >= 0 && begin < end) {
                    message.setHeader("Message-ID", repData.substring(begin, end + 1));
                }
            }
        }
        
        void setTransport(SmtpTransport transport) {
            this.transport = transport;
        }

        /**
         * 送信リクエストのキャンセルを受け付けるスレッドです
         */

        private class CancelRequestThread extends Thread {
            private int requestId;

            CancelRequestThread(int requestId) {
                this.requestId = requestId;
            }

            public void run() {
                Log.i(TAG, "Start cancelRequest");

                synchronized (requestQueue) {
                    //処理中のリクエストが対象ならキャンセルする
                    if (sendResult != null
                            && sendResult.getRequestId() == this.requestId) {
                        reportError(1, (IOException) null, (String) null, (String) null);
                        /**
                         * 送信スレッドに割り込み、トランスポートを閉じる
                         */
                        synchronized (sendResult) {
                            // pop before smtpのタスクがまだ存在するなら、キャンセルする
                            if (popBeforeSmtpTask != null) {
                                popBeforeSmtpTask.cancel();
                            }

                            SenderThread sendthread = sendThread;
                            if (sendthread != null) {
                                sendthread.interrupt();
                                Log.d(TAG, "Thread#interrupt() done");

                                try {
                                    SmtpTransport t = transport;
                                    if (t != null) {
                                        t.abort();
                                    }
                                } catch (IOException e) {
                                    Log.d(TAG, "", e);
                                }
                            }
                        }
                    }

                }
                // キューからリクエストを取り除く
                requestQueue.remove(this.requestId);
            }
        }

        /**
         * 送信リクエストのキュー管理を行うスレッドです
         */

        private class SenderThread extends Thread {

            SenderThread( RequestQueue requestQueue) {
                super(SenderThread.class.getName());
                SmtpAsyncSender.this.requestQueue = requestQueue;
                SmtpAsyncSender.this.closed = false;
            }

            public void run() {
                while (!closed) {
                    Request request = null;
                    try {
                        try {
                            synchronized (requestQueue) {
                                sendResult = new SendResult(requestQueue.take());
                            }
                        } catch (InterruptedException e) {
                            Log.e(TAG, "", e);
                            continue;
                        }

                        if (sendResult == null) {
                            continue;//リクエストを取得できなかった場合
                        } else {
                            request = sendResult.getRequest();
                        }

                        if (request.isCanceled()) {
                            reportError(1, (IOException) null, (String) null, (String) null);
                        } else {
                            dispatchRequest(request);
                        }

                        int result = sendResult.getResultCode();
                        if (result != 0) {
                            closeTransport(result);
                            notifyRequestAborted(request.getAsyncConnectorListener());
                        }
                    } catch (RuntimeException re) {
                        Log.e(TAG, "", re);
                        reportError(21, (IOException) null, (String) null, (String) null);
                        notifyRequestAborted(request.getAsyncConnectorListener());
                    } finally {
                        Thread.interrupted(); //割り込みフラグをクリアする
                        Log.v(TAG, "Thread interrupt tested");
                    }
                }
            }

        }

        /**
         * 送信スレッドへの割り込みを表す例外です。
         */

        private class InterruptionException extends Exception {

            public InterruptionException(String message) {
                super(message);
            }

        }
    }
