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
		assertNotNull(launcher.backgLayer);
		// play, unlock and info
		assertEquals(3, launcher.buttonsLayer.size());
		assertTrue(Art.getSound(101).isPlaying());
		assertEquals("showAds", host.ads.asked.get(host.ads.asked.size() - 1));
	}
}
