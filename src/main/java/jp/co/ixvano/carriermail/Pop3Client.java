/*
 * POP3 client front end: public calls check their arguments, open the socket connection on demand,
 * and enqueue MailSession tasks on a TaskQueue that one CommandThread runs in order. For each task
 * the thread calls execute, clears currentTask under the queue lock, then calls notifyResult.
 * Pop3Exception and RuntimeException go to the TransportListener, as onResult for a task with a
 * positive id or as onError otherwise. Methods that call checkReady need both a connection and a
 * running thread, which setState supplies. setMode queues a DeleteCommand that ends the thread,
 * and setTimeout cancels a task by id from a separate AbortThread.
 */
package jp.co.ixvano.carriermail;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class Pop3Client implements ExtendedTransport {
	public static final String COMMAND_USER = "USER";
	public static final String COMMAND_PASS = "PASS";
	public static final String COMMAND_APOP = "APOP";
	public static final String COMMAND_STAT = "STAT";
	public static final String COMMAND_LIST = "LIST";
	public static final String COMMAND_UIDL = "UIDL";
	public static final String COMMAND_TOP = "TOP";
	public static final String COMMAND_RETR = "RETR";
	public static final String COMMAND_DELE = "DELE";
	public static final String COMMAND_QUIT = "QUIT";
	public static final int PRIMARY = 1;
	public static final int SECONDARY = 2;
	public static final String TRANSPORT_CONNECTION = "TRANSPORT_CONNECTION";
	public static final String PARAM_USER = "USER";
	public static final String PARAM_PASS = "PASS";
	public static final String PARAM_APOP = "APOP";
	public static final String PARAM_STAT = "STAT";
	public static final String PARAM_LIST = "LIST";
	public static final String PARAM_UIDL = "UIDL";
	public static final String PARAM_TOP = "TOP";
	public static final String PARAM_RETR = "RETR";
	public static final String PARAM_DELE = "DELE";
	public static final String PARAM_QUIT = "QUIT";
	private static final boolean assertionsDisabled;
	private static final String TAG;

	/**
	 * currentTask is set and cleared while holding this queue's monitor, and AbortThread checks
	 * both under that same monitor.
	 */
	private final TaskQueue queue = new TaskQueue();

	/**
	 * Per-command integer settings keyed by command name: setParameter writes them, getTypeId
	 * reads them with 0 as the default, and every task is handed this same map.
	 */
	private HashMap<String, Integer> parameters = new HashMap<String, Integer>();

	private TransportListener listener;

	private CommandThread commandThread;

	/**
	 * The task the CommandThread is running, or null between tasks.
	 */
	private MailSession currentTask;

	private BaseSocketConnection connection;

	private ListResultListener listListener;

	/**
	 * Reference passed to each BatchTransferTask that setTimeout2 queues; it may be null.
	 */
	private String[] uids;

	/**
	 * Default 1024; setRetryCount rejects negative values.
	 */
	private int retryCount = 1024;

	private Session session;

	private final boolean transferFlag = false;
	private final boolean authFlag = false;
	private final int startIndex = 1;
	private final int endIndex = -1;
	private final int limit = -1;
	/**
	 * Handed to every BatchTransferTask; setUids clears it, so each new UID selection starts with
	 * an empty list.
	 */
	private final ArrayList<String> pendingCommands;
	/**
	 * 0 or 1 from the host/port constructor (default ports 110 and 995), or -1 when the client
	 * wraps an existing connection.
	 */
	private final int connectionType;
	private final String host;
	private final int port;
	private final String user;
	private final String password;

	/**
	 * Single worker that runs queued tasks one at a time; stopped is checked only at the top of
	 * each pass, so the pass that sets it still finishes.
	 */
	private class CommandThread extends Thread {
		private final String tag = CommandThread.class.getSimpleName();

		private boolean stopped;

		public CommandThread() {
			super(CommandThread.class.getSimpleName());
		}

		@Override
		public void run() {
			while (!stopped) {
				// selects the trace message written when this pass ends
				int outcome;
				try {
					try {
						boolean waitInterrupted = false;
						// take and the assignment happen under one monitor hold, so AbortThread,
						// which uses the same monitor, finds a task either still queued or already
						// current, never in between.
						synchronized (Pop3Client.getQueue(Pop3Client.this)) {
							try {
								Pop3Client client = Pop3Client.this;
								Pop3Client.setCurrentTask(client, Pop3Client.getQueue(client).take());
							} catch (InterruptedException interruptedexception) {
								AppLog.error(tag, "", interruptedexception);
								// An interrupted wait skips this pass as outcome 0 and loops back
								// to take.
								waitInterrupted = true;
							}
						}
						if (waitInterrupted) {
							outcome = 0;
						} else if (Pop3Client.getCurrentTask(Pop3Client.this) == null) {
							AppLog.warn(tag, StringDecoder.lastIndexOf(55, "")
												+ Pop3Client.getCurrentTask(Pop3Client.this));
							outcome = 1;
						} else {
							AppLog.debug(tag, StringDecoder.lastIndexOf(102, "")
												+ Pop3Client.getCurrentTask(Pop3Client.this).getId()
												+ StringResolver.valueOf("", 66)
												+ Pop3Client.getCurrentTask(Pop3Client.this).getName());
							// stopAfterDelete runs before execute, so the loop still ends after a
							// DeleteCommand even if its execute throws.
							Pop3Client.getCurrentTask(Pop3Client.this).disconnect();
							stopAfterDelete(Pop3Client.getCurrentTask(Pop3Client.this));
							Pop3Client.getCurrentTask(Pop3Client.this).execute();
							MailSession finished = Pop3Client.getCurrentTask(Pop3Client.this);
							// currentTask is cleared before notifyResult, so an abort that arrives
							// during the callback no longer matches this task; finished keeps the
							// reference for the callback.
							synchronized (Pop3Client.getQueue(Pop3Client.this)) {
								Pop3Client.setCurrentTask(Pop3Client.this, null);
							}
							finished.notifyResult();
							outcome = 2;
						}
					} catch (Pop3Exception pop3exception) {
						AppLog.error(tag, "", pop3exception);
						// A task with a positive id gets onResult carrying all fields of the
						// exception; otherwise only code, IOException and response reach onError.
						if (Pop3Client.getCurrentTask(Pop3Client.this) != null
							&& Pop3Client.getCurrentTask(Pop3Client.this).getId() > 0)
							reportTaskError(Pop3Client.getCurrentTask(Pop3Client.this), pop3exception.getCode(),
											pop3exception.getIOException(), pop3exception.getResponse(),
											pop3exception.getDetail(), pop3exception.getLines());
						else
							reportError(pop3exception.getCode(), pop3exception.getIOException(),
										pop3exception.getResponse());
						outcome = 4;
					} catch (RuntimeException runtimeexception) {
						AppLog.error(tag, "", runtimeexception);
						if (Pop3Client.getCurrentTask(Pop3Client.this) != null
							&& Pop3Client.getCurrentTask(Pop3Client.this).getId() > 0)
							reportTaskError(Pop3Client.getCurrentTask(Pop3Client.this), 21, null, null, null, null);
						else
							reportError(21, null, null);
						outcome = 3;
					}
				} catch (Throwable throwable) {
					// Anything that escapes the two handlers, such as an Error, clears the
					// interrupt flag, is logged and ends the thread by being rethrown.
					Thread.interrupted();
					AppLog.trace(tag, StringDecoder.lastIndexOf(4, ""));
					throw throwable;
				}
				// Clears an interrupt aimed at the task that just ran, so the next take does not
				// see it.
				Thread.interrupted();
				// Outcome 0 is an interrupted wait, 1 a null task, 2 success, 3 a runtime failure
				// and any other value a Pop3Exception; each writes its own trace line.
				switch (outcome) {
				case 0:
					AppLog.trace(tag, StringDecoder.lastIndexOf(259, ""));
					break;
				case 1:
					AppLog.trace(tag, StringResolver.valueOf("", 1711));
					break;
				case 2:
					AppLog.trace(tag, StringResolver.valueOf("", 6));
					break;
				case 3:
					AppLog.trace(tag, StringResolver.valueOf("", 3));
					break;
				default:
					AppLog.trace(tag, StringResolver.valueOf("", 4));
					break;
				}
			}
		}

		private final void reportTaskError(MailSession task, int code, IOException ioexception, String response, String detail, String lines[]) {
			try {
				AppLog.debug(tag, StringDecoder.lastIndexOf(6, "") );
				// Called from any other thread it throws, the catch below logs that, and the
				// listener is not called.
				if (Thread.currentThread() != this)
					throw new RuntimeException(
												StringDecoder.lastIndexOf(1395, "" ) + this);
				TransportListener transportlistener = Pop3Client.this.getListener();
				if (transportlistener != null)
					synchronized (task) {
						Thread.interrupted();
						transportlistener.onResult(task.getId(), code, ioexception, response, detail, lines);
					}
			} catch (RuntimeException runtimeexception) {
				AppLog.error(tag, "", runtimeexception);
			}
		}

		private final void reportError(int code, IOException ioexception, String response) {
			try {
				AppLog.warn(tag, StringDecoder.lastIndexOf(6, "") );
				if (Thread.currentThread() != this)
					throw new RuntimeException(
												StringResolver.valueOf("", -6) + this);
				TransportListener transportlistener = Pop3Client.this.getListener();
				if (transportlistener != null) {
					Thread.interrupted();
					AppLog.trace(tag, StringResolver.valueOf("", 1755) );
					transportlistener.onError(code, ioexception, response);
				}
			} catch (RuntimeException runtimeexception) {
				AppLog.error(tag, "", runtimeexception);
			}
		}

		// a queued delete task is the last one this thread runs
		private final void stopAfterDelete(MailSession task) {
			if (task instanceof DeleteCommand)
				stopped = true;
		}
	}

	/**
	 * Cancels one task by id without blocking the caller: a task still in the queue is removed by
	 * cancelTask; if it is the running task instead, abort is called and the command thread is
	 * interrupted. If neither applies, nothing happens.
	 */
	private class AbortThread extends Thread {
		private final String tag = getClass().getSimpleName();

		private int taskId;

		@Override
		public void run() {
			synchronized (Pop3Client.getQueue(Pop3Client.this)) {
				if (!Pop3Client.getQueue(Pop3Client.this).cancelTask(taskId)) {
					if (Pop3Client.getCurrentTask(Pop3Client.this) != null
						&& Pop3Client.getCurrentTask(Pop3Client.this).getId() == taskId)
						try {
							Pop3Client.getCurrentTask(Pop3Client.this).abort();
							// Holding the task's monitor keeps the interrupt from landing while
							// the command thread is inside a listener callback that holds the same
							// monitor.
							synchronized (Pop3Client.getCurrentTask(Pop3Client.this)) {
								Thread thread = Pop3Client.getCommandThread(Pop3Client.this);
								if (thread != null) {
									thread.interrupt();
									AppLog.debug(tag, StringResolver.valueOf("", 1287) );
								}
							}
						} finally {
							// finish runs even if abort or the interrupt throws.
							Pop3Client.getCurrentTask(Pop3Client.this).finish();
						}
				}
			}
		}

		public AbortThread(int i) {
			taskId = i;
		}
	}

	/**
	 * Returns null only when construction throws SuppressedException; IllegalArgumentException
	 * from the constructor reaches the caller.
	 */
	public static Pop3Client create(int type, String host, int port, String user, String password) {
		Pop3Client pop3client;
		try {
			pop3client = new Pop3Client(type, host, port, user, password);
		} catch (SuppressedException suppressedexception) {
			pop3client = null;
		}
		return pop3client;
	}

	/**
	 * Returns the task it was given, or null if the assignment throws SuppressedException.
	 */
	public static MailSession setCurrentTask(Pop3Client pop3client, MailSession mailsession) {
		try {
			pop3client.currentTask = mailsession;
		} catch (SuppressedException suppressedexception) {
			mailsession = null;
		}
		return mailsession;
	}

	public static TaskQueue getQueue(Pop3Client pop3client) {
		return pop3client.queue;
	}

	public static MailSession getCurrentTask(Pop3Client pop3client) {
		return pop3client.currentTask;
	}

	public static TransportListener getListener(Pop3Client pop3client) {
		return pop3client.listener;
	}

	public static CommandThread getCommandThread(Pop3Client pop3client) {
		return pop3client.commandThread;
	}

	/**
	 * Only checks and stores settings; no connection is opened until ensureConnection. Example:
	 * type 1 with port -1 gives port 995, and type 0 with port -1 gives 110.
	 */
	private Pop3Client(int type, String host, int port, String user, String password) {
	    pendingCommands = new ArrayList<String>();
		switch (type) {
		case 0:
		case 1:
			break;

		default:
			throw new IllegalArgumentException(StringDecoder.lastIndexOf(35, "") + type
												+ StringDecoder.lastIndexOf(-9, "") );
		}
		if (host == null)
			throw new IllegalArgumentException(StringDecoder.lastIndexOf(73, "") + host
												+ StringDecoder.lastIndexOf( 86, "") );
		if (port == -1) {
			switch (type) {
			case 0:
				port = 110;
				break;

			case 1:
				port = 995;
				break;

			default:
				// Not reached in practice, because types other than 0 and 1 were already rejected
				// above.
				if (!assertionsDisabled)
					throw new AssertionError();
				break;
			}
		}
		// Reached only by negative ports other than -1, which has already been replaced by a
		// default.
		if (port < 0)
			throw new IllegalArgumentException(
												StringResolver.valueOf("", 3) + port
												+ StringResolver.valueOf("", 861) );
		connectionType = type;
		this.host = host;
		this.port = port;
		this.user = user;
		this.password = password;
	}

	public String[] getUids() {
		return uids;
	}

	public void setUids(String uids[]) {
		try {
			pendingCommands.clear();
			this.uids = uids;
		} catch (SuppressedException suppressedexception) {
		}
	}

	/**
	 * Stores the UIDs, which also clears pendingCommands, then queues a batch transfer under id i
	 * through setTimeout2.
	 */
	public void retrieveUids(int i, String uids[]) {
		try {
			checkPositive(i);
			checkReady();
			setUids(uids);
			setTimeout2(i);
		} catch (SuppressedException suppressedexception) {
		}
	}

	/**
	 * The task captures the list listener current at this call, so a later setListListener does
	 * not redirect its result.
	 */
	public void searchUids(int i, String uids[]) {
		try {
			checkPositive(i);
			if (uids == null)
				throw new IllegalArgumentException(
													StringDecoder.lastIndexOf(4, "") + uids
													+ StringDecoder.lastIndexOf(45, "") );
			checkReady();
			queue.enqueue(new UidlSearchCommand(i, connection, parameters, listListener, uids));
		} catch (SuppressedException suppressedexception) {
		}
	}

	public ListResultListener getListListener() {
		return listListener;
	}

	public void setListListener(ListResultListener listresultlistener) {
		try {
			listListener = listresultlistener;
		} catch (SuppressedException suppressedexception) {
		}
	}

	@Override
	public Session getSession() {
		return session;
	}

	@Override
	public void setSession(Session session) {
		try {
			this.session = session;
		} catch (SuppressedException suppressedexception) {
		}
	}

	@Override
	public int getRetryCount() {
		return retryCount;
	}

	@Override
	public void setRetryCount(int i) {
		try {
			if (i < 0)
				throw new IllegalArgumentException(
													StringDecoder.lastIndexOf(3, "") + i
													+ StringDecoder.lastIndexOf(3, "") );
			retryCount = i;
		} catch (SuppressedException suppressedexception) {
		}
	}

	/**
	 * Queues a BatchTransferTask holding the connection, session, retryCount and uids values
	 * current at this call.
	 */
	@Override
	public void setTimeout2(int i) {
		try {
			checkPositive(i);
			checkReady();
			queue.enqueue(new BatchTransferTask(i, connection, parameters, session, retryCount, false, 1, -1, -1, uids, pendingCommands));
		} catch (SuppressedException suppressedexception) {
		}
	}

	/**
	 * Does not call checkReady because it creates what checkReady needs: the connection (an
	 * IOException becomes a RuntimeException) and, once, the command thread. It then queues
	 * authentication with the stored user and password.
	 */
	@Override
	public void setState(int i) {
		checkPositive(i);
		ensureConnection();
		if (commandThread == null) {
			commandThread = new CommandThread();
			commandThread.start();
		}
		queue.enqueue(new DigestAuthTask(i, connection, parameters, listener, user, password, false));
	}

	/**
	 * The queued DeleteCommand keeps the old connection, and the client drops its own references,
	 * so the thread runs until it reaches that task and then stops, and a later setState opens a
	 * new connection and thread. If connection was null, the delete task does nothing.
	 */
	@Override
	public void setMode(int i) {
		checkPositive(i);
		if (commandThread == null) {
			commandThread = new CommandThread();
			commandThread.start();
		}
		queue.enqueue(new DeleteCommand(i, connection, parameters, listener));
		connection = null;
		commandThread = null;
	}

	@Override
	public void setTimeout(int i) {
		// Starts an AbortThread for id i and returns without waiting for the cancellation.
		try {
			checkPositive(i);
			(new AbortThread(i)).start();
		} catch (SuppressedException suppressedexception) {
		}
	}

	@Override
	public TransportListener getListener() {
		return listener;
	}

	@Override
	public void setListener(TransportListener transportlistener) {
		try {
			listener = transportlistener;
		} catch (SuppressedException suppressedexception) {
		}
	}

	@Override
	public int getTypeId(String s) {
		// An unset name yields 0.
		checkCommandName(s);
		Integer integer = parameters.get(s);
		int i;
		if (integer != null)
			i = integer.intValue();
		else
			i = 0;
		return i;
	}

	@Override
	public void setParameter(String s, int i) {
		try {
			checkCommandName(s);
			// Negative values are rejected; storing the same name again overwrites the earlier
			// value.
			if (i < 0)
				throw new IllegalArgumentException(
													StringResolver.valueOf(
																			"",
																			253) + i
													+ StringResolver.valueOf(
																				"", 4) );
			parameters.put(s, Integer.valueOf(i));
		} catch (SuppressedException suppressedexception) {
		}
	}

	/**
	 * Wraps an existing connection; ensureConnection uses type, host and port only when connection
	 * is null.
	 */
	public Pop3Client(BaseSocketConnection basesocketconnection, String user, String password) {
	    pendingCommands = new ArrayList<String>();
		connection = basesocketconnection;
		connectionType = -1;
		host = null;
		port = -1;
		this.user = user;
		this.password = password;
	}

	/**
	 * Opens the connection if needed; an IOException surfaces as a RuntimeException, and null is
	 * returned only on SuppressedException.
	 */
	public final BaseSocketConnection getConnection() {
		BaseSocketConnection basesocketconnection;
		try {
			ensureConnection();
			basesocketconnection = connection;
		} catch (SuppressedException suppressedexception) {
			basesocketconnection = null;
		}
		return basesocketconnection;
	}

	public final void setConnection(BaseSocketConnection basesocketconnection) {
		try {
			connection = basesocketconnection;
		} catch (SuppressedException large) {
		}
	}

	public final boolean isIdle() {
		boolean flag;
		// After setMode the thread reference is null, so this reports idle even while the old
		// thread is still running its remaining tasks.
		if (commandThread == null || !commandThread.isAlive())
			flag = true;
		else
			flag = false;
		return flag;
	}

	private final void ensureConnection() {
		if (connection == null)
			try {
				// Read and write buffers of 8192 bytes each.
				connection = new SocketConnection(connectionType, host, port, 8192, 8192);
			} catch (IOException ioexception) {
				AppLog.error(TAG, "", ioexception);
				throw new RuntimeException(ioexception);
			}
	}

	private final void checkPositive(int i) {
		try {
			// Rejects zero and negative ids; the IllegalArgumentException is not a
			// SuppressedException, so it reaches the caller.
			if (i <= 0)
				throw new IllegalArgumentException(
													StringResolver.valueOf(
																			"", 20) + i
													+ StringDecoder.lastIndexOf( 3, "") );
		} catch (SuppressedException suppressedexception) {
		}
	}

	private final void checkReady() {
		// Both a connection and a started command thread are needed before a task can be queued.
		if (connection == null || commandThread == null)
			throw new IllegalStateException(
											StringResolver.valueOf("", 121) );
	}

	private final void checkCommandName(String s) {
		// Throws IllegalArgumentException unless s matches one of the eleven names listed;
		// getTypeId and setParameter call this before they touch the map.
		if (s != StringDecoder.lastIndexOf(3, "")
			&& s != StringResolver.valueOf("", -12)
			&& s != StringResolver.valueOf("", 126)
			&& s != StringDecoder.lastIndexOf(85, "")
			&& s != StringDecoder.lastIndexOf(6, "")
			&& s != StringResolver.valueOf("", 3)
			&& s != StringDecoder.lastIndexOf(-40, "")
			&& s != StringResolver.valueOf("", -71)
			&& s != StringResolver.valueOf("", 131)
			&& s != StringResolver.valueOf("", 4)
			&& s != StringResolver.valueOf("", -35))
			throw new IllegalArgumentException(
												StringDecoder.lastIndexOf(3, "") + s
												+ StringDecoder.lastIndexOf(22, "") );
		else
			return;
	}

	static {
		// Read by the constructor's default case.
		assertionsDisabled = !Pop3Client.class.desiredAssertionStatus();
		TAG = Pop3Client.class.getSimpleName();
	}
}
