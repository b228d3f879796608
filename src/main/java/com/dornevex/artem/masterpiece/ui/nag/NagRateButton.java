/*
 * Modal button with the "rateYes" text; clicking it zeroes the screen's targetInterval, calls
 * Assets.dismissNag, reports "Rated", then asks the resolver to open the store page.
 */
package com.dornevex.artem.masterpiece.ui.nag;

import com.dornevex.artem.masterpiece.Assets;
import com.dornevex.artem.masterpiece.Config;
import com.dornevex.artem.masterpiece.MyGdxGame;
import com.dornevex.artem.masterpiece.screens.ModalScreen;
import com.dornevex.artem.masterpiece.ui.ModalButton;

public class NagRateButton extends ModalButton {
    public NagRateButton() {
        text = Assets.strings.get("rateYes");
        color = Config.affirmativeColor;
    }

    @Override
    public void onClick(ModalScreen screen) {
        screen.targetInterval = 0.0f;
        Assets.dismissNag();
        MyGdxGame.resolver.nagResponse("Rated");
        // This runs after nagResponse, so the "Rated" response is sent before the store-page
        // redirect is requested.
        MyGdxGame.resolver.redirectStorePage();
    }
}
