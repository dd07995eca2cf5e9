/*
 * Builds list rows for Item objects, showing each item's name in the itemName text view of the
 * item layout.
 */
package cco.DrugFormulary;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

//this class refers to item.xml
public class DataSource extends ArrayAdapter<Item>
{
	public DataSource(Context context, int layoutResourceId, int textViewResourceId)
	{
		super(context, layoutResourceId, textViewResourceId);
	}
	
	  /**
	   * Inflates a new row on every call without using convertView, then fills it from
	   * getItem(position).
	   */
	  public View getView(int position, View convertView, ViewGroup parent)
	  {
		  // Get a View for the current row and get its row element
		  Item subject = getItem(position);

		  // Create an Inflater and inflate the resource
		  View rowView = ((LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item, null);   
		  TextView nameCell=(TextView)rowView.findViewById(R.id.itemName);      
		  
		  // Fill in the row
		  nameCell.setText(subject.getName());
		
		  // Done, return it.
		  return rowView;
	  }
}
