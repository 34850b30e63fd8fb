/*
 * Opens a WebView on the page named by the "url" intent extra, or on a fixed fans page by default,
 * after writing five fixed cookies for the site's domain.
 */
package pocket.xdf;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

public class HybridActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web);
		String url = getIntent().getStringExtra("url");
		if (url == null)
			url = "http://hudong.edu-portal.example/My_Follow_Index/fans";

		if (url != null) {
			WebView mywebview = (WebView) findViewById(R.id.webView);

					// 创建cookie之前要先实例化这个
					CookieSyncManager.createInstance(HybridActivity.this);
					// 把cookie对象实例化
					CookieManager cm = CookieManager.getInstance();
					// 设置允许使用cookie
					cm.setAcceptCookie(true);
					// 设置所要保存到cookies中的键值对
					cm.setCookie("www.edu-portal.example", "AppId=<APP_ID>;Max-Age=3600;Domain=.edu-portal.example;Path = /");
					// Each cookie has Max-Age 3600, which is one hour, and a leading-dot Domain,
					// so it is also sent to subdomains of the host.
					cm.setCookie("www.edu-portal.example", "E2Token=<E2_TOKEN>;Max-Age=3600;Domain=.edu-portal.example;Path = /");
					cm.setCookie("www.edu-portal.example", "U2NickName=demo_user;Max-Age=3600;Domain=.edu-portal.example;Path = /");
					cm.setCookie("www.edu-portal.example", "U2Token=<U2_TOKEN>;Max-Age=3600;Domain=.edu-portal.example;Path = /");
					cm.setCookie("www.edu-portal.example", "U2User=<U2_USER>;Max-Age=3600;Domain=.edu-portal.example;Path = /");

					/*
					 * 最后记得一定要执行下面的一句话，将值写入cookies
					 */
					CookieSyncManager.getInstance().sync();

			// The page loads only after sync, so the cookies set above are already in the store
			// when the request goes out.
			mywebview.loadUrl(url);

		}
	}
}
