/*
 * Builds the recipient lists, subject and quoted body for one mail edit screen, using either
 * recipients passed in as arguments or the contents of a draft folder and a RecipientSource.
 * onCreateView fills the state fields from the saved bundle or the arguments.
 * createRecipientSource must run before getInitialRecipients, createSubject and
 * createOriginalBody, because each of those returns null while recipientStore is null.
 * getInitialRecipients calls loadRecipientLists, which calls fillRecipientLists to write store
 * groups 3, 4 and 5. Dialog callbacks, keyed by numeric codes, decide through updateAttachments
 * and forceReload whether createOriginalBody parses the stored message. Flags set during filling
 * are reported once by onItemRemoved and then cleared.
 */
package jp.co.ixvano.carriermail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import jp.co.ixvano.carriermail.activity.AbstractWelcomeActivity;
import jp.co.ixvano.carriermail.activity.MailEditAbstractFragment;
import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public class MailEditFragment3 extends MailEditAbstractFragment {

    /**
     * Marks a mode that no constructor argument supplied, so onCreateView may restore the mode
     * from saved state. loadRecipientLists also compares sourceId against it, so a sourceId of -1
     * is what lets argument recipients take effect.
     */
    public static final int MODE_UNSET = -1;

    /**
     * Single-list mode: fillRecipientLists puts every recipient into group 3 and leaves groups 4
     * and 5 empty.
     */
    public static final int MODE_LIST = 0;

    /**
     * Three-group mode: groups 3, 4 and 5 are filled separately, and contacts are appended to
     * group 3 under a 100-entry limit.
     */
    public static final int MODE_GROUP = 1;

    /**
     * Compared with a constant in loadRecipientLists; only a match, together with sourceId equal
     * to MODE_UNSET, lets the address arrays below seed the lists.
     */
    private String kind;

    private int sourceId;

    /**
     * When non-null in the argument case, becomes primaryList and suppresses fetching recipients
     * from the folder or the store.
     */
    private String[] toAddresses;

    private String[] ccAddresses;

    private String[] bccAddresses;

    /**
     * When non-null, it is used as the subject without the reply prefix logic in createSubject.
     */
    private String replyFlag;

    /**
     * Drives both branches of createOriginalBody: prepended to the header when reloading,
     * otherwise returned as the only content.
     */
    private String bodyText;

    /**
     * ロガー.
     */
    private final DcmPrettyLog log;

    private final String sourceKey;

    private final String idKey;

    private final String typeKey;

    private final String textKey;

    private final String countKey;

    private final String flagKey;

    private final String stateKey;

    private final String nameKey;

    /**
     * 状態読み込みの必要性.
     */
    private boolean forceReload = false;

    /**
     * 選択されたアドレス.
     */
    public AddressEntry[] recipients = null;

    /**
     * 取得したアドレスの一覧.
     */
    public AddressEntry[] fetchedRecipients = null;

    /**
     * 自分のアドレスのID.
     */
    public String lastPickedId = null;

    /**
     * Ownのアドレス.
     */
    public String ownAddress = null;

    /**
     * リスト1.
     */
    public AddressEntry[] primaryList = null;

    /**
     * リスト2.
     */
    public AddressEntry[] secondaryList = null;

    /**
     * リスト3.
     */
    public AddressEntry[] tertiaryList = null;

    /**
     * アドレスのフィルタ有無.
     */
    private boolean hadFilteredAddress = false;

    /**
     * アドレスの上限.
     */
    private boolean addressLimitExceeded = false;

    /**
     * 種別.
     */
    private int mode;

    /** The send and save model of the reply. */
    private RecipientSource recipientStore;

    /**
     * Leaves mode unset, so a recreated fragment takes its mode from the saved bundle rather than
     * from a caller.
     */
    public MailEditFragment3() {
        super();
        log = (DcmPrettyLog) LogFactory.getLogger(StringDecoder.lastIndexOf(134, ""));
        sourceKey = StringDecoder.lastIndexOf(759, "");
        idKey = StringResolver.valueOf("", 4);
        typeKey = StringDecoder.lastIndexOf(1643, "");
        textKey = StringResolver.valueOf("", 6);
        countKey = StringResolver.valueOf("", 6);
        flagKey = StringResolver.valueOf("", 3339);
        stateKey = StringResolver.valueOf("", -3);
        nameKey = StringDecoder.lastIndexOf(87, "");
        mode = MODE_UNSET;
    }

    /**
     * @param m
     *            種別
     */
    public MailEditFragment3(final int m) {
        // A fixed mode makes onCreateView ignore the saved bundle and reread the arguments, even
        // after recreation.
        super();
        log = (DcmPrettyLog) LogFactory.getLogger(StringDecoder.lastIndexOf(170, ""));
        sourceKey = StringResolver.valueOf("", 3);
        idKey = StringDecoder.lastIndexOf(3, "");
        typeKey = StringResolver.valueOf("", 35);
        textKey = StringDecoder.lastIndexOf(102, "");
        countKey = StringDecoder.lastIndexOf(245, "");
        flagKey = StringDecoder.lastIndexOf(27, "");
        stateKey = StringDecoder.lastIndexOf(29, "");
        nameKey = StringDecoder.lastIndexOf(1769, "");
        mode = m;
    }

    @Override
    public void applySettings(final MailSettings4 settings) {
        super.applySettings(settings);
        if (editPanel != null) {
            editPanel.setFlags(92160);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(final LayoutInflater inflater,
            final ViewGroup container, final Bundle savedInstanceState) {
        // The saved bundle is used only for a default-constructed fragment that is being restored;
        // in every other case the arguments are used, and if there are no arguments the fields
        // keep their current values.
        if (MODE_UNSET == mode && savedInstanceState != null) {
            mode = savedInstanceState.getInt(StringDecoder.lastIndexOf(175, ""), mode);
            kind = savedInstanceState.getString(StringResolver.valueOf("", 6));
            sourceId = savedInstanceState.getInt(StringResolver.valueOf("", 24));
            toAddresses = savedInstanceState.getStringArray(StringDecoder.lastIndexOf(40, ""));
            ccAddresses = savedInstanceState.getStringArray(StringDecoder.lastIndexOf(153, ""));
            bccAddresses = savedInstanceState.getStringArray(StringResolver.valueOf("", 315));
            replyFlag = savedInstanceState.getString(StringDecoder.lastIndexOf(-44, ""));
            bodyText = savedInstanceState.getString(StringResolver.valueOf("", 5));
        } else {
            final Bundle arguments = getArguments();
            if (arguments != null) {
                kind = arguments.getString(StringResolver.valueOf("", 3));
                sourceId = arguments.getInt(StringResolver.valueOf("", 87));
                toAddresses = arguments
                        .getStringArray(StringResolver.valueOf("", 4));
                ccAddresses = arguments
                        .getStringArray(StringResolver.valueOf("", -54));
                bccAddresses = arguments
                        .getStringArray(StringDecoder.lastIndexOf(175, ""));
                replyFlag = arguments.getString(StringResolver.valueOf("", -47));
                bodyText = arguments.getString(StringResolver.valueOf("", 77));
            }
        }
        // The fields must be set before the base view is created, because later list and body
        // building reads them.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSaveInstanceState(final Bundle bundle) {
        // A FragmentException is swallowed, so values put before the failure stay in the bundle
        // and the rest are left out.
        try {
            super.onSaveInstanceState(bundle);

            // Saving mode is what allows the default constructor's MODE_UNSET branch to recover it
            // in onCreateView.
            bundle.putInt(StringResolver.valueOf("", 6), mode);
            bundle.putString(StringResolver.valueOf("", 5), kind);
            bundle.putInt(StringDecoder.lastIndexOf(-18, ""), sourceId);
            bundle.putStringArray(
                    StringResolver.valueOf("", -113), toAddresses);
            bundle.putStringArray(
                    StringResolver.valueOf("", -11), ccAddresses);
            bundle.putStringArray(
                    StringDecoder.lastIndexOf(6, ""), bccAddresses);
            bundle.putString(StringDecoder.lastIndexOf(-52, ""), replyFlag);
            bundle.putString(StringDecoder.lastIndexOf(155, ""), bodyText);
        } catch (final FragmentException e) {
            // do nothing
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPause() {
        super.onPause();
        // 10437 is the code that resolveLoadState passes to showConfirmDialog; if that request is
        // still pending at pause, handleCode deals with it. A code that cannot be parsed is only
        // logged.
        final String code = getPendingCode();
        if (code != null) {
            try {
                if (Integer.parseInt(code) == 10437) {
                    handleCode();
                }
            } catch (final NumberFormatException e) {
                log.warn(StringDecoder.lastIndexOf(969, "") + code + "", e);
            }
        }
    }

    /**
     * 接続状態に応じて処理を進める.
     */
    private final void resolveLoadState() {
        // resolveLoadState chooses how the body is loaded. Result 2 updates without a reload.
        // Result 3 asks the user through dialog 10437 unless the fragment is suspended, and in
        // that case updates without a reload. Any other result sets forceReload and updates with a
        // reload, so createOriginalBody then parses the stored message.
        final ConnectionMonitor connectionMonitor = new ConnectionMonitor();
        switch (connectionMonitor.resolveMode()) {
        case 2:
            updateAttachments(false);
            break;
        case 3:
            if (!suspended) {
                showConfirmDialog(10437);
            } else {
                updateAttachments(false);
            }
            break;
        default:
            forceReload = true;
            updateAttachments(true);
        }
    }

    /**
     * アドレス文字列配列からリストを得る.
     *
     * @param addresses
     *            アドレス配列
     * @return アドレスエントリの配列
     */
    private final AddressEntry[] toRecipients(final String[] addresses) {
        // Keeps the input order and gives each address a null second field. An empty array yields
        // an empty result. Callers check for null arrays before calling, because the loop would
        // not handle one.
        AddressEntry[] result = null;
        try {
            final ArrayList<AddressEntry> list = new ArrayList<AddressEntry>();
            for (final String address : addresses) {
                list.add(new AddressEntry(address, null));
            }
            result = list.toArray(new AddressEntry[0]);
        } catch (FragmentException e) {
            result = null;
        }
        return result;
    }

    /**
     * フラグメントに受け継いだ値を元に, すでに選択済みの宛先を読み込む.
     */
    public void loadRecipientLists() {
        // args contains a temporary (one-time) list of recipients
        boolean argRecipient = false;
        // In group mode, groups 3 and 4 already in the store seed the primary and secondary lists;
        // argument arrays below may then replace them.
        if (MODE_GROUP == mode) {
            primaryList = recipientStore.collectEntries(3);
            secondaryList = recipientStore.collectEntries(4);
        }
        if (StringResolver.valueOf("", 33).equals(kind)
                && MODE_UNSET == sourceId) {
            if (null != toAddresses) {
                primaryList = toRecipients(toAddresses);
                argRecipient = true;
            }
            if (null != ccAddresses) {
                secondaryList = toRecipients(ccAddresses);
            }
            if (null != bccAddresses) {
                tertiaryList = toRecipients(bccAddresses);
            }
        }

        // Recipients come from the draft folder's store when it yields a list; otherwise they come
        // from store group 2. This step is skipped when argument to-addresses were applied.
        if (!argRecipient) {
            fetchedRecipients = folder != null ? folder.getStore().listItems()
                    : null;
            if (fetchedRecipients != null) {
                recipients = fetchedRecipients;
            } else {
                recipients = recipientStore.collectEntries(2);
            }
        }
        final String address = CarrierMailManager.getMailAddress();
        // Falls back to an empty string so that the equals comparisons in hasOnlySelf and
        // filterRecipients always have a non-null value to compare.
        ownAddress = (address != null) ? address : "";
        fillRecipientLists();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void fillRecipientLists() {
        try {
            // Writes the lists built by loadRecipientLists into the store. Because each group is
            // replaced, calling this again rebuilds the groups instead of appending to them.
            switch (mode) {
            case MODE_LIST:
                // 宛先ストアを初期化
                recipientStore.addItemGroup(new AddressEntry[0], 4);
                recipientStore.addItemGroup(new AddressEntry[0], 5);
                // If every recipient is the user's own address, group 3 gets a single entry for
                // that address instead of an empty list.
                if (hasOnlySelf()) {
                    final AddressEntry[] addressEntries = {new AddressEntry(ownAddress, null)};
                    recipientStore.addItemGroup(addressEntries, 3);
                } else {
                    // The restricted flag comes from the hosting activity's intent and defaults to
                    // false, so without the extra no address is validated.
                    final boolean isKcert = getActivity().getIntent()
                            .getBooleanExtra(AbstractWelcomeActivity.EXTRA_RESTRICTED,
                            false);
                    final ArrayList<AddressEntry> list = new ArrayList<AddressEntry>();
                    if (recipients != null) {
                        for (final AddressEntry entry : recipients) {
                            // 許可されたアドレスだけを使用する
                            final String[] testAddr = { entry.getAddress() };
                            // In restricted mode an address that fails validation is dropped, and
                            // the drop is recorded so onItemRemoved can show a dialog later.
                            if (isKcert && !CarrierMailUtils.areAllValid(testAddr)) {
                                hadFilteredAddress = true;
                                continue;
                            }
                            if (entry.getAddress().equals(ownAddress)) {
                                // 自分は除外
                                continue;
                            }
                            list.add(entry);
                        }
                    }
                    final AddressEntry[] recipientArray = list.toArray(new AddressEntry[list.size()]);
                    recipientStore.addItemGroup(recipientArray, 3);
                }
                break;
            case MODE_GROUP:
                // primary collects the explicit to-list first and then contacts. filterRecipients
                // with true removes entries that also appear in recipients, so appending contacts
                // afterwards does not duplicate them.
                final ArrayList<AddressEntry> primary = new ArrayList<AddressEntry>();
                if (hasOnlySelf()) {
                    primary.add(new AddressEntry(ownAddress, null));
                } else {
                    primary.addAll(filterRecipients(primaryList, true));
                }
                final ArrayList<AddressEntry> secondary = filterRecipients(secondaryList, true);
                final ArrayList<AddressEntry> tertiary = filterRecipients(tertiaryList, true);
                // 宛先の合計が100件未満の場合のみ連絡先を追加
                final int addressCount = 100;
                // Contacts are added only while the three groups together hold fewer than 100
                // entries. For example, 60 + 30 + 9 = 99 passes and all contacts are appended,
                // even if the total then goes above 100. 60 + 30 + 10 = 100 skips the contacts and
                // sets addressLimitExceeded.
                if (addressCount > primary.size() + secondary.size()
                        + tertiary.size()) {
                    // false turns off the duplicate check, which here would compare recipients
                    // against itself; only the own address is removed.
                    final ArrayList<AddressEntry> contacts = filterRecipients(recipients, false);
                    final boolean isKcert = getActivity().getIntent()
                            .getBooleanExtra(AbstractWelcomeActivity.EXTRA_RESTRICTED,
                            false);
                    if (isKcert) {
                        final ArrayList<AddressEntry> contactList = new ArrayList<AddressEntry>();
                        for (final AddressEntry contact : contacts) {
                            // 許可されたアドレスだけを使用する
                            final String[] testAddress = { contact.getAddress() };
                            if (!CarrierMailUtils.areAllValid(testAddress)) {
                                hadFilteredAddress = true;
                                continue;
                            }
                            contactList.add(contact);
                        }
                        primary.addAll(contactList);
                    } else {
                        primary.addAll(contacts);
                    }
                } else {
                    // 宛先の上限を超えている場合
                    addressLimitExceeded = true;
                }
                // Groups 3, 4 and 5 hold the to, cc and bcc entries; getInitialRecipients reads
                // groups 3 and 4 back.
                final AddressEntry[] recipient1 = primary.toArray(new AddressEntry[0]);
                recipientStore.addItemGroup(recipient1, 3);
                final AddressEntry[] recipient2 = secondary.toArray(new AddressEntry[0]);
                recipientStore.addItemGroup(recipient2, 4);
                final AddressEntry[] recipient3 = tertiary.toArray(new AddressEntry[0]);
                recipientStore.addItemGroup(recipient3, 5);
                break;
            default:
                break;
            }
        } catch (final FragmentException e) {
            // do nothing
        }
    }

    /**
     * 宛先リストから, UIリストへ落とし込むアドレス群を取得する.
     *
     * @param recipientList
     *            宛先リスト
     * @param fillOwn
     *            連絡先一覧に含まれるアドレスを除外するかどうか
     * @return 整理したアドレス群
     */
    private final ArrayList<AddressEntry> filterRecipients(
            final AddressEntry[] recipientList, final boolean fillOwn) {
        // Removes the own address and, when fillOwn is set and recipients is non-null, any entry
        // whose address also appears in recipients. For example, [a, b, own] checked against
        // recipients [b] gives [a]. The duplicate check scans recipients once for each entry.
        ArrayList<AddressEntry> result = null;
        try {
            boolean fill = fillOwn;
            result = new ArrayList<AddressEntry>();
            if (recipients == null) {
                fill = false;
            }
            if (recipientList != null) {
                for (final AddressEntry recipient : recipientList) {
                    final String entryAddr = recipient.getAddress();
                    if (fill) {
                        boolean found = false;
                        for (AddressEntry addressEntry : recipients) {
                            if (addressEntry.getAddress().equals(entryAddr)) {
                                found = true;
                                break;
                            }
                        }
                        if (found) {
                            continue;
                        }
                    }
                    if (recipient.getAddress().equals(ownAddress)) {
                        // 自分は除外
                        continue;
                    }
                    result.add(recipient);
                }
            }
        } catch (final FragmentException e) {
            // On FragmentException the caller receives null instead of a partial list.
            result = null;
        }
        return result;
    }

    /**
     * 表示リストが自分のみかどうかを判定する.
     *
     * @return 自分のみの場合は<code>true</code>
     */
    private final boolean hasOnlySelf() {
        // Decides whether the visible list is only the user's own address. An empty or null list
        // counts as false, not as only self.
        boolean result = false;
        try {
            switch (mode) {
            case MODE_LIST:
                // True only when recipients is non-empty and every entry equals ownAddress. While
                // scanning, each matching entry also updates lastPickedId and ownAddress.
                if (recipients != null && recipients.length > 0) {
                    boolean onlySelf = true;
                    for (final AddressEntry address : recipients) {
                        if (!address.getAddress().equals(ownAddress)) {
                            onlySelf = false;
                            break;
                        }
                        lastPickedId = address.getId();
                        ownAddress = address.getAddress();
                    }
                    result = onlySelf;
                }
                break;
            case MODE_GROUP:
                // The labeled break leaves the if block early, so result stays false as soon as
                // one entry differs. For example, primaryList null and recipients [own, own] give
                // true; both lists empty give false.
                outerLoop:
                if ((primaryList != null && primaryList.length != 0)
                        || (recipients != null && recipients.length != 0)) {
                    if (primaryList != null) {
                        for (final AddressEntry entry : primaryList) {
                            if (!entry.getAddress().equals(ownAddress)) {
                                break outerLoop;
                            }
                        }
                    }
                    if (recipients != null) {
                        for (final AddressEntry entry : recipients) {
                            if (!entry.getAddress().equals(ownAddress)) {
                                break outerLoop;
                            }
                        }
                    }
                    result = true;
                }
                break;
            default:
                break;
            }
        } catch (final FragmentException e) {
            // do nothing
        }
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPositiveClick(final String code, final Bundle data) {
        // 10186 accepted loads without a reload, and 10073 accepted loads with one. The base
        // handler always runs afterwards, even if the code was not a number.
        try {
            if (code != null) {
                final int intCode = Integer.parseInt(code);
                switch (intCode) {
                case 10186:
                    updateAttachments(false);
                    break;
                case 10073:
                    updateAttachments(true);
                    break;
                default:
                    break;
                }
            }
        } catch (final NumberFormatException e) {
            log.warn(StringResolver.valueOf("", 21) + code + "", e);
        }
        super.onPositiveClick(code, data);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onNegativeClick(final String code, final Bundle data) {
        try {
            if (code != null) {
                final int intCode = Integer.parseInt(code);
                // Declining 10186 leads to the second confirmation, 10073. Declining 10437 posts
                // event 4 instead of loading.
                switch (intCode) {
                case 10186:
                    showConfirmDialog(10073);
                    break;
                case 10437:
                    postEvent.postEvent(4, new Object[0]);
                    break;
                default:
                    break;
                }
            }
        } catch (final NumberFormatException e) {
            log.warn(StringDecoder.lastIndexOf(111, "") + code + "", e);
        }
        super.onNegativeClick(code, data);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onItemSelected2(final String code, final Bundle data) {
        try {
            // Item 0 forces a reload, item 1 loads without one, and any other index does nothing.
            if (code != null && Integer.parseInt(code) == 10437) {
                final int which = data
                        .getInt(StringResolver.valueOf("", 19));
                if (which == 0) {
                    forceReload = true;
                    updateAttachments(true);
                } else if (1 == which) {
                    updateAttachments(false);
                }
            }
        } catch (final NumberFormatException e) {
            log.warn(StringDecoder.lastIndexOf(41, "") + code + "", e);
        }
        super.onItemSelected2(code, data);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDismissed(final String code, final Bundle data) {
        // Dismissal is handled the same way as a negative click, so 10186 leads to 10073 and 10437
        // posts event 4.
        if (code != null) {
            try {
                final int intCode = Integer.parseInt(code);
                if (intCode == 10186) {
                    showConfirmDialog(10073);
                } else if (intCode == 10437) {
                    postEvent.postEvent(4, new Object[0]);
                }
            } catch (final NumberFormatException e) {
                log.warn(StringDecoder.lastIndexOf(63, "") + code + "", e);
            }
        }
        super.onDismissed(code, data);
    }

    @Override
    public int getLayoutId() {
        return R.layout.mail_edit_fragment;
    }

    @Override
    public int getEditType() {
        // Also passed to the RecipientSource constructor in createRecipientSource.
        return 2;
    }

    @Override
    public boolean handleBack() {
        try {
            // A back press starts the load decision and is reported as handled; false is returned
            // only when a FragmentException occurs.
            resolveLoadState();
            return true;
        } catch (final FragmentException e) {
            return false;
        }
    }

    @Override
    public boolean isSendable() {
        return true;
    }

    /**
     * データソースを初期化する.
     */
    @Override
    public void createRecipientSource() {
        // With a draft folder, the previous store is released and flushed before a new one is
        // built for the account and edit type, and the old folder is closed and released before
        // being replaced. Without a draft folder, an empty store is created and the current folder
        // is kept.
        final MailFolder draftFolder = MailStateException8.findFolder(account);
        if (draftFolder != null) {
            if (recipientStore != null) {
                recipientStore.release();
                recipientStore.flush();
            }
            recipientStore = new RecipientSource(account, getEditType());
            if (folder != null) {
                folder.close();
                folder.release();
                folder = null;
            }
            folder = draftFolder;
        } else {
            if (recipientStore != null) {
                recipientStore.release();
                recipientStore.flush();
            }
            recipientStore = new RecipientSource();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public AttachmentInfo createOriginalBody() {
        AttachmentInfo result;
        // Without a store there is nothing to quote. Every path that builds a result calls
        // resetState before returning.
        if (recipientStore == null) {
            return null;
        }
        if (forceReload) {
            String header = null;
            String body = null;
            Attachment2 content = null;
            int[] resources = null;

            // If the store has no job, the result is built with null content, body, header and
            // resources.
            final BackgroundJob job = recipientStore.getItemStore();
            if (job != null) {
                resources = new int[] {0};
                // The header is a fixed prefix plus the tag from MailTextDecoder; when bodyText
                // exists, bodyText is placed in front of it.
                StringBuilder result2 = new StringBuilder(StringResolver
                   .valueOf("", 5)).append(MailTextDecoder.getTag());
                header = result2.toString();
                if (bodyText != null) {
                    result2 = new StringBuilder(bodyText).append(header);
                    header = result2.toString();
                    final ContentWriter writer = job.getWriter();
                    final MailResponseParser parser = new MailResponseParser();
                    parser.parseMessage(writer, false);
                    content = parser.body;
                    log.error(
                            StringResolver.valueOf("", 1) + content.size());
                    // When the parsed message has no content parts, only bodyText is returned, and
                    // this early exit calls resetState itself.
                    if (content.size() == 0) {
                        result = new AttachmentInfo(
                                new MailContent(bodyText),
                        StringResolver.valueOf("", 6));
                        resetState();
                        return result;
                    }
                    body = parser.bodyText;
                    if (body == null) {
                        // A fixed text replaces a null parsed body so the result always has body
                        // text in this branch.
                        body = StringDecoder.lastIndexOf(615, "");
                    }
                } else {
                    final ContentWriter writer = job.getWriter();
                    final MailResponseParser parser = new MailResponseParser();
                    parser.parseMessage(writer, false);
                    content = parser.body;
                    body = parser.bodyText;
                }
            }
            result = new AttachmentInfo(content, body, header, resources);
        } else {
            // Without a reload, no stored message is parsed; only the passed body text, or nothing
            // at all, is returned.
            if (bodyText != null) {
                // 本文ありの場合は本文のみを返す
                final String bodytext = StringDecoder.lastIndexOf(78, "");
                result = new AttachmentInfo(new MailContent(bodyText), bodytext);
            } else {
                // 本文なしの場合は引数を全てnull値で返す
                result = new AttachmentInfo(null, null);
            }
        }
        resetState();
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isPreviewEnabled() {
        return true;
    }

    /* (@inheritDoc) */
    @Override
    public AddressEntry[][] getInitialRecipients() {
        AddressEntry[][] addressArray = null;
        if (recipientStore == null) {
            addressArray = null;
        } else {
            // Rebuilds the store groups on every call. The result holds group 3, then group 4 only
            // in group mode (read with load rather than collectEntries), and always null in the
            // third slot.
            loadRecipientLists();
            addressArray = new AddressEntry[][] {
                    recipientStore.collectEntries(3),
                    MODE_GROUP == mode ? recipientStore
                       .load(4) : null, null};
        }
        return addressArray;
    }

    /* (@inheritDoc) */
    @Override
    public String createSubject() {
        String result;
        if (recipientStore == null) {
            result = null;
        } else {
            // A non-null replyFlag is used as the subject unchanged. Otherwise the prefix resource
            // is put in front of the stored name unless the name already starts with it: with
            // prefix P, the name "Px" stays "Px", "x" becomes "Px", and a null name becomes "P".
            // The text is then normalized.
            String replyFlagText = replyFlag;
            if (null == replyFlagText) {
                final String replyText = resources
                .getString(R.string.mail_edit_reply_flag);
                final String flag = recipientStore.getStoredName();
                replyFlagText = flag != null ? flag : "";
                if (!replyFlagText.startsWith(replyText)) {
                    final StringBuilder builder
                       = new StringBuilder(replyText).append(replyFlagText);
                    replyFlagText = builder.toString();
                }
            }
            result = TextNormalizer.normalize(replyFlagText).toString();
        }
        return result;
    }

    @Override
    public BackgroundJob getSourceJob() {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onItemRemoved(final int requestType) {
        boolean result = false;
        // Pending notices are shown only after the base class accepts the removal. Each one is
        // cleared after it is shown, so it appears once until fillRecipientLists sets it again.
        if (super.onItemRemoved(requestType)) {
            if (hadFilteredAddress) {
                DialogManager.show(this, 1721);
                hadFilteredAddress = false;
            }
            if (addressLimitExceeded) {
                // 上限を超えた場合
                showToast(R.string
                        .mail_edit_address_size_over_delete_from);
                addressLimitExceeded = false;
            }
            result = true;
        }
        return result;
    }

    @Override
    public boolean onBackHandled() {
        try {
            // While suspended, back loads without a reload and is left unconsumed; otherwise the
            // base class decides.
            if (suspended) {
                updateAttachments(false);
                return false;
            } else {
                return super.onBackHandled();
            }
        } catch (final FragmentException e) {
            return false;
        }
    }

    @Override
    public void requestFocusOnOpen() {
        try {
            // When an input is already selected, focus is deferred through focusTarget; otherwise
            // the body field takes focus at once.
            if (hasSelectedInput()) {
                focusTarget = MailEditAbstractFragment.FocusTarget.SELECTED_INPUT;
            } else {
                bodyInput.requestFocus();
            }
        } catch (final FragmentException e) {
            // do nothing
        }
    }

    @Override
    public boolean isSelectionAllowed() {
        return true;
    }

    @Override
    public boolean isCompletable() {
        return super.isCompletable();
    }

    @Override
    public boolean isValidState() {
        return super.isValidState();
    }

    @Override
    public boolean isDraftAllowed() {
        return super.isDraftAllowed();
    }

    @Override
    public boolean confirmDiscard() {
        try {
            // While suspended, the discard is only recorded on dialogState when it exists and is
            // reported as confirmed, without asking the base class.
            if (!suspended) {
                return super.confirmDiscard();
            } else {
                if (this.dialogState != null) {
                    dialogState.discardRequested = true;
                }
                return true;
            }
        } catch (final FragmentException e) {
            return false;
        }
    }
}
