/*
 * Supplies list rows for favourites, one text row per item showing its name. The constructor sorts
 * the caller's list in place, so the caller sees the new order too, and positions here match that
 * sorted list.
 */
package cco.DrugFormulary;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FavouriteItemAdapter extends BaseAdapter implements View.OnClickListener
{

	private Context context;
	private List<FavouriteItem> listFavourite;

	public FavouriteItemAdapter(Context context, List<FavouriteItem> listFavourite)
	{
		this.context = context;
		this.listFavourite = listFavourite;
		
		// Case-sensitive compareTo, so uppercase names sort before lowercase ones; for example,
		// "Zinc" comes before "aspirin".
		Collections.sort(this.listFavourite, new Comparator<FavouriteItem>()
		{

		    @Override
		    public int compare(final FavouriteItem x, final FavouriteItem y)
		    {
		        return x._name.compareTo(y._name);
		    }
		});
	}

	public int getCount()
	{
		return listFavourite.size();
	}

	public Object getItem(int position)
	{
		return listFavourite.get(position);
	}

	public long getItemId(int position)
	{
		// The row id is simply its position in the sorted list.
		return position;
	}

	public View getView(int pos, View view, ViewGroup viewgroup)
	{
		FavouriteItem entry = listFavourite.get(pos);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflates a fresh list_item row on each call; the passed view argument is not reused.
		View v = inflater.inflate(R.layout.list_item, null);
		TextView nameTextView = (TextView) v.findViewById(R.id.text);
		nameTextView.setText(entry.getName());
		return v;
	}

	public void onClick(View v)
	{
	}

}
