/*
 * Checks locked sections from the level select through to the launcher's ad and billing callbacks.
 * It covers the rules for opening sections, how timed unlocks are saved and expire, and when pro
 * status is set. Small helpers wrap Device to open a category, swipe to a card, tap through the
 * level select's camera and answer modal boxes, waiting a second after each step so animations
 * settle. STORE_PURCHASES is static and shared, so the After method empties it between tests.
 */
package com.dornevex.artem.masterpiece;

import static org.junit.Assert.*;

import android.view.KeyEvent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.dornevex.artem.masterpiece.screens.*;
import com.dornevex.artem.masterpiece.ui.*;
import com.google.android.gms.ads.rewarded.RewardedAd;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LocksTest {
    /**
     * Taps every category button whose cat matches. It returns the bottom screen rather than the
     * top, so a welcome box over the level select does not get in the way.
     */
    static LevelSelectScreen open(Device d, int cat) throws Exception {
        Array<?> bs = (Array<?>) Device.field(d.until(MainScreen.class), "buttons");
        for (int i = 0; i < bs.size; i++) {
            if (((CatButton) bs.get(i)).cat == cat) d.tap(null, ((CatButton) bs.get(i)).bounds, .5f, .5f);
        }
        d.seconds(1);
        return (LevelSelectScreen) d.screens().get(0);
    }

    /**
     * Swipes to card i, taps its painting's centre and lets a second pass so the card's buttons
     * show.
     */
    static LevelButton card(Device d, int i) throws Exception {
        LevelButton b = d.card(i, .5f, .5f);
        d.seconds(1);
        return b;
    }

    /**
     * The rectangle is in the level select's world units, so it is projected through that screen's
     * camera before the tap.
     */
    static void tap(Device d, LevelSelectScreen s, Rectangle r) throws Exception {
        d.tap((OrthographicCamera) Device.field(s, "camera"), r, .5f, .5f);
        d.seconds(1);
    }

    static ModalButton button(Object owner, String name) throws Exception {
        return (ModalButton) Device.field(owner, name);
    }

    @SuppressWarnings("unchecked")
    static String answer(Device d, int i) throws Exception {
        String text = (String) Device.field(d.top(), "text");
        d.tap(null, ((Array<ModalButton>) Device.field(d.top(), "buttons")).get(i).bounds, .5f, .5f);
        d.seconds(1);
        return text;
    }

    static Purchase purchase(String product, int state) throws Exception {
        // Builds a Purchase from JSON with one product id, the given state, not acknowledged,
        // token "t" and an empty signature.
        return new Purchase("{\"productIds\":[\"" + product + "\"],\"purchaseState\":" + state + ",\"acknowledged\":false,\"purchaseToken\":\"t\"}", "");
    }

    // J11: a locked section offers ad and buy; no ad, ad reward for the hour across a restart, no store, pro on resume.
    @Test
    public void locksThroughTheGame() throws Exception {
        Device d = new Device();
        LevelSelectScreen s = open(d, 1);
        LevelButton b = card(d, 4);
        // The fifth card opens on section level 5, which starts locked: ad and buy are offered,
        // play is not.
        assertEquals(5, b.selectedSection.level);
        assertTrue(button(b, "adButton").active && button(b, "buyButton").active && !button(b, "playButton").active);
        int loads = ShadowLog.getLogsForTag("Main Activity").size();
        // With no rewarded ad loaded, the tap shows adNotAvailable and writes exactly one more
        // line under the "Main Activity" tag.
        tap(d, s, button(b, "adButton").bounds);
        assertEquals(Assets.strings.get("adNotAvailable"), answer(d, 0));
        assertEquals(loads + 1, ShadowLog.getLogsForTag("Main Activity").size());
        assertFalse(button(b, "playButton").active);

        // Once an ad object is present, the ad tap grants the unlock and play opens the board for
        // that section.
        d.launcher.mRewardedAd = new RewardedAd();
        tap(d, s, button(b, "adButton").bounds);
        tap(d, s, button(b, "playButton").bounds);
        assertEquals(b.selectedSection, ((GameBoard) d.top()).info);

        // A fresh Device restarts the app; the unlock is read back, so play is active and the ad
        // button is gone.
        d = new Device();
        s = open(d, 1);
        b = card(d, 4);
        assertTrue(button(b, "playButton").active && !button(b, "adButton").active);
        // After one hour on Robolectric's clock and one frame, the card locks again.
        ShadowSystemClock.advanceBy(Duration.ofHours(1));
        d.frame();
        assertTrue(button(b, "adButton").active && !button(b, "playButton").active);

        Field details = AndroidLauncher.class.getDeclaredField("proProductDetails");
        details.setAccessible(true);
        details.set(d.launcher, null);
        // With no product details, buying fails with errorConnectingToGoogle, and the details are
        // fetched again, so they are non-null afterwards.
        tap(d, s, button(b, "buyButton").bounds);
        assertEquals(Assets.strings.get("errorConnectingToGoogle"), answer(d, 0));
        assertNotNull(details.get(d.launcher));
        // Even with details present, the purchase ends in the same error, and the level select
        // stays on top with the section locked.
        tap(d, s, button(b, "buyButton").bounds);
        assertEquals(Assets.strings.get("errorConnectingToGoogle"), answer(d, 0));
        assertTrue(d.top() == s && !button(b, "playButton").active);

        // A state-1 pro purchase in the store, found on onResume, unlocks play without a restart.
        BillingClient.STORE_PURCHASES.add(purchase("artem2_pro", 1));
        d.launcher.onResume();
        d.frame();
        assertTrue(button(b, "playButton").active);
        d.key(KeyEvent.KEYCODE_BACK);
        // Pro opens every section of every card in category 2.
        for (LevelButton each : (Array<LevelButton>) Device.field(open(d, 2), "buttons"))
            for (LevelInfo section : (Array<LevelInfo>) Device.field(each, "sections"))
                assertTrue(Assets.isLevelUnlocked(section));
    }

    static LevelInfo level(int cat, int level, int x) {
        // Only cat, level and x vary; an unlock applies only when all three match.
        return new LevelInfo(0, "n", "a", 5, 5, x, 0, cat, level);
    }

    // J11 rules: which sections are open, an unlock saved, read back and expiring, pro, and the Next lock.
    @Test
    public void unlockRules() throws Exception {
        Device d = new Device();
        // The sections open by default: category 0 level 9, category 1 level 4 and category 2
        // level 1.
        for (LevelInfo open : new LevelInfo[]{level(0, 9, 0), level(1, 4, 0), level(2, 1, 1)}) assertTrue(Assets.isLevelUnlocked(open));
        for (LevelInfo locked : new LevelInfo[]{level(1, 5, 0), level(1, 6, 0), level(2, 2, 1)}) assertFalse(Assets.isLevelUnlocked(locked));
        // Nulling the cache and reading it again proves the unlock was stored in prefs.
        Assets.unlockLevel(2, 2, 1, 0);
        Assets.unlockedPuzzles = null;
        Assets.readUnlockedLevels();
        assertTrue(Assets.isLevelUnlocked(level(2, 2, 1)));
        assertFalse(Assets.isLevelUnlocked(level(2, 2, 0)) || Assets.isLevelUnlocked(level(2, 3, 1)));
        // An unlock lasts exactly 3,600,000 ms: it is still open 1 ms before that and closed once
        // the hour has passed.
        ShadowSystemClock.advanceBy(Duration.ofMillis(3599999));
        assertTrue(Assets.isLevelUnlocked(level(2, 2, 1)));
        ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        assertFalse(Assets.isLevelUnlocked(level(2, 2, 1)));
        // A stored value that is not valid JSON is read back as an empty set.
        Assets.prefs.putString(Assets.unlockString, "{x").flush();
        Assets.readUnlockedLevels();
        assertTrue(Assets.unlockedPuzzles.isEmpty());
        // isPro opens any section; it is reset so the rest of the test sees the normal rules.
        d.launcher.isPro = true;
        assertTrue(Assets.isLevelUnlocked(level(2, 2, 0)));
        d.launcher.isPro = false;

        d.until(MainScreen.class);
        LevelInfo four = Assets.levelInfos.get(1).get(4).get(0);
        // Levels 1 to 4 of category 1 are marked complete, and level 4 is loaded so a GameBoard
        // can be built from it.
        for (int i = 1; i <= 4; i++) Assets.levelInfos.get(1).get(i).get(0).completed = true;
        four.loadLevel();
        // The complete screen offers no Next while level 5 is locked, and offers it once level 5
        // section 0 is unlocked.
        assertNull(Device.field(new CompleteScreen(new GameBoard(four), four), "nextButton"));
        Assets.unlockLevel(1, 5, 0, 0);
        assertNotNull(Device.field(new CompleteScreen(new GameBoard(four), four), "nextButton"));
    }

    // J11 rules: which purchases make the player pro, at start or handed over, and which billing results notify.
    @Test
    public void purchaseRules() throws Exception {
        // A state-2 pro purchase and a purchase of another product are both in the store at
        // start-up; neither may make the player pro.
        BillingClient.STORE_PURCHASES.addAll(Arrays.asList(purchase("artem2_pro", 2), purchase("other", 1)));
        Device d = new Device();
        d.frame();
        AndroidLauncher l = d.launcher;
        l.onPurchasesUpdated(new BillingResult(0), null);
        l.onPurchasesUpdated(new BillingResult(0), BillingClient.STORE_PURCHASES);
        l.onPurchasesUpdated(new BillingResult(1), null);
        l.onPurchasesUpdated(new BillingResult(6), null);
        // Code 0 with no list or a non-pro list, and codes 1 and 6, neither set pro nor raise a
        // box.
        assertFalse(l.isPro || d.top() instanceof ModalScreen);
        for (int code : new int[]{-3, -1, 2, 3}) l.onPurchasesUpdated(new BillingResult(code), null);
        // The four codes -3, -1, 2 and 3 do notify, bringing the stack to five screens.
        assertEquals(5, d.screens().size());
        l.handlePurchase(purchase("artem2_pro", 1));
        assertTrue(l.isPro);

        BillingClient.STORE_PURCHASES.add(purchase("artem2_pro", 1));
        // A new launcher that finds a state-1 pro purchase starts pro.
        assertTrue(new Device().launcher.isPro);
    }

    @After
    public void clear() {
        BillingClient.STORE_PURCHASES.clear();
    }
}
