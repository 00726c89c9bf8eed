/*
 * Loads sounds on demand and caches them by id in one static map, so getSound and playSound hand
 * back the same Sound object for an id throughout the run. Text is laid out once per call and
 * filled twice to give a drop shadow.
 */
package co.priratia.core;

import java.util.HashMap;

import playn.core.Canvas;
import playn.core.Font;
import playn.core.PlayN;
import playn.core.Sound;
import playn.core.TextFormat;
import playn.core.TextLayout;

/**
 * Sounds and text drawing. Sound n is the asset snd/figure(n), the path Picture gives for id n.
 */
public class Art {

	/**
	 * Static, so it outlives any one Launcher; it is never cleared and has no size limit.
	 */
	private static HashMap<Integer, Sound> sounds = new HashMap<Integer, Sound>();

	/**
	 * Each sound is loaded once and kept, so a loop can be stopped through the same object.
	 */
	public static Sound getSound(int id) {
		Sound sound = sounds.get(id);
		// A miss loads through PlayN's assets and stores the result, so every later call gets that
		// same object.
		if (sound == null) {
			sound = PlayN.assets().getSound("snd/figure(" + id + ")");
			sounds.put(id, sound);
		}
		return sound;
	}

	public static void playSound(int id) {
		getSound(id).play();
	}

	/**
	 * White text with a black copy shadowOffset px down and right behind it.
	 */
	public static void drawStringDropShadow(Canvas canvas, String text, float x, float y, int shadowOffset) {
		TextLayout layout = PlayN.graphics().layoutText(text,
				new TextFormat().withFont(PlayN.graphics().createFont("Sans", Font.Style.BOLD, 24)));
		// The black copy is filled first so the white text lands on top; with x 10 and offset 2
		// the shadow starts at 12.
		canvas.setFillColor(0xFF000000);
		canvas.fillText(layout, x + shadowOffset, y + shadowOffset);
		canvas.setFillColor(0xFFFFFFFF);
		canvas.fillText(layout, x, y);
	}
}
