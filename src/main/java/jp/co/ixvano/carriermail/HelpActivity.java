/*
 * Hosts the help screen. launch starts it with an action and the caller's viewer type as an int
 * extra. onCreate reads an int extra as the viewer type, defaulting to 0, and throws when the
 * intent's action is missing or differs from the expected string; it then builds a custom action
 * bar title and finds the help fragment. Action bar and window colours come from ThemeHelper keyed
 * by the viewer type, applied in onStart2 and onStop2, which onCreate calls directly. On resume,
 * CarrierStatus decides whether to open a status screen, and results keep arriving until pause;
 * once that returns true, saveBlocked stays set and stops both further checks and state saving.
 */
package jp.co.ixvano.carriermail;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import jp.co.ixvano.carriermail.activity.HelpFragment;
import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public class HelpActivity extends Activity implements LifecycleListener, ConnectionMonitor.ViewerTypeProvider {

   private static final boolean 	debugEnabled 		= false;

   private final DcmPrettyLog log = LogFactory.getLogger(StringDecoder.lastIndexOf(15, ""));
   /**
    * Keys every theme lookup and is reported to other components through getContainViewerType.
    */
   private int containerViewerType;
   /**
    * Found by id in onCreate; onKeyUp calls it for back-key handling, so the layout must contain
    * the help_fragment.
    */
   private HelpFragment helpFragment = null;

   /**
    * Becomes true once CarrierStatus.openStatusActivity returns true and is never set back within
    * this class; while true, status checks are skipped and no instance state is saved.
    */
   private boolean saveBlocked = false;
   /**
    * Stays null if the factory throws ActivitySafeException, which is why onResume and onPause
    * null-check it.
    */
   private Application.ActivityLifecycleCallbacks lifecycleCallbacks;

   /**
    * Delivers results between onResume and onPause; each result can open the status screen in the
    * same way as the query made on resume.
    */
   private  ErrorCodes stateTracker = new  ErrorCodes();
      
   /**
    * Static accessors let the anonymous result listener in onResume read and write the flag of the
    * outer instance.
    */
   public static boolean isSaveBlocked(HelpActivity activity) {
       return activity.saveBlocked;
   }

   public static boolean setSaveBlocked(HelpActivity activity, boolean val) {
    try {
        activity.saveBlocked = val;
    } catch (ActivitySafeException e) {
        val = false;
    }
       return val;
   }

   @Override
   public int getContainViewerType() {
       return containerViewerType;
   }
   
   public void initLifecycleCallbacks() {
    try {
        lifecycleCallbacks = ActivityLifecycleCallbacksFactory.create();
    } catch (ActivitySafeException e) {
    }
     }
     
   /**
    * A caller that is not a ViewerTypeProvider sends viewer type 0; if no activity matches the
    * intent, the exception is swallowed and nothing starts.
    */
   public static void launch(Activity callerActivity) {
       int containerViewerType = 0;
       if (callerActivity instanceof ConnectionMonitor.ViewerTypeProvider) {
           containerViewerType = ((ConnectionMonitor.ViewerTypeProvider) callerActivity)
                   .getContainViewerType();
       }

       Intent launchIntent = new Intent(callerActivity, HelpActivity.class);
       launchIntent.setAction( StringResolver.valueOf("",3));
       launchIntent.putExtra( StringResolver.valueOf("",28), containerViewerType);
       
       try {
           callerActivity.startActivity(launchIntent);
       } catch (ActivityNotFoundException e) {
           // ignore
       }
   }

   /**
    * The viewer type and lifecycle callbacks are set before super.onCreate. The
    * IllegalArgumentException thrown by the action checks is not an ActivitySafeException, so it
    * escapes the catch at the end and propagates out of onCreate.
    */
   @Override  public void onCreate(Bundle savedInstanceState)  {
     try { log.printMethodLifeCycle(StringResolver.valueOf("",-4));
       
       containerViewerType = getIntent().getIntExtra(StringDecoder.lastIndexOf(25, ""), 0);
       
       initLifecycleCallbacks();
       
     super.onCreate(savedInstanceState);
       
       setContentView(R.layout.help_activity);
         
       String action = getIntent().getAction();
       if(action == null){
            log.error(StringDecoder.lastIndexOf(95, ""));
           throw new IllegalArgumentException();
       }

       if(!StringResolver.valueOf("",105).equals(action)){
            log.error(StringDecoder.lastIndexOf(1323, ""));
           throw new IllegalArgumentException();
       }
             
               final String title = getString(R.string.help_title);
       LayoutInflater li = getLayoutInflater();
       View ll_title = li.inflate(R.layout.actionbar_layout, null);
       TextView tv_title = (TextView) ll_title.findViewById(R.id.actionbarTitle);
       tv_title.setText(title);
       ActionBar actionBar = getActionBar();
       actionBar.setDisplayShowCustomEnabled(true);
       // onStart2 reads this custom view back through getCustomView, so it has to be set before
       // onStart2 is called below.
       actionBar.setCustomView(ll_title);
       
       helpFragment = (HelpFragment)getFragmentManager().findFragmentById(R.id.help_fragment);
       
       // Called directly, in this order, to apply the themed action bar and window background once
       // the layout and title view exist.
       onStart2();
       onPause2();
       onStop2();
       setTheme(RecordEntry.ThemeColors.getThemeStyle());

       invalidateOptionsMenu();
    } catch (ActivitySafeException e) {
    }
   }

   /**
    * Lifecycle callbacks and the status query run first; the listener registered afterwards stops
    * acting after any result that sets saveBlocked.
    */
   @Override  public void onResume()  {
    log.printMethodLifeCycle(StringResolver.valueOf("",5));
    
    if (lifecycleCallbacks != null) {
        lifecycleCallbacks.onActivityResumed(this);
    }
    super.onResume();

    if (!saveBlocked) {
        saveBlocked = CarrierStatus.openStatusActivity(this, CarrierStatus.queryStatus(this));
    } 
    
    stateTracker.startListening(new ErrorCodes.ResultListener() {
      
          @Override  public void onResult(ResultType result)  {
        if (!isSaveBlocked(HelpActivity.this)) setSaveBlocked(HelpActivity.this, CarrierStatus.openStatusActivity(HelpActivity.this, result));
      }      
    }); 
   }

   /**
    * Stops the listener registered in onResume, so no results are handled while the activity is
    * paused.
    */
   @Override  public void onPause()  {
    log.printMethodLifeCycle(StringResolver.valueOf("",-19));
    
    if (lifecycleCallbacks != null) {
        lifecycleCallbacks.onActivityPaused(this);
    }
    super.onPause();
    stateTracker.stopListening();

   }
   
   /**
    * While saveBlocked is set, super is skipped, so no view or fragment state is written into
    * outState.
    */
   @Override  public void onSaveInstanceState(Bundle outState)  {
    if (!saveBlocked) super.onSaveInstanceState(outState);
   }

   @Override  public boolean onCreateOptionsMenu(Menu menu)  {
       return true;
   }

    /**
     * Back goes to the help fragment first and is consumed if the fragment handles it; otherwise
     * it falls through to super. The menu key shows a not-supported toast and still passes the
     * event to super.
     */
    @Override  public boolean onKeyUp(int keyCode, KeyEvent event)  {
    try {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                 if (helpFragment.handleBackKey()) {
                    return true;
                 }}
                 break;
             case KeyEvent.KEYCODE_MENU:
                 ToastUtil.showResource(R.string.menukey_notsupported, Toast.LENGTH_SHORT);
                 break;
        }
        return super.onKeyUp(keyCode, event);
    } catch (ActivitySafeException e) {
        return false;
    }
   }   

   @Override  public void onConfigurationChanged(Configuration newConfig)  {
    try { super.onConfigurationChanged(newConfig);
    } catch (ActivitySafeException e) {
    }
   }   

    @Override  public void onPause2()  {
   }

    /**
     * Colours the action bar background and title from the theme; the title shadow has radius 1,
     * no horizontal offset and 2 pixels of downward offset.
     */
    @Override  public void onStart2()  {
    try {
        ActionBar actionBar = getActionBar();
        actionBar.setBackgroundDrawable(ThemeHelper.loadDrawable(ThemeResources.ThemeKeys.ACTION_BAR_BACKGROUND,
                containerViewerType));
        
        View ll_title = actionBar.getCustomView();
        TextView tv_title = (TextView) ll_title.findViewById(R.id.actionbarTitle);
        tv_title.setTextColor(ThemeHelper.loadColor(ThemeResources.ThemeKeys.TITLE_TEXT_COLOR,
                getContainViewerType()));
        tv_title.setShadowLayer((float)1.0, 0, 2, ThemeHelper.loadColor(ThemeResources.ThemeKeys.TITLE_SHADOW_COLOR,
                getContainViewerType()));
    } catch (ActivitySafeException e) {
    }
   }

    /**
     * Fills the window background with the themed window colour as a flat PaintDrawable.
     */
    @Override  public void onStop2()  {
    try {
        PaintDrawable bgDrawable= new PaintDrawable(ThemeHelper.loadColor(ThemeResources.ThemeKeys.WINDOW_BACKGROUND,
                containerViewerType));
        getWindow().setBackgroundDrawable(bgDrawable);
    } catch (ActivitySafeException e) {
    }
   }
  }
