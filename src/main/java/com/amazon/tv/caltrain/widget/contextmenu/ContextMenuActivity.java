package com.amazon.tv.caltrain.widget.contextmenu;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.amazon.tv.settings.v2.R;

import java.util.ArrayList;

/**
 * Activity that shows a context menu and reports the user's selection, a cancel or a BACK press
 * to the client through the PendingIntents passed in the launching intent.
 */
public class ContextMenuActivity extends Activity {

    private static final String TAG = ContextMenuActivity.class.getSimpleName();
    /**
     * Current state of the ContextMenu
     */
    private ContextMenuState mContextMenuState = ContextMenuState.NOT_SHOWN;
    /**
     * PendingIntent that will be called when a menu item is selected by the user.
     */
    private PendingIntent mMenuItemSelectedBroadcast;
    /**
     * PendingIntent that will be called when the user presses BACK.
     */
    private PendingIntent mMenuBackPressedBroadcast;
    /**
     * PendingIntent that will be called when the user cancels the menu.
     */
    private PendingIntent mMenuCanceledBroadcast;
    /**
     * Flag indicating whether or not the menu has been finished by the Activity. It is not set when
     * the user has pressed a hardware button (BACK or HOME, for example) to exit the Activity.
     */
    private boolean mFinishedSelf = false;
    /**
     * User pressed BACK and mMenuBackPressedBroadcast should be sent.
     * This flag is used to handle the case that when BACK pressed is sent. The flow calls into
     * onBackPressed() followed directly by onStop().
     */
    private boolean mBackPressed = false;
    /**
     * Arrays containing information about the items that may be shown in the context menu, as well
     * as their IDs. Items in each array are assumed to be related 1-1 so that the nth element of
     * mMenuItemNames is the name of the menu corresponding to the nth ID in mMenuItemIds. The names
     * are shown in the ListView, and their IDs are delivered to our client when the user selects
     * an item, so our client will know which menu item is selected.
     */
    private ArrayList<String> mMenuItemNames;
    private ArrayList<Integer> mMenuItemIds;
    private ListView mListView;
    private ArrayAdapter<String> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_context_menu);

        mListView = (ListView) findViewById(R.id.menu_item_list);
        mAdapter = new ArrayAdapter<>(this, R.layout.context_menu_list_item);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        handleIntent(intent);
    }

    /**
     * onStop reports a cancel whenever the menu leaves the screen for a reason other than the
     * activity finishing itself, such as HOME. Then the state returns to NOT_SHOWN so a new SHOW
     * or LOADING is accepted.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // A BACK press has already sent its own broadcast, so no cancel is sent as well. The flag
        // is cleared so a later stop is judged on its own.
        if (mBackPressed) {
            mBackPressed = false;
            // No cancel is reported if back key is pressed and mMenuBackPressedBroadcast is sent.
            return;
        }

        if (!mFinishedSelf && mMenuCanceledBroadcast != null) {
            try {
                // User manually killed the menu e.g. by pressing BACK.
                mMenuCanceledBroadcast.send();
            } catch (PendingIntent.CanceledException e) {
                Log.e(TAG,
                        "User pressed BACK but the mMenuCancelBroadcast PendingIntent " +
                        "has been canceled, so Context Menu cannot inform client the " +
                        "user canceled the menu.", e);
            }
        }
        mContextMenuState = ContextMenuState.NOT_SHOWN;
    }

    @Override
    public void onBackPressed() {
        if (mMenuBackPressedBroadcast != null) {
            try {
                mMenuBackPressedBroadcast.send();
            } catch (PendingIntent.CanceledException e) {
                Log.e(TAG,
                        "User pressed BACK but the mMenuBackPressedBroadcast PendingIntent " +
                        "has been canceled, so Context Menu cannot go back to previous state.", e);
            }
        }
        // Set before super.onBackPressed(), which finishes the activity, so the flag is already
        // set when onStop runs.
        mBackPressed = true;
        super.onBackPressed();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The MENU key toggles the menu closed. mFinishedSelf stays false, so onStop reports this
        // as a cancel.
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_UP) {
            finish();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    private void handleIntent(Intent intent) {
        // The intent action must be non-null, because a switch on a null String throws. Unknown
        // actions are ignored.
        switch (intent.getAction()) {
            // Given the complex states of the context menu convenient to allow a one-to-one mapping between
            // an action and associated processing (which is done in one of the following methods).
            // If new action defined, new methods should be added and called here.
            case "ACTION_CONTEXT_MENU_SHOW":
                handleContextMenuShowAction(intent);
                break;
            case "ACTION_CONTEXT_MENU_LOADING":
                handleContextMenuLoadingAction(intent);
                break;
            case "ACTION_CONTEXT_MENU_SHOW_AFTER_LOADING":
                handleContextMenuShowAfterLoadingAction(intent);
                break;
            case "ACTION_CONTEXT_MENU_CANCEL":
                // An explicit cancel from the client closes the menu without echoing a cancel back
                // to it.
                finishWithoutCancel();
                break;
            default:
        }
    }

    /**
     * Handles receiving action ACTION_CONTEXT_MENU_SHOW with its one valid state transition:
     * <pre>
     *              Input State         Response State      Action
     *              -----------         --------------      ------
     *              NOT_SHOWN           SHOWN               Show a completely loaded menu
     * </pre>
     * In any other state the menu is dismissed.
     *
     * @param intent the intent, specifying the menu items to show and the properties for the ContextMenu
     */
    private void handleContextMenuShowAction(Intent intent) {
        // The PendingIntents are refreshed even if the state check then dismisses the menu. In
        // that case onStop reports the dismissal through the newly supplied cancel intent.
        getPendingIntents(intent);

        if (verifyMenuState(ContextMenuState.NOT_SHOWN, "ACTION_CONTEXT_MENU_SHOW")) {
            populateContextMenu(intent);
            mContextMenuState = ContextMenuState.SHOWN;
        }
    }

    /**
     * Handles receiving action ACTION_CONTEXT_MENU_LOADING:
     * <pre>
     *              Input State         Response State      Action
     *              -----------         --------------      ------
     *              NOT_SHOWN           LOADING             Show the loading title with an empty list
     * </pre>
     * In any other state the menu is dismissed.
     *
     * @param intent the intent, specifying the menu items to show and the properties for the ContextMenu
     */
    private void handleContextMenuLoadingAction(Intent intent) {
        getPendingIntents(intent);

        if (verifyMenuState(ContextMenuState.NOT_SHOWN, "ACTION_CONTEXT_MENU_LOADING")) {
            showContextMenuLoading();
            mContextMenuState = ContextMenuState.LOADING;
        }
    }

    /**
     * Handles receiving action ACTION_CONTEXT_MENU_SHOW_AFTER_LOADING:
     * <pre>
     *              Input State         Response State         Action
     *              -----------         --------------         ------
     *              LOADING             SHOWN_AFTER_LOADING    Show the menu
     *              SHOWN_AFTER_LOADING n/a                    Error; dismiss the menu
     *              NOT_SHOWN           n/a                    Warning; dismiss the menu, this can happen when the
     *                                                         user cancels the loading menu before the data arrives
     * </pre>
     * In any other state the menu is dismissed.
     *
     * @param intent the intent, specifying the menu items to show and the properties for the ContextMenu
     */
    private void handleContextMenuShowAfterLoadingAction(Intent intent) {
        getPendingIntents(intent);

        if (mContextMenuState == ContextMenuState.LOADING) {
            populateContextMenu(intent);
            mContextMenuState = ContextMenuState.SHOWN_AFTER_LOADING;
        } else if (mContextMenuState == ContextMenuState.SHOWN_AFTER_LOADING) {
            Log.e(TAG,
                    "Context Menu received ACTION_CONTEXT_MENU_SHOW_AFTER_LOADING when it is already " +
                    "in the SHOWN_AFTER_LOADING state. Is client calling " +
                    "ContextMenuManger.showMenuAfterLoading() more than once?");
            finish();
        } else if (mContextMenuState == ContextMenuState.NOT_SHOWN) {
            Log.w(TAG,
                    "Context Menu received ACTION_CONTEXT_MENU_SHOW_AFTER_LOADING when in " +
                    "NOT_SHOWN state. Dismissing menu since this can happen if a menu handler's data load completes" +
                    " right after user cancels Loading menu. However, this may also indicate a client is called "+
                    "ContextMenuManager.showContextMenuAfterLoading() without previously calling "+
                    "ContextMenuManager.showContextMenuLoading().");
            finish();
        } else {
            // Reached only from SHOWN. The check always fails here, so this logs the error and
            // dismisses the menu.
            verifyMenuState(ContextMenuState.LOADING, "ACTION_CONTEXT_MENU_SHOW_AFTER_LOADING");
        }
    }

    private void finishWithoutCancel() {
        mFinishedSelf = true;
        finish();
    }

    /**
     * Any state mismatch dismisses the menu with finish(), not finishWithoutCancel(), so the
     * client receives a cancel.
     */
    private boolean verifyMenuState(final ContextMenuState requiredState, final String msgHeader) {
        if (requiredState == mContextMenuState) {
            return true;
        } else {
            Log.e(TAG,
                    "Context Menu unable to perform requested " + msgHeader + " because it is in state " +
                            mContextMenuState + " (required state is: " +
                            requiredState + "). DISMISSING CONTEXT MENU!");
            finish();
            return false;
        }
    }

    /**
     * Reads all the PendingIntents from the intent's extras at once instead of at the time
     * they're needed.
     */
    private void getPendingIntents(Intent intent) {
        // Each call replaces all three intents, so an extra missing from a later intent clears the
        // earlier value to null.
        mMenuItemSelectedBroadcast = intent.getParcelableExtra("BROADCAST_MENU_ITEM_SELECTED");
        mMenuCanceledBroadcast = intent.getParcelableExtra("BROADCAST_MENU_CANCELED");
        mMenuBackPressedBroadcast = intent.getParcelableExtra("BROADCAST_MENU_BACK_PRESSED");
    }

    private void populateContextMenu(Intent intent) {
        int numItems = intent.getIntExtra("MENU_NUM_ITEMS_EXTRA", -1);
        String menuTitle = intent.getStringExtra("MENU_TITLE_EXTRA");

        // Both list extras must be present, because the ArrayList copy constructor throws on null.
        // Copying keeps later changes to the intent's lists from affecting the menu.
        mMenuItemNames = new ArrayList<>(intent.getStringArrayListExtra("MENU_ITEM_NAMES_EXTRA"));
        mMenuItemIds = new ArrayList<>(intent.getIntegerArrayListExtra("MENU_ITEM_IDS_EXTRA"));

        // Validate input; stops at the first failed check.
        if (isInvalid(numItems != -1,"ContextMenuActivity cannot be shown: number of items is not specified.")
                || isInvalid(numItems > 0, "ContextMenuActivity cannot be shown: number of items must be greater than zero.")
                || isInvalid(mMenuItemNames.size() == numItems,
                "ContextMenuActivity cannot be shown: number of menu item name (" +
                        mMenuItemNames.size() + ") does not match number of items (" + numItems + ")")
                || isInvalid(mMenuItemIds.size() == numItems,
                "ContextMenuActivity cannot be shown: number of menu item Ids (" +
                        mMenuItemIds.size() + ") does not match number of items (" + numItems + ")")) {
            // Invalid input finishes without setting mFinishedSelf, so the client is told the menu
            // was canceled.
            finish();
        } else {
            TextView title = (TextView) findViewById(R.id.menu_title);
            title.setText(menuTitle);

            // Clears any earlier items or the loading state before the new names are added.
            mAdapter.clear();

            // add elements in mMenuItemNames into ListView named menu_item_list
            for (int menuItem = 0; menuItem < numItems; menuItem++) {
                mAdapter.add(mMenuItemNames.get(menuItem));
            }

            mListView = (ListView) findViewById(R.id.menu_item_list);
            mListView.setOnItemClickListener(new OnMenuItemClickListener());
            mListView.setAdapter(mAdapter);
            mListView.requestFocus();
            // Focus and selection start on the first item so the remote's D-pad works at once.
            mListView.setSelection(0);
            // Add usage hint specifically for remote only when there are more than 1 item in context menu.
            if (numItems > 1) {
                mListView.setAccessibilityDelegate(new View.AccessibilityDelegate(){
                    @Override
                    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                        super.onInitializeAccessibilityNodeInfo(host, info);
                        String hintText = getString(R.string.settings_vertical_list_usage_hint_remote_text);
                        // Writes into the node info's extras bundle, which the accessibility
                        // service reads when the node is delivered.
                        Bundle bundle = info.getExtras();
                        bundle.putString("com.amazon.accessibility.usageHint.remote", hintText);
                    }
                });
            }
        }
    }

    private static boolean isInvalid(boolean valid, String msgIfInvalid) {
        if (!valid) {
            Log.e(TAG, msgIfInvalid);
        }
        return !valid;
    }

    private void showContextMenuLoading() {
        TextView title = (TextView) findViewById(R.id.menu_title);
        title.setText(getString(R.string.context_menu_header_loading));
        mAdapter.clear();
    }


    /**
     * On item click, send back the broadcast with menu id back to the client
     */
    final class OnMenuItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position indexes both lists. They are safe to index only because
            // populateContextMenu checked that both sizes equal numItems.
            Integer menuItemId = mMenuItemIds.get(position); // get corresponding item id based on position
            String menuItemName = mMenuItemNames.get(position);

            try {
                // Send PendingIntent to client via PendingIntent.send(int)
                mMenuItemSelectedBroadcast.send(menuItemId); // deliver menu id back to client
            } catch (PendingIntent.CanceledException e) {
                Log.e(TAG, "ContextMenu item " + menuItemName + "(id " + menuItemId +
                        ") selected but the item selected PendingIntent " +
                        "has been canceled. Unable to deliver menu item selection to client.", e);
            }
            // Marks the close as self-initiated, so onStop does not also report a cancel.
            finishWithoutCancel(); // close the menu without reporting a cancel
        }
    }

}
