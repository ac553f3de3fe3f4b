package jp.co.ixvano.carriermail.activity;

import android.app.TabActivity;

/** The screens made of tabs, each tab an activity of its own (the address book). */
@SuppressWarnings("deprecation")
public class BaseTabActivity extends TabActivity {
}
