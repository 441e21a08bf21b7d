/*
 * Stand-in for the Ceviche UI analytics client (com.amazon.ceviche): tracks appear, click and
 * disappear events. Nothing is uploaded; each event is kept in memory (a copy of its properties)
 * and logged, so it can be read back.
 */
package com.amazon.ceviche;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Ceviche {
    private static final String TAG = "Ceviche";
    private static Ceviche sInstance;

    /** One tracked event: its kind ("appear", "click", "disappear") and its properties. */
    public static final class TrackedEvent {
        public final String kind;
        public final Map<String, Object> props;

        TrackedEvent(String kind, Map<String, Object> props) {
            this.kind = kind;
            this.props = props;
        }

        @Override
        public String toString() {
            return kind + " " + props;
        }
    }

    /** Every event tracked in this process, in order. */
    public final List<TrackedEvent> mTracked = Collections.synchronizedList(new ArrayList<TrackedEvent>());
    public final Context mContext;

    private Ceviche(Context context) {
        mContext = context;
    }

    public static synchronized Ceviche with(Context context) {
        if (sInstance == null) {
            sInstance = new Ceviche(context == null ? null : context.getApplicationContext());
        }
        return sInstance;
    }

    public void trackAppear(EventProps props) {
        track("appear", props);
    }

    public void trackClick(EventProps props) {
        track("click", props);
    }

    public void trackDisappear(EventProps props) {
        track("disappear", props);
    }

    private void track(String kind, EventProps props) {
        TrackedEvent event = new TrackedEvent(kind, props == null ? Collections.<String, Object>emptyMap() : props.copy());
        mTracked.add(event);
        Log.d(TAG, event.toString());
    }
}
