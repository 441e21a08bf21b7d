/*
 * Exercises the search index manager from one worker thread: every call goes through off, which
 * submits it to mWorker and waits, so the database is never used on the main looper. Each test
 * starts from an empty index, stores hints for suppliers named by package and source, then reads
 * them back through searchPattern, reduced to hint ids. The tests cover what a store keeps and
 * skips, how title and description hits are ordered, what re-storing and deleting leave for other
 * suppliers, and how default hints are looked up.
 */
package com.amazon.tv.settings.v2.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.amazon.tv.settings.search.SearchHint;
import com.amazon.tv.settings.search.SourceType;
import com.amazon.tv.settings.v2.database.searchtable.SearchHintEntity;
import com.amazon.tv.settings.v2.search.models.DefaultSearchHint;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

/** The search index: hints a supplier hands in are checked, stored, ranked on search and cleared. */
@RunWith(RobolectricTestRunner.class)
public class SettingsSearchHintManagerTest {
    /** An action the app's manifest answers, so the hint's deep link resolves. */
    private static final String NETWORK = "com.amazon.device.settings.action.ADD_NETWORK";

    private final SettingsSearchHintManager mManager = new SettingsSearchHintManager();
    /** Room refuses the main thread; the app uses the index from its workers and background tasks. */
    private final ExecutorService mWorker = Executors.newSingleThreadExecutor();

    /**
     * Blocks until the worker has run call; an exception thrown inside comes back from get wrapped
     * in an ExecutionException, which fails the test.
     */
    private <T> T off(Callable<T> call) throws Exception {
        return mWorker.submit(call).get();
    }

    /** The database is one per process, so hints of an earlier test (or test class) are cleared first. */
    @Before
    public void clearIndex() throws Exception {
        off(mManager::deleteAllHints);
    }

    /**
     * With no children the list is left null rather than empty, so a leaf hint carries no list at
     * all.
     */
    private static SearchHint hint(String id, String title, String description, String action, SearchHint... children) {
        return new SearchHint.SearchHintBuilder().id(id).title(title).description(description).deepLinkAction(action)
                .children(children.length == 0 ? null : new ArrayList<>(Arrays.asList(children))).build();
    }

    /**
     * Keeps the ids in the order searchPattern returns them, so tests can assert the ranking
     * directly.
     */
    private List<String> search(String query) throws Exception {
        return off(() -> mManager.searchPattern(query)).stream().map(SearchHintEntity::getSearchHintId).collect(Collectors.toList());
    }

    @Test
    public void storedHintsAreFoundByPrefixWithTitleHitsRankedFirst() throws Exception {
        SearchHint disabled = hint("off", "Wireless off", "", NETWORK);
        // A disabled hint is one of the four the store is expected to count as ignored.
        disabled.setEnabled(false);
        List<SearchHint> hints = new ArrayList<>(Arrays.asList(
                hint("troubleshoot", "Troubleshooting", "Fix wireless problems", NETWORK,
                        hint("wifi", "Wireless network", "Join a network", NETWORK),
                        hint("bad id!", "Wireless bad", "", NETWORK)),
                hint("troubleshoot", "Wireless duplicate", "", NETWORK),
                hint("nowhere", "Wireless nowhere", "", "com.example.NO_SUCH_ACTION"),
                disabled));

        // The returned pair is read as first = hints stored and second = hints ignored.
        android.support.v4.util.Pair<Integer, Integer> counts = off(() ->
                mManager.storeSearchHintsForSupplier("com.example", "net", SourceType.STATIC_JSON, hints));

        // Stored: the parent and its child (flattened); ignored: bad id, duplicate, unresolvable, disabled.
        assertEquals(2, (int) counts.first);
        assertEquals(4, (int) counts.second);
        // 'wire' matches wifi through its title 'Wireless network' but troubleshoot only through
        // 'wireless' in its description, so wifi comes first; the query's case does not have to
        // match the text.
        assertEquals(Arrays.asList("wifi", "troubleshoot"), search("wire"));
        // 'join' appears only in wifi's description, which shows the flattened child is stored
        // with the supplier written as package/source and with the source type that was passed in.
        SearchHintEntity stored = off(() -> mManager.searchPattern("join")).get(0);
        assertEquals("com.example/net", stored.getSupplier());
        assertEquals(SourceType.STATIC_JSON, stored.getDataSourceType());
    }

    @Test
    public void storingAgainReplacesOnlyThatSuppliersHintsAndDeletesGoByPrefixOrAll() throws Exception {
        // Three suppliers are stored; the second store for com.example/a replaces 'one' with
        // 'four', while com.example/b and org.other/a keep their hints, leaving three hits.
        store("com.example", "a", hint("one", "Alpha one", "", NETWORK));
        store("com.example", "b", hint("two", "Alpha two", "", NETWORK));
        store("org.other", "a", hint("three", "Alpha three", "", NETWORK));
        store("com.example", "a", hint("four", "Alpha four", "", NETWORK));
        // Sorted because the order among equally ranked title hits is not what this test checks.
        assertEquals(Arrays.asList("four", "three", "two"), sorted(search("alpha")));

        // A package's re-index removes every source of it, whatever the case of the name.
        assertEquals(2, (int) off(() -> mManager.deleteHintsMatchingSupplierPrefixIgnoringCase("COM.EXAMPLE", false)));
        // The prefix delete removed both com.example sources (count 2), leaving only org.other's
        // hint.
        assertEquals(Collections.singletonList("three"), search("alpha"));

        // deleteAllHints returns how many rows it removed, here the single hint that was left.
        assertEquals(1, (int) off(mManager::deleteAllHints));
        assertTrue(search("alpha").isEmpty());
    }

    @Test
    public void storingAgainKeepsTheHintsOfASupplierWhoseNameDiffersWhereTheOtherHasAnUnderscore() throws Exception {
        // In SQL LIKE an underscore matches any one character, so a_b as a pattern would also
        // match axb; the test expects axb's hint to survive the re-store of a_b.
        store("com.example", "a_b", hint("one", "Alpha one", "", NETWORK));
        store("com.example", "axb", hint("two", "Alpha two", "", NETWORK));
        store("com.example", "a_b", hint("three", "Alpha three", "", NETWORK));

        // 'one' was replaced by 'three', while 'two' of the other supplier is kept.
        assertEquals(Arrays.asList("three", "two"), sorted(search("alpha")));
    }

    @Test
    public void defaultHintsComeInTheRequestedOrderAndMissingOnesAreLeftOut() throws Exception {
        store("com.example", "a", hint("one", "One", "", NETWORK), hint("two", "Two", "", NETWORK));

        // Each request pairs a hint id with a supplier; 'it's' was never stored and 'one' under
        // other/a has the right id but the wrong supplier, so both are dropped.
        List<SearchHintEntity> defaults = off(() -> mManager.getDefaultSearchHints(Arrays.asList(
                new DefaultSearchHint("two", "com.example/a"), new DefaultSearchHint("it's", "com.example/a"),
                new DefaultSearchHint("one", "com.example/a"), new DefaultSearchHint("one", "other/a"))));

        // The result follows the order of the request (two before one), not the order of storage.
        assertEquals(Arrays.asList("two", "one"),
                defaults.stream().map(SearchHintEntity::getSearchHintId).collect(Collectors.toList()));
        // An empty request gives null, not an empty list.
        assertNull(off(() -> mManager.getDefaultSearchHints(Collections.emptyList())));
    }

    /**
     * Stores the hints as static JSON for pkg/source and throws away the stored/ignored counts.
     */
    private void store(String pkg, String source, SearchHint... hints) throws Exception {
        off(() -> mManager.storeSearchHintsForSupplier(pkg, source, SourceType.STATIC_JSON, Arrays.asList(hints)));
    }

    private static List<String> sorted(List<String> ids) {
        List<String> copy = new ArrayList<>(ids);
        Collections.sort(copy);
        return copy;
    }
}
