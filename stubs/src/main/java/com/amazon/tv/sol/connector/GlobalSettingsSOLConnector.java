// Part of the stand-in for the live TV settings (SOL) connector (com.amazon.tv.sol.connector, absent here): the
// connector SOLConnectorBuilder builds. Each registered setting keeps its value in Settings.Global
// ("sol_<setting id>"); sets are checked against the definition, answered on the main thread and passed to
// the item's value listeners.
package com.amazon.tv.sol.connector;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

final class GlobalSettingsSOLConnector implements SOLConnector {
    private static final String KEY_PREFIX = "sol_";

    private final ContentResolver mResolver;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<SettingDef<?>, Item<?>> mItems = new ConcurrentHashMap<>();
    private volatile Status mStatus = Status.NONE;

    GlobalSettingsSOLConnector(Context context) {
        mResolver = context.getContentResolver();
    }

    @Override
    public boolean init(List<? extends SettingDef> defs, final InitCallback callback) {
        if (mStatus == Status.IN_PROGRESS) {
            return false;
        }
        mStatus = Status.IN_PROGRESS;
        for (SettingDef<?> def : defs) {
            if (def != null) {
                register(def);
            }
        }
        mStatus = Status.COMPLETED;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleted(Status.COMPLETED);
                }
            }
        });
        return true;
    }

    private <T> void register(SettingDef<T> def) {
        mItems.put(def, new Item<>(def));
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> SettingItem<T> getSetting(SettingDef<T> def) {
        return (SettingItem<T>) mItems.get(def);
    }

    private final class Item<T> implements SettingItem<T> {
        private final SettingDef<T> mDef;
        private final List<ValueListener<T>> mListeners = new CopyOnWriteArrayList<>();

        Item(SettingDef<T> def) {
            mDef = def;
        }

        public void addValueListener(ValueListener<T> listener) {
            mListeners.add(listener);
        }

        @Override
        public T getCurrentValue() {
            String stored = Settings.Global.getString(mResolver, KEY_PREFIX + mDef.getId());
            if (stored == null) {
                return mDef.getDefaultValue();
            }
            Class<T> type = mDef.getType();
            try {
                if (type == Boolean.class) {
                    return type.cast(Boolean.valueOf(stored));
                }
                if (type == Integer.class) {
                    return type.cast(Integer.valueOf(stored));
                }
                return type.cast(stored);
            } catch (RuntimeException e) {
                return mDef.getDefaultValue();
            }
        }

        @Override
        public void setCurrentValue(final T value, final RequestCallback callback) {
            final T previous = getCurrentValue();
            final Response response;
            if (!mDef.accepts(value)) {
                response = Response.INVALID_REQUEST;
            } else if (!Settings.Global.putString(mResolver, KEY_PREFIX + mDef.getId(), String.valueOf(value))) {
                response = Response.INTERNAL_SERVICE_ERROR;
            } else {
                response = Response.DONE;
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (response == Response.DONE && (previous == null ? value != null : !previous.equals(value))) {
                        for (ValueListener<T> l : mListeners) {
                            l.onValueChanged(previous, value);
                        }
                    }
                    if (callback != null) {
                        callback.onResult(response);
                    }
                }
            });
        }

        @Override
        public void resetToDefaultValue(RequestCallback callback) {
            setCurrentValue(mDef.getDefaultValue(), callback);
        }

        @Override
        public List<T> getEnumerations() {
            return mDef.getEnumerations();
        }

        @Override
        public boolean isSupported() {
            return true;
        }

        @Override
        public Slider<T> getSliderInfo() {
            return mDef.getSlider();
        }
    }
}
