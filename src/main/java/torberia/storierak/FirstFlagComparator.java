/*
 * Orders Book objects so those with promoSale set come first; StoreFragment uses it as one pass of
 * its sort.
 */
package torberia.storierak;

import java.util.Comparator;

import torberia.storierak.rest.Book;

class FirstFlagComparator implements Comparator {
    final StoreFragment owner;

    FirstFlagComparator(StoreFragment owner) {
        this.owner = owner;
    }

    public int compareFirstFlag(Book lhs, Book rhs) {
        Boolean lhsPromoSale = Boolean.valueOf(lhs.promoSale);
        Boolean rhsPromoSale = Boolean.valueOf(rhs.promoSale);
        // Boolean.compareTo ranks false below true, so negating puts true first: true against
        // false gives 1, flipped to -1.
        return lhsPromoSale.compareTo(rhsPromoSale) * -1;
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareFirstFlag((Book) lhs, (Book) rhs);
    }
}
