/*
 * Forwards open, close, insert, delete and lookup by book id to the owned-book DAO fetched from
 * the application singleton at construction. Unlike the open method in BookManager,
 * openOwnedBookDB returns nothing and catches nothing, so any failure in open() reaches the
 * caller.
 */
package com.zenrono.reader.manager;

import com.zenrono.commonlibrary.book.OwnedBook;
import com.zenrono.reader.application.ZenroNoApplication;
import com.zenrono.reader.database.OwnedBookDAO;

public class OwnedBookManager {
	private OwnedBookDAO bookDAO;
	
	public OwnedBookManager(){
		bookDAO =  ZenroNoApplication.getInstance().getOwnedBookDAO();
	}
	public void openOwnedBookDB(){
		getBookDAO().open();
	}
	public void closeOwnedBookDB(){
		getBookDAO().close();
	}
	public long insert(OwnedBook book){
		return getBookDAO().insert(book);
	}
	public boolean delete(OwnedBook book){
		return getBookDAO().delete(book);
	}
	public OwnedBook getOwnedBookByBookId(String book_id){
		return getBookDAO().getOwnedBookByBookId(book_id);
	}
	public OwnedBookDAO getBookDAO() {
		return bookDAO;
	}
	public void setBookDAO(OwnedBookDAO bookDAO) {
		this.bookDAO = bookDAO;
	}
}
