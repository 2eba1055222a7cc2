/*
 * Orders AppResponse items with a supplied comparator and, only when that comparator calls two
 * items equal, by whether each is marked coming soon. An item counts as available unless
 * isComingSoon returns 1, and a null flag also counts as available.
 */
package category;

import com.bravara.app.model.AppResponse;

import kotlin.comparisons.ComparisonsKt;

import java.util.Comparator;

/**
 * Applies delegate first and breaks ties by the coming-soon flag. Every kind takes any
 * Comparator delegate and orders the same way.
 */
public final class ComingSoonComparator implements Comparator {

    /**
     * Any int is accepted; values other than 0 to 3 take the default branch.
     */
    public final int kind;
    /**
     * Primary ordering; its non-zero result is returned unchanged, so the coming-soon rule never
     * overrides it.
     */
    public final Comparator delegate;

    public ComingSoonComparator(Comparator comparator, int kind) {
        this.kind = kind;
        this.delegate = comparator;
    }

    @Override
    public final int compare(Object first, Object second) {
        // The branches differ only in variable names, so a change to the ordering has to be made
        // in all five to keep every kind consistent.
        switch (this.kind) {
            case 0:
                // The casts run only after a tie, so non-AppResponse items compare by the delegate
                // alone until it reports 0, when the cast throws ClassCastException.
                int result = this.delegate.compare(first, second);
                if (result != 0) {
                    return result;
                }
                AppResponse firstApp = (AppResponse) first;
                Integer firstComingSoon = firstApp.isComingSoon();
                // Null or any value other than 1 counts as available; flags null, 0 and 2 all give
                // true, and only 1 gives false.
                boolean firstAvailable = firstComingSoon == null || firstComingSoon.intValue() != 1;
                AppResponse secondApp = (AppResponse) second;
                Integer secondComingSoon = secondApp.isComingSoon();
                // compareValues puts false before true, so on a tie a coming-soon item sorts ahead
                // of an available one: flags 1 and null give compareValues(false, true), a
                // negative result, while two items with the same availability return 0.
                return ComparisonsKt.compareValues(firstAvailable, secondComingSoon == null || secondComingSoon.intValue() != 1);
            case 1:
                int result2 = this.delegate.compare(first, second);
                if (result2 != 0) {
                    return result2;
                }
                AppResponse firstApp2 = (AppResponse) first;
                Integer firstComingSoon2 = firstApp2.isComingSoon();
                boolean firstAvailable2 = firstComingSoon2 == null || firstComingSoon2.intValue() != 1;
                AppResponse secondApp2 = (AppResponse) second;
                Integer secondComingSoon2 = secondApp2.isComingSoon();
                return ComparisonsKt.compareValues(firstAvailable2, secondComingSoon2 == null || secondComingSoon2.intValue() != 1);
            case 2:
                int result3 = this.delegate.compare(first, second);
                if (result3 != 0) {
                    return result3;
                }
                AppResponse firstApp3 = (AppResponse) first;
                Integer firstComingSoon3 = firstApp3.isComingSoon();
                boolean firstAvailable3 = firstComingSoon3 == null || firstComingSoon3.intValue() != 1;
                AppResponse secondApp3 = (AppResponse) second;
                Integer secondComingSoon3 = secondApp3.isComingSoon();
                return ComparisonsKt.compareValues(firstAvailable3, secondComingSoon3 == null || secondComingSoon3.intValue() != 1);
            case 3:
                int result4 = this.delegate.compare(first, second);
                if (result4 != 0) {
                    return result4;
                }
                AppResponse firstApp4 = (AppResponse) first;
                Integer firstComingSoon4 = firstApp4.isComingSoon();
                boolean firstAvailable4 = firstComingSoon4 == null || firstComingSoon4.intValue() != 1;
                AppResponse secondApp4 = (AppResponse) second;
                Integer secondComingSoon4 = secondApp4.isComingSoon();
                return ComparisonsKt.compareValues(firstAvailable4, secondComingSoon4 == null || secondComingSoon4.intValue() != 1);
            default:
                // Same tie-break as the cases above.
                int result5 = this.delegate.compare(first, second);
                if (result5 != 0) {
                    return result5;
                }
                AppResponse firstApp5 = (AppResponse) first;
                Integer firstComingSoon5 = firstApp5.isComingSoon();
                boolean firstAvailable5 = firstComingSoon5 == null || firstComingSoon5.intValue() != 1;
                AppResponse secondApp5 = (AppResponse) second;
                Integer secondComingSoon5 = secondApp5.isComingSoon();
                return ComparisonsKt.compareValues(firstAvailable5, secondComingSoon5 == null || secondComingSoon5.intValue() != 1);
        }
    }

}
