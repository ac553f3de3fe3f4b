/*
 * Shows a completion screen that renders an app's attachments as a generated HTML page in a
 * WebView, and then forwards the launch extras to an allowed activity. The attachments come from a
 * parcelable list in the intent or, failing that, from MailPartStore by mail id. An AsyncTask
 * groups the file attachments by folder key, builds the markup with HtmlBuilder, and publishes it
 * to the UI thread through onProgressUpdate. handleIntent must run before the three theming calls,
 * because it sets colorScheme, which they read. A new intent cancels the running task, clears the
 * page and repeats the load and the theming.
 */
package jp.co.ixvano.carriermail;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Base64OutputStream;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public class DecomeCompleteActivity
extends Activity
implements LifecycleListener
{

  public static final String PLACEHOLDER_A = "";

  public static final String PLACEHOLDER_B = "";

  private static final String PLACEHOLDER_C = "";

  public static final String PLACEHOLDER_D = "";

  public static final String PLACEHOLDER_E = "";

  public static final String PLACEHOLDER_F = "";

  public static final String PLACEHOLDER_G = "";

  public static final String PLACEHOLDER_H = "";

  public static final String PLACEHOLDER_I = "";

  public static final String PLACEHOLDER_J = "";

  public static final String PLACEHOLDER_K = "";

  private static final boolean DEBUG_ENABLED = false;

  /**
   * The latest load task. It is replaced on each handleIntent, so onNewIntent and onDestroy can
   * cancel it before it publishes a stale page.
   */
  private FileLoadTask<?> currentTask;

  private static final DcmPrettyLog log = LogFactory.getLogger(StringDecoder.valueOf("", 6));

  private Context context = this;

  private WebView webView;

  /**
   * Starts true and is set false once the filtered-images toast has shown. It is saved in instance
   * state so a recreated activity does not show the toast again.
   */
  private boolean showFilterToast = true;

  /**
   * Read from the intent in handleIntent, defaulting to 0. The theming methods read it, and it is
   * forwarded to the target activity.
   */
  private int colorScheme;

  /**
   * launchTargetAndFinish starts a target only when its class name is one of these three.
   */
  private static final String[] TRUSTED_ACTIVITY_NAMES =
    new String[] {
      MailDetailActivity.class.getName(),
      TrustedActivityTwo.class.getName(),
      SearchListActivity.class.getName(),
    };

  private final SortedMap<String, List<Attachment>> groupedFiles = new TreeMap<String, List<Attachment>>();

  /**
   * These static accessors take the activity, so the inner task and page classes can reach its
   * private state.
   */
  public static SortedMap<String, List<Attachment>> getGroupedFiles(final DecomeCompleteActivity activity)
  {
    return activity.groupedFiles;
  }

  public static boolean isShowFilterToast(final DecomeCompleteActivity activity)
  {
	  return activity.showFilterToast;
  }

  public int getColorScheme()
  {
    return colorScheme;
  }

  public static DcmPrettyLog getLog()
  {
    return log;
  }

  public static WebView getWebView(final DecomeCompleteActivity activity)
  {
    return activity.webView;
  }

  /**
   * Returns the value just assigned, not the previous one.
   */
  public static boolean setShowFilterToast(final DecomeCompleteActivity activity, final boolean val)
  {
	  return activity.showFilterToast = val;
  }

  public static void onCompleteClicked(final DecomeCompleteActivity activity)
  {
    activity.launchTargetAndFinish();
  }

  // Checks the stored target class against the allowed activities.
  private final boolean isTrustedTarget(final String packageName)
  {
    // When targetClassName is null, no equals call matches, so the result stays false.
    boolean result = false;
    for (String name: TRUSTED_ACTIVITY_NAMES) {
      if (name.equals(targetClassName)) {
        result = true;
        break;
      }
    }
    return result;
  }

  private final void launchTargetAndFinish()
  {
    // When the target is not allowed, nothing starts, but the activity still finishes below.
    if (isTrustedTarget(targetClassName)) {
      final Intent intent = new Intent(TextDecoder.lastIndexOf(-60, ""));
      // Sets an explicit component, so only the named class in this app receives the intent.
      intent.setClassName(context, targetClassName);
      // Passes back the values read in onCreate. onNewIntent does not refresh them, so they keep
      // the first intent's values.
      intent.putExtra(StringDecoder.valueOf("", 76), requestId);
      intent.putExtra(TextDecoder.lastIndexOf(6, ""), accountName);
      intent.putExtra(TextDecoder.lastIndexOf(429, ""), pageIndex);
      intent.putExtra(TextDecoder.lastIndexOf(4, ""), totalPages);
      intent.putExtra(TextDecoder.lastIndexOf(58, ""), selectedCount);
      intent.putStringArrayListExtra(TextDecoder.lastIndexOf(3009, ""), fileNames);
    	// setFlags replaces any earlier flags. With SINGLE_TOP, a target already on top of the
    	// task gets onNewIntent instead of a new instance.
    	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
      intent.putExtra(TextDecoder.lastIndexOf(20, ""), getColorScheme());
      startActivity(intent);
    }
    // Finishes whether or not a target was started.
    finish();
  }

  /**
   * These fields are copied from the launching intent in onCreate and forwarded unchanged when the
   * target starts.
   */
  private String requestId;

  private String accountName;

  private int pageIndex;

  private int totalPages;

  private int selectedCount;

  private ArrayList<String> fileNames;

  private String targetClassName;

  @Override
  public void onCreate(final Bundle savedInstanceState)
  {
    log.printMethodEnter(TextDecoder.lastIndexOf(1711, ""));
    super.onCreate(savedInstanceState);
    // The theme is set before setContentView so the layout inflates with it.
    setTheme(R.style.MyTheme);
    setContentView(R.layout.decome_complete_activity);
    final ActionBar actionBar = getActionBar();
    if (actionBar != null) {
      // The custom action bar view is inflated without a parent. onStart2 later finds its title
      // view again through getCustomView.
      final View actionBarView = getLayoutInflater().inflate(
        R.layout.actionbar_layout, null);
      actionBar.setCustomView(actionBarView);
      actionBar.setDisplayShowCustomEnabled(true);
      final TextView actionBarTitle = (TextView) actionBarView
        .findViewById(R.id.actionbarTitle);
      actionBarTitle.setText(R.string.decome_complete_actionbar_title);
    }
    final Intent intent = getIntent();
    requestId = intent.getStringExtra(StringDecoder.valueOf("", 192));
    accountName = intent.getStringExtra(TextDecoder.lastIndexOf(5, ""));
    // When an extra is absent, pageIndex defaults to 1, and totalPages and selectedCount default
    // to -1.
    pageIndex = intent.getIntExtra(StringDecoder.valueOf("", 30), 1);
    totalPages = intent.getIntExtra(TextDecoder.lastIndexOf(107, ""), -1);
    selectedCount = intent.getIntExtra(StringDecoder.valueOf("", 74), -1);
    fileNames = intent.getStringArrayListExtra(TextDecoder.lastIndexOf(6, ""));
    targetClassName = intent.getStringExtra(TextDecoder.lastIndexOf(31, ""));
    final Button nextBtn = (Button) findViewById(R.id.decome_complete_button);
    final View.OnClickListener l = new View.OnClickListener()
    {
      @Override
      public void onClick(final View view)
      {
        try {
          onCompleteClicked(DecomeCompleteActivity.this);
        } catch (AuthException4 e) {
        }
      }
    };
    nextBtn.setOnClickListener(l);
    webView = (WebView) findViewById(R.id.decome_complete_view);
    webView.getSettings().setJavaScriptEnabled(true);
    // On first launch showFilterToast keeps true. It is restored only when the activity is
    // recreated.
    if (savedInstanceState != null) {
	    showFilterToast = savedInstanceState.getBoolean(StringDecoder.valueOf("", 1645));
    }
    // This must precede the theming calls, because handleIntent sets colorScheme from the intent.
    handleIntent(getIntent());
    onStart2();
    onPause2();
    onStop2();
    log.printMethodExit(StringDecoder.valueOf("", 475));
  }

  @Override
  public void onNewIntent(final Intent intent)
  {
    log.printMethodEnter(TextDecoder.lastIndexOf(-93, ""));
    super.onNewIntent(intent);
    // setIntent must come before handleIntent, which reads the mail id through getIntent().
    setIntent(intent);
    if (currentTask != null)
    {
      // After cancel, AsyncTask ignores later publishProgress calls, so the old load cannot
      // overwrite the new page.
      currentTask.cancel(true);
    }
    final ActionBar ab = getActionBar();
    if (ab != null) {
    	// The action bar stays hidden while the page is cleared, reloaded and rethemed, and is
    	// shown again at the end.
    	ab.hide();
    }
    webView.clearView();
    groupedFiles.clear();
    handleIntent(intent);
    onStart2();
    onPause2();
    onStop2();
    if (ab != null) {
    	ab.show();
    }
    log.printMethodExit(StringDecoder.valueOf("", 27));
  }

  private final void handleIntent(final Intent intent)
  {
    // A parcelable attachment list takes precedence. The mail id is used only when that list is
    // absent.
    final List<Attachment> attachments = intent.getParcelableArrayListExtra(TextDecoder.lastIndexOf(357, ""));
    final String mailId = getIntent().getStringExtra(TextDecoder.lastIndexOf(105, ""));
    if (attachments != null)
    {
      final Attachment[] params = new Attachment[attachments.size()];
      attachments.toArray(params);
      currentTask = new LoadFilesTask();
      ((LoadFilesTask)currentTask).executeOnExecutor(
        AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
    else if (mailId != null) {
      currentTask = new LoadFilesByPathTask();
      ((LoadFilesByPathTask)currentTask).executeOnExecutor(
        AsyncTask.THREAD_POOL_EXECUTOR,  new String[] { mailId });
      
    }
    else
    {
      // With neither source the screen has nothing to show, so it logs and finishes. colorScheme
      // is still read below.
      log.error(TextDecoder.lastIndexOf(235, ""));
      finish();
    }
    colorScheme = intent.getIntExtra(StringDecoder.valueOf("", 3), 0);
  }

  @Override
  public void onDestroy()
  {
    log.printMethodEnter(TextDecoder.lastIndexOf(5, ""));
    super.onDestroy();
    // The task is cancelled before the WebView is torn down. A page already posted is skipped
    // because loadInWebView checks for a null WebView.
    if (currentTask != null) {
      currentTask.cancel(true);
    }
    webView.stopLoading();
    webView.setWebViewClient(null);
    webView.setWebChromeClient(null);
    webView.destroy();
    webView = null;
    log.printMethodExit(TextDecoder.lastIndexOf(855, ""));
  }

  @Override
  public void onPause()
  {
	try {
	    log.printMethodEnter(TextDecoder.lastIndexOf(55, ""));
	    super.onPause();
	    // pauseTimers pauses JavaScript timers for every WebView in the process. onResume restarts
	    // them.
	    webView.pauseTimers();
	    log.printMethodExit(TextDecoder.lastIndexOf(225, ""));
	} catch (AuthException4 e) {
	}
  }

  @Override
  public boolean onKeyUp(final int keyCode, final KeyEvent event)
  {
	boolean result = false;
	try {
	    switch (keyCode)
	    {
	      // 82 is the menu key, which only shows a not-supported toast. 4 is the back key, which
	      // acts like the complete button.
	      case 82:
	        ToastUtil.showResource(R.string.menukey_notsupported, Toast.LENGTH_SHORT);
	        break;
	      case 4:
	        launchTargetAndFinish();
	        break;
	      default:
	        break;
	    }
	    // super.onKeyUp still runs for every key, including the ones handled above.
	    result = super.onKeyUp(keyCode, event);
	} catch (AuthException4 e) {
	}
    return result;
  }

  @Override
  public void onResume()
  {
    try {
		log.printMethodEnter(TextDecoder.lastIndexOf(6, ""));
	    super.onResume();
	    webView.resumeTimers();
	    log.printMethodExit(TextDecoder.lastIndexOf(429, ""));
	} catch (AuthException4 e) {
	}
  }

  @Override
  public void onRestart()
  {
	try {
	    log.printMethodEnter(StringDecoder.valueOf("", -32));
	    super.onRestart();
	    log.printMethodExit(StringDecoder.valueOf("", -26));
	} catch (AuthException4 e) {
	}
  }

  @Override
  public void onSaveInstanceState(final Bundle outState)
  {
	try {
	    super.onSaveInstanceState(outState);
	    outState.putBoolean(StringDecoder.valueOf("", -15), showFilterToast);
	} catch (AuthException4 e) {
	}
  }

  @Override
  public void onRestoreInstanceState(final Bundle savedInstanceState)
  {
	try {
	    // Nothing extra is restored here, because onCreate already reads showFilterToast from the
	    // saved bundle.
	    super.onRestoreInstanceState(savedInstanceState);
	} catch (AuthException4 e) {
	}
  }

  @Override
  public void onStart()
  {
	try {
	    log.printMethodEnter(TextDecoder.lastIndexOf(297, ""));
	    super.onStart();
	    log.printMethodExit(TextDecoder.lastIndexOf(28, ""));
	} catch (AuthException4 e) {
	}
  }

  @Override
  public void onStop()
  {
	try {
	    log.printMethodEnter(TextDecoder.lastIndexOf(5, ""));
	    super.onStop();
	    log.printMethodExit(TextDecoder.lastIndexOf(3, ""));
	} catch (AuthException4 e) {
	}
  }

  @Override
  public void onStart2()
  {
	    // Applies the scheme's action bar background, title colour and a title shadow with radius
	    // 1 and offset (0, 2). It relies on the custom view set in onCreate.
	    final ActionBar ab = getActionBar();
	    if (ab != null) {
	    	ab.setBackgroundDrawable(ThemeHelper.loadDrawable(ThemeResources.ThemeColors.ACTION_BAR_BG, getColorScheme()));
		    final TextView titleText = (TextView) ab.getCustomView().findViewById(R.id.actionbarTitle);
		    titleText.setTextColor(ThemeHelper.loadColor(RecordEntry.ThemeColors.ACTIONBAR_TITLE_TEXT, getColorScheme()));
		    titleText.setShadowLayer(1, 0, 2, ThemeHelper.loadColor(RecordEntry.ThemeColors.ACTIONBAR_TITLE_SHADOW, getColorScheme()));
	    }
  }

  @Override
  public void onStop2()
  {
	try {
	    // The pressed state is added first. The empty state set matches every state, so adding it
	    // first would shadow the pressed entry.
	    final StateListDrawable stateListDrawableBt = new StateListDrawable();
	    stateListDrawableBt.addState(new int[] {android.R.attr.state_pressed},
	            ThemeHelper.loadDrawable(ThemeResources.ThemeColors.BUTTON_PRESSED_BG, getColorScheme()));
	    stateListDrawableBt.addState(new int[] {},
	            ThemeHelper.loadDrawable(ThemeResources.ThemeColors.BUTTON_BG, getColorScheme()));
	    final Button submitB = (Button) findViewById(R.id.decome_complete_button);
	    submitB.setBackgroundDrawable(stateListDrawableBt);
	    // Padding is zeroed after setting the background, since a background drawable can impose
	    // its own padding.
	    submitB.setPadding(0, 0, 0, 0);
	} catch (AuthException4 e) {
	}
  }

  @Override
  public void onPause2()
  {
	  try {
  		// Applies the scheme's colours to the window background, the title text and the button
  		// text.
  		PaintDrawable drawable = new PaintDrawable(ThemeHelper.loadColor(RecordEntry.ThemeColors.WINDOW_BG, getColorScheme()));
  		getWindow().setBackgroundDrawable(drawable);
  		final TextView titleText = (TextView) findViewById(R.id.decome_complete_title_text);
  		titleText.setTextColor(ThemeHelper.loadColor(ThemeResources.ThemeColors.TITLE_TEXT, getColorScheme()));
  		final Button submitB = (Button) findViewById(R.id.decome_complete_button);
  		submitB.setTextColor(ThemeHelper.loadColor(ThemeResources.ThemeColors.BUTTON_TEXT, getColorScheme()));
	  } catch (AuthException4 e) {
	  }
  }

  /**
   * Base load task that publishes a PageContent as progress. Its Long result is 0 on success, -1
   * for empty input, and null when an AuthException4 is caught.
   */
  private abstract class FileLoadTask<Params>
    extends AsyncTask<Params, PageContent, Long>
  {

    private final void publishPage(final String path, final HtmlBuilder builder)
    {
      if (path != null && builder != null)
      {
        try {
          // publishProgress hands the page to the UI thread, where onProgressUpdate renders it.
          publishProgress(new PageContent(path, builder));
        } catch (AuthException4 e) {
        }
      }
    }

    /**
     * Runs on the worker thread in two passes. The first groups FileAttachment entries by folder
     * key. The second writes one titled section per group into a single HTML page.
     */
    public Long buildAndPublish(final Attachment[] files)
    {
      Long result = null;
      try {
        Uri pageRoot = null;
        boolean hasOtherFiles = false;
        final SortedMap<String, List<Attachment>> groups = new TreeMap<String, List<Attachment>>();
        for (int i = 0 ; i < files.length; i++)
        {
          // Only FileAttachment entries are grouped. Any other type just marks hasOtherFiles for
          // the toast.
          if (files[i] instanceof FileAttachment) {
            final FileAttachment f = (FileAttachment)files[i];
            final Uri uri = f.getUri();
            if (pageRoot == null) {
              pageRoot = trimUri(uri, 2);
              if (pageRoot == null) {
                // If the first URI is null or has fewer than two segments, the loop stops before
                // grouping anything, so the page below is built empty.
                break;
              }
              getLog().debug(StringDecoder.valueOf("", 3) + pageRoot);
            }
            String fileKey = f.getLabel();
            // A null label is replaced by PLACEHOLDER_C before the folder key is derived. Files
            // whose key comes back null are left out.
            if (fileKey == null) {
              fileKey = PLACEHOLDER_C;
            }
            fileKey = FileNameUtil2.getFolderKey(fileKey);
            if (fileKey != null) {
              List<Attachment> attachments =
                groups.get(fileKey);
              // Each key's list is created on first use. The TreeMap keeps the groups in key
              // order, so the sections appear sorted.
              if (attachments == null) {
                attachments = new ArrayList<Attachment>();
                groups.put(fileKey, attachments);
              }
              attachments.add(files[i]);
            }
          } else {
            getLog().debug(TextDecoder.lastIndexOf(-1, "") + files[i].getType() + PLACEHOLDER_C);
            hasOtherFiles = true;
          }
        }
        // Build order: header, then per group a title, its items and a separator, then the footer.
        final HtmlBuilder b = new HtmlBuilder();
        HtmlBuilder.clearBuilder(b);
        for (final Map.Entry<String, List<Attachment>> group
          : groups.entrySet())
        {
          final String fileKey = group.getKey();
          final List<Attachment> attachments = group.getValue();
          HtmlBuilder.appendGroup(b, fileKey);
          for (int i = 0; i < attachments.size(); i++)
          {
            HtmlBuilder.appendItem(b, pageRoot, attachments.get(i));
          }
          HtmlBuilder.endGroup(b);
        }
        HtmlBuilder.endDocument(b);
        // The base URL is the root followed by PLACEHOLDER_C. Relative entry paths written by
        // appendEntry resolve against it.
        publishPage(pageRoot + PLACEHOLDER_C, b);
        // The toast shows at most once per activity because the flag is cleared right after.
        if (isShowFilterToast(DecomeCompleteActivity.this) && hasOtherFiles) {
          ToastUtil.showResource(
            R.string.decome_complete_toast_other_images_filtered,
            Toast.LENGTH_LONG);
          setShowFilterToast(DecomeCompleteActivity.this, false);
        }
        return 0L;
      } catch (AuthException4 e) {
      }
      return result;
    }

    // Drops the last count path segments; null if the path is shorter than count.
    private final Uri trimUri(final Uri uri, final int count)
    {
      Uri result = null;
      if (uri == null) {
        return null;
      }
      try {
        final String scheme = uri.getScheme();
        final String authority = uri.getAuthority();
        final List<String> path = uri.getPathSegments();
        // Trace: with 4 segments and count 2, maxLen is 2 and the first two segments are kept.
        // With exactly count segments, only the scheme and authority remain.
        final int maxLen = path.size() - count;
        if (path.size() < count) {
          result = null;
        } else {
          final Uri.Builder ub = new Uri.Builder();
          ub.scheme(scheme);
          ub.authority(authority);
          for (int i = 0; i < maxLen; i++) {
            ub.appendPath(path.get(i));
          }
          result = ub.build();
        }
      } catch (AuthException4 e) {
      }
      return result;
    }

    @Override
    public void onProgressUpdate(final PageContent[] result)
    {
      try {
	      // Runs on the UI thread, so touching the WebView here is allowed.
	      renderPage(result);
      } catch (AuthException4 e) {
      }
    }

    public void renderPage(final PageContent... result) {
      if (result != null && result.length > 0) {
        // Each publishPage call sends one PageContent, so only the first element is used.
        result[0].loadInWebView();
      }

    }

    @Override
    public void onPostExecute(final Long result)
    {
      try {
	      onResult(result);
      } catch (AuthException4 e) {
      }
    }

    /**
     * A hook for the final result. It does nothing here.
     */
    public void onResult(final Long result) {
    }
  }

  /**
   * Pairs the base URL with the built HTML, so the UI thread can load both together.
   */
  private class PageContent
  {
    public final String baseUrl;
    public final HtmlBuilder html;
    public PageContent(final String baseUrl, final HtmlBuilder html)
    {
      this.baseUrl = baseUrl;
      this.html = html;
    }
    public final void loadInWebView()
    {
      getLog().debug(
        TextDecoder.lastIndexOf(107, "") + baseUrl + TextDecoder.lastIndexOf(5, "") + HtmlBuilder.getHtml(html));
      // onDestroy nulls the WebView, and a task may still deliver a page after that, so the null
      // check is needed.
      if (getWebView(DecomeCompleteActivity.this) != null) {
        // In loadDataWithBaseURL the third and fourth arguments fill the mime type and encoding
        // parameters, and the history URL is null.
        getWebView(DecomeCompleteActivity.this).loadDataWithBaseURL(baseUrl,
          HtmlBuilder.getHtml(html), HtmlBuilder.getBaseHtml(html),
          HtmlBuilder.getBody(html), null);
      }
    }
  }

  /**
   * Loads the attachments passed straight in through execute.
   */
  private class LoadFilesTask
    extends FileLoadTask<Attachment>
  {
    @Override
    public Long doInBackground(
      final Attachment[] attachment)
    {
      Long result = null;
      try {
	    	result = loadFiles(attachment);
	  } catch (AuthException4 e) {
	  }
      return result;
    }

    public Long loadFiles(final Attachment... attachments)
    {
      getLog().printMethodEnter(StringDecoder.valueOf("", -22));
      // For null or empty input it returns -1 without publishing, so the page stays blank.
      if (attachments != null && attachments.length != 0)
      {
        getLog().printMethodExit(TextDecoder.lastIndexOf(6, ""));
        return buildAndPublish(attachments);
      }
      else
      {
        getLog().printMethodExit(TextDecoder.lastIndexOf(28, ""));
        return -1L;
      }
    }
  }

  /**
   * Loads attachments by looking up the mail id in MailPartStore.
   */
  private class LoadFilesByPathTask
    extends FileLoadTask<String>
  {
    @Override
    public Long doInBackground(final String[] mailId)
    {
      Long result = null;
      try {
	      result = this.loadFilesFromPath(mailId);
      } catch (AuthException4 e) {
      }
      return result;
    }

    public Long loadFilesFromPath(final String... mailIds)
    {
      Long result = null;
	try {
	    DecomeCompleteActivity.this.getLog().printMethodEnter(StringDecoder.valueOf("", -34));
	    if(mailIds == null || mailIds.length == 0)
	    {
	      DecomeCompleteActivity.this.getLog().printMethodExit(StringDecoder.valueOf("", -7));
	      result = -1L;
	    }else{
	        final MailPartStore store = MailPartStore.getInstance(getApplicationContext());
	        // Only the first id is used, with parts fetched for DeliveryKind.DEFAULT_KIND.
	        final List<Attachment> fileList = store.getParts(mailIds[0], DeliveryKind.DEFAULT_KIND);
	        final Attachment[] files = new Attachment[fileList.size()];
	        fileList.toArray(files);
	        DecomeCompleteActivity.this.getLog().printMethodExit(TextDecoder.lastIndexOf(-79, ""));
	        return buildAndPublish(files);
	    }
	} catch (AuthException4 e) {
	}
      return result;
    }
  }

  /**
   * Accumulates page markup in one StringBuilder. The static wrappers are called in the order
   * clearBuilder, then per group appendGroup, appendItem for each file and endGroup, then
   * endDocument. clearBuilder appends the header rather than emptying the buffer; resetBuilder is
   * what empties it.
   */
  private static class HtmlBuilder
  {
    private static final String EMPTY_A = "";

    private static final String EMPTY_B = "";

    private static final String EMPTY_C = "";

    private static final String EMPTY_D = "";

    private static final String EMPTY_E = "";

    private final StringBuilder builder = new StringBuilder();

    private static final boolean DEBUG_FLAG = false;
    private void appendHeader()
    {
      try {
	      builder.append(TextDecoder.lastIndexOf(96, ""));
      } catch (AuthException4 e) {
      }
    }
    private void appendFooter()
    {
      try {
	      builder.append(TextDecoder.lastIndexOf(1, ""));
      } catch (AuthException4 e) {
      }
    }
    private void appendTitle(final String title)
    {
      try {
	      builder.append(
	        String.format(StringDecoder.valueOf("", 35),
	          title == null ? null : TextUtils.htmlEncode(title)));
      } catch (AuthException4 e) {
      }
    }
    private void appendSeparator()
    {
      try {
	      builder.append(StringDecoder.valueOf("", 202));
      } catch (AuthException4 e) {
      }
    }
    /**
     * A file under the root is written as a relative path that the WebView resolves against the
     * base URL. Any other file is inlined as base64 together with its encoded name.
     */
    private void appendEntry(final Uri rootPath, final Attachment attach)
    {
      final String root = rootPath == null ? "" : rootPath.toString();
      final String path = attach.getUri().toString();
      if (path.startsWith(root)) {
        final String realPath = EMPTY_E + path.substring(root.length());
        builder.append(String.format(StringDecoder.valueOf("", -12),
          TextUtils.htmlEncode(realPath)));
      } else {
        final String name = attach.getName();
        final String base64 = readFileAsBase64(attach);
        if (base64 != null) {
          builder.append(String.format(TextDecoder.lastIndexOf(17, ""),
            StringDecoder.valueOf("", -7) + (name == null ? EMPTY_A : TextUtils.htmlEncode(name))
              + StringDecoder.valueOf("", 79) + base64));
        } else {
          // When the file cannot be read, the entry is written with EMPTY_A instead of data.
          builder.append(String.format(TextDecoder.lastIndexOf(3, ""), EMPTY_A));
        }
      }
    }
    private void resetBuilder()
    {
      try {
	      builder.delete(0, builder.length());
      } catch (AuthException4 e) {
      }
    }

    public static String getHtml(final HtmlBuilder builder)
    {
      return builder.toHtmlString();
    }
    private final String toHtmlString()
    {
      String html = null;
      try {
	      html = builder.toString();
      } catch (AuthException4 e) {
      }
      return html;
    }

    public static String getBaseHtml(final HtmlBuilder builder)
    {
      return builder.getBaseUrlText();
    }
    private final String getBaseUrlText()
    {
      return TextDecoder.lastIndexOf(41, "");
    }

    public static String getBody(final HtmlBuilder builder)
    {
      return builder.getMimeType();
    }
    private final String getMimeType()
    {
      return StringDecoder.valueOf("", 3);
    }

    public static void clearBuilder(final HtmlBuilder builder)
    {
      builder.appendHeader();
    }

    public static void endGroup(final HtmlBuilder builder)
    {
      builder.appendSeparator();
    }

    public static void endDocument(final HtmlBuilder builder)
    {
      builder.appendFooter();
    }

    public HtmlBuilder()
    {
    }
    public static void appendGroup(final HtmlBuilder builder,
      final String fileKey)
    {
    	try {
	    		builder.appendTitle(fileKey);
	    } catch (AuthException4 e) {
	    } 
    }
    
    public static void appendItem(final HtmlBuilder builder, final Uri pageRoot,
      final Attachment attachment) {
    	try {
	    	builder.appendEntry(pageRoot, attachment);
	    } catch (AuthException4 e) {
	    } 
	    
    }


    /**
     * Encodes the whole file with NO_WRAP, so the base64 contains no line breaks. On an
     * IOException it returns null, though the finally block still closes both streams first.
     */
    private final String readFileAsBase64(final Attachment attach)
    {
      final ByteArrayOutputStream baos = new ByteArrayOutputStream();
      final Base64OutputStream os = new Base64OutputStream(baos,
        Base64.NO_WRAP);
      final byte[] buffer = new byte[1024];
      int len;
      FileInputStream reader = null;
      try
      {
        // The URI's path is opened as a local file, so this only works for URIs that point at the
        // file system.
        reader = new FileInputStream(attach.getUri().getPath());
        while ((len = reader.read(buffer)) != -1)
        {
          os.write(buffer, 0, len);
        }
      }
      catch (final IOException e)
      {
        getLog().debug(StringDecoder.valueOf("", 1755), e);
        return null;
      }
      finally
      {
        try
        {
          if (reader != null)
          {
            reader.close();
          }
          os.close();
        }
        catch (final IOException e)
        {
          getLog().debug(StringDecoder.valueOf("", 171), e);
        }
      }
      // Read only after closing, so the encoder has flushed its final bytes.
      return new String(baos.toByteArray());
    }
  }
}
