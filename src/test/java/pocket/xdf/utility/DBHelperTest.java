package pocket.xdf.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

	@Test
	public void fileNamePicksItsTableAndTheCouponRowComesBack() {
		SQLiteDatabase db = new DBHelper(RuntimeEnvironment.getApplication(), DBHelper.COUPON + ".db").getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("code", "A100");
		values.put("mid", 7);
		values.put("price", 50.0);
		db.insert(DBHelper.COUPON, null, values);
		Cursor cursor = db.query(DBHelper.COUPON, new String[] { "code", "price" }, "mid=?", new String[] { "7" }, null, null, null);
		assertTrue(cursor.moveToFirst());
		assertEquals("A100", cursor.getString(0));
		assertEquals(50.0, cursor.getDouble(1), 0);
		cursor.close();
		db.close();

		SQLiteDatabase other = new DBHelper(RuntimeEnvironment.getApplication(), "coupon").getWritableDatabase();
		Cursor tables = other.rawQuery("select name from sqlite_master where type='table' and name=?", new String[] { DBHelper.COUPON });
		assertFalse(tables.moveToFirst());
		tables.close();
		other.close();
	}
}
