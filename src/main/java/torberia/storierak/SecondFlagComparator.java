package torberia.storierak;

import java.util.Comparator;

import torberia.storierak.rest.Book;

/**
 * Puts promoNew books first by negating Boolean order. Because this sort runs last, this flag
 * outranks the other keys.
 */
class SecondFlagComparator implements Comparator {
    final StoreFragment owner;

    SecondFlagComparator(StoreFragment owner) {
        this.owner = owner;
    }

    public int compareSecondFlag(Book lhs, Book rhs) {
        int result = 0;

        Boolean f1 = Boolean.valueOf(lhs.promoNew);
        Boolean f2 = Boolean.valueOf(rhs.promoNew);

        result = f1.compareTo(f2) * -1;

        return result;
    }

    @Override
    public int compare(Object o, Object o2) {
        return compareSecondFlag((Book) o, (Book) o2);
    }
}
