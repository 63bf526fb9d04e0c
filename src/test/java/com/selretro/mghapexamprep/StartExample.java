/*
 * Runs the app's main page under Robolectric with the local content server, opens the library
 * screen from it, then prints each screen's text and the toasts shown, and stops the server.
 */
package com.selretro.mghapexamprep;

import android.app.Activity;
import android.view.*;
import android.widget.TextView;

import com.selretro.stubs.ContentServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Starts the app as Android does, beside the stand-in content server, and prints what it shows. */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
	@Test
	public void start() throws Exception {
		// The server starts before the launch, so it is already listening when the activities run.
		HttpServer server = ContentServer.start();
		MainPageActivity page = new MainPageActivityTest().launch();
		Activity library = MainPageActivityTest.next(page, LibraryActivity.class);
		MainPageActivityTest.idle(6000);
		for(Activity shown : new Activity[]{page, library}){
			System.out.println(shown.getLocalClassName() + " shows:");
			print(shown.getWindow().getDecorView());
		}
		System.out.println("Toasts: " + ShadowToast.shownToastCount() + ", the last: " + ShadowToast.getTextOfLatestToast());
		server.stop(0);
	}

	static void print(View view){
		if(view instanceof TextView){
			System.out.println("  [" + ((TextView) view).getText() + "]");
		}
		// A view's own text is printed before its visibility is checked, so a hidden TextView
		// still prints. The children of a hidden group are skipped, and a view that is not a group
		// ends the recursion.
		for(int i = 0; view.getVisibility() == View.VISIBLE && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++){
			print(((ViewGroup) view).getChildAt(i));
		}
	}
}
