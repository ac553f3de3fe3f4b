/*
 * Static helpers that turn address arrays into strings and back, pack to, cc and bcc into one
 * formatted string and pull one field out again, map ContentStore.Kind values onto
 * Account2.FolderId, scan a store folder for message entries with no value, pick a body part for
 * text extraction, and cap packed recipients at a fixed limit. joinAddressFields and
 * parseAddressPart are a matched pair. limitRecipientList uses both: it parses fields out of a
 * packed string and repacks the trimmed arrays. Most helpers catch failures, log them through the
 * shared logger and return a fallback instead of throwing.
 */
package jp.co.ixvano.carriermail;

import android.database.Cursor;

import java.util.Iterator;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public class MailUtils2
{
    /**
     * Shared logger for every static helper; each failure path below logs through it before
     * returning its fallback.
     */
    private static final DcmPrettyLog LOG = (DcmPrettyLog)LogFactory.getLogger(StringDecoder.lastIndexOf(27, ""));

    /**
     * Upper bound on the combined number of to, cc and bcc addresses that limitRecipientList
     * keeps.
     */
    private static final int MAIL_SUBMISSION_RECIPIENT_LIMIT = 100;

    /**
     * Encodes the array with Address.urlEncode; any RuntimeException is logged and yields the
     * empty string, so callers never see an exception from here.
     */
    public static String toText(Address[] addr)
    {
        String rc = "";
        try
        {
            rc = Address.urlEncode(addr);
        }
        catch (RuntimeException be)
        {
            LOG.warn(StringResolver.valueOf("", 152) + be.toString());
            rc = "";
        }
        return rc;
    }

    /**
     * Thin delegate to Address.parseList with no handling of its own, so any exception it raises
     * reaches the caller.
     */
    public static Address[] parseAddressArray(String addr)
    {
        return Address.parseList(addr);
    }

    /**
     * Returns null for null content; otherwise packs the content's to, cc and bcc through
     * joinAddressFields. A MailException10 from reading those fields is logged and replaced by a
     * fixed fallback string rather than null.
     */
    public static String formatRecipients(ContentWriter content)
    {
        String rc = null;
        try
        {
            if (content != null)
            {
                String tos = joinAddressFields(content.getTo(),
                                               content.getCc(),
                                               content.getBcc());

                rc = tos;
            }
        }
        catch (MailException10 be)
        {
            LOG.warn(StringDecoder.lastIndexOf(66, "") + be.toString());
            rc = StringDecoder.lastIndexOf(82, "");
        }
        return rc;
    }

    /**
     * Encodes each array and formats the three, in to, cc, bcc order, into the template whose
     * field markers parseAddressPart searches for, so the two methods must change together. A
     * RuntimeException during encoding or formatting is logged and a fixed fallback string is
     * returned.
     */
    public static String joinAddressFields(Address[] toArr,
                                           Address[] ccArr,
                                           Address[] bccArr)
    {
        String rc;
        try
        {
            String to = Address.urlEncode(toArr);
            String cc = Address.urlEncode(ccArr);
            String bcc = Address.urlEncode(bccArr);
    
            // An encoding of null is turned into empty text so each of the three format arguments
            // is always a string.
            if (to == null)
            {
                to = "";
            }
            if (cc == null)
            {
                cc = "";
            }
            if (bcc == null)
            {
                bcc = "";
            }
    
            rc = String.format(StringResolver.valueOf("", 5), to, cc, bcc);
        }
        catch (RuntimeException be)
        {
            LOG.warn(StringResolver.valueOf("", 2457) + be.toString());
            rc = StringResolver.valueOf("", 6);
        }
        return rc;
    }

    /**
     * Given a string consisting of the output of "joinAddressFields",
     * parse it to extract the array of one of its three address fields.
     * Returns null if the string does not contain all three parts.
     */
    public static Address[] parseAddressPart(String merged,
                                             MailItem.Field field)
    {
        Address[] rc = null;
        try
        {
            // A null input throws IllegalArgumentException; the catch below handles only
            // MailParseException3, so this reaches the caller instead of becoming null.
            if (merged == null)
            {
                throw new IllegalArgumentException();
            }
            // Each marker is found by its first occurrence. The substrings below assume the to
            // marker comes before the cc marker, which comes before the bcc marker; otherwise
            // substring throws an index exception that is not caught here.
            int to_idx = merged.indexOf(StringResolver.valueOf("", 29));
            int cc_idx = merged.indexOf(StringResolver.valueOf("", -32));
            int bcc_idx = merged.indexOf(StringDecoder.lastIndexOf(121, ""));
    
            if ((to_idx != -1)
                && (cc_idx != -1)
                && (bcc_idx != -1))
            {
                // skip past each field's prefix
                final int to_idx2 = to_idx + 3;
                // The offsets 3, 3 and 4 equal the lengths the code assumes for the to, cc and bcc
                // markers; for example, with the to marker at 0 and the cc marker at 20, the to
                // text is characters 3 to 19, then trimmed.
                final int cc_idx2 = cc_idx + 3;
                final int bcc_idx2 = bcc_idx + 4;
    
                String tos = merged.substring(to_idx2, cc_idx).trim();
                String ccs = merged.substring(cc_idx2, bcc_idx).trim();
                String bccs = merged.substring(bcc_idx2).trim();
    
                // A field other than TO, CC or BCC, including null, matches no branch and leaves
                // rc null.
                if (field == MailItem.Field.TO)
                {
                    rc = Address.parseList(tos);
                }
                else if (field == MailItem.Field.CC)
                {
                    rc = Address.parseList(ccs);
                }
                else if (field == MailItem.Field.BCC)
                {
                    rc = Address.parseList(bccs);
                }
            }
            else
            {
                // warn and return null(failed)
                LOG.warn(StringResolver.valueOf("", -19) + merged);
            }
        }
        catch (MailParseException3 be)
        {
            // A parse failure in Address.parseList is reported as null, the same result as missing
            // markers.
            rc = null;
        }
        return rc;
    }

    /**
     * Checks whether the given identifier and entry type have
     * a matching classification. Returns true if they correspond,
     * or if the identifier is SIXTH. Returns false, otherwise.
     */
    public static boolean isMatchingType(Account2.FolderId identifier,
                                         ContentStore.Kind typ)
    {
        boolean rc = false;
        try
        {
            // SIXTH is tested last and matches any kind, including null; every other identifier
            // matches only the kind of the same name, so for example (SECOND, SECOND) is true and
            // (SECOND, THIRD) is false.
            rc = ((identifier == Account2.FolderId.FIRST) && (typ == ContentStore.Kind.FIRST)) ||
                 ((identifier == Account2.FolderId.SECOND)     && (typ == ContentStore.Kind.SECOND)) ||
                 ((identifier == Account2.FolderId.THIRD)      && (typ == ContentStore.Kind.THIRD)) ||
                 ((identifier == Account2.FolderId.FOURTH)        && (typ == ContentStore.Kind.FOURTH)) ||
                 ((identifier == Account2.FolderId.FIFTH)        && (typ == ContentStore.Kind.FIFTH)) ||
                 (identifier == Account2.FolderId.SIXTH);
        }
        catch (MailParseException3 ex)
        {
            rc = false;
        }
        return rc;
    }

    /**
     * Maps FIRST through FIFTH to the folder identifier of the same name; any other kind,
     * including null, gives null, so SIXTH is never returned. For each kind FIRST through FIFTH,
     * isMatchingType(convertKind(k), k) is true.
     */
    public static Account2.FolderId convertKind(ContentStore.Kind typ)
    {
        Account2.FolderId rc = null;
        if (typ == ContentStore.Kind.FIRST)
        {
            rc = Account2.FolderId.FIRST;
        }
        else if (typ == ContentStore.Kind.SECOND)
        {
            rc = Account2.FolderId.SECOND;
        }
        else if (typ == ContentStore.Kind.THIRD)
        {
            rc = Account2.FolderId.THIRD;
        }
        else if (typ == ContentStore.Kind.FOURTH)
        {
            rc = Account2.FolderId.FOURTH;
        }
        else if (typ == ContentStore.Kind.FIFTH)
        {
            rc = Account2.FolderId.FIFTH;
        }
        else
        {
            rc = null;
        }

        return rc;
    }

    /**
     * Returns true if any message in the folder that is not flagged
     * NONE still has an entry whose value is null.
     */
    public static boolean hasUnsentEntries(MailStore4 store,
                                           String folder)
    {
        boolean rc = false;

        // Both arguments are checked before the store is touched, and null in either throws
        // IllegalArgumentException rather than returning false.
        if ((store == null) ||
            (folder == null))
        {
            throw new IllegalArgumentException();
        }

        if (LOG.isDebugEnabled())
        {
            LOG.debug(String.format(StringDecoder.lastIndexOf(-47, ""),store.getId(),folder));
        }

        MailStore3 mail_store = store.getStore();
        // The flag handle and the filter are passed straight to the query and decide which
        // messages the cursor holds.
        FlaggedHandle flags = new FlaggedHandle(MailFlag.ALL,true);
        MailFilterCallback hide = MailFilterCallback.ALL;

        Cursor messages = null;

        try
        {
            messages = mail_store.query(folder,flags,hide);

            // loop through msgs under folder to search for unsent entries
            if (messages.moveToFirst())
            {
                do
                {
                    // Each row's message id is read by column name and used for the flag lookup
                    // and the entry lookups that follow.
                    String id = messages.getString(messages.getColumnIndex(StringDecoder.lastIndexOf(74, "")));

                    MailFlag[] messages_flags = mail_store.getFlags(id);
                    // Messages whose flags include NONE are skipped without reading their entries.
                    if (!MailFlag.contains(messages_flags,MailFlag.NONE))
                    {
                        try
                        {
                            // iterate for pending entries
                            Iterator<String> iter = mail_store.listNames(id).iterator();
                            while (iter.hasNext())
                            {
                                String entry = iter.next();
                                MailEntry data = mail_store.getEntry(id,entry);
                                // The break leaves only the entry loop for this message; the outer
                                // loop still visits the remaining messages, but rc is never reset
                                // once true.
                                if (null == data.getValue())
                                {
                                    if (LOG.isDebugEnabled())
                                    {
                                        LOG.debug(String.format(StringDecoder.lastIndexOf(4,""),id,entry));
                                    }

                                    rc = true;
                                    break;
                                }
                            } // while
                        }
                        catch (MailException10 be)
                        {
                            LOG.warn(StringResolver.valueOf("", 5) + be.toString());
                        }
                    }
                } while (messages.moveToNext());

            } // if

        }
        catch (MailException10 be)
        {
            LOG.warn(StringResolver.valueOf("", 175) + be.toString());
        }
        finally
        {
            // The null check covers a query that threw before the cursor was assigned; the finally
            // block closes the cursor on every path.
            if (messages != null)
            {
                messages.close();
            }
        }

        if (LOG.isDebugEnabled())
        {
            LOG.debug(String.format(StringDecoder.lastIndexOf(-35,""), rc ));
        }

        return rc;
    }

    public static String extractBodyText(ContentWriter content)
    {
        MailPart[] bodyParts = null;

        // find parts that match body
        try
        {
            // The returned array is read by slot below; a MailException10 here is logged and the
            // method returns null without extracting anything.
            bodyParts = XmlTreeSearcher.findFirst(content);
        } catch (MailException10 e) {
            LOG.error(StringResolver.valueOf("", 99), e);
            return null;
        }
        // These checks run only when assertions are enabled; the code below reads slots 0 and 1.
        assert bodyParts != null;
        assert bodyParts.length >= 2;

        String body = null;
        // prefer the second part, fall back to the first
        MailPart part;
        boolean plain;
        // plain is true only when falling back to slot 0; with both slots null, getBodyTextDefault
        // is still called, with a null part and plain false.
        if (bodyParts[1] != null)
        {
            part = bodyParts[1];
            plain = false;
        }
        else if (bodyParts[0] != null)
        {
            part = bodyParts[0];
            plain = true;
        }
        else
        {
            part = null;
            plain = false;
        }

        try
        {
            // A MailException10 from extraction is logged and body stays null.
            body = BodyExtractor.getBodyTextDefault(part,plain);
        }
        catch (MailException10 be)
        {
            LOG.error(StringResolver.valueOf("",6),be);
        }

        return body;
    }

    public static String limitRecipientList(String packed_recipients)
    {
        // A null input is returned as null without parsing.
        String rc = packed_recipients;
        if (packed_recipients != null)
        {
            try
            {
                Address[] empty = new Address[0];
                Address[] tos;

                // A missing or unparseable field is treated as an empty array; for example, a
                // string without the markers parses as zero recipients and is returned unchanged.
                tos = parseAddressPart(packed_recipients, MailItem.Field.TO);
                if (tos == null)
                {
                    tos = empty;
                }

                // keep at most MAIL_SUBMISSION_RECIPIENT_LIMIT recipients, filling to, cc and bcc in that order;
                // the input is returned unchanged when it is within the limit
                if (tos.length > MAIL_SUBMISSION_RECIPIENT_LIMIT)
                {
                    // Example: with 120 to addresses the first 100 are kept, and cc and bcc are
                    // dropped entirely.
                    Address[] trimmed = new Address[MAIL_SUBMISSION_RECIPIENT_LIMIT];
                    System.arraycopy(tos, 0, trimmed, 0, MAIL_SUBMISSION_RECIPIENT_LIMIT);
                    rc = MailUtils2.joinAddressFields(trimmed, empty, empty);
                }
                else
                {
                    Address[] ccs = parseAddressPart(packed_recipients, MailItem.Field.CC);
                    if (ccs == null)
                    {
                        ccs = empty;
                    }

                    // Example: 30 to and 80 cc make 110, so the first 70 cc are kept and bcc is
                    // dropped; since tos.length is at most 100 here, the array size is never
                    // negative.
                    if ((tos.length + ccs.length) > MAIL_SUBMISSION_RECIPIENT_LIMIT)
                    {
                        Address[] trimmed_cc = new Address[MAIL_SUBMISSION_RECIPIENT_LIMIT - tos.length];
                        System.arraycopy(ccs, 0, trimmed_cc, 0, MAIL_SUBMISSION_RECIPIENT_LIMIT - tos.length);
                        rc = MailUtils2.joinAddressFields(tos, trimmed_cc, empty);
                    }
                    else
                    {
                        Address[] bccs = empty;
                        Address[] addrs = parseAddressPart(packed_recipients, MailItem.Field.BCC);
                        if (addrs != null)
                        {
                            bccs = addrs;
                        }

                        // Example: 40 to, 40 cc and 30 bcc make 110, so the first 20 bcc are kept.
                        // Any trimmed result is rebuilt by joinAddressFields rather than cut from
                        // the input text.
                        if ((tos.length + ccs.length + bccs.length) > MAIL_SUBMISSION_RECIPIENT_LIMIT)
                        {
                            Address[] trimmed_bcc = new Address[MAIL_SUBMISSION_RECIPIENT_LIMIT - tos.length - ccs.length];
                            System.arraycopy(bccs, 0, trimmed_bcc, 0, MAIL_SUBMISSION_RECIPIENT_LIMIT - tos.length - ccs.length);
                            rc = MailUtils2.joinAddressFields(tos, ccs, trimmed_bcc);
                        }
                    }
                }
            } catch (MailParseException3 be)
            {
                // A MailParseException3 during trimming yields null instead of the input.
                rc = null;
            }
        }
        return rc;
    }
}
