/*
 * A fake file manager, a Messenger whose Handler runs on the main looper, is bound to the file
 * manager's component through Robolectric. Each FavoriteNotifyHelper request connects, sends a
 * message whose what is the request code, and gets a Bundle reply on msg.replyTo, which reaches
 * the helper's callback as a boolean. The favourites and senders fields keep state across the four
 * requests, so their order matters: add, query, cancel, query.
 */
package com.syrotro.favorite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A favourite added, asked about and removed through the phone's file manager, as the document
 * screens do it: one request a connection, the answer read under the key of its request.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FavoriteNotifyHelperTest {

    /**
     * The file manager's favourites: it answers each request by the request's code.
     */
    private final Set<String> favourites = new HashSet<>();
    /**
     * Holds the key_from value of each request; only the first one is checked.
     */
    private final List<String> senders = new ArrayList<>();

    @Test
    public void favouriteAddedAndRemoved() {
        Application app = ApplicationProvider.getApplicationContext();
        // Because the Handler runs on the main looper, it answers only while a test idles that
        // looper.
        Messenger fileManager = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                String path = msg.getData().getString("key_file_path");
                senders.add(msg.getData().getString("key_from"));
                Bundle answer = new Bundle();
                // Any code other than query and add is handled as a removal.
                if (msg.what == FavoriteNotifyHelper.COLLECT_STATUS_QUERY) {
                    answer.putBoolean("key_is_collected", favourites.contains(path));
                } else if (msg.what == FavoriteNotifyHelper.COLLECT_ADD) {
                    // HashSet.add answers false for a path already there, so a second add would
                    // report false.
                    answer.putBoolean("key_result", favourites.add(path));
                } else {
                    answer.putBoolean("key_result", favourites.remove(path));
                }
                // The reply keeps the request's what, so it answers the request it came from.
                Message reply = Message.obtain(null, msg.what);
                reply.setData(answer);
                try {
                    msg.replyTo.send(reply);
                } catch (RemoteException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        // Every bind to this component gets the fake's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.filemanager", "com.android.filemanager.collect.CollectService"),
                fileManager.getBinder());
        String path = "/sdcard/Documents/plan.docx";

        // The add puts the path in the set (true), so the query finds it (true), the cancel
        // removes it (true) and the last query finds nothing (false).
        assertTrue(request(app, path, FavoriteNotifyHelper.COLLECT_ADD));
        assertTrue(request(app, path, FavoriteNotifyHelper.COLLECT_STATUS_QUERY));
        assertTrue(request(app, path, FavoriteNotifyHelper.COLLECT_CANCEL));
        assertFalse(request(app, path, FavoriteNotifyHelper.COLLECT_STATUS_QUERY));
        assertEquals(app.getPackageName(), senders.get(0));
        // Each of the four requests is expected to have unbound its connection.
        assertTrue(shadowOf(app).getUnboundServiceConnections().size() >= 4);
    }

    private static boolean request(Application app, String path, int type) {
        Boolean[] answer = new Boolean[1];
        new FavoriteNotifyHelper(app, path, type, collected -> answer[0] = collected).connect();
        // Idling runs the bind, the request message and the reply, in that order.
        shadowOf(Looper.getMainLooper()).idle();
        // Unboxing throws NullPointerException if no answer arrived, so a lost reply fails the
        // test.
        return answer[0];
    }
}
