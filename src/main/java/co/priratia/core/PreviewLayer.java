/*
 * Previews a chosen colour on a full-screen canvas layer, drawing a filled circle or, for -1, the
 * eraser image. fadeOut starts a linear fade in update that ends by destroying the layer. setColor
 * resets the fade, so a new colour shows at full opacity again.
 */
package co.priratia.core;

import playn.core.CanvasImage;
import playn.core.ImageLayer;
import playn.core.PlayN;

public class PreviewLayer {

	CanvasImage canvasImage;
	ImageLayer imageLayer;
	boolean startedFading = false;
	float life = 0;
	
	public PreviewLayer() {
		canvasImage = PlayN.graphics().createImage(Launcher.width, Launcher.height);
		imageLayer = PlayN.graphics().createImageLayer(canvasImage);
		PlayN.graphics().rootLayer().add(imageLayer);
	}

	public void setColor(int color) {
		life = 0;
		startedFading = false;
		imageLayer.setAlpha(1f);
		canvasImage.canvas().clear();
		if (color == -1) {
			canvasImage.canvas().drawImage(Launcher.eraserImage, 10f + (Launcher.width - Launcher.eraserImage.width()) / 2,
					(Launcher.height - Launcher.eraserImage.height()) / 2);
		} else {
			canvasImage.canvas().setFillColor(color);
			// The radius grows with screen width: at width 800 it is 50 * 1 * 2 = 100.
			canvasImage.canvas().fillCircle(10f + (Launcher.width - 100)/2, (Launcher.height - 100)/2,
					50f * (Launcher.width / 800f) * 2);		
		}
	}
	public void destroy() {
		imageLayer.destroy();
	}

	public void fadeOut() {
		startedFading = true;
	}

	public void update(float delta) {
		if (startedFading) {
			life += delta;
			// The fade spans 1500 units of delta, so at life 750 the alpha is 0.5.
			float alpha = 1f - life / 1500f;
			imageLayer.setAlpha(alpha);
			if (alpha <= 0f) {
				destroy();
			}
		}
	}
}
