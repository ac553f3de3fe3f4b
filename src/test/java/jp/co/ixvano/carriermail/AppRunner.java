package jp.co.ixvano.carriermail;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The host of the start command (./run): runs the app under Robolectric as a phone would, from the manifest's
 * Application and launcher activity, with GreenMail on localhost as its mail servers. Steps come from the system
 * property run.steps, one a line: click:ID_NAME_OR_TEXT, type:ID_NAME=TEXT, menu:ID_NAME_OR_TITLE, back.
 * After each step it prints the screen's activity and visible texts, and writes a screenshot to target/run/.
 * Not a test: its name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRunner {

    private Activity activity;
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private int shot;

    @Test
    public void run() throws Exception {
        GreenMail mail = new GreenMail(new ServerSetup[] {
                new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP),
                new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_POP3)});
        mail.start();
        try {
            mail.setUser("user@localhost", "user", "secret");
            System.out.println("GreenMail: SMTP 127.0.0.1:" + mail.getSmtp().getPort()
                    + ", POP3 127.0.0.1:" + mail.getPop3().getPort());
            // the account's mail servers: this machine's GreenMail
            android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putBoolean(AccountUtils.KEY_ACCOUNT_ENABLED, true)
                    .putString(AccountUtils.KEY_ACCOUNT_USER_NAME, "user")
                    .putInt(AccountUtils.KEY_ACCOUNT_PORT, mail.getPop3().getPort())
                    .putBoolean(AccountUtils.KEY_SMTP_ENABLED, true)
                    .putString(AccountUtils.KEY_SMTP_HOST, "127.0.0.1")
                    .putInt(AccountUtils.KEY_SMTP_PORT, mail.getSmtp().getPort())
                    .commit();
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            if (launch == null) {
                System.out.println("The manifest has no launcher activity.");
                return;
            }
            start(launch);
            report("start");
            for (String step : System.getProperty("run.steps", "").split("\n")) {
                if (step.trim().isEmpty()) {
                    continue;
                }
                try {
                    step(step.trim());
                } catch (Throwable t) {
                    System.out.println("step failed: " + t);
                }
                report(step.trim());
            }
        } finally {
            mail.stop();
        }
    }

    private void start(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
        try {
            c.setup();
        } catch (Throwable t) {
            System.out.println(cls.getName() + " failed to start: " + t);
            t.printStackTrace(System.out);
        }
        stack.add(c);
        activity = c.get();
    }

    private void step(String step) throws Exception {
        if (step.equals("back")) {
            Dialog d = ShadowDialog.getLatestDialog();
            if (d != null && d.isShowing()) {
                d.onBackPressed();
            } else {
                activity.onBackPressed();
            }
        } else if (step.startsWith("click:")) {
            View v = find(step.substring(6));
            if (v == null) {
                throw new IllegalArgumentException("no view " + step.substring(6));
            }
            v.performClick();
        } else if (step.startsWith("type:")) {
            String[] kv = step.substring(5).split("=", 2);
            View v = find(kv[0]);
            if (!(v instanceof EditText)) {
                throw new IllegalArgumentException("no text field " + kv[0]);
            }
            ((EditText) v).setText(kv.length > 1 ? kv[1] : "");
        } else if (step.startsWith("menu:")) {
            String name = step.substring(5);
            int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
            if (id == 0) {
                throw new IllegalArgumentException("no menu id " + name);
            }
            shadowOf(activity).clickMenuItem(id);
        } else {
            throw new IllegalArgumentException("unknown step " + step);
        }
        ShadowLooper.idleMainLooper();
    }

    /** Follows activities that were started, and drops those that finished. */
    private void follow() throws Exception {
        for (int i = 0; i < 10; i++) {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(activity).getNextStartedActivity();
            }
            if (next == null || next.getComponent() == null) {
                break;
            }
            start(next);
        }
        while (activity.isFinishing() && stack.size() > 1) {
            stack.remove(stack.size() - 1);
            activity = stack.get(stack.size() - 1).get();
        }
    }

    private View root() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing() && d.getWindow() != null) {
            return d.getWindow().getDecorView();
        }
        return activity.getWindow().getDecorView();
    }

    private View find(String key) {
        int id = activity.getResources().getIdentifier(key, "id", activity.getPackageName());
        View root = root();
        if (id != 0 && root.findViewById(id) != null) {
            return root.findViewById(id);
        }
        return findText(root, key);
    }

    private static View findText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = findText(g.getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    private static void texts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                texts(g.getChildAt(i), out);
            }
        }
    }

    private void report(String step) throws Exception {
        follow();
        View root = root();
        List<String> texts = new ArrayList<>();
        texts(root, texts);
        System.out.println("== " + step);
        System.out.println("activity: " + activity.getClass().getName()
                + (root != activity.getWindow().getDecorView() ? " (dialog shown)" : ""));
        System.out.println("texts: " + texts);
        try {
            int w = Math.max(root.getWidth(), 1);
            int h = Math.max(root.getHeight(), 1);
            Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(b));
            File dir = new File(System.getProperty("run.dir", "target/run"));
            dir.mkdirs();
            File f = new File(dir, String.format("step-%02d.png", shot++));
            try (FileOutputStream out = new FileOutputStream(f)) {
                b.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: " + f.getPath());
        } catch (Throwable t) {
            System.out.println("no screenshot: " + t);
        }
    }
}
