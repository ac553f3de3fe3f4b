package jp.co.ixvano.carriermail;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CarrierBindServiceTest {

    private static RemoteCallback callback() {
        return new RemoteCallback.Stub() {
            @Override
            public void submit(ICountService countService, IStringPairService stringService) {
            }
        };
    }

    /**
     * A client that unbinds and then binds to the same service again (as AsyncRequest does for each request) gets
     * its callback registered again, as the first time.
     */
    @Test
    public void aClientBoundAgainAfterAnUnbindRegistersItsCallback() {
        CarrierBindService service = Robolectric.buildService(CarrierBindService.class).create().get();
        // the other app that the service binds to, by its hidden package name, in a supported version
        PackageInfo other = new PackageInfo();
        other.packageName = StringDecoder.lastIndexOf(2583, "");
        other.versionName = "2.0";
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = other.packageName;
        shadowOf(service.getPackageManager()).installPackage(other);

        Intent intent = new Intent(service, CarrierBindService.class);
        service.onBind(intent);
        assertTrue(service.registerCallback(callback()));
        service.onUnbind(intent);

        service.onBind(intent);
        assertTrue(service.registerCallback(callback()));
    }
}
