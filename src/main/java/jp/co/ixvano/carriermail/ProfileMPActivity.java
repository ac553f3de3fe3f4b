package jp.co.ixvano.carriermail;

/**
 * The template list on a device that rotates (the multi-pane, MP, form of the screens): the welcome screen starts
 * this name there and ProfileActivity elsewhere; the list itself is ProfileActivity's.
 */
public class ProfileMPActivity extends ProfileActivity {
}
