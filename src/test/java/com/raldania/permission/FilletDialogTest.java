/*
 * Robolectric tests for a FilletDialog built through its Builder on a plain activity. One test
 * checks the texts shown and that a set duration closes the dialog on the main looper's clock. The
 * other checks that a blank title hides its row, and that a button closes the dialog only when it
 * has no listener.
 */
package com.raldania.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testing.Host;

@RunWith(RobolectricTestRunner.class)
public class FilletDialogTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void showsTitleMessageAndDefaultWordsThenClosesAfterItsDuration() {
        FilletDialog dialog = new FilletDialog.Builder(activity, R.layout.fillet_dialog)
                .setTitle("提示").setMessage("请打开权限").setDuration(3000).create();
        dialog.show();
        // The title view's parent holds every text in order, and "否" and "是" come from the
        // builder's defaults since no buttons were set.
        assertEquals("提示|请打开权限|否|是|", Host.text((View) dialog.findViewById(R.id.top_tv).getParent()));
        // idleFor advances the main looper's fake clock, so 2000 ms of the 3000 ms duration leaves
        // the dialog showing and the next 1000 ms reaches its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertTrue(dialog.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void blankTitleHidesItsRowAndAButtonWithoutListenerCloses() {
        // An array lets the lambda change the value while the captured variable stays effectively
        // final.
        boolean[] clicked = new boolean[1];
        FilletDialog dialog = new FilletDialog.Builder(activity, R.layout.fillet_dialog)
                .setTitle(" ").setPositiveButton("好", 0, (d, which) -> clicked[0] = true).create();
        dialog.show();
        assertEquals(View.GONE, dialog.findViewById(R.id.top_tv).getVisibility());
        Host.click(dialog, "好");
        assertTrue(clicked[0]);
        // A button given a listener leaves closing to that listener, which here only records the
        // click.
        assertTrue(dialog.isShowing());
        Host.click(dialog, "否");
        assertFalse(dialog.isShowing());
    }
}
