/*
 * Stores chat rows in a local SQLite database with one table, chat, keyed by the chat number. Rows
 * hold serialized blobs plus per-chat flags and counters. Inserts skip existing numbers, and every
 * update targets a single row through "no=?". Reading the list rebuilds each row into a
 * ChatWrapper and deletes any row that fails to parse. Only updateLastSeenLogNo is deferred into
 * an Observable; the other methods write immediately on the calling thread.
 */
package com.pellanix.playchat.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pellanix.playchat.chat.model.ChatWrapper;

import io.reactivex.Observable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.sylania.memberplay.model.log.Log;
import net.sylania.streamprotocol.FileHelper;

public class ChatDBHelper extends SQLiteOpenHelper {

    private final static String NAME = "playchat.db";
    /**
     * Raising VERSION triggers onUpgrade, which rebuilds the chat table, discarding stored rows,
     * only when the old version is 1 or 2.
     */
    private final static int VERSION = 3;

    protected ChatDBHelper(Context context) {
        super(context, NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createChatLog(db);
    }

    private void createChatLog(SQLiteDatabase db) {
        // Dropping first lets onCreate, onUpgrade and reset share this method; each call discards
        // all stored chats.
        db.execSQL("DROP TABLE IF EXISTS chat");
        db.execSQL("CREATE TABLE chat ("
                + "no"                  + " INTEGER PRIMARY KEY,"
                + "blob"                + " BLOB,"
                + "push_disabled"       + " INTEGER DEFAULT 0,"
                + "last_seen_log_no"    + " INTEGER DEFAULT 0,"
                + "last_log"            + " BLOB,"
                + "my_member_no"        + " INTEGER DEFAULT 0,"
                + "favorites"           + " INTEGER DEFAULT 0"
                + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        switch (oldVersion) {
            case 1:
            case 2:
                createChatLog(db);
                break;
        }
    }

    public void reset() {
        createChatLog(getWritableDatabase());
    }

    public void insertChat(ChatWrapper wrapper) throws IOException {
        C.log("db.insertChat : " + wrapper);
        // CONFLICT_IGNORE keeps an existing row with the same no unchanged; use updateChat to
        // overwrite it.
        getWritableDatabase().insertWithOnConflict("chat",null,wrapper.createContentValues(),SQLiteDatabase.CONFLICT_IGNORE);
    }

    public void updateLastLog(long chatNo, Log last) {
        C.log("db.updateLastLog : " + last);

        ContentValues values = new ContentValues();
        // The Log is serialized with FileHelper.write; if no row has chatNo, nothing changes and
        // no row is inserted.
        values.put("last_log", FileHelper.write(last));

        getWritableDatabase().update("chat",values,"no=?",new String[]{""+chatNo});
    }

    public List<ChatWrapper> selectChatList(){
        C.log("db.selectChatList");

        List<ChatWrapper> result = new ArrayList<ChatWrapper>();
        List<Long> failNos = new ArrayList<Long>();
        Cursor c = getReadableDatabase().query("chat",null,null,null,null,null,null);
        try {
            while (c.moveToNext()) {
                // Read before parsing so the number is known even when building the ChatWrapper
                // throws.
                long no = c.getLong(c.getColumnIndex("no"));
                try {
                    result.add(new ChatWrapper(c));
                } catch (Exception e) {
                    C.log(e);
                    failNos.add(no);
                }
            }
        }finally {
            c.close();
        }

        // Failed rows are deleted only after the cursor is closed, so the table does not change
        // while it is being read.
        for(Long no : failNos){
            deleteChatAndLogs(no);
        }
        return result;
    }

    public void deleteChatAndLogs(long chatNo){
        C.log("db.deleteChatAndLogs");
        getWritableDatabase().delete("chat","no=?",new String[]{""+chatNo});
    }

    public Observable<Integer> updateLastSeenLogNo(long chatNo, long logNo) {
        C.log("db.updateLastSeenLogNo");

        ContentValues values = new ContentValues();
        values.put("last_seen_log_no", logNo);

        // Nothing is written until the Observable is subscribed; it emits the number of updated
        // rows, 0 when chatNo has no row.
        return Observable.fromCallable(() -> {
            return getWritableDatabase().update("chat",values,"no=?",new String[]{""+chatNo});

        }).subscribeOn(O.io());
    }

    public void updatePushDisabled(long chatNo, boolean pushDisabled) {
        C.log("db.updatePushDisabled");

        ContentValues values = new ContentValues();
        // Booleans are stored as 1 or 0 to match the INTEGER column.
        values.put("push_disabled", pushDisabled ? 1:0);

        getWritableDatabase().update("chat",values,"no=?",new String[]{""+chatNo});
    }

    public void updateFavorites(long chatNo, long favorites) {
        C.log("db.updateFavorites");

        ContentValues values = new ContentValues();
        values.put("favorites", favorites);

        getWritableDatabase().update("chat",values,"no=?",new String[]{""+chatNo});
    }

    public void updateChat(ChatWrapper chat) throws IOException {
        C.log("db.updateChat");

        // Overwrites every column that createContentValues supplies, for the row with
        // chat.getNo().
        getWritableDatabase().update("chat",chat.createContentValues(),"no=?",new String[]{""+chat.getNo()});
    }
}
