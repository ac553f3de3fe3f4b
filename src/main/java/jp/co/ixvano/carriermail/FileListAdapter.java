/*
 * Shows File entries as list rows. Folders get a folder icon and their full name. Files get their
 * name split into base and extension, and are greyed out and disabled when the display mode marks
 * files as disabled. The constructor reads a viewer type from the hosting activity, and every
 * theme lookup for backgrounds, icons and text colours here uses it. getView fills each row and
 * tags it with its position; onClick forwards clicks, when the throttle allows, to the listener
 * given to setItemClickListener. After disableSelection, getView stops building rows and returns
 * the recycled view unchanged.
 */
package jp.co.ixvano.carriermail;

import android.app.Activity;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import jp.co.ixvano.carriermail.ThemeResources.ThemeKeys;
import jp.co.ixvano.carriermail.activity.CheckableFrameLayout;
import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public class FileListAdapter extends ArrayAdapter<File> implements View.OnClickListener {
   private static final char EXTENSION_SEPARATOR = '.';

   /**
    * Receives the clicked row view; the row's tag holds its list position as an Integer, set in
    * getView.
    */
   public interface ItemClickListener {
       void onItemClick(View view);
   }

   private final DcmPrettyLog log = LogFactory.getLogger(StringDecoder.lastIndexOf(-8,""));
      
   /**
    * Null until setItemClickListener runs; onClick calls it directly, so it must be set before any
    * row can be clicked.
    */
   private ItemClickListener itemClickListener = null;
   /**
    * Viewer type read once from the hosting activity; getViewerType passes it to every ThemeHelper
    * lookup in this adapter.
    */
   private int containerViewerType;
   /**
    * Passed to ImportModeUtil.isFileDisabled to decide whether file rows (never folder rows) are
    * greyed out and disabled.
    */
   private int displayMode = 0;
   /**
    * Set only by disableSelection and never cleared here; while true, getView returns convertView
    * without binding anything.
    */
   private boolean disabled = false;
   
   private static final boolean DEBUG = false;

   private final int getViewerType() {
       return containerViewerType;
   }

   /**
    * The activity must implement ConnectionMonitor.ViewerTypeProvider; otherwise an error is
    * logged and IllegalArgumentException is thrown. The viewer type is read only here, so a later
    * change on the activity does not reach this adapter.
    */
   public FileListAdapter(Activity activity, int textViewResourceId,
           ArrayList<File> objects , int mode) {
       super(activity, textViewResourceId, objects);
       if (!(activity instanceof ConnectionMonitor.ViewerTypeProvider)) {
            log.error(StringDecoder.lastIndexOf(110, ""));
           throw new IllegalArgumentException(StringDecoder.lastIndexOf(1295, ""));
       }

       ConnectionMonitor.ViewerTypeProvider viewProvider = (ConnectionMonitor.ViewerTypeProvider) activity;
       containerViewerType = viewProvider.getContainViewerType();
       displayMode = mode ;
   }

   /**
    * Returns convertView as is, possibly null, when selection is disabled or the position is out
    * of range; for example, with 3 items, position 3 passes the getCount() <= position test and
    * gets no binding.
    */
   @Override  public View getView(int position, View convertView, ViewGroup parent)  {
       if (disabled) return convertView;
       if (getCount() <= position) return convertView;
       
       File file = getItem(position);

       String name = null;
       String ext = null;
       int iconResId = 0;
       int nameStyleResId = 0;
       int extStyleResId = 0;
       boolean enable = true;

       CheckableFrameLayout view = null;

       // Only newly inflated rows get the themed state background. Padding is reset to zero after
       // it, because setting a drawable background can apply the drawable's own padding to the
       // view.
       if (convertView == null) {
           LayoutInflater inflater = (LayoutInflater) getContext()
                   .getSystemService(StringResolver.valueOf("",513));
           view = (CheckableFrameLayout) inflater.inflate(R.layout.import_mail_list_item,
                   parent, false);
           view.setBackgroundDrawable(createBackground());
           view.setPadding(0, 0, 0, 0);
       } else {
           view = (CheckableFrameLayout) convertView;
       }

       // Folders are always enabled, use the normal styles and show no extension; the null
       // extension clears any text a recycled file row left behind.
       if (file.isDirectory()) {
           // フォルダ
           name = file.getName();
           iconResId = R.drawable.ic_main_folder;
           enable = true;
           nameStyleResId = R.style.dir_list_item_title;
           extStyleResId = R.style.dir_list_item_extension;
           ext  =null ;
       } else {
           // ファイル: モードによって設定が異なる

           // Check Enabled
           if (ImportModeUtil.isFileDisabled(displayMode)){
           // グレーアウトする
           nameStyleResId = R.style.dir_list_item_unable_title;
           extStyleResId = R.style.dir_list_item_unable_extension;
           enable = false;
           } else {
               nameStyleResId = R.style.dir_list_item_title;
               extStyleResId = R.style.dir_list_item_extension;
           }
           
           // FileNameUtil splits the file name into a base name and an extension, which are shown
           // in two separate text views.
           name = FileNameUtil.getBaseName(file.getName());
           ext = FileNameUtil.getExtension(file.getName());
           if (ext != null && !ext.equals("")) {
               ext = "" + ext;
            iconResId = R.drawable.ic_main_file;
           }else{
            iconResId = R.drawable.ic_main_file;
           }

       }
       ((ImageView) view.findViewById(R.id.ic_main_icon)).setImageResource(iconResId);
       TextView nameView = (TextView) view.findViewById(R.id.import_mail_list_title);
       // Text appearance is applied on every bind, because a recycled row may have carried the
       // disabled style of another file.
       nameView.setTextAppearance(getContext(), nameStyleResId);
       nameView.setText(name);
       TextView extView = (TextView) view.findViewById(R.id.import_mail_list_extension);
       extView.setTextAppearance(getContext(), extStyleResId);
       extView.setText(ext);

       // Enabled state, click listener and tag are reset on every bind; the tag is the position
       // that the click listener reads back from the view.
       view.setEnabled(enable);
       view.setOnClickListener(this);
       view.setTag(position);

       // Runs last, so its theme colours override any text colour set by the text appearances
       // above.
       applyColors(view, file.isDirectory());
       return view;
   }

    /**
     * A click reaches the listener only when ClickThrottle.tryAcquire grants it, and clicks it
     * refuses are dropped; an AdapterSafeException thrown by the listener is caught and ignored.
     */
    @Override  public void onClick(View v)  {
       try {
           if (ClickThrottle.tryAcquire()) {
               itemClickListener.onItemClick(v);
           }
       } catch (AdapterSafeException e) {
       }
   }

   public void setItemClickListener(ItemClickListener clickListener) {
       itemClickListener = clickListener;
   }
   
   /**
    * One-way switch: once called, getView stops binding rows, and nothing in this class turns it
    * back off.
    */
   public void disableSelection () {
       disabled = true;
   }

   /**
    * States are matched in the order they are added: pressed first, then checked and selected
    * (both using the checked background). The empty state set goes last as the default, because it
    * matches every state and would hide any state added after it. If a theme lookup throws
    * AdapterSafeException, the method returns null and the row is left without a background.
    */
   private final StateListDrawable createBackground() {

       StateListDrawable drawable;
       try {
           drawable = new StateListDrawable();

           drawable.addState(new int[] { android.R.attr.state_pressed}, ThemeHelper
                   .loadDrawable(ThemeKeys.ITEM_PRESSED_BACKGROUND, getViewerType()));
           drawable.addState(new int[] { android.R.attr.state_checked}, ThemeHelper
                   .loadDrawable(ThemeKeys.ITEM_CHECKED_BACKGROUND, getViewerType()));
           drawable.addState(new int[] { android.R.attr.state_selected}, ThemeHelper
                   .loadDrawable(ThemeKeys.ITEM_CHECKED_BACKGROUND, getViewerType()));
           drawable.addState(new int[] {}, ThemeHelper.loadDrawable(ThemeKeys.ITEM_DEFAULT_BACKGROUND,
                   getViewerType()));
       } catch (AdapterSafeException e) {
           drawable = null;
       }

       return drawable;
   }

   /**
    * Sets the themed folder or file icon and the text colours. File rows get the unable colour
    * while the display mode disables files; folders always get the normal colour. The text views
    * are null-checked, and an AdapterSafeException stops the remaining steps without any error.
    */
   private final void applyColors(CheckableFrameLayout view, boolean isDirectory) {
    try {
       if (isDirectory) {
           ((ImageView) view.findViewById(R.id.ic_main_icon))
                   .setImageDrawable(ThemeHelper.loadDrawable(ThemeKeys.FOLDER_ICON,
                           getViewerType()));
       } else {
           ((ImageView) view.findViewById(R.id.ic_main_icon))
                   .setImageDrawable(ThemeHelper.loadDrawable(ThemeKeys.FILE_ICON,
                           getViewerType()));
       }

       TextView nameView = (TextView) view.findViewById(R.id.import_mail_list_title);
       if (nameView != null) {
           if (!isDirectory && ImportModeUtil.isFileDisabled(displayMode) ) {
               nameView.setTextColor(ThemeHelper.loadColor(ThemeKeys.UNABLE_TEXT_COLOR, getViewerType()));
           } else {
               nameView.setTextColor(ThemeHelper.loadColor(ThemeKeys.TEXT_COLOR, getViewerType()));
           } 
       }
       TextView extView = (TextView) view.findViewById(R.id.import_mail_list_extension);
       if (extView != null) {
           if (!isDirectory && ImportModeUtil.isFileDisabled(displayMode)) {
               extView.setTextColor(ThemeHelper.loadColor(ThemeKeys.UNABLE_TEXT_COLOR, getViewerType()));
           } else {
               extView.setTextColor(ThemeHelper.loadColor(ThemeKeys.TEXT_COLOR, getViewerType()));
           }              
       }
    } catch (AdapterSafeException e) {
    }
   }

}
