package co.priratia.core;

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
	 * PlayN's Java platform with its image loads run at once instead of on a worker thread; their
	 * callbacks still wait for the next frame's run queue, as on the desktop.
	 */
	static class Platform extends JavaPlatform {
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
			action.run();
		}

		void frame() {
			runQueue.execute();
		}
	}

	static Platform platform;

	final AdService ads = new AdService();
	final AppStore store = new AppStore();
	boolean closed = false;
	Launcher launcher;

	/**
	 * The store answers unpaid unless the test sets it paid before the start.
	 */
	Host start() {
		if (platform == null) {
			platform = new Platform();
			PlayN.setPlatform(platform);
		}
		launcher = new Launcher(new LauncherJava(ads, store) {
			@Override
			public void closeLauncher() {
				closed = true;
			}
		});
		launcher.init();
		loadAssets();
		return this;
	}

	/**
	 * Runs the callbacks of loaded images, as the platform's frame loop does.
	 */
	void loadAssets() {
		platform.frame();
	}

	void frames(int count) {
		for (int i = 0; i < count; i++) {
			launcher.update(launcher.updateRate());
			loadAssets();
		}
	}

	void tap(float x, float y) {
		Pointer.Event event = new Pointer.Event.Impl(new Events.Flags.Impl(), PlayN.currentTime(), x, y, false);
		PlayN.pointer().listener().onPointerStart(event);
		PlayN.pointer().listener().onPointerEnd(event);
		loadAssets();
	}

	void back() {
		launcher.onKeyUp(new Keyboard.Event.Impl(new Events.Flags.Impl(), PlayN.currentTime(), Key.B));
		loadAssets();
	}
}
