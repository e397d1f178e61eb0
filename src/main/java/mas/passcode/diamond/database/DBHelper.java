package mas.passcode.diamond.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import mas.passcode.diamond.datamodel.Theme_Detail_Item;
import mas.passcode.diamond.fragment.AllFragment;

/**
 * The theme catalogue. Rows ship with the app, none downloaded; a download stores the image's
 * bytes in theme_back and sets download_flag to 1.
 */
public class DBHelper extends SQLiteOpenHelper {

	static final String TABLE = "rma_table_theme_detail";

	/**
	 * Category of each theme, in theme_id order from 1: 1 love, 2 abstract, 3 season, 4 holiday,
	 * 5 religion, 6 sport, 7 others, 8 diamond. The positions line up with ChangeThemeActivity's
	 * frame arrays, both within a category and in the All tab.
	 */
	static final int[] CATEGORIES = { 1, 1, 1, 1, 1, 1, 1, 3, 2, 2, 2, 2, 3, 4, 4, 7, 5, 5, 6, 6,
			7, 8, 8 };
	/**
	 * Themes whose frame entries are drawables, in the All tab and in their own, have a photo
	 * slot; 0 or the same sentinel in both means none.
	 */
	static final boolean[] PHOTO_SLOT = { false, false, true, true, true, false, true, false,
			true, true, true, true, true, true, true, true, false, false, false, true, true, false,
			false };

	public DBHelper(Context context) {
		super(context, "plock_theme.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (theme_id INTEGER PRIMARY KEY, category_id INTEGER,"
				+ " theme_url TEXT, display_image TEXT, theme_layout TEXT, theme_back BLOB,"
				+ " download_flag INTEGER DEFAULT 0, select_flag INTEGER DEFAULT 0)");
		for (int i = 0; i < CATEGORIES.length; i++) {
			int id = i + 1;
			ContentValues values = new ContentValues();
			values.put("theme_id", id);
			values.put("category_id", CATEGORIES[i]);
			values.put("theme_url", AllFragment.HOST_URL + "themes/theme_" + id + ".png");
			values.put("display_image", AllFragment.HOST_URL + "thumbs/theme_" + id + ".png");
			values.put("theme_layout", PHOTO_SLOT[i] ? "theme_photo" : "theme_plain");
			db.insert(TABLE, null, values);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public ArrayList<Theme_Detail_Item> getAllTheme() {
		return query(null, null);
	}

	public ArrayList<Theme_Detail_Item> getThemeDetail(int category_id) {
		return query("category_id=?", new String[] { String.valueOf(category_id) });
	}

	public int updateRecord(String table, ContentValues values, String keyColumn, String keyValue) {
		return getWritableDatabase().update(table, values, keyColumn + "=?",
				new String[] { keyValue });
	}

	private ArrayList<Theme_Detail_Item> query(String selection, String[] args) {
		ArrayList<Theme_Detail_Item> items = new ArrayList<>();
		Cursor c = getReadableDatabase().query(TABLE, null, selection, args, null, null,
				"theme_id");
		while (c.moveToNext()) {
			Theme_Detail_Item item = new Theme_Detail_Item();
			item.setTheme_id(c.getInt(c.getColumnIndexOrThrow("theme_id")));
			item.setCategory_id(c.getInt(c.getColumnIndexOrThrow("category_id")));
			item.setTheme_url(c.getString(c.getColumnIndexOrThrow("theme_url")));
			item.setDisplay_image(c.getString(c.getColumnIndexOrThrow("display_image")));
			item.setTheme_layout(c.getString(c.getColumnIndexOrThrow("theme_layout")));
			item.setTheme_back(c.getBlob(c.getColumnIndexOrThrow("theme_back")));
			item.setDownload_flag(c.getInt(c.getColumnIndexOrThrow("download_flag")));
			item.setSelect_flag(c.getInt(c.getColumnIndexOrThrow("select_flag")));
			items.add(item);
		}
		c.close();
		return items;
	}
}
