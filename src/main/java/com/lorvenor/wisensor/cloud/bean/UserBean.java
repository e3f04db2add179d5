/*
 * Serializable holder for the signed-in user's name, login state, API key and push setting, whose
 * setters return the bean so calls can be chained.
 */
package com.lorvenor.wisensor.cloud.bean;

import java.io.Serializable;

public class UserBean implements Serializable {

	private String user;
	private boolean login = false;
	/**
	 * Empty until set; CloudController puts this value into its update, history, event and alarm
	 * requests.
	 */
	private String apiKey = "";
	private boolean push = true;
	

	public UserBean(String user) {
		setUser(user);
	}
	
	public String getUser() {
		return user;
	}
	public UserBean setUser(String user) {
		this.user = user;
		return this;
	}
	public boolean isLogin() {
		return login;
	}
	public UserBean setLogin(boolean login) {
		this.login = login;
		return this;
	}
	
	public String getApiKey() {
		return apiKey;
	}
	public UserBean setApiKey(String apiKey) {
		this.apiKey = apiKey;
		return this;
	}

	public boolean isPush() {
		return push;
	}
	public UserBean setPush(boolean push) {
		this.push = push;
		return this;
	}

}
