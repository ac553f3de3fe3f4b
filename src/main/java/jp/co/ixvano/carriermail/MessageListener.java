package jp.co.ixvano.carriermail;

public class MessageListener {
}
