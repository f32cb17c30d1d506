package torberia.storierak;

import java.util.Comparator;

import torberia.storierak.rest.Book;

/**
 * Puts promoSale books before the others. Boolean orders false before true, so the result is
 * negated.
 */
class FirstFlagComparator implements Comparator {
    final StoreFragment owner;

    FirstFlagComparator(StoreFragment owner) {
        this.owner = owner;
    }

    public int compareFirstFlag(Book lhs, Book rhs) {
        int result = 0;

        Boolean f1 = Boolean.valueOf(lhs.promoSale);
        Boolean f2 = Boolean.valueOf(rhs.promoSale);
        result = f1.compareTo(f2) * -1;

        return result;
    }

    @Override
    public int compare(Object o, Object o2) {
        return compareFirstFlag((Book) o, (Book) o2);
    }
}
