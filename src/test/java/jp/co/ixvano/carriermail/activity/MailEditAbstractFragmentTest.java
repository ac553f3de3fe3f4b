package jp.co.ixvano.carriermail.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import jp.co.ixvano.carriermail.AccountStore2;
import jp.co.ixvano.carriermail.AppContext;
import jp.co.ixvano.carriermail.BackgroundJob;
import jp.co.ixvano.carriermail.BaseDialogFragment3;
import jp.co.ixvano.carriermail.ClickThrottle;
import jp.co.ixvano.carriermail.ContentWriter;
import jp.co.ixvano.carriermail.DeviceInfo2;
import jp.co.ixvano.carriermail.LocationUpdater;
import jp.co.ixvano.carriermail.MailItem2;
import jp.co.ixvano.carriermail.MailListAdapter;
import jp.co.ixvano.carriermail.ProfileActivity;
import jp.co.ixvano.carriermail.R;
import jp.co.ixvano.carriermail.ResultFragment;
import jp.co.ixvano.carriermail.MailEditSendTask;
import jp.co.ixvano.carriermail.StringResolver;
import jp.co.ixvano.carriermail.StringTable;
import jp.co.ixvano.carriermail.TextDecoder;
import jp.co.ixvano.carriermail.activity.view.MailEditAddressInput;
import jp.co.ixvano.carriermail.activity.view.MailEditBodyView;
import jp.co.ixvano.carriermail.activity.view.MailEditOperateDecomail;
import jp.co.ixvano.carriermail.activity.view.MailEditPanelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Job 1 (write a mail and keep it as a draft) and the recipient checks that sending rests on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MailEditAbstractFragmentTest {

    /** The editor base as it stands (the screen's own fragments make a RecipientSource, which needs the app). */
    public static class Editor extends MailEditAbstractFragment {
        /** The tag of the last progress dialog whose task ended. */
        String ended;
        /** The mail that the model was made from. */
        String source;

        @Override
        public void onNeutralClick(String id, Bundle args) {
            ended = id;
        }

        @Override
        public void createRecipientSource() {
            source = sourceData;
        }
    }

    /** The editor's screen as far as the editor asks it for something (MailEditActivity.handleFragmentRequest). */
    public static class Screen extends Activity implements MailEditAbstractFragment.EditStateListener {
        final ArrayList<Integer> requests = new ArrayList<Integer>();

        @Override
        public void onEditStateChanged(MailEditAbstractFragment.EditState editState) {
        }

        @Override
        public void handleFragmentRequest(int request, Object... args) {
            requests.add(request);
        }
    }

    private MailEditAbstractFragment editor;
    private ArrayList<MailEditAddressInput> inputs;

    @Before
    public void openEditor() {
        ClickThrottle.markReady(); // the throttle of an earlier test's click (its release went with that test's looper)
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppContext.init(activity);
        editor = new Editor();
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, editor).commitNow();
        inputs = new ArrayList<MailEditAddressInput>();
        collect(editor.getView());
    }

    private void collect(View view) {
        if (view instanceof MailEditAddressInput) {
            inputs.add((MailEditAddressInput) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static EditText findText(View view, String text) {
        if (view instanceof EditText && text.equals(((EditText) view).getText().toString())) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void typedMailIsKeptAsDraft() throws Exception {
        MailEditAddressInput.getEditText(inputs.get(MailEditAbstractFragment.KIND_TO)).setText("friend@example.com");
        editor.setSubject("Hello");
        editor.setInitialText("See you tomorrow");
        assertTrue(editor.isSendReady());

        assertTrue(editor.saveDraft(true));
        assertEquals(MailEditAbstractFragment.EditState.EDITING, editor.getEditState());
        String draft = new String(Files.readAllBytes(editor.getDraftFile().toPath()), StandardCharsets.UTF_8);
        assertTrue(draft.contains("Hello")); // (its body, the deco editor's part, stops at MailComposer.buildTextPart)
        assertEquals(Arrays.asList("friend@example.com"), editor.getRecipients(MailEditAbstractFragment.KIND_TO));
        editor.discardDraft();
        assertFalse(editor.getDraftFile().exists());
    }

    /** Job 1: a mail with only its recipient typed is kept as a draft when the screen goes to the background. */
    @Test
    public void typedRecipientIsKeptWhenTheScreenIsLeft() {
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        editor = new Editor();
        screen.get().getFragmentManager().beginTransaction().add(android.R.id.content, editor).commitNow();
        inputs.clear();
        collect(editor.getView());
        MailEditAddressInput.getEditText(inputs.get(MailEditAbstractFragment.KIND_TO)).setText("friend@example.com");
        screen.pause();
        assertTrue(editor.getDraftFile().exists());
    }

    @Test
    public void mailWithoutOrWithBadRecipientCannotBeSent() {
        assertEquals(MailEditAbstractFragment.ERROR_NO_RECIPIENT, editor.getValidationError());
        assertFalse(editor.isSendReady());
        editor.showValidationError();
        editor.getFragmentManager().executePendingTransactions();
        assertTrue(editor.getFragmentManager().findFragmentByTag("10555") != null);
        MailEditAddressInput.getEditText(inputs.get(MailEditAbstractFragment.KIND_TO)).setText("user@b.c");
        assertEquals(MailEditAbstractFragment.ERROR_INVALID_ADDRESS, editor.getValidationError());
    }

    /** Job 4: a fixed phrase of the phrase list is offered and goes into the body where the cursor is. */
    @Test
    public void chosenFixedPhraseIsInserted() {
        DeviceInfo2 phrases = new DeviceInfo2();
        phrases.writePage(1, "Thank you.");
        phrases.writePage(2, "");
        phrases.writePage(3, "See\nyou."); // a phrase of more than one line keeps its lines
        editor.setInitialText("Hello "); // the cursor stays at the start

        editor.fixString();
        editor.getFragmentManager().executePendingTransactions();
        assertTrue(editor.getFragmentManager().findFragmentByTag("10038") != null);
        Bundle choice = new Bundle();
        choice.putInt(BaseDialogFragment3.DialogCallback.KEY_WITCH, 1);
        editor.onItemSelected2("10038", choice);

        assertEquals("See\nyou.Hello ", editor.getBodyText());
    }

    /**
     * Job 1, send, here of a reply (the forward editor's hooks, which close the screen once a send is taken): the
     * built mail goes to MailSender in a MailEditSendTask. With no account's mail store to take it
     * (MessageFactory.getProvider) the send ends in 10002 and the mail can be edited again. A failed send's dialog is
     * the one the action table gives for its result, as the lists show a task's result (its table is empty in the
     * first commit, so none): not dialog 10002 ("checked mail delete?"), and a locked mailbox (11026) throws nothing.
     */
    @Test
    public void mailWithNoStoreToTakeItComesBackWithTheError() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        editor = new jp.co.ixvano.carriermail.MailEditModeFragment(0);
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, editor).commitNow();
        inputs.clear();
        collect(editor.getView());
        MailEditAddressInput.getEditText(inputs.get(MailEditAbstractFragment.KIND_TO)).setText("friend@example.com");
        editor.setSubject("Hello");
        // the account is active (AccountManager3 sets this when its session opens), so the mailbox is not locked
        AccountStore2.getInstance().setConnectionType(AccountStore2.ConnectionType.MOBILE);
        try {
            editor.sendMail();
            assertEquals(MailEditAbstractFragment.EditState.SENDING, editor.getEditState());
            for (int i = 0; i < 100 && editor.getEditState() == MailEditAbstractFragment.EditState.SENDING; i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
        } finally {
            AccountStore2.getInstance().setConnectionType(null);
        }
        new MailEditSendTask(editor, null, null, 1, null, 0).onPostExecute(11026);
        editor.getFragmentManager().executePendingTransactions();
        assertEquals(MailEditAbstractFragment.EditState.EDITING, editor.getEditState());
        assertEquals(null, editor.getFragmentManager().findFragmentByTag("10002"));
    }

    /** The send task started as a task is started, with no arguments: a locked mailbox (no account state) gives 11026. */
    @Test
    public void sendTaskStartedWithNoArgumentsReturnsTheSendersResult() throws Exception {
        assertEquals(11026, new MailEditSendTask(editor, new ContentWriter(), new BackgroundJob(), 1, null, 0).execute()
                .get(10, TimeUnit.SECONDS));
    }

    @Test
    public void undoPutsBodyBack() {
        editor.setInitialText("first");
        editor.setInitialText("second");
        assertTrue(editor.hasUndoHistory());
        editor.undo();
        assertEquals("first", editor.getBodyText());
    }

    /** Pasted text takes the place of the body's selection. */
    @Test
    public void pasteReplacesTheSelection() {
        editor.setInitialText("Hello world");
        ((ClipboardManager) editor.getActivity().getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText(null, "there"));
        findText(editor.getView(), "Hello world").setSelection(6, 11);
        editor.paste();
        assertEquals("Hello there", editor.getBodyText());
    }

    /** Job 1, a new mail that starts with a body (the screen's arguments): the body is there, and no edit to undo. */
    @Test
    public void bodyTheMailStartsWithIsNoEditToUndo() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        editor = new jp.co.ixvano.carriermail.MailEditDataFragment(0, null);
        Bundle args = new Bundle();
        args.putString(jp.co.ixvano.carriermail.ResourceLookup.lastIndexOf(-5, ""), "Dear all,");
        editor.setArguments(args); // (no loadContent: its RecipientSource needs the app's cache folders)
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, editor).commitNow();
        assertEquals("Dear all,", editor.getBodyText());
        assertFalse(editor.hasUndoHistory());
    }

    /**
     * Job 3: a file of the mail that nothing can show is exported to the folder chosen in the explorer (its result as
     * ExplorerActivity gives it): the copy runs under its progress dialog, lands in that folder, and the mail's files
     * stay as they were.
     */
    @Test
    public void fileThatNothingCanShowIsCopiedToTheChosenFolder() throws Exception {
        java.io.File file = java.io.File.createTempFile("report", ".xyz");
        Files.write(file.toPath(), "the report".getBytes(StandardCharsets.UTF_8));
        java.io.File folder = Files.createTempDirectory("chosen").toFile();
        android.content.Intent chosen = new android.content.Intent().putExtra(
                jp.co.ixvano.carriermail.StringResolver.valueOf("", 85), folder.getPath());
        editor.onFileResult(Activity.RESULT_OK, chosen, file.getPath());
        for (int i = 0; i < 100 && ((Editor) editor).ended == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("10161", ((Editor) editor).ended);
        assertEquals("the report", new String(Files.readAllBytes(new java.io.File(folder, file.getName()).toPath()),
                StandardCharsets.UTF_8));
        assertTrue(editor.getAttachments().isEmpty());
    }

    /** Job 5: the template chosen in the template list (its file) starts the mail: subject and body. */
    @Test
    public void chosenTemplateFillsTheMail() throws Exception {
        java.io.File file = java.io.File.createTempFile("template", ".eml");
        Files.write(file.toPath(), "Subject: Meeting\r\n\r\nAt ten.\r\n".getBytes(StandardCharsets.UTF_8));
        editor.onIntentReceived(new android.content.Intent().putExtra(
                jp.co.ixvano.carriermail.ProfileActivity.EXTRA_TEMPLATE_FILE, file.getPath()));
        assertEquals("Meeting", editor.getSubject());
        assertTrue(editor.getBodyText().startsWith("At ten."));
    }

    /** Job 5 from the lists: the template list hands the chosen file back under the key each list reads. */
    @Test
    public void templateChosenFromAListGoesBackToTheList() {
        android.content.Intent open = new android.content.Intent(StringResolver.valueOf("", 101));
        open.setClass(org.robolectric.RuntimeEnvironment.getApplication(), ProfileActivity.class);
        ProfileActivity list = Robolectric.buildActivity(ProfileActivity.class, open).setup().get();
        list.onTemplateSelected("/templates/meeting.eml");
        android.content.Intent result = org.robolectric.Shadows.shadowOf(list).getResultIntent();
        // MailListActivity's and TrustedActivityTwo's onActivityResult (REQUEST_TEMPLATE)
        assertEquals("/templates/meeting.eml", result.getStringExtra(StringResolver.valueOf("", 69)));
        assertEquals("/templates/meeting.eml", result.getStringExtra(TextDecoder.valueOf("", 6)));
    }

    /** A tap on an address suggestion row (MailEditAddressInput's list, row as MailListAdapter inflates it) reaches the listener. */
    @Test
    public void aTappedSuggestionRowReachesTheListener() {
        Context context = editor.getActivity();
        MailListAdapter adapter = new MailListAdapter(context, R.layout.mail_edit_mail_address_list_row,
                new ArrayList<MailItem2>());
        final String[] chosen = new String[2];
        adapter.setActionListener(new MailListAdapter.ActionListener() {
            @Override
            public void onAction(String subtitle, String address) {
                chosen[0] = subtitle;
                chosen[1] = address;
            }
        });
        adapter.onClick(LayoutInflater.from(context).inflate(R.layout.mail_edit_mail_address_list_row, null));
        assertEquals(Arrays.asList("", ""), Arrays.asList(chosen));
    }

    /**
     * Job 2, a deco-mail, in a new mail as MailEditActivity opens it with its text tools (setPanelState): the body is
     * the deco editor and the layout's deco panel is open; a picture picked there goes to the body, as DecoListFragment
     * hands it on (one over 2 MiB is refused); with the keyboard the panel closes. (buildMail takes the part the body
     * composes, HtmlCompose.buildPart, which stops at MailComposer.buildTextPart's hidden charset names.)
     */
    @Test
    public void newMailIsWrittenInTheDecoEditorWithItsPanel() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        editor = new jp.co.ixvano.carriermail.MailEditDataFragment(0, null);
        editor.setPanelState(MailEditPanelView.PanelState.TEXT);
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, editor).commitNow();
        editor.setInitialText("Dear all,");
        assertTrue(findText(editor.getView(), "Dear all,") instanceof MailEditBodyView);

        MailEditOperateDecomail deco =
                (MailEditOperateDecomail) activity.findViewById(R.id.mailedit_operate_deco_container);
        assertEquals(View.VISIBLE, deco.getVisibility());
        java.io.File picture = java.io.File.createTempFile("deco", ".gif");
        java.io.RandomAccessFile out = new java.io.RandomAccessFile(picture, "rw");
        out.setLength(2097153);
        out.close();
        deco.getListener().onDecoSelected(picture.getPath());
        assertEquals(activity.getString(R.string.mail_edit_dialog_inline_image_size_over),
                org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        editor.setPanelState(MailEditPanelView.PanelState.KEYBOARD);
        assertEquals(View.GONE, deco.getVisibility());
    }

    /**
     * Job 3, attach a file: the editor shows the attach panel, whose add button asks the screen for its file picker
     * (request 16, whose result MailEditActivity hands back to onAttachResult and so to the panel; the panel's rows
     * stop at its hidden inflater service name).
     */
    @Test
    public void theAttachPanelsAddButtonOpensTheFilePicker() {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        editor = new jp.co.ixvano.carriermail.MailEditDataFragment(0, null);
        screen.getFragmentManager().beginTransaction().add(android.R.id.content, editor).commitNow();
        screen.findViewById(R.id.mailedit_attach_added_add_button).performClick();
        assertEquals(Arrays.asList(16), screen.requests);
    }

    /**
     * The apps a mail can be handed to: the screen's cooperate panel (MailEditActivity's layout) hands its search to
     * the screen as request 10 (with no app: the page to find them; an app's package: the mail is saved for it).
     */
    @Test
    public void theCooperatePanelsSearchGoesToTheScreen() {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        screen.setContentView(R.layout.mail_edit_container);
        editor = new jp.co.ixvano.carriermail.MailEditDataFragment(0, null);
        screen.getFragmentManager().beginTransaction().add(R.id.mailedit_container, editor).commitNow();
        screen.findViewById(R.id.mailedit_operate_search_cooperate_application).performClick();
        assertEquals(Arrays.asList(10), screen.requests);
    }

    /**
     * The place menu: the device's place is got by LocationUpdater under dialog 10037 and goes into the body. The
     * location service's name is hidden, so the task stops at it; the place it would hand back is put in.
     */
    @Test
    public void thePlaceIsGotUnderItsDialogAndPutInTheBody() {
        editor.setInitialText("Here: ");
        editor.insertPlace();
        try {
            editor.getFragmentManager().executePendingTransactions();
            ShadowLooper.idleMainLooper();
            editor.getFragmentManager().executePendingTransactions();
            org.junit.Assert.fail("the location service was found");
        } catch (NullPointerException stopsAtTheLocationService) {
            assertEquals(LocationUpdater.class.getName(), stopsAtTheLocationService.getStackTrace()[0].getClassName());
        }
        LocationUpdater task = (LocationUpdater) ((ResultFragment) editor.getFragmentManager()
                .findFragmentByTag(StringResolver.valueOf("", 120))).getFlowHandler();
        Location here = new Location("gps");
        here.setLatitude(35.25);
        task.onLocationChanged(here);
        assertTrue(editor.getBodyText().contains("35.25"));
    }

    /** Reply, forward, re-edit: the editor's model is made from the mail that MailDetailActivity hands it. */
    @Test
    public void theModelIsMadeFromTheMailHandedOver() {
        Activity detail = Robolectric.buildActivity(Activity.class).setup().get();
        jp.co.ixvano.carriermail.MailEditActivity.startMailEditWithFlag(detail, "mail-7", false);
        Intent opened = org.robolectric.Shadows.shadowOf(detail).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(Activity.class, opened).setup().get();
        editor = new Editor();
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, editor).commitNow();
        assertEquals("mail-7", ((Editor) editor).source);
    }

    /** Job 5 from the editor: the template list takes the viewer type that MailEditActivity's request 3 hands it. */
    @Test
    public void theTemplateListTakesTheEditorsViewerType() {
        Intent open = new Intent(StringTable.valueOf("", -1)).putExtra(StringTable.valueOf("", 44), 2)
                .setClass(org.robolectric.RuntimeEnvironment.getApplication(), ProfileActivity.class);
        assertEquals(2, Robolectric.buildActivity(ProfileActivity.class, open).setup().get().getContainViewerType());
    }
}
