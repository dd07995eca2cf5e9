/*
 * Home screen activity that shows a splash image while it downloads six lists from the server into
 * text files on external storage. When the downloads finish, it hides the splash and offers menu
 * buttons whose labels and targets depend on a professional or patient mode. onCreate and onResume
 * each check connectivity and start MyAsyncTask. Its background step calls checkfile once per
 * list, and its completion posts STOPSPLASH to splashHandler after a two-second delay. Most button
 * handlers reuse the shared intent field and pass the mode as MenuDeterminant, 1 for professional
 * and 2 for patient.
 */
package cco.DrugFormulary;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class Home extends Activity {

	/**
	 * Read from the application object in onCreate and compared against 1.0 to decide whether to
	 * show the out-of-date dialog.
	 */
	private double version;
	Button professionals, patients, button1, button2, button3, button4,
			btnAppendicies, btnSymptoms, favourites;
	/**
	 * True for professional mode. It starts true, is set from the MenuDeterminant extra in
	 * onCreate, and is flipped by the two mode buttons.
	 */
	Boolean isprofessionalsselected = true;
	/**
	 * Reader for the download in progress in checkfile; it is replaced on each call.
	 */
	BufferedReader br;
	/**
	 * checkfile builds a fresh StringBuilder on each call, so each saved file holds only its own
	 * response.
	 */
	StringBuilder htmlContent;
	int darkgrey, lightgrey;
	private DrugFormulary df;
	private String baseUrl, apiKey;
	ActionBar actionBar;

	TextView systemicTreatmentLink;

	AlertDialog alert = null;
	/**
	 * One Intent shared by the button handlers. putExtra only overwrites keys of the same name, so
	 * extras such as userType, EnteredText or appendices stay on it for later launches from other
	 * buttons.
	 */
	Intent intent = new Intent();

	// ----------------------------------------------
	// Splash screen stuff
	private static final int STOPSPLASH = 0;
	// time in ms
	private static final long SPLASHTIME = 2000;
	/**
	 * Image covering the screen until splashHandler receives STOPSPLASH.
	 */
	private ImageView splash;
	/**
	 * Set to 1 after the first pass of onCreate. As an instance field it starts at 0 for each new
	 * Home, so the splash lookup and connectivity check run on every creation.
	 */
	private int splashscreen = 0;

	// ---------------------------------------------

	// Handler for splash screen
	@SuppressLint("HandlerLeak")
	private Handler splashHandler = new Handler() {
		// Runs on the UI thread when the delayed message from onPostExecute arrives; other message
		// codes fall through to the default handling.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case STOPSPLASH:
				splash.setVisibility(View.GONE);
				// Reveals the action bar that onCreate hid, so navigation appears only after the
				// downloads have finished and the delay has passed.
				actionBar.show();
				break;
			}
			super.handleMessage(msg);
		}
	};

	// --------------------------------------------------
	// Create home page screen
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be requested before setContentView. Overlay mode lets the action bar sit above the
		// layout instead of shrinking it.
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		setContentView(R.layout.home);
		// -----------------------------------------
		df = (DrugFormulary) this.getApplicationContext();
		df.sendScreenView("/");
		baseUrl = df.getBaseUrl();
		apiKey = df.getApiKey();
		version = df.getVersion();
		// ------------------------------------------
		actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);

		actionBar.hide(); // hide navigation bar until data is localized

		// ---------------------------------------------
		// find if need to exit application from resume state
		if (getIntent().getBooleanExtra("EXIT", false)) {
			// finish() does not return early, so the rest of onCreate still runs for this instance
			// before it closes.
			finish();
		}

		if (splashscreen == 0) {

			// -----------------------------------------------

			splash = (ImageView) findViewById(R.id.splashscreen);

			// ----------------------------------------------
			// Connectivity Manager check.
			// If there is no connection, output notification to the user

			ConnectivityManager conMgr = (ConnectivityManager) this
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
			// getActiveNetworkInfo gives null when no network is active, so both checks are needed
			// before starting the downloads.
			if (activeNetwork != null && activeNetwork.isConnected()) {
				MyAsyncTask aTask = new MyAsyncTask();
				aTask.execute(1);
			} else {
				AlertDialog.Builder b = new AlertDialog.Builder(this);
				b.setTitle("Alert")
						.setMessage(
								"Internet connection is required. Please enable it and restart the application.")
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										dialog.cancel();
										finish();
									}
								}).setCancelable(false);

				// Kept in alert so that onPause and onStop can dismiss it.
				alert = b.create();
			}
			splashscreen = 1;
		}

		// ---------------------------------------------------
		ImageView i = (ImageView) findViewById(R.id.image);
		i.setBackgroundColor(0xFF483D8B);

		darkgrey = Color.rgb(139, 119, 101);
		lightgrey = Color.rgb(205, 175, 149);

		// darkgrey: #8b7765
		// lightgrey: #cdaf95

		// ---------------------------------------------------
		professionals = (Button) findViewById(R.id.professionalsbutton);
		patients = (Button) findViewById(R.id.patientsbutton);
		button1 = (Button) findViewById(R.id.button1);
		button2 = (Button) findViewById(R.id.button2);
		button3 = (Button) findViewById(R.id.button3);
		button4 = (Button) findViewById(R.id.button4);
		systemicTreatmentLink = (TextView) findViewById(R.id.sysTreatmentLink);
		btnAppendicies = (Button) findViewById(R.id.btnAppendicies);
		btnSymptoms = (Button) findViewById(R.id.btnSymptoms);
		favourites = (Button) findViewById(R.id.favourites);

		Bundle bundle = getIntent().getExtras();

		// Extras are present when another screen relaunches Home. getInt returns 0 for a missing
		// MenuDeterminant key, so any value other than 1 selects patient mode, including an intent
		// carrying only EXIT.
		if (bundle != null) {

			// turn off the splashscreen

			splash.setVisibility(View.GONE);

			if (bundle.getInt("MenuDeterminant") == 1) { // if the user last used
															// the professionals
															// version
				isprofessionalsselected = true;
				button1.setText("Drug monographs");
				button2.setText("Regimen Monographs");
				btnSymptoms.setText("Symptom Management Info");
				button3.setText("Keyword search");
				btnAppendicies.setText("Appendices");
				btnAppendicies.setVisibility(View.VISIBLE);

				professionals.setSelected(true);
				professionals.setTextColor(Color.WHITE);
				patients.setTextColor(Color.BLACK);

			} else { // if the user last used the patients version
				isprofessionalsselected = false;
				professionals.setSelected(false);
				patients.setSelected(true);

				button1.setText("Drug Information");
				button2.setText("Chemo Regimen Information");
				button3.setText("Keyword Search");
				btnSymptoms.setText("Symptom Management Info");
				btnAppendicies.setVisibility(View.GONE);

				patients.setTextColor(Color.WHITE);
				professionals.setTextColor(Color.BLACK);

			}

		} else {
			// No extras, as on a plain launch, so professional mode is shown to match the initial
			// value of isprofessionalsselected.
			button1.setText("Drug monographs");
			button2.setText("Regimen Monographs");
			btnSymptoms.setText("Symptom Management Info");
			button3.setText("Keyword Search");
			btnAppendicies.setVisibility(View.VISIBLE);
			btnAppendicies.setText("Appendices");

			professionals.setSelected(true);

			professionals.setTextColor(Color.WHITE);
			patients.setTextColor(Color.BLACK);
		}

		button4.setText("Document ID Search");

		// ----------------------------------
		// Check if app is up to date
		if (version < 1.0) {
			// For example, a version of 0.9 shows this dialog, while 1.0 or above skips it. The OK
			// button only dismisses it and does not block use.
			new AlertDialog.Builder(this)
					.setTitle("Application out of date")
					.setMessage("A new version of the application is available")
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show();
		}

		// ---------------------------------------------------
		// Professional mode chosen
		professionals.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Acts only on a real switch; tapping the mode that is already selected changes
				// nothing.
				if (isprofessionalsselected == false) {
					isprofessionalsselected = true;
					professionals.setSelected(true);
					patients.setSelected(false);

					button1.setText("Drug monographs");
					button2.setText("Regimen Monographs");
					button3.setText("Keyword Search");
					btnAppendicies.setText("Appendices");
					btnAppendicies.setVisibility(View.VISIBLE);

					professionals.setTextColor(Color.WHITE);
					patients.setTextColor(Color.BLACK);
				}
			}
		});
		// -----------------------------------------------------
		// Patient mode chosen
		patients.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Acts only when leaving professional mode. Appendices is hidden because that
				// button always opens the professional list.
				if (isprofessionalsselected == true) {
					isprofessionalsselected = false;
					professionals.setSelected(false);
					patients.setSelected(true);

					button1.setText("Drug Information");
					button2.setText("Chemo Regimen Information");
					button3.setText("Keyword Search");
					btnAppendicies.setVisibility(View.GONE);
					professionals.setTextColor(Color.BLACK);
					patients.setTextColor(Color.WHITE);
				}
			}
		});
		// ---------------------------------------------------
		// Symptoms button
		btnSymptoms.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				if (isprofessionalsselected == true) {

					// userType is sent only from this button, and it then stays on the shared
					// intent for later launches.
					intent.putExtra("userType", "pro");
					intent.putExtra("MenuDeterminant", 1);
					intent.setClassName("cco.DrugFormulary",
							"cco.DrugFormulary.SymptomTypes");

				} else if (isprofessionalsselected == false) {
					intent.putExtra("userType", "patient");
					intent.putExtra("MenuDeterminant", 2);
					intent.setClassName("cco.DrugFormulary",
							"cco.DrugFormulary.SymptomTypes");
				}

				// ---------------------------------------------
				// Analytics
				df.sendAnalytics("/", "button_click", "goto", "Symptom Types",
						0L);
				// ---------------------------------------------

				startActivity(intent);
			}
		});

		// ---------------------------------------------------------------------
		// Drug Monographs
		button1.setOnClickListener(new View.OnClickListener() { // Drug
																// Monographs
					public void onClick(View v) {
						// Professional mode opens DrugMonographs and patient mode opens
						// DrugInformation; the analytics label follows the chosen target.
						if (isprofessionalsselected == true) {
							intent.setClassName("cco.DrugFormulary",
									"cco.DrugFormulary.DrugMonographs");
							intent.putExtra("MenuDeterminant", 1);
							// -----------
							// Analytics
							df.sendAnalytics("/", "button_click", "goto",
									"Drug Monographs", 0L);
						} else {
							intent.setClassName("cco.DrugFormulary",
									"cco.DrugFormulary.DrugInformation");
							intent.putExtra("MenuDeterminant", 2);
							// -----------
							// Analytics
							df.sendAnalytics("/", "button_click", "goto",
									"Drug Information", 0L);
						}
						startActivity(intent);
					}
				});
		// ---------------------------------------------------------------------
		// Regimen Monographs
		button2.setOnClickListener(new View.OnClickListener() { // Regimen
					public void onClick(View v) {
						if (isprofessionalsselected == true) {
							intent.setClassName("cco.DrugFormulary",
									"cco.DrugFormulary.ChemotherapyRegimens");
							intent.putExtra("MenuDeterminant", 1);

							// ---------------------------------
							// Analytics
							df.sendAnalytics("/", "button_click", "goto",
									"Chemotherapy Regimens", 0L);
						} else {
							intent.setClassName("cco.DrugFormulary",
									"cco.DrugFormulary.RegimenInformation");
							intent.putExtra("MenuDeterminant", 2);
							// ---------------------------------
							// Analytics
							df.sendAnalytics("/", "button_click", "goto",
									"Regimen Information", 0L);
						}
						// Added for both regimen targets, carrying the same choice as
						// MenuDeterminant as a boolean.
						intent.putExtra("isPro", isprofessionalsselected);
						startActivity(intent);
					}
				});
		// ---------------------------------------------------------------------
		// Search
		button3.setOnClickListener(new View.OnClickListener() { // Search
					public void onClick(View v) {
						// Both modes open Search; only MenuDeterminant differs.
						if (isprofessionalsselected == true) {
							intent.setClassName("cco.DrugFormulary",
									"cco.DrugFormulary.Search");
							intent.putExtra("MenuDeterminant", 1);
						} else {
							intent.setClassName("cco.DrugFormulary",
									"cco.DrugFormulary.Search");
							intent.putExtra("MenuDeterminant", 2);
						}
						// ---------------------------------
						// Analytics
						df.sendAnalytics("/", "button_click", "goto", "Search",
								0L);
						startActivity(intent);
					}
				});
		// ---------------------------------------------------------------------
		button4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (isprofessionalsselected == true) {
					intent.putExtra("MenuDeterminant", 1);
				} else {
					intent.putExtra("MenuDeterminant", 2);
				}
				intent.setClassName("cco.DrugFormulary",
						"cco.DrugFormulary.IDSearch");
				// ---------------------------------
				// Analytics
				df.sendAnalytics("/", "button_click", "goto", "ID Search", 0L);
				startActivity(intent);
			}
		});
		// ---------------------------------------------------------------------
		// Appendices button
		btnAppendicies.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Asks for up to 60 documents from offset 0. SearchResults receives this URL as
				// EnteredText together with the appendices flag.
				String url = baseUrl
						+ "Search/DocumentType?app=true&top=60&skip=0&apikey="
						+ apiKey;

				intent.setClassName("cco.DrugFormulary",
						"cco.DrugFormulary.SearchResults");
				intent.putExtra("EnteredText", url);
				intent.putExtra("appendices", 1);

				// ///////////////////////////////////
				// Flag for pro version by default
				intent.putExtra("MenuDeterminant", 1);
				// ///////////////////////////////

				// ---------------------------------
				// Analytics
				df.sendAnalytics("/", "button_click", "goto", "Appendicies", 0L);
				startActivity(intent);

			}
		});
		// ---------------------------------------------------------------------
		// Favourites
		favourites.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				intent.setClassName("cco.DrugFormulary",
						"cco.DrugFormulary.Favourites");

				if (isprofessionalsselected) {
					intent.putExtra("MenuDeterminant", 1);
				} else {
					intent.putExtra("MenuDeterminant", 2);
				}

				// ---------------------------------
				// Analytics
				df.sendAnalytics("/", "button_click", "goto", "Favourites", 0L);

				startActivity(intent);
			}
		});
		// ---------------------------------------------------------------------
		// System Treatment Link
		systemicTreatmentLink.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Opens an external browser instead of an activity of this app, so no mode is
				// passed.
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
						.parse("http://www.drugformulary.example/STFM"));
				startActivity(browserIntent);
			}
		});

	}

	// ---------------------------------------------------
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = new MenuInflater(this);
		inflater.inflate(R.menu.home_menu, menu);
		return true;
	}

	// ---------------------------------------------------
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		Intent intent;
		switch (item.getItemId()) {
		case R.id.about_menu_item:
			// A new local intent, separate from the shared field, so it carries only
			// MenuDeterminant.
			intent = new Intent(this.getApplicationContext(), About.class);
			//////////////////////////////////////////
			if (isprofessionalsselected) {
				intent.putExtra("MenuDeterminant", 1);
			} else {
				intent.putExtra("MenuDeterminant", 2);
			}
			//////////////////////////////////////////
			startActivity(intent);
			break;

		}

		// Returns true for every item, whether or not it was handled above.
		return true;
	}

	// ---------------------------------------------------
	// On resume, creates a new async task
	@Override
	public void onResume() {
		super.onResume();

		// Sends analytics
		df.sendAnalytics("Home", "button_click", "goto", "launch", 0L);

		// onResume also runs right after onCreate on a fresh start. In that case two MyAsyncTask
		// runs are started, each downloading all six files again and posting its own STOPSPLASH.
		ConnectivityManager conMgr = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
		if (activeNetwork != null && activeNetwork.isConnected()) {

			MyAsyncTask aTask = new MyAsyncTask();
			aTask.execute(1);

		} else {
			new AlertDialog.Builder(this)
					.setTitle("Alert")
					.setMessage(
							"Internet connection is required. Please enable it and restart the application.")
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

									// Relaunches Home with CLEAR_TOP and EXIT. The Home that
									// receives this intent reads EXIT in onCreate and calls
									// finish().
									Intent intent = new Intent(
											getApplicationContext(), Home.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									intent.putExtra("EXIT", true);

									dialog.dismiss();
									startActivity(intent);

								}
							}).setCancelable(false).show();
		}

	}

	// ----------------------------------------------------
	protected void onPause() {
		super.onPause();

		// alert is set only when onCreate found no connection, hence the null check.
		if (alert != null) {
			alert.dismiss();
		}

	}

	// ----------------------------------------------------
	protected void onStop() {
		super.onStop();

		if (alert != null) {
			alert.dismiss();
		}

	}

	// ----------------------------------------------------
	public void checkfile(String filename, String theurl) {
		// Downloads theurl as text and writes it to drugformulary/filename under external storage,
		// replacing any earlier copy. readLine drops line terminators, so a response with lines
		// "a" and "b" is saved as "ab". If opening or reading the connection fails, successful
		// becomes false and any existing file is left as it was. A failed write is only logged.
		Boolean successful = true;
		String extStorageDirectory = Environment
				.getExternalStorageDirectory().toString();

		String ts = "/drugformulary";
		File myNewFolder = new File(extStorageDirectory + ts);
		// mkdir returns false when the folder already exists, and its result is ignored. If the
		// folder could not be made, the FileWriter below throws, and that exception is caught and
		// logged.
		myNewFolder.mkdir();

		File thefile = new File(myNewFolder + "/", filename);
		try {
			URL url = new URL(theurl); // URL
			URLConnection urlConnection = url.openConnection();
			br = new BufferedReader(new InputStreamReader(
					urlConnection.getInputStream()));
			String line;
			htmlContent = new StringBuilder();
			while ((line = br.readLine()) != null) {

				htmlContent.append(line);
			}
			br.close();
		} catch (MalformedURLException e) {
			e.printStackTrace();
			successful = false;
		} catch (IOException e) {
			e.printStackTrace();
			successful = false;
		}

		// htmlContent is set here, because successful stays true only when the read loop completed
		// without an exception.
		if (successful == true) {
			String objResponse = htmlContent.toString();

			try {
				FileWriter osw = new FileWriter(thefile);
				osw.write(objResponse);
				osw.flush();
				osw.close();
			} catch (IOException ioe) {
				ioe.printStackTrace();

			}
		}
	}

	// ---------------------------------------------------
	// --------------------------------------------------
	// Async task that updates data on the home screen everytime the page is
	// loaded
	class MyAsyncTask extends AsyncTask<Integer, String, Long> {

		/**
		 * Runs off the UI thread and fetches the six lists one after another. Each checkfile call
		 * blocks on its own download, so the total time is the sum of all six. DiseaseSites is the
		 * only request built without the API key. Returns null, which onPostExecute ignores.
		 */
		@Override
		protected Long doInBackground(Integer... params) {

			// pull drug monographs
			checkfile("DrugMonographs.txt", baseUrl
					+ "List/DrugNames?dm=true&mis=false&apikey=" + apiKey);

			// pull drug information
			checkfile("DrugInformation.txt", baseUrl
					+ "List/DrugNames?dm=false&mis=true&apikey=" + apiKey);
			// pull disease sites
			checkfile("DiseaseSites.txt", baseUrl + "List/DiseaseSites");
			// get regimen information
			checkfile("RegimenInformation.txt",
					baseUrl
							+ "Search/DocumentType?dm=false&rm=false&di=false&cri=true&smi=false&scr=false&skip=0&top=100&apikey="
							+ apiKey);

			// get Symptom Management information
			checkfile("SymptomManagement.txt",
					baseUrl
							+ "Search/DocumentType?dm=false&rm=false&di=false&cri=false&smi=false&scr=true&skip=0&top=100&apikey="
							+ apiKey);

			// get Symptom Management pro information

			checkfile("SymptomManagementPro.txt",
					baseUrl
							+ "Search/DocumentType?dm=false&rm=false&di=false&cri=false&smi=true&scr=false&skip=0&top=100&apikey="
							+ apiKey);

			return null;
		}

		@Override
		protected void onProgressUpdate(String... values) {
		}

		@Override
		protected void onPostExecute(Long time) {
			// Generate message and pass to the handler
			Message msg = new Message();
			// Runs on the UI thread after the background step. The splash stays up SPLASHTIME
			// (2000 ms) longer before splashHandler hides it and shows the action bar.
			msg.what = STOPSPLASH;
			splashHandler.sendMessageDelayed(msg, SPLASHTIME);

		}

		@Override
		protected void onPreExecute() {
		}

		public void doLongOperation() {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	// --------------------------------------------------------------------------
	// -----------------------------------------------------------------------
}
