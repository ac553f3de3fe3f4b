package jp.co.ixvano.carriermail;

public class AccountStore2 {
    private static AccountStore2 instance;
    private String idListValue;
    private boolean configuredValue;
    private String currentNameValue;
    private String folderSyncTimeValue;
    private String mailSyncTimeValue;
    public static jp.co.ixvano.carriermail.AccountStore2 getInstance() { if (instance == null) instance = new AccountStore2(); return instance; }
    public String getToken() { return null; }
    public String getIdList() { return idListValue; }
    public Object setIdList(String a0) { this.idListValue = a0; return null; }
    public Object setStatus(long a0) { return null; }
    public String getFolderSyncTime() { return folderSyncTimeValue; }
    public String getMailSyncTime() { return mailSyncTimeValue; }
    public void setPendingId(int a0) {}
    public int getRequestCode() { return 0; }
    public int getPendingExtra() { return 0; }
    public boolean isConfigured() { return configuredValue; }
    public void setConfigured(boolean a0) { this.configuredValue = a0; }
    public Object getDefaultLinkState() { return null; }
    public Object getCarrierLinkState() { return null; }
    private jp.co.ixvano.carriermail.AccountStore2.ConnectionType connectionTypeValue;
    public jp.co.ixvano.carriermail.AccountStore2.ConnectionType getConnectionType() { return connectionTypeValue; }
    public int getSessionMode() { return 0; }
    public String getTargetId() { return null; }
    public boolean isRegistered(String a0) { return false; }
    public void register(String a0) {}
    public String getCurrentName() { return currentNameValue; }
    private final java.util.Map<Integer, String> slots = new java.util.HashMap<Integer, String>();
    /** The message uid kept in a new-mail slot (MailNotificationManager's three slots); null while the slot is free. */
    public synchronized String getSlot(int slot) { return slots.get(slot); }
    public void setSlot(int slot, Object uid) { setSlot(slot, uid == null ? null : String.valueOf(uid)); }
    public synchronized void setSlot(int slot, String uid) { if (uid == null) { slots.remove(slot); } else { slots.put(slot, uid); } }
    public void verifyString(String a0, int a1) {}
    public void verifyIndex(int a0, int a1) {}
    public void verifyCount(int a0, int a1) {}
    public void verifyFiltered(String a0, int a1) {}
    public void verifyFlag(int a0) {}
    public void verifyNamed(int a0, String a1) {}
    public void verifyPayload(long a0) {}
    public void verifyName(String a0) {}
    public void verifyMode(int a0) {}
    public void verifyDelay(int a0) {}
    public void verifyLimit(int a0) {}
    public void verifyEquality(int a0) {}
    public void verifyKey(String a0) {}
    public void verifyType(int a0) {}
    public String getLastLoginUsername() { return null; }
    public void setCurrentName(String a0) { this.currentNameValue = a0; }
    public Object getServiceStatus() { return null; }
    public Object setServiceStatus(jp.co.ixvano.carriermail.AccountStore2.ServiceStatus a0) { return null; }
    public Object getCurrentAccount() { return null; }
    public void setMode(int a0) {}
    public void saveRecent(String a0) {}
    public void updateRecent() {}
    public String getAccountKey() { return null; }
    public String getMailAddress() { return null; }
    private String accountNameValue;
    /** The account the session was connected under (loginAccount); initializeSession reconnects it as getSessionName. */
    public void setAccountName(String a0) { this.accountNameValue = a0; }
    public String getAccountId() { return null; }
    public void clearAccountId() {}
    public int getCarrierMode() { return 0; }
    public String getSessionName() { return accountNameValue; }
    public void setLaunchStep(int a0) {}
    public void clearPending() {}
    public void setErrorCode(int a0) {}
    public int getStartMode() { return 0; }
    public String getUserId() { return null; }
    public boolean isUsed(boolean a0) throws jp.co.ixvano.carriermail.ApiException { return false; }
    public String getAddress() { return null; }
    public String getSessionToken() { return null; }
    public boolean hasValidCredential(boolean a0) throws jp.co.ixvano.carriermail.ApiException { return false; }
    private boolean sessionActiveValue;
    /** False until endSession: the welcome screen shows its update page while this is false (AssetTextReader.isSessionInactive)
     *  and calls endSession (AssetTextReader.closeSession) when the user goes on from that page: it shows once a run. */
    public boolean isSessionActive() { return sessionActiveValue; }
    public void endSession() { this.sessionActiveValue = true; }
    public String getImageFolderPath() { return null; }
    public boolean ensureReady(boolean a0) throws jp.co.ixvano.carriermail.ApiException { return false; }
    public void setConnectionType(jp.co.ixvano.carriermail.AccountStore2.ConnectionType a0) { this.connectionTypeValue = a0; }
    public void setFolderSyncTime(String a0) { this.folderSyncTimeValue = a0; }
    public void setMailSyncTime(String a0) { this.mailSyncTimeValue = a0; }
    public static enum ConnectionType {
        ALLOWED, RESTRICTED, BY_ACCOUNT, MOBILE, WIFI, OTHER, NONE;
        public int getCode() { return 0; }
    }
    public static enum ServiceStatus {
        UNKNOWN, OVERSEAS, DOMESTIC;
    }
}
