/*
 * Checks the About screen, the options menus, the Home link and the DataSource adapter by driving
 * real screens through AppTest's helpers. The About test taps each topic row in turn and compares
 * what the web view loaded with the matching AboutDetail text field, then taps the fifth row to
 * get an e-mail chooser. The menu test launches screens of each audience, presses every menu item
 * and launches the screen it started, checking both the screen's class and that the screen keeps
 * the professionals' or the patients' menu. Screens started along the way are cleared with
 * forgetStarted, so each press reads only its own intent.
 */
package cco.DrugFormulary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ListView;

import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

public class AboutAndMenusTest extends AppTest {

	@Test
	public void aboutTopicsOpenTheirTextAndFeedbackOpensAnEmailChooser() {
		About about = launch(About.class, new Intent().putExtra("MenuDeterminant", 1));
		ListView topics = about.findViewById(R.id.list);
		// Rows 0 to 3 are the four topics, and the texts array below is indexed by row. For
		// example, tapping row 2 must load detail.terms.
		for (int position = 0; position < 4; position++) {
			tap(topics, position);
			// follow fails if the tap started any screen other than AboutDetail.
			AboutDetail detail = follow(AboutDetail.class);
			String[] texts = {detail.aboutDrugFormulary, detail.aboutCCO, detail.terms, detail.disclaimer};
			assertEquals(texts[position], shadowOf((WebView) detail.findViewById(R.id.thewebview)).getLastLoadData().data);
		}
		// Row 4 is feedback. It starts a chooser wrapping an e-mail intent rather than a screen of
		// the app, so the recipient is read from the wrapped EXTRA_INTENT.
		tap(topics, 4);
		Intent chooser = started();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] {"feedback@riverbend.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
	}

	@Test
	public void menuItemsOpenTheScreensOfTheCurrentAudience() {
		// Each map sends a menu item id to the screen it must start. The professionals' menu has
		// keyword search where the patients' menu has symptoms. checkMenu compares each map's six
		// entries with the menu size.
		Map<Integer, Class<?>> professionals = Map.of(R.id.home_menu_item, Home.class, R.id.drugs_menu_item, DrugMonographs.class,
				R.id.regimens_menu_item, ChemotherapyRegimens.class, R.id.keyword_menu_item, Search.class,
				R.id.favourites_menu_item, Favourites.class, R.id.about_menu_item, About.class);
		Map<Integer, Class<?>> patients = Map.of(R.id.home_menu_item, Home.class, R.id.drugs_menu_item, DrugInformation.class,
				R.id.regimens_menu_item, RegimenInformation.class, R.id.symptoms_menu_item, SymptomTypes.class,
				R.id.favourites_menu_item, Favourites.class, R.id.about_menu_item, About.class);
		// Each call pairs a screen and its start intent with the menu that screen must show. The
		// monograph and regimen list screens get no MenuDeterminant, while shared screens such as
		// About are checked under both values.
		checkMenu(DrugMonographs.class, new Intent(), professionals, true);
		checkMenu(ChemotherapyRegimens.class, new Intent(), professionals, true);
		// The detail screen is started with a document id and type instead of MenuDeterminant.
		checkMenu(DrugMonographDetail.class, new Intent().putExtra("DocumentId", "1003").putExtra("DocumentType", "Drug Monograph"), professionals, true);
		checkMenu(Search.class, new Intent().putExtra("MenuDeterminant", 1), professionals, true);
		checkMenu(SymptomTypes.class, new Intent().putExtra("MenuDeterminant", 1), professionals, true);
		checkMenu(About.class, new Intent().putExtra("MenuDeterminant", 1), professionals, true);
		checkMenu(AboutDetail.class, new Intent().putExtra("MenuDeterminant", 1), professionals, true);
		checkMenu(DrugInformation.class, new Intent(), patients, false);
		checkMenu(RegimenInformation.class, new Intent(), patients, false);
		checkMenu(SymptomManagement.class, new Intent().putExtra("MenuDeterminant", 2).putExtra("keyword", "Fatigue"), patients, false);
		checkMenu(IDSearch.class, new Intent().putExtra("MenuDeterminant", 2), patients, false);
		checkMenu(Favourites.class, new Intent().putExtra("MenuDeterminant", 2), patients, false);
		checkMenu(About.class, new Intent().putExtra("MenuDeterminant", 2), patients, false);
		checkMenu(AboutDetail.class, new Intent().putExtra("MenuDeterminant", 2), patients, false);
	}

	/** Presses each item of the screen's menu, then opens the screen it starts, checking its audience. */
	private static void checkMenu(Class<? extends Activity> screenClass, Intent start, Map<Integer, Class<?>> routes, boolean professionals) {
		// launch runs the screen's whole start-up, which may itself start screens such as PDF
		// views. forgetStarted clears those before the first press.
		Activity screen = launch(screenClass, start);
		forgetStarted();
		RoboMenu menu = new RoboMenu(screen);
		// Building the menu by hand gives its items. A count different from the map's size fails
		// before any item is pressed.
		screen.onCreateOptionsMenu(menu);
		assertEquals(routes.size(), menu.size());
		for (int i = 0; i < menu.size(); i++) {
			int item = menu.getItem(i).getItemId();
			press(screen, item);
			// Runs posted work so that the intent started by the press is recorded before it is
			// read.
			idle();
			Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			String where = screen.getClass().getSimpleName() + " > " + menu.getItem(i).getTitle();
			// A null intent is accepted only when the item points at the screen already open, or
			// when About is pressed on AboutDetail. For example, pressing Favourites on Favourites
			// may start nothing.
			if (intent == null && (routes.get(item) == screen.getClass() || screen instanceof AboutDetail && item == R.id.about_menu_item)) {
				continue; // the item of the screen (or About topic) that is open may leave it as it is
			}
			assertNotNull(where, intent);
			// The class names come from the intent's component. The message names the screen and
			// the item, so a failure shows which press went wrong.
			assertEquals(where, routes.get(item).getName(), intent.getComponent().getClassName());
			// The target is launched with the very intent the menu built, so the extras it carries
			// decide the target's audience.
			Activity target = launch(routes.get(item).asSubclass(Activity.class), intent);
			// Home marks its audience in isprofessionalsselected, so that field is read. Every
			// other target is judged by whether its menu has keyword search.
			boolean targetIsPro = target instanceof Home ? ((Home) target).isprofessionalsselected : showsProfessionalsMenu(target);
			assertEquals(where, professionals, targetIsPro);
			// Clears whatever the target started, so the next item's getNextStartedActivity sees
			// only that press.
			forgetStarted();
		}
	}

	@Test
	public void theSystemicTreatmentLinkOpensABrowser() {
		Home home = launch(Home.class, new Intent());
		// The click must start an ACTION_VIEW intent whose data is the link's address.
		home.systemicTreatmentLink.performClick();
		Intent browser = started();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(Uri.parse("http://www.drugformulary.example/STFM"), browser.getData());
	}

	@Test
	public void dataSourceRowsShowTheItemNames() {
		// The adapter inflates R.layout.item and writes each item's name into R.id.itemName.
		DataSource source = new DataSource(RuntimeEnvironment.getApplication(), R.layout.item, R.id.itemName);
		source.add(new FavouriteItem("AC", "link"));
		source.add(new FavouriteItem("TC", "link"));
		FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
		// A null convertView makes getView build a new row. Row 1 must show the second item added,
		// so the adapter keeps the order in which items were added.
		assertEquals("TC", text(source.getView(1, null, parent).findViewById(R.id.itemName)));
	}
}
