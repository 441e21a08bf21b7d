/*
 * Activity that shows the font_template layout each time it starts.
 */
package com.amazon.tv.activity;

import android.app.Activity;

import com.amazon.tv.settings.v2.R;

public class FontDemo extends Activity {
   @Override
   public final void onStart() {
      super.onStart();
      this.setContentView(R.layout.font_template);
   }
}
