package pocket.xdf.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pocket.xdf.R;

@RunWith(RobolectricTestRunner.class)
public class DateTimePickerDialogTest {

	@Test
	public void confirmWritesTheMinuteAndPutsItsDateInTheTagCancelLeavesTheLabel() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		TextView label = new TextView(activity);
		DateTimePickerDialog picker = new DateTimePickerDialog(activity);
		picker.textView = label;
		Calendar start = Calendar.getInstance();
		start.set(2030, Calendar.MAY, 6, 7, 8, 30);

		picker.dateTimePicKDialog(start.getTime(), 0).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals("", label.getText().toString());
		assertNull(label.getTag());

		AlertDialog dialog = picker.dateTimePicKDialog(start.getTime(), 0);
		((TimePicker) dialog.findViewById(R.id.timepicker)).setCurrentHour(21);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2030-05-06 21:08", label.getText().toString());
		start.set(Calendar.HOUR_OF_DAY, 21);
		start.set(Calendar.SECOND, 0);
		start.set(Calendar.MILLISECOND, 0);
		assertEquals(start.getTime(), label.getTag());
	}
}
