package jp.co.ixvano.carriermail;

public class MessagePartListener {
}
