// Stand-in for the 3011 channel SDK, a sign-in and billing service that cannot be had here. It
// answers the calls that XiAn3011Channel makes; the calls under "The player's part" are made by a
// test or the example in the player's place. It never takes a payment by itself.
package com.ixtalor.sdk.open;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Process;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixtalor.sdk.open.api.OnAntiAddictionCallbacks;
import com.ixtalor.sdk.open.api.OnAuthCallbacks;
import com.ixtalor.sdk.open.api.OnInitCallbacks;
import com.ixtalor.sdk.open.api.OnLogoutCallbacks;
import com.ixtalor.sdk.open.api.OnRealNameAuthCallbacks;
import com.ixtalor.sdk.open.api.OnRechargeCallbacks;
import com.ixtalor.sdk.open.api.OnSecondAccountSwitchCallbacks;
import com.ixtalor.sdk.open.api.OnUserPlayerCharactersCallbacks;
import com.ixtalor.sdk.open.data.AuthResult;
import com.ixtalor.sdk.open.data.Option;
import com.ixtalor.sdk.open.data.OrderBody;
import com.ixtalor.sdk.open.data.RealNameResult;
import com.ixtalor.sdk.open.data.RoleBody;

public class XTSDKApi {
    private static final String TAG = "XTSDK";
    private static final XTSDKApi INSTANCE = new XTSDKApi();

    private Activity activity;
    private boolean registered;
    private boolean afterSwitchAccountAutoLogin = true;
    private AuthResult account;
    private boolean nextPaymentPaid;
    private RoleBody lastRole;
    private OrderBody lastOrder;
    private View floatWindow;
    private OnSecondAccountSwitchCallbacks switchCallbacks;
    private OnLogoutCallbacks logoutCallbacks;
    private OnRealNameAuthCallbacks realNameAuthCallbacks;
    private OnAntiAddictionCallbacks antiAddictionCallbacks;

    public static XTSDKApi with() {
        return INSTANCE;
    }

    public void register(Activity activity, Option option, OnInitCallbacks callbacks) {
        this.activity = activity;
        registered = !option.getGameId().isEmpty() && !option.getAccessKey().isEmpty();
        if (registered) {
            callbacks.onInitSuccess();
        } else {
            callbacks.onInitFailure("初始化失败：GameId 或 AccessKey 为空");
        }
    }

    public void setAfterSwitchAccountAutoLogin(boolean autoLogin) {
        afterSwitchAccountAutoLogin = autoLogin;
    }

    public void setOnSecondAccountSwitchCallbacks(OnSecondAccountSwitchCallbacks callbacks) {
        switchCallbacks = callbacks;
    }

    public void setOnLogoutCallbacks(OnLogoutCallbacks callbacks) {
        logoutCallbacks = callbacks;
    }

    public void setOnRealNameAuthCallbacks(OnRealNameAuthCallbacks callbacks) {
        realNameAuthCallbacks = callbacks;
    }

    public void setOnAntiAddictionCallbacks(OnAntiAddictionCallbacks callbacks) {
        antiAddictionCallbacks = callbacks;
    }

    public void login(OnAuthCallbacks callbacks) {
        if (!registered) {
            callbacks.onAuthFailure("登录失败：SDK 未初始化");
        } else if (account == null) {
            callbacks.onAuthFailure("登录失败：用户未登录");
        } else {
            callbacks.onAuthSuccess(account);
        }
    }

    public void logout() {
        logoutEnd(1);
    }

    public void setUserPlayerCharacters(RoleBody body, OnUserPlayerCharactersCallbacks callbacks) {
        lastRole = body;
        if (body.getRoleId().isEmpty() || body.getServerId().isEmpty()) {
            callbacks.onFailure("角色上报失败：角色ID或区服ID为空");
        } else {
            callbacks.onSuccess();
        }
    }

    public void recharge(OrderBody body, OnRechargeCallbacks callback) {
        lastOrder = body;
        int code = nextPaymentPaid ? 1 : 2;
        nextPaymentPaid = false;
        callback.onRechargeEnd(code);
    }

    public void showExitGameAlertDialog() {
        new AlertDialog.Builder(activity)
                .setMessage("确定退出游戏吗？")
                .setPositiveButton("退出", (dialog, which) -> Process.killProcess(Process.myPid()))
                .setNegativeButton("取消", null)
                .show();
    }

    public void showFloatWindow(boolean show) {
        if (show && floatWindow == null) {
            TextView view = new TextView(activity);
            view.setText("3011");
            view.setTextColor(Color.WHITE);
            view.setBackgroundColor(Color.rgb(0x1E, 0x6F, 0xD9));
            view.setPadding(24, 24, 24, 24);
            activity.addContentView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL));
            floatWindow = view;
        } else if (!show && floatWindow != null) {
            ((ViewGroup) floatWindow.getParent()).removeView(floatWindow);
            floatWindow = null;
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult " + requestCode + " " + resultCode + " " + data);
    }

    // The player's part.

    public void signIn(String uid, String token) {
        account = new AuthResult(uid, token, 1);
    }

    /**
     * Code 2 is a finished switch to the given account.
     */
    public void switchAccount(String uid, String token, int code) {
        switchCallbacks.onSwitch(new AuthResult(uid, token, code));
    }

    public void passRealName(String uid, String realName, String idCard) {
        realNameAuthCallbacks.onRealNameAuth(new RealNameResult(uid, realName, idCard));
    }

    public void antiAddiction(int code) {
        antiAddictionCallbacks.onCallback(code);
    }

    public void logoutEnd(int code) {
        logoutCallbacks.onLogoutEnd(code);
    }

    /**
     * Only a test's own call makes the next payment paid.
     */
    public void setNextPaymentPaid() {
        nextPaymentPaid = true;
    }

    public RoleBody getLastRole() {
        return lastRole;
    }

    public OrderBody getLastOrder() {
        return lastOrder;
    }
}
