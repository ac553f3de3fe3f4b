package jp.co.ixvano.carriermail;

public class ConfigException5 extends RuntimeException {
}
