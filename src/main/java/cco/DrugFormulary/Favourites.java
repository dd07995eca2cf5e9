/*
 * Lists the favourite documents saved in the local database and lets the user open, delete, email
 * or share the ID of each one. Tapping a row downloads its PDF on a background task and hands it
 * to a viewer, while a long press stores the row position and shows one reusable action dialog.
 * The click handlers pass work to MyAsyncTask through shared fields: thedocumentlink for the URL
 * and theposition for the chosen row. The MenuDeterminant extra picks the professionals or
 * patients menu and is passed on to the screens the menu opens.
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

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

/**
 * Activity class responsible for listing all the favourite
 * documents for either professionals or patients
 *
 */
public class Favourites extends NFCActivity {

    /**
     * Read once in onCreate from the launching Intent; 1 means professionals, and every other
     * value takes the patients branch in both menu methods.
     */
    private int menudeterminant;
    DatabaseHandler db;
    List<FavouriteItem> listOfFavouriteItem;
    ListView lv;
    /**
     * URL of the document being opened or emailed, set by a click handler just before MyAsyncTask
     * starts and read from its background thread.
     */
    String thedocumentlink;
    /**
     * Row of the last long press, stored one above the zero-based list index, so each reader
     * subtracts 1 before calling get.
     */
    int theposition, i = 0;
    /**
     * Progress dialog for the open-document flow; it stays null until the first tap, which is why
     * onPause and onPostExecute test it first.
     */
    ProgressDialog waitPlease;
    private DrugFormulary df;


    /**
     * Called on activity creation
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView adds content, so this call has
        // to stay ahead of the next line.
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        setContentView(R.layout.favourites);

        // The application object is cast to DrugFormulary to reach its analytics methods, used
        // here and from the background task.
        df = (DrugFormulary) getApplicationContext();
        df.sendScreenView("/favourites/");


        final ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.show();

        // The launching Intent must carry extras, or the getInt call below has no bundle to read;
        // a missing key returns 0 and so selects the patients menus.
        Bundle bundle = getIntent().getExtras();
        TextView tv = (TextView) findViewById(R.id.favouritetv);
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto/Roboto-Regular.ttf");
        tv.setTypeface(tf);

        // 1 selects the professionals menus, and any other value selects the patients menus.
        menudeterminant = bundle.getInt("MenuDeterminant");

        // Create ListView and set to make items selectable
        lv = (ListView) findViewById(R.id.list);
        lv.setClickable(true);
        db = new DatabaseHandler(Favourites.this);
        // The list is loaded from the database once here and again after each delete, and row
        // positions from the ListView index straight into it.
        listOfFavouriteItem = db.getAllFavourites();
        // Reports how many favourites the user has each time this screen is created.
        df.sendAnalytics("/favourites/", "usage", "favourites-count", "", listOfFavouriteItem.size());
        // The adapter sorts listOfFavouriteItem itself by name, so the rows and the position
        // lookups below share one order.
        FavouriteItemAdapter adapter = new FavouriteItemAdapter(Favourites.this, listOfFavouriteItem);

        lv.setAdapter(adapter);

        // Action dialog shown on long press of a favourite
        Context mContext = getApplicationContext();
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        // One dialog layout is inflated and built into a single AlertDialog that every long press
        // reuses; the three buttons below act on the row recorded in theposition.
        final View layout = inflater.inflate(R.layout.custom_dialog,
                (ViewGroup) findViewById(R.id.layout_root));
        AlertDialog.Builder builder = new AlertDialog.Builder(Favourites.this);
        builder.setView(layout);
        final AlertDialog favouriteDialog = builder.create();
        TextView text = (TextView) layout.findViewById(R.id.text);
        text.setText("Select an Action: \n");
        Button b1 = (Button) layout.findViewById(R.id.button1);
        b1.setText("Delete Favourite");
        b1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // Removes the long-pressed entry, then reloads the whole list and sets a fresh
                // adapter, so the rows and the indexes used later match the database again.
                db.deleteFavourite(listOfFavouriteItem.get(theposition - 1));
                listOfFavouriteItem = db.getAllFavourites();
                FavouriteItemAdapter adapter = new FavouriteItemAdapter(Favourites.this, listOfFavouriteItem);
                lv.setAdapter(adapter);
                i--;

                df.sendAnalytics("/favourites/", "button-click", "remove-favourite", "", 0);

                // The confirmation's OK button also dismisses the action dialog, so one tap closes
                // both.
                new AlertDialog.Builder(Favourites.this)
                        .setTitle("Alert")
                        .setMessage("Favourite Removed")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                                favouriteDialog.dismiss();
                            }
                        }).show();

            }
        });


        // Long-hold email button
        Button emailbutton = (Button) layout.findViewById(R.id.button2);
        emailbutton.setText("Share by Email");
        emailbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {


                // The link is saved into the shared field before the task starts, because
                // doInBackground reads thedocumentlink rather than taking the URL as a parameter.
                thedocumentlink = listOfFavouriteItem.get(theposition - 1)
                        .getLink();


                // Determines if a network connection is available
                ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();

                // The download is only tried when an active network reports it is connected;
                // otherwise the user gets an alert and no task runs.
                if (activeNetwork != null && activeNetwork.isConnected()) {
                    MyAsyncTask task2 = new MyAsyncTask();
                    // Mode 2 downloads the document and opens an email chooser with it attached.
                    task2.execute(2);
                } else {
                    new AlertDialog.Builder(Favourites.this)
                            .setTitle("Alert")
                            .setMessage(
                                    "Internet connection is required. Please enable it and restart the application.")
                            .setPositiveButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            dialog.dismiss();
                                            favouriteDialog.dismiss();
                                        }
                                    }).setCancelable(false).show();
                }

            }
        });


        Button idShare = (Button) layout.findViewById(R.id.button3);
        idShare.setText("Share Document ID");
        idShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {


                // Only the link is needed; the document ID is whatever follows its last slash.
                String theLink = listOfFavouriteItem.get(theposition - 1)
                        .getLink();

                // With a link ending in "/docs/123", lastIndexOf finds the final slash and the
                // substring is "123"; a link with no slash gives -1 + 1 = 0, so the whole link
                // becomes the ID.
                docId = theLink.substring(theLink.lastIndexOf('/') + 1, theLink.length());


                new AlertDialog.Builder(Favourites.this)
                        .setTitle("Share Document ID\n(Touch Devices for NFC)")
                        .setMessage(
                                "Document ID : " + theLink.substring(theLink.lastIndexOf('/') + 1, theLink.length()))
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // OK dismisses this alert and also closes the action
                                        // dialog behind it.
                                        dialog.dismiss();


                                        dialog.cancel();

                                        favouriteDialog.dismiss();
                                    }
                                }).setCancelable(false).show();
            }
        });


        // Longhold listener
        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
                                           int arg2, long arg3) {
                // The dialog is hidden before theposition changes so that a shown dialog is never
                // left up while it points at a new row.
                favouriteDialog.hide();
                // For a long press on the third row arg2 is 2, so theposition becomes 3 and the
                // buttons read index 3 - 1 = 2.
                theposition = arg2 + 1;
                favouriteDialog.show();

                return true;
            }
        });
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {


                // A plain tap indexes the list directly with the zero-based adapter position, with
                // no offset.
                thedocumentlink = listOfFavouriteItem.get(arg2)
                        .getLink();

                df.sendAnalytics("/favourites/", "button-click", "open-favourite", thedocumentlink, 0);

                // Downloads and opens the selected document
                MyAsyncTask task = new MyAsyncTask();


                // The progress dialog is dismissed in onPause or onCancelled, or in onPostExecute
                // when the download fails; else it stays up until the PDF viewer takes the foreground.
                waitPlease = ProgressDialog.show(Favourites.this, "",
                        "Loading PDF please wait...");
                // Mode 1 downloads the document and opens it in a PDF viewer.
                task.execute(1);

                // Cancel the download if it is still running after 30 seconds
                final Handler handler = new Handler();
                // The timeout Runnable keeps a reference to this tap's own task, so each tap gets
                // its own 30000 ms limit.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Cancelling only a running task means a download that has already
                        // finished is not cancelled and the timeout alert is not shown.
                        if (task.getStatus() == AsyncTask.Status.RUNNING) {
                            task.cancel(true);
                        }
                    }
                }, 30000);

            }


        });

        ImageButton btnHelp = (ImageButton) findViewById(R.id.imageButton1);
        btnHelp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(Favourites.this)
                        .setTitle("Help")
                        .setMessage(
                                "Press and hold on an item to remove or e-mail it.")
                        .setPositiveButton("ok",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {
                                        dialog.dismiss();
                                    }
                                }).show();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = new MenuInflater(this);
        // The same MenuDeterminant value chooses which menu resource is inflated here and which
        // branch handles the selection below.
        if (menudeterminant == 1) {
            inflater.inflate(R.menu.professionals_menu, menu);
        } else {
            inflater.inflate(R.menu.patients_menu, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Intent calling for the Menu option Items.
        if (menudeterminant == 1) {
            // In the professionals branch every screen that takes MenuDeterminant gets 1, and the
            // drug and regimen items open the professional screens.
            switch (item.getItemId()) {
                case R.id.about_menu_item:
                    Intent intent = new Intent(this, About.class);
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
                    // The regimens screen takes an isPro flag rather than MenuDeterminant.
                    intent.putExtra("isPro", true);
                    startActivity(intent);
                    break;
                case R.id.keyword_menu_item:
                    intent = new Intent(this, Search.class);
                    intent.putExtra("MenuDeterminant", 1);
                    startActivity(intent);
                    break;
            }
        } else {
            // The patients branch passes 2, opens the patient drug and regimen screens, and offers
            // symptoms instead of keyword search.
            switch (item.getItemId()) {
                case R.id.about_menu_item:
                    Intent intent = new Intent(this, About.class);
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
        // Returns true for every item, including ones neither switch matches.
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // When the PDF viewer comes to the front this activity pauses, and the loading dialog is
        // closed here.
        if (waitPlease != null) {
            waitPlease.dismiss();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The handler opened in onCreate is closed when the activity stops.
        db.close();
    }

    /**
     * Runs the download off the main thread; the Integer parameter picks the mode, 1 to view the
     * PDF and any other value to email it. Results go through the success flag and started
     * activities, not the Long return value, which is always null.
     */
    class MyAsyncTask extends AsyncTask<Integer, String, Long> {

        private int param;
        boolean success = true; // false when the document could not be downloaded

        @Override
        protected Long doInBackground(Integer... params) {
            // Only the first parameter is read, so execute must be given at least one value.
            param = params[0];
            if (param == 1) {

                URL theurl = null;
                try {

                    // A malformed link ends the task before any file is created, with success
                    // false so onPostExecute closes the progress dialog.
                    theurl = new URL(thedocumentlink);

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    success = false;
                    return null;
                }
                InputStream in = null;

                // Viewed documents go to one fixed file in external storage root, so each download
                // overwrites the one before.
                File dst = new File(Environment.getExternalStorageDirectory() + "/theonlineone.pdf");
                try {
                    in = theurl.openStream();
                } catch (IOException e) {
                    e.printStackTrace();
                    success = false;
                    return null;
                }

                OutputStream out = null;
                try {
                    // The output file is opened only after the network stream has opened.
                    out = new FileOutputStream(dst);
                } catch (FileNotFoundException e) {
                    success = false;
                    return null;
                }

                // Copies in chunks of up to 100,000 bytes; the loop ends when read returns -1 at
                // end of stream, and a read or write error sets success false but still falls
                // through to close both streams.
                try {
                    // read from the file and write the Bytes in the new file
                    byte[] buf = new byte[100_000];

                    int len;
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    success = false;
                }

                // Each stream is closed in its own try, so a failure closing the input does not
                // stop the output from closing.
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


                /**
                 * Invokes PDF and send the file to the PDF reader on the Android device
                 */
                Intent intent = new Intent();
                // ACTION_VIEW with the application/pdf type asks the system for an app that can
                // show a PDF, pointed at the file just written.
                intent.setAction(Intent.ACTION_VIEW);
                Uri path = Uri.fromFile(dst);
                intent.setDataAndType(path, "application/pdf");

                // Records the view before the viewer starts.
                df.sendAnalytics("/favourites/", "usage", "view-document", thedocumentlink, 0);

                startActivity(intent);

            } else {

                URL theurl = null;
                try {

                    theurl = new URL(thedocumentlink);

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    success = false;
                    return null;
                }
                InputStream in = null;

                // Emailed documents use a different fixed file name from viewed ones, so an email
                // download does not overwrite a document being viewed.
                File dst = new File(Environment.getExternalStorageDirectory() + "/Drug-Formulary.pdf");
                try {
                    in = theurl.openStream();
                } catch (IOException e) {
                    e.printStackTrace();
                    success = false;
                    return null;
                }

                OutputStream out = null;
                try {
                    out = new FileOutputStream(dst);
                } catch (FileNotFoundException e) {
                    success = false;
                    return null;
                }

                try {
                    // read from the file and write the Bytes in the new file
                    byte[] buf = new byte[100_000];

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
                    return null; // a partial PDF isn't sent
                }

                // set the attribute of intent

                Uri uri = Uri.fromFile(new File(Environment
                        .getExternalStorageDirectory(), "Drug-Formulary.pdf"));
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                // The recipient extra is left empty, so the user fills in the address in the mail
                // app.
                emailIntent.putExtra(Intent.EXTRA_EMAIL, "");
                // set the subject
                emailIntent
                        .putExtra(
                                Intent.EXTRA_SUBJECT,
                                listOfFavouriteItem.get(theposition - 1)
                                        .getName());
                // set the body of the content
                emailIntent.putExtra(
                        Intent.EXTRA_TEXT,
                        "Here is the \""
                                + listOfFavouriteItem.get(theposition - 1)
                                .getName()
                                + "\" document from the Cancer Care Ontario Drug Formulary");
                emailIntent.setType("application/pdf");
                emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
                // A chooser lets the user pick which app sends the PDF rather than using a
                // default.
                startActivity(Intent.createChooser(emailIntent,
                        "Send email using:"));
            }
            return null;
        }

        protected void onProgressUpdate(String... progress) {

        }

        /**
         * The progress dialog is closed here only on failure; after a successful view it stays up
         * until onPause runs as the viewer takes over.
         */
        protected void onPostExecute(Long result) {
            if (!success && waitPlease != null) {
                waitPlease.dismiss();
            }
        }

        @Override
        protected void onPreExecute() {
        }

        /**
         * Runs instead of onPostExecute when the 30-second timeout cancels the task, so the
         * progress dialog is closed here and the user is told to check the connection.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            waitPlease.dismiss();
            new AlertDialog.Builder(Favourites.this)
                    .setTitle("Alert")
                    .setMessage(
                            "This operation is taking longer than usual, please check your internet connection and try again")
                    .setPositiveButton("Close",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            }).setCancelable(false).show();
        }

        public void doLongOperation() {

        }

    }
}
