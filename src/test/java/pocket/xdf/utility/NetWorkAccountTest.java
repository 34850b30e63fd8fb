package pocket.xdf.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static pocket.xdf.TestServer.login;
import static pocket.xdf.TestServer.run;

import pocket.xdf.TestServer;

@RunWith(RobolectricTestRunner.class)
public class NetWorkAccountTest {

	@Before
	public void start() throws Exception {
		TestServer.start();
		Utils.UserLogout();
	}

	@Test
	public void loginChecksThePasswordOrTokenAndLaterCallsCarryTheSession() throws Exception {
		NetWork.NetWorkGetUserInfo refused = run(new NetWork.NetWorkGetUserInfo());
		assertEquals(999, refused.mCode);
		assertEquals("用户没有登陆", refused.error);

		NetWork.NetWorkLogin wrong = login("student@school.test", "654321");
		assertEquals(201, wrong.mCode);
		assertEquals("密码输入不正确", wrong.error);
		assertNull(Utils.GetUserInfo());

		assertEquals(1, login("student@school.test", "123456").mCode);
		Utils.UserInfo user = Utils.GetUserInfo();
		assertEquals("小明同学", user.m_strNickName);
		assertEquals(1, user.type);
		assertEquals("138****8000", user.MobileHide);
		assertNotNull(user.categories.get(0).wordsCategory);
		NetWork.NetWorkGetUserInfo info = run(new NetWork.NetWorkGetUserInfo());
		assertEquals(1, info.mCode);
		assertEquals("王小明", info.Name);
		assertEquals("北京市北京市海淀区", info.ProvinceName + info.CityName + info.AreaName);

		// The automatic login of the next start: user id and refresh token given to execute.
		Utils.UserLogout();
		NetWork.NetWorkLogin auto = new NetWork.NetWorkLogin();
		auto.type = 1;
		assertEquals(1, run(auto, user.m_uID, user.refreshToken).mCode);
		assertEquals("student@school.test", Utils.GetUserInfo().Email);
		NetWork.NetWorkLogin stale = new NetWork.NetWorkLogin();
		stale.type = 1;
		assertEquals(201, run(stale, user.m_uID, "old-token").mCode);
	}

	@Test
	public void newsChainBuildsTheFilterAtStepZeroThenPagesToTheEnd() throws Exception {
		final List<Integer> steps = new ArrayList<Integer>();
		final NetWork.NetWorkGetNewsCategoryList categories = new NetWork.NetWorkGetNewsCategoryList();
		final NetWork.NetWorkGetNewsList news = new NetWork.NetWorkGetNewsList();
		news.count = 4;
		NetWork.NetWorkChain chain = new NetWork.NetWorkChain();
		chain.tasks.add(categories);
		chain.tasks.add(news);
		chain.setOnSepFinishedListener(step -> {
			steps.add(step);
			// As NewsListActivity does: the news task's filter comes from the category task's result.
			if (step == 0)
				news.typeids = ((Utils.NewsCategoryInfo) categories.datas.get(1)).ids;
		});
		run(chain);
		assertEquals(Arrays.asList(0, 1), steps);
		assertEquals("2,3", news.typeids);
		assertEquals(4, news.datas.size());
		String last = "9999";
		for (Object o : news.datas) {
			Utils.NewsInfo n = (Utils.NewsInfo) o;
			assertTrue(n.catalog_id.equals("2") || n.catalog_id.equals("3"));
			assertTrue(n.createDate.compareTo(last) <= 0);
			last = n.createDate;
		}

		NetWork.NetWorkGetNewsList next = new NetWork.NetWorkGetNewsList();
		next.count = 4;
		next.typeids = news.typeids;
		next.pageid = news.datas.size() / next.count + 1;
		assertEquals(2, run(next).datas.size());
		next = new NetWork.NetWorkGetNewsList();
		next.count = 4;
		next.typeids = news.typeids;
		next.pageid = 3;
		assertEquals(0, run(next).datas.size());
	}
}
