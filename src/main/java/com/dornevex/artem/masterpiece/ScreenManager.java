/*
 * Keeps a stack of screens in an ArrayList, with the last one on top. update walks from top to
 * bottom so that only the highest screen that accepts input handles it, and removes screens that
 * ask to exit; render draws from bottom to top so upper screens paint over lower ones.
 */
package com.dornevex.artem.masterpiece;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.dornevex.artem.masterpiece.screens.GameScreen;

import java.util.ArrayList;

public class ScreenManager {

    ArrayList<GameScreen> screens;

    public ScreenManager(){
        screens = new ArrayList<GameScreen>();
    }

    public void addScreen(GameScreen screen){
        screens.add(screen);
    }

    public void clearScreens(){
        screens = new ArrayList<GameScreen>();
    }

    public void update(float delta){
        boolean hasInput = false;
        // Counting down lets a screen be removed at index i without moving the lower, unvisited
        // screens.
        for(int i=screens.size()-1;i>=0;i--){
            GameScreen screen = screens.get(i);
            // The second argument is true only for the current top; if the top exits, the screen
            // below it also gets true in the same pass.
            screen.update(delta, i == screens.size()-1);
            if(!hasInput && screen.acceptInput) {
                hasInput = true;
                screen.handleInput();
            }
            if(screen.exitScreen)screens.remove(i);
        }
    }

    public void render(SpriteBatch batch){
        for(GameScreen screen : screens){
            screen.render(batch);
        }
    }

}
