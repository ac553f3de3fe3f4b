package jp.co.ixvano.carriermail;

public class AccountBuilder {
    public AccountBuilder() {  }
    public AccountBuilder(jp.co.ixvano.carriermail.MailStore4 a0) {  }
    public jp.co.ixvano.carriermail.AccountBuilder setAddress(String a0) { return this; }
    public Object build() { return null; }
}
