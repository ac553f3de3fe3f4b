package jp.belsabex.android.mua.protocol.pop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import jp.belsabex.android.mua.AsyncConnectorListener;
import jp.belsabex.android.mua.AsyncReceiverListener;
import jp.belsabex.android.mua.Message;
import jp.belsabex.android.mua.MessagingException;
import jp.belsabex.android.mua.protocol.OneLineServer;
import jp.co.ixvano.carriermail.AppContext;
import jp.co.ixvano.carriermail.DeleteCommand;
import jp.co.ixvano.carriermail.FolderType;
import jp.co.ixvano.carriermail.Pop3Client;
import jp.co.ixvano.carriermail.SecondaryMailboxType;
import jp.co.ixvano.carriermail.ServerConfig;
import jp.co.ixvano.carriermail.StorageConfig;
import jp.co.ixvano.carriermail.TaskQueue;
import jp.co.ixvano.carriermail.TransportListener;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class Pop3AsyncReceiverTest {

    private GreenMail server;

    private GreenMailUser user;

    private final BlockingQueue<String> events = new LinkedBlockingQueue<String>();

    @Before
    public void startServer() {
        server = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_POP3));
        server.start();
        user = server.setUser("hanako@example.com", "hanako", "secret");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private Pop3AsyncReceiver receiver(int port, String password, boolean preserved) {
        Pop3AsyncReceiver receiver = new Pop3AsyncReceiver(0, "127.0.0.1", port, "hanako",
                password, false, preserved, Pop3AsyncReceiver.RETRIEVAL_FULL, -1);
        receiver.setAsyncConnectorListener(new AsyncConnectorListener() {
            public void onOpened(int id) {
                events.add("opened " + id);
            }

            public void onClosed(int id) {
                events.add("closed " + id);
            }

            public void onRequestAborted(int id, int code, IOException e, String user, String password,
                    String[] apopArgs) {
                events.add("aborted " + id + " " + code + " " + user);
            }

            public void onAccidentOccurred(int code, IOException e, String detail) {
                events.add("accident " + code);
            }
        });
        receiver.setAsyncReceiverListener(new AsyncReceiverListener() {
            public void onReceiveProgress(int id, String uid, int received, int total) {
            }

            public void onMessageReceived(int id, String uid, Message message) {
                try {
                    events.add("message " + (uid.equals(message.getUid())) + " " + message.getSubject() + " "
                            + message.getFrom()[0].getAddress());
                } catch (MessagingException e) {
                    events.add(e.toString());
                }
            }

            public void onReceiveCompleted(int id, int count) {
                events.add("completed " + id + " " + count);
            }
        });
        return receiver;
    }

    private String next() throws InterruptedException {
        return events.poll(20, TimeUnit.SECONDS);
    }

    @Test
    public void receivesAndDeletesTheUnreadMessages() throws Exception {
        user.deliver(GreenMailUtil.createTextEmail("hanako@example.com", "taro@example.com", "予定の件", "明日の予定です。",
                server.getPop3().getServerSetup()));
        assertEquals(1, server.getReceivedMessages().length);

        Pop3AsyncReceiver receiver = receiver(server.getPop3().getPort(), "secret", false);
        receiver.requestOpen(1);
        receiver.requestUnreadMessages(2);
        receiver.requestClose(3);
        assertEquals("opened 1", next());
        assertEquals("message true 予定の件 taro@example.com", next());
        assertEquals("completed 2 1", next());
        assertEquals("closed 3", next());
        assertEquals(0, server.getReceivedMessages().length);
    }

    @Test
    public void refusedLoginEndsTheOpenWithTheUser() throws Exception {
        Pop3AsyncReceiver receiver = receiver(server.getPop3().getPort(), "wrong", true);
        receiver.requestOpen(1);
        assertEquals("aborted 1 12 hanako", next());
        receiver.requestClose(2);
        assertEquals("closed 2", next());
    }

    @Test
    public void refusedGreetingLeavesNoConnectionToQuit() throws Exception {
        ServerSocket busy = OneLineServer.answering("-ERR busy\r\n");
        Pop3AsyncReceiver receiver = receiver(busy.getLocalPort(), "secret", false);
        receiver.requestOpen(1);
        assertEquals("aborted 1 11 null", next());
        receiver.requestClose(2);
        assertEquals("closed 2", next());
        busy.close();
    }

    @Test
    public void appClientGreetsTheServerAndStopsAtItsHiddenLoginCommand() throws Exception {
        // The app's own client, made from the POP3 server's settings (TLS off) and opened and closed as MailSyncer
        // does; its USER and QUIT texts are hidden strings, so the server refuses them after the connection and the
        // greeting went through (a TLS socket would fail its handshake with this plain server).
        AppContext.init(RuntimeEnvironment.getApplication());
        RuntimeEnvironment.getApplication().getSharedPreferences(SecondaryMailboxType.PREFS, 0).edit()
                .putString(SecondaryMailboxType.KEY_HOST, "127.0.0.1")
                .putString(SecondaryMailboxType.KEY_PORT, String.valueOf(server.getPop3().getPort()))
                .putBoolean(SecondaryMailboxType.KEY_TLS, false).commit();
        StorageConfig config = ServerConfig.getSecondaryConfig().getPrimaryConfig();
        Pop3Client client = Pop3Client.create(config.getSettings() == FolderType.SECURE ? 0 : 1,
                config.getKey(), config.getFlags(), "hanako", "secret");
        client.setListener(new TransportListener() {
            public void onStateChanged(int state) {
            }

            public void onResult(int id, int code, IOException e, String command, String status, String[] lines) {
                events.add("result " + id + " " + code + " " + status);
            }

            public void onProgress(int id) {
                events.add("done " + id);
            }

            public void onError(int code, IOException e, String message) {
                events.add("error " + code);
            }
        });
        client.setState(1);
        assertEquals("result 1 11 -ERR", next());
        client.setMode(2);
        assertEquals("result 2 11 -ERR", next());
    }

    @Test
    public void aCommandThreadWokenWithoutATaskWaitsOn() throws Exception {
        // Two command threads share the client's queue for a while (setMode leaves the old one to run its delete, and
        // the next setState starts another); one task enqueued wakes both, and only the one that took it may return.
        final TaskQueue queue = new TaskQueue();
        Thread[] threads = new Thread[2];
        for (int i = 0; i < threads.length; i++) {
            threads[i] = new Thread(() -> {
                try {
                    events.add("took " + queue.take());
                } catch (InterruptedException e) {
                }
            });
            threads[i].start();
        }
        for (Thread thread : threads) {
            while (thread.getState() != Thread.State.WAITING) {
                Thread.sleep(5);
            }
        }
        DeleteCommand delete = new DeleteCommand(1, null, null, null);
        queue.enqueue(delete);
        assertEquals("took " + delete, next());
        assertNull(events.poll(500, TimeUnit.MILLISECONDS));
        threads[0].interrupt();
        threads[1].interrupt();
    }
}
