/*
 * Binds a list of CheckableItem objects to list rows. For each position it reuses the recycled
 * view when one is given, or inflates list_item otherwise, and then sets the row's check box and
 * text from the item.
 */
package jp.co.ixvano.carriermail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.List;

public class CheckableItemAdapter extends ArrayAdapter<CheckableItem> {
   private LayoutInflater inflater;
   
   public CheckableItemAdapter(Context context, int textViewResourceId,
           List<CheckableItem> objects) {
       super(context, textViewResourceId, objects);
       // The result is cast to LayoutInflater, so the resolved service name must yield a
       // LayoutInflater, or the constructor fails with ClassCastException.
       inflater = (LayoutInflater) context.getSystemService(StringResolver.valueOf("",19));

   }

   @Override  public View getView(int position, View convertView, ViewGroup parent)  {
       CheckableItem item = getItem(position);

       View view = convertView;
       if (view == null) {
           view = inflater.inflate(R.layout.list_item, null);
       }

       CheckBox checkBox = (CheckBox) view.findViewById(R.id.check);
       // A recycled row still shows its old item, so both the check state and the text are set on
       // every call, even when the flag is false or the data is null.
       checkBox.setChecked(item.isChecked());

       TextView data = (TextView) view.findViewById(R.id.data);
       data.setText(item.getData());
       return view;

   }

}
