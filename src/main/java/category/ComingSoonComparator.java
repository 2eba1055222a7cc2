package category;

import com.bravara.app.model.AppResponse;

import kotlin.comparisons.ComparisonsKt;

import java.util.Comparator;

/**
 * Applies delegate first and breaks ties by the coming-soon flag. Every kind takes any
 * Comparator delegate and orders the same way.
 */
public final class ComingSoonComparator implements Comparator {

    public final int kind;
    public final Comparator delegate;

    public ComingSoonComparator(Comparator comparator, int kind) {
        this.kind = kind;
        this.delegate = comparator;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                // A non-zero result from the delegate is final. The coming-soon check only orders
                // entries the delegate finds equal.
                int result = ((Comparator) this.delegate).compare(obj, obj2);
                if (result != 0) {
                    return result;
                }
                AppResponse apkAppEntity = (AppResponse) obj;
                Integer isComingSoon = apkAppEntity.isComingSoon();
                // Only a value of exactly 1 marks an entry as coming soon. Null or any other
                // number counts as available.
                boolean available = isComingSoon == null || isComingSoon.intValue() != 1;
                AppResponse apkAppEntity2 = (AppResponse) obj2;
                Integer isComingSoon2 = apkAppEntity2.isComingSoon();
                // Example: the delegate ties, a has 1 and b has null, so false is compared with
                // true. The final order is whatever compareValues gives for that pair.
                return ComparisonsKt.compareValues(available, isComingSoon2 == null || isComingSoon2.intValue() != 1);
            case 1:
                int result2 = ((Comparator) this.delegate).compare(obj, obj2);
                if (result2 != 0) {
                    return result2;
                }
                AppResponse apkAppEntity3 = (AppResponse) obj;
                Integer isComingSoon3 = apkAppEntity3.isComingSoon();
                boolean available2 = isComingSoon3 == null || isComingSoon3.intValue() != 1;
                AppResponse apkAppEntity4 = (AppResponse) obj2;
                Integer isComingSoon4 = apkAppEntity4.isComingSoon();
                return ComparisonsKt.compareValues(available2, isComingSoon4 == null || isComingSoon4.intValue() != 1);
            case 2:
                int result3 = ((Comparator) this.delegate).compare(obj, obj2);
                if (result3 != 0) {
                    return result3;
                }
                AppResponse apkAppEntity5 = (AppResponse) obj;
                Integer isComingSoon5 = apkAppEntity5.isComingSoon();
                boolean available3 = isComingSoon5 == null || isComingSoon5.intValue() != 1;
                AppResponse apkAppEntity6 = (AppResponse) obj2;
                Integer isComingSoon6 = apkAppEntity6.isComingSoon();
                return ComparisonsKt.compareValues(available3, isComingSoon6 == null || isComingSoon6.intValue() != 1);
            case 3:
                int result4 = ((Comparator) this.delegate).compare(obj, obj2);
                if (result4 != 0) {
                    return result4;
                }
                AppResponse apkAppEntity7 = (AppResponse) obj;
                Integer isComingSoon7 = apkAppEntity7.isComingSoon();
                boolean available4 = isComingSoon7 == null || isComingSoon7.intValue() != 1;
                AppResponse apkAppEntity8 = (AppResponse) obj2;
                Integer isComingSoon8 = apkAppEntity8.isComingSoon();
                return ComparisonsKt.compareValues(available4, isComingSoon8 == null || isComingSoon8.intValue() != 1);
            default:
                // Same tie-break as the cases above.
                int result5 = ((Comparator) this.delegate).compare(obj, obj2);
                if (result5 != 0) {
                    return result5;
                }
                AppResponse apkAppEntity9 = (AppResponse) obj;
                Integer isComingSoon9 = apkAppEntity9.isComingSoon();
                boolean available5 = isComingSoon9 == null || isComingSoon9.intValue() != 1;
                AppResponse apkAppEntity10 = (AppResponse) obj2;
                Integer isComingSoon10 = apkAppEntity10.isComingSoon();
                return ComparisonsKt.compareValues(available5, isComingSoon10 == null || isComingSoon10.intValue() != 1);
        }
    }

}
