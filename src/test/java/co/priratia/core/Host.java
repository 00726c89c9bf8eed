package co.priratia.core;

import java.util.ArrayList;
import java.util.List;

import playn.core.Events;
import playn.core.Key;
import playn.core.Keyboard;
import playn.core.PlayN;
import playn.core.Pointer;
import playn.java.JavaPlatform;
import services.AdService;
import services.AppStore;
import co.priratia.java.LauncherJava;

/**
 * Starts Launcher as the desktop start does, on PlayN's Java platform (headless, under Xvfb), and
 * drives it: frames, taps through the pointer listener, and the back key.
 */
class Host {

	/**
	 * PlayN's Java platform whose image and sound loads finish at the end of the frame that asked
	 * for them, so their callbacks run at the start of the next frame, as a slow disk gives on the
	 * desktop. URLs are kept, not opened.
	 */
	static class Platform extends JavaPlatform {
		final List<String> urls = new ArrayList<String>();
		final List<Runnable> loads = new ArrayList<Runnable>();

		Platform() {
			super(headless());
		}

		private static Config headless() {
			Config config = new Config();
			config.headless = true;
			return config;
		}

		@Override
		public void invokeAsync(Runnable action) {
			loads.add(action);
		}

		@Override
		public void openURL(String url) {
			urls.add(url);
		}

		void finishLoads() {
			while (!loads.isEmpty()) {
				loads.remove(0).run();
			}
		}

		void runQueue() {
			runQueue.execute();
		}
	}

	static Platform platform;

	final AdService ads = new AdService();
	final AppStore store = new AppStore();
	boolean closed = false;
	Launcher launcher;

	/**
	 * The store answers unpaid unless the test sets it paid before the start. One frame runs after
	 * init, so the menu's images have arrived.
	 */
	Host start() {
		if (platform == null) {
			platform = new Platform();
			PlayN.setPlatform(platform);
		}
		platform.urls.clear();
		launcher = new Launcher(new LauncherJava(ads, store) {
			@Override
			public void closeLauncher() {
				closed = true;
			}
		});
		launcher.init();
		platform.finishLoads();
		frames(1);
		return this;
	}

	/**
	 * A frame of the desktop loop: callbacks of finished loads, then the update; loads asked for
	 * in it finish after it.
	 */
	void frames(int count) {
		for (int i = 0; i < count; i++) {
			platform.runQueue();
			launcher.update(launcher.updateRate());
			platform.finishLoads();
		}
	}

	void tap(float x, float y) {
		Pointer.Event event = new Pointer.Event.Impl(new Events.Flags.Impl(), PlayN.currentTime(), x, y, false);
		PlayN.pointer().listener().onPointerStart(event);
		PlayN.pointer().listener().onPointerEnd(event);
	}

	/**
	 * Presses B once more than a second after the last press.
	 */
	void back() {
		try {
			Thread.sleep(1010);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		launcher.onKeyUp(new Keyboard.Event.Impl(new Events.Flags.Impl(), PlayN.currentTime(), Key.B));
	}
}
