package jp.co.ixvano.carriermail;

public class DeviceInfo2 {
}
