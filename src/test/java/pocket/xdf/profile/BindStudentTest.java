/*
 * Checks that a logged-in user binds a student number with its code, then unbinds it from
 * MyXdfActivity or from UnBindStudentActivity. Results are read from the toast, the user type kept
 * locally and the studentCode stored on the server. setUp restarts the server and logs out before
 * each test.
 */
package pocket.xdf.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import pocket.xdf.AccountTest;
import pocket.xdf.Main1Activity;
import pocket.xdf.R;
import pocket.xdf.TestServer;
import pocket.xdf.utility.Utils;

/** Binding and unbinding a student number from the personal centre. */
@RunWith(RobolectricTestRunner.class)
public class BindStudentTest {

	@Before
	public void setUp() throws Exception {
		TestServer.start();
		Utils.UserLogout();
	}

	/**
	 * Clears earlier toasts and waits for the next one, so each call returns the toast of its own
	 * submit.
	 */
	String submit(Activity bind, String student, String code) throws Exception {
		((EditText) bind.findViewById(R.id.edit_student)).setText(student);
		((EditText) bind.findViewById(R.id.edit_code)).setText(code);
		ShadowToast.reset();
		bind.findViewById(R.id.btnsubmit).performClick();
		TestServer.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void aStudentNumberIsBoundWithItsCode() throws Exception {
		AccountTest.newUser();
		// button5 of the main screen starts the bind form; opened finds the intent it started.
		Robolectric.buildActivity(Main1Activity.class).setup().get().findViewById(R.id.button5).performClick();
		BindStudentActivity bind = Robolectric.buildActivity(BindStudentActivity.class, AccountTest.opened(BindStudentActivity.class)).setup().get();

		// A code of a single space counts as missing.
		assertEquals("请填写完整信息", submit(bind, "SH2023015", " "));
		assertEquals("学员号或验证码不正确", submit(bind, "SH2023015", "352817"));
		// A wrong code is refused and the form stays open for another try.
		assertFalse(bind.isFinishing());
		assertEquals("绑定成功", submit(bind, "SH2023015", "604512"));
		assertTrue(bind.isFinishing());
		// Binding sets the local user type to 1 and stores the number on the server.
		assertEquals(1, Utils.GetUserInfo().type);
		assertEquals("SH2023015", AccountTest.serverUser().getString("studentCode"));
	}

	@Test
	public void aBoundStudentNumberIsUnboundAndBindingIsOfferedAgain() throws Exception {
		AccountTest.newUser();
		assertEquals("绑定成功", submit(Robolectric.buildActivity(BindStudentActivity.class).setup().get(), "SH2023015", "604512"));
		MyXdfActivity my = Robolectric.buildActivity(MyXdfActivity.class).setup().get();
		// Once bound, the personal centre shows the unbind text, and one tap unbinds with no form.
		assertEquals(View.VISIBLE, my.findViewById(R.id.textbind).getVisibility());
		ShadowToast.reset();
		my.findViewById(R.id.textbind).performClick();
		TestServer.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("解绑成功", ShadowToast.getTextOfLatestToast());
		assertEquals(0, Utils.GetUserInfo().type);
		// After unbinding, the unbind text is hidden and the bind button is offered again.
		assertEquals(View.INVISIBLE, my.findViewById(R.id.textbind).getVisibility());
		assertEquals(View.VISIBLE, my.findViewById(R.id.buttonbind).getVisibility());
		assertEquals("绑定学员号", AccountTest.text(my, R.id.buttonbind));

		// Bound again, the unbind form unbinds it too.
		assertEquals("绑定成功", submit(Robolectric.buildActivity(BindStudentActivity.class).setup().get(), "SH2023015", "604512"));
		UnBindStudentActivity unbind = Robolectric.buildActivity(UnBindStudentActivity.class).setup().get();
		// The unbind form accepts an empty code and clears the server's studentCode.
		assertEquals("解绑成功", submit(unbind, "SH2023015", ""));
		assertEquals(0, Utils.GetUserInfo().type);
		assertEquals("", AccountTest.serverUser().getString("studentCode"));
	}
}
