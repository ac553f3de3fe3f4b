package jp.co.ixvano.carriermail;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AccountManager3Test {

    /** The account's state is read from its own settings; an account without one is NONE. */
    @Test
    public void accountStateFromSettings() {
        Context context = RuntimeEnvironment.getApplication();
        AppContext.init(context);
        AccountManager3 manager = AccountManager3.getInstance(context);

        new Account3.SettingsReader("a@example.jp").put(Account3.SettingKey.STATE,
                AccountStore.AccountState.STANDBY.getValue());
        assertEquals(AccountStore.AccountState.STANDBY, manager.getAccountState("a@example.jp"));
        assertEquals(AccountStore.AccountState.NONE, manager.getAccountState("b@example.jp"));

        new Account3.SettingsReader("a@example.jp").put(Account3.SettingKey.STATE, (String) null);
        assertEquals(AccountStore.AccountState.NONE, manager.getAccountState("a@example.jp"));
    }
}
