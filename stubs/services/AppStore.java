/*
 * Tests set paid through setPaid and count offers in litePopups.
 */
package services;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the app store's purchase service. It answers unpaid; only a test's own call to
 * setPaid changes that. The lite popup logs the offer, keeps its auto flag, and buys nothing.
 */
public class AppStore {

	private boolean paid = false;
	public final List<Boolean> litePopups = new ArrayList<Boolean>();

	public boolean isUnlocked() {
		return paid;
	}

	public void setPaid(boolean paid) {
		this.paid = paid;
	}

	public void showLitePopup(boolean auto) {
		System.out.println("store: offering the full version" + (auto ? " (auto)" : ""));
		litePopups.add(auto);
	}
}
