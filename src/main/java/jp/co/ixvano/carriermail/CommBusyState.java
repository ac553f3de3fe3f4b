package jp.co.ixvano.carriermail;

public class CommBusyState {
}
