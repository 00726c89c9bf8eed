/*
 * Tests Launcher members that are called or set directly rather than reached through input: the
 * paused flag, the static showInitMenu request, removeFishesAndBubbles and switchBackground. Each
 * test starts a fresh Host, then checks state, layers and the last recorded sound.
 */
package co.priratia.core;

import static org.junit.Assert.*;

import org.junit.Test;

public class HostCallTest {

	@Test
	public void pausedStopsInputAndUpdates() {
		Host host = VehicleTest.play(false);
		Car car = VehicleTest.firstVehicleOnScreen(host);
		float x = car.carX;
		// Earlier sounds are cleared, so the later check that no sound played covers only the
		// paused tap and the frames after it.
		host.platform.played.clear();
		host.launcher.paused = true;
		host.tap(car.carX, car.carY);
		host.frames(10);
		assertEquals(x, car.carX, 0);
		host.launcher.paused = false;
		host.frames(1);
		// A single frame after unpausing moves the car, which shows that pausing held its position
		// rather than ending its run.
		assertTrue(car.carX > x);
		assertEquals(-1, host.lastSound());
	}

	@Test
	public void showInitMenuRebuildsTheMenuOnTheNextUpdate() {
		Host host = VehicleTest.play(false);
		VehicleTest.firstVehicleOnScreen(host);
		Launcher.showInitMenu = true;
		host.frames(2);
		assertFalse(Launcher.showInitMenu);
		assertFalse(host.launcher.gameStarted);
		assertTrue(Launcher.vehicles.isEmpty());
		// Three buttons is the locked menu (play, unlock and info) that StartTest also checks.
		assertEquals(3, host.launcher.buttonsLayer.size());
	}

	@Test
	public void removeFishesAndBubblesDestroysEveryVehicleBubbleAndUfo() {
		Host host = VehicleTest.play(false);
		Car car = VehicleTest.firstVehicleOnScreen(host);
		Bubble bubble = new Bubble(host.launcher.mainMenuLayer, null, null);
		host.launcher.bubbles.add(bubble);
		Ufo ufo = new Ufo(host.launcher.mainMenuLayer, 100, -5);
		Launcher.ufos.add(ufo);
		host.launcher.removeFishesAndBubbles();
		assertTrue(Launcher.vehicles.isEmpty() && host.launcher.bubbles.isEmpty() && Launcher.ufos.isEmpty());
		assertTrue(car.imageLayer.destroyed() && bubble.imageLayer.destroyed() && ufo.imageLayer.destroyed());
	}

	@Test
	public void switchBackgroundLoadsTheBackgroundAndItsMusic() {
		Host host = new Host().start();
		host.launcher.switchBackground(3);
		host.frames(2);
		assertTrue(host.showsBackground(3));
		// 102 is the music expected for background 3, as with the boat crossing in VehicleTest.
		assertEquals(102, host.lastSound());
	}
}
