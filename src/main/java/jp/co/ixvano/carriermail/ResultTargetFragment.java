/*
 * Wraps a BackgroundJob in a DelegatingTask and attaches it under this class's simple name. It
 * records the given fragment as the target with request code 0, and notifyResult later calls
 * complete on that task when it exists.
 */
package jp.co.ixvano.carriermail;

import android.app.Fragment;

public class ResultTargetFragment extends ResultFragment {
   
   private DelegatingTask resultHelper;
   
   public static final String RESULT_KEY = "result";
   
   public ResultTargetFragment(Fragment targetFragment, BackgroundJob job) {
       resultHelper = new DelegatingTask(job);
       this.attachFlowWithKey(ResultTargetFragment.class.getSimpleName(),
               resultHelper);
       setTargetFragment(targetFragment, 0);
   }
   
   public void notifyResult() {
       if (resultHelper != null) resultHelper.complete();
   }
   

}
