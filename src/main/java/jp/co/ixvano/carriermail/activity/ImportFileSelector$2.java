/*
 * Handles the import button click by asking for confirmation first. The dialog's message includes
 * the number of files selected in the selector's list. Only when the user confirms does it call
 * ImportFileSelector.startImport, after the dialog's own confirm handling has run.
 */
package jp.co.ixvano.carriermail.activity;

import android.view.View;

import jp.co.ixvano.carriermail.ConfirmDialog;
import jp.co.ixvano.carriermail.DialogException;
import jp.co.ixvano.carriermail.ImportException;
import jp.co.ixvano.carriermail.R;

public class ImportFileSelector$2 implements View.OnClickListener { 
	final ImportFileSelector selector;

	public ImportFileSelector$2( final ImportFileSelector selector ) { 
		this.selector = selector;
	}

	@Override
	public void onClick(View v) {
		try {
			final ConfirmDialog dialog = new ConfirmDialog( selector ) {
				@Override
				public void onConfirm() {
					try {
						super.onConfirm();
						ImportFileSelector.startImport( selector );
					} catch ( final ImportException e) { } 
				}
			}.build();
		
			dialog.setTitle( R.string.cm_str_import_file_selector_confirm_title);
			dialog.setMessage( String.format(
					selector.getString( R.string.cm_str_import_file_selector_confirm),
					selector.fileList.getSelectedCount()));
			dialog.show();

		} catch( final DialogException e ) { } 
	} 
}
