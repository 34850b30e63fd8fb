/*
 * Exercises the community screens end to end: the feed with its paging and side menu, the row
 * buttons, a post's detail with its comments, and the publish screen for posts and comments. The
 * helpers prepare and drive state: post() publishes and comments through synchronous NetWork
 * requests, open() builds the feed and waits for its first page, scrollToEnd() fakes a finished
 * scroll through the list's own listener, and click() waits for the toast that answers a tap. Each
 * test starts logged out with no toasts, and logs in through AccountTest.newUser when the steps
 * need a user. The feed's row maps are shared with the detail screen, which is why counts changed
 * in one show in the other.
 */
package pocket.xdf.sns;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pocket.xdf.TestServer.idleUntil;
import static pocket.xdf.TestServer.run;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import pocket.xdf.AccountTest;
import pocket.xdf.R;
import pocket.xdf.TestServer;
import pocket.xdf.utility.NetWork;
import pocket.xdf.utility.Utils;

/** The community: feeds, votes, favourites, shares, a post's comments and publishing. */
@RunWith(RobolectricTestRunner.class)
public class SnsTest {
	/**
	 * Queue of activity starts, read in order by the tests.
	 */
	ShadowApplication shadowApp = shadowOf(RuntimeEnvironment.getApplication());

	@Before
	public void setUp() throws Exception {
		TestServer.start();
		// Logged out, voting, favourites and publishing must ask for a login first, as the tests
		// check.
		Utils.UserLogout();
		// Older toasts would satisfy the toast waits in click().
		ShadowToast.reset();
	}

	/** A post of the logged-in user, with the given number of comments. */
	static NetWork.NetWorkPublishWeibo post(String content, int comments) throws Exception {
		NetWork.NetWorkPublishWeibo post = new NetWork.NetWorkPublishWeibo();
		post.content = content;
		// A code of 1 is the success answer these requests are checked for.
		assertEquals(1, run(post).mCode);
		// The post's id is read back from the newest feed entry, so this relies on the
		// just-published post coming first.
		long id = ((Utils.WeiboInfo) run(new NetWork.NetWorkGetRecentWeibo()).datas.get(0)).weiboID;
		// Comments are numbered from 1, so the newest is "评论" plus the count; with 6 comments the
		// detail lists "评论6" first and "评论1" last.
		for (int i = 1; i <= comments; i++) {
			NetWork.NetWorkCommentWeibo comment = new NetWork.NetWorkCommentWeibo();
			comment.weiboID = id;
			comment.content = "评论" + i;
			assertEquals(1, run(comment).mCode);
		}
		return post;
	}

	/** The community screen as the personal centre's button opens it, with its first page. */
	static SNSMainActivity open() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SNSMainActivity.class);
		SNSMainActivity main = Robolectric.buildActivity(SNSMainActivity.class, intent).setup().get();
		// The first page holds four posts with the test data; the wait also covers the list view
		// being added.
		idleUntil(() -> main.m_arrayData.size() == 4 && main.findViewById(R.id.snslist) != null);
		return main;
	}

	/** The user scrolls the list down to its last row and lets go. */
	static void scrollToEnd(ListView list) {
		// The feed's listener is read from the list's private field, so paging runs without a real
		// layout or fling.
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
		int rows = list.getAdapter().getCount();
		// First visible row 0 with all rows visible out of that same total puts the last row on
		// screen; with 8 rows this is onScroll(list, 0, 8, 8).
		scroll.onScroll(list, 0, rows, rows);
		// Going idle after reaching the end is what loads the next page.
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	static View row(ListView list, int position) {
		// Passing no convertView builds a fresh row from the current data each time, with the
		// adapter's click handlers attached.
		return list.getAdapter().getView(position, null, list);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Clicks and waits for the toast that answers. */
	static void click(View button, String toast) throws Exception {
		// Resetting first keeps an earlier toast with the same text from ending the wait at once.
		ShadowToast.reset();
		button.performClick();
		idleUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void theFeedsPageAndARowVotesFavouritesSharesAndComments() throws Exception {
		SNSMainActivity main = open();
		ListView list = (ListView) main.findViewById(R.id.snslist);
		// Logged out, a vote asks to log in first.
		row(list, 0).findViewById(R.id.btnup).performClick();
		assertEquals("要先登录哦", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// Favourites too; the login closed without logging in leaves the feed as it was.
		main.findViewById(R.id.btnside).performClick();
		((View) main.findViewById(R.id.btnhot).getParent()).findViewById(R.id.btncolect).performClick();
		// The prompt's negative button leads on to the login dialog, which is then dismissed
		// without logging in.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Runs the dialog's pending main-thread work before the next dialog is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowDialog.getLatestDialog().dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("段子工厂", ((TextView) main.findViewById(R.id.nav_title)).getText().toString());
		// Still four rows: the favourites feed was not loaded without a user.
		assertEquals(4, main.m_arrayData.size());

		AccountTest.newUser();
		String content = post("我的第一个段子", 0).content;
		// The refresh button reloads from the newest post.
		main.findViewById(R.id.fresh).performClick();
		idleUntil(() -> content.equals(main.m_arrayData.get(0).get("title")));
		assertEquals("段子工厂", ((TextView) main.findViewById(R.id.nav_title)).getText().toString());
		assertEquals(Utils.GetUserInfo().m_strNickName, text(row(list, 0), R.id.name));
		scrollToEnd(list);
		// A second page of four is appended, giving eight.
		idleUntil(() -> main.m_arrayData.size() == 8);
		// Ids drop across the page boundary, so the appended page holds older posts.
		assertTrue((Long) main.m_arrayData.get(4).get("weiboid") < (Long) main.m_arrayData.get(3).get("weiboid"));

		// The first vote counts; the second on the same post is refused by the server's answer.
		click(row(list, 0).findViewById(R.id.btnup), "顶成功~");
		assertEquals("1", text(row(list, 0), R.id.textup));
		click(row(list, 0).findViewById(R.id.btnup), "已投过票，就不能在投了！");
		click(row(list, 0).findViewById(R.id.btncolect), "收藏成功~");
		assertEquals("1", text(row(list, 0), R.id.textcolect));
		click(row(list, 0).findViewById(R.id.btncolect), "已收藏过!~");
		// The share stand-in opens its panel and shares nothing.
		click(row(list, 0).findViewById(R.id.btnshare), "分享中...");

		row(list, 0).findViewById(R.id.btncomment).performClick();
		Intent comment = shadowApp.getNextStartedActivity();
		assertEquals(SNSPublishActivity.class.getName(), comment.getComponent().getClassName());
		assertEquals("DISCUS", comment.getStringExtra("type"));
		// The map holds a boxed Long, compared to the autoboxed long extra.
		assertEquals(main.m_arrayData.get(0).get("weiboid"), comment.getLongExtra("weiboid", 0));

		// Hot: one page of up to forty, the most voted and commented first.
		main.findViewById(R.id.btnside).performClick();
		View menu = (View) main.findViewById(R.id.btnhot).getParent();
		menu.findViewById(R.id.btnhot).performClick();
		// Hot is a single page, so mEnd is set; requiring more than eight rows keeps the old feed
		// from ending the wait.
		idleUntil(() -> main.mEnd && main.m_arrayData.size() > 8);
		assertEquals("热门排行", ((TextView) main.findViewById(R.id.nav_title)).getText().toString());
		// Votes plus comments never rise down the list.
		for (int i = 1; i < main.m_arrayData.size(); i++)
			assertTrue(score(main, i - 1) >= score(main, i));

		menu.findViewById(R.id.btncolect).performClick();
		idleUntil(() -> main.mEnd);
		assertEquals("我的收藏", ((TextView) main.findViewById(R.id.nav_title)).getText().toString());
		// Only the one post favourited above.
		assertEquals(1, main.m_arrayData.size());
		assertEquals(content, text(row(list, 0), R.id.title));
	}

	/**
	 * Hot order key: the sum of the "upc" and "cmtc" entries of a row.
	 */
	static long score(SNSMainActivity main, int row) {
		return (Long) main.m_arrayData.get(row).get("upc") + (Long) main.m_arrayData.get(row).get("cmtc");
	}

	@Test
	public void theDetailPagesItsCommentsTakesANewOneAndItsCountsShowInTheList() throws Exception {
		// Posting needs a logged-in user.
		AccountTest.newUser();
		String content = post("老师说明天不考试", 6).content;
		SNSMainActivity main = open();
		ListView list = (ListView) main.findViewById(R.id.snslist);
		list.performItemClick(row(list, 0), 0, 0);
		// The tapped row's map goes to the detail through a static field as the same object, which
		// is why the detail's counts show in the list later.
		assertSame(main.m_arrayData.get(0), SNSDetailActivity.weiboinfo);
		SNSDetailActivity detail = Robolectric.buildActivity(SNSDetailActivity.class, shadowApp.getNextStartedActivity()).setup().get();
		// The first comment page holds five; the header takes position 0, so comments sit at 1 to
		// 5.
		idleUntil(() -> detail.mwaitingDialog == null && detail.datas.size() == 5);
		ListView comments = (ListView) detail.findViewById(R.id.detailist);
		View header = row(comments, 0);
		assertEquals(content, text(header, R.id.title));
		assertEquals("6", text(header, R.id.textcomment));
		// Newest first: position 1 is "评论6".
		assertEquals("评论6", text(row(comments, 1), R.id.coment));
		scrollToEnd(comments);
		idleUntil(() -> detail.datas.size() == 6);
		// The second page adds the last comment, so position 6 holds the oldest, "评论1".
		assertEquals("评论1", text(row(comments, 6), R.id.coment));

		// A comment: the publish screen answers 1 and the detail reloads from the newest.
		header.findViewById(R.id.btncomment).performClick();
		// The comment screen is started for a result so the detail can reload after it.
		Intent intent = shadowOf(detail).getNextStartedActivityForResult().intent;
		assertEquals("DISCUS", intent.getStringExtra("type"));
		SNSPublishActivity publish = Robolectric.buildActivity(SNSPublishActivity.class, intent).setup().get();
		assertEquals("发表评论", ((TextView) publish.findViewById(R.id.nav_title)).getText().toString());
		((EditText) publish.findViewById(R.id.snsinput)).setText("笑死我了");
		click(publish.findViewById(R.id.sendBtn), "发表成功");
		assertTrue(publish.isFinishing());
		// The detail reloads on result code 1, handed back below as Android would.
		assertEquals(1, shadowOf(publish).getResultCode());
		shadowOf(detail).receiveResult(intent, shadowOf(publish).getResultCode(), null);
		idleUntil(() -> detail.mwaitingDialog == null && "笑死我了".equals(detail.datas.get(0).get("content")));
		// The header view fetched earlier now shows 7, so position 0 is one view the detail
		// updates in place.
		assertEquals("7", text(header, R.id.textcomment));
		// Reloaded from the newest, the older comments page in again.
		scrollToEnd(comments);
		// Seven comments: a page of five, then two more.
		idleUntil(() -> detail.datas.size() == 7);

		// The detail's counts are the list row's: back in the list they show there.
		click(header.findViewById(R.id.btncolect), "收藏成功~");
		assertEquals("1", text(header, R.id.textcolect));
		detail.findViewById(R.id.btnreturn).performClick();
		assertTrue(detail.isFinishing());
		// The list's row shares the detail's map, so the server reports it already favourited and
		// the counts match.
		click(row(list, 0).findViewById(R.id.btncolect), "已收藏过!~");
		assertEquals("1", text(row(list, 0), R.id.textcolect));
		assertEquals("7", text(row(list, 0), R.id.textcomment));
		// Back after the process was killed, the post is gone with it: the detail closes.
		SNSDetailActivity.weiboinfo = null;
		assertTrue(Robolectric.buildActivity(SNSDetailActivity.class).create(new Bundle()).get().isFinishing());
	}

	@Test
	public void aJokeIsPublishedOnceLoggedInAndNotEmpty() throws Exception {
		SNSMainActivity main = open();
		// Logged out, publishing asks for a login and starts nothing.
		main.findViewById(R.id.btnpublish).performClick();
		assertEquals("要先登录哦", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertNull(shadowApp.getNextStartedActivity());

		AccountTest.newUser();
		main.findViewById(R.id.btnpublish).performClick();
		Intent intent = shadowApp.getNextStartedActivity();
		// No "type" extra means a new post; comments carry "DISCUS".
		assertNull(intent.getStringExtra("type"));
		SNSPublishActivity publish = Robolectric.buildActivity(SNSPublishActivity.class, intent).setup().get();
		// Empty content is refused and the screen stays open.
		click(publish.findViewById(R.id.sendBtn), "请输入内容");
		assertFalse(publish.isFinishing());
		((EditText) publish.findViewById(R.id.snsinput)).setText("下课铃声是世界上最动听的音乐。");
		// A picture from the gallery goes with the post.
		byte[] picture = { 1, 2, 3, 13, 10, 45, 45 };
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// The content resolver returns these bytes for the picked URI, which the test later
		// expects back unchanged.
		shadowOf(publish.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(picture));
		publish.findViewById(R.id.snsImg).performClick();
		// Answers the gallery request the picture button started.
		shadowOf(publish).receiveResult(shadowOf(publish).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(picked));
		click(publish.findViewById(R.id.sendBtn), "发表成功");
		assertTrue(publish.isFinishing());

		main.findViewById(R.id.fresh).performClick();
		// The refreshed feed shows the new post first, under the user's nickname.
		idleUntil(() -> "下课铃声是世界上最动听的音乐。".equals(main.m_arrayData.get(0).get("title")));
		assertEquals(Utils.GetUserInfo().m_strNickName, main.m_arrayData.get(0).get("name"));
		@SuppressWarnings("unchecked")
		ArrayList<Utils.PicInfo> pictures = (ArrayList<Utils.PicInfo>) main.m_arrayData.get(0).get("url");
		// Fetching the picture's big URL returns exactly the bytes that were picked.
		assertArrayEquals(picture, Utils.GetUrlByte(pictures.get(0).big));
	}
}
