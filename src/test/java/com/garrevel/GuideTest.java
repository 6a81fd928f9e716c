/*
 * Robolectric tests of the two launch paths chosen by the "ifopen" value in the "garrevel"
 * preferences. When it is unset, StartActivity opens the two-page YDActivity guide, whose
 * last-page button stores 1 and opens MainActivity. When it is 1, StartActivity opens
 * WelcomeActivity, which moves on to MainActivity after its delay. Each screen is built by hand
 * from the intent the previous one started, checked through started.
 */
package com.garrevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.garrevel.activity.MainActivity;
import com.garrevel.activity.StartActivity;
import com.garrevel.activity.WelcomeActivity;
import com.garrevel.activity.YDActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GuideTest {

	/**
	 * Asserts that the next started intent targets expected, and returns it so the caller can
	 * build that activity. It throws a NullPointerException when nothing was started.
	 */
	private static Intent started(Activity activity, Class<?> expected) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void firstLaunchShowsGuideWhoseLastPageOpensMain() {
		YDActivity yd = Robolectric.buildActivity(YDActivity.class,
				started(Robolectric.setupActivity(StartActivity.class), YDActivity.class)).setup().get();
		// Runs pending main-looper work, so the pager's page fragments and their views exist
		// before they are looked up.
		shadowOf(Looper.getMainLooper()).idle();
		ViewPager pager = (ViewPager) yd.findViewById(R.id.pager);
		assertEquals(2, pager.getAdapter().getCount());
		// The first page hides its button, so only the last page leads on.
		assertEquals(View.GONE, button(yd, 0).getVisibility());
		assertEquals(R.drawable.bg_img1, background(button(yd, 0)));
		assertEquals(R.drawable.bg_img2, background(button(yd, 1)));

		// The click must both store ifopen = 1 and start MainActivity.
		button(yd, 1).performClick();
		assertEquals(1, yd.getSharedPreferences("garrevel", 0).getInt("ifopen", 0));
		started(yd, MainActivity.class);
	}

	private static View button(YDActivity yd, int position) {
		// Looks up the page fragment by the tag FragmentPagerAdapter gives it: "android:switcher:"
		// + pager id + ":" + position.
		Fragment fragment = yd.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
		return fragment.getView().findViewById(R.id.item_bt);
	}

	private static int background(View button) {
		// The page picture is the background of the button's parent, identified by the resource it
		// was created from.
		return shadowOf(((View) button.getParent()).getBackground()).getCreatedFromResId();
	}

	@Test
	public void laterLaunchGoesThroughWelcomeToMain() {
		// commit writes synchronously, so StartActivity already sees 1 when it is created.
		RuntimeEnvironment.getApplication().getSharedPreferences("garrevel", 0).edit().putInt("ifopen", 1).commit();
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class,
				started(Robolectric.setupActivity(StartActivity.class), WelcomeActivity.class)).setup().get();
		// Three seconds of looper time passes WelcomeActivity's two-second delay.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		started(welcome, MainActivity.class);
		// The splash called finish(), so back does not return to it.
		assertTrue(welcome.isFinishing());
	}
}
