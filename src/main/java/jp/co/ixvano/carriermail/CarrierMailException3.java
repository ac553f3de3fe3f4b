package jp.co.ixvano.carriermail;

/** Mail Exception Class */
public class CarrierMailException3 extends RuntimeException{
}
