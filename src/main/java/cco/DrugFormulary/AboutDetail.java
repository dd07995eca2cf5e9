/*
 * Displays one of four fixed HTML texts in a WebView, chosen by the "ThePosition" extra that About
 * sends for its first four list entries. It then reports a matching screen path through the
 * DrugFormulary application object. The "MenuDeterminant" extra is stored in a field and
 * drives the same options menu and navigation rules as About. Value 1 gives the professionals menu
 * and targets, and any other value gives the patients ones.
 */
package cco.DrugFormulary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.WebView;

public class AboutDetail extends Activity
{
	/**
	 * Written in onCreate before the options menu is created, which reads it to choose the menu
	 * resource.
	 */
	private int menudeterminant;

	/**
	 * HTML body for position 0, describing the app's three search areas as an ordered list; it is
	 * loaded without a surrounding html or body element.
	 */
	String aboutDrugFormulary = "<p>The Drug Formulary will help you find useful information about the drugs and treatments available in Ontario.</p>"+ 
	"<p>This app will tell you about drugs, chemotherapy regimens, and provide information about managing symptoms related to cancer treatment.</p>" +
	"<p>There are three areas you can use to find information:</p>" +
	"<ol>" +
	"<li>You can find information about a certain drug</li>"+
	"<li>You can find "+
	"information about drugs and chemotherapy regimens appropriate for cancers in a certain area of the body</li>"+
	"<li>You can perform keyword " +
	"searches through all the documents we have available</li>" +
	"</ol>" +
	"<p>The pages in this application are used to choose a search area. Once " +
	"in a given area, you will have the opportunity to specify whether you are seeking information aimed at health-care providers, or aimed at " +
	"health-care consumers.</p>";

	/**
	 * HTML for position 1, describing the agency, with two anchor links; &quot; entities stand for
	 * quotation marks inside the markup.
	 */
	String aboutCCO = "<p>Riverbend Health Agency (RHA) &quot;an Ontario government agency&quot; drives quality and continuous improvement in disease " +
	"prevention and screening, the delivery of care and the patient experience, for cancer, chronic kidney disease and access to care for key " +
	"health services.</p>" +
	"<p>Known for its innovation - and results-driven approaches, RHA leads multi-year system planning, contracts for " +
	"services with hospitals and providers, develops and deploys information systems, establishes guidelines and standards and tracks " +
	"performance targets to ensure system-wide improvements in cancer, chronic kidney disease and access to care.</p>" +

	"<p>As the government's " +
	"cancer advisor, RHA:</p>" +

	"<ul>" +
	"<li>Directs and oversees more than $800 million in funding for hospitals and other cancer-care providers, "+
	"enabling them to deliver high quality, timely cancer services and improved access to care</li>" +
	"<li>Implements provincial cancer prevention " +
	"and screening programs</li>" +
	"<li>Works with cancer-care professionals and organizations to develop and implement quality improvements and " +
	"standards</li>"+
	"<li>Uses electronic information and technology to support health professionals and patient self-care, and to continually " +
	"improve the safety, quality, efficiency, accessibility and accountability of Ontario's cancer services</li>" +
	"<li>Plans cancer services to " +
	"meet current and future patient needs</li>" +
	"<li>Conducts and rapidly transfers its own and external new research into improvements and " +
	"innovations in clinical practice and cancer service delivery</li>" +
	"</ul>" +

	"<p>While RHA's public identity is tied directly to the fight " +
	"against cancer, the organization also established and now houses the new Ontario Renal Network and the Ontario government's Access to " +
	"Care program, which supports the Ontario government Wait Times Strategy.</p>" +
	"<p>Through the <a href= 'http://www.kidneyservices.example/'>Ontario Renal Network</a>, RHA organizes and manages chronic kidney disease services throughout the province. " +
	"<a href='http://www.riverbend.example/cms/one.aspx?objectId=114573&contextId=1377'>Access to Care</a> works to ensure that Ontarians " +
	"receive the healthcare they need, when and where they need it.</p>";
	
	/**
	 * HTML for position 2, the terms of use; it is the only text loaded with an explicit UTF-8
	 * charset in its MIME type.
	 */
	String terms = "<p> Use of this Riverbend Health Agency (&quot;RHA&quot;) mobile application (the &quot;app&quot;) constitutes acceptance of the terms and conditions as set " +
	"out below and at: <a href='http://www.riverbend.example/toolbox/applibrary/'>http://www.riverbend.example/toolbox/applibrary/</a> (the &quot;Terms and Conditions&quot;). If you do not agree with these Terms and" +
	" Conditions, immediately exit and delete this app. </p> " + 
	"<p><b>User License</b></p>"+
	"<p>" +
	"Subject to the Terms and Conditions, RHA grants to you a personal, non-exclusive, non-transferable, limited and " +
	"revocable license to use this app for personal use only. Any use of the app in any other manner, including, without limitation, " +
	"resale, transfer, modification or distribution of the app or any text, guidelines, information, pictures, barcodes, videos, data, hyperlinks, displays and other content contained within or associated with the app (the &quot;"+
	"<b>Content</b>&quot;) is prohibited.</p>" +
	"<p><b>Disclaimer</b></p>" +
	"<p>The Content is intended to be " +
	"for informational purposes and may be used for non-commercial activities only. The Content is not intended " + 
	"to constitute medical advice and should not be relied upon in any such regard. By accessing, reviewing or using the Content, you do so " + 
	"at your own risk. The app and the Content are not intended to replace independent professional judgment or advice given by a physician or other " +
	"qualified health care professionals. " + 
	"<p>RHA makes no representations or warranties of any kind, including without limitation, " +
	"representations or warranties relating to the accuracy of the Content or the suitability of the Content" +
	" for any specific purpose. The application and the Content is provided &quot;as-is&quot; and may be subject to change, revision or" +
	" restatement, from time to time. RHA hereby disclaims any and all liability relating to the acts and/or omissions of RHA and any and all " +
	"liability arising from the use of the app or reliance placed upon the Content.</p>" + 
	"<p> " +
	"All trademarks and other intellectual " +
	"property rights not specifically granted herein (subject to any pre-existing third-party intellectual property rights) are strictly reserved " +
	"by RHA. The use of the app is governed by the laws of the Province of Ontario, Canada. " +
	"RHA welcomes comments and feedback regarding this app and the Content. However, RHA cannot answer specific questions about an individual's cancer treatment.</p>";

	/**
	 * HTML for position 3, the disclaimer, with its defined terms wrapped in strong elements.
	 */
	String disclaimer = " <p>The information contained in and/or accessed through this mobile application (the &quot<strong>Content</strong>&quot;) " +
	"is intended to be for informational purposes only. The Content is not intended to constitute medical advice and should not be relied upon " +
	"in any such regard. Riverbend Health Agency (&quot;<strong>RHA</strong>&quot;) does not recommend or endorse the use of the Content or any " +
	"drug or treatment method described in the Content. Links to other applications or websites are also for informational purposes only and " +
	"are not endorsed by RHA. Anyone accessing, reviewing or using the Content does so at the user's own risk. This mobile application is not " +
	"intended to replace advice given by a physician or other qualified health care professionals.</p>" +
	"<p>The format and content of the drug " +
	"monographs, chemotherapy regimens, and supportive care and symptom control regimens contained in the Content (the &quot;<strong>Formulary</strong>&quot;) " +
	"will change as they are reviewed and revised on a periodic basis. The date of last revision " +
	"will be visible on each page of the monograph and regimen. Since standards of usage are constantly evolving, it is advised that the " +
	"Formulary not be used as the sole source of information. It is strongly recommended that original references or product monograph be " +
	"consulted prior to using a chemotherapy regimen for the first time.</p>" +
	"<p>RHA makes no representations or warranties of any kind, including without limitation, representations or warranties relating to the accuracy of the Content or the suitability of the Content " +
	"for any specific purpose. The application and the Content is provided &quot;as-is&quot; and may be subject to change, revision or " +
	"restatement, from time to time. RHA hereby disclaims any and all liability relating to the acts and/or omissions of RHA and any and " +
	"all liability arising from the use of the application or reliance placed upon the Content.</p>" +
	"<p>All trademarks and other intellectual " +
	"property rights (subject to any pre-existing third-party intellectual property rights) are strictly reserved by RHA. The use of this " +
	"application is governed by the laws of the Province of Ontario, Canada.</p>" +
	"<p>RHA welcomes comments regarding this application and " +
	"the Content. However, RHA cannot answer specific questions about an individual's cancer treatment.</p>";
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		// The cast assumes the application class is DrugFormulary; any other application class
		// would throw ClassCastException here.
		DrugFormulary df = (DrugFormulary)getApplicationContext();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_detail);

		// Stays empty if the position matches no case, so the screen view sent at the end is then
		// just "/about/" and nothing is loaded into the WebView.
		String screenName = "";
		
		WebView wv = (WebView)findViewById(R.id.thewebview);

		// retrieve passed information
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();

		// As in About, a missing key yields 0, which the menu code treats as the patients menu.
		menudeterminant = bundle.getInt("MenuDeterminant");

		// Cases mirror About's list order: 0 the app description, 1 the agency, 2 terms, 3
		// disclaimer; a missing "ThePosition" key reads as 0 and shows the app description.
		switch (bundle.getInt("ThePosition"))	{
			case 0: // "About RHA Drug Formulary"
					// loadData takes the HTML string itself rather than a URL; since the encoding
					// argument is not "base64", the string is not base64-decoded.
					wv.loadData(aboutDrugFormulary, "text/html", null);
					screenName = "DrugFormulary";
					break;

			case 1: // "About Riverbend Health Agency"
					wv.loadData(aboutCCO, "text/html", null); 
					screenName = "CCO";
					break;

			case 2: // "Terms of Use"
					// The charset parameter in the MIME type tells the WebView to read this text
					// as UTF-8, while the other three texts are loaded with plain "text/html".
					wv.loadData(terms, "text/html; charset=UTF-8", null); 
					screenName = "Terms";
					break;

			case 3:	// "Disclaimer"
					wv.loadData(disclaimer, "text/html", null); 
					screenName = "Disclaimer";
					break;
		}

		// Runs after the switch so the path carries the chosen screen name, e.g. position 2
		// reports "/about/Terms".
		df.sendScreenView("/about/" + screenName);
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		MenuInflater inflater = new MenuInflater(this);

		// Same choice as About: 1 inflates the professionals menu, and 0, 2 or any other value the
		// patients menu; returning true lets the menu be shown.
		if (menudeterminant == 1) {
			inflater.inflate(R.menu.professionals_menu, menu);
		} else {
			inflater.inflate(R.menu.patients_menu, menu);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent newIntent;
		// Each recognised item starts a new activity on top of this one; this activity is not
		// finished, so going back returns here.
		switch (item.getItemId())
		{
			case R.id.home_menu_item:
				// Home is always given 1 or 2, so a stored value such as 0 is normalised to 2 on
				// the way home.
				if (menudeterminant == 1) {
					newIntent = new Intent(this,Home.class);
					newIntent.putExtra("MenuDeterminant", 1); 
				} else {
					newIntent = new Intent(this,Home.class);
					newIntent.putExtra("MenuDeterminant", 2); 
				}
				startActivity(newIntent);
				break;

			case R.id.favourites_menu_item:
				newIntent = new Intent(this,Favourites.class);
				// Favourites receives the stored value unchanged, unlike Home.
				newIntent.putExtra("MenuDeterminant",menudeterminant); 
				startActivity(newIntent);
				break;

			case R.id.drugs_menu_item:
				// The stored value picks between two activity classes for the same item: 1 opens
				// DrugMonographs, any other value DrugInformation; the regimens item below follows
				// the same rule.
				if (menudeterminant == 1) {
					newIntent = new Intent(this,DrugMonographs.class);
				} else {
					newIntent = new Intent(this,DrugInformation.class);
				}
				startActivity(newIntent);
				break;

			case R.id.regimens_menu_item:
				if (menudeterminant == 1) {
					newIntent = new Intent(this,ChemotherapyRegimens.class); 
				} else {
					newIntent = new Intent(this,RegimenInformation.class);
				}
				startActivity(newIntent);
				break;

			case R.id.symptoms_menu_item:
				newIntent = new Intent(this,SymptomTypes.class);
				startActivity(newIntent);
				break;

			case R.id.keyword_menu_item:
				newIntent = new Intent(this,Search.class);
				newIntent.putExtra("MenuDeterminant",menudeterminant);
				startActivity(newIntent);
				break;

		}
		// True is returned for every item, including ids the switch does not handle, so the
		// superclass handling is never reached.
		return true;
	}

}
