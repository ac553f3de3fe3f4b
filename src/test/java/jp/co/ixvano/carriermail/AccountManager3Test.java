package jp.co.ixvano.carriermail;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** An account's state as the account manager keeps it (the settings kept in memory, as AccountSessionTest does). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AccountManager3Test {

    private static final String ACCOUNT = "user@example.com";

    private Application app;
    private AccountManager3 manager;

    @Before
    public void keepSettingsInMemory() throws Exception {
        app = RuntimeEnvironment.getApplication();
        manager = AccountManager3.getInstance(app);
        keyValueStore().set(AccountStore.getInstance(), new KeyValueStore() {
            private final Map<String, String> values = new HashMap<String, String>();
            public void close2() {}
            public String get(String namespace, String key) { return values.get(namespace + "/" + key); }
            public void put(String namespace, String key, String value) { values.put(namespace + "/" + key, value); }
            public void remove(String key) {}
            public List<String> listKeys() { return new ArrayList<String>(Arrays.asList(ACCOUNT)); }
        });
    }

    @After
    public void dropSettings() throws Exception {
        keyValueStore().set(AccountStore.getInstance(), null);
    }

    private static Field keyValueStore() throws Exception {
        Field field = AccountStore.class.getDeclaredField("keyValueStore");
        field.setAccessible(true);
        return field;
    }

    @Test
    public void anExistingAccountTakesTheStateItIsUpdatedForcedOrSavedTo() throws Exception {
        AccountStore.getInstance().store(app, ACCOUNT, AccountStore.AccountState.ACTIVE);

        manager.updateAccountState(ACCOUNT, AccountStore.AccountState.STANDBY, false);
        assertEquals(AccountStore.AccountState.STANDBY, manager.getAccountState(ACCOUNT));
        manager.forceAccountState(ACCOUNT, AccountStore.AccountState.ACTIVE);
        assertEquals(AccountStore.AccountState.ACTIVE, manager.getAccountState(ACCOUNT));
        manager.saveAccount(app, ACCOUNT, AccountStore.AccountState.STANDBY);
        assertEquals(AccountStore.AccountState.STANDBY, manager.getAccountState(ACCOUNT));
    }
}
