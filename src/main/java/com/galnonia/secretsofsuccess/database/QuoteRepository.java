/*
 * Reads and writes quote and category rows of sos.db through Database's queued read and write
 * calls, so each query runs on the single db thread in the order it was issued. Results are handed
 * to a MainThreadDispatcher rather than returned. TITLE and DESCRIPTION are stored encrypted with
 * Crypto under AppUtils.encodedKey: insert and update encrypt before writing, and the read methods
 * decrypt each row while building Quote objects. Callers that need a result must wait for the
 * dispatcher, because a method called off the db thread returns before its query runs.
 */
package com.galnonia.secretsofsuccess.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galnonia.secretsofsuccess.dispatch.MainThreadDispatcher;
import com.galnonia.secretsofsuccess.model.BookCategory;
import com.galnonia.secretsofsuccess.model.Quote;
import com.galnonia.secretsofsuccess.support.AppUtils;
import com.galnonia.secretsofsuccess.support.Crypto;

import java.util.ArrayList;

public class QuoteRepository {

    /**
     * Usable right after construction, because every later read or write is queued behind the open
     * task.
     */
    private final Database database;

    /**
     * Each repository builds its own Database on sos.db, and the open is queued rather than done
     * on the calling thread.
     */
    public QuoteRepository(Context context) {
        database = new Database.DatabaseBuilder(context, "sos.db").build();
    }

    /**
     * Close is itself queued, so reads and writes issued earlier still run first; an exception
     * thrown while queuing is swallowed.
     */
    public void closeDatabase() {
        try{
            if(database != null) {
                database.close();
            }
        } catch (Exception ex){}
    }

    /**
     * Turns every BOOK_DETAILS row of one category into a Quote and dispatches the list, which is
     * empty when no row matches. categoryId goes unquoted into the WHERE clause, so it is expected
     * to hold the numeric id as a string, such as "12".
     */
    public void getQuotesByCategory(final String categoryId, final MainThreadDispatcher<ArrayList<Quote>> dispatcher) {
        AppUtils.logDebug("getAllCategoryQuotesByType: " + categoryId);
        database.read(new DbOperation() {
            @Override
            public void run(SQLiteDatabase db) {
                ArrayList<Quote> quotes = new ArrayList<>();
                Cursor detailsCursor = db.rawQuery("select * from BOOK_DETAILS where CATEGORY_ID = " + categoryId, null);
                // moveToFirst is false for an empty result, which skips the loop and dispatches
                // the empty list.
                if(null!= detailsCursor && detailsCursor.moveToFirst()) {
                    if(detailsCursor.getCount()>0){
                        do {
                            int iId = detailsCursor.getColumnIndex("ID");
                            int iCatId = detailsCursor.getColumnIndex("CATEGORY_ID");
                            int iDescription = detailsCursor.getColumnIndex("DESCRIPTION");
                            int iTitle = detailsCursor.getColumnIndex("TITLE");
                            int iNotes = detailsCursor.getColumnIndex("READ");
                            int iRead = detailsCursor.getColumnIndex("READ");
                            int iFav = detailsCursor.getColumnIndex("FAVOURITE");

                            Quote quote = new Quote();
                            quote.id = detailsCursor.getInt(iId);
                            quote.categoryId = detailsCursor.getInt(iCatId);
                            detailsCursor.getString(iNotes);
                            // read and favourite keep the column's string form, such as the "0"
                            // that insertQuotes writes.
                            quote.read = detailsCursor.getString(iRead);
                            quote.favourite = detailsCursor.getString(iFav);
                            String encodedMessage = detailsCursor.getString(iDescription);
                            String title = detailsCursor.getString(iTitle);
                            String decodedStr = null;
                            // Both values are decrypted in one try. If the description fails, the
                            // title is never tried. Any failure nulls the title, while the
                            // description keeps what was decoded before the failure (null if it
                            // was the description that failed). Such a row is still added.
                            try {
                                decodedStr = Crypto.decrypt(AppUtils.encodedKey, encodedMessage);
                                title = Crypto.decrypt(AppUtils.encodedKey, title);
                            }catch (Exception e){
                                AppUtils.logDebug("Exception:"+e.getMessage());
                                title = null;
                            }
                            quote.description = decodedStr;
                            quote.title = title;
                            quotes.add(quote);
                        } while (detailsCursor.moveToNext());
                    }

                }
                // The list is dispatched only after the cursor is closed, so receivers never hold
                // a live cursor.
                detailsCursor.close();
                dispatcher.dispatch(quotes);
            }
        });
    }

    /**
     * Uses the same category filter as getQuotesByCategory, but rows come in random order and at
     * most 500 are kept. On a category with more rows, two calls can therefore return different
     * sets. The list is typed as Object, and no title is set on these quotes.
     */
    public void getRandomQuotesByCategory(final String categoryId, final MainThreadDispatcher<ArrayList<Object>> dispatcher) {
        AppUtils.logDebug("getAllCategoryQuotesByType: " + categoryId);
        database.read(new DbOperation() {
            @Override
            public void run(SQLiteDatabase db) {
                ArrayList<Object> quotes = new ArrayList<>();
                // RANDOM() with LIMIT lets SQLite shuffle and cap the rows before they reach the
                // cursor.
                Cursor detailsCursor = db.rawQuery("select * from BOOK_DETAILS where CATEGORY_ID = " + categoryId+" " +
                        "order by RANDOM() LIMIT 500", null);
                if(null!= detailsCursor && detailsCursor.moveToFirst()) {
                    if(detailsCursor.getCount()>0){
                        do {
                            int iId = detailsCursor.getColumnIndex("ID");
                            int iCatId = detailsCursor.getColumnIndex("CATEGORY_ID");
                            int iDescription = detailsCursor.getColumnIndex("DESCRIPTION");
                            int iTitle = detailsCursor.getColumnIndex("TITLE");
                            int iNotes = detailsCursor.getColumnIndex("READ");
                            int iRead = detailsCursor.getColumnIndex("READ");
                            int iFav = detailsCursor.getColumnIndex("FAVOURITE");

                            Quote quote = new Quote();
                            quote.id = detailsCursor.getInt(iId);
                            quote.categoryId = detailsCursor.getInt(iCatId);
                            detailsCursor.getString(iNotes);
                            quote.read = detailsCursor.getString(iRead);
                            quote.favourite = detailsCursor.getString(iFav);
                            String encodedMessage = detailsCursor.getString(iTitle);
                            String decodedStr = null;
                            // When decryption fails the quote is still added, with a null
                            // description.
                            try {
                                decodedStr = Crypto.decrypt(AppUtils.encodedKey, encodedMessage);
                            }catch (Exception e){
                                AppUtils.logDebug("Exception:"+e.getMessage());
                            }
                            quote.description = decodedStr;
                            quotes.add(quote);
                        } while (detailsCursor.moveToNext());
                    }

                }
                detailsCursor.close();
                dispatcher.dispatch(quotes);
            }
        });
    }

    /**
     * Lists the BOOK_TYPE rows of one type as BookCategory objects sorted by CATEGORY_NAME, then
     * drops any whose id AppUtils.containsId reports. The dispatched list can therefore be shorter
     * than the row count, or empty.
     */
    public void getCategoriesByType(final int typeId, final MainThreadDispatcher<ArrayList<BookCategory>> dispatcher){
        AppUtils.logDebug("getCategoryListByType :" );
        database.read(new DbOperation() {
            @Override
            public void run(SQLiteDatabase db) {
                ArrayList<BookCategory> list = new ArrayList<>();
                Cursor cursor = db.rawQuery("select * from BOOK_TYPE where TYPE_ID = "+typeId +" order by CATEGORY_NAME" , null);
                if(null!= cursor && cursor.moveToFirst()) {
                    if(cursor.getCount()>0){
                        do {
                            int iCatId = cursor.getColumnIndex("CATEGORY_ID");
                            int iTypeId = cursor.getColumnIndex("TYPE_ID");
                            int iCatName = cursor.getColumnIndex("CATEGORY_NAME");

                            int catId = cursor.getInt(iCatId);
                            BookCategory category = new BookCategory();
                            category.id = cursor.getInt(iCatId);
                            cursor.getInt(iTypeId);
                            category.name = cursor.getString(iCatName);
                            // Skipping matched ids keeps the name order of the rows that remain.
                            if(!AppUtils.containsId(category.id))
                                list.add(category);
                        } while (cursor.moveToNext());
                    }
                }
                cursor.close();
                dispatcher.dispatch(list);
            }
        });
    }

    /**
     * Dispatches the favourite quotes (FAVOURITE = 1) of category 100 as a list of Object. Like
     * the random query, it sets no title, and it keeps quotes whose decryption failed, with a null
     * description.
     */
    public void getFavouriteQuotesFromCategory100(final MainThreadDispatcher<ArrayList<Object>> dispatcher) {
        AppUtils.logDebug("getFavouriteQuotesList");
        database.read(new DbOperation() {
            @Override
            public void run(SQLiteDatabase db) {
                // In SQLite, == means the same as = in this condition.
                String cursorQuery = "select * from BOOK_DETAILS where FAVOURITE = 1 AND CATEGORY_ID == 100";
                ArrayList<Object> quotes = new ArrayList<>();
                Cursor detailsCursor = db.rawQuery(cursorQuery, null);
                if(null != detailsCursor && detailsCursor.moveToFirst()) {
                    if(detailsCursor.getCount()>0){
                        do {
                            int iId = detailsCursor.getColumnIndex("ID");
                            int iCatId = detailsCursor.getColumnIndex("CATEGORY_ID");
                            int iDescription = detailsCursor.getColumnIndex("DESCRIPTION");
                            int iTitle = detailsCursor.getColumnIndex("TITLE");
                            int iNotes = detailsCursor.getColumnIndex("READ");
                            int iRead = detailsCursor.getColumnIndex("READ");
                            int iFav = detailsCursor.getColumnIndex("FAVOURITE");

                            Quote quote = new Quote();
                            quote.id = detailsCursor.getInt(iId);
                            quote.categoryId = detailsCursor.getInt(iCatId);
                            detailsCursor.getString(iNotes);
                            quote.read = detailsCursor.getString(iRead);
                            quote.favourite = detailsCursor.getString(iFav);
                            String encodedMessage = detailsCursor.getString(iTitle);
                            String decodedStr = null;
                            try {
                                decodedStr = Crypto.decrypt(AppUtils.encodedKey, encodedMessage);
                            }catch (Exception e){
                                AppUtils.logDebug("Exception:"+e.getMessage());
                            }
                            quote.description = decodedStr;
                            quotes.add(quote);
                        } while (detailsCursor.moveToNext());
                    }

                }
                detailsCursor.close();
                dispatcher.dispatch(quotes);
            }
        });
    }

    /**
     * Dispatches favourites from every category except 100, with title and description decrypted.
     * Unlike the category-100 variant, it leaves out quotes whose description could not be
     * decrypted.
     */
    public void getFavouriteQuotesExcludingCategory100(final MainThreadDispatcher<ArrayList<Quote>> dispatcher) {
        AppUtils.logDebug("getFavouriteQuotesList");
        database.read(new DbOperation() {
            @Override
            public void run(SQLiteDatabase db) {
                String cursorQuery = "select * from BOOK_DETAILS where FAVOURITE = 1 AND CATEGORY_ID != 100";
                ArrayList<Quote> quotes = new ArrayList<>();
                Cursor detailsCursor = db.rawQuery(cursorQuery, null);
                if(null != detailsCursor && detailsCursor.moveToFirst()) {
                    if(detailsCursor.getCount()>0){
                        do {
                            int iId = detailsCursor.getColumnIndex("ID");
                            int iCatId = detailsCursor.getColumnIndex("CATEGORY_ID");
                            int iDescription = detailsCursor.getColumnIndex("DESCRIPTION");
                            int iTitle = detailsCursor.getColumnIndex("TITLE");
                            int iNotes = detailsCursor.getColumnIndex("READ");
                            int iRead = detailsCursor.getColumnIndex("READ");
                            int iFav = detailsCursor.getColumnIndex("FAVOURITE");

                            Quote quote = new Quote();
                            quote.id = detailsCursor.getInt(iId);
                            quote.categoryId = detailsCursor.getInt(iCatId);
                            detailsCursor.getString(iNotes);
                            quote.read = detailsCursor.getString(iRead);
                            quote.favourite = detailsCursor.getString(iFav);
                            String encodedMessage = detailsCursor.getString(iDescription);
                            String title = detailsCursor.getString(iTitle);
                            String decodedStr = null;
                            try {
                                decodedStr = Crypto.decrypt(AppUtils.encodedKey, encodedMessage);
                                title = Crypto.decrypt(AppUtils.encodedKey, title);
                            }catch (Exception e){
                                AppUtils.logDebug("Exception:"+e.getMessage());
                                title = null;
                            }
                            quote.description = decodedStr;
                            quote.title = title;
                            // A null description means decryption failed, so that row is skipped.
                            // A row with a decrypted description but a failed title is kept with a
                            // null title.
                            if(null!= quote.description)
                                quotes.add(quote);
                        } while (detailsCursor.moveToNext());
                    }

                }
                detailsCursor.close();
                dispatcher.dispatch(quotes);
            }
        });
    }

    /**
     * Picks at most one random BOOK_DETAILS row that is not marked read, from a fixed set of
     * category ids, and dispatches it inside a list. The list is empty when no such row exists or
     * when the row's description fails to decrypt. A row whose READ is NULL also fails READ != 1
     * in SQL, so it is never picked.
     */
    public void getRandomUnreadQuote(final MainThreadDispatcher<ArrayList<Quote>> dispatcher){
        AppUtils.logDebug("getRandomMessage++++ " );
        database.read(new DbOperation() {
            @Override
            public void run(SQLiteDatabase db) {
                ArrayList<Quote> list = new ArrayList<>();
                // With LIMIT 1 the do-while below runs at most once.
                String query = "select * from BOOK_DETAILS where READ != 1 and " +
                        "(CATEGORY_ID=3 OR CATEGORY_ID= 28 OR CATEGORY_ID= 29 OR CATEGORY_ID= 30 OR " +
                        "CATEGORY_ID=31 OR CATEGORY_ID= 32 OR CATEGORY_ID= 51 OR " +
                        "CATEGORY_ID= 75  OR CATEGORY_ID=81 OR CATEGORY_ID= 84 OR " +
                        "CATEGORY_ID= 86 OR CATEGORY_ID= 87 OR CATEGORY_ID=88 OR " +
                        "CATEGORY_ID= 92 OR CATEGORY_ID= 96) order by RANDOM() LIMIT 1";
                Cursor messageCursor = db.rawQuery(query, null);
                if(null != messageCursor && messageCursor.moveToFirst()) {
                    if(messageCursor.getCount()>0){
                        do {
                            int iId = messageCursor.getColumnIndex("ID");
                            int iCatId = messageCursor.getColumnIndex("CATEGORY_ID");
                            int iDescription = messageCursor.getColumnIndex("DESCRIPTION");
                            int iRead = messageCursor.getColumnIndex("READ");
                            int iTitle = messageCursor.getColumnIndex("TITLE");
                            int iNotes = messageCursor.getColumnIndex("READ");
                            int iFav = messageCursor.getColumnIndex("FAVOURITE");

                            Quote quote = new Quote();
                            quote.id = messageCursor.getInt(iId);
                            quote.categoryId = messageCursor.getInt(iCatId);
                            messageCursor.getString(iRead);
                            quote.read = messageCursor.getString(iNotes);
                            quote.favourite = messageCursor.getString(iFav);
                            String encodedMessage = messageCursor.getString(iDescription);
                            String title = messageCursor.getString(iTitle);
                            String decodedStr = null;
                            try {
                                decodedStr = Crypto.decrypt(AppUtils.encodedKey, encodedMessage);
                                title = Crypto.decrypt(AppUtils.encodedKey, title);
                            }catch (Exception e){
                                AppUtils.logDebug("Exception:"+e.getMessage());
                                title = null;
                            }
                            quote.description = decodedStr;
                            quote.title = title;
                            // A row with a decrypted description but a failed title is still
                            // added, with a null title.
                            if(null!= quote.description)
                                list.add(quote);
                        } while (messageCursor.moveToNext());
                    }

                }
                messageCursor.close();
                dispatcher.dispatch(list);
            }
        });
    }

    /**
     * Encrypts each quote's description and title and inserts a new BOOK_DETAILS row with
     * FAVOURITE, READ and POSITION set to "0" and NOTES empty. It then dispatches how many inserts
     * returned a positive row id. For example, three quotes where one throws during encryption and
     * one insert returns -1 dispatch 1.
     */
    public void insertQuotes(final ArrayList<Quote> quotes, final MainThreadDispatcher<Long> dispatcher){
        try{
            AppUtils.logDebug("insertRemoteTypeDetails++++ " );
            database.write(new DbOperation() {
                @Override
                public void run(SQLiteDatabase db) {
                    long insertedQuotes = 0;
                    for (int index = 0; index < quotes.size(); index++) {
                        Quote quote = quotes.get(index);
                        String encrypted = null;
                        String encrypted2 = null;
                        // If the description encrypts but the title throws, encrypted is set and
                        // encrypted2 stays null, so the row is still inserted with a null TITLE.
                        try {
                            encrypted = Crypto.encrypt(AppUtils.encodedKey, quote.description);
                            encrypted2 = Crypto.encrypt(AppUtils.encodedKey, quote.title);
                        } catch (Exception e) {
                            AppUtils.logException(e);
                        }
                        // A null encrypted value means the description step threw, and that quote
                        // is skipped.
                        if(null!= encrypted) {
                            ContentValues contentValues = new ContentValues();
                            int tempId = quote.id;
                            contentValues.putNull("ID");
                            // This put replaces the null set just above, so the row keeps the
                            // caller's id.
                            contentValues.put("ID", quote.id);
                            contentValues.put("CATEGORY_ID", quote.categoryId);
                            contentValues.put("TITLE", encrypted2);
                            contentValues.put("DESCRIPTION", encrypted);
                            contentValues.put("FAVOURITE", "0");
                            contentValues.put("READ", "0");
                            contentValues.put("POSITION", "0");
                            contentValues.put("NOTES", "");

                            // insert returns the new row id, or -1 on failure, so only positive
                            // results are counted.
                            long k = db.insert("BOOK_DETAILS", null, contentValues);
                            AppUtils.logDebug("insertRemoteTypeDetails k:" + k);

                            if(k>0)
                                insertedQuotes++;
                        }
                    }
                    dispatcher.dispatch(insertedQuotes);
                }
            });
        } catch (Exception e){
            // Catches only errors raised while queuing; errors inside run happen later on the db
            // thread and do not reach here.
            AppUtils.logException(e);
        }
    }

    /**
     * Sets one column of the BOOK_DETAILS row with the given ID. All three arguments are written
     * into the SQL text, so value must already be a valid SQL literal, such as "1" for READ.
     * Nothing is reported back to the caller.
     */
    public void updateQuoteField(final String id, final String column,final String value) {
        AppUtils.logDebug("updateQuoteDetailById id:"+id+";column:"+column);
        // Built on the calling thread before queuing; the write task only runs it.
        final String updateQuery = "update BOOK_DETAILS  set "+column+" = "+value +" where ID= "+id ;
        database.write(new DbOperation() {
            @Override
            public void run(SQLiteDatabase db) {
                // rawQuery defers running the statement until the cursor is first moved, so
                // moveToFirst is what actually steps it.
                Cursor updateCursor = db.rawQuery(updateQuery , null);
                if(null!= updateCursor && updateCursor.moveToFirst()) {
                    AppUtils.logDebug("updateQuoteDetailById "+ id +" ; success:" + updateCursor.getCount());
                }
                updateCursor.close();
            }
        });
    }


    /**
     * Encrypts the description and title of each non-null quote again and writes them to the row
     * with the same ID. It then dispatches how many updates touched at least one row. For example,
     * [q1, null, q2 whose id has no row] dispatches 1.
     */
    public void updateQuotes(final ArrayList<Quote> quotes, final MainThreadDispatcher<Long> dispatcher){
        try{
            AppUtils.logDebug("updateRemoteQuoteDetailById size: " + quotes.size());
            database.write(new DbOperation() {
                @Override
                public void run(SQLiteDatabase db) {
                    int updatedQuotes = 0;
                    for (int index = 0; index < quotes.size(); index++) {
                        Quote quote = quotes.get(index);
                        if (null != quote) {
                            AppUtils.logDebug("id:" + quote.id + " : " + quote.description);

                            String encrypted = null;
                            String encrypted2 = null;
                            try {
                                encrypted = Crypto.encrypt(AppUtils.encodedKey, quote.description);
                                encrypted2 = Crypto.encrypt(AppUtils.encodedKey, quote.title);
                            } catch (Exception e) {
                                AppUtils.logException(e);
                            }
                            // Quotes whose description fails to encrypt are skipped; if only the
                            // title fails, TITLE is written as null.
                            if (null != encrypted) {
                                ContentValues contentValues = new ContentValues();
                                contentValues.put("DESCRIPTION", encrypted);
                                contentValues.put("TITLE", encrypted2);
                                // update returns the number of rows matched by the ID= clause, so
                                // an id with no row gives 0.
                                long k = db.update("BOOK_DETAILS", contentValues, "ID=" + quote.id, null);
                                AppUtils.logDebug("updateRemoteQuoteDetailById k:" + k);
                                if (k > 0)
                                    updatedQuotes++;
                            }
                        }
                    }
                    // The int count is widened to long to fit the dispatcher's type.
                    dispatcher.dispatch((long) updatedQuotes);
                }
            });
        } catch (Exception e){
            AppUtils.logException(e);
        }
    }

}
