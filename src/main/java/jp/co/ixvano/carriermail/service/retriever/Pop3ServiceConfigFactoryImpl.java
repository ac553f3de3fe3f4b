/*
 * Supplies Pop3Service with its settings by reading the account's enabled flag, user name and port
 * through AccountUtils into a snapshot of final fields. setContext must be called before
 * createConfig, which reads the stored Context; if building the snapshot throws ConfigException,
 * createConfig returns null.
 */
package jp.co.ixvano.carriermail.service.retriever;

import android.content.Context;

import jp.co.ixvano.carriermail.AccountUtils;
import jp.co.ixvano.carriermail.ConfigException;

public class Pop3ServiceConfigFactoryImpl implements Pop3Service.ConfigFactory {
  
  /**
   * transient keeps the Context out of Java serialization.
   */
  private transient Context context;

  @Override
  public Pop3Service.ServiceConfig createConfig() {
    ConfigSnapshot snapshot = null;
    try {
      snapshot = new ConfigSnapshot(context);
    } catch (ConfigException ex) {
    }
    return snapshot;
  }

  @Override
  public void setContext(Context object) {
    try {
      context = object;
    } catch (ConfigException ex) {
    }
  }
  
  private final static class ConfigSnapshot implements Pop3Service.ServiceConfig {

    public final boolean enabled;
    
    public final String userName;
    
    public final int port;
    
    /**
     * Values are read once here, so later account changes need a new createConfig call to be seen.
     */
    public ConfigSnapshot(Context context) {
      enabled = AccountUtils.isAccountEnabled(context);
      userName = AccountUtils.getAccountUserName(context);
      port = AccountUtils.getAccountPort(context);
    }
    
    @Override
    public String getUserName() {
      return userName;
    }
    
    @Override
    public int getPort() {
      return port;
    }
    
    @Override
    public boolean isDebugMode() {
      // Debug mode is fixed off for every snapshot.
      return false;
    }
    
    @Override
    public boolean isEnabled() {
      return enabled;
    }
  }
}
