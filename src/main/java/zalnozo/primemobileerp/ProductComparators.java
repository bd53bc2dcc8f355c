package zalnozo.primemobileerp;

import java.util.Comparator;

/**
 * Non-instantiable holder of comparators that order Products by code or by description. Each order
 * is String.compareTo: case-sensitive, comparing character by character by UTF-16 value.
 */
public final class ProductComparators {

    /**
     * The private constructor keeps the class a pure set of static factories.
     */
    private ProductComparators() {
    }

    /**
     * Each call returns a new comparator instance. Only the code strings are compared, so Products
     * built with either constructor can be sorted, provided the code is non-null.
     */
    public static Comparator<Product> getKwdikos() {
        return new ProductKwdikosComparator();
    }

    public static Comparator<Product> getPerigrafi() {
        return new ProductPerigrafiComparator();
    }


    private static class ProductKwdikosComparator implements Comparator<Product> {

        @Override
        public int compare(Product left, Product right) {
            return left.getApkodikos().compareTo(right.getApkodikos());
        }

    }

    private static class ProductPerigrafiComparator implements Comparator<Product> {

        @Override
        public int compare(Product left, Product right) {
            // A null description on either side throws a NullPointerException.
            return left.getApperigrafi().compareTo(right.getApperigrafi());
        }

    }
}
