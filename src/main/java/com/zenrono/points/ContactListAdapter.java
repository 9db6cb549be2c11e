/*
 * Backs a list of contacts with one checkbox per row and tracks selection in a boolean array
 * parallel to the contact list. Every contact starts selected; row clicks and checkbox changes
 * update the array through the checkbox id, and setContactSelected flips all rows at once.
 * getSelectedContactList then reads the array to return the chosen contacts in list order.
 */
package com.zenrono.points;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zenrono.loginlibrary.R;

import java.util.ArrayList;
import java.util.List;

public class ContactListAdapter extends BaseAdapter {

	Context context;
		
	private List<Contact> contacts;
	/**
	 * Selection per contact index, sized once in the constructor, so the contact list must not
	 * grow afterwards or indexing past its end fails.
	 */
	public boolean[] stateList;
	/**
	 * Last checkbox created for each row; null for rows never shown.
	 */
	private CheckBox[] checkBoxes;
	

	public ContactListAdapter(Context context, List<Contact> contacts) {
		this.contacts = contacts;
		
		stateList = new boolean[contacts.size()];
		checkBoxes = new CheckBox[contacts.size()];
		
		for (int i = 0; i < stateList.length; i++) {
			stateList[i] = true;
		}
		this.context=context;
	}

	@Override
	public int getCount() {
		return contacts.size();
	}

	@Override
	public Object getItem(int index) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = View.inflate(context, R.layout.contactitem, null);		
		
		 TextView name = (TextView) v.findViewById(R.id.nameTxt);
		 name.setText(contacts.get(position).getName());
		 
		 final CheckBox cb = (CheckBox) v.findViewById(R.id.contactCheckBox);
		 // the checkbox id carries the row position for the change listener
		 cb.setId(position);
		 // Set before the listener is attached, so restoring state does not write back into
		 // stateList.
		 cb.setChecked(stateList[position]);
		 checkBoxes[position] = cb;
		 
		 // A row click toggles the box, which fires the change listener below.
		 v.setOnClickListener(new View.OnClickListener() {
		 @Override
		 public void onClick(View v) {
		 cb.toggle();
		 }
		 });
		 
		 cb.setOnCheckedChangeListener(new
		 CompoundButton.OnCheckedChangeListener() {
		
		
		 @Override
		 public void onCheckedChanged(CompoundButton buttonView,
		 boolean isChecked) {
		 int pos = buttonView.getId();
		 stateList[pos] = isChecked;
		 }
		
		 });
		
		 
		
				
		 
		 
		return v;
	}
	
	public List<Contact> getSelectedContactList() {
		List<Contact> selectedContactList = new ArrayList<Contact>();
		int i = 0;
		for (Contact contact : contacts) {
			if (stateList[i]) {
				selectedContactList.add(contact);
			}
			i++;
		}
		return selectedContactList;
	}
	
	public void setContactSelected(boolean flag){
		
	
  for (int i = 0; i < stateList.length; i++) {
	  if(checkBoxes[i]!=null) checkBoxes[i].setChecked(flag);
	  stateList[i] = flag;
	  
		 }
	
		
	}
}
