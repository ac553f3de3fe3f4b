/*
 * Implements SmtpService.ConfigFactory by reading SMTP settings through AccountUtils. setContext
 * has to run before getConfig, because each getConfig call builds a new ConfigImpl from the stored
 * Context. A ConfigFault during construction returns null.
 */
package jp.co.ixvano.carriermail.service;

import android.content.Context;

import jp.co.ixvano.carriermail.AccountUtils;
import jp.co.ixvano.carriermail.ConfigFault;

public class SmtpServiceConfigFactoryImpl implements SmtpService.ConfigFactory {
    /**
     * Marked transient, so Java serialization skips the Context.
     */
    private transient Context context;
    @Override
    public SmtpService.Config getConfig() {
        ConfigImpl result = null;
        try { result = new ConfigImpl(context); } catch(ConfigFault ne) {}
        return result;
    }

    @Override
    public void setContext(Context context) {
        try { this.context=context; } catch(ConfigFault ne) {}
    }

    private static class ConfigImpl implements SmtpService.Config {
        /**
         * The three values are read once here, so a Config is a snapshot; picking up later changes
         * needs a new getConfig call.
         */
        public ConfigImpl(Context context) {
            enabled = AccountUtils.isSmtpEnabled(context);
            host = AccountUtils.getSmtpHost(context);
            port = AccountUtils.getSmtpPort(context);
        }
        @Override
        public boolean isEnabled() {
            return enabled;
        }
        @Override
        public String getHost() {
            return host;
        }
        @Override
        public int getPort() {
            return port;
        }
        public final int port;
        public final String host;
        public final boolean enabled;
    }
}
