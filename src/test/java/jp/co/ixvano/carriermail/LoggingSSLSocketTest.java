package jp.co.ixvano.carriermail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LoggingSSLSocketTest {

    /** A logged secure connection writes its traffic into the app's own folder, none of it to the shared storage. */
    @Test
    public void secureTrafficIsLoggedOnlyInTheAppsOwnFolder() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        String folder = ip.lastIndexOf(2183, "");
        File shared = new File(Environment.getExternalStorageDirectory(), folder);
        File own = new File(RuntimeEnvironment.getApplication().getFilesDir(), folder);
        assertTrue(shared.mkdirs() && own.mkdirs());

        LoggingSSLSocket.wrap((SSLSocket) SSLSocketFactory.getDefault().createSocket()).close();

        assertEquals(0, shared.list().length);
        assertEquals(2, own.list().length);
    }
}
