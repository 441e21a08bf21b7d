/*
 * Draws an on-screen TV keyboard into an offscreen bitmap and routes D-pad, shortcut, touch and
 * accessibility input to its keys. The view holds a list of AmazonKeyboard layouts with one
 * current layout, and it lazily computes Rect areas for the header, custom keypad, keys and
 * footer; recalculateAreas clears these on every measure. Redraws go through markRegionAsDirty,
 * which queues rectangles that onDraw replays into mBuffer before copying the bitmap to the
 * screen. Pressed keys reach the OnKeyboardActionListener through sendCodesToListener, and repeats
 * of a held key are sent one per idle pass of the looper. A nested node provider exposes the
 * header, keys and footer as virtual accessibility nodes whose ids encode row and key positions,
 * and InputExtras carries editor options that are read from and written to a Bundle.
 */
package com.amazon.tv.keyboardlibrary;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.ExtractEditText;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.Html;
import android.text.Layout;
import android.text.SpannableString;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ActionMode;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.amazon.tv.audio.LauncherAudioManager;
import com.amazon.tv.keyboardlibrary.AmazonKeyboard.HeaderFooter;
import com.amazon.tv.keyboardlibrary.AmazonKeyboard.HeaderFooterElement;
import com.amazon.tv.keyboardlibrary.AmazonKeyboard.Key;
import com.amazon.tv.keyboardlibrary.AmazonKeyboard.Row;
import com.amazon.tv.keyboardlibrary.AmazonKeyboard.VoiceHint;
import com.amazon.tv.util.Utils;
import com.amazon.tv.view.inputmethod.InputParams;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * FrameLayout whose children are the virtual accessibility container added in the constructor and
 * the completion view inflated by onCreateExtractTextView. Every keyboard graphic comes from the
 * bitmap buffer that onDraw copies to the canvas, not from child views.
 */
public class AmazonKeyboardView extends FrameLayout {

    /**
     * Node provider that the delegate creates lazily for the virtual container. View.NO_ID is the
     * root, ids 1 to 6 name the fixed areas, ids from FIRST_KEY_NODE_ID up to
     * FIRST_CUSTOM_NODES_ID encode one key each, and higher ids are handed to the custom keypad.
     * 4112 equals 16 + (32 << 7), so key ids cover rows 0 to 31.
     */
    public static class AKVAccessibilityNodeProvider extends AccessibilityNodeProvider {

        private final Context mContext;
        private final AmazonKeyboardView mKeyboardView;
        /**
         * Maps each visible key of the current layout to its virtual id. switchLayouts rebuilds
         * it, and it supplies the ids for focus announcements and content-change events; keys that
         * are absent get no event.
         */
        private final HashMap<Key, Integer> mKeyMap;
        private final ViewGroup mVirtualViewContainer;
        /**
         * Id of the node that holds accessibility focus, or View.NO_ID. It decides which focus
         * action a key node offers and keeps performAction from sending the same focus event
         * twice.
         */
        private int mAccessibilityFocusedVirtualViewId;

        public AKVAccessibilityNodeProvider(AmazonKeyboardView keyboardView, Context context, ViewGroup virtualViewContainer) {
            mVirtualViewContainer = virtualViewContainer;
            mKeyboardView = keyboardView;
            mContext = context;
            mAccessibilityFocusedVirtualViewId = View.NO_ID;
            mKeyMap = new HashMap<Key, Integer>();
            // The map is filled during construction so that the focus listener installed below can
            // announce a key immediately.
            switchLayouts();
            // The listener that was already set is captured before it is replaced, so it still
            // receives every focus change through the wrapper.
            final OnFocusChangeListener legacyOnFocusChangeListener = keyboardView.getOnFocusChangeListener();
            keyboardView.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (legacyOnFocusChangeListener != null) {
                        legacyOnFocusChangeListener.onFocusChange(v, hasFocus);
                    }
                    // mKeyboardFocused is cleared when focus is lost, so the next gain announces
                    // the focused key again, while repeated gains without a loss stay silent.
                    if (!hasFocus) {
                        mKeyboardView.mKeyboardFocused = false;
                    }
                    if (hasFocus && !mKeyboardView.mKeyboardFocused) {
                        if(AccessibilityHelper.isAccessibilityEnabled(mContext)) {
                            Key focusedKey = mKeyboardView.getKeyboard().getFocusedKey();
                            // Announced only when the focused key is present in mKeyMap, which
                            // switchLayouts fills only with visible keys.
                            Integer focusedKeyVirtualId = mKeyMap.get(focusedKey);
                            if (focusedKeyVirtualId != null) {
                            AccessibilityEvent event =
                                    AccessibilityHelper.createAccessibilityEvent(focusedKeyVirtualId,
                                    		AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED,
                                    		mVirtualViewContainer);
                            AccessibilityHelper.sendAccessibilityEvent(mVirtualViewContainer, event);
                            }
                        }
                        mKeyboardView.mKeyboardFocused = true;
                    }
                }
            });
        }

        /**
         * Offers exactly one of the two focus actions, depending on whether this node is the one
         * that currently holds accessibility focus.
         */
        private void addAccessibilityFocusActions(AccessibilityNodeInfo info, int virtualViewId) {
            if (virtualViewId == mAccessibilityFocusedVirtualViewId) {
                info.addAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLEAR_ACCESSIBILITY_FOCUS);
            } else {
                info.addAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_ACCESSIBILITY_FOCUS);
            }
        }

        /**
         * Footer node, a direct child of the root. Its text is the editor's error message when one
         * exists, so a screen reader reads the error out loud.
         */
        private AccessibilityNodeInfo createFooterNode() {
            AccessibilityNodeInfo info = AccessibilityNodeInfo.obtain();
            info.setSource(mVirtualViewContainer, FOOTER_NODE_ID);
            info.setEnabled(true);
            info.setParent(mVirtualViewContainer);
            info.setPackageName(mKeyboardView.getContext().getPackageName());
            info.setClassName(HeaderFooter.class.getName());
            Rect boundsInParent = new Rect(mKeyboardView.getFooterArea());
            info.setBoundsInParent(boundsInParent);
            // Screen bounds are the area relative to the view, shifted by the view's position on
            // screen. A footer at (40, 500) in a view placed at (100, 200) reports (140, 700).
            Rect r = new Rect(boundsInParent);
            int[] mLocationOnWindow = new int[2];
            mKeyboardView.getLocationOnScreen(mLocationOnWindow);
            r.offset(mLocationOnWindow[0], mLocationOnWindow[1]);
            info.setBoundsInScreen(r);
            info.setVisibleToUser(true);
            String errorMsg = mKeyboardView.getOptions().getErrorMsg();
            if (errorMsg != null) {
                info.setText(errorMsg);
            }
            return info;
        }

        /**
         * Form indicator node under the header node. Its content description comes from a string
         * resource formatted with the field number and count, so it can read as field 2 of 5, for
         * example.
         */
        private AccessibilityNodeInfo createHeaderFormIndicatorNode() {
            AccessibilityNodeInfo info = AccessibilityNodeInfo.obtain();
            info.setSource(mVirtualViewContainer, HEADER_FORM_INDICATOR_ID);
            info.setEnabled(true);
            info.setParent(mVirtualViewContainer, HEADER_NODE_ID);
            info.setPackageName(mKeyboardView.getContext().getPackageName());
            info.setClassName(TextView.class.getName());
            Rect boundsInParent = new Rect(mKeyboardView.mHeaderFormIndicator);
            info.setBoundsInParent(boundsInParent);
            Rect r = new Rect(boundsInParent);
            int[] mLocationOnWindow = new int[2];
            mKeyboardView.getLocationOnScreen(mLocationOnWindow);
            r.offset(mLocationOnWindow[0], mLocationOnWindow[1]);
            info.setBoundsInScreen(r);
            info.setVisibleToUser(true);
            info.setContentDescription(mKeyboardView.getContext().getString(
            		R.string.keyboard_form_indicator_content_description,
                    mKeyboardView.getOptions().getFieldNumber(),
                    mKeyboardView.getOptions().getFieldCount()));
            return info;
        }

        /**
         * Header label node whose text is the label from the current options. createHeaderNode
         * lists it only when that label is not empty.
         */
        private AccessibilityNodeInfo createHeaderLabelNode() {
            AccessibilityNodeInfo info = AccessibilityNodeInfo.obtain();
            info.setSource(mVirtualViewContainer, HEADER_LABEL_NODE_ID);
            info.setEnabled(true);
            info.setParent(mVirtualViewContainer, HEADER_NODE_ID);
            info.setPackageName(mKeyboardView.getContext().getPackageName());
            info.setClassName(TextView.class.getName());
            Rect boundsInParent = new Rect(mKeyboardView.getHeaderLabelArea());
            info.setBoundsInParent(boundsInParent);
            Rect r = new Rect(boundsInParent);
            int[] mLocationOnWindow = new int[2];
            mKeyboardView.getLocationOnScreen(mLocationOnWindow);
            r.offset(mLocationOnWindow[0], mLocationOnWindow[1]);
            info.setBoundsInScreen(r);
            info.setVisibleToUser(true);
            info.setText(mKeyboardView.getOptions().getLabel());
            return info;
        }

        /**
         * Header node. It adds the form indicator and label nodes as children only under the same
         * conditions that decide whether they are drawn.
         */
        private AccessibilityNodeInfo createHeaderNode() {
            final AmazonKeyboard keyboard = mKeyboardView.getKeyboard();
            AccessibilityNodeInfo info = AccessibilityNodeInfo.obtain();
            info.setSource(mVirtualViewContainer, HEADER_NODE_ID);
            info.setEnabled(true);
            info.setParent(mVirtualViewContainer);
            info.setPackageName(mKeyboardView.getContext().getPackageName());
            info.setClassName(HeaderFooter.class.getName());
            Rect boundsInParent = new Rect(mKeyboardView.getHeaderArea());
            info.setBoundsInParent(boundsInParent);
            Rect r = new Rect(boundsInParent);
            int[] mLocationOnWindow = new int[2];
            mKeyboardView.getLocationOnScreen(mLocationOnWindow);
            r.offset(mLocationOnWindow[0], mLocationOnWindow[1]);
            info.setBoundsInScreen(r);
            info.setVisibleToUser(true);
            if (mKeyboardView.getOptions().isFormIndicatorShown()) {
                info.addChild(mVirtualViewContainer, HEADER_FORM_INDICATOR_ID);
            }
            // Both a label element in the layout's header and a non-empty option label are
            // required; otherwise the label node would describe nothing.
            if (keyboard != null && keyboard.getHeader().getLabel() != null
                    && !TextUtils.isEmpty(mKeyboardView.getOptions().getLabel())) {
                info.addChild(mVirtualViewContainer, HEADER_LABEL_NODE_ID);
            }
            return info;
        }

        /**
         * Decodes the row and key from the id and builds the node for that key. It returns null
         * when the id points past the current rows or past the keys in a row.
         */
        private AccessibilityNodeInfo createKeyNode(int keyVirtualId) {
            Key key = getKeyFromVirtualViewId(keyVirtualId);
            if (key == null) {
                return null;
            }
            AccessibilityNodeInfo info = AccessibilityNodeInfo.obtain();
            info.setSource(mVirtualViewContainer, keyVirtualId);
            info.setParent(mVirtualViewContainer, KEYS_AREA_NODE_ID);
            info.setPackageName(mKeyboardView.getContext().getPackageName());
            info.setClassName(Key.class.getName());
            // Enabled and visible states come straight from the key, and the keyboard's focused
            // key is reported as selected.
            info.setEnabled(key.mEnabled);
            // The key's content description is preferred, and its label is used when there is
            // none.
            CharSequence contentDescription = key.getContentDescription();
            if (contentDescription != null) {
                info.setContentDescription(contentDescription);
            } else {
                info.setContentDescription(key.getLabel());
            }
            info.setVisibleToUser(key.mVisible);
            info.setSelected(key.mFocused);
            // The key bounds are relative to the keys area, so they are shifted by the screen
            // position of that area.
            Rect r = new Rect(mKeyboardView.getKeysArea());
            int[] mLocationOnWindow = new int[2];
            mKeyboardView.getLocationOnScreen(mLocationOnWindow);
            r.offset(mLocationOnWindow[0], mLocationOnWindow[1]);
            Rect boundsInParent = key.getBounds();
            boundsInParent.offset(r.left, r.top);
            info.setBoundsInScreen(boundsInParent);
            addAccessibilityFocusActions(info, keyVirtualId);
            info.setClickable(true);
            return info;
        }

        /**
         * No node is created when there is no keyboard or no custom keypad. Otherwise the keypad
         * may add its own children and actions through onAccessibilityNodeInfoCreated.
         */
        private AccessibilityNodeInfo createKeypadAreaNode() {
            AmazonKeyboard keyboard = mKeyboardView.getKeyboard();
            if (keyboard == null) {
                return null;
            }
            AbstractKeypad customKeypad = mKeyboardView.getKeyboard().getCustomKeypad();
            if (customKeypad == null) {
                return null;
            }
            AccessibilityNodeInfo info = AccessibilityNodeInfo.obtain();
            info.setSource(mVirtualViewContainer, CUSTOM_KEYPAD_AREA_NODE_ID);
            info.setEnabled(true);
            info.setFocused(customKeypad.hasFocus());
            info.setParent(mVirtualViewContainer);
            info.setPackageName(mKeyboardView.getContext().getPackageName());
            info.setClassName(AbstractKeypad.class.getName());
            Rect boundsInParent = new Rect(mKeyboardView.getCustomKeypadArea());
            info.setBoundsInParent(boundsInParent);
            Rect r = new Rect(boundsInParent);
            int[] mLocationOnWindow = new int[2];
            mKeyboardView.getLocationOnScreen(mLocationOnWindow);
            r.offset(mLocationOnWindow[0], mLocationOnWindow[1]);
            info.setBoundsInScreen(r);
            info.setVisibleToUser(true);
            customKeypad.onAccessibilityNodeInfoCreated(mVirtualViewContainer, info);
            return info;
        }

        /**
         * Keys-area node. Its focused state follows the view's own focus, and it stores an
         * orientation text, chosen by keyboard type, in the node extras under a string key.
         */
        private AccessibilityNodeInfo createKeysAreaNode() {
            AccessibilityNodeInfo info = AccessibilityNodeInfo.obtain();
            Context context = mKeyboardView.getContext();
            info.setSource(mVirtualViewContainer, KEYS_AREA_NODE_ID);
            info.setEnabled(true);
            info.setFocused(mKeyboardView.isFocused());
            info.setParent(mVirtualViewContainer);
            info.setPackageName(context.getPackageName());
            info.setClassName(AmazonKeyboard.class.getName());
            Rect boundsInParent = new Rect(mKeyboardView.getKeysArea());
            info.setBoundsInParent(boundsInParent);
            Rect r = new Rect(boundsInParent);
            int[] mLocationOnWindow = new int[2];
            mKeyboardView.getLocationOnScreen(mLocationOnWindow);
            r.offset(mLocationOnWindow[0], mLocationOnWindow[1]);
            info.setBoundsInScreen(r);
            info.setVisibleToUser(true);
            AmazonKeyboard keyboard = mKeyboardView.getKeyboard();
			if (keyboard != null) {
				String orientationText = null;
				// EMAIL and URL share one text, as do NUMERIC and PIN. Types that are not listed,
				// READ_ONLY among them, leave the extra out.
				switch (keyboard.getType()) {
				case EMAIL:
				case URL:
					orientationText = context.getString(R.string.keyboard_orientation_text_email);
					break;
				case IP:
					orientationText = context.getString(R.string.keyboard_orientation_text_ip);
					break;
				case DEFAULT:
					orientationText = context.getString(R.string.keyboard_orientation_text_default);
					break;
				case NUMERIC:
				case PIN:
					orientationText = context.getString(R.string.keyboard_orientation_text_numeric);
					break;
				case PASSWORD:
					orientationText = context.getString(R.string.keyboard_orientation_text_password);
					break;
				case SEARCH:
					orientationText = context.getString(R.string.keyboard_orientation_text_search);
					break;
				default:
					orientationText = null;
					break;
				}
				if (orientationText != null) {
					info.getExtras().putString("com.amazon.accessibility.orientationText", orientationText);
				}

				// Child ids must match the ones switchLayouts stores in mKeyMap and
				// getKeyFromVirtualViewId decodes: (row << ROW_SHIFT) + FIRST_KEY_NODE_ID + key
				// index. Row 2, key 5 gives 256 + 16 + 5 = 277.
				int rowVirtualId = 0;
				for (Row row : keyboard.mRows) {
					if (row == null) {
						continue;
					}
					int keyVirtualId = 0;
					for (Key key : row) {
						if (key.isVisible()) {
							info.addChild(mVirtualViewContainer, (rowVirtualId << ROW_SHIFT) + FIRST_KEY_NODE_ID
	                            + keyVirtualId);
						}
						// The index also advances for hidden keys, so each key keeps the id of its
						// position in the row whether or not it is visible.
						++keyVirtualId;
					}
					++rowVirtualId;
				}
			}
            return info;
        }

        /**
         * Root node of the virtual tree. Children are added in the order header, custom keypad,
         * keys area, footer; the header and footer are added only when their areas are not empty.
         */
        private AccessibilityNodeInfo createRootNode() {
            AccessibilityNodeInfo info = AccessibilityNodeInfo.obtain();
            mVirtualViewContainer.onInitializeAccessibilityNodeInfo(info);
            info.setSource(mVirtualViewContainer);
            info.setClassName(mKeyboardView.getClass().getName());
            Rect boundsInParent = new Rect(mKeyboardView.getMeasuredBounds());
            Rect r = new Rect(boundsInParent);
            int[] mLocationOnWindow = new int[2];
            mKeyboardView.getLocationOnScreen(mLocationOnWindow);
            // mViewArea starts at the origin, so offsetTo places the measured size directly at the
            // view's screen location.
            r.offsetTo(mLocationOnWindow[0], mLocationOnWindow[1]);
            info.setBoundsInScreen(r);
            if (!mKeyboardView.mHeaderArea.isEmpty()) {
                info.addChild(mVirtualViewContainer, HEADER_NODE_ID);
            }
            if (mKeyboardView.getKeyboard() != null) {
                info.setContentDescription(mKeyboardView.getKeyboard().getContentDescription());
                AbstractKeypad customKeypad = mKeyboardView.getKeyboard().getCustomKeypad();
                if (customKeypad != null) {
                    info.addChild(mVirtualViewContainer, CUSTOM_KEYPAD_AREA_NODE_ID);
                }
            }
            info.addChild(mVirtualViewContainer, KEYS_AREA_NODE_ID);
            if (!mKeyboardView.mFooterArea.isEmpty()) {
                info.addChild(mVirtualViewContainer, FOOTER_NODE_ID);
            }
            return info;
        }

        /**
         * Inverse of the id formula. For 277, (277 - 16) >> 7 = 2 gives the row and 261 & 127 = 5
         * gives the key. Rows past the list and keys past the row give null.
         */
        private Key getKeyFromVirtualViewId(int virtualId) {
            AmazonKeyboard keyboard = mKeyboardView.getKeyboard();
            if (keyboard == null) {
                return null;
            }
            int rowIdx = (virtualId - FIRST_KEY_NODE_ID) >> ROW_SHIFT;
            if (keyboard.mRows == null || rowIdx < 0 || rowIdx >= keyboard.mRows.size()) {
                return null;
            }
            Row row = keyboard.mRows.get(rowIdx);
            int keyIdx = (virtualId - FIRST_KEY_NODE_ID) & ((1 << ROW_SHIFT) - 1);
            if (keyIdx < 0 || keyIdx >= row.getKeyCount()) {
                return null;
            }
            return row.getKeyAt(keyIdx);
        }

        /**
         * Sends a content-changed event for the key so services fetch its node again. Keys that
         * are not in mKeyMap are skipped.
         */
        private void invalidateKeyForAccessibility(Key key) {
            Integer keyVirtualId = mKeyMap.get(key);
            if (keyVirtualId == null) {
                return;
            }
            
            AccessibilityEvent event = AccessibilityHelper.createAccessibilityEvent(
            		keyVirtualId,
            		AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED,
            		mVirtualViewContainer);
            AccessibilityHelper.sendAccessibilityEvent(mVirtualViewContainer, event);
        }

        /**
         * Ids below FIRST_KEY_NODE_ID are areas, not keys, so clicks on them are not handled. A
         * null key, from an id past the rows, makes tryToPressKey offer the select to the custom
         * keypad instead.
         */
        private boolean pressKey(int traversalId) {
            if (traversalId < FIRST_KEY_NODE_ID) {
                return false;
            }
            Key targetKey = getKeyFromVirtualViewId(traversalId);
            KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
            // The click is pressed through the same path as a D-pad select. Because no real key-up
            // follows, a synthesized up event is sent straight to the listener.
            boolean handled = mKeyboardView.tryToPressKey(targetKey, event);
            OnKeyboardActionListener keyboardActionListener = mKeyboardView.getOnKeyboardActionListener();
            if (keyboardActionListener != null) {
                keyboardActionListener.onKeyUp(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
            }
            return handled;
        }

        /**
         * The fixed ids map to areas. Any other id below FIRST_CUSTOM_NODES_ID is a key, and
         * higher ids are built by the custom keypad, or give null when there is none.
         */
        @Override
        public AccessibilityNodeInfo createAccessibilityNodeInfo(int traversalId) {
            AccessibilityNodeInfo info;
            switch (traversalId) {
            case View.NO_ID: // Root.
                info = createRootNode();
                break;
            case HEADER_NODE_ID: // Header.
                info = createHeaderNode();
                break;
            case KEYS_AREA_NODE_ID: // Rows and keys.
                info = createKeysAreaNode();
                break;
            case CUSTOM_KEYPAD_AREA_NODE_ID: // Custom Keypad.
                info = createKeypadAreaNode();
                break;
            case FOOTER_NODE_ID: // Footer.
                info = createFooterNode();
                break;
            case HEADER_LABEL_NODE_ID: // Header Label.
                info = createHeaderLabelNode();
                break;
            case HEADER_FORM_INDICATOR_ID: // Header Form Indicator.
                info = createHeaderFormIndicatorNode();
                break;
            default: // Keys or custom keypad nodes.
                if (traversalId < FIRST_CUSTOM_NODES_ID) {
                    info = createKeyNode(traversalId);
                } else {
                    if (mKeyboardView.getKeyboard() != null && mKeyboardView.getKeyboard().getCustomKeypad() != null) {
                        info = mKeyboardView.getKeyboard().getCustomKeypad()
                                .createAccessibilityCustomNodeInfo(mVirtualViewContainer, traversalId);
                    } else {
                        info = null;
                    }
                }
                break;
            }
            return info;
        }

        @Override
        public boolean performAction(int traversalId, int action, Bundle arguments) {
            // Without a parent nothing is handled. Before any action, the old focused key is
            // marked for redraw.
            ViewParent parentForAccessibility = mKeyboardView.getParent();
            if (parentForAccessibility == null) {
                return false;
            }
            boolean handled = false;
            Key oldFocusKey = mKeyboardView.getKeyboard().getFocusedKey();
            if (oldFocusKey != null) {
                mKeyboardView.invalidateKey(oldFocusKey);
            }
            switch (action) {
            case AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS:
                // Focusing the node that already holds focus does nothing, so a service that
                // repeats the request does not get a second event.
                if (traversalId == mAccessibilityFocusedVirtualViewId) {
                    break;
                }
                mAccessibilityFocusedVirtualViewId = traversalId;
                AccessibilityEvent accessibilityEvent = AccessibilityHelper.createAccessibilityEvent(
                		traversalId,
                		AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED,
                		mVirtualViewContainer);
                AccessibilityHelper.sendAccessibilityEvent(mVirtualViewContainer, accessibilityEvent);
                handled = true;
                break;
            case AccessibilityNodeInfo.ACTION_CLEAR_ACCESSIBILITY_FOCUS:
                // Clearing focus applies only to the node that holds it; a request for any other
                // id is ignored.
                if (traversalId != mAccessibilityFocusedVirtualViewId) {
                    break;
                }
                mAccessibilityFocusedVirtualViewId = View.NO_ID;
                accessibilityEvent = AccessibilityHelper.createAccessibilityEvent(traversalId,
                		AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUS_CLEARED,
                		mVirtualViewContainer);
                AccessibilityHelper.sendAccessibilityEvent(mVirtualViewContainer, accessibilityEvent);
                handled = true;
                break;
            case AccessibilityNodeInfo.ACTION_CLICK:
                handled = pressKey(traversalId);
            }
            return handled;
        }

        /**
         * Rebuilds mKeyMap for the current layout with the same id formula. It must run after each
         * layout switch, or announcements would use the ids of the old keys; the view calls it
         * only while accessibility is enabled.
         */
        public void switchLayouts() {
            mKeyMap.clear();
            AmazonKeyboard keyboard = mKeyboardView.getKeyboard();
            if (keyboard == null) {
                return;
            }
            int rowVirtualId = 0;
            for (Row row : keyboard.mRows) {
                if (row == null) {
                    continue;
                }
                int keyVirtualId = 0;
                for (Key key : row) {
                    if (key.isVisible()) {
                        mKeyMap.put(key, (rowVirtualId << ROW_SHIFT) + FIRST_KEY_NODE_ID
                                + keyVirtualId);
                    }
                    ++keyVirtualId;
                }
                ++rowVirtualId;
            }
        }
    }


    /**
     * Delegate installed on the virtual container. It creates the provider on the first request
     * and forwards key invalidations and layout switches to it; both do nothing until some service
     * has asked for the provider.
     */
    public static class AKVAccessibilityDelegate extends View.AccessibilityDelegate {
        private final Context mContext;
        private final AmazonKeyboardView mKeyboardView;
        private ViewGroup mVirtualViewContainer;
        private AKVAccessibilityNodeProvider mAccessibilityNodeProvider;

        public AKVAccessibilityDelegate(AmazonKeyboardView keyboardView, Context context,
                ViewGroup virtualViewContainer) {
            mKeyboardView = keyboardView;
            mContext = context;
            mVirtualViewContainer = virtualViewContainer;
        }

        @Override
        public AccessibilityNodeProvider getAccessibilityNodeProvider(View host) {
            // Only the virtual container gets the provider; any other host gets null and keeps the
            // default behaviour.
            if (host == mVirtualViewContainer) {
                if (mAccessibilityNodeProvider == null) {
                    mAccessibilityNodeProvider =
                            new AKVAccessibilityNodeProvider(mKeyboardView, mContext,
                                    mVirtualViewContainer);
                }
                return mAccessibilityNodeProvider;
            }
            return null;
        }

        public void invalidateKeyForAccessibility(Key key) {
            if (mAccessibilityNodeProvider == null) {
                return;
            }
            mAccessibilityNodeProvider.invalidateKeyForAccessibility(key);
        }

        public void switchLayouts() {
            if (mAccessibilityNodeProvider != null) {
                mAccessibilityNodeProvider.switchLayouts();
            }
        }
    }

    /**
     * Encapsulates all the data about this InputType.
     */
    public static class InputExtras extends InputParams {

        /** Context reference. */
        private final WeakReference<Context> mContext;

        /**
         * Choice strings for multiple-choice input, exported under "options". getOptions returns
         * them as a new array.
         */
        private ArrayList<String> mOptions;

        /**
         * Extra space added around the label icon. Stock icons named in a bundle set its left and
         * right sides to KEYBOARD_LABEL_ICON_STOCK_BLEEDING.
         */
        private Rect mLabelIconBleed;
        private Drawable mLabelIcon;
        private String mLabel;
        private String mHint;
        private String mDescription;
        private String mErrorMsg;
        /**
         * -1 means unset. The number and count are used only when the number lies in 1..count, as
         * in isFormIndicatorShown and toBundle.
         */
        private int mFieldNumber;
        private int mFieldCount;
        private boolean mHideFieldNumber;
        /**
         * -1 means no limit. The setters below accept a value only if the minimum stays below the
         * maximum.
         */
        private int mMinimumCharCount;
        private int mMaximumCharCount;
        private String mImagePackageName;
        /**
         * Resource id inside mImagePackageName. getImage uses it only when it is positive and the
         * package name is not empty.
         */
        private int mImageId;
        /**
         * Encoded image data. getImage prefers it over the resource id.
         */
        private byte[] mImageBytes;
        /**
         * Drawable cached by getImage, so decoding happens only once it succeeds.
         */
        private Drawable mImage;
        /**
         * -1 until readImageSize has read the size.
         */
        private int mImageWidth;
        private int mImageHeight;

        // DateTime Picker parameters.
        private String mDatePattern;
        /**
         * Date picker settings are stored as they come from a bundle, while the array setters
         * store copies.
         */
        private boolean mIs24HourView;
        private boolean[] mEnablePickers;
        private String[] mPickerTitles;
        private long[] mInitialDates;
        private long[] mDateRanges;

        /**
         * Default constructor.
         */
        public InputExtras() {
            // A null context makes getFormIndicator return null and keeps getImage from building a
            // drawable from bytes.
            this(null);
        }

        /**
         * Constructor that receives a Context reference.
         * 
         * @param context
         */
        public InputExtras(Context context) {
            // A weak reference, so the options do not keep the context alive; every use checks it
            // for null.
            mContext = new WeakReference<Context>(context);

            mOptions = new ArrayList<String>();

            mLabelIconBleed = new Rect();
            mLabelIcon = null;
            mLabel = null;
            mHint = null;
            mDescription = null;
            mErrorMsg = null;
            mFieldNumber = -1;
            mFieldCount = -1;
            mHideFieldNumber = false;
            mMinimumCharCount = -1;
            mMaximumCharCount = -1;
            mImagePackageName = null;
            mImageId = 0;
            mImageBytes = null;
            mImage = null;
            mImageWidth = -1;
            mImageHeight = -1;

            // DateTimePicker parameters.
            mEnablePickers = null;
            mPickerTitles = null;
            mDatePattern = null;
            mIs24HourView = false;

            mInitialDates = null;
            mDateRanges = null;
        }

        /**
         * Constructor that receives an EditorInfo reference.
         * 
         * @param context
         * @param editorInfo
         */
        public InputExtras(Context context, EditorInfo editorInfo) {
            this(context);

            // editorInfo.label wins over fieldName. The bundle is read afterwards and uses the
            // current label and hint as defaults, so its own values override them when present.
            if (editorInfo != null) {
                if (editorInfo.label != null) {
                    mLabel = editorInfo.label.toString();
                } else if (editorInfo.fieldName != null) {
                    mLabel = editorInfo.fieldName;
                }

                if (editorInfo.hintText != null) {
                    mHint = editorInfo.hintText.toString();
                }

                initializeFromBundle(editorInfo.extras);
            }
        }

        /**
         * Constructor that receives an extra bundle reference.
         * 
         * @param context
         * @param extra
         */
        public InputExtras(Context context, Bundle extra) {
            this(context);
            initializeFromBundle(extra);
        }

        /**
         * Adds an option.
         * 
         * @param option
         */
        public void addOption(String option) {
            // Appends without checking for duplicates.
            mOptions.add(option);
        }

        /** Gets the date pattern. */
        public String getDatePattern() {
            return mDatePattern;
        }

        /** Gets the date ranges. */
        public long[] getDateRanges() {
            return mDateRanges;
        }

        /** Gets the description. */
        public String getDescription() {
            return mDescription;
        }

        /** Gets the enabled Picker's configuration. */
        public boolean[] getEnablePickers() {
            return mEnablePickers;
        }

        /** Gets the error message. */
        public String getErrorMsg() {
            return mErrorMsg;
        }

        /** Gets the total of input fields/pages. */
        public int getFieldCount() {
            return mFieldCount;
        }

        /** Gets the this input field/page position. */
        public int getFieldNumber() {
            return mFieldNumber;
        }

        /** Gets the formatted field/page numbers. */
        public String getFormIndicator() {
            // Returns null unless the indicator is shown and the context is still alive.
            // drawHeaderOnBuffer splits the formatted text at its '|' sign.
            String formattedIndicator = null;

            Context c = mContext.get();
            if (c != null && isFormIndicatorShown()) {
                formattedIndicator = c.getString(R.string.keyboard_page_number_mask,
                        mFieldNumber, mFieldCount);
            }

            return formattedIndicator;
        }

        /** Gets the hint (aka placeholder). */
        public String getHint() {
            return mHint;
        }

        /** Gets the image (Drawable), creating it from the bytes or the resource if needed. */
        public Drawable getImage() {
            // Bytes are tried first, then the package resource. A failed decode or a cleared
            // context leaves mImage null, so the next call tries again.
            if (mImage == null) {
                if (mImageBytes != null) {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(mImageBytes, 0,
                            mImageBytes.length);
                    Context c = mContext.get();
                    if (bitmap == null || c == null) {
                        mImage = null;
                    } else {

                        mImage = new BitmapDrawable(c.getResources(), bitmap);
                    }
                } else if (mImageId > 0 && !TextUtils.isEmpty(mImagePackageName)) {
                    mImage = Utils.drawableFromResource(mContext.get(), mImagePackageName, mImageId);
                }
            }

            return mImage;
        }

        /** Gets the raw image (byte array). */
        public byte[] getImageBytes() {
            return mImageBytes;
        }

        /** Gets the image height. */
        public int getImageHeight() {
            // -1 triggers a lazy read. If no size can be found, the value stays -1 and the read is
            // repeated on the next call.
            if (mImageHeight == -1) {
                readImageSize();
            }

            return mImageHeight;
        }

        /** Gets the image id. */
        public int getImageId() {
            return mImageId;
        }

        /** Gets the image package name. */
        public String getImagePackageName() {
            return mImagePackageName;
        }

        /** Gets the image width. */
        public int getImageWidth() {
            // Same lazy read as for the height; one call fills both values.
            if (mImageWidth == -1) {
                readImageSize();
            }

            return mImageWidth;
        }

        /** Gets the initial dates in millisecond (Unix time). */
        public long[] getInitialDates() {
            return mInitialDates;
        }

        /** Gets the label (aka title). */
        public String getLabel() {
            return mLabel;
        }

        /** Gets the label icon. */
        public Drawable getLabelIcon() {
            return mLabelIcon;
        }

        /** Gets the label icon bleed space that should be considered/added to the icon dimensions. */
        public Rect getLabelIconBleed() {
            return mLabelIconBleed;
        }

        /** Gets the maximum character count. */
        public int getMaximumCharCount() {
            return mMaximumCharCount;
        }

        /** Gets the minimum character count. */
        public int getMinimumCharCount() {
            return mMinimumCharCount;
        }

        /**
         * Gets the option at the specified index.
         * 
         * @param index
         * @return The option or null if it is not found.
         */
        public String getOptionAt(int index) {
            String option = null;

            // Indices outside the list give null rather than an exception.
            if (index >= 0 && index < mOptions.size()) {
                option = mOptions.get(index);
            }

            return option;
        }

        /**
         * Gets an array with the options.
         * 
         * @return The options.
         */
        public String[] getOptions() {
            // Builds a new array, so changes to it do not reach the stored list.
            return mOptions.toArray(new String[mOptions.size()]);
        }

        /** Gets the count of options. */
        public int getOptionsCount() {
            return mOptions.size();
        }

        /** Gets the picker's titles. */
        public String[] getPickerTitles() {
            return mPickerTitles;
        }

        /** Whether there is an error message. */
        public boolean hasErrorMsg() {
            return !TextUtils.isEmpty(mErrorMsg);
        }

        /** Whether hide the field/page number when a form session is in progress. */
        public boolean hideFieldNumber() {
            return mHideFieldNumber;
        }

        /** Whether the date pattern must follow the 24-hour presentation. */
        public boolean is24HourView() {
            return mIs24HourView;
        }

        /** Whether the form indicator should be added (in progress indicator). */
        public boolean isFormIndicatorShown() {
            // Number 2 of count 5 shows the indicator. A count of 1 never does, and a number of 6
            // with a count of 5 does not either.
            return mFieldNumber > 0 && mFieldCount > 1 && mFieldNumber <= mFieldCount
                    && !mHideFieldNumber;
        }

        /** Sets the date pattern. */
        public void setDatePattern(String datePattern) {
            mDatePattern = datePattern;
        }

        /** Sets the date ranges in the form of {min, max, min, max, ...}. */
        public void setDateRanges(long[] dateRanges) {
            // Only a non-null, non-empty array replaces the stored one, and a copy is kept.
            if (dateRanges != null && dateRanges.length >= 1) {
                mDateRanges = dateRanges.clone();
            }
        }

        /** Sets the description. */
        public void setDescription(String description) {
            mDescription = description;
        }

        /** Sets the enabled Picker's configuration. */
        public void setEnablePickers(boolean[] enablePickers) {
            // Stores a copy, so later changes to the caller's array are not seen.
            this.mEnablePickers = enablePickers.clone();
        }

        /** Sets the error message. */
        public void setErrorMsg(String errorMsg) {
            mErrorMsg = errorMsg;
        }

        /**
         * Sets the field/page position.
         * 
         * @param num The form number (this field/page order).
         * @param count Total of forms (fields/pages).
         */
        public void setFieldPosition(int num, int count) {
            // Invalid pairs such as (3, 2) or (0, 4) leave the previous values in place.
            if (num <= count && num > 0) {
                mFieldNumber = num;
                mFieldCount = count;
            }
        }

        /** Sets the hint (placeholder). */
        public void setHint(String hint) {
            mHint = hint;
        }

        /** Sets the image given package name and id. */
        public void setImage(String packageName, int resourceId) {
            mImagePackageName = packageName;
            mImageId = resourceId;
        }

        /** Sets the image bytes (byte array form). */
        public void setImageBytes(byte[] imageBytes) {
            mImageBytes = imageBytes;
        }

        /** Sets the initial dates in millisecond (Unix time). */
        public void setInitialDates(long[] initialDates) {
            mInitialDates = initialDates.clone();
        }

        /** Sets whether is a 24-hour. */
        public void setIs24HourView(boolean is24HourView) {
            mIs24HourView = is24HourView;
        }

        /** Sets the label (title). */
        public void setLabel(String label) {
            mLabel = label;
        }

        /** Sets the label icon. */
        public void setLabelIcon(Drawable icon) {
            mLabelIcon = icon;
        }

        /** Sets the label icon bleed space that must be considered/added to the icon dimensions. */
        public void setLabelIconBleed(Rect bleed) {
            mLabelIconBleed = bleed;
        }

        /**
         * Sets the maximum character count. Ignored if a minimum is set and the value does not
         * exceed it.
         * 
         * @param charCount
         */
        public void setMaximumCharCount(int charCount) {
            // With a minimum of 5, setMaximumCharCount(3) is ignored and 8 is stored. With no
            // minimum set (zero or less), any value is accepted.
            if (mMinimumCharCount <= 0 || charCount > mMinimumCharCount) {
                mMaximumCharCount = charCount;
            }
        }

        /**
         * Sets the minimum char count. Ignored if a maximum is set and the value is not below it.
         * 
         * @param charCount
         */
        public void setMinimumCharCount(int charCount) {
            // Mirror of the maximum rule: with a maximum of 10, a minimum of 12 is ignored. With
            // no maximum set, any value is accepted.
            if (mMaximumCharCount <= 0 || charCount < mMaximumCharCount) {
                mMinimumCharCount = charCount;
            }
        }

        /**
         * Sets the minimum and maximum char count. Ignored unless the minimum is below the maximum.
         * 
         * @param minimumCharCount
         * @param maximumCharCount
         */
        public void setMinimumMaximumCharCount(int minimumCharCount, int maximumCharCount) {
            // (4, 10) sets both values, while (10, 4) and (5, 5) change nothing.
            if (minimumCharCount < maximumCharCount) {
                mMinimumCharCount = minimumCharCount;
                mMaximumCharCount = maximumCharCount;
            }
        }

        /**
         * Sets the options (multiple choice).
         * 
         * @param options
         */
        public void setOptions(String... options) {
            // Replaces the list with a new, growable copy of the arguments.
            mOptions = new ArrayList<String>(Arrays.asList(options));
        }

        /** Sets the picker's titles. */
        public void setPickerTitles(String[] pickerTitles) {
            mPickerTitles = pickerTitles.clone();
        }

        /** Gets this input's data through a Bundle object. */
        public Bundle toBundle() {
            // Labels, counts and image data are written only when set. The keys match
            // initializeFromBundle, so a bundle from here can rebuild an equal InputExtras.
            Bundle parameters = new Bundle();
            if (!TextUtils.isEmpty(mLabel)) {
                parameters.putString("label", mLabel);
            }

            if (!TextUtils.isEmpty(mHint)) {
                parameters.putString("hint", mHint);
            }

            if (!TextUtils.isEmpty(mDescription)) {
                parameters.putString("description", mDescription);
            }

            if (!TextUtils.isEmpty(mErrorMsg)) {
                parameters.putString("errorMessage", mErrorMsg);
            }

            // Same range rule as setFieldPosition, so a half-set or out-of-range position is left
            // out.
            if (mFieldCount > 0 && mFieldNumber > 0 && mFieldNumber <= mFieldCount) {
                parameters.putInt("fieldNumber", mFieldNumber);
                parameters.putInt("fieldCount", mFieldCount);
            }

            // Written every time, so a reader always finds the flag.
            parameters.putBoolean("hideFieldNumber", mHideFieldNumber);

            if (mMinimumCharCount > 0) {
                parameters.putInt("minimumCharCount", mMinimumCharCount);
            }

            if (mMaximumCharCount > 0) {
                parameters.putInt("maximumCharCount", mMaximumCharCount);
            }
            
            if (mLabelIcon != null) {
                // Performs reverse lookup on sStockLabelIcons to find the key that mLabelIcon
                // Drawable belongs to.
                for (Map.Entry<String, Drawable> entry : sStockLabelIcons.entrySet()) {
                    // Identity comparison with the shared stock drawables. An icon loaded from a
                    // path matches none of them and is not exported.
                    if (entry.getValue() == mLabelIcon) {
                        parameters.putString("labelIcon", entry.getKey());
                        break;
                    }
                }
            }

            if (!mOptions.isEmpty()) {
                parameters.putStringArrayList("options", mOptions);
            }

            if (!TextUtils.isEmpty(mImagePackageName)) {
                parameters.putString("imagePackageName", mImagePackageName);
            }
            
            if (mImageId > 0) {
                parameters.putInt("imageId", mImageId);
            }
            
            if (mImageBytes != null) {
                parameters.putByteArray("imageBytes", mImageBytes);
            }

            // Date picker values are written every time, possibly as null.
            parameters.putString("datePattern", mDatePattern);
            parameters.putBoolean("is24HourView", mIs24HourView);
            parameters.putBooleanArray("enablePicker", mEnablePickers);
            parameters.putStringArray("pickerTitle", mPickerTitles);
            parameters.putLongArray("initialDates", mInitialDates);
            parameters.putLongArray("dateRanges", mDateRanges);

            return parameters;
        }

        /**
         * Initializes the internal members from a Bundle reference.
         * 
         * @param extra
         */
        private void initializeFromBundle(Bundle extra) {
            // A null bundle keeps the constructor defaults. Label and hint fall back to their
            // current values; every other field resets to its unset value when its key is missing.
            if (extra != null) {
                mLabel = extra.getString("label", mLabel);
                mHint = extra.getString("hint", mHint);
                mDescription = extra.getString("description", null);
                mErrorMsg = extra.getString("errorMessage", null);
                mFieldNumber = extra.getInt("fieldNumber", -1);
                mFieldCount = extra.getInt("fieldCount", -1);
                mHideFieldNumber = extra.getBoolean("hideFieldNumber");
                mMinimumCharCount = extra.getInt("minimumCharCount", -1);
                mMaximumCharCount = extra.getInt("maximumCharCount", -1);
                mImagePackageName = extra.getString("imagePackageName", null);
                // A missing image id reads as -1, so getImage's check for a positive id fails.
                mImageId = extra.getInt("imageId", -1);
                mImageBytes = extra.getByteArray("imageBytes");

                // A missing date pattern becomes an empty string, not null.
                mDatePattern = extra.getString("datePattern", "");
                mIs24HourView = extra.getBoolean("is24HourView", false);
                mEnablePickers = extra.getBooleanArray("enablePicker");
                mPickerTitles = extra.getStringArray("pickerTitle");
                mInitialDates = extra.getLongArray("initialDates");
                mDateRanges = extra.getLongArray("dateRanges");

                // A stock icon name takes precedence over "labelIconUri". A name that is not in
                // the stock map gives a null icon, but the bleed is still set.
                String labelIcon = extra.getString("labelIcon", null);
                if (labelIcon != null) { // Stock icon
                    mLabelIcon = sStockLabelIcons.get(labelIcon);
                    mLabelIconBleed.set(KEYBOARD_LABEL_ICON_STOCK_BLEEDING, 0,
                            KEYBOARD_LABEL_ICON_STOCK_BLEEDING, 0);
                } else { // Path
                    labelIcon = extra.getString("labelIconUri", null);
                    if (labelIcon != null) {
                        mLabelIcon = Drawable.createFromPath(labelIcon);
                    }
                }
                // Options may arrive as a String[], which replaces the list, or as an ArrayList,
                // which is appended to it.
                Object options = extra.get("options");
                if (options != null) {
                    if (options instanceof String[]) { // Multiple choice
                        setOptions((String[]) options);
                    } else if (options instanceof ArrayList<?>) {
                        mOptions.addAll(extra.getStringArrayList("options"));
                    }
                }
            }
        }

        /** Reads the image size, from the raw bytes if the Drawable was not created yet. */
        private void readImageSize() {
            // Without a drawable, the size is read from the bytes with inJustDecodeBounds, which
            // allocates no pixels; without bytes, getImage builds the drawable from the resource.
            if (mImage == null) {
                if (mImageBytes != null) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true; // Do not allocate pixels.
                    BitmapFactory.decodeByteArray(mImageBytes, 0, mImageBytes.length, options);
                    mImageWidth = options.outWidth;
                    mImageHeight = options.outHeight;
                } else { // Creates the Drawable object if needed.
                    getImage();
                }
            }

            // Whenever a drawable exists, its intrinsic size overrides any size read from the
            // bytes.
            if (mImage != null) {
                mImageWidth = mImage.getIntrinsicWidth();
                mImageHeight = mImage.getIntrinsicHeight();
            }
        }
    }

    /**
     * Callback to be invoked when a key event is raised. This interface should be implemented to
     * handle keyboard events.
     */
    public interface OnKeyboardActionListener {

        /**
         * commitText, moveComposingRegionEnd and onCandidateSelected are forwarded from the
         * completion view's listener that onCreateExtractTextView installs.
         */
        public void commitText();

        public void moveComposingRegionEnd(boolean movement);

        public void onCandidateSelected(int index);

        /**
         * Called when the user presses a key.
         * 
         * @param keyCodes the codes of the pressed key.
         */
        public void onKey(int[] keyCodes);

        /**
         * Notifies that the DPAD key &lt;Select&gt; is released.
         * 
         * @param event
         */
        public void onKeyUp(KeyEvent event);

    }

    /** Interface that relays unprocessed KeyEvents to another object. */
    public static interface IOnUnhandledKeyListener {
        /**
         * Called when a KeyEvent was not handled by this view or its children.
         */
        public boolean onUnhandledKey(KeyEvent keyEventHavingNoHandler);
    }

    /** Virtual view ID for the custom keypad area node. */
    public static final int CUSTOM_KEYPAD_AREA_NODE_ID = 3;
    /**
     * Virtual view IDs from this value on are created by the custom keypad. See
     * {@link AbstractKeypad#createAccessibilityCustomNodeInfo(ViewGroup, int)}.
     */
    public static final int FIRST_CUSTOM_NODES_ID = 4112;
    /** Virtual view ID for the first node that represents key. */
    public static final int FIRST_KEY_NODE_ID = 16;
    /**
     * Virtual view ID for the footer node.
     */
    public static final int FOOTER_NODE_ID = 4;
    /**
     * Virtual view ID for the form indicator node.
     */
    public static final int HEADER_FORM_INDICATOR_ID = 6;
    /**
     * Virtual view ID for the label node denoting the header.
     */
    public static final int HEADER_LABEL_NODE_ID = 5;
    /**
     * Virtual view ID for the header node.
     */
    public static final int HEADER_NODE_ID = 1;
    /**
     * Virtual view ID for the keys area node.
     */
    public static final int KEYS_AREA_NODE_ID = 2;

    /**
     * Left and right bleed, in pixels, applied to stock label icons read from a bundle.
     */
    private static final int KEYBOARD_LABEL_ICON_STOCK_BLEEDING = 24;
    /** Pause time before reset the header label. MS = milliseconds */
    private static final long MARQUEE_PAUSE_TIME_MS = 2000L;
    /**
     * Marquee speed. At 150 px/s, a label 120 px wider than its area reaches its end after 800 ms.
     */
    private static final long MARQUEE_PIXEL_PER_SECOND = 150L;
    private static final int MAX_ROWS_FOR_ACCESSIBILITY = 1 << 5;
    /** Scale factor applied to keys when they get pressed. */
    private static final float PRESSED_BUTTON_SCALE = 0.97f;
    /** Number of bits of a key virtual view ID that hold the key index within its row. */
    private static final int ROW_SHIFT = 7;
    private static final String TAG = "AmazonKeyboardView";
    /**
     * Shared by all instances and filled on the first construction. toBundle looks names up by
     * identity, so these exact drawable instances must stay in use.
     */
    private static HashMap<String, Drawable> sStockLabelIcons;
    
    /** Set on layout switches so that a pending KeyUp of another key gets ignored. */
    private boolean mAbortKey;
    /**
     * Edit text inside the completion view; null until onCreateExtractTextView runs.
     */
    private AmazonExtractEditText mExtractEditText;
    private CompletionView mInputView;
    private OnKeyboardActionListener mKeyboardActionListener;
    /**
     * Written by the accessibility provider's focus listener to decide whether a focus gain is
     * announced.
     */
    private boolean mKeyboardFocused;
    /**
     * Focused key after the last handled key-down. While mAbortKey is set, onKeyUp compares it
     * with the current focus.
     */
    private Key mLastKey;

    /**
     * Receives the key events that neither this view nor its children consumed.
     */
    private IOnUnhandledKeyListener mOnUnhandledKeyListener;
    /** Represents the pending animation and null if there is no pending animation. */
    private VoiceHint mAnimatedVoiceHint;
    /**
     * The ID of the layout file used to inflate completion view, default is the standard code text
     * completion view layout, it could be a custom layout including an editor for email address.
     */
    private int mCompletionViewResId = R.layout.completion_view;
    /**
     * Replaced as a whole by setOptionsFromBundle.
     */
    private InputExtras mOptions;
    /** Draws into {@link #mBuffer}. */
    private Canvas mCanvas;
    /**
     * Set by setOptionsFromBundle and consumed by the next onMeasure, which measures the label
     * width again.
     */
    private boolean mOptionsChanged;
    /**
     * Current layout, one of mKeyboardLayouts; null until setKeyboardLayouts picks one.
     */
    private AmazonKeyboard mKeyboard;
    /** True when the header label is waiting to start drawing the marquee. */
    private boolean mIsMarqueePending = false;
    /**
     * Set to null on detach; sendCodesToListener checks for null before playing sounds.
     */
    private LauncherAudioManager mAudioManager;
    /** Keeps the width of header label. */
    private float mHeaderLabelWidth;
    /** Space kept free at the end of the label area. */
    private final int mLabelEndSpace;
    /**
     * Separator view found inside the completion view.
     */
    private View mSeparator;
    /** Sets the start time, i.e.: when the scrolling really started. MS = milliseconds */
    private long mHeaderLabelStartTimeMillis = 0L;
    /** Key being held down and repeated. */
    private Key mPressedKey;
    /** Number of repeats of {@link #mPressedKey} still to be sent when the queue is idle. */
    private int mPendingRepeatCount;
    /** Keeps track of this animation's state, when it should be reset. */
    private boolean mShouldResetHeaderLabel = false;
    /**
     * Plays the position, text colour and mic alpha animators together; cancelling it resets the
     * animated hint.
     */
    private AnimatorSet mVoiceHintAnimatorSet;
    /**
     * Offscreen bitmap the size of the measured bounds. It is null until the first draw and again
     * after closing.
     */
    private Bitmap mBuffer;

    /**
     * Set by switchLayouts so initializeBuffer checks the bitmap size and redraws everything.
     */
    private boolean mKeyboardChanged;
    /** True when the keyboard is noticeable to the user. */
    private boolean mUserNoticeable;
    /**
     * Empty child view that serves as the host of all virtual accessibility nodes.
     */
    private FrameLayout mVirtualViewContainer;
    /**
     * Set to 0 in the constructor; being final, it keeps that value.
     */
    private final int mFooterDescriptionSize;

    /**
     * Posted with a delay by drawMarqueeLabelOnBuffer. When it runs, it starts a scroll round by
     * taking the current time and marking the label dirty.
     */
    private final Runnable mStartHeaderLabelMarqueeRunnable = new Runnable() {

        @Override
        public void run() {
            // Invalidates label area and a new animation should start because is dirty.
            markRegionAsDirty(mHeaderLabelArea);
            mIsMarqueePending = false;
            // Sets real start time.
            mHeaderLabelStartTimeMillis = System.currentTimeMillis();
        }
    };
    /**
     * Two scratch rectangles used by drawKeysOnBuffer for the label block and for each line, so no
     * new ones are made per key.
     */
    private final Rect[] mDrawingBounds;
    /**
     * Shared by all draw helpers. Each helper sets its own typeface, size, colour and alignment
     * before drawing, because the previous helper's settings remain.
     */
    private final Paint mPaint;
    /** Union of all the dirty regions. */
    private final Rect mDirtyRect = new Rect();
    /**
     * Each dirty rectangle is replayed with its own clip. Entries can be area fields such as
     * mHeaderLabelArea themselves rather than copies.
     */
    private final ArrayList<Rect> mDirtyRects = new ArrayList<Rect>();
    /**
     * These Rects keep the positions and sizes of the areas of this view, so that we know exactly
     * where we should draw stuff.
     */
    private final Rect mBackgroundArea = new Rect();
    /**
     * Cache for getMeasuredBounds; an empty rectangle means it must be computed again.
     */
    private final Rect mViewArea = new Rect();
    private final Rect mHeaderArea = new Rect();
    private final Rect mFooterArea = new Rect();
    /**
     * Filled by getHeaderArea from the formatted indicator text.
     */
    private final Rect mHeaderFormIndicator = new Rect();
    private final Rect mHeaderVoiceHintArea = new Rect();
    private final Rect mHeaderDescriptionArea = new Rect();
    private final Rect mHeaderLabelArea = new Rect();
    private final Rect mHeaderInputFieldArea = new Rect();

    private final Rect mImageArea = new Rect();
    private final Rect mKeysArea = new Rect();
    /** Keeps an internal list of the keyboard layouts. */
    private final ArrayList<AmazonKeyboard> mKeyboardLayouts = new ArrayList<AmazonKeyboard>();

    /**
     * Cache for getCustomKeypadArea; empty means it is not computed yet or there is no keypad.
     */
    private final Rect mCustomKeypadArea = new Rect();
    /** Handles repeated keys. */
    private final MessageQueue.IdleHandler mIdleHandler;
    private final AKVAccessibilityDelegate mAccessibilityDelegate;
    /**
     * 1 when the last key event came from a game controller, 0 otherwise. Changes are passed to
     * every layout and custom keypad.
     */
    private int mCurrentDevice;
    /** To dim the keyboard's keys. */
    private final ColorFilter mDimmingColorFilter;
    /**
     * When true, drawDrawable and the shared paint apply mDimmingColorFilter.
     */
    private boolean mKeysDimmed;

    public AmazonKeyboardView(Context context) {
        this(context, null, 0);
    }

    public AmazonKeyboardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AmazonKeyboardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mFooterDescriptionSize = 0;

        mCurrentDevice = 0;

        // LightingColorFilter multiplies each colour channel by the first argument and adds the
        // second.
        mDimmingColorFilter = new LightingColorFilter(0x00404040, 0x00101010);

        mUserNoticeable = true;

        // A FrameLayout skips onDraw by default, and the buffer is copied to the screen only in
        // onDraw.
        setWillNotDraw(false);

        // Stock icons are loaded once, with the resources of the first view that gets constructed.
        if (sStockLabelIcons == null) {
            initializeStockLabelIcons(context);
        }

        mOptions = new InputExtras();
        mDrawingBounds = new Rect[]{new Rect(), new Rect()};

        // Initializes the internal paint.
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setSubpixelText(true);
        // Size zero until a draw helper sets the size it needs.
        mPaint.setTextSize(0);
        mPaint.setTextAlign(Align.CENTER);
        mPaint.setAlpha(255);

        mAudioManager = new LauncherAudioManager(context);

        // Each time the queue runs out of messages, one pending repeat of the held key is sent, so
        // repeats keep pace with event handling. Returning true keeps the handler registered until
        // onDetachedFromWindow removes it.
        mIdleHandler = new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                if (mPendingRepeatCount > 0) {
                    --mPendingRepeatCount;
                    sendKeyToListener(mPressedKey);
                }
                return true;
            }
        };

        // Registered on the queue of the constructing thread, which therefore needs a Looper; this
        // is normally the UI thread.
        Looper.myQueue().addIdleHandler(mIdleHandler);
        mLabelEndSpace = context.getResources().getDimensionPixelSize(
                R.dimen.keyboard_label_end_space);

        // This empty child exists only to host the virtual accessibility tree.
        mVirtualViewContainer = new FrameLayout(context);
        addView(mVirtualViewContainer);

        // Accessibility related code.
        mAccessibilityDelegate = new AKVAccessibilityDelegate(this, context, mVirtualViewContainer);
        mVirtualViewContainer.setAccessibilityDelegate(mAccessibilityDelegate);

        // Creates the AnimatorSet from XML resource.
        initVoiceHintAnimatorSet();
    }

    /**
     * Calculates the area of a header or footer, placing its elements.
     * 
     * @param outArea
     * @param padLeft Left position of the area.
     * @param padTop Top position of the area.
     */
    private void calculateHeaderFooterArea(Rect outArea, HeaderFooter headerFooter, int padLeft,
            int padTop) {
        if (mKeyboard == null) {
            return;
        }

        // The area is rebuilt from nothing each time, and a missing header or footer leaves it at
        // zero height.
        outArea.setEmpty();
        Point relativeOffset = new Point();
        if (headerFooter != null) {
            // Starts at the default top padding. Every element receives the same Point in setArea
            // and may advance it.
            relativeOffset.y = headerFooter.getDefaultPaddingTop();

            for (HeaderFooterElement element : headerFooter) {
                element.setArea(this, padLeft, padTop, relativeOffset);
            }
        }

        // If the elements end at x = 300 on a keyboard 960 px wide, the area is 960 wide. Its
        // height is the final vertical offset.
        outArea.right = Math.max(relativeOffset.x, mKeyboard.getDisplayWidth());
        outArea.bottom = relativeOffset.y;
        outArea.offsetTo(padLeft, padTop);
    }

    /**
     * Checks if the controlling device has changed (game controller or not) and dispatches this
     * information to the layouts and custom keypads.
     * 
     * @param event
     */
    private void checkControllingDevice(KeyEvent event) {
        if (event == null) {
            return;
        }

        final int hardware = InputDevice.SOURCE_GAMEPAD;

        // Sets the source mask used to determine whether it is a game controller.
        boolean isGameControllerEvent = false;

        InputDevice device = event.getDevice();

        // A gamepad counts when the device lists the gamepad source among its sources, or when the
        // event's own source is exactly the gamepad source.
        if (device != null && (device.getSources() & hardware) == hardware) {
            isGameControllerEvent = true;
        } else if (event.getSource() == InputDevice.SOURCE_GAMEPAD) {
            isGameControllerEvent = true;
        }

        // 1 for a game controller, otherwise 0.
        int controllerFlag = isGameControllerEvent ? 1 : 0;

        // Layouts are notified and the keyboard redrawn only when the device kind changes, so
        // ordinary presses from the same device cost nothing extra.
        if (controllerFlag != mCurrentDevice) {
            mCurrentDevice = controllerFlag;

            for (AmazonKeyboard keyboard : mKeyboardLayouts) {
                keyboard.setCurrentDevice(mCurrentDevice);

                AbstractKeypad customKeypad = keyboard.getCustomKeypad();
                if (customKeypad != null) {
                    customKeypad.setCurrentDevice(mCurrentDevice);
                }
            }

            // Lastly, forces the keyboard to redraw the keys.
            invalidateAllKeys();
        }
    }

    /**
     * Draws the description text on the buffer if dirty.
     * 
     * @param canvas
     */
    private void drawDescriptionOnBuffer(Canvas canvas, HeaderFooter headerFooter) {
        // Skipped unless the description area overlaps the union of the dirty rectangles.
        final HeaderFooterElement description = headerFooter.getDescription();

        if (description == null || !Rect.intersects(mHeaderDescriptionArea, mDirtyRect)) {
            return;
        }

        canvas.translate(mHeaderDescriptionArea.left, mHeaderDescriptionArea.top);

        // Draws the background illustration.
        Drawable bkg = description.getBackground();

        // An error message replaces the description while one is set.
        final String formattedMsg = mOptions.hasErrorMsg() ? mOptions.getErrorMsg() : mOptions
                .getDescription();

        // Announces the message for accessibility.
        if(AccessibilityHelper.isAccessibilityEnabled(getContext())
	  && !TextUtils.isEmpty(formattedMsg)) {
          // The message is announced on every redraw of the description area while accessibility
          // is enabled.
          AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_ANNOUNCEMENT);
          event.getText().add(formattedMsg);
          event.setContentDescription(null);
          sendAccessibilityEventUnchecked(event);
        }

        if (bkg != null) {
            // The background extends past the area by the keyboard's left and right padding, so it
            // spans the keyboard's full width.
            int horizontalPad = -mKeyboard.getPaddingLeft();

            bkg.setBounds(horizontalPad, 0,
                    mHeaderDescriptionArea.width() + mKeyboard.getPaddingRight(),
                    mHeaderDescriptionArea.height());
            bkg.draw(canvas);
        }

        // Makes sure the description has some string.
        if (!TextUtils.isEmpty(formattedMsg)) {
            AbstractKeypad keypad = mKeyboard.getCustomKeypad();
            int descriptionId = keypad == null ? 0 : keypad.getDescriptionHintId(this);
            // The custom keypad may provide a format string wrapping the message.
            String descriptionMsg = (descriptionId != 0) ? getContext().getString(descriptionId,
                    formattedMsg) : formattedMsg;

            TextPaint textPaint = new TextPaint(mPaint);
            textPaint.setTypeface(description.getTypeface());
            textPaint.setTextSize(description.getTextSize());
            textPaint.setColor(description.getTextColor());
            // The message is parsed with Html.fromHtml, so it may contain markup; it is wrapped to
            // the area width and centred.
            StaticLayout descriptionLayout = new StaticLayout(Html.fromHtml(descriptionMsg),
                    textPaint, mHeaderDescriptionArea.width(), Layout.Alignment.ALIGN_CENTER, 1.0f, 1.0f,
                    false);

            descriptionLayout.draw(canvas);
        }

        // The translation is undone by hand because this helper does not save the canvas.
        canvas.translate(-mHeaderDescriptionArea.left, -mHeaderDescriptionArea.top);
    }

    private void drawDrawable(Canvas canvas, Drawable drawable) {
        // The filter stays on the drawable only while it is drawn, so shared drawables are not
        // left dimmed.
        if (mKeysDimmed) {
            drawable.setColorFilter(mDimmingColorFilter);
        }

        drawable.draw(canvas);

        if (mKeysDimmed) {
            drawable.setColorFilter(null);
        }
    }

    /** Draw footer objects on the canvas. */
    private void drawFooterOnBuffer(Canvas canvas, Paint paint) {
        final HeaderFooter footer = mKeyboard.getFooter();

        if (footer == null) {
            return;
        }

        final int restoreCount = canvas.save();

        // Header and footer share the same element areas, so each element is drawn only where its
        // area lies within the footer. The footer label is drawn without a marquee.
        if (Rect.intersects(getFooterArea(), mHeaderVoiceHintArea)) {
            drawVoiceHintOnBuffer(canvas, footer);
        }

        if (Rect.intersects(getFooterArea(), mHeaderDescriptionArea)) {
            drawDescriptionOnBuffer(canvas, footer);
        }

        if (Rect.intersects(getFooterArea(), mHeaderLabelArea)) {
            drawStaticLabelOnBuffer(canvas, paint, footer);
        }
        canvas.restoreToCount(restoreCount);
    }

    /** Draw header objects on the canvas. */
    private void drawHeaderOnBuffer(Canvas canvas, Paint paint) {
        final HeaderFooter header = mKeyboard.getHeader();

        if (header == null) {
            return;
        }

        final int restoreCount = canvas.save();

        // The form indicator is drawn in two colors split at the '|' sign.
        String formIndicator = mOptions.getFormIndicator();

        if (formIndicator != null && Rect.intersects(mDirtyRect, mHeaderFormIndicator)) {
            mPaint.setTypeface(header.getDefaultTypeface());
            mPaint.setTextSize(header.getDefaultTextSize());
            canvas.translate(mHeaderFormIndicator.left, mHeaderFormIndicator.top);
            mPaint.setTextAlign(Align.RIGHT);
            mPaint.setColor(header.getFormCountColor());
            // The part from the '|' to the end, the sign included, is drawn right-aligned against
            // the right edge in the count colour. The part before the '|' is drawn left-aligned at
            // the left edge in the current-field colour.
            canvas.drawText(formIndicator, formIndicator.indexOf('|'), formIndicator.length(),
                    (float) mHeaderFormIndicator.width(), (float) mHeaderFormIndicator.height(),
                    mPaint);
            mPaint.setTextAlign(Align.LEFT);
            mPaint.setColor(header.getFormCurrentColor());
            canvas.drawText(formIndicator, 0, formIndicator.indexOf('|'), 0,
                    (float) mHeaderFormIndicator.height(), mPaint);
            canvas.translate(-mHeaderFormIndicator.left, -mHeaderFormIndicator.top);
        }

        final Rect headerArea = getHeaderArea();

        // Unlike the footer, the header draws its label as a marquee and also draws the editor
        // image.
        if (Rect.intersects(headerArea, mHeaderDescriptionArea)) {
            drawDescriptionOnBuffer(canvas, header);
        }

        if (Rect.intersects(headerArea, mHeaderLabelArea)) {
            drawMarqueeLabelOnBuffer(canvas, paint, header);
        }

        if (Rect.intersects(headerArea, mImageArea)) {
            drawImageOnBuffer(canvas);
        }

        canvas.restoreToCount(restoreCount);
    }

    private void drawImageOnBuffer(Canvas canvas) {
        Drawable image = mOptions.getImage();

        if (image != null) {
            image.setBounds(mImageArea);
            image.draw(canvas);
        }
    }

    /**
     * Draws the visible keys that intersect the dirty region on the canvas based on their current
     * state.
     */
    private void drawKeysOnBuffer(Canvas canvas, Paint paint) {
        // Key positions are relative to the keys area, whose origin is added when each key is
        // drawn. Keys that are hidden or outside the dirty union are skipped.
        final Rect keysArea = getKeysArea();
        int left = keysArea.left;
        int top = keysArea.top;
        final Rect[] bounds = mDrawingBounds;
        final Rect textBounds = bounds[0];
        final Rect lineBounds = bounds[1];
        boolean finalReached = false;

        Iterator<Row> rowLooper = mKeyboard.iterator();
        while (rowLooper.hasNext()) {
            Iterator<Key> keyLooper = rowLooper.next().iterator();

            for (Key key; keyLooper.hasNext(); ) {
                key = keyLooper.next();
                Rect keyDimensions = getKeyArea(key);
                if (!key.isVisible() || !keyDimensions.intersect(mDirtyRect)) {
                    continue;
                }

                // Saved per key and restored after the key is drawn, so its scale and translations
                // do not leak to the next key.
                int restoreCount = canvas.save();
                textBounds.setEmpty();
                int keyWidth = key.getWidth();
                int keyHeight = key.getHeight();
                int keyPadding = key.getPadding();
                CharSequence currentLabel = key.getLabel();
                String translatedLabel = currentLabel != null
                        ? getCaseAdjustedLabel(key) : null;
                String[] labelRows = translatedLabel != null ? translatedLabel.split("\n") : null;

                // Starts at the key position.
                canvas.translate(key.getLeftPosition() + left, key.getTopPosition() + top);

                if (key.isPressed()) {
                    // Both sides shrink by the same number of pixels, the smaller of the two 3 %
                    // deltas. A 100 x 50 key loses 1.5 px on each side, giving scales 0.985 and
                    // 0.97 around its centre.
                    float keyWidthDelta = keyWidth - keyWidth * PRESSED_BUTTON_SCALE;
                    float keyHeightDelta = keyHeight - PRESSED_BUTTON_SCALE * keyHeight;
                    float keyScale = Math.min(keyWidthDelta, keyHeightDelta);
                    canvas.scale((keyWidth - keyScale) / keyWidth, (keyHeight - keyScale)
                            / keyHeight, keyWidth / 2, keyHeight / 2);
                }

                Drawable background = key.getBackground();
                // If there is a drawable, it is the 'background' else we must create the bounds.
                Rect clippedKeyArea;
                // The background is resized only when its bounds differ from the key size.
                if (background != null) {
                    clippedKeyArea = background.getBounds();
                    if (keyWidth != clippedKeyArea.right || keyHeight != clippedKeyArea.bottom) {
                        background.setBounds(0, 0, keyWidth, keyHeight);
                        clippedKeyArea = background.getBounds();
                    }
                    drawDrawable(canvas, background);
                } else {
                    clippedKeyArea = new Rect(0, 0, keyWidth, keyHeight);
                }

                // Each key has a padding and the content area should consider it.
                canvas.translate((float) keyPadding, (float) keyPadding);
                // The content rectangle is shrunk by the padding and moved back to the origin,
                // because the canvas has already been translated by the padding.
                clippedKeyArea.inset(keyPadding, keyPadding);
                clippedKeyArea.offsetTo(0, 0);

                paint.setTypeface(key.getFontTypeface());

                // Icon bitmap (if available)
                Drawable icon = key.getIcon();
                int iconWidth = 0;
                int iconHeight = 0;
                int iconSpace = 0;
                if (icon != null) {
                    iconWidth = icon.getIntrinsicWidth();
                    iconHeight = icon.getIntrinsicHeight();
                    icon.setBounds(0, 0, iconWidth, iconHeight);
                    // Room kept for the icon beside the label: the icon width plus one padding.
                    iconSpace = iconWidth + keyPadding;
                }

                // Label Text (if available)
                int labelSpace = 0;
                if (labelRows != null) {
                    int sizeDiff = 0;
                    // Shrinks the text size until the label fits beside the icon.
                    do {
                        textBounds.setEmpty();
                        // Starting at the key's label size, the size drops by 1 until the text and
                        // icon fit. For a label size of 10, the smallest size tried is 6.
                        paint.setTextSize(key.getLabelSize() - sizeDiff);
                        int rowCount = labelRows.length;
                        for (int row = 0; row < rowCount; ++row) {
                            String labelRow = labelRows[row];
                            lineBounds.setEmpty();
                            paint.getTextBounds(labelRow, 0, labelRow.length(), lineBounds);
                            // Each line is moved below the previous one, so the union gives the
                            // size of the whole block.
                            lineBounds.offsetTo(0, textBounds.bottom);
                            textBounds.union(lineBounds);
                        }
                        ++sizeDiff;
                    } while ((key.getLabelSize() - sizeDiff > 5)
                            && (textBounds.width() + iconSpace > clippedKeyArea.width()));

                    // The block height is recomputed as size per line plus one descent between
                    // lines; two lines at size 20 with descent 5 give 40 + 5 = 45.
                    float linesHeight = paint.getTextSize() * labelRows.length;
                    textBounds.bottom = Math.round(paint.descent() * (labelRows.length - 1) + linesHeight);
                    // Centres the block in the space right of the icon. A 100 px area, 40 px of
                    // text and 20 px of icon space give left = (100 - 40 - 20) / 2 + 20 = 40.
                    textBounds.offsetTo(
                            Math.round((clippedKeyArea.right - textBounds.right - iconSpace) / 2) + iconSpace,
                            Math.round((clippedKeyArea.bottom - textBounds.bottom) / 2));
                    // Width the label takes, used below to place the icon.
                    labelSpace = textBounds.width() + keyPadding;
                }

                if (icon != null) {
                    int translateX;
                    // 0: left, 2: right, otherwise centered.
                    switch (key.getIconAlignment()) {
                        case 0:
                            translateX = 0;
                            paint.setTextAlign(Align.LEFT);
                            break;
                        case 2:
                            // Right alignment places the icon so that the icon and the label space
                            // together end at the right edge.
                            translateX = Math.round(clippedKeyArea.width() - iconWidth - labelSpace);
                            paint.setTextAlign(Align.RIGHT);
                            break;
                        default:
                            translateX = Math.round((clippedKeyArea.width() - iconWidth - labelSpace) / 2);
                            paint.setTextAlign(Align.CENTER);
                            break;
                    }

                    int translateY = Math.round((clippedKeyArea.height() - iconHeight) / 2);
                    canvas.translate(translateX, translateY);
                    drawDrawable(canvas, icon);
                    canvas.translate(-translateX, -translateY);
                }

                if (labelRows != null) {
                    canvas.translate(textBounds.left, textBounds.top);
                    // Baseline of the first line: the text size minus half the descent.
                    int textHeight = Math.round(paint.getTextSize() - (paint.descent() / 2));
                    paint.setColor(key.getLabelColor());
                    paint.setTextAlign(Align.LEFT);
                    int rowCount = labelRows.length;
                    for (int row = 0; row < rowCount; ++row) {
                        String labelRow = labelRows[row];
                        // Text outside the [...] part is drawn in the inactive color.
                        int tone2StartsAt = labelRow.indexOf('[');
                        int tone2EndsAt = labelRow.length();
                        if (tone2StartsAt >= 0) {
                            tone2EndsAt = labelRow.indexOf("]", tone2StartsAt);
                        }

                        if (tone2StartsAt < 0 || tone2EndsAt < 0 || tone2EndsAt < tone2StartsAt) {
                            tone2StartsAt = -1;
                            tone2EndsAt = labelRow.length();
                        }

                        // For "ab[cd]ef", "ab" and "ef" are drawn in the inactive colour and "cd"
                        // in the label colour; the brackets themselves are not drawn. Without
                        // brackets, the whole row is drawn in the label colour.
                        boolean tone0ToEnd = (tone2StartsAt > 0);
                        boolean tone2ToEnd = (tone2EndsAt > 0) && (tone2EndsAt < (labelRow.length() - 1));
                        int tone1StartsAt = tone2StartsAt + 1;
                        int tone3StartsAt = tone2EndsAt + 1;
                        int tone3EndsAt = labelRow.length();

                        int labelWidth = (int) paint.measureText(labelRow, tone1StartsAt, tone2EndsAt);
                        int tone0Width = tone0ToEnd ? (int) paint.measureText(labelRow, 0, tone2StartsAt) : 0;
                        int tone2Width = tone2ToEnd ? (int) paint.measureText(labelRow, tone3StartsAt, tone3EndsAt) : 0;
                        int translateValue = 0;

                        // 0: left, 2: right, otherwise centered.
                        if (key.getLabelAlignment() != 0) {
                            // Alignment uses the summed widths of the drawn parts, so the brackets
                            // take no space.
                            final int widthToAlignTo = labelWidth + (tone0ToEnd ? tone0Width : 0) + (tone2ToEnd ? tone2Width : 0);
                            if (key.getLabelAlignment() == 2) {
                                translateValue = textBounds.width() - widthToAlignTo;
                            } else {
                                translateValue = (textBounds.width() - widthToAlignTo) / 2;
                            }
                        }

                        if (tone0ToEnd) {
                            paint.setColor(key.getLabelInactiveColor());
                            canvas.drawText(labelRow, 0, tone2StartsAt, translateValue, textHeight, paint);
                            translateValue += tone0Width;
                        }
                        paint.setColor(key.getLabelColor());
                        canvas.drawText(labelRow, tone1StartsAt, tone2EndsAt, translateValue, textHeight, paint);
                        translateValue += labelWidth;
                        if (tone2ToEnd) {
                            paint.setColor(key.getLabelInactiveColor());
                            canvas.drawText(labelRow, tone3StartsAt, tone3EndsAt, translateValue, textHeight, paint);
                        }
                        // The next baseline moves down by the text size plus the descent, matching
                        // the block height computed above.
                        textHeight = (int) (paint.descent() + paint.getTextSize() + textHeight);
                    }
                }

                canvas.restoreToCount(restoreCount);

                // Stops once the keys are past the dirty region.
                if (keyDimensions.top > mDirtyRect.bottom) {
                    finalReached = true;
                    break;
                }
                if (keyDimensions.left > mDirtyRect.right) {
                    break;
                }
            }

            if (finalReached) {
                return;
            }
        }
    }

    /** Draw the footer/header label marquee (scrolling like). */
    private void drawMarqueeLabelOnBuffer(Canvas canvas, Paint paint, HeaderFooter headerFooter) {
        final HeaderFooterElement labelElement = headerFooter.getLabel();

        if (labelElement == null || TextUtils.isEmpty(mOptions.getLabel())
                || !Rect.intersects(mDirtyRect, mHeaderLabelArea)) {
            return;
        }

        // The label scrolls when it does not fit in its area.
        paint.setTypeface(labelElement.getTypeface());
        paint.setTextSize(labelElement.getTextSize());
        paint.setColor(labelElement.getTextColor());

        float translate = 0f;
        // The end space at the right of the area is never used for the label.
        final float labelMaxWidth = mHeaderLabelArea.width() - mLabelEndSpace;

        // Scrolling happens only when the label width measured in onMeasure is wider than the
        // usable area.
        if ((mHeaderLabelWidth - labelMaxWidth) > 0) {
            final float scrollMarqueeTime = System.currentTimeMillis() - mHeaderLabelStartTimeMillis;
            final float scrollOffset = (MARQUEE_PIXEL_PER_SECOND * scrollMarqueeTime)
                    / TimeUnit.SECONDS.toMillis(1);
            final float scrollWidth = mHeaderLabelWidth - labelMaxWidth;

            // With a 500 px label in 400 px, the scroll width is 100 and is reached after about
            // 667 ms. The label then holds at its end, jumps back after a 2000 ms pause, waits
            // another 2000 ms and scrolls again. mIsMarqueePending keeps the start from being
            // scheduled twice.
            if (mHeaderLabelStartTimeMillis == 0 || mShouldResetHeaderLabel) {
                if (!mIsMarqueePending) {
                    mShouldResetHeaderLabel = false;

                    // Sets future start time for the next round of animation.
                    postOnAnimationDelayed(mStartHeaderLabelMarqueeRunnable, MARQUEE_PAUSE_TIME_MS);
                    mIsMarqueePending = true;
                }
            } else if (scrollOffset > scrollWidth) {
                // Keeps the label at its end position during the pause.
                translate = scrollWidth;
                if (!mIsMarqueePending) {
                    // Sets future start time for the next round of animation.
                    mShouldResetHeaderLabel = true;
                    postOnAnimationDelayed(mStartHeaderLabelMarqueeRunnable, MARQUEE_PAUSE_TIME_MS);
                    mIsMarqueePending = true;
                }
            } else {
                // While scrolling, each frame posts another redraw of the label area so the scroll
                // continues.
                translate = scrollOffset;

                postOnAnimation(new Runnable() {
                    @Override
                    public void run() {
                        markRegionAsDirty(mHeaderLabelArea);
                    }
                });
            }
        }

        paint.setTextAlign(Paint.Align.LEFT);
        final int restoreCount = canvas.save();
        // The clip keeps the scrolled text out of the end space and out of neighbouring areas.
        canvas.clipRect(mHeaderLabelArea.left, mHeaderLabelArea.top, mHeaderLabelArea.right
                - mLabelEndSpace, mHeaderLabelArea.bottom);
        canvas.translate(mHeaderLabelArea.left, mHeaderLabelArea.top);
        canvas.drawText(mOptions.getLabel(), -translate, paint.getTextSize() - (paint.descent() / 2), paint);
        canvas.restoreToCount(restoreCount);
    }

    /** Draw the static type header/footer label. */
    private void drawStaticLabelOnBuffer(Canvas canvas, Paint paint, HeaderFooter headerFooter) {
        final HeaderFooterElement labelElement = headerFooter.getLabel();

        if (labelElement == null || TextUtils.isEmpty(mOptions.getLabel())
                || !Rect.intersects(mDirtyRect, mHeaderLabelArea)) {
            return;
        }

        paint.setTypeface(labelElement.getTypeface());
        paint.setTextSize(labelElement.getTextSize());
        paint.setColor(labelElement.getTextColor());

        int labelWidth = mHeaderLabelArea.width();
        // Labels too wide for the area minus the end space are cut and end in an ellipsis.
        String drawn = ellipsize(paint, mOptions.getLabel(), labelWidth - mLabelEndSpace);
        int translate = 0;
        // CENTER and RIGHT move the anchor to the middle or the end of the usable width, and the
        // paint alignment lays the text out from that anchor; LEFT keeps the anchor at 0.
        switch (labelElement.getTextAlignment()) {
            case CENTER:
                translate = Math.round((labelWidth - mLabelEndSpace) / 2f);
                break;
            case RIGHT:
                translate = labelWidth - mLabelEndSpace;
                break;
        }

        paint.setTextAlign(labelElement.getTextPaintAlignment());
        canvas.translate(mHeaderLabelArea.left, mHeaderLabelArea.top);
        canvas.drawText(drawn, translate, paint.getTextSize() - (paint.descent() / 2), paint);
        canvas.translate(-mHeaderLabelArea.left, -mHeaderLabelArea.top);
    }

    /**
     * Draws the voice hint on the footer area if available and is dirty.
     * 
     * @param canvas
     */
    private void drawVoiceHintOnBuffer(Canvas canvas, HeaderFooter footer) {
        final VoiceHint hint = footer.getVoiceHint();

        if (hint == null || !hint.isEnabled() || !Rect.intersects(mDirtyRect, mHeaderVoiceHintArea)) {
            return;
        }

        // The vertical offset is driven by the position animator, which slides the hint.
        float verticalOffset = hint.getVerticalOffset();
        canvas.translate(mHeaderVoiceHintArea.left, mHeaderVoiceHintArea.top + verticalOffset);

        // Draws the background illustration.
        Drawable background = hint.getBackground();
        if (background != null) {
            int horizontalPad = -mKeyboard.getPaddingLeft();

            background.setBounds(horizontalPad, 0,
                    mHeaderVoiceHintArea.width() + mKeyboard.getPaddingRight(),
                    mHeaderVoiceHintArea.height());
            background.draw(canvas);
        }

        TextPaint textPaint = new TextPaint(mPaint);
        textPaint.setTypeface(hint.getTypeface());
        textPaint.setTextSize(hint.getTextSize());
        textPaint.setColor(hint.getTextColor());
        // Applies the mic icon alpha to the image spans of the hint text.
        SpannableString hintText = hint.getText();

        // Every CenteredImageSpan in the text takes the hint's current mic alpha before layout.
        CenteredImageSpan[] imageSpans = hintText.getSpans(0, hintText.length(),
                CenteredImageSpan.class);
        for (CenteredImageSpan imageSpan : imageSpans) {
            imageSpan.setAlpha(hint.getMicIconAlpha());
        }

        StaticLayout hintLayout = new StaticLayout(hintText, textPaint, mHeaderVoiceHintArea.width(),
            Layout.Alignment.ALIGN_CENTER, 1.0f, 1.0f, false);
        hintLayout.draw(canvas);
        canvas.translate(-mHeaderVoiceHintArea.left, -(mHeaderVoiceHintArea.top + verticalOffset));
        return;
    }

    /**
     * Text that already fits is returned unchanged. Otherwise, with maxWidth 100 and an ellipsis 8
     * px wide, breakText counts the characters that fit in 92 px and the ellipsis is appended.
     */
    private static String ellipsize(Paint paint, String source, int maxWidth) {
        final int strLen = source.length();
        final float strWidth = paint.measureText(source, 0, strLen);
        String str;
        if (strWidth > maxWidth) {
            String ellipsisSign = "\u2026";
            int end = paint.breakText(source, 0, strLen, true, maxWidth - paint.measureText(ellipsisSign, 0, 1), null);
            str = source.substring(0, end) + ellipsisSign;
        } else {
            str = source;
        }
        return str;
    }

    /** Transforms the given label to upper case, if needed. */
    private String getCaseAdjustedLabel(Key key) {
        String adjustedLabel = "";
        CharSequence keyLabel = key.getLabel();

        // Shiftable lower case labels are transformed to upper case while shifted.
        if (mKeyboard.isShifted() && key.isShiftable() && (keyLabel != null)) {
            // Only the first character is tested: when shifted, "abc" becomes "ABC" while "Abc"
            // stays as it is. Keys that are not shiftable keep their label.
            if (Character.isLowerCase(keyLabel.charAt(0))) {
                for (int index = 0; index < keyLabel.length(); ++index) {
                    adjustedLabel += Character.toUpperCase(keyLabel.charAt(index));
                }
                return adjustedLabel;
            }
        }

        // By default a text transformation is not required.
        return (keyLabel != null) ? keyLabel.toString() : adjustedLabel;
    }

    /**
     * @return The rectangular area the custom keypad holds.
     */
    private Rect getCustomKeypadArea() {
        // The keypad's minimal bounds give the size. Empty minimal bounds leave the cache empty,
        // so the next call tries again.
        if (mCustomKeypadArea.isEmpty() && mKeyboard != null && mKeyboard.mCustomKeypad != null) {
            AbstractKeypad keypad = mKeyboard.mCustomKeypad;

            Rect keypadArea = keypad.getMinimalBounds();
            if (keypadArea.isEmpty()) {
                return mCustomKeypadArea;
            }

            final int keyboardActualEndX = mKeyboard.getPaddingLeft()
                    + mKeyboard.getDisplayWidth() + mKeyboard.getPaddingRight();
            final int keyboardAreaLeft = getPaddingLeft();
            final int headerBottomOffset = mKeyboard.getDefaultRowVerticalGap() * 2;
            final Rect headerArea = getHeaderArea();
            final int occuppedByHeader = headerArea.isEmpty() ? 0 : headerArea.bottom + headerBottomOffset;

            mCustomKeypadArea.set(keypadArea);
            // The area reaches at least to the keyboard's right end, paddings included.
            mCustomKeypadArea.right = Math.max(mCustomKeypadArea.right, keyboardActualEndX);
            // Placed at the view's left padding, either two row gaps below the header or at the
            // top edge when there is no header.
            mCustomKeypadArea.offsetTo(keyboardAreaLeft, occuppedByHeader);
        }

        return mCustomKeypadArea;
    }

    /**
     * @return The footer area with its size.
     */
    private Rect getFooterArea() {
        int keysBottomY;

        if (mFooterArea.isEmpty() && mKeyboard != null) {
            final HeaderFooter footer = mKeyboard.getFooter();
            if (footer != null) {
                // Computes the area's top position.
                final Rect keysArea = getKeysArea();
                int footerTop;

                // With no keys area, the footer starts at the view's top padding; otherwise it
                // starts two row gaps below the keys.
                if (keysArea.isEmpty()) {
                    keysBottomY = getPaddingTop();
                    footerTop = keysBottomY;
                } else {
                    keysBottomY = keysArea.bottom;
                    footerTop = keysBottomY + (mKeyboard.getDefaultRowVerticalGap() * 2);
                }

                // A footer outside the keyboard starts below the keys after the keyboard's bottom
                // padding plus a single row gap.
                final int footerTopEdge = footer.isOutsideKeyboard()
                        ? (keysBottomY + mKeyboard.getPaddingBottom() + mKeyboard
                                .getDefaultRowVerticalGap()) : footerTop;

                calculateHeaderFooterArea(mFooterArea, footer, getPaddingLeft()
                        + mKeyboard.getPaddingLeft(), footerTopEdge);
            }
        }

        return mFooterArea;
    }

    /**
     * @return The header area size measure and represents the keyboard label.
     */
    private Rect getHeaderArea() {
        if (mHeaderArea.isEmpty() && mKeyboard != null) {
            HeaderFooter header = mKeyboard.getHeader();
            if (header != null) {
                // A header outside the keyboard starts at y = 0. Otherwise it starts below the
                // view's and the keyboard's top padding.
                final int headerTopEdge;

                // Computes the area's top position.
                headerTopEdge = header.isOutsideKeyboard() ? 0 : (getPaddingTop()
                        + mKeyboard.getPaddingTop());

                calculateHeaderFooterArea(mHeaderArea, header, getPaddingLeft()
                        + mKeyboard.getPaddingLeft(), headerTopEdge);

                // Computes the 'form indicator'.
                mHeaderFormIndicator.setEmpty();

                // The indicator is recomputed along with the header, sized from the text bounds of
                // its formatted string.
                String formIndicator = mOptions.getFormIndicator();
                if (formIndicator != null) {
                    mPaint.setTypeface(header.getDefaultTypeface());
                    mPaint.setTextSize(header.getDefaultTextSize());
                    mPaint.getTextBounds(formIndicator, 0, formIndicator.length(),
                            mHeaderFormIndicator);

                    // Right-aligned, thus reverse plus its width.
                    mHeaderFormIndicator.offsetTo(mHeaderArea.right - mHeaderFormIndicator.width(),
                            mHeaderArea.top);

                    // The header elements must not be drawn on top of the 'form indicator'.
                    if (Rect.intersects(mHeaderDescriptionArea, mHeaderFormIndicator)) {
                        // Description, label and input field areas that overlap the indicator are
                        // cut back to its left edge.
                        mHeaderDescriptionArea.right = mHeaderFormIndicator.left;
                    }

                    if (Rect.intersects(mHeaderLabelArea, mHeaderFormIndicator)) {
                        mHeaderLabelArea.right = mHeaderFormIndicator.left;
                    }

                    if (Rect.intersects(mHeaderInputFieldArea, mHeaderFormIndicator)) {
                        mHeaderInputFieldArea.right = mHeaderFormIndicator.left;
                    }
                }
            }
        }

        return mHeaderArea;
    }

    /**
     * @return The key's area with its size.
     */
    private Rect getKeyArea(Key key) {
        final Rect keyBound = key.getBounds();
        final Rect keysArea = getKeysArea();
        // Converts key bounds from keys-area coordinates to view coordinates.
        keyBound.offset(keysArea.left, keysArea.top);
        return keyBound;
    }

    /**
     * @return The keys area with its size.
     */
    private Rect getKeysArea() {
        // The size comes from the keyboard's display size, and only the top position depends on
        // what lies above.
        if (mKeysArea.isEmpty() && mKeyboard != null) {
            mKeysArea.right = mKeyboard.getDisplayWidth();
            mKeysArea.bottom = mKeyboard.getDisplayHeight();

            final Rect header = getHeaderArea();
            final Rect customKeypadArea = getCustomKeypadArea();
            final int heightY;
            // With a header whose bottom is 80 and a row gap of 10, the keys start at 100. A
            // custom keypad, when present, pushes them below itself instead.
            if (customKeypadArea.isEmpty()) {
                heightY = header.isEmpty() ? getPaddingTop() : (header.bottom + (mKeyboard.getDefaultRowVerticalGap() * 2));
            } else {
                heightY = customKeypadArea.bottom + (mKeyboard.getDefaultRowVerticalGap() * 2);
            }

            mKeysArea.offsetTo(getPaddingLeft() + mKeyboard.getPaddingLeft(), heightY);
        }

        return mKeysArea;
    }

    /** Initializes the AnimatorSet for the Voice Hint. */
    private void initVoiceHintAnimatorSet() {
        ValueAnimator positionAnimator = (ValueAnimator) AnimatorInflater.loadAnimator(getContext(),
                R.animator.voice_hint_position_animator);
        // Each animator writes its value into mAnimatedVoiceHint and redraws the hint area;
        // updates are ignored while no hint is animating.
        positionAnimator.addUpdateListener(new AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (mAnimatedVoiceHint != null) {
                    float animatedOffset = (Float) animation.getAnimatedValue();

                    mAnimatedVoiceHint.setVerticalOffset(animatedOffset);
                    invalidateVoiceHint();
                }
            }
        });

        ValueAnimator textColorAnimator = (ValueAnimator) AnimatorInflater.loadAnimator(getContext(),
                R.animator.voice_hint_text_color_animator);
        textColorAnimator.addUpdateListener(new AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (mAnimatedVoiceHint != null) {
                    int animatedTextColor = (Integer) animation.getAnimatedValue();
                    mAnimatedVoiceHint.setHintTextColor(animatedTextColor);
                    invalidateVoiceHint();
                }
            }
        });

        ValueAnimator alphaAnimator = (ValueAnimator) AnimatorInflater.loadAnimator(getContext(),
                R.animator.voice_hint_alpha_animator);
        alphaAnimator.addUpdateListener(new AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (mAnimatedVoiceHint != null) {
                    int microphoneAlpha = (Integer) animation.getAnimatedValue();
                    mAnimatedVoiceHint.setMicIconAlpha(microphoneAlpha);
                    invalidateVoiceHint();
                }
            }
        });

        mVoiceHintAnimatorSet = new AnimatorSet();
        mVoiceHintAnimatorSet.playTogether(positionAnimator, textColorAnimator, alphaAnimator);

        // A cancelled animation puts the hint back to its starting state and redraws it.
        mVoiceHintAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);

                if (mAnimatedVoiceHint != null) {
                    mAnimatedVoiceHint.reset();
                    invalidateVoiceHint();
                }
            }
        });
    }

    private void initializeBuffer() {
        // The existing buffer is reused unless a layout switch flagged a change.
        if (mBuffer != null && !mKeyboardChanged) {
            return;
        }

        final Rect measuredBounds = getMeasuredBounds();
        if (mBuffer == null || hasBufferChanged(measuredBounds)) {
            // A new bitmap is made only when the size differs. Each side is at least 1 because
            // Bitmap.createBitmap rejects zero sizes.
            final int width = Math.max(1, measuredBounds.width());
            final int height = Math.max(1, measuredBounds.height());
            mBuffer = Bitmap.createBitmap(getResources().getDisplayMetrics(), width, height,
                    Bitmap.Config.ARGB_8888);
            mCanvas = new Canvas(mBuffer);
            Log.i(TAG, "A new Bitmap and Canvas object created for the AmazonKeyboardView buffer.");
        }

        // Forces the whole buffer to be redrawn.
        invalidateAllKeys();
        mKeyboardChanged = false;
    }

    /** Instantiates the label icons programmatically. */
    private static void initializeStockLabelIcons(Context context) {
        Resources resources = context.getResources();
        sStockLabelIcons = new HashMap<String,Drawable>();
        // These names are the values accepted under "labelIcon" in an options bundle.
        sStockLabelIcons.put("wifi", resources.getDrawable(
                R.drawable.keyboard_title_icons_wifi, null));
        sStockLabelIcons.put("wifiLocked", resources.getDrawable(
                R.drawable.keyboard_title_icons_wifi_locked, null));
        sStockLabelIcons.put("card", resources.getDrawable(
                R.drawable.keyboard_title_icons_credit_card, null));
        sStockLabelIcons.put("email", resources.getDrawable(
                R.drawable.keyboard_title_icons_email, null));
    }

    /** Positions the input field on the screen. */
    private void layoutInputView() {
        if (mKeyboard != null && mKeyboard.getHeader() != null
                && mKeyboard.getHeader().getInputField() != null) {
            // The input view is a child view, so it is moved by translation onto the header's
            // input field area, minus the paddings of the layout's parent view.
            mInputView.setVisibility(View.VISIBLE);
            Rect area = getHeaderInputFieldArea();
            mInputView.setTranslationX(area.left - mKeyboard.getParentView().getPaddingLeft());
            mInputView.setTranslationY(area.top - mKeyboard.getParentView().getPaddingTop());
            mInputView.setHint(getInputFieldHint());
        } else {
            mInputView.setVisibility(View.GONE);
        }
    }

    private boolean hasBufferChanged(Rect measuredBounds) {
        return (mBuffer.getWidth() != measuredBounds.width())
                || (mBuffer.getHeight() != measuredBounds.height());
    }

    /**
     * Stores as a dirty Area and this call is faster than forcing the entire keyboard to be redrawn
     * to highlight just one key.
     * 
     * @param dirtyArea
     * @return False if the area is empty, otherwise true.
     */
    private boolean markRegionAsDirty(Rect dirtyArea) {
        if (dirtyArea.isEmpty()) {
            return false;
        }

        // ArrayList.contains compares with Rect.equals, so rectangles with equal coordinates are
        // queued once. Dirtying keys (10,10,50,50) and (60,10,100,50) gives the union
        // (10,10,100,50), which the draw helpers test, while each rectangle is cleared and redrawn
        // under its own clip.
        if (!mDirtyRects.contains(dirtyArea)) {
            mDirtyRects.add(dirtyArea);
        }

        if (!mDirtyRect.contains(dirtyArea)) {
            mDirtyRect.union(dirtyArea);
        }

        // Asks the framework to call onDraw, which replays the queue into the buffer.
        invalidate(dirtyArea);

        return true;
    }

    /** Starts the Voice Hint animation (Alpha, Color, and Position) if necessary. */
    private void maybeStartVoiceHintAnimation() {
        if (mVoiceHintAnimatorSet == null || mKeyboard == null || mKeyboard.getFooter() == null
                || mKeyboard.getFooter().getVoiceHint() == null) {
            return;
        }

        VoiceHint voiceHint = mKeyboard.getFooter().getVoiceHint();
        // Conditions must be matched before the animation can start.
        boolean shouldStartAnimation = getVisibility() == VISIBLE && mUserNoticeable
                && voiceHint.isEnabled() && voiceHint.isPendingAnimation();

        if (shouldStartAnimation) {
            // The pending flag is cleared before starting, so the same request does not start the
            // animation a second time.
            voiceHint.setPendingAnimation(false);
            mAnimatedVoiceHint = voiceHint;
            mVoiceHintAnimatorSet.start();
        }
    }

    // Method to pass the key to input fields.
    private boolean offerKeyToInputField(int keyCode, KeyEvent event) {
        if (mInputView != null) {
            // The input field gets the key first. When its accepted-focus state flips, the
            // keyboard saves or restores its focused key to match.
            boolean oldHasAcceptedFocus = mInputView.hasAcceptedFocus();
            boolean handled = false;
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                handled = mInputView.onKeyDown(keyCode, event);
            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                handled = mInputView.onKeyUp(keyCode, event);
            }
            if (handled) {
                boolean newHasAcceptedFocus = mInputView.hasAcceptedFocus();

                // Only a change in focus state needs the redraw and the save or restore below.
                if (oldHasAcceptedFocus != newHasAcceptedFocus) {
                    // Repaints the currently focused key when the input field takes the focus.
                    if (newHasAcceptedFocus) {
                        invalidateKey(mKeyboard.getFocusedKey());
                    }
                    // Requests the keyboard to start or stop presenting the focused key.
                    mKeyboard.saveOrRestoreFocusedKey(newHasAcceptedFocus);
                    // Updates the focused key's view if leaving the input field
                    if (oldHasAcceptedFocus) {
                        Key focusedKey = mKeyboard.getFocusedKey();
                        if (focusedKey == null) {
                            // Falls back to the first key.
                            focusedKey = mKeyboard.getRowFirst().getKeyFirst();
                            mKeyboard.setFocusedKey(focusedKey);
                        }
                        invalidateKey(focusedKey);
                    }
                }
                return true;
            }
        }
        return false;
    }

    private void onBufferDraw() {
        if (mKeyboard == null) {
            return;
        }

        initializeBuffer();
        Iterator<Rect> dirtyRect;
        Drawable bkg = mKeyboard.getBackground();

        // Each dirty rectangle is clipped, cleared to transparent and fully rebuilt: background,
        // header, custom keypad, keys and footer, with each later part drawn over the earlier
        // ones.
        for (dirtyRect = mDirtyRects.iterator(); dirtyRect.hasNext();) {
            Rect currentDirty = dirtyRect.next();

            mCanvas.save();
            mCanvas.clipRect(currentDirty);
            mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            if (bkg != null) {
                bkg.setBounds(getBackgroundArea());
                bkg.draw(mCanvas);
            }

            if (Rect.intersects(currentDirty, getHeaderArea())) {
                drawHeaderOnBuffer(mCanvas, mPaint);
            }

            if (Rect.intersects(currentDirty, mCustomKeypadArea) && mKeyboard.mCustomKeypad != null) {
                mKeyboard.mCustomKeypad.onDraw(mCanvas, mCustomKeypadArea);
            }

            if (mKeysDimmed) {
                // The dim filter on the shared paint also affects footer text drawn with it, and
                // it is removed before the next rectangle.
                mPaint.setColorFilter(mDimmingColorFilter);
            }

            if (Rect.intersects(currentDirty, getKeysArea())) {
                drawKeysOnBuffer(mCanvas, mPaint);
            }

            if (Rect.intersects(currentDirty, getFooterArea())) {
                drawFooterOnBuffer(mCanvas, mPaint);
            }

            mPaint.setColorFilter(null);
            mCanvas.restore();
        }

        // The queue is emptied after replay, so onDraw only rebuilds again once new regions are
        // marked.
        mDirtyRects.clear();
        mDirtyRect.setEmpty();
    }

    /** Resets all the related data that is related with the dimensions and origins. */
    private void recalculateAreas() {
        // Clears every cached area so the getters compute them again from the current layout;
        // mHeaderFormIndicator is recomputed inside getHeaderArea.
        mHeaderArea.setEmpty();
        mFooterArea.setEmpty();
        mCustomKeypadArea.setEmpty();
        mKeysArea.setEmpty();
        mViewArea.setEmpty();
        mBackgroundArea.setEmpty();

        // Pre-Compute sizes..
        getMeasuredBounds();
        // getMeasuredBounds has filled the header, keypad, keys and footer caches by this point,
        // and the background area depends on the keys area.
        getBackgroundArea();
    }

    private void resetVoiceHint() {
        if (mKeyboardLayouts == null) {
            return;
        }

        // Resets the hints of every layout, not only the current one.
        for (AmazonKeyboard current : mKeyboardLayouts) {
            if (current != null && current.getFooter() != null
                    && current.getFooter().getVoiceHint() != null) {
                VoiceHint voiceHint = current.getFooter().getVoiceHint();
                voiceHint.reset();
            }
        }
    }

    /** Fire an event to the registered KeyboardActionListener. */
    private void sendCodesToListener(int... keyCodes) {
        // The navigation sound plays on every call, even when there is no listener or no code.
        if (mAudioManager != null) {
            mAudioManager.playNavigationSoundEffect(R.raw.e_menu_nav_backward_v6b);
        }

        if (mKeyboardActionListener != null && keyCodes != null && keyCodes.length > 0) {
            if (isShifted()) {
                int[] shiftedKeyCodes = new int[keyCodes.length];

                for (int index = 0; index < keyCodes.length; ++index) {
                    final int keyCode = keyCodes[index];

                    // Negative codes pass through unchanged. Other codes are cast to char and
                    // upper-cased while shifted, so 97 ('a') is sent as 65 ('A').
                    if (keyCode < 0) {
                        shiftedKeyCodes[index] = keyCode;
                    } else {
                        char character = (char) keyCode;
                        if (isShifted()) {
                            character = Character.toUpperCase(character);
                        }
                        shiftedKeyCodes[index] = character;
                    }
                }
                keyCodes = shiftedKeyCodes;
            }

            mKeyboardActionListener.onKey(keyCodes);
        }
    }

    private void sendKeyToListener(Key key) {
        if (key != null) {
            sendCodesToListener(key.getCodes());
        }
    }

    /** Notifies accessibility services that the content of the view changed. */
    private void sendWindowContentChangedEvent() {
        if(AccessibilityHelper.isAccessibilityEnabled(getContext())) {
            AccessibilityEvent event = AccessibilityHelper.createAccessibilityEvent(
                    AccessibilityNodeProvider.HOST_VIEW_ID,
                    AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED,
                    mVirtualViewContainer);
            // A subtree change on the host tells services to fetch the whole virtual tree again.
            event.setContentChangeTypes(AccessibilityEvent.CONTENT_CHANGE_TYPE_SUBTREE);
            AccessibilityHelper.sendAccessibilityEvent(mVirtualViewContainer, event);
        }
    }

    /**
     * Sets the final appearance of the voice hints of the layouts other than the current one.
     */
    private void setVoiceHintFinalAppearance() {
        if (mKeyboardLayouts == null) {
            return;
        }

        VoiceHint voiceHint = null;

        for (AmazonKeyboard current : mKeyboardLayouts) {
            // Every layout except the current one is set straight to the hint's final state, so
            // switching layouts shows the finished hint without animating it.
            if (current == mKeyboard || current == null || current.getFooter() == null
                    || current.getFooter().getVoiceHint() == null) {
                continue;
            }

            voiceHint = current.getFooter().getVoiceHint();
            voiceHint.setVerticalOffset(voiceHint.getFinalPaddingTop());
            voiceHint.setMicIconAlpha(voiceHint.getFinalMicIconAlpha());
            voiceHint.setHintTextColor(getResources().getColor(R.color.keyboard_voice_hint_fade_in_stop));
        }
    }

    /** Handles the key released by the user and marks dirty actions. */
    private boolean tryToCancelRepeatedKey(Key key) {
        // A key is simply released. Without a key, the custom keypad handles the release, may move
        // focus to a key it names, is redrawn and sends its pressed codes. False only when there
        // is neither a key nor a keypad.
        if (key != null) {
            unhighlightKey(key);
        } else {
            AbstractKeypad customKeypad = mKeyboard.getCustomKeypad();
            if (customKeypad != null) {
                customKeypad.onSelectionReleased();

                // Moves the focus to the key requested by the custom keypad.
                if (customKeypad.hasTargetFocus()) {
                    key = mKeyboard.getKeyForCode(customKeypad.getTargetFocus());
                    if (key != null && key.isEnabled() && key.isVisible()) {
                        mKeyboard.setFocusedKey(key);
                        invalidateKey(key);
                    }
                }

                markRegionAsDirty(mCustomKeypadArea);

                sendCodesToListener(customKeypad.getPressedCodes());
            } else {
                return false;
            }
        }

        return true;
    }

    /**
     * Turns off the key's highlight.
     * 
     * @param key
     */
    private void unhighlightKey(Key key) {
        if (key == null) {
            return;
        }

        // Releasing the repeating key stops its pending repeats.
        if (mPressedKey == key) {
            mPressedKey = null;
            mPendingRepeatCount = 0;
        }

        mKeyboard.onKeyReleased(key);

        // The key's on state is copied to the key with the same first code in every other layout,
        // so switching layouts shows the same state.
        boolean currentPressedKeyState = key.isOn();

        for (AmazonKeyboard current : mKeyboardLayouts) {
            if (current == mKeyboard) {
                continue;
            }

            final Key mirroredKey = current.getKeyForCode(key.getCodes()[0]);
            if (mirroredKey != null) {
                mirroredKey.setOn(currentPressedKeyState);
            }
        }

        // Retrieves the key to focus after this one got released.
        final Key nextKeyToFocus = key.getTargetFocusKey();
        if (nextKeyToFocus != null && nextKeyToFocus.isEnabled() && nextKeyToFocus.isVisible()) {
            mKeyboard.setFocusedKey(nextKeyToFocus);
            invalidateKey(nextKeyToFocus);
        }

        invalidateKey(key);
    }

    public void closing() {
        // The next onDraw sees a null buffer and creates a new one.
        mBuffer = null;
        mCanvas = null;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // True when the view or its children consumed the event, or when the unhandled-key
        // listener took it afterwards.
        boolean actionBarConsumedTheEvent = false;

        // Gives the unhandled key listener the option to use this KeyEvent in case no
        // other object consume the event.
        if (!super.dispatchKeyEvent(event)) {
            if (mOnUnhandledKeyListener != null) {
                actionBarConsumedTheEvent = mOnUnhandledKeyListener.onUnhandledKey(event);
            }
        } else {
            actionBarConsumedTheEvent = true;
        }

        return actionBarConsumedTheEvent;
    }

    /**
     * @return The rect representing the background size.
     */
    public Rect getBackgroundArea() {
        // Starts as the measured bounds and is shrunk where a header or footer sits outside the
        // keyboard.
        if (mBackgroundArea.isEmpty()) {
            mBackgroundArea.set(getMeasuredBounds());
            if (mKeyboard != null) {
                HeaderFooter header = mKeyboard.getHeader();
                if (header != null && header.isOutsideKeyboard()) {
                    // The top moves up from the keys area by the view's and the keyboard's top
                    // paddings, leaving an outside header without background.
                    mBackgroundArea.top = getKeysArea().top
                            - (getPaddingTop() + mKeyboard.getPaddingTop());
                }

                HeaderFooter footer = mKeyboard.getFooter();
                if (footer != null && footer.isOutsideKeyboard()) {
                    // The bottom ends after the keys plus the keyboard's and the view's bottom
                    // paddings, leaving an outside footer without background.
                    mBackgroundArea.bottom = getKeysArea().bottom + mKeyboard.getPaddingBottom()
                            + getPaddingBottom();
                }
            }
        }
        return mBackgroundArea;
    }

    public ExtractEditText getExtractEditText() {
        return mExtractEditText;
    }

    /**
     * @return The footer description size.
     */
    public int getFooterDescriptionSize() {
        return mFooterDescriptionSize;
    }

    /**
     * @return The Rect object holding the description area position and size.
     */
    public Rect getHeaderDescriptionArea() {
        return mHeaderDescriptionArea;
    }

    /**
     * @return The Rect object holding the input field area.
     */
    public Rect getHeaderInputFieldArea() {
        return mHeaderInputFieldArea;
    }

    public Rect getHeaderLabelArea() {
        return mHeaderLabelArea;
    }

    public Rect getHeaderVoiceHintArea() {
        return mHeaderVoiceHintArea;
    }

    public Drawable getImage() {
        return mOptions.getImage();
    }

    public Rect getImageArea() {
        return mImageArea;
    }

    public int getImageHeight() {
        return mOptions.getImageHeight();
    }

    public int getImageWidth() {
        return mOptions.getImageWidth();
    }

    /** Gets the hint for the input view. */
    public String getInputFieldHint() {
        return mOptions.getHint();
    }

    public AmazonKeyboard getKeyboard() {
        return mKeyboard;
    }

    /**
     * @return The associated maximum text size.
     */
    public int getMaximumCharacterCount() {
        int maxCharCount = -1;

        // A positive maximum in the options wins, then the keyboard's input count, and -1 when
        // there is no keyboard.
        if (mOptions != null && mOptions.getMaximumCharCount() > 0) {
            maxCharCount = mOptions.getMaximumCharCount();
        } else if (mKeyboard != null) {
            maxCharCount = mKeyboard.getInputCharCount();
        }

        return maxCharCount;
    }

    /**
     * @return The real area that should be considered for this layout (footer, header, keys and
     *         custom keyboard).
     */
    public Rect getMeasuredBounds() {
        // With view padding 20 on each side, keyboard padding 10, keys 900 x 300, a header 60
        // high, a row gap of 5 and no keypad or footer, the result is 40 + 20 + 900 = 960 wide and
        // 40 + 20 + 300 + 60 + 10 = 430 high.
        if (mViewArea.isEmpty()) {
            // The default size only includes the view padding.
            mViewArea.right = getPaddingLeft() + getPaddingRight();
            mViewArea.bottom = getPaddingTop() + getPaddingBottom();
            if (mKeyboard != null) {
                final Rect footer = getFooterArea();
                final Rect customKeypadArea = getCustomKeypadArea();
                final Rect keysArea = getKeysArea();
                final Rect header = getHeaderArea();

                mViewArea.right += mKeyboard.getPaddingLeft();
                mViewArea.right += mKeyboard.getPaddingRight();
                // The keypad width has the keyboard padding subtracted because getCustomKeypadArea
                // already stretches it to the keyboard's right end, paddings included.
                mViewArea.bottom += (mKeyboard.getPaddingTop() + mKeyboard.getPaddingBottom());

                // Widest of the areas; the custom keypad width is taken without the keyboard padding.
                mViewArea.right += Math.max(Math.max(Math.max(keysArea.width(), footer.width()),
                        header.width()), customKeypadArea.width() - (mKeyboard.getPaddingLeft() + mKeyboard
                        .getPaddingRight()));
                mViewArea.bottom += keysArea.height();

                if (!header.isEmpty()) {
                    mViewArea.bottom += (header.height() + (mKeyboard.getDefaultRowVerticalGap() * 2));
                }

                if (!customKeypadArea.isEmpty()) {
                    mViewArea.bottom += (customKeypadArea.height() + (mKeyboard
                            .getDefaultRowVerticalGap() * 2));
                }

                if (!footer.isEmpty()) {
                    mViewArea.bottom += (footer.height() + (mKeyboard.getDefaultRowVerticalGap() * 2));
                }
            }
        }

        return mViewArea;
    }

    public OnKeyboardActionListener getOnKeyboardActionListener() {
        return mKeyboardActionListener;
    }

    /**
     * @return The extra objects coming from a Bundle that came from the EditorInfo.
     */
    public InputExtras getOptions() {
        return mOptions;
    }

    /**
     * @return The keyboard internal paint.
     */
    public Paint getPaint() {
        return mPaint;
    }

    public View getSeparator() {
        return mSeparator;
    }

    public ViewGroup getVirtualViewContainer() {
        return mVirtualViewContainer;
    }

    /**
     * Turns a key's highlight on.
     * 
     * @param keyToHighlight A valid reference to the Key to highlight.
     */
    public void highlightKey(Key keyToHighlight) {
        // Disabled keys are never highlighted, and hidden ones only when they accept shortcuts.
        if (keyToHighlight == null || !keyToHighlight.isEnabled()
                || !(keyToHighlight.isVisible() || keyToHighlight.isAlwaysAcceptShortcut())) {
            return;
        }

        Key currentFocusedKey = mKeyboard.getFocusedKey();
        final boolean wasScaled = keyToHighlight.isPressed();

        final boolean wasFocused = (keyToHighlight == currentFocusedKey);
        boolean isFocused = wasFocused;

        // A key that takes focus on highlight becomes the focused key, and the key that held focus
        // before is redrawn.
        if (keyToHighlight.isFocusOnHighlight() && !wasFocused) {
            mKeyboard.setFocusedKey(keyToHighlight);
            invalidateKey(currentFocusedKey);

            isFocused = true;
        }

        // Nothing changes for an already pressed key whose focus did not change.
        if (wasScaled && wasFocused == isFocused) {
            return;
        }

        // Marks the key pressed so drawKeysOnBuffer scales it down.
        mKeyboard.onKeyPressed(keyToHighlight);
        // Forces to redraw the area if there is a need.
        invalidateKey(keyToHighlight);
    }

    /** @return True when the keyboard includes a QR code. */
    public boolean includesQRCode() {
        return mKeyboard != null && mKeyboard.includesQRCode();
    }

    /**
     * Marks the whole measured area dirty, so every part is redrawn, not only the keys.
     */
    public void invalidateAllKeys() {
        // Forces the entire layout to be invalidated.
        final Rect measuredBounds = getMeasuredBounds();
        markRegionAsDirty(measuredBounds);
    }


    /**
     * Marks the description area to be redrawn.
     */
    public void invalidateDescription() {
        markRegionAsDirty(mHeaderDescriptionArea);
    }

    public void invalidateInputField() {
        markRegionAsDirty(mHeaderInputFieldArea);
    }

    /**
     * Forces the entire Regions that contain this key to be invalidated.
     * 
     * @param key
     */
    public void invalidateKey(Key key) {
        if (mKeyboard == null) {
          return;
        }

        // Forces to invalidate the Custom Keypad as well.
        if (key == null) {
            // A null key stands for the custom keypad, so its area is redrawn instead.
            if (mKeyboard.mCustomKeypad != null) {
                markRegionAsDirty(mCustomKeypadArea);
            }
            return;
        }

        // Invisible keys are not drawn.
        if (key.isVisible()) {
            // Hidden keys are neither redrawn nor reported to accessibility.
            final Rect keyArea = getKeyArea(key);
            markRegionAsDirty(keyArea);

            if (AccessibilityHelper.isAccessibilityEnabled(getContext())) {
              // Forces the KeyNode to be refreshed by the OS.
              mAccessibilityDelegate.invalidateKeyForAccessibility(key);
            }
        }
    }

    /**
     * Marks the voice hint area to be redrawn.
     */
    public void invalidateVoiceHint() {
        markRegionAsDirty(mHeaderVoiceHintArea);
    }

    public boolean isEditable() {
        // Only READ_ONLY keyboards are not editable.
        switch (mKeyboard.getType()) {
            case READ_ONLY:
                return false;
            default:
                return true;
        }
    }

    public boolean isInputConcealed() {
        // Compares with the shared PasswordTransformationMethod instance that setInputConcealed
        // installs.
        return (mKeyboard != null) ? mExtractEditText.getTransformationMethod().equals(
                PasswordTransformationMethod.getInstance()) : false;
    }

    /** Whether the input field is empty. */
    public boolean isInputTextEmpty() {
        return mExtractEditText == null || mExtractEditText.length() <= 0;
    }

    /**
     * @return Whether the shifted mode is on.
     */
    public boolean isShifted() {
        return mKeyboard != null && mKeyboard.isShifted();
    }

    public boolean isValid() {
        // Limits are checked only when positive, and a missing edit text fails any limit that is
        // set. Without a keyboard, the input is not valid.
        boolean passedMinimumCharCount = mOptions.getMinimumCharCount() > 0 ? mExtractEditText != null
                && mExtractEditText.length() >= mOptions.getMinimumCharCount() : true;
        boolean passedMaximumCharCount = mOptions.getMaximumCharCount() > 0 ? mExtractEditText != null
                && mExtractEditText.length() <= mOptions.getMaximumCharCount() : true;
        boolean customKeypadReady = mKeyboard != null && (mKeyboard.mCustomKeypad == null
                || mKeyboard.mCustomKeypad.isReady());
        return passedMinimumCharCount && passedMaximumCharCount && customKeypadReady;
    }

    public void onCandidateUpdated(String[] candidates) {
        if (mInputView != null) {
            mInputView.onCandidateUpdated(candidates);
        }
    }

    public View onCreateExtractTextView() {
        // Inflated once, into this view. Later calls return the same view.
        if (mInputView == null) {
            LayoutInflater inflate = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // inflate with a root returns that root, which is this view, so the completion view is
            // looked up by id.
            ViewGroup parent = (ViewGroup) inflate.inflate(mCompletionViewResId, this);

            mInputView = (CompletionView) parent.findViewById(R.id.completion_view);
            mInputView.setKeyboardView(this);

            if (mKeyboard != null && mKeyboard.getHeader() != null
                    && mKeyboard.getHeader().getInputField() != null) {
                mKeyboard.getHeader().getInputField().setCompletionView(mInputView);
                mKeyboard.getHeader().getInputField().styleInputView();
            }
            mExtractEditText = (AmazonExtractEditText) mInputView
                    .findViewById(android.R.id.inputExtractEditText);
            mSeparator = mInputView.findViewById(R.id.separator);

            // Forwards the completion view's callbacks to the keyboard action listener.
            mInputView.setOnChangedListener(new CompletionView.CompletionListener() {

                @Override
                public void commitText() {
                    mKeyboardActionListener.commitText();
                }

                @Override
                public void moveComposingRegionEnd(boolean enterPressed) {
                    mKeyboardActionListener.moveComposingRegionEnd(enterPressed);

                }

                @Override
                public void onCandidateSelected(int index) {
                    mKeyboardActionListener.onCandidateSelected(index);

                }

                @Override
                public void onChanged() {
                    // When the input field does not hold focus, the keyboard is asked to restore
                    // its focused key, which is redrawn if that succeeds.
                    if (mKeyboard != null && !mInputView.hasAcceptedFocus()
                            && mKeyboard.saveOrRestoreFocusedKey(false)) {
                        invalidateKey(mKeyboard.getFocusedKey());
                    }

                    // The redraw of the input field is posted so it runs after the current message
                    // has been handled.
                    post(new Runnable() {

                        @Override
                        public void run() {
                            invalidateInputField();
                        }

                    });
                }

                @Override
                public void showCandidateOverflowList() {
                    mInputView.showCandidateOverflowDialog();
                }

            });
        }

        return mInputView;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Audio is released and set to null, and sendCodesToListener skips sounds from then on.
        if (mAudioManager != null) {
            mAudioManager.cleanupAudioContext();
            mAudioManager = null;
        }

        // Must be removed from the same thread's queue it was added to, or it keeps referencing
        // this view.
        Looper.myQueue().removeIdleHandler(mIdleHandler);
        closing();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The buffer is rebuilt only when regions are dirty, when there is no buffer, or after a
        // layout switch.
        if (!mDirtyRects.isEmpty() || mBuffer == null || mKeyboardChanged) {
            onBufferDraw();
        }
        if (mBuffer != null) {
            // The whole buffer is drawn at the origin on every onDraw, even when nothing changed.
            canvas.drawBitmap(mBuffer, 0, 0, null);
            HeaderFooter header = mKeyboard.getHeader();
            // Each draw also lets the input view update itself while the header has an input
            // field.
            if (header != null && header.getInputField() != null && mInputView != null) {
                mInputView.update();
            }
        }
    }

    /**
     * Called when a key is pressed down. Navigation keys move the focus, the select key and
     * shortcut keys press keys of the keyboard.
     * 
     * @param keyCode
     * @param event
     * @return True in case, the event was handled completely, otherwise the Android framework will
     *         process it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Without a keyboard, every key is consumed so nothing reaches the framework.
        if (mKeyboard == null) {
            return true;
        }

        // A new key-down clears the abort flag that a layout switch set, so its key-up is
        // processed normally.
        mAbortKey = false;
        checkControllingDevice(event);

        AbstractKeypad customKeyboard = mKeyboard.getCustomKeypad();

        // Handling order: custom keypad, input field, D-pad select or navigation, then shortcut
        // keys.
        if (customKeyboard != null && customKeyboard.handleKeyEvent(event)) {
            sendCodesToListener(customKeyboard.getPressedCodes());
            if (customKeyboard.getPressedCodes().length > 0
                    && customKeyboard.getPressedCodes()[0] == -15) {
                invalidateKey(mKeyboard.getKeyForCode(-15));
                markRegionAsDirty(mCustomKeypadArea);
            }

            // Recorded so that onKeyUp can tell whether focus moved after a layout switch.
            mLastKey = mKeyboard.getFocusedKey();
            return true;
        }

        final boolean dpadCode = KeyCodeUtils.isDPADCode(keyCode);

        if (offerKeyToInputField(keyCode, event)) {
            return true;
        }

        if (dpadCode) {
            // Select presses the focused key; the other D-pad directions move focus.
            if (KeyCodeUtils.isSelectCode(keyCode)) {
                tryToPressKey(mKeyboard.getFocusedKey(), event);
            } else {
                // Changes the focused key.
                Key oldKey = mKeyboard.getFocusedKey();

                mKeyboard.onFocusChanged(event);
                // Redraws the buffer that corresponds to old and current focused keys.

                if (oldKey != mKeyboard.getFocusedKey()) {
                    // The old key is redrawn and a selection event sent only when focus really
                    // moved; the focused key is redrawn in every case.
                    invalidateKey(oldKey);

                    if (AccessibilityHelper.isAccessibilityEnabled(getContext())) {
                      final AccessibilityEvent accessibilityEvent = AccessibilityHelper.createAccessibilityEvent(
                              KEYS_AREA_NODE_ID, AccessibilityEvent.TYPE_VIEW_SELECTED,
                              mVirtualViewContainer);
                      AccessibilityHelper.sendAccessibilityEvent(mVirtualViewContainer, accessibilityEvent);
                    }
                }
                invalidateKey(mKeyboard.getFocusedKey());
            }
        } else {
            // Tries the key bound to this event as shortcut.
            Key keyToHighlight = mKeyboard.getKeyForShortcut(event);

            if (!tryToPressKey(keyToHighlight, event)) {
                // Only highlights the key matching the typed character; the event stays unhandled.
                keyToHighlight = mKeyboard.getKeyForCode(event.getUnicodeChar());
                if (keyToHighlight != null) {
                    highlightKey(keyToHighlight);
                }
                // Returning false lets the framework handle the key, for example by typing the
                // character; the key only shows the highlight.
                return false;
            }
        }

        // Records the focused key for the abort check in onKeyUp.
        mLastKey = mKeyboard.getFocusedKey();
        return true;
    }

    /**
     * Called when a key is released.
     * 
     * @param keyCode
     * @param event
     * @return True in case, the event was handled completely, otherwise the Android framework will
     *         process it.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        AmazonKeyboard keyboard = mKeyboard;
        AbstractKeypad keypad = keyboard == null ? null : keyboard.getCustomKeypad();

        // The key-up is swallowed when there is no keyboard, when a layout switch happened since
        // key-down and focus differs from mLastKey, or when the custom keypad handles it.
        if (keyboard == null || ((mAbortKey && mLastKey != mKeyboard.getFocusedKey()))
                || (keypad != null && keypad.handleKeyEvent(event))) {
            return true;
        }

        final boolean directionKey = KeyCodeUtils.isDPADCode(keyCode);

        // Offers DPAD and media keys to the input field first.
        if (directionKey || KeyCodeUtils.isMediaCode(keyCode)) {
            // D-pad and media key-ups are offered to the input field before the keys.
            if (offerKeyToInputField(keyCode, event)) {
                return true;
            }
        }

        if (directionKey) { // Dispatches DPAD events to the key holding focus.
            if (KeyCodeUtils.isSelectCode(keyCode)) {
                // Only a select key-up releases a key. Other direction key-ups are consumed
                // without effect.
                Key keyToNotify = mKeyboard.getFocusedKey();
                tryToCancelRepeatedKey(keyToNotify);
            }
        } else { // Tries the key bound to this event as shortcut.
            Key keyToUnhighlight = mKeyboard.getKeyForShortcut(event);

            if (!tryToCancelRepeatedKey(keyToUnhighlight)) {
                // Falls back to the key whose code matches the typed character, releases it, and
                // leaves the event to the framework.
                keyToUnhighlight = mKeyboard.getKeyForCode(event.getUnicodeChar());

                if (keyToUnhighlight != null) {
                    unhighlightKey(keyToUnhighlight);
                }

                mLastKey = null;
                return false;
            }
        }

        mLastKey = null;
        return true;
    }

    public void onKeyboardHide() {
        reset();
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (mKeyboard != null) {
            // The layout and the input view are positioned before super lays out the children.
            mKeyboard.onLayout();
        }

        if (mInputView != null) {
            layoutInputView();
        }

        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // All cached areas are recomputed on every measure, so any change to the layout is picked
        // up.
        recalculateAreas();

        // Gets the real view area.
        final Rect area = getMeasuredBounds();
        // Defines the size of the internal Layout.
        int width = area.width();
        int height = area.height();

        // Uses the given size when it is smaller than the needed one (plus a margin of 10).
        if (MeasureSpec.getSize(widthMeasureSpec) < width + 10) {
            // If the required width is 300 and the spec gives 305, the required 300 stays; if the
            // spec gives 290, it is used. A spec under the required size plus 10 replaces it.
            width = MeasureSpec.getSize(widthMeasureSpec);
        }

        if (MeasureSpec.getSize(heightMeasureSpec) < height + 10) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        }

        setMeasuredDimension(width, height);

        // The label width is measured again only after the options changed; the marquee uses it to
        // decide whether the label scrolls.
        if (mOptionsChanged) {
            mOptionsChanged = false;
            String label = String.valueOf(getOptions().getLabel());
            mHeaderLabelWidth = getPaint().measureText(label);
        }
    }

    /**
     * Entry point for when the Editor's Options had changed while the keyboard is noticeable.
     */
    public void onOptionsChangedWhileNoticeable() {
        if (mVoiceHintAnimatorSet == null || mKeyboard == null || mKeyboard.getFooter() == null
                || mKeyboard.getFooter().getVoiceHint() == null) {
            return;
        }

        VoiceHint newlyReceivedHint = mKeyboard.getFooter().getVoiceHint();

        // A disabled hint cancels any running animation and resets the hints of all layouts.
        if (!newlyReceivedHint.isEnabled()) {
            if (mAnimatedVoiceHint != null) {
                mVoiceHintAnimatorSet.cancel();
                mAnimatedVoiceHint.reset();
                mAnimatedVoiceHint = null;
            }

            resetVoiceHint();
            return;
        }

        // A hint that differs from the one being animated stops the old animation and resets it
        // first.
        if (newlyReceivedHint != mAnimatedVoiceHint && mAnimatedVoiceHint != null) {
            // Cancels the animation of a previous voice hint.
            mVoiceHintAnimatorSet.cancel();
            mAnimatedVoiceHint.reset();
            mAnimatedVoiceHint = null;
        }

        setVoiceHintFinalAppearance();

        // The animation starts only when the new hint is still at its initial vertical offset.
        if (newlyReceivedHint.getVerticalOffset() == 0) {
            maybeStartVoiceHintAnimation();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent me) {
        // A touch-down on a key focuses it and presses it through onKeyDown as a D-pad select.
        // Touch coordinates are first made relative to the keys area.
        if (me.getAction() == MotionEvent.ACTION_DOWN) {
            if (mKeyboard != null) {
                final Rect keysArea = getKeysArea();
                int touchX = (int) me.getX() - keysArea.left;
                int touchY = (int) me.getY() - keysArea.top;
                Key keyAtCoordinates = mKeyboard.getKeyAt(touchX, touchY);

                if (keyAtCoordinates != null) {
                    Key currentSelection = mKeyboard.getFocusedKey();

                    mKeyboard.setFocusedKey(keyAtCoordinates);
                    invalidateKey(currentSelection);
                    onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN,
                            KeyEvent.KEYCODE_DPAD_CENTER));
                    return true;
                }
            }
        } else if (me.getAction() == MotionEvent.ACTION_UP && mKeyboardActionListener != null) {
            // A touch-up only sends a synthesized key-up to the listener; the view's own onKeyUp
            // is not called.
            KeyEvent keyUpEvent = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER);
            mKeyboardActionListener.onKeyUp(keyUpEvent);
            return true;
        }

        return false;
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        if (mVoiceHintAnimatorSet == null || mKeyboard == null || mKeyboard.getFooter() == null
                || mKeyboard.getFooter().getVoiceHint() == null) {
            return;
        }

        // When the window is hidden, any running hint animation is cancelled and every hint is
        // reset.
        if (visibility != View.VISIBLE) {
            if (mAnimatedVoiceHint != null) {
                // Cancels any possible Voice Hint.
                mVoiceHintAnimatorSet.cancel();
                mAnimatedVoiceHint.reset();
                mAnimatedVoiceHint = null;
            }

            resetVoiceHint();
            return;
        }

        VoiceHint hint = mKeyboard.getFooter().getVoiceHint();
        if (!hint.isEnabled()) {
            mAnimatedVoiceHint = null;
            resetVoiceHint();
            return;
        }
        // The current hint may start animating, and the other layouts are then set to their final
        // hint state.
        maybeStartVoiceHintAnimation();
        setVoiceHintFinalAppearance();
    }

    /** Requests the input view to show the email candidates. */
    public void renderEmailCandidates() {
        // Requires the input view created by onCreateExtractTextView.
        mInputView.showEmails(true);
    }

    /**
     * Resets the input view, the keyboard and the marquee state.
     */
    public void reset() {
        if (mInputView != null) {
            // Resets the input view and the keyboard, then the marquee, the dimming and the
            // accessibility tree.
            mInputView.reset();
        }

        if (mKeyboard != null) {
            mKeyboard.reset();
        }

        // The marquee animation restarts from the very beginning.
        mHeaderLabelStartTimeMillis = 0L;
        // Any pending marquee start is cancelled, so the next draw schedules a new pause from the
        // start.
        mIsMarqueePending = false;
        removeCallbacks(mStartHeaderLabelMarqueeRunnable);

        // Avoids leaving the view dimmed.
        setKeysDimmed(false);

        // Accessibility services fetch the tree again after the reset.
        sendWindowContentChangedEvent();
    }

    /**
     * Forces the indicated key to be focused.
     * 
     * @param keyCode
     * @return True if the key was focused.
     */
    public boolean setFocusedKey(int keyCode) {
        if (mKeyboard == null) {
            return false;
        }

        Key previousSelection = mKeyboard.getFocusedKey();
        Key targetKey = mKeyboard.getKeyForCode(keyCode);

        // Only visible, enabled keys can take focus, and both the new and the old focused keys are
        // redrawn.
        if (targetKey != null && targetKey.isVisible() && targetKey.isEnabled()) {
            mKeyboard.setFocusedKey(targetKey);
            invalidateKey(targetKey);

            if (previousSelection != null) {
                invalidateKey(previousSelection);
            }

            return true;
        }

        return false;
    }

    public void setInputConcealed(boolean conceal) {
        if (mKeyboard != null) {
            // The shared password method hides the text, and the hide-returns method shows it.
            if (conceal) {
                mExtractEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            } else {
                mExtractEditText.setTransformationMethod(HideReturnsTransformationMethod
                        .getInstance());
            }

            final int textLength = mExtractEditText.length();
            // The cursor moves to the end after the transformation method changes.
            mExtractEditText.setSelection(textLength, textLength);
        }
    }

    /**
     * Sets the layout id to be used to inflate a new input view, for example, a custom input view
     * with a specialized email address editor.
     * 
     * @param viewId the layout resource id
     */
    public void setInputFieldResId(int viewId) {
        mCompletionViewResId = viewId;
    }

    /**
     * Sets the given keyboard as the only layout.
     * 
     * @param keyboard Valid {@link AmazonKeyboard} object reference.
     */
    public void setKeyboard(AmazonKeyboard keyboard) {
        // Same as passing a single layout to setKeyboardLayouts.
        setKeyboardLayouts(keyboard);
    }

    /**
     * Sets the keyboard layouts and switches to the first one.
     * 
     * @param keyboards
     */
    public void setKeyboardLayouts(AmazonKeyboard... keyboards) {
        // Every time that this method is called the old objects must be removed before we continue.
        mKeyboardLayouts.clear();

        // Null and empty input leave the layout list empty and return before any switch.
        if (keyboards == null || keyboards.length <= 0) {
            return;
        }

        // The new layouts are added.
        for (AmazonKeyboard keyboard : keyboards) {
            if (keyboard != null) {
                mKeyboardLayouts.add(keyboard);
            }
        }

        // Sets up the state of all layouts.
        for (AmazonKeyboard layout : mKeyboardLayouts) {
            // Each layout gets the current device, a reset key state, this view as parent, and the
            // current error state on its header and footer.
            layout.setCurrentDevice(mCurrentDevice);
            layout.resetKeysState();
            layout.setParentView(this);
            HeaderFooter header = layout.getHeader();
            if (header != null) {
                header.setError(mOptions.hasErrorMsg());
            }
            HeaderFooter footer = layout.getFooter();
            if (footer != null) {
                footer.setError(mOptions.hasErrorMsg());
            }

            AbstractKeypad customKeypad = layout.getCustomKeypad();
            if (customKeypad != null) {
                customKeypad.setCurrentDevice(mCurrentDevice);
            }
        }

        // The first layout's focus is reset before it becomes current.
        mKeyboardLayouts.get(0).resetFocus();

        // Passing true makes switchLayouts reset the first layout's focus rather than carry over
        // the old layout's focused key.
        switchLayouts(0, true);
    }

    /**
     * Dims or undims the keyboard's keys.
     * 
     * @param dimmedKeys shouldDim
     */
    public void setKeysDimmed(boolean dimmedKeys) {
        mKeysDimmed = dimmedKeys;
        invalidateAllKeys();
    }

    /**
     * Registers a listener for the key events of this keyboard.
     */
    public void setOnKeyboardActionListener(OnKeyboardActionListener listener) {
        mKeyboardActionListener = listener;
    }

    public void setOnUnhandledKeyListener(IOnUnhandledKeyListener listener) {
        mOnUnhandledKeyListener = listener;
    }

    /**
     * Sets the options of the current editor.
     * 
     * @param editorInfo
     */
    public void setOptionsFromBundle(EditorInfo editorInfo) {
        mOptions = new InputExtras(getContext(), editorInfo);

        if (mKeyboard != null) {
            // Without a keyboard, the new options are only stored.
            mOptionsChanged = true;

            // The header label width gets measured again during the next layout.
            requestLayout();

            // The error state is pushed to the header and footer of every layout, so any layout
            // shown later matches.
            boolean hasError = mOptions.hasErrorMsg();
            for (AmazonKeyboard keyboard : mKeyboardLayouts) {
                HeaderFooter header = keyboard.getHeader();
                if (header != null) {
                    header.setError(hasError);
                }
                HeaderFooter footer = keyboard.getFooter();
                if (footer != null) {
                    footer.setError(hasError);
                }
            }

            if (mInputView != null && mKeyboard.getHeader() != null
                    && mKeyboard.getHeader().getInputField() != null) {
                mKeyboard.getHeader().getInputField().styleInputView();
            }
            AbstractKeypad customKeypad = mKeyboard.getCustomKeypad();
            if (customKeypad != null) {
                String value = (mExtractEditText != null && mExtractEditText.getText() != null) ?
                        mExtractEditText.getText().toString() : "";
                // The custom keypad is configured from the exported options bundle and the current
                // text of the edit field.
                customKeypad.configureFromBundle(getContext(), mOptions.toBundle(), value);
            }

            sendWindowContentChangedEvent();
            invalidateAllKeys();
        }
    }

    /**
     * Sets the given state to the layouts and returns the result of the operation. In case at lest
     * one layout was set then the entire view gets invalidated.
     * 
     * @param shifted
     * @return Whether at least one layout was set.
     */
    public boolean setShifted(boolean shifted) {
        return setShifted(shifted, true);
    }

    /**
     * Sets the given state to the layouts and returns the result of the operation. In case at lest
     * one layout was set then the entire view gets invalidated if is set to do so.
     * 
     * @param shifted
     * @param requestInvalidate
     * @return Whether at least one layout was set.
     */
    public boolean setShifted(boolean shifted, boolean requestInvalidate) {
        boolean foundLayout = false;

        for (AmazonKeyboard layout : mKeyboardLayouts) {
            // The call comes before || so every layout is shifted even after an earlier one
            // succeeded.
            foundLayout = layout.setShifted(shifted) || foundLayout;
        }

        if (foundLayout && requestInvalidate) {
            invalidateAllKeys();
        }

        return foundLayout;
    }

    /**
     * Sets whether the keyboard is noticeable to the user.
     * 
     * @param userNoticeable
     */
    public void setUserNoticeable(boolean userNoticeable) {
        // Only a real change is acted on, and becoming noticeable may start a pending hint
        // animation.
        if (mUserNoticeable == userNoticeable) {
            return;
        }

        mUserNoticeable = userNoticeable;

        if (mUserNoticeable) {
            maybeStartVoiceHintAnimation();
        }
    }

    @Override
    public ActionMode startActionModeForChild(View originalView, android.view.ActionMode.Callback callback)
    {
        // Prevents action modes of the children from showing up.
        return null;
    }

    /**
     * Switches to the given layout as of {@link #switchLayouts(int, boolean)}, but the focus is not
     * reset.
     * 
     * @param index
     */
    public void switchLayouts(int index) {
        switchLayouts(index, false);
    }

    /**
     * Highlights the given key and, if it is enabled and visible (or accepts shortcuts), sends it to
     * the listener or counts a pending repeat. Without a key, the select key is offered to the
     * custom keypad.
     * 
     * @param key
     * @param event
     * @return True if the provided {@code KeyEvent} had been handled completely, otherwise false.
     */
    public boolean tryToPressKey(Key key, KeyEvent event) {
        if (key != null) {
            highlightKey(key);

            // Sends the key to the listener.
            if (key.isEnabled() && (key.isVisible() || key.isAlwaysAcceptShortcut())) {
                // The first press sends the key at once. For a repeatable key held down, each
                // repeat event adds one pending send for the idle handler.
                if (event.getRepeatCount() == 0) {
                    sendKeyToListener(key);
                } else if (key.isRepeatable()) {
                    // Starts counting again when another key is repeated.
                    if (mPressedKey != key) {
                        // Holding a different repeatable key drops the pending repeats of the
                        // previous one.
                        mPendingRepeatCount = 0;
                        mPressedKey = key;
                    }
                    // The repeats are sent by the idle handler.
                    ++mPendingRepeatCount;
                }
            }
            // Any non-null key consumes the event, even when it is disabled and nothing is sent.
            return true;
        } else {
            AbstractKeypad keypad =  mKeyboard.getCustomKeypad();
            // Without a key, only select codes go to the custom keypad, which redraws and sends
            // its codes when it accepts the press.
            if (keypad != null && KeyCodeUtils.isSelectCode(event.getKeyCode())) {
                if (keypad.onSelectionPressed(event.getRepeatCount())) {
                    markRegionAsDirty(mCustomKeypadArea);
                    sendCodesToListener(keypad.getPressedCodes());
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Switches to the layout at the given index.
     * 
     * @param index
     * @param keepFocus If false, the focus moves to the matching key of the new layout if found.
     */
    public void switchLayouts(int index, boolean keepFocus) {
        // Out-of-range indices leave the current layout in place.
        if (index < 0 || index >= mKeyboardLayouts.size()) {
            return;
        }

        AmazonKeyboard old = mKeyboard;
        AmazonKeyboard target = mKeyboardLayouts.get(index);

        // Custom keypads send their resulting key codes back through this listener.
        if (target.getCustomKeypad() != null) {
            // Registered on every call, even when the target is already current.
            target.getCustomKeypad().registerOnKeypadTaskFinishListener(
                    new AbstractKeypad.OnKeypadTaskFinishListener() {
                        @Override
                        public void onFinish(Bundle returnedResult) {
                            // Only a non-empty int array under "KEYCODE_KEY" is sent to the
                            // listener.
                            int [] keyCodes = returnedResult.getIntArray("KEYCODE_KEY");
                            if (keyCodes != null && keyCodes.length > 0) {
                                sendCodesToListener(keyCodes);
                            }
                        }
                    });
        }

        if (target != old) {
            // Detaches the input view from the old layout.
            if (old != null && old.getHeader() != null && old.getHeader().getInputField() != null) {
                old.getHeader().getInputField().setCompletionView(null);
            }

            // The input view is attached and styled only when the new layout's header has an input
            // field.
            mKeyboard = target;
            if (mInputView != null && target.getHeader() != null
                    && target.getHeader().getInputField() != null) {
                target.getHeader().getInputField().setCompletionView(mInputView);
                target.getHeader().getInputField().styleInputView();
            }

            // While the input field holds focus, the new layout shows no focused key.
            if (mInputView != null && target.getHeader() != null
                    && target.getHeader().getInputField() != null && mInputView.hasAcceptedFocus()) {
                invalidateKey(target.getFocusedKey());
                target.setFocusedKey(null);
            } else if (!keepFocus && old != null) {
                // The old focused key is released, and focus moves to the key for its next-focus
                // code, or else to the key at the same position.
                final Key theOldFocusedKey = old.getFocusedKey();

                if (theOldFocusedKey != null) {
                    final boolean keyWasPressed = theOldFocusedKey.isPressed();
                    final int nextKeyToFocusCode = theOldFocusedKey.getCodeForNextFocus();

                    // Cancels the repeated key (if this is the case) and then set its state back.
                    tryToCancelRepeatedKey(theOldFocusedKey);

                    Key nextFocusedKey = target.getKeyForCode(nextKeyToFocusCode);

                    // If the given key is not found in the given layout then we should focus the
                    // one at the same position if available.
                    if (nextFocusedKey == null) {
                        nextFocusedKey = target.getKeyAtSamePositionAs(theOldFocusedKey);
                    }

                    if (nextFocusedKey != null) {
                        target.setFocusedKey(nextFocusedKey);
                        // A key that was pressed in the old layout stays pressed in the new one.
                        if (keyWasPressed) {
                            target.onKeyPressed(nextFocusedKey);
                        }
                    } else { // The key couldn't be found in the target layout.
                        // With no matching key, focus resets to the default, and both the old and
                        // the new focused keys are redrawn.
                        invalidateKey(target.mFocusedKey);
                        target.resetFocus();
                        invalidateKey(target.mFocusedKey);
                    }
                } else {
                    invalidateKey(target.mFocusedKey);
                    target.resetFocus();
                    invalidateKey(target.mFocusedKey);
                }
            } else {
                // With keepFocus true, or with no previous layout, the target's focus is reset.
                invalidateKey(target.getFocusedKey());
                target.resetFocus();
                invalidateKey(target.getFocusedKey());
            }
        }

        if (mKeyboard != null) {
            // The new focused key becomes the reference for onKeyUp's abort check.
            mLastKey = target.getFocusedKey();
        }

        // The areas change with the layout.
        requestLayout();

        // mKeyboardChanged makes the next draw check the buffer size and redraw everything.
        // mAbortKey lets onKeyUp drop a release that arrives after focus moved.
        mKeyboardChanged = true;
        mAbortKey = true;

        if(AccessibilityHelper.isAccessibilityEnabled(getContext())) {
            // The provider's id map must follow the new layout, or events would carry ids of the
            // old keys.
            mAccessibilityDelegate.switchLayouts();
        }

        sendWindowContentChangedEvent();
    }
}
