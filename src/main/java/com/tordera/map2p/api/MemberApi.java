/*
 * Builds login requests for the server API. Each method puts the mode and the email into one
 * parameter list and the password into a second list, then hands both to ApiTool's singleton,
 * which sends the request and maps the reply onto the given bean class.
 */
package com.tordera.map2p.api;

import androidx.core.util.Pair;

import com.tordera.map2p.model.EchoAuthBean;
import com.tordera.map2p.tool.ApiTool;
import com.tordera.map2p.ws.client.AuthBean;

import java.util.ArrayList;
import java.util.List;

public class MemberApi {

    private static String TAG = MemberApi.class.getSimpleName();

    public static final String LOGIN_AUTH = "login_auth";
    public static final String LOGIN_FOR_ORDER_LIST = "loginForOrderList";


    public static AuthBean loginAuth(String email, String password) {
        List<Pair<String, String>> paramList = new ArrayList<>();
        paramList.add(new Pair<>("mode", LOGIN_AUTH));
        paramList.add(new Pair<>("login_email", email));

        List<Pair<String, String>> postParamList = new ArrayList<>();
        // The password goes only into the second list, kept apart from the mode and email.
        postParamList.add(new Pair<>("login_pwd", password));

        return ApiTool.getInstance().sendHttpRequest(paramList, postParamList, AuthBean.class);
    }

    /**
     * Same request shape as loginAuth; only the mode value and the bean class the reply is parsed
     * into differ.
     */
    public static EchoAuthBean loginForOrderList(String email, String password) {
        List<Pair<String, String>> paramList = new ArrayList<>();
        paramList.add(new Pair<>("mode", LOGIN_FOR_ORDER_LIST));
        paramList.add(new Pair<>("login_email", email));

        List<Pair<String, String>> postParamList = new ArrayList<>();
        postParamList.add(new Pair<>("login_pwd", password));

        return ApiTool.getInstance().sendHttpRequest(paramList, postParamList, EchoAuthBean.class);
    }
}
