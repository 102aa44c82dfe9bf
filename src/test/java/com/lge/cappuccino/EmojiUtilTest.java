/*
 * Checks that, with the CAPP_EMOJI build flag on but no emoji library available under Robolectric,
 * EmojiUtil.getInstance gives null, and still gives null when called a second time.
 */
package com.lge.cappuccino;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lge.config.ConfigBuildFlags;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EmojiUtilTest {

    @Test
    public void givesNoHelperWhileTheEmojiLibraryIsAbsent() {
        assertTrue(ConfigBuildFlags.CAPP_EMOJI);
        assertNull(EmojiUtil.getInstance());
        assertNull("tries again", EmojiUtil.getInstance());
    }
}
