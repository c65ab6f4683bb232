package com.mivevex;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start: the app in its host, Robolectric, with the server stand-in. Prints the
 * screen on top and writes target/start.png. Set -Dstart.user=NAME to start logged in as a new
 * user of that name.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample extends AppTestBase
{
	@Test
	public void start() throws Exception
	{
		String user = System.getProperty("start.user", "");
		if (user.isEmpty())
		{
			startApp();
		}
		else
		{
			startLoggedIn(user);
		}
		String top = "";
		// activity_main stacks its fragments in the order of their ids; the mode overlay is last.
		for (int id = R.id.fragment_container; id < R.id.fragment_setting_mode; id++)
		{
			Fragment f = activity.getSupportFragmentManager().findFragmentById(id);
			if (f != null && !f.isHidden())
			{
				top = f.getClass().getSimpleName();
			}
		}
		System.out.println("Screen on top: " + top);
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start.png"))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Wrote target/start.png");
	}
}
