/*
 * Exercises DbOptService on Robolectric's SQLite. It covers inserts and queries on one table,
 * deleting the whole velrazo_db file, and opening a database left at an older schema. A service
 * built with only an activity works on the database itself, while one built with a table name
 * works on that table.
 */
package velrazo.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DbOptServiceTest {
	/**
	 * Each test starts with no database, which is why the first insert's id is 1.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	private static ContentValues row(String dataId, String title) {
		ContentValues values = new ContentValues();
		values.put("data_id", dataId);
		values.put("title", title);
		values.put("data_type", "sw");
		return values;
	}

	/** The calls the favourites and the repairs' cache rest on: insert, exists/count, pages, by id, delete by where, reset ids. */
	@Test
	public void storesQueriesAndCleansRowsByWhere() {
		DbOptService db = new DbOptService(activity, "ytu_collect");
		// add returns the new row's id, here 1, 2 and 3 in order.
		assertEquals(1, db.add(row("1", "t1")));
		assertEquals(2, db.add(row("2", "t2")));
		assertEquals(3, db.add(row("it's", "t3")));
		// The where text is raw SQL, so the caller must escape quotes; sqlEscapeString turns it's
		// into 'it''s'.
		assertEquals(1, db.getCountByWhere("data_id=" + DatabaseUtils.sqlEscapeString("it's")));
		assertEquals(0, db.getCountByWhere("data_id='9'"));

		// The two numbers are both 2 here. With rows ordered 3, 2, 1, skipping the first two
		// leaves only id 1, whose title is t1.
		ArrayList<HashMap<String, String>> page2 = db.selectListByWhere(null, "id desc", 2, 2);
		assertEquals(1, page2.size());
		assertEquals("t1", page2.get(0).get("title"));
		// Zero for both numbers means no paging: all three rows come back.
		assertEquals(3, db.selectListByWhere("data_type='sw'", null, 0, 0).size());
		assertEquals("t2", db.getObjectById("2").get("title"));
		Cursor all = db.select();
		assertEquals(3, all.getCount());
		// select() returns a cursor the caller must close; here t3, the last insert, is the last
		// row.
		assertTrue(all.moveToLast());
		assertEquals("t3", all.getString(all.getColumnIndex("title")));
		all.close();

		// Only the matching row goes, leaving 2 of 3.
		assertTrue(db.cleanTableByWhere("data_id='1'"));
		assertEquals(2, db.getCount());
		assertEquals(0, db.getCountByWhere("data_id='1'"));

		// With a null name, the service's own table is emptied, and ids restart, since the next
		// insert is id 1 again rather than 6.
		assertTrue(db.truncateByTableName(null));
		assertEquals(0, db.getCount());
		assertEquals(1, db.add(row("5", "t5")));
	}

	/** Clearing the cache (settings) deletes the whole database; the next use creates empty tables again. */
	@Test
	public void cleanDeletesTheDatabase() {
		// Creating a service with only an activity is enough to create the database file.
		new DbOptService(activity);
		assertTrue(activity.getDatabasePath("velrazo_db").exists());
		new DbOptService(activity, "ytu_collect").add(row("1", "t1"));
		DbOptService cache = new DbOptService(activity, "ytu_data_list");
		ContentValues area = new ContentValues();
		area.put("data_id", "1");
		area.put("info", "东区");
		cache.add(area);

		// clean() deletes the file itself, not just the rows.
		assertTrue(new DbOptService(activity).clean());
		assertFalse(activity.getDatabasePath("velrazo_db").exists());
		assertEquals(0, new DbOptService(activity, "ytu_collect").getCount());
		// Even the service created before clean reads 0 afterwards.
		assertEquals(0, cache.getCount());
	}

	/** A database of an older version (its ytu_data_list without data_type) keeps the favourites and gets the current cache table. */
	@Test
	public void upgradeKeepsFavouritesAndRebuildsTheCacheTable() {
		// The databases directory may not exist yet in a fresh sandbox.
		activity.getDatabasePath("velrazo_db").getParentFile().mkdirs();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(activity.getDatabasePath("velrazo_db"), null);
		old.execSQL("create table ytu_collect(id INTEGER PRIMARY KEY AUTOINCREMENT,data_id varchar(50),data_type "
				+ "varchar(50),title varchar(255),place varchar(255),addtime datetime,content longtext)");
		old.execSQL("create table ytu_data_list(id INTEGER PRIMARY KEY AUTOINCREMENT,data_id varchar(50),info varchar(255))");
		old.execSQL("insert into ytu_collect(data_id,title) values('7','t7')");
		// Version 2, with no data_type in ytu_data_list, stands for an older schema that opening
		// must bring up to date.
		old.setVersion(2);
		old.close();

		new DbOptService(activity);
		// The favourite written through raw SQL survives the upgrade.
		assertEquals("t7", new DbOptService(activity, "ytu_collect").selectList(0, 0).get(0).get("title"));
		ContentValues area = new ContentValues();
		area.put("data_id", "1");
		// Inserting data_type works only if ytu_data_list was rebuilt with that column.
		area.put("data_type", "qy");
		assertTrue(new DbOptService(activity, "ytu_data_list").add(area) > 0);
	}
}
