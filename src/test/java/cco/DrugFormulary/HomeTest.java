/*
 * Checks Home's start: the audience toggle and its button labels, the lists it downloads into the
 * drugformulary cache folder, the splash it hides afterwards, and its behaviour offline. The
 * downloaded files are parsed as JSON arrays so that their lengths and first entries can be
 * compared with what the service returned. The offline tests first seed the cache or leave it
 * empty, then launch screens to see what they make of it.
 */
package cco.DrugFormulary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.json.JSONArray;
import org.junit.Test;

public class HomeTest extends AppTest {

	@Test
	public void startShowsProfessionalsAndPatientsRelabels() {
		// Home starts on the professionals' side, where the Appendices button is visible.
		Home home = launch(Home.class, new Intent());
		assertEquals("Drug monographs", text(home.button1));
		assertEquals("Regimen Monographs", text(home.button2));
		assertEquals(View.VISIBLE, home.btnAppendicies.getVisibility());

		// Choosing patients relabels the same two buttons and hides Appendices.
		home.patients.performClick();
		assertEquals("Drug Information", text(home.button1));
		assertEquals("Chemo Regimen Information", text(home.button2));
		assertEquals(View.GONE, home.btnAppendicies.getVisibility());
	}

	@Test
	public void startDownloadsTheListsThenHidesTheSplash() throws Exception {
		Home home = launch(Home.class, new Intent());
		File folder = new File(Environment.getExternalStorageDirectory(), "drugformulary");
		// AppTest runs AsyncTasks in place, so the downloads have been written by the time launch
		// returns.
		JSONArray monographs = new JSONArray(read(new File(folder, "DrugMonographs.txt")));
		assertEquals("Cisplatin", monographs.getJSONObject(0).getString("Name"));
		assertEquals(4, monographs.length());
		assertEquals(3, new JSONArray(read(new File(folder, "DrugInformation.txt"))).length());
		assertEquals(3, new JSONArray(read(new File(folder, "DiseaseSites.txt"))).length());
		assertEquals("Regimen Information", new JSONArray(read(new File(folder, "RegimenInformation.txt"))).getJSONObject(0).getJSONObject("Document").getString("DocumentType"));
		assertTrue(read(new File(folder, "SymptomManagement.txt")).contains("Fatigue Patient Guide"));
		assertTrue(read(new File(folder, "SymptomManagementPro.txt")).contains("Febrile Neutropenia Management"));

		// The splash stays up until the main looper has advanced two seconds. After that the
		// action bar shows.
		assertTrue(home.findViewById(R.id.splashscreen).getVisibility() == View.VISIBLE);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(View.GONE, home.findViewById(R.id.splashscreen).getVisibility());
		assertTrue(home.getActionBar().isShowing());
	}

	@Test
	public void offlineTheStartAsksForAnInternetConnection() {
		offline();
		// Offline, the start shows the connection alert and writes no cache file.
		launch(Home.class, new Intent());
		assertEquals("Internet connection is required. Please enable it and restart the application.", alertMessage());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "drugformulary/DrugMonographs.txt").exists());
	}

	@Test
	public void offlineACacheThatIsNotAListLeavesTheListsEmpty() throws Exception {
		File folder = new File(Environment.getExternalStorageDirectory(), "drugformulary");
		folder.mkdirs();
		// Two caches are filled with text that is not JSON: a drug list and a symptom list.
		for (String list : new String[] { "DrugMonographs.txt", "SymptomManagementPro.txt" }) {
			Files.write(new File(folder, list).toPath(), "Service unavailable".getBytes());
		}
		// With the network down, the screens fall back to these caches, which must give no drug or
		// symptom rows.
		offline();
		assertEquals(26, launch(DrugMonographs.class, new Intent().putExtra("MenuDeterminant", 1)).lv.getAdapter().getCount()); // A-Z headers alone
		// The keyword picks the symptom. Its list has no letter headers, so an empty list counts
		// 0.
		assertEquals(0, launch(SymptomManagement.class, new Intent().putExtra("MenuDeterminant", 1).putExtra("keyword", "Nausea and Vomiting")).lv.getAdapter().getCount());
	}
}
