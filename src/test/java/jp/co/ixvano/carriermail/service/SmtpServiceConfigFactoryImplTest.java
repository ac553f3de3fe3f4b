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

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SmtpServiceConfigFactoryImplTest {

    /** The SMTP service takes its server from the account's settings, so a setting points it at localhost. */
    @Test
    public void configComesFromAccountSettings() {
        Context context = RuntimeEnvironment.getApplication();
        SmtpServiceConfigFactoryImpl factory = new SmtpServiceConfigFactoryImpl();
        factory.setContext(context);
        assertFalse(factory.getConfig().isEnabled());
        assertEquals(AccountUtils.DEFAULT_SMTP_PORT, factory.getConfig().getPort());

        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(AccountUtils.KEY_SMTP_ENABLED, true)
                .putString(AccountUtils.KEY_SMTP_HOST, "localhost")
                .putInt(AccountUtils.KEY_SMTP_PORT, 3025)
                .commit();
        SmtpService.Config config = factory.getConfig();
        assertTrue(config.isEnabled());
        assertEquals("localhost", config.getHost());
        assertEquals(3025, config.getPort());
    }
}
