/*
 * Tests vehicle mode. Play starts a Host and taps near the top to begin, and the helpers run
 * frames until a vehicle is fully on screen or the next one is dealt. The deck holds each typeNum
 * once, with as many of each type as Car.countByType gives. Vehicles cross one at a time and each
 * one switches the background and music to match its type. A tap on a car plays its sound and
 * speeds it up, and the back key returns to the menu no more than once a second.
 */
package co.priratia.core;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class VehicleTest {

	static Host play(boolean paid) {
		Host host = new Host();
		host.store.setPaid(paid);
		host.start();
		// The split is never below 50, so y 10 is the play tap whether the game is locked or not.
		host.tap(Launcher.width / 2, 10);
		assertTrue(host.launcher.gameStarted);
		return host;
	}

	/** Deals the first vehicle and runs until it is fully on screen. */
	static Car firstVehicleOnScreen(Host host) {
		// The first frame deals the vehicle before its image arrives, as the back-key test relies
		// on; the second lets the image load finish.
		host.frames(2);
		Car car = Launcher.vehicles.get(0);
		// Vehicles enter from the left, so this runs until the left edge (centre minus half the
		// scaled width) reaches 0.
		while (car.carX - car.imageLayer.scaledWidth() / 2 < 0) {
			host.frames(1);
		}
		return car;
	}

	/** Runs until the vehicle on screen is removed and the next one is dealt. */
	private static Car nextVehicle(Host host, Car car) {
		// The list can be empty between one vehicle's removal and the next deal, so both cases
		// keep frames running.
		while (Launcher.vehicles.isEmpty() || Launcher.vehicles.get(0) == car) {
			host.frames(1);
		}
		assertTrue(car.imageLayer.destroyed());
		// One more frame lets the new vehicle's image arrive before the caller checks it.
		host.frames(1);
		return Launcher.vehicles.get(0);
	}

	private static void assertDeck(Host host, int pairs) {
		host.frames(1);
		assertEquals(1, Launcher.vehicles.size());
		// One pair is already on screen, so the deck holds one less than the full count.
		assertEquals(pairs - 1, host.launcher.deck.size());
		HashMap<Car.type, Integer> counts = new HashMap<Car.type, Integer>();
		Set<String> seen = new HashSet<String>();
		counts.put(Launcher.vehicles.get(0).vehicle, 1);
		for (Launcher.typeNum pair : host.launcher.deck) {
			// seen catches any type and number dealt twice; the counts, with the on-screen vehicle
			// added, must equal Car.countByType exactly.
			assertTrue(seen.add(pair.tt + "_" + pair.num));
			Integer count = counts.get(pair.tt);
			counts.put(pair.tt, count == null ? 1 : count + 1);
		}
		assertEquals(Car.countByType, counts);
	}

	@Test
	public void deckHoldsTheFreeOrFullCountsOnce() {
		assertDeck(play(false), 40);
		// 40 pairs unpaid and 49 paid.
		assertDeck(play(true), 49);
	}

	private static void assertBackground(Host host, int background, int music) {
		assertTrue(host.showsBackground(background));
		assertEquals(background, host.launcher.actualBack);
		assertEquals(music, host.lastSound());
		// Right after a switch the background is almost transparent; after 100 frames it has faded
		// in fully.
		assertTrue(host.launcher.backgLayer.alpha() < 0.1f);
		host.frames(100);
		assertEquals(1f, host.launcher.backgLayer.alpha(), 0.001f);
	}

	@Test
	public void vehiclesCrossOneAtATimeAndTheBackgroundFollowsTheirType() {
		Host host = play(false);
		// These four make up the whole deck and are expected to be dealt in the order given; a new
		// deck is built only once they are used up.
		host.launcher.deck.addAll(Arrays.asList(new Launcher.typeNum(Car.type.TRACTOR, 1), new Launcher.typeNum(
				Car.type.BOAT, 2), new Launcher.typeNum(Car.type.PLANE, 3), new Launcher.typeNum(Car.type.VAN, 3)));
		host.frames(2);
		Car car = Launcher.vehicles.get(0);
		assertEquals(Car.type.TRACTOR, car.vehicle);
		// Tractor expects background 6 with sound 103, boat 3 with 102, and plane 1 with 101.
		assertBackground(host, 6, 103);
		car = nextVehicle(host, car);
		assertEquals(Car.type.BOAT, car.vehicle);
		assertBackground(host, 3, 102);
		car = nextVehicle(host, car);
		assertEquals(Car.type.PLANE, car.vehicle);
		assertBackground(host, 1, 101);
		car = nextVehicle(host, car);
		assertEquals(Car.type.VAN, car.vehicle);
		int other = host.launcher.actualBack;
		// A van may get background 0 or 5, so the test reads which one it got.
		assertTrue(other == 0 || other == 5);
		assertBackground(host, other, 101);
		// the deck was empty: a new one is dealt from
		car = nextVehicle(host, car);
		// 39 is the unpaid count of 40, less the vehicle just dealt from the new deck.
		assertEquals(39, host.launcher.deck.size());
	}

	@Test
	public void aTapInsideAVehiclePlaysItsSoundAndSpeedsItUp() {
		Host host = play(false);
		host.launcher.deck.add(new Launcher.typeNum(Car.type.TRUCK, 4));
		Car car = firstVehicleOnScreen(host);
		float velocity = car.getVelocity();
		host.platform.played.clear();
		// 20 px past the car's right edge on its centre line: a miss that must change neither the
		// sound nor the speed.
		host.tap(car.carX + car.imageLayer.scaledWidth() / 2 + 20, car.carY);
		host.frames(1);
		assertEquals(-1, host.lastSound());
		assertEquals(velocity, car.getVelocity(), 0.0001f);

		host.tap(car.carX, car.carY);
		host.frames(1);
		// Truck sounds are expected among ids 110 to 117, and a hit adds 0.05 times multHeight to
		// the speed.
		assertTrue(host.lastSound() >= 110 && host.lastSound() <= 117);
		assertEquals(velocity + 0.05f * Launcher.multHeight, car.getVelocity(), 0.0001f);
	}

	@Test
	public void backKeyReturnsToTheMenuAtMostOnceASecond() {
		Host host = play(false);
		firstVehicleOnScreen(host);
		// Cleared so that only the ad requests from the back press are compared.
		host.ads.asked.clear();
		host.back();
		host.frames(2);
		assertFalse(host.launcher.gameStarted);
		assertTrue(Launcher.vehicles.isEmpty());
		assertEquals(3, host.launcher.buttonsLayer.size());
		assertEquals(Arrays.asList("showAds"), host.ads.asked);
		host.pressB();
		// This press comes straight after the last one and is too soon, so the program stays open.
		assertFalse(host.closed);

		// back in the frame after a vehicle is dealt, before its image has loaded
		host.tap(Launcher.width / 2, 10);
		host.frames(1);
		Car car = Launcher.vehicles.get(0);
		host.back();
		host.frames(2);
		assertTrue(Launcher.vehicles.isEmpty());
		// The layer is still null two frames after back: a load that finishes after removal must
		// not give the removed car a layer.
		assertNull(car.imageLayer);
	}
}
