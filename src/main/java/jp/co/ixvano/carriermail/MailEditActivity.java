/*
 * Runs the mail-composition screen. It picks one edit fragment from the intent's mode extra or
 * action, builds that fragment's arguments from intent extras or from a parsed address URI, and
 * then routes menu taps, key and touch events and spinner actions to it. The static start helpers
 * build the launching intents and carry the caller's viewer type, which then selects theme
 * resources and is passed to several screens this activity opens. Screens the fragment asks for
 * through handleFragmentRequest are started for a result. Those results wait in one pending slot
 * until onResume, where dispatchPendingResult hands them to the fragment found in the container.
 */
package jp.co.ixvano.carriermail;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Application;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.PaintDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.co.ixvano.carriermail.activity.AbstractWelcomeActivity;
import jp.co.ixvano.carriermail.activity.AddressBookActivity;
import jp.co.ixvano.carriermail.activity.AttachmentSourceAdapter;
import jp.co.ixvano.carriermail.activity.FolderListActivity;
import jp.co.ixvano.carriermail.activity.MailEditAbstractFragment;
import jp.co.ixvano.carriermail.activity.MailListActivity;
import jp.co.ixvano.carriermail.activity.MailListMPActivity;
import jp.co.ixvano.carriermail.activity.view.MailEditOperateCooperate;
import jp.co.ixvano.carriermail.activity.view.MailEditPanelView;
import jp.co.ixvano.carriermail.activity.view.PauseCloseSpinner;
import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

/**
 * Acts as the edit fragment's host in both directions. It receives edit-state changes and fragment
 * requests, supplies the folder loader and viewer type, and answers spinner actions and dialog
 * button callbacks.
 */
public class MailEditActivity
  extends Activity
  implements View.OnClickListener, MailEditAbstractFragment.EditStateListener, FolderLoader.StateListener, HandlerProvider, SpinnerMenuBuilder.OnItemActionListener, BaseDialogFragment3.DialogCallback, FragmentHost, ConnectionMonitor.ViewerTypeProvider
{
  private static final String LOG_TAG = "";
  private static final String KEY_SAVED_STATE = "";
  private static final String KEY_VIEWER_TYPE = "";
  private static final String KEY_ACTION = "";
  /**
   * Matches the 1000 ms window that onClick and onOptionsItemSelected pass to ClickThrottle, so
   * two menu actions closer together than one second run only once.
   */
  private static final long CLICK_INTERVAL_MS = 1000L;
  /**
   * Request code for the explorer started from onPositiveClick for dialog 10507.
   * dispatchPendingResult case 13 consumes it together with pendingFilePath.
   */
  private static final int REQUEST_EXPORT_EXPLORER = 13;
  private static final boolean DEBUG = false;
  public static final String EXTRA_MODE = "";
  public static final String EXTRA_ADDRESS = "";
  public static final String MODE_NEW = "new";
  public static final String MODE_REPLY = "";
  public static final String MODE_FORWARD = "";
  public static final String MODE_REEDIT = "";
  public static final String MODE_ALL = "all";
  public static final String EXTRA_TO = "";
  public static final String EXTRA_CC = "";
  public static final String EXTRA_BCC = "";
  public static final String EXTRA_SUBJECT = "";
  public static final String EXTRA_BODY = "";
  private static final String KEY_MODE = "";
  /**
   * Request codes for startActivityForResult. dispatchPendingResult switches on the same literal
   * numbers, so a changed value here must also change there and at the matching start call in
   * handleFragmentRequest, openAttachment or openPreviewPanel.
   */
  private static final int REQUEST_ATTACH_FILE = 2;
  private static final int REQUEST_PICK = 3;
  private static final int REQUEST_PICK_CONTACT = 4;
  private static final int REQUEST_GET_CONTENT = 5;
  private static final int REQUEST_ADDRESS_BOOK_LIMITED = 6;
  private static final int REQUEST_VIEW_ATTACHMENT = 7;
  private static final int REQUEST_PICK_EXTRA = 8;
  private static final int REQUEST_PICK_EXTRA_CONTENT = 9;
  private static final int REQUEST_ADDRESS_BOOK = 10;
  private static final int REQUEST_PROFILE = 11;
  private static final int REQUEST_PREVIEW = 12;
  private static final String KEY_FILE_PATH = "";
  /**
   * Re-fetched from the FragmentManager in onResume and dispatchPendingResult, because after
   * recreation the manager restores its own fragment instance and a stale reference would point at
   * a detached fragment.
   */
  private MailEditAbstractFragment editFragment;
  private MailboxManager mailboxManager;
  private View actionBarCustomView;
  /**
   * Becomes true once CarrierStatus.openStatusActivity reports so. After that, onResume stops
   * re-querying the status and onSaveInstanceState writes nothing.
   */
  private boolean configReady;
  /**
   * Lets the first Menu key press after a resume or orientation change call invalidateOptionsMenu.
   * Later presses reuse the prepared menu until onResume or onConfigurationChanged clears the
   * flag.
   */
  private boolean menuInvalidated;
  private Application.ActivityLifecycleCallbacks lifecycleCallbacks;
  /**
   * Holds one activity result. A second result arriving before onResume replaces the first, so
   * only the latest is delivered.
   */
  private MailEditActivity.PendingResult pendingResult;
  private SpinnerMenuBuilder spinnerMenuBuilder;
  /**
   * Saved and restored with instance state. onPositiveClick for dialog 10430 passes it as the
   * preview index when the body conversion failed.
   */
  private int savedStateValue;
  /**
   * Set when no activity could show a file (dialog 10507). The explorer result for request 13 is
   * delivered with this path and then cleared.
   */
  private String pendingFilePath;
  /**
   * Read from the launching intent with default 0 and returned by getContainViewerType. It drives
   * every ThemeHelper lookup here and is put into the intents for settings, help, preview, address
   * book, profile and explorer.
   */
  private int viewerType;
  /**
   * True only between onResume and onPause. showErrorMessage uses it to choose a dialog over a
   * toast for code 11042.
   */
  private boolean resumed;
  /**
   * At most one progress dialog exists at a time: showProgress refuses a second one, and
   * dismissProgress or onPause clears the reference.
   */
  private BaseDialogFragment3 progressDialog;
  private final DcmPrettyLog logger;
  private final ErrorCodes errorCodes;
  /**
   * Guard against starting a second screen while one is already launching. It is set after guarded
   * launches and cleared at the start of onResume, when control is back here.
   */
  private boolean activityLaunched;
  /**
   * True from the end of onResume to the start of onPause. onConfigurationChanged pauses fragment
   * editing only while it is set.
   */
  private boolean editingActive;
  /**
   * Remembers that the keyboard was up when a landscape change hid it. The view-ready listener set
   * in onCreate shows the keyboard again once and clears this flag.
   */
  private boolean softInputShown;
  /**
   * Looked up from the layout only when handleFragmentRequest case 10 finds the target package
   * missing, so that its application list can be reloaded.
   */
  private MailEditOperateCooperate operateCooperate;
  /**
   * Cleared by openAttachment when the viewer could not be started. The next request-7 result is
   * then skipped once in dispatchPendingResult, and the flag is set back to true.
   */
  private boolean deliverViewResult;
  
  /**
   * Starts with no launch pending, editing inactive, keyboard not remembered, and view results
   * delivered.
   */
  public MailEditActivity()
  {
    this.logger = ((DcmPrettyLog)LoggerFactory.getLogger(StringTable.valueOf("", -30)));
    this.errorCodes = new ErrorCodes();
    this.activityLaunched = false;
    this.editingActive = false;
    this.softInputShown = false;
    this.operateCooperate = null;
    this.deliverViewResult = true;
  }
  
  /**
   * The static accessors below let the anonymous listeners in onCreate and onResume read and write
   * this activity's private fields. Each setter returns the value it was given.
   */
  public static SpinnerMenuBuilder setSpinnerMenuBuilder(MailEditActivity activity, SpinnerMenuBuilder builder)
  {
    try
    {
      activity.spinnerMenuBuilder = builder;
    }
    catch (MailAuthException e)
    {
      builder = null;
    }
    return builder;
  }
  
  public static void refreshActionBar(MailEditActivity activity)
  {
    activity.updateActionBarVisibility();
  }
  
  public static boolean setSoftInputShown(MailEditActivity activity, boolean shown)
  {
    try
    {
      activity.softInputShown = shown;
    }
    catch (MailAuthException e)
    {
      shown = false;
    }
    return shown;
  }
  
  public static boolean isSoftInputShown(MailEditActivity activity)
  {
    return activity.softInputShown;
  }
  
  public static boolean setConfigReady(MailEditActivity activity, boolean ready)
  {
    try
    {
      activity.configReady = ready;
    }
    catch (MailAuthException e)
    {
      ready = false;
    }
    return ready;
  }
  
  public static boolean isConfigReady(MailEditActivity activity)
  {
    return activity.configReady;
  }
  
  public static SpinnerMenuBuilder getSpinnerMenuBuilder(MailEditActivity activity)
  {
    return activity.spinnerMenuBuilder;
  }
  
  public static View getActionBarView(MailEditActivity activity)
  {
    return activity.actionBarCustomView;
  }
  
  @Override
  public int getContainViewerType()
  {
    return this.viewerType;
  }
  
  /**
   * Reads a boolean launch extra, defaulting to false when the intent lacks it.
   */
  public final boolean isShowAtStartup()
  {
    boolean show = false;
    try
    {
      show = getIntent().getBooleanExtra(StringLookup.lastIndexOf(-59, ""), false);
    }
    catch (MailAuthException e) {}
    return show;
  }
  
  /**
   * Copies the caller's viewer type when the caller implements ViewerTypeProvider and uses 0
   * otherwise, so the editor opens with the caller's theme. The address goes in as a plain string
   * extra together with a true boolean extra.
   */
  public static void startMailEdit(Activity activity, String address)
  {
    int type = 0;
    if ((activity instanceof ConnectionMonitor.ViewerTypeProvider)) {
      type = ((ConnectionMonitor.ViewerTypeProvider)activity).getContainViewerType();
    }
    Intent intent = new Intent(activity, MailEditActivity.class);
    intent.setAction(StringTable.valueOf("", 387));
    // The value is Intent.FLAG_ACTIVITY_CLEAR_TOP. If an editor is already in the task, the
    // activities above it are closed instead of a second editor being stacked. The other start
    // helpers set the same flag.
    intent.setFlags(67108864);
    intent.putExtra(StringLookup.lastIndexOf(-78, ""), StringTable.valueOf("", 16));
    intent.putExtra(StringTable.valueOf("", 1845), type);
    intent.putExtra(StringTable.valueOf("", 40), address);
    intent.putExtra(StringLookup.lastIndexOf(94, ""), true);
    activity.startActivity(intent);
  }
  
  /**
   * A null address adds neither data nor an address extra. An address that starts with the
   * looked-up prefix becomes the intent's data URI, which onCreate later parses in
   * buildBundleFromUri when its scheme matches. Any other address is wrapped in a one-element
   * string array extra.
   */
  public static void startMailEditWithUri(Activity activity, String address)
  {
    try
    {
      int type = 0;
      if ((activity instanceof ConnectionMonitor.ViewerTypeProvider)) {
        type = ((ConnectionMonitor.ViewerTypeProvider)activity).getContainViewerType();
      }
      Intent intent = new Intent(activity, MailEditActivity.class);
      intent.setAction(StringLookup.lastIndexOf(186, ""));
      intent.setFlags(67108864);
      intent.putExtra(StringLookup.lastIndexOf(5, ""), StringLookup.lastIndexOf(189, ""));
      if (address != null)
      {
        if (address.startsWith(StringTable.valueOf("", 1131))) {
          intent.setData(Uri.parse(address));
        } else {
          intent.putExtra(StringTable.valueOf("", 77), new String[] { address });
        }
      }
      intent.putExtra(StringTable.valueOf("", 4), type);
      activity.startActivity(intent);
    }
    catch (MailAuthException e) {}
  }
  
  /**
   * The boolean picks which of two string values is stored under the leading extra. The given
   * value and the viewer type are added the same way in both cases.
   */
  public static void startMailEditWithFlag(Activity activity, String value, boolean flag)
  {
    int type = 0;
    if ((activity instanceof ConnectionMonitor.ViewerTypeProvider)) {
      type = ((ConnectionMonitor.ViewerTypeProvider)activity).getContainViewerType();
    }
    Intent intent = new Intent(activity, MailEditActivity.class);
    intent.setAction(StringTable.valueOf("", 5));
    intent.setFlags(67108864);
    if (flag) {
      intent.putExtra(StringTable.valueOf("", 33), StringLookup.lastIndexOf(6, ""));
    } else {
      intent.putExtra(StringLookup.lastIndexOf(19, ""), StringTable.valueOf("", 10));
    }
    intent.putExtra(StringLookup.lastIndexOf(5, ""), value);
    intent.putExtra(StringTable.valueOf("", -93), type);
    activity.startActivity(intent);
  }
  
  public static void startMailEditWithSubject(Activity activity, String value)
  {
    int type = 0;
    if ((activity instanceof ConnectionMonitor.ViewerTypeProvider)) {
      type = ((ConnectionMonitor.ViewerTypeProvider)activity).getContainViewerType();
    }
    Intent intent = new Intent(activity, MailEditActivity.class);
    intent.setAction(StringLookup.lastIndexOf(-6, ""));
    intent.setFlags(67108864);
    intent.putExtra(StringLookup.lastIndexOf(106, ""), StringLookup.lastIndexOf(-95, ""));
    intent.putExtra(StringTable.valueOf("", 86), value);
    intent.putExtra(StringTable.valueOf("", 3), type);
    activity.startActivity(intent);
  }
  
  public static void startMailEditWithText(Activity activity, String value)
  {
    int type = 0;
    if ((activity instanceof ConnectionMonitor.ViewerTypeProvider)) {
      type = ((ConnectionMonitor.ViewerTypeProvider)activity).getContainViewerType();
    }
    Intent intent = new Intent(activity, MailEditActivity.class);
    intent.setAction(StringLookup.lastIndexOf(4, ""));
    intent.setFlags(67108864);
    intent.putExtra(StringTable.valueOf("", 4), StringLookup.lastIndexOf(6, ""));
    intent.putExtra(StringLookup.lastIndexOf(4, ""), value);
    intent.putExtra(StringTable.valueOf("", 5), type);
    activity.startActivity(intent);
  }
  
  /**
   * Starts the editor for a result with request code 4099, so the caller's onActivityResult must
   * handle that code.
   */
  public static void startMailEditForResult(Activity activity, String value)
  {
    int type = 0;
    if ((activity instanceof ConnectionMonitor.ViewerTypeProvider)) {
      type = ((ConnectionMonitor.ViewerTypeProvider)activity).getContainViewerType();
    }
    Intent intent = new Intent(activity, MailEditActivity.class);
    intent.setAction(StringTable.valueOf("", 58));
    intent.setFlags(67108864);
    intent.putExtra(StringLookup.lastIndexOf(40, ""), StringLookup.lastIndexOf(16, ""));
    intent.putExtra(StringLookup.lastIndexOf(4, ""), value);
    intent.putExtra(StringTable.valueOf("", 4), type);
    activity.startActivityForResult(intent, 4099);
  }
  
  /**
   * Builds the intent from an action string and then names this class explicitly with
   * setClassName, rather than using the component constructor the earlier helpers use.
   */
  public static void startMailEditByClassName(Activity activity, String value)
  {
    int type = 0;
    if ((activity instanceof ConnectionMonitor.ViewerTypeProvider)) {
      type = ((ConnectionMonitor.ViewerTypeProvider)activity).getContainViewerType();
    }
    Intent intent = new Intent(StringTable.valueOf("", 100));
    intent.setFlags(67108864);
    intent.setClassName(activity, MailEditActivity.class.getName());
    intent.putExtra(StringTable.valueOf("", -41), StringLookup.lastIndexOf(765, ""));
    intent.putExtra(StringLookup.lastIndexOf(45, ""), value);
    intent.putExtra(StringTable.valueOf("", 899), type);
    activity.startActivity(intent);
  }
  
  /**
   * Opens an editor with no address, subject or body extras, only a fixed string extra and the
   * caller's viewer type.
   */
  public static void startMailEditNew(Activity activity)
  {
    int type = 0;
    if ((activity instanceof ConnectionMonitor.ViewerTypeProvider)) {
      type = ((ConnectionMonitor.ViewerTypeProvider)activity).getContainViewerType();
    }
    Intent intent = new Intent(StringLookup.lastIndexOf(53, ""));
    intent.setFlags(67108864);
    intent.setClassName(activity, MailEditActivity.class.getName());
    intent.putExtra(StringLookup.lastIndexOf(3, ""), StringTable.valueOf("", 3));
    intent.putExtra(StringLookup.lastIndexOf(63, ""), type);
    activity.startActivity(intent);
  }
  
  /**
   * Runs from onCreate before super.onCreate. onResume and onPause forward to these callbacks only
   * when creation returned non-null.
   */
  public void initLifecycleCallbacks()
  {
    try
    {
      this.lifecycleCallbacks = ActivityLifecycleCallbacksFactory.create();
    }
    catch (MailAuthException e) {}
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    try
    {
      String attachmentPath = null;
      this.logger.printMethodLifeCycle(StringLookup.lastIndexOf(3, ""));
      // Read before anything else, because onStart2, onPause2 and the theme lookups later in this
      // method all call getContainViewerType.
      this.viewerType = getIntent().getIntExtra(StringLookup.lastIndexOf(225, ""), 0);
      initLifecycleCallbacks();
      super.onCreate(savedInstanceState);
      Intent intent = getIntent();
      String mode = intent.getStringExtra(StringLookup.lastIndexOf(3, ""));
      setContentView(R.layout.mail_edit_container);
      ActionBar actionBar = getActionBar();
      this.actionBarCustomView = getLayoutInflater().inflate(R.layout.actionbar_layout_subtitle_spinner_count_space, null);
      actionBar.setCustomView(this.actionBarCustomView);
      actionBar.setDisplayShowCustomEnabled(true);
      ((PauseCloseSpinner)this.actionBarCustomView.findViewById(R.id.spinner)).setEnabled(false);
      ((TextView)this.actionBarCustomView.findViewById(R.id.actionbarTitle)).setText(getString(R.string.mail_edit_title));
      ((TextView)this.actionBarCustomView.findViewById(R.id.actionbarSubTitle)).setVisibility(8);
      FragmentManager fragmentManager = getFragmentManager();
      this.editFragment = ((MailEditAbstractFragment)fragmentManager.findFragmentById(R.id.mailedit_container));
      // A fragment restored by the manager after recreation already holds its arguments and
      // attachments. A new fragment is built and configured only when the container is empty, so
      // intent extras are not applied twice.
      if (this.editFragment == null)
      {
        String initialText = intent.getStringExtra(StringTable.valueOf("", 65));
        String action = intent.getAction();
        // The first matching mode wins. The first two mode branches run handleIntentFlags before
        // creating their fragment, and the integer passed to MailEditModeFragment or
        // MailEditDataFragment selects the variant of that fragment.
        if (StringLookup.lastIndexOf(4, "").equals(mode))
        {
          handleIntentFlags();
          this.editFragment = new MailEditModeFragment(0);
        }
        else if (StringLookup.lastIndexOf(4, "").equals(mode))
        {
          handleIntentFlags();
          this.editFragment = new MailEditModeFragment(1);
        }
        else if (StringLookup.lastIndexOf(145, "").equals(mode))
        {
          this.editFragment = new MailEditFragment();
        }
        else if (StringTable.valueOf("", 63).equals(mode))
        {
          this.editFragment = new MailEditPlainFragment();
        }
        else if (StringLookup.lastIndexOf(37, "").equals(mode))
        {
          this.editFragment = new MailEditDataFragment(1, intent.getStringExtra(StringTable.valueOf("", 5)));
        }
        else if (StringLookup.lastIndexOf(2135, "").equals(mode))
        {
          this.editFragment = new MailEditDataFragment(0, null);
          this.editFragment.setPanelState(MailEditPanelView.PanelState.TEXT);
        }
        else if (AttachmentHelper.isExpectedValue(action))
        {
          attachmentPath = AttachmentHelper.getPathFromIntent(intent);
          this.editFragment = new MailEditDataFragment(2, attachmentPath);
        }
        else
        {
          // Unknown or missing mode and action fall back to a plain data fragment with no path.
          this.editFragment = new MailEditDataFragment(0, null);
        }
        // Auto-save stays on unless the intent carries the boolean extra as false.
        boolean autoSave = intent.getBooleanExtra(StringLookup.lastIndexOf(12, ""), true);
        this.editFragment.setAutoSaveEnabled(autoSave);
        this.editFragment.setInitialText(initialText);
        this.editFragment.loadContent();
        if (intent.getBooleanExtra(AbstractWelcomeActivity.EXTRA_SKIP_LAUNCH, false)) {
          this.editFragment.prepareForLaunch();
        }
        Bundle arguments;
        // buildBundleFromIntent can call editFragment.attachUri, so it must run after the fragment
        // is assigned above. For an attachment action, an empty bundle is used instead and the
        // address, subject and body extras are not copied.
        if (AttachmentHelper.isExpectedValue(action)) {
          arguments = createEmptyBundle(intent);
        } else {
          arguments = buildBundleFromIntent(intent);
        }
        // The launching action is always stored in the arguments, so the fragment can tell how it
        // was opened even when the bundle was otherwise empty.
        arguments.putString(StringLookup.lastIndexOf(765, ""), action);
        this.editFragment.setArguments(arguments);
        fragmentManager.beginTransaction().add(R.id.mailedit_container, this.editFragment).commit();
        // attachmentPath is null unless the attachment branch ran, so the reset then spares no
        // particular file.
        AttachmentHelper.resetStatesOfExcept(attachmentPath, 5);
      }
      // Set outside the null check so that a fragment restored by the manager also gets a listener
      // tied to this new activity instance.
      this.editFragment.setOnViewReadyListener(new MailEditAbstractFragment.ViewReadyListener()
      {
        @Override
        public void onViewReady()
        {
          MailEditActivity.refreshActionBar(MailEditActivity.this);
          if (MailEditActivity.isSoftInputShown(MailEditActivity.this))
          {
            ((InputMethodManager)MailEditActivity.this.getSystemService(StringLookup.lastIndexOf(1159, ""))).showSoftInput(MailEditActivity.this.getCurrentFocus(), 0);
            MailEditActivity.setSoftInputShown(MailEditActivity.this, false);
          }
        }
      });
      // Applies theme colours directly at creation: onStart2 styles the action bar, onPause2
      // paints the window background, and onStop2 does nothing.
      onStart2();
      onPause2();
      onStop2();
      setTheme(RecordEntry.ThemeColors.getThemeStyle());
    }
    catch (MailAuthException e) {}
  }
  
  /**
   * Hides the action bar only when all five conditions hold: a phone-sized screen, orientation 2
   * (landscape), a fullscreen-capable fragment, no preview shown, and no save or send in progress.
   * For example, a landscape phone in the middle of sending keeps the bar, because
   * isEditingSpecialMode returns true.
   */
  private final void updateActionBarVisibility()
  {
    try
    {
      Configuration configuration = getResources().getConfiguration();
      boolean fullscreenCapable = this.editFragment.isFullscreenCapable();
      if ((!DisplayUtils.isTablet(getApplicationContext())) && (configuration.orientation == 2) && (fullscreenCapable) && (!this.editFragment.isPreviewShown()) && (!isEditingSpecialMode())) {
        getActionBar().hide();
      } else {
        getActionBar().show();
      }
    }
    catch (MailAuthException e) {}
  }
  
  /**
   * An integer extra (default 0) equal to exactly one bit value from 1 to 2048 shows dialog 1722.
   * Zero, combined bits such as 3, or larger values show nothing. An extra is then removed and the
   * intent stored back with setIntent, so later getIntent calls see the trimmed copy.
   */
  private final void handleIntentFlags()
  {
    try
    {
      Intent intent = getIntent();
      int flags = intent.getIntExtra(StringTable.valueOf("", 121), 0);
      this.logger.debug(StringTable.valueOf("", 5) + flags);
      switch (flags)
      {
      case 1: 
      case 2: 
      case 4: 
      case 8: 
      case 16: 
      case 32: 
      case 64: 
      case 128: 
      case 256: 
      case 512: 
      case 1024: 
      case 2048: 
        DialogManager.show(this, 1722);
        break;
      default: 
        break;
      }
      intent.removeExtra(StringTable.valueOf("", 5));
      setIntent(intent);
    }
    catch (MailAuthException e) {}
  }
  
  /**
   * Fills a bundle from the intent's data URI. Two named parameters come from AddressNormalizer,
   * recipients come from the address part between the scheme prefix and the query separator, and
   * further recipients and fields come from query parameters.
   */
  private final Bundle buildBundleFromUri(Intent intent)
  {
    String[] addresses = null;
    Bundle bundle = new Bundle();
    String uriText = intent.getData().toString();
    int queryStart = uriText.indexOf("");
    // The address text starts one character after the length of the looked-up prefix, skipping the
    // prefix and the character that follows it.
    int addressStart = StringTable.valueOf("", 87).length() + 1;
    String decoded;
    try
    {
      String firstParam = AddressNormalizer.extractParam(uriText, AddressNormalizer.ParamKey.FIRST, null);
      if (firstParam != null) {
        bundle.putString(StringLookup.lastIndexOf(14, ""), firstParam);
      }
      String secondParam = AddressNormalizer.extractParam(uriText, AddressNormalizer.ParamKey.SECOND, null);
      if (secondParam != null) {
        bundle.putString(StringTable.valueOf("", -20), secondParam);
      }
      // Without a query separator the address part runs to the end of the text; otherwise it stops
      // just before the separator.
      if (queryStart == -1) {
        decoded = URLDecoder.decode(uriText.substring(addressStart), StringTable.valueOf("", 3));
      } else {
        decoded = URLDecoder.decode(uriText.substring(addressStart, queryStart), StringLookup.lastIndexOf(945, ""));
      }
    }
    catch (UnsupportedEncodingException e)
    {
      // An unknown charset leaves decoded as null, so no address from the path part is kept,
      // though the query-parameter addresses below are still read.
      this.logger.error(e.getMessage() + StringLookup.lastIndexOf(26, "") + uriText + "");
      decoded = null;
    }
    catch (IllegalArgumentException e)
    {
      // Undecodable text is taken as it is
      if (queryStart == -1) {
        decoded = uriText.substring(addressStart);
      } else {
        decoded = uriText.substring(addressStart, queryStart);
      }
    }
    // Splits the decoded text into entries and keeps the address part (index 1) of each entry that
    // has one, dropping empty entries and entries without an address.
    if (!TextUtils.isEmpty(decoded))
    {
      ArrayList<String> list = new ArrayList<>();
      for (String entry : MailAddressUtils.splitList(decoded)) {
        if (!TextUtils.isEmpty(entry))
        {
          String[] parts = MailAddressUtils.splitAngleAddress(entry);
          if (!TextUtils.isEmpty(parts[1])) {
            list.add(parts[1]);
          }
        }
      }
      if (list.size() > 0) {
        addresses = list.toArray(new String[list.size()]);
      }
    }
    // Parsed once more with a looked-up prefix in front so that query parameters can be read by
    // name from the resulting Uri.
    Uri uri = Uri.parse(StringTable.valueOf("", 4) + uriText);
    List<String> queryAddresses = uri.getQueryParameters(StringTable.valueOf("", -26));
    if ((queryAddresses != null) && (queryAddresses.size() > 0))
    {
      String[] queried = queryAddresses.toArray(new String[queryAddresses.size()]);
      // Path addresses come first and query addresses after them. For example, a path address a
      // with query addresses b and c gives the array a, b, c of length 3.
      if ((addresses != null) && (addresses.length != 0))
      {
        String[] merged = new String[queryAddresses.size() + addresses.length];
        System.arraycopy(addresses, 0, merged, 0, addresses.length);
        System.arraycopy(queried, 0, merged, addresses.length, queried.length);
        queried = merged;
      }
      addresses = queried;
    }
    if ((addresses != null) && (addresses.length > 0)) {
      bundle.putStringArray(StringLookup.lastIndexOf(3, ""), addresses);
    }
    List<String> queryParameters1 = uri.getQueryParameters(StringLookup.lastIndexOf(111, ""));
    if ((queryParameters1 != null) && (queryParameters1.size() > 0)) {
      bundle.putStringArray(StringLookup.lastIndexOf(525, ""), queryParameters1.toArray(new String[queryParameters1.size()]));
    }
    List<String> queryParameters2 = uri.getQueryParameters(StringLookup.lastIndexOf(83, ""));
    if ((queryParameters2 != null) && (queryParameters2.size() > 0)) {
      bundle.putStringArray(StringLookup.lastIndexOf(3, ""), queryParameters2.toArray(new String[queryParameters2.size()]));
    }
    return bundle;
  }
  
  /**
   * Starts from buildBundleFromUri only when the data URI's scheme matches the looked-up value,
   * then overlays three recipient-style string arrays, a string extra and a decoded text extra.
   * Finally it handles the send-style actions, which attach streams to the fragment instead of
   * writing to the bundle.
   */
  private final Bundle buildBundleFromIntent(Intent intent)
  {
    String action = intent.getAction();
    Uri data = intent.getData();
    Bundle bundle;
    if ((data != null) && (StringTable.valueOf("", 4).equals(data.getScheme()))) {
      bundle = buildBundleFromUri(intent);
    } else {
      bundle = new Bundle();
    }
    if (intent.getStringArrayExtra(StringTable.valueOf("", -94)) != null) {
      bundle.putStringArray(StringTable.valueOf("", -39), intent.getStringArrayExtra(StringTable.valueOf("", 6)));
    }
    if (intent.getStringArrayExtra(StringLookup.lastIndexOf(112, "")) != null) {
      bundle.putStringArray(StringTable.valueOf("", 1269), intent.getStringArrayExtra(StringTable.valueOf("", -5)));
    }
    if (intent.getStringArrayExtra(StringLookup.lastIndexOf(125, "")) != null) {
      bundle.putStringArray(StringTable.valueOf("", 20), intent.getStringArrayExtra(StringTable.valueOf("", 13)));
    }
    if (intent.getStringExtra(StringTable.valueOf("", 5)) != null) {
      bundle.putString(StringLookup.lastIndexOf(10, ""), intent.getStringExtra(StringLookup.lastIndexOf(107, "")));
    }
    if (intent.getStringExtra(StringTable.valueOf("", 21)) != null)
    {
      // The raw extra passes through StringCodec.decode before it is stored as plain text.
      String text = StringCodec.decode(intent.getStringExtra(StringLookup.lastIndexOf(72, ""))).toString();
      bundle.putString(StringTable.valueOf("", 12), text);
    }
    if (StringLookup.lastIndexOf(80, "").equals(action))
    {
      // A single stream extra is attached only when present. A missing stream leaves the fragment
      // without attachments.
      Uri stream = (Uri)intent.getParcelableExtra(StringLookup.lastIndexOf(28, ""));
      if (stream != null) {
        this.editFragment.attachUri(stream);
      }
    }
    else if (StringLookup.lastIndexOf(5, "").equals(action))
    {
      // For a list of streams, each non-null entry is cast to Uri and attached in list order. A
      // null list is skipped.
      ArrayList<Parcelable> streams = intent.getParcelableArrayListExtra(StringLookup.lastIndexOf(90, ""));
      if (streams != null) {
        for (Parcelable parcelable : streams)
        {
          Uri uri = (Uri)parcelable;
          if (uri != null) {
            this.editFragment.attachUri(uri);
          }
        }
      }
    }
    else if (StringTable.valueOf("", 5).equals(action))
    {
      // Copies an integer extra, using -1 when the intent lacks it.
      bundle.putInt(StringTable.valueOf("", 4), intent.getIntExtra(StringLookup.lastIndexOf(9, ""), -1));
    }
    return bundle;
  }
  
  /**
   * The intent is not read; the caller gets a fresh empty bundle.
   */
  private final Bundle createEmptyBundle(Intent intent)
  {
    Bundle bundle = null;
    try
    {
      bundle = new Bundle();
    }
    catch (MailAuthException e) {}
    return bundle;
  }
  
  /**
   * Order matters. The launch guard is cleared, the carrier status is re-checked until it reports
   * ready, the fragment is re-fetched, and a new MailboxManager loads folders. The held activity
   * result is delivered only after the fragment reference is current, and editing is marked active
   * last.
   */
  @Override
  public void onResume()
  {
    this.logger.printMethodLifeCycle(StringTable.valueOf("", 52));
    this.resumed = true;
    if (this.lifecycleCallbacks != null) {
      this.lifecycleCallbacks.onActivityResumed(this);
    }
    super.onResume();
    this.activityLaunched = false;
    if (!this.configReady) {
      // Keeps calling openStatusActivity on every resume until it returns true. The ErrorCodes
      // listener below retries the same call when a result type is reported later.
      this.configReady = CarrierStatus.openStatusActivity(this, CarrierStatus.queryStatus(this));
    }
    this.errorCodes.setResultListener(new ErrorCodes.ResultListener()
    {
      @Override
      public void onResult(ErrorCodes.ResultListener.ResultType resultType)
      {
        if (!MailEditActivity.isConfigReady(MailEditActivity.this))
        {
          MailEditActivity activity = MailEditActivity.this;
          MailEditActivity.setConfigReady(activity, CarrierStatus.openStatusActivity(activity, resultType));
        }
      }
    });
    this.editFragment = ((MailEditAbstractFragment)getFragmentManager().findFragmentById(R.id.mailedit_container));
    // A new MailboxManager is made on each resume and dropped in onPause. The static listener
    // registration here is paired with removeStateListener there.
    this.mailboxManager = new MailboxManager(getContainViewerType());
    MailboxManager.addStateListener(this);
    this.mailboxManager.load(1, new MessageEntry.MessageListener()
    {
      @Override
      public void onMessagesLoaded(int result, MessageEntry[] folders)
      {
        // Only result 10000 fills the spinner. The builder is created once and then rebound to
        // each new folder array. The options menu is invalidated whatever the result.
        if (result == 10000)
        {
          if (MailEditActivity.getSpinnerMenuBuilder(MailEditActivity.this) == null)
          {
            MailEditActivity activity = MailEditActivity.this;
            MailEditActivity.setSpinnerMenuBuilder(activity, new SpinnerMenuBuilder(activity, activity.getContainViewerType()));
          }
          MailEditActivity.getSpinnerMenuBuilder(MailEditActivity.this).bindWithListenerAndMode(MailEditActivity.this.getApplicationContext(), MailEditActivity.getActionBarView(MailEditActivity.this), folders, true, MailEditActivity.this);
        }
        MailEditActivity.this.invalidateOptionsMenu();
      }
      
      @Override
      public void onStatusChanged(int value, int max) {}
    });
    // onActivityResult runs before onResume, so a result stored there is handed to the freshly
    // fetched fragment here.
    dispatchPendingResult();
    this.menuInvalidated = false;
    this.editingActive = true;
  }
  
  /**
   * The progress dialog is dismissed first so that no dialog outlives the pause. Clearing
   * mailboxManager means getFolderLoader returns null until the next resume.
   */
  @Override
  public void onPause()
  {
    this.logger.printMethodLifeCycle(StringLookup.lastIndexOf(6, ""));
    dismissProgress();
    this.editingActive = false;
    if (this.lifecycleCallbacks != null) {
      this.lifecycleCallbacks.onActivityPaused(this);
    }
    super.onPause();
    MailboxManager.removeStateListener(this);
    this.mailboxManager = null;
    this.errorCodes.clearResultListener();
    this.resumed = false;
    closeOptionsMenu();
  }
  
  @Override
  public void onStop()
  {
    try
    {
      this.logger.printMethodLifeCycle(StringLookup.lastIndexOf(25, ""));
      super.onStop();
    }
    catch (MailAuthException e) {}
  }
  
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // Request 7 (attachment viewer) updates attachment bookkeeping at once, then is also stored
    // like every other result for delivery in onResume.
    if (requestCode == 7) {
      handleAttachResult(resultCode, data);
    }
    // Delivered to the fragment in onResume
    this.pendingResult = new MailEditActivity.PendingResult(requestCode, resultCode, data);
    super.onActivityResult(requestCode, resultCode, data);
  }
  
  /**
   * Ends the cycle that openAttachment starts by marking a file with state 2. On RESULT_OK (-1)
   * the returned path, if any, gets state 3, and then all files still in state 2 are reset,
   * whatever the outcome.
   */
  private final void handleAttachResult(int resultCode, Intent data)
  {
    if (resultCode == -1)
    {
      String path = AttachmentHelper.getPathFromIntent(data);
      if (path != null) {
        AttachmentHelper.putState(path, 3);
      }
    }
    AttachmentHelper.resetStatesOf(2);
  }
  
  /**
   * The slot is cleared before dispatch, so a result is delivered at most once even if a handler
   * fails or starts another screen. Each request code maps to one fragment callback, and unknown
   * codes go to the framework.
   */
  private final void dispatchPendingResult()
  {
    try
    {
      if (this.pendingResult != null)
      {
        int requestCode = this.pendingResult.requestCode;
        int resultCode = this.pendingResult.resultCode;
        Intent data = this.pendingResult.resultData;
        this.pendingResult = null;
        this.editFragment = ((MailEditAbstractFragment)getFragmentManager().findFragmentById(R.id.mailedit_container));
        switch (requestCode)
        {
        case 2: 
          this.editFragment.onAttachResult(data, resultCode);
          break;
        case 3: 
          this.editFragment.onPickResult(data, resultCode);
          break;
        case 4: 
          this.editFragment.onCopyResult(data, resultCode);
          break;
        case 5: 
          this.editFragment.onCutResult(data, resultCode);
          break;
        case 6: 
          // Requests 6 and 10 share one fragment callback. The middle argument, 1 for the limited
          // address book and 2 for the full one, tells them apart.
          this.editFragment.onResultWithCode(data, 1, resultCode);
          break;
        case 7: 
          // When openAttachment could not start a viewer, the result is swallowed once and
          // delivery is re-enabled for the next request 7.
          if (this.deliverViewResult)
          {
            this.editFragment.onSelectResult(resultCode, data);
            break;
          }
          this.deliverViewResult = true;
          break;
        case 8: 
          this.editFragment.onExtraResult(data);
          break;
        case 9: 
          this.editFragment.onExtraReceived(data);
          break;
        case 10: 
          this.editFragment.onResultWithCode(data, 2, resultCode);
          break;
        case 11: 
          this.editFragment.onIntentReceived(data);
          break;
        case 12: 
          // Only RESULT_OK (-1) from preview ends editing: the fragment is marked clean, its draft
          // is discarded and the activity finishes. Other results leave the editor open.
          if (resultCode == -1)
          {
            if (this.editFragment != null)
            {
              this.editFragment.setDirty(false);
              this.editFragment.discardDraft();
            }
            finish();
          }
          break;
        case 13: 
          // Without a remembered path the explorer result is dropped. With one, the result is
          // delivered with that path and the path is cleared.
          if (this.pendingFilePath != null)
          {
            this.editFragment.onFileResult(resultCode, data, this.pendingFilePath);
            this.pendingFilePath = null;
          }
          break;
        default: 
          super.onActivityResult(requestCode, resultCode, data);
          break;
        }
      }
    }
    catch (MailAuthException e) {}
  }
  
  /**
   * Orientation values 1, 2 and 3 are the framework's portrait, landscape and square, so any
   * change with a defined orientation closes the spinner dropdown, the options menu and the
   * keyboard. Landscape with the keyboard panel active then remembers and hides the soft input;
   * every other case refreshes the action bar.
   */
  @Override
  public void onConfigurationChanged(Configuration configuration)
  {
    super.onConfigurationChanged(configuration);
    if ((2 == configuration.orientation) || (1 == configuration.orientation) || (3 == configuration.orientation))
    {
      this.menuInvalidated = false;
      // Editing is paused only while the activity is between onResume and onPause.
      if (this.editingActive) {
        this.editFragment.pauseEditing();
      }
      if (this.editFragment != null) {
        this.editFragment.releaseFocus();
      }
      ((PauseCloseSpinner)this.actionBarCustomView.findViewById(R.id.spinner)).dismissDropDown();
      closeOptionsMenu();
      ImeHelper.hideImeOnEditorAction(this.editFragment, getCurrentFocus());
      this.editFragment.hideKeyboard();
    }
    // In this branch updateActionBarVisibility is skipped. The view-ready listener from onCreate
    // refreshes the bar and shows the keyboard again when softInputShown was set here.
    if ((configuration.orientation == 2) && (this.editFragment.getEditPanelState() == MailEditPanelView.PanelState.KEYBOARD))
    {
      View currentFocus = getCurrentFocus();
      if (currentFocus != null)
      {
        InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(StringTable.valueOf("", 265));
        this.softInputShown = this.editFragment.isKeyboardShown();
        inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
      }
    }
    else
    {
      updateActionBarVisibility();
    }
  }
  
  /**
   * State, including savedStateValue, is written only while configReady is false. Once it is true,
   * the out-state bundle is left as it came in.
   */
  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    if (!this.configReady)
    {
      super.onSaveInstanceState(outState);
      outState.putInt(StringTable.valueOf("", 1421), this.savedStateValue);
    }
  }
  
  @Override
  public void onRestoreInstanceState(Bundle savedInstanceState)
  {
    try
    {
      super.onRestoreInstanceState(savedInstanceState);
      // Bundle.getInt returns 0 when the key is absent, so a bundle saved while configReady was
      // true restores 0.
      this.savedStateValue = savedInstanceState.getInt(StringTable.valueOf("", 72));
    }
    catch (MailAuthException e) {}
  }
  
  /**
   * Preview, send and stop get themed image buttons with this activity as click listener. Their
   * taps arrive in onClick, which reads the menu id from the view's tag, rather than in
   * onOptionsItemSelected. A null button from ThemeHelper leaves that item with its default view.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    getMenuInflater().inflate(R.menu.menu_mail_edit_body, menu);
    ImageButton previewButton = ThemeHelper.createMenuItemImage(menu, R.id.mail_edit_preview, ThemeResources.ThemeKeys.PREVIEW_BUTTON_IMAGE, getContainViewerType());
    if (previewButton != null) {
      previewButton.setOnClickListener(this);
    }
    ImageButton sendButton = ThemeHelper.createMenuItemImage(menu, R.id.mail_edit_send, ThemeResources.ThemeKeys.SEND_ICON, getContainViewerType());
    if (sendButton != null) {
      sendButton.setOnClickListener(this);
    }
    ImageButton stopButton = ThemeHelper.createMenuItemImage(menu, R.id.mail_edit_stop, ThemeResources.ThemeKeys.STOP_ICON, getContainViewerType());
    if (stopButton != null) {
      stopButton.setOnClickListener(this);
    }
    return super.onCreateOptionsMenu(menu);
  }
  
  /**
   * While saving or sending, every action is hidden and the progress layout is shown. Otherwise
   * visibility follows the fragment mode, undo history, whether CC and BCC exist, and the lock
   * state. The stop item and the progress layout are hidden in that case.
   */
  @Override
  public boolean onPrepareOptionsMenu(Menu menu)
  {
    LinearLayout layout = (LinearLayout)this.actionBarCustomView.findViewById(R.id.auto_update_layout);
    switch (this.editFragment.getEditState())
    {
    case SAVING: 
    case SENDING: 
      hideAllMenuItems(menu, layout);
      break;
    default: 
      // Editing tools (undo, place, signature, address book, fix string, decoration removal)
      // appear only in EDIT mode, and undo additionally needs undo history.
      if (MailEditAbstractFragment.FragmentMode.EDIT == this.editFragment.getFragmentMode())
      {
        if (this.editFragment.hasUndoHistory()) {
          menu.findItem(R.id.mail_edit_undo).setVisible(true);
        } else {
          menu.findItem(R.id.mail_edit_undo).setVisible(false);
        }
        menu.findItem(R.id.mail_edit_insert_place).setVisible(true);
        menu.findItem(R.id.mail_edit_insert_signature).setVisible(true);
        menu.findItem(R.id.mail_edit_reference_addressbook).setVisible(true);
        menu.findItem(R.id.mail_edit_fix_string).setVisible(true);
        menu.findItem(R.id.mail_edit_removal_deco_ornament).setVisible(true);
      }
      else
      {
        menu.findItem(R.id.mail_edit_undo).setVisible(false);
        menu.findItem(R.id.mail_edit_insert_place).setVisible(false);
        menu.findItem(R.id.mail_edit_insert_signature).setVisible(false);
        menu.findItem(R.id.mail_edit_reference_addressbook).setVisible(false);
        menu.findItem(R.id.mail_edit_fix_string).setVisible(false);
        menu.findItem(R.id.mail_edit_removal_deco_ornament).setVisible(false);
      }
      if (this.editFragment.hasCcBcc()) {
        menu.findItem(R.id.mail_edit_add_cc_bcc).setVisible(false);
      } else {
        menu.findItem(R.id.mail_edit_add_cc_bcc).setVisible(true);
      }
      // A locked fragment keeps its editing tools but loses send, save and preview.
      if (MailEditAbstractFragment.EditState.LOCKED == this.editFragment.getEditState())
      {
        this.logger.warn(StringTable.valueOf("", 6));
        menu.findItem(R.id.mail_edit_send).setVisible(false);
        menu.findItem(R.id.mail_edit_save).setVisible(false);
        menu.findItem(R.id.mail_edit_preview).setVisible(false);
      }
      else
      {
        menu.findItem(R.id.mail_edit_send).setVisible(true);
        menu.findItem(R.id.mail_edit_save).setVisible(true);
        menu.findItem(R.id.mail_edit_preview).setVisible(true);
      }
      menu.findItem(R.id.mail_edit_stop).setVisible(false);
      layout.setVisibility(8);
      break;
    }
    return super.onPrepareOptionsMenu(menu);
  }
  
  /**
   * Hides fourteen items. Copy, cut, paste and stop are not touched here. The progress layout
   * becomes visible (0) while its text view is gone (8).
   */
  private final void hideAllMenuItems(Menu menu, LinearLayout layout)
  {
    try
    {
      menu.findItem(R.id.mail_edit_preview).setVisible(false);
      menu.findItem(R.id.mail_edit_send).setVisible(false);
      menu.findItem(R.id.mail_edit_undo).setVisible(false);
      menu.findItem(R.id.mail_edit_add_cc_bcc).setVisible(false);
      menu.findItem(R.id.mail_edit_fix_string).setVisible(false);
      menu.findItem(R.id.mail_edit_removal_deco_ornament).setVisible(false);
      menu.findItem(R.id.mail_edit_save).setVisible(false);
      menu.findItem(R.id.mail_edit_template).setVisible(false);
      menu.findItem(R.id.mail_edit_insert_place).setVisible(false);
      menu.findItem(R.id.mail_edit_insert_signature).setVisible(false);
      menu.findItem(R.id.mail_edit_reference_addressbook).setVisible(false);
      menu.findItem(R.id.mail_edit_delete).setVisible(false);
      menu.findItem(R.id.mail_edit_setting).setVisible(false);
      menu.findItem(R.id.mail_edit_help).setVisible(false);
      layout.setVisibility(0);
      ((TextView)layout.findViewById(R.id.progress_text)).setVisibility(8);
    }
    catch (MailAuthException e) {}
  }
  
  @Override
  public final void onClick(View view)
  {
    // Short-circuit order matters: a busy fragment skips the throttle entirely, and the throttle
    // is taken before the view id is checked. A null tag does nothing.
    if ((!this.editFragment.isBusy()) && (ClickThrottle.tryAcquireWithin(1000L)) && (view.getId() == R.id.action_menu_item))
    {
      Integer tag = (Integer)view.getTag();
      if (tag != null) {
        switch (tag)
        {
        case R.id.mail_edit_send: 
          // Send first needs valid fields. Then the scheduler level decides: BLOCKED shows dialog
          // 10658, READY or PENDING shows dialog 1364 (whose positive click in onPositiveClick
          // starts abortable wait dialog 2000), and any other level sends at once. For example,
          // valid fields at level BLOCKED only show the dialog and nothing is sent.
          if (!this.editFragment.isSendReady())
          {
            this.editFragment.showValidationError();
            break;
          }
          if (AlarmScheduler.State.BLOCKED == AlarmScheduler.getState().getLevel())
          {
            DialogManager.show(this, 10658);
            break;
          }
          if ((AlarmScheduler.State.READY != AlarmScheduler.getState().getLevel()) && (AlarmScheduler.State.PENDING != AlarmScheduler.getState().getLevel()))
          {
            this.editFragment.sendMail();
            break;
          }
          DialogManager.show(this, 1364);
          break;
        case R.id.mail_edit_preview: 
          this.editFragment.preview();
          break;
        case R.id.mail_edit_add_cc_bcc: 
          this.editFragment.addCcBcc();
          break;
        case R.id.mail_edit_save: 
          // Saving a draft needs the same validity check as sending, and failure shows the same
          // validation error.
          if (this.editFragment.isSendReady())
          {
            this.editFragment.saveDraft(true);
            break;
          }
          this.editFragment.showValidationError();
          break;
        case R.id.mail_edit_template: 
          this.editFragment.openTemplate();
          break;
        case R.id.mail_edit_delete: 
          this.editFragment.deleteDraft();
          break;
        case R.id.mail_edit_setting: 
        {
          Intent intent = new Intent(StringLookup.lastIndexOf(84, ""));
          intent.setClassName(this, PropertyTopActivity.class.getName());
          intent.putExtra(StringLookup.lastIndexOf(-41, ""), getContainViewerType());
          startActivity(intent);
          break;
        }
        case R.id.mail_edit_help: 
        {
          Intent intent = new Intent(StringTable.valueOf("", 1225));
          intent.setClassName(this, HelpActivity.class.getName());
          intent.putExtra(StringTable.valueOf("", 583), getContainViewerType());
          startActivity(intent);
          break;
        }
        case R.id.mail_edit_undo: 
          this.editFragment.undo();
          break;
        case R.id.mail_edit_insert_place: 
          this.editFragment.insertPlace();
          break;
        case R.id.mail_edit_insert_signature: 
          this.editFragment.insertSignature();
          break;
        case R.id.mail_edit_reference_addressbook: 
          this.editFragment.referenceAddressBook();
          break;
        case R.id.mail_edit_fix_string: 
          this.editFragment.fixString();
          break;
        case R.id.mail_edit_removal_deco_ornament: 
          this.editFragment.removeDecoration();
          break;
        case R.id.mail_edit_stop: 
          this.editFragment.stopSending();
          break;
        case R.id.mail_edit_copy: 
          this.editFragment.copy();
          break;
        case R.id.mail_edit_cut: 
          this.editFragment.cut();
          break;
        case R.id.mail_edit_paste: 
          this.editFragment.paste();
          break;
        default: 
          // An unrecognised tag releases the throttle taken above, so a click that did nothing
          // does not block the next click for a second.
          ClickThrottle.cancelRelease();
          break;
        }
      }
    }
  }
  
  /**
   * Same dispatch as onClick, keyed on the menu item id. It returns true even when the fragment is
   * busy or the throttle refuses, so the selection is consumed without any action.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    boolean handled;
    try
    {
      handled = true;
      if ((!this.editFragment.isBusy()) && (ClickThrottle.tryAcquireWithin(1000L))) {
        switch (item.getItemId())
        {
        case R.id.mail_edit_send: 
          if (!this.editFragment.isSendReady())
          {
            this.editFragment.showValidationError();
            break;
          }
          if (AlarmScheduler.State.BLOCKED == AlarmScheduler.getState().getLevel())
          {
            DialogManager.show(this, 10658);
            break;
          }
          if ((AlarmScheduler.State.READY != AlarmScheduler.getState().getLevel()) && (AlarmScheduler.State.PENDING != AlarmScheduler.getState().getLevel()))
          {
            this.editFragment.sendMail();
            break;
          }
          DialogManager.show(this, 1364);
          break;
        case R.id.mail_edit_preview: 
          this.editFragment.preview();
          break;
        case R.id.mail_edit_add_cc_bcc: 
          this.editFragment.addCcBcc();
          break;
        case R.id.mail_edit_save: 
          if (this.editFragment.isSendReady())
          {
            this.editFragment.saveDraft(true);
            break;
          }
          this.editFragment.showValidationError();
          break;
        case R.id.mail_edit_template: 
          this.editFragment.openTemplate();
          break;
        case R.id.mail_edit_delete: 
          this.editFragment.deleteDraft();
          break;
        case R.id.mail_edit_setting: 
        {
          Intent intent = new Intent(StringTable.valueOf("", 99));
          intent.setClassName(this, PropertyTopActivity.class.getName());
          intent.putExtra(StringTable.valueOf("", 20), getContainViewerType());
          startActivity(intent);
          break;
        }
        case R.id.mail_edit_help: 
        {
          Intent intent = new Intent(StringTable.valueOf("", 93));
          intent.setClassName(this, HelpActivity.class.getName());
          intent.putExtra(StringTable.valueOf("", 218), getContainViewerType());
          startActivity(intent);
          break;
        }
        case R.id.mail_edit_undo: 
          this.editFragment.undo();
          break;
        case R.id.mail_edit_insert_place: 
          this.editFragment.insertPlace();
          break;
        case R.id.mail_edit_insert_signature: 
          this.editFragment.insertSignature();
          break;
        case R.id.mail_edit_reference_addressbook: 
          this.editFragment.referenceAddressBook();
          break;
        case R.id.mail_edit_fix_string: 
          this.editFragment.fixString();
          break;
        case R.id.mail_edit_removal_deco_ornament: 
          this.editFragment.removeDecoration();
          break;
        case R.id.mail_edit_stop: 
          this.editFragment.stopSending();
          break;
        case R.id.mail_edit_copy: 
          this.editFragment.copy();
          break;
        case R.id.mail_edit_cut: 
          this.editFragment.cut();
          break;
        case R.id.mail_edit_paste: 
          this.editFragment.paste();
          break;
        default: 
          ClickThrottle.cancelRelease();
          break;
        }
      }
    }
    catch (MailAuthException e)
    {
      handled = false;
    }
    return handled;
  }
  
  @Override
  public boolean dispatchKeyEvent(KeyEvent event)
  {
    boolean handled = false;
    try
    {
      // The fragment sees every key event first. The normal dispatch runs only when the fragment
      // does not handle it.
      handled = this.editFragment.handleKeyEvent(event) ? true : super.dispatchKeyEvent(event);
    }
    catch (MailAuthException e) {}
    return handled;
  }
  
  @Override
  public boolean dispatchTouchEvent(MotionEvent event)
  {
    boolean handled = false;
    try
    {
      // Touches are swallowed while a fragment exists and reports itself blocked. With no fragment
      // yet, they pass through normally.
      handled = (this.editFragment != null) && this.editFragment.isTouchBlocked() ? true : super.dispatchTouchEvent(event);
    }
    catch (MailAuthException e) {}
    return handled;
  }
  
  @Override
  public void onEditStateChanged(MailEditAbstractFragment.EditState editState)
  {
    try
    {
      // Saving, sending and locking rebuild the options menu through onPrepareOptionsMenu. SENT
      // also enables the folder spinner that onCreate disabled.
      switch (editState)
      {
      case SAVING: 
        invalidateOptionsMenu();
        break;
      case SENDING: 
        invalidateOptionsMenu();
        break;
      case LOCKED: 
        this.logger.warn(StringTable.valueOf("", 34));
        invalidateOptionsMenu();
        break;
      case SENT: 
        invalidateOptionsMenu();
        if (this.actionBarCustomView != null)
        {
          PauseCloseSpinner spinner = (PauseCloseSpinner)this.actionBarCustomView.findViewById(R.id.spinner);
          if (!spinner.isEnabled()) {
            spinner.setEnabled(true);
          }
        }
        break;
      default: 
        break;
      }
    }
    catch (MailAuthException e) {}
  }
  
  /**
   * Carries out numbered requests from the fragment, mostly by starting a screen for one of the
   * request codes above. A picker with no matching activity shows dialog 10491 instead.
   */
  @Override
  public void handleFragmentRequest(int request, Object... args)
  {
    switch (request)
    {
    case 1: 
      try
      {
        ContentWriter contentWriter = new ContentWriter();
        // The body is built and written synchronously through BackgroundJob.run. FAILED shows
        // dialog 10430, whose positive click opens preview unconverted. Otherwise preview opens
        // with converted set to whether the job SUCCEEDED. args[0] must be an Integer index.
        contentWriter.setContent(this.editFragment.bodyWriter.build(true));
        BackgroundJob.Result result = BackgroundJob.run(contentWriter);
        if (result == BackgroundJob.Result.FAILED)
        {
          this.logger.debug(StringTable.valueOf("", 1083));
          DialogManager.show(this, 10430);
          break;
        }
        openPreviewPanel(result == BackgroundJob.Result.SUCCEEDED, (Integer)args[0]);
        break;
      }
      catch (MailException10 e)
      {
        this.logger.warn(StringTable.valueOf("", 5));
        DialogManager.show(this, 1400);
        break;
      }
    case 2: 
      // The launch guard keeps a double tap from opening the address book twice. It is cleared
      // again in onResume.
      if (!this.activityLaunched)
      {
        Intent intent = new Intent(StringLookup.lastIndexOf(4, ""));
        intent.setClassName(this, AddressBookActivity.class.getName());
        intent.putExtra(StringLookup.lastIndexOf(179, ""), 0);
        intent.putExtra(StringTable.valueOf("", 30), 0);
        intent.putExtra(StringLookup.lastIndexOf(1539, ""), 0);
        intent.putExtra(StringTable.valueOf("", 3), 1);
        intent.putExtra(StringLookup.lastIndexOf(91, ""), getContainViewerType());
        startActivityForResult(intent, 10);
        this.activityLaunched = true;
      }
      break;
    case 3: 
    {
      Intent intent = new Intent(StringTable.valueOf("", -1));
      intent.setClassName(this, ProfileActivity.class.getName());
      intent.putExtra(StringTable.valueOf("", 44), getContainViewerType());
      startActivityForResult(intent, 11);
      break;
    }
    // Request 18 records RESULT_OK (-1) for the caller and falls through to request 4, which only
    // finishes.
    case 18: 
      setResult(-1);
      // fall through
    case 4: 
      finish();
      break;
    case 7: 
    {
      Intent intent = new Intent(StringTable.valueOf("", 50));
      intent.setType(StringTable.valueOf("", 24));
      try
      {
        startActivityForResult(intent, 3);
        break;
      }
      catch (ActivityNotFoundException e)
      {
        DialogManager.show(this, 10491);
        break;
      }
    }
    case 8: 
    {
      Intent intent = new Intent(StringLookup.lastIndexOf(43, ""));
      intent.setData(ContactsContract.Contacts.CONTENT_URI);
      try
      {
        startActivityForResult(intent, 4);
        break;
      }
      catch (ActivityNotFoundException e)
      {
        DialogManager.show(this, 10491);
        break;
      }
    }
    case 9: 
    {
      Intent intent = new Intent(StringLookup.lastIndexOf(1271, ""));
      intent.addCategory(StringTable.valueOf("", 989));
      intent.setType(StringLookup.lastIndexOf(154, ""));
      try
      {
        startActivityForResult(intent, 5);
        break;
      }
      catch (ActivityNotFoundException e)
      {
        DialogManager.show(this, 10491);
        break;
      }
    }
    case 10: 
      if (!this.activityLaunched)
      {
        // With a package name, storage is checked first and then whether the package is installed.
        // Only when both pass is the attachment saved for that package. Any failure code reaches
        // showErrorMessage through handleSelectedFile.
        if (args.length > 0)
        {
          String packageName = (String)args[0];
          // Example: storage classified as UNAVAILABLE gives 11008, which handleSelectedFile
          // passes straight to showErrorMessage, and the SD-removed toast appears.
          int storageCode = resolveStorageErrorCode();
          if (10000 == storageCode)
          {
            int resultCode = 11095;
            try
            {
              // Flag 128 is PackageManager.GET_META_DATA. Only whether the lookup succeeds
              // matters: NameNotFoundException leaves resultCode at 11095.
              getPackageManager().getApplicationInfo(packageName, 128);
              resultCode = 10000;
            }
            catch (PackageManager.NameNotFoundException e) {}
            if (10000 == resultCode)
            {
              scheduleSave(args[0]);
              break;
            }
            // A missing package makes the cooperating view reload its application list before the
            // not-found toast for 11095.
            this.operateCooperate = ((MailEditOperateCooperate)findViewById(R.id.mailedit_cooperate_container));
            this.operateCooperate.reloadApplications();
            handleSelectedFile(resultCode, null, packageName);
            break;
          }
          handleSelectedFile(storageCode, null, packageName);
          break;
        }
        try
        {
          // Without a package name, carrier availability shows dialog 10745 first. Its positive
          // click in onPositiveClick launches the same intent and sets the guard.
          if (ConnectivityChecker.getInstance().isCarrierAvailable())
          {
            DialogManager.show(this, CarrierMailCodes.createDialogInfo(10745, getResources()));
            break;
          }
          startActivity(AttachmentHelper.buildUriIntent());
          this.activityLaunched = true;
        }
        catch (ActivityNotFoundException e)
        {
          DialogManager.show(this, 10491);
        }
      }
      break;
    case 11: 
    {
      Intent intent = new Intent(StringLookup.lastIndexOf(24, ""));
      intent.setType(StringTable.valueOf("", 3));
      try
      {
        startActivityForResult(intent, 8);
        break;
      }
      catch (ActivityNotFoundException e)
      {
        DialogManager.show(this, 10491);
        break;
      }
    }
    case 12: 
    {
      Intent intent = new Intent(StringTable.valueOf("", 58));
      intent.setType(StringLookup.lastIndexOf(1419, ""));
      try
      {
        startActivityForResult(intent, 9);
        break;
      }
      catch (ActivityNotFoundException e)
      {
        DialogManager.show(this, 10491);
        break;
      }
    }
    case 13: 
    {
      int addressCount = this.editFragment.getAddressCount();
      // No address book is opened when the fragment reports zero addresses. The count is passed
      // along as an extra.
      if (addressCount > 0)
      {
        Intent intent = new Intent(StringTable.valueOf("", 3));
        intent.setClassName(this, AddressBookActivity.class.getName());
        intent.putExtra(StringTable.valueOf("", 667), 0);
        intent.putExtra(StringTable.valueOf("", 4), 1);
        intent.putExtra(StringTable.valueOf("", 6), 2);
        intent.putExtra(StringLookup.lastIndexOf(-49, ""), addressCount);
        intent.putExtra(StringLookup.lastIndexOf(3, ""), getContainViewerType());
        startActivityForResult(intent, 6);
      }
      break;
    }
    case 14: 
    {
      String path = (String)args[0];
      String mimeType = (String)args[1];
      Intent intent = new Intent();
      // A null path does nothing. Otherwise the path is URI-encoded onto a looked-up prefix, and
      // two document extensions are sent as a stream extra with a fixed type, while other files
      // are opened with their MIME type and FLAG_GRANT_READ_URI_PERMISSION (1).
      if (path != null)
      {
        Uri uri = Uri.parse(StringLookup.lastIndexOf(2337, "") + Uri.encode(path, ""));
        if (isDocumentExtension(path))
        {
          intent.setAction(StringTable.valueOf("", 37));
          intent.setType(StringTable.valueOf("", 31));
          intent.putExtra(StringTable.valueOf("", 116), uri);
        }
        else
        {
          intent.setAction(StringLookup.lastIndexOf(15, ""));
          intent.setDataAndType(uri, mimeType);
          intent.addFlags(1);
        }
        try
        {
          startActivity(intent);
        }
        catch (ActivityNotFoundException e)
        {
          // When no app can show the file, the path is kept and dialog 10507 offers the explorer.
          // Its result later arrives as request 13.
          this.pendingFilePath = path;
          DialogManager.show(this, 10507);
        }
        catch (Exception e)
        {
          DialogManager.show(this, 10491);
        }
      }
      break;
    }
    case 16: 
    {
      Intent intent = new Intent(StringTable.valueOf("", 45));
      intent.setType(StringTable.valueOf("", 275));
      try
      {
        startActivityForResult(intent, 2);
        break;
      }
      catch (ActivityNotFoundException e)
      {
        DialogManager.show(this, 10491);
        break;
      }
    }
    case 17: 
    {
      Intent intent = new Intent(StringTable.valueOf("", 63), Uri.parse(StringLookup.lastIndexOf(1443, "")));
      try
      {
        startActivity(intent);
        break;
      }
      catch (ActivityNotFoundException e)
      {
        DialogManager.show(this, 10491);
        break;
      }
    }
    default: 
      break;
    }
  }
  
  /**
   * Wraps the fragment as an attachment source and runs AttachmentSaveTask under progress dialog
   * 10221. The task's outcome comes back through onCustomAction with tag 10221. Any exception is
   * logged and reported as 10002, which shows the default interruption toast.
   */
  private final void scheduleSave(Object target)
  {
    try
    {
      String packageName = (String)target;
      AttachmentSaveTask.AttachmentSource attachmentSource = new AttachmentSourceAdapter(this.editFragment);
      showProgress(10221, new AttachmentSaveTask(packageName, attachmentSource));
    }
    catch (Exception e)
    {
      this.logger.warn(StringTable.valueOf("", 3087) + e, e);
      showErrorMessage(10002);
    }
  }
  
  /**
   * A second request while a progress dialog is held is logged and dropped, so its task is never
   * shown.
   */
  private final void showProgress(int dialogId, BaseTask task)
  {
    try
    {
      if (this.progressDialog == null) {
        this.progressDialog = DialogManager.show(this, dialogId, task);
      } else {
        this.logger.warn(StringLookup.lastIndexOf(107, ""));
      }
    }
    catch (MailAuthException e) {}
  }
  
  /**
   * Clears the reference after dismissing, so showProgress accepts a new dialog afterwards.
   */
  private final void dismissProgress()
  {
    if (this.progressDialog != null)
    {
      this.progressDialog.dismiss();
      this.progressDialog = null;
    }
  }
  
  /**
   * Requires a separator after the first character, so text with no separator or a separator only
   * at index 0 returns false. The text after the last separator is compared case-insensitively
   * with two looked-up values.
   */
  private final boolean isDocumentExtension(String path)
  {
    boolean matches = false;
    int separator = path.lastIndexOf("");
    if (separator > 0)
    {
      String extension = path.substring(separator + 1);
      if ((extension.equalsIgnoreCase(StringLookup.lastIndexOf(-103, ""))) || (extension.equalsIgnoreCase(StringLookup.lastIndexOf(5, "")))) {
        matches = true;
      }
    }
    return matches;
  }
  
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    boolean handled = true;
    // Key code 82 is KeyEvent.KEYCODE_MENU. A Menu press while the fragment is busy is consumed
    // with true and never reaches the framework. Other keys always go to super.
    if ((keyCode != 82) || (!this.editFragment.isBusy()))
    {
      if ((!this.menuInvalidated) && (keyCode == 82))
      {
        invalidateOptionsMenu();
        this.menuInvalidated = true;
      }
      handled = super.onKeyDown(keyCode, event);
    }
    return handled;
  }
  
  /**
   * Returns null, so callers asking for a handler get none from this activity.
   */
  public Handler getHandler()
  {
    return null;
  }
  
  @Override
  public void onStateChanged(FolderLoader.StateListener.State state) {}
  
  @Override
  public void onProgress(FolderLoader.StateListener.State state, int value, int max) {}
  
  /**
   * Called from onCreate, not by the framework lifecycle. It needs the custom view installed,
   * since it looks up the title and spinner through actionBar.getCustomView.
   */
  @Override
  public void onStart2()
  {
    try
    {
      ActionBar actionBar = getActionBar();
      actionBar.setBackgroundDrawable(ThemeHelper.loadDrawable(ThemeResources.ThemeKeys.ACTION_BAR_BACKGROUND, getContainViewerType()));
      TextView titleView = (TextView)actionBar.getCustomView().findViewById(R.id.actionbarTitle);
      titleView.setTextColor(ThemeHelper.loadColor(ThemeResources.ThemeKeys.TITLE_TEXT_COLOR, getContainViewerType()));
      // The shadow has radius 1 and is offset 2 pixels downward, with its colour taken from the
      // theme.
      titleView.setShadowLayer(1.0F, 0.0F, 2.0F, ThemeHelper.loadColor(ThemeResources.ThemeKeys.TITLE_SHADOW_COLOR, getContainViewerType()));
      ((Spinner)actionBar.getCustomView().findViewById(R.id.spinner)).setBackgroundDrawable(ThemeHelper.createStateDrawable(ThemeResources.ThemeKeys.SPINNER_BACKGROUND, ThemeResources.ThemeKeys.SPINNER_BACKGROUND_PRESSED, getContainViewerType()));
    }
    catch (MailAuthException e) {}
  }
  
  @Override
  public void onStop2() {}
  
  /**
   * Also called from onCreate. It replaces the window background with a flat theme colour for the
   * current viewer type.
   */
  @Override
  public void onPause2()
  {
    try
    {
      PaintDrawable drawable = new PaintDrawable(ThemeHelper.loadColor(ThemeResources.ThemeKeys.WINDOW_BACKGROUND, getContainViewerType()));
      getWindow().setBackgroundDrawable(drawable);
    }
    catch (MailAuthException e) {}
  }
  
  /**
   * Handles a spinner choice. The keyboard is hidden first, and action 1 (folder list), 2 (mail
   * list) or 4 (close) finishes the activity. finish only marks the activity to close, so the next
   * intent is still started from here at the end, after the editor status lines are updated.
   */
  @Override
  public void onAction(int action, String folderId, Intent data)
  {
    View currentFocus = getCurrentFocus();
    if (currentFocus != null) {
      ((InputMethodManager)getSystemService(StringLookup.lastIndexOf(651, ""))).hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
    }
    Intent nextIntent;
    switch (action)
    {
    case 1: 
      nextIntent = new Intent(StringLookup.lastIndexOf(915, ""));
      nextIntent.setClassName(this, FolderListActivity.class.getName());
      nextIntent.setFlags(67108864);
      nextIntent.putExtra(StringTable.valueOf("", 5), 1);
      finish();
      break;
    case 2: 
      nextIntent = new Intent(StringLookup.lastIndexOf(3, ""));
      // Devices that support rotation get the MailListMPActivity list, and others get
      // MailListActivity. Both receive the chosen folder id and the viewer type.
      if (DisplayUtils.supportsRotation(getApplicationContext())) {
        nextIntent.setClassName(this, MailListMPActivity.class.getName());
      } else {
        nextIntent.setClassName(this, MailListActivity.class.getName());
      }
      nextIntent.setFlags(67108864);
      nextIntent.putExtra(StringLookup.lastIndexOf(4, ""), folderId);
      nextIntent.putExtra(StringLookup.lastIndexOf(-5, ""), 1);
      nextIntent.putExtra(StringTable.valueOf("", 6), getContainViewerType());
      finish();
      break;
    case 4: 
      finish();
      nextIntent = null;
      break;
    default: 
      nextIntent = null;
      break;
    }
    if ((this.editFragment != null) && (this.editFragment.editor != null))
    {
      // One status message is set when no send is in progress and either no cache directory exists
      // or an account directory does; otherwise a message is shown. A second status message is set
      // in both cases.
      if ((!this.editFragment.isSendingInProgress()) && ((!RecipientSource.hasCacheDir()) || (RecipientSource.hasAccountDir()))) {
        this.editFragment.editor.setStatus("", StringLookup.lastIndexOf(52, ""));
      } else {
        this.editFragment.editor.showMessage(StringLookup.lastIndexOf(127, ""));
      }
      this.editFragment.editor.setStatus("", StringLookup.lastIndexOf(5, ""));
    }
    if (nextIntent != null) {
      startActivity(nextIntent);
    }
  }
  
  @Override
  public void onPositiveClick(String tag, Bundle args)
  {
    // Dialog tags are numeric ids, so Integer.parseInt is used directly. A non-numeric tag throws
    // here, because this method catches nothing.
    switch (Integer.parseInt(tag))
    {
    case 1364: 
      DialogManager.show(this, 2000, new ThreadedTask.AbortableTaskWaiter());
      break;
    case 10430: 
      // The conversion-failure dialog still opens the preview, unconverted, at the index kept in
      // savedStateValue.
      openPreviewPanel(false, Integer.valueOf(this.savedStateValue));
      break;
    case 10507: 
    {
      // Opens the app's explorer for result 13 with a one-element list extra and the cached path.
      // dispatchPendingResult then hands the result and pendingFilePath to the fragment.
      Intent intent = new Intent(this, ExplorerActivity.class);
      intent.setAction(StringLookup.lastIndexOf(4, ""));
      intent.putExtra(StringTable.valueOf("", 136), 1);
      intent.putExtra(StringTable.valueOf("", 115), R.string.export_explorer_title);
      intent.putExtra(StringLookup.lastIndexOf(5, ""), CarrierMailApplication.getAppInstance().getPathCache());
      ArrayList<String> list = new ArrayList<>();
      list.add("");
      intent.putExtra(StringTable.valueOf("", 226), list);
      intent.putExtra(StringTable.valueOf("", 104), getContainViewerType());
      startActivityForResult(intent, 13);
      break;
    }
    case 10745: 
    {
      Intent intent = AttachmentHelper.buildUriIntent();
      try
      {
        startActivity(intent);
        this.activityLaunched = true;
        break;
      }
      catch (ActivityNotFoundException e)
      {
        DialogManager.show(this, 10491);
        break;
      }
    }
    default: 
      break;
    }
  }
  
  @Override
  public void onNegativeClick(String tag, Bundle args) {}
  
  @Override
  public void onItemSelected2(String tag, Bundle args) {}
  
  @Override
  public void onDismissed(String tag, Bundle args) {}
  
  /**
   * Only tag 10221 (the attachment-save progress) continues. The task's result code, path and MIME
   * type are read from the bundle and handled like a selected file. A non-numeric tag is logged
   * and ignored.
   */
  @Override
  public void onCustomAction(String tag, Bundle args)
  {
    try
    {
      switch (Integer.parseInt(tag))
      {
      case 10221: 
        break;
      default: 
        return;
      }
    }
    catch (NumberFormatException e)
    {
      this.logger.warn(StringTable.valueOf("", 5) + tag + "", e);
      return;
    }
    handleSelectedFile(args.getInt(StringLookup.lastIndexOf(25, "")), args.getString(StringLookup.lastIndexOf(84, "")), args.getString(StringTable.valueOf("", 315)));
  }
  
  /**
   * Pressing the neutral button on the current progress dialog dismisses it. A neutral press on
   * any other dialog is ignored.
   */
  @Override
  public void onNeutralClick(String tag, Bundle args)
  {
    try
    {
      if ((this.progressDialog != null) && (tag.equals(this.progressDialog.getTag()))) {
        dismissProgress();
      }
    }
    catch (MailAuthException e) {}
  }
  
  /**
   * Code 10000 means open the file, and the open's own result (10000 or 10002) is then reported.
   * Any other code is reported as it is.
   */
  private final void handleSelectedFile(int resultCode, String path, String mimeType)
  {
    showErrorMessage(resultCode == 10000 ? openAttachment(path, mimeType) : resultCode);
  }
  
  /**
   * 10000 shows nothing. 11008, 11026 and 11095 show fixed toasts. 11042 shows dialog 10498 while
   * resumed and the interruption toast otherwise. Every other code, 10002 included, shows the
   * interruption toast.
   */
  private final void showErrorMessage(int resultCode)
  {
    try
    {
      switch (resultCode)
      {
      case 10000: 
        break;
      case 11008: 
        ToastUtil.showResource(R.string.alert_sd_removed_err_message, 0);
        break;
      case 11026: 
        ToastUtil.showResource(R.string.toast_sdcard_storage_full, 0);
        break;
      case 11042: 
        if (this.resumed)
        {
          DialogManager.show(this, 10498);
          break;
        }
        ToastUtil.showResource(R.string.toast_mail_editing_interrupted, 0);
        break;
      case 11095: 
        ToastUtil.showResource(R.string.mail_edit_mail_not_found_application, 0);
        break;
      default: 
        ToastUtil.showResource(R.string.toast_mail_editing_interrupted, 0);
        break;
      }
    }
    catch (MailAuthException e) {}
  }
  
  private final int openAttachment(String path, String mimeType)
  {
    // Needs a path, a MIME type and no launch already pending. The viewer starts for request 7,
    // and only afterwards is the file marked with state 2 and a dated entry recorded. A failure in
    // that bookkeeping is logged without undoing the launch.
    if ((path != null) && (mimeType != null) && (!this.activityLaunched)) {
      try
      {
        startActivityForResult(AttachmentHelper.buildViewIntent(Uri.fromFile(new File(path)), mimeType), 7);
        try
        {
          AttachmentHelper.putState(path, 2);
          new ConnectionMonitor().addDatedEntry(mimeType, Calendar.getInstance());
        }
        catch (Exception e)
        {
          this.logger.warn(StringTable.valueOf("", -43) + e, e);
        }
        this.activityLaunched = true;
        return 10000;
      }
      catch (ActivityNotFoundException e)
      {
        // When no viewer exists, the file's state is applied here. The path is then also cancelled
        // below, because the method falls through to the failure path.
        this.logger.warn(StringLookup.lastIndexOf(5, "") + e, e);
        AttachmentHelper.applyState(path);
      }
      catch (Exception e)
      {
        this.logger.warn(StringLookup.lastIndexOf(4, "") + e, e);
      }
    }
    // Every failure path ends here: the file's state is cancelled, the next request-7 result is
    // skipped, and 10002 is returned. For example, a null mimeType skips the launch and returns
    // 10002.
    if (path != null) {
      AttachmentHelper.cancelState(path);
    }
    this.deliverViewResult = false;
    return 10002;
  }
  
  /**
   * Returns null while paused, because onPause drops the manager and onResume creates a new one.
   */
  @Override
  public MailboxManager getFolderLoader()
  {
    return this.mailboxManager;
  }
  
  /**
   * The viewer type argument is ignored; the same per-resume manager is returned.
   */
  @Override
  public MailboxManager getFolderLoaderFor(int viewerType)
  {
    return this.mailboxManager;
  }
  
  private final void openPreviewPanel(boolean converted, Integer index)
  {
    // Does nothing while another launch is pending or before the fragment has an editor. The index
    // and converted flag are added only when the editor has addresses, and index must then be
    // non-null because it is unboxed.
    if ((!this.activityLaunched) && (this.editFragment != null) && (this.editFragment.editor != null))
    {
      Intent intent = new Intent(this, PreviewActivity.class);
      intent.setAction(StringLookup.lastIndexOf(31, ""));
      if (this.editFragment.editor.getAddresses() != null)
      {
        intent.putExtra(StringTable.valueOf("", 4), index.intValue());
        intent.putExtra(StringTable.valueOf("", 6), converted);
      }
      intent.putExtra(StringTable.valueOf("", 1755), getContainViewerType());
      startActivityForResult(intent, 12);
      this.activityLaunched = true;
    }
  }
  
  /**
   * True only while the fragment is saving or sending. updateActionBarVisibility relies on it to
   * keep the action bar shown in that case.
   */
  private final boolean isEditingSpecialMode()
  {
    boolean inProgress = false;
    try
    {
      if (this.editFragment != null) {
        switch (this.editFragment.getEditState())
        {
        case SAVING: 
        case SENDING: 
          inProgress = true;
          break;
        default: 
          break;
        }
      }
    }
    catch (MailAuthException e) {}
    return inProgress;
  }
  
  /**
   * Classifies the fragment's attachment path: UNAVAILABLE gives 11008, FULL gives 11026, and any
   * other kind gives 10000. handleFragmentRequest case 10 proceeds only on 10000.
   */
  public int resolveStorageErrorCode()
  {
    int code = 0;
    try
    {
      FileTypes.Kind kind = FileTypes.classify(new AttachmentSourceAdapter(this.editFragment).getPath());
      code = kind == FileTypes.Kind.UNAVAILABLE ? 11008 : kind == FileTypes.Kind.FULL ? 11026 : 10000;
    }
    catch (MailAuthException e) {}
    return code;
  }
  
  /**
   * Immutable holder for one onActivityResult call, kept until onResume passes it to
   * dispatchPendingResult.
   */
  private static class PendingResult
  {
    public final int requestCode;
    public final int resultCode;
    public final Intent resultData;
    
    public PendingResult(int requestCode, int resultCode, Intent resultData)
    {
      this.requestCode = requestCode;
      this.resultCode = resultCode;
      this.resultData = resultData;
    }
  }
}
