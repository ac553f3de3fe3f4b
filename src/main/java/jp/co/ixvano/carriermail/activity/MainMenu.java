package jp.co.ixvano.carriermail.activity;

/**
 * The main menu of the BaseActivity screens: the one screen that the close broadcast leaves open. No screen of this
 * version extends it, so the broadcast closes every BaseActivity screen.
 */
public abstract class MainMenu extends BaseActivity {
}
