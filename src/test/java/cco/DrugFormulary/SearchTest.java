/*
 * Robolectric tests drive the search screens end to end. The home screen's buttons or a launch
 * intent open Search, IDSearch or SearchResults, and typed text or taps move on to the next
 * activity. Each test then checks the listed titles, the built query, the alert text or what was
 * started. The expected titles and IDs, such as 3001 and 7001, come from the data behind the
 * drugformulary.baseUrl system property.
 */
package cco.DrugFormulary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SearchTest extends AppTest {

	@Test
	public void aKeywordSearchListsTheCheckedKindsThatMatchAndOpensOne() throws Exception {
		Home home = launch(Home.class, new Intent());
		home.button3.performClick();
		Search search = follow(Search.class);
		// Four kinds start out checked; tapping row 0 leaves three, so the keyword search covers
		// only those and yields a single match.
		assertEquals(4, search.lv.getAdapter().getCount());
		tap(search.lv, 0); // unchecks "Drug Monographs"
		enter((EditText) search.findViewById(R.id.edittext), "and cisplatin");
		SearchResults results = follow(SearchResults.class);
		assertEquals(List.of("EP"), titles(results.lv.getAdapter()));
		assertTrue(showsProfessionalsMenu(results));
		tap(results.lv, 0);
		assertPdfViewed();
	}

	@Test
	public void patientsGetThreeCheckedCategoriesAndAKeywordMatchingNothingShowsNoResults() {
		// MenuDeterminant 1 opens Search, and clicking patients then switches the audience, which
		// cuts the category list to three rows, all checked.
		Search search = launch(Search.class, new Intent().putExtra("MenuDeterminant", 1));
		search.patients.performClick();
		ListView categories = search.lv;
		assertEquals(3, categories.getAdapter().getCount());
		for (int i = 0; i < 3; i++) {
			assertTrue(((CheckedTextView) categories.getAdapter().getView(i, null, categories)).isChecked());
		}
		enter((EditText) search.findViewById(R.id.edittext), "tea & toast");
		Intent intent = started();
		// The ampersand must be sent as %26 and the space as %20, or the keyword would split the
		// query string; three flags set to true follow it, matching the three checked rows.
		assertTrue(intent.getStringExtra("EnteredText").contains("keyword=tea%20%26%20toast&di=true&cri=true&scr=true"));
		// The captured intent is launched directly, so the results screen queries with exactly
		// that text.
		launch(SearchResults.class, intent);
		assertEquals("No Results", alertMessage());
	}

	@Test
	public void anIdSearchShowsThatDocumentForTheSameAudience() throws Exception {
		Home home = launch(Home.class, new Intent());
		home.button4.performClick();
		IDSearch idSearch = follow(IDSearch.class);
		// a URL file another app left in shared storage doesn't redirect the search
		Files.write(new File(Environment.getExternalStorageDirectory(), "cco-url.txt").toPath(), "http://127.0.0.1:1/v1/DocumentInfo/".getBytes());
		enter(idSearch.edittext, "3001");
		SearchResults results = follow(SearchResults.class);
		// The keyword menu item is only on the professionals' menu, so pressing it shows the
		// results kept the audience, and Search then opens with who equal to 1.
		assertEquals(List.of("AC"), titles(results.lv.getAdapter()));
		press(results, R.id.keyword_menu_item); // only the professionals' menu has it
		assertEquals(1, follow(Search.class).who);

		// Reusing the same IDSearch instance tests an unknown ID, and going back from the empty
		// result returns to IDSearch with its who value unchanged.
		enter(idSearch.edittext, "9999");
		results = follow(SearchResults.class);
		assertEquals("No Results", alertMessage());
		results.onBackPressed();
		assertEquals(1, follow(IDSearch.class).who);
	}

	@Test
	public void appendicesListsOnlyAppendices() {
		Home home = launch(Home.class, new Intent());
		home.btnAppendicies.performClick();
		SearchResults results = follow(SearchResults.class);
		// Only the two appendix titles appear, in this order.
		assertEquals(List.of("Appendix 1 Dose Banding", "Appendix 2 Renal Dosing"), titles(results.lv.getAdapter()));
	}

	@Test
	public void withoutAPdfViewerResultsAndSymptomDocumentsSayNoReaderIsAvailable() {
		// With no activity able to view a PDF, both screens show an alert instead of starting one,
		// which the final null check confirms.
		removePdfViewer();
		SearchResults results = launch(SearchResults.class, new Intent()
				.putExtra("EnteredText", System.getProperty("drugformulary.baseUrl") + "Search/DocumentType?app=true").putExtra("appendices", 1));
		tap(results.lv, 0);
		assertEquals("No PDF reader available.", alertMessage());
		SymptomManagement documents = launch(SymptomManagement.class, new Intent().putExtra("MenuDeterminant", 2).putExtra("keyword", "Fatigue"));
		tap(documents.lv, 1);
		assertEquals("No PDF reader available.", alertMessage());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void pressAndHoldAddsToFavouritesOnceEmailsAndSharesTheId() throws Exception {
		enableNfc();
		SearchResults results = launch(SearchResults.class, new Intent()
				.putExtra("EnteredText", System.getProperty("drugformulary.baseUrl") + "Search/DocumentType?app=true").putExtra("appendices", 1));

		// Adding the same row twice must still store a single favourite.
		chooseAction(results, results.lv, 1, R.id.button1);
		chooseAction(results, results.lv, 1, R.id.button1);
		List<FavouriteItem> favourites = new DatabaseHandler(results).getAllFavourites();
		assertEquals(1, favourites.size());
		assertEquals("Appendix 2 Renal Dosing", favourites.get(0).getName());

		chooseAction(results, results.lv, 1, R.id.button2);
		assertEmailed("Appendix 2 Renal Dosing");

		// Sharing row 0 both shows its ID in an alert and sets the same ID as the NFC payload.
		chooseAction(results, results.lv, 0, R.id.button3);
		assertEquals("Document ID : 7001", alertMessage());
		assertEquals("7001", nfcPayload(results));
	}
}
