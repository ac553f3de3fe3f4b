package jp.belsabex.android.mua.protocol.smtp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.internet.MimeUtility;
import jp.belsabex.android.mua.Address;
import jp.belsabex.android.mua.AsyncConnectorListener;
import jp.belsabex.android.mua.AsyncSenderListener;
import jp.belsabex.android.mua.Message;
import jp.belsabex.android.mua.mime.BinaryContent;
import jp.belsabex.android.mua.mime.MimeBodyPart;
import jp.belsabex.android.mua.mime.MimeMessage;
import jp.belsabex.android.mua.mime.MimeMultipart;
import jp.belsabex.android.mua.mime.TextContent;
import jp.belsabex.android.mua.protocol.OneLineServer;
import jp.belsabex.android.mua.protocol.pop.Pop3AsyncReceiver;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SmtpAsyncSenderTest {

    private GreenMail server;

    private final BlockingQueue<String> events = new LinkedBlockingQueue<String>();

    @Before
    public void startServer() {
        server = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        server.start();
        server.setUser("taro@example.com", "taro", "secret");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private SmtpAsyncSender sender(String user, String password) {
        return listen(new SmtpAsyncSender(0, "127.0.0.1", server.getSmtp().getPort(), user, password));
    }

    private SmtpAsyncSender listen(SmtpAsyncSender sender) {
        sender.setAsyncConnectorListener(new AsyncConnectorListener() {
            public void onOpened(int id) {
                events.add("opened " + id);
            }

            public void onClosed(int id) {
                events.add("closed " + id);
            }

            public void onRequestAborted(int id, int code, IOException e, String command, String replyCode,
                    String[] lines) {
                events.add("aborted " + id + " " + code + " " + command + " " + replyCode);
            }

            public void onAccidentOccurred(int code, IOException e, String detail) {
                events.add("accident " + code);
            }
        });
        sender.setAsyncSenderListener(new AsyncSenderListener() {
            public void onSendAcknowledged(int id, Message message) {
            }

            public void onSendPrepared(int id, Message message, int size) {
            }

            public void onSendProgress(int id, Message message, int sent, int total) {
            }

            public void onSendSucceeded(int id, Message message, int sent) {
                events.add("sent " + id);
            }
        });
        return sender;
    }

    private String next() throws InterruptedException {
        return events.poll(20, TimeUnit.SECONDS);
    }

    @Test
    public void sendsJapaneseMailWithAttachment() throws Exception {
        MimeMessage message = new MimeMessage();
        message.setFrom(new Address("taro@example.com", "山田 太郎"));
        message.setRecipients(Message.RecipientType.TO, new Address[] { new Address("hanako@example.com", "花子") });
        message.setRecipients(Message.RecipientType.BCC, new Address[] { new Address("jiro@example.com") });
        message.setSubject("テストの件名：長い件名は七十六文字を超えない行に折り返されます");
        message.setHeaderCharset("iso-2022-jp");
        MimeMultipart multipart = new MimeMultipart();
        MimeBodyPart text = new MimeBodyPart(new TextContent("こんにちは。\r\n.で始まる行\r\n"));
        text.setCharset("ISO-2022-JP");
        text.setTransferEncoding("7bit");
        multipart.addBodyPart(text);
        MimeBodyPart attachment = new MimeBodyPart(new BinaryContent(new byte[] { 1, 2, (byte) 0xff }, "image/png"));
        attachment.setTransferEncoding("base64");
        attachment.setFilename("写真.png");
        multipart.addBodyPart(attachment);
        message.setContent(multipart);

        SmtpAsyncSender sender = sender("taro", "secret");
        sender.requestOpen(1);
        sender.requestSendMessage(2, message);
        sender.requestClose(3);
        assertEquals("opened 1", next());
        assertEquals("sent 2", next());
        assertEquals("closed 3", next());

        jakarta.mail.internet.MimeMessage[] received = server.getReceivedMessages();
        assertEquals(2, received.length);
        jakarta.mail.internet.MimeMessage got = received[0];
        assertEquals("テストの件名：長い件名は七十六文字を超えない行に折り返されます", got.getSubject());
        for (String line : ("Subject: " + got.getHeader("Subject", null)).split("\r\n")) {
            assertTrue(line, line.length() <= 76);
        }
        assertEquals("山田 太郎 <taro@example.com>", MimeUtility.decodeText(got.getHeader("From", null)));
        assertEquals(null, got.getHeader("Bcc"));
        jakarta.mail.Multipart parts = (jakarta.mail.Multipart) got.getContent();
        assertEquals("こんにちは。\r\n.で始まる行\r\n", parts.getBodyPart(0).getContent());
        assertEquals("写真.png", MimeUtility.decodeText(parts.getBodyPart(1).getFileName()));
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        parts.getBodyPart(1).getDataHandler().writeTo(data);
        assertTrue(Arrays.equals(new byte[] { 1, 2, (byte) 0xff }, data.toByteArray()));
    }

    @Test
    public void refusedLoginEndsTheOpenWithTheServersReply() throws Exception {
        SmtpAsyncSender sender = sender("taro", "wrong");
        sender.requestOpen(1);
        assertEquals("aborted 1 11 AUTH 535", next());
        sender.requestClose(2);
        assertEquals("closed 2", next());
    }

    @Test
    public void plainMailWithoutLoginArrivesAsWritten() throws Exception {
        MimeMessage message = new MimeMessage();
        message.setFrom(new Address("taro@example.com"));
        message.setRecipients(Message.RecipientType.TO, new Address[] { new Address("hanako@example.com") });
        message.setSubject("Plans");
        message.setContent(new TextContent("See you tomorrow.\r\n"));

        SmtpAsyncSender sender = sender(null, null);
        sender.requestOpen(1);
        sender.requestSendMessage(2, message);
        sender.requestClose(3);
        assertEquals("opened 1", next());
        assertEquals("sent 2", next());
        assertEquals("closed 3", next());
        // GreenMail takes the line break before the ending dot as part of the ending: no blank line is added
        assertEquals("See you tomorrow.", server.getReceivedMessages()[0].getContent());
    }

    @Test
    public void anOpenAfterARefusedLoginLogsInAgain() throws Exception {
        SmtpAsyncSender sender = sender("taro", "wrong");
        sender.requestOpen(1);
        assertEquals("aborted 1 11 AUTH 535", next());
        sender.requestOpen(2);
        assertEquals("aborted 2 11 AUTH 535", next());
        sender.requestClose(3);
        assertEquals("closed 3", next());
    }

    @Test
    public void chunkedMailEndsWithTheLastChunkAndTakesItsMessageId() throws Exception {
        // GreenMail's SMTP has no CHUNKING: a scripted server takes one chunk and the empty last one.
        final ServerSocket chunking = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        final BlockingQueue<String> lines = new LinkedBlockingQueue<String>();
        new Thread() {
            public void run() {
                try {
                    Socket socket = chunking.accept();
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
                    OutputStream out = socket.getOutputStream();
                    out.write("220 ready\r\n".getBytes());
                    for (String reply : new String[] { "250-localhost\r\n250-AUTH PLAIN\r\n250 CHUNKING\r\n",
                            "334 \r\n", "235 ok\r\n", "250 ok\r\n", "250 ok\r\n" }) {
                        in.readLine();
                        out.write(reply.getBytes());
                    }
                    long size = Long.parseLong(in.readLine().substring("BDAT ".length()));
                    for (long left = size; left > 0; left -= in.skip(left)) {
                    }
                    out.write(("250 " + size + " octets received\r\n").getBytes());
                    lines.add(in.readLine());
                    out.write("250 OK <queued@example.com>\r\n".getBytes());
                    in.readLine();
                    out.write("221 bye\r\n".getBytes());
                    socket.close();
                } catch (IOException e) {
                }
            }
        }.start();
        MimeMessage message = new MimeMessage();
        message.setFrom(new Address("taro@example.com"));
        message.setRecipients(Message.RecipientType.TO, new Address[] { new Address("hanako@example.com") });
        message.setContent(new TextContent("See you tomorrow.\r\n"));

        SmtpAsyncSender sender = listen(new SmtpAsyncSender(0, "127.0.0.1", chunking.getLocalPort(), "taro", "secret"));
        sender.enableBinaryTransmission(true);
        sender.enableReplaceMessageId(true);
        sender.requestOpen(1);
        sender.requestSendMessage(2, message);
        sender.requestClose(3);
        assertEquals("opened 1", next());
        assertEquals("sent 2", next());
        assertEquals("closed 3", next());
        assertEquals("BDAT 0 LAST", lines.poll(20, TimeUnit.SECONDS));
        assertEquals("<queued@example.com>", message.getMessageId());
        chunking.close();
    }

    @Test
    public void cramMd5AnswersTheChallengeAsRfc2195Says() throws Exception {
        // GreenMail's SMTP has no CRAM-MD5: a scripted server sends RFC 2195's challenge and keeps the answer.
        final ServerSocket cram = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        final BlockingQueue<String> answers = new LinkedBlockingQueue<String>();
        new Thread() {
            public void run() {
                try {
                    for (int i = 0; i < 2; i++) {
                        Socket socket = cram.accept();
                        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                        OutputStream out = socket.getOutputStream();
                        out.write("220 ready\r\n".getBytes());
                        in.readLine();
                        out.write("250-localhost\r\n250 AUTH CRAM-MD5\r\n".getBytes());
                        in.readLine();
                        out.write("334 PDE4OTYuNjk3MTcwOTUyQHBvc3RvZmZpY2UucmVzdG9uLm1jaS5uZXQ+\r\n".getBytes());
                        answers.add(in.readLine());
                        out.write("235 ok\r\n".getBytes());
                        in.readLine();
                        out.write("221 bye\r\n".getBytes());
                        socket.close();
                    }
                } catch (IOException e) {
                }
            }
        }.start();
        String[][] cases = { { "tanstaaftanstaaf", "tim b913a602c7eda7a495b4e6e7334d3890" },
                { "", "tim a00b54b824afa19ec2de0f73cb2a04c2" } };
        for (String[] c : cases) {
            SmtpAsyncSender sender = listen(new SmtpAsyncSender(0, "127.0.0.1", cram.getLocalPort(), "tim", c[0]));
            sender.requestOpen(1);
            assertEquals("opened 1", next());
            assertEquals(c[1], new String(java.util.Base64.getDecoder().decode(answers.poll(20, TimeUnit.SECONDS))));
            sender.requestClose(2);
            assertEquals("closed 2", next());
        }
        cram.close();
    }

    @Test
    public void refusedPopBeforeSmtpEndsTheOpen() throws Exception {
        ServerSocket busy = OneLineServer.answering("-ERR busy\r\n");
        SmtpAsyncSender sender = listen(new SmtpAsyncSender(0, "127.0.0.1", server.getSmtp().getPort(), null, null,
                new Pop3AsyncReceiver(0, "127.0.0.1", busy.getLocalPort(), "taro", "secret", false), 0));
        sender.requestOpen(1);
        assertEquals("aborted 1 11 POPBEFORESMTP null", next());
        sender.requestClose(2);
        busy.close();
    }

    @Test
    public void silentSslServerTimesTheOpenOut() throws Exception {
        ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        SmtpAsyncSender sender = listen(new SmtpAsyncSender(1, "127.0.0.1", silent.getLocalPort(), null, null));
        sender.setCommunicationTimeout("TRANSPORT_CONNECTION", 500);
        sender.requestOpen(1);
        assertEquals("aborted 1 2 TRANSPORT_CONNECTION null", next());
        sender.requestClose(2);
        silent.close();
    }
}
