package lib.lang.utils.common;

public class ArrayHelper {

    /**
     * True when the array holds an element equal to value (null matches null). A null array holds
     * nothing.
     */
    public static boolean contains(Object[] array, Object value) {
        if (array == null) {
            return false;
        }
        for (Object element : array) {
            if (element == null ? value == null : element.equals(value)) {
                return true;
            }
        }
        return false;
    }
}
