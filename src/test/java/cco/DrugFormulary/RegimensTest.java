/*
 * Follows the regimen lists, opened from Home and from a menu. ChemotherapyRegimens shows disease
 * sites as expandable groups, and a tapped site or subsite opens RegimenResults.
 * RegimenInformation lists the patients' sheets under letter headers.
 */
package cco.DrugFormulary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ExpandableListView;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class RegimensTest extends AppTest {

	@Test
	public void aSubsiteTappedListsItsRegimenMonographsAndOpensOne() throws Exception {
		Home home = launch(Home.class, new Intent());
		home.button2.performClick();
		ChemotherapyRegimens regimens = follow(ChemotherapyRegimens.class);
		ExpandableListView sites = regimens.expandableList;
		assertEquals(3, sites.getExpandableListAdapter().getGroupCount());
		assertEquals("Breast", sites.getExpandableListAdapter().getGroup(0));

		sites.expandGroup(0);
		// tap uses flat positions. With group 0 expanded, position 1 is its first child.
		tap(sites, 1); // Breast, Adjuvant
		RegimenResults results = follow(RegimenResults.class);
		assertEquals(List.of("AC", "TC"), titles(results.lv.getAdapter()));
		tap(results.lv, 0);
		assertPdfViewed();

		// Back must finish the results screen without starting another screen.
		results.onBackPressed();
		assertTrue(results.isFinishing());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void openedFromAMenuSitesWithAndWithoutSubsitesListProfessionalsRegimens() {
		ChemotherapyRegimens regimens = launch(ChemotherapyRegimens.class, new Intent());
		// With no group expanded, flat position 2 is the third group. It has no subsites, so the
		// tap opens results directly.
		tap(regimens.expandableList, 2); // Lymphoma, no subsites
		RegimenResults results = follow(RegimenResults.class);
		assertEquals(List.of("CHOP", "ABVD"), titles(results.lv.getAdapter()));

		regimens.expandableList.expandGroup(1);
		// Expanding group 1 puts its children right after it, so flat position 2 is now its first
		// child.
		tap(regimens.expandableList, 2); // Lung, Small Cell
		results = follow(RegimenResults.class);
		assertEquals(List.of("EP"), titles(results.lv.getAdapter()));
	}

	@Test
	public void regimenInformationListsTheSheetsUnderTheirLettersAndOpensOne() throws Exception {
		RegimenInformation sheets = launch(RegimenInformation.class, new Intent());
		List<String> titles = titles(sheets.lv.getAdapter());
		assertEquals(List.of("A", "AC Regimen Information", "C", "CHOP Regimen Information", "E", "EP Regimen Information"), titles);
		// Row 3 is the CHOP sheet, after two letter rows and the AC sheet.
		tap(sheets.lv, 3);
		assertPdfViewed();
	}
}
