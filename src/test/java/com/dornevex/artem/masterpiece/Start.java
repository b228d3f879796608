package com.dornevex.artem.masterpiece;

import com.badlogic.gdx.utils.Array;
import com.dornevex.artem.masterpiece.screens.MainScreen;
import com.dornevex.artem.masterpiece.ui.CatButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start command: brings the game up in its host, through the device stand-in, to the main menu. */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        Device device = new Device();
        MainScreen menu = device.until(MainScreen.class);
        System.out.println("Main menu is up: " + device.screens());
        for (Object button : (Array<?>) Device.field(menu, "buttons")) {
            CatButton cat = (CatButton) button;
            System.out.println("  " + cat.name + ": " + Assets.strings.format("completedCount", Assets.completedCounts(cat.cat), Assets.totalLevelCount(cat.cat)));
        }
    }
}
