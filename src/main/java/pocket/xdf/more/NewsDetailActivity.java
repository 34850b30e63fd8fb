/*
 * Loads and shows one news article. The NewsInfo item is taken from the intent and given to a
 * network task, which fills in its body. The title is then rendered as a centred heading above the
 * body HTML in a WebView.
 */
package pocket.xdf.more;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import pocket.xdf.R;
import pocket.xdf.utility.NetWork;
import pocket.xdf.utility.Utils;

// 新闻详情
public class NewsDetailActivity extends Activity {

	NetWork.NetWorkGetNewsDetail mTask;
	ProgressDialog mWaitingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newsdetial);
		findViewById(R.id.nav_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		mWaitingDialog = ProgressDialog.show(this, "数据请求", "请稍后...", true,
				false);
		// The list screen puts the item here as a Serializable extra.
		Utils.NewsInfo newsInfo = (Utils.NewsInfo) getIntent().getSerializableExtra(
				"NewsInfo");
		mTask = new NetWork.NetWorkGetNewsDetail();
		mTask.newsInfo = newsInfo;
		mTask.setOnFinishedListener(new NetWork.NewWorkTask.OnFinishedListener() {
			@Override
			public void onFinished(NetWork.NewWorkTask task) {
				// When no body was loaded, the WebView stays blank, but the waiting dialog is
				// still dismissed below.
				if (mTask.newsInfo.body != null) {
					WebView webView = (WebView) findViewById(R.id.webView);
					webView.loadDataWithBaseURL(
							null,
							"<h3 style=\"text-align:center;color:#555; font-size:25px; font-family:'Hiragino Sans GB';\">"
									+ mTask.newsInfo.title
									+ "</h3>"
									+ mTask.newsInfo.body, "text/html", "utf-8",
							null);
				}
				mWaitingDialog.dismiss();
				mWaitingDialog = null;
			}
		});
		mTask.execute();
	}
}
