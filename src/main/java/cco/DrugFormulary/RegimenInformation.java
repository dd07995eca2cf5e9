/*
 * Shows a sorted list of chemotherapy regimen documents with one heading row per first letter,
 * first from a cached JSON file on external storage and then, when a network is present, from a
 * fresh server fetch that rewrites the cache and rebuilds the list. Tapping an item downloads its
 * PDF and hands it to a viewer. A long press opens one shared action dialog whose buttons
 * favourite, email or show the ID of the item at theposition. MyAsyncTask does all network work,
 * and its integer argument picks the job: 1 fetches the list, 2 opens the PDF at url, 3 emails the
 * PDF at theurl. Because url, theurl, theposition, result and waitPlease are shared between the
 * listeners and the task, each must be set before the task that reads it starts.
 */
package cco.DrugFormulary;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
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

/**
 * Responsible for "Regimen Information" sub-menu of the hamburger menu.
 * Loads a list of all available chemotherapy regimen information documents,
 * downloads and opens documents.
 */

public class RegimenInformation extends NFCActivity{
	
	ListView lv; //Displays the listview

	/**
	 * Set by the email button just before task mode 3 starts; left null when the link is not a
	 * valid URL, which makes that task return without sending.
	 */
	URL theurl; //Used on email attachment
	/**
	 * Written by the long-press listener before the action dialog is shown; all three dialog
	 * buttons and the email task read the item at this index.
	 */
	private int theposition; //The position of an item in the list

	private DrugFormulary df;

	/**
	 * Written on the background thread in mode 1 and read in onPostExecute; stays null while no
	 * fetch has succeeded, so the cached list is kept.
	 */
	String result; //Buffer used when the JSON is downloaded
	StringBuilder htmlContent; //Buffer used when the JSON is downloaded
	BufferedReader br; //Reads in the JSON

	/**
	 * Holds document rows plus one heading row per distinct uppercase first letter; heading rows
	 * carry an empty link, which is how clicks recognise them.
	 */
	List<DetailedItem> listOfDetailedItem; //All available chemotherapy regimen documents
	DatabaseHandler db;
	/**
	 * Replaced each time a new progress dialog is shown, so only the most recent one is reachable
	 * for dismissal.
	 */
	ProgressDialog waitPlease; //Progress bar
	/**
	 * Set by the item click listener before task mode 2 reads it.
	 */
	String url; //URL of PDF to open

	private String baseUrl;
	private String apiKey;

	JSONObject jObj2 = null;  // A single document

	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY); //Specifies the menu look and behaviour
		setContentView(R.layout.results);
		df = (DrugFormulary) getApplicationContext();

		df.sendScreenView("/regimens/");

		baseUrl = df.getBaseUrl();
		apiKey = df.getApiKey();

		ActionBar actionBar = getActionBar(); //Sets up the action bar
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.show();

		lv = (ListView) findViewById (R.id.list);
		lv.setVisibility(ListView.VISIBLE);
		db = new DatabaseHandler(this);

		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto/Roboto-Regular.ttf");
		TextView tv = (TextView) findViewById(R.id.titlebar);
		tv.setText("Regimen information sheets");
		tv.setTypeface(tf);

		/* Sets up the list */
		lv.setClickable(true);
		listOfDetailedItem = new ArrayList<DetailedItem>();
		// Same path that task mode 1 writes after a successful fetch, so the list can be shown
		// offline on the next launch.
		final File file = new File(Environment.getExternalStorageDirectory() + "/drugformulary/", "RegimenInformation.txt");
		StringBuilder text = new StringBuilder();
		final MyAsyncTask aTask = new MyAsyncTask();

		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		// With no active network the fetch is skipped and only the cached list is shown.
		if(activeNetInfo!=null){
			waitPlease = ProgressDialog.show(RegimenInformation.this, "", "Loading ...");  //Displays progress view
			aTask.execute(1); //Fetches document list from server

			// If the fetch is still running after 30000 ms it is cancelled, which routes to
			// onCancelled (progress dismissed, timeout alert) instead of onPostExecute; a task
			// already finished has status FINISHED and is left alone.
			final Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (aTask.getStatus() == AsyncTask.Status.RUNNING) {
							aTask.cancel(true);
					}
				}
			}, 30000);
		}

		/* Loads a list of documents from the JSON provided by the server */
		try {
			// Read synchronously on the UI thread; a missing cache file raises IOException, which
			// is ignored, leaving text empty.
			BufferedReader br = new BufferedReader(new FileReader(file));
			String line;
			while ((line = br.readLine()) != null) {
				text.append(line);
				text.append('\n');
			}
			br.close();
		}
		catch (IOException e) {}

		String readString = text.toString();
		JSONArray jArray = null;
		try {
			// An empty or invalid cache makes this throw, leaving jArray null so the loop below
			// adds nothing and only the later fetch fills the list.
			jArray = new JSONArray(readString);  //Loads list
		}
		catch (JSONException e) {
			e.printStackTrace();
		}

		//Extracts all JSON values
		jObj2 = null;
		ArrayList<String> letters = new ArrayList<String>(); //Headings by first letter of regimen name
		// Each array entry must hold a "Document" object with DocumentName, Description and
		// DocumentType plus a top-level "Link"; an entry missing any of these throws before it is
		// added and is skipped.
		for (int i = 0; jArray != null && i < jArray.length(); i++){
			try {
				JSONObject jObj = jArray.getJSONObject(i);
				jObj2 = jObj.getJSONObject("Document");
				listOfDetailedItem.add(new DetailedItem(jObj2.getString("DocumentName"), jObj2.getString("Description"), jObj2.getString("DocumentType"), jObj.getString("Link")));
				// Example: "FOLFOX" and "folfiri" both give "F", so only one F heading is
				// recorded.
				if(!letters.contains(Character.toString(jObj2.getString("DocumentName").charAt(0)).toUpperCase()))
				{
					letters.add(Character.toString(jObj2.getString("DocumentName").charAt(0)).toUpperCase());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		for(int i = 0; i < letters.size(); ++i)
		{
			// Heading rows use the letter as title, "section" as description and empty type and
			// link.
			listOfDetailedItem.add(new DetailedItem(letters.get(i), "section", "", ""));
		}
		// compareToIgnoreCase orders a prefix before longer strings, so heading "F" sorts just
		// above "FOLFOX", and each heading lands directly before its group.
		Collections.sort(listOfDetailedItem, new CustomComparator()); //Sorts list by title

		//Sets up the context for dialogs
		Context mContext = getApplicationContext();
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(LAYOUT_INFLATER_SERVICE);
		// One dialog layout is inflated and built once here and reused on every long press.
		View layout = inflater.inflate(R.layout.custom_dialog, (ViewGroup) findViewById(R.id.layout_root));

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(layout);
		final AlertDialog alertDialog2 = builder.create();

		TextView text1 = (TextView) layout.findViewById(R.id.text);
		text1.setText("Select an Action: \n");
		Button addentry = (Button) layout.findViewById(R.id.button1);
		addentry.setText("Add to favourites");

		/* Adds documents to favourites list */
		addentry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The doesNotExist check stops duplicate favourites; the confirmation is shown
				// whether or not a row was added.
				FavouriteItem favourite = new FavouriteItem(listOfDetailedItem.get(theposition).gettheTitle(), listOfDetailedItem.get(theposition).gettheLink());
				if (db.doesNotExist(favourite)) {
					db.addFavourite(favourite);
				}
				AlertDialog alertDialog = new AlertDialog.Builder(RegimenInformation.this).setTitle("Alert")
						.setMessage("Added to favourites.")
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int arg1) {
								dialog.dismiss();
								// Closes both the confirmation and the action dialog behind it.
								alertDialog2.dismiss();
							}
						}).show();
			}
		});

		Button emailbutton = (Button) layout.findViewById(R.id.button2);
		emailbutton.setText("Share by Email   ");

		/* Shares by email */
		emailbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);  //Checks internet connection
				NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
				// Requires an active, connected network; otherwise an alert is shown instead.
				if (netInfo != null && netInfo.isConnected()) {
					theurl = null;
					try {
						// The link of the long-pressed item; a malformed link leaves theurl null
						// and the task then does nothing.
						theurl = new URL(listOfDetailedItem.get(theposition).gettheLink());
					} catch (MalformedURLException e1) {
						e1.printStackTrace();
					}

					/* Retrieves Email client and document to be attached and sends user to client */
						MyAsyncTask task3 = new MyAsyncTask();
						task3.execute(3);
				}
				else {
					AlertDialog alertDialog = new AlertDialog.Builder(RegimenInformation.this)
							.setTitle("Alert")
							.setMessage("Internet connection is required. Please enable it and restart the application.")
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int arg1) {
											dialog.dismiss();
											alertDialog2.dismiss();
										}
									}).setCancelable(false).show();
				}
			}
		});
		Button idShare = (Button) layout.findViewById(R.id.button3);
		idShare.setText("Share Document ID");

		/* Displays dialogue with document ID for sharing via other means */
		idShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String theLink = listOfDetailedItem.get(theposition).gettheLink();
				// The ID is the text after the last '/', e.g. a link ending in "/docs/123" gives
				// "123"; it is kept in docId and also shown in the dialog.
				docId = theLink.substring(theLink.lastIndexOf('/') + 1, theLink.length());
				AlertDialog alertDialog = new AlertDialog.Builder(RegimenInformation.this)
						.setTitle("Share Document ID\n(Touch Devices for NFC)")
						.setMessage("Document ID : " + theLink.substring(theLink.lastIndexOf('/') + 1, theLink.length()))
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int arg1) {
										dialog.dismiss();
										alertDialog2.dismiss();
									}
								}).setCancelable(false).show();
			}
		});

		/****************************************************/

		DetailedItemAdapter adapter = new DetailedItemAdapter(this, listOfDetailedItem);
		lv.setAdapter(adapter);
		// Returning true from the long-click listener below consumes that press, so this click
		// handler does not also fire for it.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {  //Downloads and opens the PDF stored on the server
			@Override
			public void onItemClick(AdapterView<?> parent, android.view.View view, int position, long theid) {
				ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
				if (netInfo != null && netInfo.isConnected()) {
					url = listOfDetailedItem.get(position).gettheLink();  //The URL of the item to be displayed
					// Heading rows have an empty link, so tapping them does nothing.
					if ("".equals(url)) {
						//Section headings have no document
					}
					else { //Opens PDF in default viewer
						final MyAsyncTask task2 = new MyAsyncTask();
						// The progress dialog is shown before the task starts and is dismissed in
						// onPostExecute or onCancelled.
						waitPlease = ProgressDialog.show(RegimenInformation.this, "", "Loading PDF please wait...");
						task2.execute(2);
						final Handler handler = new Handler();
						// Same 30 second timeout as the list fetch; cancelling shows the timeout
						// alert.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (task2.getStatus() == AsyncTask.Status.RUNNING) {
									task2.cancel(true);
								}
							}
						}, 30000);
					}
				}
				else {
					AlertDialog alertDialog = new AlertDialog.Builder(RegimenInformation.this)
							.setTitle("Alert")
							.setMessage("Internet connection is required. Please enable it and restart the application.")
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int arg1) {
											dialog.dismiss();
										}
									}).show();
				}
			}
		});

		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The dialog is reused, so it is hidden before theposition is updated and then
				// shown again for the new item.
				alertDialog2.hide();
				theposition = arg2;
				alertDialog2.show();
				return true;
			}
		});

		//Help button
		ImageButton btnHelp = (ImageButton) findViewById(R.id.imageButton1);
		btnHelp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AlertDialog alertDialog = new AlertDialog.Builder(RegimenInformation.this)
						.setTitle("Help")
						.setMessage("Press and hold on an item to favourite or e-mail it.")
						.setPositiveButton("ok", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int arg1) {
								dialog.dismiss();
							}
						}).show();
			}
		});
	}


	/* Sets up the behaviour of the custom menu. */
	public boolean onCreateOptionsMenu(Menu menu){
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = new MenuInflater(this);
		inflater.inflate(R.menu.patients_menu, menu);
		return true;
	}

	/* Sets up navigation when buttons in the hamburger menu are selected */
	public boolean onOptionsItemSelected (MenuItem item){
		final Intent intent;
		// About, Home and Favourites receive MenuDeterminant 2, while the drugs and symptoms
		// screens get no extra; true is returned even for unmatched items.
		switch(item.getItemId()){
			case R.id.about_menu_item:
				intent = new Intent(this, About.class);
				intent.putExtra("MenuDeterminant", 2);
				startActivity(intent);
				break;
			case R.id.home_menu_item:
				intent = new Intent(this, Home.class);
				intent.putExtra("MenuDeterminant", 2);
				startActivity(intent);
				break;
			case R.id.drugs_menu_item:
				intent = new Intent(this, DrugInformation.class);
				startActivity(intent);
				break;
			case R.id.favourites_menu_item:
				intent = new Intent(this, Favourites.class);
				intent.putExtra("MenuDeterminant", 2);
				startActivity(intent);
				break;
			case R.id.symptoms_menu_item:
				intent = new Intent(this, SymptomTypes.class);
				startActivity(intent);
				break;
		}
		return true;
	}

	@Override
	/* Cleans up loose ends when the Activity is paused */
	protected void onPause() {
		super.onPause();
		// Dismisses a progress dialog still on screen when another activity, such as the PDF
		// viewer, takes over.
		if(waitPlease != null)
		{
			waitPlease.dismiss();
		}
	}

	public class CustomComparator implements Comparator<DetailedItem> {
		@Override
		public int compare(DetailedItem o1, DetailedItem o2) {
			// Ignores case so that, for example, "cisplatin" and "CARBO" sort alphabetically
			// rather than all uppercase first.
			return o1.gettheTitle().compareToIgnoreCase(o2.gettheTitle());
		}
	}

	class MyAsyncTask extends AsyncTask<Integer, String, Long> {
		private int param;
		/**
		 * Cleared when a read or write during a PDF copy throws, so the viewer or email step is
		 * skipped.
		 */
		boolean success = true; //False when a download breaks off

		protected Long doInBackground(Integer... variable) {
			// Stored so onPostExecute, which runs on the UI thread after doInBackground, knows
			// which job finished.
			param = variable[0];
			if(variable[0] == 1){ //Load document list
				try {
					//Contacts server
					URL url = new URL(baseUrl + "Search/DocumentType?keyword=&dm=false&rm=false&di=false&cri=true&smi=false&scr=false&skip=0&top=100&apikey="+ apiKey);
					URLConnection con = url.openConnection();
					br = new BufferedReader(new InputStreamReader(con.getInputStream()));
					htmlContent  = new StringBuilder();
					String line;
					while ((line = br.readLine()) != null) {
						// Lines are joined without separators, which leaves the JSON text still
						// parseable.
						htmlContent.append(line);
					}
					br.close();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
					htmlContent = null; //A partial list is neither cached nor shown
				}
				try{
					// When the fetch threw IOException, htmlContent is null and this line throws;
					// the catch below swallows it, so neither result nor the cache changes.
					result = htmlContent.toString();
					// FileWriter replaces the whole cache file with the fresh response.
					FileWriter osw = new FileWriter(Environment.getExternalStorageDirectory() + "/drugformulary/RegimenInformation.txt");
					osw.write(result);
					osw.flush();
					osw.close();
				}
				catch(Exception e){

				}
			}
			else if(variable[0] == 2){ //Downloads and opens PDF in default viewer
				URL url = null;
				try {
					url = new URL(RegimenInformation.this.url);
				} catch (MalformedURLException e) {
					e.printStackTrace();
					return null;
				}
				InputStream in = null;
				// Fixed file name, overwritten by each PDF that is opened.
				final File dst = new File(Environment.getExternalStorageDirectory()
						+ "/theonlineone.pdf");
				try {
					in = url.openStream();
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				}
				OutputStream out = null;
				try {
					out = new FileOutputStream(dst);
				} catch (FileNotFoundException e1) {
					return null;
				}
				try {
					// Copies in chunks of up to 100000 bytes until read returns -1 at end of
					// stream.
					byte[] buf = new byte[100000];
					int len;
					while ((len = in.read(buf)) > 0) {
						out.write(buf, 0, len);
					}
				} catch (IOException e) {
					e.printStackTrace();
					success = false;
				}
				// Both streams are closed even after a failed copy, before success is checked.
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
					return null; //A partial PDF isn't shown
				}
				Intent intent = new Intent();
				intent.setAction(android.content.Intent.ACTION_VIEW);
				Uri path = Uri.fromFile(dst);
				intent.setDataAndType(path, "application/pdf");

				// Records the view with the document's link as the label.
				df.sendAnalytics("/regimens/", "usage", "view-document", RegimenInformation.this.url, 0);

				startActivity(intent);
			}
			else{ //Emails PDF and other associated info via email client
				if (theurl == null) {
					return null; //The document's link isn't a URL
				}
				InputStream in = null;
				// Separate fixed file in the drugformulary folder, overwritten by each emailed
				// document.
				final File dst = new File(Environment.getExternalStorageDirectory()
						+ "/drugformulary/Drug-Formulary.pdf");
				try {
					in = theurl.openStream();
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				}
				OutputStream out = null;
				try {
					out = new FileOutputStream(dst);
				} catch (FileNotFoundException e1) {
					return null;
				}
				try {
					byte[] buf = new byte[100000];
					int len;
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
					return null; //A partial PDF isn't sent
				}
				// Points at the same file just written to dst.
				Uri uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory()+"/drugformulary", "Drug-Formulary.pdf"));
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				// Empty recipient, so the user picks one in the mail client; subject and body use
				// the title of the long-pressed item.
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, "");
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, listOfDetailedItem.get(theposition).gettheTitle());
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Here is the \"" + listOfDetailedItem.get(theposition).gettheTitle() + "\" document from the Cancer Care Ontario Drug Formulary");
				emailIntent.setType("application/pdf");
				emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
				// The chooser lets the user choose which app sends the attachment.
				startActivity(Intent.createChooser(emailIntent, "Send email using:"));
			}
			return null;
		}

		protected void onProgressUpdate(String... progress) {
		}

		protected void onPostExecute(Long result) {
			if(waitPlease != null)
			{
				waitPlease.dismiss();
			}

			// Only mode 1 with a non-null response rebuilds the list; otherwise the cached rows
			// stay.
			if(param == 1 && RegimenInformation.this.result != null) {
				JSONArray jArray = null;
				try {
					jArray = new JSONArray(RegimenInformation.this.result);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				jObj2 = null;
				// Cleared first so cached rows are not doubled by the fresh ones; parsing,
				// headings and sorting then match onCreate.
				listOfDetailedItem.clear();
				ArrayList<String> letters = new ArrayList<String>();
				for (int i = 0; jArray != null && i < jArray.length(); i++) {
					try {
						JSONObject jObj = jArray.getJSONObject(i);
						jObj2 = jObj.getJSONObject("Document");
						listOfDetailedItem.add(new DetailedItem(jObj2.getString("DocumentName"), jObj2.getString("Description"), jObj2.getString("DocumentType"), jObj.getString("Link")));
						if(!letters.contains(Character.toString(jObj2.getString("DocumentName").charAt(0)).toUpperCase()))
						{
							letters.add(Character.toString(jObj2.getString("DocumentName").charAt(0)).toUpperCase());
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				for(int i = 0; i < letters.size(); ++i)
				{
					listOfDetailedItem.add(new DetailedItem(letters.get(i), "section", "", ""));
				}
				Collections.sort(listOfDetailedItem, new CustomComparator());
				DetailedItemAdapter adapter = new DetailedItemAdapter(RegimenInformation.this, listOfDetailedItem);
				// A new adapter is attached so the ListView shows the rebuilt list.
				lv.setAdapter(adapter);
			}
			else if (param == 2){
				waitPlease.dismiss();
			}
		}

		protected void onPreExecute() {
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			waitPlease.dismiss();
			AlertDialog alertDialog = new AlertDialog.Builder(RegimenInformation.this)
					.setTitle("Alert")
					.setMessage("This operation is taking longer than usual, please check your internet connection and try again")
					.setPositiveButton("Close",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int arg1) {
									dialog.dismiss();
								}
							}).setCancelable(false).show();
		}

		/**
		 * Blocks the calling thread for one second.
		 */
		public void doLongOperation() {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
