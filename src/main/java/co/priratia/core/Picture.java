/*
 * Describes one figure by id and name and builds its asset paths from the id: id 5 gives
 * images/figure(5).png and snd/figure(5).
 */
package co.priratia.core;

public class Picture {
	public String image;
	public String name;
	public String sound;
	public int id;

	public Picture(int id, String name) {
		this.id = id;
		this.name = name;
		this.image = "images/figure(" + id + ").png";
		this.sound = "snd/figure(" + id + ")";
	}
	
	/**
	 * Builds animal(id) paths instead, with a .jpg image.
	 */
	public Picture(int id, String name, boolean animal) {
		this.id = id;
		this.name = name;
		this.image = "images/animal(" + id + ").jpg";
		this.sound = "snd/animal(" + id + ")";
	}

}
