package jp.co.ixvano.carriermail;

public enum DefaultValues {
    DEFAULT_RECIPIENT, DEFAULT_SENDER, DEFAULT_ACCOUNT, DEFAULT_KEY;
    public static jp.co.ixvano.carriermail.DefaultValues getInstance() { return null; }
    public boolean isDefaultPair(String a0, String a1) { return false; }
    public int getLabelResourceId() { return 0; }
    public String[] getDefaults() { return null; }
}
