package jp.co.ixvano.carriermail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Recipients: the same address in another case is the same recipient, an empty list has none. (Splitting a stored
 * list decodes it with a hidden charset name, so parseList of a non-empty list is not run.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AddressTest {

    @Test
    public void recipientsCompareIgnoringCaseAndAnEmptyListHasNone() {
        assertEquals(new Address("Taro@Example.com"), new Address("taro@example.com", "Taro"));
        assertFalse(new Address("taro@example.com").equals(new Address("hanako@example.com")));
        assertEquals(0, Address.parseList("").length);
        assertNull(Address.parseFirst(""));
    }

    @Test
    public void anAddressReadWithoutItsAddressComparesWithoutFailing() {
        // as Address.fromXml gives it for an element with no address attribute
        Address nameOnly = new Address((String) null, "Taro");
        assertFalse(nameOnly.equals(new Address("taro@example.com")));
        assertEquals(nameOnly, new Address((String) null, "Hanako"));
    }
}
