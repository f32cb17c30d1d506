package torberia.storierak;

import torberia.storierak.rest.Book;

/**
 * Callback the host activity implements to learn which store book was selected.
 */
public interface StoreListener {
    public void onBookSelected(Book book);
}
