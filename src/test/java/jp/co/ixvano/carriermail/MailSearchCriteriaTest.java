package jp.co.ixvano.carriermail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
    public void includeTakesUnreadAndFlaggedButExcludeAlsoTakesDeleted() {
        MailSearchCriteria criteria = new MailSearchCriteria();
        criteria.setFlagsInclude(MailSearchCriteria.FLAG_ALL);
        criteria.setFlagsExclude(MailSearchCriteria.FLAG_ALL);

        assertTrue(criteria.matchesInclude(MailSearchCriteria.FLAG_UNREAD));
        assertTrue(criteria.matchesInclude(MailSearchCriteria.FLAG_FLAGGED));
        assertFalse(criteria.matchesInclude(MailSearchCriteria.FLAG_DELETED));
        assertTrue(criteria.matchesExclude(MailSearchCriteria.FLAG_DELETED));

        criteria.setFlagsInclude(MailSearchCriteria.FLAG_FLAGGED);
        assertFalse(criteria.matchesInclude(MailSearchCriteria.FLAG_UNREAD));
        assertFalse(new MailSearchCriteria().matchesExclude(MailSearchCriteria.FLAG_ALL));
    }

    @Test
    public void keywordsAreParsedToTheStoredForm() {
        MailSearchCriteria criteria = new MailSearchCriteria();
        assertNull(criteria.getKeywordsParsed());

        criteria.setKeywords(new String[] {"a\u301Cb", "plain"});
        assertArrayEquals(new String[] {"a\uFF5Eb", "plain"}, criteria.getKeywordsParsed());
    }

    @Test
    public void aMailMatchesByFlagsDaysAndEveryKeyword() {
        MailSearchCriteria criteria = new MailSearchCriteria();
        criteria.setFlagsExclude(MailSearchCriteria.FLAG_DELETED);
        criteria.setFlagsInclude(MailSearchCriteria.FLAG_UNREAD);
        Calendar day = Calendar.getInstance();
        day.set(2024, Calendar.MARCH, 10, 0, 0, 0);
        criteria.setStartDate(day);
        criteria.setEndDate(day);
        criteria.setKeywords(new String[] {"lunch", "a\u301Cb"});

        Calendar evening = (Calendar) day.clone();
        evening.set(Calendar.HOUR_OF_DAY, 22);
        assertTrue(criteria.matches(MailSearchCriteria.FLAG_UNREAD, evening, "Lunch? lunch", "from a\uFF5Eb"));
        assertFalse("a keyword missing", criteria.matches(MailSearchCriteria.FLAG_UNREAD, evening, "lunch"));
        assertFalse("not unread", criteria.matches(MailSearchCriteria.FLAG_FLAGGED, evening, "lunch a\uFF5Eb"));
        assertFalse("deleted", criteria.matches(MailSearchCriteria.FLAG_UNREAD | MailSearchCriteria.FLAG_DELETED,
                evening, "lunch a\uFF5Eb"));
        Calendar nextDay = (Calendar) day.clone();
        nextDay.add(Calendar.DAY_OF_MONTH, 1);
        assertFalse("after the end day", criteria.matches(MailSearchCriteria.FLAG_UNREAD, nextDay, "lunch a\uFF5Eb"));

        criteria.setShowAll(true);
        assertTrue(criteria.matches(MailSearchCriteria.FLAG_DELETED, evening, "lunch a\uFF5Eb"));
    }
}
