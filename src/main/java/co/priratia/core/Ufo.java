/*
 * Draws a grey rounded bar, 80 by 30 before scaling, into its own layer, centred on its point and
 * scaled by Launcher.multHeight, and moves it down on each update. Update both moves the saucer
 * and tests the touch the owner passes in against its scaled box. Removal destroys the layer
 * before it sets toBeRemoved, so the flag only tells the owner to drop the saucer from its list.
 */
package co.priratia.core;

import playn.core.CanvasImage;
import playn.core.GroupLayer;
import playn.core.ImageLayer;
import playn.core.PlayN;

/**
 * A flying saucer that drifts down from its start point. A touch on it, or leaving past the bottom
 * edge, destroys its layer and flags it toBeRemoved, since Launcher only drops it from the list.
 */
public class Ufo {

	private static final float HALF_WIDTH = 40f;
	private static final float HALF_HEIGHT = 15f;

	ImageLayer imageLayer;
	float ufoX, ufoY;
	public boolean toBeRemoved = false;
	/**
	 * Drawn once per saucer, from 0.03 to 0.08 per unit of delta.
	 */
	private float velocity = (float) (0.03 + Math.random() * 0.05);

	public Ufo(GroupLayer layer, float x, float y) {
		CanvasImage image = PlayN.graphics().createImage(2 * HALF_WIDTH, 2 * HALF_HEIGHT);
		image.canvas().setFillColor(0xFF808080);
		image.canvas().fillRoundRect(0, 0, 2 * HALF_WIDTH, 2 * HALF_HEIGHT, HALF_HEIGHT);
		imageLayer = PlayN.graphics().createImageLayer(image);
		imageLayer.setOrigin(HALF_WIDTH, HALF_HEIGHT);
		imageLayer.setScale(Launcher.multHeight);
		ufoX = x;
		ufoY = y;
		imageLayer.setTranslation(ufoX, ufoY);
		layer.add(imageLayer);
	}

	/**
	 * A negative touchX means no touch this update; startedTouch tells whether a finger is down.
	 */
	public void update(float delta, float touchX, float touchY, boolean startedTouch) {
		ufoY += velocity * delta * Launcher.multHeight;
		imageLayer.setTranslation(ufoX, ufoY);
		// The hit box uses the same scale as the layer: at scale 2 a touch counts up to 80 px left
		// or right of the centre and 30 px up or down.
		float halfWidth = HALF_WIDTH * Launcher.multHeight;
		float halfHeight = HALF_HEIGHT * Launcher.multHeight;
		boolean touched = startedTouch && touchX >= 0 && Math.abs(touchX - ufoX) <= halfWidth
				&& Math.abs(touchY - ufoY) <= halfHeight;
		// The bottom test waits until the top edge has passed the screen's bottom, so the saucer
		// has gone from sight before it is removed.
		if (touched || ufoY > Launcher.height + halfHeight) {
			destroy();
			toBeRemoved = true;
		}
	}

	public void destroy() {
		imageLayer.destroy();
	}
}
