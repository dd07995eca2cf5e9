/*
 * Covers favourites from both ends. They are stored by press-and-hold on a list row, then listed,
 * opened, e-mailed and deleted on the Favourites screen, and DatabaseHandler's own matching rules
 * are checked. On a list screen, chooseAction with button1 stores the row. On Favourites, button1
 * deletes and button2 e-mails. The last test writes rows straight into the database to check what
 * happens when a link cannot be reached or the network is down.
 */
package cco.DrugFormulary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class FavouritesTest extends AppTest {

	@Test
	public void favouritesAreListedByNameAndEachActionActsOnThePressedRow() throws Exception {
		RegimenInformation sheets = launch(RegimenInformation.class, new Intent());
		// EP is added before AC, yet AC must come first on Favourites, so the list is ordered by
		// name and not by when items were added.
		chooseAction(sheets, sheets.lv, 5, R.id.button1); // EP Regimen Information
		chooseAction(sheets, sheets.lv, 1, R.id.button1); // AC Regimen Information

		Favourites favourites = launch(Favourites.class, new Intent().putExtra("MenuDeterminant", 2));
		assertEquals("AC Regimen Information", ((FavouriteItem) favourites.lv.getAdapter().getItem(0)).getName());
		// Row 1 is EP, and the downloaded PDF must contain its title.
		tap(favourites.lv, 1);
		assertTrue(assertPdfViewed().contains("(EP Regimen Information)"));

		chooseAction(favourites, favourites.lv, 1, R.id.button2);
		assertEmailed("EP Regimen Information");

		// Deleting row 1 must remove EP from both the database and the adapter.
		chooseAction(favourites, favourites.lv, 1, R.id.button1);
		List<FavouriteItem> left = new DatabaseHandler(favourites).getAllFavourites();
		assertEquals(1, left.size());
		assertEquals("AC Regimen Information", left.get(0).getName());
		assertEquals(1, favourites.lv.getAdapter().getCount());
	}

	@Test
	public void theDatabaseMatchesDuplicatesByNameAndLinkAndRowsById() {
		DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
		db.addFavourite(new FavouriteItem("AC", "http://127.0.0.1/v1/docs/3001"));
		// doesNotExist is false only when both name and link match. The same name with another
		// link counts as new.
		assertFalse(db.doesNotExist(new FavouriteItem("AC", "http://127.0.0.1/v1/docs/3001")));
		assertTrue(db.doesNotExist(new FavouriteItem("AC", "http://127.0.0.1/v1/docs/4001")));

		FavouriteItem stored = db.getAllFavourites().get(0);
		assertEquals("AC", db.getFavourite(stored.getID()).getName());
		// updateFavourite returns the number of rows changed, which is 0 for an id that is not
		// stored.
		assertEquals(0, db.updateFavourite(new FavouriteItem(stored.getID() + 1, "TC", "x")));
		// Deletion goes by id alone. A matching name and link with a wrong id delete nothing.
		db.deleteFavourite(new FavouriteItem(stored.getID() + 1, "AC", "http://127.0.0.1/v1/docs/3001"));
		assertEquals(1, db.getFavouritesCount());
		db.deleteFavourite(stored);
		assertEquals(0, db.getFavouritesCount());
	}

	@Test
	public void anUnreachableFavouriteOpensNothingAndOfflineNothingIsEmailed() {
		DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
		// The first favourite points at the running service, and the second at port 1, where
		// nothing answers.
		db.addFavourite(new FavouriteItem("AC", System.getProperty("drugformulary.baseUrl") + "docs/3001"));
		db.addFavourite(new FavouriteItem("Gone", "http://127.0.0.1:1/v1/docs/1"));
		Favourites favourites = launch(Favourites.class, new Intent().putExtra("MenuDeterminant", 1));
		// Tapping the unreachable favourite must dismiss the wait dialog.
		tap(favourites.lv, 1);
		assertFalse(favourites.waitPlease.isShowing());

		offline();
		// Offline, e-mailing the reachable favourite must show the connection alert and start no
		// chooser.
		chooseAction(favourites, favourites.lv, 0, R.id.button2);
		assertEquals("Internet connection is required. Please enable it and restart the application.", alertMessage());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
