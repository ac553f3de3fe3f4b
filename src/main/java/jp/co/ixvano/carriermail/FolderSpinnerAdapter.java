/*
 * Supplies rows for a folder selection spinner in the action bar from a list of ViewerArguments.
 * The closed spinner uses ArrayAdapter's own row layout. Drop-down rows are picked by item type: 0
 * is a separator line, 1 is a folder with a title and an unread icon, and any other type is a
 * detail row with title, subject and body.
 */
package jp.co.ixvano.carriermail;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * フォルダ選択Spinnerのアダプター.
 */
public class FolderSpinnerAdapter extends ArrayAdapter<ViewerArguments> {

	/**
	 * Folder Title Display Width.
	 */
	private int cachedFolderTitleWidth = 0;

	/**
	 * アダプター生成.
	 * 
	 * @param context
	 *            コンテキスト
	 * @param objects
	 *            ViewerArgument の List
	 */
	public FolderSpinnerAdapter(final Context context, final List<ViewerArguments> objects) {
		super(context, R.layout.actionbar_spinner_item, objects);
	}

	@Override
	/** {@inheritDoc} */
	public View getDropDownView(final int position, final View convertView, final ViewGroup parent) {
		// Each call inflates a new row from the layout that matches the item's type.
		ViewerArguments item = getItem(position);

		View view;

		if (item.getType() == 0) {
			// ライン選択肢
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
					StringResolver.lastIndexOf(183, ""));
			view = inflater.inflate(R.layout.actionbar_spinner_dropdown_item_line, parent, false);
		} else if (item.getType() == 1) {
			// フォルダ選択肢
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
					StringResolver.lastIndexOf(5, ""));
			view = inflater.inflate(R.layout.actionbar_spinner_dropdown_item_folder, parent, false);
			TextView textView = (TextView) view.findViewById(R.id.spinner_dropdown_title);
			// The width is measured once, using the first folder row's text size and a resource
			// string, and then reused; a result of 0 causes it to be measured again.
			if (cachedFolderTitleWidth <= 0) {
				Paint paint = new Paint();
				paint.setTextSize(textView.getTextSize());
				cachedFolderTitleWidth = (int) paint.measureText(getContext().getString(
						R.string.main_menu_folder_list_spinner_title_local));
			}
			textView.setMinWidth(cachedFolderTitleWidth);
			textView.setText(item.getTitle());
			ImageView unreadIcon = (ImageView) view.findViewById(R.id.spinner_dropdown_unread);
			// INVISIBLE keeps the icon's space, so folder titles line up whether or not there are
			// unread mails.
			unreadIcon.setVisibility(item.isFlag() ? View.VISIBLE : View.INVISIBLE);
		} else {
			// 詳細項目
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
					StringResolver.lastIndexOf(45, ""));
			view = inflater.inflate(R.layout.actionbar_spinner_dropdown_item_detail, parent, false);
			((TextView) view.findViewById(R.id.spinner_dropdown_title)).setText(item.getTitle());
			((TextView) view.findViewById(R.id.spinner_dropdown_mail_title)).setText(item
					.getSubject());
			((TextView) view.findViewById(R.id.spinner_dropdown_mail_body)).setText(item.getBody());
		}

		return view;
	}

}
