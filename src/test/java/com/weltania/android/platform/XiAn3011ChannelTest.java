/*
 * Drives XiAn3011Channel against the XTSDKApi stub and a local loginNotify HTTPS server, reading
 * outcomes from a queue that the listener fills. Each test first calls start, which attaches the
 * channel, sets up the Activity and requires init to succeed. The test then plays the player's
 * part through the SDK's own calls. It checks the next outcome, a toast, a log line, the
 * Activity's views or whether the process was killed. One server serves the whole class: it is
 * started before the first test and stopped after the last.
 */
package com.weltania.android.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Process;
import android.view.ViewGroup;

import cn.api3011.LoginNotifyServer;
import com.ixtalor.sdk.open.XTSDKApi;
import com.sun.net.httpserver.HttpsServer;
import com.weltania.android.bean.WeltaNiaPay;
import com.weltania.android.bean.WeltaNiaRole;
import com.weltania.android.bean.WeltaNiaState;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class XiAn3011ChannelTest {
    private static HttpsServer server;

    private final BlockingQueue<String> outcomes = new LinkedBlockingQueue<>();
    /**
     * A mutable copy that the channel keeps by reference, so the refusal test can empty GameId
     * after attach and the next onInit sees it.
     */
    private final Map<String, String> params = new HashMap<>(Map.of("PromoteId", "p1", "PromoteAccount", "acc",
            "GameId", "g1", "GameName", "Game", "AccessKey", "k1"));
    private final ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class);
    private final XiAn3011Channel channel = new XiAn3011Channel();
    /**
     * XTSDKApi.with() gives the same instance the channel calls, so the test acts as the player on
     * it.
     */
    private final XTSDKApi sdk = XTSDKApi.with();

    @BeforeClass
    public static void startServer() throws Exception {
        server = LoginNotifyServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    /**
     * The platform's part: attach the channel to the game Activity, then init it.
     */
    private void start() throws Exception {
        // Attach comes before setup, so lifecycle listeners registered at attach see the Activity
        // created and resumed; the lifecycle test looks for onActivityResumed in the log.
        channel.attach(controller.get(), params, (outcome, values) -> outcomes.add(outcome + Arrays.asList(values)));
        controller.setup();
        channel.onInit(new WeltaNiaState());
        assertEquals("onInitSuccess[]", next());
    }

    private String next() throws InterruptedException {
        // Gives null after ten seconds instead of hanging, which leaves room for outcomes that
        // wait on an HTTPS round trip.
        return outcomes.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void sdkCodesAreFixed() {
        // setSdkCode is protected, and the test shares the channel's package, so it can call it.
        channel.setSdkCode("other", "other_sdk");

        assertEquals("br3011", channel.sdkCode);
        assertEquals("br3011_sdk", channel.sdkCodes);
    }

    @Test
    public void protocolIsAccepted() throws Exception {
        start();
        channel.onProtocol();

        assertEquals("onProtocolEnd[true]", next());
    }

    @Test
    public void loginIsConfirmedByTheServer() throws Exception {
        start();
        sdk.signIn("42", "token42");
        channel.onLogin(false);

        // The server answers with 3011 put before the SDK's uid, so 42 becomes 301142.
        assertEquals("onLoginSuccess[301142]", next());
    }

    @Test
    public void switchIsConfirmedByTheServer() throws Exception {
        start();
        // Code 2 is a finished switch, which is confirmed with the server like a login: 43 becomes
        // 301143.
        sdk.switchAccount("43", "token43", 2);

        assertEquals("onSwitchSuccess[301143]", next());
    }

    @Test
    public void roleIsUploaded() throws Exception {
        start();
        WeltaNiaRole role = new WeltaNiaRole();
        role.serverId = "s1";
        role.roleId = "r1";
        channel.onUpRole(new WeltaNiaState(), role);

        assertEquals("onUpRoleSuccess[]", next());
        // The role level was left null and reaches the SDK as "0".
        assertEquals("0", sdk.getLastRole().getRoleLevel());

        role.roleId = null;
        channel.onUpRole(new WeltaNiaState(), role);
        // A null roleId reaches the SDK as empty, and the SDK refuses it.
        assertTrue(next().startsWith("onUpRoleFailure["));
    }

    @Test
    public void paidOrderSucceeds() throws Exception {
        start();
        WeltaNiaPay pay = new WeltaNiaPay();
        pay.productPrice = "650";
        // Without this call the stub answers code 2.
        sdk.setNextPaymentPaid();
        channel.onPayment(new WeltaNiaState(), pay);

        assertEquals("onPaymentSuccess[]", next());
        assertEquals(6, sdk.getLastOrder().getProductPrice());
    }

    @Test
    public void logoutIsReported() throws Exception {
        start();
        channel.onLogout(new WeltaNiaState());

        assertEquals("onLogoutSuccess[]", next());
    }

    @Test
    public void exitDialogEndsTheApp() throws Exception {
        start();
        channel.onExit();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void floatingWindowIsShownAndHidden() throws Exception {
        start();
        // The float window is added to the content view, so its child count shows whether the
        // window is there.
        ViewGroup content = controller.get().findViewById(android.R.id.content);
        channel.onFloating(true);
        assertEquals(1, content.getChildCount());

        channel.onFloating(false);
        assertEquals(0, content.getChildCount());
    }

    @Test
    public void realNameIsHandedOn() throws Exception {
        start();
        sdk.passRealName("42", "张三", "110101199001011234");

        // The pi argument is empty and the status is unknown; the callback's text varies, so only
        // the prefix is compared.
        assertTrue(next().startsWith("onIdentify[42, 张三, 110101199001011234, , unknown, "));
    }

    @Test
    public void antiAddictionEndsTheApp() throws Exception {
        start();
        // Code 1 toasts the message and kills the process.
        sdk.antiAddiction(1);

        assertEquals("当前用户限制游戏，已退出", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void lifecycleReachesTheChannelAndActivityResultTheSdk() throws Exception {
        start();
        // The SDK logs the forwarded result under XTSDK, with a null Intent printed as null.
        channel.dispatchActivityResult(7, Activity.RESULT_OK, null);

        assertTrue(ShadowLog.getLogsForTag("WeltaNia").stream().anyMatch(log -> log.msg.startsWith("onActivityResumed")));
        assertTrue(ShadowLog.getLogsForTag("XTSDK").stream().anyMatch(log -> log.msg.equals("onActivityResult 7 -1 null")));
    }

    @Test
    public void refusalsAreReportedAsFailures() throws Exception {
        start();
        sdk.signIn("42", "");
        channel.onLogin(false);
        // An empty token is refused with an empty message, which prints as [].
        assertEquals("onLoginFailure[]", next());

        channel.onPayment(new WeltaNiaState(), new WeltaNiaPay());
        // An unpaid order gives code 2.
        assertEquals("onPaymentFailure[2]", next());

        params.put("GameId", "");
        channel.onInit(new WeltaNiaState());
        assertEquals("onInitFailure[初始化失败：GameId 或 AccessKey 为空]", next());
        assertEquals("初始化失败：GameId 或 AccessKey 为空", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void otherCodesReportNothing() throws Exception {
        start();
        sdk.switchAccount("43", "token43", 1);
        sdk.logoutEnd(0);
        sdk.antiAddiction(0);

        // Switch code 1, logout code 0 and anti-addiction code 0 must report nothing and kill
        // nothing; the test waits two seconds for any late outcome.
        assertNull(outcomes.poll(2, TimeUnit.SECONDS));
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
    }
}
