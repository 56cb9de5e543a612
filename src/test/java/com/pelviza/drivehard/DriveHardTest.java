/*
 * Drives a fresh DriveHard through its own entry points (touchDown/touchUp, render, keyDown, pan,
 * zoom, dispose) and checks its fields, labels, saved preferences and calls on the audio and ad
 * mocks. StartHeadless builds the environment once. Create then clears the drivehard preferences
 * and the shared audio mocks before each game, so scores and call counts from one test cannot
 * reach the next. The helpers turn screen points into taps, run frames, read label texts, and find
 * the item under the car. Crash sets that item to type 2, which the tests expect to end the run.
 */
package com.pelviza.drivehard;

import static org.junit.Assert.*;
import static org.mockito.Mockito.*;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import java.nio.IntBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.mockito.stubbing.Answer;

// Runs DriveHard headless: the engine's headless backend for files and preferences, a mocked GL
// that accepts every shader, and mocked audio so that the music and sounds can be checked.
public class DriveHardTest {

	/**
	 * These are static because the stubbed Gdx.audio hands out these same two objects for every
	 * newMusic and newSound call in every test.
	 */
	static Music music = mock(Music.class);
	static Sound sound = mock(Sound.class);
	DriveHard dh;
	/**
	 * JUnit makes a new test instance per test, so this mock and its verify counts start empty
	 * each time.
	 */
	IActivityRequestHandler ads = mock(IActivityRequestHandler.class);

	@BeforeClass
	public static void StartHeadless() throws Exception {
		HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
		// A negative interval stops the headless loop from rendering, so the game only advances on
		// explicit render calls.
		config.renderInterval = -1;
		// headless preferences live under the home folder: point them at a temporary one
		config.preferencesDirectory = Paths.get(System.getProperty("user.home")).toAbsolutePath()
			.relativize(Files.createTempDirectory("drivehard").toAbsolutePath()).toString();
		// The backend is built before the assignments below, so that they replace what it installs
		// in Gdx rather than being replaced by it.
		new HeadlessApplication(new ApplicationAdapter() {}, config);
		// A stub-only mock records no calls, so it cannot be verified. Any unstubbed GL method
		// returns 0 or null.
		GL20 gl = mock(GL20.class, withSettings().stubOnly());
		// libGDX treats a shader or program handle of 0 as a failure, so both return 1.
		when(gl.glCreateShader(anyInt())).thenReturn(1);
		when(gl.glCreateProgram()).thenReturn(1);
		// Compiling and linking report success; see Status.
		doAnswer(Status(GL20.GL_COMPILE_STATUS)).when(gl).glGetShaderiv(anyInt(), anyInt(), any());
		doAnswer(Status(GL20.GL_LINK_STATUS)).when(gl).glGetProgramiv(anyInt(), anyInt(), any());
		Graphics graphics = mock(Graphics.class, withSettings().stubOnly());
		when(graphics.getWidth()).thenReturn(800);
		when(graphics.getHeight()).thenReturn(480);
		// A fixed step makes each render advance equally, so the frame-count assertions repeat
		// exactly.
		when(graphics.getDeltaTime()).thenReturn(1 / 60f);
		when(graphics.getGL20()).thenReturn(gl);
		Gdx.gl = Gdx.gl20 = gl;
		Gdx.graphics = graphics;
		Gdx.audio = mock(Audio.class);
		when(Gdx.audio.newMusic(any())).thenReturn(music);
		when(Gdx.audio.newSound(any())).thenReturn(sound);
	}

	/**
	 * Writes 1 into slot 0 of the IntBuffer argument only when the queried parameter equals ok,
	 * and 0 otherwise. For example, glGetShaderiv(1, GL_COMPILE_STATUS, buf) sets buf[0] to 1.
	 */
	static Answer<Void> Status(int ok) {
		return inv -> {
			((IntBuffer) inv.getArgument(2)).put(0, inv.getArgument(1).equals(ok) ? 1 : 0);
			return null;
		};
	}

	@Before
	public void Create() {
		Gdx.app.getPreferences("drivehard").clear();
		clearInvocations(music, sound);
		// create is called directly because the headless application runs only the empty adapter.
		dh = new DriveHard(ads);
		dh.create();
	}

	// a touch at a screen position, y measured from the top
	void Click(int x, int y) {
		// A tap with pointer 0 and button 0, pressed and released at the same point.
		dh.touchDown(x, y, 0, 0);
		dh.touchUp(x, y, 0, 0);
	}

	void Frames(int n) {
		for (int i = 0; i < n; i++)
			dh.render();
	}

	void Play() {
		// The menu buttons sit at y 192 (PLAY), 240 (SCORES) and 288 (INFO) on the 800×480 screen.
		Click(400, 192);
	}

	static Array<String> Texts(Group grp) {
		Array<String> texts = new Array<String>();
		for (Actor a : grp.getChildren())
			if (a instanceof Label)
				texts.add(((Label) a).getText().toString());
		return texts;
	}

	static int CellX(Actor btn) {
		// Returns the x offset of the button's texture region. The tests expect 0 or 64 depending
		// on the button's state.
		return ((TextureRegionDrawable) ((Image) btn).getDrawable()).getRegion().getRegionX();
	}

	/**
	 * Returns the first item in masItems order that lies near the car's position, or null if none
	 * does.
	 */
	GameObject ItemAtCar() {
		for (GameObject obj : dh.masItems)
			if (Math.abs(dh.objCar.x - obj.x) < dh.cs / 2 && Math.abs(dh.objCar.y - obj.y) < dh.cs / 4)
				return obj;
		return null;
	}

	void Crash() {
		dh.SetTileType(ItemAtCar(), 2);
		Frames(1);
	}

	@Test
	public void StartShowsMenu() {
		assertEquals("menu", dh.status);
		assertEquals(Array.with("PLAY", "SCORES", "INFO"), Texts(dh.grpGame));
		for (int i = 0; i < 3; i++)
			assertNotNull(dh.stage.getRoot().findActor("bMenu" + i));
		// Confirms that rendering in the menu runs without error.
		Frames(2);
	}

	@Test
	public void PlayScrollsAnimatesAndCounts() {
		Play();
		assertEquals("game", dh.status);
		verify(ads).showAds(false);
		verify(music).play();
		float x = dh.masTiles.get(0).x;
		Frames(61);
		assertNotEquals(x, dh.masTiles.get(0).x, 0);
		assertNotEquals(0, dh.objCar.frame);
		assertEquals(dh.run + " m", dh.lblRun.getText().toString());
		assertTrue(dh.run >= 3);
		assertEquals("Score: 0", dh.lblScore.getText().toString());
		assertEquals("00:00:01", dh.lblTime.getText().toString());
	}

	@Test
	public void TouchShiftsItemsButNotInTheHud() {
		Play();
		// A mocked input controls the per-frame touch polling; the Click helper goes through
		// touchDown instead.
		dh.input = mock(Input.class);
		when(dh.input.justTouched()).thenReturn(true);
		int k = 10 * dh.fw + 5;
		dh.SetTileType(dh.masItems.get(k), 6);
		// A touch at x 100 should move the type-6 item one index down, and a touch at x 700 should
		// move it back. A touch at y 10, in the top strip, should leave it in place.
		when(dh.input.getX()).thenReturn(100);
		when(dh.input.getY()).thenReturn(300);
		Frames(1);
		assertEquals(6, dh.masItems.get(k - 1).type);
		when(dh.input.getX()).thenReturn(700);
		Frames(1);
		assertEquals(6, dh.masItems.get(k).type);
		when(dh.input.getY()).thenReturn(10);
		Frames(1);
		assertEquals(6, dh.masItems.get(k).type);
	}

	@Test
	public void FuelScoresAndAnObstacleEndsTheRun() {
		Play();
		GameObject fuel = ItemAtCar();
		// A type-4 item under the car should add 10 points and turn into type 0.
		dh.SetTileType(fuel, 4);
		Frames(1);
		assertEquals(10, dh.score);
		assertEquals(0, fuel.type);
		Crash();
		assertTrue(dh.splash);
		verify(music).stop();
		verify(ads).showAds(true);
		assertEquals(Array.with("CLOSE", dh.run + " m", "Score: 10", dh.GameTime), Texts(dh.grpSplash));
		float x = dh.masTiles.get(0).x;
		String time = dh.GameTime;
		// While the result is shown, 70 frames must move neither the tiles nor the clock.
		Frames(70);
		assertEquals(x, dh.masTiles.get(0).x, 0);
		assertEquals(time, dh.GameTime);
	}

	@Test
	public void ClosingTheResultSavesAndRestarts() {
		Play();
		dh.score = 30;
		Crash();
		int run = dh.run;
		// The CLOSE button on the result screen.
		Click(400, 308);
		assertFalse(dh.splash);
		assertEquals(0, dh.grpSplash.getChildren().size);
		// The first showAds(false) comes from Play; the second comes from the restart.
		verify(ads, times(2)).showAds(false);
		assertEquals(30, dh.prefs.getInteger("scores1"));
		assertEquals(run, dh.prefs.getInteger("run1"));
		assertEquals("game", dh.status);
		assertEquals(0, dh.score);
		assertEquals(0, dh.run);
		assertEquals("00:00:00", dh.GameTime);
	}

	@Test
	public void PauseStopsTheGameAndLocksMusicAndSound() {
		Play();
		// HUD buttons on the y 28 row: pause at x 28, music at 80, sound at 132, menu at 772.
		Click(28, 28);
		assertTrue(dh.paused);
		verify(music).pause();
		assertEquals(0, CellX(dh.btnPause));
		float x = dh.masTiles.get(0).x;
		Frames(70);
		assertEquals(x, dh.masTiles.get(0).x, 0);
		assertEquals("00:00:00", dh.GameTime);
		// While paused, the music and sound taps must leave both flags unchanged.
		Click(80, 28);
		Click(132, 28);
		assertTrue(dh.musicPlay);
		assertTrue(dh.soundPlay);
		Click(28, 28);
		assertFalse(dh.paused);
		// One play call comes from starting the game and the other from resuming it.
		verify(music, times(2)).play();
		assertEquals(64, CellX(dh.btnPause));
		Frames(1);
		assertNotEquals(x, dh.masTiles.get(0).x, 0);
	}

	@Test
	public void NoHudButtonWorksUnderTheResult() {
		Play();
		Crash();
		// The crash leaves paused set, and none of these taps may change the status, the pause or
		// the audio flags.
		Click(28, 28);
		Click(80, 28);
		Click(132, 28);
		Click(772, 28);
		assertEquals("game", dh.status);
		assertTrue(dh.paused);
		assertTrue(dh.musicPlay);
		assertTrue(dh.soundPlay);
	}

	@Test
	public void MusicAndSoundToggle() {
		Play();
		Click(80, 28);
		assertFalse(dh.musicPlay);
		verify(music, atLeastOnce()).stop();
		assertEquals(64, CellX(dh.btnMusic));
		Click(80, 28);
		assertTrue(dh.musicPlay);
		verify(music, times(2)).play();
		assertEquals(0, CellX(dh.btnMusic));
		Click(132, 28);
		assertFalse(dh.soundPlay);
		assertEquals(64, CellX(dh.btnSound));
		// Earlier calls are cleared so that the muted PlaySound call is the only one checked.
		clearInvocations(sound);
		dh.PlaySound(dh.SoundSplash);
		verify(sound, never()).play();
		Click(132, 28);
		assertTrue(dh.soundPlay);
		assertEquals(0, CellX(dh.btnSound));
	}

	@Test
	public void MenuButtonLeavesAndSavesARunningGame() {
		Play();
		dh.score = 20;
		Click(772, 28);
		assertEquals("menu", dh.status);
		verify(ads).showAds(true);
		assertEquals(20, dh.prefs.getInteger("scores1"));
		Click(400, 240);
		assertEquals("scores", dh.status);
		Click(772, 28);
		assertEquals("menu", dh.status);
		Play();
		Click(772, 28);
		// getInteger defaults to 0, so this holds whether a zero score was stored or nothing was.
		assertEquals(0, dh.prefs.getInteger("scores2"));
	}

	@Test
	public void ScoresAreRankedKeptAndShownInRows() {
		Play();
		// Saves four (score, run) pairs. The expected ranking is 30, then the two 20s with run 2
		// above run 1, then 0.
		for (int[] r : new int[][] {{20, 1}, {30, 3}, {0, 5}, {20, 2}}) {
			dh.score = r[0];
			dh.run = r[1];
			dh.SaveScores();
		}
		// A new game reloads the scores from preferences, so the ranking is checked after a save
		// and load.
		dh = new DriveHard(ads);
		dh.create();
		assertEquals(30, dh.masScores.get(0).score);
		assertEquals(20, dh.masScores.get(1).score);
		assertEquals(2, dh.masScores.get(1).run);
		assertEquals(1, dh.masScores.get(2).run);
		assertEquals("00:00:00", dh.masScores.get(1).textTime);
		assertEquals(0, dh.masScores.get(3).score);
		Click(400, 240);
		Array<Actor> labels = new Array<Actor>();
		for (Actor a : dh.grpGame.getChildren())
			if (a instanceof Label)
				labels.add(a);
		// 10 rows of 5 labels each: place, name, score, run, time.
		assertEquals(50, labels.size);
		Array<String> texts = Texts(dh.grpGame);
		texts.truncate(5);
		assertEquals(Array.with("1.", "Player", "30", "3 m", "00:00:00"), texts);
		for (int i = 0; i < 50; i++)
			assertEquals(labels.get(i / 5 * 5).getY(), labels.get(i).getY(), 0);
	}

	@Test
	public void InfoShowsHelpAndCredits() {
		Click(400, 288);
		assertEquals("info", dh.status);
		assertEquals(Array.with("Drive your car as far as you can.", "Touch the screen to move a car.",
			"Avoid obstacles and collect fuel.", "Ivan Petrov (c) 2017", "www.studio.example"), Texts(dh.grpGame));
	}

	@Test
	public void BackKeyReturnsToTheMenu() {
		Play();
		dh.score = 10;
		// BACK should behave like the menu button, including saving the score.
		dh.keyDown(Input.Keys.BACK);
		assertEquals("menu", dh.status);
		assertEquals(10, dh.prefs.getInteger("scores1"));
		Play();
		Crash();
		dh.keyDown(Input.Keys.BACK);
		assertEquals("menu", dh.status);
		Play();
		// After leaving the result screen through BACK, a new game must scroll again.
		float x = dh.masTiles.get(0).x;
		Frames(1);
		assertNotEquals(x, dh.masTiles.get(0).x, 0);
	}

	@Test
	public void PanAndZoomMoveTheFieldOnlyInAGame() {
		assertSame(dh.cam, dh.stage2.getCamera());
		dh.resize(800, 480);
		// In the menu, pan and zoom must leave the camera alone.
		dh.pan(0, 0, 10, 10);
		dh.zoom(100, 200);
		assertEquals(400, dh.cam.position.x, 0);
		assertEquals(1, dh.cam.zoom, 0);
		Play();
		float y = dh.stage.getCamera().position.y;
		// From the centre (400, 240), pan deltas (10, -10) should move the field camera to (390,
		// 230) and this zoom should give 0.95. The HUD stage camera stays put.
		dh.pan(0, 0, 10, -10);
		dh.zoom(100, 200);
		dh.render();
		assertEquals(390, dh.stage2.getCamera().position.x, 0);
		assertEquals(230, dh.stage2.getCamera().position.y, 0);
		assertEquals(0.95f, ((OrthographicCamera) dh.stage2.getCamera()).zoom, 1e-6);
		assertEquals(y, dh.stage.getCamera().position.y, 0);
		// Repeated zooming out and panning should stop at a zoom just at or above 3, with the
		// position held at the clamp values asserted below.
		for (int i = 0; i < 100; i++) {
			dh.zoom(200, 100);
			dh.pan(0, 0, -50, 50);
		}
		assertTrue(dh.cam.zoom >= 3f && dh.cam.zoom < 3.06f);
		assertEquals(800 - dh.cf * 800 / 2 * dh.cam.zoom, dh.cam.position.x, 1e-3);
		assertEquals(480 - dh.cf * 480 / 2 * dh.cam.zoom, dh.cam.position.y, 1e-3);
	}

	@Test
	public void FieldIsDrawnTopToBottom() {
		Play();
		Frames(40);
		Array<Actor> items = dh.grpItems.getChildren();
		// Items are expected in order of non-increasing y.
		for (int i = 1; i < items.size; i++)
			assertTrue(items.get(i - 1).getY() >= items.get(i).getY());
	}

	@Test
	public void TimeReadsHoursMinutesSeconds() {
		// 3661 seconds is 3600 + 60 + 1, which should read 01:01:01.
		for (int i = 0; i < 3661; i++) {
			dh.curFrame = 1;
			dh.CountTime();
		}
		assertEquals("01:01:01", dh.GameTime);
	}

	@Test
	public void QuitDisposesAudio() {
		dh.dispose();
		verify(music).dispose();
		// Every newSound call returns the same mock, so six disposed sounds show up as six calls
		// on it.
		verify(sound, times(6)).dispose();
	}

}
