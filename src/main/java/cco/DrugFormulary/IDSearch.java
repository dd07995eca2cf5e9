package cco.DrugFormulary;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * This class is related to the id_search view. The user enters an ID number,
 * and the relevant monograph or regimen detail is then displayed.
 */
public class IDSearch extends NFCActivity {
	String enteredtext; // Text that the user has entered
	EditText edittext;
	String url; // URL that is created from the user-entered text
	ProgressDialog waitPlease;
	int who;
	private String baseUrl, apiKey;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); // Always call the superclass first
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		setContentView(R.layout.id_search); // Set the view for this activity
		DrugFormulary df = (DrugFormulary) getApplicationContext();
		df.sendScreenView("/id-search/");
		baseUrl = df.getBaseUrl();
		apiKey = df.getApiKey();
		
		// Set up title bar
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.show();

		// Determine if connected to the internet. A message box to enable
		// the internet will appear if there is no connection.
		final ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();

		// Capture bundle of information sent by previous Activity.
		// MenuDeterminant will be the intended audience of this or any
		// later Activities.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			who = bundle.getInt("MenuDeterminant");
		}

		if (!(activeNetwork != null && activeNetwork.isConnected())) {
			AlertDialog.Builder alertdialog = new AlertDialog.Builder(this);
			alertdialog
			.setTitle("Alert")
			.setMessage(
					"Internet connection is required. Please enable it and restart the application.")
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
						}
					})
					.setCancelable(false).show();		    
		}

		// EditText box in id_search.xml.  On pressing
		// "Enter" key on keyboard, begin following event handler.
		edittext = (EditText) findViewById(R.id.edittext2);
		edittext.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// If the event is a key-down event on the "enter" button
				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
					enteredtext = edittext.getText().toString();

					// Capture input from the EditText field
					if (edittext != null) {
						final ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
						final NetworkInfo activeNetwork = conMgr
								.getActiveNetworkInfo();

						// If connected to the internet
						if (activeNetwork != null && activeNetwork.isConnected()) {
							// The URL file is read from the app's own folder, which no other app can write.
							File file = new File(getFilesDir(),"cco-url.txt");
							StringBuilder text = new StringBuilder();
							try {
								BufferedReader br = new BufferedReader(new FileReader(file));
								String line;
								while ((line = br.readLine()) != null) {
									text.append(line);
								}
								br.close();
							}
							catch (IOException e) {
							}
							if (text.length() == 0) {
								// Build the URL from the base URL and the
								// user-entered text.
								url = baseUrl+"DocumentInfo/"+enteredtext+"?apikey="+apiKey;
							} else {
								// Use the URL read from the file, and append
								// the user-entered text.
								url = text + enteredtext;
							}


							// Pass URL to next activity
							Intent myintent2 = new Intent(IDSearch.this,
									SearchResults.class);
							myintent2.putExtra("EnteredText", url);
							myintent2.putExtra("oneItem", true);
							myintent2.putExtra("MenuDeterminant", who);
							// Launch the SearchResults Activity
							startActivity(myintent2);
							// Hide soft keyboard
							InputMethodManager imm = (InputMethodManager) getSystemService(
									Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(getCurrentFocus()
									.getWindowToken(), 0);
							return true;
						} else {
							AlertDialog.Builder alertdialog = new AlertDialog.Builder(
									IDSearch.this);
							alertdialog
							.setTitle("Alert")
							.setMessage(
									"Internet connection is required. Please enable it and restart the application.")
									.setPositiveButton(
											"OK",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
												}
											})
											.setCancelable(false).show();
						}

					}
				}

				return false;

			}
		});
	}

	// Create the menu items
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		MenuInflater menuInflater = new MenuInflater(this);
		if (who == 1) {
			menuInflater.  inflate(R.menu.professionals_menu, menu);
		} else {
			menuInflater.inflate(R.menu.patients_menu, menu);
		}
		return true;
	}

	// Process menu items
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (who == 1) {

			// Professionals
			switch (item.getItemId()) {

			// Professional menu items
			case R.id.about_menu_item:
				Intent intent0 = new Intent(IDSearch.this, About.class);
				intent0.putExtra("MenuDeterminant", 1);
				startActivity(intent0);
				return true;
			case R.id.home_menu_item:
				Intent intent1 = new Intent(IDSearch.this, Home.class);
				intent1.putExtra("MenuDeterminant", 1);
				startActivity(intent1);
				return true;
			case R.id.favourites_menu_item:
				Intent intent2 = new Intent(IDSearch.this, Favourites.class);
				intent2.putExtra("MenuDeterminant", 1);
				startActivity(intent2);
				return true;
			case R.id.drugs_menu_item:
				Intent intent3 = new Intent(IDSearch.this, DrugMonographs.class);
				startActivity(intent3);
				return true;
			case R.id.regimens_menu_item:
				Intent intent4 = new Intent(IDSearch.this, ChemotherapyRegimens.class);
				intent4.putExtra("isPro", true);
				startActivity(intent4);
				return true;
			case R.id.keyword_menu_item:
				Intent intent5 = new Intent(IDSearch.this, Search.class);
				intent5.putExtra("MenuDeterminant", 1);
				startActivity(intent5);
				return true;
			default:
				return true;
			}
		} else {

			// Patients
			switch (item.getItemId()) {
			// Patient menu items
			case R.id.about_menu_item:
				Intent intent10 = new Intent(IDSearch.this, About.class);
				intent10.putExtra("MenuDeterminant", 2);
				startActivity(intent10);
				return true;
			case R.id.home_menu_item:
				Intent intent11 = (new Intent(IDSearch.this, Home.class));
				intent11.putExtra("MenuDeterminant", 2);
				startActivity(intent11);
				return true;
			case R.id.favourites_menu_item:
				Intent intent12 = new Intent(IDSearch.this, Favourites.class);
				intent12.putExtra("MenuDeterminant", 2);
				startActivity(intent12);
				return true;
			case R.id.drugs_menu_item:
				Intent intent13 = new Intent(IDSearch.this, DrugInformation.class);
				startActivity(intent13);
				return true;
			case R.id.regimens_menu_item:
				Intent intent14 = new Intent(IDSearch.this, RegimenInformation.class);
				startActivity(intent14);
				return true;
			case R.id.symptoms_menu_item:
				Intent intent15 = new Intent(IDSearch.this, SymptomTypes.class);
				intent15.putExtra("MenuDeterminant", 2);
				startActivity(intent15);
				return true;
			default:
				return true;
			}
		}
	}

	// Dismiss progress dialog box if the activity is interrupted (eg. by the
	// user pressing "Home" button)
	@Override
	protected void onPause() {
		super.onPause();
		if (waitPlease != null) {
			waitPlease.dismiss();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	// Make the back button function like the app's back-navigation buttons
	// Eg. in this activity, return to the parent activity (the previous screen)
	@Override
	public void onBackPressed() {
		finish();
	}
}
