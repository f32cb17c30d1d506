/*
 * Carries a book's fields under snake_case names, with numbers held as Number and a free-form
 * pageindex_set list. Apart from the public viewCount and sortIndex counters, only the id is
 * exposed, through getId.
 */
package torberia.storierak.rest;

import java.util.List;

public class BookDetails {
	public int viewCount = 0;
	public int sortIndex = 0;
	public Number getId() {
		return id;
	}

	/**
	 * A Number that may be null, which toString reports explicitly.
	 */
	private Number id;

	private String file_name;
	private List pageindex_set;
	private String type;
	private String title;
	private String author;
	private String age_group;
	private String acknowledgements;
	private boolean single_page_landscape;
	private Number page_count;
	private String teaser;
	private boolean promo_new;
	private boolean promo_sale;
	private String translation;
	private String illustrator;
	private String teaser_image_url;
	private Number price;
	private String orientation;
	private boolean has_educational_games;
	private boolean has_animation;
	private boolean has_games;
	private boolean has_audio;
	private String app_store_identifier;
	private String language;
	private Number dedication_photo_grid;
	private Number dedication_text_grid;
	private boolean withdrawn;
	/**
	 * Like Book.toString, except that a missing id prints "ID is null" instead of a value.
	 */
	@Override
	public String toString() {
		StringBuilder retval = new StringBuilder();
		if (title != null && title.length() > 0) {
			retval.append("Title: " + title);
		}
		retval.append("\n");
		if (id == null){
			retval.append("ID is null");
		} else {
		retval.append("ID: " + String.valueOf(id));
		}
		retval.append("\n");
		return retval.toString();
	}

}
