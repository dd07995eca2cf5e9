/*
 * Robolectric tests cover the symptom screens: the types listed for each audience, the documents
 * for each type, the symptoms menu item on other patient screens, and emailing documents listed
 * while offline. The audience is switched through Home's patients button, or set to patients
 * directly with a MenuDeterminant extra of 2.
 */
package cco.DrugFormulary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.NetworkInfo;

import java.util.List;

import org.junit.Test;

public class SymptomsTest extends AppTest {

	@Test
	public void eachAudienceGetsItsSymptomTypesAndDocuments() throws Exception {
		Home home = launch(Home.class, new Intent());
		home.btnSymptoms.performClick();
		SymptomTypes types = follow(SymptomTypes.class);
		assertTrue(types.listItems.contains("Febrile Neutropenia"));
		tap(types.lv, types.listItems.indexOf("Nausea and Vomiting"));
		SymptomManagement documents = follow(SymptomManagement.class);
		// Professionals get the management document after the first title, while patients get the
		// patient guide for the same type.
		assertEquals(List.of("N", "Nausea and Vomiting Management"), titles(documents.lv.getAdapter()));
		tap(documents.lv, 1);
		assertPdfViewed();

		// The same Home instance is reused, so clicking patients must change the audience for
		// later button clicks.
		home.patients.performClick();
		home.btnSymptoms.performClick();
		types = follow(SymptomTypes.class);
		assertTrue(types.listItems.contains("Fatigue"));
		tap(types.lv, types.listItems.indexOf("Nausea and Vomiting"));
		documents = follow(SymptomManagement.class);
		assertEquals(List.of("N", "Nausea and Vomiting Patient Guide"), titles(documents.lv.getAdapter()));
	}

	@Test
	public void theSymptomsItemOfThePatientsMenusOpensTheSymptomTypes() {
		press(launch(DrugInformation.class, new Intent().putExtra("MenuDeterminant", 2)), R.id.symptoms_menu_item);
		// The patients' list holds exactly these four types, in this order.
		assertEquals(List.of("Nausea and Vomiting", "Fatigue", "Diarrhea", "Mouth Sores"), follow(SymptomTypes.class).listItems);
		press(launch(Favourites.class, new Intent().putExtra("MenuDeterminant", 2)), R.id.symptoms_menu_item);
		follow(SymptomTypes.class);
	}

	@Test
	public void openedOfflineTheCachedDocumentsAreEmailedOnceOnline() throws Exception {
		launch(Home.class, new Intent()); // caches the symptom documents
		// The network state is restored before the email action, so only the listing happens
		// offline.
		NetworkInfo network = offline();
		SymptomManagement documents = launch(SymptomManagement.class, new Intent().putExtra("MenuDeterminant", 2).putExtra("keyword", "Fatigue"));
		online(network);
		// The row is found by its title rather than by a fixed index.
		chooseAction(documents, documents.lv, titles(documents.lv.getAdapter()).indexOf("Fatigue Patient Guide"), R.id.button2);
		assertEmailed("Fatigue Patient Guide");
	}
}
