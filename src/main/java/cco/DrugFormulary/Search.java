/*
 * A keyword search screen where the user picks an audience, either providers or patients, unticks
 * content categories in a checklist, types a keyword and presses Enter to open SearchResults with
 * a built search URL. The MenuDeterminant extra (1 for providers, 2 for patients) sets the
 * starting audience, its category list and which options menu is shown. The categoryFlags array is
 * shared by three parts: the list click listener writes it, SearchAdapter.getView reads it to draw
 * the check marks, and the Enter handler copies it into the URL query.
 */
package cco.DrugFormulary;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

public class Search extends Activity {

	private DrugFormulary df;
	ListView lv;
	/**
	 * Row order matters: provider rows map by position to the dm, rm, smi and app query flags, and
	 * patient rows to di, cri and scr, so reordering a label changes which flag it drives.
	 */
	String[] stringarray1 =	{"Drug Monographs", "Chemo regimen monographs", "Symptom control regimens", "Appendices"}; 
	String[] stringarray2 =	{"Drug information", "Chemo regimen information", "Symptom-management information"};
	String enteredtext, url;
	SearchAdapter theadapter;
	SearchAdapter theadapter2;
	Boolean isproviderselected = true;
	/**
	 * Indexed by list row position and reset to all true whenever the audience changes; in patient
	 * mode only the first three entries reach the URL.
	 */
	Boolean[] categoryFlags = {true, true, true, true};
	int lightgrey, darkgrey;
	CheckBox cb;
	ToggleButton tb;
	/**
	 * Read once in onCreate and left at 0 when no extras arrive; the options menu follows this
	 * value, not the audience toggle.
	 */
	int who;
	Button providers, patients;
	EditText edittext;
	private String baseUrl, apiKey;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		setContentView(R.layout.search);

		df = (DrugFormulary) getApplicationContext();
		df.sendScreenView("/keyword/");
		baseUrl = df.getBaseUrl();
		apiKey = df.getApiKey();
		
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);

		actionBar.show();
		
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			who = bundle.getInt("MenuDeterminant");
		}

		providers = (Button)findViewById(R.id.providersbutton);
		patients = (Button)findViewById(R.id.patientsbutton);
		lv = (ListView) findViewById(R.id.list);

		//set up the adapter
		theadapter = new SearchAdapter(this, stringarray1);
		theadapter2 = new SearchAdapter(this, stringarray2);
		// isproviderselected starts true, so only the patient branch has to clear it.
		if (who == 1) {
			providers.setSelected(true);
			lv.setAdapter(theadapter);
		}
		else if (who == 2) {
			patients.setSelected(true);
			isproviderselected = false;
			lv.setAdapter(theadapter2);
		}

		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto/Roboto-Regular.ttf");
		TextView tv = (TextView) findViewById(R.id.titlebar);
		tv.setTypeface(tf);

		// Flips the tapped row and stores the new state at its position, so tapping "Appendices"
		// (position 3) makes the next provider URL carry app=false.
		lv.setOnItemClickListener(new ListView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				CheckedTextView tv = (CheckedTextView) arg1;
				tv.setChecked(! (tv.isChecked()) );
				categoryFlags[arg2] = tv.isChecked();
			}
		});

		providers.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// Acts only on a real switch; the flags are reset before setAdapter so that
				// getView redraws every row of the new list as checked, matching what will be
				// sent.
				if (!isproviderselected) {
					//make all four categories checked
					categoryFlags[0] = true;
					categoryFlags[1] = true;
					categoryFlags[2] = true;
					categoryFlags[3] = true;

					lv.setAdapter(theadapter);
					isproviderselected = true;
					providers.setSelected(true);
					patients.setSelected(false);
					df.sendAnalytics("/keyword/", "button_click", "toggle-keyword-search-doctype", "health-practitioner", 0L);
				}
			}
		});

		patients.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// Mirror of the providers handler; the fourth flag is also reset even though the
				// patient list has only three rows.
				if (isproviderselected) {
					//make all categories checked
					categoryFlags[0] = true;
					categoryFlags[1] = true;
					categoryFlags[2] = true;
					categoryFlags[3] = true;

					lv.setAdapter(theadapter2);
					isproviderselected = false;
					providers.setSelected(false);
					patients.setSelected(true);
					df.sendAnalytics("/keyword/", "button_click", "toggle-keyword-search-doctype", "patient", 0L);
				}
			}
		});

		edittext = (EditText) findViewById(R.id.edittext);

		edittext.setOnClickListener(new View.OnClickListener() {
			public void onClick (View v) {
			}
		});

		edittext.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean rc = false;
				// Only the key-down event is handled, so one Enter press starts the search once
				// rather than also on key-up.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_ENTER:
						InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
						// Hides the keyboard before leaving the screen so it is not left open over
						// the results.
						imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
						lv.refreshDrawableState();
						// Encoded, so a space, "&" or "=" in the keyword stays part of the keyword.
						enteredtext = Uri.encode(edittext.getText().toString());
						if (edittext != null) {
							// Booleans concatenate as "true" or "false"; with keyword "5 FU" and
							// all rows checked the provider query reads
							// keyword=5%20FU&dm=true&rm=true&smi=true&app=true&top=60&skip=0
							// followed by the key, while patient mode sends di, cri and scr
							// instead.
							if (isproviderselected) {
								url = baseUrl+"Search/DocumentType?keyword="+enteredtext+"&dm="+categoryFlags[0]+"&rm="+categoryFlags[1]+"&smi="+categoryFlags[2]+"&app="+categoryFlags[3]+"&top=60&skip=0&apikey="+apiKey;
							}
							else
								url = baseUrl+"Search/DocumentType?keyword="+enteredtext+"&di="+categoryFlags[0]+"&cri="+categoryFlags[1]+"&scr="+categoryFlags[2]+"&top=60&skip=0&apikey="+apiKey;

							Intent myintent2 = new Intent(Search.this, SearchResults.class);
							// The whole URL travels under "EnteredText"; MenuDeterminant reflects
							// the audience toggled on this screen, which can differ from who.
							myintent2.putExtra("EnteredText", url);
							myintent2.putExtra("keyword", 1);	//keyword
							myintent2.putExtra("MenuDeterminant", isproviderselected ? 1 : 2);
							startActivity(myintent2);
							rc = true;
						}
						break;
					}
				}
				// True only when Enter started a search, so every other key falls through to the
				// EditText's normal handling.
				return rc;
			}
		});
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = new MenuInflater(this);
		// Any value other than 1, including the default 0, gets the patients menu.
		if (who == 1) {
			inflater.inflate(R.menu.professionals_menu, menu);
		} else {
			inflater.inflate(R.menu.patients_menu, menu);
		}
		return true;
	}
		
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Provider items pass MenuDeterminant 1 where the target uses it, and ChemotherapyRegimens
		// receives isPro instead; the keyword item reopens this screen as a new activity.
		if (who == 1) {
			switch (item.getItemId()) {
				case R.id.home_menu_item:
					//go to the home page
					Intent intent = new Intent(this, Home.class);
					intent.putExtra("MenuDeterminant", 1);
					startActivity(intent);
					break;
				case R.id.drugs_menu_item:
					//go to the drug monographs page
					Intent i4 = new Intent (this, DrugMonographs.class);
					startActivity(i4);
					break;
				case R.id.regimens_menu_item:
					//go to the chemo regimens page
					Intent i5 = new Intent(this, ChemotherapyRegimens.class);
					i5.putExtra("isPro", true);
					startActivity(i5);
					break;
				case R.id.favourites_menu_item:
					//go to the favourites page
					Intent i = new Intent(this, Favourites.class);
					i.putExtra("MenuDeterminant", 1);
					startActivity(i);
					break;
				case R.id.about_menu_item:
					//go to the about page
					Intent i2 = new Intent(this, About.class);
					i2.putExtra("MenuDeterminant", 1);
					startActivity(i2);
					break;
				case R.id.keyword_menu_item:
					//go to the keyword search page
					Intent i3 = new Intent(this, Search.class);
					i3.putExtra("MenuDeterminant", 1);
					startActivity(i3);
					break;
			}
		} else {
			// Patient branch passes MenuDeterminant 2 and adds a symptoms entry; drug and regimen
			// items open the patient information screens with no extras.
			switch (item.getItemId()) {
				case R.id.home_menu_item:
					//go to the home page
					Intent intent = new Intent(this, Home.class);
					intent.putExtra("MenuDeterminant", 2);
					startActivity(intent);
					break;
				case R.id.drugs_menu_item:
					//go to the drug information page
					Intent i4 = new Intent (this, DrugInformation.class);
					startActivity(i4);
					break;
				case R.id.regimens_menu_item:
					//go to the regimen information page
					Intent i5 = new Intent (this, RegimenInformation.class);
					startActivity(i5);
					break;
				case R.id.symptoms_menu_item:
					Intent i6 = new Intent (this, SymptomTypes.class);
					i6.putExtra("MenuDeterminant", 2);
					startActivity(i6);
					break;
				case R.id.favourites_menu_item:
					//go to the favourites page
					Intent i = new Intent(this, Favourites.class);
					i.putExtra("MenuDeterminant", 2);
					startActivity(i);
					break;
				case R.id.about_menu_item:
					//go to the about page
					Intent i2 = new Intent(this, About.class);
					i2.putExtra("MenuDeterminant", 2);
					startActivity(i2);
					break;
			}
		}
		// Returning true marks every item as handled, including IDs that match no case.
		return true;
	}

	/**
	 * Serves one fixed array of labels as checkable rows; the row state lives in the outer
	 * activity's categoryFlags, not in the adapter.
	 */
	public class SearchAdapter extends BaseAdapter implements View.OnClickListener {
		private Context context;
		private String[] thearray;

		//Construct the SearchAdapter and initialize thearray
		public SearchAdapter(Context c, String[] aarray) {
			context = c;
			thearray = aarray;
		}

		//Return the length of thearray
		public int getCount() {
			return thearray.length;
		}

		//Return the string in thearray at position which
		public Object getItem(int which) {
			return thearray[which];
		}

		//Return the position itself as the id
		public long getItemId(int which) {
			// Position doubles as the id, which is what the click listener relies on when indexing
			// categoryFlags.
			return which;
		}
		
		/**
		 * Inflates a new row on every call and ignores the recycled view, then sets the check from
		 * categoryFlags, so rows redrawn after scrolling or an adapter swap show the stored state
		 * rather than a stale one.
		 */
		public View getView(int which, View arg1, ViewGroup arg2) {
			String entry = thearray[which];
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			arg1 = inflater.inflate(R.layout.list_item3, null);
			CheckedTextView tv = (CheckedTextView) arg1.findViewById(R.id.text1);
			tv.setChecked(categoryFlags[which]);
			tv.setText(entry);
			return arg1;
		}

		@Override
		public void onClick(View v) {
		}
    }
}
