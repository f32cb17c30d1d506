/*
 * Holds a profile's fields for Gson, which maps each field name directly to a JSON key, so
 * child_name here is child_name in stored or parsed JSON.
 */
package torberia.storierak.rest;

import java.util.List;

public class Profile {
	private String email;
	private String child_name;
	private String child_gender;
	private String child_dob;
	/**
	 * purchased_books has no setter and is filled by Gson when parsed JSON carries it.
	 */
	private List purchased_books;
	/**
	 * title, name, surname and cell_number, like user, push_enabled, preferences and
	 * push_device_ids, have no accessors and move through Gson.
	 */
	private String title;
	private String name;
	private String surname;
	private String cell_number;
	private Number id;
	private String purchases;
	private Number user;
	private boolean push_enabled;
	private String preferences;
	private String push_device_ids;

	public void setId(Number id) {
		this.id = id;
	}
	public void setChildDob(String child_dob) {
		this.child_dob = child_dob;
	}

	public String getChildDob() {
		return child_dob;
	}

	public void setChildGender(String child_gender) {
		this.child_gender = child_gender;
	}
	
	public String getChildGender() {
		return child_gender;
	}

	public void setChildName(String child_name) {
		this.child_name = child_name;
	}
	
	public String getChildName() {
		return child_name;
	}

	public void setEmail(String email) {
		this.email = email;
	}
	
	public String getEmail() {
		return email;
	}

	public void setPurchases(String purchases) {
		this.purchases = purchases;
	}

	public Number getId() {
		return id;
	}
	
	public List getPurchasedBooks() {
		return purchased_books;
	}

	public String getPurchases() {
		return purchases;
	}
}
