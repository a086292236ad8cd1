/*
 * Asks the server for the mobile app's update state by sending only the "mode" parameter, and
 * returns ApiTool's reply as a map of string keys to string values.
 */
package com.tordera.map2p.api;

import androidx.core.util.Pair;

import com.tordera.map2p.tool.ApiTool;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VersionApi {

    private static String TAG = VersionApi.class.getSimpleName();

    public static final String GET_MOBILE_UPDATE_STATE = "get_mobile_update_state";

    public static Map<String, String> getMobileUpdateState() {
        List<Pair<String, String>> paramList = new ArrayList<>();
        paramList.add(new Pair<>("mode", GET_MOBILE_UPDATE_STATE));

        return ApiTool.getInstance().sendHttpRequest(paramList);
    }

}
