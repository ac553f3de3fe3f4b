package jp.co.ixvano.carriermail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RuleTest {

    /** A condition that matches the mails whose text holds its word. */
    private static MailType word(final String word) {
        return new MailType() {
            public boolean matches(String text) { return text.contains(word); }
            public Object describe() { return word; }
            public void parseXml(XmlPullParser parser) { }
            public MailTypeKind getType() { return MailTypeKind.TEXT; }
        };
    }

    @Test
    public void aMigratedGroupRuleSortsAMailThatMeetsAnyOfItsEntries() {
        // As CarrierMailStore2 turns a group's entries (an address, a subject) into one rule of kind ALL.
        Condition2 condition = new Condition2(Condition2.BodyKind.ALL);
        condition.add(new CountedCondition(1, word("taro@example.com")));
        condition.add(new CountedCondition(2, word("meeting")));
        Rule rule = new Rule(new MailSettingGroup("folder01"), condition);

        assertTrue(rule.matches("from taro@example.com: hello"));
        assertTrue(rule.matches("from hanako@example.com: meeting"));
        assertFalse(rule.matches("from hanako@example.com: hello"));
    }

    @Test
    public void eachConditionAndRuleEqualsItselfSoAListCanRemoveIt() {
        MailType address = new ComposedRecipients("taro@example.com");
        MailType text = new TextMatchCriteria("meeting");
        CountedCondition counted = new CountedCondition(1, address);
        Rule rule = new Rule(new MailSettingGroup("folder01"), new Condition2(Condition2.BodyKind.ALL));
        RuleSet.Tag tag = new RuleSet.Tag(1, "folder01");

        for (Object each : new Object[] { address, text, counted, rule, tag }) {
            List<Object> list = new ArrayList<Object>(Collections.singletonList(each));
            assertTrue(each.toString(), list.remove(each));
        }
    }

    @Test
    public void theRuleEditorTakesTheActionBarTheme() {
        // The first commit's RuleEditActivity asks ThemeColors.getActionBarStyle(), not the plain screen theme.
        android.content.Intent open = new android.content.Intent(StringDecoder.decode(2835, ""))
                .putExtra(StringDecoder.decode(27, ""), 1);
        RuleEditActivity editor = Robolectric.buildActivity(RuleEditActivity.class, open).create().get();

        assertEquals((long) RecordEntry.ThemeColors.getActionBarStyle(), (long) Shadows.shadowOf(editor).callGetThemeResId());
    }
}
