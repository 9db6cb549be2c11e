/*
 * Part of the backend stand-in (see BackendStandIn): the accounts, sessions, Facebook identities and sent
 * password-reset mails, in memory. Shared by every area: another area's endpoint finds the caller through
 * Call.user() or looks a user up here.
 */
package com.zenrono.stubs.backend;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class Accounts {

	private final Map<String, Account> byUserName = new ConcurrentHashMap<String, Account>();
	private final Map<String, Account> byUserId = new ConcurrentHashMap<String, Account>();
	private final Map<String, Account> sessions = new ConcurrentHashMap<String, Account>();
	private final Map<String, String[]> facebookTokens = new ConcurrentHashMap<String, String[]>();
	private final List<String> resetMails = new ArrayList<String>();
	private final AtomicInteger nextUserId = new AtomicInteger(1001);

	/** A new account, or null when the user name is taken. */
	public synchronized Account create(String userName, String password, String name, String origin) {
		String key = userName.trim().toLowerCase();
		if (byUserName.containsKey(key)) {
			return null;
		}
		Account account = new Account(String.valueOf(nextUserId.getAndIncrement()), userName.trim(), password, name,
				origin);
		byUserName.put(key, account);
		byUserId.put(account.userId, account);
		return account;
	}

	public Account byUserName(String userName) {
		return userName == null ? null : byUserName.get(userName.trim().toLowerCase());
	}

	public Account byUserId(String userId) {
		return userId == null ? null : byUserId.get(userId);
	}

	public Collection<Account> all() {
		return byUserId.values();
	}

	String newSession(Account account) {
		String token = UUID.randomUUID().toString().replace("-", "");
		sessions.put(token, account);
		return token;
	}

	Account ofSession(String token) {
		return token == null ? null : sessions.get(token);
	}

	/**
	 * Stands in for Facebook's Graph API: the token belongs to this person. Only a test's own call adds
	 * one; the Facebook-token endpoint refuses a token that is not here.
	 */
	public void addFacebookUser(String token, String email, String name) {
		facebookTokens.put(token, new String[] { email, name });
	}

	String[] facebookUser(String token) {
		return token == null ? null : facebookTokens.get(token);
	}

	synchronized void sendResetMail(Account account) {
		resetMails.add(account.userName);
	}

	/** The addresses a password-reset mail went to, oldest first. */
	public synchronized List<String> resetMails() {
		return new ArrayList<String>(resetMails);
	}
}
