/*
 * Downloads the archive <tag>.zip from the server URL, unpacks it into <tag>/ under the files dir
 * and marks the tag downloaded in DbClient. IntentService runs requests one at a time on its
 * worker thread. Progress goes to the Data keys progressMax and progressCurrent, with a broadcast
 * per chunk. After a fetch, or when none is needed, curLibItem is set to the tag and a completion
 * broadcast is sent. An exception is only logged, which leaves curLibItem unchanged and sends no
 * completion broadcast.
 */
package com.selretro.mghapexamprep;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DownloadIntentService extends IntentService {
	public DownloadIntentService(){
		super("DownloadIntentService");
	}

	public static void requestPremiumDownload(Context context, String tag, boolean force){
		context.startService(new Intent(context, DownloadIntentService.class).putExtra("tag", tag).putExtra("force", force));
	}

	@Override
	protected void onHandleIntent(Intent intent){
		String tag = intent.getStringExtra("tag");
		try{
			// Without force, a subject already marked downloaded is not fetched again, but it
			// still becomes current below.
			if(intent.getBooleanExtra("force", false) || !DbClient.fetchLibraryItem(this, tag).isDownloaded()){
				// The server URL is concatenated directly with the tag, so it must end with its
				// path separator.
				URLConnection connection = new URL(Application.getServerUrl() + tag + ".zip").openConnection();
				// getContentLength returns -1 when the server sends no length.
				Data.saveInt("progressMax", connection.getContentLength());
				ByteArrayOutputStream zipped = new ByteArrayOutputStream();
				try(InputStream in = connection.getInputStream()){
					byte[] buffer = new byte[4096];
					for(int n; (n = in.read(buffer)) > 0; ){
						zipped.write(buffer, 0, n);
						Data.saveInt("progressCurrent", zipped.size());
						sendBroadcast(new Intent("com.selretro.mghapexamprep.DOWNLOAD_PROGRESS"));
					}
				}
				ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(zipped.toByteArray()));
				for(ZipEntry entry; (entry = zip.getNextEntry()) != null; ){
					File file = new File(getFilesDir(), tag + "/" + entry.getName());
					file.getParentFile().mkdirs();
					Files.copy(zip, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
				DbClient.setDownloaded(this, tag);
			}
			Data.saveVar("curLibItem", tag);
			sendBroadcast(new Intent("com.selretro.mghapexamprep.DOWNLOAD_COMPLETE"));
		}catch(Exception e){
			Log.e(Data.APP_ID, "Unable to download " + tag + ": " + e);
		}
	}
}
