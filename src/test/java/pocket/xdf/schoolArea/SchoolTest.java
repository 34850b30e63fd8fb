/*
 * Drives the campus screens under Robolectric against the test server: the city list, a city's
 * district list, the campus list with its map toggle, and a campus row's call and course-search
 * buttons. Before each test the server is started and the current city is set in the static Utils
 * fields, which the cities screen passes on as CITYCODE. Each tap is checked by popping the next
 * started intent from the shadow application and building that screen from it, so screens are
 * followed in the order they were opened. A second test checks that a city with no campuses leaves
 * both map hosts with no camera set.
 */
package pocket.xdf.schoolArea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static pocket.xdf.b2c.CourseTest.rows;
import static pocket.xdf.b2c.CourseTest.start;
import static pocket.xdf.b2c.CourseTest.text;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.SupportMapFragment;

import pocket.xdf.R;
import pocket.xdf.TestServer;
import pocket.xdf.b2c.CourseSearchListActivity;
import pocket.xdf.utility.Utils;

/** C10: the campuses by city and district, their list and map, a call and a campus's courses. */
@RunWith(RobolectricTestRunner.class)
public class SchoolTest {
	/**
	 * Records every activity start in the application; started() and the call check read its queue
	 * in order.
	 */
	ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

	@Before
	public void setUp() throws Exception {
		TestServer.start();
		// Tests that need another city overwrite both fields before starting a screen.
		Utils.cityID = "2";
		Utils.cityName = "上海";
	}

	/**
	 * Takes the oldest start not yet read and checks its target class; if nothing was started the
	 * intent is null and getComponent throws.
	 */
	Intent started(Class<?> screen) {
		Intent intent = app.getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void citiesThenDistrictsLeadToTheCampusListAndMapWithACallAndTheCampusCourses() throws Exception {
		SchoolMainActivity cities = start(SchoolMainActivity.class, new Intent());
		ListView list = (ListView) cities.findViewById(R.id.listViewMapCategory);
		assertEquals(Arrays.asList("北京", "上海", "广州", "武汉"), rows(list, "title"));
		assertEquals("(共4个校区)", rows(list, "des").get(0));
		// The map button opens the current city's nearby campuses, not a district list.
		cities.findViewById(R.id.buttonMap).performClick();
		Intent near = started(SchoolListMapActivity.class);
		assertEquals("2", near.getStringExtra(SchoolMainActivity.CITYCODE));
		SchoolListMapActivity nearby = start(SchoolListMapActivity.class, near);
		assertEquals("身边的校区", text(nearby, R.id.nav_title));
		assertEquals(Arrays.asList("陆家嘴校区", "徐家汇校区"), rows((ListView) nearby.findViewById(R.id.listView), "name"));

		// A city tap starts the same activity again, now listing that city's districts, so a
		// second instance is built from the new intent.
		shadowOf(list).performItemClick(0);
		SchoolMainActivity districts = start(SchoolMainActivity.class, started(SchoolMainActivity.class));
		assertEquals("北京", text(districts, R.id.nav_title));
		// In district mode the map button is hidden.
		assertEquals(View.INVISIBLE, districts.findViewById(R.id.buttonMap).getVisibility());
		list = (ListView) districts.findViewById(R.id.listViewMapCategory);
		assertEquals(Arrays.asList("海淀区", "朝阳区", "西城区"), rows(list, "title"));
		assertEquals("(共2个校区)", rows(list, "des").get(0));

		shadowOf(list).performItemClick(0);
		Intent haidian = started(SchoolListMapActivity.class);
		assertEquals("bj-hd", haidian.getStringExtra(SchoolMainActivity.AREACODE));
		SchoolListMapActivity campuses = start(SchoolListMapActivity.class, haidian);
		assertEquals("海淀区", text(campuses, R.id.nav_title));
		final ListView rows = (ListView) campuses.findViewById(R.id.listView);
		assertEquals(Arrays.asList("中关村校区", "五道口校区"), rows(rows, "name"));
		assertEquals("010-62600001", rows(rows, "intro").get(0));

		// The map: a marker per campus, the camera around them; the label tells the other view.
		MapView mapView = (MapView) campuses.findViewById(R.id.map);
		// The menu button toggles list and map; its label names the view the next tap shows.
		campuses.findViewById(R.id.buttonMenu).performClick();
		assertEquals(View.VISIBLE, mapView.getVisibility());
		assertEquals("列表", text(campuses, R.id.buttonMenu));
		AMap map = mapView.getMap();
		assertEquals(2, map.markers.size());
		// The bounds must span the markers; these two checks hold only while the first campus lies
		// south of the second.
		assertEquals(map.markers.get(0).getPosition().latitude, map.camera.bounds.southwest.latitude, 0);
		assertEquals(map.markers.get(1).getPosition().latitude, map.camera.bounds.northeast.latitude, 0);
		// The popup for the second marker shows that campus's name and its phone after a label.
		View window = map.infoWindowAdapter.getInfoWindow(map.markers.get(1));
		assertEquals("五道口校区", text(window, R.id.title));
		assertEquals("电话：010-62600002", text(window, R.id.phone));
		campuses.findViewById(R.id.buttonMenu).performClick();
		assertEquals(View.INVISIBLE, mapView.getVisibility());
		assertEquals("地图", text(campuses, R.id.buttonMenu));

		// Rows are laid out asynchronously, so the test waits for both children before reaching
		// into getChildAt(0).
		TestServer.idleUntil(() -> rows.getChildCount() == 2);
		// The call button sends ACTION_CALL with a tel: URI built from the row's phone.
		rows.getChildAt(0).findViewById(R.id.bt_onbuy).performClick();
		Intent call = app.getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:010-62600001", call.getDataString());
		// The other button starts the course search with the campus's area code and leaves the
		// campus name in the static keyword.
		rows.getChildAt(0).findViewById(R.id.bt_ongomap).performClick();
		Intent courses = started(CourseSearchListActivity.class);
		assertEquals("bj-hd-1", courses.getStringExtra("areaCode"));
		assertEquals("中关村校区", CourseSearchListActivity.keyword);

		// The campus's courses: those with a class there.
		final CourseSearchListActivity found = start(CourseSearchListActivity.class, courses);
		assertEquals("中关村校区", text(found, R.id.nav_title));
		// The result list view exists only once the search answer has arrived.
		TestServer.idleUntil(() -> found.findViewById(R.id.listView) != null);
		assertEquals(Arrays.asList("雅思6.5分班", "初三几何压轴题课", "初三数学中考冲刺班", "初二几何专项课", "初中英语语法精讲班", "初一数学同步精品班",
				"初二数学同步大班", "高考英语冲刺班"),
				rows((ListView) found.findViewById(R.id.listView), "name"));
	}

	@Test
	public void aCityWithoutCampusesLeavesTheMapsWhereTheyAre() throws Exception {
		// This city has no campuses on the test server, so the nearby list stays empty.
		Utils.cityID = "5";
		Utils.cityName = "深圳";
		start(SchoolMainActivity.class, new Intent()).findViewById(R.id.buttonMap).performClick();
		Intent near = started(SchoolListMapActivity.class);
		SchoolListMapActivity nearby = start(SchoolListMapActivity.class, near);
		assertEquals(0, rows((ListView) nearby.findViewById(R.id.listView), "name").size());
		// With no markers the camera is never moved and stays null.
		assertNull(((MapView) nearby.findViewById(R.id.map)).getMap().camera);
		// The same intent opens the standalone map screen, whose map sits in a SupportMapFragment.
		SchoolGaoDeMapActivity map = start(SchoolGaoDeMapActivity.class, near);
		assertNull(((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMap().camera);
	}
}
