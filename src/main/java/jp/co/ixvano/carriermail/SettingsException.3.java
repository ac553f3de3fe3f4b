package jp.co.ixvano.carriermail;

public class SettingsException extends RuntimeException {
}
