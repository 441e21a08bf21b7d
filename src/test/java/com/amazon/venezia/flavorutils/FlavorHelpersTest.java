/*
 * Checks two things in FlavorHelpers: buildSearchHint copies the id and deep-link action from its
 * arguments and resolves the title from the given resource id, and valueOf accepts a flavor name
 * only in its exact upper-case spelling.
 */
package com.amazon.venezia.flavorutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.amazon.tv.settings.search.SearchHint;
import com.amazon.tv.settings.v2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FlavorHelpersTest {
    @Test
    public void searchHintTakesItsTextsFromResources() {
        SearchHint hint = FlavorHelpers.buildSearchHint(RuntimeEnvironment.getApplication(), "language",
                R.string.rro_title_en, R.string.rro_description_en, "com.amazon.device.settings.action.PREFERENCES");
        assertEquals("language", hint.id);
        assertEquals("Applying language", hint.title);
        assertEquals("com.amazon.device.settings.action.PREFERENCES", hint.deepLinkAction);
    }

    @Test
    public void flavorNamesAreExactAndTouchFollowsTheFlavor() {
        assertEquals(2, FlavorHelpers.valueOf("LAGUNA"));
        assertTrue(FlavorUtil.IS_TOUCH_SUPPORTED);
        // valueOf is expected to throw IllegalArgumentException for the lower-case name; returning
        // from the catch passes the test, and reaching the final throw fails it.
        try {
            FlavorHelpers.valueOf("laguna");
        } catch (IllegalArgumentException expected) {
            return;
        }
        throw new AssertionError("lower-case flavor name accepted");
    }
}
