/*
 * Sends one request per mail item, or per run of adjacent items, through the shared CloudClient
 * and writes each outcome back into the items as a status code. processAll walks the list once.
 * Body operations build a fresh payload and send it right away. Heading, name and date operations
 * add fragments to one shared builder until isLastOfKind reports the end of the run, and address
 * operations send a file built by prepareDownload. After each send, the CloudClient result fields
 * are mapped to statuses, response JSON is copied into the item, and reset clears the batch state
 * before the next item.
 */
package jp.co.ixvano.carriermail;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.ixvano.carriermail.BaseItem.ItemKind;
import jp.co.ixvano.carriermail.BaseItem.OperationType;
import jp.co.ixvano.carriermail.CloudClient.Mode;
import jp.co.ixvano.carriermail.CloudClient.Phase;
import jp.co.ixvano.carriermail.CloudClient.Target;
import jp.co.ixvano.carriermail.ContentStore.MessageInfo;
import jp.co.ixvano.carriermail.SettingsLoader.MailSettingsKey;
import jp.co.ixvano.carriermail.SettingsLoader.SettingResult;
import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds and sends the requests for a list of mail items and updates the status of each item.
 */
public final class MailProcessor
{
    /**
     * The constant is named through the class, so the forward reference to a constant declared
     * further down compiles, and its value is already set while the logger initializer runs.
     */
    private static final DcmPrettyLog logger = (DcmPrettyLog)LogFactory.getLogger(StringResolver.valueOf(MailProcessor.emptyStrI, 1003));
    /**
     * Created eagerly during class initialization, so the config field below calls
     * CloudClient.getInstance() at that point. Every caller of getInstance shares this instance's
     * mutable fields.
     */
    private static final MailProcessor instance = new MailProcessor();

    /**
     * These constants are the base arguments that StringResolver.valueOf and
     * StringDecoder.lastIndexOf receive together with a number, to produce log texts, JSON keys,
     * payload fragments and commands.
     */
    private static final String emptyStrA = "";
    private static final String emptyStrB = "";
    private static final String emptyStrC = "";
    private static final String emptyStrD = "";
    private static final String emptyStrE = "";
    private static final String emptyStrF = "";
    private static final String emptyStrG = "";
    private static final String emptyStrH = "";
    private static final String emptyStrI = "";
    private static final String emptyStrJ = "";

    /**
     * The number of items already merged into the current run, not counting the first one.
     * isLastOfKind increases it and reset sets it back to 0. applyStatusFlags uses startIndex
     * minus this count to find where the run begins.
     */
    private int repeatCount;
    /**
     * The text of the pending request. A null value means no fragment has been collected yet. The
     * heading, name and date builders create it on the first item of a run and add a separator
     * plus a fragment on later items. The body builders replace it.
     */
    private StringBuilder outputBuilder;
    /**
     * The file returned by prepareDownload. It is sent only when outputBuilder is null, because
     * the send step checks the builder first.
     */
    private File outputFile;
    /**
     * The status that processAll assigned most recently. applyStatusFlags copies it onto every
     * item of a run unless lastResult is an AUTH match. reset leaves it unchanged, so it carries
     * over from one item to the next.
     */
    private OperationType itemStatus = OperationType.PENDING;
    /**
     * Holds the most recent send failure. reset clears it. If a value is still held when the loop
     * ends, processAll throws it.
     */
    private CarrierMailException2 pendingError;
    /**
     * The CloudClient singleton. Its public fields responseCode, responseBody, lastResult,
     * lastError and retryCount carry the outcome of the latest send to the methods of this class.
     */
    private final CloudClient config = CloudClient.getInstance();
    /**
     * The store that prepareDownload loaded last. applyPageInfo casts it back to ContentStore, and
     * commitEntries receives it together with resultItems.
     */
    private ContentHolder currentEntry;
    /**
     * Holds one entry per id that the loaded store lists, in list order. It is null when the store
     * lists no ids. Like currentEntry, it is not cleared by reset.
     */
    private MailStore4.StoreEntry[] resultItems;

    /** Default constructor */
    private MailProcessor()
    {
    }

    /**
     * Getter method.
     * @return the shared instance
     */
    public static MailProcessor getInstance()
    {
        return instance;
    }

    /**
     * Casts the item to MailSummaryEntry and starts a new payload, dropping any builder already
     * present. It appends the revision, a separator fragment and the count, and then the
     * form-encoded label when one exists. A missing label is only logged, so the request still
     * goes out without it. A ClassCastException reaches the inner catch in processAll.
     */
    private final void appendHeaderBlock(final BaseItem baseItem)
    {
        if (logger.isDebugEnabled()) {
            logger.debug(StringResolver.valueOf(emptyStrI, 3));
        }

        outputBuilder = new StringBuilder(StringResolver.valueOf(emptyStrJ, 3));
        outputBuilder.append(Integer.toString(((MailSummaryEntry)baseItem).getRevision()));
        outputBuilder.append(StringDecoder.lastIndexOf(6, emptyStrJ));
        outputBuilder.append(Integer.toString(((MailSummaryEntry)baseItem).getCount()));

        String name = ((MailSummaryEntry)baseItem).getLabel3();
        if (name != null) {
            // Only the label is encoded here. The two numbers are appended as plain decimal text.
            String encoded = FormEncoder.encode(name);
            outputBuilder.append(StringDecoder.lastIndexOf(6, emptyStrJ));
            outputBuilder.append(encoded);
        } else {
            logger.error(StringDecoder.lastIndexOf(26, emptyStrJ));
        }
    }

    /**
     * Casts the item to MailLink and replaces the payload with a prefix, the sequence number, a
     * separator and the total. After that come the sender, appended without encoding, and then the
     * form-encoded subject. Each of the two optional parts is skipped with an error log when it is
     * null.
     */
    private final void appendDetailBlock(final BaseItem baseItem)
    {
        if (logger.isDebugEnabled()) {
            logger.debug(StringResolver.valueOf(emptyStrI, -69));
        }

        outputBuilder = new StringBuilder(StringDecoder.lastIndexOf(1845, emptyStrJ));
        outputBuilder.append(Integer.toString(((MailLink)baseItem).getSeq()));
        outputBuilder.append(StringResolver.valueOf(emptyStrJ, 8));
        outputBuilder.append(Integer.toString(((MailLink)baseItem).getTotal()));

        String addr = ((MailLink)baseItem).getSender();
        if (addr != null) {
            outputBuilder.append(StringResolver.valueOf(emptyStrJ, 4));
            outputBuilder.append(addr);
        } else {
            logger.error(StringResolver.valueOf(emptyStrI, 50));
        }

        String name = ((MailLink)baseItem).getSubject();
        if (name != null) {
            String encoded = FormEncoder.encode(name);
            outputBuilder.append(StringResolver.valueOf(emptyStrJ, 667));
            outputBuilder.append(encoded);
        } else {
            logger.error(StringResolver.valueOf(emptyStrI, 165));
        }
    }

    /**
     * Builds the payload from the MailEntry2 key only. When the key is null, outputBuilder keeps
     * its current value, which is null after reset. processAll then sends nothing, because neither
     * the builder nor outputFile is set, but the status mapping still runs.
     */
    private final void appendTextBlock(final BaseItem baseItem)
    {
        if (logger.isDebugEnabled()) {
            logger.debug(StringResolver.valueOf(emptyStrI, 3));
        }

        String name = ((MailEntry2)baseItem).getKey();
        if (name != null) {
            outputBuilder = new StringBuilder(StringResolver.valueOf(emptyStrJ, 92));
            outputBuilder.append(name);
        } else {
            logger.error(StringResolver.valueOf(emptyStrI, 3));
        }
    }

    /**
     * Produces the file that an address operation sends. It finds the account's store through the
     * mail store and loads it. For each listed id whose info is incomplete, it downloads the
     * message and copies the stream to the default key when needed. It records one StoreEntry per
     * id, applies the entries and asks config to build the file. It returns null when no store is
     * found, and processAll then leaves the item PENDING.
     */
    private final File prepareDownload(final MailRequest baseReq, final BaseItem baseItem) throws CarrierMailException2
    {
        if (logger.isDebugEnabled()) {
            logger.debug(StringResolver.valueOf(emptyStrI, 3));
        }

        File retFile = null;
        String accountId = baseItem.getRef().getAccount().getId();
        // The item must be a MailEntry. It supplies the priority and the title that becomes the
        // target name of the file.
        int priority = ((MailEntry)baseItem).getPriority();
        String toAddr = ((MailEntry)baseItem).getTitle();

        ContentStore item = null;
        try {
            // When findItem fails, the failure is only logged and item stays null, so the method
            // returns null as it would for an unknown account.
            item = config.getStores().getMailStore().findItem(accountId);
        } catch (MailException2 e) {
            logger.error(e.toString());
        }

        if (item != null) {
            try {
                // IOException, MailException2 and MailException10 thrown anywhere in this block
                // are logged by the catches below. The method then still goes on to applyEntries
                // and buildFile with resultItems as it stands.
                item.load();
                // Set before the ids are listed so that applyPageInfo and commitEntries later work
                // on this same store.
                currentEntry = item;
                List<String> ids = item.listIds();
                if (ids != null && ids.size() > 0) {

                    // The array index matches the index of the id in the list, so slot i always
                    // describes ids.get(i).
                    resultItems = new MailStore4.StoreEntry[ids.size()];
                    for (int i = 0; i < ids.size(); i++) {

                        String id = ids.get(i);
                        MessageInfo minfo = item.getInfo(id);
                        // Only incomplete infos trigger a download. Complete ones, and ids with no
                        // info at all, go straight to building their entry.
                        if (minfo != null && !minfo.isComplete()) {
                            String encoding = minfo.getEncoding();
                            if (logger.isDebugEnabled()) {
                                logger.debug(StringResolver.valueOf(emptyStrI, 4) + encoding);
                            }
                            // An info without its own encoding falls back to the store's default
                            // key, which both the download and the copy check below then use.
                            if (encoding == null) {
                                encoding = item.getDefaultKey();
                                if (logger.isDebugEnabled()) {
                                    logger.debug(StringDecoder.lastIndexOf(-3, emptyStrJ) + encoding);
                                }
                            }

                            // Fetches the item with Phase.ITEM, storing it under the chosen
                            // encoding key. The copy below depends on this download having run
                            // first.
                            config.download(baseReq, config.getStores(), encoding, id, Phase.ITEM, null);

                            try {
                                // copy the stream over to the default key when it was stored under another one
                                if (!encoding.equals(item.getDefaultKey())) {
                                    // The stream is closed in the finally block, whether the save
                                    // worked or not. Failures to open, save or close are logged as
                                    // warnings and do not stop the id from being checked.
                                    InputStream strm = null;
                                    try {
                                        strm = config.getDescriptors().openStream(encoding, id);
                                        config.getDescriptors().saveStream(item.getDefaultKey(), id, strm);
                                    } catch (MailException2 e) {
                                        logger.warn(StringResolver.valueOf(emptyStrI, 1377) + e.toString());
                                    } catch (IOException e) {
                                        logger.warn(StringDecoder.lastIndexOf(57, emptyStrJ) + e.toString());
                                    } finally {
                                        try {
                                            if (strm != null) {
                                                strm.close();
                                            }
                                        } catch (IOException e) {
                                            logger.warn(StringResolver.valueOf(emptyStrI, 495) + e.toString());
                                        }
                                    }
                                }
                                // Clears the dirty flag and reads the info again, because the
                                // download can change whether the info counts as complete.
                                item.setDirty(false);
                                minfo = item.getInfo(id);
                            } catch (MailException2 e) {
                                // A failure here is logged and leaves minfo as it was before, so
                                // the completeness check below decides the outcome.
                                logger.warn(StringResolver.valueOf(emptyStrI, 299) + e.toString());
                            } catch (RuntimeException e) {
                                logger.warn(StringResolver.valueOf(emptyStrI, 105) + e.toString());
                            }
                            // An info that is still incomplete, or now missing, stops the loop
                            // over the remaining ids. processAll maps ErrorCode.FAILED to a
                            // PENDING status.
                            if (minfo == null || !minfo.isComplete()) {
                                // throw exception if processing error occurred
                                throw new CarrierMailException2(ErrorCode.FAILED);
                            }
                        }
                        // With no info, the entry gets a null path, a null hash and 0 in the
                        // timestamp slot. Otherwise the timestamp slot takes minfo.getSize() and
                        // the size slot takes item.countOf(id).
                        String path = null;
                        long timestamp = 0;
                        String hash = null;
                        if (minfo != null) {
                            path = minfo.getPath();
                            timestamp = minfo.getSize();
                            hash = minfo.getDigest();
                        }
                        resultItems[i] = (new MailStore4.StoreEntry.Builder())
                                            .withName(id).withPath(path).withTimestamp(timestamp)
                                            .withHash(hash).withSize(item.countOf(id)).build();
                    }
                } else {
                    // A store that lists no ids results in a null array, which applyEntries and
                    // buildFile then receive.
                    resultItems = null;
                }
            } catch (IOException e) {
                logger.error(e.toString());
            } catch (MailException2 | MailException10 e) {
                logger.error(e.toString());
            }

            // A title equal to this resolved marker is replaced by the store's local name, but
            // only when the store has one. Otherwise the marker is kept.
            if (toAddr != null && toAddr.equals(StringDecoder.lastIndexOf(204, emptyStrJ))) {
                String name = item.getLocalName();
                if (name != null) {
                    toAddr = name;
                }
            }

            logger.debug(StringDecoder.lastIndexOf(115, emptyStrJ) + priority);
            logger.debug(StringResolver.valueOf(emptyStrI, 159) + toAddr);

            // A title equal to this second resolved marker is passed to buildFile as null.
            if (toAddr != null && toAddr.equals(StringDecoder.lastIndexOf(-44, emptyStrJ))) {
                toAddr = null;
            }
            // applyEntries runs before buildFile, and both receive the same array, which may be
            // null.
            config.applyEntries(item, resultItems);
            retFile = config.buildFile(Target.FILE, priority, toAddr, baseReq, item, resultItems);
        }
        return retFile;
    }

    /**
     * Casts the item to MailAttachmentSet and replaces the payload with a prefix, one formatted
     * code and label pair per kind, and a closing suffix. The check i + 1 < kinds.length puts a
     * separator only between pairs. For three kinds that gives pair, separator, pair, separator,
     * pair. A null array yields only the prefix and the suffix.
     */
    private final void appendListBlock(final BaseItem baseItem)
    {
        if (logger.isDebugEnabled()) {
            logger.debug(StringDecoder.lastIndexOf(15, emptyStrJ));
        }

        outputBuilder = new StringBuilder(StringDecoder.lastIndexOf(5, emptyStrJ));
        ItemKind[] kinds = ((MailAttachmentSet)baseItem).getEntries();
        if (kinds != null) {
            for (int i = 0; i < kinds.length; i++) {
                String label = kinds[i].getLabel();
                // A missing label is only logged, and the pair is still formatted and appended.
                if (label == null) {
                    logger.error(StringResolver.valueOf(emptyStrI, 1485));
                }
                String value = Integer.toString(kinds[i].getCode());
                String dat = String.format(StringResolver.valueOf(emptyStrJ, 21), value, label);
                outputBuilder.append(dat);
                if (i + 1 < kinds.length) {
                    outputBuilder.append(emptyStrJ);
                }
            }
        }
        outputBuilder.append(StringResolver.valueOf(emptyStrJ, -19));
    }

    /**
     * Casts the item to MailRecord and adds its tag fragment to the current run. The tag is
     * skipped when it is null or equal to a resolved marker. The first item of a run opens the
     * builder with a prefix formatted from the record count, and later items add a separator and
     * their fragment. The return value is true only on the opening item, when the count text
     * equals emptyStrJ, and processAll then closes the run at once.
     */
    private final boolean appendHeadingBlock(final BaseItem baseItem)
    {
        if (logger.isDebugEnabled()) {
            logger.debug(StringDecoder.lastIndexOf(-19, emptyStrJ));
        }
        boolean done = false;

        String name = ((MailRecord)baseItem).getTag();
        logger.debug(StringDecoder.lastIndexOf(-62, emptyStrJ) + name);
        String dat = null;
        if (name != null && !name.equals(StringDecoder.lastIndexOf(22, emptyStrJ))) {
            dat = String.format(StringDecoder.lastIndexOf(777, emptyStrJ), name);
        }

        // A null builder means this is the first item since the last reset, so only here is the
        // count-based prefix written.
        if (outputBuilder == null) {
            String bodyLength = Integer.toString(((MailRecord)baseItem).getCount());
            String dat2 = String.format(StringResolver.valueOf(emptyStrJ, 6), bodyLength);

            outputBuilder = new StringBuilder(dat2);
            if (dat != null) {
                outputBuilder.append(dat);
            }
            if (bodyLength.equals(emptyStrJ)) {
                done = true;
            }
        } else {
            if (dat != null) {
                outputBuilder.append(emptyStrJ);
                outputBuilder.append(dat);
            }
        }
        return done;
    }

    /**
     * Casts the item to NamedAddressItem and adds a name and address fragment to the current run.
     * An address equal to a resolved marker is replaced by the local name of the account's store.
     * That local name is also written into the item through setName, while the fragment keeps the
     * name read at the start. When either value is null, nothing is appended. A MailStateException
     * is dropped, so the run goes on without this item's fragment.
     */
    private final void appendNameBlock(final BaseItem baseItem)
    {
        try {
            if (logger.isDebugEnabled()) {logger.debug(StringResolver.valueOf(emptyStrI, 98)); }

            String name = ((NamedAddressItem)baseItem).getName();
            if (name == null) {
                logger.error(StringDecoder.lastIndexOf(147, emptyStrJ));
            }
            String addr = ((NamedAddressItem)baseItem).getAddress();
            if (addr == null) {
                logger.error(StringResolver.valueOf(emptyStrI, 6));
            } else if (addr.equals(StringResolver.valueOf("mnopqrst", 93))) {
                addr = null;

                String id = baseItem.getRef().getAccount().getId();
                if (id != null) {
                    // Loading the store is attempted only for the marker address. Without a store
                    // or a local name, addr stays null and no fragment is added.
                    ContentStore item = config.loadItem(id);
                    if (item != null) {
                        String mailAddr = item.getLocalName();
                        if (mailAddr != null) {
                            //update
                            ((NamedAddressItem)baseItem).setName(mailAddr);
                            addr = mailAddr;
                        }
                    }
                }
            }
            // Both values are needed. The first fragment of a run gets the opening prefix, and
            // later fragments are preceded by a separator.
            if (name != null && addr != null) {
                String dat = String.format(StringDecoder.lastIndexOf(18, emptyStrJ), name, addr);

                if (outputBuilder == null) {
                    outputBuilder = new StringBuilder(StringDecoder.lastIndexOf(90, emptyStrJ));
                    outputBuilder.append(dat);
                } else {
                    outputBuilder.append(emptyStrJ);
                    outputBuilder.append(dat);
                }
            }
        } catch (MailStateException e) {
            // ignored
        }
    }

    /**
     * Casts the item to CarrierMessage and adds one fragment to the current run: the id or
     * address, followed by five numbers from the item. An id equal to a resolved marker is
     * replaced by the store's local name and stored through setBody. A missing account id, a
     * missing store or a missing local name leaves mailAddr null, and then no fragment is added.
     */
    private final void appendDateBlock(final BaseItem baseItem)
    {
        if (logger.isDebugEnabled()) {logger.debug(StringResolver.valueOf(emptyStrI, 465)); }

        String mailAddr = ((CarrierMessage)baseItem).getId();
        if (mailAddr == null) {
            logger.error(StringResolver.valueOf(emptyStrI, -53));
        } else if (mailAddr.equals(StringDecoder.lastIndexOf(101, emptyStrJ))) {
            String id = baseItem.getRef().getAccount().getId();
            if (id != null) {
                ContentStore item = config.loadItem(id);
                if (item != null) {
                    mailAddr = item.getLocalName();
                    if (mailAddr != null) {
                        //update
                        ((CarrierMessage)baseItem).setBody(mailAddr);
                    }
                } else {
                    mailAddr = null;
                }
            } else {
                mailAddr = null;
            }
        }

        String w = Integer.toString(((CarrierMessage)baseItem).getWidth());
        String h = Integer.toString(((CarrierMessage)baseItem).getHeight());
        String t = Integer.toString(((CarrierMessage)baseItem).getDepth());
        String wh = Integer.toString(((CarrierMessage)baseItem).getOffset());
        String size = Integer.toString(((CarrierMessage)baseItem).getLength());
        // The five numbers are always read, but they are used only when an address is known. The
        // first fragment opens the builder, and later ones are preceded by a separator.
        if (mailAddr != null) {
            String dat = String.format(StringDecoder.lastIndexOf(779, emptyStrJ), mailAddr, w, h, t, wh, size);

            if (outputBuilder == null) {
                outputBuilder = new StringBuilder(StringResolver.valueOf(emptyStrJ, 64));
                outputBuilder.append(dat);
            } else {
                outputBuilder.append(emptyStrJ);
                outputBuilder.append(dat);
            }
        }
    }

    /**
     * Decides whether item i ends a run of adjacent items of the same runtime class. The check
     * compares exact classes, not operation types. It returns true for the last index or when the
     * next item differs. Otherwise it returns false and increments repeatCount. For instance, for
     * NAME items at indexes 0, 1 and 2 followed by an item of another class, it returns false,
     * false and true, repeatCount reaches 2, and the run is sent at i = 2. It must be called only
     * once per item, or the count drifts.
     */
    private final boolean isLastOfKind(final ArrayList<BaseItem> itemList, final int i, final BaseItem baseItem)
    {
        boolean isLast = true;
        if (logger.isDebugEnabled()) {
            logger.debug(StringDecoder.lastIndexOf(121, emptyStrJ));
        }

        if (i + 1 >= itemList.size()) {
            if (logger.isDebugEnabled()) {
                logger.debug(StringResolver.valueOf(emptyStrI, 1683));
            }
        } else if (itemList.get(i + 1).getClass() != baseItem.getClass()) {
            if (logger.isDebugEnabled()) {
                logger.debug(StringDecoder.lastIndexOf(255, emptyStrJ));
            }
        } else {
            if (logger.isDebugEnabled()) {
                logger.debug(StringResolver.valueOf(emptyStrI, -32) + repeatCount);
            }
            // not last if continued
            isLast = false;
            repeatCount++;
            if (logger.isDebugEnabled()) {
                logger.debug(StringDecoder.lastIndexOf(399, emptyStrJ));
            }
        }
        return isLast;
    }

    /**
     * Copies fields from the JSON response into a MessageEditor item after a body send. It acts
     * only on HTTP 200 or 206 with lastResult 0 and a non-null body. It reads a title, a label and
     * a limit from a nested object. For a HEADER body, it also rebuilds the matching account's
     * descriptor with the title as its host. When the body is present, the limit is always set,
     * even when parsing failed, in which case it is 0.
     */
    private final void applyResponseFields(final BaseItem baseItem, final int type)
    {
        String title = null;
        String classLabel = null;
        int maxSize = 0;

        if ((config.responseCode == HttpURLConnection.HTTP_OK ||
            config.responseCode == HttpURLConnection.HTTP_PARTIAL) &&
            config.lastResult == 0) {

            // For debug only
            if (logger.isDebugEnabled()) {
                logger.debug(StringDecoder.lastIndexOf(211, emptyStrJ) + config.lastResult);
            }

            if (config.responseBody != null) {
                try {
                    JSONObject root = new JSONObject(config.responseBody);
                    String key = StringDecoder.lastIndexOf(164, emptyStrJ);
                    // When the root lacks the key, nothing is read. title and classLabel stay null
                    // and maxSize stays 0, so only setLimit(0) takes effect below.
                    if (!root.has(key)) {
                        if (logger.isDebugEnabled()) {
                            logger.debug(StringResolver.valueOf(emptyStrI, 17));
                        }
                    } else {
                        String entryKey = StringResolver.valueOf(emptyStrJ, 1363);
                        try {
                            JSONObject entry = root.getJSONObject(entryKey);
                            title = entry.getString(StringDecoder.lastIndexOf(-2, emptyStrJ));
                            if (title != null) {
                                title = title.trim();
                            }
                            classLabel = entry.getString(StringResolver.valueOf(emptyStrJ, 18));
                            // getString and getInt throw when a key is missing, and the catch
                            // below then logs it. Values already read before the failure are still
                            // applied. For instance, with the limit key missing, the title and
                            // label are set and the limit becomes 0.
                            maxSize = entry.getInt(StringDecoder.lastIndexOf(88, emptyStrJ));
                            // For debug only
                            if (logger.isDebugEnabled()) {
                                logger.debug(StringResolver.valueOf(emptyStrI, 1767) + title);
                                logger.debug(StringResolver.valueOf(emptyStrI, -5) + classLabel);
                                logger.debug(StringResolver.valueOf(emptyStrI, -11) + maxSize);
                            }

                            if (type == BodyBlock.BodyType.HEADER.getCode()) {
                                String key2 = ((MailSummaryEntry)baseItem).getKey();
                                // The account is found by the MailSummaryEntry key. All its fields
                                // are copied into the new descriptor except the host, which
                                // becomes the response title. The descriptor is updated only when
                                // the account exists.
                                Account2 accountItem = config.getStores().findByKey(key2);
                                if (accountItem != null) {
                                    MailDescriptor.Builder dexb = new MailDescriptor.Builder(
                                        accountItem.getId(), accountItem.getHost(), accountItem.getProtocol(),
                                        accountItem.getTransport(), accountItem.getTimestamp());
                                    dexb.withHost(title).withUser(accountItem.getUser())
                                        .withPassword(accountItem.getPassword()).withPort(accountItem.getPort())
                                        .withTimeoutSecs(accountItem.getTimeoutSecs())
                                        .withMode(accountItem.getMode(), accountItem.getRetries());
                                    MailDescriptor desc = dexb.build();
                                    config.getDescriptors().update(desc);
                                }
                            }
                        } catch (Exception e) {
                            logger.error(e.toString());
                        }
                    }
                } catch (JSONException e) {
                    logger.error(e.toString());
                }
                // The casts below run outside the try blocks, so an item that is not a
                // MessageEditor throws. The outer catch in processAll then ends the loop.
                if (title != null) {
                    ((MessageEditor)baseItem).setTitle(title);
                }
                if (classLabel != null) {
                    ((MessageEditor)baseItem).setLabel(classLabel);
                }
                ((MessageEditor)baseItem).setLimit(maxSize);
            }
        }
    }

    /**
     * Applies the response of an address send. On HTTP 200 or 206 with lastResult 0 and a body, it
     * reads three trimmed strings from a nested object and parses the first one into utc. It then
     * updates the page in the current store and purges the store's old local name when the title
     * differs from it, and copies server, user and password into the ServerCredentials item. It
     * returns true whenever a body was present, even when parsing failed. A false result lets
     * processAll retry the item.
     */
    private final boolean applyPageInfo(final BaseItem baseItem)
    {
        boolean done = false;
        String title = null;
        String classLabel = null;
        String host = null;
        Date utc = null;

        if ((config.responseCode == HttpURLConnection.HTTP_OK ||
            config.responseCode == HttpURLConnection.HTTP_PARTIAL) &&
            config.lastResult == 0) {

            //For debug only
            if (logger.isDebugEnabled()) {
                logger.debug(StringResolver.valueOf(emptyStrI, 3) + config.lastResult);
            }

            if (config.responseBody != null) {
                try {
                    JSONObject root = new JSONObject(config.responseBody);
                    String key = StringResolver.valueOf(emptyStrJ, 2867);
                    // getJSONObject and getString throw on a missing key, so any later values stay
                    // null. updatePage still runs with whatever was read.
                    JSONObject entry = root.getJSONObject(key);
                    host = entry.getString(StringDecoder.lastIndexOf(323, emptyStrJ));
                    if (host != null) {
                        host = host.trim();
                    }
                    if (host != null) {
                        utc = config.parseDate(host);
                    }
                    title = entry.getString(StringDecoder.lastIndexOf(-39, emptyStrJ));
                    if (title != null) {
                        title = title.trim();
                    }
                    classLabel = entry.getString(StringResolver.valueOf(emptyStrJ, 91));
                    if (classLabel != null) {
                        classLabel = classLabel.trim();
                    }
                    //For debug only
                    if (logger.isDebugEnabled()) {
                        logger.debug(StringDecoder.lastIndexOf(-88, emptyStrJ) + host);
                        logger.debug(StringResolver.valueOf(emptyStrI, 2) + title);
                        logger.debug(StringResolver.valueOf(emptyStrI, 30) + classLabel);
                    }
                } catch (JSONException e) {
                    logger.error(e.toString());
                }
                // currentEntry must have been set by prepareDownload for this cast and the calls
                // after it to work on the right store.
                config.updatePage(title, utc, (ContentStore)currentEntry, resultItems);
                if (title != null && !title.equals(((ContentStore)currentEntry).getLocalName())) {
                    config.purge(((ContentStore)currentEntry).getLocalName());
                }
                if (host != null) {
                    ((ServerCredentials)baseItem).setServer(host);
                }
                if (title != null) {
                    ((ServerCredentials)baseItem).setUser(title);
                }
                if (classLabel != null) {
                    ((ServerCredentials)baseItem).setPassword(classLabel);
                }
                done = true;
            }
        }
        return done;
    }

    /**
     * Sets the statuses of every item in the run that ends at startIndex. When the send succeeded
     * or lastResult is an AUTH match, it collects pairs of trimmed strings from a JSON array. If
     * lastResult is an AUTH match, each item is looked up by its tag, address or id, and otherwise
     * each item gets itemStatus. A bad array element is logged and skipped, and the rest of the
     * array is still read.
     */
    private final void applyStatusFlags(final ArrayList<BaseItem> itemList, final int startIndex, final BaseItem baseItem)
    {
        ArrayList<String[]> results = new ArrayList<String[]>();
        if ((config.responseCode == HttpURLConnection.HTTP_OK ||
            config.responseCode == HttpURLConnection.HTTP_PARTIAL) &&
            (config.lastResult == 0 ||
             ErrorCategory.AUTH.isMatch(config.lastResult))) {

            if (logger.isDebugEnabled()) {
                logger.debug(StringDecoder.lastIndexOf(90, emptyStrJ) + config.lastResult);
            }
            if (config.responseBody != null) {
                try {
                    JSONObject root = new JSONObject(config.responseBody);
                    String key = StringResolver.valueOf(emptyStrJ, 5);
                    if (!root.has(key)) {
                        if (logger.isDebugEnabled()) {
                            logger.debug(StringResolver.valueOf(emptyStrI, 4));
                        }
                    } else {
                        JSONObject conf = root.getJSONObject(StringResolver.valueOf(emptyStrJ, 12));
                        JSONArray items = conf.getJSONArray(StringDecoder.lastIndexOf(2257, emptyStrJ));
                        for (int i = 0; i < items.length(); i++) {
                            try {
                                JSONObject item = items.getJSONObject(i);
                                String[] entry = new String[2];
                                entry[0] = item.getString(StringDecoder.lastIndexOf(1269, emptyStrJ));
                                if (entry[0] != null) {
                                    entry[0] = entry[0].trim();
                                }
                                entry[1] = item.getString(StringResolver.valueOf(emptyStrJ, 13));
                                if (entry[1] != null) {
                                    entry[1] = entry[1].trim();
                                }
                                //For debug only
                                if (logger.isDebugEnabled()) {
                                    logger.debug(StringResolver.valueOf(emptyStrI, 885) + entry[0]);
                                    logger.debug(StringDecoder.lastIndexOf(-60, emptyStrJ) + entry[1]);
                                }
                                results.add(entry);
                            } catch (JSONException e) {
                                logger.error(e.toString());
                            }
                        }
                    }
                } catch (JSONException e) {
                    logger.error(e.toString());
                }
            }
        }

        // Update
        int firstIndex = startIndex - repeatCount;
        // The run covers repeatCount + 1 items ending at startIndex. For startIndex 5 and
        // repeatCount 2, that is items 3, 4 and 5. A negative start is clamped to 0.
        if (firstIndex < 0) {
            firstIndex = 0;
        }
        if (ErrorCategory.AUTH.isMatch(config.lastResult)) {
            for (int i = 0; i < repeatCount + 1; i++) {
                String target = null;
                // The loop assumes every index up to firstIndex + repeatCount is in range, which
                // holds when repeatCount was counted by isLastOfKind over adjacent items.
                BaseItem item = itemList.get(firstIndex + i);
                if (item instanceof MailRecord) {
                    target = ((MailRecord)item).getTag();
                } else if (item instanceof NamedAddressItem) {
                    target = ((NamedAddressItem)item).getAddress();
                } else if (item instanceof CarrierMessage) {
                    target = ((CarrierMessage)item).getId();
                }

                int size = results.size();
                int j = 0;
                if (target != null) {
                    // This is a linear search, and the first pair whose first string equals the
                    // target wins, so a later duplicate is never used.
                    while (j < size && !target.equals(results.get(j)[0])) {
                        j++;
                    }
                    if (j < size) {
                        // found the same
                        ((MessageAddressed)item).setAddress(results.get(j)[1]);
                        // A matched item takes the paired value as its address and becomes DONE,
                        // except a CarrierMessage whose value equals emptyStrJ, which becomes
                        // ENTRY_EMPTY.
                        if (item instanceof CarrierMessage && results.get(j)[1].equals(emptyStrJ)) {
                            item.setStatus(OperationType.ENTRY_EMPTY.getCode());
                        } else {
                            item.setStatus(OperationType.DONE.getCode());
                        }
                    } else {
                        // Items without a matching pair, and items with a null target or of
                        // another type, become PENDING.
                        item.setStatus(OperationType.PENDING.getCode());
                    }
                } else {
                    item.setStatus(OperationType.PENDING.getCode());
                }
            }
        } else {
            // Without an AUTH match, every item of the run gets the status that processAll has
            // just assigned to the item that closed the run.
            for (int i = 0; i < repeatCount + 1; i++) {
                BaseItem item = itemList.get(firstIndex + i);
                item.setStatus(itemStatus.getCode());
            }
        }
    }

    /**
     * Clears only the state of the current run: the count, the builder, the file and the held
     * error. itemStatus, currentEntry, resultItems and config.retryCount are left as they are.
     */
    private final void reset()
    {
        try {
            repeatCount = 0;
            outputBuilder = null;
            outputFile = null;
            pendingError = null;
        } catch (MailStateException e) {
            // ignored
        }
    }

    /**
     * Processes every item of the list and updates the status of each item.
     * @param itemList a list of items
     * @return the same list
     * @throws CarrierMailException2 if sending a request failed
     */
    public ArrayList<BaseItem> processAll(final ArrayList<BaseItem> itemList) throws CarrierMailException2
    {
        if (logger.isDebugEnabled()) {
            logger.debug(StringResolver.valueOf(emptyStrI, 6));
        }
        // Every non-null item starts as PENDING, so items that the loop never reaches, after a
        // break or when no send happens, keep that status.
        for (int i = 0; i < itemList.size(); i++) {
            BaseItem com = itemList.get(i);
            if (com != null) {
                com.setStatus(OperationType.PENDING.getCode());
            }
        }

        reset();
        // Each call starts with zero retries, so an address item is retried at most once at any
        // point in the list.
        config.retryCount = 0;

        // The same primary mailbox configuration is used for every download and send in this call.
        MailboxType mbType = ServerConfig.getPrimaryConfig();
        for (int i = 0; i < itemList.size(); i++) {
            try {
                BaseItem baseItem = itemList.get(i);
                MailCodeConstants operation = baseItem.getRef().getOperation();
                int type = operation.getLevel();
                String accountId = null;
                String command = null;

                try {
                    // Only a BodyBlock or a HeaderBlock builds anything. For any other operation,
                    // command stays null and nothing is sent or updated for that item.
                    if (!(operation instanceof HeaderBlock)) {
                        if (operation instanceof BodyBlock) {
                            if (type == BodyBlock.BodyType.HEADER.getCode()) {
                                appendHeaderBlock(baseItem);
                                command = StringResolver.valueOf(emptyStrJ, 45);
                            } else if (type == BodyBlock.BodyType.DETAIL.getCode()) {
                                appendDetailBlock(baseItem);
                                command = StringResolver.valueOf(emptyStrJ, 72);
                            } else if (type == BodyBlock.BodyType.TEXT.getCode()) {
                                appendTextBlock(baseItem);
                                command = StringResolver.valueOf(emptyStrJ, 357);
                            } else if (type == BodyBlock.BodyType.LIST.getCode()) {
                                appendListBlock(baseItem);
                                command = StringResolver.valueOf(emptyStrJ, -42);
                            } else {
                                logger.error(StringResolver.valueOf(emptyStrI, 1239));
                            }
                        }
                    } else {
                        if (type == HeaderBlock.HeaderType.HEADING.getCode() ||
                            type == HeaderBlock.HeaderType.SUBHEADING.getCode()) {

                            // The || operator short-circuits. When appendHeadingBlock returns
                            // true, isLastOfKind is not called, so repeatCount is not increased
                            // for this item and the run is closed right away.
                            if (appendHeadingBlock(baseItem) || isLastOfKind(itemList, i, baseItem)) {
                                // build and close if last
                                if (outputBuilder != null) {
                                    outputBuilder.append(StringResolver.valueOf(emptyStrJ, 3));
                                    command = StringDecoder.lastIndexOf(2773, emptyStrJ);
                                }
                            }
                        } else if (type == HeaderBlock.HeaderType.NAME.getCode()) {
                            appendNameBlock(baseItem);
                            // Name and date items always run their builder first. The closing
                            // suffix and the command are added only on the last item of the run
                            // and only when a builder exists.
                            if (isLastOfKind(itemList, i, baseItem)) {
                                if (outputBuilder != null) {
                                    outputBuilder.append(StringResolver.valueOf(emptyStrJ, 1575));
                                    command = StringResolver.valueOf(emptyStrJ, 6);
                                }
                            }
                        } else if (type == HeaderBlock.HeaderType.DATE.getCode()) {
                            appendDateBlock(baseItem);
                            if (isLastOfKind(itemList, i, baseItem)) {
                                if (outputBuilder != null) {
                                    outputBuilder.append(StringDecoder.lastIndexOf(1353, emptyStrJ));
                                    command = StringDecoder.lastIndexOf(19, emptyStrJ);
                                }
                            }
                        } else if (type == HeaderBlock.HeaderType.ADDRESS.getCode()) {

                            accountId = baseItem.getRef().getAccount().getId();
                            // Two conditions must both hold: the account must have read access and
                            // SYNC_MODE must be OFF. Otherwise the item fails without a download.
                            boolean active = config.checkAccess(accountId, Mode.READ);
                            SettingsLoader xconf = SettingsLoader.getSettings();
                            if (xconf.get(MailSettingsKey.SYNC_MODE) == SettingResult.OFF && active) {
                                try {
                                    outputFile = prepareDownload(mbType, baseItem);
                                    if (outputFile != null) {
                                        command = StringResolver.valueOf(emptyStrJ, 5);
                                    } else {
                                        baseItem.setStatus(OperationType.PENDING.getCode());
                                        itemStatus = OperationType.PENDING;
                                    }
                                } catch (CarrierMailException2 e) {
                                    logger.warn(StringDecoder.lastIndexOf(4, emptyStrJ) + e);

                                    // FAILED and RETRYABLE errors from the download leave the item
                                    // PENDING, and any other code marks it FAILED. In both cases
                                    // command stays null, so nothing is sent.
                                    if (e.getErrorCode() == ErrorCode.FAILED ||
                                        e.getErrorCode() == ErrorCode.RETRYABLE) {
                                        baseItem.setStatus(OperationType.PENDING.getCode());
                                        itemStatus = OperationType.PENDING;
                                    } else {
                                        baseItem.setStatus(OperationType.FAILED.getCode());
                                        itemStatus = OperationType.FAILED;
                                    }
                                }
                            } else {
                                if (logger.isDebugEnabled() && !active) {
                                    logger.debug(StringResolver.valueOf(emptyStrI, 4) + accountId);
                                }
                                baseItem.setStatus(OperationType.FAILED.getCode());
                                itemStatus = OperationType.FAILED;
                            }
                        } else {
                            logger.error(StringResolver.valueOf(emptyStrI, 943));
                        }
                    }
                } catch (Exception e) {
                    // Any exception while building is logged and recorded against the account.
                    // SyncController handles the failure when the recorder returns false.
                    command = null;
                    logger.error(StringResolver.valueOf(emptyStrI, 1435));
                    e.printStackTrace();
                    OperationRecorder recorder = OperationRecorder.getInstance();
                    recorder.setAccountId(baseItem.getRef().getAccount().getId());
                    if (!recorder.record(operation, false)) {
                        SyncController.getInstance().handleFailure();
                    }
                    // When earlier items are already merged into the run, the fragments collected
                    // so far are closed and sent, based on the type of the failing item.
                    // applyStatusFlags then covers those items together with the failing one. With
                    // no earlier items, the partial state is dropped.
                    if (repeatCount > 0) {
                        // close the block collected so far
                        if (type == HeaderBlock.HeaderType.HEADING.getCode() ||
                            type == HeaderBlock.HeaderType.SUBHEADING.getCode()) {
                            if (outputBuilder != null) {
                                outputBuilder.append(StringResolver.valueOf(emptyStrJ, 629));
                                command = StringDecoder.lastIndexOf(31, emptyStrJ);
                            }
                        } else if (type == HeaderBlock.HeaderType.NAME.getCode()) {
                            if (outputBuilder != null) {
                                outputBuilder.append(StringDecoder.lastIndexOf(15, emptyStrJ));
                                command = StringDecoder.lastIndexOf(-71, emptyStrJ);
                            }
                        } else if (type == HeaderBlock.HeaderType.DATE.getCode() && outputBuilder != null) {
                            outputBuilder.append(StringDecoder.lastIndexOf(1363, emptyStrJ));
                            command = StringResolver.valueOf(emptyStrJ, 56);
                        }
                    } else {
                        reset();
                    }
                }

                if (command != null) {
                    try {
                        // The account lock is acquired only for this one resolved command, using
                        // the accountId taken in the address branch.
                        if (command.equals(StringDecoder.lastIndexOf(205, emptyStrJ))) {
                            AccountLock.getInstance().acquire(accountId);
                        }

                        // The builder takes precedence over the file. When both are null, nothing
                        // is sent, but the status steps below still run.
                        if (outputBuilder != null) {
                            config.send(command, mbType, outputBuilder.toString(),
                                null, 0L, null);
                        } else if (outputFile != null) {
                            config.send(command, mbType, null, outputFile, 0L, null);
                        }
                    } catch (CarrierMailException2 e) {
                        // A failed send is held instead of thrown, so the status mapping and
                        // post-processing below still run for this item.
                        logger.warn(e.toString());
                        pendingError = e;
                    }

                    int level = operation.getLevel();
                    // Update status
                    if (operation instanceof BodyBlock ||
                        level != HeaderBlock.HeaderType.ADDRESS.getCode()) {

                        // A failed HEADER body send also records the body block's key and value
                        // through config.recordFailure.
                        if (operation instanceof BodyBlock &&
                            level == BodyBlock.BodyType.HEADER.getCode() &&
                            (pendingError != null ||
                             config.lastError != ErrorCode.NONE)) {
                            config.recordFailure(((BodyBlock)operation).getKey(),
                                                 ((BodyBlock)operation).getValue());
                        }

                        // The first matching branch wins, so an AUTH match becomes DONE before any
                        // later category is checked. The loop stops only when an error is held and
                        // lastResult matches none of the categories. For heading, name and date
                        // runs, applyStatusFlags later overwrites what is set here.
                        if (pendingError == null && config.lastError == ErrorCode.NONE) {
                            baseItem.setStatus(OperationType.PENDING.getCode());
                            itemStatus = OperationType.PENDING;
                        } else if (ErrorCategory.NETWORK.isMatch(config.lastResult) ||
                                   ErrorCategory.AUTH.isMatch(config.lastResult) ||
                                   ErrorCategory.QUOTA.isMatch(config.lastResult)) {

                            baseItem.setStatus(OperationType.DONE.getCode());
                            itemStatus = OperationType.DONE;
                        } else if (ErrorCategory.SUSPENDED.isMatch(config.lastResult)) {
                            baseItem.setStatus(OperationType.RETRY.getCode());
                            itemStatus = OperationType.RETRY;
                        } else if (ErrorCategory.BLOCKED.isMatch(config.lastResult)) {
                            baseItem.setStatus(OperationType.SKIPPED.getCode());
                            itemStatus = OperationType.SKIPPED;
                        } else if (ErrorCategory.EXPIRED.isMatch(config.lastResult)) {
                            baseItem.setStatus(OperationType.CANCELLED.getCode());
                            itemStatus = OperationType.CANCELLED;
                        } else if (pendingError == null) {
                            baseItem.setStatus(OperationType.DONE.getCode());
                            itemStatus = OperationType.DONE;
                        } else {
                            break;
                        }
                    } else {
                        // When an address send failed and config reports an abort, the loaded
                        // entries are committed before the loop stops. Otherwise the item stays
                        // PENDING until applyPageInfo has run.
                        if (pendingError != null && config.isAborted()) {
                            config.commitEntries(currentEntry, resultItems);
                            break;
                        }
                        baseItem.setStatus(OperationType.PENDING.getCode());
                        itemStatus = OperationType.PENDING;
                    }

                    // Each branch ends with reset, except the retry branch, which keeps the loaded
                    // store and entries for the repeated attempt.
                    if (operation instanceof HeaderBlock) {
                        if (level == HeaderBlock.HeaderType.HEADING.getCode() ||
                            level == HeaderBlock.HeaderType.NAME.getCode() ||
                            level == HeaderBlock.HeaderType.DATE.getCode()) {
                            applyStatusFlags(itemList, i, baseItem);
                            reset();
                        } else if (level == HeaderBlock.HeaderType.ADDRESS.getCode()) {
                            if (applyPageInfo(baseItem) ||
                                (!ErrorCategory.RETRYABLE.isMatch(config.lastResult) ||
                                 config.retryCount != 0)) {

                                // The address item is finished when its page info was applied,
                                // when lastResult is not retryable, or when it has already been
                                // retried once. The entries are then committed and the retry
                                // counter is set back to 0.
                                config.retryCount = 0;
                                config.commitEntries(currentEntry, resultItems);
                                reset();
                            } else {
                                // retry the same item once
                                i--;
                                // The i-- before this line and the loop's i++ bring the same item
                                // back. retryCount is now 1, so the condition above is true on the
                                // second pass. For example, at i = 4 the item runs again at i = 4
                                // and is then committed.
                                config.retryCount++;
                            }
                        } else {
                            logger.error(StringResolver.valueOf(emptyStrI, 51));
                            reset();
                        }
                    } else {
                        if (operation instanceof BodyBlock) {
                            if (level == BodyBlock.BodyType.HEADER.getCode() ||
                                level == BodyBlock.BodyType.DETAIL.getCode()) {
                                // Only HEADER and DETAIL responses are copied into the item. TEXT
                                // and LIST need no response handling, and other levels are logged.
                                applyResponseFields(baseItem, level);

                            } else if (level != BodyBlock.BodyType.TEXT.getCode() &&
                                       level != BodyBlock.BodyType.LIST.getCode()) {
                                logger.error(StringResolver.valueOf(emptyStrI, 5));
                            }
                        }
                        reset();
                    }
                }
            } catch (Exception e) {
                // Any exception that escapes the per-item handling, including a failed cast in the
                // apply methods, ends the loop. The remaining items keep PENDING.
                logger.error(StringResolver.valueOf(emptyStrI, 25));
                e.printStackTrace();
                break;
            }
        }

        // A send failure is still held here only when the loop was left by a break before the
        // reset that follows each send. That failure is then thrown, after the statuses already
        // set on the items.
        if (pendingError != null) {
            throw pendingError;
        }
        return itemList;
    }
}
