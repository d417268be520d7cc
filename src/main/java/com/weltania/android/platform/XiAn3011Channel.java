/*
 * Adapts the generic channel lifecycle (init, login, role upload, payment, logout, exit, floating
 * window) onto XTSDKApi and reports each outcome back through the superclass success and failure
 * hooks. onInit registers the SDK, then installs the account-switch, logout, real-name and
 * anti-addiction listeners. Both a normal login and a second-account switch pass the SDK's uid and
 * token through verifyUserInfo, which checks them over HTTP before reporting a user id. Activity
 * lifecycle hooks only log, except onActivityResult, which forwards the result to the SDK.
 */
package com.weltania.android.platform;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import com.weltania.android.bean.WeltaNiaPay;
import com.weltania.android.bean.WeltaNiaRole;
import com.weltania.android.bean.WeltaNiaState;
import com.weltania.android.event.BRLifecycleListener;
import com.weltania.android.utils.BRJson;
import com.weltania.android.utils.BRLogger;
import com.weltania.android.utils.BRUtils;
import com.ixtalor.sdk.open.XTSDKApi;
import com.ixtalor.sdk.open.api.OnAntiAddictionCallbacks;
import com.ixtalor.sdk.open.api.OnAuthCallbacks;
import com.ixtalor.sdk.open.api.OnInitCallbacks;
import com.ixtalor.sdk.open.api.OnUserPlayerCharactersCallbacks;
import com.ixtalor.sdk.open.data.AuthResult;
import com.ixtalor.sdk.open.data.Option;
import com.ixtalor.sdk.open.data.OrderBody;
import com.ixtalor.sdk.open.data.RoleBody;

import java.io.IOException;
import java.util.Arrays;

import org.json.JSONObject;

/**
 * Adapter that maps the WeltaNiaChannel lifecycle (init, login, role upload, payment, logout, exit)
 * onto XTSDKApi and reports each outcome back through the superclass callbacks.
 */
public class XiAn3011Channel extends WeltaNiaChannel implements BRLifecycleListener {

    /**
     * TAG is used as the log label and as the title of messages shown to the user; FLAG is derived
     * from it as "br3011".
     */
    final static String TAG = "3011";
    final static String FLAG = "br" + TAG;

    /**
     * Registers this object as its own lifecycle listener, so the activity hooks at the end of the
     * class receive events.
     */
    public XiAn3011Channel() {
        addOnLifecycleListener(this);
        BRLogger.d("WELTANIA.CHANNEL: %s", TAG);
    }

    /**
     * Ignores both arguments and always passes the fixed codes "br3011" and "br3011_sdk" to the
     * superclass.
     */
    @Override
    protected void setSdkCode(String code, String codes) {
        super.setSdkCode(FLAG, FLAG + "_sdk");
    }

    /**
     * No protocol step is needed for this channel, so it ends the protocol stage at once with a
     * positive result.
     */
    @Override
    public void onProtocol() {
        super.onProtocolEnd(true);
    }

    @Override
    public void onInit(WeltaNiaState state) {
        BRLogger.d("onInit...start...");

        // Each option falls back to an empty string when its parameter is absent, so the builder
        // never receives null.
        Option option = new Option.Builder()
                .setPromoteId(getParams("PromoteId", ""))
                .setPromoteAccount(getParams("PromoteAccount", ""))
                .setGameId(getParams("GameId", ""))
                .setGameName(getParams("GameName", ""))
                .setAccessKey(getParams("AccessKey", ""))
                .setDebug(true)
                .build();
        // Relies on the inherited activity field; init success and failure reach the superclass
        // only through these callbacks.
        XTSDKApi.with().register(activity, option, new OnInitCallbacks() {
            @Override
            public void onInitSuccess() {
                BRLogger.d("");

                // Turns off automatic login after an account switch, so a switch is reported only
                // through the second-account callback below.
                XTSDKApi.with().setAfterSwitchAccountAutoLogin(false);

                XiAn3011Channel.super.onInitSuccess();
            }

            @Override
            public void onInitFailure(String msg) {
                BRLogger.d("%s", msg);

                showMessage(TAG, msg);

                XiAn3011Channel.super.onInitFailure(msg);
            }
        });
        // The account-switch listeners are installed right after register returns, not inside
        // onInitSuccess.
        XTSDKApi.with().setOnSecondAccountSwitchCallbacks(result -> {
            BRLogger.d("%s", result);

            // Only code 2 is treated as a completed switch; its uid and token are verified like a
            // login but reported as a switch.
            if (result.getCode() == 2) {
                verifyUserInfo(result, true);
            }
        });
        XTSDKApi.with().setOnLogoutCallbacks(code -> {
            BRLogger.d("onLogoutEnd: %d", code);

            // Any code other than 1 is logged and dropped, so the superclass hears nothing about
            // that logout.
            if (code == 1) {
                super.onLogoutSuccess();
            }
        });
        XTSDKApi.with().setOnRealNameAuthCallbacks((result) -> {
            BRLogger.d("%s", result);

            // Passes the uid, real name and id number with an empty fourth value and an unknown
            // status; the boolean result is only logged.
            onIdentify(result.getUid(), result.getRealName(), result.getIdCard(), "", PiStatus.unknown, (b) -> {
                BRLogger.d("%s", String.valueOf(b));
            });
        });
        XTSDKApi.with().setOnAntiAddictionCallbacks(new OnAntiAddictionCallbacks() {
            @Override
            public void onCallback(int code) {
                BRLogger.d("%d", code);

                // Any non-zero code shows a toast and ends the app; 0 lets play continue.
                if (code != 0) {
                    BRUtils.shortToast("当前用户限制游戏，已退出");

                    BRUtils.exitApp();
                }
            }
        });

        BRLogger.d("onInit....end....");
    }

    @Override
    public void onLogin(boolean isQuickLogin) {
        BRLogger.d("onLogin...start...%s", String.valueOf(isQuickLogin));

        // A successful auth is not reported directly; verifyUserInfo reports login success or
        // failure once the HTTP check finishes.
        XTSDKApi.with().login(new OnAuthCallbacks() {
            @Override
            public void onAuthSuccess(AuthResult result) {
                BRLogger.d("onLoginEnd: %s", result.getUid());

                verifyUserInfo(result, false);
            }

            @Override
            public void onAuthFailure(String msg) {
                BRLogger.d("%s", msg);

                showMessage(TAG, msg);

                XiAn3011Channel.super.onLoginFailure(msg);
            }

            // Declining the privacy agreement is reported as a login failure with an empty
            // message.
            @Override
            public void onDeclinePrivacyAgreement() {
                XiAn3011Channel.super.onLoginFailure("");
            }
        });

        BRLogger.d("onLogin....end....");
    }

    @Override
    public void onUpRole(WeltaNiaState state, WeltaNiaRole role) {
        BRLogger.d("onUpRole...start...%s", BRJson.toJson(role));

        RoleBody body = new RoleBody();
        body.setServerId(fmtNull(role.getServerId()));
        body.setServerName(fmtNull(role.getServerName()));
        body.setRoleId(fmtNull(role.getRoleId()));
        body.setRoleName(fmtNull(role.getRoleName()));
        // Numeric fields fall back to "0", while text fields use the single-argument fmtNull.
        body.setRoleLevel(fmtNull(role.getRoleLevel(), "0"));
        body.setRoleVipLevel(fmtNull(role.getVipLevel(), "0"));
        body.setRoleGold(fmtNull(role.getBalance(), "0"));
        body.setRoleDiamond(fmtNull("0"));
        body.setRoleProfession(fmtNull(role.getReincarnation()));
        body.setReincarnationLevel(fmtNull("0"));
        body.setCombat(fmtNull(role.getRolePower(), "0"));
        // Diamond and reincarnation level are always sent as "0" and the extension as an empty
        // JSON object.
        body.setExtend("{}");

        XTSDKApi.with().setUserPlayerCharacters(body, new OnUserPlayerCharactersCallbacks() {
            @Override
            public void onSuccess() {
                BRLogger.d("onUpRoleEnd: ");

                XiAn3011Channel.super.onUpRoleSuccess();
            }

            @Override
            public void onFailure(String msg) {
                BRLogger.d("%s", msg);

                XiAn3011Channel.super.onUpRoleFailure(msg);
            }
        });

        BRLogger.d("onUpRole....end....");
    }

    @Override
    public void onPayment(WeltaNiaState state, WeltaNiaPay pay) {
        BRLogger.d("onPayment...start...%s", BRJson.toJson(pay));

        OrderBody body = new OrderBody();
        body.setProductName(fmtNull(pay.getProductName()));
        body.setProductDesc(fmtNull(pay.getProductDesc()));
        // The parsed price is divided by 100 with integer division, so "650" becomes 6 and "99"
        // becomes 0.
        body.setProductPrice(BRUtils.fmtInt(pay.getProductPrice()) / 100);
        // The order number is the only field here passed without fmtNull.
        body.setCpNumber(pay.getOrderNum());
        body.setGameServerId(fmtNull(pay.getServerId()));
        body.setGameServerName(fmtNull(pay.getServerName()));
        body.setRoleId(fmtNull(pay.getRoleId()));
        body.setRoleName(fmtNull(pay.getRoleName()));

        XTSDKApi.with().recharge(body, (code) -> {
            BRLogger.d("onPayEnd: %d", code);

            // Code 1 means paid; every other code, including cancellation, is handed to
            // onPaymentFailure as it is.
            if (code == 1) {
                XiAn3011Channel.super.onPaymentSuccess();
            } else {
                XiAn3011Channel.super.onPaymentFailure(code);
            }
        });

        BRLogger.d("onPayment....end....");
    }

    /**
     * Only asks the SDK to log out; the superclass learns of it through the logout listener set up
     * in onInit.
     */
    @Override
    public void onLogout(WeltaNiaState state) {
        BRLogger.d("onLogout...start...");

        XTSDKApi.with().logout();

        BRLogger.d("onLogout....end....");
    }

    /**
     * The SDK shows its own exit dialog.
     */
    @Override
    public void onExit() {
        BRLogger.d("onExit...start...");

        XTSDKApi.with().showExitGameAlertDialog();

        BRLogger.d("onExit....end....");
    }

    @Override
    public void onFloating(boolean isShow) {
        BRLogger.d("onFloating...start...%s", String.valueOf(isShow));

        XTSDKApi.with().showFloatWindow(isShow);
    }

    /**
     * isChangeAccount picks which superclass hook receives the verified user id: onSwitchSuccess
     * when true, onLoginSuccess when false.
     */
    private void verifyUserInfo(AuthResult result, final boolean isChangeAccount) {
        // The uid and token are inserted as they are, with no URL encoding, into a form-style
        // body.
        String params = String.format("user_id=%s&token=%s", result.getUid(), result.getToken());
        RequestBody body = RequestBody.create(MediaType.parse("application/xml; charset=utf-8"), params);
        Request request = new Request.Builder().post(body).url("https://api.3011.cn/cp/loginNotify").build();
        getOkHttp().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                BRLogger.w(e);

                // A network failure is reported as a login failure with an empty message, even
                // when verifying an account switch.
                XiAn3011Channel.super.onLoginFailure("");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject obj = new JSONObject(response.body().string());
                    BRLogger.d("%s", obj.toString());

                    // The reply must be JSON with status 1 and a user_id; for example {"status":0}
                    // throws here and is handled by the catch below.
                    int status = obj.getInt("status");
                    if (status != 1) throw new IllegalArgumentException(obj.toString());

                    String userId = obj.getString("user_id");
                    BRLogger.d("%s %s", userId, String.valueOf(isChangeAccount));

                    // The id reported comes from the server reply, not from the SDK's AuthResult.
                    if (isChangeAccount) {
                        XiAn3011Channel.super.onSwitchSuccess(userId);
                    } else {
                        XiAn3011Channel.super.onLoginSuccess(userId);
                    }
                } catch (Throwable e) {
                    // Catches malformed JSON, missing keys, a non-1 status and a missing body
                    // alike, and turns each into a login failure with an empty message.
                    BRLogger.w(e);

                    XiAn3011Channel.super.onLoginFailure("");
                }
            }
        });
    }

    /**
     * These activity hooks, like the ones below, only log and leave the SDK untouched.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        BRLogger.d("onActivityCreated...start...%s...%s", activity, savedInstanceState);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        BRLogger.d("onActivityStarted...start...%s", activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        BRLogger.d("onActivityResumed...start...%s", activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        BRLogger.d("onActivityPaused...start...%s", activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        BRLogger.d("onActivityStopped...start...%s", activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        BRLogger.d("onActivitySaveInstanceState...start...%s...%s", activity, outState);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        BRLogger.d("onActivityDestroyed...start...%s", activity);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        BRLogger.d("onRequestPermissionsResult...start...%d...%s...%s", requestCode, Arrays.toString(permissions), Arrays.toString(grantResults));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        BRLogger.d("onActivityResult...start...%d...%d...%s", requestCode, resultCode, data);

        // Forwards activity results to the SDK with the inherited activity, so results from
        // screens the SDK opened reach it.
        XTSDKApi.with().onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onConfiguration(Configuration newConfig) {
        BRLogger.d("onConfiguration...start...%s", newConfig);
    }
}
