// Stand-in: a desktop has no ad service, so showAds only logs the request.
package com.pelviza.drivehard.desktop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.pelviza.drivehard.DriveHard;
import com.pelviza.drivehard.IActivityRequestHandler;

/**
 * DesktopLauncher both starts the desktop app and serves as its ad handler.
 */
public class DesktopLauncher implements IActivityRequestHandler {

	public static void main(String[] args) {
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle("DriveHard");
		config.setWindowedMode(800, 480);
		// Passing the launcher itself as the IActivityRequestHandler routes every showAds call
		// from the game to the method below.
		new Lwjgl3Application(new DriveHard(new DesktopLauncher()), config);
	}

	@Override
	public void showAds(boolean show) {
		Gdx.app.log("DesktopLauncher", "showAds(" + show + ")");
	}

}
