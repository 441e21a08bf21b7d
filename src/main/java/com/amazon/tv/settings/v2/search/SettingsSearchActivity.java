/*
 * Runs a settings search screen: text typed on an on-screen keyboard or taken from speech fills a
 * text field, each text change sends a query through SearchQueryHandler, and the matches or a list
 * of default suggestions are loaded into the adapter of a vertical grid. Two Callback objects are
 * the places that swap the adapter's data set, and they share the defaultSearchHints field, so an
 * empty query can fall back to suggestions without another lookup. A hand-driven lifecycle
 * registry, moved by onCreate, onStart, onStop and onDestroy, lets the activity observe background
 * indexing work; that work toggles an indexing hint and reloads the defaults when it ends. Voice
 * search is enabled only after a config flag and several device, locale, market and network checks
 * pass. It is then driven by pressing and releasing a voice key.
 */
package com.amazon.tv.settings.v2.search;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.work.WorkInfo;
import androidx.work.impl.WorkManagerImpl;

import com.amazon.alexa.voice.ui.widget.AlexaChromeView;
import com.amazon.alexa.voice.ui.widget.ChromeLeftDistanceUpdateListener;
import com.amazon.alexa.voice.ui.widget.ChromeRightDistanceUpdateListener;
import com.amazon.alexa.voice.ui.widget.ChromeOpacityUpdateListener;
import com.amazon.alexa.voice.ui.widget.ChromeOpeningEndListener;
import com.amazon.alexa.voice.ui.widget.OpeningStateInterpolators;
import com.amazon.tv.keyboardlibrary.AmazonKeyboard;
import com.amazon.tv.leanback.widget.OnChildViewHolderSelectedListener;
import com.amazon.tv.leanback.widget.VerticalGridView;
import com.amazon.tv.settings.search.SearchHint;
import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.SettingsApplication;
import com.amazon.tv.settings.v2.SearchIndexCheckOrResetDoneRunnable;
import com.amazon.tv.settings.v2.remoteconfig.SettingsSearchConfigProvider;
import com.amazon.tv.settings.v2.search.keyboard.SettingsSearchKeyboardController;
import com.amazon.tv.settings.v2.search.keyboard.SettingsSearchKeyboardView;
import com.amazon.tv.settings.v2.search.models.SettingsSearchConfig;
import com.amazon.tv.settings.v2.util.Callback;
import com.amazon.tv.settings.v2.util.MinervaMetricHelper;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.settings.v2.util.UtilsCallbacks;
import com.amazon.tv.sysappsutilslib.locale.manager.AlexaSupportedLocaleInfo;
import com.amazon.tv.sysappsutilslib.utils.BaseContentObserver;
import com.amazon.tv.util.UserLocationManager;
import com.google.common.collect.SearchHintSelectionReset;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Extends a plain Activity, so it acts as its own LifecycleOwner through lifecycleRegistry. The
 * LiveData observer registered in onCreate takes its start, pause and removal from the states this
 * class sets on that registry.
 */
public class SettingsSearchActivity extends Activity implements LifecycleOwner {
    public static final String TAG = Utils.getSafeTag("SettingsSearchActivity");
    public View voiceHintFragment;
    public View searchBarFragment;
    public View defaultSearchHintsFragment;
    public TextView indexingHint;
    public TextView searchHintDescriptionView;
    public VerticalGridView searchHintsView;
    public TextView searchResultsHint;
    public EditText searchInput;
    public AlexaChromeView alexaChromeView;
    public SpeechRecognizer mSpeechRecognizer;
    public SettingsSearchKeyboardView mKeyboardView;
    public SearchHintAdapter searchHintAdapter;
    public VoiceUtils voiceUtils;
    /**
     * True from the key-down that starts listening until key-up, a recognizer error, or voice
     * being turned off. Held keys repeat key-down events, and this flag stops each repeat from
     * restarting recognition.
     */
    public boolean mIsRecognitionActive;
    /**
     * Set on the first text change and never cleared here, so the "KeyboardSearch" counter fires
     * at most once per activity instance. Text set from speech results and the clear in onStop
     * also count as changes.
     */
    public boolean isKeyboardSearched = false;
    public Context mContext;
    public SettingsSearchHintManager searchHintManager;
    public SearchQueryHandler searchQueryHandler;
    /**
     * Null until a default-hints callback runs. setDefaultSearchHintsVisible treats null like an
     * empty list, and onFailure replaces it with an empty list rather than leaving it null.
     */
    public List<SearchHint> defaultSearchHints;
    public WorkManagerImpl workManager;
    public LifecycleRegistry lifecycleRegistry;
    public SettingsSearchConfigProvider configProvider;
    public BaseContentObserver.ContentChangedListener mAlexaLocaleObserver;
    /**
     * Receives query results. It reads the field's current text instead of relying on the query
     * that was sent, so if the field is empty by the time the answer arrives, the default
     * suggestions are shown rather than the results.
     */
    public final Callback onSearchResultsCallBack = new Callback() {
        @Override
        public void onSuccess(Object result) {
            // Unchecked cast: the query handler must pass a List of SearchHint, or a
            // ClassCastException surfaces when the list is used.
            List<SearchHint> searchHints = (List<SearchHint>) result;
            if (searchInput.getText().toString().isEmpty()) {
                searchHintAdapter.localDataSet = defaultSearchHints;
                searchHintAdapter.localeDataSetSource = "DEFAULT_SETTINGS";
                searchHintAdapter.notifyDataSetChanged();
                setDefaultSearchHintsVisible(true);
            } else {
                setDefaultSearchHintsVisible(false);
                searchHintAdapter.localDataSet = searchHints;
                searchHintAdapter.localeDataSetSource = "QUERY_MATCH";
                searchHintAdapter.notifyDataSetChanged();
                // The trimmed text is spoken first so screen reader users hear which query the
                // following count or no-results message belongs to.
                String trimmedSearchInput = searchInput.getText().toString().trim();
                searchHintsView.announceForAccessibility(trimmedSearchInput);
                // Requires non-empty trimmed text, so whitespace-only input gets no no-results
                // message. For example, "  " with zero hits leaves the message as it was.
                if (searchHints.isEmpty() && !trimmedSearchInput.isEmpty()) {
                    searchResultsHint.setText(R.string.no_search_results_found);
                    searchHintsView.announceForAccessibility(getString(R.string.no_search_results_found));
                    searchResultsHint.setVisibility(View.VISIBLE);

                    // Only queries of three or more trimmed characters are counted. For example,
                    // "wi" with no hits emits nothing, while "wif" with no hits emits the counter.
                    if (trimmedSearchInput.length() >= 3) {
                        emitCounterMetric(mContext, "NoSearchResultsFound");
                    }
                } else {
                    // The hit count is formatted into a string resource, e.g. 4 hits gives the
                    // results hint with 4 filled in, and that text is announced instead of being
                    // shown.
                    String announcementHint = mContext.getString(R.string.settings_search_results_hint, searchHints.size());
                    searchHintsView.announceForAccessibility(announcementHint);
                    searchResultsHint.setVisibility(View.GONE);

                    // The description is shown here only when the grid already holds focus.
                    // Otherwise handleFocusChange shows it when focus moves right into the grid.
                    if (searchHintsView.hasFocus()) {
                        searchHintDescriptionView.setVisibility(View.VISIBLE);
                    }
                }
            }

            // Queued on the grid's message queue, so it runs after this callback returns and after
            // the adapter change above has been signalled.
            searchHintsView.post(new SearchHintSelectionReset(SettingsSearchActivity.this, 1));
        }

        @Override
        public void onFailure() {
            searchResultsHint.setText(R.string.search_error);
            searchResultsHint.setVisibility(View.VISIBLE);
            emitCounterMetric(mContext, "SearchQueryFailure");
        }
    };
    /**
     * Receives the default suggestions. It both stores them in the field for later empty-query
     * fallbacks and puts them on screen straight away.
     */
    public final Callback onDefaultSearchHintsCallback = new Callback() {
        @Override
        public void onSuccess(Object result) {
            List<SearchHint> defaultSearchHints = (List<SearchHint>) result;
            // Written to the field before use, so onSearchResultsCallBack and the visibility check
            // below see the new list.
            SettingsSearchActivity.this.defaultSearchHints = defaultSearchHints;
            searchHintAdapter.localDataSet = defaultSearchHints;
            searchHintAdapter.localeDataSetSource = "DEFAULT_SETTINGS";
            searchHintAdapter.notifyDataSetChanged();
            searchResultsHint.setVisibility(View.GONE);
            setDefaultSearchHintsVisible(true);

            // An empty list still becomes the data set, but setDefaultSearchHintsVisible keeps the
            // suggestions label hidden, and only this counter records the case.
            if (SettingsSearchActivity.this.defaultSearchHints.isEmpty()) {
                emitCounterMetric(mContext, "DefaultSearchHintsEmpty");
            }
        }

        @Override
        public void onFailure() {
            // The field is replaced with a new empty list, so later empty queries show an empty
            // grid with the label hidden. The source tag marks this data set as the fallback.
            searchResultsHint.setVisibility(View.GONE);
            setDefaultSearchHintsVisible(false);
            defaultSearchHints = new ArrayList<>();
            searchHintAdapter.localDataSet = defaultSearchHints;
            searchHintAdapter.localeDataSetSource = "DEFAULT_SETTINGS_FALLBACK";
            searchHintAdapter.notifyDataSetChanged();
        }
    };

    /**
     * The suggestions label appears only when it is asked for and at least one default hint
     * exists. For example, visible=true with a null or empty list still gives GONE.
     */
    private void setDefaultSearchHintsVisible(boolean visible) {
        if (visible && defaultSearchHints != null && !defaultSearchHints.isEmpty()) {
            defaultSearchHintsFragment.setVisibility(View.VISIBLE);
        } else {
            defaultSearchHintsFragment.setVisibility(View.GONE);
        }
    }

    /**
     * Every counter goes through here with the same fixed identifier strings. Only the event name
     * passed in varies, recorded under the key "eventName".
     */
    public static void emitCounterMetric(Context context, String eventName) {
        UtilsCallbacks.recordCounterMetric("eventName", eventName, context, "rk4m0rfq", "7wuk/2/02330460", "eventCount");
    }

    @Override
    public LifecycleRegistry getLifecycle() {
        return lifecycleRegistry;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "Launched SearchSettingsActivity");
        // Created and set to CREATED before the observe call further down, which reads this
        // registry through getLifecycle.
        lifecycleRegistry = new LifecycleRegistry(this);
        lifecycleRegistry.setCurrentState(Lifecycle.State.CREATED);
        // The application context outlives the activity. It is what queries, metrics and string
        // lookups in the callbacks use.
        mContext = getApplicationContext();
        configProvider = new SettingsSearchConfigProvider(mContext);
        voiceUtils = new VoiceUtils();
        emitCounterMetric(mContext, "SearchPageOpened");
        searchHintManager = new SettingsSearchHintManager();
        searchQueryHandler = new SearchQueryHandler(searchHintManager);
        searchHintAdapter = new SearchHintAdapter();
        // Obtains the shared work manager, needed later to watch the unique indexing work by name.
        workManager = WorkManagerImpl.getInstance(this);
        // The layout must be set before any findViewById below, or each lookup returns null.
        setContentView(R.layout.activity_settings_search);
        voiceHintFragment = findViewById(R.id.voice_hint_fragment);
        defaultSearchHintsFragment = findViewById(R.id.suggested_settings_text_hint);
        indexingHint = findViewById(R.id.indexing_hint);
        searchBarFragment = findViewById(R.id.search_bar_fragment);
        // Looked up inside the search bar container, which afterTextChanged hides when the text is
        // blank, taking the input view with it.
        searchInput = searchBarFragment.findViewById(R.id.search_input);
        alexaChromeView = findViewById(R.id.search_voice_chrome);
        searchResultsHint = findViewById(R.id.search_results_hint);
        searchHintsView = findViewById(R.id.search_hints);
        searchHintsView.setAdapter(searchHintAdapter);
        searchHintDescriptionView = findViewById(R.id.search_hint_description);

        // Converts 2 dp to pixels and truncates. For example, a density of 2.0 gives 4 px, and 1.5
        // gives 3 px.
        int mSelectedItemVerticalOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                getResources().getDisplayMetrics());
        searchHintsView.setWindowAlignmentOffset(mSelectedItemVerticalOffset);
        searchHintsView.setWindowAlignmentOffsetPercent(-1);
        searchHintsView.setFocusScrollStrategy(0);
        searchHintsView.setWindowAlignment(0);
        searchHintsView.setItemAlignmentOffsetPercent(-1);
        // Updates the description for each newly selected grid row. The position indexes
        // localDataSet directly, so the adapter's count and that list must stay in step.
        searchHintsView.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(int position) {
                if (searchHintAdapter.getItemCount() == 0) {
                    searchHintDescriptionView.setVisibility(View.GONE);
                } else {
                    // The description view's text follows the selection even while the view is
                    // hidden, so it is already correct when handleFocusChange makes it visible.
                    SearchHint focusedHint = searchHintAdapter.localDataSet.get(position);
                    searchHintDescriptionView.setText(focusedHint.getDescription());
                }
            }
        });
        // Reports the grid to accessibility services as a single-column collection sized to the
        // adapter, e.g. 7 hints give 7 rows by 1 column, not hierarchical.
        searchHintsView.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                    @Override
                    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                        super.onInitializeAccessibilityNodeInfo(host, info);
                        info.setCollectionInfo(
                                AccessibilityNodeInfo.CollectionInfo.obtain(searchHintAdapter.getItemCount(), 1, false));
                    }

                    @Override
                    public boolean onRequestSendAccessibilityEvent(ViewGroup host, View child, AccessibilityEvent event) {
                        // When a row gains accessibility focus, the text of its tag, if it has
                        // one, is spoken through the description view. Untagged rows announce
                        // nothing extra.
                        if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED) {
                            if (child.getTag() != null) {
                                searchHintDescriptionView.announceForAccessibility(child.getTag().toString());
                            }
                        }

                        // Calling super keeps the normal event flow, so returning its result lets
                        // the event continue up the hierarchy.
                        return super.onRequestSendAccessibilityEvent(host, child, event);
                    }
                });

        // The config is read once here for the first defaults request. The indexing observer reads
        // it again on each later reload.
        SettingsSearchConfig config = (SettingsSearchConfig) configProvider.getConfig();
        // First request for default suggestions. The answer arrives through
        // onDefaultSearchHintsCallback, which fills the grid when the field is still empty.
        searchQueryHandler.queryDefaultSearchHints(mContext, config.getDefaultSearchHints(), onDefaultSearchHintsCallback);

        // Re-checks voice support whenever the supported-locale data changes.
        // updateVoiceComponents changes view visibility, so it is posted to the UI thread rather
        // than run where the notification arrives.
        mAlexaLocaleObserver = new BaseContentObserver.ContentChangedListener() {
            @Override
            public void onNewValue(Object newValue) {
                AlexaSupportedLocaleInfo alexaSupportedLocaleInfo = (AlexaSupportedLocaleInfo) newValue;
                // A null value or a null locale list is logged and ignored, so the voice state
                // stays as last computed.
                if (alexaSupportedLocaleInfo == null || alexaSupportedLocaleInfo.getMAlexaLocales() == null) {
                    Log.w(TAG, "Received null Alexa Locales, not updating voice components");
                } else {
                    Log.i(TAG, "Received new Alexa Locales");
                    runOnUiThread(() -> updateVoiceComponents());
                }
            }
        };

        // Registered on a shared, application-wide manager. onDestroy removes it so the manager
        // stops calling into a finished activity.
        SettingsApplication.sInstance.getLocaleListProvider().mAlexaSupportedLocalesManager
                .addContentChangedListener(mAlexaLocaleObserver);
        // Initial voice check. It creates the recognizer and shows or hides the voice hint before
        // any voice key can be pressed.
        updateVoiceComponents();
        Log.d(TAG, "Initializing Settings Search Keyboard");
        LinearLayout searchKeyboardPlaceHolder = findViewById(R.id.search_keyboard_placeholder);
        // The keyboard view is built in code and added to a placeholder. The controller receives
        // its key actions and edits searchInput, which drives the text watcher below.
        mKeyboardView = new SettingsSearchKeyboardView(this);
        SettingsSearchKeyboardController controller = new SettingsSearchKeyboardController(mKeyboardView, searchInput);
        mKeyboardView.setOnKeyboardActionListener(controller);
        searchKeyboardPlaceHolder.addView(mKeyboardView);
        // When the keyboard gains focus, the key it last had focused is restored, or its initial
        // key if none was saved. When it loses focus, the current key is saved and the highlight
        // removed. reset() runs in both cases.
        mKeyboardView.setOnFocusChangeListener((view, focused) -> {
            AmazonKeyboard keyboard = mKeyboardView.mKeyboard;
            if (focused) {
                AmazonKeyboard.Key previouslyFocusedKey = mKeyboardView.previouslyFocusedKey;
                if (previouslyFocusedKey != null) {
                    keyboard.setFocusedKey(previouslyFocusedKey);
                } else {
                    Log.e(SettingsSearchKeyboardView.TAG,
                            "Previously Focused Key is null, setting focus to the default focused key");
                    keyboard.setFocusedKey(keyboard.getInitialFocus());
                }
            } else {
                mKeyboardView.previouslyFocusedKey = keyboard.getFocusedKey();
                keyboard.setFocusedKey(null);
            }
            mKeyboardView.reset();
        });
        // The keyboard takes focus first, so its focus listener runs and the first key is
        // highlighted.
        mKeyboardView.requestFocus();
        Log.d(TAG, "Keyboard initialization complete");
        // A one-off single-thread executor. shutdown() lets the task already given finish but
        // accepts no more, and does not wait for it.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new SearchIndexCheckOrResetDoneRunnable(this, 1));
        // This will allow the worker thread to finish without blocking the main thread.
        executor.shutdown();

        // LiveData delivers only while the registry is at least STARTED, so onStart and onStop
        // decide when this runs, and the DESTROYED state set in onDestroy removes the observer.
        workManager.getWorkInfosForUniqueWorkLiveData("SearchDataIndexJobsGroup")
                .observe(this, list -> {
                    boolean isIndexingRunning = false;

                    // Any work item that is ENQUEUED, RUNNING or BLOCKED counts as indexing in
                    // progress. For example, a list of [SUCCEEDED, ENQUEUED] gives true, and an
                    // empty list gives false.
                    for (WorkInfo workInfo : list) {
                        if (workInfo.getState().equals(WorkInfo.State.ENQUEUED)
                                || workInfo.getState().equals(WorkInfo.State.RUNNING)
                                || workInfo.getState().equals(WorkInfo.State.BLOCKED)) {
                            isIndexingRunning = true;
                            break;
                        }
                    }

                    if (isIndexingRunning) {
                        emitCounterMetric(mContext, "IndexingHintDisplayed");
                    } else {
                        // Indexing not running, reload the default hints.
                        if (searchInput.getText().toString().isEmpty()) {
                            // Defaults are reloaded only while the field is empty, so results for
                            // a typed query stay on screen. The config is read afresh here rather
                            // than reusing the one from onCreate.
                            SettingsSearchConfig currentConfig = (SettingsSearchConfig) configProvider.getConfig();
                            searchQueryHandler.queryDefaultSearchHints(mContext, currentConfig.getDefaultSearchHints(), onDefaultSearchHintsCallback);
                        }
                    }

                    // INVISIBLE rather than GONE keeps the hint's space in the layout, so nearby
                    // views do not shift as indexing starts and stops.
                    indexingHint.setVisibility(isIndexingRunning ? View.VISIBLE : View.INVISIBLE);
                });

        // Re-run hint updates on every single character change.
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                String queryStr = s.toString();

                // Blank or whitespace-only text hides the search bar container and any results
                // message and brings back the suggestions label. Any other text shows the bar and
                // hides the label.
                if (queryStr.trim().isEmpty()) {
                    searchBarFragment.setVisibility(View.GONE);
                    searchResultsHint.setVisibility(View.GONE);
                    setDefaultSearchHintsVisible(true);
                } else {
                    searchBarFragment.setVisibility(View.VISIBLE);
                    setDefaultSearchHintsVisible(false);
                }

                if (!isKeyboardSearched) {
                    isKeyboardSearched = true;
                    emitCounterMetric(mContext, "KeyboardSearch");
                }

                // The raw, untrimmed text is sent, including the empty string. An empty query's
                // answer is replaced by the stored defaults in onSearchResultsCallBack.
                searchQueryHandler.query(mContext, s.toString(), onSearchResultsCallBack);
            }
        });

        // setFilters replaces any filters the field already had. While the current content is
        // blank, inserted text is trimmed, so a query cannot start with spaces. For example,
        // typing " " into an empty field inserts nothing, while " " after "wi" is kept.
        searchInput.setFilters(new InputFilter[]{
                new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                               int dstart, int dend) {
                        if (dest.toString().trim().isEmpty()) {
                            return source.toString().trim();
                        }

                        return source;
                    }
                }
        });
    }

    @Override
    public void onDestroy() {
        // Removal happens while holding the manager's own monitor, so it cannot overlap with other
        // code that locks the same object while walking mListeners.
        if (mAlexaLocaleObserver != null) {
            BaseContentObserver localesManager = SettingsApplication.sInstance.getLocaleListProvider().mAlexaSupportedLocalesManager;
            synchronized (localesManager) {
                localesManager.mListeners.remove(mAlexaLocaleObserver);
            }
        }
        // Releases the recognizer's connection to its service. It exists only if
        // updateVoiceComponents ever enabled voice.
        if (mSpeechRecognizer != null) {
            mSpeechRecognizer.destroy();
        }
        // Moving to DESTROYED removes the LiveData observer registered with this owner in
        // onCreate.
        lifecycleRegistry.setCurrentState(Lifecycle.State.DESTROYED);
        super.onDestroy();
    }

    /**
     * Moves focus between the keyboard and the hint grid for horizontal D-pad keys. It returns
     * whether the key was handled. RIGHT with no grid children returns false and leaves focus
     * where it was, while LEFT always succeeds.
     */
    public boolean handleFocusChange(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            if (searchHintsView.getChildCount() == 0) {
                return false;
            }

            // The description is made visible before focus moves, so the text set by the selection
            // listener appears together with the focused row.
            searchHintDescriptionView.setVisibility(View.VISIBLE);
            mKeyboardView.clearFocus();
            searchHintsView.requestFocus();
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            searchHintDescriptionView.setVisibility(View.GONE);
            mKeyboardView.requestFocus();
            searchHintsView.clearFocus();
            return true;
        }

        // Any other key code is only logged and reported as unhandled.
        Log.e(TAG, "Focus change is not supposed to be handled for key code " + keyCode);
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The voice key is consumed whenever it appears in VoiceUtils.ALEXA_BUTTON, even when no
        // recognizer exists, so it never reaches the default handling.
        if (VoiceUtils.ALEXA_BUTTON.contains(event.getKeyCode())) {
            if (!mIsRecognitionActive && mSpeechRecognizer != null) {
                mIsRecognitionActive = true;
                emitCounterMetric(mContext, "VoiceSearch");
                Log.d(TAG, "Cancel any ongoing conversation.");
                // Any earlier session is cancelled before listening starts again, so two
                // recognitions are never active on one recognizer.
                mSpeechRecognizer.cancel();
                Log.d(TAG, "Start listening the speech from user.");
                if (alexaChromeView != null) {
                    alexaChromeView.setVisibility(View.VISIBLE);

                    // The opening animation is built only if the chrome is not already opening.
                    // For example, a width of 1920 animates the left edge 0 to 960 and the right
                    // edge 1920 to 960 over 500 ms, while opacity goes 255 to 0 from 300 ms to 466
                    // ms.
                    if (!alexaChromeView.voiceChromeState.equals(AlexaChromeView.VoiceChromeState.OPENING)) {
                        alexaChromeView.refreshVoiceChromeState(AlexaChromeView.VoiceChromeState.OPENING);
                        // Start the opening animation of the voice chrome.
                        int width = alexaChromeView.getWidth();
                        int center = width / 2;
                        alexaChromeView.openingStateLeftAnimator = ValueAnimator.ofInt(0, center);
                        alexaChromeView.openingStateRightAnimator = ValueAnimator.ofInt(width, center);
                        alexaChromeView.openingStateOpacityAnimator = ValueAnimator.ofInt(255, 0);
                        alexaChromeView.openingStateLeftAnimator.setStartDelay(0L);
                        alexaChromeView.openingStateLeftAnimator.setInterpolator(OpeningStateInterpolators.LEFT_ANIMATOR_INTERPOLATOR);
                        alexaChromeView.openingStateLeftAnimator.setDuration(500L);
                        alexaChromeView.openingStateRightAnimator.setStartDelay(0L);
                        alexaChromeView.openingStateRightAnimator.setInterpolator(OpeningStateInterpolators.RIGHT_ANIMATOR_INTERPOLATOR);
                        alexaChromeView.openingStateRightAnimator.setDuration(500L);
                        alexaChromeView.openingStateOpacityAnimator.setStartDelay(300L);
                        alexaChromeView.openingStateOpacityAnimator.setDuration(166L);
                        alexaChromeView.openingStateOpacityAnimator.setInterpolator(OpeningStateInterpolators.OPACITY_ANIMATOR_INTERPOLATOR);
                        // Opacity is set to full before the animator starts, so the first frame
                        // draws fully opaque.
                        alexaChromeView.openingOpacityValue = 255;
                        alexaChromeView.openingStateLeftAnimator.addUpdateListener(new ChromeLeftDistanceUpdateListener(alexaChromeView));
                        alexaChromeView.openingStateRightAnimator.addUpdateListener(new ChromeRightDistanceUpdateListener(alexaChromeView));
                        alexaChromeView.openingStateOpacityAnimator.addUpdateListener(new ChromeOpacityUpdateListener(alexaChromeView));
                        alexaChromeView.openingStateAnimatorSet = new AnimatorSet();
                        alexaChromeView.openingStateAnimatorSet.playTogether(alexaChromeView.openingStateLeftAnimator,
                                alexaChromeView.openingStateRightAnimator,
                                alexaChromeView.openingStateOpacityAnimator);
                        alexaChromeView.openingStateAnimatorSet.addListener(new ChromeOpeningEndListener(alexaChromeView));
                        alexaChromeView.openingStateAnimatorSet.start();
                    }
                    // Asks for a redraw on the next animation frame, whether or not a new
                    // animation was started.
                    alexaChromeView.postInvalidateOnAnimation();
                }
                // Starts empty. If the lookup throws, it stays empty, and the check below then
                // leaves the "Pfm" extra off the intent.
                String pfmValue = "";
                try {
                    pfmValue = UserLocationManager.getPreferredMarketplace();
                } catch (Exception e) {
                    Log.e(TAG, "Failed to get preferred market place", e);
                }
                // Free-form recognition with the default locale and the triggering key event
                // attached, pinned to one package so only that service handles it.
                Intent speechRecognitionIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                        .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                        .putExtra("Locale", Locale.getDefault())
                        .putExtra("KeyEvent", event)
                        .setPackage("com.amazon.vizzini");
                if (pfmValue != null && !pfmValue.isEmpty()) {
                    speechRecognitionIntent.putExtra("Pfm", pfmValue);
                }
                mSpeechRecognizer.startListening(speechRecognitionIntent);
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Releasing the voice key stops listening only for a session this activity started. The
        // chrome is moved to its LISTENING state, redrawn, then hidden. The key is consumed either
        // way.
        if (VoiceUtils.ALEXA_BUTTON.contains(event.getKeyCode())) {
            if (mIsRecognitionActive && mSpeechRecognizer != null) {
                mIsRecognitionActive = false;
                mSpeechRecognizer.stopListening();

                if (alexaChromeView != null) {
                    if (!alexaChromeView.voiceChromeState
                            .equals(AlexaChromeView.VoiceChromeState.LISTENING)) {
                        alexaChromeView
                                .refreshVoiceChromeState(AlexaChromeView.VoiceChromeState.LISTENING);
                    }
                    alexaChromeView.postInvalidateOnAnimation();
                    alexaChromeView.setVisibility(View.INVISIBLE);
                }
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onStart() {
        super.onStart();
        // STARTED makes the indexing observer active again, and LiveData then delivers the latest
        // work list.
        lifecycleRegistry.setCurrentState(Lifecycle.State.STARTED);
    }

    @Override
    public void onStop() {
        // Clearing the text fires afterTextChanged with an empty string, so the screen returns to
        // the default suggestions on the next visit.
        searchInput.getText().clear();
        // Dropping to CREATED makes the indexing observer inactive until the next onStart.
        lifecycleRegistry.setCurrentState(Lifecycle.State.CREATED);
        super.onStop();
    }

    /**
     * Voice is enabled only when the config flag is on and six checks all pass: record-audio
     * permission, a recognize-speech service, locale support, market support, the recognition
     * service component, and a network connection. Any exception in the checks counts as
     * unsupported.
     */
    public void updateVoiceComponents() {
        SettingsSearchConfig config = (SettingsSearchConfig) configProvider.getConfig();
        boolean isVoiceSupported = config.getIsVoiceSupported();
        boolean voiceSupported;
        try {
            Locale locale = Locale.getDefault();
            boolean permissionGranted = checkCallingOrSelfPermission("android.permission.RECORD_AUDIO")
                    == PackageManager.PERMISSION_GRANTED;
            // Passes only if at least one installed service answers the recognize-speech intent. A
            // null or empty list fails.
            List<ResolveInfo> recognitionServices = getPackageManager()
                    .queryIntentServices(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
            boolean recognitionServiceAvailable = recognitionServices != null && !recognitionServices.isEmpty();
            Log.d(VoiceUtils.TAG, "Voice Search Recognize_Speech intent service status: " + recognitionServiceAvailable);
            boolean voiceSupportedInLocale = VoiceUtils.isVoiceSupportedInLocale(this, locale);
            boolean alexaSupported;
            try {
                // A throw from the market lookup or the support check counts as unsupported rather
                // than escaping the method.
                alexaSupported = Utils.isAlexaSupported(this, UserLocationManager.getPreferredMarketplace());
            } catch (Exception e) {
                Log.wtf(VoiceUtils.TAG, "isAlexaSupported crashed. PFM is not supported.", e);
                alexaSupported = false;
            }
            boolean vizziniInstalled;
            try {
                // Only the lookup's success matters. NameNotFoundException means the component in
                // VIZZINI_RECOGNITION_SERVICE is absent, and voice is then disabled.
                getApplicationContext().getPackageManager().getServiceInfo(VoiceUtils.VIZZINI_RECOGNITION_SERVICE, 0);
                vizziniInstalled = true;
            } catch (PackageManager.NameNotFoundException e) {
                Log.wtf(VoiceUtils.TAG,
                        String.format("Expected RecognitionService, %s, is not installed on the system",
                        "com.amazon.vizzini.voiceservice.SpeechToTextService"));
                vizziniInstalled = false;
            }
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            boolean networkConnected;
            try {
                // Requires an active network that reports Wi-Fi, cellular, Ethernet or Bluetooth
                // transport. For example, no active network or null capabilities give false, and
                // so does any thrown exception.
                Network activeNetwork = connectivityManager.getActiveNetwork();
                if (activeNetwork != null) {
                    NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
                    networkConnected = networkCapabilities != null
                            && (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                            || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                            || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                            || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH));
                } else {
                    networkConnected = false;
                }
            } catch (SecurityException e) {
                Log.e(Utils.TAG, "Security exception while checking if device is connected to network", e);
                networkConnected = false;
            } catch (Exception e) {
                Log.e(Utils.TAG, "Exception while checking if device is connected to network", e);
                networkConnected = false;
            }
            Log.d(VoiceUtils.TAG, String.format("Voice search support check: permission=%s, recognition=%s, locale=%s, pfm=%s, vizzini=%s, network=%s",
                    permissionGranted, recognitionServiceAvailable, voiceSupportedInLocale,
                    alexaSupported, vizziniInstalled, networkConnected));
            // All six checks must pass. A single false, such as having no network, disables voice.
            voiceSupported = permissionGranted && voiceSupportedInLocale && recognitionServiceAvailable
                    && alexaSupported && vizziniInstalled && networkConnected;
        } catch (Exception e) {
            Log.e(VoiceUtils.TAG, "Exception while checking voice support", e);
            voiceSupported = false;
        }
        String message = "Voice Supported: " + voiceSupported + ", IsEnabled: " + isVoiceSupported;
        Log.i(TAG, message);

        if (isVoiceSupported && voiceSupported) {
            // The recognizer is created once and reused on later calls. If creation returns null,
            // the next call tries again.
            if (mSpeechRecognizer == null) {
                Log.d(TAG, "Initializing Speech Recognizer");
                mSpeechRecognizer = SpeechRecognizer.createSpeechRecognizer(SettingsSearchActivity.this,
                        VoiceUtils.VIZZINI_RECOGNITION_SERVICE);

                if (mSpeechRecognizer == null) {
                    Log.e(TAG, "Failed to create SpeechRecognizer");
                } else {
                    mSpeechRecognizer.setRecognitionListener(new RecognitionListener() {
                        public void onReadyForSpeech(Bundle bundle) {
                        }

                        public void onBeginningOfSpeech() {
                        }

                        public void onRmsChanged(float v) {
                        }

                        public void onBufferReceived(byte[] bytes) {
                        }

                        public void onEndOfSpeech() {
                        }

                        public void onPartialResults(Bundle bundle) {
                        }

                        public void onEvent(int i, Bundle bundle) {
                        }

                        // Puts the first recognized string into the field, which fires the text
                        // watcher and its query, moves the cursor to the end, saves and clears the
                        // keyboard highlight, and sends focus to the grid. A bundle without the
                        // results key is handled as ERROR_NO_MATCH, while an empty list does
                        // nothing.
                        public void onResults(Bundle bundle) {
                            Log.d(TAG, "On speech results");
                            if (bundle != null && bundle.containsKey(SpeechRecognizer.RESULTS_RECOGNITION)) {
                                ArrayList<String> result = bundle.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                                if (!result.isEmpty()) {
                                    emitCounterMetric(mContext, "SearchSpeechRecognizerSucceeded");
                                    searchInput.setText(result.get(0));
                                    searchInput.setSelection(searchInput.getText().toString().length());
                                    AmazonKeyboard keyboard = mKeyboardView.mKeyboard;
                                    mKeyboardView.previouslyFocusedKey = keyboard.getFocusedKey();
                                    keyboard.setFocusedKey(null);
                                    mKeyboardView.reset();
                                    searchHintsView.requestFocus();
                                }
                                return;
                            }

                            onError(SpeechRecognizer.ERROR_NO_MATCH);
                        }

                        // Logs the error, counts it, and records the numeric error code as a data
                        // metric. It then clears the active flag and hides the chrome, so the next
                        // key press can start a fresh session.
                        public void onError(int errorId) {
                            Log.e(TAG, String.format("Speech Recognizer failed with errorCode=%s", errorId));
                            emitCounterMetric(mContext, "SearchSpeechRecognizerFailed");
                            MinervaMetricHelper.recordDataMetrics(
                                    mContext,
                                    "rk4m0rfq",
                                    "byp5/2/04330460",
                                    "searchMetricCounter",
                                    (long) errorId,
                                    Collections.singletonList(
                                            Pair.create("searchMetricKey", "SearchSpeechRecognizerErrorCode")));
                            mIsRecognitionActive = false;

                            if (alexaChromeView != null) {
                                alexaChromeView.setVisibility(View.INVISIBLE);
                            }
                            mSpeechRecognizer.cancel();
                        }
                    });
                }
            }
            // The voice hint is shown only when a recognizer exists, so a failed creation above
            // hides it even though every check passed.
            boolean mPermissionGranted = mSpeechRecognizer != null;
            boolean mIsRecognitionServiceAvailable = mSpeechRecognizer != null;
            if (mPermissionGranted && mIsRecognitionServiceAvailable) {
                voiceHintFragment.setVisibility(View.VISIBLE);
            } else {
                voiceHintFragment.setVisibility(View.GONE);
            }
        } else {
            // When voice becomes unsupported during a session, that session is cancelled and the
            // chrome hidden. The recognizer itself is kept for a later re-enable.
            if (mIsRecognitionActive && mSpeechRecognizer != null) {
                mSpeechRecognizer.cancel();
                mIsRecognitionActive = false;

                if (alexaChromeView != null) {
                    alexaChromeView.setVisibility(View.INVISIBLE);
                }
            }
            voiceHintFragment.setVisibility(View.GONE);
        }
    }
}
