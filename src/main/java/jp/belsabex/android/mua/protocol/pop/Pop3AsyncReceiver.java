/*
 * Runs a POP3 client whose public request methods only validate their arguments and put request
 * objects on a RequestQueue; a single ReceiverThread, started by requestOpen or requestClose,
 * takes them one at a time, runs prepare, execute and complete, and reports failures to the
 * connector listener. Each request is built with the transport, the timeouts map and the listener
 * held at enqueue time, so setting another listener later does not reach requests already queued;
 * the timeouts map itself is handed over by reference. requestOpen has to come first: the other
 * request methods throw IllegalStateException until it has created the transport and thread, and
 * again after requestClose drops both. Cancellation runs on a thread of its own and either removes
 * a queued request or interrupts the receiver thread while holding the running request's lock.
 */
package jp.belsabex.android.mua.protocol.pop;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import jp.belsabex.android.internal.mua.log.Log;
import jp.belsabex.android.mua.AsyncConnectorListener;
import jp.belsabex.android.mua.AsyncReceiver;
import jp.belsabex.android.mua.AsyncReceiverListener;

/**
 * <p>
 * POP3クライアントのクラスです。
 * </p>
 */
public class Pop3AsyncReceiver implements AsyncReceiver {
	
	/** {@link #setCommunicationTimeout} メソッドのパラメータ target。 */
	public static final String TIMEOUT_POP3_USER = "USER";
	/** {@link #setCommunicationTimeout} メソッドのパラメータ target。 */
	public static final String TIMEOUT_POP3_PASS = "PASS";
	/** {@link #setCommunicationTimeout} メソッドのパラメータ target。 */
	public static final String TIMEOUT_POP3_APOP = "APOP";
	/** {@link #setCommunicationTimeout} メソッドのパラメータ target。 */
	public static final String TIMEOUT_POP3_STAT = "STAT";
	/** {@link #setCommunicationTimeout} メソッドのパラメータ target。 */
	public static final String TIMEOUT_POP3_LIST = "LIST";
	/** {@link #setCommunicationTimeout} メソッドのパラメータ target。 */
	public static final String TIMEOUT_POP3_UIDL = "UIDL";
	/** {@link #setCommunicationTimeout} メソッドのパラメータ target。 */
	public static final String TIMEOUT_POP3_TOP = "TOP";
	/** {@link #setCommunicationTimeout} メソッドのパラメータ target。 */
	public static final String TIMEOUT_POP3_RETR = "RETR";
	/** {@link #setCommunicationTimeout} メソッドのパラメータ target。 */
	public static final String TIMEOUT_POP3_DELE = "DELE";
	/** {@link #setCommunicationTimeout} メソッドのパラメータ target。 */
	public static final String TIMEOUT_POP3_NOOP = "NOOP";
	/** {@link #setCommunicationTimeout} メソッドのパラメータ target。 */
	public static final String TIMEOUT_POP3_QUIT = "QUIT";
	
	/** {@link #setRetrievalTarget} メソッドのパラメータの定数。メッセージ全体を取得すること。*/
	public static final int RETRIEVAL_FULL = 1;
	/** {@link #setRetrievalTarget} メソッドのパラメータの定数。ヘッダのみ取得すること。*/
	public static final int RETRIEVAL_HEADER = 2;
	
	/** タグ。 */
	private static final String TAG = Pop3AsyncReceiver.class.getSimpleName();
	
	/** {@link #Pop3AsyncReceiver 以下同じ} */
	private final int transportType;
	/** 同。 */
	private final String hostname;
	/** 同。 */
	private final int port;
	/** 同。 */
	private final String username;
	/** 同。 */
	private final String password;
	/** 同。 */
	private final boolean secureLogin;
	/** トランスポート層送受信オブジェクト。 */
	private Pop3Transport transport;
	/** リクエストキュー。 */
	private final RequestQueue requestQueue = new RequestQueue();
	/** 配信状況通知リスナー。 */
	private AsyncConnectorListener connectorListener;
	/** 送受信状況通知リスナー。 */
	private AsyncReceiverListener receiverListener;
	/** POP3で追加されたメッセージ状況通知リスナー。 */
	private Pop3AsyncReceiverListener pop3Listener;
	/** リクエストを処理するスレッド。 */
	private ReceiverThread receiverThread;
	/** 現在処理中のリクエスト。 */
	private Pop3Request currentRequest;
	/** キューによるリクエスト待機タイムアウト。*/
	private int dequeueTimeout = 9 * 60 * 1000;
	/** 通信に用いるタイムアウト[ミリ秒]の集合。 */
	private HashMap<String, Integer> timeouts = new HashMap<String, Integer>();
	/** {@link #getPreferredRetrievalProgressSize} 以下同じ。 */
	private int preferredProgressSize = 1024;
	/** {@link #isMessagePreserved 以下同じ}。*/
	private boolean messagePreserved;
	/**
	 * Which part of each message is fetched; only RETRIEVAL_FULL or RETRIEVAL_HEADER pass
	 * setRetrievalTarget, and RETRIEVAL_FULL is the default.
	 */
	private int retrievalTarget = RETRIEVAL_FULL;
	/**
	 * Size limit in bytes handed to each unread-messages request; -1 is both the default and the
	 * smallest value setRetrievalSizeLimit accepts.
	 */
	private int retrievalSizeLimit = -1;
	/**
	 * Truncation size handed to each unread-messages request; as with the limit, values below -1
	 * are rejected and -1 is the default.
	 */
	private int retrievalSizeTruncation = -1;
	/**
	 * UIDs already received, as given to setAcceptedUids or requestAllUnreceivedMessages; may be
	 * null, and this array reference is passed to each unread-messages request.
	 */
	private String[] acceptedUids;
	/**
	 * One list instance shared by every unread-messages request; setAcceptedUids empties it
	 * whenever a new UID array is set.
	 */
	private final ArrayList<String> acceptedUidList = new ArrayList<String>();
	
	/**
	 * <p>
	 * コンストラクタです。
	 * </p>
	 * 
	 * @param transportType 通信タイプ。
	 * 0であれば非SSL接続、1であればSSL接続となります。
	 * @param hostname POP3サーバアドレス。
	 * @param port ポート番号。-1の場合ポート番号は110（非SSL時）もしくは
	 * 995（SSL時）となります。
	 * @param username POP3ユーザネーム。
	 * @param password POP3パスワード。
	 * @param secureLogin APOPを用いる場合は{@code true}、
	 * PASSを用いる場合は{@code false}。
	 * 
	 * @exception IllegalArgumentException 引数が不正。
	 */
	public Pop3AsyncReceiver(
			final int transportType,
			final String hostname,
			int port,
			final String username,
			final String password,
			final boolean secureLogin
	) {
		// Delegates with messages not preserved, full retrieval and size limit -1, so every
		// argument check of the full constructor applies here too.
		this(transportType, hostname, port, username, password,
				secureLogin, false, RETRIEVAL_FULL, -1);
	}
	
	/**
	 * <p>
	 * コンストラクタです。
	 * </p>
	 * 
	 * @param transportType 通信タイプ。
	 * 0であれば非SSL接続、1であればSSL接続となります。
	 * @param hostname POP3サーバアドレス。
	 * @param port ポート番号。-1の場合ポート番号は110（非SSL時）もしくは
	 * 995（SSL時）となります。
	 * @param username POP3ユーザネーム。
	 * @param password POP3パスワード。
	 * @param secureLogin APOPを用いる場合は{@code true}、
	 * PASSを用いる場合は{@code false}。
	 * @param messagePreserved このアカウントにおけるサーバ上のメッセージを
	 * すべて残す場合は{@code true}、
	 * 取得に成功したものは削除する場合は{@code false}。
	 * @param retrievalTarget 取得対象部分を指定します。
	 * @param retrievalSizeLimit 取得するサイズの上限をバイト単位で指定します。
	 * 
	 * @exception IllegalArgumentException 引数が不正。
	 */
	public Pop3AsyncReceiver(
			final int transportType,
			final String hostname,
			int port,
			final String username,
			final String password,
			final boolean secureLogin,
			final boolean messagePreserved,
			final int retrievalTarget,
			final int retrievalSizeLimit
	) {
		// Only 0 (plain) and 1 (SSL) are accepted; because this runs first, the default branch of
		// the port switch below cannot be reached.
		if (
				(transportType != 0)
					&& (transportType != 1)
		) {
			throw new IllegalArgumentException("transporttype: " +
					transportType + " is illegal");
		}
		
		// ホスト名はnull不可
		if (hostname == null) {
			throw new IllegalArgumentException(
					"hostname: " + hostname + " is illegal");
		}
		
		// 非SSL時のポート番号は110、SSL時は995とする
		if (port == -1) {
			// Example: transportType 1 with port -1 becomes 995; any other port, including 0, is
			// kept as given.
			switch (transportType) {
				case 0:
					port = 110;
					break;
				case 1:
					port = 995;
					break;
				default:
					// 到達しない
					assert false;
			}
		}
		
		// ポート番号は0以上
		if (port < 0) {
			// Reached only for ports below -1, since -1 was replaced above.
			throw new IllegalArgumentException(
					"port: " + port + " is illegal");
		}
		
		// username and password are stored without any check and may be null.
		this.transportType = transportType;
		this.hostname = hostname;
		this.port = port;
		this.username = username;
		this.password = password;
		this.secureLogin = secureLogin;
		
		// 各種のSetterを利用して、制約検査をしておく
		setMessagePreserved(messagePreserved);
		// Going through the public setters makes an invalid retrievalTarget or retrievalSizeLimit
		// throw IllegalArgumentException from the constructor.
		setRetrievalTarget(retrievalTarget);
		setRetrievalSizeLimit(retrievalSizeLimit);
	}
	
	public boolean isMessagePreserved() {
		return messagePreserved;
	}
	public void setMessagePreserved(final boolean messagePreserved) {
		this.messagePreserved = messagePreserved;
	}
	
	public int getRetrievalTarget() {
		return retrievalTarget;
	}
	/**
	 * Any value other than the two RETRIEVAL_ constants throws and leaves the current value
	 * unchanged.
	 */
	public void setRetrievalTarget(final int retrievalTarget) {
		switch (retrievalTarget) {
			case RETRIEVAL_FULL:
			case RETRIEVAL_HEADER:
				this.retrievalTarget = retrievalTarget;
				break;
			default:
				throw new IllegalArgumentException(
						"retrievaltarget: " + retrievalTarget + " is illegal");
		}
	}
	
	public int getRetrievalSizeLimit() {
		return retrievalSizeLimit;
	}
	/**
	 * Accepts -1 and any non-negative value; each request receives its own copy of the int, so a
	 * new value only affects unread-messages requests enqueued afterwards.
	 */
	public void setRetrievalSizeLimit(final int retrievalSizeLimit) {
		if (retrievalSizeLimit < -1) {
			throw new IllegalArgumentException(
					"retrievalsizelimit: " + retrievalSizeLimit +
					" is illegal");
		}
		this.retrievalSizeLimit = retrievalSizeLimit;
	}
	
	public int getRetrievalSizeTruncation() {
		return retrievalSizeTruncation;
	}
	/**
	 * Same range rule as the size limit: -1 or any non-negative value.
	 */
	public void setRetrievalSizeTruncation(final int retrievalSizeTruncation) {
		if (retrievalSizeTruncation < -1) {
			throw new IllegalArgumentException(
					"retrievalSizeTruncation: " + retrievalSizeTruncation +
					" is illegal");
		}
		this.retrievalSizeTruncation = retrievalSizeTruncation;
	}
	
	public String[] getAcceptedUids() {
		return acceptedUids;
	}
	/**
	 * Clearing acceptedUidList here ties the shared list to the newly given array; the array is
	 * stored as given, and null is allowed.
	 */
	public void setAcceptedUids(final String[] acceptedUids) {
		acceptedUidList.clear();
		this.acceptedUids = acceptedUids;
	}
	
	/**
	 * <p>
	 * 受信済みでないすべてのメッセージの取得を要求するメソッドです。
	 * 受信済みのメッセージを判定するため、受信済みのUID一覧を使用します。
	 * </p>
	 * 
	 * @param requestId requestごとにユニークな値を指定します。0は内部で使用するので、
	 * 使わないでください。
	 * @param uidlist 受信済みUID一覧
	 */
	public void requestAllUnreceivedMessages(final int requestId,
	                                         final String[] uidlist) {
		// Both checks run before setAcceptedUids, so a rejected call leaves the stored UIDs
		// unchanged.
		checkRequestId(requestId);
		checkOpened();
		setAcceptedUids(uidlist);
		// requestUnreadMessages repeats the two checks and then enqueues a request carrying the
		// UIDs just set.
		requestUnreadMessages(requestId);
	}
	
	/**
	 * <p>
	 * このアカウントにおけるメッセージカウントを要求するメソッドです。
	 * 結果は {@link #getPop3AsyncReceiverListener
	 * getPop3AsyncReceiverListener} に通知されます。
	 * </p>
	 * 
	 * @param requestId requestごとにユニークな値を指定します。0は内部で使用するので、
	 * 使わないでください。
	 */
	public void requestMessageCount(final int requestId) {
		checkRequestId(requestId);
		checkOpened();
		
		// The pop3Listener passed here is the one set at this moment; a listener set later does
		// not reach this request.
		requestQueue.enqueue(new MessageCountRequest(
				requestId, transport, timeouts, pop3Listener));
	}
	
	/**
	 * <p>
	 * このアカウントに存在する指定されたuidを持つメッセージを削除するよう要求するメソッドです。
	 * 結果は {@link #getPop3AsyncReceiverListener
	 * getPop3AsyncReceiverListener} に通知されます。
	 * </p>
	 * 
	 * @param requestId requestごとにユニークな値を指定します。0は内部で使用するので、
	 * 使わないでください。
	 * @param uids 削除するメッセージのuid。
	 * <code>null</code>を指定してはいけません。
	 */
	public void requestDeletionWithUid(final int requestId,
	                                   final String[] uids) {
		checkRequestId(requestId);
		// The null check comes before checkOpened, so a null array is reported as
		// IllegalArgumentException even before open.
		if (uids == null) {
			throw new IllegalArgumentException(
					"uids: " + uids + " is illegal");
		}
		checkOpened();
		
		requestQueue.enqueue(new DeletionByUidRequest(
				requestId, transport, timeouts, pop3Listener, uids));
	}

	/**
	 * <p>
	 * このアカウントに存在する指定された個数分のメッセージを削除するよう要求するメソッドです。
	 * 結果は {@link #getPop3AsyncReceiverListener
	 * getPop3AsyncReceiverListener} に通知されます。
	 * </p>
	 * 
	 * @param requestId requestごとにユニークな値を指定します。0は内部で使用するので、
	 * 使わないでください。
	 * @param count 削除するメッセージの数。
	 */
	public void requestDeletionWithCount(final int requestId, final int count) {

		checkRequestId(requestId);
		checkOpened();

		// count is passed on without any range check.
		requestQueue.enqueue(new DeletionByCountRequest(
				requestId, transport, timeouts, pop3Listener, count));
	}
	
	// ################
	// 以下、非SPIの公開メソッド
	// ################
	
	/**
	 * <p>
	 * プロトコル独自の詳細な送受信状況通知リスナーを取得するメソッドです。
	 * </p>
	 * 
	 * @return 通知リスナー。
	 */
	public Pop3AsyncReceiverListener getPop3AsyncReceiverListener() {
		return pop3Listener;
	}
	
	/**
	 * <p>
	 * プロトコル独自の詳細な送受信状況通知リスナーを設定するメソッドです。
	 * </p>
	 * 
	 * @param pop3AsyncReceiverListener 通知リスナー。
	 */
	public void setPop3AsyncReceiverListener(
			final Pop3AsyncReceiverListener pop3AsyncReceiverListener) {
		this.pop3Listener = pop3AsyncReceiverListener;
	}
	
	// ################
	// 以下、SPIの実装メソッド
	// ################
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public AsyncReceiverListener getAsyncReceiverListener() {
		return receiverListener;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setAsyncReceiverListener(
			final AsyncReceiverListener asyncReceiverListener) {
		this.receiverListener = asyncReceiverListener;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getPreferredRetrievalProgressSize() {
		return preferredProgressSize;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setPreferredRetrievalProgressSize(final int progressSize) {
		// Zero is accepted; only negative sizes are rejected.
		if (progressSize < 0) {
			throw new IllegalArgumentException(
					"progresssize: " + progressSize + " is illegal");
		}
		this.preferredProgressSize = progressSize;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void requestUnreadMessages(final int requestId) {
		checkRequestId(requestId);
		// Once checkOpened succeeds, the request is built from the current progress size,
		// preservation flag, retrieval target, limit, truncation and UID data, so later changes
		// apply only to requests enqueued after them.
		checkOpened();
		
		// 未読メッセージの取得リクエストをqueueに投入する
		requestQueue.enqueue(new UnreadMessagesRequest(
				requestId, transport, timeouts, receiverListener,
				preferredProgressSize,
				messagePreserved, retrievalTarget, retrievalSizeLimit,
				retrievalSizeTruncation, acceptedUids, acceptedUidList));
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void requestOpen(final int requestId) {
		checkRequestId(requestId);
		// Creating the transport first means a connection setup failure throws before any thread
		// starts or any request is queued; a second requestOpen while open reuses the existing
		// transport and thread.
		ensureTransport();
		
		// リクエストを処理するスレッドを起動しておく
		if (receiverThread == null) {
			receiverThread = new ReceiverThread();
			receiverThread.start();
		}
		
		// 接続するためのリクエストをqueueに投入する
		requestQueue.enqueue(new OpenRequest(
				requestId, transport, timeouts, connectorListener,
				username, password, secureLogin));
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void requestClose(final int requestId) {
		checkRequestId(requestId);
		
		// リクエストを処理するスレッドを起動しておく
		if (receiverThread == null) {
			// Unlike requestOpen this creates no transport, so a close issued before any open
			// enqueues a CloseRequest whose transport is null.
			receiverThread = new ReceiverThread();
			receiverThread.start();
		}
		
		// 切断するためのリクエストをqueueに投入する
		requestQueue.enqueue(new CloseRequest(requestId, transport, timeouts,
				connectorListener));
		
		// 再Openができるように、スレッドと転送オブジェクトの参照を保持しない
		// closeリクエストを処理しているスレッドはリクエスト完了後にフラグで終了する
		this.transport = null;
		// With both fields null, checkOpened rejects further requests until requestOpen creates a
		// fresh transport and thread; the old thread keeps its own loop and stops after executing
		// the CloseRequest.
		this.receiverThread = null;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void cancelRequest(final int requestId) {
		// Running the cancellation on a new thread means the caller never waits for the
		// requestQueue lock that the receiver thread takes while dequeuing.
		checkRequestId(requestId);
		
		// cancel()メソッドが呼ばれたら別スレッドをスタートする
		new CancelRequestThread(requestId).start();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public AsyncConnectorListener getAsyncConnectorListener() {
		return connectorListener;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setAsyncConnectorListener(
			final AsyncConnectorListener asyncConnectorListener) {
		this.connectorListener = asyncConnectorListener;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getCommunicationTimeout(final String target) {
		checkTimeoutTarget(target);
		// A target that was never set returns 0.
		final Integer timeout = timeouts.get(target);
		return timeout != null ? timeout : 0;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setCommunicationTimeout(
			final String target, final int timeoutMillis) {
		// The target is checked before the value, so an unknown target is reported even when
		// timeoutMillis is also negative.
		checkTimeoutTarget(target);
		if (timeoutMillis < 0) {
			throw new IllegalArgumentException(
					"timeout millisec: " + timeoutMillis + " is illegal");
		}
		// Zero is stored like any other value, so it reads back the same as a target that was
		// never set.
		timeouts.put(target, timeoutMillis);
	}
	
	// ################
	// 内部処理用のメソッド、クラスなど
	// ################
	
	/**
	 * <p>
	 * 必要ならトランスポートオブジェクトを生成するメソッドです。
	 * </p>
	 */
	private void ensureTransport() {
		// A transport is created only when none exists; if the constructor throws IOException the
		// field stays null, so the next requestOpen tries again.
		if (transport == null) {
			try {
				transport = new Pop3SocketTransport(
						transportType, hostname, port, 0x2000, 0x2000);
			} catch (final IOException ioe) {
				// RuntimeExceptionとして投げ直す
				Log.e(TAG, "", ioe);
				throw new RuntimeException(ioe);
			}
		}
	}
	
	/**
	 * <p>
	 * {@code requestId}の正当性を検査するメソッドです。
	 * </p>
	 * 
	 * @param requestId リクエストID。
	 * 
	 * @exception IllegalArgumentException {@code requestId}が正当な値ではない。
	 */
	private void checkRequestId(final int requestId) {
		// Zero is rejected along with negative values; the request method docs keep id 0 for
		// internal use.
		if (requestId <= 0) {
			throw new IllegalArgumentException(
					"requestid: " + requestId + " is illegal");
		}
	}
	
	/**
	 * <p>
	 * 下層通信オブジェクトが開通されているか検査するメソッドです。
	 * </p>
	 * 
	 * @exception IllegalStateException 下層通信オブジェクトが開通されていない。
	 */
	private void checkOpened() {
		// Both fields have to be set: requestOpen assigns them and requestClose clears them
		// together.
		if ((transport == null) || (receiverThread == null)) {
			throw new IllegalStateException(
					"requestOpen() is not called yet");
		}
	}
	
	/**
	 * <p>
	 * タイムアウトの設定先が正当であるかをチェックするメソッドです。
	 * </p>
	 * 
	 * @param target タイムアウトの設定先。
	 * 
	 * @exception IllegalArgumentException targetが未定義値。
	 */
	private void checkTimeoutTarget(String target) {
		// Besides the eleven TIMEOUT_POP3_ constants, the literal TRANSPORT_CONNECTION is the only
		// other accepted target; null fails every equals test and is rejected.
		if (!"TRANSPORT_CONNECTION".equals(target)
				&& !TIMEOUT_POP3_USER.equals(target)
				&& !TIMEOUT_POP3_PASS.equals(target)
				&& !TIMEOUT_POP3_APOP.equals(target)
				&& !TIMEOUT_POP3_STAT.equals(target)
				&& !TIMEOUT_POP3_LIST.equals(target)
				&& !TIMEOUT_POP3_UIDL.equals(target)
				&& !TIMEOUT_POP3_TOP.equals(target)
				&& !TIMEOUT_POP3_RETR.equals(target)
				&& !TIMEOUT_POP3_DELE.equals(target)
				&& !TIMEOUT_POP3_NOOP.equals(target)
				&& !TIMEOUT_POP3_QUIT.equals(target)
		) {
			throw new IllegalArgumentException(
					"timeout target: " + target + " is illegal");
		}
	}
	
	
	// =================
	// ネストクラス
	// =================
	/**
	 * <p>
	 * {@link Pop3AsyncReceiver#cancelRequest} が呼ばれたときに起動されるスレッドです。
	 * </p>
	 */
	private class CancelRequestThread extends Thread {
		/** タグ。 */
		private final String tag = getClass().getSimpleName();
		/** 取り消すリクエストのID。 */
		private int requestId;
		/**
		 * <p>
		 * 処理開始メソッドです。
		 * </p>
		 */
		@Override
		public void run() {
			// requestIdに相当するリクエストを実行終了させる
			synchronized (requestQueue) {
				// If remove returns true, the request was still queued and is simply dropped; the
				// running request is considered only otherwise. Holding requestQueue also stops
				// the receiver thread from clearing currentRequest between the id check and the
				// calls below, because it clears that field under the same lock.
				if (!requestQueue.remove(requestId)) {
					// キューになかったときは現在実行中のリクエストを取り消す
					if ((currentRequest != null)
							&& (currentRequest.getRequestId() == requestId)) {
						try {
							// 現在実行中のリクエストの取り消しを通知する
							currentRequest.cancel();
							
							// Locking the request pairs with the synchronized block in
							// notifyRequestAborted, so the interrupt cannot arrive while the abort
							// listener is being called.
							synchronized (currentRequest) {
								// Threadに#interrupt()をかけて、現在実行中のリクエストの
								// 実行を強制停止させる
								final Thread receiverThread =
										Pop3AsyncReceiver.this.receiverThread;
								
								if (receiverThread != null) {
									receiverThread.interrupt();
									Log.d(tag, "Thread#interrupt() done");
								}
							}
						} finally {
							// finishCancel runs even if cancel or the interrupt throws.
							currentRequest.finishCancel();
						}
					}
				}
			}
		}
		/**
		 * <p>
		 * コンストラクタです。
		 * </p>
		 * 
		 * @param requestId 取り消すべきリクエスト。
		 */
		CancelRequestThread(final int requestId) {
			this.requestId = requestId;
		}
	}
	
	/**
	 * <p>
	 * {@link Pop3AsyncReceiver#requestOpen} または {@link Pop3AsyncReceiver#requestClose}
	 * が呼ばれたときに起動され、キューのリクエストを処理するスレッドです。
	 * 切断リクエストを処理すると終了します。
	 * </p>
	 */
	private class ReceiverThread extends Thread {
		/** タグ。 */
		private final String tag = ReceiverThread.class.getSimpleName();
		/** スレッドの停止要求。 */
		private boolean stopRequested;
		/**
		 * <p>
		 * 処理開始メソッドです。
		 * </p>
		 */
		@Override
		public void run() {
			// The flag is tested only here, so the CloseRequest that set it still runs through
			// prepare, execute and complete before the thread ends.
			for (; !stopRequested ;) {
				try {
					// deQueue
					synchronized (requestQueue) {
						try {
							// Waits up to dequeueTimeout, 9 * 60 * 1000 = 540000 ms; a null result
							// leads to an IdleRequest below.
							currentRequest = requestQueue.dequeue(dequeueTimeout);
						} catch (final InterruptedException ie) {
							Log.e(tag, "", ie);
							// continue still passes through finally, which clears the interrupt
							// flag before the next wait.
							continue;
						}
					}
					// requestQueueが空の場合のjob
					if (currentRequest == null) {
						// Built with the transport field as it is at this moment, not a value
						// captured at enqueue time.
						currentRequest = new IdleRequest(transport, timeouts);
					}
					
					Log.d(tag, "request_ dequeued;"
							+ " id: " + currentRequest.getRequestId()
							+ ", type: " + currentRequest.getRequestType());
					
					currentRequest.prepare();
					
					// Has to come before execute, because only the loop condition reacts to
					// stopRequested.
					assertPOP3Opened(currentRequest);
					currentRequest.execute();
					// A local copy is kept because currentRequest is cleared before complete runs.
					final Pop3Request request = currentRequest;
					
					// Clearing the field under requestQueue stops a cancel thread from matching
					// and interrupting a request that has already executed; complete is then
					// called without the lock.
					synchronized (requestQueue) {
						// clear currentRequest field
						currentRequest = null;
					}
					// non synchronized call
					request.complete();
					
				} catch (final Pop3ProtocolException pe) {
					Log.e(tag, "", pe);
					
					// A request with a non-positive id, which checkRequestId never lets a caller
					// submit, or a failure inside complete after currentRequest was cleared, is
					// reported as an accident instead.
					if ((currentRequest != null)
							&& (currentRequest.getRequestId() > 0)) {
						notifyRequestAborted(currentRequest,
								pe.getErrorCode(),
								pe.getIOException(),
								pe.getUsername(), pe.getPassword(), pe.getApopArgs());
					} else {
						// リクエストに属さない例外は事故として通知する
						notifyAccidentOccurred(
								pe.getErrorCode(), pe.getIOException(), pe.getUsername());
					}
				} catch (final RuntimeException rt) {
					Log.e(tag, "", rt);
					
					// 不明の例外もリクエスト実行中であれば取り消しとして、
					// そうでない場合は事故として通知する。
					if ((currentRequest != null)
							&& (currentRequest.getRequestId() > 0)) {
						// Unchecked failures carry error code 21 and no IOException, username,
						// password or APOP arguments.
						notifyRequestAborted(currentRequest,
								21, null, null, null, null);
					} else {
						notifyAccidentOccurred(
								21, null, null);
					}
				} finally  {
					// Clears any interrupt left over from a cancel, so it cannot break the next
					// dequeue wait.
					Thread.interrupted();
					Log.v(tag, "Thread interrupt tested");
				}
			}
		}
		
		/**
		 * <p>
		 * コンストラクタです。
		 * </p>
		 */
		ReceiverThread() {
			super(ReceiverThread.class.getSimpleName());
		}
		
		/**
		 * <p>
		 * 現在実行中のリクエストのIDを付加して
		 * {@link AsyncConnectorListener#onRequestAborted}を実行するメソッドです。
		 * </p>
		 * 
		 * @param request 取り消されたリクエスト。
		 * @param errorcode エラーコード。
		 * @param ioe 発生した{@link IOException}。
		 */
		private void notifyRequestAborted(
				final Pop3Request request,
				final int errorcode,
				final IOException ioe,
				final String username, final String password,
				final String[] apopArgs) {
			try {
				Log.d(tag, "hooked: onRequestAborted()");
				
				// A call from any other thread throws, and the catch below only logs it, so the
				// listener is not called.
				if (Thread.currentThread() != this) {
					throw new RuntimeException(
							"current thread must be: " + this);
				}
				
				// Reads the listener field once, so a concurrent setter cannot change it between
				// the null check and the call.
				final AsyncConnectorListener connectorListener =
						Pop3AsyncReceiver.this.connectorListener;
				
				if (connectorListener != null) {
					// 取り消しスレッドによる割り込みと排他するためリクエストで同期する
					synchronized (request) {
						// Clearing the flag inside the lock means no pending interrupt reaches the
						// listener call, and the cancel thread cannot add a new one until this
						// block ends.
						Thread.interrupted();
						connectorListener.onRequestAborted(
								request.getRequestId(), errorcode, ioe,
								username, password, apopArgs
						);
					}
				}
			} catch (final RuntimeException e) {
				// Exceptions from the listener are logged and swallowed, so the receiver loop
				// keeps running.
				Log.e(tag, "", e);
			}
		}
		
		/**
		 * <p>
		 * リクエストに属さない例外が発生した場合に、{@link AsyncConnectorListener}に通知するメソッドです。
		 * </p>
		 * 
		 * @param ioe {@link IOException}。
		 */
		private void notifyAccidentOccurred(
				final int errorcode, final IOException ioe, final String str) {
			try {
				Log.d(tag, "hooked: onAccidentOccurred()");
				
				if (Thread.currentThread() != this) {
					throw new RuntimeException(
							"current thread must be: " + this);
				}
				
				final AsyncConnectorListener connectorListener =
						Pop3AsyncReceiver.this.connectorListener;
				
				if (connectorListener != null) {
					// Unlike notifyRequestAborted, the interrupt flag is cleared here without
					// holding any request lock.
					Thread.interrupted();
					Log.v(tag, "Thread interrupt tested");
					
					connectorListener.onAccidentOccurred(errorcode, ioe, str);
				}
			} catch (final RuntimeException e) {
				Log.e(tag, "", e);
			}
		}
		
		/**
		 * <p>
		 * 切断リクエストであればスレッドの停止を要求するメソッドです。
		 * </p>
		 */
		private void assertPOP3Opened(final Pop3Request request) {
			// Checks nothing about the connection; it only sets stopRequested when the request is
			// a CloseRequest, which ends the loop after that request.
			if (request instanceof CloseRequest) {
				stopRequested = true;
			}
		}
	}
}
