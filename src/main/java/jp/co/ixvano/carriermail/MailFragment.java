package jp.co.ixvano.carriermail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public class MailFragment extends BaseMailFragment implements BaseDialogFragment3.DialogCallback {

   private final DcmPrettyLog log = (DcmPrettyLog) LogFactory.getLogger(StringResolver.valueOf("",559));

   @Override  public void onCreate(Bundle savedInstanceState)  {
     try { log.printMethodLifeCycle(StringResolver.valueOf("",-79));
      super.onCreate(savedInstanceState);
    } catch (FragmentSafeException e) {
    }
   }

   @Override  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)  {
     try { log.printMethodLifeCycle(StringDecoder.lastIndexOf(371, ""));
    } catch (FragmentSafeException e) {
    }
       return null;
   }

   @Override  public void onActivityCreated(Bundle savedInstanceState)  {
     try { log.printMethodLifeCycle(StringDecoder.lastIndexOf(1947, ""));
      super.onActivityCreated(savedInstanceState);
      
      DialogLauncher.show(this, 1034); 
    } catch (FragmentSafeException e) {
    }
   }

   @Override  public void onResume()  {
     try { log.printMethodLifeCycle(StringResolver.valueOf("", -106));
      super.onResume();
    } catch (FragmentSafeException e) {
    }
   }

   @Override  public void onPause()  {
     try { log.printMethodLifeCycle(StringDecoder.lastIndexOf(1, ""));
      super.onPause();
    } catch (FragmentSafeException e) {
    }
   }

   @Override  public void setArguments(Bundle bundle)  {
   }

   @Override  public void onSaveInstanceState(Bundle outState)  {
     try { super.onSaveInstanceState(outState);
    } catch (FragmentSafeException e) {
    }
   }

    @Override  public void onPositiveClick(String tag, Bundle data)  {
     try {
        switch (Integer.parseInt(tag)) {
            case   1034:
                     fireCallback();                  
                    break;
        }  
    } catch (NumberFormatException e) {
        log.warn(StringDecoder.lastIndexOf(46, "")+ tag  +"", e); 
    }
   }

    @Override  public void onNegativeClick(String tag, Bundle data)  {
     try {
        switch (Integer.parseInt(tag)) {
            case   1034:
                     fireCallback(); 
                    break;
        }  
    } catch (NumberFormatException e) {
        log.warn(StringDecoder.lastIndexOf(28, "")+ tag  +"", e); 
    }
   }

    @Override  public void onNeutralClick(String tag, Bundle data)  {
   }

    @Override  public void onDismissed(String tag, Bundle data)  {
     try {
        switch (Integer.parseInt(tag)) {
            case   1034:
                     fireCallback();
                    break;
        }  
    } catch (NumberFormatException e) {
        log.warn(StringResolver.valueOf("", 147)+ tag  +"", e); 
    }
   }

    @Override  public void onItemSelected2(String tag, Bundle data)  {
   }

    @Override  public void onCustomAction(String tag, Bundle data)  {
   }
    private static final boolean debugEnabled = false;

    /** What the fragment shows: the list of the mail's attachments, or one of them previewed. */
    public enum Mode {
        LIST, PREVIEW
    }

    /** This fragment previews none of the attachments: it stays on the list. */
    public Mode getState() {
        return Mode.LIST;
    }

    /** Back leaves a preview for the list; with no preview shown, back is the screen's. */
    public boolean isBackAllowed() {
        return getState() == Mode.PREVIEW;
    }

    /** The attachments changed: this fragment lists none (it has no view), so there is nothing to read again. */
    public void refresh() {
    }

    /** A save location chosen for an attachment: this fragment saves none, so there is nothing to do. */
    public void handleResult(int resultCode, android.content.Intent data) {
    }

    /** No save or preview runs in this fragment, so it never holds the screen. */
    public boolean isLocked() {
        return false;
    }
  }
