package jp.co.ixvano.carriermail;

public enum DeviceKind {
    PRODUCTION, DEBUG, DEVELOPMENT, STAGING, STANDARD, EXTENDED;
}
