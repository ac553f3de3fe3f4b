package jp.co.ixvano.carriermail;

public class ConnectionState {
}
