/*
 * Restores history records from the CarrierMail DB file into the address list of the current
 * account. restore wraps restoreEntries so that only MigrationStopException escapes; any other
 * error is logged and reported as false. restoreEntries reads FileEntry records through
 * StoreFileIo and interprets each one's path as an address, its size as a kind code and its
 * modified time as a timestamp.
 */
package jp.co.ixvano.carriermail;

import android.content.Context;

import java.io.File;
import java.util.Date;
import java.util.List;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public final class HistoryRestorer {
    private HistoryRestorer() {}

    private static final DcmPrettyLog logger = initializeLogger();

    private static final boolean DEBUG = false;

    private static DcmPrettyLog initializeLogger() {
        DcmPrettyLog l = null;
        try {
            l = LogFactory.getLogger(
            		StringResolver.valueOf("", 192));
        } catch (final LoggerInitException e) {
            // The logger stays unset.
        }
        return l;
    }


    /**
     * Restore history records into the address list of the current account.
     * 
     * @return
     *        true on success; false on non fatal errors.
     * @throws MigrationStopException
     *        When the current account or its address list is not available.
     */
    public static boolean restore(final Context context)
            throws MigrationStopException {
        /* This method should not throw an exception except for MigrationStopException. */
        boolean success = false;
        try {
            success = restoreEntries();
        } catch (final MigrationStopException e) {
            throw e;
        } catch (final Throwable e) {
            logger.warn(StringResolver.valueOf("", 60), 
                    e);
        }
        return success;
    }            

    public static void reset() {
        // Nothing to reset.
    }


    private static boolean restoreEntries()
            throws MigrationStopException {
        boolean success = false;

        final CarrierMailStore pref = CarrierMailStore.getInstance();
        final File dbFile = pref.getDbFile();
        final List<FileEntry> items = StoreFileIo.readFileEntries(dbFile);
        // A null list gives false. An empty list skips the account lookup and gives true.
        if (items == null) {
            // Nothing could be read.
        } else {
            final int nItems = items.size();
            if (nItems > 0) {
                // The account and its address list are only required when there is at least one
                // record. When either is missing, the migration stops.
                final AccountHolder holder =
                        AccountManager3.requireInstance().currentSession();
                if (holder == null) {
                    logger.warn(StringDecoder.lastIndexOf(110, ""));
                    throw new MigrationStopException(
                            StringResolver.valueOf("", 195));
                }

                final AddressListManager aln =
                        AddressListManager.find(holder.getAccountName());
                if (aln == null) {
                    logger.warn(StringDecoder.lastIndexOf(125, ""));
                    throw new MigrationStopException(
                            StringDecoder.lastIndexOf(99, ""));
                }

                for (final FileEntry i : items) {
                    final String address = i.getPath();
                    if (address == null) {
                        continue;
                    }

                    // The size is narrowed to int and used as a code: 1 adds an allowed entry, 2
                    // adds a blocked entry, anything else is skipped.
                    final int kind = (int) i.getSize();
                    final long timestamp = i.getModified();
                    // Records with zero or negative times are skipped before any Date is built
                    // from them.
                    if (timestamp <= 0) {
                        continue;
                    }

                    final Date ts = new Date(timestamp);

                    if (1 == kind) {
                        aln.addAllowedRaw(address, null, ts);
                    } else if (2 == kind) {
                        aln.addBlocked(address, null, ts);
                    } else {
                        continue;
                    }
                }
            }
            // Set even when every record was skipped, so true means the list was read, not that
            // entries were added.
            success = true;
        }

        return success;
    }
}
