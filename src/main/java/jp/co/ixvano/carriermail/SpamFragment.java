package jp.co.ixvano.carriermail;

import android.app.ListFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The attachment list of the mail that a BaseActivity shows (onShowAttachmentList lays it over the mail, on the back
 * stack): the names of the mail's attachments; a tapped one is opened through the host's {@link SpamListener}, by
 * its index in the list.
 */
public class SpamFragment extends ListFragment {

    /** The screen that opens a tapped attachment. */
    public interface SpamListener {
        void onOpenAttachment(RecipientSource mailSyncManager, String attachmentId);
    }

    private RecipientSource holder;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MailDetailFragment content = getActivity() instanceof BaseActivity
                ? ((BaseActivity) getActivity()).contentFragment : null;
        holder = content != null ? content.getMailHolder() : null;
        CacheFile[] items = holder != null && holder.getItemStore() != null
                ? holder.getItemStore().getItems() : new CacheFile[0];
        String[] names = new String[items.length];
        for (int i = 0; i < items.length; i++) {
            names[i] = items[i] != null ? items[i].getEntryName() : "";
        }
        setListAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names));
    }

    @Override
    public void onListItemClick(ListView list, View view, int position, long id) {
        if (getActivity() instanceof SpamListener) {
            ((SpamListener) getActivity()).onOpenAttachment(holder, String.valueOf(position));
        }
    }
}
