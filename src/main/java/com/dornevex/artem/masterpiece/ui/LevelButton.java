/*
 * Lays out and draws one painting on a selection screen as a grid of sections, scaled to fit a 400
 * by 600 target box and centred on a given x position, with an info panel and four action buttons
 * placed below it. The constructor computes the grid size, the scale and every rectangle once.
 * update sets which buttons are active from the current selection and the unlock state.
 * handleClick reads those active flags to open an erase confirmation, start a level, show an ad,
 * start a purchase or change the selection, and render draws only the active buttons.
 * selectedSection is the state all three share, so update has to run after the selection changes
 * for the buttons to match it.
 */
package com.dornevex.artem.masterpiece.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.utils.TiledDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.dornevex.artem.masterpiece.Assets;
import com.dornevex.artem.masterpiece.Config;
import com.dornevex.artem.masterpiece.GameBoard;
import com.dornevex.artem.masterpiece.LevelInfo;
import com.dornevex.artem.masterpiece.MyGdxGame;
import com.dornevex.artem.masterpiece.screens.ModalScreen;

public class LevelButton {
    /**
     * Target box for the painting in world units; how the painting's aspect compares with this 2:3
     * box decides which side sets the scale.
     */
    public static float TARGETHEIGHT = 600;
    public static float TARGETWIDTH = 400;
    /**
     * Null means the whole painting is selected; otherwise it is the one grid section whose
     * details and buttons are shown.
     */
    public LevelInfo selectedSection;
    OrthographicCamera camera;
    OrthographicCamera hudCamera;
    Array<LevelInfo> sections;
    /**
     * Lower-left corner of the painting, after centring on the constructor's xpos and on two
     * thirds of the viewport height.
     */
    float x, y;
    String name;
    String artist;
    /**
     * Grid columns and rows, taken as the largest xOffset and yOffset plus one, so a gap in the
     * offsets still reserves its cell.
     */
    int xWide;
    int yHigh;
    /**
     * Pixel size of one section, taken from the first section; every section is drawn at this
     * size.
     */
    int sectionWidth;
    int sectionHeight;
    int totalWidth;
    int totalHeight;

    /**
     * World units per section pixel, the same on both axes so the painting keeps its aspect.
     */
    float renderScale;
    public Rectangle paintingRect;
    Rectangle infoRect;
    ModalButton adButton;
    ModalButton buyButton;
    ModalButton playButton;
    ModalButton eraseButton;

    /**
     * sectionList needs at least one entry, because get(0) supplies the name, the artist and the
     * section size.
     */
    public LevelButton(Array<LevelInfo> sectionList, float xpos, OrthographicCamera cam, OrthographicCamera hud) {
        camera = cam;
        hudCamera = hud;
        sections = sectionList;
        x = xpos;
        y = camera.viewportHeight * 0.66f;
        LevelInfo li = sectionList.get(0);
        name = li.name;
        artist = li.artist;
        xWide = 1;
        yHigh = 1;
        // Example: offsets (0,0), (1,0), (0,1) and (1,1) give a 2 by 2 grid.
        for (LevelInfo section : sectionList) {
            xWide = Math.max(xWide,  section.xOffset + 1);
            yHigh = Math.max(yHigh,  section.yOffset + 1);
        }

        sectionWidth = li.width;
        sectionHeight = li.height;

        totalWidth = xWide * sectionWidth;
        totalHeight = yHigh * sectionHeight;

        // A painting wider than 400/600 fits the width, any other fits the height. Example: a 2 by
        // 1 grid of 100 by 100 sections has aspect 2 > 0.667, so the scale is 400/200 = 2 and the
        // painting is 400 by 200.
        if ((float)(xWide * sectionWidth) / (yHigh * sectionHeight) > TARGETWIDTH / TARGETHEIGHT) {
            renderScale = TARGETWIDTH / (xWide * sectionWidth);
        } else {
            renderScale = TARGETHEIGHT / (yHigh * sectionHeight);
        }

        // Shift by half the scaled size so the painting's centre lands on xpos and the original y;
        // in the example above, x moves left 200 and y moves down 100.
        this.y -= renderScale * (yHigh * sectionHeight) / 2f;
        this.x -= renderScale * (xWide * sectionWidth) / 2f;

        paintingRect = new Rectangle(x, y, renderScale * xWide * sectionWidth, renderScale * yHigh * sectionHeight);

        int infoHeight = 300;
        int margin = 50;

        // The info panel is always TARGETWIDTH wide and centred on xpos, whatever the painting's
        // real width, and its top sits 50 units below the painting's bottom edge.
        infoRect = new Rectangle(xpos - TARGETWIDTH/ 2f, y - (infoHeight + margin), TARGETWIDTH, infoHeight);

        adButton = new ModalButton();
        adButton.texture = Assets.videoAd;
        adButton.text = Assets.strings.get("adButton");
        // Ad and buy split the bottom row into left and right halves, while play and erase use the
        // same row inset by 40; update never makes play or erase active together with ad or buy,
        // so the overlapping bounds are never live at once.
        adButton.bounds.set(infoRect.x + 20, infoRect.y + 20, infoRect.width / 2f - 30, 100);
        adButton.color.set(Config.neutralColor);

        buyButton = new ModalButton();
        buyButton.text = Assets.strings.get("buyButton");
        buyButton.bounds.set(infoRect.x + 10 + infoRect.width / 2f, infoRect.y + 20, infoRect.width / 2f - 30, 100);
        buyButton.color.set(Config.neutralColor);

        playButton = new ModalButton();
        playButton.text = Assets.strings.get("playButton");
        playButton.bounds.set(infoRect.x + 40, infoRect.y + 20, infoRect.width / 2f - 80, 100);
        playButton.color.set(Config.affirmativeColor);

        eraseButton = new ModalButton();
        eraseButton.text = Assets.strings.get("eraseButton");
        eraseButton.color.set(Config.negativeColor);
        eraseButton.bounds.set(infoRect.x + infoRect.width/2f + 40, infoRect.y + 20, infoRect.width/2f - 80, 100);
    }

    /**
     * A whole-painting selection allows only erase, and only once some time is recorded; a locked
     * section shows just buy and ad; an unlocked section shows erase if attempted and play if not
     * completed.
     */
    public void update(float dt) {
        buyButton.active = false;
        adButton.active = false;
        playButton.active = false;
        eraseButton.active = false;
        if (selectedSection == null) {
            eraseButton.active = getTotalTime() > 0;
        }
        else {
            eraseButton.active = selectedSection.attempted;
            playButton.active = !selectedSection.completed;
            if (!Assets.isLevelUnlocked(selectedSection)) {
                eraseButton.active = false;
                playButton.active = false;
                buyButton.active = true;
                adButton.active = true;
            }
        }
    }

    /**
     * Handle a click on this buttons clickable locations
     * @param mousePos Click coordinates, translated to game space
     * @return Whether a level was started by this click.
     */
    public boolean handleClick(Vector2 mousePos) {
        // clicked records whether the click hit the info panel or a section; if it stays false,
        // the selection is cleared at the end.
        boolean clicked = false;
        Rectangle r = new Rectangle();
        // With a section selected, a click inside the info panel is handled here and counts as
        // clicked, so the selection is kept.
        if (selectedSection != null && infoRect.contains(mousePos)) {
            if (!selectedSection.completed) {
                // For a locked, incomplete section only ad and buy respond; the ad request passes
                // the section's category, level and grid offsets.
                if (!Assets.isLevelUnlocked(selectedSection)) {
                    if (adButton.active && adButton.bounds.contains(mousePos)) {
                        MyGdxGame.resolver.showAd(selectedSection.cat, selectedSection.level, selectedSection.xOffset, selectedSection.yOffset);
                    }
                    else if (buyButton.active && buyButton.bounds.contains(mousePos)) {
                        MyGdxGame.resolver.purchasePro();
                    }
                }
                else if (playButton.active && playButton.bounds.contains(mousePos)) {
                    // The level data is loaded before GameBoard is built from it; this is the only
                    // path that returns true.
                    selectedSection.loadLevel();
                    MyGdxGame.manager.addScreen(new GameBoard(selectedSection));
                    return true;
                }
                else if (eraseButton.active && eraseButton.bounds.contains(mousePos)) {
                    // Erasing an incomplete section needs recorded time; with zero time the click
                    // just keeps the selection.
                    if (selectedSection.timeTaken > 0) {
                        Array<LevelInfo> selection = new Array<>();
                        selection.add(selectedSection);
                        ErasePuzzleButton erase = new ErasePuzzleButton(selection);
                        MyGdxGame.manager.addScreen(new ModalScreen(Assets.strings.get("eraseConfirm"), erase, new CloseModalButton()));
                        return false;
                    }
                }
            }
            else if (eraseButton.active && eraseButton.bounds.contains(mousePos)) {
                Array<LevelInfo> selection = new Array<>();
                selection.add(selectedSection);
                ErasePuzzleButton erase = new ErasePuzzleButton(selection);
                MyGdxGame.manager.addScreen(new ModalScreen(Assets.strings.get("eraseConfirm"), erase, new CloseModalButton()));
                return false;
            }
            clicked = true;
        }
        // With nothing selected, erase targets every section of the painting at once.
        if (selectedSection == null && eraseButton.active && eraseButton.bounds.contains(mousePos)) {
            ErasePuzzleButton erase = new ErasePuzzleButton(sections);
            MyGdxGame.manager.addScreen(new ModalScreen(Assets.strings.get("eraseConfirm"), erase, new CloseModalButton()));
            return false;
        }
        // Hit-tests each section's scaled cell and moves the selection to the section under the
        // click. Example: with scale 2 and 100-pixel sections, a click at x+250 falls in column 1,
        // which spans x+200 to x+400.
        for (LevelInfo section : sections) {
            r.set(x + section.xOffset * sectionWidth * renderScale, y + section.yOffset * sectionHeight * renderScale,
                    sectionWidth * renderScale, sectionHeight * renderScale);
            if (r.contains(mousePos)) {
                if (selectedSection != section) {
                    selectedSection = section;
                }
                clicked = true;
            }
        }

        // A click outside the panel and every section deselects, returning to the whole-painting
        // view.
        if (!clicked) {
            selectedSection = null;
        }
        return false;
    }

    /**
     * True only when every section is completed.
     */
    public boolean isComplete() {
        for (LevelInfo section : sections) {
            if (!section.completed) return false;
        }
        return true;
    }

    /**
     * Sum of timeTaken over all sections; update and render use a total above zero to tell that
     * the painting was started.
     */
    private float getTotalTime() {
        float total = 0;
        for (LevelInfo section : sections) {
            total += section.timeTaken;
        }
        return total;
    }

    /**
     * Drawing order sets the layering: frame, canvas, info panel, thumbnails, lock shading and
     * outlines, then text and finally buttons, so later layers cover earlier ones.
     */
    public void render(SpriteBatch batch) {
        NinePatch p = Assets.frameP;
        // The frame nine-patch extends outward by its border sizes, so its interior exactly
        // surrounds the painting.
        p.draw(batch, x - p.getLeftWidth(), y - p.getBottomHeight(),
                (renderScale * sectionWidth) * xWide + p.getLeftWidth() + p.getRightWidth(),
                (renderScale * sectionHeight) * yHigh + p.getBottomHeight() + p.getTopHeight());

        TiledDrawable canvasTiled = Assets.canvasTiled;
        canvasTiled.draw(batch, x, y, renderScale * sectionWidth * xWide, renderScale * sectionHeight * yHigh);

        // The info panel tint depends on whether a section is selected and whether it, or the
        // whole painting, is complete.
        if (selectedSection == null) {
            if (isComplete()) {
                batch.setColor(Config.info_unselected_complete);
            }
            else {
                batch.setColor(Config.info_unselected_incomplete);
            }
        }
        else {
            if (selectedSection.completed) {
                batch.setColor(Config.info_selected_complete);
            }
            else {
                batch.setColor(Config.info_selected_incomplete);
            }
        }

        Assets.roundBox.draw(batch, infoRect.x, infoRect.y, infoRect.width, infoRect.height);

        for (LevelInfo section : sections) {
            batch.setColor(Color.WHITE);
            // A failure drawing one thumbnail is logged and skipped, so the remaining sections
            // still render.
            try {
                batch.draw(section.thumbNail, x + section.xOffset * sectionWidth * renderScale, y + section.yOffset * sectionHeight * renderScale,
                        sectionWidth * renderScale, sectionHeight * renderScale);
            }
            catch (Exception ex) {
                Gdx.app.log("Level Render", "Error rendering level button: " + ex.getMessage());
            }
        }

        for (LevelInfo section : sections) {
            // Locked, incomplete sections get a dark, half-transparent overlay.
            if (!Assets.isLevelUnlocked(section) && !section.completed) {
                batch.setColor(0.2f, 0.2f, 0.2f, 0.5f);
                batch.draw(Assets.pixel, x + section.xOffset * sectionWidth * renderScale, y + section.yOffset * sectionHeight * renderScale,
                        sectionWidth * renderScale, sectionHeight * renderScale);
            }
            // The outline is yellow for the selected section, fully transparent for completed ones
            // and half-alpha grey otherwise; the colour goes back to white afterwards so later
            // draws are not tinted.
            if (section == selectedSection) batch.setColor(1, 1, 0, 1);
            else if (section.completed) batch.setColor(0,0,0,0);
            else batch.setColor(0.5f, 0.5f, 0.5f, 0.5f);
            Assets.box.draw(batch, x + section.xOffset * sectionWidth * renderScale, y + section.yOffset * sectionHeight * renderScale,
                    sectionWidth * renderScale, sectionHeight * renderScale);
            batch.setColor(Color.WHITE);
        }

        // botY is a cursor that starts 25 units below the panel top, and each text line lowers it
        // by its measured height plus 10.
        float botY = infoRect.y + infoRect.height - 25;
        float titleHeight;
        batch.setColor(Color.WHITE);
        // In the whole-painting view, the name and artist appear only once every section is
        // complete, and the artist line is skipped when the artist is empty.
        if (selectedSection == null) {
            if (isComplete()) {
                titleHeight = Assets.drawMeasuredString(batch, Assets.strings.get("completed"), infoRect.x + 5, botY, infoRect.width - 10);
                botY -= titleHeight + 10;
                titleHeight = Assets.drawMeasuredString(batch, Assets.strings.format("artName", name), infoRect.x + 5, botY, infoRect.width - 10);
                botY -= titleHeight + 10;
                if (!artist.isEmpty()) {
                    titleHeight = Assets.drawMeasuredString(batch, Assets.strings.format("artistAttribute", artist), infoRect.x + 5, botY, infoRect.width - 10);
                    botY -= titleHeight + 10;
                }
            }
            titleHeight = Assets.drawMeasuredString(batch, Assets.strings.format("puzzleSize", totalWidth, totalHeight), infoRect.x + 5, botY, infoRect.width - 10);
            botY -= titleHeight + 10;
            if (getTotalTime() > 0) {
                titleHeight = Assets.drawMeasuredString(batch, Assets.formatTime(getTotalTime()), infoRect.x + 5, botY, infoRect.width - 10);
                batch.setColor(Config.negativeColor);
                batch.setColor(Color.WHITE);
            }
            else {
                titleHeight = Assets.drawMeasuredString(batch, "Not started", infoRect.x + 5, botY, infoRect.width - 10);
            }
        }
        else {
            if (selectedSection.completed) {
                titleHeight = Assets.drawMeasuredString(batch, Assets.strings.format("segment", selectedSection.width, selectedSection.height), infoRect.x + 5, botY, infoRect.width - 10);
                botY -= titleHeight + 10;
                titleHeight = Assets.drawMeasuredString(batch, Assets.strings.format("completed"), infoRect.x + 5, botY, infoRect.width - 10);
                botY -= titleHeight + 10;
                batch.setColor(Config.negativeColor);
                batch.setColor(Color.WHITE);
            }
            else {
                if (Assets.isLevelUnlocked(selectedSection)) {
                    batch.setColor(Config.affirmativeColor);
                    if (selectedSection.timeTaken > 0) {
                        batch.setColor(Config.negativeColor);
                    }
                    batch.setColor(Color.WHITE);
                    titleHeight = Assets.drawMeasuredString(batch, Assets.strings.format("segment", selectedSection.width, selectedSection.height), infoRect.x + 5, botY, infoRect.width - 10);
                    botY -= titleHeight + 10;
                }
                else {
                    // For a locked section, the message is wrapped, centred and drawn in black at
                    // the panel top, then botY moves below the measured layout height for the time
                    // line.
                    GlyphLayout layout = Assets.layout;
                    layout.setText(Assets.font, Assets.strings.format("lockedPuzzle", Assets.HOURS_TO_UNLOCK), Color.BLACK, infoRect.width - 10, Align.center, true);
                    Assets.font.draw(batch, layout, infoRect.x + 5, infoRect.y + infoRect.height - 20);
                    botY = infoRect.y + infoRect.height - 30 - (layout.height + 10);
                    batch.setColor(Color.YELLOW);
                    batch.setColor(Color.WHITE);
                    batch.setColor(Color.WHITE);
                }
            }

            // The selected section's time line is drawn wherever botY was left by the branch
            // above.
            if (selectedSection.timeTaken > 0) {
                Assets.drawMeasuredString(batch, Assets.formatTime(selectedSection.timeTaken), infoRect.x + 5, botY, infoRect.width - 10, Config.fontColorLight);
            }
            else {
                Assets.drawMeasuredString(batch, "Not started", infoRect.x + 5, botY, infoRect.width - 10, Config.fontColorLight);
            }
        }

        // Only buttons that update marked active are drawn.
        if (eraseButton.active) {
            eraseButton.render(batch);
        }

        if (playButton.active) playButton.render(batch);

        if (buyButton.active) buyButton.render(batch);
        if (adButton.active) adButton.render(batch);
    }
}
