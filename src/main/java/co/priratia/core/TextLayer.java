/*
 * Draws text with a drop shadow into a 300 by 100 canvas and lets it fall down the screen,
 * stopping 50 pixels above the bottom edge. Its scale follows screen width: 1 up to 480, 3 from
 * 1280, and 2 in between.
 */
package co.priratia.core;

import playn.core.Canvas;
import playn.core.CanvasImage;
import playn.core.ImageLayer;
import playn.core.PlayN;

public class TextLayer {

	private ImageLayer imageLayer;
	public boolean disposable = false;
	double speed = Math.random() * 0.1;
	private float xx;
	private float yy;
	
	public TextLayer(float x, float y, Canvas canvas, String text) {
		xx = x;
		yy = y;
		
		// Values below 0.05 are raised by 0.05, so the speed always lies in [0.05, 0.1); for
		// example, 0.02 becomes 0.07.
		if (speed < 0.05) {
			speed += 0.05;
		}
		
		CanvasImage canvasImage = PlayN.graphics().createImage(300,100);
		Art.drawStringDropShadow(canvasImage.canvas(), text, 0, 0, 1);
		imageLayer = PlayN.graphics().createImageLayer(canvasImage);
		imageLayer.setTranslation(x, y);
		if (Launcher.width <= 480) {
			imageLayer.setScale(1f);
		} else if (Launcher.width >= 1280) {
			imageLayer.setScale(3f);
		} else {
			imageLayer.setScale(2f);
		}
		PlayN.graphics().rootLayer().add(imageLayer);
	}

	public void update(float delta) {
		yy += delta * speed;
		if (yy >= Launcher.height - 50) {
			yy = Launcher.height - 50;
		}
		imageLayer.setTranslation(xx, yy);
	}

	public void destroy() {
		imageLayer.destroy();
	}
}
