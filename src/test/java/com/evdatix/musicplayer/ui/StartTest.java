/*
 * Robolectric tests of how MainActivity reacts to its permission answer: setUp puts one album on
 * the test device, answerPermission starts the activity and replies to the request it made, and
 * each test checks either the album list or the permission message that follows.
 */
package com.evdatix.musicplayer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evdatix.musicplayer.Device;
import com.evdatix.musicplayer.R;
import com.evdatix.musicplayer.ui.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        // Runs before each test and ahead of creating the activity, so every test starts with
        // exactly the one album added next.
        Device.setUp();
        Device.addAlbum("Harbour Lights", "The Lanterns", "Morning Tide");
    }

    /**
     * When granting, the permission is also granted on the shadow application before the callback,
     * so permission checks made afterwards agree with the reply.
     */
    private MainActivity answerPermission(int result) {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Null if the activity asked for nothing while starting, and the test then fails on the
        // next line that uses it.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result});
        Device.idle();
        return activity;
    }

    @Test
    public void grantingThePermissionShowsTheAlbums() {
        MainActivity activity = answerPermission(PackageManager.PERMISSION_GRANTED);
        // One row is expected, for the single album added in setUp.
        assertEquals(Arrays.asList("Harbour Lights"), Device.rows((RecyclerView) activity.findViewById(R.id.recycler_view_album_frag)));
        assertEquals(View.GONE, activity.findViewById(R.id.permission_message).getVisibility());
    }

    @Test
    public void refusingThePermissionSaysSo() {
        MainActivity activity = answerPermission(PackageManager.PERMISSION_DENIED);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.permission_message).getVisibility());
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container));
    }
}
