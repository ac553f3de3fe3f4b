package jp.co.ixvano.carriermail;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import jp.co.ixvano.carriermail.activity.AbstractWelcomeActivity;
import jp.co.ixvano.carriermail.activity.UpdateInformationFragment;
import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public class AssentWelcomeActivity extends AbstractWelcomeActivity implements LifecycleListener {


    private int themeIndex = 0;

    public int checkAccountState() {
        return this.themeIndex;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        try {
            logger = LogFactory
                    .getLogger(StringDecoder
                            .decode("'>a3>|= !28;674r>?-rhgqidok&hi\u007fe{g{i?S`gpxcYznrjtjf", 1517));

            super.onCreate(savedInstanceState);
            ActionBar bar = getActionBar();

            // カスタムビューをActionBarの上に配置
            View customView = getLayoutInflater()
                    .inflate(R.layout.actionbar_layout, null);
            bar.setCustomView(customView);
            bar.setDisplayShowCustomEnabled(true);
            this.onStart2();
            this.onPause2();
            this.onStop2();

        } catch (WelcomeFlowException e) {
        }
    }

    @Override
    public void showMainScreen() {
        try {
            boolean showDialogFlag = false;
            setActionBarTitle(R.string.welcome_assent_title);

            if (2 == PhoneState.getPhoneState() && needsLogin == false) {
                restoredFlag = false;
            } else {
                restoredFlag = true;
            }

            restoredSkip = false;
            ConnectivityManager connMng = (ConnectivityManager) getSystemService(KeyDecoder.decode(20, "wzxy}znrjtjf"));
            NetworkInfo activeNetwork = connMng.getActiveNetworkInfo();
            if (activeNetwork != null && activeNetwork.isConnected()
                    && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                restoredSkip = true;
            }

            boolean nUserIdNull = false;

            String userId = AccountStore2.getInstance().getUserId();

            if (userId == null || userId.isEmpty()) {
                nUserIdNull = true;
            }

            if (MailServiceClient.getInstance().isCarrierAppInstalled() == true && nUserIdNull == false) {
                restoredSkip = false;
            }

            // the dialog is only shown while a login is pending
            boolean isPendingLogin = AccountManager2.getInstance().isPendingLogin();
            if (restoredSkip && isPendingLogin == true) {
                showDialogFlag = true;
            }

            AssentDialogFragment fragment = new AssentDialogFragment();
            Bundle args = new Bundle();
            args.putBoolean(KeyDecoder.decode(3, "ma`bXehce"), AbstractWelcomeActivity.needsSetup);
            args.putBoolean(KeyDecoder.decode(6, "hbmmUxyo"), restoredFlag);
            args.putBoolean(KeyDecoder.decode(5, "ciuklUoe~om|t"), showDialogFlag);
            args.putBoolean(KeyDecoder.decode(78, "-#?$6\f'0\"#17=\u0004820:"), false);
            fragment.setArguments(args);

            this.replaceContentFragment(fragment);
            if (showDialogFlag == true) {
                if (MailServiceClient.getInstance().isCarrierAppInstalled() == true
                        && nUserIdNull == true) {
                    DialogLauncher.showDialog(AssentWelcomeActivity.this, 10721);
                } else {
                    DialogLauncher.showDialog(AssentWelcomeActivity.this, 10401);
                }
            }
        } catch (WelcomeFlowException e) {
        }

    }

    @Override
    public void showSetupScreen() {
        try {
            setActionBarTitle(R.string.welcome_assent_title);
            this.replaceContentFragment(new AgreementFragment());
        } catch (WelcomeFlowException e) {
        }
    }

    @Override
    public void showFolderScreen() {
        try {
            setActionBarTitle(R.string.welcome_update_title);
            this.replaceContentFragment(new UpdateInformationFragment());
        } catch (WelcomeFlowException e) {
        }
    }

    /**
     * Shows a dialog depending on the stored flags.
     *
     * @return whether a dialog was shown
     */
    @Override
    public boolean handlePendingMigration() {

        boolean flag = false;

        boolean enable = AppPrefs.getInstance().isEnabled();
        boolean isSynced = AppPrefs.getInstance().isSynced();

        if (enable && isSynced) {
            DialogLauncher.showDialog(AssentWelcomeActivity.this, 10628);
            AppPrefs.getInstance().setPendingFlag(true);
            flag = true;
        } else if (!enable && isSynced) {
            DialogLauncher.showDialog(AssentWelcomeActivity.this, 10627);
            flag = true;
        }
        return flag;
    }

    /**
     * Shows the fragment on android.R.id.content.
     *
     * @param fragment
     */
    private final void replaceContentFragment(Fragment fragment) {

        try {
            FragmentManager fm = getFragmentManager();
            FragmentTransaction fragmentTransaction = fm
                    .beginTransaction();
            Fragment f = fm.findFragmentById(android.R.id.content);

            if (f != null) {
                fragmentTransaction
                        .replace(android.R.id.content, fragment)
                        .commit();

            } else {
                fragmentTransaction
                        .add(android.R.id.content, fragment).commit();
            }
        } catch (WelcomeFlowException e) {
        }
    }

    @Override
    public void routeIntent() {

        try {
            setResult(10000);

            if (MailServiceClient.getInstance().isCarrierAppInstalled() == true) {
                AbstractWelcomeActivity.previousActivity = this;
                setResult(13005);
                super.routeIntent();
            } else {
                this.finish();
            }
        } catch (WelcomeFlowException e) {
        }
    }

    @Override
    public void onStart2() {
        ActionBar actionBar = this.getActionBar();
        if (actionBar != null) {

            Drawable actionbar_background = null;

            actionbar_background = ThemeHelper.loadDrawable(
                    ThemeResources.ThemeKeys.ACTION_BAR_BACKGROUND,
                    checkAccountState());
            if (actionbar_background != null) {
                actionBar.setBackgroundDrawable(actionbar_background);
            }

            View customView = actionBar.getCustomView();
            if (customView != null) {
                TextView titleView = (TextView) customView.findViewById(R.id.actionbarTitle);
                titleView.setTextColor(ThemeHelper.loadColor(ThemeResources.ThemeKeys.TITLE_TEXT_COLOR, checkAccountState()));
                titleView.setShadowLayer(1, 0, 2, ThemeHelper.loadColor(ThemeResources.ThemeKeys.TITLE_SHADOW_COLOR, checkAccountState()));
            }
            if (ThemeResources.ThemeKeys.SPLIT_BACKGROUND != null)
                actionBar.setSplitBackgroundDrawable(ThemeHelper.loadDrawable(ThemeResources.ThemeKeys.SPLIT_BACKGROUND, checkAccountState()));
        }
    }

    @Override
    public void onStop2() {

    }

    @Override
    public void onPause2() {
        try {
            PaintDrawable drawable = new PaintDrawable(ThemeHelper.loadColor(ThemeResources.ThemeKeys.WINDOW_BACKGROUND,
                    checkAccountState()));
            this.getWindow().setBackgroundDrawable(drawable);
        } catch (WelcomeFlowException e) {
        }
    }

    @Override
    public void setActionBarTitle(int title) {
        try {
            View customView = this.getActionBar().getCustomView();
            TextView titleView = (TextView) customView.findViewById(R.id.actionbarTitle);
            titleView.setText(this.getString(title));
        } catch (WelcomeFlowException e) {
        }
    }

    @Override
    public void showLicenseScreen() {

        boolean showDialogFlag = false;
        try {
            setActionBarTitle(R.string.welcome_assent_title);

            if (2 == PhoneState.getPhoneState()) {
                restoredFlag = false;
            } else {
                restoredFlag = true;
            }

            restoredSkip = false;
            ConnectivityManager connMng = (ConnectivityManager) getSystemService(StringDecoder.decode("fiifli\u007fe{g{i", 5));
            NetworkInfo activeNetwork = connMng.getActiveNetworkInfo();
            if (activeNetwork != null && activeNetwork.isConnected()
                    && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                restoredSkip = true;
            }

            boolean nUserIdNull = false;

            String userId = AccountStore2.getInstance().getUserId();

            if (userId == null || userId.isEmpty()) {
                nUserIdNull = true;
            }

            if (MailServiceClient.getInstance().isCarrierAppInstalled() == true && nUserIdNull == false) {
                restoredSkip = false;
            }

            // the dialog is only shown while a login is pending
            boolean isPendingLogin = AccountManager2.getInstance().isPendingLogin();
            if (restoredSkip && isPendingLogin == true) {
                showDialogFlag = true;
            }
            AssentDialogFragment fragment = new AssentDialogFragment();
            Bundle args = new Bundle();
            args.putBoolean(StringDecoder.decode("{sr|Fin~", 693), restoredFlag);
            args.putBoolean(StringDecoder.decode("ciuklUoe~om|t", 5), showDialogFlag);
            args.putBoolean(StringDecoder.decode("+#\",\u0016'*%#", 69), true);
            args.putBoolean(KeyDecoder.decode(197, "&*(=-\u00158)9:&>6\r7;;3"), true);
            fragment.setArguments(args);
            FragmentManager fm = this.getFragmentManager();
            FragmentTransaction fragmentTransaction = fm
                    .beginTransaction();
            fragmentTransaction.add(android.R.id.content, fragment).commit();
            if (showDialogFlag == true) {
                if (MailServiceClient.getInstance().isCarrierAppInstalled() == true
                        && nUserIdNull == true) {
                    DialogLauncher.showDialog(AssentWelcomeActivity.this, 10721);
                } else {
                    DialogLauncher.showDialog(AssentWelcomeActivity.this, 10401);
                }
            }
        } catch (WelcomeFlowException e) {
        }

    }

    // The hardware back key is consumed when the update information screen handles it
    @Override
    public boolean onKeyUp(int keyCode, android.view.KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:

                Fragment fragment = getFragmentManager()
                        .findFragmentById(android.R.id.content);
                if (fragment != null && fragment instanceof UpdateInformationFragment) {
                    UpdateInformationFragment info = (UpdateInformationFragment) fragment;
                    if (info.canGoBack())
                        return true;
                }
            default:
                return super.onKeyUp(keyCode, event);

        }
    }
}
