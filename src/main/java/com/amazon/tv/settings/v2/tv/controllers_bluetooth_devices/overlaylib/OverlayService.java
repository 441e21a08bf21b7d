/*
 * Abstract service that shows a right-side drawer as a window overlay and keeps a stack of pages
 * inside it. onCreate builds the window parameters, inflates the root view and pushes the
 * subclass's landing page. onStartCommand adds the root view with a slide-in and launches
 * OverlayActivity, whose start broadcast links the activity back to this service. Back keys pop
 * the stack through popPageStack, and popping the landing page stops the service. onDestroy then
 * slides the overlay out, removes it and finishes the activity. mTimeout, given to a
 * ResetableTimer, drains the stack through destroyOverlay.
 */
package com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices.overlaylib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices.overlay.DeviceListPage;
import com.amazon.tv.settings.v2.util.ResetableTimer;

import java.util.Stack;

public abstract class OverlayService extends Service implements OverlayRootLayout.BackPressedListener, IOverlayService {

    public LayoutInflater mLayoutInflater;
    public WindowManager mWindowManager;
    public WindowManager.LayoutParams mLayoutParams;
    public OverlayRootLayout mRootView;
    public FrameLayout mPageContainer;
    public ResetableTimer mResetableTimer;

    /**
     * Set true when the slide-in starts and false when the slide-out ends. It keeps onStartCommand
     * from adding the root view twice and ends destroyOverlay's loop.
     */
    public boolean mOverlayVisible = false;
    /**
     * The bottom entry is the landing page pushed in onCreate; PageSwitchListener pushes pages
     * above it and popPageStack removes them.
     */
    public Stack<OverlayPage> mPageStack;

    public OverlayService() {
        Log.i("OverlayService", "entering OverlayService constructor");
    }

    @Override
    public final IBinder onBind(Intent intent) {
        Log.i("OverlayService", "entering OverlayService.onBind()");
        return null;
    }

    /**
     * Called once in onCreate; if the returned page already has a view, the service stops itself.
     */
    public abstract DeviceListPage getLandingPage();

    @Override
    public void onCreate(){
        Log.i("OverlayService", "entering OverlayService.onCreate()");
        super.onCreate();

        // Register for the creation of an associated activity
        IntentFilter filters = new IntentFilter("com.amazon.settings.ACTION_OVERLAY_ACTIVITY_STARTED");
        // Registered before onStartCommand can launch the activity, and unregistered in onDestroy.
        registerReceiver(overlayActivityStartedReceiver, filters, Context.RECEIVER_NOT_EXPORTED);

        mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // For example, a 1920-pixel-wide display gives 1920 * 29 / 48 = 1160 pixels; multiplying
        // before dividing keeps the integer result exact.
        int widthPixels = this.getResources().getDisplayMetrics().widthPixels;

        // Vertical drawer view to right of screen
        int widthDrawer = (widthPixels) * 29/48;
        int drawerType;
        // From API 26 app overlays must use TYPE_APPLICATION_OVERLAY, and TYPE_PHONE is deprecated
        // for them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            drawerType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            drawerType = WindowManager.LayoutParams.TYPE_PHONE;
        }

        // FLAG_NOT_TOUCH_MODAL lets touches outside the drawer reach windows behind it, and
        // FLAG_KEEP_SCREEN_ON keeps the screen on while the overlay is attached.
        mLayoutParams = new WindowManager.LayoutParams(
                widthDrawer,
                WindowManager.LayoutParams.MATCH_PARENT,
                drawerType,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);
        // Right gravity with zero offsets pins the full-height drawer to the right edge, matching
        // the slide animations.
        mLayoutParams.gravity = Gravity.RIGHT;
        mLayoutParams.x = 0;
        mLayoutParams.y = 0;

        Log.i("OverlayService", "Fetched WindowManager and LayoutInflater");

        // Inflated without a parent because the window manager becomes its parent once it is added
        // in onStartCommand.
        mRootView = (OverlayRootLayout) mLayoutInflater.inflate(R.layout.overlay_root_layout, null);
        mRootView.setBackPressedListener(this);
        mPageContainer = (FrameLayout) mRootView.findViewById(R.id.page_container);

        mPageStack = new Stack<>();

        DeviceListPage landingPage = getLandingPage();
        try {
            Log.i("OverlayService", "Inflating landing page");
            // A page whose view already exists is rejected, and the catch stops the service before
            // the stack, timer or root link are set up.
            if (landingPage.mView != null) {
                throw new OverlayPage.PageAlreadyInflatedException();
            }
            landingPage.mView = landingPage.createView(mLayoutInflater, this, mPageContainer);
        } catch (OverlayPage.PageAlreadyInflatedException exception) {
            exception.printStackTrace();
            Log.i("OverlayService", "Cannot create overlay -- landing page already inflated");
            stopSelf();
            return;
        }

        // The landing view is added and pushed so popPageStack treats it as the last page.
        mPageContainer.addView(landingPage.mView);
        mPageStack.push(landingPage);

        // The root view gets the service link last, after the timer that it reads on every key
        // press exists.
        mResetableTimer = new ResetableTimer(mTimeout);
        mRootView.setOverlayService(this);
    }

    /**
     * Answers OverlayActivity's start broadcast by handing this service to the current activity,
     * so that activity's onStop can destroy the overlay.
     */
    public final BroadcastReceiver overlayActivityStartedReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!action.equals("com.amazon.settings.ACTION_OVERLAY_ACTIVITY_STARTED")) {
                return;
            }

            Log.i("OverlayService", "Overlay activity started, pointing it to this service");
            // Relies on mInstance being set in the activity's onCreate, which precedes the onStart
            // that sends the broadcast.
            OverlayActivity.mInstance.mOverlayService = OverlayService.this;
        }
    };

    @Override
    public void onDestroy() {
        Log.i("OverlayService", "entering OverlayService.onDestroy()");
        super.onDestroy();

        unregisterReceiver(overlayActivityStartedReceiver);

        // The view is removed only if it was shown, and only once the slide-out ends; removing a
        // view that was never added would throw.
        if (mOverlayVisible) {
            OverlayAnimations overlayAnimations = new OverlayAnimations();

            // Animate Out.
            AnimatorSet animatorSet = overlayAnimations.fadeAndSlideOutAnimator(this.mRootView);
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public final void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    OverlayService.this.mRootView.setVisibility(View.GONE);
                    OverlayService.this.mWindowManager.removeView(OverlayService.this.mRootView);
                    OverlayService.this.mOverlayVisible = false;
                    Log.i("OverlayService", "Overlay screen exit completed.");
                }
            });
            animatorSet.start();
        }

        // Quits the timer's handler thread so a pending timeout cannot fire after the service is
        // gone.
        if (mResetableTimer != null) {
            mResetableTimer.mHandlerThread.quit();
        }

        // Finishes the companion activity unless it is already finishing, so the two close
        // together.
        Activity mOverlayActivity = OverlayActivity.mInstance;
        if (!mOverlayActivity.isFinishing()) {
            mOverlayActivity.finish();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("OverlayService", "entering OverlayService.onStartCommand()");
        // Start commands that arrive while the drawer is visible do nothing.
        if (!mOverlayVisible) {
            if (!mOverlayVisible) {
                OverlayAnimations overlayAnimations = new OverlayAnimations();

                // Animate In.
                AnimatorSet animatorSet = overlayAnimations.fadeAndSlideInAnimator(this.mRootView);
                animatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public final void onAnimationStart(Animator animation) {
                        this.onAnimationEnd(animation);
                        // The view is attached as the animation starts, so the fade and slide play
                        // on a window that is already showing.
                        OverlayService.this.mWindowManager.addView(OverlayService.this.mRootView, OverlayService.this.mLayoutParams);
                        OverlayService.this.mOverlayVisible = true;
                    }
                });
                animatorSet.start();
            }

            // FLAG_ACTIVITY_NEW_TASK is required because a service has no activity task to start
            // into.
            Intent overlayActivityIntent = new Intent(getApplicationContext(), OverlayActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(overlayActivityIntent);
        }

        // Not sticky: if the process is killed, the system does not recreate the service by
        // itself.
        return START_NOT_STICKY;
    }

    /**
     * Pops the top page off the page stack; stops the service when only the landing page is left.
     */
    public final void popPageStack() {
        // With three pages, the top one fades and slides out while the one below fades back in,
        // leaving two. With only the landing page left, the service stops instead.
        if (mPageStack.size() > 1) {
            Log.i("OverlayService", "popping page stack - page count :" + mPageStack.size());
            final OverlayPage currentTopPage = mPageStack.pop();
            // peek, not pop: the page beneath stays on the stack as the new top.
            final OverlayPage oldPage = mPageStack.peek();

            // Uses the 50 ms animators because this is a page switch inside the drawer.
            OverlayAnimations overlayAnimations = new OverlayAnimations(0);
            View currentTopPageView = currentTopPage.mView;
            View oldPageView = oldPage.mView;
            AnimatorSet pageSwitchAnimatorSet = overlayAnimations.fadeAndSlideOutAnimator(currentTopPageView);
            ObjectAnimator fadeInAnimator = overlayAnimations.fadeInAnimator(oldPageView);

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(pageSwitchAnimatorSet, fadeInAnimator);
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public final void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    // PageSwitchListener hid this view with GONE, so it must be made visible
                    // before it fades in.
                    oldPage.mView.setVisibility(View.VISIBLE);
                }

                @Override
                public final void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // The departing view is detached only after it has faded out, so it stays on
                    // screen during the animation.
                    OverlayService.this.mPageContainer.removeView(currentTopPage.mView);
                }
            });

            // The page's teardown hook runs right away, before its view finishes animating out.
            currentTopPage.onDestroyPage();
            animatorSet.start();
        } else if (mPageStack.size() == 1) {
            Log.i("OverlayService", "popping page stack - page count : 1");
            OverlayPage landingPage = mPageStack.peek();
            landingPage.onDestroyPage();
            // The landing page stays on the stack; stopSelf leads to onDestroy, which slides the
            // whole overlay out.
            stopSelf();
        } else {
            Log.wtf("OverlayService", "On page stack pop - Overlay page stack empty");
        }
    }

    /**
     * Posts to the main looper so it can be called from any thread; the log below runs before any
     * page has been popped.
     */
    public final void destroyOverlay() {
        Handler overlayHandler = new Handler(Looper.getMainLooper());
        overlayHandler.post(new Runnable() {
            @Override
            public final void run() {
                // The runnable reposts itself after each pop, removing one page per main-loop turn
                // until the landing page is reached, which stops the service.
                if (OverlayService.this.mOverlayVisible && !mPageStack.empty()) {
                    Log.i("OverlayService", "destroying overlay -- popping from page stack");
                    boolean pagesAboveLanding = mPageStack.size() > 1;
                    popPageStack();
                    if (pagesAboveLanding) {
                        (new Handler(Looper.getMainLooper())).post(this);
                    }
                }
            }
        });

        Log.i("OverlayService", "overlay destroy complete");
    }

    /**
     * Cancels any pending message with code 1 and schedules a new one mTimeoutMilli from now, so
     * each key press pushes dismissal back by the full timeout.
     */
    public final void restartDismissTimeout() {
        Handler timerHandler = mResetableTimer.mHandler;
        timerHandler.removeMessages(1);
        timerHandler.sendEmptyMessageDelayed(1, mResetableTimer.mTimeoutMilli);
        mResetableTimer.mIsActive = true;
    }

    /**
     * Passed to the ResetableTimer in onCreate; on timeout it drains the page stack rather than
     * stopping the service directly.
     */
    public final Runnable mTimeout = new Runnable() {
        @Override
        public final void run() {
            Log.i("OverlayService", "overlay timeout -- destroying overlay");
            destroyOverlay();
        }
    };
}
