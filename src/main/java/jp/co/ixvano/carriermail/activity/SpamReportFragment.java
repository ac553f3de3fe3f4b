package jp.co.ixvano.carriermail.activity;

import android.app.Activity;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.fenvidex.emblend.view.HtmlCompose;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import jp.co.ixvano.carriermail.AddressEntry;
import jp.co.ixvano.carriermail.Attachment2;
import jp.co.ixvano.carriermail.BaseTask;
import jp.co.ixvano.carriermail.Attachment3;
import jp.co.ixvano.carriermail.BackgroundJob;
import jp.co.ixvano.carriermail.CacheFile;
import jp.co.ixvano.carriermail.CarrierMailCodes;
import jp.co.ixvano.carriermail.CarrierMailHelper;
import jp.co.ixvano.carriermail.ContentFactory;
import jp.co.ixvano.carriermail.DateFormatUtils;
import jp.co.ixvano.carriermail.DeviceInfo2;
import jp.co.ixvano.carriermail.DialogLauncher;
import jp.co.ixvano.carriermail.DialogParams;
import jp.co.ixvano.carriermail.DownloadRequest;
import jp.co.ixvano.carriermail.FatalRuntimeException;
import jp.co.ixvano.carriermail.FolderLoader;
import jp.co.ixvano.carriermail.IntCallback;
import jp.co.ixvano.carriermail.LogFactory;
import jp.co.ixvano.carriermail.MailContent;
import jp.co.ixvano.carriermail.MailDetailFragment;
import jp.co.ixvano.carriermail.MailException10;
import jp.co.ixvano.carriermail.MailPart;
import jp.co.ixvano.carriermail.MailResponseParser;
import jp.co.ixvano.carriermail.RecipientSource;
import jp.co.ixvano.carriermail.MailUtils;
import jp.co.ixvano.carriermail.ProgressListener2;
import jp.co.ixvano.carriermail.R;
import jp.co.ixvano.carriermail.ResultFragment;
import jp.co.ixvano.carriermail.ResultTargetFragment;
import jp.co.ixvano.carriermail.SpamReportActivity;
import jp.co.ixvano.carriermail.StringDecoder;
import jp.co.ixvano.carriermail.StringResolver;
import jp.co.ixvano.carriermail.XmlTreeSearcher;
import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public class SpamReportFragment extends MailDetailFragment implements ResultFragment.ResultListener {

    private static final boolean DEBUG = false;

    private final DcmPrettyLog mLogger = (DcmPrettyLog) LogFactory
            .getLogger(StringDecoder.valueOf("ov)kf$exyj`s~\u007f|:vwejp\u007fiq|ws.`awmsosq'Y{m`\\j`~`gRgwpu|to",
                    5));

    private static final String KEY_MAIL_ID = "mail_id";
    private static final String KEY_STATE = "state";
    private static final String KEY_PERM_GRANTED = "capacity_over_flag";
    private static final String KEY_FIRST_LOAD = "initial_flag";

    private RecipientSource report;

    private static final int STATE_IDLE2 = 0;
    private static final int STATE_READY = 1;
    private static final int STATE_LOADING = 2;
    private static final int STATE_SAVED = 3;
    private static final int STATE_FAILED = 4;
    private int state;

    private static final int PADDING_LEFT = 14;
    private static final int PADDING_TOP = 0;
    private static final int PADDING_RIGHT = 14;
    private static final int PADDING_BOTTOM = 0;

    private boolean firstLoad;
    private ComposeTask composeTask;
    private HtmlCompose composer;
    private FolderLoader mailLoader;
    private DownloadRequest mail;
    private boolean pendingShow;
    private BackgroundJob entries;
    private boolean permissionGranted;
    private boolean destroyed;
    private ReportLoadTask task;
    /**
     * 通報メール用上限値
     */
    private int capacityLimit = 10240 * 1024;
    private final Handler handler2 = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            mLogger.printMethodLifeCycle(StringDecoder.valueOf("20\u001c2$#7!", 2013));
            super.onCreate(savedInstanceState);

            if (savedInstanceState == null) {
                state = STATE_IDLE2;
                firstLoad = true;
                permissionGranted = false;
            } else {
                state = savedInstanceState.getInt(StringDecoder.valueOf("hh|jz", 59));
                firstLoad = savedInstanceState.getBoolean(StringDecoder.valueOf("?91-3:0\u000283af", -10));
                permissionGranted = savedInstanceState
                        .getBoolean(StringResolver.lastIndexOf(5, "fgwijc\u007fuRayucMuxtq"));
            }

            mailLoader = new FolderLoader(handler2, getViewerType());
            Bundle args = getArguments();
            String mailId = args.getString(StringResolver.lastIndexOf(13, "`of|N{w"));
            if (TextUtils.isEmpty(mailId)) {
                mLogger.error(StringResolver.lastIndexOf(24, "Ki{vNxnpruVbvbcsAM*b\u007f-kb`ek="));
                throw new IllegalArgumentException();
            }
            mail = mailLoader.loadFolder(mailId);
            if (mail != null) {
                mail.getJob().setCallback(new IntCallback() {

                    @Override
                    public void onStatus(int lastKey) {
                        if (10000 != lastKey) {
                            mLogger.warn(StringResolver.lastIndexOf(71, "!-=)#\u001e(?:5\"&s&0%\"4-zf|") + lastKey);
                        }
                        if (destroyed) {
                            return;
                        }
                        if (!mail.getJob().isFinished() || mail.getJob().getBody() == null) {
                            fillReport();
                            applyReport(report);
                            if (state == STATE_IDLE2) {
                                beginRequest();
                            } else if (state == STATE_FAILED) {
                                startComposing();
                            }
                        } else {
                            startComposing();
                        }
                    }

                    @Override
                    public void onStatusDetail(int lastKey, int value) {
                        // nothing
                    }
                });
                // The mail's job reports its state once (on the main thread) so that the report is built.
                mail.getJob().notifyChanged();
            }
        } catch (FatalRuntimeException ignored) {
        }
    }

    @Override
    public void onResume() {
        mLogger.printMethodLifeCycle(StringResolver.lastIndexOf(5, "jhUmz\u007ffi"));
        super.onResume();

        Activity activity = getActivity();
        if (activity instanceof SpamReportActivity) {
            SpamReportActivity task = (SpamReportActivity) activity;
            if (task.isReady()) {
                return;
            }
        }

        if (!DEBUG) {
            if (firstLoad) {
                permissionGranted = CarrierMailHelper.isMailboxLocked();
                if (permissionGranted) {
                    DialogLauncher.show(this, 10585);
                    firstLoad = false;
                }
            }

            if (permissionGranted) {
                return;
            }
        }

        if (pendingShow) {
            if (htmlPreview == null) {
                displayReport(report);
            } else {
                refreshMail(report.getContentWriter(), report.getItemStore().isEditable(),
                        report.getItemStore().isFinished());
            }
            finishLoading();
        } else if (state == STATE_READY) {
            attachPreview();
        }
    }

    @Override
    public void onPause() {
        mLogger.printMethodLifeCycle(StringResolver.lastIndexOf(2915, ",*\u0015'2;,"));
        super.onPause();
        if (state == STATE_LOADING) {
            mail.getJob().abort();
            state = STATE_READY;
        }
    }

    @Override
    public void onDestroy() {
        try {
            mLogger.printMethodLifeCycle(StringResolver.lastIndexOf(20, "{{Rrkmhte"));
            destroyed = true;
            super.onDestroy();
            if (pendingShow) {
                cancelCompose();
            }
            if (report != null) {
                report.cancelTasks();
                report.release();
                report = null;
            }

            if (mail != null) {
                mail.getJob().release();
                mail.release();
                mail.dispose();
                mail = null;
            }
        } catch (FatalRuntimeException ignored) {
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        try {
            super.onSaveInstanceState(outState);
            outState.putInt(StringDecoder.valueOf("dlxn~", 55), state);
            outState.putBoolean(StringDecoder.valueOf("224*6!-\u001d%($!", 2907), firstLoad);
            outState.putBoolean(StringResolver.lastIndexOf(3, "`eugda}sTc{k}Ow~rs"), permissionGranted);
        } catch (FatalRuntimeException ignored) {
        }
    }

    @Override
    public void handleAction(int itemId) {
        boolean accepted = true;
        if (itemId == 0) {
            if (!mail.getJob().isFinished()) {
                if (state == STATE_LOADING) {
                    showDialog(11027);
                    accepted = false;
                }
            }
        }

        if (accepted) {
            super.handleAction(itemId);
        }
    }

    @Override
    public void showDialogWithButtons(int dialog, int p, int n, int neutral) {
        DialogParams info = CarrierMailCodes
                .createDialogInfo(10000, getResources());
        if (-1 != dialog) {
            info.title = getString(dialog);
        } else {
            info.title = "";
        }
        if (-1 != p) {
            info.message = getString(p);
        } else {
            info.message = "";
        }
        if (-1 != n) {
            info.positiveText = getString(n);
        } else {
            info.positiveText = "";
        }
        if (-1 != neutral) {
            info.negativeText = getString(neutral);
        } else {
            info.negativeText = "";
        }

        DialogLauncher.show(this, info);
    }

    @Override
    public void onPositiveClick(String params, Bundle code) {
        try {
            switch (Integer.parseInt(params)) {
                case 10585:
                    if (hostListener != null) {
                        hostListener.onStateChanged(-3);
                    }
                    break;
                case 10186:
                    displayReport(report);
                    break;
                case 10073:
                    attachPreview();
                    break;
                case 10737:
                    attachPreview();
                    break;
                case 10226:
                    attachPreview();
                    break;
                case 11027:
                    mail.getJob().abort();
                    state = STATE_SAVED;
                    finishLoading();
                    firstLoad = false;
                    displayReport(report);
                    super.handleAction(0);
                    break;
                default:
                    super.onPositiveClick(params, code);
                    break;
            }
        } catch (NumberFormatException e) {
            mLogger.warn(StringResolver.lastIndexOf(-7, "04-=17; ekbhja'am$+ei.20J") + params + "]", e);
        }
    }

    @Override
    public void onNegativeClick(String params, Bundle code) {
        try {
            switch (Integer.parseInt(params)) {
                case 10186:
                    DialogLauncher.show(this, 10073);
                    break;
                case 10226:
                    finishLoading();
                    break;
                case 10737:
                    finishLoading();
                    notifyHostState(1);
                    break;
                default:
                    super.onNegativeClick(params, code);
                    break;
            }
        } catch (NumberFormatException e) {
            mLogger.warn(StringDecoder.valueOf("oi~hfbh-jfq}}t4|r98p~;!=E", 6) + params + "]", e);
        }
    }

    @Override
    public void onDismissed(String params, Bundle code) {
        try {
            switch (Integer.parseInt(params)) {
                case 10226:
                    finishLoading();
                    break;
                case 10737:
                    finishLoading();
                    notifyHostState(1);
                    break;
                default:
                    super.onDismissed(params, code);
                    break;
            }
        } catch (NumberFormatException e) {
            mLogger.warn(StringResolver.lastIndexOf(121, "04-=17; ekbhja'am$+ei.20J") + params + "]", e);
        }
    }

    @Override
    public BaseTask.ViewEventListener getResultTarget() {
        return null;
    }

    @Override
    public void onFlowResult(String name, Bundle data) {
        if (name == null) {
            return;
        }
        if (name.equals(MailDetailFragment.class.getSimpleName())) {
            super.onFlowResult(name, data);
            return;
        }

        if (state == STATE_LOADING) {
            if (data != null && data.getInt(StringDecoder.valueOf("}ubg\u007f`", 175)) == 10000) {
                state = STATE_SAVED;
                startComposing();
            } else {
                state = STATE_FAILED;
                finishLoading();
                DialogLauncher.show(this, 10073);
            }
        }
    }

    public static SpamReportFragment newInstance(String mailKey) {
        try {
            SpamReportFragment result = new SpamReportFragment();
            Bundle args = new Bundle();
            args.putString(StringResolver.lastIndexOf(1275, "6=42\0ie"), mailKey);
            result.setArguments(args);
            return result;
        } catch (FatalRuntimeException ignored) {}
        return null;
    }

    private final void beginRequest() {
        try {
            int activity = MailUtils.getDisplayMode();
            boolean styling = true;
            switch (activity) {
                case 1:
                    attachPreview();
                    styling = false;
                    break;
                case 2:
                case 3:
                    DialogLauncher.show(this, 10737);
                    styling = false;
                    break;
                default:
                    break;
            }
            if (styling) {
                state = STATE_FAILED;
                finishLoading();
                DialogLauncher.show(this, 10073);
            }
        } catch (FatalRuntimeException ignored) {
        }
    }

    @Override
    public final Rect getPreviewPadding() {
        Rect result;
        try {
            result = new Rect();
            result.left = PADDING_LEFT;
            result.top = PADDING_TOP;
            result.right = PADDING_RIGHT;
            result.bottom = PADDING_BOTTOM;
        } catch (FatalRuntimeException ignored) {
            result = null;
        }
        return result;
    }

    private final void attachPreview() {
        if (getView() != null) {
            View progress = (View) getView().findViewById(R.id.table_body_loading);
            progress.setVisibility(View.VISIBLE);
            state = STATE_LOADING;
            entries = mail.getJob().clone();
            getFragmentManager()
                    .beginTransaction()
                    .add(new ResultTargetFragment(this, entries),
                            ResultTargetFragment.class.getSimpleName()).commit();
        }
    }

    private final void displayReport(RecipientSource sentBox) {
        pendingShow = true;
        report = sentBox;
        displayMail(report.getContentWriter(), report.getItemStore().isEditable(), true);
        recipientData = new ReportRows(report);

        if (firstLoad) {
            if (getFragmentManager().findFragmentByTag(Integer.toString(11027)) == null) {
                DialogLauncher.show(this, 1391);
            }
            firstLoad = false;
        }

        if (hostListener != null) {
            hostListener.onStateChanged(6);
        }
    }

    private final void applyReport(RecipientSource sentBox) {
        try {
            report = sentBox;
            displayMail(report.getContentWriter(), false, false);
            recipientData = new ReportRows(report);
        } catch (FatalRuntimeException ignored) {
        }
    }

    private final void finishLoading() {
        if (getView() != null) {
            View progress = (View) getView().findViewById(R.id.table_body_loading);
            progress.setVisibility(View.GONE);
        }
    }

    private final void startComposing() {
        try {
            composeTask = new ComposeTask(mail);
            composeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (FatalRuntimeException ignored) {
        }
    }

    private final void fillReport() {
        if (report == null) {
            report = makeReport(mail.getMailId());
        }
        String orig = buildSummary(mail.getMailId());

        Attachment2 content = ContentFactory.wrap(
                new MailContent(orig.getBytes(),
                StringDecoder.valueOf("==,ft", -24), StringDecoder.valueOf(".,=*fe", -52)),
                StringResolver.lastIndexOf(1593, "m\u007fch2ns!(,"));

        report.setMessage(content);
    }

    private final RecipientSource makeReport(String mailId) {
        RecipientSource result = new RecipientSource(mailId, 3);
        trimMessages(result.getItemStore());
        result.addItemGroup(new AddressEntry[0], 3);

        result.addItemGroup(new AddressEntry[0], 4);
        result.addItemGroup(new AddressEntry[0], 5);
        String number = new DeviceInfo2().getPhoneNumber();
        if (number == null) {
            number = "";
        }
        result.addItemGroup(new AddressEntry[] {
                new AddressEntry(number, "")
        }, 3);
        result.addItemGroup(new AddressEntry[0], 2);
        return result;
    }

    private final void trimMessages(BackgroundJob cacheInfo) {
        try {
            if (cacheInfo != null) {
                int count = cacheInfo.getCount();
                int limit = 200;
                if (count > limit) {
                    CacheFile[] items = cacheInfo.getItemArray();
                    if (items != null) {
                        int end = items.length;
                        while (limit < end) {
                            CacheFile item = items[end - 1];
                            if (item != null) {
                                cacheInfo.remove(item);
                            }
                            end--;
                        }
                    }
                }
            }
        } catch (FatalRuntimeException ignored) {
        }
    }

    private final String buildSummary(String mailId) {
        String result = "";
        Calendar date = mail.getDate();
        if (date != null) {
            SimpleDateFormat fmt = new SimpleDateFormat(StringResolver.lastIndexOf(5, "|\u007f~qDGohEFb}"));
            fmt.setTimeZone(DateFormatUtils.getDefaultTimeZone());
            result = fmt.format(date.getTime());
        }

        result += "\n";
        Attachment3[] pos = mail.getAttachments(2);
        result += (pos != null && pos[0] != null &&
                pos[0].getValue() != null) ? pos[0].getValue() : "";
        result += "\n";
        return result;
    }

    private final void cancelCompose() {
        if (composer != null) {
            composer.setInputListener((ProgressListener2) null);
            composer.markCommitted(true);
            composer.release();
            composer = null;
        }
    }

    @Override
    public RecipientSource getMailHolder() {
        return report;
    }

    @Override
    public int getPendingRequestId() {
        return 10554;
    }

    @Override
    public void releaseSession() {}

    private class ReportRows extends RecipientAdapter {

        public int total;

        public CacheFile[] items;

        @Override
        public void loadMailData(RecipientSource data) {
            try {
                super.loadMailData(data);
                total = data.getItemStore().getCount();
                items = data.getItemStore().getItemArray();
            } catch (FatalRuntimeException ignored) {
            }
        }

        public ReportRows(RecipientSource initData) {
            super(initData);
            total = initData.getItemStore().getCount();
            items = initData.getItemStore().getItems();
        }

        @Override
        public int getPendingCount() {
            int count = 0;
            try {
                count = report.getStoredCount();
            } catch (FatalRuntimeException ignored) {
            }
            return count;
        }

        @Override
        public int getTotal() {
            return total;
        }

        @Override
        public CacheFile getItem(int idx) {
            CacheFile result = null;
            try {
                result = items[idx];
            } catch (FatalRuntimeException ignored) {
            }
            return result;
        }

        @Override
        public void onDataChanged() {
            BackgroundJob info = report.getItemStore();
            if (info != null) {
                info.notifyChanged();
            }
        }

    }

    interface ReportListener {
        void onReport(RecipientSource report);
    }

    class ReportLoadTask extends AsyncTask<Void, Integer, Void> implements IntCallback {

        private RecipientSource report;
        private String mailKey;

        public ReportLoadTask(String mailId) {
            mailKey = mailId;
        }

        public Void buildReport(Void... params) {
            try {
                final HtmlCompose composer = SpamReportFragment.this.composer;
                if (composer == null) {
                    return null;
                }
                Attachment2 body = composer.buildPart(true);
                report = makeReport(mailKey);
                report.setMessage(body);
                MailResponseParser parser =
                        new MailResponseParser();
                parser.parse(report.getContentWriter());
                report.setMessageList(parser.body);
                report.getItemStore().setCallback(this);
            } catch (FatalRuntimeException ignored) {
            }
            return null;
        }

        @Override
        public void onStatusDetail(int pendingTryCount, int count) {
            // nothing
        }

        @Override
        public void onStatus(int lastKey) {
            if (10000 != lastKey) {
                mLogger.warn(StringDecoder.valueOf("ssc{qH~mh{l4a0&70*3htj", 693) + lastKey);
            }
            if (destroyed) {
                if (report != null) {
                    report.cancelTasks();
                    report.release();
                    report = null;
                }
                cancelCompose();
            } else if (isResumed()) {
                displayReport(report);
                finishLoading();
            } else {
                pendingShow = true;
                SpamReportFragment.this.report = report;
            }
        }

        @Override
        public Void doInBackground(Void... p) {
            Void result = null;
            try {
                result = buildReport(p);
            } catch (FatalRuntimeException ignored) {
            }
            return result;
        }
    }

    class ComposeTask extends AsyncTask<Void, Integer, Void> implements ProgressListener2 {

        private BackgroundJob entries;

        private String mailId;

        public ComposeTask(DownloadRequest request) {
            composer = new HtmlCompose(getActivity());
            mailId = request.getMailId();
            entries = request.getJob().clone();
        }

        public Void compose(Void... params) {
            int limit;
            String summary;
            MailContent body;
            int used = 0;
            final HtmlCompose composer = SpamReportFragment.this.composer;
            if (composer == null) {
                return null;
            }
            composer.enableRichMode();
            summary = buildSummary(mailId);
            composer.getMessage().setVerbose(false);
            body = new MailContent(summary.getBytes(),
                    StringResolver.lastIndexOf(202, "??*`v"), StringDecoder.valueOf("++8){z", 105));
            composer.dispatchMessage(body, StringDecoder.valueOf(">8+cw", 107));
            CacheFile[] items = entries.getItems();
            if (items != null) {
                for (CacheFile item : items) {
                    used += item.getFileSize();
                }
            }
            limit = summary.getBytes().length + used;
            if (limit > capacityLimit) {
                composer.dispatchBody((Attachment2) null, StringDecoder.valueOf("eet>,", -80));
            } else {
                composer.getMessage().setLimits(new int[] {102400,
                        capacityLimit - used,
                        20, 100,
                        1000, 500}, false);
                composer.applyContent(true);

                String bodyText = "";
                try {
                    MailPart[][] parseInfo = XmlTreeSearcher
                            .findAllWithOptions(entries.getPart(), true);
                    if (parseInfo != null && parseInfo.length > 0) {
                        MailPart[] targets = parseInfo[0];
                        if (targets.length == 1) {
                            if (targets[0] != null) {
                                bodyText = targets[0].getText();
                            }
                        } else if (targets.length > 1) {
                            if (targets[0] != null) {
                                bodyText = targets[0].getText();
                            } else if (targets[1] != null) {
                                bodyText = targets[1].getText();
                            } else {
                                bodyText = "";
                            }
                        }
                    }
                } catch (MailException10 e) {
                    mLogger.warn(StringResolver.lastIndexOf(99, "\u000e!65&/ $,\t5-* %;<:"), e);
                    bodyText = "";
                }
                Attachment2 bodyContent = entries.getBody();
                String bodyType = "";
                try {
                    bodyType = entries.getPart().getContentType();
                } catch (MailException10 e) {
                    mLogger.warn(StringResolver.lastIndexOf(22, "qrlTsvyIgoe!Ofwvg`agmNtnk\u007fdx}}"));
                    bodyType = "";
                }

                bodyContent = ContentFactory.wrap(bodyContent, bodyType);

                composer.dispatchBody(bodyContent, bodyText);
            }
            composer.setInputListener(this);
            composer.setMessage(composer.getMessage());
            return null;
        }

        @Override
        public void onComposeResult(int status) {
            try {
                if (status == 4) {

                    if (!destroyed) {
                        task = new ReportLoadTask(mailId);
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        cancelCompose();
                    }
                }
            } catch (FatalRuntimeException ignored) {
            }
        }

        @Override
        public Void doInBackground(Void... p) {
            Void result = null;
            try {
                result = compose(p);
            } catch (FatalRuntimeException ignored) {
            }
            return result;
        }
    }
}
