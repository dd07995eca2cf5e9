/*
 * Lists the regimen documents of the disease site (and subsite, unless it is "null") chosen in
 * ChemotherapyRegimens: regimen monographs for professionals, regimen information for patients.
 * SearchResults does the rest: the list, PDF opening, the press-and-hold actions and the menus.
 */
package cco.DrugFormulary;

import android.content.Intent;
import android.os.Bundle;

public class RegimenResults extends SearchResults {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		boolean isPro = intent.getBooleanExtra("isPro", true);
		DrugFormulary df = (DrugFormulary) getApplicationContext();
		intent.putExtra("EnteredText", df.getBaseUrl() + "Search/Category/DiseaseSite?site=" + intent.getStringExtra("DiseaseSiteId")
				+ "&subsite=" + intent.getStringExtra("DiseaseSubSiteId") + "&rm=" + isPro + "&cri=" + !isPro
				+ "&skip=0&top=100&apikey=" + df.getApiKey());
		intent.putExtra("MenuDeterminant", isPro ? 1 : 2);
		super.onCreate(savedInstanceState);
	}

	// Back returns to the disease sites.
	@Override
	public void onBackPressed() {
		finish();
	}
}
