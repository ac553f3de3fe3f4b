package jp.co.ixvano.carriermail;

/** The kind of data connection the device is on. */
public enum ConnectionType {
    NONE, MOBILE, WIFI, CARRIER, LIMITED, OTHER
}
