/*
 * Fetches search results from a URL passed in the launching intent, parses the JSON reply into a
 * list of DetailedItem rows, and shows them in a list. Tapping a row either opens the drug detail
 * screen or downloads that row's PDF to external storage and opens it in a viewer. A long press
 * opens a dialog whose buttons add the row to favourites, email its PDF or show its document ID.
 * All network work runs in MyAsyncTask, which takes a job code: 1 for the search, 2 for viewing
 * and any other value for email. The task and the click handlers share listOfDetailedItem,
 * theposition and thedocumentlink.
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
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResults extends NFCActivity {
	/**
	 * getHTML fills this list on the task's worker thread. The adapter, the detail intents and the
	 * long-press dialog buttons all read it by position.
	 */
	final List<DetailedItem> listOfDetailedItem = new ArrayList<DetailedItem>();
	DetailedItemAdapter adapter;
	ListView lv;
	/**
	 * Set by getHTML when it parses at least one item. onPostExecute reads it to choose between
	 * showing the list and showing the "No Results" alert.
	 */
	boolean gotResults;
	URL theurl;
	StringBuilder htmlContent;
	String enteredtext;
	/**
	 * Row index of the latest long press. The favourite, email and share-ID buttons, and the email
	 * job, read the row from here rather than taking it as an argument.
	 */
	private int theposition;
	ImageButton btnHelp;
	Button search;
	ProgressDialog waitPlease;
	TextView noResults;
	BufferedReader br;
	DatabaseHandler db;
	/**
	 * Value of the "MenuDeterminant" extra. 1 selects the professionals menu and any other value,
	 * including the default 0 when there are no extras, selects the patients menu.
	 */
	int who;
	boolean appendices=false;
	boolean keyword=false;
	boolean drugInformation=false;
	boolean drugMonograph=false;
	/**
	 * When true, the search reply is one JSON object rather than an array of them.
	 */
	boolean oneItem;
	private DrugFormulary df;
	/**
	 * Link of the row tapped last, stored here so that job 2 can read it on the worker thread.
	 */
	String thedocumentlink;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		setContentView(R.layout.results);


		// The application object is cast to DrugFormulary, which supplies the analytics calls used
		// for screen views and results.
		df = (DrugFormulary) this.getApplicationContext();

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.show();

		db = new DatabaseHandler(this);

		lv = (ListView) findViewById(R.id.list);
		gotResults=false;
		lv.setClickable(true);
		btnHelp = (ImageButton) findViewById(R.id.imageButton1);
		btnHelp.setVisibility(View.GONE);

		noResults=(TextView)findViewById(R.id.no_result);

		Typeface tf = Typeface.createFromAsset(getAssets(),
				"fonts/Roboto/Roboto-Regular.ttf");
		TextView tv = (TextView) findViewById(R.id.titlebar);
		tv.setTypeface(tf);

		search = (Button) findViewById(R.id.btnBackToSearch);
		search.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				Intent keywordSearch = new Intent(getBaseContext(), Search.class);
				startActivity(keywordSearch);		
			}
		});

		final Bundle bundle = getIntent().getExtras();



		// Each flag is an int extra, and only the value 1 turns it on. The flags choose how taps,
		// single results and the back button behave.
		if (bundle != null) {
			who = bundle.getInt("MenuDeterminant");
			if(bundle.getInt("appendices")==1){
				appendices=true;
			}
			if(bundle.getInt("keyword")==1){
				keyword=true;
			}
			if(bundle.getInt("DrugInformation")==1){
				drugInformation=true;
			}
			if(bundle.getInt("DrugMonograph")==1){
				drugMonograph=true;
			}
		}
		ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo(); 
		// The search runs only when a network is connected. Otherwise a non-cancelable alert is
		// shown and the list stays empty.
		if (activeNetwork != null && activeNetwork.isConnected()) {
			// The "EnteredText" extra is the full search URL that getHTML opens, so the
			// screen-view path becomes "/search-results/" followed by that URL.
			enteredtext=bundle.getString("EnteredText");
			df.sendScreenView("/search-results/" + enteredtext);
			oneItem=bundle.getBoolean("oneItem");
			final MyAsyncTask task = new MyAsyncTask();
			task.execute(1);

			// Give up on the search if it is still running after 30 seconds
			Handler handler = new Handler();
			// After 30000 ms, cancel(true) interrupts a search that is still running, and
			// onCancelled then shows a timeout alert and closes the screen.
			handler.postDelayed(new Runnable() { 
				public void run() { 
					if (task.getStatus() == AsyncTask.Status.RUNNING) {
						task.cancel(true); 
					} 
				} 
			}, 30000);
		}
		else{
			new AlertDialog.Builder(SearchResults.this)
			.setTitle("Alert")
			.setMessage("Internet connection is required. Please enable it and restart the application.")
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {					
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();						
				}
			}).setCancelable(false).show();
		}
		Context mContext = getApplicationContext();
		LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(LAYOUT_INFLATER_SERVICE);
		// One dialog is built once from custom_dialog and reused for every long press. Its three
		// buttons act on theposition.
		View layout = inflater.inflate(R.layout.custom_dialog, (ViewGroup) findViewById(R.id.layout_root));
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(layout);
		final AlertDialog alertDialog2=builder.create();
		TextView text1=(TextView)layout.findViewById(R.id.text);
		text1.setText("Select an Action: \n");
		Button addentry=(Button)layout.findViewById(R.id.button1);
		addentry.setText("Add to favourites");
		addentry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FavouriteItem favourite=new FavouriteItem(listOfDetailedItem.get(theposition).gettheTitle(), listOfDetailedItem.get(theposition).gettheLink());
				// A favourite is stored only if the database does not already hold it, yet the
				// "Added to favourites." alert appears in both cases.
				if(db.doesNotExist(favourite)){
					db.addFavourite(favourite);
				}
				new AlertDialog.Builder(SearchResults.this)
				.setTitle("Alert")
				.setMessage("Added to favourites.")
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();						
					}
				}).show();

				// hide() keeps the reused dialog alive instead of dismissing it, so the next long
				// press can show it again.
				alertDialog2.hide();
			}
		});

		btnHelp = (ImageButton) findViewById(R.id.imageButton1);
		btnHelp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {			
				new AlertDialog.Builder(SearchResults.this).setTitle("Help")
				.setMessage("Press and hold on an item to favourite or e-mail it.")
				.setPositiveButton("ok", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
			}		
		});

		Button emailbutton=(Button)layout.findViewById(R.id.button2);
		emailbutton.setText("Share by Email");
		emailbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo(); 
				// The email job re-parses the link at theposition itself, so the URL assigned to
				// theurl here does not reach the download.
				if (activeNetwork != null && activeNetwork.isConnected()) {
					theurl=null;
					try {
						theurl = new URL(listOfDetailedItem.get(theposition).gettheLink());
					} catch (MalformedURLException e) {
						e.printStackTrace();
					}
					MyAsyncTask task = new MyAsyncTask(); 
					// Job code 3 sends the task down its email branch.
					task.execute(3);
				}
				else{
					new AlertDialog.Builder(SearchResults.this)
					.setTitle("Alert")
					.setMessage("Internet connection is required. Please enable it and restart the application.")
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {					
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();						
						}
					}).setCancelable(false).show();
				}
				alertDialog2.hide();
			}
		});


		Button idShare=(Button)layout.findViewById(R.id.button3);
		idShare.setText("Share Document ID");
		idShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				String theLink=listOfDetailedItem.get(theposition).gettheLink();
				docId=theLink.substring(theLink.lastIndexOf('/') + 1, theLink.length());


				new AlertDialog.Builder(SearchResults.this)
				.setTitle("Share Document ID\n(Touch Devices for NFC)")
				.setMessage("Document ID : "+theLink.substring(theLink.lastIndexOf('/') + 1, theLink.length()))
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();						
					}
				}).setCancelable(false).show();
				alertDialog2.hide();

			}
		});


		lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Drug information and drug monograph searches open the detail screen. Every other
				// search type downloads the PDF and opens it.
				if(drugInformation||drugMonograph){
					String thedocumentid=listOfDetailedItem.get(position).getTheId();

					Intent intent = new Intent(SearchResults.this, DrugMonographDetail.class);
					// The document type sent is "Drug Information" when drugInformation is set and
					// "Drug Monograph" otherwise.
					intent.putExtra("DocumentType", drugInformation ? "Drug Information" : "Drug Monograph");
					intent.putExtra("DocumentId", thedocumentid);
					intent.putExtra("Link", listOfDetailedItem.get(position).gettheLink());
					intent.putExtra("DocumentName", listOfDetailedItem.get(position).gettheTitle());
					startActivity(intent);
				}
				else{
					thedocumentlink=listOfDetailedItem.get(position).gettheLink();


					final MyAsyncTask task = new MyAsyncTask(); 
					task.execute(2);

					// Give up on the download if it is still running after 40 seconds
					Handler handler = new Handler();
					// Downloads get 40000 ms before being cancelled, which is longer than the
					// 30000 ms allowed for the search.
					handler.postDelayed(new Runnable() { 
						public void run() { 
							if (task.getStatus() == AsyncTask.Status.RUNNING) {
								task.cancel(true); 
							} 
						} 
					}, 40000);
				}
			}
		});

		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The dialog is hidden before theposition changes, so its buttons act on the row
				// just pressed. Returning true uses up the long press, so no plain click follows
				// it.
				alertDialog2.hide();
				theposition=position;
				alertDialog2.show();
				return true;
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = new MenuInflater(this);
		// The menu chosen here must match the branch in onOptionsItemSelected, because both test
		// who==1.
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
		// Each audience branch passes its own MenuDeterminant (1 or 2) on to the next screen so
		// that screen keeps the same menu. The drugs and regimens items lead to different screens
		// for each audience.
		if(who==1){
			Intent intent;
			switch (item.getItemId()) {
			case R.id.about_menu_item:
				intent = new Intent(this, About.class);
				intent.putExtra("MenuDeterminant", 1);
				startActivity(intent);
				break;
			case R.id.home_menu_item:
				intent = new Intent(this, Home.class);
				intent.putExtra("MenuDeterminant", 1);
				startActivity(intent);
				break;
			case R.id.favourites_menu_item:
				intent = new Intent(this, Favourites.class);
				intent.putExtra("MenuDeterminant", 1);
				startActivity(intent);
				break;
			case R.id.drugs_menu_item:
				intent = new Intent(this, DrugMonographs.class);
				startActivity(intent);
				break;
			case R.id.regimens_menu_item:
				intent = new Intent(this, ChemotherapyRegimens.class);
				intent.putExtra("isPro", true);
				startActivity(intent);				
				break;
			case R.id.keyword_menu_item:
				intent = new Intent(this, Search.class);
				intent.putExtra("MenuDeterminant", 1);
				startActivity(intent);
				break;
			}
		}
		else{
			Intent intent;
			switch (item.getItemId()) {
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
			case R.id.favourites_menu_item:
				intent = new Intent(this, Favourites.class);
				intent.putExtra("MenuDeterminant", 2);
				startActivity(intent);
				break;
			case R.id.drugs_menu_item:
				intent = new Intent(this, DrugInformation.class);
				startActivity(intent);
				break;
			case R.id.regimens_menu_item:
				intent = new Intent(this, RegimenInformation.class);
				startActivity(intent);				
				break;
			case R.id.symptoms_menu_item:
				intent = new Intent(this, SymptomTypes.class);
				intent.putExtra("MenuDeterminant", 2);
				startActivity(intent);
				break;
			}
		}
		return true;
	}

	/**
	 * Runs on the task's worker thread. It reads the whole reply from the enteredtext URL as one
	 * string, with line breaks dropped, then parses it as JSON and adds the items to
	 * listOfDetailedItem.
	 */
	public void getHTML(){
		URLConnection urlConnection;
		try {		
			urlConnection = new URL(enteredtext).openConnection();
			br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
			htmlContent = new StringBuilder();

			String line;
			while ((line = br.readLine()) != null) {
				htmlContent.append(line);
			}
			br.close();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// If opening or reading the URL fails on the first call, htmlContent stays null and
		// nothing is parsed, so gotResults stays false and the "No Results" alert follows.
		if(htmlContent!=null){
			String result=htmlContent.toString();

			if(oneItem){
				try {
					// Each item's "Link" sits on the outer object, while its name, description,
					// type and ID sit in the nested "Document" object.
					JSONObject oneObject = new JSONObject(result);
					JSONObject finalObject=oneObject.getJSONObject("Document");
					listOfDetailedItem.add(new DetailedItem(finalObject.getString("DocumentName"), finalObject.getString("Description"), finalObject.getString("DocumentType"), oneObject.getString("Link"), finalObject.getString("DocumentId")));
					gotResults=true;

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			else{
				try {
					JSONArray jArray = new JSONArray(result);
					// The parsed items fill the list when there are two or more results, or
					// exactly one outside the drug searches. For example, three results or one
					// keyword result fill the list, one drug result takes the else-if branch, and
					// zero results set nothing.
					if(jArray.length()>1||(jArray.length()==1&&(!drugInformation&&!drugMonograph))){				
						for(int i=0;i<jArray.length();i++){
							JSONObject jObj = jArray.getJSONObject(i);
							JSONObject jObj2=jObj.getJSONObject("Document");
							listOfDetailedItem.add(new DetailedItem(jObj2.getString("DocumentName"), jObj2.getString("Description"), jObj2.getString("DocumentType"), jObj.getString("Link"), jObj2.getString("DocumentId")));
						}
						gotResults=true;
					}
					else if(jArray.length()==1&&(drugInformation||drugMonograph)){
						// A single drug result opens its detail screen directly
						JSONObject root = jArray.getJSONObject(0);
						JSONObject document =  root.getJSONObject("Document");
						String id=document.getString("DocumentId");
						String link=root.getString("Link");
						String name=document.getString("DocumentName");
						Intent intent = new Intent(SearchResults.this, DrugMonographDetail.class);
						intent.putExtra("DocumentId", id);
						intent.putExtra("DocumentType", drugMonograph ? "Drug Monograph" : "Drug Information");
						intent.putExtra("Link", link);
						intent.putExtra("DocumentName", name);
						startActivity(intent);
						gotResults=true;
						// The detail screen replaces this one, so back from the detail screen does
						// not return to a results list with a single row.
						finish();
					}


				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * Returns true when some activity handles ACTION_VIEW for "application/pdf".
	 */
	public static boolean canDisplayPdf(Context context) {
		PackageManager packageManager = context.getPackageManager();
		Intent testIntent = new Intent(Intent.ACTION_VIEW);
		testIntent.setType("application/pdf");     
		// MATCH_DEFAULT_ONLY counts only activities that accept CATEGORY_DEFAULT, which are the
		// ones a plain ACTION_VIEW intent can start.
		if (packageManager.queryIntentActivities(testIntent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Background worker for the three jobs. onPreExecute shows the progress dialog, doInBackground
	 * does the network and file work, and onPostExecute or onCancelled dismisses the dialog and
	 * reports the outcome.
	 */
	class MyAsyncTask extends AsyncTask<Integer,String,Long> {

		private int param;
		/**
		 * Cleared whenever the link, the streams or the copy fail. onPostExecute reads it to show
		 * "PDF Missing or URL Broken".
		 */
		boolean fileFound=true;
		/**
		 * Set only when the email chooser is started. It stops onPostExecute from raising an alert
		 * once the mail app has taken over.
		 */
		boolean isEmail=false;

		@Override
		protected Long doInBackground(Integer... params) { 

			// View changes must happen on the UI thread, so hiding the empty-result text is posted
			// there from the worker.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					noResults.setVisibility(View.GONE);
				}
			});

			if(params[0]==1){
				// param is recorded so onPostExecute knows which job ran; the email job leaves it
				// at 0, which onPostExecute treats as a download like job 2.
				param=params[0];
				getHTML();
			}

			else if (params[0]==2){
				param=params[0];
				URL theurl = null;
				try {
					theurl = new URL(thedocumentlink);
				} catch (MalformedURLException e) {
					e.printStackTrace();
					fileFound=false;
					return null;
				}
				InputStream in = null;
				// Every viewed document is written to the same fixed file in external storage, so
				// each view overwrites the last.
				File dst = new File(Environment.getExternalStorageDirectory()+"/theonlineone.pdf");
				try {
					in = theurl.openStream();
				} catch (IOException e) {
					e.printStackTrace();

					// When the link or a stream cannot be opened, or the copy fails, the PDF isn't
					// shown, and onPostExecute reports "PDF Missing or URL Broken".
					fileFound=false;
				}
				if(fileFound){
					OutputStream out = null;
					try {
						out = new FileOutputStream(dst);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						fileFound=false;
						return null;
					}
					try {
						byte[] buf = new byte[100000];
						int len;
						// read returns -1 at end of stream, which ends the loop. Each pass copies
						// up to 100000 bytes.
						while ((len = in.read(buf)) > 0)
						{
							out.write(buf, 0, len);
						}
					} catch (IOException e) {
						e.printStackTrace();
						fileFound=false;
					}

					// Both streams are closed before fileFound is checked, so a failed copy still
					// releases them.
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
					if(!fileFound){
						return null;
					}

					// When no installed app can show PDFs, an alert is posted to the UI thread
					// instead of starting the viewer.
					if(canDisplayPdf(SearchResults.this)){
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						Uri path  = Uri.fromFile(dst);
						intent.setDataAndType(path, "application/pdf");
						df.sendAnalytics("/search-results/" + enteredtext, "usage", "view-document", thedocumentlink, 0L);
						startActivity(intent);

					}else{
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								new AlertDialog.Builder(SearchResults.this)
								.setTitle("Unable to open PDF")
								.setMessage("No PDF reader available.")
								.setPositiveButton("ok", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).show();

							}
						});	
					}

				}					
			}
			else{
				URL theurl =null;
				try {
					theurl = new URL(listOfDetailedItem.get(theposition).gettheLink());
				} catch (MalformedURLException e) {
					e.printStackTrace();
					fileFound=false;
					return null;
				}
				InputStream in = null;
				File dst = new File(Environment.getExternalStorageDirectory()+"/Drug-Formulary.pdf");
				try {
					in = theurl.openStream();
				} catch (IOException e) {
					e.printStackTrace();
					fileFound=false;
					return null;
				}
				OutputStream out = null;
				try {
					out = new FileOutputStream(dst);
				} catch (FileNotFoundException e) {
					fileFound=false;
					return null;
				}
				try {
					byte[] buf = new byte[100000];
					int len;
					while ((len = in.read(buf)) > 0)
					{
						out.write(buf, 0, len);

					}

				} catch (IOException e) {
					e.printStackTrace();
					fileFound=false;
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
				if(!fileFound){
					return null;
				}
				Uri uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "Drug-Formulary.pdf"));
				final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, "");
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, listOfDetailedItem.get(theposition).gettheTitle());
				// The subject and body take their title from the row at theposition, the same row
				// whose PDF was downloaded.
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Here is the \"" + listOfDetailedItem.get(theposition).gettheTitle() + "\" document from the Cancer Care Ontario Drug Formulary");
				emailIntent.setType("application/pdf");
				emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
				isEmail=true;
				// The chooser lets the user pick which app sends the message.
				startActivity(Intent.createChooser(emailIntent, "Send email using:"));

			}
			return null;
		}

		@Override
		protected void onProgressUpdate(String... values){
		}

		@Override
		protected void onPostExecute(Long time){
			// The progress dialog from onPreExecute is closed here on every finish path. Only
			// onCancelled closes it otherwise.
			waitPlease.dismiss();

			// A job other than the search reports only a failed download. A successful download or
			// a started email needs no alert.
			if(param!=1){
				if(!isEmail){
					if(!fileFound){
						new AlertDialog.Builder(SearchResults.this)
						.setTitle("Alert")
						.setMessage("PDF Missing or URL Broken")
						.setPositiveButton("Close", new DialogInterface.OnClickListener() {					
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();						
							}
						}).setCancelable(false).show();
					}
				}
			}
			else{
				// gotResults is cleared after use, so the list is built once.
				if(gotResults){
					gotResults=false;
					noResults.setVisibility(View.GONE);
					// The adapter is created only after the worker thread has finished filling
					// listOfDetailedItem, so the list view never sees a half-built list.
					adapter = new DetailedItemAdapter(SearchResults.this, listOfDetailedItem);
					lv.setAdapter(adapter);
					lv.setVisibility(View.VISIBLE);
					btnHelp.setVisibility(View.VISIBLE);
					// The result count sent to analytics is the number of items in the list.
					df.sendAnalytics("/search-results/" + enteredtext, "usage", "search-results", "", listOfDetailedItem.size());
				}
				else{
					waitPlease.dismiss();
					noResults.setVisibility(View.VISIBLE);
					if(!isEmail){
						new AlertDialog.Builder(SearchResults.this)
						.setTitle("Alert")
						.setMessage("No Results")
						.setPositiveButton("Go back to search", new DialogInterface.OnClickListener() {					
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// Closing the screen here returns to whatever screen launched the
								// search.
								finish();
							}
						}).setCancelable(false).show();
					}
				}
			}
		}

		@Override
		protected void onPreExecute() {

			// Runs on the UI thread before doInBackground. The download and email jobs show this
			// same "Searching..." text.
			waitPlease = ProgressDialog.show(SearchResults.this, "", "Searching...");
		}

		public void doLongOperation(){
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			waitPlease.dismiss();
			new AlertDialog.Builder(SearchResults.this)
			.setTitle("Alert")
			.setMessage("This operation is taking longer than usual, please check your internet connection and try again")
			.setPositiveButton("Close", new DialogInterface.OnClickListener() {					
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();	
					// A timed-out task always closes the screen once the alert is dismissed.
					finish();
				}
			}).setCancelable(false).show();
		}
	}


	@Override
	protected void onPause() {
		super.onPause();
		// The progress dialog stays null until the first task starts, hence the null check before
		// dismissing it when the screen pauses.
		if(waitPlease!=null)
			waitPlease.dismiss();
	}


	@Override
	public void onBackPressed() {			

		finish();
		// Screens opened from appendices, keyword or drug searches just finish. Any other caller
		// is sent back to IDSearch with the same MenuDeterminant.
		if(appendices||keyword||drugInformation||drugMonograph){
		}
		else{
			Intent back=new Intent(this, IDSearch.class);
			back.putExtra("MenuDeterminant", who);
			startActivity(back);
		}
	}
}
