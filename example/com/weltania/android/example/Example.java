package com.weltania.android.example;

import android.app.Activity;

import cn.api3011.LoginNotifyServer;
import com.ixtalor.sdk.open.XTSDKApi;
import com.sun.net.httpserver.HttpsServer;
import com.weltania.android.bean.WeltaNiaState;
import com.weltania.android.platform.XiAn3011Channel;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays the game's and the platform's part under Robolectric: attaches the 3011 channel to the
 * game Activity, takes it through init and login, and prints each outcome.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void initAndLogin() throws Exception {
        // onLogin's uid comes from this server's answer, so it starts before the login and stops
        // at the end.
        HttpsServer loginNotify = LoginNotifyServer.start();
        BlockingQueue<String> outcomes = new LinkedBlockingQueue<>();
        Map<String, String> params = Map.of("PromoteId", "1001", "PromoteAccount", "promoter",
                "GameId", "88", "GameName", "Example Game", "AccessKey", "example-key");

        XiAn3011Channel channel = new XiAn3011Channel();
        // attach must come first: it sets the listener that every reported outcome goes to.
        channel.attach(Robolectric.buildActivity(Activity.class).setup().get(), params,
                (outcome, values) -> outcomes.add(outcome + " " + Arrays.toString(values)));
        channel.onInit(new WeltaNiaState());
        System.out.println(outcomes.take());

        // The player signs in inside the SDK's own screen.
        XTSDKApi.with().signIn("10086", "token-10086");
        channel.onLogin(false);
        // Prints null if no outcome arrives within 10 seconds.
        System.out.println(outcomes.poll(10, TimeUnit.SECONDS));

        loginNotify.stop(0);
    }
}
