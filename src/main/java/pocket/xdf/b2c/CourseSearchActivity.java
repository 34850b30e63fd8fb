/*
 * Sends the search box and the hot-word labels into search. That method is the one place that
 * checks the keyword and starts the result list.
 */
package pocket.xdf.b2c;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import pocket.xdf.R;

/**
 * Keyword box and hot words. A search hands the keyword to CourseSearchListActivity through its
 * static keyword.
 */
public class CourseSearchActivity extends Activity {

	EditText searchText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coursesearch);
		findViewById(R.id.nav_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		searchText = (EditText) findViewById(R.id.search_text);
		findViewById(R.id.searchbt).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The typed text is trimmed, so a box holding only spaces counts as empty.
				search(searchText.getText().toString().trim());
			}
		});
		// The hot words: the view's labels show KeyWordsView.keywords, and a tap searches for one.
		KeyWordsView keyWordsView = (KeyWordsView) findViewById(R.id.keyWordsView);
		// There is one label per child, so KeyWordsView.keywords must hold at least
		// getChildCount() entries.
		for (int i = 0; i < keyWordsView.getChildCount(); i++) {
			TextView t = (TextView) keyWordsView.getChildAt(i);
			t.setText(KeyWordsView.keywords[i]);
			t.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					search(((TextView) v).getText().toString());
				}
			});
		}
	}

	void search(String keyword) {
		if (keyword.length() == 0) {
			Toast.makeText(this, "请输入搜索内容", Toast.LENGTH_SHORT).show();
			return;
		}
		// Set before startActivity so that the keyword is in place when the list screen starts;
		// the intent itself carries no extra.
		CourseSearchListActivity.keyword = keyword;
		startActivity(new Intent(this, CourseSearchListActivity.class));
	}
}
