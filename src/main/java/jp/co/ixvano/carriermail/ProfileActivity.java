package jp.co.ixvano.carriermail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The template list that the mail list, folder list, editor and welcome screens open for a result: it shows
 * {@link TemplateListFragment} for the caller's viewer type and hands back the template file the user picks.
 */
public class ProfileActivity extends Activity implements TemplateListFragment.OnTemplateSelectedListener,
        ConnectionMonitor.ViewerTypeProvider {

    /** The viewer type whose templates are listed, under the key the editor (MailEditActivity) writes it with. */
    public static final String EXTRA_VIEWER_TYPE = StringTable.valueOf("", 44);
    /** The chosen template's file, in the result (the editor's key; the lists read it under their own keys). */
    public static final String EXTRA_TEMPLATE_FILE = "template_file";

    private int viewerType;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewerType = getIntent().getIntExtra(EXTRA_VIEWER_TYPE, 0);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(android.R.id.content, new TemplateListFragment()).commit();
        }
    }

    @Override
    public int getContainViewerType() {
        return viewerType;
    }

    @Override
    public void onTemplateSelected(final String file) {
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_TEMPLATE_FILE, file)
                .putExtra(StringResolver.valueOf("", 69), file).putExtra(TextDecoder.valueOf("", 6), file));
        finish();
    }
}
