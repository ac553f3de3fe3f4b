/*
 * Turns MessageGroup items into allow and block rules in the MailStore4 held by MessageCache, and
 * records the outcome in CarrierMailStore preferences: an int holding the failure count and a flag
 * telling whether both rule sets were written. saveItems checks its arguments, runs
 * convertAndStore and stores the returned count. clearItems later uses the flag to decide whether
 * to null out both rule sets, then resets the count to zero. loadItems reads items back from the
 * preferences' DB file through StoreFileIo. convertAndStore and clearItems throw
 * MigrationStopException when MessageCache has no store.
 */
package jp.co.ixvano.carriermail;

import android.content.Context;

import java.io.File;
import java.util.List;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public final class CarrierMailStore2 {
    private CarrierMailStore2() {}

    public static final int VERSION = 1;
    /**
     * Set once at class load; initializeLogger returns null when LoggerSetupException is thrown.
     */
    private static final DcmPrettyLog logger = initializeLogger();
    private static final boolean DEBUG = false;

    private static DcmPrettyLog initializeLogger() {
        DcmPrettyLog l = null;
        try {
            l = LogFactory.getLogger(
            		StringResolver.valueOf("", 3021));
        } catch (final LoggerSetupException e) {
            // The logger stays unset.
        }
        return l;
    }


    /**
     * Convert the given MessageGroup items into rules and store them.
     * 
     * @param context
     *        Application context.
     * @param items
     *        MessageGroup items to be converted.
     * @return
     *        Number of MessageGroup objects that failed to convert; -1 on error.
     * @throws IllegalArgumentException
     *        When <code>context</code> or <code>items</code> is null.
     */
    public static int saveItems(final Context context, final MessageGroup[] items) {
        if (context == null) {
            throw new IllegalArgumentException(
                StringResolver.valueOf("", 145));
        }

        if (items == null) {
            throw new IllegalArgumentException(
                    StringResolver.valueOf("", 48));
        }

        // Stays -1 if convertAndStore throws. Because Throwable is caught, this includes
        // MigrationStopException, so saveItems never propagates it. If only setPrefIntB throws,
        // the real failure count is returned but not stored.
        int count =  -1;
        try {
            count = convertAndStore(context, items);
            // The stored count is the value returned to the caller; clearItems sets it back to 0.
            CarrierMailStore.getInstance().setPrefIntB(count);
        } catch (Throwable e) {
            logger.warn(StringDecoder.lastIndexOf(1323, "")
                    + e.toString());
        }

        return count;
    }


    /**
     * Return items in the CarrierMail DB file as an array of MessageGroup objects.
     * 
     * @param context
     *        Application context.
     * @return
     *        Array of MessageGroup objects if data exists; null if the file doesn't exist.
     * @throws IllegalArgumentException
     *        When <code>context</code> is null.
     */
    public static MessageGroup[] loadItems(final Context context) {
        if (context == null) {
            throw new IllegalArgumentException(
                    StringDecoder.lastIndexOf(583, ""));
        }
        File f = CarrierMailStore.getInstance().getDbFile();
        // Both a missing path and a path that is a directory give null rather than an empty array.
        if (!(f.exists() && f.isFile())) {
            return null;
        }

        return StoreFileIo.readItems(context, f);
    }


    /**
     * Each MessageGroup becomes one Rule whose Condition2 holds one CountedCondition per usable
     * entry. A group whose id has no AddressTypes is skipped and is not counted as a failure.
     */
    private static int convertAndStore(final Context context, final MessageGroup[] items) {
        final MailStore4 store = MessageCache.getStore();

        if (store == null) {
            throw new MigrationStopException(
                StringResolver.valueOf("", 4));
        }

        int failureCount = 0;

        final RuleSet allowed = store.getRuleSet(MailStore4.FolderKind.ALLOWED);
        final RuleSet blocked = store.getRuleSet(MailStore4.FolderKind.BLOCKED);

        // Shared across all groups so ids are unique within one call: groups with 2 and 3 usable
        // entries get ids 1–2 and 3–5. Entries of an unknown kind reach no increment and so
        // consume no id.
        int conditionId = 0;
        for (final MessageGroup mg : items) {
          try {
              int id = mg.getGroupId();
              final List<MessageGroup.MessageEntry> entries = mg.getEntries();

              final AddressTypes addressTypes =
                      MessageCache.getItem(id, true);
              if (addressTypes == null) {
                  continue;
              }

              String name = addressTypes.getName();

              final Condition2 cond = new Condition2(Condition2.BodyKind.ALL);
              final MailSettingGroup ruleAction = new MailSettingGroup(name);

              for (final MessageGroup.MessageEntry e : entries) {
                  int kind = e.getType();
                  CountedCondition condition;
                  // Kind 1 carries address text, kind 2 subject text and kind 3 a numeric contact
                  // id. For kinds 1 and 3, status 1 selects AddressListParser and any other status
                  // selects ComposedRecipients.
                  if (kind == 1) {
                      String mail = e.getText();

                      if (1 == e.getStatus()) {
                          final AddressListParser parser = new AddressListParser(mail);
                          condition = new CountedCondition(++conditionId, parser);
                      } else {
                          final ComposedRecipients recip = new ComposedRecipients(mail);
                          condition = new CountedCondition(++conditionId, recip);
                      }
                  } else if (kind == 2) {
                      String subject = e.getText();
                      final TextMatchCriteria m = new TextMatchCriteria(subject, true, false);
                      condition = new CountedCondition(++conditionId, m);
                  } else if (kind == 3) {
                      // Non-numeric text throws NumberFormatException. The catch below handles it,
                      // so the whole group adds no rule and counts as one failure.
                      final int contactId = Integer.parseInt(e.getText());
                      
                      if (1 == e.getStatus()) {
                          final AddressListParser parser = new AddressListParser(contactId);
                          condition = new CountedCondition(++conditionId, parser);
                      } else {
                          final ComposedRecipients recip = new ComposedRecipients(contactId);
                          condition = new CountedCondition(++conditionId, recip);
                      }
                  } else {
                      logger.warn(StringDecoder.lastIndexOf(15, ""));
                      continue;
                  }

                  cond.add(condition);
              }

              final Rule rule = new Rule(ruleAction, cond);

              // Every folder type other than ALLOWED, including null, goes into the blocked set.
              if (AddressTypes.FolderType.ALLOWED == addressTypes.getFolderType()) {
                  allowed.add(rule);
              } else {
                  blocked.add(rule);
              }
          } catch (final MigrationStopException e) {
              // Rethrown so a stop is not counted as an ordinary failure and aborts the whole
              // conversion.
              throw e;
          } catch (final Throwable e) {
              logger.warn(StringResolver.valueOf("", 3)
                    + e.toString());
              ++failureCount;
          }
        }

        /* Set the rules anyway. */
        boolean ruleSet = false;
        // Both sets are written even when some groups failed. If the second call throws, the
        // allowed set may already be written while the flag still records false.
        try {
            store.setRuleSet(allowed, MailStore4.FolderKind.ALLOWED);
            store.setRuleSet(blocked, MailStore4.FolderKind.BLOCKED);
            ruleSet = true;
        } catch (final Throwable e) {
            /* Failed to store rules. */
         }

         final CarrierMailStore store2 = CarrierMailStore.getInstance();
         // clearItems only removes rule sets when this flag is true.
         store2.setPrefFlagH(ruleSet);

         return failureCount;
    }

    public static void clearItems(final Context context) {
        if (context == null) {
            throw new IllegalArgumentException(
                    StringResolver.valueOf("", 893));
        }

        final MailStore4 store = MessageCache.getStore();

        if (store == null) {
            throw new MigrationStopException(
                StringResolver.valueOf("", -38));
        }

        final CarrierMailStore prefs = CarrierMailStore.getInstance();

        try {
            /* Clear the rules that saveItems stored */
            if (prefs.getPrefFlagH()) {
                store.setRuleSet(null, MailStore4.FolderKind.ALLOWED);
                store.setRuleSet(null, MailStore4.FolderKind.BLOCKED);
                prefs.setPrefFlagH(false);
            }
        } catch (final Throwable e) {
            logger.warn(StringDecoder.lastIndexOf(693, "")
                            + e.toString());
        }

        // Runs even if clearing the rule sets threw, so the count is zeroed either way.
        prefs.setPrefIntB(0);
    }
}
