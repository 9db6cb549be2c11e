/*
 * Gives callers one object over two stores of owned books: a DAO for owned-book records and a DAO
 * for store-book metadata, both fetched from the application singleton when the manager is built.
 * Each method forwards to exactly one of the two DAOs, so each store is opened and closed on its
 * own. No method here writes to both stores in one call.
 */
package com.zenrono.reader.manager;

import android.database.SQLException;

import com.zenrono.commonlibrary.book.OwnedBook;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.data.StoreBook;
import com.zenrono.reader.application.ZenroNoApplication;
import com.zenrono.reader.database.OwnedBookDAO;
import com.zenrono.reader.database.OwnedBookMetaDAO;

import java.util.ArrayList;

public class BookManager {
	private OwnedBookDAO bookDAO;
	private OwnedBookMetaDAO bookMetaDAO;
	
	public BookManager(){
		bookDAO =  ZenroNoApplication.getInstance().getOwnedBookDAO();
		setBookMetaDAO(ZenroNoApplication.getInstance().getOwnedBookMetaDAO());
	}
	/**
	 * Returns true only when the DAO's open() yields a non-null value; an SQLException is logged
	 * and turned into false rather than thrown.
	 */
	public boolean openOwnedBookDB() {
		try {
			if (getBookDAO().open() != null) {
				return true;
			}
		} catch (SQLException e) {
			LoginLibUtils.printException(e);
		}
		return false;
	}
	/**
	 * Unlike the owned-book open above, the result of open() is dropped and any exception goes
	 * straight to the caller.
	 */
	public void openOwnedBookMetaDB() {
		getBookMetaDAO().open();
	}
	public ArrayList<StoreBook> getOwnedBooks(){
		return  getBookMetaDAO().getOwnedBooks();
	}
	public void closeOwnedBookDB(){
		getBookDAO().close();
	}
	public void closeOwnedBookMetaDB(){
		getBookMetaDAO().close();
	}
	public long insertOwnedBook(OwnedBook book) {
		return getBookDAO().insert(book);
	}
	public void insertOwnedBookMeta(StoreBook storeBook) {
		getBookMetaDAO().insert(storeBook);
	}
	public boolean deleteOwnedBook(OwnedBook book) {
		return getBookDAO().delete(book);
	}
	public boolean deleteOwnedBookMeta(StoreBook book) {
		return getBookMetaDAO().delete(book);
	}
	public OwnedBook getOwnedBookByBookId(String book_id) {
		return getBookDAO().getOwnedBookByBookId(book_id);
	}
	public void updateOwnedBookMeta(StoreBook book) {
		getBookMetaDAO().updateOwnedBookMeta(book);
	}
	public StoreBook getParticularOwnedBookMeta(String book_id) {
		return getBookMetaDAO().getParticularOwnedBookMeta(book_id);
	}
	public OwnedBookDAO getBookDAO() {
		return bookDAO;
	}
	public void setBookDAO(OwnedBookDAO bookDAO) {
		this.bookDAO = bookDAO;
	}
	public OwnedBookMetaDAO getBookMetaDAO() {
		return bookMetaDAO;
	}
	public void setBookMetaDAO(OwnedBookMetaDAO bookMetaDAO) {
		this.bookMetaDAO = bookMetaDAO;
	}
}
