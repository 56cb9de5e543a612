package com.pelviza.drivehard;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

// One tile, item, the car, a score row or a score popup.
public class GameObject {

	/**
	 * Package-private fields: the tests read type, x, y, score, run and textTime directly.
	 */
	int id, layer, type, xp, yp, cell, frame, frames, countAni, count, score, run;
	float x, y, width, height, size;
	String name, textPlace, textUser, textScores, textRun, textTime;
	Image img;
	Label lbl;

}
