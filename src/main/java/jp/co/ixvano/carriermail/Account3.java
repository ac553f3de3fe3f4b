package jp.co.ixvano.carriermail;

public class Account3 {
    public Account3() {  }
    public Account3(android.content.Context a0, String a1, jp.co.ixvano.carriermail.AccountStore.AccountState a2) {  }
    public jp.co.ixvano.carriermail.MailStore4 getStore(int a0) { return null; }
    public jp.co.ixvano.carriermail.Account3.Account getAccount(int a0) { return null; }
    public jp.co.ixvano.carriermail.MailStore4 getMailStore(int a0) { return null; }
    public String getAccountName() { return null; }
    public jp.co.ixvano.carriermail.Account3.Service getService(int a0) { return null; }
    public jp.co.ixvano.carriermail.Account3.Execute execute(int a0) { return null; }
    public static class Account {
        public jp.co.ixvano.carriermail.Account3.Account.MailStore getMailStore() { return null; }
        public void sync() {}
        public void setFolderState(String a0, jp.co.ixvano.carriermail.ContentStore.FolderState a1) {}
        public static class MailStore {
            public Object getItem(String a0) { return null; }
        }
    }
    public static class Execute {
        public void run() {}
    }
    public static class Service {
        public void stop() {}
    }
    public static enum SettingKey {
        STATE, MODE, FLAG, DEFAULT;
    }
    public static class SettingsReader {
        public SettingsReader() {  }
        public SettingsReader(String a0) {  }
        public String get(Object a0) { return null; }
        public int getInt(Object a0, int a1) { return 0; }
        public void put(Object a0, String a1) {}
        public void put(Object a0, int a1) {}
    }
}
