/*
 * Runs a review of the words that WordsNewListActivity loaded into its static wordsInfos, with one
 * flipper page per word in that list's order. Each page shows the word, phonetic, meaning and
 * example sentences, plus a sound button that plays the word's local audio through one
 * MediaPlayer, replaced on every tap. The left and right buttons record "remembered" or "not
 * remembered" in wordProgressView.results and then advance the flipper; a remembered answer also
 * deletes that word's row from the new-word database. The size of results doubles as the index of
 * the current word, and the screen closes once every word has an answer.
 */
package pocket.xdf.words;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.io.IOException;
import java.util.ArrayList;

import pocket.xdf.R;
import pocket.xdf.utility.DBHelper;
import pocket.xdf.utility.Utils;

public class WordsNewDetailActivity extends Activity {
	public ViewFlipper listView;
	WordProgressView wordProgressView;
	/**
	 * Replaced on each sound tap after the previous player is released, and released again in
	 * onDestroy.
	 */
	MediaPlayer mPlayer = new MediaPlayer();
	ArrayList<View> listViews = new ArrayList<View>();
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated after the process was killed, the list screen has not loaded the words yet:
        // back to it, which loads them.
        if (WordsNewListActivity.wordsInfos == null) {
        	finish();
        	return;
        }
        setContentView(R.layout.wordsdetail);
        this.findViewById(R.id.nav_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				WordsNewDetailActivity.this.finish();
			}
		});
		TextView title = (TextView) this.findViewById(R.id.nav_title);
		title.setText("复习");
        
        wordProgressView = (WordProgressView)findViewById(R.id.wordProgressView);
        // Kept invisible, but its results list still records each answer and is what both buttons
        // count against.
        wordProgressView.setVisibility(View.INVISIBLE);

        ((Button)findViewById(R.id.buttonLeft)).setText("记得");
        ((Button)findViewById(R.id.buttonRight)).setText("不记得");
        
        listView = (ViewFlipper)findViewById(R.id.horizontialListView);
        LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        for (int i=0;i<WordsNewListActivity.wordsInfos.size();i++) {
        	Utils.WordsInfo wordsInfo = WordsNewListActivity.wordsInfos.get(i);
        	RelativeLayout item = null;
        	
        	item = (RelativeLayout)inflater.inflate(R.layout.wordsdetailitem, null);
        	((TextView)item.findViewById(R.id.english)).setText(wordsInfo.english);
        	((TextView)item.findViewById(R.id.phonetic)).setText(wordsInfo.phonetic);
        	((TextView)item.findViewById(R.id.chinese)).setText(wordsInfo.chinese);
        	((TextView)item.findViewById(R.id.chineseSentence)).setText(wordsInfo.sentenceChinese);
        	((TextView)item.findViewById(R.id.englishSentence)).setText(wordsInfo.sentenceEnglish);
        	Button bt = (Button)item.findViewById(R.id.imageViewSound);
        	// The listener reads the word back from this tag, so each page plays its own audio.
        	bt.setTag(wordsInfo);
        	bt.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View arg0) {
    				Utils.WordsInfo wordsInfo = (Utils.WordsInfo)(arg0.getTag());
    				try {
    					// Releasing first stops any sound still playing; if the file is missing or
    					// unreadable, the stack trace is printed and the new player stays
    					// unstarted.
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
    		});
        	bt = (Button)item.findViewById(R.id.imageViewWord);
        	bt.setVisibility(View.INVISIBLE);
            
            listViews.add(item);
            listView.addView(item);
            // Tags each page with its word index in wordsInfos.
            item.setTag(i);
        }
        
		((Button) findViewById(R.id.buttonLeft)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The answer is appended before the lookup, so results.size()-1 is the index of
				// the page just answered; for example, the third answer reads wordsInfos.get(2).
				wordProgressView.results.add(true);
				wordProgressView.invalidate();
				
				/**
		    	 * 删除
		    	 */
		    	Utils.WordsInfo wordsInfo = WordsNewListActivity.wordsInfos.get(wordProgressView.results.size()-1);
				// Deleting the row means a remembered word is gone when the list screen reloads in
				// onResume.
				DBHelper dbHelper = new DBHelper(WordsNewDetailActivity.this, DBHelper.WORDSNEWWORD + ".db");
		    	SQLiteDatabase db = dbHelper.getWritableDatabase();
		    	db.delete(DBHelper.WORDSNEWWORD, "wordsID=?", new String[]{String.valueOf(wordsInfo.wordsID)});
		    	db.close();
		        
				// When the answers equal the words, every page has been answered and the screen
				// closes; showNext below still runs, because finish does not end this handler.
				if ( wordProgressView.results.size() == WordsNewListActivity.wordsInfos.size() ) {
					WordsNewDetailActivity.this.finish();
				}
				listView.showNext();
			}
		});
		
		((Button) findViewById(R.id.buttonRight)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A forgotten word is recorded, but its database row stays, so the list screen
				// shows it again.
				wordProgressView.results.add(false);
				wordProgressView.invalidate();
				
				
				if ( wordProgressView.results.size() == WordsNewListActivity.wordsInfos.size() ) {
					WordsNewDetailActivity.this.finish();
				}
				listView.showNext();
			}
		});
    }
    
	@Override
	protected void onDestroy() {
		// Releases whichever player is current, which is the initial one if no sound was played.
		mPlayer.release();
		super.onDestroy();
	}
	
}
