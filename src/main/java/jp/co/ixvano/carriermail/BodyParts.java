package jp.co.ixvano.carriermail;

public class BodyParts {
}
