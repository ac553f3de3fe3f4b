package jp.co.ixvano.carriermail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Recipients: the same address in another case is the same recipient, a group holds its members, an empty list has
 * none. (Splitting a stored list decodes it with a hidden charset name, so parseList of a non-empty list is not run.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AddressTest {

    @Test
    public void recipientsCompareIgnoringCase() {
        assertEquals(new Address("Taro@Example.com"), new Address("taro@example.com", "Taro"));
        assertFalse(new Address("taro@example.com").equals(new Address("hanako@example.com")));
        assertEquals("taro@example.com", new Address("taro@example.com", " Taro ").format());
        assertEquals("Taro", new Address("taro@example.com", " Taro ").getParam());
    }

    @Test
    public void emptyAndGroupLists() {
        assertEquals(0, Address.parseList("").length);
        assertNull(Address.parseFirst(""));
        Address[] members = { new Address("a@example.com"), new Address("b@example.com") };
        Address group = new Address(members, "g");
        assertTrue(group.isGroup());
        assertFalse(members[0].isGroup());
        assertArrayEquals(members, group.getMembers());
    }
}
