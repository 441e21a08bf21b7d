/*
 * Shows a list context menu that a client drives entirely through intents. Each intent's action
 * moves an integer state between not shown, shown, loading and shown after loading, and it carries
 * PendingIntents that the activity fires back to report a chosen item id, a cancel or a back
 * press. handleIntent dispatches on the action, verifyMenuState guards each transition and
 * finishes the activity on a mismatch, and populateContextMenu checks the item extras before
 * filling the adapter. The touch flavor uses its own layout, loading dots, a scrim that closes an
 * open menu, and bold or regular typefaces to mark the selected row.
 */
package com.amazon.tv.jarvisuilibrary.widget.contextmenu;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amazon.tv.settings.v2.R;
import com.amazon.venezia.flavorutils.FlavorHelpers;
import com.amazon.venezia.flavorutils.FlavorUtil;

import java.util.ArrayList;

public class ContextMenuActivity extends Activity {
    private static final String CLASS = "ContextMenuActivity";
    /**
     * Read once when the class loads, so the layout, adapter and every touch-only branch below are
     * fixed for the life of the process.
     */
    public static final boolean IS_TOUCH_SUPPORTED = FlavorUtil.IS_TOUCH_SUPPORTED;
    public AnimationDrawable mLoadingDotsDrawable;
    public ImageView mLoadingDotsView;
    // 1 = not shown, 2 = shown, 3 = loading, 4 = shown after loading
    public int mContextMenuState = 1;
    /**
     * -1 means no row has been selected yet. The selection listener reads it to restore the
     * previous row's typeface, and its bounds check skips -1.
     */
    public int mLastSelectedPosition = -1;
    /**
     * All three PendingIntents are overwritten by getPendingIntents on every SHOW, LOADING and
     * SHOW_AFTER_LOADING intent, and they are null when the intent lacks the extra.
     */
    public PendingIntent mMenuBackPressedBroadcast;
    public PendingIntent mMenuCanceledBroadcast;
    public PendingIntent mMenuItemSelectedBroadcast;
    public ArrayList<Integer> mMenuItemIds;
    public ArrayList<String> mMenuItemNames;
    public ArrayAdapter<String> mAdapter;
    public ListView mListView;
    /**
     * Set only when the activity closes itself for a client cancel or an item click, so onStop
     * does not also send the cancel broadcast. Other finish() calls, such as the scrim, the menu
     * key or a failed state check, leave it false, so onStop still reports a cancel.
     */
    public boolean mFinishedSelf = false;
    /**
     * Set in onBackPressed so the next onStop skips the cancel broadcast, since back was already
     * reported through its own PendingIntent. onStop clears it again.
     */
    public boolean mBackPressed = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Touch and non-touch builds inflate different layouts, but both must supply
        // menu_item_list and menu_title. Only the touch layout is expected to hold the loading
        // dots and the scrim.
        if (IS_TOUCH_SUPPORTED) {
            setContentView(R.layout.rse_activity_context_menu);
        } else {
            setContentView(R.layout.jarvis_activity_context_menu);
        }
        ListView listView = (ListView) findViewById(R.id.menu_item_list);

        if (IS_TOUCH_SUPPORTED) {
            mLoadingDotsView = (ImageView) findViewById(R.id.loading_dots_view);
            if (mLoadingDotsView != null) {
                // Assumes the dots view's background is an animation list. LOADING starts it and
                // populateContextMenu stops it.
                mLoadingDotsDrawable = (AnimationDrawable) mLoadingDotsView.getBackground();
            }

            ImageView scrimView = (ImageView) findViewById(R.id.scrim_image_view);
            if (scrimView != null) {
                scrimView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public final boolean onTouch(View view, MotionEvent event) {
                        // The scrim closes the menu only in state 2 or 4 and only when the finger
                        // lifts. It returns true for every event, so touches never reach what lies
                        // beneath, even while loading.
                        boolean isMenuOpen =
                                mContextMenuState == 2
                                        || mContextMenuState == 4;
                        if (event.getAction() == MotionEvent.ACTION_UP && isMenuOpen) {
                            Log.d(
                                    "ContextMenuActivity",
                                    "onTouch: scrim layer is touched by user when context menu is"
                                            + " open, close context view");
                            finish();
                        }
                        return true;
                    }
                });
            }
            // The spoken description uses the raw name from mMenuItemNames, newlines included,
            // while the visible text has them replaced by spaces. This relies on adapter row i
            // matching mMenuItemNames index i.
            mAdapter =
                    new ArrayAdapter<String>(
                            this, R.layout.rse_context_menu_list_item, R.id.contextMenuItem) {
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            View view = super.getView(position, convertView, parent);
                            view.setContentDescription(mMenuItemNames.get(position));
                            return view;
                        }
                    };
        } else {
            // Without a text view id, the list item layout itself must be the TextView.
            mAdapter =
                    new ArrayAdapter<String>(this, R.layout.jarvis_context_menu_list_item);
        }
        handleIntent(getIntent());
    }

    @Override
    public final void onNewIntent(Intent intent) {
        // Intents delivered to the running instance go through the same dispatch, so the menu
        // state carries over between them, for example from LOADING to SHOW_AFTER_LOADING.
        handleIntent(intent);
    }

    @Override
    public final void onStop() {
        super.onStop();
        // After a back press the back broadcast has already gone out, so this stop only clears the
        // flag and leaves the state as it is.
        if (mBackPressed) {
            mBackPressed = false;
        } else {
            // The client hears about a cancel only if the activity did not close itself and a
            // cancel PendingIntent was supplied.
            if (!mFinishedSelf && mMenuCanceledBroadcast != null) {
                try {
                    mMenuCanceledBroadcast.send();
                } catch (PendingIntent.CanceledException e) {
                    Log.e(
                            "ContextMenuActivity",
                            "User pressed BACK but the mMenuCancelBroadcast PendingIntent has"
                                + " been canceled, so Context Menu cannot inform client the user"
                                + " canceled the menu.",
                            e);
                }
            }
            // Returning to state 1 lets a later SHOW or LOADING intent pass verifyMenuState.
            mContextMenuState = 1;
        }
    }

    @Override // android.app.Activity
    public final void onBackPressed() {
        if (mMenuBackPressedBroadcast != null) {
            try {
                mMenuBackPressedBroadcast.send();
            } catch (PendingIntent.CanceledException e) {
                Log.e(
                        "ContextMenuActivity",
                        "User pressed BACK but the mMenuBackPressedBroadcast PendingIntent has"
                            + " been canceled, so Context Menu cannot go back to previous state.",
                        e);
            }
        }
        mBackPressed = true;
        // The default back handling finishes the activity. The onStop that follows sees
        // mBackPressed and sends no cancel.
        super.onBackPressed();
    }

    public final void handleIntent(Intent intent) {
        String action = intent.getAction();
        // Unknown actions fall to the default case and are ignored without changing state.
        switch (action) {
            case "ACTION_CONTEXT_MENU_CANCEL":
                // The client asked for the close itself, so mFinishedSelf keeps onStop from
                // reporting it back as a user cancel.
                mFinishedSelf = true;
                finish();
                return;
            // From state 3 the loaded items are shown and the state becomes 4. A repeat in state 4
            // and a late arrival in state 1 both close the menu. Any other state, such as 2,
            // reaches verifyMenuState(3, ...), which logs the mismatch and finishes.
            case "ACTION_CONTEXT_MENU_SHOW_AFTER_LOADING":
                getPendingIntents(intent);
                int state = mContextMenuState;
                if (state == 3) {
                    // If the extras fail validation, populateContextMenu finishes the activity,
                    // yet the state is still set to 4 on return.
                    populateContextMenu(intent);
                    mContextMenuState = 4;
                    return;
                } else if (state == 4) {
                    Log.e(
                            "ContextMenuActivity",
                            "Context Menu received ACTION_CONTEXT_MENU_SHOW_AFTER_LOADING when it"
                                + " is already in the SHOWN_AFTER_LOADING state. Is client calling"
                                + " ContextMenuManger.showMenuAfterLoading() more than once?");
                    finish();
                    return;
                } else if (state == 1) {
                    Log.w(
                            "ContextMenuActivity",
                            "Context Menu received ACTION_CONTEXT_MENU_SHOW_AFTER_LOADING when in"
                                + " NOT_SHOWN state. Dismissing menu since this can happen if a menu"
                                + " handler's data load completes right after user cancels Loading"
                                + " menu. However, this may also indicate a client is called"
                                + " ContextMenuManager.showContextMenuAfterLoading() without"
                                + " previously calling ContextMenuManager.showContextMenuLoading().");
                    finish();
                    return;
                } else {
                    verifyMenuState(3, "ACTION_CONTEXT_MENU_SHOW_AFTER_LOADING");
                    return;
                }
            case "ACTION_CONTEXT_MENU_SHOW":
                getPendingIntents(intent);
                // A plain SHOW is accepted only from state 1. Otherwise verifyMenuState has
                // already finished the activity.
                if (verifyMenuState(1, "ACTION_CONTEXT_MENU_SHOW")) {
                    populateContextMenu(intent);
                    mContextMenuState = 2;
                    return;
                }
                return;
            case "ACTION_CONTEXT_MENU_LOADING":
                getPendingIntents(intent);
                // LOADING is also accepted only from state 1. It shows the loading title and dots
                // and empties the list until SHOW_AFTER_LOADING supplies the items.
                if (verifyMenuState(1, "ACTION_CONTEXT_MENU_LOADING")) {
                    TextView textView = (TextView) findViewById(R.id.menu_title);
                    if (textView != null) {
                        textView.setText(getString(R.string.context_menu_header_loading));
                    }
                    if (IS_TOUCH_SUPPORTED) {
                        if (mLoadingDotsDrawable != null) {
                            mLoadingDotsDrawable.start();
                        }
                        if (mLoadingDotsView != null) {
                            mLoadingDotsView.setVisibility(View.VISIBLE);
                        }
                    }
                    // Clearing the adapter keeps items from a previous menu from appearing under
                    // the loading title.
                    mAdapter.clear();
                    mContextMenuState = 3;
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Reads the count, title, names and ids from the intent, then checks them in order: count
     * given, count above zero, names size equal to the count, ids size equal to the count. The
     * first failed check logs and skips to finish(). For example, a count of 3 with 3 names and 2
     * ids passes three checks, logs "ids (2) does not match number of items (3)" and finishes.
     */
    public final void populateContextMenu(Intent intent) {
        int numItems = intent.getIntExtra("MENU_NUM_ITEMS_EXTRA", -1);
        String stringExtra = intent.getStringExtra("MENU_TITLE_EXTRA");
        mMenuItemNames =
                new ArrayList<>(intent.getStringArrayListExtra("MENU_ITEM_NAMES_EXTRA"));
        mMenuItemIds =
                new ArrayList<>(intent.getIntegerArrayListExtra("MENU_ITEM_IDS_EXTRA"));
        // This final copy is what the anonymous selection listener captures for its bounds check.
        final int itemCount = numItems;
        if (!isInvalid(
                        "ContextMenuActivity cannot be shown: number of items is not specified.",
                        numItems != -1)
                && !isInvalid(
                        "ContextMenuActivity cannot be shown: number of items must be greater than"
                                + " zero.",
                        itemCount > 0)) {
            if (!isInvalid(
                    "ContextMenuActivity cannot be shown: number of menu item name ("
                            + mMenuItemNames.size()
                            + ") does not match number of items ("
                            + itemCount
                            + ")",
                    mMenuItemNames.size() == itemCount)) {
                if (!isInvalid(
                        "ContextMenuActivity cannot be shown: number of menu item Ids ("
                                + mMenuItemIds.size()
                                + ") does not match number of items ("
                                + itemCount
                                + ")",
                        mMenuItemIds.size() == itemCount)) {
                    TextView textView = (TextView) findViewById(R.id.menu_title);
                    if (textView != null) {
                        textView.setText(stringExtra);
                    }
                    // Items have arrived, so the loading dots are stopped and hidden. When the
                    // menu went straight to SHOW, this does nothing visible.
                    if (IS_TOUCH_SUPPORTED) {
                        if (mLoadingDotsDrawable != null) {
                            mLoadingDotsDrawable.stop();
                        }
                        if (mLoadingDotsView != null) {
                            mLoadingDotsView.setVisibility(View.GONE);
                        }
                    }
                    mAdapter.clear();
                    // The size checks above guarantee that indices 0 to numItems - 1 exist in
                    // mMenuItemNames.
                    for (int index = 0; index < numItems; index++) {
                        if (IS_TOUCH_SUPPORTED) {
                            // On touch builds, multi-line names are flattened to one line for
                            // display. For example, "Add to\nList" shows as "Add to List".
                            mAdapter.add(mMenuItemNames.get(index).replaceAll("\n", " "));
                        } else {
                            mAdapter.add(mMenuItemNames.get(index));
                        }
                    }
                    mListView = (ListView) findViewById(R.id.menu_item_list);
                    mListView.setOnItemClickListener(new OnMenuItemClickListener());
                    mListView.setAdapter(mAdapter);
                    if (IS_TOUCH_SUPPORTED) {
                        // Both typefaces are built once per populate and captured by the listener,
                        // so selection changes do not recreate them.
                        final Typeface regularTypeface =
                                Typeface.create(
                                        getString(R.string.rse_font_display_regular),
                                        Typeface.NORMAL);
                        final Typeface boldTypeface =
                                Typeface.create(
                                        getString(R.string.rse_font_display_bold), Typeface.NORMAL);
                        mListView.setOnItemSelectedListener(
                                new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public final void onNothingSelected(AdapterView<?> adapterView) {}

                                    @Override // android.widget.AdapterView.OnItemSelectedListener
                                    public final void onItemSelected(
                                            AdapterView<?> adapterView,
                                            View view,
                                            int newPosition,
                                            long id) {
                                        Log.d(
                                                "ContextMenuActivity",
                                                "ListItemSelected: selected item position change"
                                                        + " from "
                                                        + mLastSelectedPosition
                                                        + " to "
                                                        + newPosition);
                                        // The newly selected row is bold only while the list holds
                                        // focus, and otherwise regular.
                                        if (view != null) {
                                            ((TextView) view)
                                                    .setTypeface(
                                                            mListView.hasFocus()
                                                                    ? boldTypeface
                                                                    : regularTypeface);
                                        }
                                        if (mLastSelectedPosition != newPosition) {
                                            int previousPosition = mLastSelectedPosition;
                                            // getChildAt takes an index among the visible
                                            // children, so the adapter position is offset by the
                                            // first visible position. For example, a previous
                                            // position of 5 with row 3 first visible gives child
                                            // 2. A row scrolled off screen returns null and is
                                            // skipped.
                                            if (previousPosition >= 0 && previousPosition < itemCount) {
                                                View previousView =
                                                        mListView.getChildAt(
                                                                previousPosition
                                                                        - mListView.getFirstVisiblePosition());
                                                if (previousView != null) {
                                                    ((TextView) previousView)
                                                            .setTypeface(regularTypeface);
                                                }
                                            }
                                        }
                                        mLastSelectedPosition = newPosition;
                                    }
                                });
                        // In touch mode the list is not given focus, so no row is highlighted. The
                        // focus listener below selects row 0 once focus arrives, for example on a
                        // switch to key navigation.
                        if (!mListView.isInTouchMode()) {
                            mListView.requestFocus();
                        }
                        mListView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                            @Override
                            public final void onFocusChange(View view, boolean hasFocus) {
                                if (hasFocus) {
                                    Log.d(
                                            "ContextMenuActivity",
                                            "onFocusChange: the list view has focus after"
                                                + " switching from touch mode");
                                    mListView.setSelection(0);
                                }
                            }
                        });
                    } else {
                        // Non-touch builds always start with focus on the first item.
                        mListView.requestFocus();
                        mListView.setSelection(0);
                    }
                    // The remote usage hint is attached only when there is more than one item to
                    // move between. It is stored in the node's extras under the key shown.
                    if (numItems > 1) {
                        mListView.setAccessibilityDelegate(
                                new View.AccessibilityDelegate() {
                                    @Override // android.view.View.AccessibilityDelegate
                                    public final void onInitializeAccessibilityNodeInfo(
                                            View host, AccessibilityNodeInfo info) {
                                        super.onInitializeAccessibilityNodeInfo(host, info);
                                        info.getExtras()
                                                .putString(
                                                        "com.amazon.accessibility.usageHint.remote",
                                                        getString(
                                                                R.string
                                                                        .settings_vertical_list_usage_hint_remote_text));
                                    }
                                });
                        return;
                    }
                    return;
                }
            }
        }
        // Reached only when a validation check failed. The menu closes instead of showing wrong or
        // mismatched items.
        finish();
    }

    /**
     * Returns true, and logs the message, when the condition does not hold. For example,
     * isInvalid(msg, 0 > 0) logs msg and returns true.
     */
    public static boolean isInvalid(String message, boolean condition) {
        if (!condition) {
            Log.e(CLASS, message);
        }
        return !condition;
    }

    /**
     * On a mismatch it logs both states and finishes the activity. Callers must return at once
     * when it gives false.
     */
    public final boolean verifyMenuState(int requiredState, String action) {
        if (requiredState == mContextMenuState) {
            return true;
        }
        Log.e(
                CLASS,
                "Context Menu unable to perform requested "
                        + action
                        + " because it is in state "
                        + FlavorHelpers.stringValueOf(mContextMenuState)
                        + " (required state is: "
                        + FlavorHelpers.stringValueOf(requiredState)
                        + "). DISMISSING CONTEXT MENU!");
        finish();
        return false;
    }

    /**
     * Each extra that is missing leaves its field null. onStop and onBackPressed check for null
     * before sending.
     */
    public final void getPendingIntents(Intent intent) {
        mMenuItemSelectedBroadcast =
                (PendingIntent) intent.getParcelableExtra("BROADCAST_MENU_ITEM_SELECTED");
        mMenuCanceledBroadcast =
                (PendingIntent) intent.getParcelableExtra("BROADCAST_MENU_CANCELED");
        mMenuBackPressedBroadcast =
                (PendingIntent) intent.getParcelableExtra("BROADCAST_MENU_BACK_PRESSED");
    }

    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        // The menu key closes the menu on key up. mFinishedSelf is not set, so onStop reports it
        // as a cancel.
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_UP) {
            finish();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * The clicked position indexes both lists, which were validated to the same length. The item
     * id is sent as the PendingIntent's result code, and the activity then closes with
     * mFinishedSelf set so no cancel follows.
     */
    public final class OnMenuItemClickListener
            implements AdapterView.OnItemClickListener {
        @Override
        public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            Integer itemId = mMenuItemIds.get(position);
            String itemName = mMenuItemNames.get(position);
            try {
                mMenuItemSelectedBroadcast.send(itemId.intValue());
            } catch (PendingIntent.CanceledException e) {
                Log.e(
                        "ContextMenuActivity",
                        "ContextMenu item " + itemName + "(id " + itemId + ") selected but the item"
                            + " selected PendingIntent has been canceled. Unable to deliver menu"
                            + " item selection to client.",
                        e);
            }
            mFinishedSelf = true;
            finish();
        }
    }
}
