package jp.co.ixvano.carriermail;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.preference.EditTextPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SignatureFragmentHostTest {

    /** The settings' signature panel keeps the signature where the account reads it. */
    @Test
    public void signatureEnteredInThePanelIsTheAccountsSignature() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SignatureFragmentHost panel = new SignatureFragmentHost();
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, panel).commitNow();

        EditTextPreference signature = (EditTextPreference) panel.findPreference("signature");
        signature.setText("-- sent from my phone");

        assertEquals("-- sent from my phone", new CarrierAccount(activity).getSignature());
    }
}
