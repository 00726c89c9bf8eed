/*
 * Tests read asked to check which ad calls a run made.
 */
package services;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the mobile ad service (banner and interstitial). No ads exist on the desktop: it
 * logs and keeps each request, in order, and shows nothing.
 */
public class AdService {

	public final List<String> asked = new ArrayList<String>();

	public void showAds() {
		ask("showAds");
	}

	public void hideAds() {
		ask("hideAds");
	}

	public void showInter() {
		ask("showInter");
	}

	private void ask(String request) {
		System.out.println("ads: " + request);
		asked.add(request);
	}
}
