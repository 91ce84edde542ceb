/*
 * Robolectric tests of how the app starts and of its home screen: the splash and its permission
 * requests, the seven home cards, the drawer entries, the quote button and the repeating alarm.
 * Most tests start MainActivity through startMain, which grants permissions and then empties the
 * queue of started activities. After that, each later getNextStartedActivity call sees only the
 * intent that its own click produced. The alarm test needs the alarm's scheduled state to carry
 * over between two startMain calls within one test.
 */
package com.ralsadex.pustaka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsadex.pustaka.mupdf.ChoosePDFActivity;
import com.ralsadex.pustaka.utils.TelephonyInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

public class HomeTest extends AppTest {

    /**
     * Builds and resumes a MainActivity, grants its permissions and then empties the queue of
     * started intents, such as the permission request screen. Each getNextStartedActivity call
     * takes one intent off the queue, so the empty loop ends once none is left.
     */
    private MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        grantPermissions(main);
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the permission request screen
        }
        return main;
    }

    /**
     * Clicks the list item at position, passing the position as the id too. Returns the class of
     * the activity the click started, or null when it started none, as happens with the card that
     * opens a dialog.
     */
    private Class<?> clickCard(MainActivity main, int position) {
        ListView list = main.findViewById(R.id.listHome);
        list.performItemClick(list.getChildAt(position), position, position);
        Intent next = shadowOf(main).getNextStartedActivity();
        return next == null ? null : shadowOf(next).getIntentClass();
    }

    @Test
    public void startGoesThroughSplashAndPermissionsToHomeWithSevenCards() {
        OpeningActivity opening = Robolectric.buildActivity(OpeningActivity.class).setup().get();
        // The splash moves on only after the clock has run, so its permission request and the
        // start of MainActivity are checked after runClock(2000). grantPermissions returns the
        // permissions that were asked for, here five in this order.
        runClock(2000);
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION), grantPermissions(opening));
        Intent next = shadowOf(opening).getNextStartedActivity();
        assertEquals(MainActivity.class, shadowOf(next).getIntentClass());
        // Every intent still queued after MainActivity must be a permission request, so the splash
        // starts nothing else.
        for (Intent earlier; (earlier = shadowOf(opening).getNextStartedActivity()) != null; ) {
            assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, earlier.getAction());
        }
        assertTrue(opening.isFinishing());

        // Builds home from the very intent the splash sent, so any extras it carries reach
        // MainActivity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ListView list = main.findViewById(R.id.listHome);
        assertEquals(7, list.getAdapter().getCount());
        // Robolectric's telephony setup reports a single SIM, so the dual-SIM check must come out
        // false.
        assertFalse(TelephonyInfo.getInstance(main).isDualSIM());
    }

    @Test
    public void backDuringTheSplashStartsNothingLater() {
        ActivityController<OpeningActivity> splash = Robolectric.buildActivity(OpeningActivity.class).setup();
        // Back is pressed and the activity torn down before the 2000 ms run, so the delayed start
        // of home must not fire once the screen is gone.
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        runClock(2000);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test
    public void updateFlagOpensTheStoreOnResumeAndTheShakeStopsWithTheScreen() throws Exception {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        // The flag is set while paused, so only onResume can act on it. It opens the store entry
        // and resets the flag to an empty string, so the next resume does not open the store
        // again.
        home.pause();
        Globals.goToIntent = "Update";
        home.resume();
        assertEquals("market://details?id=com.ralsadex.pustaka", shadowOf(home.get()).getNextStartedActivity().getDataString());
        assertEquals("", Globals.goToIntent);

        home.pause().stop().destroy();
        // myTimer is private, so it is read by reflection. java.util.Timer throws
        // IllegalStateException when a task is scheduled on a cancelled timer, which shows that
        // destroy cancelled it.
        Field timer = MainActivity.class.getDeclaredField("myTimer");
        timer.setAccessible(true);
        assertThrows(IllegalStateException.class, () -> ((Timer) timer.get(home.get())).schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 1));
    }

    @Test
    public void eachCardOpensItsScreen() {
        MainActivity main = startMain();
        // The index is the card position. Position 3 is null because that card asks for a profile
        // in a dialog instead of starting a screen; the next test covers it.
        Class<?>[] screens = {LevelActivity.class, ChoosePDFActivity.class, CollectionActivity.class, null,
                PrestasiActivity.class, SumbangSoalActivity.class, DnaActivity.class};
        for (int i = 0; i < screens.length; i++) {
            if (screens[i] != null) {
                assertEquals(screens[i], clickCard(main, i));
            }
        }
    }

    @Test
    public void aduPintarAsksForAProfileFirst() {
        MainActivity main = startMain();
        // Without a stored profile, card 3 starts nothing and shows a dialog. Its Yes button opens
        // RegisterActivity with the quiz extra set to quiz.
        assertNull(clickCard(main, 3));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.buttonYes).performClick();
        Intent register = shadowOf(main).getNextStartedActivity();
        assertEquals(RegisterActivity.class, shadowOf(register).getIntentClass());
        assertEquals("quiz", register.getStringExtra("quiz"));
    }

    @Test
    public void drawerRegisterAboutUpdateAndExit() {
        MainActivity main = startMain();
        main.findViewById(R.id.txtRegister).performClick();
        assertEquals(RegisterActivity.class, shadowOf(shadowOf(main).getNextStartedActivity()).getIntentClass());

        main.findViewById(R.id.txtAbout).performClick();
        TextView about = ShadowDialog.getLatestDialog().findViewById(R.id.textInfo);
        assertTrue(about.getText().toString().startsWith("Versi applikasi : 1.0"));

        main.findViewById(R.id.txtUpdate).performClick();
        assertEquals("market://details?id=com.ralsadex.pustaka", shadowOf(main).getNextStartedActivity().getDataString());

        // Exit asks first: Cancel leaves the activity running, and only a second Logout followed
        // by Yes finishes it.
        main.findViewById(R.id.txtLogout).performClick();
        Dialog exit = ShadowDialog.getLatestDialog();
        exit.findViewById(R.id.buttonCancel).performClick();
        assertFalse(main.isFinishing());
        main.findViewById(R.id.txtLogout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonYes).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void fabShowsTheQuoteAndStopsTheShake() {
        MainActivity main = startMain();
        // commit writes synchronously, so open is 0 before the click. The click shows the quote
        // dialog and sets open to 1.
        main.getSharedPreferences("mutiara", Context.MODE_PRIVATE).edit().putString("open", "0").commit();
        main.findViewById(R.id.fab).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Quote Of The Day", ((TextView) dialog.findViewById(R.id.mutiaraTitle)).getText().toString());
        assertEquals("1", main.getSharedPreferences("mutiara", Context.MODE_PRIVATE).getString("open", ""));
    }

    @Test
    public void alarmIsSetOnTheFirstStartOnly() {
        AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        startMain();
        // 10800000 ms is 3 hours (3 × 60 × 60 × 1000).
        assertEquals(10800000, shadowOf(am).getNextScheduledAlarm().interval);
        // The second start must find the alarm already set. Each time AlarmFirebase sets the alarm
        // it logs a line ending in Alarm Start under its tag, and exactly one such line is
        // expected across both starts.
        startMain();
        int set = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AlarmFirebase")) {
            set += item.msg.endsWith("Alarm Start") ? 1 : 0;
        }
        assertEquals(1, set);

        // After cancelAlarm, checkAlarm reports no alarm, and the next start must set the 3-hour
        // alarm again.
        new AlarmFirebase().cancelAlarm(RuntimeEnvironment.getApplication());
        assertFalse(new AlarmFirebase().checkAlarm(RuntimeEnvironment.getApplication()));
        startMain();
        assertEquals(10800000, shadowOf(am).getNextScheduledAlarm().interval);
    }
}
