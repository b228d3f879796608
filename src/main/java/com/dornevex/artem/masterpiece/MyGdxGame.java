/*
 * Sets up and runs the game: create fills the static singletons other classes reach through this
 * class, registers tween accessors and pushes the loading screen. Each frame render advances
 * tweens, then screen logic, then audio, and then clears and draws every screen in one sprite
 * batch. resize is passed on to all screens, and showNotification pushes a modal screen on top of
 * the stack.
 */
package com.dornevex.artem.masterpiece;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenManager;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.dornevex.artem.masterpiece.accessors.ColorAccessor;
import com.dornevex.artem.masterpiece.accessors.OrthographicCameraAccessor;
import com.dornevex.artem.masterpiece.accessors.Vector2Accessor;
import com.dornevex.artem.masterpiece.accessors.Vector3Accessor;
import com.dornevex.artem.masterpiece.screens.GameLoadingScreen;
import com.dornevex.artem.masterpiece.screens.GameScreen;
import com.dornevex.artem.masterpiece.screens.ModalScreen;
import com.dornevex.artem.masterpiece.ui.CloseModalButton;

public class MyGdxGame extends ApplicationAdapter {

	SpriteBatch batch;
	public static ActionResolver resolver;
	public static ScreenManager manager;
	public static Settings settings;
	public static TweenManager tweenMgr;
	public static MyGdxGame THEGAME;
	public static AudioManager audioManager;

	public MyGdxGame(ActionResolver resolver){
		MyGdxGame.resolver = resolver;
	}

	@Override
	public void create () {
		// Static handles let screens call back into the game, such as unlockPuzzle and
		// showNotification, without passing references around.
		THEGAME = this;
		manager = new ScreenManager();
		tweenMgr = new TweenManager();
		// The tween library allows three tweened values per target by default; this raises the
		// limit to four.
		Tween.setCombinedAttributesLimit(4);
		Tween.registerAccessor(Vector2.class, new Vector2Accessor());
		Tween.registerAccessor(Vector3.class, new Vector3Accessor());
		Tween.registerAccessor(Color.class, new ColorAccessor());
		Tween.registerAccessor(OrthographicCamera.class, new OrthographicCameraAccessor());
		batch = new SpriteBatch();
		manager.addScreen(new GameLoadingScreen());
		// Catching BACK keeps the Android back button from closing the app, so screens can handle
		// it themselves.
		Gdx.input.setCatchKey(Input.Keys.BACK, true);
	}

	@Override
	public void render () {
		float delta = Gdx.graphics.getDeltaTime();
		// Tweens and screen logic advance before drawing, so each frame shows the state already
		// updated for its own delta.
		tweenMgr.update(delta);
		manager.update(delta);
		// audioManager is never set here, so audio updates are skipped until it is assigned.
		if (audioManager != null) {
			audioManager.update(delta);
		}
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		batch.begin();
		manager.render(batch);
		batch.end();
	}

	@Override
	public void resize(int width, int height){
		// Reads the manager's package-private list directly; every screen gets the new size,
		// including hidden ones.
		for(GameScreen s : manager.screens){
			s.resize(width,height);
		}
	}
	@Override
	public void dispose () {
		batch.dispose();
	}

	public void unlockPuzzle(int cat, int level, int x, int y){
		Assets.unlockLevel(cat, level, x, y);
	}

	public void showNotification(String text){
		// text is a key into the localized strings, not the message itself; the modal is added
		// last, so it becomes the top screen.
		manager.addScreen(new ModalScreen(Assets.strings.get(text), new CloseModalButton()));
	}

}
