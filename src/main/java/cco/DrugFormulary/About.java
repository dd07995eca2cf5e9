/*
 * Shows a fixed list of about-screen topics: the first four open AboutDetail with the tapped
 * index, and the last builds a plain-text email intent behind a chooser. The menu type arrives as
 * the "MenuDeterminant" extra and is kept in a field. That field later decides which
 * options menu is inflated and where the home, drugs and regimens items lead. Screen views are
 * reported through the DrugFormulary application object on creation and when feedback is chosen.
 */
package cco.DrugFormulary;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

public class About extends Activity
{
	/**
	 * Labels in display order; each label's index is the position the click listener receives, so
	 * AboutDetail's cases 0 to 3 depend on this order and "Feedback" must stay last.
	 */
	private static final String[] SELECTIONS = {
		"About RHA Drug Formulary", "About Riverbend Health Agency", "Terms of Use", "Disclaimer", "Feedback"
	};

	/**
	 * Written in onCreate and read by the menu methods; 1 selects the professionals menu, every
	 * other value the patients menu.
	 */
	private int menudeterminant;
	private DrugFormulary df;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, so this call has to stay ahead
		// of it.
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

		setContentView(R.layout.about);

		df = (DrugFormulary)getApplicationContext();

		final ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.show();

		//  Retrieve menu-type
		Intent currentIntent = getIntent();

		Bundle extras = currentIntent.getExtras();
		// Bundle.getInt returns 0 when the key is absent, which the menu code treats like any
		// non-1 value, as the patients menu.
		menudeterminant = extras.getInt("MenuDeterminant");

		df.sendScreenView("/about/");
		
		ListView lv = (ListView) findViewById(R.id.list);
		lv.setAdapter(new ArrayAdapter<String>(this, R.layout.simple_list_item, SELECTIONS));

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					// Positions 0 to 3 are forwarded unchanged as "ThePosition", e.g. tapping
					// "Terms of Use" sends 2 and AboutDetail loads its terms text.
					if (position <= 3) {
						Intent i = new Intent(About.this, AboutDetail.class);
						i.putExtra("MenuDeterminant",menudeterminant);
						i.putExtra("ThePosition", position);
						startActivity(i);
					} else {
						final Intent i = new Intent(Intent.ACTION_SEND);
						i.setType("text/plain");
						i.putExtra(Intent.EXTRA_EMAIL, new String[] { "feedback@riverbend.example" });
						i.putExtra(Intent.EXTRA_SUBJECT, "Drug Formulary [Android] Feedback");
						
						df.sendScreenView("/about/send-feedback"); 

						try {
							// When no activity can handle the send intent, the exception is caught
							// and a short toast is shown instead.
							startActivity(Intent.createChooser(i, "Send mail using..."));
						} catch (ActivityNotFoundException ex) {
							Toast.makeText(About.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
						}
					}
				}
			});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		MenuInflater inflater = new MenuInflater(this);
		if (menudeterminant == 1) {
			inflater.inflate(R.menu.professionals_menu, menu);
		} else {
			inflater.inflate(R.menu.patients_menu, menu);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent newIntent;
		switch (item.getItemId())
		{
			case R.id.home_menu_item:
				// Home always receives 1 or 2, so a stored 0 is passed on as 2.
				if (menudeterminant == 1) {
					newIntent = new Intent(this,Home.class);
					newIntent.putExtra("MenuDeterminant", 1); 
				} else {
					newIntent = new Intent(this,Home.class);
					newIntent.putExtra("MenuDeterminant", 2); 
				}
				startActivity(newIntent);
				break;

			case R.id.favourites_menu_item:
				newIntent = new Intent(this,Favourites.class);
				newIntent.putExtra("MenuDeterminant",menudeterminant); 
				startActivity(newIntent);
				break;

			case R.id.drugs_menu_item:
				if (menudeterminant == 1) {
					newIntent = new Intent(this,DrugMonographs.class);
				} else {
					newIntent = new Intent(this,DrugInformation.class);
				}
				startActivity(newIntent);
				break;
				
			case R.id.regimens_menu_item:
				if (menudeterminant == 1) {
					newIntent = new Intent(this,ChemotherapyRegimens.class); 
				} else {
					newIntent = new Intent(this,RegimenInformation.class);
				}
				startActivity(newIntent);
				break;

			case R.id.symptoms_menu_item:
				newIntent = new Intent(this,SymptomTypes.class);
				startActivity(newIntent);
				break;

			case R.id.keyword_menu_item:
				newIntent = new Intent(this,Search.class);
				newIntent.putExtra("MenuDeterminant",menudeterminant);
				startActivity(newIntent);
				break;

		}
		return true;
	}

}
