package jp.co.ixvano.carriermail;

public class ImageException2 extends RuntimeException
{
}
