/*
 * Callback the host activity implements to start buying a book.
 */
package torberia.storierak;

import torberia.storierak.rest.Book;

public interface BookPreviewListener {
    public void onBookPurchaseRequested(Book book);
}
