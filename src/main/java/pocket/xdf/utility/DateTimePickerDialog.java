/*
 * Builds and shows an AlertDialog with a DatePicker and a 24-hour TimePicker, both starting at
 * initDate. The chosen values are read only when 设置 is pressed. The result goes to the public
 * textView, which the caller must set before that.
 */
package pocket.xdf.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import pocket.xdf.R;

/**
 * A dialog with a date and a time picker. On 设置 it writes the chosen minute into textView as
 * "yyyy-MM-dd HH:mm" and puts that Date in the label's tag; 取消 leaves the label as it was.
 */
public class DateTimePickerDialog {
	/**
	 * The label that receives the result; it must be set before 设置 is pressed.
	 */
	public TextView textView;
	Activity activity;

	public DateTimePickerDialog(Activity activity) {
		this.activity = activity;
	}

	public AlertDialog dateTimePicKDialog(Date initDate, int type) {
		View layout = activity.getLayoutInflater().inflate(R.layout.datetime, null);
		final DatePicker datePicker = (DatePicker) layout.findViewById(R.id.datepicker);
		final TimePicker timePicker = (TimePicker) layout.findViewById(R.id.timepicker);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(initDate);
		// Calendar.MONTH and DatePicker both count months from 0, so no conversion is needed.
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

		// show() displays the dialog before it is returned, so callers get a dialog that is
		// already visible.
		return new AlertDialog.Builder(activity).setTitle("选择时间").setView(layout)
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A new Calendar starts at the current time, and set overwrites every
						// field from year to second.
						Calendar calendar = Calendar.getInstance();
						calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
								timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
						// Without this line, the current time's milliseconds would stay in the
						// Date stored as the tag.
						calendar.set(Calendar.MILLISECOND, 0);
						textView.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(calendar.getTime()));
						textView.setTag(calendar.getTime());
					}
				}).setNegativeButton("取消", null).show();
	}
}
