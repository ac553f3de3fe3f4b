package jp.co.ixvano.carriermail;

public class HeaderNormalizer {
}
