package jp.co.ixvano.carriermail.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import jp.co.ixvano.carriermail.AccountUtils;
import jp.co.ixvano.carriermail.service.retriever.Pop3Service;
import jp.co.ixvano.carriermail.service.retriever.Pop3ServiceConfigFactoryImpl;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SmtpServiceConfigFactoryImplTest {

    /**
     * The SMTP service takes its server from the account's settings, so a setting points it at localhost; the POP3
     * service takes the account, its user and port from them.
     */
    @Test
    public void configComesFromAccountSettings() {
        Context context = RuntimeEnvironment.getApplication();
        SmtpServiceConfigFactoryImpl factory = new SmtpServiceConfigFactoryImpl();
        factory.setContext(context);
        assertFalse(factory.getConfig().isEnabled());
        assertEquals(AccountUtils.DEFAULT_SMTP_PORT, factory.getConfig().getPort());
        Pop3ServiceConfigFactoryImpl pop3 = new Pop3ServiceConfigFactoryImpl();
        pop3.setContext(context);
        assertFalse(pop3.createConfig().isEnabled());
        assertEquals(AccountUtils.DEFAULT_POP3_PORT, pop3.createConfig().getPort());

        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(AccountUtils.KEY_SMTP_ENABLED, true)
                .putString(AccountUtils.KEY_SMTP_HOST, "localhost")
                .putInt(AccountUtils.KEY_SMTP_PORT, 3025)
                .putBoolean(AccountUtils.KEY_ACCOUNT_ENABLED, true)
                .putString(AccountUtils.KEY_ACCOUNT_USER_NAME, "taro")
                .putInt(AccountUtils.KEY_ACCOUNT_PORT, 3110)
                .commit();
        SmtpService.Config config = factory.getConfig();
        assertTrue(config.isEnabled());
        assertEquals("localhost", config.getHost());
        assertEquals(3025, config.getPort());
        Pop3Service.ServiceConfig pop3Config = pop3.createConfig();
        assertTrue(pop3Config.isEnabled());
        assertEquals("taro", pop3Config.getUserName());
        assertEquals(3110, pop3Config.getPort());
    }
}
