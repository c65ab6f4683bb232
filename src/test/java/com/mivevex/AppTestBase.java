package com.mivevex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.mivevex.standin.StudyHubServer;
import com.mivevex.user.UserInfo;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Starts the app as a user does, with the server stand-in, and gives each test a fresh process
 * state: the app keeps its activity and fragments in static fields.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase
{
	protected static StudyHubServer server;
	protected static File serverFiles;

	protected ActivityController<MainActivity> controller;
	protected MainActivity activity;

	@BeforeClass
	public static void startServer() throws Exception
	{
		serverFiles = Files.createTempDirectory("standin-files").toFile();
		server = new StudyHubServer(serverFiles).start();
	}

	@AfterClass
	public static void stopServer()
	{
		server.stop();
	}

	@Before
	public void resetAppStatics() throws Exception
	{
		Path root = Paths.get("target/classes");
		List<String> names;
		try (Stream<Path> files = Files.walk(root))
		{
			names = files.map(p -> root.relativize(p).toString())
					.filter(n -> n.endsWith(".class") && !n.startsWith("com/mivevex/R") && !n.contains("standin"))
					.map(n -> n.substring(0, n.length() - 6).replace('/', '.'))
					.collect(Collectors.toList());
		}
		for (String name : names)
		{
			Class<?> c = Class.forName(name, false, getClass().getClassLoader());
			for (Field f : c.getDeclaredFields())
			{
				int m = f.getModifiers();
				if (Modifier.isStatic(m) && !Modifier.isFinal(m) && !f.getType().isPrimitive())
				{
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
	}

	/** Builds MainActivity and lets the welcome screen finish. */
	protected MainActivity startApp()
	{
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		waitFor(() -> ContainerFragment.GetViewWelcome().isHidden()
				|| !ContainerFragment.GetLoginFragment().isHidden(), 10000);
		return activity;
	}

	/** Registers a user on the server stand-in and starts the app logged in as it, by itself. */
	protected MainActivity startLoggedIn(String name)
	{
		StudyHubServer.User user = server.register(name, "secret");
		context().getSharedPreferences("mivevex", Context.MODE_PRIVATE).edit()
				.putInt("login_user_id", user.id).commit();
		startApp();
		waitFor(AppTestBase::onMainScreen, 10000);
		return activity;
	}

	/**
	 * Logged in, on the main screen. (The main screen is shown under the login screen from the
	 * start, so its own state tells nothing.)
	 */
	protected static boolean onMainScreen()
	{
		return UserInfo.self().getUserID() > 0 && ContainerFragment.GetViewWelcome().isHidden()
				&& ContainerFragment.GetLoginFragment().isHidden() && isShown(ContainerFragment.self());
	}

	protected static Context context()
	{
		return org.robolectric.RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper, with real time passing for worker threads, until cond holds. */
	protected static void waitFor(BooleanSupplier cond, long timeoutMillis)
	{
		long end = System.currentTimeMillis() + timeoutMillis;
		while (true)
		{
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean())
			{
				return;
			}
			assertTrue("timed out waiting", System.currentTimeMillis() < end);
			try
			{
				Thread.sleep(20);
			}
			catch (InterruptedException e)
			{
				throw new RuntimeException(e);
			}
		}
	}

	/** Moves the app's clock on, running what was posted for that time. */
	protected static void idleFor(long millis)
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	protected static boolean isShown(Fragment fragment)
	{
		return !fragment.isHidden();
	}

	protected View find(int id)
	{
		return activity.findViewById(id);
	}
}
