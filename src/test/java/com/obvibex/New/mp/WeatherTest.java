/*
 * Checks the home page's weather panel against a local WeatherSiteStandIn that serves either a
 * data file or an empty map. The first test reads the default city, then opens WeatherSetActivity
 * for a result, picks a province row and then a city row by their text, and feeds the result back
 * to HomeActivity. The second test shows that cached text in the default preferences stays when
 * the site knows no city. The site is kept in a field so the @After method can stop it even when a
 * test fails.
 */
package com.obvibex.New.mp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.nio.file.Paths;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import standin.WeatherSiteStandIn;

/** J18: the home page's weather panel, its city chosen in WeatherSetActivity. */
public class WeatherTest extends AppTest {
	private WeatherSiteStandIn site;

	/** Serves the weather site on port 80 of this machine, where stubs/hosts points its name. */
	private void startSite(WeatherSiteStandIn standIn) throws Exception {
		site = standIn;
		// Binding port 80 needs it free on the test machine; stopSite releases it after each test.
		site.start(80);
	}

	@After
	public void stopSite() {
		if (site != null) {
			site.stop();
		}
	}

	private static String text(HomeActivity home, int id) {
		return ((TextView) home.findViewById(id)).getText().toString();
	}

	/** Clicks the list's row at pos, as a tap on it does. */
	private static void click(ListView list, int pos) {
		ListAdapter rows = list.getAdapter();
		// Goes through performItemClick as a real tap does, so the list's item click listener gets
		// the row's view, position and id.
		list.performItemClick(rows.getView(pos, null, list), pos, rows.getItemId(pos));
		idle();
	}

	/** Clicks the list's row that shows name. */
	private static void pick(ListView list, String name) {
		for (int pos = 0; pos < list.getAdapter().getCount(); pos++) {
			// Matches against the adapter's item, so a row is found only if its item equals the
			// given text.
			if (name.equals(list.getAdapter().getItem(pos))) {
				click(list, pos);
				return;
			}
		}
		throw new AssertionError(name + " is not listed");
	}

	@Test
	public void pickedCityShowsItsWeather() throws Exception {
		startSite(new WeatherSiteStandIn(Paths.get("stubs/servers/weather.txt")));
		HomeActivityGroup group = enterShell("anna");
		HomeActivity home = (HomeActivity) group.getLocalActivityManager().getCurrentActivity();
		// Gives the background fetch time to fill the panel; 福州 is the city shown before any
		// choice is made.
		waitFor(1500);
		assertEquals("福州 33℃~26℃", text(home, R.id.regionTemTV));

		tap(home.findViewById(R.id.weatherIconlay));
		IntentForResult asked = shadowOf(home).getNextStartedActivityForResult();
		WeatherSetActivity set = (WeatherSetActivity) start(asked.intent);
		ListView list = set.findViewById(R.id.provincesLV);
		// Position 0 is a header row, and clicking it must leave the choice open.
		click(list, 0); // the header row: no choice
		pick(list, "广东");
		pick(list, "广州");
		assertTrue(set.isFinishing());
		// returnResult hands the picker's result to HomeActivity, which then fetches the new city.
		returnResult(home, asked, set);
		waitFor(1500);
		assertEquals("广州 34℃~27℃", text(home, R.id.regionTemTV));
		assertEquals("雷阵雨", text(home, R.id.weatherIndexTV));
		assertEquals("30°", text(home, R.id.temTV));
	}

	@Test
	public void cityUnknownToSiteKeepsCachedWeather() throws Exception {
		startSite(new WeatherSiteStandIn(Collections.<String, String[]>emptyMap()));
		// Cached values that the panel must keep showing when the site has nothing for the city.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("weatherIndex", "晴").putString("regionTem", "福州 20℃~10℃").commit();
		HomeActivityGroup group = enterShell("anna");
		HomeActivity home = (HomeActivity) group.getLocalActivityManager().getCurrentActivity();
		waitFor(1500);
		assertEquals("晴", text(home, R.id.weatherIndexTV));
		assertEquals("福州 20℃~10℃", text(home, R.id.regionTemTV));
	}
}
