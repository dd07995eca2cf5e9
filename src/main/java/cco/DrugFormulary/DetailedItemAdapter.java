/*
 * Builds one ListView row per DetailedItem. Rows never reuse a view: each call inflates list_item2
 * afresh. An entry whose description is "section" acts as a letter header. It is shown only when
 * the next entry's title starts with that letter, and is hidden otherwise. Any other entry fills
 * three text fields with its title, document type and description. The first row built gets a
 * small top padding, tracked by a flag on the adapter.
 */
package cco.DrugFormulary;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class DetailedItemAdapter extends BaseAdapter implements View.OnClickListener {
    private Context context;
    private List<DetailedItem> listDetailedItem;                                                    // List of all individual drug details

    /**
     * Cleared by the first getView call, so the padding goes to whichever row is built first, not
     * necessarily position 0, and to no later row of this adapter.
     */
    boolean first = true;

    public DetailedItemAdapter(Context context, List<DetailedItem> listDetailedItem) {

        this.context = context;
        this.listDetailedItem = listDetailedItem;
    } // DetailedItemAdapter

    @Override
    public int getCount() {

        return listDetailedItem.size();
    }

    @Override
    public Object getItem(int position) {

        return listDetailedItem.get(position);
    }

    @Override
    public long getItemId(int position) {

        // The position doubles as the row id, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {

        DetailedItem entry = listDetailedItem.get(position);                                        // List entry at position '"position"'
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The convertView argument is ignored, so every row starts from the layout's own default
        // visibilities before the branches below change them.
        View view = inflater.inflate(R.layout.list_item2, null);                                    // Makes view adopt properties of list_item2

        if (entry.gettheDescription().equals("section")) {
            if (position + 1 < listDetailedItem.size()) {
                // Compares the header's first character with the upper-cased first character of
                // the following title; e.g. header "B" followed by "benazepril" gives 'B' == 'B'
                // and the header is shown, while a following "Capecitabine" hides it.
                if (entry.gettheTitle().charAt(0) == listDetailedItem.get(position + 1).gettheTitle().toUpperCase().charAt(0)) {
                    ((TextView) view.findViewById(R.id.text)).setVisibility(View.GONE);
                    ((TextView) view.findViewById(R.id.text2)).setVisibility(View.GONE);
                    ((TextView) view.findViewById(R.id.text3)).setVisibility(View.GONE);

                    TextView headerView = (TextView) view.findViewById(R.id.theheader);
                    headerView.setVisibility(View.VISIBLE);
                    headerView.setText(entry.gettheTitle());
                } else {
                    ((TextView) view.findViewById(R.id.text)).setVisibility(View.GONE);
                    // The whole row is hidden, so a letter with no entries after it leaves no gap
                    // in the list.
                    view.setVisibility(View.GONE);
                    ((TextView) view.findViewById(R.id.text2)).setVisibility(View.GONE);
                    ((TextView) view.findViewById(R.id.text3)).setVisibility(View.GONE);

                }
            } else {
                ((TextView) view.findViewById(R.id.text)).setVisibility(View.GONE);
                // A header at the last position has nothing under it, so its row is hidden as
                // well.
                view.setVisibility(View.GONE);
            }
        } else {
            TextView titleView = (TextView) view.findViewById(R.id.text);
            titleView.setText(entry.gettheTitle());                                                 // Sets TextView's text as row entry at position '"position"'

            TextView typeView = (TextView) view.findViewById(R.id.text2);                           // Sets TextView to "list_item2"->"text2"
            typeView.setText(entry.gettheDocumentType());                                           // Sets TextView's text as row entry at position '"position"'

            TextView descriptionView = (TextView) view.findViewById(R.id.text3);                    // Sets TextView to "list_item2"->"text3"
            descriptionView.setText(entry.gettheDescription());                                     // Sets TextView's text as row entry at position '"position"'
        }

        if (first) {
            view.setPadding(0, 2, 0, 0);                                                               //Offset top margin to create space between list and search box
            first = false;
        }

        return view;
    }

    @Override
    public void onClick(View view) {

    }
}
