/*
 * Builds one headless PlayN Java platform per JVM and installs it. Each test then drives a fresh
 * Launcher by hand, one frame at a time. Async work is only queued, and frames runs the run queue,
 * then one update, then the queued loads, so a test decides when loaded resources arrive. Taps go
 * straight to the pointer listener and the back key straight to onKeyUp. Opened URLs and the paths
 * of played sounds are recorded for assertions.
 */
package co.priratia.core;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import playn.core.Events;
import playn.core.Key;
import playn.core.Keyboard;
import playn.core.PlayN;
import playn.core.Pointer;
import playn.core.Sound;
import playn.java.JavaAssets;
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
	 * desktop. URLs are kept, not opened; each sound's path is kept as it is played. Storage has
	 * a file of its own.
	 */
	static class Platform extends JavaPlatform {
		final List<String> urls = new ArrayList<String>();
		final List<Runnable> loads = new ArrayList<Runnable>();
		final List<String> played = new ArrayList<String>();
		/**
		 * Created once with the platform and returned by assets(), so every getSound call made
		 * through PlayN passes through this wrapper.
		 */
		final JavaAssets assets = new JavaAssets(this) {
			@Override
			public Sound getSound(final String path) {
				final Sound sound = super.getSound(path);
				// The proxy forwards every call to the real sound and notes the path only when
				// play is called, so a test can see which id played without any audio.
				return (Sound) Proxy.newProxyInstance(Sound.class.getClassLoader(), new Class<?>[] { Sound.class },
						new InvocationHandler() {
							@Override
							public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
								if (method.getName().equals("play")) {
									played.add(path);
								}
								return method.invoke(sound, args);
							}
						});
			}
		};

		Platform() {
			super(headless());
		}

		private static Config headless() {
			Config config = new Config();
			config.headless = true;
			// Storage goes to this named file, so values persist across Host starts in one run;
			// TimerTest removes its stored time itself.
			config.storageFileName = "toddlers-trucks-test";
			return config;
		}

		@Override
		public JavaAssets assets() {
			return assets;
		}

		@Override
		public void invokeAsync(Runnable action) {
			// Nothing queued here runs until finishLoads is called; this is what holds load
			// callbacks back by one frame.
			loads.add(action);
		}

		@Override
		public void openURL(String url) {
			urls.add(url);
		}

		void finishLoads() {
			while (!loads.isEmpty()) {
				// Each item is removed before it runs, and the loop repeats until the list is
				// empty, so work queued during a run also runs in this call.
				loads.remove(0).run();
			}
		}

		void runQueue() {
			// Runs the platform's queued callbacks now, as the desktop loop would at the start of
			// a frame.
			runQueue.execute();
		}
	}

	/**
	 * Static, so every Host and every test class shares it; its lists carry over between tests
	 * until start clears them.
	 */
	static final Platform platform = new Platform();

	static {
		PlayN.setPlatform(platform);
	}

	final AdService ads = new AdService();
	final AppStore store = new AppStore();
	/**
	 * Set by the overridden closeLauncher instead of exiting the JVM, so back-key tests can check
	 * it.
	 */
	boolean closed = false;
	Launcher launcher;

	/**
	 * The store answers unpaid unless the test sets it paid before the start. Loads that an
	 * earlier start asked for finish first. One frame runs after init, so the menu's images have
	 * arrived.
	 */
	Host start() {
		platform.finishLoads();
		platform.runQueue();
		// Drops URLs and sounds recorded by earlier tests, so urls and lastSound reflect only this
		// start.
		platform.urls.clear();
		platform.played.clear();
		launcher = new Launcher(new LauncherJava(ads, store) {
			@Override
			public void closeLauncher() {
				closed = true;
			}
		});
		// Init is called by hand rather than through PlayN.run, so no game loop runs and only
		// frames drives updates.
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
			// Each update is given exactly updateRate, so every frame advances game time by the
			// same step.
			launcher.update(launcher.updateRate());
			platform.finishLoads();
		}
	}

	/**
	 * The number n of the last sound played, snd/figure(n), or -1.
	 */
	int lastSound() {
		if (platform.played.isEmpty()) {
			return -1;
		}
		String path = platform.played.get(platform.played.size() - 1);
		// Takes the digits between the brackets: snd/figure(102) gives 102.
		return Integer.parseInt(path.substring(path.indexOf('(') + 1, path.indexOf(')')));
	}

	/**
	 * Whether the background layer shows images/background_n.jpg (the placeholders differ in
	 * colour).
	 */
	boolean showsBackground(int n) {
		int[] shown = new int[1], wanted = new int[1];
		launcher.backgLayer.image().getRgb(0, 0, 1, 1, shown, 0, 1);
		// getImageSync loads the asset at once, without waiting on the queued async loads.
		PlayN.assets().getImageSync("images/background_" + n + ".jpg").getRgb(0, 0, 1, 1, wanted, 0, 1);
		return shown[0] == wanted[0];
	}

	void tap(float x, float y) {
		// One event serves as both start and end at the same point and time, so the listener sees
		// a tap with no drag.
		Pointer.Event event = new Pointer.Event.Impl(new Events.Flags.Impl(), PlayN.currentTime(), x, y, false);
		PlayN.pointer().listener().onPointerStart(event);
		PlayN.pointer().listener().onPointerEnd(event);
	}

	/**
	 * Presses B once more than a second after the last press.
	 */
	void back() {
		try {
			// Waits in real time, because the key event is stamped with PlayN.currentTime and
			// running frames does not move that clock.
			Thread.sleep(1010);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		pressB();
	}

	void pressB() {
		// Sends the key with no wait, so a test can check a press that comes too soon after the
		// last one.
		launcher.onKeyUp(new Keyboard.Event.Impl(new Events.Flags.Impl(), PlayN.currentTime(), Key.B));
	}
}
