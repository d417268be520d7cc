package com.weltania.android.utils;

import android.os.Process;
import android.widget.Toast;

import com.weltania.android.platform.WeltaNiaChannel;

public final class BRUtils {

    /**
     * 0 when the value is not a whole number.
     */
    public static int fmtInt(String value) {
        // Null and values outside int range also give 0, since parseInt throws
        // NumberFormatException for them.
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Shown over the game Activity that the platform handed to the channel.
     */
    public static void shortToast(String msg) {
        // Before attach the activity is null.
        Toast.makeText(WeltaNiaChannel.activity, msg, Toast.LENGTH_SHORT).show();
    }

    public static void exitApp() {
        Process.killProcess(Process.myPid());
    }
}
