package jp.co.ixvano.carriermail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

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
}
