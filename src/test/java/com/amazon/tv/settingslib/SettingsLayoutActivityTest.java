/*
 * Builds screens from Layout builders inside SettingsLayoutActivity subclasses and drives them
 * with key events and back presses. It reads the header text, row titles and focused row straight
 * from the views. TestScreen records every click callback in calls and holds the state its getters
 * read, wifiOn and soundMode, so its click handlers change what the getters return. Tests cover
 * d-pad navigation and callbacks, and the dialog a guarded switch raises when the multi-modal
 * feature is on. They also cover entry by intent action or scrollTo extra, the My Account screen
 * through ScreenHost, and wrapping of the details text.
 */
package com.amazon.tv.settingslib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.tv.applications.ScreenHost;
import com.amazon.tv.settings.v2.tv.my_account.MyAccountActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** A small screen built with the Layout builders, driven with the remote's keys. */
@RunWith(RobolectricTestRunner.class)
public class SettingsLayoutActivityTest {

    /** Screen: a switch, an action and a header holding a selection group. */
    public static class TestScreen extends SettingsLayoutActivity {
        /**
         * One entry per callback, in order, e.g. "switch 7", "action 42", "header 5", "select 10"
         * in the navigation test.
         */
        final List<String> calls = new ArrayList<>();
        /**
         * Starts false; wifiGetter reads it and onSwitchClicked flips it.
         */
        boolean wifiOn;
        /**
         * 11 is the Surround item's id, so Surround starts as the selected sound mode.
         */
        int soundMode = 11;

        /**
         * Returns the current wifiOn each time it is asked, so the switch row can show a state
         * changed after createLayout ran.
         */
        final Layout.BooleanGetter wifiGetter = new Layout.BooleanGetter() {
            @Override
            public boolean get() {
                return wifiOn;
            }
        };

        /**
         * Builds a new group on every call: group 2 with items 10 and 11, then select(soundMode)
         * marks the current choice, so after Stereo is chosen a rebuild would mark 10.
         */
        final Layout.LayoutGetter soundModes = new Layout.LayoutGetter() {
            @Override
            public Layout get() {
                Layout.SelectionGroup.Builder group = new Layout.SelectionGroup.Builder(2);
                group.add(10, "Stereo", "Two speakers", "stereo_key");
                group.add(11, "Surround", null, "surround_key");
                group.select(soundMode);
                return new Layout().add(group.build());
            }
        };

        @Override
        public Layout createLayout() {
            Resources res = getResources();
            // Root header node with id -1; its intent action test.action.ROOT lets a ROOT intent
            // open it.
            Layout.Header.Builder root = new Layout.Header.Builder(-1, res, "test_key");
            root.title("Test Settings");
            // The casts are needed because the builder methods return a more general builder type;
            // mHeader is the node the builder filled in.
            Layout.Header header = ((Layout.Header.Builder) root.intentAction("test.action.ROOT")).mHeader;

            // Node id 7 is what onSwitchClicked reports as "switch 7"; R.string.turn_on appears on
            // the row as "Turn On".
            Layout.Switch.Builder wifi = new Layout.Switch.Builder(7, res, "wifi_key");
            wifi.title(R.string.turn_on);
            // The details text is what the wrapping test checks; switchState ties the row's toggle
            // to wifiGetter.
            header.add(((Layout.Switch.Builder) wifi.detailsPane("Wi-Fi details: the network this device joins and how strong its signal is")).switchState(wifiGetter).mSwitch);

            // 42 becomes mActionId, reported as "action 42"; the row's action test.action.RESET
            // lets a RESET intent focus it.
            Layout.Action.Builder reset = new Layout.Action.Builder(res, -1, 42, "reset_key");
            reset.title("Reset");
            header.add(((Layout.Action.Builder) reset.description("Restores defaults")
                    .intentAction("test.action.RESET")).mAction);

            // Header id 5, titled with R.string.cancel ("Cancel"), is the third row and opens the
            // selection group.
            Layout.Header.Builder sound = new Layout.Header.Builder(5, res, "sound_key");
            sound.title(R.string.cancel);
            Layout.Header soundHeader = ((Layout.Header.Builder) sound.intentAction("test.action.SOUND")).mHeader;
            // Adds the getter itself, so the group's contents come from soundModes rather than
            // being fixed here.
            soundHeader.add(soundModes);
            header.add(soundHeader);
            return new Layout().add(header);
        }

        @Override
        public void onSwitchClicked(Layout.Switch sw) {
            calls.add("switch " + sw.mNodeId);
            // Flips wifiOn before calling super, so the getter already returns the new state when
            // the row is redrawn and the toggle reads as checked.
            wifiOn = !wifiOn;
            super.onSwitchClicked(sw);
        }

        @Override
        public void onActionClicked(Layout.Action action) {
            super.onActionClicked(action);
            calls.add("action " + action.mActionId);
        }

        @Override
        public void onHeaderClicked(Layout.Header header) {
            super.onHeaderClicked(header);
            calls.add("header " + header.mNodeId);
        }

        @Override
        public void onSelectionItemClicked(Layout.SelectionGroup group, int itemId) {
            super.onSelectionItemClicked(group, itemId);
            calls.add("select " + itemId);
            // Stores the chosen id, so soundModes selects that item on its next build.
            soundMode = itemId;
        }
    }

    /** Screen: one switch that asks before it is turned off. */
    public static class GuardedScreen extends TestScreen {
        @Override
        public Layout createLayout() {
            // Starting on means a click turns the switch off, which is the transition guarded by
            // the alert.
            wifiOn = true;
            Layout.Header.Builder root = new Layout.Header.Builder(-1, getResources(), "guarded_key");
            root.title("Guarded");
            Layout.Switch.Builder wifi = new Layout.Switch.Builder(8, getResources(), "wifi_key");
            wifi.title("Wi-Fi").switchState(wifiGetter).showAlertOnStateOFF("Turning Wi-Fi off disconnects", true);
            // A root header with one switch, node 8, which is focused on start.
            return new Layout().add(root.mHeader.add(wifi.mSwitch));
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sends both key down and key up, as a real remote press would, then idles so work posted by
     * the click runs.
     */
    private static void press(TestScreen activity, int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        idle();
    }

    /**
     * Finds the focused view in the window and reads its action_title; the assert gives a clear
     * failure if nothing has focus.
     */
    private static String focusedTitle(TestScreen activity) {
        View focused = activity.getWindow().getDecorView().findFocus();
        assertNotNull("a row has focus", focused);
        return ((TextView) focused.findViewById(R.id.action_title)).getText().toString();
    }

    private static String headerTitle(TestScreen activity) {
        return ((TextView) activity.findViewById(R.id.sl_header_layout_text)).getText().toString();
    }

    /**
     * Reads only the list view's current children, so it gives the rows that are laid out, not
     * every adapter item.
     */
    private static List<String> rowTitles(TestScreen activity) {
        List<String> titles = new ArrayList<>();
        android.view.ViewGroup list = activity.mSettingsLayoutFragment.mListView;
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.action_title)).getText().toString());
        }
        return titles;
    }

    private static TestScreen start(String action) {
        return start(TestScreen.class, action);
    }

    /**
     * setup() plus an idle, so focus and posted layout work are done before the test looks.
     */
    private static <T extends TestScreen> T start(Class<T> screen, String action) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, new Intent(action)).setup();
        idle();
        return controller.get();
    }

    @Test
    public void showsHeaderAndRows_movesFocusWithDpad_andCallsClickCallbacks() {
        TestScreen activity = start("test.action.ROOT");
        assertEquals("Test Settings", headerTitle(activity));
        assertEquals(List.of("Turn On", "Reset", "Cancel"), rowTitles(activity));
        // Focus starts on the first row.
        assertEquals("Turn On", focusedTitle(activity));

        // The switch: a click reaches onSwitchClicked and the row shows the new state.
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(List.of("switch 7"), activity.calls);
        // Reads the toggle from the focused row, so it is the switch row's own toggle.
        CompoundButton toggle = activity.getWindow().getDecorView().findFocus().findViewById(R.id.action_switch);
        assertTrue(toggle.isChecked());

        press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("Reset", focusedTitle(activity));
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("action 42", activity.calls.get(1));

        // Entering the header shows its selection group; choosing an item reports its id.
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("header 5", activity.calls.get(2));
        assertEquals("Cancel", headerTitle(activity));
        assertEquals(List.of("Stereo", "Surround"), rowTitles(activity));
        // One UP lands on Stereo, so focus started below it, on Surround.
        press(activity, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals("Stereo", focusedTitle(activity));
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("select 10", activity.calls.get(3));

        // BACK goes up to the root, back on the header's row.
        activity.onBackPressed();
        idle();
        assertEquals("Test Settings", headerTitle(activity));
        // Focus returns to the row of the header just left, and the activity stays open.
        assertEquals("Cancel", focusedTitle(activity));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void multiModalTheme_confirmsBeforeTurningGuardedSwitchOff() {
        // Turning this feature on before start is what gives the guarded switch its confirmation
        // dialog.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature("com.amazon.capability.multi_modal_ftv", true);
        GuardedScreen activity = start(GuardedScreen.class, Intent.ACTION_MAIN);
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(dialog);
        // Until the dialog is confirmed, the click callback has not run.
        assertTrue(activity.calls.isEmpty());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(List.of("switch 8"), activity.calls);
        // Confirming runs the click: "switch 8" is recorded and wifiOn flips from true to false.
        assertFalse(activity.wifiOn);
    }

    @Test
    public void launchingActionOfARowFocusesThatRow() {
        TestScreen activity = start("test.action.RESET");
        assertEquals("Test Settings", headerTitle(activity));
        // Opening by a row's own action shows the root header with that row focused.
        assertEquals("Reset", focusedTitle(activity));
    }

    @Test
    public void scrollToExtraFocusesTheRowWithThatTitle() {
        // The upper-case "CANCEL" still reaches the row titled "Cancel", so the title match
        // ignores case.
        Intent intent = new Intent("test.action.ROOT").putExtra("scrollTo", "CANCEL");
        TestScreen activity = Robolectric.buildActivity(TestScreen.class, intent).setup().get();
        idle();
        // Advances the looper clock by a second, so delayed work that moves focus gets to run.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals("Cancel", focusedTitle(activity));
    }

    @Test
    public void launchingActionOpensItsHeader() {
        TestScreen activity = start("test.action.SOUND");
        // Opening by a header's action shows that header's contents instead of the root.
        assertEquals("Cancel", headerTitle(activity));
        assertEquals(List.of("Stereo", "Surround"), rowTitles(activity));
    }

    @After
    public void forgetTheAccounts() {
        // the account store is a process-wide singleton over this test's database
        com.amazon.identity.auth.device.storage.LocalDataStorageV3.sInstance = null;
    }

    /** My Account's getter reads the fragment while the rows are first built. */
    @Test
    public void myAccountOfARegisteredDeviceShowsItsRows() throws Exception {
        // Registers an account through the ScreenHost test helper before the screen starts, so it
        // opens as a registered device.
        ScreenHost.register("alice@example.com");
        MyAccountActivity activity = ScreenHost.start(MyAccountActivity.class,
                new Intent("com.amazon.device.settings.action.MY_ACCOUNT"));
        // On failure, the message is the full list of texts that were found.
        assertTrue(ScreenHost.texts(activity).toString(), ScreenHost.texts(activity).contains("Sync Amazon Content"));
    }

    /** The details pane's text is laid out within its column: it wraps rather than runs past the edge. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void detailsTextWrapsWithinItsColumn() {
        TestScreen activity = start("test.action.ROOT");
        // Looks the details text up inside the detail fragment's view.
        TextView details = activity.findViewById(R.id.detail_fragment).findViewById(R.id.details_text);
        assertEquals("Wi-Fi details: the network this device joins and how strong its signal is", details.getText().toString());
        // NATIVE graphics mode gives real text measurement, so more than one line means the text
        // really wrapped.
        assertTrue(details.getLineCount() > 1);
        // The laid-out text is no wider than its view.
        assertTrue(details.getLayout().getWidth() <= details.getWidth());
    }
}
