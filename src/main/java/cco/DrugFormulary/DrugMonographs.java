/*
 * Shows a searchable drug-name list with A–Z section headers, and opens search results for the
 * drug the user taps. onCreate first fills the list from a JSON cache file on external storage. At
 * the same time, MyAsyncTask downloads the same list from the service, overwrites that cache and
 * rebuilds the list in onPostExecute on the UI thread. Both paths and the search watcher share the
 * fields jArray, listOfDrugListItem and adapter; the parsed array is kept so that each keystroke
 * can rebuild the rows before filtering. The value of who, taken from the launching intent,
 * decides which screens the options menu opens.
 */
package cco.DrugFormulary;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DrugMonographs extends Activity
{
	/**
	 * Filled by the background download, and set to null when reading fails so that no partial
	 * text reaches result.
	 */
	StringBuilder htmlContent;
	ListView lv;
	Context context;
	BufferedReader br;
	private String baseUrl;
	private String apiKey;
	char currentSection;
	/**
	 * Rows that back the list view and are looked up by position on clicks; the cache load, the
	 * download and every search keystroke rebuild this list in place.
	 */
	ArrayList<DrugListItem> listOfDrugListItem;
	ArrayList<DrugListItem> listOfDrugListItem2 = new ArrayList<DrugListItem> ();
	/**
	 * Downloaded JSON text; stays null until a download succeeds, and onPostExecute uses that to
	 * decide whether to rebuild the list.
	 */
	String result;
	int who = 1; // this screen is the professionals' one, also when a menu opens it with no MenuDeterminant
	private DrugFormulary df;
	
	private EditText filterText = null;//implementing a search box
	JSONObject jObj = null;
	JSONArray jArray2 = null;
	String readstring = null;
	/**
	 * Last parsed drug array, from the cache or the download; the search watcher rebuilds its rows
	 * from it.
	 */
	JSONArray jArray = null;
	DrugListItemAdapter adapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

		setContentView(R.layout.drug_list);
		
		// The application object supplies analytics, plus the service base URL and key used both
		// for the list download and for the search URL.
		df = ((DrugFormulary)getApplicationContext());
		df.sendScreenView("/drugname/");
		
		baseUrl = df.getBaseUrl();//get base url
		apiKey = df.getApiKey();
		
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.show();
		
		
		boolean couldReadFromDrugMonographFile = true;
		context = getApplicationContext();
		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			// If extras exist but lack this key, getInt returns 0, so who becomes 0 and the menu
			// takes its non-professional branch.
			who = extras.getInt("MenuDeterminant");
		}
		//To make the search box functional
		filterText = (EditText) findViewById(R.id.search_box);
		filterText.clearComposingText();
		filterText.addTextChangedListener(filterTextWatcher);
		filterText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		filterText.setOnKeyListener(new View.OnKeyListener()
		{
		    public boolean onKey(View v, int keyCode, KeyEvent event)
		    {
		        // If the event is a key-down event on the "enter" button
		        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER))
		        { 
		        	   //keyboard's enter key was pressed, hide the soft keyboard

		        	   InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		        	   imm.hideSoftInputFromWindow(filterText.getWindowToken(), 0);
		        }
		        // Returning false lets the Enter key go on to the field's normal handling after
		        // the keyboard is hidden.
		        return false;
		    }
		});
		
		ConnectivityManager conMgr =  (ConnectivityManager) getSystemService (Context.CONNECTIVITY_SERVICE);//Checking Network Availability
		NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
		// The dialog only informs the user; onCreate carries on and still shows any cached list.
		if (activeNetwork == null || !activeNetwork.isConnected())
		{
			AlertDialog alertDialog = new AlertDialog.Builder(DrugMonographs.this).create();
			alertDialog.setTitle("Alert");
			alertDialog.setMessage("Internet connection is required. Please enable it and restart the application.");
			alertDialog.setButton("OK", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int arg1)
				{
					dialog.dismiss();
				}
			});
			alertDialog.setCancelable(false);
			alertDialog.show();

		}
		//For the header
		
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto/Roboto-Regular.ttf");

		TextView tv = (TextView)findViewById(R.id.titlebar);
		tv.setTypeface(tf);
		tv.setText("Drug Monographs");
		lv = (ListView) findViewById(R.id.list);
		lv.setClickable(true);
		listOfDrugListItem = new ArrayList<DrugListItem>();
		// Same path that MyAsyncTask writes after a successful download, so a later launch can
		// show the list without a network.
		File file = new File(Environment.getExternalStorageDirectory() + "/drugformulary/" , "DrugMonographs.txt");

		StringBuilder text = new StringBuilder();
		MyAsyncTask aTask = new MyAsyncTask();
		ConnectivityManager conMgr2 =  (ConnectivityManager) getSystemService (Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork2 = conMgr2.getActiveNetworkInfo();
		// This checks only that some network is reported, not that it is connected; the download
		// starts before the cache read, so both run at once.
		if (activeNetwork2 != null)
			aTask.execute(1);
		try
		{
			// Any read failure, including a missing file on first launch, only clears the flag and
			// leaves the list empty until the download finishes.
			BufferedReader br = new BufferedReader(new FileReader(file));
			String line;
			while ((line = br.readLine()) != null)
			{
				text.append(line);
				text.append('\n');
			}
			br.close();
		}
		catch (IOException e)
		{
			couldReadFromDrugMonographFile = false;
		}
		catch (Exception e)
		{
			couldReadFromDrugMonographFile = false;
		}

		if (couldReadFromDrugMonographFile == true)
		{
			String responsestring = text.toString();
			try
			{
				// On malformed text jArray stays null, and the loop below adds no drug rows, only
				// section letters.
				jArray = new JSONArray(responsestring);
			}
			catch (JSONException e1)
			{
				e1.printStackTrace();
			}

			listOfDrugListItem.clear();

			// Each object gives one row for Name plus one row per entry in OtherNames, all with
			// the same Id; a drug with two other names yields three rows that open the same
			// results. If OtherNames is missing, the main name is already added and the exception
			// skips only the aliases.
			for(int i = 0; jArray != null && i < jArray.length(); i++)
			{
				JSONObject jObj;
				try
				{
					jObj = jArray.getJSONObject(i);
					listOfDrugListItem.add(new DrugListItem(jObj.getString("Name"), jObj.getString("Id")));
					JSONArray jArray2 = jObj.getJSONArray("OtherNames");
					for(int j = 0; j < jArray2.length(); j++)
					{
						listOfDrugListItem.add(new DrugListItem(jArray2.getString(j), jObj.getString("Id")));
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
			// Adds one header row per letter A to Z with the Id "section", so sorting places each
			// header ahead of the drugs starting with that letter.
			currentSection = 'A';
			while(currentSection <= 'Z')
			{
				listOfDrugListItem.add(new DrugListItem(Character.toString(currentSection),"section"));
				currentSection++;
			}
			// Case-insensitive title order puts "A" before "abacavir", since a shorter prefix
			// compares lower; names starting with a digit sort before the "A" header.
			Collections.sort(listOfDrugListItem, new CustomComparator());
			adapter= new DrugListItemAdapter(this, listOfDrugListItem);
			lv.setAdapter(adapter);

		}

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				final ConnectivityManager conMgr =  (ConnectivityManager)getSystemService (Context.CONNECTIVITY_SERVICE);//Checking Network Availability

				final NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
				// Tapping is refused when offline, because the result screen is handed a service
				// URL to load.
				if (activeNetwork == null || !activeNetwork.isConnected())
				{
					AlertDialog alertDialog = new AlertDialog.Builder(DrugMonographs.this).create();
					alertDialog.setTitle("Alert");
					alertDialog.setMessage("Internet connection is required. Please enable it and restart the application.");
					alertDialog.setButton("OK", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int arg1)
						{
							dialog.dismiss();
						}
					});
					alertDialog.show();
				}
				else
				{
					// Section header rows are ignored; only drug rows, whose Id is a drug id, open
					// results.
					if (!(listOfDrugListItem.get(position).gettheId().equals("section")))
					{
						final Intent inte = new Intent(DrugMonographs.this, SearchResults.class);
						df.sendAnalytics("/drugname/" , "button_click", "drug-view", listOfDrugListItem.get(position).gettheTitle(), 0L);
						String thedocumentid = listOfDrugListItem.get(position).gettheId();
						String skip = "0";
						String top = "10";
						// skip=0 and top=10 ask the service for the first page of ten results; the
						// extras below mark the results screen as reached from the drug monographs
						// with the professional menu.
						inte.putExtra("EnteredText", baseUrl + "Search/Category/DrugName?drug=" + thedocumentid + "&dm=true&mis=false&skip=" + skip + "&top=" + top + "&apikey=" + apiKey);
						inte.putExtra("DrugMonograph", 1);
						inte.putExtra("MenuDeterminant", 1);
						startActivity(inte);
					}
				}

			}
		});

	}	

	/**
	 * Returns true when at least one installed activity answers an ACTION_VIEW intent of type
	 * application/pdf with the default category.
	 */
	public static boolean canDisplayPdf(Context context)//check whether it is possible to display a pdf or not
	{	

		PackageManager packageManager = context.getPackageManager();
		Intent testIntent = new Intent(Intent.ACTION_VIEW);
		testIntent.setType("application/pdf");
		if (packageManager.queryIntentActivities(testIntent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = new MenuInflater(this);
		// The same menu resource is inflated for every value of who; only the handling below
		// differs.
		inflater.inflate(R.menu.professionals_menu, menu);

		return true;
	}
	//To make the menu options functional
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// who == 1 routes to the professional screens and passes 1 as MenuDeterminant; any other
		// value routes to the other set of screens and passes 2. Every item, handled or not,
		// returns true.
		if (who == 1)
		{
			switch (item.getItemId())
			{
			case R.id.home_menu_item:
				Intent intent = new Intent(this, Home.class);
				intent.putExtra("MenuDeterminant", 1);
				startActivity(intent);
				break;

			case R.id.about_menu_item:
				Intent intent2 = new Intent(this, About.class);
				intent2.putExtra("MenuDeterminant", 1);
				startActivity(intent2);
				break;

			case R.id.regimens_menu_item:
				Intent intent3 = new Intent(this, ChemotherapyRegimens.class);
				// Passes a boolean isPro flag here rather than MenuDeterminant.
				intent3.putExtra("isPro", true);
				startActivity(intent3);
				break;

			case R.id.favourites_menu_item:
				Intent intent4 = new Intent(this, Favourites.class);
				intent4.putExtra("MenuDeterminant", 1);
				startActivity(intent4);
				break;

			case R.id.keyword_menu_item:
				Intent intent5 = new Intent(this, Search.class);
				intent5.putExtra("MenuDeterminant", 1);
				startActivity(intent5);
				break;
				
			case R.id.drugs_menu_item:
				// Starts a new instance of this screen with no extras, so who stays at its default
				// of 1.
				Intent intent7 = new Intent(this, DrugMonographs.class);
				startActivity(intent7);
				break;
			}
		}
		else
		{
			switch (item.getItemId())
			{
			case R.id.home_menu_item:
				Intent intent = new Intent(this, Home.class);
				intent.putExtra("MenuDeterminant", 2);
				startActivity(intent);
				break;

			case R.id.about_menu_item:
				Intent intent2 = new Intent(this, About.class);
				intent2.putExtra("MenuDeterminant", 2);
				startActivity(intent2);
				break;

			case R.id.regimens_menu_item:
				Intent intent3 = new Intent(this, RegimenInformation.class);
				startActivity(intent3);
				break;

			case R.id.favourites_menu_item:
				Intent intent4 = new Intent(this, Favourites.class);
				intent4.putExtra("MenuDeterminant", 2);
				startActivity(intent4);
				break;

			case R.id.symptoms_menu_item:
				Intent intent5 = new Intent(this, SymptomTypes.class);
				intent5.putExtra("MenuDeterminant", 2);
				startActivity(intent5);
				break;
				
			case R.id.drugs_menu_item:
				Intent intent7 = new Intent(this, DrugInformation.class);
				startActivity(intent7);
				break;
			}

		}

		return true;
	}

	/**
	 * Downloads the drug list in the background and caches it to the file onCreate reads; the
	 * Integer argument is not read.
	 */
	class MyAsyncTask extends AsyncTask<Integer, String, Long>
	{
		@Override
		protected Long doInBackground(Integer... params)
		{
			String strCurrentLine;
			try
			{
				URL url = new URL(baseUrl + "List/DrugNames?dm=true&mis=false&apikey=" + apiKey);
				URLConnection urlConnection = url.openConnection();
				InputStreamReader isr = new InputStreamReader(urlConnection.getInputStream());
				// Stored in the outer field br, which onCreate's local reader of the same name
				// does not touch.
				br = new BufferedReader(isr);
				htmlContent = new StringBuilder();

				while((strCurrentLine = br.readLine()) != null)
				{
					// readLine strips line breaks, so lines are joined with nothing between them;
					// JSON tolerates this because line breaks only appear as whitespace between
					// tokens.
					htmlContent.append(strCurrentLine);
				}
				br.close();
			}
			catch (MalformedURLException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
				htmlContent = null; // a partial list is neither cached nor shown
			}
			try
			{

				// When the download failed, htmlContent is null, so this throws, the empty catch
				// skips the write, and result stays null. On success the whole cache file is
				// replaced with the new text.
				result = htmlContent.toString();

				FileWriter osw_drugformularycache = new FileWriter(Environment.getExternalStorageDirectory() + "/drugformulary/DrugMonographs.txt" );
				osw_drugformularycache.write(result);
				osw_drugformularycache.flush();
				osw_drugformularycache.close();

			}
			catch (Exception e)
			{
			}
			// The return value is not used; onPostExecute reads the outer result field instead.
			return null;
		}

		@Override
		protected void onProgressUpdate(String... values)
		{

		}
		protected void onPostExecute(Long result)
		{

			// The parameter named result hides the field, hence the qualified name; null means no
			// download succeeded, and the cached list stays as it is.
			if (DrugMonographs.this.result != null)
			{
				// jArray and adapter are the fields, so the search box filters the downloaded list
				jArray = null;
				try
				{
					String responsestring = DrugMonographs.this.result;
					jArray = new JSONArray(responsestring);
				}
				catch (JSONException e1)
				{
					e1.printStackTrace();
				}
				JSONObject jObj;
				listOfDrugListItem.clear();
				for(int i = 0; jArray != null && i < jArray.length(); i++)
				{

					try
					{
						jObj = jArray.getJSONObject(i);
						listOfDrugListItem.add(new DrugListItem(jObj.getString("Name"), jObj.getString("Id")));
						JSONArray jArray2 = jObj.getJSONArray("OtherNames");
						for(int j = 0; j < jArray2.length(); j++)
						{
							listOfDrugListItem.add(new DrugListItem(jArray2.getString(j), jObj.getString("Id")));
						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
				currentSection = 'A';
				while(currentSection <= 'Z')
				{
					listOfDrugListItem.add(new DrugListItem(Character.toString(currentSection),"section"));
					currentSection++;
				}
				Collections.sort(listOfDrugListItem, new CustomComparator());
				// Runs on the UI thread, replacing whatever the cache load showed with the freshly
				// downloaded list.
				adapter = new DrugListItemAdapter(DrugMonographs.this, listOfDrugListItem);
				lv.setAdapter(adapter);
			}
		}

		@Override
		protected void onPreExecute()
		{
		}

		public void doLongOperation()
		{
			try
			{
				// Blocks the calling thread for one second; an interrupt is printed and the method
				// returns.
				Thread.sleep(1000);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
	}
	public class CustomComparator implements Comparator<DrugListItem>
	{
		@Override
		public int compare(DrugListItem o1, DrugListItem o2)
		{
			// Case-insensitive title order, so section letters and drug names interleave
			// alphabetically.
			return o1.gettheTitle().compareToIgnoreCase(o2.gettheTitle());
		}
	}
	/**
	 * Rebuilds the rows from the stored jArray on every change, then filters a fresh adapter by
	 * the typed text.
	 */
	private TextWatcher filterTextWatcher = new TextWatcher()
	{

		public void afterTextChanged(Editable s) {}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			// Before any list is loaded, adapter is null and typing does nothing.
			if (adapter != null)
			{
				// This rebuild adds no section letters and does not sort, so the filtered rows
				// keep the JSON order and have no headers.
				listOfDrugListItem.clear();
				for(int i = 0; jArray != null && i < jArray.length(); i++)
				{
					try
					{
						jObj = jArray.getJSONObject(i);
						listOfDrugListItem.add(new DrugListItem(jObj.getString("Name"), jObj.getString("Id")));
						jArray2 = jObj.getJSONArray("OtherNames");
						for(int j = 0; j < jArray2.length(); j++)
						{
							listOfDrugListItem.add(new DrugListItem(jArray2.getString(j), jObj.getString("Id")));
						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
				adapter = new DrugListItemAdapter(DrugMonographs.this, listOfDrugListItem);
				adapter.getFilter().filter(s, new Filter.FilterListener()
				{
					// The list view switches to the new adapter only once filtering has finished.
					public void onFilterComplete(int count) {lv.setAdapter(adapter);}

				});
			}
		}
	};
}
