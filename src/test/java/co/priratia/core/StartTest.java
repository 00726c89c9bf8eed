/*
 * Checks what one unpaid Host start leaves behind: the screen size copied into Launcher, the order
 * of layers under the root, the three menu buttons, the info button in the bottom-right corner,
 * the menu music and a banner request.
 */
package co.priratia.core;

import static org.junit.Assert.*;

import org.junit.Test;

import playn.core.ImageLayer;
import playn.core.PlayN;

public class StartTest {

	@Test
	public void startBuildsTheLockedMenu() {
		Host host = new Host().start();
		Launcher launcher = host.launcher;
		assertFalse(Launcher.unlocked);
		assertEquals(PlayN.graphics().screenWidth(), Launcher.width);
		assertEquals(PlayN.graphics().screenHeight(), Launcher.height);
		assertEquals(launcher.mainMenuLayer, PlayN.graphics().rootLayer().get(0));
		// the background first, the buttons above it: play, unlock and info
		assertEquals(launcher.backgLayer, launcher.mainMenuLayer.get(0));
		assertEquals(launcher.buttonsLayer, launcher.mainMenuLayer.get(1));
		assertEquals(3, launcher.buttonsLayer.size());
		ImageLayer info = launcher.infoLayer;
		assertTrue(info.scaledWidth() > 0 && info.scaledHeight() > 0);
		// The right and bottom edges match the screen's to within 0.01 px, which puts the button
		// in the corner whatever its scale.
		assertEquals(Launcher.width, info.tx() + info.scaledWidth(), 0.01);
		assertEquals(Launcher.height, info.ty() + info.scaledHeight(), 0.01);
		assertEquals(101, host.lastSound());
		// Only the last request is checked, so other ad calls made during start don't matter.
		assertEquals("showAds", host.ads.asked.get(host.ads.asked.size() - 1));
	}
}
