/*
 * Holds one thumbnail in the book index: its bitmap, caption and page number, plus the fragment
 * that built it. The bitmap can be null when decoding fails.
 */
package torberia.storierak;

import android.graphics.Bitmap;

public class IndexPage {
    final BookIndexFragment parent;
    public int pageNumber;
    public String description;
    public Bitmap image;
    
    public IndexPage(BookIndexFragment parent, Bitmap image, String description, int pageNumber) {
        this.parent = parent;
        this.image = image;
        this.description = description;
        this.pageNumber = pageNumber;
    }
}
