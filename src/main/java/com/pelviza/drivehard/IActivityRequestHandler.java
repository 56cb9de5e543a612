package com.pelviza.drivehard;

// The platform's switch for its ad banner.
public interface IActivityRequestHandler {

	/**
	 * Called with false when a run starts, and with true on a crash or in the menu.
	 */
	public void showAds(boolean show);

}
