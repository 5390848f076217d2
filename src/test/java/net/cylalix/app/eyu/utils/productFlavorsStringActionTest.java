/*
 * Checks under Robolectric how productFlavorsStringAction.init picks the share image from the
 * HeadCode region fields that are set, and when it also moves the HttpActions servers. tearDown
 * clears those static fields and restores SOUND and the image, so no test leaks state into the
 * next.
 */
package net.cylalix.app.eyu.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class productFlavorsStringActionTest {
    /**
     * Captured when the class loads, so tearDown can restore the image the tests started from.
     */
    private static final String DEFAULT_IMAGE = productFlavorsStringAction.shareImageurl;
    private String sound;

    @Before
    public void setUp() {
        sound = HttpActions.SOUND;
    }

    @After
    public void tearDown() {
        HeadCode.HEADCODE_NINGXIA = "";
        HeadCode.HEADCODE_HENAN = "";
        HeadCode.HEADCODE_KEQIAO = "";
        HttpActions.SOUND = sound;
        productFlavorsStringAction.shareImageurl = DEFAULT_IMAGE;
    }

    @Test
    public void theApplicationStartsItAndNoFlavorKeepsTheDefaultImage() {
        productFlavorsStringAction.init();
        assertTrue(productFlavorsStringAction.shareImageurl.endsWith("/ic_launcher.png"));
        HeadCode.HEADCODE_KEQIAO = "chenghua";
        // Running the application's onCreate again is expected to redo the choice, so it picks up
        // the Keqiao field set after the first init.
        RuntimeEnvironment.getApplication().onCreate();
        assertTrue(productFlavorsStringAction.shareImageurl.endsWith("/keqiao120.png"));
    }

    @Test
    public void aRegionsImageIsChosenAndTheFirstMatchWins() {
        HeadCode.HEADCODE_KEQIAO = "chenghua";
        HeadCode.HEADCODE_HENAN = "chenghua";
        productFlavorsStringAction.init();
        // With both regions set, Henan's logo wins, so Henan is checked before Keqiao; choosing an
        // image alone leaves SOUND unchanged.
        assertTrue(productFlavorsStringAction.shareImageurl.endsWith("/henanLogo.jpg"));
        assertEquals(sound, HttpActions.SOUND);
    }

    @Test
    public void onlyNingxiaAlsoMovesTheServers() {
        HeadCode.HEADCODE_NINGXIA = "chenghua";
        HeadCode.HEADCODE_HENAN = "chenghua";
        productFlavorsStringAction.init();
        // Ningxia wins over Henan, and only this choice also moves SOUND and the IM addresses to
        // ports on one host.
        assertTrue(productFlavorsStringAction.shareImageurl.endsWith("/ycz_logo.png"));
        assertEquals("http://203.0.113.14:21002/", HttpActions.SOUND);
        assertEquals("http://203.0.113.14:23001/", HttpActions.IM_AUTHORITY);
        assertEquals("http://203.0.113.14:23001/", HttpActions.IM_RELATION);
        assertEquals("http://203.0.113.14:23002/", HttpActions.IM_STATISTICS);
    }
}
