// Stand-in for android.support.v7.recyclerview.R, the resource class an Android build generates for the
// recyclerview-v7 AAR (a plain aapt build of the app makes none). Its resources are declared in the app's
// res/values/recyclerview_framework.xml; the ids here are the app's. Drop this file once the build has aapt
// generate R for android.support.v7.recyclerview (--extra-packages).
package android.support.v7.recyclerview;

public final class R {
    private R() {
    }

    public static final class styleable {
        public static int[] RecyclerView = com.amazon.tv.settings.v2.R.styleable.RecyclerView;
        public static int RecyclerView_android_descendantFocusability = com.amazon.tv.settings.v2.R.styleable.RecyclerView_android_descendantFocusability;
        public static int RecyclerView_android_orientation = com.amazon.tv.settings.v2.R.styleable.RecyclerView_android_orientation;
        public static int RecyclerView_fastScrollEnabled = com.amazon.tv.settings.v2.R.styleable.RecyclerView_fastScrollEnabled;
        public static int RecyclerView_fastScrollHorizontalThumbDrawable = com.amazon.tv.settings.v2.R.styleable.RecyclerView_fastScrollHorizontalThumbDrawable;
        public static int RecyclerView_fastScrollHorizontalTrackDrawable = com.amazon.tv.settings.v2.R.styleable.RecyclerView_fastScrollHorizontalTrackDrawable;
        public static int RecyclerView_fastScrollVerticalThumbDrawable = com.amazon.tv.settings.v2.R.styleable.RecyclerView_fastScrollVerticalThumbDrawable;
        public static int RecyclerView_fastScrollVerticalTrackDrawable = com.amazon.tv.settings.v2.R.styleable.RecyclerView_fastScrollVerticalTrackDrawable;
        public static int RecyclerView_layoutManager = com.amazon.tv.settings.v2.R.styleable.RecyclerView_layoutManager;
        public static int RecyclerView_reverseLayout = com.amazon.tv.settings.v2.R.styleable.RecyclerView_reverseLayout;
        public static int RecyclerView_spanCount = com.amazon.tv.settings.v2.R.styleable.RecyclerView_spanCount;
        public static int RecyclerView_stackFromEnd = com.amazon.tv.settings.v2.R.styleable.RecyclerView_stackFromEnd;

        private styleable() {
        }
    }

    public static final class dimen {
        public static int fastscroll_default_thickness = com.amazon.tv.settings.v2.R.dimen.fastscroll_default_thickness;
        public static int fastscroll_margin = com.amazon.tv.settings.v2.R.dimen.fastscroll_margin;
        public static int fastscroll_minimum_range = com.amazon.tv.settings.v2.R.dimen.fastscroll_minimum_range;
        public static int item_touch_helper_max_drag_scroll_per_frame = com.amazon.tv.settings.v2.R.dimen.item_touch_helper_max_drag_scroll_per_frame;
        public static int item_touch_helper_swipe_escape_max_velocity = com.amazon.tv.settings.v2.R.dimen.item_touch_helper_swipe_escape_max_velocity;
        public static int item_touch_helper_swipe_escape_velocity = com.amazon.tv.settings.v2.R.dimen.item_touch_helper_swipe_escape_velocity;

        private dimen() {
        }
    }

    public static final class id {
        public static int item_touch_helper_previous_elevation = com.amazon.tv.settings.v2.R.id.item_touch_helper_previous_elevation;

        private id() {
        }
    }
}
