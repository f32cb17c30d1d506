/*
 * Holds one dedication: an id fixed at construction, plus an editable sentence and photo string,
 * kept as a Gson list by ApiClient.
 */
package torberia.storierak.rest;

public class Dedication {

	private String sentence;
	private String photo;
	private int id;
	
	public Dedication(int id, String sentence) {
		this.id = id;
		this.sentence = sentence;
	}
	
	/**
	 * The two-argument constructor leaves photo null.
	 */
	public Dedication(int id, String sentence, String photo) {
		this.id = id;
		this.sentence = sentence;
		this.photo = photo;
	}

	public int getId() {
		return id;
	}
	
	public void setSentence(String sentence) {
		this.sentence = sentence;
	}
	
	public String getSentence() {
		return sentence;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getPhoto() {
		return photo;
	}
}
