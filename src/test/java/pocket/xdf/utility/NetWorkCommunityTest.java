package pocket.xdf.utility;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static pocket.xdf.TestServer.login;
import static pocket.xdf.TestServer.run;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pocket.xdf.TestServer;
import school.server.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class NetWorkCommunityTest {
	SchoolServer server;

	@Before
	public void setUp() throws Exception {
		server = TestServer.start();
		Utils.UserLogout();
	}

	static Utils.WeiboInfo newest() throws InterruptedException {
		NetWork.NetWorkGetRecentWeibo task = run(new NetWork.NetWorkGetRecentWeibo());
		return (Utils.WeiboInfo) task.datas.get(0);
	}

	@Test
	public void recentFeedPagesFromTheNewestUntilAShortPage() throws Exception {
		ArrayList<Long> ids = new ArrayList<Long>();
		NetWork.NetWorkGetRecentWeibo page;
		do {
			page = new NetWork.NetWorkGetRecentWeibo();
			if (ids.size() > 0)
				page.maxID = ids.get(ids.size() - 1);
			page.count = 4;
			assertEquals(1, run(page).mCode);
			for (Object weibo : page.datas) {
				long id = ((Utils.WeiboInfo) weibo).weiboID;
				assertTrue(ids.isEmpty() || id < ids.get(ids.size() - 1));
				ids.add(id);
			}
		} while (page.datas.size() == 4);
		assertTrue(ids.size() > 4);
		assertEquals(server.list("weibos").length(), ids.size());
	}

	@Test
	public void aVoteCountsOnceAndNeedsASession() throws Exception {
		NetWork.NetWorkUpDownWeibo vote = new NetWork.NetWorkUpDownWeibo();
		vote.weiboID = newest().weiboID;
		assertEquals(999, run(vote).mCode);

		assertEquals(1, login("student@school.test", "123456").mCode);
		long before = newest().upCount;
		NetWork.NetWorkUpDownWeibo first = new NetWork.NetWorkUpDownWeibo();
		first.weiboID = vote.weiboID;
		assertEquals(1, run(first).mCode);
		NetWork.NetWorkUpDownWeibo again = new NetWork.NetWorkUpDownWeibo();
		again.weiboID = vote.weiboID;
		assertEquals(2, run(again).mCode);
		assertEquals(before + 1, newest().upCount);
	}

	@Test
	public void aPostWithAPictureAndACommentOnItShowForEveryone() throws Exception {
		assertEquals(1, login("student@school.test", "123456").mCode);
		NetWork.NetWorkPublishWeibo post = new NetWork.NetWorkPublishWeibo();
		post.content = "今天背了二十个单词";
		post.pic = new byte[] { 1, 2, 3, 13, 10, 45, 45 };
		assertEquals(1, run(post).mCode);
		Utils.WeiboInfo weibo = newest();
		assertEquals(post.content, weibo.title);
		assertEquals("小明同学", weibo.userName);
		assertArrayEquals(post.pic, Utils.GetUrlByte(weibo.picArray.get(0).big));

		NetWork.NetWorkCommentWeibo comment = new NetWork.NetWorkCommentWeibo();
		comment.weiboID = weibo.weiboID;
		comment.content = "加油！";
		assertEquals(1, run(comment).mCode);
		NetWork.NetWorkGetWeiboComments comments = new NetWork.NetWorkGetWeiboComments();
		comments.weiboID = weibo.weiboID;
		assertEquals(1, run(comments).mCode);
		assertEquals(1, comments.datas.size());
		assertEquals("加油！", ((Utils.CommentInfo) comments.datas.get(0)).content);
		assertEquals(1, newest().commentCount);
	}
}
