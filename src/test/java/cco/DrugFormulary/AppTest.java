package cco.DrugFormulary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Test helper: starts the web service stand-in (stubs/server.py) on a free port, points the app at
 * it, and drives screens the way a user does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@BeforeClass
	public static void startService() throws Exception {
		if (System.getProperty("drugformulary.baseUrl") == null) {
			Process server = new ProcessBuilder("python3", "stubs/server.py", "0").redirectErrorStream(true).start();
			Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
			System.setProperty("drugformulary.baseUrl", new BufferedReader(new InputStreamReader(server.getInputStream())).readLine());
		}
	}

	@Before
	public void runTasksInPlace() {
		// AsyncTasks run where they are started; their onPostExecute still waits for the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** The device has a PDF viewer app; removePdfViewer takes it away. */
	@Before
	public void installPdfViewer() {
		ResolveInfo viewer = new ResolveInfo();
		viewer.activityInfo = new ActivityInfo();
		viewer.activityInfo.packageName = "pdf.viewer";
		viewer.activityInfo.name = "pdf.viewer.Viewer";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(pdfView(), viewer);
	}

	static void removePdfViewer() {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removeResolveInfosForIntent(pdfView(), "pdf.viewer");
	}

	private static Intent pdfView() {
		return new Intent(Intent.ACTION_VIEW).setType("application/pdf");
	}

	/** Takes the network down and returns it, for online to bring it back. */
	static NetworkInfo offline() {
		NetworkInfo network = connectivity().getActiveNetworkInfo();
		online(null);
		return network;
	}

	static void online(NetworkInfo network) {
		shadowOf(connectivity()).setActiveNetworkInfo(network);
	}

	private static ConnectivityManager connectivity() {
		return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	static <T extends Activity> T launch(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Opens the screen the app last started, checking it is the expected one. */
	static <T extends Activity> T follow(Class<T> screen) {
		Intent intent = started();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return launch(screen, intent);
	}

	static Intent started() {
		idle();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("no screen started", intent);
		return intent;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the main looper run until the condition holds (for work on the framework's own threads). */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			idle();
			Thread.sleep(10);
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	static void tap(AdapterView<?> list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle();
	}

	static void press(Activity screen, int menuItem) {
		shadowOf(screen).clickMenuItem(menuItem);
	}

	static void enter(EditText field, String text) {
		field.setText(text);
		shadowOf((Activity) field.getContext()).setCurrentFocus(field);
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		idle();
	}

	static String alertMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("no alert", dialog);
		return shadowOf(dialog).getMessage().toString();
	}

	/** Checks that the last screen started is a PDF viewer handed a downloaded PDF file. */
	static String assertPdfViewed() throws Exception {
		Intent view = started();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		String pdf = read(new File(view.getData().getPath()));
		assertTrue(pdf.startsWith("%PDF"));
		return pdf;
	}

	/** Whether the screen shows the professionals' options menu (the only one with keyword search). */
	static boolean showsProfessionalsMenu(Activity screen) {
		RoboMenu menu = new RoboMenu(screen);
		screen.onCreateOptionsMenu(menu);
		return menu.findItem(R.id.keyword_menu_item) != null;
	}

	static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	static List<String> titles(Adapter adapter) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			titles.add(item instanceof DrugListItem ? ((DrugListItem) item).gettheTitle() : ((DetailedItem) item).gettheTitle());
		}
		return titles;
	}

	/** Presses and holds a row, then taps a button of the action dialog. */
	static void chooseAction(Activity screen, ListView list, int position, int button) {
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(button).performClick();
		idle();
	}

	/** Checks that the last screen started is an e-mail chooser with the document's PDF attached. */
	static void assertEmailed(String name) throws Exception {
		Intent chooser = started();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals(name, email.getStringExtra(Intent.EXTRA_SUBJECT));
		Uri pdf = email.getParcelableExtra(Intent.EXTRA_STREAM);
		assertTrue(read(new File(pdf.getPath())).startsWith("%PDF"));
	}

	static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()));
	}

	/** Gives the device NFC hardware, so that screens register their NDEF message callback. */
	static void enableNfc() {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		ShadowNfcAdapter.setNfcHardwareExists(true);
	}

	/** What the screen would send to a device touched over NFC. */
	static String nfcPayload(Activity screen) {
		return new String(shadowOf(NfcAdapter.getDefaultAdapter(screen)).getNdefPushMessageCallback().createNdefMessage(null).getRecords()[0].getPayload());
	}

	/** Forgets the screens started so far (the PDF views that list and detail screens start). */
	static void forgetStarted() {
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
	}
}
