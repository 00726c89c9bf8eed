/*
 * Follows the locked playing-time schedule frame by frame. The time is stored every minute, an
 * interstitial comes every eight minutes and later every five, a lite popup comes at eleven
 * minutes and showAdsSometimes turns on after twenty. Unlocked play stores and shows none of
 * these.
 */
package co.priratia.core;

import static org.junit.Assert.*;

import java.util.Collections;

import org.junit.Test;

import playn.core.PlayN;

public class TimerTest {

	/** Launcher's storage key for the playing time */
	private static final String TIME = "toddTrucks";
	/**
	 * 60000 / 25 = 2400 frames, assuming each update advances 25 ms of time.
	 */
	private static final int FRAMES_A_MINUTE = 60000 / 25;

	private static Host playFromNothing(boolean paid) {
		// Removed first, since the test storage file keeps the time across starts.
		Host.platform.storage().removeItem(TIME);
		return VehicleTest.play(paid);
	}

	private static int interstitials(Host host) {
		return Collections.frequency(host.ads.asked, "showInter");
	}

	@Test
	public void lockedPlayingTimeDrivesStorageInterstitialsAndPopups() {
		Host host = playFromNothing(false);
		host.frames(FRAMES_A_MINUTE - 1);
		// One frame short of a minute nothing is stored; the next frame writes 60000.
		assertNull(PlayN.storage().getItem(TIME));
		host.frames(1);
		assertEquals(60000f, Float.parseFloat(PlayN.storage().getItem(TIME)), 0);

		host.frames(7 * FRAMES_A_MINUTE - 1);
		assertEquals(0, interstitials(host));
		host.frames(1);
		// The first interstitial comes at minute 8, that is 1 + 7 minutes of frames.
		assertEquals(1, interstitials(host));

		host.frames(3 * FRAMES_A_MINUTE - 1);
		assertTrue(host.store.litePopups.isEmpty());
		host.frames(1);
		// At minute 11 one popup is asked for, with auto false.
		assertEquals(Collections.singletonList(false), host.store.litePopups);

		host.frames(9 * FRAMES_A_MINUTE);
		assertFalse(host.launcher.showAdsSometimes);
		host.frames(1);
		// The flag turns on just after minute 20, that is 11 + 9 minutes plus one frame.
		assertTrue(host.launcher.showAdsSometimes);

		// 32 minutes: every 8 so far; then 35 and 40, every 5 after 33
		host.frames(12 * FRAMES_A_MINUTE - 1);
		assertEquals(4, interstitials(host));
		host.frames(3 * FRAMES_A_MINUTE);
		assertEquals(5, interstitials(host));
		host.frames(5 * FRAMES_A_MINUTE);
		assertEquals(6, interstitials(host));
		assertEquals(40 * 60000f, Float.parseFloat(PlayN.storage().getItem(TIME)), 0);

		// the next start goes on from the stored time
		host = VehicleTest.play(false);
		host.frames(FRAMES_A_MINUTE);
		assertEquals(41 * 60000f, Float.parseFloat(PlayN.storage().getItem(TIME)), 0);
	}

	@Test
	public void unlockedHasNoTimers() {
		Host host = playFromNothing(true);
		host.frames(11 * FRAMES_A_MINUTE);
		assertNull(PlayN.storage().getItem(TIME));
		assertEquals(0, interstitials(host));
		assertTrue(host.store.litePopups.isEmpty());
	}
}
