/*
 * Base activity that tracks a "refMarker" string across creation, new intents and saved state,
 * tells the shared UserNavigationTracker listeners on start and on a new intent, and keeps a
 * LauncherAudioManager from resume to stop. On resume, unless mDisableModeSwitchTransition is set,
 * it can hide the window's decor view. It then registers a receiver and a display listener so the
 * mode-switch callbacks can show the view again. The hiding happens only on devices reporting
 * Ultra UD support whose display runs below 50 Hz with more than one supported mode.
 */
package com.amazon.tv.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;

import com.amazon.tv.audio.LauncherAudioManager;
import com.amazon.tv.config.DeviceInfo;
import com.amazon.tv.settings.v2.R;
import com.amazon.tv.util.AnimationUtils;
import com.amazon.tv.util.ModeSwitchTransition;
import com.amazon.tv.util.ModeSwitchDisplayListener;
import com.amazon.tv.util.ModeSwitchHiddenViewListener;
import com.amazon.tv.util.ModeSwitchReceiver;
import com.amazon.tv.util.UserNavigationTracker;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class ActivityBase extends Activity {
   public LauncherAudioManager mAudioManager;
   public boolean mDisableModeSwitchTransition;
   public String mCallingRefMarker = null;

   @Override
   public final void onBackPressed() {
      // If the framework's back handling throws IllegalStateException, the activity is finished
      // directly, so the press still leaves the screen.
      try {
         super.onBackPressed();
      } catch (IllegalStateException e) {
         Log.w("ActivityBase", "Caught IllegalStateException in onBackPressed()");
         this.finish();
      }
   }

   @Override
   public void onCreate(Bundle bundle) {
      super.onCreate(bundle);
      // Saved state wins, even when it stored a null marker. Next comes the intent's "refMarker"
      // extra, and last the "refMarker" query parameter of the intent's data URI.
      if(bundle != null && bundle.containsKey("refMarker")) {
         this.mCallingRefMarker = bundle.getString("refMarker");
      } else {
         this.mCallingRefMarker = this.getIntent().getStringExtra("refMarker");
         if(this.mCallingRefMarker == null && this.getIntent().getData() != null) {
            this.mCallingRefMarker = this.getIntent().getData().getQueryParameter("refMarker");
         }

      }
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
   }

   @Override
   public final void onNewIntent(Intent intent) {
      super.onNewIntent(intent);
      UserNavigationTracker tracker = UserNavigationTracker.sInstance;

      // The size is read on each pass, and every registered listener gets onUserNavigated, as in
      // onStart.
      for(int i = 0; i < tracker.mListeners.size(); ++i) {
         tracker.mListeners.get(i).onUserNavigated();
      }

      // Unlike onCreate, only the extra is read here, so an intent without it resets the marker to
      // null even if its data URI carries one.
      this.mCallingRefMarker = intent.getStringExtra("refMarker");
   }

   @Override
   public final void onPostResume() {
      super.onPostResume();
   }

   @Override
   public final boolean onPrepareOptionsMenu(Menu menu) {
      // Returning false keeps the options menu from being shown.
      return false;
   }

   @Override
   public void onResume() {
      super.onResume();
      // The static flag is consumed once: the content-launch enter/exit animation applies to this
      // resume only, and the flag is cleared for later ones.
      if(AnimationUtils.sIsContentLaunched) {
         this.overridePendingTransition(R.anim.launch_content_anim_enter, R.anim.launch_content_anim_exit);
         AnimationUtils.sIsContentLaunched = false;
      }

      // onStop cleans up and nulls the manager, so each resume after a stop builds a fresh one.
      if(this.mAudioManager == null) {
         this.mAudioManager = new LauncherAudioManager(this);
      }

      if(!this.mDisableModeSwitchTransition) {
         // A single transition object is created lazily and shared through the static field by
         // every activity of this type.
         if(ModeSwitchTransition.sTransition == null) {
            ModeSwitchTransition.sTransition = new ModeSwitchTransition();
         }

         ModeSwitchTransition transition = ModeSwitchTransition.sTransition;
         boolean ensureSmooth = false;
         if(DeviceInfo.getInstance().deviceSupportsUltraUD()) {
            DisplayManager displayManager = (DisplayManager)this.getSystemService(Context.DISPLAY_SERVICE);
            Display defaultDisplay = ((WindowManager)this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // Both stay 0 if any reflective step throws, and supportedModes 0 keeps ensureSmooth
            // false.
            int refreshRate = 0;
            int supportedModes = 0;
            try {
               // display mode APIs are reached through reflection
               Method getMode = Display.class.getMethod("getMode");
               Method getRefreshRate = Class.forName("android.view.Display$Mode").getMethod("getRefreshRate");
               getMode.setAccessible(true);
               getRefreshRate.setAccessible(true);
               // The rate comes from the first display in DisplayManager, while the mode count
               // comes from the WindowManager default display. Rounding up turns 23.976 into 24
               // and 59.94 into 60.
               float floatRate = (Float)getRefreshRate.invoke(getMode.invoke(displayManager.getDisplays()[0]));
               Log.i("DeviceInfo", "floating refresh rate is" + floatRate);
               refreshRate = (int)Math.ceil(floatRate);
               Method getSupportedModes = Display.class.getMethod("getSupportedModes");
               getSupportedModes.setAccessible(true);
               Object[] modes = (Object[])getSupportedModes.invoke(defaultDisplay);
               if(modes == null) {
                  Log.i("DeviceInfo", "display mode returns null");
               } else {
                  supportedModes = modes.length;
                  Log.i("DeviceInfo", "refresh rate is:" + refreshRate + " supported modes:" + supportedModes);
               }
            } catch(NoSuchMethodException | IllegalAccessException | InvocationTargetException | ClassNotFoundException e) {
               Log.e("DeviceInfo", "getRefreshRate()", e);
            }

            // For example, 24 Hz with 5 modes hides the view; 60 Hz does not, and neither does 24
            // Hz with only 1 mode.
            if(refreshRate < 50 && supportedModes > 1) {
               ensureSmooth = true;
            }
         }

         if(ensureSmooth) {
            Log.i("ModeSwitchTransition", "ensureSmoothTransition executed");
            View decorView = this.getWindow().getDecorView();
            DisplayManager displayManager = (DisplayManager)this.getSystemService(Context.DISPLAY_SERVICE);
            // The decor view stays hidden until the mode-switch callbacks
            // show it again.
            decorView.setVisibility(View.INVISIBLE);
            // The callbacks hold the view and the activity only through weak references, so the
            // registrations alone do not keep them reachable.
            WeakReference viewReference = new WeakReference(decorView);
            WeakReference activityReference = new WeakReference(this);
            ModeSwitchHiddenViewListener overlayCallback = new ModeSwitchHiddenViewListener(viewReference);
            if(DeviceInfo.getInstance().deviceSupportsUltraUD()) {
               WeakReference callbackReference = new WeakReference(overlayCallback);
               // The receiver uses the shared transition's intent filter, and the broadcast asks
               // the mode-switch overlay to enable with its text skipped.
               this.registerReceiver(new ModeSwitchReceiver(callbackReference), transition.mModeSwitchIntentFilter);
               Intent overlayIntent = new Intent("com.amazon.tv.notification.modeswitch_overlay.action.ENABLE");
               overlayIntent.putExtra("com.amazon.tv.notification.modeswitch_overlay.extra.SKIP_TEXT", true);
               this.sendBroadcast(overlayIntent);
            }

            ModeSwitchDisplayListener displayListener = new ModeSwitchDisplayListener(transition, displayManager, viewReference, activityReference);
            // Display change callbacks run on the transition's handler, not necessarily on this
            // activity's thread.
            displayManager.registerDisplayListener(displayListener, transition.mHandler);
         }
      }

   }

   @Override
   public final void onSaveInstanceState(Bundle bundle) {
      super.onSaveInstanceState(bundle);
      // The key matches the one onCreate checks first, so the marker survives recreation.
      bundle.putString("refMarker", this.mCallingRefMarker);
   }

   @Override
   public void onStart() {
      super.onStart();
      UserNavigationTracker tracker = UserNavigationTracker.sInstance;

      for(int i = 0; i < tracker.mListeners.size(); ++i) {
         tracker.mListeners.get(i).onUserNavigated();
      }

   }

   @Override
   public void onStop() {
      super.onStop();
      // The audio context is released and the field cleared; onResume makes a new manager.
      if(this.mAudioManager != null) {
         this.mAudioManager.cleanupAudioContext();
         this.mAudioManager = null;
      }

   }
}
