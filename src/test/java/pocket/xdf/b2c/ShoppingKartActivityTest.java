package pocket.xdf.b2c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pocket.xdf.R;
import pocket.xdf.TestServer;
import pocket.xdf.userInfo.LoginDialog;
import pocket.xdf.utility.Utils;

@RunWith(RobolectricTestRunner.class)
public class ShoppingKartActivityTest {

	ShoppingKartActivity activity;

	@Before
	public void cartOfTwo() {
		Utils.UserLogout();
		Utils.shoppingCars.clear();
		Utils.shoppingCarsSelect.clear();
		Utils.addToShoppingCar(item("A1", 1200));
		Utils.addToShoppingCar(item("B2", 800.5));
		activity = Robolectric.buildActivity(ShoppingKartActivity.class).setup().get();
	}

	@After
	public void loggedOutAgain() {
		Utils.UserLogout();
	}

	static Utils.EnrollClassInfo item(String code, double price) {
		Utils.EnrollClassInfo info = new Utils.EnrollClassInfo();
		info.classCode = code;
		info.name = "班级" + code;
		info.price = price;
		return info;
	}

	View row(int i) {
		shadowOf(Looper.getMainLooper()).idle();
		return ((ListView) activity.findViewById(R.id.goodslist)).getChildAt(i);
	}

	String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void checkedRowsMakeTheTotalAndDeletedRowsLeaveBothLists() {
		assertEquals("￥0.0", text(R.id.textViewPrice));
		row(0).findViewById(R.id.checkBox).performClick();
		row(1).findViewById(R.id.checkBox).performClick();
		assertEquals(Arrays.asList(true, true), Utils.shoppingCarsSelect);
		assertEquals("￥2000.5", text(R.id.textViewPrice));
		assertEquals("结算(2)", text(R.id.textViewCount));

		row(0).findViewById(R.id.imageViewdel).performClick();
		assertEquals(1, Utils.shoppingCars.size());
		assertEquals("B2", Utils.shoppingCars.get(0).classCode);
		assertEquals(Arrays.asList(true), Utils.shoppingCarsSelect);
		assertEquals("班号：B2", ((TextView) row(0).findViewById(R.id.textView_courseno)).getText().toString());
		assertTrue(((CheckBox) row(0).findViewById(R.id.checkBox)).isChecked());
		assertEquals("￥800.5", text(R.id.textViewPrice));

		row(0).findViewById(R.id.checkBox).performClick();
		assertEquals("结算(0)", text(R.id.textViewCount));
		row(0).findViewById(R.id.imageViewdel).performClick();
		assertTrue(Utils.shoppingCars.isEmpty() && Utils.shoppingCarsSelect.isEmpty());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.bt_ongomainpage).getVisibility());
	}

	@Test
	public void checkoutWithoutAUserLogsInThroughTheDialog() throws Exception {
		TestServer.start();
		activity.findViewById(R.id.textViewCount).performClick();
		LoginDialog dialog = (LoginDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.txtname)).setText("student@school.test");
		((EditText) dialog.findViewById(R.id.txtpwd)).setText("654321");
		dialog.findViewById(R.id.btnlogin).performClick();
		TestServer.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("登陆失败，" + Utils.getErrorString(201), ShadowToast.getTextOfLatestToast());
		assertNull(Utils.GetUserInfo());
		assertTrue(dialog.isShowing());

		((EditText) dialog.findViewById(R.id.txtpwd)).setText("123456");
		dialog.findViewById(R.id.btnlogin).performClick();
		TestServer.idleUntil(() -> !dialog.isShowing());
		assertNotNull(Utils.GetUserInfo());
		assertEquals("student@school.test", activity.getSharedPreferences("login", Context.MODE_PRIVATE).getString("name", ""));
		assertFalse(activity.getSharedPreferences("login", Context.MODE_PRIVATE).getString("refreshToken", "").isEmpty());
	}
}
