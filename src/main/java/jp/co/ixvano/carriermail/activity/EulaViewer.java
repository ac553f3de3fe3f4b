/*
 * Entry activity that gates startup on a mail setting, rewrites some incoming intents into
 * explicit ones carrying address arrays, a name and body text, and runs a welcome flow. onCreate
 * opens two mail stores, then either finishes on a REJECTED setting or, when ACCEPTED, replaces
 * the launch intent with one built by buildDefaultIntent. Each show*Screen callback runs onStart2,
 * which either relaunches this activity as a new task or starts AssentWelcomeActivity for request
 * 0. onActivityResult maps that request's result code onto launchState and decides whether to
 * finish, while handlePendingMigration picks a dialog from the account and preference state.
 */
package jp.co.ixvano.carriermail.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.Toast;

import java.util.ArrayList;

import jp.co.ixvano.carriermail.ActivitySafeException;
import jp.co.ixvano.carriermail.AppPrefs;
import jp.co.ixvano.carriermail.AssentWelcomeActivity;
import jp.co.ixvano.carriermail.AttachmentHelper;
import jp.co.ixvano.carriermail.CarrierMailUtils;
import jp.co.ixvano.carriermail.CommBusyState;
import jp.co.ixvano.carriermail.DialogLauncher;
import jp.co.ixvano.carriermail.LogFactory;
import jp.co.ixvano.carriermail.MailServiceClient;
import jp.co.ixvano.carriermail.MailStore5;
import jp.co.ixvano.carriermail.StringDecoder;
import jp.co.ixvano.carriermail.StringResolver;
import jp.co.ixvano.carriermail.ToastUtil;
import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public class EulaViewer extends AbstractWelcomeActivity {
   
    private static final boolean debugEnabled = false;  
    
    
    
    private static final String EMPTY_TEXT_1 = "";
    private static final String EMPTY_TEXT_2 = "";

    /**
     * Limits used by both intent builders: CarrierMailUtils.truncate cuts the name extra to 200
     * and the body extra to 500000.
     */
    private static final int MAX_NAME_LENGTH = 200;
    private static final int MAX_BODY_LENGTH = 500000;
    
    private static final int DEFAULT_LIMIT = 100;
    
    private static DcmPrettyLog logger5;

    static {
        try {
            logger5 = (DcmPrettyLog) LogFactory.getLogger(StringResolver.valueOf("", 693));
        } catch (ActivitySafeException e) {
        }
    }

    private final int initialState = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
      try {

        CommBusyState.SettingResult render = CommBusyState.getInstance().getState().getSetting(
                CommBusyState.MailSettingsKey.SETTING_KEY);
        // Runs before the setting check, so both stores are opened even when the activity then
        // finishes on REJECTED.
        onStop2();

        
        if (render == CommBusyState.SettingResult.REJECTED) {
            String msg = CommBusyState.getInstance().getState().describe(render);
            ToastUtil.showText(msg, Toast.LENGTH_LONG);
            // super.onCreate is still called before finish, because the framework rejects an
            // activity whose onCreate skips it.
            super.onCreate(savedInstanceState);
            finish();
            return;
        } else if (render == CommBusyState.SettingResult.ACCEPTED) {
        Intent intent = getIntent();
        if (intent != null) {
            String action = intent.getAction();
            // Null actions and the two excluded actions keep the original intent; any other action
            // first records attachment state and is then replaced only when buildDefaultIntent
            // recognises it.
            if (action != null
                    && !StringResolver.valueOf("", 1833).equals(action)
                    && !StringResolver.valueOf("", -52).equals(action)) {
                checkEditingState(intent);
                Intent newIntent = buildDefaultIntent(intent);
                if (newIntent != null) {
                    setIntent(newIntent);
                }
            }
        }
    } else {
            // Any result other than REJECTED or ACCEPTED is only logged, and startup continues
            // with the unchanged intent.
            logger5.warn(StringResolver.valueOf("", 142) + render);
        }
        super.onCreate(savedInstanceState);
        // A non-root launch with this action and no extras is ended at once, leaving the task
        // below it as it was.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            String action = intent.getAction();
            if (action != null
                    && action.equals(StringDecoder.lastIndexOf(4, ""))
                    && intent.getExtras() == null) {
                finish();
            }
        }
      } catch (ActivitySafeException e) {
      }
    }

    /**
     * Only an action accepted by AttachmentHelper.isExpectedValue that also yields a non-null path
     * stores state 4 for that path.
     */
    private final void checkEditingState(Intent intent) {
        if (AttachmentHelper.isExpectedValue(intent.getAction())) {
            String path = AttachmentHelper.getPathFromIntent(intent);
            if (path != null) {
                AttachmentHelper.putState(path, 4);
            }
        }
    }

    private final void onStart2() {
    try {
      // A task-root instance skips both relaunch checks and goes straight to the welcome activity
      // at the end.
      if (!isTaskRoot()) {
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            String target = extras.getString(EXTRA_TARGET);
            if (target != null && !target.equals("")) {
                // The copy keeps the original action and extras but targets this class with
                // NEW_TASK and CLEAR_TOP, and EXTRA_RESTART is true only for one action; this
                // instance sets launchState to 1 and finishes before starting the copy.
                Intent newIntent = new Intent(intent);
                newIntent.setClassName(this, EulaViewer.class.getName());
                newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                newIntent.putExtra(EXTRA_TARGET, target);
                if (StringDecoder.lastIndexOf(-12, "")
                        .equals(getIntent().getAction())) {
                    newIntent.putExtra(EXTRA_RESTART, true);
                } else {
                    newIntent.putExtra(EXTRA_RESTART, false);
                }
                setIntent(newIntent);
                launchState = 1;
                finish();
                startActivity(newIntent); 
                return;
            }
        }
 
        // Requiring CLEAR_TOP to be absent prevents a loop: the copy built below carries
        // CLEAR_TOP, so when it arrives this branch no longer matches.
        if (!StringResolver.valueOf("", 44).equals(
                getIntent().getAction())
                && (intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == Intent.FLAG_ACTIVITY_NEW_TASK
                && (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != Intent.FLAG_ACTIVITY_CLEAR_TOP) {
            Intent newIntent = new Intent(intent);
            newIntent.setClassName(this, EulaViewer.class.getName());
            newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (StringResolver.valueOf("", 79).equals(
                    getIntent().getAction())) {
                newIntent.putExtra(EXTRA_RESTART, true);
            } else {
                newIntent.putExtra(EXTRA_RESTART, false);
            }
            setIntent(newIntent);
            launchState = 1;
            finish();
            startActivity(newIntent);
            return;
        }
     }

     Intent intent = new Intent();
     intent.setClassName(this, AssentWelcomeActivity.class.getName());
     launchState = 2;
     // Request code 0 is the one onActivityResult handles itself, and launchState is set to 2
     // before the welcome activity starts.
     startActivityForResult(intent, 0);
   } catch (ActivitySafeException e) {
   }

   }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    try {
        switch (requestCode) {
        // For request 0, 13005 gives launchState 4 if the carrier app is installed, otherwise 1
        // and finish; 10000 gives 3; 10003 gives 1 and clears started without finishing; any other
        // code gives 1 and finish.
        case 0:
            if (resultCode == 13005) {
                MailServiceClient msc = MailServiceClient.getInstance();
                if (msc.isCarrierAppInstalled()) {
                    launchState = 4; 
                } else {
                    launchState = 1;
                    finish();
                }
                
            } else if (resultCode == 10000) {
                launchState = 3; 
            } else if (resultCode == 10003) {
                launchState = 1;
                started = false;
            } else {
                launchState = 1; 
                finish();
            }
            break;
        default:
            super.onActivityResult(requestCode, resultCode, data);
            break;
        }
   	} catch (ActivitySafeException e) {
   	}
    }

    /**
     * All four screen callbacks share onStart2, so they behave identically in this activity.
     */
    @Override
    public void showMainScreen() {
        onStart2();
    }

    @Override
    public void showLicenseScreen() {
        onStart2();
    }

    @Override
    public void showSetupScreen() {
    	onStart2();
    }

    @Override
    public void showFolderScreen() {
        onStart2();
    }

    @Override
    public boolean handlePendingMigration() {
      try {
            boolean result = false;
            // When checkAccountState returns true, no dialog is shown and false is returned.
            if (!welcomeController.checkAccountState()) {
                boolean enabledStatus = AppPrefs.getInstance().isEnabled();
                boolean synchronizedStatus = AppPrefs.getInstance().isSynced();
                boolean setPendingFlag = false;
                // Enabled and synced shows dialog 10628 and sets the pending flag, while synced
                // but not enabled shows 10627 without the flag, and both return true; any state
                // that is not synced returns false with no dialog.
                if (enabledStatus && synchronizedStatus) {
                    DialogLauncher.showDialog(this, 10628);
                    setPendingFlag = true;
                } else if (!enabledStatus && synchronizedStatus) {
                    DialogLauncher.showDialog(this, 10627);
                } else {
                    result = false;
                    return result;
                }
                result = true;
                if (setPendingFlag) {
                    AppPrefs.getInstance().setPendingFlag(true);
                }
            }
            return result;
            } catch (ActivitySafeException e) {
                return false;
        }
    }

    /**
     * Returns null for any action matching neither builder, in which case onCreate keeps the
     * original intent.
     */
    private final Intent buildDefaultIntent(Intent intent) {
        String action = intent.getAction();
        Intent newIntent = null;
        if (StringResolver.valueOf("", 4).equals(action)) {
            newIntent = buildPlainIntent(intent);
        } else if (StringDecoder.lastIndexOf(1701, "").equals(action)
                || StringDecoder.lastIndexOf(99, "").equals(action)) {
            newIntent = buildParcelIntent(intent);
        }
        return newIntent;
    }

    private final Intent buildPlainIntent(Intent intent) {
        // Address arrays are copied only when non-null, and name and body are truncated to the
        // limits above before being placed on an explicit component started with NEW_TASK.
        String[] toAddrArray = CarrierMailUtils.getStringsExtra(intent,
                StringResolver.valueOf("", 399));
        String[] ccAddrArray = CarrierMailUtils.getStringsExtra(intent,
                StringDecoder.lastIndexOf(183, ""));
        String[] bccAddrArray = CarrierMailUtils.getStringsExtra(intent,
                StringResolver.valueOf("", 775));

        String shortName = CarrierMailUtils.truncate(
                intent.getStringExtra(StringResolver.valueOf("", 2623)),
                MAX_NAME_LENGTH);
        String bodyText = CarrierMailUtils.truncate(
                intent.getStringExtra(StringDecoder.lastIndexOf(121, "")),
                MAX_BODY_LENGTH);

        Intent newIntent = new Intent();
        newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        newIntent.setClassName(StringResolver.valueOf("", 567),
                StringResolver.valueOf("", 5));
        newIntent.setAction(intent.getAction());
        // Unlike buildParcelIntent, this builder forwards the source's data URI and always sets
        // EXTRA_FROM_LAUNCH.
        newIntent.setData(intent.getData());
        newIntent.putExtra(StringResolver.valueOf("", 190), shortName); 
        newIntent.putExtra(StringDecoder.lastIndexOf(23, ""), bodyText);
        newIntent.putExtra(AbstractWelcomeActivity.EXTRA_FROM_LAUNCH, true);

        if (toAddrArray != null) {
            newIntent.putExtra(StringResolver.valueOf("", 5), toAddrArray);
        }
        if (ccAddrArray != null) {
            newIntent.putExtra(StringResolver.valueOf("", 62), ccAddrArray);
        }
        if (bccAddrArray != null) {
            newIntent.putExtra(StringResolver.valueOf("", 31),
                    bccAddrArray);
        }
        return newIntent;
    }

    private final Intent buildParcelIntent(Intent intent) {
        String[] toAddrArray = CarrierMailUtils.getStringsExtra(intent,
                StringResolver.valueOf("", 141));
        String[] ccAddrArray = CarrierMailUtils.getStringsExtra(intent,
                StringResolver.valueOf("", 1421));
        String[] bccAddrArray = CarrierMailUtils.getStringsExtra(intent,
                StringDecoder.lastIndexOf(21, ""));

        String shortName = CarrierMailUtils.truncate(
                intent.getStringExtra(StringResolver.valueOf("", 1025)),
                MAX_NAME_LENGTH);
        String bodyText = CarrierMailUtils.truncate(
                intent.getStringExtra(StringDecoder.lastIndexOf(148, "")),
                MAX_BODY_LENGTH);

        Intent newIntent = new Intent();
        newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        newIntent.setClassName(StringDecoder.lastIndexOf(765, ""),
                StringResolver.valueOf("", 21));
        newIntent.putExtra(StringResolver.valueOf("", 87), shortName); 
        newIntent.putExtra(StringResolver.valueOf("", 6), bodyText);
        // EXTRA_FROM_LAUNCH is set only when the source's boolean extra is false or absent.
        if (intent.getBooleanExtra(StringDecoder.lastIndexOf(171, ""), false)) {
        } else {
            newIntent
                    .putExtra(AbstractWelcomeActivity.EXTRA_FROM_LAUNCH, true);
        }

        if (toAddrArray != null) {
            newIntent.putExtra(StringResolver.valueOf("", 4),
                    toAddrArray);
        }
        if (ccAddrArray != null) {
            newIntent.putExtra(StringDecoder.lastIndexOf(161, ""), ccAddrArray);
        }
        if (bccAddrArray != null) {
            newIntent.putExtra(StringDecoder.lastIndexOf(135, ""),
                    bccAddrArray);
        }

        String action = intent.getAction();
        Bundle newExtras = intent.getExtras();
        newIntent.setAction(action);
        // One action carries a single parcelable, copied only when extras exist; every other
        // action copies a parcelable list, which is null when the source has none.
        if (StringResolver.valueOf("", 465).equals(action)) {
            if (newExtras != null) { 
                Parcelable parcel = newExtras
                        .getParcelable(StringDecoder.lastIndexOf(60, ""));
                newIntent.putExtra(StringDecoder.lastIndexOf(70, ""), parcel);
            }
        } else {
            ArrayList<Parcelable> parcels = intent
                    .getParcelableArrayListExtra(StringDecoder.lastIndexOf(
                            -50, ""));
            newIntent.putParcelableArrayListExtra(
                    StringResolver.valueOf("", 31), parcels);
        }
        return newIntent;
    }

    private final Intent buildModeIntent(Intent intent) {
        // A missing mode reads as -1; any value other than 1 or 2 is logged at debug level and
        // replaced by 1, so both -1 and 5 become 1.
        int modeValue = intent.getIntExtra(StringDecoder.lastIndexOf(255, ""),
                -1);
        if (modeValue == 1 || modeValue == 2) {
        } else {
            if (logger5.isDebugEnabled()) {
                logger5.debug(String.format(StringResolver.valueOf("", 22),
                        modeValue, 1));
            }
            modeValue = 1;
        }

        Intent newIntent = new Intent();
        newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        newIntent.setClassName(StringDecoder.lastIndexOf(1763, ""),
                StringResolver.valueOf("", 385));
        newIntent.putExtra(StringDecoder.lastIndexOf(-32, ""), modeValue);
        return newIntent;
    }

  
    /**
     * Looks up two MailStore5 instances by key and opens each; an ActivitySafeException skips any
     * open that has not yet run.
     */
    private final void onStop2() {
    try {
        MailStore5 aMailStore5 = MailStore5.getInstance(StringResolver.valueOf("", 5));
        aMailStore5.open();
        MailStore5 iMailStore5 = MailStore5.getInstance(StringResolver.valueOf("", 132));
        iMailStore5.open();
    } catch (ActivitySafeException e) {
    }
    }

}
