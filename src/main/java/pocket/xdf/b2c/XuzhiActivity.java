/*
 * Shows one of two fixed notice texts in the content view, chosen by the title extra, which is
 * also shown in the navigation bar.
 */
package pocket.xdf.b2c;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import pocket.xdf.R;

public class XuzhiActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must provide nav_back, nav_title and content.
		setContentView(R.layout.b2c_xuzhi);
		findViewById(R.id.nav_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				XuzhiActivity.this.finish();
			}
		});
		// The same extra both labels the bar and selects which body text is shown below.
		String title = getIntent().getStringExtra("title");
		((TextView) findViewById(R.id.nav_title)).setText(title);
		// Case-insensitive exact match. Any other title falls to the second text.
		if (title.equalsIgnoreCase("转班须知")) {
			((TextView) findViewById(R.id.content))
					.setText("A、转班请至少在班级开课前一天申请，只能转入未开课且未报满的班级；\n\n"
							+ "B、低价班转入高价班时，请在确认转班成功后及时登陆报名账户进行补款；\n\n"
							+ "C、已领取听课证的学员，请您在班级开课前三天将听课证原件、发票（需兑奖区完整）寄至如下地址：\n\n"
							+ "      地  址：示例市示例区示例路1号示例大厦三层\n"
							+ "      收件人：电子商务中心\n" + "      邮  编：000000\n" + "      联系方式：000-00000000（仅负责快件查询）\n\n"
							+ "注：目前仅支持网上报名且未开课的班级提交转班、退班申请。");
		} else {
			((TextView) findViewById(R.id.content))
					.setText("A、退班请至少在班级开课前一天申请；\n\n" + "B、已领取听课证的学员，请您在班级开课前三天将听课证原件、发票（需兑奖区完整）寄至如下地址：\n\n"
							+ "      地  址：示例市示例区示例路1号示例大厦三层\n" + "      收件人：电子商务中心\n"
							+ "      邮  编：000000\n" + "      联系方式：000-00000000（仅负责快件查询）\n\n"
							+ "C.退款最长于办理完退班手续后的20个工作日退回至初始支付的银行卡内，如未及时到账请尽快与我们进行确认。");

		}
	}
}
