/*
 * Shows a two-level list of disease sites and their subsites, built from a JSON array cached on
 * external storage and refreshed from a web service when a network is present. onCreate first
 * parses the cached text into listOfSiteItem and binds it through myExpandableAdapter. MyAsyncTask
 * then downloads the same list on a worker thread, overwrites the cache, and back on the UI thread
 * rebuilds listOfSiteItem in place and installs a fresh adapter. Clicking a subsite, or a site
 * that has no subsites, opens RegimenResults with the chosen ids, but only while a connection is
 * active; otherwise an alert is shown. At most one group is expanded at a time.
 */
package cco.DrugFormulary;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChemotherapyRegimens extends Activity
{
	//variables
	myExpandableAdapter adapter;
	/**
	 * Replaces adapter on the list once the download finishes. The expand listener still reads the
	 * first adapter, and its group count stays correct because both adapters wrap the same
	 * listOfSiteItem object.
	 */
	myExpandableAdapter adapter2;
	/**
	 * htmlContent, br and result are written by doInBackground on a worker thread and read by
	 * onPostExecute. result stays null until the downloaded text is assembled, and that null check
	 * decides whether the list is rebuilt.
	 */
	StringBuilder htmlContent;
	BufferedReader br;
	String result;
	/**
	 * One list object for the activity's lifetime: it is cleared and refilled in place, and each
	 * adapter holds this same reference rather than a copy.
	 */
	private List<SiteItem> listOfSiteItem = new ArrayList<SiteItem>(); //array that keeps site data and subsites
	ExpandableListView expandableList;
	/**
	 * Set from the isPro extra, true when it is absent; it is forwarded to RegimenResults only on
	 * subsite clicks.
	 */
	boolean isPro=true;
	
	// Variables from the drug formulary object 
	private DrugFormulary df;
	/**
	 * Both values are copied from the application object in onCreate and are only used to build
	 * the download URL in MyAsyncTask.
	 */
	private String baseUrl;
	private String apiKey;
	
	
	//on create will be called as opening the app and initializes most of the variables and run the required methods
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A window feature has to be requested before setContentView adds content, so these two
        // calls cannot swap places.
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        setContentView(R.layout.regimens);
        
        // The application context is cast to DrugFormulary, so that class must be the declared
        // application. It supplies analytics, the base URL and the API key.
        df=(DrugFormulary) getApplicationContext();
        df.sendScreenView("/disease-site/");
    
        baseUrl=df.getBaseUrl();
        apiKey=df.getApiKey();
        
        ActionBar actionBar = getActionBar();
   		actionBar.setDisplayShowHomeEnabled(false);
   		actionBar.setDisplayShowTitleEnabled(false);
   		actionBar.setDisplayShowCustomEnabled(true);
   		actionBar.show();
   		
   		TextView tv;
   		tv=(TextView) findViewById(R.id.titlebar);
   		Typeface tf=Typeface.createFromAsset(getAssets(), "fonts/Roboto/Roboto-Regular.ttf");
   		tv.setTypeface(tf);
   		tv.setText("Chemotherapy Regimens");
    	
		// This is the same path that MyAsyncTask overwrites, so each launch first shows the list
		// saved by the last successful download.
		File cacheDir = new File(Environment.getExternalStorageDirectory(), "/drugformulary/");
        File file = new File(cacheDir, "DiseaseSites.txt");
    
        StringBuilder textBuilder=new StringBuilder();
    	MyAsyncTask aTask=new MyAsyncTask();		
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connManager.getActiveNetworkInfo();
		// Callers hand the audience on as "isPro"; a caller with no extras (a professionals'
		// menu) leaves it true.
		isPro=getIntent().getBooleanExtra("isPro", true);
		
		
		//run the async task just in case there is an internet connection
		if (activeNetworkInfo != null)
		{
				// execute returns at once. onPostExecute runs on the UI thread only after onCreate
				// returns, so the cached list below is bound first and then replaced. Only a null
				// active network skips the download; isConnected is not checked here.
				aTask.execute(1);
		}
		
		//reads the available cache file and creates the content for the universal list
		try
		{  
		    // A missing or unreadable cache file, as on first launch, is swallowed by the empty
		    // catch. textBuilder then stays empty, the JSON parse below fails, and the list starts
		    // with no groups.
		    BufferedReader br = new BufferedReader(new FileReader(file));
		    String line;
		    while ((line = br.readLine()) != null)
		    {
		        textBuilder.append(line);
		        textBuilder.append('\n');
		    }
		    br.close();
		}
		catch (IOException e1) {}			
		String readString=textBuilder.toString();
		//creates the tree of the sites and subsites
    	try
    	{
    		//clear the list before further implementation
    		listOfSiteItem.clear();
    		// The text must be a top-level array of site objects, each with Name, Id and a
    		// SubSites array whose entries have Name and DiseaseSubSiteId. For example,
    		// [{"Name":"A","Id":"7","SubSites":[{"Name":"B","DiseaseSubSiteId":"9"}]}] gives group
    		// A with id 7 and one child B with id 9. A missing key throws JSONException, which
    		// stops the loop but keeps the sites already added.
    		JSONArray jArray = new JSONArray(readString);
 
    		for (int i = 0; i < jArray.length(); i++)
    		{
    			List<SubSiteItem> listOfSubSiteItem = new ArrayList<SubSiteItem>();//keeps sub sites' name and id
    			
    			JSONObject jObj = jArray.getJSONObject(i);
    			JSONArray jArray2 = jObj.getJSONArray("SubSites");//creates an array of all subsites of an individual site
    			
    			for(int j = 0; j < jArray2.length(); j++)
    			{
    				JSONObject jObj2 = jArray2.getJSONObject(j);
    				listOfSubSiteItem.add(new SubSiteItem(jObj2.getString("Name"), jObj2.getString("DiseaseSubSiteId")));//adds a new subsite to the list
    			}
    			
    			listOfSiteItem.add(new SiteItem(jObj.getString("Name"), listOfSubSiteItem, jObj.getString("Id")));//add a new sitem to the list
    		
    		}
    	}
    	catch (JSONException e1)
    	{
    			e1.printStackTrace();
    	}
    	
    	//creates the expandable list object and runs the adapter method
    	expandableList = (ExpandableListView) findViewById(R.id.ExpandableListView01);
    	// Removes the default expand arrow; getGroupView sets its own icon per group instead.
    	expandableList.setGroupIndicator(null);
 	    adapter = new myExpandableAdapter(ChemotherapyRegimens.this, listOfSiteItem);  
 	    expandableList.setAdapter(adapter);  
 	     
 	    //runs a task if a child item is clicked
 	    expandableList.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
 	    {   
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
			{
				boolean result=false;
				
				//Check if there is an Internet Connection or not
				ConnectivityManager conMgr = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
				if (activeNetwork != null && activeNetwork.isConnected())//checks if there is an internet connection is available
				{	
					// groupPosition and childPosition index straight into listOfSiteItem and its
					// subArray. This works because the adapter serves groups and children in that
					// same order.
					String theId = listOfSiteItem.get(groupPosition).gettheId();//extract the id of the site item
					String theChildName = listOfSiteItem.get(groupPosition).getsubArray().get(childPosition).getsubName();	//extract the name of the subsite 
					String theChildId = listOfSiteItem.get(groupPosition).getsubArray().get(childPosition).getsubId();
					
					//open a new intent of another activity and transfer theId and ChildId of the selected item
					Intent anotherAcivity = new Intent();
					// The target screen is named by its class string, so renaming RegimenResults
					// breaks this call without a compile error.
					anotherAcivity.setClassName("cco.DrugFormulary","cco.DrugFormulary.RegimenResults");
					anotherAcivity.putExtra("DiseaseSiteId",theId);
					anotherAcivity.putExtra("DiseaseSubSiteId",theChildId);
					anotherAcivity.putExtra("isPro", isPro);
					
					//start the new activity e.g. change the content of the page to another one
					startActivity(anotherAcivity);
					
					// Record the interaction with this screen
					df.sendAnalytics("Chemotherapy Regimens", "button-click", "disease-view", theChildName, 0L);
					// Returning true marks the click as consumed; the offline branch returns
					// false.
					result=true;
				}
				else
				{
					//if there is no internet connection it will pop up a message.
					AlertDialog alertDialog = new AlertDialog.Builder(ChemotherapyRegimens.this).create();
					alertDialog.setTitle("Alert");
					alertDialog.setMessage("Internet connection is required. Please enable it and restart the application.");
					// The button only dismisses the dialog; nothing retries the click once a
					// connection returns.
					alertDialog.setButton("OK", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which){dialog.dismiss();}
					});
					alertDialog.show();
					
				}
				//return true only if the click was handled
				return result;
			}// end of onChildClick
		      
		});// end of function for on child item clicking	
	
 	    expandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
 	    {	
 		   @Override
			public boolean onGroupClick(ExpandableListView arg0, View arg1, int groupPosition, long arg3)
			{
				//Check if there is an Internet Connection or not
				ConnectivityManager conMgr = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
				if (activeNetwork != null && activeNetwork.isConnected())//checks if there is an internet connection is available
				{
					// A site without subsites has nothing to expand, so the click itself opens
					// results for the whole site. It sends the string "null" as DiseaseSubSiteId
					// and always sets isPro to true, whatever the field holds.
					if(listOfSiteItem.get(groupPosition).getsubArray().size()==0)
					{
						Intent anotherAcivity = new Intent();
						anotherAcivity.setClassName("cco.DrugFormulary","cco.DrugFormulary.RegimenResults");
						anotherAcivity.putExtra("DiseaseSiteId",listOfSiteItem.get(groupPosition).gettheId());
						anotherAcivity.putExtra("isPro", true);
						anotherAcivity.putExtra("DiseaseSubSiteId","null");
						startActivity(anotherAcivity);
						return true;
					}
				}
				else
				{
					AlertDialog alertDialog = new AlertDialog.Builder(ChemotherapyRegimens.this).create();
					alertDialog.setTitle("Alert");
					alertDialog.setMessage("Internet connection is required. Please enable it and restart the application.");
					alertDialog.setButton("OK", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which){dialog.dismiss();}
					});
					alertDialog.show();
				}
				// Returning false lets the list run its default expand or collapse. This path is
				// taken for sites with subsites and also after the offline alert.
				return false;
			}			
		});
		     
		// Listview Group expand listener     
		expandableList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener()
		{
			public void onGroupExpand(int groupPosition)
			{
				//collapse all items apart from the one that is expanded by clicking on the parent item
				int len = adapter.getGroupCount();
				for (int i = 0; i < len; i++)
				{
					if (i != groupPosition)
					{
						expandableList.collapseGroup(i);
					}
				}
		           
			}//end of onGroupExpand
		});//end of function for group expanding

    }//end of the onCreate
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
	    MenuInflater inflater = new MenuInflater(this);
	    // The professionals_menu layout is inflated whatever isPro holds.
	    inflater.inflate(R.menu.professionals_menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Intent to launch on menu item selection
		Intent intent;
				
		// Each item starts its matching screen. All of them except Drugs A-Z pass MenuDeterminant
		// 1, and true is returned even for ids not listed here.
		switch (item.getItemId())
		{ 
			case R.id.home_menu_item:
			
				// Show Home screen
				intent = new Intent(this, Home.class);

				// Send data to the next screen
				intent.putExtra("MenuDeterminant", 1);
				startActivity(intent);
					
				break;
				
			case R.id.favourites_menu_item:
			
				// Show Favourites screen
				intent = new Intent(this, Favourites.class);

				// Send data to the next screen
				intent.putExtra("MenuDeterminant", 1);
				startActivity(intent);
				
				break;
	
			case R.id.drugs_menu_item:

				// Show Drugs A-Z screen
				intent = new Intent(this, DrugMonographs.class);
				startActivity(intent);	
	
			    break;
			    
			case R.id.keyword_menu_item:
				
				// Show Keyword Search screen
				intent = new Intent(this, Search.class);

				// Send data to the next screen
				intent.putExtra("MenuDeterminant", 1);
				startActivity(intent);
							
			    break;
			    	
			case R.id.about_menu_item:
			
				// Show About screen
				intent = new Intent(this, About.class);
				
				// Send data to the next screen
				intent.putExtra("MenuDeterminant", 1);
				startActivity(intent);
					
				break;
		}// end of switch
		    
		return true;

	}// end of onOptionsItemSelected function
    
    //the uniting list arrays will be held in the Site Object (object type)	
	public class SiteItem
	{
		private String theName;
		/**
		 * Keeps the caller's list reference. Both parsers build a new list for each site, so no
		 * two sites share one.
		 */
		private List<SubSiteItem> subArray;
		private String theId;
		
		//When a new Site has been created run this method
		public SiteItem(String theName, List<SubSiteItem> listOfSubSiteItem, String theId)
		{
			this.theName = theName;
			this.subArray = listOfSubSiteItem;
			this.theId = theId;
		}
		
		//if there is a need to call the Site name use this method
		public String gettheName()
		{
			return this.theName;
		}
		
		//if there is a need to call array of sub sites use this method
		public List<SubSiteItem> getsubArray()
		{
			return this.subArray;
		}
		
		//if there is a need to call the id of the Site object use this method
		public String gettheId()
		{
			return this.theId;
		}
	}
	//the object of sub sites items
	public class SubSiteItem
	{
		private String subName;
		private String subId;
		
		//When a new subsite has been created
		public SubSiteItem(String subName, String subId)
		{
			this.subName = subName;
			this.subId = subId;
		}
		
		//if there is a need to call name of a sub site use this method
		public String getsubName()
		{
			return this.subName;
		}
		
		//if there is a need to call id of sub site object use this method
		public String getsubId()
		{
			return this.subId;
		}
	}
	//an expandable adapter will be used to add sites and related sub sites to the list
	public class myExpandableAdapter extends BaseExpandableListAdapter
	{
	    
	    /**
	     * The empty list created here is replaced by the caller's list in the constructor, so
	     * later in-place changes to that list show up through this adapter.
	     */
	    private List<SiteItem> listOfSiteItem = new ArrayList<SiteItem>(); //keeps the tree of the site and sub-sites
	    int i = 2;
	    private Context context;
	     
	    public myExpandableAdapter(Context context, List<SiteItem> listOfSiteItem)
	    {
	        this.context = context;
	        this.listOfSiteItem = listOfSiteItem;
	    }
	 
	    /**
	     * Returns the subsite's name String, not the SubSiteItem; the click listener reads ids
	     * from listOfSiteItem instead.
	     */
	    public Object getChild(int groupPosition, int childPosition)//retrive the children
	    {
	        return listOfSiteItem.get(groupPosition).getsubArray().get(childPosition).getsubName();
	    }
	 
	    /**
	     * Child and group ids are just their positions.
	     */
	    public long getChildId(int groupPosition, int childPosition)
	    {
	        return childPosition;
	    }
	 
	    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
	    {
	        String child = listOfSiteItem.get(groupPosition).getsubArray().get(childPosition).getsubName();
	 
	        // A recycled row is reused and a new one is inflated only when convertView is null.
	        // The text is set on every call, so stale content is always overwritten.
	        if (convertView == null)
	        {
	            LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            convertView = infalInflater.inflate(R.layout.expandablelistview_child, null);
	        }
	 
	        TextView childtxt = (TextView) convertView.findViewById(R.id.TextViewChild01);
	 
	        childtxt.setText(child);
	        return convertView;
	    }
	 
	    public int getChildrenCount(int groupPosition)
	    {
	        return listOfSiteItem.get(groupPosition).getsubArray().size();
	    }
	 
	    public String getGroup(int groupPosition)//Group retriving for the list
	    {
	        return listOfSiteItem.get(groupPosition).gettheName();
	    }
	 
	    public int getGroupCount()
	    {
	        return listOfSiteItem.size();
	    }
	 
	    public long getGroupId(int groupPosition)
	    {
	        return groupPosition;
	    }
	 
	    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
	    {
	        String group = getGroup(groupPosition);
	 
	        if (convertView == null)
	        {
	            LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            convertView = infalInflater.inflate(R.layout.expandablelistview_group, null);
	        }
	 
	        TextView grouptxt = (TextView) convertView.findViewById(R.id.TextViewGroup);

	        ImageView iv = (ImageView) convertView.findViewById(R.id.theimage);   
	        // Sites with subsites get the expander_min drawable and sites without any get
	        // expander_max, whether or not the group is expanded.
	        if(listOfSiteItem.get(groupPosition).getsubArray().size() > 0)
	        {
	        	iv.setImageDrawable(getResources().getDrawable(R.drawable.expander_min));
	        }
	        else
	        {
	        	iv.setImageDrawable(getResources().getDrawable(R.drawable.expander_max));
	        }
	        
	        grouptxt.setText(group);
	        return convertView;
	    }
	 
	    public boolean hasStableIds()
	    {
	        return true;
	    }
	 
	    public boolean isChildSelectable(int arg0, int arg1)
	    {
	        return true;
	    }
	    @Override
	    public boolean areAllItemsEnabled()
	    {
	    	return true;
	    }
	}
	
	// Downloads the disease site list, updates the cache file and refreshes the list
	class MyAsyncTask extends AsyncTask<Integer, String, Long>//works in the behind mode
	{
		
		protected void onPreExecute()
		{
		}
		
		 @Override
		 protected Long doInBackground(Integer... params)
		 {
		  try
		  {
			   // The request is baseUrl followed by /List/DiseaseSites and the apikey query
			   // parameter, which is appended as-is without URL encoding.
			   URL url = new URL(baseUrl+"/List/DiseaseSites?apikey="+apiKey);
					  
			   URLConnection cc = url.openConnection();
					  
			   br = new BufferedReader(new InputStreamReader(cc.getInputStream()));
			   htmlContent = new StringBuilder();
			   String input;
			   
			   // Lines are joined with no separator, which the JSON parser does not need.
			   while ((input = br.readLine()) != null)
			   {
				   htmlContent.append(input);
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
				// If the connection or the read failed, htmlContent is null
				// and toString throws. The catch below swallows that, result stays null, the cache
				// file is left as it was, and onPostExecute skips the refresh.
				result = htmlContent.toString();
				
				// Perform update of the txt document
				   FileWriter osw = new FileWriter(Environment.getExternalStorageDirectory() +"/drugformulary/DiseaseSites.txt");
				   osw.write(result);
				   osw.flush();
				   osw.close();
				   
			}
			catch(Exception e){}

		  
		  // The Long result is not used; onPostExecute relies on the result field instead.
		  return null;
		   
		 }
		

		 @Override
		 protected void onProgressUpdate(String... values){}
		   
		 @Override
		 protected void onPostExecute(Long time)
		 {
			 
			 if(result != null)
			  {
				  try
				  {
					  JSONArray newjArray = new JSONArray(result);
					  //clear the list once the text has parsed as a list
					  listOfSiteItem.clear();
			 
					  for (int i = 0; i < newjArray.length(); i++)
					  {
						  List<SubSiteItem> listOfSubSiteItem = new ArrayList<SubSiteItem>();//keeps sub sites' name and id
						  JSONObject newjObj = newjArray.getJSONObject(i);
						  JSONArray newjArray2 = newjObj.getJSONArray("SubSites");//creates an array of all subsites of an individual site
						  for(int j = 0; j < newjArray2.length(); j++)
						  {
							  JSONObject newjObj2 = newjArray2.getJSONObject(j);
							  listOfSubSiteItem.add(new SubSiteItem(newjObj2.getString("Name"), newjObj2.getString("DiseaseSubSiteId")));//adds a new subsite to the list
						  }
						  listOfSiteItem.add(new SiteItem(newjObj.getString("Name"), listOfSubSiteItem, newjObj.getString("Id")));//add a new sitem to the list
					  }
				  }
				  catch (JSONException e)
				  {
					  e.printStackTrace();
				  }
				
				//uploading the new content of the list
				adapter2 = new myExpandableAdapter(adapter.context, listOfSiteItem);
				expandableList.setAdapter(adapter2);
			} 
		 }
		   
		 public void doLongOperation()
		 {
			  try
			  {
				   Thread.sleep(1000);
			  }
			  catch (InterruptedException e)
			  {
				   e.printStackTrace();
			  } 
		 }
	}


}//end of the code
