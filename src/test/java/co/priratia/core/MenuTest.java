/*
 * Tests how the main menu handles taps on the headless host. When locked, the screen below a split
 * line belongs to the unlock offer; when unlocked, it starts play. The info button opens a page
 * with four tappable bands, and the back key closes that page before it closes the program.
 */
package co.priratia.core;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

import playn.core.ImageLayer;

public class MenuTest {

	/** (height - 50 dp) / 2 + 50 dp, at density 1 */
	private static float split() {
		// With a 480 px high screen the split is (480 - 50) / 2 + 50 = 265, so taps at 260 and 270
		// fall on either side of it.
		return (Launcher.height - 50) / 2 + 50;
	}

	@Test
	public void lockedTapAboveTheSplitStartsVehicleMode() {
		Host host = new Host().start();
		host.tap(Launcher.width / 2, split() - 5);
		assertTrue(host.launcher.gameStarted);
		assertFalse(host.launcher.isDrawing);
		assertTrue(host.launcher.buttonsLayer.destroyed());
		// No lite popup was asked for, so the play tap did not also reach the unlock area.
		assertTrue(host.store.litePopups.isEmpty());
	}

	@Test
	public void lockedTapBelowTheSplitAsksForTheLitePopup() {
		Host host = new Host().start();
		host.tap(Launcher.width / 2, split() + 5);
		assertFalse(host.launcher.gameStarted);
		assertEquals(Arrays.asList(false), host.store.litePopups);
	}

	@Test
	public void unlockedTapBelowTheSplitStartsVehicleMode() {
		Host host = new Host();
		host.store.setPaid(true);
		host.start();
		// Unlocked, the menu has two buttons and no unlock button, so the lower part starts play.
		assertEquals(2, host.launcher.buttonsLayer.size());
		host.tap(Launcher.width / 2, split() + 5);
		assertTrue(host.launcher.gameStarted);
		assertTrue(host.store.litePopups.isEmpty());
	}

	private static ImageLayer openInfoPage(Host host) {
		ImageLayer button = host.launcher.infoLayer;
		// Taps the button's centre, found from its translation and scaled size, so the tap lands
		// wherever layout placed it.
		host.tap(button.tx() + button.scaledWidth() / 2, button.ty() + button.scaledHeight() / 2);
		host.frames(1);
		assertTrue(host.launcher.inInfoPage);
		assertFalse(host.launcher.gameStarted);
		assertEquals(100, host.lastSound());
		return host.launcher.infoPageL.infoLayer;
	}

	private static void tapBands(Host host, ImageLayer page) {
		for (int band = 0; band < 4; band++) {
			// Taps the middle of each quarter of the page height: for a 400 px page at ty 0, y is
			// 50, 150, 250 and 350.
			host.tap(page.tx() + page.scaledWidth() / 2, page.ty() + (band + 0.5f) * page.scaledHeight() / 4);
		}
	}

	@Test
	public void infoPageBandsOpenTheirLinksAndATapOutsideClosesIt() {
		Host host = new Host().start();
		ImageLayer page = openInfoPage(host);
		tapBands(host, page);
		host.frames(1);
		assertEquals(Arrays.asList(InfoPageLayer.FULL_URL_1, InfoPageLayer.LITE_URL_1, InfoPageLayer.SEARCH_URL_1,
				"http://social.example/SampleStudio"), Host.platform.urls);
		assertTrue(host.launcher.inInfoPage);

		// One pixel above and to the left of the page counts as outside it.
		host.tap(page.tx() - 1, page.ty() - 1);
		host.frames(1);
		assertFalse(host.launcher.inInfoPage);
		assertNull(host.launcher.infoPageL);
		assertTrue(page.destroyed());
	}

	@Test
	public void unlockedInfoPageFirstBandIsTheMailLink() {
		Host host = new Host();
		host.store.setPaid(true);
		host.start();
		tapBands(host, openInfoPage(host));
		// Only the first recorded URL is checked here.
		assertEquals("mailto:contact@studio.example", Host.platform.urls.get(0));
	}

	@Test
	public void backKeyClosesTheInfoPageThenTheProgram() {
		Host host = new Host().start();
		openInfoPage(host);
		// Each back call sleeps past a second, since presses closer together are expected to be
		// ignored.
		host.back();
		host.frames(1);
		assertFalse(host.launcher.inInfoPage);
		assertFalse(host.closed);
		host.back();
		// No frame runs before this check: closing is expected straight from the key handler.
		assertTrue(host.closed);
	}
}
