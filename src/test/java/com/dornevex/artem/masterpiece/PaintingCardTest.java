/*
 * Drives the level-select screen's painting card on a simulated device. A painting whose sections
 * have saved progress is opened, and a section is chosen by tapping inside the card's painting
 * rectangle. Erase, Close and Play are then pressed through the card's modal buttons and the
 * confirmation box. Private fields of the screen and card are read by reflection through f.
 * Results are checked against the level save preferences, the texts on screen and the shared
 * Assets.levelInfos tree, which the card's sections point into.
 */
package com.dornevex.artem.masterpiece;

import static com.dornevex.artem.masterpiece.MenusTest.*;
import static org.junit.Assert.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.dornevex.artem.masterpiece.screens.GameScreen;
import com.dornevex.artem.masterpiece.screens.LevelSelectScreen;
import com.dornevex.artem.masterpiece.ui.LevelButton;
import com.dornevex.artem.masterpiece.ui.ModalButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PaintingCardTest {
    /**
     * Save string for a finished section with 42 seconds taken; four such sections give the card
     * total of 168 s, shown as "Time: 0h 2m 48s".
     */
    static final String DONE = "|42|complete";

    static String save(String name) {
        // Missing keys read back as "none", so an erased section, which reads "", can be told
        // apart from one that was never written.
        return Gdx.app.getPreferences(Assets.LevelSaveString).getString(name, "none");
    }

    static String states(LevelButton card) throws Exception {
        String s = "";
        // Collects the first letter of each active button in this fixed order, so "pe" means Play
        // and Erase are active and "" means none is.
        for (String b : new String[]{"adButton", "buyButton", "playButton", "eraseButton"})
            if (((ModalButton) f(card, b)).active) s += b.charAt(0);
        return s;
    }

    @Test // J4: select a section, info box, Erase asks then resets the section, Play opens it; Erase without selection resets all
    public void paintingCard() throws Exception {
        // All four sections of one painting start finished; the tap plus a one-second wait bring
        // up the level-select screen with its transition done.
        Device d = start("Blue Harbour-0-0", DONE, "Blue Harbour-1-0", DONE, "Blue Harbour-0-1", DONE, "Blue Harbour-1-1", DONE);
        d.tap(360, 246);
        d.seconds(1);
        LevelSelectScreen ls = (LevelSelectScreen) d.top();
        OrthographicCamera cam = f(ls, "camera");
        LevelButton card = ((Array<LevelButton>) f(ls, "buttons")).get(0);
        sees(d, "Completed!", "Blue Harbour", "by Nils Ek", "Size: 10 x 10", "Time: 0h 2m 48s", "Erase");
        sees(d, "Masters", "1 of 3 completed");
        // Points are fractions of the painting rectangle mapped through the screen camera; the
        // second tap, 75% across and 25% up, selects the section saved as "Blue Harbour-1-0".
        d.tap(cam, card.paintingRect, .25f, .25f);
        d.tap(cam, card.paintingRect, .75f, .25f);
        LevelInfo section = card.selectedSection;
        assertEquals("Blue Harbour-1-0", section.saveName);
        sees(d, "Section 5 x 5", "Completed!", "Time: 0h 0m 42s", "Erase");
        Texture thumb = section.thumbNail;
        d.tap(cam, ((ModalButton) f(card, "eraseButton")).bounds, .5f, .5f);
        GameScreen ask = d.top();
        sees(d, "Erase your progress on this puzzle?", "Erase", "Close");
        tap(d, ask, 0);
        // Erase resets the section in memory and rebuilds its thumbnail, so a different Texture
        // object is expected, while the other sections' saves stay as they were.
        assertTrue(d.top() == ls && !section.completed && section.timeTaken == 0 && section.thumbNail != thumb);
        assertEquals("", save("Blue Harbour-1-0"));
        assertEquals(DONE, save("Blue Harbour-0-0"));
        sees(d, "Section 5 x 5", "Not started", "Play");
        sees(d, "Masters", "0 of 3 completed");
        d.tap(cam, ((ModalButton) f(card, "playButton")).bounds, .5f, .5f);
        assertSame(section, ((GameBoard) d.top()).info);
        // Play replaced the screen with the board, so after leaving it the level-select screen,
        // camera and card are fetched again instead of reused.
        d.tap(45, 45);
        ls = (LevelSelectScreen) d.top();
        cam = f(ls, "camera");
        card = ((Array<LevelButton>) f(ls, "buttons")).get(0);
        d.seconds(1);
        d.tap(cam, ((ModalButton) f(card, "eraseButton")).bounds, .5f, .5f);
        tap(d, d.top(), 0);
        // With no section selected, Erase applies to every section of the painting: all four saves
        // are blanked and none stays completed or attempted.
        assertNull(card.selectedSection);
        for (LevelInfo s : Assets.levelInfos.get(2).get(1)) {
            assertEquals("", save(s.saveName));
            assertFalse(s.completed || s.attempted);
        }
        sees(d, "Size: 10 x 10", "Not started");
    }

    @Test // J4 rules: button states per section (none, done, started, new, locked), Close keeps progress; completedCounts, getNext
    public void cardRules() throws Exception {
        // "20|30|" leaves section 1-0 started with 30 s taken, which the Close check below relies
        // on.
        Device d = start("Blue Harbour-0-0", DONE, "Blue Harbour-1-0", "20|30|");
        d.tap(360, 246);
        d.seconds(1);
        LevelSelectScreen ls = (LevelSelectScreen) d.top();
        Array<LevelButton> cards = f(ls, "buttons");
        LevelButton card = cards.get(0);
        Array<LevelInfo> harbour = f(card, "sections");
        assertEquals("e", states(card));
        // Per section index: the finished one shows only Erase, the started one Play and Erase,
        // the two unsaved ones only Play.
        String[] expected = {"e", "pe", "p", "p"};
        for (int i = 0; i < 4; i++) {
            card.selectedSection = harbour.get(i);
            card.update(0);
            assertEquals(expected[i], states(card));
        }
        // The third card shows no buttons; the second card, given a section from painting 2 of
        // category 2, shows the ad and buy buttons.
        assertEquals("", states(cards.get(2)));
        cards.get(1).selectedSection = Assets.levelInfos.get(2).get(2).get(0);
        cards.get(1).update(0);
        assertEquals("ab", states(cards.get(1)));

        card.selectedSection = harbour.get(1);
        d.frame();
        d.tap(f(ls, "camera"), ((ModalButton) f(card, "eraseButton")).bounds, .5f, .5f);
        // Index 1 is Close in the confirmation box, so the section's time and save must survive.
        tap(d, d.top(), 1);
        assertTrue(d.top() == ls && harbour.get(1).timeTaken == 30);
        assertEquals("20|30|", save("Blue Harbour-1-0"));
        // A horizontal fraction of -0.2 lands left of the painting rectangle, and that tap clears
        // the selection.
        d.tap(f(ls, "camera"), card.paintingRect, -.2f, .5f);
        assertNull(card.selectedSection);

        IntMap<Array<LevelInfo>> cat = Assets.levelInfos.get(2);
        // getNext from the first section of painting 3 is expected to give harbour.get(1), the
        // section after the finished harbour.get(0).
        assertSame(harbour.get(1), Assets.getNext(cat.get(3).get(0)));
        assertEquals(0, Assets.completedCounts(2));
        for (LevelInfo s : harbour) s.completed = true;
        // completedCounts counts whole paintings: 0 while any section is open, 1 once all four
        // Harbour sections are done, and 3 after paintings 2 and 3 as well, when getNext returns
        // null.
        assertEquals(1, Assets.completedCounts(2));
        assertSame(cat.get(2).get(0), Assets.getNext(harbour.get(0)));
        cat.get(2).get(0).completed = cat.get(3).get(0).completed = true;
        assertEquals(3, Assets.completedCounts(2));
        assertNull(Assets.getNext(harbour.get(0)));
    }
}
