/*
 * Holds one integer id, coil_request_manager, inside a nested id class.
 */
package coil.base;

public final class R_2 {
    
    private R_2() {
    }

    public static final class id {
        public static int coil_request_manager = 2131230881;

        private id() {
        }
    }
}
