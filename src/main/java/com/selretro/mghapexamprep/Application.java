/*
 * Holds the process-wide Application instance, which the settings and string helpers (all but
 * hasBackdoor) read resources from. It also keeps the shared study database adapter that
 * setStudyDB stores. When hasLibrary is false, onCreate queues a non-forced download of the
 * required subject.
 */
package com.selretro.mghapexamprep;

import android.app.Activity;
import android.content.Context;

import com.selretro.utils.IAPActivityHelperInterface;

public class Application extends android.app.Application {
	static Application instance;
	public static boolean backdoorClicked = false;
	private static StudyDbAdapter studyDB = null;

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before anything else, because setting, getSkuBase and getServerUrl all
		// dereference instance and would fail with a NullPointerException before this line runs.
		instance = this;
		// The updater of a single-subject build: its one subject is fetched at start.
		if(!hasLibrary()){
			DownloadIntentService.requestPremiumDownload(this, getString(R.string.requiredLibItemTag), false);
		}
	}

	/**
	 * Flags come from boolean resources, so a resource set or an overriding getResources can
	 * change them without touching this code.
	 */
	static boolean setting(int id){
		return instance.getResources().getBoolean(id);
	}

	public static boolean hasLibrary(){
		return setting(R.bool.hasLibrary);
	}

	public static boolean upgradeFromMainPage(){
		return setting(R.bool.upgradeFromMainPage);
	}

	public static boolean allowCombinedTopics(){
		return setting(R.bool.allowCombinedTopics);
	}

	public static boolean hasBackdoor(Context context){
		return context.getResources().getBoolean(R.bool.hasBackdoor);
	}

	public static String getSkuBase(){
		return instance.getString(R.string.skuBase);
	}

	public static String getServerUrl(){
		return instance.getString(R.string.serverUrl);
	}

	public static void setStudyDB(StudyDbAdapter db){
		studyDB = db;
	}

	/**
	 * Null until a caller passes an adapter to setStudyDB.
	 */
	public static StudyDbAdapter getStudyDB(){
		return studyDB;
	}

	public static IAPActivityHelperInterface createIAPActivityHelper(Activity activity, IAPObserverClass observer){
		return new IAPActivityHelper(observer);
	}
}
