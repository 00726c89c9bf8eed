/*
 * Draws a translucent white circle of radius 20 into its own layer, scaled by Launcher.multHeight,
 * and moves it up on each update at its own random speed. Update only sets disposable, so the
 * owner must poll the flag and call destroy itself.
 */
package co.priratia.core;

import playn.core.CanvasImage;
import playn.core.GroupLayer;
import playn.core.ImageLayer;
import playn.core.PlayN;

/**
 * A bubble that rises from its start point and is flagged disposable once past the top edge.
 */
public class Bubble {

	private static final float RADIUS = 20f;

	ImageLayer imageLayer;
	float bubbleX, bubbleY;
	public boolean disposable = false;
	/**
	 * Drawn once per bubble, between 0.05 and 0.1 per unit of delta, so bubbles rise at differing
	 * speeds.
	 */
	private float velocity = (float) (0.05 + Math.random() * 0.05);

	/**
	 * A null x means a random x on the bottom edge.
	 */
	public Bubble(GroupLayer layer, Float x, Float y) {
		CanvasImage image = PlayN.graphics().createImage(2 * RADIUS, 2 * RADIUS);
		image.canvas().setFillColor(0x80FFFFFF);
		image.canvas().fillCircle(RADIUS, RADIUS, RADIUS);
		imageLayer = PlayN.graphics().createImageLayer(image);
		imageLayer.setOrigin(RADIUS, RADIUS);
		imageLayer.setScale(Launcher.multHeight);
		if (x != null) {
			bubbleX = x;
			bubbleY = y;
		} else {
			bubbleX = (float) (Math.random() * Launcher.width);
			bubbleY = Launcher.height;
		}
		imageLayer.setTranslation(bubbleX, bubbleY);
		layer.add(imageLayer);
	}

	public void update(float delta) {
		bubbleY -= velocity * delta * Launcher.multHeight;
		imageLayer.setTranslation(bubbleX, bubbleY);
		// Set only once the whole scaled circle is above the top edge: at scale 1 the half height
		// is 20, so y must drop below -20.
		if (bubbleY < -imageLayer.scaledHeight() / 2) {
			disposable = true;
		}
	}

	public void destroy() {
		imageLayer.destroy();
	}
}
