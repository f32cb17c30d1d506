package torberia.storierak;

import java.util.Comparator;

import torberia.storierak.rest.Book;

/**
 * Orders books by age group using String.compareTo, so uppercase letters sort before lowercase.
 */
class TitleComparator implements Comparator {
    final StoreFragment owner;

    TitleComparator(StoreFragment owner) {
        this.owner = owner;
    }

    public int compareTitles(Book lhs, Book rhs) {
        return lhs.ageGroup.compareTo(rhs.ageGroup);
    }

    @Override
    public int compare(Object o, Object o2) {
        return compareTitles((Book) o, (Book) o2);
    }
}
