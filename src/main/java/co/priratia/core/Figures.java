/*
 * Holds four static picture lists, which the static block fills and shuffles once when the class
 * first loads. The block adds one entry to picturesCat1 and then shuffles each list. getPics
 * returns one of these shared lists by category number.
 */
package co.priratia.core;

import java.util.ArrayList;
import java.util.Collections;

public class Figures {

	public static final ArrayList<Picture> picturesCat1 = new ArrayList<Picture>();
	public static final ArrayList<Picture> animalsFull = new ArrayList<Picture>();
	public static final ArrayList<Picture> picturesCat3 = new ArrayList<Picture>();
	public static final ArrayList<Picture> picturesCat4 = new ArrayList<Picture>();

	static {
		animals();
		things();
		people();
		nature();
	}

	private static void nature() {
		Collections.shuffle(picturesCat4);
	}

	private static void people() {
		Collections.shuffle(picturesCat3);
	}

	private static void things() {
		Collections.shuffle(animalsFull);
	}

	private static void animals() {
		picturesCat1.add(new Picture(1, "deer"));
		Collections.shuffle(picturesCat1);
	}

	static ArrayList<Picture> getPics(int cat) {
		// 1 returns picturesCat1 and 2 returns animalsFull. 3 returns picturesCat3, and any other
		// value, such as 0, 4 or -1, returns picturesCat4.
		return cat == 1 ? picturesCat1 : cat == 2 ? animalsFull : (cat == 3 ? picturesCat3 : picturesCat4);
	}
}
