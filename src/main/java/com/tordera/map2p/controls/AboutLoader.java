/*
 * Fetches the about-screen data off the main thread and prepares it for display. loadInBackground
 * calls AboutApi and, if a response came back, wipes the cached about images when the server's
 * version differs from the one saved in preferences. It then gives each image a local file name.
 * The version check runs before naming, and onStartLoading forces a fresh load each time the
 * loader starts.
 */
package com.tordera.map2p.controls;

import android.content.Context;
import android.util.Log;

import androidx.loader.content.AsyncTaskLoader;

import com.tordera.map2p.api.AboutApi;
import com.tordera.map2p.tool.FileHelper;
import com.tordera.map2p.tool.PreferenceHelper;
import com.tordera.map2p.ws.client.AboutBean;
import com.tordera.map2p.ws.client.ImageBean;

import java.io.File;

public class AboutLoader extends AsyncTaskLoader<AboutBean> {

	public static final String TAG = AboutLoader.class.getSimpleName();
	
	public AboutLoader(Context context) {
		super(context);
	}
	
	@Override
	protected void onStartLoading() {
		super.onStartLoading();
		// Forcing the load means each start queries the server again, even if an earlier result
		// exists.
		forceLoad();
	}
	
	@Override
	public AboutBean loadInBackground() {
		AboutBean entity = AboutApi.getAboutImg();
		if (entity == null) {
			// A failed request yields null, so neither the cache check nor the file naming runs.
			return null;
		}
		
		checkAboutImageVersion(entity);
		setAboutImageFileName(entity);
		
		return entity;
	}
	
	// Clears cached about images when the server reports a new image version
	private void checkAboutImageVersion(AboutBean entity) {
		String version = entity.getAbout_images_version();
		String oldVersion = PreferenceHelper.getStringValue(getContext(),
				"aboutVerison", "");
		
		if (!version.equals(oldVersion)) {
			File aboutFolder = FileHelper.getAboutFolder(getContext());
			for (File file : aboutFolder.listFiles()) {
				Log.d(TAG, "About Image delete: " + file.getName());
				file.delete();
			}
			
			// The new version is saved only after deleting, so a later load with the same version
			// leaves the cached files alone.
			PreferenceHelper.saveStringValue(getContext(), "aboutVerison", version);
		}
	}
	
	private void setAboutImageFileName(AboutBean entity) {
		ImageBean[] imgs = entity.getAbout_images();
		for (int i = 0; i < imgs.length; i++) {
			ImageBean bean = imgs[i];
			// The array index prefix keeps names distinct when two images share img_name; for
			// example, index 2 with "a.png" becomes "2_a.png".
			bean.setFile_name(i + "_" + bean.getImg_name());
		}
	}
	
}
