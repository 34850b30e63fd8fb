package pocket.xdf.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pocket.xdf.TestServer;
import pocket.xdf.utility.NetWork.CourseFilterType;

@RunWith(RobolectricTestRunner.class)
public class NetWorkCourseTest {

	@Before
	public void setUp() throws Exception {
		TestServer.start();
		Utils.cityID = "1";
	}

	static NetWork.NetWorkGetCourseByType courses(int page, String property) {
		NetWork.NetWorkGetCourseByType task = new NetWork.NetWorkGetCourseByType();
		task.type = CourseFilterType.CFT_CATEGORY;
		task.content = "cz-sx";
		task.sortOrder = 1;
		task.pageSize = 2;
		task.pageIndex = page;
		Utils.ClassCategory chosen = new Utils.ClassCategory();
		chosen.categoryCode = property;
		task.classCategorys.add(chosen);
		task.run();
		assertEquals(1, task.mCode);
		return task;
	}

	static ArrayList<String> codes(NetWork.NetWorkGetClassByCourse task) {
		task.sameClassInfo = new Utils.SameClassInfo();
		task.sameClassInfo.classId = "C101";
		task.run();
		assertEquals(1, task.mCode);
		ArrayList<String> codes = new ArrayList<String>();
		for (Object info : task.datas)
			codes.add(((Utils.EnrollClassInfo) info).classCode);
		return codes;
	}

	@Test
	public void categoryCoursesComePagedByPriceUntilAnEmptyPageWithTheirPropertyFacets() {
		ArrayList<Double> prices = new ArrayList<Double>();
		NetWork.NetWorkGetCourseByType task = courses(1, "");
		ArrayList<Utils.ClassCategory> facets = task.filers;
		for (int page = 2; task.datas.size() > 0; page++) {
			assertTrue(task.datas.size() <= 2);
			for (Object info : task.datas)
				prices.add(((Utils.SameClassInfo) info).minPrice);
			task = courses(page, "");
		}
		assertEquals(Arrays.asList(800.0, 900.0, 980.0, 2800.0, 6800.0), prices);
		assertEquals("年级", facets.get(0).name);
		assertEquals(3, facets.get(0).children.size());
		assertEquals("g7", facets.get(0).children.get(0).categoryCode);
	}

	@Test
	public void chosenPropertyAndClassFiltersNarrowTheLists() {
		NetWork.NetWorkGetCourseByType task = courses(1, "g7");
		assertEquals(2, task.datas.size());
		for (Object info : task.datas)
			assertTrue(((Utils.SameClassInfo) info).name.startsWith("初一"));

		NetWork.NetWorkGetCourseFilterByType areas = new NetWork.NetWorkGetCourseFilterByType();
		areas.type = CourseFilterType.CFT_COURSE_AREA;
		areas.content = "C101";
		areas.run();
		assertEquals(3, areas.datas.size());
		Utils.SchollFilters chaoyang = (Utils.SchollFilters) areas.datas.get(1);
		assertEquals("朝阳区", chaoyang.name);

		assertEquals(5, codes(new NetWork.NetWorkGetClassByCourse()).size());
		NetWork.NetWorkGetClassByCourse filtered = new NetWork.NetWorkGetClassByCourse();
		filtered.aCode = chaoyang.code;
		filtered.bdate = "2027-3-1";
		assertEquals(Arrays.asList("BJ1013", "BJ1015"), codes(filtered));
		filtered = new NetWork.NetWorkGetClassByCourse();
		filtered.pMin = 2000;
		filtered.edate = "2027-6-30";
		assertEquals(Arrays.asList("BJ1012", "BJ1013"), codes(filtered));
	}
}
