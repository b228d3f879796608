/*
 * Starts the app on a simulated device and checks its start-up. The loading percentage must rise
 * over time, the main menu must come up with three category buttons, and every level row in the
 * launcher's database must have a LevelInfo with points and a thumbnail. It also checks the
 * launcher's ad consent, ad setup, pro product details and analytics, and that music2 is playing.
 */
package com.dornevex.artem.masterpiece;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.android.billingclient.api.ProductDetails;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.dornevex.artem.masterpiece.screens.GameLoadingScreen;
import com.dornevex.artem.masterpiece.screens.MainScreen;
import com.google.android.ump.ConsentInformation;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J1: the app starts, loads every level and fades into the main menu with its music. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startsIntoMainMenu() throws Exception {
        Device device = new Device();
        GameLoadingScreen loading = (GameLoadingScreen) device.top();
        device.seconds(1);
        float early = (float) Device.field(loading, "loadingPercentage");
        device.seconds(2);
        // The percentage at 1 s must be above 0 and below the one at 3 s, so loading advances over
        // several frames.
        assertTrue(early > 0 && (float) Device.field(loading, "loadingPercentage") > early);

        MainScreen menu = device.until(MainScreen.class);
        assertEquals(3, ((Array<?>) Device.field(menu, "buttons")).size);

        Cursor rows = device.launcher.myDatabase.getLevels();
        int count = rows.getCount();
        // Only the row count is needed, so the cursor is closed before the walk over levelInfos.
        rows.close();
        int loaded = 0;
        for (IntMap<Array<LevelInfo>> category : Assets.levelInfos.values())
            for (Array<LevelInfo> painting : category.values())
                for (LevelInfo level : painting) {
                    assertTrue(level.levelData.points.size > 0);
                    // Each thumbnail is as many pixels wide as its board has columns.
                    assertEquals(level.width, level.thumbNail.getWidth());
                    loaded++;
                }
        // Counts must match: one loaded LevelInfo for each database row.
        assertEquals(count, loaded);

        AndroidLauncher launcher = device.launcher;
        assertTrue(((ConsentInformation) Device.field(launcher, "consentInformation")).canRequestAds());
        assertTrue(((AtomicBoolean) Device.field(launcher, "isMobileAdsInitializeCalled")).get());
        assertNull(launcher.mRewardedAd);
        assertEquals("artem2_pro", ((ProductDetails) Device.field(launcher, "proProductDetails")).getProductId());
        assertNotNull(Device.field(launcher, "mFirebaseAnalytics"));
        assertTrue(MyGdxGame.audioManager.currentMusic == Assets.music2 && Assets.music2.isPlaying());
    }
}
