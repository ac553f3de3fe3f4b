/*
 * Shows the contact groups of one account type as a checklist, so that whole groups or whole
 * accounts can be added to or removed from the address selection held by addressBook in one tap.
 * In another mode it shows a plain list of groups and returns the tapped group's id. onCreate
 * reads the mode, and refreshList builds the rows for it. Tapping a group row sets listMode and
 * groupKey and switches to search mode, which shows the inherited address list filtered by the
 * search box. Checkbox taps go through applyContactSelection, and refreshCheckStates then
 * recomputes every row's state with getCheckState.
 */
package jp.co.ixvano.carriermail.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashSet;

import jp.co.ixvano.carriermail.AccountUtils;
import jp.co.ixvano.carriermail.AppConfig;
import jp.co.ixvano.carriermail.CarrierMailApp;
import jp.co.ixvano.carriermail.ContactGroups;
import jp.co.ixvano.carriermail.ListerException;
import jp.co.ixvano.carriermail.R;
import jp.co.ixvano.carriermail.ScrollException;
import jp.co.ixvano.carriermail.SelectionException;
import jp.co.ixvano.carriermail.StringTable;

public class GroupLister extends ExtAddressLister{
	private final static String CLASS_TAG = GroupLister.class.getName();
	private ListView listView;
	private LinearLayout listContainer;
	private GroupCheckAdapter groupAdapter;
	private GroupDetailAdapter detailAdapter;
	private ArrayList<GroupListItem> listItems;
	private ArrayList<GroupDetailItem> detailItems;

	/**
	 * Holds MODE_NONE, MODE_GROUP_LIST or MODE_SEARCH and decides which branch refreshList takes;
	 * setSearchMode switches it between the last two.
	 */
	private int mode;
	private LayoutInflater inflater;
	private int accountType;
	/**
	 * Built in onCreate only when mode is not MODE_NONE. It is attached to the search box only
	 * while search mode is shown.
	 */
	private TextWatcher searchWatcher;
	
	public static final int MODE_NONE = 0;
	public static final int MODE_GROUP_LIST = 1;
	public static final int MODE_SEARCH = 2;
	public static final String EMPTY_TEXT = "";
	public static final String EMPTY_LABEL = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cm_layout_group_lister);
		setupViews();
		// Same listMode value that a tap on a group row (kind 1) sets; a tap on an all-members row
		// (kind 2) sets 3 instead.
		listMode = 2;

		//connect views
		listView = (ListView) findViewById(R.id.cm_id_group_list_view);
		listView.setScrollingCacheEnabled(false);
		listView.setAnimationCacheEnabled(false);
		listContainer = (LinearLayout) findViewById(R.id.address_lister_container);
		// The address list stays hidden until setSearchMode(true) shows it in place of the group
		// list.
		listContainer.setVisibility(View.GONE);
		inflater = (LayoutInflater) getSystemService(R.toString("",  -43));
		
		//setup
		final Intent intent = getIntent();
		// Account type and mode come from the launching intent and default to 0 and MODE_NONE.
		accountType = intent.getIntExtra( StringTable.replace( 3, "" ), 0);
		mode = intent.getIntExtra( R.toString("", 413 ), MODE_NONE);
		
		//setup 
		if (mode != MODE_NONE){
			final ImageView backBtn = (ImageView) findViewById(R.id.cm_id_group_member_back_btn);
			backBtn.setImageResource(ResourceHelper.getResourceId( StringTable.replace( 391, "" ), AppConfig.drawableType));
			searchWatcher = new TextWatcher() {
				public void onTextChanged(CharSequence s, int start, int before, int count) {}
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
				// Non-empty text filters the addresses, and empty or null text shows them all. In
				// both cases the scroll back to the top is posted, so it runs after the new
				// results are handed to the list.
				public void afterTextChanged(final Editable s) {
					try {
						if (s != null && s.length() > 0){
							final String search = s.toString();
							updateSearchResults(filterAddresses(search));
							addressList.post(new Runnable(){
								@Override
								public void run() {
									try {
										addressList.setSelectionFromTop( 0, 0 );
									} catch ( final ScrollException e ) {}
								}
							});
						}else{
							updateSearchResults(getAllAddresses());
							addressList.post(new Runnable(){
								@Override
								public void run() {
									try {
										addressList.setSelectionFromTop( 0, 0 );
									} catch ( final ScrollException e ) {}
								}
							});
						}
					} catch ( final ListerException e ) {}
				}
			};
		}
	}
	
	@Override
	public void onResume() {
		try {
			super.onResume();
			// Rebuilt on every resume so that rows and check states reflect changes made while the
			// activity was hidden.
			refreshList();
		} catch (ListerException e) {}
	}

	@Override
	public void onStop() {
		if( contactDb != null ){
			// Without keepCursor the cursor is closed on every stop. Otherwise it survives stops
			// and is closed only when the activity is finishing.
			if( !AccountUtils.keepCursor ){
				final Cursor cur = contactDb.getCur();
				if( cur != null ){
					cur.close();
				}
			}else{
				final Cursor cur = contactDb.getCurWithoutCreate();
				if( cur != null && !cur.isClosed() ){
					//Activityが終了する場合のみCloseする
					if( isFinishing() ){
						cur.close();
					}
				}
			}
		}
		super.onStop();
	}

	@Override
	public void onDestroy() {		
		if( searchBox != null ){
			// Detaches the watcher so text changes made during teardown do not trigger searches.
			searchBox.removeTextChangedListener(searchWatcher);
		}
		super.onDestroy();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		try {
			return super.onTouch(v, event);
		} catch (ListerException e) {
			return false;
		}
		
	}

	/**
	 * One checklist row. kind is 0 for an account header, 1 for a group and 2 for an account's
	 * all-members row. state is 0 for none selected, 1 for partly selected and 2 for all selected,
	 * as computed by getCheckState. icon and checkBox hold the views last bound by getView so that
	 * refreshCheckStates can update them in place.
	 */
	private class GroupListItem{
		public int kind;
		public String label;
		public String key;
		public int state;
		public ImageView icon;
		public CheckBox checkBox;
		
		public GroupListItem(String label, String key, int kind, int state){
			this.kind = kind;
			this.label = label;
			this.key = key;
			this.state = state;
		}
	}
	
	private class GroupDetailItem{
		public String title;
		public String subtitle;
		public String value;
		
		/**
		 * Maps label to title (top text), data to value (returned on click) and group to subtitle
		 * (bottom text).
		 */
		public GroupDetailItem(String label, String data, String group){
			title = label;
			value = data;
			subtitle = group;
		}
	}
	
	
	/**
	 * true swaps the group list for the address list, search box, title bar and back button. false
	 * reverses this, hides the soft keyboard and refreshes the group rows, because selections may
	 * have changed while searching.
	 */
	public void setSearchMode( final boolean search ){
		if ( search ){
			mode = MODE_SEARCH;
			listView.setVisibility(View.GONE);
			listContainer.setVisibility(View.VISIBLE);
			searchBox = (EditText) findViewById(R.id.cm_group_lister_address_search_box);
			searchBox.setVisibility(View.VISIBLE);
			searchBox.addTextChangedListener(searchWatcher);
			
			final View titleContainer = findViewById(R.id.cm_id_group_title_container);
			titleContainer.setVisibility(View.VISIBLE);
			final View backBtn = findViewById(R.id.cm_id_group_member_back_btn);
			if (backBtn != null){
				backBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (searchBox != null){
							// The watcher is still attached at this point, so clearing the text
							// resets the results to all addresses before search mode is left.
							searchBox.setText(EMPTY_TEXT);
						}
						setSearchMode(false);
					}
				});
			}
			showOperationPanelPlaceholder();
		}else{
			mode = MODE_GROUP_LIST;
			listContainer.setVisibility(View.GONE);
			searchBox = (EditText) findViewById(R.id.cm_group_lister_address_search_box);
			searchBox.removeTextChangedListener(searchWatcher);
			searchBox.setVisibility(View.GONE);
			final InputMethodManager mgr = (InputMethodManager) getSystemService( StringTable.replace( 5, "" ) );
			final IBinder token = searchBox.getWindowToken();
			if (mgr != null && token != null){
			    mgr.hideSoftInputFromWindow(token, 0);
			}
			final View titleContainer = findViewById(R.id.cm_id_group_title_container);
			titleContainer.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		
			final CarrierMailApp app = (CarrierMailApp) getApplication();
			final long stamp = app.getUpdateStamp();
			// An unchanged update stamp means the rows are still valid and only their check states
			// need recomputing; any other stamp forces a full rebuild.
			if (loadedStamp == stamp){
				refreshCheckStates();
			}else{
				refreshList();
			}
		}
	}
	
	public void refreshList(){
		
		// A null group list leaves the current rows and adapter untouched.
		final ArrayList<ContactGroups.AccountGroups> groupInfoList = contactDb.getGroupNameList( accountType );
		if ( groupInfoList == null ){
			return;
		}
		
		// For each account this adds a header, an all-members row keyed by the account id, and one
		// row per group id; for example, an account with two groups yields four rows. Accounts
		// lacking either name or id list are skipped.
		if ( mode == MODE_GROUP_LIST ){
			listItems = new ArrayList<GroupListItem>();
			int size = groupInfoList.size();
			for (int i=0; i<size; i++) {	
				final ArrayList<String> nameList = groupInfoList.get(i).groupNames;
				final ArrayList<String> addressList = groupInfoList.get(i).groupIds;
				if ( nameList == null || addressList == null ){
					continue;
				}
				String id = groupInfoList.get(i).accountId;
				String label = groupInfoList.get(i).label;
				String accountName = label + EMPTY_LABEL + id + EMPTY_LABEL;
				listItems.add( new GroupListItem( accountName, null, 0, 0 ) );
				listItems.add( new GroupListItem( getString( R.string.cm_str_contacts_all_member ), id, 2, getCheckState( id, true ) ) );
				int mSize = addressList.size();
				for (int i2=0; i2<mSize; i2++) {
					// nameList is indexed at the same position as groupIds, so the two lists must
					// line up entry for entry.
					listItems.add( new GroupListItem( contactDb.getDisplayName( this, nameList.get( i2 ) ), addressList.get( i2 ), 1, getCheckState( addressList.get( i2 ), false ) ) );
				}
			}
			groupAdapter = new GroupCheckAdapter( this, R.layout.cm_layout_chkbox_text_icon_list_item, listItems );
			listView.setAdapter( groupAdapter );
			listView.setOnItemClickListener( groupAdapter );
			// After a rebuild the operation panel is reset and selected addresses that no longer
			// exist are pruned.
			if ( addressBook != null ){
				addressBook.resetOperationPanel( this );
				addressBook.pruneMissingAddresses();
			}
			
		}else if ( mode != MODE_SEARCH ){
			detailItems = new ArrayList<GroupDetailItem>();
			int size = groupInfoList.size();
			for (int i=0; i<size; i++) {
				final ArrayList<String> nameList = groupInfoList.get( i ).groupNames;
				final ArrayList<String> addressList = groupInfoList.get( i ).groupIds;
				if ( nameList == null || addressList == null ){
					continue;
				}
				String id = groupInfoList.get(i).accountId;
				int mSize = addressList.size();
				for (int i2=0; i2<mSize; i2++) {
					detailItems.add( new GroupDetailItem( contactDb.getDisplayName( this, nameList.get( i2 ) ), addressList.get( i2 ), id ) );
				}
			}
			detailAdapter = new GroupDetailAdapter( this, R.layout.cm_layout_double_text_list_item, detailItems );
			listView.setAdapter( detailAdapter );
			listView.setOnItemClickListener( detailAdapter );
			
		}else{
			// In search mode no rows are rebuilt; the current search text is applied again
			// instead.
			final String search = searchBox != null ? searchBox.getText().toString() : null;
			showSearchResults(search);
		}
	}

	private class GroupCheckAdapter extends ArrayAdapter<GroupListItem> implements AdapterView.OnItemClickListener{
		private ArrayList<GroupListItem> items;
		
		public GroupCheckAdapter(Context context, int textViewResourceId, ArrayList<GroupListItem> objects) {
			super(context, textViewResourceId, objects);
			this.items = objects;
		}
		
		@Override
		public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
			try {
				final GroupListItem item = items.get(position);
				
				// Header rows (kind 0) ignore taps. Other rows record the key and list mode, set
				// the title to the row label and open search mode.
				if (item.kind != 0){
					if (item.kind == 2){
						listMode = 3;
						groupKey = item.key;
					}else{
						listMode = 2;
						groupKey = item.key;
					}
					final TextView titleText = (TextView) findViewById(R.id.cm_id_group_title_name);
					if (titleText != null){
						titleText.setText(item.label);
						titleText.setTextSize(20f);
					}
					setSearchMode(true);
				}
			} catch (ListerException e) {	}
		}
		
		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			try {
				View v = convertView;
				if (v == null) {
					LayoutInflater vi = (LayoutInflater) getSystemService(R.toString("", 3087));
					v = vi.inflate(R.layout.cm_layout_chkbox_text_icon_list_item, null);
				}
				final CheckBox cb = (CheckBox) v.findViewById(R.id.cm_id_item_checkbox);
				final ImageView iv = (ImageView) v.findViewById(R.id.cm_id_item_imageview);
				final TextView tt = (TextView) v.findViewById(R.id.cm_id_item_textview);
				final GroupListItem item = items.get(position);
				// Header rows get no checkbox or icon, cannot be focused or clicked, and get their
				// own background colour.
				if (item.kind == 0){
					v.setFocusable(false);
					v.setClickable(false);
					cb.setVisibility(View.GONE);
					iv.setVisibility(View.GONE);
					v.setBackgroundDrawable(new ColorDrawable(0xccc0c0c0));
				}else{
					// Recycled views may come from header rows, so the background and checkbox
					// visibility are reset here for every non-header row.
					v.setBackgroundDrawable(new ColorDrawable(0xffffff));
					cb.setVisibility(View.VISIBLE);
					iv.setImageResource(R.drawable.cm_draw_icon_check);
					// state 2 shows a checked box and no icon, state 1 an unchecked box with the
					// partial icon, and state 0 neither.
					if ( item.state == 2 ){
						cb.setChecked(true);
						iv.setVisibility(View.GONE);
					}else{
						cb.setChecked(false);
						if (item.state == 1){
							iv.setVisibility(View.VISIBLE);
						}else{
							iv.setVisibility(View.GONE);
						}
					}
					// The tag lets the click listener find its row, and the row keeps its views so
					// that later state changes can reach them.
					cb.setTag(item);
					item.checkBox = cb;
					item.icon = iv;
					cb.setOnClickListener(new View.OnClickListener() {
					
						@Override
						public void onClick(View v) {
							try {
								final GroupListItem o = (GroupListItem) v.getTag();
								// When adding fails because the row has no contacts or the limit
								// would be exceeded, the box is unchecked again and no states
								// change. Unchecking always removes and then refreshes.
								if (((CheckBox)v).isChecked()){
									if (applyContactSelection(o.key, o.kind == 2, true) == false){
										((CheckBox)v).setChecked(false);
									}else{
										refreshCheckStates();
									}	
								}else{
									applyContactSelection(o.key, o.kind == 2, false);
									refreshCheckStates();
								}
								// Runs after both adding and removing so the panel reflects the
								// new selection.
								addressBook.updateOperationPanel(GroupLister.this);
							} catch (final SelectionException e) {}
						}
						
					});
				}
				
				if (tt != null) {
					// Labels longer than 500 characters are cut to their first 500.
					if (item.label.length() > 500){
						tt.setText(item.label.substring(0, 500));
					}else{
						tt.setText(item.label);
					}
					
				}
		
				return v;
			} catch ( final ListerException e ) {
				return null;
			}
		}
	}
	
	/**
	 * Rows whose views were never bound still get the new state, which getView applies when it
	 * binds them.
	 */
	public final void refreshCheckStates(){
		for ( final GroupListItem item : listItems ){
			if (item.kind != 0){
				item.state = getCheckState( item.key, item.kind == 2 );
				if (item.checkBox != null){
					switch (item.state){
					case 0:
						item.checkBox.setChecked(false);
						item.icon.setVisibility(View.GONE);
						break;
					case 1:
						item.checkBox.setChecked(false);
						item.icon.setVisibility(View.VISIBLE);
						break;
					case 2:
						item.checkBox.setChecked(true);
						item.icon.setVisibility(View.GONE);
						break;
					}
					if (item.icon != null){
						switch (item.state){
						case 0:
							item.icon.setVisibility(View.GONE);
							break;
						case 1:
							item.icon.setVisibility(View.VISIBLE);
							break;
						case 2:
							item.icon.setVisibility(View.GONE);
							break;
						}
					}
				}
			}
		}
	}
		
	/**
	 * Returns 0 when nothing is selected or no selected entry refers to key; account keys are
	 * matched against accountNames and group keys against groupIds. Otherwise it walks the
	 * contacts' addresses: 1 if any address is unselected, 2 if all are. For example, contacts
	 * with a1,a2 and b1 give 2 when all three are selected and 1 when b1 is not. No contacts gives
	 * 0.
	 */
	public final int getCheckState( final String key, final boolean isGroup ){
		if (addressBook == null || addressBook.isAddressMapEmpty()){
			return 0;
		}
		
		if (isGroup){
			boolean matched = false;
			final java.util.Collection<AddressBookActivity.AddressEntry> ary = addressBook.getAddressEntries();
			for (AddressBookActivity.AddressEntry entry : ary){
				if (entry.accountNames != null && entry.accountNames.contains(key)){
					matched = true;
					break;
				}
			}
			
			if (matched == false){
				return 0;
			}
		}else{
			boolean matched = false;
			final java.util.Collection<AddressBookActivity.AddressEntry> ary = addressBook.getAddressEntries();
			for (AddressBookActivity.AddressEntry entry : ary){
				if (entry.groupIds != null && entry.groupIds.contains(key)){
					matched = true;
					break;
				}
			}
			
			if (matched == false){
				return 0;
			}
		}

		ArrayList<String> contactsList;
		if ( isGroup ){
			contactsList = contactDb.getAccountContactIDList( key );
		}else{
			contactsList = contactDb.getMemberContactIDListFromGroup( key );
		}
		if ( contactsList != null && contactsList.size() >= 1 ){
			final HashSet<String> uniqueList = new HashSet<String>();
			for (String id : contactsList) {
				final HashSet<String> addresses = contactDb.getIdAddressSet( id );
				if ( addresses == null ) {
					continue;
				}
				uniqueList.addAll( addresses );

				// The distinct addresses gathered so far are counted across contacts. Once they
				// outnumber the maximum, they cannot all be selected, so the state is partial.
				if ( uniqueList.size() > addressBook.getMaxAddresses() ) {
					return 1;
				}

				for ( String address : addresses ){
					if ( !addressBook.containsAddress( address ) ){
						return 1;
					}
				}
			}
			return 2;
		}
		
		return 0;
	}
	
	/**
	 * Returns false when there are no contacts or when adding would exceed the remaining slots; in
	 * the second case a toast is shown. Otherwise it returns true, even when nothing changed.
	 * Changes are collected first and applied at the end, so a failed add leaves the selection
	 * untouched. For example, with 2 slots left and three new addresses, the third one aborts and
	 * nothing is added.
	 */
	public final boolean applyContactSelection( final String key, final boolean isGroup, final boolean doAdd ){
		
		boolean result = false;
		
		ArrayList<String> contactsList;
		if ( isGroup ){
			contactsList = contactDb.getAccountContactIDList( key );
		}else{
			contactsList = contactDb.getMemberContactIDListFromGroup( key );
		}
		if ( contactsList == null || contactsList.size() == 0 ){
			return result;
		}

		final int remain = addressBook.getRemainingSlots();
		int added = 0;
		final ArrayList<String> displayNames = new ArrayList<String>();
		final ArrayList<String> addresses = new ArrayList<String>();
		for ( final String id : contactsList ){
			final ArrayList<String> adrsList = contactDb.getIdAddressList( String.valueOf( id ) );
			final String title = contactDb.getNameFromId( id );
			if ( adrsList == null ){
				continue;
			}
			if ( doAdd ) {
				for ( final String adrs : adrsList ){
					// Addresses already selected, or already queued from an earlier contact, are
					// skipped and use no slot.
					if ( addressBook.containsAddress( adrs ) || addresses.contains( adrs ) ){
						continue;
					}else{
						if (remain < added + 1){
							Toast.makeText( this, R.string.cm_str_addressbook_toast_over_address_num, Toast.LENGTH_SHORT ).show();
							return result;
						}else{
							added++;
						}
					}

					// A contact without a name is shown by its address.
					if ( title == null ){
						displayNames.add( adrs );
					}else{
						displayNames.add( title );
					}
					addresses.add( adrs );
				}
			}else{
				// Removal queues only the addresses currently selected.
				for ( final String adrs : adrsList ){
					if (addressBook.containsAddress( adrs )){
						addresses.add( adrs );
					}
				}
			}
		}
		
		if ( doAdd ){
			final int bSize = addresses.size();
			for (int i = 0; i < bSize; i++) {
				addressBook.addAddress( addresses.get( i ), displayNames.get( i ) );
			}
		}else{
			final int bSize = addresses.size();
			for (int i = 0; i < bSize; i++) {
				addressBook.removeAddress( addresses.get( i ) );
			}
		}
		return true;
	}
		
	/**
	 * Backs the MODE_NONE list; a tap ends the activity with the row's value as the result.
	 */
	private class GroupDetailAdapter extends ArrayAdapter<GroupDetailItem> implements AdapterView.OnItemClickListener{
		private ArrayList<GroupDetailItem> items;
		
		public GroupDetailAdapter(Context context, int textViewResourceId, ArrayList<GroupDetailItem> objects) {
			super(context, textViewResourceId, objects);
			this.items = objects;
		}
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			try {
				Intent data = new Intent();
				// The group id travels back in the result intent under the same extra key used to
				// read the account type in onCreate.
				data.putExtra( StringTable.replace( 3, "" ), items.get(position).value);
				setResult(RESULT_OK, data);
				finish();
			} catch (ListerException e) {}
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				View v = convertView;
				if (v == null) {
				    LayoutInflater vi = (LayoutInflater)getSystemService(StringTable.replace( 1265, "" ));
				    v = vi.inflate(R.layout.cm_layout_double_text_list_item, null);
				}
				
			    TextView tt = (TextView) v.findViewById(R.id.cm_id_double_list_item_top_text);
			    TextView bt = (TextView) v.findViewById(R.id.cm_id_double_list_item_bottom_text);
		
			    if (tt != null){
		             tt.setText(items.get(position).title);
		             tt.setTextSize(20f);
			    }
			    if (bt != null){
			             bt.setText(items.get(position).subtitle);
			    }
		
			    return v;
			}catch (ListerException e) {
				return null;
			}
		}
	}
		
}
