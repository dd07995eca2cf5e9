/*
 * Shows a list of symptom types, read line by line from a bundled text asset, and opens the
 * symptom management screen for whichever row is tapped. The caller's "MenuDeterminant" extra is
 * stored in who during onCreate. A value of 1 selects the professional data file and menu, and any
 * other value selects the patient ones. The options menu and the click handler read who afterward,
 * so it must be set before they run. Menu selections launch the other screens, passing the
 * audience code to most of them.
 */
package cco.DrugFormulary;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Scanner;

public class SymptomTypes extends Activity {
	ArrayAdapter<String> listAdapter;
	ArrayList<String> listItems;
	/**
	 * Every click reuses this one intent; each tap overwrites the same extras before starting, so
	 * no stale keyword carries over.
	 */
	Intent intent = new Intent();
	byte[] buffer;
	ListView lv;
	/**
	 * Audience code: 1 means professional. It stays 0 when no extras arrive, and every branch
	 * treats 0 as patient.
	 */
	int who;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		setContentView(R.layout.symptom_types);
		
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.show();
        
		lv = (ListView) findViewById(R.id.lvSymptomTypes);
		
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto/Roboto-Regular.ttf");
	    TextView tv = (TextView)findViewById(R.id.tvSymptomTypes); 	
    	tv.setText("Symptom Types");
    	tv.setTypeface(tf);
        
		lv.setClickable(true);
		lv.setVisibility(View.VISIBLE);
		
		listItems = new ArrayList<String>();
		
		Bundle bundle = getIntent().getExtras();
		
		if(bundle!=null)
		{    
		   // getInt yields 0 when the key is absent, so a bundle without "MenuDeterminant" also
		   // falls to the patient path.
		   who = bundle.getInt("MenuDeterminant");
		}
		
		if( who == 1){
			 try {
			 	// Each line of the asset becomes one row in file order, blank lines included; if
			 	// the file cannot be opened, the stack trace is printed and the list stays empty.
			 	Scanner s = new Scanner(new InputStreamReader(getAssets().open("symptomTypesPro.txt")));
				 listItems.clear();
	
				 while (s.hasNextLine()){
					 listItems.add(s.nextLine() );
				 }
				 s.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		else{
			try {
				// Same line-per-row reading as above, from the patient file.
				Scanner s = new Scanner(new InputStreamReader(getAssets().open("symptomTypes.txt")));
				listItems.clear();
	
				while (s.hasNextLine()){
					listItems.add(s.nextLine());
				}
				s.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		 
		 // The adapter is built after loading, so it wraps the already filled list and needs no
		 // change notification.
		 listAdapter = new ArrayAdapter<String>
	     (this, android.R.layout.simple_list_item_1, listItems);
		 
        lv.setAdapter(listAdapter);
        
     // When an item in the ListView is clicked, open symptom management for that symptom type
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

             @Override
             public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                intent.setClassName("cco.DrugFormulary","cco.DrugFormulary.SymptomManagement");
                // Normalizes the code: 1 stays 1, and anything else, including the default 0, is
                // sent on as 2.
                if(who==1){
                 	intent.putExtra("MenuDeterminant", 1);
                }
                else{
                	intent.putExtra("MenuDeterminant", 2);
                }
                // The row's raw text is the lookup keyword; position indexes directly into
                // listItems because the adapter keeps the list's order.
                intent.putExtra("keyword", listItems.get(position));
                startActivity(intent);
                             
             }

        });

		
	}
	 @Override
	    public boolean onCreateOptionsMenu(Menu menu) {     
	       MenuInflater inflater = new MenuInflater(this);
		   // The menu choice mirrors the data file choice, and the item ids handled below come
		   // from whichever menu was inflated.
		   if(who==1){
	    	   inflater.inflate(R.menu.professionals_menu, menu);
		   }
		   
		   else{
			   
			   inflater.inflate(R.menu.patients_menu, menu);
		   }
		   
	        return true;
	    }

	    @Override
	    public boolean onOptionsItemSelected(MenuItem item) {

	    	// Each branch forwards the audience code it was given, except the drug and regimen
	    	// entries noted below.
	    	if (who==1){
	    		
	    	 
	    	    // Handle item selection
	    	    switch (item.getItemId()) {
	    	        case R.id.about_menu_item:
	    	        	Intent intent = new Intent(this, About.class);
	    	        	intent.putExtra("MenuDeterminant", 1);
	    	        	startActivity(intent);
	    	            break;
	    	            
	    	        case R.id.home_menu_item:
	    	        	Intent intent1 = new Intent(this, Home.class);
	    	        	intent1.putExtra("MenuDeterminant", 1);
	    	        	startActivity(intent1);
	    	            break;
	    	        case R.id.favourites_menu_item:
	    	        	Intent intent11 = new Intent(this, Favourites.class);
	    	        	intent11.putExtra("MenuDeterminant", 1);
	    	        	startActivity(intent11);
	    	        	break;
	    	            
	    	        case R.id.drugs_menu_item:
	    	        	// The monographs screen gets no extra; the regimens screen below instead
	    	        	// receives the boolean "isPro".
	    	        	Intent intent2 = new Intent(this, DrugMonographs.class);
	    	        	startActivity(intent2);
	    	            break;
	    	            
	    	        case R.id.regimens_menu_item:
	    	        	Intent intent3 = new Intent(this, ChemotherapyRegimens.class);
	    	        	intent3.putExtra("isPro", true);
	    	        	startActivity(intent3);
	    	            break;	
	    	            
	    	        case R.id.keyword_menu_item:
	    	        	Intent intent4 = new Intent(this, Search.class);
	    	        	intent4.putExtra("MenuDeterminant", 1);
	    	        	startActivity(intent4);
	    	            break;	    	            
	    	    }
	    		
	    		
	    	}
	    	
	    	else{
	    		
	    		 
		    	    // Handle item selection
		    	    switch (item.getItemId()) {
		    	        case R.id.about_menu_item:
		    	        	Intent intent5 = new Intent(this, About.class);
		    	        	intent5.putExtra("MenuDeterminant", 2);
		    	        	startActivity(intent5);
		    	            break;
		    	            
		    	        case R.id.home_menu_item:
		    	        	Intent intent1 = new Intent(this, Home.class);
		    	        	intent1.putExtra("MenuDeterminant", 2);
		    	        	startActivity(intent1);
		    	            break;
		    	        case R.id.favourites_menu_item:
		    	        	Intent intent11 = new Intent(this, Favourites.class);
		    	        	intent11.putExtra("MenuDeterminant", 2);
		    	        	startActivity(intent11);
		    	        	break;
		    	            
		    	        case R.id.drugs_menu_item:
		    	        	// The patient drug and regimen screens receive no extras.
		    	        	Intent intent2 = new Intent(this, DrugInformation.class);
		    	        	startActivity(intent2);
		    	            break;
		    	            
		    	        case R.id.regimens_menu_item:
		    	        	Intent intent3 = new Intent(this, RegimenInformation.class);
		    	        	startActivity(intent3);
		    	            break;	
		    	            
		    	        case R.id.symptoms_menu_item:	   
		    	        	// Starts a fresh instance of this same screen on top of the current
		    	        	// one, in patient mode.
		    	        	Intent intent14 = new Intent(this, SymptomTypes.class);
		    	        	intent14.putExtra("MenuDeterminant", 2);
		    	        	startActivity(intent14);
		    	            break;	    	            
		    	    }
		    		
		    		
	    	}
	    	// Returns true for every item, including ids with no case.
	    	return true;
	    }

	
	

}
