/*
 * Gives the login library's DAOs a shared abstract base. The constructor only hands the context to
 * CommonDAO, which opens the database.
 */
package com.zenrono.loginlibrary.database;

import android.content.Context;

import com.zenrono.reader.database.CommonDAO;

/**
 * Base of the login library's DAOs. The user table lives in the app's "one-learn" database, so
 * this opens it through CommonDAO, whose helper creates that table with the others.
 */
public abstract class LoginLibDAO extends CommonDAO {

	public LoginLibDAO(Context ctx) {
		super(ctx);
	}
}
