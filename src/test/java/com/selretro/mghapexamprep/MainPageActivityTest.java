/*
 * Robolectric tests that drive MainPageActivity, and the screens it opens, against the HTTP server
 * that ContentServer starts. Started services do not run on their own: download takes the next
 * started service intent and handles it on the test thread. idle advances the main looper so that
 * posted work and broadcasts run. Helpers reach views through the window content tree, the latest
 * dialog and the latest toast. Tests then check Data, the study database and view state.
 * stopServer runs after each test so no server is left listening.
 */
package com.selretro.mghapexamprep;

import static android.view.View.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.*;
import android.os.Looper;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import com.selretro.store.Store;
import com.selretro.stubs.ContentServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainPageActivityTest {
	private HttpServer server;
	private ActivityController<MainPageActivity> controller;

	@After
	public void stopServer(){
		if(server != null){
			server.stop(0);
		}
	}

	static void idle(long millis){
		// Moves the main looper's clock forward and runs every task due within millis; 0 runs only
		// what is already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	MainPageActivity launch(){
		controller = Robolectric.buildActivity(MainPageActivity.class).setup();
		return controller.get();
	}

	/** The page, with the subject downloaded from the stand-in server and the catalog loaded. */
	MainPageActivity launchWith(String tag) throws Exception {
		server = ContentServer.start();
		// Sets libLoaded before launch so the page starts as if the catalog had already loaded.
		Data.saveBoolean("libLoaded", true);
		download(tag);
		return launch();
	}

	static void download(String tag){
		if(tag != null){
			// With null, the intent handled is one started earlier, such as by a library tap or
			// Application.onCreate.
			DownloadIntentService.requestPremiumDownload(Application.instance, tag, false);
		}
		Intent intent = shadowOf(Application.instance).getNextStartedService();
		Robolectric.buildIntentService(DownloadIntentService.class, intent).create().handleIntent();
		idle(0);
	}

	static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
		Intent intent = null;
		// Polls up to 100 times with 50 ms sleeps, about five seconds, so that starts following
		// work on other threads are caught.
		for(int i = 0; intent == null && i < 100; i++){
			Thread.sleep(50);
			idle(0);
			intent = shadowOf(from).getNextStartedActivity();
		}
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return (T) Robolectric.buildActivity(type, intent).setup().get();
	}

	static View content(Window window, int child){
		View view = ((ViewGroup) window.findViewById(android.R.id.content)).getChildAt(0);
		// A negative child returns the content root itself, as for a WebView or the report
		// TextView.
		return child < 0 ? view : ((ViewGroup) view).getChildAt(child);
	}

	static View dialog(){
		return content(ShadowDialog.getLatestDialog().getWindow(), -1);
	}

	static String toast(){
		return ShadowToast.getTextOfLatestToast();
	}

	View view(int id){
		return controller.get().findViewById(id);
	}

	/** Clicks the page's button, then the picker's choice. */
	void pick(int id, int choice){
		view(id).performClick();
		((ListView) dialog()).performItemClick(null, choice, 0);
	}

	/** Picks the topic, and answers its questions on the study screen with these choices. */
	StudyActivity study(int topic, int... choices) throws Exception {
		pick(R.id.questions, topic);
		StudyActivity study = next(controller.get(), StudyActivity.class);
		for(int choice : choices){
			// Child 0 is the question text, so choice c is child c + 1.
			content(study.getWindow(), choice + 1).performClick();
		}
		return study;
	}

	String report(int choice) throws Exception {
		pick(R.id.analysis, choice);
		return ((TextView) content(next(controller.get(), ProgressReportActivity.class).getWindow(), -1)).getText().toString();
	}

	String status(){
		return ((TextView) view(R.id.statusLine)).getText().toString();
	}

	// Jobs 1 and 9
	@Test
	public void splashFadesOnceCatalogLoadedAndNothingLoadedAsksForASubject() throws Exception {
		Data.saveBoolean("libLoaded", true);
		launch();
		// The two idle steps bracket the fade: the splash is still shown at 4.9 s and gone by 6.1
		// s.
		idle(4900);
		assertEquals(VISIBLE, view(R.id.splashImage).getVisibility());
		idle(1200);
		assertEquals(GONE, view(R.id.splashImage).getVisibility());
		for(int id : new int[]{R.id.helpAbout, R.id.questions, R.id.analysis, R.id.upgrade}){
			ShadowToast.reset();
			view(id).performClick();
			assertEquals("Please select a subject from the Library", toast());
		}
	}

	// Jobs 1 and 2, with no server
	@Test
	public void splashStaysAndToastsWhileCatalogCannotLoad(){
		launch();
		idle(5000);
		// No server is started, so the catalog fetch fails: the loading toast shows at 5 s and the
		// failure toast by 15 s.
		assertEquals("Loading library catalog.  Please wait.", toast());
		idle(10000);
		assertEquals("Unable to load library.   Check network connection", toast());
		assertEquals(VISIBLE, view(R.id.splashImage).getVisibility());
		assertFalse(Data.readBoolean("libLoaded", false));
	}

	// Jobs 2, 3 and 4
	@Test
	public void firstLaunchLoadsCatalogOpensLibraryAndDownloadsPick() throws Exception {
		server = ContentServer.start();
		LibraryActivity library = next(launch(), LibraryActivity.class);
		assertEquals(GONE, view(R.id.splashImage).getVisibility());
		// Item 1 is the second catalog row in rowid order.
		assertEquals("Chemistry", library.getListAdapter().getItem(1).toString());
		library.getListView().performItemClick(null, 0, 0);
		assertTrue(library.isFinishing());
		// Runs the download queued by the tap on item 0.
		download(null);
		int max = Data.readInt("progressMax", 0);
		assertTrue(max > 0);
		// After a full read, the bytes counted equal the content length.
		assertEquals(max, Data.readInt("progressCurrent", 0));
		assertEquals(max, ((ProgressBar) view(R.id.mainProgressBar)).getProgress());
		assertEquals(0xFF2E7D32, ((BitmapDrawable) ((ImageView) view(R.id.mainImage)).getDrawable()).getBitmap().getPixel(0, 0));
		assertEquals(0xFF8BC34A, ((ColorDrawable) view(R.id.questions).getBackground().getCurrent()).getColor());
		// An item already downloaded is not fetched again.
		download("chem");
		server.stop(0);
		// chem was made current just before, so curLibItem can read "bio" here only through the
		// no-fetch branch, since the server is down.
		download("bio");
		assertEquals("bio", Data.readVar("curLibItem"));
	}

	/** The single-subject build: hasLibrary false. */
	public static class SingleSubjectApplication extends Application {
		@Override
		public Resources getResources(){
			Resources resources = super.getResources();
			return new Resources(resources.getAssets(), resources.getDisplayMetrics(), resources.getConfiguration()){
				@Override
				public boolean getBoolean(int id){
					// Reports false for hasLibrary only and delegates every other flag, so
					// Application.onCreate queues the required subject's download.
					return id != R.bool.hasLibrary && super.getBoolean(id);
				}
			};
		}
	}

	// Job 11
	@Test
	@Config(application = SingleSubjectApplication.class)
	public void singleSubjectBuildDownloadsItsSubjectAtStart() throws Exception {
		server = ContentServer.start();
		launch();
		idle(6100);
		assertEquals(GONE, view(R.id.library).getVisibility());
		assertEquals(VISIBLE, view(R.id.progressArea).getVisibility());
		// Runs the download that Application.onCreate queued.
		download(null);
		assertEquals(GONE, view(R.id.progressArea).getVisibility());
		assertEquals("bio", Data.readVar("curLibItem"));
	}

	// Job 5
	@Test
	public void helpShowsThePickedPageOrTheOnlyOne() throws Exception {
		launchWith("bio");
		pick(R.id.helpAbout, 1);
		assertTrue(shadowOf((WebView) dialog()).getLastLoadedUrl().endsWith("/bio/Glossary.html"));
		download("chem");
		view(R.id.helpAbout).performClick();
		// With chem current, the click alone loads chem's About page, with no picker.
		assertTrue(shadowOf((WebView) dialog()).getLastLoadedUrl().endsWith("/chem/About.html"));
	}

	// Job 6
	@Test
	public void pickedTopicIsStudiedAndAnswersRecorded() throws Exception {
		launchWith("bio");
		// Choice 0 is given for both questions of topic 0; the first answer is right and the
		// second wrong.
		assertTrue(study(0, 0, 0).isFinishing());
		assertTrue(ShadowToast.showedToast("Right!"));
		assertTrue(ShadowToast.showedToast("Wrong. The answer is: Membrane"));
		assertEquals("Score: 1 of 2 right", toast());
		try(Cursor c = Application.getStudyDB().query("SELECT question, topic, correct FROM answers")){
			c.moveToPosition(1);
			// Row 1 is the second answer: question 102, topic id 1, marked wrong.
			assertEquals("102 1 0", c.getInt(0) + " " + c.getInt(1) + " " + c.getInt(2));
		}
	}

	// Job 6, with combined topics
	@Test
	public void combinedPickerSavesCheckedTopicsAndRefusesNone() throws Exception {
		launchWith("bio");
		Window picker = Robolectric.buildActivity(BuyMoreTopicPickerActivity.class).setup().get().getWindow();
		// Child 2 is the Study button after the two topic checkboxes, and nothing is checked yet.
		content(picker, 2).performClick();
		assertEquals("Please select a topic", toast());
		content(picker, 1).performClick();
		content(picker, 2).performClick();
		// Only the second checkbox was ticked, and its topic id is 2.
		assertEquals("[2]", Data.readIntList("bioselectedTopics").toString());
	}

	// Jobs 7 and 8
	@Test
	public void reportsAndStatusLineCountTheAnswersUntilCleared() throws Exception {
		launchWith("bio");
		assertEquals("0 of 3 Questions Answered", status());
		study(0, 0, 0);
		controller.pause().resume();
		assertEquals("2 of 3 Questions Answered", status());
		assertEquals("Answers right: 1 of 2 (50%)\nQuestions available: 3", report(0));
		assertEquals("Cells: 1 of 2 (50%)\n", report(1));
		assertTrue(report(2).matches("\\d{4}-\\d\\d-\\d\\d [\\d:]{8}: 1 of 2 \\(50%\\)\n"));
		for(int button : new int[]{AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE}){
			// Analysis choice 3 brings up an AlertDialog; the negative button is tried first.
			pick(R.id.analysis, 3);
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
			idle(0);
			controller.pause().resume();
		}
		// Only the second, confirmed, cleared them.
		assertEquals("No test results recorded.", report(0));
		assertEquals("0 of 3 Questions Answered", status());
	}

	// Jobs 8 and 10
	@Test
	public void upgradeIsRefusedUntilTheStoreOwnsTheSku() throws Exception {
		MainPageActivity page = launchWith("bio");
		view(R.id.upgradeBackDoor).performClick();
		assertEquals("Hi", toast());
		assertTrue(Application.backdoorClicked);
		view(R.id.upgrade).performClick();
		// pro.bio is not yet owned, so Store.purchase fails and the message from complain is
		// toasted.
		assertEquals("The purchase of pro.bio was not made.", toast());
		assertEquals(VISIBLE, view(R.id.upgradeSpacer).getVisibility());
		Store.markOwned(page, "pro.bio");
		// With the SKU now owned, the broadcast leads the page to hide the upgrade controls and to
		// count paid questions as well, 5 instead of 3.
		page.sendBroadcast(new Intent("com.selretro.mghapexamprep.LIBRARY_LOADED"));
		idle(0);
		assertEquals(GONE, view(R.id.upgrade).getVisibility());
		assertEquals(GONE, view(R.id.upgradeSpacer).getVisibility());
		assertEquals("0 of 5 Questions Answered", status());
		// Answers one question of topic 1, then checks the question text left on the study screen.
		assertEquals("Adenine pairs with?", ((TextView) content(study(1, 1).getWindow(), 0)).getText());
	}
}
