/*
 * Serializable record of one library book: catalogue data, page indexes used for thumbnails, and
 * per-reader state such as current page and counts. getBadge turns the age group and promotion
 * flags into a single label.
 */
package torberia.storierak.rest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public class Book implements Serializable {
    /**
     * A fixed value keeps previously serialized Books readable as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 100000L;

    public boolean withdrawn; // (bool)
    public String title; // (string)
    public String type; // (string)
    public String author; // (string)
    public String illustrator; // (string)
    public String translation; // (string)
    public String acknowledgements; // (string)
    public String language; // (string)
    public float price; // (float)
    public String orientation;
    public String teaser; // (string)
    public String appStoreIdentifier; // (string)
    public boolean hasAudio; // (bool)
    public boolean hasAnimation; // (bool)
    public boolean hasGames; // (bool)
    public boolean hasEducationalGames; // (bool)
    public int bookId; // (int)
    public boolean promoNew; // (bool)
    public boolean promoSale; // (bool)
    public String fileName;
    /**
     * BookDownloadService compares this with pageIndexes.size() to choose how it finds pages for
     * thumbnails.
     */
    public int pageCount;
    /**
     * Each map must hold "page_number"; BookDownloadService parses its toString() value as a
     * double.
     */
    public ArrayList<LinkedHashMap> pageIndexes;
    public int currentPage = 0;
    public int lastPage = 0;
    public int readCount = 0;
    public int favouriteCount = 0;
    public String ageGroup;
    public boolean singlePageLandscape = false;

    /**
     * A promotion label replaces the age group, and New wins over Sale. For example, "3-5" with
     * promoNew gives "Nuut", with neither flag gives "3-5", and a null age group with no promotion
     * gives "".
     */
    public String getBadge() {
        String badge = "";

        if (this.ageGroup != null) {
            badge += this.ageGroup;
        }

        if (this.promoNew) {
            badge = "Nuut";

        } else if (this.promoSale) {
            badge = "Promosie";
        }

        return badge;
    }

    /**
     * Holds only the title and id. The title is left out when null or empty, but its newline is
     * kept.
     */
    @Override
    public String toString() {
        StringBuilder retval = new StringBuilder();
        if (title != null && title.length() > 0) {
            retval.append("Title: " + title);
        }
        retval.append("\n");
        retval.append("ID: " + String.valueOf(bookId));
        retval.append("\n");
        return retval.toString();
    }
}
