package jp.co.ixvano.carriermail;

public class RecipientException
  extends RuntimeException
{
}
