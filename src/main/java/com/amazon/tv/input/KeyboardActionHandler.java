/*
 * Builds a lookup from Android key code to the custom handler that claims it. Handlers are inner
 * instances created in a field initializer, which runs before the constructor body indexes them.
 */
package com.amazon.tv.input;

import android.util.SparseArray;
import android.view.KeyEvent;

public abstract class KeyboardActionHandler
{
    public abstract class CustomActionHandler
    {

        /**
         * Key codes this handler claims; as declared here every handler claims only Enter.
         */
        public final int mCodes[] = {
            KeyEvent.KEYCODE_ENTER
        };

    }


    public final CustomActionHandler mHandlers[] = {
        new EnterActionHandler(this)
    };
    public final SparseArray<CustomActionHandler> mCustomHandlers = new SparseArray<>();

    public KeyboardActionHandler()
    {
        // Index every handler by each key code it handles
        for (int i = 0; i < mHandlers.length; i++)
        {
            CustomActionHandler handler = mHandlers[i];
            int codes[] = handler.mCodes;
            if (codes != null)
            {
                int count = codes.length;
                for (int j = 0; j < count; j++)
                {
                    // SparseArray.put replaces an existing entry, so if two handlers list the same
                    // code the later one in mHandlers wins.
                    mCustomHandlers.put(codes[j], handler);
                }
            }
        }
    }
}
