/*
 * Exercises the word-learning screens against the test server: a category's course grid with locks
 * and stars, a course's word list with selection, study cards, the four-choice test, and the
 * new-words list and its review. The helpers chain the screens as a user moves through them. tile
 * loads a category through the network task and opens the grid, course taps a grid cell, cards
 * opens study or test mode and waits for the audio download, and answer taps a test option once
 * its card is shown. Results are read back from the server's wordProgress list and from the
 * new-words SQLite table.
 */
package pocket.xdf.words;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pocket.xdf.spoken.SpokenTest.next;
import static pocket.xdf.spoken.SpokenTest.text;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;

import cn.jpush.android.api.JPushInterface;
import pocket.xdf.R;
import pocket.xdf.TestServer;
import pocket.xdf.utility.DBHelper;
import pocket.xdf.utility.NetWork;
import pocket.xdf.utility.Utils;

/** Words: a category's courses, a course's words, study cards and tests, the new words. */
@RunWith(RobolectricTestRunner.class)
public class WordsTest {
	/**
	 * The application context, used to open the new-words database and to read the device id.
	 */
	Context app = RuntimeEnvironment.getApplication();
	/**
	 * Its shadow lets tests check which activity, if any, a tap started.
	 */
	ShadowApplication shadowApp = shadowOf(RuntimeEnvironment.getApplication());

	@Before
	public void setUp() throws Exception {
		TestServer.start();
		Utils.UserLogout();
		// The home screen makes the app's folders on start-up.
		Utils.CreatAllFolder();
	}

	/** The course grid of a home word tile (an identity category of type "1"), as the tile opens it. */
	ActivityController<WordCourseListActivity> tile(int id) throws Exception {
		// One category with only its id set is sent; the category the server fills in comes back
		// as the first item of the task's datas.
		NetWork.NetWorkGetAllIdentityCategory task = new NetWork.NetWorkGetAllIdentityCategory();
		task.categories = new ArrayList<Utils.IdentityCategory>();
		task.categories.add(new Utils.IdentityCategory());
		task.categories.get(0).id = id;
		// The category goes into the static WordCourseListActivity.wordsCategory before the grid
		// is built; the tests later read and change that same static.
		WordCourseListActivity.wordsCategory = ((Utils.IdentityCategory) ((NetWork.NewWorkTask) TestServer.run(task)).datas.get(0)).wordsCategory;
		ActivityController<WordCourseListActivity> c = Robolectric.buildActivity(WordCourseListActivity.class,
				new Intent(app, WordCourseListActivity.class)).setup();
		// The grid's waiting dialog going away marks the end of loading; the controller is
		// returned so that a test can destroy the grid and reopen it.
		TestServer.idleUntil(() -> c.get().mWaitingDialog == null);
		return c;
	}

	/** Taps a course of the grid and opens its word list. */
	WordsListActivity course(WordCourseListActivity grid, int position) {
		// The position doubles as the row id; tapping a locked course starts nothing, which the
		// first test checks through the shadow application.
		grid.gridView.performItemClick(null, position, position);
		return next(WordsListActivity.class).get();
	}

	/** Opens the study cards (or the test) of the list and waits for the words' audio. */
	WordsDetailActivity cards(WordsListActivity list, int button) throws Exception {
		list.findViewById(button).performClick();
		WordsDetailActivity detail = next(WordsDetailActivity.class).get();
		// Files are checked only after the "下载完毕" toast, which marks the end of the words' audio
		// download.
		TestServer.idleUntil(() -> "下载完毕".equals(ShadowToast.getTextOfLatestToast()));
		return detail;
	}

	List<String> newWords() {
		// The database file and its table share the name WORDSNEWWORD; ordering by _id gives the
		// words in the order they were marked, so the last test expects apple before coffee.
		SQLiteDatabase db = new DBHelper(app, DBHelper.WORDSNEWWORD + ".db").getReadableDatabase();
		Cursor c = db.query(DBHelper.WORDSNEWWORD, new String[] { "english" }, null, null, null, null, "_id asc");
		List<String> words = new ArrayList<String>();
		while (c.moveToNext())
			words.add(c.getString(0));
		db.close();
		return words;
	}

	@Test
	public void aWordTileShowsItsCoursesOpensOnlyTheUnlockedOnesAndKeepsTheProgress() throws Exception {
		ActivityController<WordCourseListActivity> c = tile(1);
		WordCourseListActivity grid = c.get();
		// Category 1 has three courses; only the first is open and shows a zero-star icon, while
		// the locked second shows the plain icon.
		assertEquals("四级核心词汇", text(grid, R.id.nav_title));
		assertEquals(3, grid.mDatas.size());
		assertEquals("第1课", grid.mDatas.get(0).get("title"));
		assertEquals(R.drawable.a_iloveword_words_icon2_star0, grid.mDatas.get(0).get("image"));
		assertEquals(R.drawable.a_iloveword_words_icon2, grid.mDatas.get(1).get("image"));

		grid.gridView.performItemClick(null, 1, 1);
		// Tapping the locked course starts no activity.
		assertNull(shadowApp.getNextStartedActivity());
		WordsListActivity list = course(grid, 0);
		assertEquals("第1课", text(list, R.id.nav_title));

		// Passing a course unlocks the next; leaving keeps that here and on the server.
		WordCourseListActivity.wordsCategory.courses.get(0).nRightCount = 4;
		WordCourseListActivity.wordsCategory.coursesCompleteCount = 2;
		c.pause().stop().destroy();
		// The JPush device id is the uuid the server files progress under, so the wait reads that
		// device's entry until it reaches 2.
		String uuid = JPushInterface.getUdid(app);
		TestServer.idleUntil(() -> progress(uuid) == 2);

		c = tile(1);
		grid = c.get();
		// After reloading, the category again has three courses, with four words in the third.
		assertEquals(3, WordCourseListActivity.wordsCategory.courses.size());
		assertEquals(4, WordCourseListActivity.wordsCategory.courses.get(2).words.size());
		// With 4 of 4 right the first course shows five stars, and the second, unlocked by a count
		// of 2, shows zero stars and opens.
		assertEquals(R.drawable.a_iloveword_words_icon2_star5, grid.mDatas.get(0).get("image"));
		assertEquals(R.drawable.a_iloveword_words_icon2_star0, grid.mDatas.get(1).get("image"));
		assertEquals("第2课", text(course(grid, 1), R.id.nav_title));
	}

	/** The progress that the server keeps for the device in category 1 (0 without any). */
	static int progress(String uuid) {
		try {
			// The list comes from the server object that TestServer.start returns.
			JSONArray saved = TestServer.start().list("wordProgress");
			for (int i = 0; i < saved.length(); i++) {
				JSONObject pos = saved.getJSONObject(i);
				// optString turns a numeric category_id into "1" as well, so the match holds
				// whether the server stores a number or a string.
				if (uuid.equals(pos.optString("uuid")) && "1".equals(pos.optString("category_id")))
					return pos.getInt("coursesCompleteCount");
			}
		} catch (Exception e) {
		}
		// Returning 0 on no match or on an error keeps the caller's idleUntil polling instead of
		// failing.
		return 0;
	}

	@Test
	public void theListCountsTheChosenWordsAndTheStudyCardsRunToTheEnd() throws Exception {
		WordsListActivity list = course(tile(1).get(), 0);
		// The counter reads selected over total, and all four words start selected.
		assertEquals("已选4个/共4个", list.textView.getText().toString());
		ListView rows = list.listView;
		rows.performItemClick(null, 1, 1);
		assertEquals("已选3个/共4个", list.textView.getText().toString());
		// A row view freshly built by the adapter shows the tapped row's box unchecked after the
		// count drops to 3.
		assertFalse(((android.widget.Checkable) rows.getAdapter().getView(1, null, rows).findViewById(R.id.checkBox)).isChecked());
		// The header checkbox toggles the whole selection, here from three words to none.
		list.checkBox.performClick();
		assertEquals("已选0个/共4个", list.textView.getText().toString());

		// An audio file that gets no answer leaves nothing behind, so a later visit fetches it again.
		Utils.WordsInfo first = WordsListActivity.wordsCourseInfo.words.get(0);
		String audio = first.audio;
		// The regex swaps the first ":port/" for ":1/", so "…:8080/a.mp3" becomes "…:1/a.mp3"; the
		// original URL is kept to look the local file up.
		first.audio = audio.replaceFirst(":\\d+/", ":1/");
		WordsDetailActivity detail = cards(list, R.id.buttonStudy);
		assertFalse(new File(Utils.GetWordLocalPath(audio)).exists());
		assertEquals(765, new File(Utils.GetWordLocalPath(WordsListActivity.wordsCourseInfo.words.get(1).audio)).length());

		View card = detail.listView.getCurrentView();
		assertEquals("abandon", text(card, R.id.english));
		assertEquals("He would never abandon his friends.", text(card, R.id.englishSentence));
		// Three Right taps move from card 0 (abandon) to card 3 (academic); Left goes back to card
		// 2 (absorb); two more Right taps pass the last card and bring up the result view.
		for (int i = 1; i < 4; i++)
			detail.findViewById(R.id.buttonRight).performClick();
		assertEquals("academic", text(detail.listView.getCurrentView(), R.id.english));
		detail.findViewById(R.id.buttonLeft).performClick();
		assertEquals("absorb", text(detail.listView.getCurrentView(), R.id.english));
		detail.findViewById(R.id.buttonRight).performClick();
		detail.findViewById(R.id.buttonRight).performClick();
		assertEquals(View.VISIBLE, detail.wordResultView.getVisibility());
		assertEquals("恭喜你，\n第1课学习完毕！", detail.wordResultView.bigTextView.getText().toString());
	}

	/** Answers the shown test card with the option at index. */
	static void answer(WordsDetailActivity detail, int card, int option) throws Exception {
		// The helper waits until the card to answer is the flipper's displayed child; option must
		// be 0 to 3 to index the buttons.
		TestServer.idleUntil(() -> detail.listView.getDisplayedChild() == card);
		int[] buttons = { R.id.button1, R.id.button2, R.id.button3, R.id.button4 };
		detail.listView.getCurrentView().findViewById(buttons[option]).performClick();
	}

	@Test
	public void aTestMarksTheAnswersKeepsTheMissedWordsAndAPassAboveThreeQuartersOpensTheNextCourse() throws Exception {
		WordCourseListActivity grid = tile(1).get();
		WordsListActivity list = course(grid, 0);
		WordsDetailActivity test = cards(list, R.id.buttonTest);
		// The test has no way back, since Left is gone.
		assertEquals(View.GONE, test.findViewById(R.id.buttonLeft).getVisibility());

		// One wrong of four is 75%: not enough.
		List<Utils.WordsInfo> words = WordsListActivity.wordsCourseInfo.words;
		// (answer + 1) % 4 is always a wrong option (answer 3 gives 0), and the card then marks
		// both the right option and the error.
		answer(test, 0, (words.get(0).answer + 1) % 4);
		View card = test.listView.getCurrentView();
		assertEquals(View.VISIBLE, card.findViewById(R.id.imageViewRight).getVisibility());
		assertEquals(View.VISIBLE, card.findViewById(R.id.imageViewError).getVisibility());
		// A missed word is stored as a new word, and tapping its word mark again adds no second
		// row.
		assertEquals(Arrays.asList("abandon"), newWords());
		card.findViewById(R.id.imageViewWord).performClick();
		assertEquals(Arrays.asList("abandon"), newWords());
		for (int i = 1; i < 4; i++)
			answer(test, i, words.get(i).answer);
		// Three right of four is 75%, which is not above three quarters, so the result says
		// "Sorry!" and the completion count stays 1.
		assertEquals("Sorry!", test.wordResultView.bigTextView.getText().toString());
		assertEquals(1, WordCourseListActivity.wordsCategory.coursesCompleteCount);

		// button2 on the failed result starts a fresh test of the same course; words still holds
		// the right answers.
		test.wordResultView.button2.performClick();
		TestServer.idleUntil(() -> shadowApp.peekNextStartedActivity() != null);
		test = next(WordsDetailActivity.class).get();
		for (int i = 0; i < 4; i++)
			answer(test, i, words.get(i).answer);
		assertEquals("恭喜你，你已过关!", test.wordResultView.bigTextView.getText().toString());
		// Four of four passes, raising the count to 2 and storing 4 right answers for the course.
		assertEquals(2, WordCourseListActivity.wordsCategory.coursesCompleteCount);
		assertEquals(4, WordsListActivity.wordsCourseInfo.nRightCount);

		test.wordResultView.button2.performClick();
		// button2 on the pass closes the word list and, once the looper runs, opens the list of
		// the next course.
		assertTrue(list.isFinishing());
		TestServer.idleUntil(() -> shadowApp.peekNextStartedActivity() != null);
		assertEquals("第2课", text(next(WordsListActivity.class).get(), R.id.nav_title));
	}

	@Test
	public void theNewWordsListTheMarkedOnesAndAReviewDropsTheRememberedOnes() throws Exception {
		// The study cards of category 3's first course have apple at card 0 and coffee at card 2,
		// and both are marked here.
		WordCourseListActivity grid = tile(3).get();
		WordsDetailActivity study = cards(course(grid, 0), R.id.buttonStudy);
		study.listView.getChildAt(0).findViewById(R.id.imageViewWord).performClick();
		study.listView.getChildAt(2).findViewById(R.id.imageViewWord).performClick();
		assertEquals(Arrays.asList("apple", "coffee"), newWords());

		// nav_right on the grid opens the new-words list.
		grid.findViewById(R.id.nav_right).performClick();
		ActivityController<WordsNewListActivity> c = next(WordsNewListActivity.class);
		WordsNewListActivity words = c.get();
		assertEquals("共2个", words.textView.getText().toString());
		// The list shows the newest word first, coffee before apple, while the table keeps them in
		// marking order.
		assertEquals("coffee", words.mDatas.get(0).get("english"));
		// Idling the main looper lets the ListView lay out its rows, so the child count matches
		// the words shown.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, words.listView.getChildCount());

		words.findViewById(R.id.button).performClick();
		WordsNewDetailActivity review = next(WordsNewDetailActivity.class).get();
		// The review follows the list's order, so coffee comes first.
		assertEquals("coffee", text(review.listView.getCurrentView(), R.id.english));
		review.findViewById(R.id.buttonLeft).performClick();
		assertEquals("apple", text(review.listView.getCurrentView(), R.id.english));
		review.findViewById(R.id.buttonRight).performClick();
		// After the last card the review closes; coffee is the word dropped, since the table then
		// keeps only apple.
		assertTrue(review.isFinishing());
		// Pausing and resuming the list makes it reload its count from the table.
		c.pause().resume();
		assertEquals("共1个", words.textView.getText().toString());
		assertEquals(Arrays.asList("apple"), newWords());
		// The list shows only the word left.
		words.listView.requestLayout();
		// The ListView keeps its old rows until a new layout pass, hence the requestLayout before
		// idling.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, words.listView.getChildCount());
		assertEquals("apple", text(words.listView.getChildAt(0), R.id.english));

		// The review, recreated after the process was killed, goes back to the list, which loads the words.
		WordsNewListActivity.wordsInfos = null;
		assertTrue(Robolectric.buildActivity(WordsNewDetailActivity.class).setup(new Bundle()).get().isFinishing());
	}
}
