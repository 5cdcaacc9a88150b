/*
 * Keeps friend requests in a local SQLite table and tags every row with the chat user logged in at
 * that time, so each query sees only the current user's requests. Each method opens the database
 * through the helper, runs one statement or query and closes it again. Status is stored as the
 * enum ordinal, and the unhandled count compares against the BEINVITEED ordinal.
 */
package com.privaria.cmdpatient.huanchart;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.easemob.chat.EMChatManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友申请的本地表。每条记录属于收到它的环信用户（当前登录的用户）。
 */
public class InviteMessgeDao {

	private static final String DB_NAME = "hx_invite.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE_NAME = "new_friends_msgs";
	private static final String COLUMN_ID = "id";
	private static final String COLUMN_OWNER = "owner";
	private static final String COLUMN_FROM = "username";
	private static final String COLUMN_REASON = "reason";
	private static final String COLUMN_TIME = "time";
	private static final String COLUMN_STATUS = "status";

	private DbOpenHelper helper;

	public InviteMessgeDao(Context context) {
		helper = new DbOpenHelper(context.getApplicationContext());
	}

	/**
	 * 保存一条申请，同一个人之前的申请被替换
	 */
	public void saveMessage(InviteMessage message) {
		// Deleting first keeps at most one row per owner and sender pair. Without it, a repeated
		// request from the same person would appear twice in the list and be counted twice as
		// unhandled.
		SQLiteDatabase db = helper.getWritableDatabase();
		db.delete(TABLE_NAME, COLUMN_OWNER + "=? AND " + COLUMN_FROM + "=?",
				new String[] { owner(), message.getFrom() });
		ContentValues values = new ContentValues();
		values.put(COLUMN_OWNER, owner());
		values.put(COLUMN_FROM, message.getFrom());
		values.put(COLUMN_REASON, message.getReason());
		values.put(COLUMN_TIME, message.getTime());
		// Stored as the ordinal: BEINVITEED is 0 and AGREED is 1.
		values.put(COLUMN_STATUS, message.getStatus().ordinal());
		// insert returns the new row id as a long, or -1 on failure. The value cast to int here is
		// the id that later updateStatus calls pass in.
		message.setId((int) db.insert(TABLE_NAME, null, values));
		db.close();
	}

	public void updateStatus(int id, InviteMessage.Status status) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(COLUMN_STATUS, status.ordinal());
		// Matches on the row id alone and ignores the owner, so the id must come from saveMessage
		// or getMessagesList.
		db.update(TABLE_NAME, values, COLUMN_ID + "=?", new String[] { String.valueOf(id) });
		db.close();
	}

	/**
	 * 当前用户的申请，新的在前
	 */
	public List<InviteMessage> getMessagesList() {
		List<InviteMessage> msgs = new ArrayList<InviteMessage>();
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where " + COLUMN_OWNER
				+ "=? order by " + COLUMN_TIME + " desc", new String[] { owner() });
		while (cursor.moveToNext()) {
			InviteMessage msg = new InviteMessage();
			msg.setId(cursor.getInt(cursor.getColumnIndex(COLUMN_ID)));
			msg.setFrom(cursor.getString(cursor.getColumnIndex(COLUMN_FROM)));
			msg.setReason(cursor.getString(cursor.getColumnIndex(COLUMN_REASON)));
			msg.setTime(cursor.getLong(cursor.getColumnIndex(COLUMN_TIME)));
			// The stored integer maps back through values()[n], so 1 becomes AGREED. A number
			// outside the enum's range throws ArrayIndexOutOfBoundsException.
			msg.setStatus(InviteMessage.Status.values()[cursor.getInt(cursor.getColumnIndex(COLUMN_STATUS))]);
			msgs.add(msg);
		}
		cursor.close();
		db.close();
		return msgs;
	}

	/**
	 * 当前用户未处理的申请数
	 */
	public int getUnhandledCount() {
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select count(*) from " + TABLE_NAME + " where " + COLUMN_OWNER
				+ "=? and " + COLUMN_STATUS + "=?", new String[] { owner(),
				String.valueOf(InviteMessage.Status.BEINVITEED.ordinal()) });
		int count = cursor.moveToFirst() ? cursor.getInt(0) : 0;
		cursor.close();
		db.close();
		return count;
	}

	private String owner() {
		// A null current user becomes an empty owner, because a null selection argument is
		// rejected at bind time. Rows saved while nobody is logged in all share that owner.
		String owner = EMChatManager.getInstance().getCurrentUser();
		return owner == null ? "" : owner;
	}

	/**
	 * Creates the table the first time hx_invite.db is opened. With AUTOINCREMENT, ids of deleted
	 * rows are not handed out again.
	 */
	private static class DbOpenHelper extends SQLiteOpenHelper {

		DbOpenHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE_NAME + " (" + COLUMN_ID
					+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_OWNER + " TEXT, "
					+ COLUMN_FROM + " TEXT, " + COLUMN_REASON + " TEXT, " + COLUMN_TIME
					+ " INTEGER, " + COLUMN_STATUS + " INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
