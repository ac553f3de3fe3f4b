package jp.co.ixvano.carriermail;

public enum PreferencesTable {
    COLUMNS;
}
