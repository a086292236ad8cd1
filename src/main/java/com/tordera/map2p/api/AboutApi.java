/*
 * Asks the server for the about-screen image data. It builds a single mode parameter set to
 * ABOUT_IMG, sends it through the shared ApiTool instance and parses the reply into an AboutBean.
 */
package com.tordera.map2p.api;

import androidx.core.util.Pair;

import com.tordera.map2p.tool.ApiTool;
import com.tordera.map2p.ws.client.AboutBean;

import java.util.ArrayList;
import java.util.List;

public class AboutApi {
	
	private static String TAG = AboutApi.class.getSimpleName();
	public static final String ABOUT_IMG = "about_img";
	
	public static AboutBean getAboutImg() {
		List<Pair<String, String>> nameValuePairs = new ArrayList<Pair<String, String>>();
		nameValuePairs.add(new Pair<String, String>("mode", ABOUT_IMG));
		
		// The reply is parsed straight into AboutBean, so the caller gets the image version, the
		// error field and the image array from one call.
		return ApiTool.getInstance().sendHttpRequest(nameValuePairs, AboutBean.class);
	}
}
