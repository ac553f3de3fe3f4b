package jp.co.ixvano.carriermail;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CarrierMailCodesTest {

    @Test
    public void knownCodeBuildsItsDialog() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        DialogInfo info = CarrierMailCodes.createDialogInfo(1028, res);
        assertEquals(1028, info.code);
        assertEquals(CarrierMailCodes.TYPE_INFO, info.type);
        assertEquals(res.getString(R.string.alert_folder_save_target_not_exist_error_message), info.message);
        assertEquals(res.getString(R.string.alert_dialog_positive_default_text), info.positiveText);
        assertEquals(DialogInfo.ButtonStyle.SINGLE, info.buttonStyle);
    }

    @Test(expected = IllegalArgumentException.class)
    public void unknownCodeIsRefused() {
        CarrierMailCodes.createDialogInfo(10003, RuntimeEnvironment.getApplication().getResources());
    }
}
