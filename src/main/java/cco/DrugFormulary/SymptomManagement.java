/*
 * Lists symptom management documents under letter headings, in a professional or a patient variant
 * chosen by the MenuDeterminant extra. onCreate first fills the list from a cached JSON file on
 * external storage. If a network is active it also starts MyAsyncTask in mode 1, which downloads
 * the list again, rewrites the cache and rebuilds the list in onPostExecute. Tapping a document
 * runs mode 2, which downloads the PDF and opens it in a viewer. Long-pressing opens an action
 * dialog that saves a favourite, emails the PDF through mode 3, or shows the document ID. The UI
 * callbacks and the task share state through activity fields: the item list, the selected
 * position, the current link and the progress dialog.
 */
package cco.DrugFormulary;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SymptomManagement extends NFCActivity {

	ListView lv;
	/**
	 * Body of the last mode-1 response, built from the response lines joined without separators.
	 */
	StringBuilder htmlContent;
	BufferedReader br;
	/**
	 * Search keyword from the intent with spaces replaced by %20, so it can go straight into the
	 * query URL and the analytics path.
	 */
	String keyword;
	private String baseUrl;
	private String apiKey;
	/**
	 * Link of the last tapped document; mode 2 of the task builds its URL from this field.
	 */
	String url;
	TextView noResults;
	/**
	 * Last successful mode-1 response; onPostExecute parses it into the list.
	 */
	String result;
	/**
	 * 1 selects the professional cache file, menu and query flags; any other value, including 0
	 * when there are no extras, selects the patient ones.
	 */
	int who;
	DatabaseHandler db;
	/**
	 * Holds documents plus synthetic letter rows whose description is "section". ListView
	 * positions index straight into this list, so it is kept in the same sorted order the adapter
	 * receives.
	 */
	List<DetailedItem> listOfDetailedItem;
	private DrugFormulary df;
	/**
	 * Set by the email button before mode 3 runs; mode 3 downloads from it.
	 */
	URL theurl;
	/**
	 * Index of the long-pressed row, written before the action dialog is shown and read by its
	 * buttons and by mode 3.
	 */
	private int theposition;
	/**
	 * Shown before mode 1 and mode 2 run; dismissed in onPostExecute, onCancelled and onPause.
	 */
	ProgressDialog waitPlease;
	char currentSection;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before setContentView, so this call comes first.
		this.requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		setContentView(R.layout.results);

		// The application object supplies the API base URL and key used by the mode-1 query.
		df = (DrugFormulary) getApplicationContext();
		baseUrl = df.getBaseUrl();
		apiKey = df.getApiKey();
		
		// Display the action bar and set the action bar title
		final ActionBar actionBar = getActionBar();

		// The home icon and built-in title are hidden; the visible title is the titlebar TextView
		// set below.
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);

		actionBar.show();
		
		lv = (ListView) findViewById(R.id.list);
		db = new DatabaseHandler(this);
		
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto/Roboto-Regular.ttf");
		TextView tv = (TextView) findViewById(R.id.titlebar);

		tv.setText("Symptom Management");
		tv.setTypeface(tf);
		

		noResults = (TextView) findViewById(R.id.no_result);
		
		lv.setClickable(true);
		lv.setVisibility(View.VISIBLE);

		listOfDetailedItem = new ArrayList<DetailedItem>();
		Bundle bundle = getIntent().getExtras();

		/** Get data from the previous activity using intent */
		if (bundle != null) {
			who = bundle.getInt("MenuDeterminant");
		}
		
		keyword = bundle.getString("keyword");
		// Only spaces are encoded, e.g. "mouth sores" becomes "mouth%20sores".
		keyword = keyword.replaceAll(" ", "%20");
		
		df.sendScreenView("/symptom-management/" + keyword);
		
		String sympType;
		// The cache file name chosen here is the same one mode 1 writes for the same audience.
		if (who == 1)// professionals
		{
			sympType = "SymptomManagementPro.txt";
		}
		else
		// patients
		{
			sympType = "SymptomManagement.txt";

		}
		
		File file = new File(Environment.getExternalStorageDirectory()
				+ "/drugformulary/", sympType);

		StringBuilder text = new StringBuilder();
		MyAsyncTask aTask = new MyAsyncTask();
		boolean success = true;

		boolean isConnected = true;
		ConnectivityManager connec = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		if (connec.getActiveNetworkInfo() == null) {
			isConnected = false;
		}
		// The fetch runs alongside the cache read below, so the cached list appears first and mode
		// 1's onPostExecute replaces it later.
		if (isConnected) {
			// Fetch the latest list of symptom management documents
			waitPlease = ProgressDialog.show(SymptomManagement.this, "", "Loading ...");
			aTask.execute(1);
		}
		// A missing cache file, as on a first run, sets success to false and leaves the list
		// empty; each line is re-terminated with a newline.
		try {
			String line;
			BufferedReader br = new BufferedReader(new FileReader(file));

			while ((line = br.readLine()) != null) {
				text.append(line);
				text.append('\n');
			}

			br.close();
		} catch (IOException e) {
			success = false;
		} catch (Exception e) {
			success = false;
		}

		if (success) {
			String resultOfSearch = text.toString();

			JSONArray jArray = null;

			try {
				// If parsing fails, jArray stays null, the loop below is skipped, and the adapter
				// gets an empty list.
				jArray = new JSONArray(resultOfSearch);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			ArrayList<String> letters = new ArrayList<String>();

			// Each entry holds a "Document" object with name, description and type, while "Link"
			// sits on the outer object; an entry missing any key is skipped.
			for (int i = 0; jArray != null && i < jArray.length(); i++) {

				try {
					JSONObject jObj = jArray.getJSONObject(i);
					JSONObject jObj2 = jObj.getJSONObject("Document");

					listOfDetailedItem.add(new DetailedItem(jObj2.getString("DocumentName"), jObj2
							.getString("Description"), jObj2.getString("DocumentType"), jObj
							.getString("Link")));

					// Records each distinct upper-cased first letter once, e.g. "anemia",
					// "Anxiety" and "Bleeding" give A and B.
					if (!letters.contains(Character
							.toString(jObj2.getString("DocumentName").charAt(0))
							.toUpperCase())) {
						letters.add(Character.toString(
								jObj2.getString("DocumentName").charAt(0))
								.toUpperCase());
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			for (int i = 0; i < letters.size(); i++) {
				// A one-letter title with the "section" description marks a heading row that the
				// click handlers ignore.
				listOfDetailedItem.add(new DetailedItem(letters.get(i), "section", "", ""));
			}
			
			// Case-insensitive title order puts each letter row just before its documents, because
			// a single letter sorts below any longer title that starts with it: "A" < "Anemia" <
			// "Anxiety" < "B".
			Collections.sort(listOfDetailedItem, new CustomComparator());

			DetailedItemAdapter adapter = new DetailedItemAdapter(
					SymptomManagement.this, listOfDetailedItem);

			lv.setAdapter(adapter);
		}

		// The action dialog is built once and reused; its buttons read theposition at click time,
		// not at build time.
		Context mContext = getApplicationContext();
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.custom_dialog,
				(ViewGroup) findViewById(R.id.layout_root));

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(layout);
		final AlertDialog alertDialog2 = builder.create();
		TextView text1 = (TextView) layout.findViewById(R.id.text);
		text1.setText("Select an Action: \n");

		Button addentry = (Button) layout.findViewById(R.id.button1);
		addentry.setText("Add to favourites");

		addentry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				FavouriteItem favourite = new FavouriteItem(
						listOfDetailedItem.get(theposition).gettheTitle(),
						listOfDetailedItem.get(theposition).gettheLink());

				// The duplicate check stops repeated favourites, but the confirmation is shown
				// whether or not a row was added.
				if (db.doesNotExist(favourite)) {
					// Adding a favourite
					db.addFavourite(favourite);
				}

				new AlertDialog.Builder(SymptomManagement.this)
						.setTitle("Alert")
						.setMessage("Added to favourites.")
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int arg1) {
										dialog.dismiss();
									}
								}).show();

				// Hiding keeps the dialog instance so the long-press handler can show it again.
				alertDialog2.hide();
			}
		});

		Button emailbutton = (Button) layout.findViewById(R.id.button2);
		emailbutton.setText("Share by Email  ");
		
		emailbutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Connectivity is checked at click time, because the state may have changed since
				// onCreate.
				ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();

				// Email the document if the application is connected to the internet
				if (activeNetwork != null && activeNetwork.isConnected()) {
					// Start the async thread that downloads the PDF and attaches it to the email
					theurl = null;
					try {
						// A malformed link leaves theurl null, and mode 3 then returns without
						// sending anything.
						theurl = new URL(listOfDetailedItem.get(theposition).gettheLink());
					} catch (MalformedURLException e1) {
						e1.printStackTrace();
					}

					MyAsyncTask task3 = new MyAsyncTask();
					// No progress dialog is shown for the email download, and no timeout is set.
					task3.execute(3);
				} else {
					new AlertDialog.Builder(SymptomManagement.this).setTitle("Alert")
					.setMessage("Internet connection is required. Please enable it and restart the application.")
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int arg1) {
							dialog.dismiss();							
						}
					})
					.show();
				}
				alertDialog2.hide();
			}
		});	
		
		Button idShare = (Button) layout.findViewById(R.id.button3);
		idShare.setText("Share Document ID");

		idShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Keeps the text after the last slash, e.g. a link ending in /Document/456 gives
				// 456; a link with no slash yields the whole string because lastIndexOf returns
				// -1.
				String theLink = listOfDetailedItem.get(theposition).gettheLink();
				docId = theLink.substring(theLink.lastIndexOf('/') + 1, theLink.length());

				new AlertDialog.Builder(SymptomManagement.this)
				.setTitle("Share Document ID\n(Touch Devices for NFC)")
				.setMessage("Document ID : " + (theLink.substring(theLink.lastIndexOf('/') + 1, theLink.length())))
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int arg1) {
								dialog.dismiss();							
							}
						}).setCancelable(false).show();		
				
				alertDialog2.hide();
			}
		});
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();

				// Display the document if the application is connected to the internet
				if (activeNetwork != null && activeNetwork.isConnected()) {
					// Heading rows have no document, so tapping one does nothing.
					if (!listOfDetailedItem.get(position).gettheDescription().equals("section")) { 

						url = listOfDetailedItem.get(position).gettheLink();

						final MyAsyncTask task2 = new MyAsyncTask();
						// The dialog is shown before execute so that onPostExecute or onCancelled
						// can dismiss it.
						waitPlease = ProgressDialog.show(SymptomManagement.this, "", "Loading PDF please wait...");
						task2.execute(2);

						// Cancel the download if it is still running after 30 seconds
						Handler handler = new Handler();
						// After 30 000 ms a download that is still RUNNING is cancelled with
						// interruption, and onCancelled then runs instead of onPostExecute. A
						// finished task has status FINISHED, so the timer does nothing.
						handler.postDelayed(new Runnable() {
							public void run() {

								if (task2.getStatus() == AsyncTask.Status.RUNNING) {
									task2.cancel(true);
								}
							}
						}, 30000);
					}

				} else {
					new AlertDialog.Builder(SymptomManagement.this).setTitle("Alert")
					.setMessage("Internet connection is required. Please enable it and restart the application.")
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int arg1) {
							dialog.dismiss();							
						}
					})
					.show();
				}

			}
		});

		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			public boolean onItemLongClick(
					android.widget.AdapterView<?> arg0, android.view.View arg1,
					int arg2, long arg3) {
				// Returning false for a heading leaves the long press unconsumed. For a document,
				// the position is stored before the dialog is shown, so its buttons act on this
				// row.
				if (!listOfDetailedItem.get(arg2).gettheDescription().equals("section")) {
					alertDialog2.hide();
					theposition = arg2;				
					alertDialog2.show();		
					return true;
				} else {
					return false;
				}
			}
		});
		
		ImageButton btnHelp = (ImageButton) findViewById(R.id.imageButton1);
		btnHelp.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				
				new AlertDialog.Builder(SymptomManagement.this).setTitle("Help")
				.setMessage("Press and hold on an item to favourite or e-mail it.")
				.setPositiveButton("ok",
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int arg1) {
								dialog.dismiss();
							}
						}).show();
			}
		});
	}

	/**
	 * Asks PackageManager for activities matching ACTION_VIEW with type application/pdf and
	 * MATCH_DEFAULT_ONLY; at least one match means a viewer exists.
	 */
	public static boolean canDisplayPdf(Context context) {
		PackageManager packageManager = context.getPackageManager();
		
		Intent testIntent = new Intent(Intent.ACTION_VIEW);
		testIntent.setType("application/pdf");
		
		if (packageManager.queryIntentActivities(testIntent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu items
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = new MenuInflater(this);
		
		// The menu set follows the same who value that chose the cache file.
		if (who == 1) {
			inflater.inflate(R.menu.professionals_menu, menu);
		} else {
			inflater.inflate(R.menu.patients_menu, menu);
		}
		return true;
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		if (who == 1) {
			// Professional items pass MenuDeterminant 1 to the screens that read it; the regimens
			// screen instead gets isPro set to true.
			switch (item.getItemId()) {
			case R.id.about_menu_item:
				Intent intent = new Intent(this, About.class);
				intent.putExtra("MenuDeterminant", 1);
				startActivity(intent);
				break;

			case R.id.home_menu_item:
				Intent intent12 = new Intent(this, Home.class);
				intent12.putExtra("MenuDeterminant", 1);
				startActivity(intent12);
				break;

			case R.id.favourites_menu_item:
				Intent intent2 = new Intent(this, Favourites.class);
				intent2.putExtra("MenuDeterminant", 1);
				startActivity(intent2);
				break;

			case R.id.drugs_menu_item:
				Intent intent3 = new Intent(this, DrugMonographs.class);
				startActivity(intent3);
				break;


			case R.id.regimens_menu_item:
				Intent intent6 = new Intent(this, ChemotherapyRegimens.class);
				intent6.putExtra("isPro", true);
				startActivity(intent6);
				break;

			case R.id.keyword_menu_item:
				Intent intent13 = new Intent(this, Search.class);
				intent13.putExtra("MenuDeterminant", 1);
				startActivity(intent13);
				break;
			}
		} else {
			// Patient items open the patient-specific drug and regimen screens and pass
			// MenuDeterminant 2.
			switch (item.getItemId()) {
			case R.id.about_menu_item:
				Intent intent = new Intent(this, About.class);
				intent.putExtra("MenuDeterminant", 2);
				startActivity(intent);
				break;

			case R.id.home_menu_item:
				Intent intent12 = new Intent(this, Home.class);
				intent12.putExtra("MenuDeterminant", 2);
				startActivity(intent12);
				break;

			case R.id.favourites_menu_item:
				Intent intent2 = new Intent(this, Favourites.class);
				intent2.putExtra("MenuDeterminant", 2);
				startActivity(intent2);
				break;

			case R.id.drugs_menu_item:

				Intent intent3 = new Intent(this, DrugInformation.class);
				startActivity(intent3);
				break;

			case R.id.regimens_menu_item:

				Intent intent6 = new Intent(this, RegimenInformation.class);
				startActivity(intent6);
				break;

			case R.id.symptoms_menu_item:
					Intent intent8 = new Intent(this, SymptomTypes.class);
					intent8.putExtra("MenuDeterminant", 2);
					startActivity(intent8);
				break;
			}
		}
		// Returns true even for unmatched items, so every selection counts as handled.
		return true;
	}

	
	
	@Override
	protected void onPause() {  
	   super.onPause();
	   // Dismissing here keeps the progress dialog from outliving the visible activity.
	   if(waitPlease!=null)
	   waitPlease.dismiss();
	}
	
	///////////////////////////////////// Logic Methods /////////////////////////////////////
	
	class MyAsyncTask extends AsyncTask<Integer, String, Long> {
		boolean success = true;
		private int param;

		protected Long doInBackground(Integer... params) {
			// Stored so that onPostExecute, which receives only the Long, knows which mode ran.
			param = params[0];
			
			if (param == 1) {
				URL url;
				try {
					// The professional and patient queries differ only in the smi and scr flags;
					// skip=0 with top=100 asks for at most the first 100 results.
					if (who == 1) {
						// HealthPro, include pro document types, exclude patient document types
						url = new URL(baseUrl + "Search/DocumentType?keyword="
								+ keyword
								+ "&dm=false&rm=false&di=false&cri=false&smi=true"
								+ "&scr=false&skip=0&top=100&apikey="
								+ apiKey);
					} else {
						// Patient, just exclude pro document types
						url = new URL(baseUrl + "Search/DocumentType?keyword="
								+ keyword
								+ "&dm=false&rm=false&di=false&cri=false&smi=false"
								+ "&scr=true&skip=0&top=100&apikey="
								+ apiKey);
					}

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
					success = false;
				} catch (IOException e) {
					e.printStackTrace();
					success = false;
				}

				// A successful fetch overwrites the cache. A write failure is only logged, and the
				// list is still rebuilt from result.
				if (success) {
					result = htmlContent.toString();
					String cacheFile = (who == 1) ? "SymptomManagementPro.txt" : "SymptomManagement.txt";
					FileWriter osw = null;
					try {
						osw = new FileWriter(Environment.getExternalStorageDirectory() + "/drugformulary/" + cacheFile);
						osw.write(result);
						osw.flush();
						osw.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else if (param == 2) {
				// This local variable shadows the theurl field; mode 2 reads the tapped link from
				// the url field.
				URL theurl = null;
				try {
					theurl = new URL(url);
				} catch (MalformedURLException e) {
					e.printStackTrace();
					return null;
				}
				InputStream in = null;
				// Every viewed document goes to the same document.pdf, overwriting the previous
				// one.
				File f = new File(Environment.getExternalStorageDirectory()
						+ "/" + "document.pdf");

				File dst = f;
				try {
					in = theurl.openStream();
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				}
				OutputStream out = null;
				try {
					out = new FileOutputStream(dst);
				} catch (FileNotFoundException e) {
					return null;
				}

				// Transfer bytes from in to out
				byte[] buf = new byte[100000];
				int len;
				try {
					// read returns -1 at end of stream, which ends the loop; each pass copies at
					// most 100000 bytes.
					while ((len = in.read(buf)) > 0) {

						out.write(buf, 0, len);
					}
				} catch (IOException e) {
					e.printStackTrace();
					success = false;
				}
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (!success) {
					return null; // a partial PDF isn't shown
				}
				
				// The check and startActivity run on the background thread. The no-viewer alert
				// goes through runOnUiThread because dialogs must be built on the UI thread.
				if (canDisplayPdf(SymptomManagement.this)) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);

					Uri path = Uri.fromFile(dst);

					intent.setDataAndType(path, "application/pdf");

					// The analytics event records the screen keyword and the viewed link.
					df.sendAnalytics("/symptom-management/" + keyword, "usage", "view-document",
							url, 0L);

					startActivity(intent);
				} else {
					runOnUiThread(new Runnable() {
						public void run() {
							new AlertDialog.Builder(SymptomManagement.this).setTitle("Unable to open PDF")
							.setMessage("No PDF reader available.")
							.setPositiveButton("ok", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int arg1) {
									dialog.dismiss();
								}
							})
							.show();
						}
					});
				}
			} else {
				// Any mode other than 1 or 2 reaches this branch; the email button passes 3.
				if (theurl == null) {
					return null; // the document's link isn't a URL
				}
				InputStream in = null;
				// A separate file name keeps the emailed attachment apart from the viewed
				// document.pdf.
				File f = new File(Environment.getExternalStorageDirectory()
						+ "/" + "Drug-Formulary.pdf");

				File dst = f;
				try {
					in = theurl.openStream();
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				}
				OutputStream out = null;
				try {
					out = new FileOutputStream(dst);
				} catch (FileNotFoundException e) {
					return null;
				}

				// Transfer bytes from in to out
				byte[] buf = new byte[100000];
				int len;
				try {
					while ((len = in.read(buf)) > 0) {

						out.write(buf, 0, len);
					}
				} catch (IOException e) {
					e.printStackTrace();
					success = false;
				}
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (!success) {
					return null; // a partial PDF isn't sent
				}
				
				// PDF ready to be attached

				Uri uri = Uri.fromFile(new File(Environment
						.getExternalStorageDirectory(), "Drug-Formulary.pdf"));
				Intent emailIntent = new Intent(Intent.ACTION_SEND);
				emailIntent.putExtra(Intent.EXTRA_EMAIL, "");
				// Subject and body use the title of the row at theposition, the row that was
				// long-pressed.
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, listOfDetailedItem.get(theposition).gettheTitle());
				emailIntent.putExtra(Intent.EXTRA_TEXT, "Here is the \"" + listOfDetailedItem.get(theposition).gettheTitle() + "\" document from the Northwind Health Drug Formulary");
				emailIntent.setType("application/pdf");
				emailIntent.putExtra(Intent.EXTRA_STREAM, uri);

				// The chooser lets the user pick which app sends the message.
				startActivity(Intent.createChooser(emailIntent, "Send email using:"));
			}
			return null;
		}

		protected void onProgressUpdate(String... progress) {

		}

		/**
		 * Runs on the UI thread after every mode that was not cancelled; it hides noResults each
		 * time, but only mode 1 rebuilds the list.
		 */
		protected void onPostExecute(Long time) {
			
			// waitPlease is still null when the screen opened offline and no document was opened since.
			if (waitPlease != null) {
				waitPlease.dismiss();
			}
			noResults.setVisibility(View.GONE);
			if (param == 1 && success == true && SymptomManagement.this.result != null) {
				JSONArray jArray = null;
				try {
					jArray = new JSONArray(SymptomManagement.this.result);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				ArrayList<String> letters = new ArrayList<String>();
				// Clearing first makes the fetched rows replace the cached ones instead of adding
				// to them; the rebuild repeats onCreate's steps.
				listOfDetailedItem.clear();

				for (int i = 0; jArray != null && i < jArray.length(); i++) {
					try {
						JSONObject jObj = jArray.getJSONObject(i);
						JSONObject jObj2 = jObj.getJSONObject("Document");

						listOfDetailedItem.add(new DetailedItem(jObj2.getString("DocumentName"), jObj2
								.getString("Description"), jObj2.getString("DocumentType"), jObj
								.getString("Link")));

						if (!letters.contains(Character
								.toString(jObj2.getString("DocumentName").charAt(0))
								.toUpperCase())) {
							letters.add(Character.toString(
									jObj2.getString("DocumentName").charAt(0))
									.toUpperCase());
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				for (int i = 0; i < letters.size(); i++) {
					listOfDetailedItem.add(new DetailedItem(letters.get(i), "section", "", ""));
				}
				
				Collections.sort(listOfDetailedItem, new CustomComparator());

				DetailedItemAdapter adapter = new DetailedItemAdapter(SymptomManagement.this, listOfDetailedItem);

				lv.setAdapter(adapter);
			} else if (param == 1 && listOfDetailedItem.isEmpty()) {
				// A failed fetch leaves the cached list in place.
				noResults.setVisibility(View.VISIBLE);
			}
		}

		protected void onPreExecute() {

		}

		/**
		 * Runs instead of onPostExecute after the 30-second timer cancels a PDF download.
		 */
		@Override
		protected void onCancelled() {
			super.onCancelled();
			
			waitPlease.dismiss();
			
			new AlertDialog.Builder(SymptomManagement.this)
			.setTitle("Alert")
			.setMessage(
					"This operation is taking longer than usual, please check your internet connection and try again")
			.setPositiveButton("Close",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int arg1) {
							dialog.dismiss();
						}
					}).setCancelable(false).show();
		}

		/**
		 * Blocks the calling thread for one second; an interrupt is logged and ends the wait
		 * early.
		 */
		public void doLongOperation() {

			try {
				Thread.sleep(1000);

			} catch (InterruptedException e) {

				e.printStackTrace();
			}
		}
	}

	/**
	 * Orders rows by title ignoring case, e.g. "b" sorts after "A". Titles equal apart from case
	 * compare as 0, and Collections.sort is stable, so such rows keep their insertion order.
	 */
	public class CustomComparator implements Comparator<DetailedItem> {
	    @Override
	    public int compare(DetailedItem o1, DetailedItem o2) {
	        return o1.gettheTitle().compareToIgnoreCase(o2.gettheTitle());
	    }
	}
}
