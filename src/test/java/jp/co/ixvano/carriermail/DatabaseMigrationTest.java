package jp.co.ixvano.carriermail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Moving an older database: the store's check of the older file at the start, and the migration task. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DatabaseMigrationTest {

    private Context context;
    private CarrierMailStore store;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        AppContext.init(context);
        store = CarrierMailStore.getInstance();
        store.setStateAndDetail(DbStatus.NONE, DbStatus.DbError.NONE);
    }

    /** init() runs once a process; the store is a process-wide singleton, so each test starts it afresh. */
    private boolean initStore() throws Exception {
        Field appContext = CarrierMailStore.class.getDeclaredField("appContext");
        appContext.setAccessible(true);
        appContext.set(null, null);
        return store.init(context);
    }

    /**
     * A move is due: without an older database the store waits; an older one of a schema version under 10 is refused;
     * one of version 10 gets on to reading its last value, whose query is a hidden string, so it ends there (IO_FAILED).
     */
    @Test
    public void olderDatabaseIsCheckedBeforeTheMove() throws Exception {
        store.setState(DbStatus.READY);
        assertTrue(initStore());
        assertEquals(DbStatus.WAITING, store.getState());
        assertEquals(DbStatus.DbError.NO_DATABASE, store.getStateDetail());

        store.setState(DbStatus.READY);
        makeOlderDatabase();
        assertFalse(initStore());
        assertEquals(DbStatus.ERROR, store.getState());
        assertEquals(DbStatus.DbError.TOO_FEW_ITEMS, store.getStateDetail());

        store.setState(DbStatus.READY);
        SQLiteDatabase older = SQLiteDatabase.openOrCreateDatabase(store.getDbFile(), null);
        older.setVersion(10);
        older.close();
        assertFalse(initStore());
        assertEquals(DbStatus.DbError.IO_FAILED, store.getStateDetail());
    }

    /** The task stops when the older database can't be opened; a paused move whose storage is gone stays paused. */
    @Test
    public void migrationTaskStopsOrStaysPaused() throws Exception {
        initStore();
        store.setStateAndDetail(DbStatus.COPYING, DbStatus.DbError.NONE);
        new DatabaseMigrationTask(context).migrate();
        assertEquals(DbStatus.ERROR, store.getState());
        assertEquals(DbStatus.DbError.DB_FAILURE, store.getStateDetail());

        makeOlderDatabase();
        store.setStateAndDetail(DbStatus.PAUSED, DbStatus.DbError.NONE);
        new DatabaseMigrationTask(context).migrate();
        assertEquals(DbStatus.PAUSED, store.getState());
        assertEquals(DbStatus.DbError.VOLUME_UNAVAILABLE, store.getStateDetail());
    }

    /** A move that stopped on a full storage is reported as a failure with the error's code and its disk-full message. */
    @Test
    public void moveStoppedOnAFullStorageReportsTheErrorAndItsMessage() throws Exception {
        initStore();
        makeOlderDatabase();
        Analytics.getInstance().clear();
        store.setStateAndDetail(DbStatus.ERROR, DbStatus.DbError.STORAGE_FULL);
        new DatabaseMigrationTask(context).migrate();
        String report = Analytics.getInstance().getRecords().get(0);
        assertTrue(report, report.contains(StringResolver.valueOf("", 341) + "=" + DbStatus.DbError.STORAGE_FULL.getValue()));
        assertTrue(report, report.contains(context.getString(R.string.alert_migrate_failed_coused_by_disk_full_message)));
    }

    /** The load task fails with the database error when the older database can't be opened. */
    @Test
    public void loadTaskFailsWithTheDatabaseError() throws Exception {
        initStore();
        new DatabaseLoadTask(context, null).doInBackground();
        assertEquals(DbStatus.FAILED, store.getState());
        assertEquals(DbStatus.DbError.DB_FAILURE, store.getStateDetail());
    }

    /** An older database (no mails) at the place the store looks for it. */
    private void makeOlderDatabase() {
        File older = store.getDbFile();
        older.getParentFile().mkdirs();
        SQLiteDatabase.openOrCreateDatabase(older, null).close();
    }

    /**
     * The load task first puts back the files of a move that was cut off: a journal that ends with its end mark
     * moves the staged files into the work folder; one without the mark is dropped with its staged files.
     */
    @Test
    public void stagedFilesOfACutOffMoveAreRecovered() throws Exception {
        initStore();
        File work = store.getWorkDir();
        File staging = new File(work, StringDecoder.decode(1219, ""));
        File journal = new File(staging, StringResolver.resolve("", 15));
        String endMark = StringDecoder.decode(35, "");

        stage(staging, journal, "7\na.eml\n");
        store.recoverPending();
        assertFalse(new File(work, "a.eml").exists());
        assertFalse(staging.exists());

        stage(staging, journal, "7\na.eml\n" + endMark + "\n");
        store.recoverPending();
        assertEquals("mail", new String(Files.readAllBytes(new File(work, "a.eml").toPath()), "UTF-8"));
        assertTrue(new File(work, FileCache.toKey(7)).exists());
        assertFalse(staging.exists());
    }

    private static void stage(File staging, File journal, String lines) throws Exception {
        staging.mkdirs();
        Files.write(journal.toPath(), lines.getBytes("UTF-8"));
        Files.write(new File(staging, FileCache.toKey(7)).toPath(), new byte[] {1});
        Files.write(new File(staging, "a.eml").toPath(), "mail".getBytes("UTF-8"));
    }
}
