/*
 * Lists the platform services the shared game code calls: ads, unlock state, screen density,
 * closing, popups and saving images.
 */
package co.priratia.core;

import playn.core.CanvasImage;

public interface LauncherInterface {
	void showAds();
	void hideAds();
	void showInter();
	boolean isUnlocked();
	void showLitePopup(boolean auto);
	float getScreenDensity();
	void closeLauncher();
	void saveImage(CanvasImage picture, String name);
}
