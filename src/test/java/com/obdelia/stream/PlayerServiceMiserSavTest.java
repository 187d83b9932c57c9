package com.obdelia.stream;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;

import obdelia.com.mipa.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayerServiceMiserSavTest implements IStreamConstants {

    @Test
    public void playsTheStreamAndShowsItsIcecastTitle() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (Station station = new Station(app)) {
            ServiceController<PlayerServiceMiserSav> service = Robolectric.buildService(PlayerServiceMiserSav.class,
                    PlayerServiceTest.play(app, PlayerServiceMiserSav.class, app.getString(R.string.url_root_stream),
                            app.getString(R.string.url_root), TYPE_ICE_CAST));
            service.create().startCommand(0, 1);
            station.await(INTENT_UPDATE_SONG, "Artist - First Song");
            NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            assertNotNull(shadowOf(notifications).getNotification(NOTIFICATION_ID));
            station.await(INTENT_STOP, STATUS_STOP);
            List<String> actions = station.actions();
            assertTrue(actions.toString(), actions.indexOf(INTENT_BUFFERING) < actions.indexOf(INTENT_PLAY));
            assertTrue(actions.indexOf(INTENT_PLAY) < actions.indexOf(INTENT_STOP));
            service.destroy();
        }
    }
}
