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

    public int compareAgeGroups(Book lhs, Book rhs) {
        return lhs.ageGroup.compareTo(rhs.ageGroup);
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareAgeGroups((Book) lhs, (Book) rhs);
    }
}
