/*
 * Drives the plug-in through a whole session on a Robolectric Activity against a local SdkBackend:
 * init, login, three role reports, a purchase, player info, logout and exit. Each callback prints
 * its code and JSON and records its call name in finished. await pumps the main looper until that
 * name shows up, so each asynchronous step ends before the next one starts. At the end the
 * backend's stored role reports are printed per route, and the backend is stopped.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import backend.SdkBackend;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import prj.chameleon.channelapi.IDispatcherCb;
import prj.chameleon.entity.PayParam;
import prj.chameleon.entity.UserUploadParam;
import prj.chameleon.jingdian.JingdianChannelAPI;

/**
 * Plays the channel framework's part: calls each entry point of the plug-in on a game Activity
 * and prints each callback's code and JSON. Run with `mvn -B test -Pexample`.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    /**
     * Names of the calls whose callback has run. Callbacks may arrive on worker threads, so every
     * access holds this list's lock.
     */
    private final List<String> finished = new ArrayList<>();

    @Test
    public void run() throws Exception {
        SdkBackend backend = SdkBackend.start();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        JingdianChannelAPI api = new JingdianChannelAPI();
        api.mChannelId = "jingdian";

        api.init(game, false, callback("init"));
        api.login(game, callback("login"), () -> System.out.println("account logout"));
        await("login");
        api.uploadUserData(game, new UserUploadParam(1, "role1", "Hero", 1, 1700000000L, "s1", "Server 1"));
        api.uploadUserData(game, new UserUploadParam(2, "role1", "Hero", 1, 1700000000L, "s1", "Server 1"));
        api.uploadUserData(game, new UserUploadParam(3, "role1", "Hero", 2, 1700000000L, "s1", "Server 1"));
        api.buy(game, new PayParam(600, "60 gems", "cp-order-1", "http://game.example/notify", "s1", "Hero"), callback("buy"));
        await("buy");
        api.getPlayerInfo(game, callback("getPlayerInfo"));
        api.logout(game, callback("logout"));
        api.exit(game, callback("exit"));
        await("exit");
        // uploadUserData takes no callback, so a fixed pause gives its requests time to reach the
        // backend before the report lists are read.
        Thread.sleep(500);
        for (String route : new String[] {"login", "create", "levelup"}) {
            System.out.println("backend received role report " + route + ": " + backend.reports(route));
        }
        backend.stop();
    }

    /**
     * Builds a callback that prints the result and marks the call as finished. The same name is
     * added again if the callback runs more than once.
     */
    private IDispatcherCb callback(String call) {
        return (code, json) -> {
            System.out.println(call + " -> " + code + " " + json);
            synchronized (finished) {
                finished.add(call);
            }
        };
    }

    /**
     * Polls up to 200 times, 50 ms apart, which is about 10 s. Each round runs the due main-looper
     * tasks, then checks whether the call's callback has run. If it never runs, the whole run
     * fails.
     */
    private void await(String call) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            // Robolectric's paused main looper runs the plug-in's main-thread posts only when it
            // is idled here.
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (finished) {
                if (finished.contains(call)) {
                    return;
                }
            }
            Thread.sleep(50);
        }
        throw new IllegalStateException(call + " gave no callback");
    }
}
