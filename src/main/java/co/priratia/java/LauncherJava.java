/*
 * Runs Launcher on the desktop. Main registers PlayN's Java platform and starts a Launcher built
 * with a new AdService and AppStore. Each interface call is passed to one of those two objects,
 * except screen density, closing and image saving, which are handled here. Because the constructor
 * takes the services, Host can pass in its own and read back what was asked of them.
 */
package co.priratia.java;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import playn.core.CanvasImage;
import playn.core.PlayN;
import playn.java.JavaPlatform;
import services.AdService;
import services.AppStore;
import co.priratia.core.Launcher;
import co.priratia.core.LauncherInterface;

/**
 * The desktop start: PlayN's Java platform runs Launcher with these host hooks. Ads and the unlock
 * state go to the stand-ins in stubs/.
 */
public class LauncherJava implements LauncherInterface {

	private final AdService ads;
	private final AppStore store;

	public LauncherJava(AdService ads, AppStore store) {
		this.ads = ads;
		this.store = store;
	}

	public static void main(String[] args) {
		// Register installs the Java platform as PlayN's platform, which PlayN.run and Launcher
		// need before they start.
		JavaPlatform.register();
		PlayN.run(new Launcher(new LauncherJava(new AdService(), new AppStore())));
	}

	@Override
	public void showAds() {
		ads.showAds();
	}

	@Override
	public void hideAds() {
		ads.hideAds();
	}

	@Override
	public void showInter() {
		ads.showInter();
	}

	@Override
	public boolean isUnlocked() {
		return store.isUnlocked();
	}

	@Override
	public void showLitePopup(boolean auto) {
		store.showLitePopup(auto);
	}

	@Override
	public float getScreenDensity() {
		// Fixed at 1, so sizes given in dp map one to one to pixels; MenuTest's split relies on
		// this.
		return 1;
	}

	@Override
	public void closeLauncher() {
		// Ends the JVM at once; control never returns to the game loop.
		System.exit(0);
	}

	/**
	 * Writes name.png in the working folder and counts the save under the key Launcher reads back.
	 */
	@Override
	public void saveImage(CanvasImage picture, String name) {
		int width = (int) picture.width(), height = (int) picture.height();
		int[] rgb = new int[width * height];
		// The array is read row by row with a stride equal to the width, the same layout that
		// setRGB reads next.
		picture.getRgb(0, 0, width, height, rgb, 0, width);
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		image.setRGB(0, 0, width, height, rgb, 0, width);
		try {
			ImageIO.write(image, "png", new File(name + ".png"));
		} catch (IOException e) {
			PlayN.log().error("Could not save " + name, e);
			// A failed write returns before the counter, so the count only grows for files that
			// were written.
			return;
		}
		String saved = PlayN.storage().getItem(Launcher.SAVED_PERSISTED_NAME);
		// A missing key counts as zero, so the first save stores 1 and the next stores 2.
		int count = saved == null ? 0 : Integer.parseInt(saved);
		PlayN.storage().setItem(Launcher.SAVED_PERSISTED_NAME, "" + (count + 1));
	}
}
