/*
 * Starts the main activity, waits until its pager has an adapter and the category list shows, and
 * checks that the pager holds four pages. It then draws the window's decor view into a 480 by 800
 * bitmap, writes it to target/screen.png and prints the text of each shown TextView in depth-first
 * child order.
 */
package com.meltevia.activity;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meltevia.AppTestBase;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The launcher's start; run alone, it is the app's start: it prints what the screen shows and
 * saves target/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest extends AppTestBase {

	@Test
	public void startShowsTheFourPages() throws Exception {
		final MainActivity main = startMain();
		final ViewPager pager = (ViewPager) main.findViewById(R.id.above_pager);
		// Both the adapter and the category list appear only after loading, so reading the count
		// any earlier could meet a null adapter.
		waitFor(() -> pager.getAdapter() != null && shown(main, R.id.expandlistview_category));
		assertEquals(4, pager.getAdapter().getCount());

		View decor = main.getWindow().getDecorView();
		// The decor view is measured and laid out by hand with exact specs so that its size
		// matches the 480 by 800 bitmap it is drawn into.
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			// PNG is lossless, so the quality argument of 100 is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		printTexts(decor);
	}

	/**
	 * A shown TextView, or any subclass such as a Button, is printed and not descended into; a
	 * ViewGroup is walked child by child; a hidden TextView and every other view print nothing.
	 */
	private static void printTexts(View view) {
		if (view instanceof TextView && view.isShown()) {
			System.out.println("screen: " + ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
