/*
 * Shows the words of the course held in WordsListActivity.wordsCourseInfo, one page per word in a
 * ViewFlipper. Type 0 gives study cards moved by Previous and Next buttons or swipes, and type 1
 * gives four-option quiz pages. The progress view's results list carries the position: in study
 * mode its size is the visible word's index plus one, and in quiz mode it grows by one entry per
 * answered page. Each page can play the word's local audio and toggle the word's row in the
 * new-word table, and a wrong quiz answer inserts that row as well. On creation a DownloadTask
 * fetches each audio file not yet on disk behind a progress dialog, and passing or answering the
 * last page shows the result view.
 */
package pocket.xdf.words;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import pocket.xdf.R;
import pocket.xdf.utility.DBHelper;
import pocket.xdf.utility.Utils;
import pocket.xdf.utility.Utils.WordsInfo;

public class WordsDetailActivity extends Activity implements GestureDetector.OnGestureListener {
    /**
     * Set to the newest instance in onCreate and cleared in onDestroy only while bDestroy is true.
     */
    static WordsDetailActivity activity;
    /**
     * Read at creation and on every navigation step: 0 selects the study cards with free
     * navigation, 1 selects the quiz.
     */
    static int type = 0;

    public WordResultView wordResultView;
    public ViewFlipper listView;
    WordProgressView wordProgressView;

    /**
     * Guards the clearing of the static activity reference in onDestroy; when false, that
     * reference is left pointing at this instance.
     */
    public boolean bDestroy = true;
    /**
     * Replaced by playAudio on each playback and released in onDestroy, so at most one clip is
     * held at a time.
     */
    MediaPlayer mPlayer = new MediaPlayer();
    /**
     * Pages in word order, matching the order of the flipper's children.
     */
    ArrayList<View> listViews = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated after the process was killed, the course is gone: back to the screen before.
        if (WordsListActivity.wordsCourseInfo == null) {
            finish();
            return;
        }

        setContentView(R.layout.wordsdetail);

        findViewById(R.id.nav_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ((TextView)findViewById(R.id.nav_title)).setText(WordsListActivity.wordsCourseInfo.title);

        Log.v("WordsDetailActivity", "onCreate");
        activity = this;

        wordResultView = (WordResultView) findViewById(R.id.wordResultView);
        wordProgressView = (WordProgressView) findViewById(R.id.wordProgressView);
        // The same word count is compared with the results size to detect the last page in every
        // navigation path.
        wordProgressView.count = WordsListActivity.wordsCourseInfo.words.size();

        if(type == 0) {
            // Seeds results with one entry for the first page shown, so that size minus one is the
            // index of the visible word in study mode.
            wordProgressView.results.add(true);

            ((Button)findViewById(R.id.buttonLeft)).setText("上一个");
            ((Button)findViewById(R.id.buttonRight)).setText("下一个");
        } else if(type == 1) {
            // The quiz advances only by answering, so the buttons are hidden here and onTouchEvent
            // ignores swipes in this mode.
            findViewById(R.id.buttonLeft).setVisibility(View.GONE);
            findViewById(R.id.buttonRight).setVisibility(View.GONE);
        }

        listView = (ViewFlipper) findViewById(R.id.horizontialListView);

        // One readable connection serves the per-word membership queries in the loop and is closed
        // after it.
        DBHelper dbHelper = new DBHelper(this, DBHelper.WORDSNEWWORD + ".db");
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (int i = 0; i < WordsListActivity.wordsCourseInfo.words.size(); i++) {
            WordsInfo wordsInfo = WordsListActivity.wordsCourseInfo.words.get(i);

            RelativeLayout view = null;

            if (type == 0) {
                view = (RelativeLayout) inflater.inflate(R.layout.wordsdetailitem, null);

                ((TextView) view.findViewById(R.id.english)).setText(wordsInfo.english);
                ((TextView) view.findViewById(R.id.phonetic)).setText(wordsInfo.phonetic);
                ((TextView) view.findViewById(R.id.chinese)).setText(wordsInfo.chinese);
                ((TextView) view.findViewById(R.id.chineseSentence)).setText(wordsInfo.sentenceChinese);
                ((TextView) view.findViewById(R.id.englishSentence)).setText(Html.fromHtml(wordsInfo.sentenceEnglish.replace(wordsInfo.english, "<b>" + wordsInfo.english + "</b>")));
            } else if (type == 1) {
                // Quiz page: the four buttons show option[0] to option[3], and answer is the index
                // of the correct one, compared with 0 to 3 below.
                view = (RelativeLayout) inflater.inflate(R.layout.wordstestitem, null);

                ((TextView) view.findViewById(R.id.english)).setText(wordsInfo.english);

                // Each option gets its own listener recording whether it is the correct one; all
                // four share the page's right and wrong marks.
                OnButtonClick onButtonClick1 = new OnButtonClick();
                onButtonClick1.activity = this;
                onButtonClick1.wordsInfo = wordsInfo;
                onButtonClick1.bRight = wordsInfo.answer == 0;
                onButtonClick1.rightView = view.findViewById(R.id.imageViewRight);
                onButtonClick1.wrongView = view.findViewById(R.id.imageViewError);

                ((TextView) view.findViewById(R.id.button1)).setText(wordsInfo.option[0]);
                ((TextView) view.findViewById(R.id.button1)).setOnClickListener(onButtonClick1);
                // The right mark is aligned with the correct button before any answer, so
                // revealing it after any click points at the correct option.
                if (onButtonClick1.bRight) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) onButtonClick1.rightView.getLayoutParams();
                    params.addRule(RelativeLayout.ALIGN_TOP, R.id.button1);
                }

                OnButtonClick onButtonClick2 = new OnButtonClick();
                onButtonClick2.wordsInfo = wordsInfo;
                onButtonClick2.activity = this;
                onButtonClick2.bRight = wordsInfo.answer == 1;
                onButtonClick2.rightView = view.findViewById(R.id.imageViewRight);
                onButtonClick2.wrongView = view.findViewById(R.id.imageViewError);

                ((TextView) view.findViewById(R.id.button2)).setText(wordsInfo.option[1]);
                ((TextView) view.findViewById(R.id.button2)).setOnClickListener(onButtonClick2);
                if (onButtonClick2.bRight) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) onButtonClick2.rightView.getLayoutParams();
                    params.addRule(RelativeLayout.ALIGN_TOP, R.id.button2);
                }

                OnButtonClick onButtonClick3 = new OnButtonClick();
                onButtonClick3.activity = this;
                onButtonClick3.wordsInfo = wordsInfo;
                onButtonClick3.bRight = wordsInfo.answer == 2;
                onButtonClick3.rightView = view.findViewById(R.id.imageViewRight);
                onButtonClick3.wrongView = view.findViewById(R.id.imageViewError);

                ((TextView) view.findViewById(R.id.button3)).setText(wordsInfo.option[2]);
                ((TextView) view.findViewById(R.id.button3)).setOnClickListener(onButtonClick3);
                if (onButtonClick3.bRight) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) onButtonClick3.rightView.getLayoutParams();
                    params.addRule(RelativeLayout.ALIGN_TOP, R.id.button3);
                }

                OnButtonClick onButtonClick4 = new OnButtonClick();
                onButtonClick4.activity = this;
                onButtonClick4.wordsInfo = wordsInfo;
                onButtonClick4.bRight = wordsInfo.answer == 3;
                onButtonClick4.rightView = view.findViewById(R.id.imageViewRight);
                onButtonClick4.wrongView = view.findViewById(R.id.imageViewError);

                ((TextView) view.findViewById(R.id.button4)).setText(wordsInfo.option[3]);
                ((TextView) view.findViewById(R.id.button4)).setOnClickListener(onButtonClick4);
                if (onButtonClick4.bRight) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) onButtonClick4.rightView.getLayoutParams();
                    params.addRule(RelativeLayout.ALIGN_TOP, R.id.button4);
                }
            }

            // Both modes share the sound and new-word buttons; the WordsInfo rides on each
            // button's tag so one listener shape serves every page.
            Button imageViewSound = (Button) view.findViewById(R.id.imageViewSound);
            imageViewSound.setTag(wordsInfo);
            imageViewSound.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WordsInfo wordsInfo = (WordsInfo) v.getTag();
                    playAudio(wordsInfo);
                }
            });

            Button imageViewWord = (Button) view.findViewById(R.id.imageViewWord);
            imageViewWord.setTag(wordsInfo);
            // A row with this wordsID means the word is already in the new-word list, which picks
            // the pressed icon and the initial tag value.
            Cursor cursor = db.query(DBHelper.WORDSNEWWORD, new String[]{"wordsID"}, "wordsID=?", new String[]{String.valueOf(wordsInfo.wordsID)}, null, null, null);
            if (cursor.moveToNext()) {
                imageViewWord.setTag(R.id.tag_new_word, true);
                imageViewWord.setBackgroundResource(R.drawable.a_iloveword_learn_icon_add_press);
            } else {
                imageViewWord.setTag(R.id.tag_new_word, false);
                imageViewWord.setBackgroundResource(R.drawable.a_iloveword_learn_icon_add);
            }
            cursor.close();
            // Toggles membership using tag_new_word as the current state, keeping icon, tag and
            // table in step; each click opens and closes its own writable connection.
            imageViewWord.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WordsInfo wordsInfo = (WordsInfo) v.getTag();
                    DBHelper dbHelper = new DBHelper(WordsDetailActivity.this, DBHelper.WORDSNEWWORD + ".db");
                    SQLiteDatabase db = dbHelper.getWritableDatabase();
                    if ((boolean) v.getTag(R.id.tag_new_word)) {
                        db.delete(DBHelper.WORDSNEWWORD, "wordsID=?", new String[]{String.valueOf(wordsInfo.wordsID)});

                        v.setTag(R.id.tag_new_word, false);
                        v.setBackgroundResource(R.drawable.a_iloveword_learn_icon_add);
                    } else {
                        // Deleting before the insert keeps at most one row per wordsID, even if a
                        // row was added elsewhere, for example by a wrong quiz answer.
                        db.delete(DBHelper.WORDSNEWWORD, "wordsID=?", new String[]{String.valueOf(wordsInfo.wordsID)});
                        ContentValues values = new ContentValues();
                        values.put("wordsID", wordsInfo.wordsID);
                        values.put("english", wordsInfo.english);
                        values.put("chinese", wordsInfo.chinese);
                        values.put("audio", wordsInfo.audio);
                        values.put("phonetic", wordsInfo.phonetic);
                        values.put("sentenceEnglish", wordsInfo.sentenceEnglish);
                        values.put("sentenceChinese", wordsInfo.sentenceChinese);
                        values.put("option0", wordsInfo.option[0]);
                        values.put("option1", wordsInfo.option[1]);
                        values.put("option2", wordsInfo.option[2]);
                        values.put("option3", wordsInfo.option[3]);
                        values.put("answer", wordsInfo.answer);
                        db.insert(DBHelper.WORDSNEWWORD, null, values);

                        v.setTag(R.id.tag_new_word, true);
                        v.setBackgroundResource(R.drawable.a_iloveword_learn_icon_add_press);
                    }
                    db.close();
                }
            });

            // The index tag maps a page back to its position in the course's words list.
            listViews.add(view);
            listView.addView(view);
            view.setTag(i);
        }
        db.close();

        findViewById(R.id.buttonLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(type == 0) {
                    // Size 1 means the first word is showing, so there is nothing before it.
                    if(wordProgressView.results.size() == 1) {
                        return;
                    }

                    // Dropping the last entry moves the position back by one; e.g. size 3 with
                    // word 2 showing becomes size 2, the flipper shows word 1 and word 1's audio
                    // plays.
                    wordProgressView.results.remove(wordProgressView.results.size()-1);
                    wordProgressView.invalidate();

                    listView.showPrevious();

                    WordsInfo wordsInfo = WordsListActivity.wordsCourseInfo.words.get(wordProgressView.results.size()-1);
                    playAudio(wordsInfo);
                }
            }
        });
        findViewById(R.id.buttonRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(type == 0) {
                    // With 10 words, size 10 means word 9 is showing, so Next opens the result
                    // view instead of flipping past the end.
                    if(wordProgressView.results.size() == WordsListActivity.wordsCourseInfo.words.size()) {
                        wordResultView.Show();
                    } else {
                        wordProgressView.results.add(true);
                        wordProgressView.invalidate();

                        listView.showNext();

                        WordsInfo wordsInfo = WordsListActivity.wordsCourseInfo.words.get(wordProgressView.results.size()-1);
                        playAudio(wordsInfo);
                    }
                }
            }
        });

        // Only audio whose local file does not exist is queued; if every file is present, neither
        // the task nor the dialog is started.
        DownloadTask mTask = new DownloadTask();
        for (int i = 0; i < WordsListActivity.wordsCourseInfo.words.size(); i++) {
            WordsInfo wordsInfo = WordsListActivity.wordsCourseInfo.words.get(i);

            // GetWordLocalPath maps the audio URL to the file path that playAudio and DownloadTask
            // also use.
            File file = new File(Utils.GetWordLocalPath(wordsInfo.audio));
            if(!file.exists()) {
                mTask.wordsInfos.add(wordsInfo);
            }
        }
        if(mTask.wordsInfos.size() > 0) {
            mTask.context = this;
            mTask.mwaitingDialog = ProgressDialog.show(this, "", "下载中...");
            mTask.execute();
        }

        // Created last; onTouchEvent feeds it touches and it calls back this activity's onFling.
        detector = new GestureDetector(this);
    }

    protected void onDestroy() {
        Log.v("wordsdetailactivity", "onDestroy");
        if (bDestroy) {
            activity = null;
        }
        // Releases the current player, which playAudio may have swapped for a new one since the
        // field was initialised.
        mPlayer.release();
        super.onDestroy();
    }

    public boolean onTouchEvent(MotionEvent event) {
        // Only study mode routes touches to the gesture detector; in quiz mode the event is
        // reported as unhandled.
        if(type == 0)
            return this.detector.onTouchEvent(event);
        return false;
    }

    /**
     * Click listener for one quiz option; its fields are filled in onCreate before it is attached
     * to the button.
     */
    class OnButtonClick implements View.OnClickListener {
        public WordsDetailActivity activity;
        public boolean bRight;
        public View rightView;
        public View wrongView;

        WordsInfo wordsInfo;

        @Override
        public void onClick(View v) {
            // The right mark becomes visible on the first answer, so later clicks on the same page
            // are ignored and each page records one result.
            if (rightView.getVisibility() == View.VISIBLE)
                return;

            rightView.setVisibility(View.VISIBLE);
            // A wrong pick also places the wrong mark beside the clicked button and adds the word
            // to the new-word table, deleting any existing row first so it appears once.
            if (!bRight) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) wrongView.getLayoutParams();
                params.addRule(RelativeLayout.ALIGN_TOP, v.getId());
                wrongView.setLayoutParams(params);
                wrongView.setVisibility(View.VISIBLE);

                DBHelper dbHelper = new DBHelper(WordsDetailActivity.this, DBHelper.WORDSNEWWORD + ".db");
                SQLiteDatabase db = dbHelper.getWritableDatabase();

                db.delete(DBHelper.WORDSNEWWORD, "wordsID=?", new String[]{String.valueOf(wordsInfo.wordsID)});
                ContentValues values = new ContentValues();
                values.put("wordsID", wordsInfo.wordsID);
                values.put("english", wordsInfo.english);
                values.put("chinese", wordsInfo.chinese);
                values.put("audio", wordsInfo.audio);
                values.put("phonetic", wordsInfo.phonetic);
                values.put("sentenceEnglish", wordsInfo.sentenceEnglish);
                values.put("sentenceChinese", wordsInfo.sentenceChinese);
                values.put("option0", wordsInfo.option[0]);
                values.put("option1", wordsInfo.option[1]);
                values.put("option2", wordsInfo.option[2]);
                values.put("option3", wordsInfo.option[3]);
                values.put("answer", wordsInfo.answer);
                db.insert(DBHelper.WORDSNEWWORD, null, values);

                db.close();
            }

            // Quiz results start empty, so after this add the size equals the number of pages
            // answered.
            wordProgressView.results.add(bRight);
            wordProgressView.invalidate();

            // Last page answered: store the right count, decide whether the next course opens,
            // then show the results.
            if(wordProgressView.results.size() == WordsListActivity.wordsCourseInfo.words.size()) {
                WordsListActivity.wordsCourseInfo.nRightCount = wordProgressView.GetRightCount();
                // The integer percentage must exceed 75, the course must not be the last one, and
                // the next course index must be at or beyond the current count; e.g. 8 of 10 gives
                // 80, so course 2 with a count of 3 sets the count to 4, while 3 of 4 gives
                // exactly 75 and changes nothing.
                if(WordsListActivity.wordsCourseInfo.nRightCount*100/WordsListActivity.wordsCourseInfo.words.size() > 75
                        && WordsListActivity.wordsCoursePos < WordCourseListActivity.wordsCategory.coursesCount-1
                        && WordsListActivity.wordsCoursePos+1 >= WordCourseListActivity.wordsCategory.coursesCompleteCount) {
                    WordCourseListActivity.wordsCategory.coursesCompleteCount = WordsListActivity.wordsCoursePos+2;
                }
                wordResultView.Show();
            } else {
                // The 500 ms pause leaves the marks visible before the next page slides in.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.showNext();
                    }
                }, 500);
            }
        }
    }

    /**
     * Built at the end of onCreate.
     */
    private GestureDetector detector;

    @Override
    public boolean onDown(MotionEvent arg0) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        // Needs over 120 pixels of horizontal travel: moving left goes forward and moving right
        // goes back, with the same end checks as the Next and Previous buttons.
        if (e1.getX() - e2.getX() > 120)
        {
            // 从右向左滑
            if(type == 0) {
                if(wordProgressView.results.size() == WordsListActivity.wordsCourseInfo.words.size()) {
                    wordResultView.Show();
                } else {
                    wordProgressView.results.add(true);
                    wordProgressView.invalidate();

                    listView.showNext();

                    WordsInfo wordsInfo = WordsListActivity.wordsCourseInfo.words.get(wordProgressView.results.size()-1);
                    playAudio(wordsInfo);
                }
            }
        }
        else if (e1.getX() - e2.getX() < -120)
        {
            // 从左向右滑
            if(type == 0) {
                // Already at the first word; the fling is still reported as consumed.
                if(wordProgressView.results.size() == 1) {
                    return true;
                }

                wordProgressView.results.remove(wordProgressView.results.size()-1);
                wordProgressView.invalidate();

                listView.showPrevious();

                WordsInfo wordsInfo = WordsListActivity.wordsCourseInfo.words.get(wordProgressView.results.size()-1);
                playAudio(wordsInfo);
            }
        }

        // Every fling is reported as handled, including short ones that moved nothing.
        return true;
    }

    @Override
    public void onLongPress(MotionEvent arg0) {

    }

    @Override
    public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
                            float arg3) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent arg0) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent arg0) {
        return false;
    }

    /**
     * Prepares the word's local file synchronously and starts it; a failure in any step is printed
     * and leaves the word silent.
     */
    private void playAudio(WordsInfo wordsInfo) {
        try {
            // The old player is released and a fresh one built each time, so a new word cuts off
            // the previous clip.
            mPlayer.release();
            mPlayer = new MediaPlayer();
            mPlayer.setDataSource(Utils.GetWordLocalPath(wordsInfo.audio));
            mPlayer.prepare();

            mPlayer.start();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads each queued word's audio on a worker thread, using the audio field as the URL,
     * then dismisses the dialog and shows a toast on the UI thread.
     */
    public class DownloadTask extends AsyncTask<Object, Object, Object> {
        public ArrayList<WordsInfo> wordsInfos = new ArrayList<>();
        public Context context;
        public ProgressDialog mwaitingDialog;

        /**
         * Fetches one URL into its local path; an I/O failure deletes the partial file, so the
         * exists check in onCreate queues it again on the next visit.
         */
        void download(String urlStr) {
            Log.v("download", urlStr);

            URL url = null;
            HttpURLConnection conn = null;
            InputStream is = null;
            RandomAccessFile raf = null;

            try {
                url = new URL(urlStr);
                conn = (HttpURLConnection) url.openConnection();
                // Three-second connect and read timeouts bound how long one stalled file can hold
                // the dialog.
                conn.setConnectTimeout(3000);
                conn.setReadTimeout(3000);
                conn.setRequestMethod("GET");

                // The file is created empty first; the "rwd" mode then writes each chunk's content
                // to storage synchronously, starting at offset 0.
                File localFile = new File(Utils.GetWordLocalPath(urlStr));
                if(!localFile.exists()) {
                    localFile.createNewFile();
                }

                raf = new RandomAccessFile(Utils.GetWordLocalPath(urlStr), "rwd");

                byte[] buffer = new byte[4096];
                int len = -1;
                // Skips the body only when the local size equals Content-Length; a fresh empty
                // file matches only a zero length, and an unknown length of -1 never matches, so
                // the body is read.
                if(localFile.length() != conn.getContentLength()) {
                    is = conn.getInputStream();
                    while ((len = is.read(buffer)) != -1) {
                        raf.write(buffer, 0, len);
                        Log.i("已完成：", len + "");
                    }
                }
            } catch (MalformedURLException e1) {
                e1.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                new File(Utils.GetWordLocalPath(urlStr)).delete();
            } finally {
                // Closes stream, file and connection whether the download finished or failed.
                try {
                    if (is != null) is.close();
                    if (raf != null) raf.close();
                    if (conn != null) conn.disconnect();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected Object doInBackground(Object... params) {
            // Files are fetched one after another; a failed word is caught inside download and
            // does not stop the rest.
            for (int i = 0; i < wordsInfos.size(); i++) {
                WordsInfo wordsInfo = wordsInfos.get(i);
                download(wordsInfo.audio);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // The dialog was shown by onCreate just before execute, and is cleared so it is
            // dismissed only once.
            if (mwaitingDialog != null) {
                mwaitingDialog.dismiss();
                mwaitingDialog = null;
            }

            // The toast reports that downloading is done and appears once after all attempts,
            // whatever their outcome.
            Toast.makeText(context, "下载完毕", Toast.LENGTH_SHORT).show();
        }
    }
}
