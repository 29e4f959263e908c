package com.meltavex.tcamera.android.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.meltavex.tcamera.android.card.CardInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The store of won cards that the user has not seen yet, a table in a local SQLite database. A
 * login fills it with the server's "new_cards"; the card page empties it when it opens.
 */
public class CardDataManager {

	private static final String TABLE = "unchecked_cards";

	private static class DbHelper extends SQLiteOpenHelper {

		DbHelper(Context context) {
			super(context.getApplicationContext(), "cards.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE + " (id TEXT PRIMARY KEY)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	/** Stores the ids of newly won cards; an id already stored is kept once. */
	public void saveCards(Context context, List<String> ids) {
		SQLiteDatabase db = new DbHelper(context).getWritableDatabase();
		try {
			for (String id : ids) {
				ContentValues values = new ContentValues();
				values.put("id", id);
				db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
			}
		} finally {
			db.close();
		}
	}

	/** Every stored card, as CardInfo. */
	public ArrayList getCards(Context context) {
		ArrayList cards = new ArrayList();
		SQLiteDatabase db = new DbHelper(context).getReadableDatabase();
		Cursor cursor = db.query(TABLE, new String[] {"id"}, null, null, null, null, null);
		try {
			while (cursor.moveToNext()) {
				CardInfo card = new CardInfo();
				card.id = cursor.getString(0);
				cards.add(card);
			}
		} finally {
			cursor.close();
			db.close();
		}
		return cards;
	}

	/** The cards not seen yet: all that the store holds, since seeing them deletes them. */
	public ArrayList getUncheckedCards(Context context) {
		return getCards(context);
	}

	public void deleteCards(Context context, ArrayList<String> ids) {
		SQLiteDatabase db = new DbHelper(context).getWritableDatabase();
		try {
			for (String id : ids) {
				db.delete(TABLE, "id = ?", new String[] {id});
			}
		} finally {
			db.close();
		}
	}
}
