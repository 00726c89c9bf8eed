/*
 * Shows a half-transparent black overlay across the screen with an info image centred on top, and
 * turns taps into opened links. The image depends on Launcher.unlocked. A tap inside the image
 * opens a link by vertical band, and a tap anywhere outside it closes the page by destroying both
 * layers. Each store link tries the market scheme first and uses the web address if openURL
 * throws.
 */
package co.priratia.core;

import playn.core.CanvasImage;
import playn.core.Image;
import playn.core.ImageLayer;
import playn.core.PlayN;
import playn.core.Pointer;
import playn.core.ResourceCallback;

public class InfoPageLayer {

	ImageLayer infoLayer;
	CanvasImage backgroundImage;
	ImageLayer backgroundLayer;
	Image infoImage;
	public static final String LITE_URL_1 = "market://details?id=co.priratia.toddlers.trucks";
	public static final String FULL_URL_1 = "market://details?id=co.priratia.toddlers.trucksFull";
	public static final String SEARCH_URL_1 = "market://search?q=pub:SampleStudio";
	public static final String SEARCH_URL_2 = "http://play.google.com/store/search?q=pub:SampleStudio";
	public static final String LITE_URL_2 = "http://play.google.com/store/apps/details?id=co.priratia.toddlers.trucks";
	public static final String FULL_URL_2 = "http://play.google.com/store/apps/details?id=co.priratia.toddlers.trucksFull";
	
	public InfoPageLayer() {
		backgroundImage = PlayN.graphics().createImage(Launcher.width, Launcher.height);		
		backgroundImage.canvas().setFillColor(0xFF000000);
		backgroundImage.canvas().fillRect(0,0,Launcher.width,Launcher.height);
		backgroundLayer =  PlayN.graphics().createImageLayer(backgroundImage);
		// The background is added to the root before the info image loads, so the image always
		// sits above it.
		backgroundLayer.setAlpha(0.5f);
		PlayN.graphics().rootLayer().add(backgroundLayer);

		infoImage = PlayN.assets().getImageSync(Launcher.unlocked ? "images/infoPage_FULL.png" : "images/infoPage.png");
		infoImage.addCallback(new ResourceCallback<Image>() {
			@Override
			public void error(Throwable err) {
			}
			@Override
			public void done(Image resource) {
				infoLayer = PlayN.graphics().createImageLayer(resource);
				// The image is scaled by multHeight / 0.6, so at multHeight 0.6 it is drawn at its
				// natural size.
				infoLayer.setScale(Launcher.multHeight / 0.6f);
				infoLayer.setTranslation((Launcher.width - infoLayer.scaledWidth()) / 2, 
						(Launcher.height - infoLayer.scaledHeight()) / 2);
				PlayN.graphics().rootLayer().add(infoLayer);
			}
		});
	}

	/**
	 * The info image is loaded synchronously, so infoLayer is set by the time a tap arrives.
	 */
	public void onPointerStart(Pointer.Event event) {
		if (event.x() > infoLayer.transform().tx() && event.x() < infoLayer.transform().tx() + infoLayer.scaledWidth() &&
				event.y() > infoLayer.transform().ty() && event.y() < infoLayer.transform().ty() + infoLayer.scaledHeight()) {
			// the info image holds four links stacked vertically
			float relHeight = event.y() - infoLayer.transform().ty();
			// The image is split into four equal bands. With a scaled height of 400 each band is
			// 100, so a tap 250 below the image top falls in the third band.
			float spacePerLink = infoLayer.scaledHeight() / 4;
			if (relHeight < spacePerLink) {
				if (Launcher.unlocked) {
					PlayN.openURL("mailto:contact@studio.example");
				} else {
					// Only an exception thrown by openURL triggers the web fallback; a market link
					// that opens without throwing is kept.
					try {
						PlayN.openURL(FULL_URL_1);
					} catch (Exception e) {
						PlayN.openURL(FULL_URL_2);
					}
				}
			} else if (relHeight < 2*spacePerLink) {
				try {
					PlayN.openURL(LITE_URL_1);
				} catch (Exception e) {
					PlayN.openURL(LITE_URL_2);
				}
			} else if (relHeight < 3*spacePerLink) {
				try {
					PlayN.openURL(SEARCH_URL_1);
				} catch (Exception e) {
					PlayN.openURL(SEARCH_URL_2);
				}
			} else if (relHeight < 4*spacePerLink) {
				PlayN.openURL("http://social.example/SampleStudio");
			}
		} else {
			// The bounds checks are strict, so a tap exactly on the image edge also counts as
			// outside and closes the page.
			destroy();
		}
	}
	
	public void destroy() {
		infoLayer.destroy();
		backgroundLayer.destroy();
	}
}
