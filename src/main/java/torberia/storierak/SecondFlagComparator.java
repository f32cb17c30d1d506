/*
 * Orders Book objects so those with promoNew set come first; StoreFragment applies it as its last,
 * and so primary, sort pass.
 */
package torberia.storierak;

import java.util.Comparator;

import torberia.storierak.rest.Book;

class SecondFlagComparator implements Comparator {
    final StoreFragment owner;

    SecondFlagComparator(StoreFragment owner) {
        this.owner = owner;
    }

    public int compareSecondFlag(Book lhs, Book rhs) {
        Boolean lhsPromoNew = Boolean.valueOf(lhs.promoNew);
        Boolean rhsPromoNew = Boolean.valueOf(rhs.promoNew);

        // Negating Boolean.compareTo puts true first: false against true gives -1, flipped to 1.
        return lhsPromoNew.compareTo(rhsPromoNew) * -1;
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareSecondFlag((Book) lhs, (Book) rhs);
    }
}
