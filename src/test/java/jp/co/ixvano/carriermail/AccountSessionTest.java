package jp.co.ixvano.carriermail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * What runs once an account's session is open (AccountManager3.connectAccount, as the welcome screen opens it). The
 * account settings' table is made by a hidden CREATE (ip#62), so no session opens in the app; here the settings are
 * kept in memory instead.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AccountSessionTest {

    private Application app;
    private AccountManager3 manager;

    @Before
    public void openSession() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        manager = AccountManager3.getInstance(app);
        field(AccountStore.class, "keyValueStore").set(AccountStore.getInstance(), new KeyValueStore() {
            private final Map<String, String> values = new HashMap<String, String>();
            public void close2() {}
            public String get(String namespace, String key) { return values.get(namespace + "/" + key); }
            public void put(String namespace, String key, String value) { values.put(namespace + "/" + key, value); }
            public void remove(String key) {}
            public List<String> listKeys() { return new ArrayList<String>(); }
        });
        manager.connectAccount(app, "user@example.com", AccountStore.AccountState.DEFAULT, false);
    }

    @After
    public void closeSession() throws Exception {
        field(AccountManager3.class, "session").set(manager, null);
        field(AccountStore.class, "keyValueStore").set(AccountStore.getInstance(), null);
        AccountStore2.getInstance().setConnectionType(null);
    }

    private static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * A provider query gets past the gate (the account manager is made, the session open) and on to the check of the
     * calling package, which asks for the activity service under a hidden name (StringLookup#55), so it ends there.
     */
    @Test
    public void providerQueryGetsPastTheGate() {
        try {
            app.getContentResolver().query(Uri.parse("content://jp.co.ixvano.carriermail.mailprovider/1"), null, null,
                    null, null);
            fail();
        } catch (SecurityException expected) {
        }
    }

    /**
     * After the sign-in the welcome screen hands the session to the notification manager, which follows the session's
     * first store: it takes that store's name as the current account's (slots of another account would be cleared).
     */
    @Test
    public void notificationManagerFollowsTheSessionsStore() {
        Account3 session = manager.currentSession();
        MailNotificationManager.getInstance().onSessionChanged(session);
        assertEquals(session.getStore(0).getName(), AccountStore2.getInstance().getCurrentName());
    }

    /** The mode the account is switched to is kept, and the connection monitor reads it back. */
    @Test
    public void switchedModeIsKept() throws Exception {
        PermissionChecker.getInstance().setRawMode(PermissionChecker.ConnectionType.MANAGED.ordinal());
        manager.switchAccount(app, manager.currentSession(), AccountStore.AccountState.SPECIAL);
        assertEquals(3, new ConnectionMonitor().resolveMode());
    }

    /**
     * The editor's send (MailEditSendTask -> MailSender) hands the mail to the session's store, as MessageFactory gives
     * it: the store sends through the carrier's cloud server, whose address is hidden, so it refuses the send there
     * and MailSender reports a failed send (10002).
     */
    @Test
    public void sendIsRefusedAtTheCloudServersHiddenAddress() throws Exception {
        AccountStore2.getInstance().setConnectionType(AccountStore2.ConnectionType.MOBILE);
        assertEquals(10002, new MailSender(new ContentWriter(), new BackgroundJob(), 1, null, 0, app).send());
        try {
            MessageFactory.getProvider(0).sendMail(MailType.DOCOMO_MAIL.getCode(), new ContentWriter(), null, 0, null);
            fail();
        } catch (MailException10 expected) {
            assertEquals(ServerConfig.getHostName(), expected.getMessage());
        }
    }

    /**
     * A new sorting rule (RuleEditFragment.submitRule) is added to the session's store by its first update; once it is
     * stored, the next update of the same rule replaces it instead of adding it again.
     */
    @Test
    public void aNewRuleUpdatedTwiceIsStoredOnce() throws Exception {
        AccountStore2.getInstance().setConnectionType(AccountStore2.ConnectionType.MOBILE);
        MailItem4 rule = MailItem4.create(MailItem4.KIND_INBOX);
        for (int i = 0; i < 2; i++) {
            final int[] status = new int[1];
            rule.startUpdate(new IntCallback() {
                public void onStatus(int result) { status[0] = result; }
                public void onStatusDetail(int result, int detail) {}
            });
            for (int wait = 0; wait < 250 && status[0] == 0; wait++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            assertEquals(10000, status[0]);
        }
        assertEquals(1, CarrierMailHelper.getStore(0).getRuleSet(MailStore4.FolderKind.INBOX).getCount());
    }

    /** A second save of a rule while its first update still waits its turn cancels that update, which reports 10001. */
    @Test
    public void anUpdateCancelledBeforeItRunsReportsCancelled() throws Exception {
        final CountDownLatch busy = new CountDownLatch(1);
        SerialExecutor.getInstance().execute(new Runnable() {
            public void run() {
                try { busy.await(); } catch (InterruptedException e) { }
            }
        });
        final int[] status = new int[1];
        MailItem4 rule = MailItem4.create(MailItem4.KIND_INBOX);
        rule.startUpdate(new IntCallback() {
            public void onStatus(int result) { status[0] = result; }
            public void onStatusDetail(int result, int detail) {}
        });
        rule.startUpdate(null);
        busy.countDown();
        ShadowLooper.idleMainLooper();
        assertEquals(10001, status[0]);
    }

    /** A folder-setting export (VMessageExportWorker) where no mail meets an exclusion condition exports them all. */
    @Test
    public void folderSettingExportWithNothingExcludedExportsEveryMail() throws Exception {
        File mail = File.createTempFile("mail", ".eml");
        Files.write(mail.toPath(), "Subject: one\r\n\r\nfirst\r\n".getBytes(StandardCharsets.US_ASCII));
        VMessageExportWorker worker = new VMessageExportWorker(Files.createTempDirectory("out").toString(),
                new ArrayList<String>(Arrays.asList(mail.getPath())), false,
                new ArrayList<String>(Arrays.asList("folder-1")), new FolderLoader(0), 0);
        BaseTaskTest.Screen screen = new BaseTaskTest.Screen();
        worker.attachTo(screen);
        screen.awaitOneResult();
        assertEquals(10000, worker.getResultCode());
    }

    /**
     * The attachment save (DownloadTask) first asks which of the session's stores holds the mail: it opens the
     * account's mailbox with the account's secret, which the store reads from its own database through MailStore's
     * record of the account, whose query is hidden, so the lookup ends there.
     */
    @Test(expected = SQLiteException.class)
    public void mailLookupReadsTheAccountsSecretFromTheStoresDatabase() throws Exception {
        CarrierMailHelper.getProvider("mail-1");
    }
}
