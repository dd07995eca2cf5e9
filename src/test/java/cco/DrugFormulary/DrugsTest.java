/*
 * Exercises the drug lists for professionals (DrugMonographs) and for patients (DrugInformation),
 * from a tap on a name down to the detail screen, its PDF, favourites, e-mail and NFC sharing.
 * Each list is launched with its MenuDeterminant and a name is located by title with tapDrug.
 * follow then opens SearchResults, and for a drug with one document it also opens the
 * DrugMonographDetail that SearchResults starts. The search box tests wait on the adapter count,
 * because filtering finishes on framework threads. The favourites and missing-document tests read
 * DatabaseHandler directly to check what the buttons stored.
 */
package cco.DrugFormulary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class DrugsTest extends AppTest {

	@Test
	public void aMonographTappedEndsInTheDetailScreen() throws Exception {
		DrugMonographs drugs = launch(DrugMonographs.class, new Intent().putExtra("MenuDeterminant", 1));
		DrugMonographDetail detail = openSingleDocumentDrug(drugs.lv, "Doxorubicin");
		// For a monograph, the detail's searchurl must carry the drug id with dm=true and
		// mis=false. The patient sheet test below expects the opposite flags.
		assertTrue(detail.searchurl.contains("drug=1003&dm=true&mis=false"));
		assertEquals("Drug Name: Doxorubicin", text(detail.findViewById(R.id.text1)));
		assertEquals("Date published: 01/08/2013", text(detail.findViewById(R.id.text3)));
		// The detail screen starts a PDF view of its document by itself, so no button is pressed
		// first.
		assertPdfViewed();
	}

	@Test
	public void anInformationSheetTappedEndsInTheDetailScreen() throws Exception {
		DrugInformation drugs = launch(DrugInformation.class, new Intent().putExtra("MenuDeterminant", 2));
		DrugMonographDetail detail = openSingleDocumentDrug(drugs.lv, "Doxorubicin");
		assertTrue(detail.searchurl.contains("drug=2002&dm=false&mis=true"));
		assertEquals("Drug Name: Doxorubicin Patient Information", text(detail.findViewById(R.id.text1)));
		assertPdfViewed();
	}

	@Test
	public void aDrugWithSeveralMonographsListsThemAndOpensTheTappedOne() throws Exception {
		DrugMonographs drugs = launch(DrugMonographs.class, new Intent().putExtra("MenuDeterminant", 1));
		tapDrug(drugs.lv, "Cisplatin");
		// With two documents, SearchResults stays open and lists them instead of opening a detail.
		SearchResults results = follow(SearchResults.class);
		assertEquals(List.of("Cisplatin", "Cisplatin High Dose"), titles(results.lv.getAdapter()));
		assertTrue(showsProfessionalsMenu(results));
		// Row 1 is the high-dose monograph. The started intent's DocumentType decides which detail
		// the screen shows.
		tap(results.lv, 1);
		Intent intent = started();
		assertEquals("Drug Monograph", intent.getStringExtra("DocumentType"));
		DrugMonographDetail detail = launch(DrugMonographDetail.class, intent);
		assertEquals("Drug Name: Cisplatin High Dose", text(detail.findViewById(R.id.text1)));
	}

	@Test
	public void theSearchBoxLeavesMatchingDrugsUnderTheirLetter() throws Exception {
		// Home is launched first so that its downloads write the cached lists that
		// DrugInformation's filter reads.
		launch(Home.class, new Intent()); // the search box filters the list that Home cached
		DrugInformation drugs = launch(DrugInformation.class, new Intent().putExtra("MenuDeterminant", 2));
		((EditText) drugs.findViewById(R.id.search_box)).setText("adr");
		// waitFor keeps idling the looper until the filter has run. The 3 rows are one letter
		// header and two names.
		waitFor(() -> drugs.lv.getAdapter().getCount() == 3);
		assertEquals(List.of("A", "Adriamycin", "Adrucil"), titles(drugs.lv.getAdapter()));
	}

	@Test
	public void withNoCacheTheSearchBoxFiltersTheDownloadedListsAndATapOpensTheMatch() throws Exception {
		// Home is not launched here, so the filter works on the lists DrugMonographs downloaded
		// itself.
		DrugMonographs monographs = launch(DrugMonographs.class, new Intent().putExtra("MenuDeterminant", 1));
		((EditText) monographs.findViewById(R.id.search_box)).setText("adr");
		waitFor(() -> monographs.lv.getAdapter().getCount() == 3);
		assertEquals(List.of("A", "Adriamycin", "Adrucil"), titles(monographs.lv.getAdapter()));
		// Row 2 is Adrucil, after the A header and Adriamycin. Its tap must start a search whose
		// EnteredText carries drug=1004.
		tap(monographs.lv, 2);
		assertTrue(started().getStringExtra("EnteredText").contains("drug=1004&"));
		((EditText) monographs.findViewById(R.id.search_box)).setText("met");
		// "met" leaves one letter header and one name.
		waitFor(() -> monographs.lv.getAdapter().getCount() == 2);
		((EditText) monographs.findViewById(R.id.search_box)).setText("");
		// An empty filter must rebuild the whole list rather than keep the last match. The first
		// five rows then show the A and C groups in order.
		waitFor(() -> monographs.lv.getAdapter().getCount() == 15); // 8 names under 7 letters
		assertEquals(List.of("A", "Adriamycin", "Adrucil", "C", "Cisplatin"), titles(monographs.lv.getAdapter()).subList(0, 5));

		// The patients' list filters in the same way, but its tap must carry a different drug id,
		// 2003.
		DrugInformation sheets = launch(DrugInformation.class, new Intent().putExtra("MenuDeterminant", 2));
		((EditText) sheets.findViewById(R.id.search_box)).setText("adr");
		waitFor(() -> sheets.lv.getAdapter().getCount() == 3);
		tap(sheets.lv, 2);
		assertTrue(started().getStringExtra("EnteredText").contains("drug=2003&"));
	}

	@Test
	public void theMonographRefreshKeepsItsOwnCache() throws Exception {
		// The cache folder is created before launch so that the screen's refresh has somewhere to
		// write.
		File folder = new File(Environment.getExternalStorageDirectory(), "drugformulary");
		folder.mkdirs();
		launch(DrugMonographs.class, new Intent().putExtra("MenuDeterminant", 1));
		assertTrue(read(new File(folder, "DrugMonographs.txt")).contains("Methotrexate"));
		// DrugInformation.txt staying absent shows that the monographs screen writes only its own
		// cache file.
		assertFalse(new File(folder, "DrugInformation.txt").exists());
	}

	@Test
	public void openedFromAMenuTheMonographsScreenKeepsTheProfessionalsMenu() {
		// An empty intent, as at a menu start, must still make the keyword search it opens receive
		// MenuDeterminant 1.
		DrugMonographs drugs = launch(DrugMonographs.class, new Intent());
		press(drugs, R.id.keyword_menu_item);
		Intent intent = started();
		assertEquals(Search.class.getName(), intent.getComponent().getClassName());
		assertEquals(1, intent.getIntExtra("MenuDeterminant", 0));
	}

	@Test
	public void addToFavouritesStoresTheDocumentOnce() throws Exception {
		DrugMonographs drugs = launch(DrugMonographs.class, new Intent().putExtra("MenuDeterminant", 1));
		DrugMonographDetail detail = openSingleDocumentDrug(drugs.lv, "Doxorubicin");
		detail.findViewById(R.id.addbutton).performClick();
		// The second click must not add a duplicate, so exactly one row with the document's link
		// is stored.
		detail.findViewById(R.id.addbutton).performClick();
		List<FavouriteItem> favourites = new DatabaseHandler(detail).getAllFavourites();
		assertEquals(1, favourites.size());
		assertEquals("Doxorubicin", favourites.get(0).getName());
		assertTrue(favourites.get(0).getLink().endsWith("/docs/1003"));
	}

	@Test
	public void theDetailViewsAndSharesItsPdfByEmailAndItsIdOverNfc() throws Exception {
		// NFC has to be enabled before launch, so that NFCActivity's onCreate registers the
		// callback that nfcPayload reads.
		enableNfc();
		DrugMonographDetail detail = launch(DrugMonographDetail.class, new Intent().putExtra("DocumentId", "1003").putExtra("DocumentType", "Drug Monograph"));
		assertPdfViewed();
		// The first PDF view came from start-up. Each press of the PDF button starts one more.
		detail.findViewById(R.id.pdfbutton).performClick();
		assertPdfViewed();
		detail.findViewById(R.id.sharebutton).performClick();
		assertEmailed("Doxorubicin");
		// Share Document ID shows the id in an alert and sets docId, so the NFC message then
		// carries the bare id.
		detail.findViewById(R.id.idsharebutton).performClick();
		assertEquals("Document ID : 1003", alertMessage());
		assertEquals("1003", nfcPayload(detail));
	}

	@Test
	public void aDetailWhoseDocumentIsGoneShowsNothingAndItsButtonsDoNothing() {
		// The service knows no document with this id. The detail must still dismiss its wait
		// dialog.
		DrugMonographDetail detail = launch(DrugMonographDetail.class, new Intent().putExtra("DocumentId", "9999").putExtra("DocumentType", "Drug Monograph"));
		assertFalse(detail.waitPlease.isShowing());
		// When no document loaded, none of the buttons may start a screen or store a favourite.
		detail.findViewById(R.id.addbutton).performClick();
		detail.findViewById(R.id.sharebutton).performClick();
		detail.findViewById(R.id.idsharebutton).performClick();
		idle();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals(0, new DatabaseHandler(detail).getFavouritesCount());
	}

	/** Taps a drug with one document: SearchResults opens its detail screen at once. */
	static DrugMonographDetail openSingleDocumentDrug(ListView drugs, String name) {
		// tapDrug starts SearchResults. The first follow launches it, and its start-up starts the
		// detail that the second follow opens.
		tapDrug(drugs, name);
		follow(SearchResults.class);
		return follow(DrugMonographDetail.class);
	}

	static void tapDrug(ListView list, String name) {
		// The row is found by its title, so header rows can shift positions without breaking the
		// tests.
		tap(list, titles(list.getAdapter()).indexOf(name));
	}
}
