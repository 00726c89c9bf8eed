/*
 * Moves one vehicle sprite from left to right across the screen, speeding it up and playing a
 * sound while it is touched. The constructor requests the image, and the load callback builds,
 * places and scales the layer and then sets hasLoaded. Until then update does nothing, so callers
 * can call it every frame from creation on. The callback, update and destroy all share
 * toBeRemoved: destroy and leaving the right edge set it, and the callback checks it. The static
 * countByType is separate from any instance and is filled by one of the two init methods.
 */
package co.priratia.core;

import java.util.HashMap;

import playn.core.GroupLayer;
import playn.core.Image;
import playn.core.ImageLayer;
import playn.core.PlayN;
import playn.core.ResourceCallback;

public class Car {

	public enum type {CAR, TRUCK, BIKE, BOAT, BUS,
		EXCA, TRACTOR, VAN, TRAIN, MULETTO, HELI, PLANE, MOTO}
	/**
	 * Shared by every vehicle. Each init method first clears the map and then sets a count for all
	 * thirteen types, so calling one replaces the other's table instead of merging with it.
	 */
	static HashMap<type, Integer> countByType = new HashMap<Car.type, Integer>();
	
	ImageLayer imageLayer = null;
	float carX, carY;
	private boolean hasLoaded = false;
	/**
	 * These are placeholder hit half-extents; the load callback replaces both with half the scaled
	 * image size.
	 */
	private float catchRadiusX = 250f;
	private float catchRadiusY = 100f;
	private float scaleDelta = 0f;
	public boolean toBeRemoved = false;
	/**
	 * Extra speed in [0, 0.1), rolled again when the vehicle leaves the right edge and raised
	 * while it is touched.
	 */
	private float varVelo = (float) (Math.random()* 0.1);

	type vehicle;
	
	public Car(final GroupLayer layer, type vehicleType, final Float x, final Float y) {
		// Uses image number "1", so a TRUCK loads images/truck_1.png.
		this(layer, vehicleType, x, y, "1");
	}
	
	public Car(final GroupLayer layer, type vehicleType, final Float x, final Float y, String number) {
		vehicle = vehicleType;
		Image carImage;
		
		// The number replaces the # in the path, so BUS with "2" gives images/bus_2.png; CAR and
		// any type not listed fall back to the car image.
		switch (vehicleType) {
		case TRUCK:
			carImage = PlayN.assets().getImage("images/truck_#.png".replace("#", number));
			break;
		case BIKE:
			carImage = PlayN.assets().getImage("images/bike_#.png".replace("#", number));
			break;
		case BOAT:
			carImage = PlayN.assets().getImage("images/boat_#.png".replace("#", number));
			break;
		case BUS:
			carImage = PlayN.assets().getImage("images/bus_#.png".replace("#", number));
			break;
		case EXCA:
			carImage = PlayN.assets().getImage("images/exca_#.png".replace("#", number));
			break;
		case TRACTOR:
			carImage = PlayN.assets().getImage("images/tractor_#.png".replace("#", number));
			break;
		case VAN:
			carImage = PlayN.assets().getImage("images/van_#.png".replace("#", number));
			break;
		case TRAIN:
			carImage = PlayN.assets().getImage("images/train_#.png".replace("#", number));
			break;
		case MULETTO:
			carImage = PlayN.assets().getImage("images/muletto_#.png".replace("#", number));
			break;
		case HELI:
			carImage = PlayN.assets().getImage("images/heli_#.png".replace("#", number));
			break;
		case PLANE:
			carImage = PlayN.assets().getImage("images/plane_#.png".replace("#", number));
			break;
		case MOTO:
			carImage = PlayN.assets().getImage("images/moto_#.png".replace("#", number));
			break;
			
		case CAR:
		default:
			carImage = PlayN.assets().getImage("images/car_#.png".replace("#", number));
			break;
		}
		
		carImage.addCallback(new ResourceCallback<Image>() {
			@Override
			public void error(Throwable err) {}
			@Override
			public void done(Image resource) {
				if (toBeRemoved) {
					return;
				}
				imageLayer = PlayN.graphics().createImageLayer(resource);
				imageLayer.setOrigin(resource.width() / 2, resource.height() / 2);

				// The origin is the image centre. Ground vehicles rest on the bottom edge: with
				// height 720, an image 200 high and multiplier 1, carY = 620. HELI and PLANE
				// touch the top edge instead.
				carY = (int) (Launcher.height - (resource.height() * getMultiplier() / 2));
				if (vehicle == type.HELI || vehicle == type.PLANE) {
					carY = (int) (resource.height() * getMultiplier() / 2);
				}
				// When x is given, y is unboxed as well and overrides the edge rule above, so a
				// caller passing x must also pass y. Otherwise the vehicle starts just off the
				// left edge: an image 300 wide at multiplier 1 gives carX = -150.
				if (x != null) {
					carX = x;
					carY = y;
				} else {
					carX = -resource.width() * getMultiplier() / 2;
				}
				imageLayer.setTranslation(x!=null ? x.floatValue() : -resource.width() * getMultiplier() / 2, carY);
				imageLayer.setScale(getMultiplier());
				layer.add(imageLayer);
				hasLoaded = true;
				catchRadiusX = (resource.width() * getMultiplier() / 2);
				catchRadiusY = (resource.height() * getMultiplier() / 2);
			}
		});
	}

	static void initFreeCounts() {
		countByType.clear();
		
		countByType.put(type.CAR,3);
		countByType.put(type.TRUCK,12);
		countByType.put(type.BIKE,2);
		countByType.put(type.BOAT,2);
		countByType.put(type.BUS,2);
		countByType.put(type.EXCA,5);
		countByType.put(type.TRACTOR,3);
		countByType.put(type.VAN,2);
		countByType.put(type.TRAIN,2);
		countByType.put(type.MULETTO,2);
		countByType.put(type.HELI,2);
		countByType.put(type.PLANE,2);
		countByType.put(type.MOTO,1);
	}
	static void initFullCounts() {
		countByType.clear();
		
		countByType.put(type.CAR,5);
		countByType.put(type.TRUCK,14);
		countByType.put(type.BIKE,2);
		countByType.put(type.BOAT,2);
		countByType.put(type.BUS,2);
		countByType.put(type.EXCA,5);
		countByType.put(type.TRACTOR,4);
		countByType.put(type.VAN,3);
		countByType.put(type.TRAIN,2);
		countByType.put(type.MULETTO,3);
		countByType.put(type.HELI,2);
		countByType.put(type.PLANE,4);
		countByType.put(type.MOTO,1);
	}
	
	public void update(float delta, float touchX, float touchY) {
		if (hasLoaded) {

			// With varVelo 0.01, multiplier 1 and delta 16, the vehicle moves (0.09 + 0.01) * 16 =
			// 1.6 pixels.
			carX += getVelocity() * delta;
			imageLayer.setTranslation(carX, carY);
			
			// Once it is fully past the right edge it is flagged for removal, but it is also put
			// back just off the left edge with a new random varVelo.
			if (carX > Launcher.width + imageLayer.scaledWidth() / 2) {
				toBeRemoved = true;
				carX = -imageLayer.scaledWidth() / 2;
				varVelo = (float) (Math.random()* 0.1);
			}
			
			// A negative touchX means no touch. A held touch inside the box plays a sound and adds
			// 0.05 speed on every frame.
			if (touchX >= 0 && carX - catchRadiusX <= touchX && touchX <= carX + catchRadiusX 
					&& carY - catchRadiusY <= touchY && touchY <= carY + catchRadiusY) {
				playVehicleSound();
				// car touched!
				varVelo+=0.05;
			}
				
		}
		
	}

	/**
	 * Each type maps to a sound id. PlayN.random() lies in [0, 1), so TRUCK picks from 110 to 117,
	 * CAR from 260 to 262, and BIKE, VAN and MULETTO always use one fixed id.
	 */
	private void playVehicleSound() {
		switch (vehicle) {
		case CAR:
			Art.playSound((int) (PlayN.random() * 3 + 260)); break;
		case TRUCK:
			Art.playSound((int) (PlayN.random() * 8 + 110)); break;
		case BIKE:
			Art.playSound(265); break;
		case BOAT:
			Art.playSound((int) (PlayN.random() * 4 + 240)); break;
		case BUS:
			Art.playSound((int) (PlayN.random() * 5 + 150)); break;
		case EXCA:
			Art.playSound((int) (PlayN.random() * 4 + 140)); break;
		case TRACTOR:
			Art.playSound((int) (PlayN.random() * 7 + 130)); break;
		case VAN:
			Art.playSound(275); break;
		case TRAIN:
			Art.playSound((int) (PlayN.random() * 4 + 160)); break;
		case MULETTO:
			Art.playSound(270); break;
		case HELI:
			Art.playSound((int) (PlayN.random() * 5 + 190)); break;
		case PLANE:
			Art.playSound((int) (PlayN.random() * 4 + 200)); break;
		case MOTO:
			Art.playSound((int) (PlayN.random() * 5 + 210)); break;
		default:
			Art.playSound((int) (PlayN.random() * 7 + 250)); break;
		}
	}

	/**
	 * Before the image has loaded there is no layer yet; the vehicle is flagged removed, so none
	 * is made when the image arrives.
	 */
	public void destroy() {
		toBeRemoved = true;
		if (imageLayer != null) {
			imageLayer.destroy();
		}
	}

	float getVelocity() {
		// Before any touches the factor is 0.09 to just under 0.19, and it is then scaled by the
		// multiplier.
		return (0.09f + varVelo) * getMultiplier();
	}

	private float getMultiplier() {
		// A TRAIN is drawn at twice the scale of other vehicles and also moves twice as fast.
		return vehicle == type.TRAIN ? Launcher.multHeight * 2 : Launcher.multHeight;
	}
}
