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

/**
 * Lists drug names and their alternative names from a cached file, refreshes them from the web
 * service, and opens the search results for a tapped drug.
 */
public class DrugInformation extends Activity {

    private String baseUrl;                                                                         // WebService URL
    private String apiKey;                                                                          // WebService API key

    ArrayList<DrugListItem> listOfDrugListItem;                                                     // An ArrayList of type DrugListItem, used to hold each drug's data
    ListView lv;                                                                                    // ListView to hold all list items
    DrugListItemAdapter adapter;                                                                    // Adapter used to load all DrugListItems to the view, i.e. ListView
    JSONObject jObj;                                                                                // JSON object instance, used for parsing the downloaded data
    JSONArray jArray;                                                                               // JSON array to hold individual JSON elements
    JSONArray jArray2;                                                                              // JSON array to hold individual JSON elements
    String result;                                                                                  // Used to enclose all downloaded drug details
    BufferedReader br;                                                                              // Used to read downloaded data
    StringBuilder htmlContent;                                                                      // Used to enclose downloaded data
    char currentSection;                                                                            // Used to divide drug list into appropriate sections
    private EditText filterText = null;                                                             // EditText view associated with search box
    /**
     * Set from the "MenuDeterminant" extra; 1 selects the first menu routing in
     * onOptionsItemSelected, any other value, including the default 0 when no extra is given,
     * selects the second.
     */
    int who;                                                                                        // Used to differentiate between patient's view and healthcare provider's view

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        setContentView(R.layout.drug_list);                                                         // Sets layout to be used to 'drug_list'

        DrugFormulary df = ((DrugFormulary) getApplicationContext());
        baseUrl = df.getBaseUrl();
        apiKey = df.getApiKey();

        ActionBar actionBar = getActionBar();                                                       // Gets ActionBar instance
        actionBar.setDisplayShowHomeEnabled(false);                                                 // Disabled home button/icon
        actionBar.setDisplayShowTitleEnabled(false);                                                // Disables title
        actionBar.setDisplayShowCustomEnabled(true);                                                // Enables custom view
        actionBar.show();                                                                           // Sets view

        Bundle extras = getIntent().getExtras();                                                    // Gets bundle item
        if (extras != null) {
            who = extras.getInt("MenuDeterminant");                                                 // The 'who' value (determinant) is equal to the value passed in the bundle item
        }

        filterText = (EditText) findViewById(R.id.search_box);                                      // Matches search box
        filterText.clearComposingText();                                                            // Clears search box text
        filterText.addTextChangedListener(filterTextWatcher);                                       // Filters the list as the search box text changes
        // The visible-password variation stops the keyboard from offering suggestions, so each
        // typed letter reaches the filter at once.
        filterText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

        filterText.setOnKeyListener(new View.OnKeyListener() {                                      // Checks if the enter ('ENTER') key is down
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                    (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(filterText.getWindowToken(), 0);            // Hides keyboard if key is pressed
                }
                // Returning false leaves the Enter key to the normal handling after the keyboard
                // is hidden.
                return false;
            } // onKey
        });

        ConnectivityManager connMgr = (ConnectivityManager)                                         // Gets devices network information
                getSystemService(Context.CONNECTIVITY_SERVICE);                                     // Gets connection status
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();                                   // Gets device's network information (connection status)

        // The dialog only warns; the cached file below is still loaded, so a list can appear
        // offline.
        if (networkInfo == null || !networkInfo.isConnected()) {                                    // If there is no internet connection...

            new AlertDialog.Builder(this)
                    .setTitle("Alert")                                                              // Title of AlertDialog instance
                    .setMessage("Internet connection is required. Please enable it and restart the application.")               // Message of AlertDialog instance
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                            dialogInterface.dismiss();
                        }
                    })
                    .setCancelable(false)
                    .show();
        } // if

        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto/Roboto-Regular.ttf");

        TextView tv = (TextView) findViewById(R.id.titlebar);                                       // Matches TextView instance to 'titlebar'
        tv.setText("Drug Information");                                                             // Sets TextView instance's text to 'Drug Information'
        tv.setTypeface(tf);

        this.lv = (ListView) findViewById(R.id.list);                                               // Matches ListView instance to 'list'
        lv.setClickable(true);                                                                      // Sets ListView instance to be clickable

        listOfDrugListItem = new ArrayList<DrugListItem>();                                         // Creates new ArrayList of type 'DrugListItem' to hold all list items

        // The cached list from the last successful download; a missing file leaves text empty and
        // the JSON parse below fails, giving an empty list with only headers.
        File drugFile = new File(Environment.getExternalStorageDirectory() + "/drugformulary/", "DrugInformation.txt");         // Matches File instance to 'DrugInformation.txt'
        StringBuilder text = new StringBuilder();                                                   // StringBuilder instance to hold file's data

        MyAsyncTask aTask = new MyAsyncTask();                                                      // Async task instance

        connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);             // Gets devices network information
        networkInfo = connMgr.getActiveNetworkInfo();                                               // Gets connection status

        // Unlike the first check, this one ignores isConnected, so the download may start on a
        // known but unconnected network.
        if (!(networkInfo == null))                                                                 // If device is connected...
            aTask.execute(1);                                                                       // Starts the download of all drug data from the web service

        try {
            BufferedReader br = new BufferedReader(new FileReader(drugFile));                       // Instance of native BufferedReader class, reading file 'DrugInformation.txt'
            String line;

            while ((line = br.readLine()) != null) {
                text.append(line);
                text.append('\n');
            } // while

            br.close();
        } catch (IOException e) {
            // Do nothing. File doesn't exist
        } // catch

        String resultString = text.toString();                                                      // Converts file's data contents to a string

        jArray = null;                                                                             // Resets JSONArray instance to 'null'
        try {
            jArray = new JSONArray(resultString);                                                   // Matches JSONArray instance to a JSON array containing the file's data
        } catch (JSONException jsone) {
            jsone.printStackTrace();
        } // catch

        jObj = null;                                                                               // Matches JSONObject instance to 'null'
        jArray2 = null;                                                                            // Matches JSONArray instance to 'null'

        // A bad entry is skipped on its own, but its Name entry may already have been added if
        // OtherNames is missing.
        for (int ii = 0; jArray != null && ii < jArray.length(); ii++) {                           // For all elements within the current page...
            try {

                jObj = jArray.getJSONObject(ii);                                                   // Matches jObj to all drug data found at the 'ii'th element within the root JSON array
                listOfDrugListItem.add(new DrugListItem(jObj.getString("Name"), jObj.getString("Id")));
                jArray2 = jObj.getJSONArray("OtherNames");                                         // Matches jArray2 to 'OtherNames' JSON object

                for (int jj = 0; jj < jArray2.length(); jj++) {                                    // For all items within the jArray2 length...
                    // Each alternative name becomes its own row pointing to the same Id, so one
                    // drug may appear under several letters.
                    listOfDrugListItem.add(new DrugListItem(jArray2.getString(jj), jObj.getString("Id")));
                } // for
            } catch (JSONException jsone) {
                jsone.printStackTrace();
            } // catch
        } // for

        /*
                Temporarily adds 'sections' to list of drugs to be used
                to sort them appropriately A, B, C, ... X, Y, Z
             */

        currentSection = 'A';                                                                      // First alphabetical section character
        while (currentSection <= 'Z') {                                                            // While within limit of A to Z section...
            // Headers use "section" as their Id; the click handler and the row adapter rely on
            // that marker.
            listOfDrugListItem.add(new DrugListItem(Character.toString(currentSection), "section"));               // Adds section header
            currentSection++;                                                                       // Increments character (Moves onto next alphabetical section)
        } // while

        // Sorting puts each one-letter header just before names starting with that letter, since a
        // single letter compares lower than any longer title with the same start.
        Collections.sort(listOfDrugListItem, new CustomComparator());                                // Sorts each element of 'listOfDrugListItem' alphabetically using the 'CustomComparator()' class implemented below

        adapter = new DrugListItemAdapter(this, listOfDrugListItem);                                          // Sets adapter to fill the ListView with instances of data
        lv.setAdapter(adapter);                                                                     // Sets ListView adapter

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {                           // Sets an OnItemClickListener to ListView instance

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {



                ConnectivityManager connMgr = (ConnectivityManager)                                 // Gets devices network information
                        getSystemService(Context.CONNECTIVITY_SERVICE);                             // Gets connection status
                NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();                           // Gets device's network information (connection status)

                // Taps on header rows are ignored even when online.
                if (!(networkInfo == null) && networkInfo.isConnected()) {                          // Checks network connection

                    // Position indexes listOfDrugListItem, which after filtering no longer matches
                    // the rows shown, because the filter builds its own adapter over a rebuilt
                    // list.
                    if (!(listOfDrugListItem.get(position).gettheId().equals("section"))) {                 // If the selected drug isn't a 'section' divider item...
                        String thedocumentid = listOfDrugListItem.get(position).gettheId();                 // 'thedocumentid' matches the clicked drug's document ID
                        Intent i = new Intent(DrugInformation.this, SearchResults.class);           // Creates intent for SearchResults activity
                        // The drug's Id is passed in the query, with the first ten results
                        // requested.
                        i.putExtra("EnteredText", baseUrl + "Search/Category/DrugName?drug=" + thedocumentid +
                                "&dm=false&mis=true&skip=0&top=10&apikey=" + apiKey);     // Passes the search URL through to the SearchResults class
                        i.putExtra("DrugInformation", 1);                                           // Helps 'SearchResults' determine which category ('Drug Information') view to display
                        startActivity(i);                                                           // Starts activity
                    } // if
                } else {
                    // ERROR DIALOG BOX
                    new AlertDialog.Builder(DrugInformation.this)
                            .setTitle("Alert")                                                       // Title of AlertDialog instance
                            .setMessage("Internet connection is required. Please enable it and restart the application.")        // Message of AlertDialog instance
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                    dialogInterface.dismiss();
                                }
                            })
                            .show();
                } // else
            } // onItemClick
        });
    } // onCreate method

    class MyAsyncTask extends AsyncTask<Integer, String, Long> {                                    // Another subclass

//              LongOperation: steps involved with downloading drug details

        protected Long doInBackground(Integer... urls) {
            // run async task
            try {
                // baseUrl ends in "/" and this path starts with one, so the request URL holds a
                // double slash.
                URL url = new URL(baseUrl + "/List/DrugNames?dm=false&mis=true&apikey=" + apiKey); // Drug names list URL of the web service
                // Gets HTML source
                URLConnection connection = url.openConnection();
                // The reader is the activity field br, shared with nothing else running at the
                // same time.
                br = new BufferedReader(new InputStreamReader(connection.getInputStream()));  // Instance of native BufferedReader class, reading from HTML content
                String line;
                htmlContent = new StringBuilder();                                                  // Instance of native StringBuilder class, making string from HTML data
                while ((line = br.readLine()) != null) {                                            // While there are still data elements within HTML file...
                    // Lines are joined without separators, which is harmless for JSON but changes
                    // the text written to the file.
                    htmlContent.append(line);
                } // while
                br.close();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                htmlContent = null;                                                                 // A partial list is neither cached nor shown
            } // catches


            /*
                Stores entire downloaded "DrugInformation.txt" file
                to the device's external storage
             */

            try {
                // If the download failed, htmlContent may be null and the NullPointerException is
                // swallowed below, so result keeps its old value.
                result = htmlContent.toString();                                                    // Sets 'result' as the contents of 'htmlContent'

                // Overwrites the cache read at startup; the folder must already exist or the write
                // fails silently.
                FileWriter osw = new FileWriter(Environment.getExternalStorageDirectory()
                        + "/drugformulary/" + "DrugInformation.txt");                     // Evaluates path to 'DrugInformation.txt'

                osw.write(result);                                                                  // FileWriter writes downloaded data to 'DrugInformation.txt'
                osw.flush();
                osw.close();
            } catch (Exception e) {
            } // catch

            return null;
        } // doInBackground method

        @Override
        protected void onProgressUpdate(String... values) {
            // Not used
        } // onProgressUpdate method

        @Override
        protected void onPostExecute(Long result) {                                                 // Populates 'listOfDrugListItem' with values found at root of JSON object

            // if there is content
            if (DrugInformation.this.result != null) {
                jArray = null;
                try {
                    jArray = new JSONArray(DrugInformation.this.result);                                    // Matches JSONArray instance to a new JSON array instance
                } catch (JSONException jsone) {
                    jsone.printStackTrace();
                } // catch

                // Clear list
                listOfDrugListItem.clear();

                // This parses into the jArray field, so the search filter uses the downloaded array.
                for (int ii = 0; jArray != null && ii < jArray.length(); ii++) {                            // For all elements within the current page...
                    try {
                        JSONObject jObj = jArray.getJSONObject(ii);                                         // Matches jObj to all drug data found at the 'ii'th element within the root JSON array
                        listOfDrugListItem.add(new DrugListItem(jObj.getString("Name"), jObj.getString("Id")));
                        JSONArray jArray2 = jObj.getJSONArray("OtherNames");                                // Matches jArray2 to 'OtherNames' JSON object

                        for (int jj = 0; jj < jArray2.length(); jj++) {                                 // For all items within the jArray2 length...
                            listOfDrugListItem.add(new DrugListItem(jArray2.getString(jj), jObj.getString("Id")));
                        } // for
                    } catch (JSONException jsone) {
                        jsone.printStackTrace();
                    } // catch
                } // for

                /*
                        Temporarily adds 'sections' to list of drugs to be used
                        to sort them appropriately A, B, C, ... X, Y, Z
                     */

                currentSection = 'A';                                                                       // First alphabetical section character
                while (currentSection <= 'Z') {                                                             // While within limit of A to Z section...
                    listOfDrugListItem.add(new DrugListItem(Character.toString(currentSection), "section"));                // Adds section header
                    currentSection++;                                                                       // Increments character (Moves onto next alphabetical section)
                } // while

               Collections.sort(listOfDrugListItem, new CustomComparator());                              // Sorts each element of 'listOfDrugListItem' alphabetically using the 'CustomComparator()' class

                // A new adapter is made, so the activity's adapter field still refers to the one
                // built in onCreate.
                DrugListItemAdapter adapter = new DrugListItemAdapter(DrugInformation.this, listOfDrugListItem);      // Sets adapter to fill the ListView with instances of data
                lv.setAdapter(adapter);                                                                     // Sets ListView adapter
            } // if
        } // onPostExecute method

        @Override
        protected void onPreExecute() {
            // Not used
        } // onPreExecute method

        /**
         * Not called from within this class.
         */
        public void doLongOperation() {

            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            } // catch
        } // doLongOperation method
    } // MyAsyncTask class

    /*
        'CustomComparator' class, which uses the
        'compareToIgnoreCase()' method to sort each element
        found within 'listOfDrugListItem' ALPHABETICALLY
     */

    public class CustomComparator implements Comparator<DrugListItem> {
        @Override
        public int compare(DrugListItem o1, DrugListItem o2) {
            // Case-insensitive, so header "A" sorts together with names starting with "a".
            return o1.gettheTitle().compareToIgnoreCase(o2.gettheTitle());
        }
    } // class CustomComparator

    /*
        'TextWatcher' instance, which updates
        views from user input
     */

    private TextWatcher filterTextWatcher = new TextWatcher() {

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Does nothing when activated
        } // beforeTextChanged method

        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Rebuilds the list from the last parsed array each time the text changes.
            if (adapter != null) {

                // Clear list
                listOfDrugListItem.clear();

                // No section headers are added here, so filtered results contain only drug rows,
                // and they are left unsorted.
                for (int ii = 0; jArray != null && ii < jArray.length(); ii++) {                                // For all elements within the current page...
                    try {
                        jObj = jArray.getJSONObject(ii);                                                        // Matches jObj to all drug data found at the 'ii'th element within the root JSON array
                        listOfDrugListItem.add(new DrugListItem(jObj.getString("Name"), jObj.getString("Id")));
                        jArray2 = jObj.getJSONArray("OtherNames");                                              // Matches jArray2 to 'OtherNames' JSON object

                        for (int jj = 0; jj < jArray2.length(); jj++) {                                         // For all items within the jArray2 length...
                            listOfDrugListItem.add(new DrugListItem(jArray2.getString(jj), jObj.getString("Id")));
                        } // for
                    } catch (JSONException jsone) {
                        jsone.printStackTrace();
                    } // catch
                } // for

                adapter = new DrugListItemAdapter(DrugInformation.this, listOfDrugListItem);                                   // Sets adapter to fill the ListView with instances of data

                // The filter runs asynchronously; the adapter is set on the ListView only when it
                // has finished.
                adapter.getFilter().filter(s, new Filter.FilterListener() {                                                 // Allows list item filtering

                    public void onFilterComplete(int count) {
                        lv.setAdapter(adapter);                                                         // Sets ListView adapter
                    }
                });
            } // if
        } // onTextChanged method

        public void afterTextChanged(Editable s) {
            // Does nothing when activated
        } // afterTextChanged
    }; // TextWatcher

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {                                                 // Inflates action bar

        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = new MenuInflater(this);
        inflater.inflate(R.menu.patients_menu, menu);

        return true;
    } // onCreateOptionsMenu method

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Selects the patient or provider menu routing from the "MenuDeterminant" value this
        // activity was started with.
        if (who == 1) {

            switch (item.getItemId()) {                                                                 // Directs users to the correct activity when each menu item is selected

                case R.id.home_menu_item:
                    Intent homeIntent = new Intent(this, Home.class);
                    homeIntent.putExtra("MenuDeterminant", 1);                                    // Passes the current view determinant ('1')
                    startActivity(homeIntent);                                                          // Directs user to 'Home' class
                    break;
                case R.id.about_menu_item:
                    Intent aboutIntent = new Intent(this, About.class);
                    aboutIntent.putExtra("MenuDeterminant", 1);                                   // Passes the current view determinant ('1')
                    startActivity(aboutIntent);                                                         // Directs user to 'About' class
                    break;
                case R.id.drugs_menu_item:

                    // Unlike most items, this one passes no "MenuDeterminant".
                    Intent drugReferenceIntent = new Intent(this, DrugMonographs.class);
                    startActivity(drugReferenceIntent);
                    break;
                case R.id.regimens_menu_item:

                    Intent chemoIntent = new Intent(this, ChemotherapyRegimens.class);
                    chemoIntent.putExtra("isPro", true);
                    startActivity(chemoIntent);
                    break;
                case R.id.keyword_menu_item:
                    Intent searchIntent = new Intent(this, Search.class);
                    searchIntent.putExtra("MenuDeterminant", 1);                                  // Passes the current view determinant ('1')
                    startActivity(searchIntent);                                                        // Directs user to 'Search' class
                    break;
                case R.id.favourites_menu_item:
                    Intent favouritesIntent = new Intent(this, Favourites.class);
                    favouritesIntent.putExtra("MenuDeterminant", 1);                              // Passes the current view determinant ('1')
                    startActivity(favouritesIntent);
                    break;
                default:                                                                                // Does nothing
                    break;
            }
        } else {

            switch (item.getItemId()) {                                                                 // Directs users to the correct activity when each menu item is selected

                case R.id.home_menu_item:
                    Intent homeIntent = new Intent(this, Home.class);
                    homeIntent.putExtra("MenuDeterminant", 2);                                    // Passes the current view determinant ('2')
                    startActivity(homeIntent);                                                          // Directs user to 'Home' class
                    break;
                case R.id.about_menu_item:
                    Intent aboutIntent = new Intent(this, About.class);
                    aboutIntent.putExtra("MenuDeterminant", 2);                                   // Passes the current view determinant ('2')
                    startActivity(aboutIntent);                                                         // Directs user to 'About' class
                    break;
                case R.id.symptoms_menu_item:
                    Intent symptomsIntent = new Intent(this, SymptomTypes.class);
                    symptomsIntent.putExtra("MenuDeterminant", 2);                                // Passes the current view determinant ('2')
                    startActivity(symptomsIntent);                                                      // Directs user to 'SymptomTypes' class
                    break;
                case R.id.drugs_menu_item:
                    // Starts a new copy of this same activity.
                    Intent drugsIntent = new Intent(this, DrugInformation.class);
                    startActivity(drugsIntent);                                                         // Directs user to 'Drug Information' class
                    break;
                case R.id.regimens_menu_item:
                    Intent regimensIntent = new Intent(this, RegimenInformation.class);
                    startActivity(regimensIntent);                                                      // Directs user to 'Regimen Information' class
                    break;
                case R.id.favourites_menu_item:
                    Intent favouritesIntent = new Intent(this, Favourites.class);
                    favouritesIntent.putExtra("MenuDeterminant", 2);                              // Passes the current view determinant ('2')
                    startActivity(favouritesIntent);
                    break;
                default:                                                                                // Does nothing
                    break;
            }
        } // else
        return true;
    } // onOptionsItemSelected method
} // DrugInformation class
