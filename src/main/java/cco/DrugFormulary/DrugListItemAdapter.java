/*
 * Backs a list view of drug titles mixed with one-letter section headers, and narrows it by a
 * search text. The filter works on a copy of the full list. It keeps titles that contain the text
 * regardless of case, adds one header item per starting letter of the matches, sorts everything by
 * title ignoring case and publishes the result into filteredItems. getView then shows a header row
 * only when the item after it starts with that letter, and collapses every other header row.
 */
package cco.DrugFormulary;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class DrugListItemAdapter extends BaseAdapter{
   

	 /**
	  * Items read by getCount, getItem, getByPosition and getView. The constructor sets this to
	  * the caller's list.
	  */
	 private ArrayList<DrugListItem> listDrugListItem=new ArrayList<DrugListItem>();
	   private Context context=null; 

	   private Filter filter;
       /**
        * Starts as the very same list object as listDrugListItem. Unless this public field is
        * reassigned first, the clear and addAll in publishResults replace the contents that
        * getCount and getView read.
        */
       public ArrayList<DrugListItem> filteredItems=new ArrayList<DrugListItem>();
       /**
        * Set to true once a filter result has been published. Nothing in this class sets it back
        * to false.
        */
       protected  boolean doneFilter;
	   public DrugListItemAdapter(Context context, ArrayList<DrugListItem> listDrugListItem) { 
	      this.context=context;
	      this.doneFilter=false;
	      this.listDrugListItem=listDrugListItem; 
	      filteredItems=listDrugListItem;
	   }

		public DrugListItem getByPosition(int position) {
			return listDrugListItem.get(position);
		}

		@Override
		public int getCount() {
			return listDrugListItem.size(); 
		}

		@Override
		public Object getItem(int position) {
			return listDrugListItem.get(position); 
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the ID, so IDs shift whenever the list contents change.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) {
			DrugListItem entry=listDrugListItem.get(position);
		      View listViewItem=convertView;
		      LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		      // A new row is inflated on every call and convertView is not reused. Visibility
		      // changes made to one row below therefore never carry over to another position.
		      listViewItem = inflater.inflate(R.layout.list_item, null);
		      // Items whose ID is "section" are the letter headers made by the filter. All other
		      // items just show their title in the text view.
		      if(!entry.gettheId().equals("section"))
		      {
		      TextView titleView = (TextView) listViewItem.findViewById(R.id.text);
		      titleView.setText(entry.gettheTitle());
		      }

		      else
		      {

		    	  // a section header is shown only if the next item starts with its letter
		    	  if(!(position+1>=listDrugListItem.size()))
		      {
		         // Header titles are single upper-case letters, so they are compared with the
		         // upper-cased first letter of the next title. After sorting, header "C" followed
		         // by "Cisplatin" is shown. A header followed by another header keeps its row
		         // hidden.
		         if(entry.gettheTitle().charAt(0)==listDrugListItem.get(position+1).gettheTitle().toUpperCase().charAt(0))
		         {
		        	
		          TextView headerView = (TextView) listViewItem.findViewById(R.id.theheader);
		          TextView titleView = (TextView) listViewItem.findViewById(R.id.text);
		          titleView.setVisibility(View.GONE);
		          headerView.setVisibility(View.VISIBLE);
		          headerView.setText(entry.gettheTitle());
		         }

		         else
		         {
		          TextView titleView = (TextView) listViewItem.findViewById(R.id.text);
		          titleView.setVisibility(View.GONE);
		          // Hiding the whole row, not just its text, keeps an unused header from taking up
		          // space.
		          listViewItem.setVisibility(View.GONE);
		         }

		      }
		         else{

		          TextView titleView = (TextView) listViewItem.findViewById(R.id.text);
		          titleView.setVisibility(View.GONE);
		          listViewItem.setVisibility(View.GONE);
		         }
		      }
		      return listViewItem;



		
		}

		public void onClick(View v) {
			
		}

	    /**
	     * A new filter is made on each call, so no filter state is kept between calls.
	     */
	    public Filter getFilter() 
	    {
	        filter=new DrugListFilter();
	        return filter;
	    }


		   
		    private class DrugListFilter extends Filter 
		    {
		        @Override
		        protected FilterResults performFiltering(CharSequence constraint) 
		        {
		        	FilterResults retval = new FilterResults();
		            if (constraint != null) 
		            {
		            	// Upper-casing both the text and each title makes the substring match
		            	// ignore case.
		            	String s = constraint.toString().toUpperCase();
		                ArrayList<String> letters=new ArrayList<String>();
		            	ArrayList<DrugListItem> filt = new ArrayList<DrugListItem>();
		            	ArrayList<DrugListItem> tmpItems = new ArrayList<DrugListItem>();
		            	// The loop reads this snapshot copy rather than listDrugListItem itself.
		            	tmpItems.addAll(listDrugListItem);

		                for (int i = 0; i < tmpItems.size(); i++) 
		                {
		                	DrugListItem sf = tmpItems.get(i);
		                    if (sf.gettheTitle().toUpperCase().contains(s))
		                    {
		                        filt.add(sf); 
		                        // letters keeps each upper-cased first letter once, in the order
		                        // the matches are met.
		                        if(!letters.contains(Character.toString(sf.gettheTitle().charAt(0)).toUpperCase()))
		                        {
		                        	letters.add(Character.toString(sf.gettheTitle().charAt(0)).toUpperCase());
		                        }
		                        
		                    }
		                }

		                // add one section header per starting letter of the matches
		                if(filt.size()>0)
		                {
		                	for(int i=0; i<letters.size(); i++)
		                	{
		                		
		                		// Example: the text "ci" matching "Cisplatin" and then "Acitretin"
		                		// gives letters C and A. Headers "C" and "A" are then appended
		                		// after the matches.
		                		DrugListItem header=new DrugListItem(letters.get(i),"section");
		                		filt.add(header);
		                	}

		                }
		               // A one-letter title sorts before every longer title it is a prefix of, so
		               // each header lands just before its titles. The example above ends as A,
		               // Acitretin, C, Cisplatin.
		               Collections.sort(filt,new CustomComparator());
		                retval.count = filt.size();
		                retval.values = filt;
		            }
		            return retval;
		        }
		  
		        @Override
		        protected void publishResults(CharSequence constraint, FilterResults results) 
		        {
		            filteredItems.clear();
		            filteredItems.addAll((ArrayList<DrugListItem>)results.values);
		            
		            
		            doneFilter=true;
		            // Tells the list view to re-read the count and rows, which now come from the
		            // replaced contents.
		            notifyDataSetChanged();
		        }
		    }
		    public class CustomComparator implements Comparator<DrugListItem> {
		        @Override
		        public int compare(DrugListItem o1, DrugListItem o2) {
		            // Ignoring case lets the upper-case headers interleave with titles in any
		            // case.
		            return o1.gettheTitle().compareToIgnoreCase(o2.gettheTitle());
		        }
		    }
		
		
}
