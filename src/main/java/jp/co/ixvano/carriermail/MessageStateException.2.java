package jp.co.ixvano.carriermail;

public class MessageStateException
  extends RuntimeException
{
}
