/*
 * Drives the home screen: a splash image that fades out after a delay, buttons for info pages,
 * quizzes, the library and analysis, and an optional in-app upgrade button. The selected subject's
 * tag is read from the stored variable "curLibItem" on each resume and on broadcasts, and
 * initMaterials turns it into the Materials, info choices and topic lists that the click handlers
 * and picker dialogs index into. A Handler drives the splash timeline. A broadcast receiver
 * registered in onResume and unregistered in onPause reacts to download completion, library
 * loading and download progress by refreshing the progress bar and the screen. Purchase state is
 * re-read from the local database whenever the purchase helper reports a change.
 */
package com.selretro.mghapexamprep;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selretro.utils.DialogResultListener;
import com.selretro.utils.IAPActivityHelperInterface;
import com.selretro.utils.ItemPickerDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MainPageActivity extends Activity implements View.OnClickListener {
	/**
	 * Message code the splash handler reacts to.
	 */
	private static final int STOPSPLASH = 0;
	/**
	 * Delay in milliseconds before the first STOPSPLASH message; stopSplash may post one more with
	 * a 10000 ms delay while the library catalog is still loading.
	 */
	private static final long SPLASHTIME = 5000;
	/**
	 * Serves both as a visible analysis choice and as the marker processAnalysisChoice compares
	 * against, so the label and the check always agree.
	 */
	private final static String CLEAR_TEST_RESULTS = "Clear Test Results";
	/**
	 * Ids passed to showDialog; onCreateDialog hands any other id to the purchase helper, so new
	 * ids must not clash with ones it uses.
	 */
	private final static int ANALYSIS_DIALOG = 1;
	private final static int MORE_INFO_DIALOG = 2;
	private final static int TOPIC_PICKER_DIALOG = 3;
	/**
	 * Shared by every instance and filled once by the static block; the index ItemPickerDialog
	 * reports is looked up here, so the order decides which action each row runs.
	 */
	private static ArrayList<String> analysisChoices = new ArrayList<String>();
	private IAPActivityHelperInterface iapHelper = null;
	
	/**
	 * Tag of the current library item; null or empty means no subject is loaded, and
	 * toastIfNothingLoaded then blocks most buttons.
	 */
	private String curLibItemTag = null;
	private Materials materials = null;
	/**
	 * moreOptions keeps the raw entries and infoChoices only their labels, built in the same order
	 * so a picked index names the same entry in both.
	 */
	ArrayList<String> moreOptions = null;
	ArrayList<String> infoChoices = null;
	/**
	 * Names in the order of materials.getCategories(), so processTopicChoice can map a picked
	 * index straight back to a category.
	 */
	ArrayList<String> topicChoices = null;
	/**
	 * Lets stopSplash wait once more for the library catalog; on any later pass it only shows an
	 * error toast.
	 */
	private boolean firstTime = true;
	
	static {
		analysisChoices.add("Statistics");
		analysisChoices.add("Strength by Category");
		analysisChoices.add("Quiz History");
		analysisChoices.add(CLEAR_TEST_RESULTS);
	}

	/** Called when the activity is first created. */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        // The backdoor is wired before the splash is set up because hideSplashScreen, which may
        // run at once, hides that view.
        installBackdoor();
        setupSplashScreen();
        initListeners();
        // iapHelper is only assigned inside initListeners, so it stays null unless upgrading from
        // the main page is enabled.
        if(iapHelper != null){
        	iapHelper.onCreate(this);
        }
    }
    
    @Override
    protected void onStart() {
    	if(iapHelper != null){
        	iapHelper.onStart(this);
        }
    	super.onStart();
    }
    
	private void initListeners() {
		findViewById(R.id.helpAbout).setOnClickListener(this);
		findViewById(R.id.questions).setOnClickListener(this);
		findViewById(R.id.analysis).setOnClickListener(this);
		if(Application.hasLibrary()){
			findViewById(R.id.library).setOnClickListener(this);
		}else{
			findViewById(R.id.library).setVisibility(View.GONE);
		}
		// The observer refreshes the upgrade button whenever purchases change and shows the
		// helper's messages as long toasts.
		if(Application.upgradeFromMainPage()){
			final Context context = this;
			iapHelper = Application.createIAPActivityHelper(this, new IAPObserverClass(){
				@Override
				public void onIapChange() {
					Log.d(Data.APP_ID,"MainPageActivity.onIapChange");
					refreshPurchasedUI();
				}
				public void complain(String message){
					Toast.makeText(context, message, Toast.LENGTH_LONG).show();
				}
			});
		    findViewById(R.id.upgrade).setOnClickListener(this);
		}else{
			// If the layout has no upgrade view, the exception from the null lookup is logged and
			// the screen carries on.
			try{
				findViewById(R.id.upgrade).setVisibility(View.GONE);
			}catch(Exception e){
				Log.d(Data.APP_ID, e.toString());
			}
		}
	}
	
	/**
	 * Returns true when no subject is selected, so callers skip their action; the toast only
	 * appears when a library exists, otherwise it returns true silently.
	 */
	private boolean toastIfNothingLoaded(){
		if(curLibItemTag == null || curLibItemTag.length() == 0){
			if(Application.hasLibrary()){
				Toast.makeText(this, "Please select a subject from the Library", Toast.LENGTH_LONG).show();
			}
			return true;
		}
		return false;
	}
	
	public void onClick(View clickedView) {
		int clickedId = clickedView.getId();
		if (clickedId == R.id.helpAbout) {
			if(!toastIfNothingLoaded()){
				// No info entries open About.html, one entry opens its page directly (for
				// "Syllabus,syllabus.html" that is syllabus.html), and two or more show the
				// picker.
				if(moreOptions == null || moreOptions.size() == 0){
					materials.showMaterialInfoPage(this, "About.html");					
				}else if(moreOptions.size() == 1){
					materials.showMaterialInfoPage(this, moreOptions.get(0).split(",")[1]);
				}else{
					showDialog(MORE_INFO_DIALOG);
				}
			}
		} else if (clickedId == R.id.questions) {
			if(!toastIfNothingLoaded()){
				// With combined topics allowed a separate picker activity takes over; otherwise a
				// single topic starts study at once without a dialog.
				if(Application.allowCombinedTopics()){
					startActivity(new Intent(this, BuyMoreTopicPickerActivity.class));
				}else if(topicChoices.size() == 1){
					processTopicChoice(0);
				}else{
					showDialog(TOPIC_PICKER_DIALOG);
				}
			}
		} else if (clickedId == R.id.library) {
			Intent i = new Intent(this, LibraryActivity.class);
			startActivity(i);
		} else if (clickedId == R.id.analysis) {
			if(!toastIfNothingLoaded()){
				showDialog(ANALYSIS_DIALOG);
			}
		} else if (Application.upgradeFromMainPage() && clickedId == R.id.upgrade){	
			//Wait to make sure curLibItem is available
			if(!toastIfNothingLoaded()){
				doUpgrade();
			}
		}
	}
	
	private void doUpgrade(){
		Log.d(Data.APP_ID,"MainPageActivity.doUpgrade");
		// The product id is the configured base followed by the current tag, the same string
		// refreshPurchasedUI checks for purchase.
		iapHelper.startPurchaseRequest(this, Application.getSkuBase() + curLibItemTag);
		
		Log.d(Data.APP_ID,"MainPageActivity.doUpgrade done");
	}

	/**
	 * Runs from the splash handler. If a library is needed but not loaded, the first call posts
	 * STOPSPLASH again after 10 seconds; a later call only warns, leaving the splash up until the
	 * library-loaded broadcast hides it. Otherwise the splash fades out.
	 */
	private void stopSplash() {
		boolean libraryLoaded = Data.readBoolean("libLoaded", false);
		if(Application.hasLibrary() && !libraryLoaded){
			if(firstTime){
				firstTime = false;
				Toast.makeText(this, "Loading library catalog.  Please wait.",Toast.LENGTH_LONG ).show();
				Message msg = new Message();
				msg.what = STOPSPLASH;
				splashHandler.sendMessageDelayed(msg, 10000);
			}else{
				Toast.makeText(this, "Unable to load library.   Check network connection",Toast.LENGTH_LONG ).show();
			}
		}else{
			runAnimations();
		}
	}

	private void runAnimations() {
		// Only animates while the splash is visible, so a STOPSPLASH arriving after the splash is
		// gone does nothing.
		if (findViewById(R.id.splashImage).getVisibility() == View.VISIBLE) {
			Log.d(Data.APP_ID, "runAnimations");
			Animation animation = AnimationUtils
					.loadAnimation(this, R.anim.fadeout);
			animation.reset();
			animation.setAnimationListener(new Animation.AnimationListener() {
				// The splash is removed only when the fade ends, so the image does not vanish
				// before the animation finishes.
				public void onAnimationEnd(Animation animation) {
					hideSplashScreen();
				}
				public void onAnimationRepeat(Animation animation) {
				}
				public void onAnimationStart(Animation animation) {
				}
			});
			runAnimation(findViewById(R.id.splashImage), animation);
		}
	}
	
	/**
	 * Resetting and clearing first stops any running animation on the view, so the new one starts
	 * from its first frame.
	 */
	public static void runAnimation(View view, Animation animation) {
		if(view != null){
			animation.reset();
			view.clearAnimation();
			view.startAnimation(animation);
		}else{
			Log.e("animations","runAnimation passed null view");
		}
	}
	
	/**
	 * A null view is logged with a stack dump instead of throwing, so callers can pass ids missing
	 * from the current layout.
	 */
	public static void show(View v, boolean show){
		if(v != null){
			v.setVisibility(show? View.VISIBLE : View.GONE);
		}else{
			Log.e((show? "show":"hide"),"show passed null view.");
			Thread.dumpStack();
		}
	}

	public void show(int id, boolean show){
		View v = findViewById(id);
		show(v, show);
	}
	
	private void hideBackdoor(){
		try{
			// Throwable is caught so layouts without this view still finish hiding the splash.
			findViewById(R.id.upgradeBackDoor).setVisibility(View.GONE);
		}catch(Throwable t){
			Log.d(Data.APP_ID, "hideBackDoor failed: " + t.getMessage());
		}
	}
	
	private void installBackdoor(){
		try{
			// A click only sets Application.backdoorClicked and shows a short toast; what that
			// flag changes is decided elsewhere.
			if(Application.hasBackdoor(this)){
				final View backdoorButton = findViewById(R.id.upgradeBackDoor);
				backdoorButton.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						Toast.makeText(backdoorButton.getContext(), "Hi", Toast.LENGTH_SHORT).show();
						Application.backdoorClicked = true;
					}
				});
			}
		}catch(Throwable t){
			t.printStackTrace();
		}
	}
	
	private void hideSplashScreen() {
		Log.d(Data.APP_ID, "----------------   hideSplashScreen ------------------");
		hideBackdoor();
			boolean showProgress = false;
			Log.d(Data.APP_ID,"hideSplashScreen() hasLib=" + Application.hasLibrary());
			// Without a library, the single item named by the requiredLibItemTag resource is used,
			// and the progress area stays up until it is downloaded.
			if(!Application.hasLibrary()){
				Log.d(Data.APP_ID,"hideSplashScreen - does not have library");
				//We need a progress area
				//If the updater thread hasn't downloaded the data yet, then
				//we better show the progress area
				String tag = this.getResources().getString(R.string.requiredLibItemTag);
				LibraryItem libItem = DbClient.fetchLibraryItem(this, tag);
				if(!libItem.isDownloaded()){
					Log.d(Data.APP_ID,"hideSplashScreen - show progress area");
					showProgress = true;
					updateProgressDisplay();
				}
			}
			// The splash image is hidden directly here, which also covers the path where no fade
			// animation ran.
			show(R.id.splashImage, false);
			showProgressArea(showProgress);
	}
	
	private void showProgressArea(boolean showProgress){
		try{
			Log.d(Data.APP_ID, " showProgress " + showProgress);
			show(R.id.progressArea, showProgress);
		}catch(Throwable t){
			t.printStackTrace();
		}
	}

	/**
	 * With the splash turned off, the screen goes straight to hideSplashScreen and skips the
	 * library-loaded wait in stopSplash.
	 */
	private void setupSplashScreen() {
		if (AppData.getShowSplash()) {
			Log.d(Data.APP_ID, "stop splash in " + SPLASHTIME + " milliseconds");
			Message msg = new Message();
			msg.what = STOPSPLASH;
			splashHandler.sendMessageDelayed(msg, SPLASHTIME);
		} else {
			hideSplashScreen();
		}
	}

	/**
	 * Created during construction on the main thread, so stopSplash and the views it touches run
	 * on the UI thread.
	 */
	private Handler splashHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			Log.d(Data.APP_ID, "handleMessage what=" + msg.what);
			switch (msg.what) {
			case STOPSPLASH:
				stopSplash();
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	protected void onResume() {
		// One receiver instance is reused across resumes and registered for all three actions, so
		// the single unregister in onPause removes all of them.
		if (dataUpdateReceiver == null)
			dataUpdateReceiver = new DataUpdateReceiver();
		IntentFilter intentFilter = new IntentFilter("com.selretro.mghapexamprep.DOWNLOAD_COMPLETE");
		registerReceiver(dataUpdateReceiver, intentFilter);
		IntentFilter libraryFilter = new IntentFilter("com.selretro.mghapexamprep.LIBRARY_LOADED");
		registerReceiver(dataUpdateReceiver, libraryFilter);
		IntentFilter progressFilter = new IntentFilter("com.selretro.mghapexamprep.DOWNLOAD_PROGRESS");
		registerReceiver(dataUpdateReceiver, progressFilter);

		// An unloaded library starts an async refresh whose library-loaded broadcast carries on
		// the flow; a loaded library with no subject chosen opens LibraryActivity unless it has
		// already been created.
		if(Application.hasLibrary()){
			boolean libraryLoaded = Data.readBoolean("libLoaded", false);
			if(!libraryLoaded){
				Log.d(Data.APP_ID,"MainPageActivitiy initiating refresh of library list");
				LibraryActivity.refreshLibraryItemsAsynchronously(getApplicationContext());
			}else{
				if(Data.readVar("curLibItem") == null && !LibraryActivity.hasBeenCreated()){
					Intent i = new Intent(this, LibraryActivity.class);
					startActivity(i);
				}
			}
		}
		
		// Materials are rebuilt before refreshUI because refreshUI reads them.
		initMaterials();
		refreshUI();
		super.onResume();
	}


	private void initMaterials() {
		// When no tag is stored, materials and the choice lists keep whatever they held before.
		curLibItemTag = Data.readVar("curLibItem");
		if(curLibItemTag != null){
			materials = Materials.getInstance(curLibItemTag);
			moreOptions = new ArrayList<String>();
			infoChoices = new ArrayList<String>();
			// For example "Syllabus,syllabus.html" adds the label "Syllabus" to infoChoices and
			// the full string to moreOptions, keeping both lists index-aligned.
			for(String s : materials.getMoreOptions()){
				String[] strings = s.split(",");
				// Only entries with at least two comma-separated parts are kept, so labels and pages line up.
				if(strings != null && strings.length >= 2){
					infoChoices.add(strings[0]);
					moreOptions.add(s);
				}
			}
			
			// Topic lists are rebuilt from scratch each time, so switching subjects never leaves
			// the previous subject's categories behind.
			topicChoices = new ArrayList<String>();
			for(Topic topic : materials.getCategories()){
				topicChoices.add(topic.getName());
			}
			Log.d(Data.APP_ID,"topicChoices contains " + topicChoices.size() + " topics");
			
			// Add the database helper
			Application.setStudyDB(new StudyDbAdapter(this.getApplicationContext(), Materials.getDbFilename(this,curLibItemTag)));
		}
	}

	@Override
    protected void onPause() {
		// Broadcasts sent while paused are missed; onResume re-reads stored state to make up for
		// them.
		if(dataUpdateReceiver != null)
			unregisterReceiver(dataUpdateReceiver);
		super.onPause();
	}
	
	
	private class DataUpdateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(Data.APP_ID, "DataUpdateReceiver received4 >>>" + intent + " action="
					+ intent.getAction());
			// On download completion the progress area is hidden and materials and buttons are
			// rebuilt from the freshly downloaded data.
			if(intent.getAction().equals("com.selretro.mghapexamprep.DOWNLOAD_COMPLETE")) {
				//Download is complete
				Log.d(Data.APP_ID, "received complete msg.   hiding progress area");
				showProgressArea(false);
				initMaterials();
				refreshUI();
			}else if(intent.getAction().equals("com.selretro.mghapexamprep.LIBRARY_LOADED")){
				Log.d(Data.APP_ID, "receive lib loaded msg");
				if(iapHelper != null){
					iapHelper.refreshInventory(context);
				}
				// Acts further only when no subject is stored: a library with exactly one item
				// picks it and requests its download if missing, while any other count sends the
				// user to the library to choose.
				curLibItemTag = Data.readVar("curLibItem");
				if(curLibItemTag == null){
					hideSplashScreen();
					List<LibraryItem> items = DbClient.fetchAllLibraryItems(context);
					if(items.size() == 1){
						String tag = items.get(0).getTag();
						LibraryItem item = DbClient.fetchLibraryItem(context, tag);
						if(!item.isDownloaded()){
							DownloadIntentService.requestPremiumDownload(context, tag,false);
							showProgressArea(true);
							updateProgressDisplay();
						}
					}else{
						Log.d(Data.APP_ID, "DataUpdateReceiver starting LibraryActivity");
						Intent i = new Intent(context, LibraryActivity.class);
						startActivity(i);
					}
				}
			}else if(intent.getAction().equals("com.selretro.mghapexamprep.DOWNLOAD_PROGRESS")){
				Log.d(Data.APP_ID, "received progress msg in MainPageActivity");
				updateProgressDisplay();
			}
			else{
				Log.d(Data.APP_ID, "unknown action type " + intent.getAction());
			}
		}

	}

	/**
	 * Reads the current and maximum values the download code stores; both default to 0, which
	 * leaves an empty bar. NoSuchFieldError covers builds whose resources lack the progress bar
	 * id.
	 */
	private void updateProgressDisplay() {
		try{
			ProgressBar pbar = findViewById(R.id.mainProgressBar);
			if(pbar != null){
				int max = Data.readInt("progressMax", 0);
				int current = Data.readInt("progressCurrent", 0);
				Log.d(Data.APP_ID, "MainPageActivity current/max = " + current + "/" + max);
				pbar.setMax(max);
				pbar.setProgress(current);
			}
			else
				Log.e(Data.APP_ID, "progressBar is null");
		}catch(NoSuchFieldError e){
			Log.d(Data.APP_ID, "mainProgressBar not defined.");
		}
	}

	private DataUpdateReceiver dataUpdateReceiver = null;
	
	private void refreshUI() {
		// Re-reads the stored tag rather than trusting curLibItemTag, so a selection stored
		// elsewhere takes effect on the next resume or broadcast.
		String tag = Data.readVar("curLibItem");
		Log.d(Data.APP_ID, "refreshUI - tag=" + tag);
		if(tag != null){
			showProgressArea(false);
			curLibItemTag = tag;
	        ImageView iv = findViewById(R.id.mainImage);
	        // Image, colors and purchase state are only refreshed once materials exist, which
	        // initMaterials guarantees for a non-null tag.
	        if(materials != null){
		        iv.setImageBitmap(materials.getTitleBitmap());
		        
				// When the resource flag is set, buttons take the subject's colors; helpAbout
				// keeps its own look when it is an image.
				if(getResources().getBoolean(R.bool.useMaterialColors)){
					Drawable bg1 = AndroidUtils.makeButtonBackground(materials.getColor1());
					Drawable bg2 = AndroidUtils.makeButtonBackground(materials.getColor1());
					findViewById(R.id.questions).setBackgroundDrawable(bg1);
					// Throwable is caught so layouts without an upgrade button still get the
					// remaining colors.
					try{
						findViewById(R.id.upgrade).setBackgroundDrawable(bg1);
					}catch(Throwable t){
						
					}
					findViewById(R.id.analysis).setBackgroundDrawable(bg2);
					findViewById(R.id.library).setBackgroundDrawable(bg2);
					final View helpAbout = findViewById(R.id.helpAbout);
					if(!(helpAbout instanceof ImageView)){
						helpAbout.setBackgroundDrawable(bg2);
					}
				}
				Log.d(Data.APP_ID, "MainPageActivity.refreshUI calling refreshPurchasedUI");
				refreshPurchasedUI();
	        }
		}
	}

	
	@Override
	protected Dialog onCreateDialog(int id) {
		Log.d(Data.APP_ID, "onCreateDialog for id=" + id);
		Dialog dialog = null;
		// Android creates each dialog once per id and caches it; onPrepareDialog resets the info
		// labels before each showing, and the choice handlers remove their dialog so the next
		// showing is rebuilt from current lists.
		switch (id) {
		case ANALYSIS_DIALOG:
			dialog = new ItemPickerDialog(this, null, analysisChoices,
					new DialogResultListener() {
						public void onDialogItemSelected(int choiceId) {
							processAnalysisChoice(choiceId);
						}
					});
			break;
		case MORE_INFO_DIALOG:
			dialog = new ItemPickerDialog(this, "Info", infoChoices,
					new DialogResultListener() {
						public void onDialogItemSelected(int choiceId) {
							processInfoChoice(choiceId);
						}
					});
			break;
		case TOPIC_PICKER_DIALOG:
			// With no topics, control falls through to default, so the purchase helper or the base
			// Activity, which returns null, handles the id.
			if(topicChoices != null && topicChoices.size() > 0){
				dialog = new ItemPickerDialog(this, "Categories", topicChoices,
						new DialogResultListener() {
							public void onDialogItemSelected(int choiceId) {
								processTopicChoice(choiceId);
							}
						});
				break;
			}
			// no categories: fall through to the default handling
		default:
			if(iapHelper != null){
				dialog = iapHelper.onCreateDialog(this, id);
			}else{
				dialog = super.onCreateDialog(id);
			}
			
		}
		return dialog;
	}
	
	@Override
	protected void onPrepareDialog(int id, 
			Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
			case MORE_INFO_DIALOG:
				ItemPickerDialog ipd = (ItemPickerDialog)dialog;
				ipd.setChoices(infoChoices);
		}
	}

	private void processAnalysisChoice(int choiceId) {
		// The picked index is looked up in analysisChoices; index 3 is Clear Test Results and
		// opens a confirmation, while any other label is passed to ProgressReportActivity.
		String choice = analysisChoices.get(choiceId);
		if (choice.equals(CLEAR_TEST_RESULTS)) {
			promptToConfirmClearingResults();
		} else {
			// Process the analyze choices
			ProgressReportActivity.start(this, choice);
		}
	}
	
	private void promptToConfirmClearingResults(){
		final Activity activity = this;
		new AlertDialog.Builder(this)
		.setTitle("Delete Statistics Data?")
		.setMessage("This will delete all test results and statistics data.  This cannot be undone.")
		.setPositiveButton("Okay",	 new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Records are deleted only from the positive button; an IOException is reported as
				// a toast and the dialog still closes.
				try {
					Data.deleteAllTestRecords();
				} catch (IOException e) {
					Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
				}
			}
		})
		.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// User cancelled the dialog
			}
		}).show();
	}

	private void processInfoChoice(int choiceId) {
		// Removing the cached dialog makes the next showing build a new one from the current
		// lists.
		this.removeDialog(MORE_INFO_DIALOG);
		String choice = moreOptions.get(choiceId);
		materials.showMaterialInfoPage(this,choice.split(",")[1]);
	}
	
	private void processTopicChoice(int choiceId) {
		this.removeDialog(TOPIC_PICKER_DIALOG);
		// The index maps straight into getCategories, relying on topicChoices being built in the
		// same order. A one-element list is saved under the tag plus "selectedTopics" (tag "abc"
		// gives "abcselectedTopics"), replacing any earlier selection, before study starts.
		int topicId = materials.getCategories().get(choiceId).getId();
		String saveToVar = (this.curLibItemTag + "selectedTopics");
		try {
			ArrayList<Integer> selectedTopics = new ArrayList<Integer>();
			selectedTopics.add(topicId);
			Data.saveIntList(saveToVar, selectedTopics);
		} catch (IOException e) {
			Toast.makeText(this, "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
		StudyActivity.startStudyActivity(this);
	}
	
	private void refreshPurchasedUI(){
		// Check if we need to show the upgrade button
		Log.d(Data.APP_ID, "refreshPurchaseUI-------------------------------------- curLibItemTag=" + curLibItemTag);
		// Does nothing without a subject or with main-page upgrade off; otherwise the upgrade
		// button and its spacer are hidden once this product is recorded as purchased.
		if(this.curLibItemTag != null && Application.upgradeFromMainPage()){
			Log.d(Data.APP_ID, " upgradeFromMainPage true");
			boolean purchased = DbClient.isPurchased(this, Application.getSkuBase() + curLibItemTag);
			Log.d(Data.APP_ID, "  isPurchased " + curLibItemTag + " is " + purchased);
			//Hide the upgrade button once purchased
			show(R.id.upgrade, !purchased);
			show(R.id.upgradeSpacer, !purchased);
			updateStatusLine();
		}
	}
	
	/**
	 * Shows text such as "12 of 300 Questions Answered", where both counts depend on whether the
	 * current subject is purchased; NoSuchFieldError covers layouts without the status line.
	 */
	private void updateStatusLine(){
		if(this.curLibItemTag != null){
			try{
				TextView statusLine = findViewById(R.id.statusLine);
				if(statusLine != null){
					boolean purchased = DbClient.isPurchased(this, Application.getSkuBase() + curLibItemTag);
					statusLine.setText("" + Data.getTotalQuestionsAnswered(this, purchased)
						+ " of " + Data.getTotalQuestionsAvailable(this, purchased)
						+ " Questions Answered");
				}
			}catch(NoSuchFieldError e){
				Log.d(Data.APP_ID, "No statusLine id defined in layouts");
			}
		}
		
	}

}
