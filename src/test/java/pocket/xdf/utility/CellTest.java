package pocket.xdf.utility;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CellTest {

	@Test
	public void keyIsTheCalendarsDayKeyAndTheDotShowsOnlyOnDaysWithClasses() {
		Calendar day = Calendar.getInstance();
		day.set(2030, Calendar.JANUARY, 5, 23, 59);
		Cell cell = new Cell(5, new Rect(0, 0, 41, 40), 12);
		cell.date = day;
		// DailyCourseActivity looks a cell's classes up under the key CalendarView.getDateString()
		// gives its day: "yyyy-MM-dd" in local time.
		assertEquals("2030-01-05", cell.getDateString());

		cell.bg = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		cell.bg.eraseColor(Color.WHITE);
		cell.bitmapDot = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		cell.bitmapDot.eraseColor(Color.RED);
		Bitmap screen = Bitmap.createBitmap(41, 40, Bitmap.Config.ARGB_8888);
		cell.draw(new Canvas(screen), 0, day);
		assertEquals(Color.WHITE, screen.getPixel(36, 3));
		cell.draw(new Canvas(screen), 2, day);
		assertEquals(Color.RED, screen.getPixel(36, 3));
	}
}
