/*
 * Base class for channels. The platform attaches a channel once, handing it the game Activity, the
 * params and a listener, and then calls the abstract steps. The subclass answers each step through
 * the protected outcome methods, which log the outcome and pass it to the listener. Lifecycle
 * listeners that a subclass adds are registered on the Activity at attach. They also receive the
 * result, permission and configuration calls that the game forwards through the dispatch methods.
 * The Activity is held in a static field that BRUtils reads for toasts, and one HTTP client is
 * shared by all channels.
 */
package com.weltania.android.platform;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import com.weltania.android.bean.WeltaNiaPay;
import com.weltania.android.bean.WeltaNiaRole;
import com.weltania.android.bean.WeltaNiaState;
import com.weltania.android.event.BRLifecycleListener;
import com.weltania.android.utils.BRLogger;
import com.weltania.android.utils.BRUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;

/**
 * What the platform drives: a channel is attached to the game, then called for each step. Every
 * outcome that a channel reports goes to the platform's listener.
 */
public abstract class WeltaNiaChannel {

    /**
     * The only constant; the channel test sees the 3011 channel pass it in onIdentify.
     */
    public enum PiStatus {
        unknown
    }

    /**
     * Gets each outcome by the name of the method that reported it, with that method's arguments.
     */
    public interface Listener {
        /**
         * values are the outcome method's own arguments in order; they are empty for
         * onInitSuccess, onLogoutSuccess, onUpRoleSuccess and onPaymentSuccess.
         */
        void onResult(String outcome, Object... values);
    }

    /**
     * The game's reply to onIdentify.
     */
    public interface IdentifyCallback {
        void onResult(boolean b);
    }

    /**
     * Created once when the class loads and shared by every instance through getOkHttp.
     */
    private static final OkHttpClient OK_HTTP = new OkHttpClient();

    /**
     * The game Activity that the platform handed over; the platform's utils show on it too.
     */
    public static Activity activity;

    /**
     * Only listeners added before attach are registered for Activity lifecycle callbacks;
     * listeners added later still receive the three dispatch calls below.
     */
    private final List<BRLifecycleListener> lifecycleListeners = new ArrayList<>();
    /**
     * Null until attach, so getParams before then throws a NullPointerException. The map is kept
     * by reference, so later changes to it are seen.
     */
    private Map<String, String> params;
    /**
     * Null until attach, so an outcome reported before then throws a NullPointerException in
     * report.
     */
    private Listener listener;
    /**
     * Package-private, so code in this package, such as the channel test, reads them directly.
     */
    String sdkCode;
    String sdkCodes;

    /**
     * The platform's one call that hands the channel the game Activity, the channel params and
     * the listener.
     */
    public void attach(Activity activity, Map<String, String> params, Listener listener) {
        // Static, so a second attach of any channel replaces the Activity that every channel and
        // BRUtils.shortToast use.
        WeltaNiaChannel.activity = activity;
        this.params = params;
        this.listener = listener;
        for (BRLifecycleListener lifecycleListener : lifecycleListeners) {
            activity.registerActivityLifecycleCallbacks(lifecycleListener);
        }
    }

    protected void addOnLifecycleListener(BRLifecycleListener lifecycleListener) {
        lifecycleListeners.add(lifecycleListener);
    }

    public void dispatchRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (BRLifecycleListener lifecycleListener : lifecycleListeners) {
            lifecycleListener.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        for (BRLifecycleListener lifecycleListener : lifecycleListeners) {
            lifecycleListener.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void dispatchConfiguration(Configuration newConfig) {
        for (BRLifecycleListener lifecycleListener : lifecycleListeners) {
            lifecycleListener.onConfiguration(newConfig);
        }
    }

    /**
     * A subclass may override this; the channel test expects XiAn3011Channel to keep br3011 and
     * br3011_sdk whatever is passed.
     */
    protected void setSdkCode(String code, String codes) {
        sdkCode = code;
        sdkCodes = codes;
    }

    public abstract void onProtocol();

    public abstract void onInit(WeltaNiaState state);

    public abstract void onLogin(boolean isQuickLogin);

    public abstract void onUpRole(WeltaNiaState state, WeltaNiaRole role);

    public abstract void onPayment(WeltaNiaState state, WeltaNiaPay pay);

    public abstract void onLogout(WeltaNiaState state);

    public abstract void onExit();

    public abstract void onFloating(boolean isShow);

    /**
     * Each outcome is named after its method, and that method's arguments become the listener's
     * values.
     */
    protected void onProtocolEnd(boolean agreed) {
        report("onProtocolEnd", agreed);
    }

    protected void onInitSuccess() {
        report("onInitSuccess");
    }

    protected void onInitFailure(String msg) {
        report("onInitFailure", msg);
    }

    protected void onLoginSuccess(String uid) {
        report("onLoginSuccess", uid);
    }

    protected void onLoginFailure(String msg) {
        report("onLoginFailure", msg);
    }

    protected void onSwitchSuccess(String uid) {
        report("onSwitchSuccess", uid);
    }

    protected void onLogoutSuccess() {
        report("onLogoutSuccess");
    }

    protected void onUpRoleSuccess() {
        report("onUpRoleSuccess");
    }

    protected void onUpRoleFailure(String msg) {
        report("onUpRoleFailure", msg);
    }

    protected void onPaymentSuccess() {
        report("onPaymentSuccess");
    }

    /**
     * The code is boxed as an Integer among the values; the channel test sees 2 for an unpaid
     * order.
     */
    protected void onPaymentFailure(int code) {
        report("onPaymentFailure", code);
    }

    /**
     * The callback goes to the listener as the last value, so the game replies through it.
     */
    protected void onIdentify(String uid, String realName, String idCard, String pi, PiStatus status,
                              IdentifyCallback callback) {
        report("onIdentify", uid, realName, idCard, pi, status, callback);
    }

    /**
     * Logs first, then calls the listener on the caller's thread. For example,
     * onLoginSuccess("301142") logs "onLoginSuccess [301142]" and then hands the listener that
     * outcome with one value.
     */
    private void report(String outcome, Object... values) {
        BRLogger.d("%s %s", outcome, Arrays.toString(values));
        listener.onResult(outcome, values);
    }

    /**
     * Logs tag and message, but the toast, shown on the attached Activity, holds only the message.
     */
    protected void showMessage(String tag, String msg) {
        BRLogger.d("%s: %s", tag, msg);
        BRUtils.shortToast(msg);
    }

    /**
     * Only a missing or null value gives the default; an empty value comes back empty, as when the
     * channel test sets GameId to "".
     */
    protected String getParams(String key, String defaultValue) {
        return fmtNull(params.get(key), defaultValue);
    }

    protected String fmtNull(String value) {
        return fmtNull(value, "");
    }

    protected String fmtNull(String value, String defaultValue) {
        return value != null ? value : defaultValue;
    }

    protected OkHttpClient getOkHttp() {
        return OK_HTTP;
    }
}
