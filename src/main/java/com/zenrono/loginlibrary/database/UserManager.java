/*
 * Thin wrapper over one UserDAO that opens and closes its database and passes insert, delete and
 * id lookups straight through. setUserDAO swaps the instance that all later calls use.
 */
package com.zenrono.loginlibrary.database;

import android.content.Context;
import android.database.SQLException;

import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.data.User;

public class UserManager {
	
	private UserDAO UserDAO;

	public UserManager(Context context) {
		UserDAO = new UserDAO(context);
	}

	public boolean openUserDB() {
		boolean flag = false;
		try {
			// A null handle from open() and a SQLException both give false; the exception is
			// logged, not rethrown.
			if (getUserDAO().open() != null) {
				flag = true;
			}
		} catch (SQLException exception) {
			LoginLibUtils.printException(exception);
		}
		return flag;
	}

	public void closeUserDB() {
		getUserDAO().close();
	}

	public void insert(User User) {
		getUserDAO().insert(User);
	}

	public boolean delete(User User) {
		return getUserDAO().delete(User);
	}

	public User getUserById(String user_id) {
		return getUserDAO().getUserById(user_id);
	}

	public com.zenrono.loginlibrary.database.UserDAO getUserDAO() {
		return UserDAO;
	}

	public void setUserDAO(UserDAO UserDAO) {
		this.UserDAO = UserDAO;
	}

}
