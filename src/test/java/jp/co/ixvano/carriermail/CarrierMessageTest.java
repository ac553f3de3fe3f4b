package jp.co.ixvano.carriermail;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CarrierMessageTest {

    /** Each header value set on the builder comes back from its own getter of the built message. */
    @Test
    public void aBuiltMessageReportsTheHeaderValuesItWasGiven() {
        HeaderBlock block = new HeaderBlock() {
            @Override
            public boolean isExpired() {
                return true;
            }

            @Override
            public Header getHeader() {
                return new Header();
            }
        };
        MailTarget session = new MailTarget(new PhoneNumber("0123456789"), block);
        CarrierMessage message = new CarrierMessage.Builder(session, 0L)
                .setPriority(1).setStatus(2).setKind(3).setSize(4).setFlags(5).build();
        assertEquals(1, message.getWidth());
        assertEquals(2, message.getHeight());
        assertEquals(3, message.getDepth());
        assertEquals(4, message.getOffset());
        assertEquals(5, message.getLength());
    }
}
