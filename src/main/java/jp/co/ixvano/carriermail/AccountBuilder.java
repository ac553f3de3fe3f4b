package jp.co.ixvano.carriermail;

public class AccountBuilder {
    public AccountBuilder() { }
    public AccountBuilder(jp.co.ixvano.carriermail.MailStore4 a0) { }
    public void setAddress(String a0) {}
    public Object build() { return null; }
}
