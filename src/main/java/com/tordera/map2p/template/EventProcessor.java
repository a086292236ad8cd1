/*
 * Runs the two credential flows opened from EventManager: one leads to Buyit, the other to
 * Records. Each shows a dialog for a dealer code and a password, checks the input locally, and on
 * a bad value shows a message whose runnable reopens the same dialog. On valid input it saves the
 * code to preferences, shows a progress dialog and runs the login call on Map2pActivity's thread
 * pool. The worker posts a Message to a Handler held by the click listener, and that handler shows
 * either a failure dialog that leads back to the form or a confirm dialog whose runnable forwards
 * with the session data in a Bundle. The static dialog and progressDialog fields are shared by
 * both flows and always hold the latest ones shown.
 */
package com.tordera.map2p.template;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.tordera.map2p.Buyit;
import com.tordera.map2p.R;
import com.tordera.map2p.Records;
import com.tordera.map2p.api.MemberApi;
import com.tordera.map2p.model.EchoAuthBean;
import com.tordera.map2p.tool.DialogTool;
import com.tordera.map2p.tool.PreferenceHelper;
import com.tordera.map2p.tool.ScreenHelper;
import com.tordera.map2p.ws.client.AuthBean;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Defining each custom event processing task
 */
public abstract class EventProcessor extends EventManager {
    private static final String TAG = EventProcessor.class.getSimpleName();
    /**
     * Replaced on each submit; the worker dismisses whatever this field holds when it finishes.
     */
    private static ProgressDialog progressDialog = null;
    /**
     * Caps each input at 30 characters; the same array is set on every code and password field.
     */
    private static final InputFilter[] filters = new InputFilter[]{new InputFilter.LengthFilter(30)};
    /**
     * Message.what codes: this one means show a message and return to the form.
     */
    private static final int callback_event = 0;
    /**
     * Message.what code for a successful login, which leads to the confirm dialog.
     */
    private static final int success_event = 1;
    /**
     * Used with matches(), so the whole code must be ASCII letters and digits; "AB12" passes,
     * "AB-12" fails.
     */
    private static final String DIST_REG = "[0-9a-zA-Z]+";
    /**
     * Last credential dialog shown, kept so the IME GO action can close it.
     */
    private static AlertDialog dialog;
    private static DecimalFormat df = new DecimalFormat("###,###");

    /**
     * Input and checking the dealer code by dialog
     *
     * @param activity current activity
     */
    protected static void buildBuyItLoginDialog(Activity activity) {
        // Prefills the code saved on the last valid submit, or an empty field the first time.
        String distCode = PreferenceHelper.getStringValue(activity, "distCode", "");
        View _view = LayoutInflater.from(activity).inflate(R.layout.dist_auth_dialog, null);
        EditText distInput = _view.findViewById(R.id.distInput);
        distInput.setText(distCode);
        distInput.setFilters(filters);
        EditText pwdInput = _view.findViewById(R.id.pwdInput);
        pwdInput.setFilters(filters);
        // Built before the editor listener so the keyboard GO action and the OK button run the
        // same logic.
        DialogInterface.OnClickListener listener = buildBuyItLoginAuthEvent(activity, distInput, pwdInput, _view);
        // when type enter auto press ok & dismiss for dialog
        distInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // GO closes the dialog by hand and calls the OK logic with a null dialog and which
                // 0, neither of which that logic reads; returning false leaves the editor's
                // default handling in place.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    if (dialog != null) dialog.dismiss();
                    listener.onClick(null, 0);
                }
                return false;
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.app_name);
        builder.setView(_view);
        builder.setPositiveButton(R.string.OK_Button, listener);
        // Cancel has no listener, so it only closes the dialog.
        builder.setNeutralButton(R.string.CANCEL_Button, null);
        // Kept in the static field so the GO action can dismiss it.
        dialog = builder.show();
    }

    private static DialogInterface.OnClickListener buildBuyItLoginAuthEvent(
            Activity activity,
            EditText distInput,
            EditText pwdInput,
            View _view) {
        return new DialogInterface.OnClickListener() {
            // Written by the worker thread and read later by the handler and the success runnable.
            private String customers_id, product_id, customers_firstname, sid;
            private String distCode, password;
            // The no-argument Handler binds to the looper of the thread that builds this listener,
            // so the dialogs it shows run there rather than on the pool thread.
            private Handler callbackDialog = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        // With a first name known the text becomes a greeting plus any server
                        // message; without one it is the server message, or unknownException when
                        // there is none. The runnable reopens the login dialog.
                        case callback_event:
                            String message = (String) msg.obj;
                            if (customers_firstname != null) {
                                message = customers_firstname + activity.getString(R.string.hello_MSG);
                                if (msg.obj != null) { //有會員訊息
                                    message += "\n\n" + msg.obj;
                                }
                            } else {
                                if (msg.obj == null) {
                                    message = activity.getString(R.string.unknownException);
                                }
                            }
                            DialogTool.getDialogTool().showDialogRunListener(R.string.app_name, message, new Runnable() {
                                @Override
                                public void run() {
                                    buildBuyItLoginDialog(activity);
                                }
                            }, null);
                            break;
                        // The forward carries the customer id, the session id, the stored product
                        // id and a fixed quantity of "1".
                        case success_event:
                            Runnable runnable = new Runnable() {
                                @Override
                                public void run() {
                                    Bundle b = new Bundle();
                                    b.putString("customers_id", customers_id);
                                    b.putString("products_quantity", "1");
                                    b.putString("products_id", product_id);
                                    b.putString("sid", sid);
                                    intentForward(activity, Buyit.class, b);
                                }
                            };
                            // Greeting built from the first name, with the server message, if any,
                            // after a blank line.
                            String login_msg = customers_firstname + activity.getString(R.string.hello_MSG);
                            if (msg.obj != null) { //有會員訊息
                                login_msg += "\n\n" + msg.obj;
                            }
                            DialogTool.getDialogTool().showConfirmDialog(R.string.app_name, login_msg, runnable, R.string.BILL_Button, null, R.string.Exit_Setting_Button);
                            break;
                    }
                }
            };

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The keyboard is closed before input is read, so the result dialogs are not
                // covered.
                ScreenHelper.hideKeyboard(activity, _view);
                // The code is trimmed and uppercased before both validation and saving.
                distCode = distInput.getText().toString().trim().toUpperCase();
                password = pwdInput.getText().toString().trim();
                // On failure the check has already shown its own message, so nothing else happens
                // here.
                if (checkBuyItLoginInput(activity, distCode, password)) {
                    /* If successful authentication, to buyit activity, prompting the user */
                    PreferenceHelper.saveStringValue(activity, "distCode", distCode);
                    progressDialog = DialogTool.getDialogTool().createProgressDialog(R.string.load_Auth);
                    // The network call runs off the calling thread, and results return only
                    // through the handler.
                    Map2pActivity.getThreadpool().execute(new Runnable() {
                        // One message object per submit; it is filled in on whichever path the
                        // call takes.
                        private Message msg = new Message();

                        @Override
                        public void run() {
                            AuthBean authBean = null;
                            try {
                                authBean = MemberApi.loginAuth(distCode, password);
                                customers_id = authBean.getCustomers_id();
                                sid = authBean.getSid();
                                customers_firstname = authBean.getCustomers_firstname();
                                // The error field may be a list, in which case only its first
                                // element is used.
                                String act_error = getStringValueOfObject(authBean.getError());
                                String act_message = getAlertMessage(act_error, authBean.getMessage());
                                // The message object is set only when there is text to show, so
                                // the handler can test it for null.
                                if (!("").equals(act_message)) msg.obj = act_message;
                                // Success needs both an empty error and a non-empty customer id;
                                // anything else goes to the callback path.
                                if (("").equals(act_error) && customers_id != null && !("").equals(customers_id)) {
                                    msg.what = success_event;
                                    callbackDialog.sendMessage(msg);
                                } else {
                                    msg.what = callback_event;
                                    callbackDialog.sendMessage(msg);
                                }
                                // Read after the outcome has been sent; the success runnable reads
                                // this field only when the user confirms. An empty product id
                                // queues a second callback message after the first.
                                product_id = PreferenceHelper.getStringValue(activity, "product_id", "");
                                if (("").equals(product_id)) {
                                    // The first message is already queued, so this one is new.
                                    msg = new Message();
                                    msg.obj = activity.getString(R.string.canNotDownloadData);
                                    msg.what = callback_event;
                                    callbackDialog.sendMessage(msg);
                                }
                            } catch (NullPointerException e) {
                                msg.obj = activity.getString(R.string.canNotDownloadData);
                                msg.what = callback_event;
                                callbackDialog.sendMessage(msg);
                            } catch (Exception e) {
                                // Handle it without to terminal this application. (apk Crash)
                                Log.e(getClass().getSimpleName(), e.toString());
                                msg.obj = activity.getString(R.string.unknownException);
                                msg.what = callback_event;
                                callbackDialog.sendMessage(msg);
                            } finally {
                                // Runs on every path, so the progress dialog is always closed even
                                // when the call throws.
                                progressDialog.dismiss();
                            }
                        }

                        /* package */
                        private String getAlertMessage(String customers_error, String auth_message) {
                            StringBuilder sb = new StringBuilder();
                            if (!"".equals(customers_error)) {
                                sb.append(customers_error);
                            }
                            if (!("").equals(auth_message)) {
                                if (sb.length() > 0) sb.append("\n");
                                sb.append(auth_message);
                            }
                            return sb.toString();
                        }
                    });
                }
            }
        };
    }


    /**
     * A list yields its first element as text, or null when it is empty; any other value yields
     * its own toString.
     */
    private static String getStringValueOfObject(Object input) {
        if (input instanceof ArrayList) {
            ArrayList list = (ArrayList) input;
            return (list.size() > 0) ? list.get(0).toString() : null;
        } else {
            return input.toString();
        }
    }

    /**
     * Input and checking the customer code by dialog
     *
     * @param activity current activity
     */
    protected static void createDistPwdDialog(Activity activity) {
        // Same form as the buy flow, but leads to Records, and here the GO action is bound to the
        // password field.
        String distCode = PreferenceHelper.getStringValue(activity, "distCode", "");
        View _view = LayoutInflater.from(activity).inflate(R.layout.dist_auth_dialog, null);
        EditText distInput = _view.findViewById(R.id.distInput);
        distInput.setText(distCode);
        distInput.setFilters(filters);
        EditText pwdInput = _view.findViewById(R.id.pwdInput);
        pwdInput.setFilters(filters);
        DialogInterface.OnClickListener listener = createDistAuthEvent(activity, distInput, pwdInput, _view);
        // when type enter auto press ok & dismiss for dialog
        pwdInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    if (dialog != null) dialog.dismiss();
                    listener.onClick(null, 0);
                }
                return false;
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.app_name);
        builder.setView(_view);
        builder.setPositiveButton(R.string.OK_Button, listener);
        builder.setNeutralButton(R.string.CANCEL_Button, null);
        dialog = builder.show();
    }

    private static DialogInterface.OnClickListener createDistAuthEvent(
            Activity activity,
            EditText distInput,
            EditText pwdInput,
            View _view) {
        return new DialogInterface.OnClickListener() {
            // Session data filled by the worker and read by the success runnable.
            private String customers_cid, customers_firstname, sid;
            private String distCode, password;
            private Handler callbackDialog = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // Here msg.obj holds a string resource id rather than text, and the dialog has
                    // no title; confirming reopens the records dialog.
                    if (msg.what == callback_event) {
                        DialogTool.getDialogTool().showDialogRunListener(null,
                                msg.obj,
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        createDistPwdDialog(activity);
                                    }
                                }, null);
                    } else if (msg.what == success_event) {
                        // The Records screen receives the customer id and the session id.
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                Bundle b = new Bundle();
                                b.putString("customers_cid", customers_cid);
                                b.putString("sid", sid);
                                intentForward(activity, Records.class, b);
                            }
                        };
                        String login_msg = customers_firstname + activity.getString(R.string.hello_MSG);
                        if (msg.obj != null) {
                            login_msg += "\n\nPS:" + msg.obj;
                        }
                        DialogTool.getDialogTool().showConfirmDialog(R.string.app_name, login_msg, runnable, R.string.RECORD_Button, null, R.string.Exit_Setting_Button);
                    }
                }
            };

            @Override
            public void onClick(DialogInterface dialog, int which) {
                ScreenHelper.hideKeyboard(activity, _view);
                distCode = distInput.getText().toString().trim().toUpperCase();
                password = pwdInput.getText().toString().trim();

                // As in the buy flow, a failed check shows its own message and stops here.
                if (inputCheck(activity, distCode, password)) {
                    /*If successful authentication, are passed to Records activity and prompting the user*/
                    PreferenceHelper.saveStringValue(activity, "distCode", distCode);
                    progressDialog = DialogTool.getDialogTool().createProgressDialog(R.string.load_Auth);
                    Map2pActivity.getThreadpool().execute(new Runnable() {
                        private Message msg = new Message();

                        @Override
                        public void run() {

                            try {
                                EchoAuthBean authBean = MemberApi.loginForOrderList(distCode, password);
                                // Only the code "000" counts as success; the customer id and the
                                // first name come from the first elements of NA02 and NA03.
                                String resultCode = getStringValueOfStringArray(authBean.getCode());
                                if ("000".equals(resultCode)) {
                                    customers_cid = getStringValueOfStringArray(authBean.getNA02());
                                    sid = authBean.getSid();
                                    customers_firstname = getStringValueOfStringArray(authBean.getNA03());
                                    msg.what = success_event;
                                    callbackDialog.sendMessage(msg);
                                } else {
                                    // Unlike the buy flow, failures pass resource ids, which the
                                    // handler passes straight to the dialog tool.
                                    msg.obj = R.string.auth_fail_MSG;
                                    msg.what = callback_event;
                                    callbackDialog.sendMessage(msg);
                                }
                            } catch (NullPointerException e) {
                                msg.obj = R.string.canNotDownloadData;
                                msg.what = callback_event;
                                callbackDialog.sendMessage(msg);
                            } catch (Exception e) {
                                // Handle it without to terminal this application. (apk Crash)
                                Log.e(TAG, "" + e);
                                msg.obj = R.string.unknownException;
                                msg.what = callback_event;
                                callbackDialog.sendMessage(msg);
                            } finally {
                                // Runs on every path, so the progress dialog is closed whatever
                                // the result.
                                progressDialog.dismiss();
                            }

                        }
                    });

                }
            }
        };
    }


    /**
     * Returns the first element, or null for an empty array.
     */
    private static String getStringValueOfStringArray(String[] input) {
        return (input.length > 0) ? input[0] : null;
    }


    /**
     * Checks run in order and stop at the first failure; for example, an empty code and an empty
     * password report only the empty-code message.
     */
    private static boolean checkBuyItLoginInput(Activity activity, String distCode, String pwd) {
        if (("").equals(distCode)) { // does't input customers code
            return resetBuyItLoginDialog(activity, R.string.empty_input_MSG);
        }
        if (("").equals(pwd)) {
            return resetBuyItLoginDialog(activity, R.string.empty_pwd_MSG);
        }
        if (!(distCode.matches(DIST_REG))) {
            return resetBuyItLoginDialog(activity, R.string.bad_input_MSG);
        }
        return true;
    }


    /**
     * Same checks as the buy flow, but a failure reopens the records dialog instead.
     */
    private static boolean inputCheck(Activity activity, String distCode, String pwd) {
        if (("").equals(distCode)) { // does't input customers code
            return distPwdDialog(activity, R.string.empty_input_MSG);
        }
        if (("").equals(pwd)) {
            return distPwdDialog(activity, R.string.empty_pwd_MSG);
        }
        if (!(distCode.matches(DIST_REG))) {
            return distPwdDialog(activity, R.string.bad_input_MSG);
        }
        return true;
    }

    /**
     * Always returns false so the checks can return its result directly; the runnable reopens the
     * buy login form.
     */
    private static boolean resetBuyItLoginDialog(Activity activity, int msg) {
        DialogTool.getDialogTool().showDialogRunListener(R.string.app_name,
                msg,
                new Runnable() {
                    @Override
                    public void run() {
                        buildBuyItLoginDialog(activity);
                    }
                }, null);
        return false;
    }

    /**
     * Always returns false, like the buy-flow version, and its runnable reopens the records form.
     */
    private static boolean distPwdDialog(Activity activity, int msg) {
        DialogTool.getDialogTool().showDialogRunListener(R.string.app_name,
                msg,
                new Runnable() {
                    @Override
                    public void run() {
                        createDistPwdDialog(activity);
                    }
                }, null);
        return false;
    }
}
