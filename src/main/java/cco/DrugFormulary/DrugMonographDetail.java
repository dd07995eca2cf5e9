/*
 * Shows one drug document by looking it up on a web service, downloading its PDF, filling in name,
 * description and publish date, and opening the PDF in a viewer app. onCreate builds the search
 * URL from the intent extras and starts MyAsyncTask in mode 1. That mode stores the JSON result in
 * jObj and jObj2 and the PDF file in dst1, while a handler cancels the task if it still runs after
 * 30 seconds. The buttons depend on that shared state: several return early while jObj2 is null,
 * the view button reopens dst1 when it exists, and the email button runs the task in mode 2 to
 * download a second copy and hand it to a mail app.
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
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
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
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DrugMonographDetail extends NFCActivity 
{


	/**
	 * The DocumentType extra. It decides whether the search asks for monographs or for information
	 * sheets.
	 */
	String documenttype;
	/**
	 * The PDF file written by mode 1. The view button opens it directly whenever it exists, even
	 * offline.
	 */
	File dst1;

	private String baseUrl;
	private String apiKey;
	DatabaseHandler db;
	StringBuilder htmlContent;
	BufferedReader br;
	String searchurl;
	private DrugFormulary df;

	/**
	 * First element of the search result array; it holds the PDF "Link".
	 */
	JSONObject jObj=null;
	/**
	 * The "Document" object inside jObj, holding name, description, publish date and ID. The share
	 * and favourite buttons do nothing while it is null.
	 */
	JSONObject jObj2=null;

	/**
	 * Progress dialog shown while mode 1 runs. It is dismissed in onPostExecute, onCancelled and
	 * onPause.
	 */
	ProgressDialog waitPlease;

	TextView text1;
	TextView text2;
	TextView text3;
	TextView text4;
	Button drugdetail;

	/**
	 * Hidden on the first start and shown on later starts; see onStart.
	 */
	LinearLayout mainLayout;  

	private String thedocumentid;
	/**
	 * The most recent link read from jObj. It is also sent as the analytics label when the PDF is
	 * opened.
	 */
	private String documentLink;




	ListView lv;
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		setContentView(R.layout.drug_detail);

		df = (DrugFormulary) getApplicationContext(); 
		df.sendScreenView("/medical-information-sheet/");
		baseUrl = df.getBaseUrl();
		apiKey = df.getApiKey();

		final ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.show();
		final MyAsyncTask task;
		final Handler handler;
		ConnectivityManager conMgr = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
		// Without a connection nothing is loaded and only the alert is shown. jObj2 then stays
		// null, so the share, favourite and email buttons do nothing.
		if (activeNetwork != null && activeNetwork.isConnected()) 
		{
			Bundle extra = getIntent().getExtras(); 

			thedocumentid = extra.getString("DocumentId");
			documenttype = extra.getString("DocumentType");
			// matches tests the whole string as a regular expression, so only exactly "Drug
			// Monograph" selects dm=true and mis=false; every other type selects the reverse. Up
			// to ten results are requested, but only the first is used.
			if (documenttype.matches("Drug Monograph"))
				searchurl = baseUrl + "Search/Category/DrugName?drug=" + thedocumentid + "&dm=true&mis=false&skip=0&top=10&apikey=" + apiKey;
			else
				searchurl = baseUrl + "Search/Category/DrugName?drug=" + thedocumentid + "&dm=false&mis=true&skip=0&top=10&apikey=" + apiKey;

			task = new MyAsyncTask();

			// executes task only when launching
			waitPlease = ProgressDialog.show(this, "", "Loading PDF please wait...");
			// The argument 1 selects the lookup-and-download path in doInBackground.
			task.execute(1);
			handler = new Handler();
			// After 30 seconds a task that is still running is cancelled with interruption.
			// onCancelled then runs instead of onPostExecute.
			handler.postDelayed(new Runnable() {
				public void run() {
					if (task.getStatus() == AsyncTask.Status.RUNNING) {
						task.cancel(true); 
					}
				}
			}, 30*1000);
		} else {
			new AlertDialog.Builder(this)
			.setTitle("Alert")
			.setMessage("Internet connection is required. Please enable it and restart the application.")
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			})
			.setCancelable(false)
			.show();
		}

		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto/Roboto-Regular.ttf");

		text4 = (TextView) findViewById(R.id.text4); 
		text4.setText("Drug Monograph");
		text4.setTypeface(tf);

		db=new DatabaseHandler(this);

		Button idShare= (Button)findViewById(R.id.idsharebutton);
		idShare.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				if (jObj2 == null)
					return; // the document's details haven't loaded
				//get the Ids
				int id = 0;
				try {
					// If DocumentId cannot be read, the exception is only printed and the dialog
					// shows ID 0.
					id = jObj2.getInt("DocumentId");	
				} catch (JSONException e1) 
				{
					e1.printStackTrace();
				}
				// docId receives the ID as text before the dialog invites touching devices.
				docId = Integer.toString(id);
				new AlertDialog.Builder(DrugMonographDetail.this)
				.setTitle("Share Document ID\n" + "(Touch Devices for NFC)")
				.setMessage("Document ID : "+id)	
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.setCancelable(false)
				.show();
			}


		});

		
		Button theview= (Button)findViewById(R.id.pdfbutton);
		   theview.setOnClickListener(new View.OnClickListener() {
               public void onClick(View v) {
               	//check to see if there is an internet connection available
       			ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
       			NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
       			if (activeNetwork != null && activeNetwork.isConnected()) 
            	{
       				// A PDF that was already downloaded is reopened without fetching it again.
       				if(dst1 != null && dst1.exists())
       				{
       					Intent target = new Intent();
       					target.setAction(Intent.ACTION_VIEW);
       					final Uri path = Uri.fromFile(dst1);
       					target.setDataAndType(path,"application/pdf");
       					df.sendAnalytics("/medical-information-sheet/", "usage", "view-document", documentLink, 0L);
       					startActivity(target);
       				}
       				else
       				{
       					final MyAsyncTask task;
       					final Handler handler;
       					// With no file yet, mode 1 runs again with the same dialog and 30-second
       					// timeout as in onCreate. On success it also refreshes the text views and
       					// opens the viewer.
       					task = new MyAsyncTask();
       					waitPlease = ProgressDialog.show(DrugMonographDetail.this, "", "Loading PDF please wait...");
       					task.execute(1);

       					handler = new Handler();
       					handler.postDelayed(new Runnable() {
       						public void run() {
       							if (task.getStatus() == AsyncTask.Status.RUNNING) {
       								task.cancel(true); // Calls onCancelled() in the Async Task
       							}
       						}
       					}, 30*1000); // 30*1000 milliseconds (= 30 seconds)
       				}
            	} 
       			else 
            	{
       				// Offline, a PDF downloaded earlier can still be opened.
       				if(dst1 != null && dst1.exists())
       				{
       					Intent target = new Intent();
       					target.setAction(Intent.ACTION_VIEW);
       					final Uri path = Uri.fromFile(dst1);
       					target.setDataAndType(path,"application/pdf");
       					df.sendAnalytics("/medical-information-sheet/", "usage", "view-document", documentLink, 0L);
       					startActivity(target);
       				}
       				else
       				{
       				
       					new AlertDialog.Builder(DrugMonographDetail.this)
       					.setTitle("Alert")
       					.setMessage("Internet connection is required. Please enable it and restart the application.")
       					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
       						public void onClick(DialogInterface dialog, int which) {
       							dialog.dismiss();
       						}
       					})
       					.setCancelable(false)
       					.show();
       				}
                   	
            	}
   		


               }
		   });



		Button addentry= (Button)findViewById(R.id.addbutton);
		addentry.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				if (jObj2 == null)
					return; // the document's details haven't loaded
				// add the document to the favourites database unless it is already there
				FavouriteItem theitem = null;
				try {
					// The favourite pairs the document name from jObj2 with the PDF link from
					// jObj.
					theitem = new FavouriteItem(jObj2.getString("DocumentName"), jObj.getString("Link"));
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

				// A duplicate is not added again, but the confirmation below is shown either way.
				if(db.doesNotExist(theitem))
					db.addFavourite(theitem);
				try {
					new AlertDialog.Builder(DrugMonographDetail.this)
					.setTitle("Alert")
					.setMessage(jObj2.getString("DocumentName") +" has been added to favourites.")
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.show();
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}


		});

		Button emailbutton= (Button)findViewById(R.id.sharebutton);
		emailbutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (jObj2 == null)
					return; // the document's details haven't loaded
				//check to see if there is an internet connection available
				ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
				if (activeNetwork != null && activeNetwork.isConnected()) 
				{

					final MyAsyncTask task2;
					// Mode 2 runs with no progress dialog and no timeout.
					task2 = new MyAsyncTask();
					task2.execute(2);
				} 
				else 
				{

					new AlertDialog.Builder(DrugMonographDetail.this)
					.setTitle("Alert")
					.setMessage("Internet connection is required. Please enable it and restart the application.")
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.setCancelable(false)
					.show();
				}

			}


		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		super.onCreateOptionsMenu(menu);
		// Inflate the menu items for use in the action bar
		MenuInflater inflater = new MenuInflater(this);
		inflater.inflate(R.menu.professionals_menu, menu);
		return true;
	}

	public void onAttachedToWindow() 
	{
		super.onAttachedToWindow();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// The About, Home, Favourites and Search screens get MenuDeterminant 1. The drug and
		// regimen lists get no extra.
		switch (item.getItemId()) 
		{        
		case R.id.about_menu_item:
			Intent i1 = new Intent(this, About.class);
			i1.putExtra("MenuDeterminant", 1);
			startActivity(i1);
			break;
		case R.id.home_menu_item:
			Intent i2 = new Intent(this, Home.class);
			i2.putExtra("MenuDeterminant", 1);
			startActivity(i2);
			break;
		case R.id.favourites_menu_item:
			Intent i4 = new Intent(this, Favourites.class);
			i4.putExtra("MenuDeterminant", 1);
			startActivity(i4);
			break;
		case R.id.drugs_menu_item:
			Intent i5 = new Intent(this, DrugMonographs.class);
			startActivity(i5);
			break;
		case R.id.regimens_menu_item:
			Intent i6 = new Intent(this, ChemotherapyRegimens.class);
			startActivity(i6);
			break;
		case R.id.keyword_menu_item:
			Intent i8 = new Intent(this, Search.class);
			i8.putExtra("MenuDeterminant", 1);
			startActivity(i8);
			break;
		}
		// Returns true for every item, including ids not handled in the switch.
		return true;
	}
	/**
	 * param records which mode ran, so onPostExecute on the UI thread knows whether to show
	 * results. success starts true and is only ever cleared by a failed step.
	 */
	class MyAsyncTask extends AsyncTask<Integer, String, Long> 
	{
		// 1 loads the document details and PDF, 2 downloads the PDF and shares it by email
		 
		private int param = 1;		
		/**
		 * AsyncTask instances can execute only once, so each click creates a new task and with it
		 * a fresh flag.
		 */
		boolean success = true;

		protected Long doInBackground(Integer... integers) 
		{
			URL theurl;
			InputStream in;
			OutputStream out;
			File dst;


			if(integers[0] == 1)
			{
				byte[] buf;
				int len;
				try {
					URL url = new URL(searchurl);
					URLConnection urlConnection = url.openConnection();
					// br and htmlContent are activity fields, written here on the background
					// thread.
					br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

					String line;
					htmlContent = new StringBuilder();
					while ((line = br.readLine()) != null) {
						// Lines are joined without separators, which leaves the JSON text
						// parseable.
						htmlContent.append(line);
					}
					br.close();

				} catch (MalformedURLException e) {
					e.printStackTrace();
					success = false;
				} catch (IOException e) {
					e.printStackTrace();
					success = false;
				} catch (Exception e) {
					// Any other exception also marks failure, so the parsing and download below
					// are skipped.
					success = false;
				}
				if(success)
				{

					String result = htmlContent.toString();

					try {
						JSONArray jArray = new JSONArray(result);
						// Only the first search hit is used. An empty array throws JSONException
						// and ends the run with success false.
						jObj = jArray.getJSONObject(0);	
						jObj2 = jObj.getJSONObject("Document");
					} catch (JSONException e1) {
						e1.printStackTrace();
						success = false;
						return null;
					}
					theurl = null;
					try {
						documentLink = jObj.getString("Link");			
						theurl = new URL(documentLink);		
					} catch (MalformedURLException e1) {
						e1.printStackTrace();
						success = false;
						return null;
					} catch (JSONException e1) {
						e1.printStackTrace();
						success = false;
						return null;
					}
					in = null;
					// Uses a fixed name in the external storage root, so each mode 1 run
					// overwrites the same file.
					dst1 = new File(Environment.getExternalStorageDirectory()+"/theonlineone.pdf");
					try {
						in = theurl.openStream();
					} catch (IOException e1) {
						e1.printStackTrace();
						success = false;
						return null;
					}
					out = null;

					try {
						out = new FileOutputStream(dst1);
					} catch (FileNotFoundException e) {
						success = false;
						return null;
					}
					// Copies in chunks of 100000 bytes. read returns -1 at end of stream, which
					// ends the loop.
					buf = new byte[100000];
					try 
					{
						while((len = in.read(buf))>0) 
						{
							out.write(buf, 0, len);

						}
					} catch (IOException e) {
						e.printStackTrace();
						success = false; // a partial PDF isn't shown
					}
					// Both streams are closed whatever happened during the copy. Errors on close
					// are only printed and do not change success.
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
				}


			}
			else
			{
				theurl = null;
				try {
					try {
						documentLink = jObj.getString("Link");		
						theurl = new URL(documentLink);
					} catch (JSONException e1) {
						e1.printStackTrace();
						success = false;
						return null;
					}		

				} catch (MalformedURLException e1) {
					e1.printStackTrace();
					success = false;
					return null;
				}
				in = null;
				// Mode 2 writes to a separate file, so the copy being mailed does not overwrite
				// dst1.
				dst = new File(Environment.getExternalStorageDirectory()+"/Drug-Formulary.pdf");
				try {
					in = theurl.openStream();
				} catch (IOException e1) {
					e1.printStackTrace();
					success = false;
					return null;
				}
				out = null;

				try {
					out = new FileOutputStream(dst);

				} catch (FileNotFoundException e) {
					success = false;
					return null;
				}
				try {

 					
					byte[] buf = new byte[100000];
					int len;
					while((len = in.read(buf))>0) {
						out.write(buf, 0, len);

					}

				} catch (IOException e) {
					e.printStackTrace();
					success = false; // a partial PDF isn't sent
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
				// Nothing is sent if the download failed part way through.
				if (!success)
					return null;

				// Points to the same file as dst, rebuilt from the storage root and the name.
				Uri uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "Drug-Formulary.pdf"));

				Intent emailIntent = new Intent(Intent.ACTION_SEND);
				emailIntent.putExtra(Intent.EXTRA_EMAIL, "");		
				try {
					emailIntent.putExtra(Intent.EXTRA_SUBJECT, jObj2.getString("DocumentName"));
					emailIntent.putExtra(Intent.EXTRA_TEXT, "Here is the \"" + jObj2.getString("DocumentName")+ "\" document from the Cancer Care Ontario Drug Formulary");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Set after the intent is built, so onPostExecute skips the display step for a
				// send run. Send runs that fail return earlier with param still 1 but success
				// false, so they skip it too.
				param = 2;
				emailIntent.setType("application/pdf");
				emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
				// The chooser lets the user pick a mail app. The PDF is attached as a file URI
				// through EXTRA_STREAM.
				startActivity(Intent.createChooser(emailIntent, "Send email using:"));
			}


			return null;
		}

		protected void onProgressUpdate(String... progress) 
		{

		}

		protected void onPostExecute(Long result) 
		{
			//signal the end of the process
			waitPlease.dismiss();
			Intent target;
			Uri path;

			if(param != 2)
			{
				if(success)
				{
					try {
						// Reads jObj2 again on the UI thread from the jObj that doInBackground
						// parsed.
						jObj2 = jObj.getJSONObject("Document");
						text1 = (TextView) findViewById(R.id.text1); 
						text2 = (TextView) findViewById(R.id.text2);
						text3 = (TextView) findViewById(R.id.text3);

						text1.setText("Drug Name: "+jObj2.getString("DocumentName"));
						text2.setText(jObj2.getString("Description"));
						String publishDate = jObj2.getString("PublishDate");

						String digits = "";
						boolean ready = false;


						// collect the digits of the timestamp up to the first '-'
						for(int i=0; i<publishDate.length(); i++)
						{
							// Example: "ab12-3" gives "12", because digits are kept only until the
							// first '-' is seen. A string with no '-' keeps all of its digits.
							if(ready==false)
							{
								if(Character.isDigit(publishDate.charAt(i)))
									digits = digits + publishDate.charAt(i);

								if(Character.toString(publishDate.charAt(i)).matches("-"))
									ready=true;
							}

						}
						// The "L" marks the end, and the loop below stops one short of it. For
						// "123L" it sums 1*100 + 2*10 + 3*1 = 123.
						digits = digits + "L";

						// When no digits were found, digits is just "L", the loop does not run and
						// the time stays 0.
						long publishTime = 0;
						for(int ii=0; ii<digits.length()-1; ii++)
						{
							int digit = Integer.parseInt(Character.toString(digits.charAt(ii)));
							publishTime = publishTime + digit*(long)Math.pow(10, digits.length()-2-ii);
						}

						DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
						// The number is taken as milliseconds since 1970 and formatted as
						// day/month/year in the device's default time zone.
						String date = dateFormat.format(new Date(publishTime));

						text3.setText("Date published: "+ date);

					} catch (JSONException e1) {
						// After a JSON error the text views may be only partly filled, but the PDF
						// is still opened below.
						e1.printStackTrace();
					}


					target = new Intent();
					path = Uri.fromFile(dst1);
					target.setAction(Intent.ACTION_VIEW);
					target.setDataAndType(path,"application/pdf");
					df.sendAnalytics("/medical-information-sheet/", "usage", "view-document", documentLink, 0L);
					// Opening the PDF needs an installed app that handles application/pdf.
					startActivity(target);

				}
			}
		}

		protected void onPreExecute() 
		{
		}

		protected void onCancelled() 
		{
			// Things to be done when cancelled. Runs in UI thread
			super.onCancelled();

			// The spinner is dismissed first so it does not stay over the alert.
			waitPlease.dismiss();
			new AlertDialog.Builder(DrugMonographDetail.this)
			.setTitle("Alert")
			.setMessage("This operation is taking longer than usual, please check your internet connection and try again")
			.setPositiveButton("Close", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			})
			.setCancelable(false)
			.show();
		}

		public void doLongOperation() 
		{
		}

	}

	protected void onStart() 
	{
		super.onStart();
		// mainLayout is null only on the first start after onCreate, which hides the detail
		// layout. Every later start, such as returning from the PDF viewer, shows it.
		if (mainLayout == null)
		{
			mainLayout = (LinearLayout) findViewById(R.id.drugdetail);
			mainLayout.setVisibility(View.GONE);
		}
		else
			mainLayout.setVisibility(View.VISIBLE);
	}


	@Override
	protected void onPause()
	{
		super.onPause();

		// Closes the spinner when the activity leaves the screen, for example when the PDF viewer
		// opens.
		if(waitPlease != null)
			waitPlease.dismiss();
	}

}
