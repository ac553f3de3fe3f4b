package jp.co.ixvano.carriermail;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MailSearchCriteriaTest {

    @Test
    public void whereToLookTakesBodyAndAddressButAttributesAlsoTakeUnread() {
        // As SearchSettingFragment reads them back: where to look 1 body / 2 address, attributes 1 / 2 / 4 unread.
        MailSearchCriteria criteria = new MailSearchCriteria();
        criteria.setFlagsInclude(7);
        criteria.setFlagsExclude(7);

        assertTrue(criteria.matchesInclude(1));
        assertTrue(criteria.matchesInclude(2));
        assertFalse(criteria.matchesInclude(4));
        assertTrue(criteria.matchesExclude(4));

        criteria.setFlagsInclude(2);
        assertFalse(criteria.matchesInclude(1));
        assertFalse(new MailSearchCriteria().matchesExclude(7));
    }

    @Test
    public void aMailMatchesTheConditionsAsTheSearchScreenSetsThem() {
        // As SearchSettingFragment fills them: where to look 1 body / 2 address, attributes 1 flag / 2 protect /
        // 4 unread, the attachment switch, and the switches of the start (showAll) and end (showHidden) days.
        MailSearchCriteria criteria = new MailSearchCriteria();
        criteria.setKeywords(new String[] {"lunch", "a\u301Cb"});
        criteria.setFlagsInclude(1);
        criteria.setFlagsExclude(6);
        criteria.setDescending(true);
        Calendar day = Calendar.getInstance();
        day.set(2024, Calendar.MARCH, 10, 0, 0, 0);
        criteria.setShowAll(true);
        criteria.setStartDate(day);
        criteria.setEndDate(day);
        Calendar evening = (Calendar) day.clone();
        evening.set(Calendar.HOUR_OF_DAY, 22);
        Calendar nextDay = (Calendar) day.clone();
        nextDay.add(Calendar.DAY_OF_MONTH, 1);
        Calendar dayBefore = (Calendar) day.clone();
        dayBefore.add(Calendar.DAY_OF_MONTH, -1);

        assertTrue("end day switched off", criteria.matches(7, true, nextDay, "lunch", "from a\uFF5Eb", null));
        assertFalse("a keyword missing", criteria.matches(7, true, evening, "lunch", null, null));
        assertFalse("address not asked for", criteria.matches(7, true, evening, "lunch", null, "a\uFF5Eb"));
        assertFalse("not protected", criteria.matches(5, true, evening, "lunch a\uFF5Eb", null, null));
        assertFalse("no attachment", criteria.matches(7, false, evening, "lunch a\uFF5Eb", null, null));
        assertFalse("before the start day", criteria.matches(7, true, dayBefore, "lunch a\uFF5Eb", null, null));

        criteria.setFlagsInclude(2);
        criteria.setShowAll(false);
        criteria.setShowHidden(true);
        assertTrue("start day switched off", criteria.matches(6, true, dayBefore, "lunch", null, "a\uFF5Eb"));
        assertFalse("body not asked for", criteria.matches(6, true, evening, "lunch", "a\uFF5Eb", null));
        assertFalse("after the end day", criteria.matches(6, true, nextDay, "lunch a\uFF5Eb", null, null));
    }
}
