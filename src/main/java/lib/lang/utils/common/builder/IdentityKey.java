package lib.lang.utils.common.builder;

/**
 * Wraps an object so that it is equal only to a key wrapping the very same instance, whatever the
 * object's own equals says.
 */
final class IdentityKey {

    private final Object value;

    IdentityKey(Object value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof IdentityKey && ((IdentityKey) obj).value == value;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(value);
    }
}
