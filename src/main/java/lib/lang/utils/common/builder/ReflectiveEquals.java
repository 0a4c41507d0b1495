/*
 * Compares two objects field by field through reflection and builds up the outcome in a chainable
 * builder whose equal flag, once false, turns every later append into a no-op. The static
 * reflectionEquals picks a class, walks it and its superclasses, and feeds each eligible field
 * pair into append. append dispatches on type: plain objects use equals, and arrays are compared
 * element by element through typed overloads. A per-thread set of object pairs being compared lets
 * compareFields skip a pair it reaches again, so cyclic graphs whose equals calls back into
 * reflectionEquals stop instead of recursing forever.
 */
package lib.lang.utils.common.builder;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.tuple.Pair;

public class ReflectiveEquals {
    // Object pairs being compared on the current thread, used to stop on cyclic references
    private static final ThreadLocal<Set<Pair<IdentityKey, IdentityKey>>> pairsInProgress =
            new ThreadLocal<Set<Pair<IdentityKey, IdentityKey>>>();

    /**
     * Running result. It starts true and is cleared by a failed comparison or by setEqual, so
     * after a mismatch every append returns at once.
     */
    private boolean equal = true;

    /**
     * Returns this thread's set of in-progress pairs, or null when no comparison is active on the
     * thread, since unmark drops the set once it empties.
     */
    static Set<Pair<IdentityKey, IdentityKey>> getPairs() {
        return pairsInProgress.get();
    }

    /**
     * Wraps both objects in IdentityKey so the pair can be stored in the set and looked up there.
     */
    static Pair<IdentityKey, IdentityKey> pairOf(Object left, Object right) {
        return Pair.of(new IdentityKey(left), new IdentityKey(right));
    }

    /**
     * True if the pair is being compared in either order, so comparing (b, a) inside (a, b) is
     * also caught. A null set means nothing is in progress.
     */
    static boolean isInProgress(Object left, Object right) {
        Set<Pair<IdentityKey, IdentityKey>> pairs = getPairs();
        Pair<IdentityKey, IdentityKey> pair = pairOf(left, right);
        Pair<IdentityKey, IdentityKey> oppositePair = Pair.of(pair.getRight(), pair.getLeft());
        return pairs != null && (pairs.contains(pair) || pairs.contains(oppositePair));
    }

    /**
     * Registers the pair on this thread and creates the set on first use. Each call must be
     * balanced by unmark, which compareFields does in a finally block.
     */
    static void markInProgress(Object lhs, Object rhs) {
        synchronized (ReflectiveEquals.class) {
            if (getPairs() == null) {
                pairsInProgress.set(new HashSet());
            }
        }

        Set<Pair<IdentityKey, IdentityKey>> pairs = getPairs();
        pairs.add(pairOf(lhs, rhs));
    }

    /**
     * Removes the pair and drops the thread's set entirely when it becomes empty, so no state
     * stays on the thread after the outermost comparison ends.
     */
    static void unmark(Object lhs, Object rhs) {
        Set<Pair<IdentityKey, IdentityKey>> pairs = getPairs();
        if (pairs != null) {
            pairs.remove(pairOf(lhs, rhs));
            synchronized (ReflectiveEquals.class) {
                pairs = getPairs();
                if (pairs != null && pairs.isEmpty()) {
                    pairsInProgress.remove();
                }

            }
        }
    }

    /**
     * Shorthand that ignores transient fields and walks all the way up to Object.
     */
    public static boolean reflectionEquals(Object lhs, Object rhs, String... excludeFields) {
        return reflectionEquals(lhs, rhs, false, null, excludeFields);
    }

    /**
     * Returns true for the same reference (including two nulls) and false when one side is null or
     * neither class is an instance of the other's. Otherwise it returns the field-by-field result.
     * reflectUpToClass is inclusive: its fields are compared before the walk stops.
     */
    public static boolean reflectionEquals(Object lhs, Object rhs, boolean testTransients, Class<?> reflectUpToClass, String... excludeFields) {
        if (lhs == rhs) {
            return true;
        } else if (lhs != null && rhs != null) {
            Class lhsClass = lhs.getClass();
            Class rhsClass = rhs.getClass();
            Class testClass;
            // Picks the more derived of the two classes. For a base B and subclass S, with lhs a B
            // and rhs an S, lhsClass.isInstance(rhs) holds but the reverse does not, so testClass
            // becomes S. Reading a non-skipped field declared by S from the B instance throws
            // IllegalArgumentException, which the catch below turns into false.
            if (lhsClass.isInstance(rhs)) {
                testClass = lhsClass;
                if (!rhsClass.isInstance(lhs)) {
                    testClass = rhsClass;
                }
            } else {
                if (!rhsClass.isInstance(lhs)) {
                    return false;
                }

                testClass = rhsClass;
                if (!lhsClass.isInstance(rhs)) {
                    testClass = lhsClass;
                }
            }

            ReflectiveEquals equalsBuilder = new ReflectiveEquals();

            try {
                // An array class declares no fields, so arrays go straight to the element-wise
                // append.
                if (testClass.isArray()) {
                    equalsBuilder.append(lhs, rhs);
                } else {
                    while(true) {
                        compareFields(lhs, rhs, testClass, equalsBuilder, testTransients, excludeFields);
                        // Stops after comparing Object, whose superclass is null, or after
                        // comparing reflectUpToClass itself. When reflectUpToClass is null or not
                        // an ancestor, the walk runs on to Object.
                        if (testClass.getSuperclass() == null || testClass == reflectUpToClass) {
                            break;
                        }

                        testClass = testClass.getSuperclass();
                    }
                }
            } catch (IllegalArgumentException e) {
                return false;
            }

            return equalsBuilder.isEqual();
        } else {
            return false;
        }
    }

    /**
     * Compares only the fields clazz itself declares, because the caller supplies each superclass
     * in turn. If this pair is already being compared further up the stack on this thread, the
     * level is skipped and leaves the result unchanged.
     */
    private static void compareFields(Object lhs, Object rhs, Class<?> clazz, ReflectiveEquals equalsBuilder, boolean testTransients, String[] excludeFields) {
        if (!isInProgress(lhs, rhs)) {
            try {
                markInProgress(lhs, rhs);
                Field[] fields = clazz.getDeclaredFields();
                // Opens non-public fields so the Field.get calls below can read them.
                AccessibleObject.setAccessible(fields, true);
                int i = 0;

                while (i < fields.length && equalsBuilder.equal) {
                    Field field = fields[i++];
                    // 36 is '$': compiler-generated fields are skipped
                    if (!ArrayUtils.contains(excludeFields, field.getName()) && field.getName().indexOf(36) == -1 && (testTransients || !Modifier.isTransient(field.getModifiers())) && !Modifier.isStatic(field.getModifiers())) {
                        try {
                            // Field.get boxes primitive values, so they compare through the
                            // wrapper's equals in append(Object, Object). Array-valued fields are
                            // routed from there to the typed array overloads.
                            equalsBuilder.append(field.get(lhs), field.get(rhs));
                        } catch (IllegalAccessException e) {
                            throw new InternalError("Unexpected IllegalAccessException");
                        }
                    }
                }
            } finally {
                // Runs even when a comparison throws, which keeps the per-thread set balanced.
                unmark(lhs, rhs);
            }
        }
    }

    /**
     * Identical references count as equal, one null as unequal, and non-arrays use
     * lhs.equals(rhs). Arrays must have exactly the same runtime class, so an int[] never equals a
     * long[], and a String[] never equals an Object[] holding the same elements.
     */
    public ReflectiveEquals append(Object lhs, Object rhs) {
        if (!this.equal) {
            return this;
        } else if (lhs == rhs) {
            return this;
        } else if (lhs != null && rhs != null) {
            if (!lhs.getClass().isArray()) {
                this.equal = lhs.equals(rhs);
            } else {
                if (lhs.getClass() != rhs.getClass()) {
                    this.setEqual(false);
                } else if (lhs instanceof long[]) {
                    this.append((long[])((long[])lhs), (long[])((long[])rhs));
                } else if (lhs instanceof int[]) {
                    this.append((int[])((int[])lhs), (int[])((int[])rhs));
                } else if (lhs instanceof short[]) {
                    this.append((short[])((short[])lhs), (short[])((short[])rhs));
                } else if (lhs instanceof char[]) {
                    this.append((char[])((char[])lhs), (char[])((char[])rhs));
                } else if (lhs instanceof byte[]) {
                    this.append((byte[])((byte[])lhs), (byte[])((byte[])rhs));
                } else if (lhs instanceof double[]) {
                    this.append((double[])((double[])lhs), (double[])((double[])rhs));
                } else if (lhs instanceof float[]) {
                    this.append((float[])((float[])lhs), (float[])((float[])rhs));
                } else if (lhs instanceof boolean[]) {
                    this.append((boolean[])((boolean[])lhs), (boolean[])((boolean[])rhs));
                } else {
                    // Covers every reference-element array, including nested ones. Each element
                    // comes back through this method, so a nested int[] reaches the int[]
                    // overload.
                    this.append((Object[])((Object[])lhs), (Object[])((Object[])rhs));
                }
            }

            return this;
        } else {
            this.setEqual(false);
            return this;
        }
    }

    public ReflectiveEquals append(long lhs, long rhs) {
        if (!this.equal) {
            return this;
        }
        this.equal = lhs == rhs;
        return this;
    }

    public ReflectiveEquals append(int lhs, int rhs) {
        if (!this.equal) {
            return this;
        }
        this.equal = lhs == rhs;
        return this;
    }

    public ReflectiveEquals append(short lhs, short rhs) {
        if (!this.equal) {
            return this;
        }
        this.equal = lhs == rhs;
        return this;
    }

    public ReflectiveEquals append(char lhs, char rhs) {
        if (!this.equal) {
            return this;
        }
        this.equal = lhs == rhs;
        return this;
    }

    public ReflectiveEquals append(byte lhs, byte rhs) {
        if (!this.equal) {
            return this;
        }
        this.equal = lhs == rhs;
        return this;
    }

    /**
     * Compares bit patterns rather than using ==, so NaN matches NaN while 0.0 and -0.0 differ,
     * the reverse of what the == operator gives.
     */
    public ReflectiveEquals append(double lhs, double rhs) {
        if (!this.equal) {
            return this;
        }
        return this.append(Double.doubleToLongBits(lhs), Double.doubleToLongBits(rhs));
    }

    public ReflectiveEquals append(float lhs, float rhs) {
        if (!this.equal) {
            return this;
        }
        return this.append(Float.floatToIntBits(lhs), Float.floatToIntBits(rhs));
    }

    public ReflectiveEquals append(boolean lhs, boolean rhs) {
        if (!this.equal) {
            return this;
        }
        this.equal = lhs == rhs;
        return this;
    }

    /**
     * The same array or two nulls count as equal; one null or differing lengths count as unequal.
     * The loop stops at the first mismatch, e.g. {"a", "b", "c"} against {"a", "x", "c"} stops at
     * index 1.
     */
    public ReflectiveEquals append(Object[] lhs, Object[] rhs) {
        if (!this.equal) {
            return this;
        } else if (lhs == rhs) {
            return this;
        } else if (lhs != null && rhs != null) {
            if (lhs.length != rhs.length) {
                this.setEqual(false);
                return this;
            } else {
                for(int i = 0; i < lhs.length && this.equal; ++i) {
                    this.append(lhs[i], rhs[i]);
                }

                return this;
            }
        } else {
            this.setEqual(false);
            return this;
        }
    }

    /**
     * Same null, length and early-exit rules as the Object[] overload, with elements compared by
     * ==.
     */
    public ReflectiveEquals append(long[] lhs, long[] rhs) {
        if (!this.equal) {
            return this;
        } else if (lhs == rhs) {
            return this;
        } else if (lhs != null && rhs != null) {
            if (lhs.length != rhs.length) {
                this.setEqual(false);
                return this;
            } else {
                for(int i = 0; i < lhs.length && this.equal; ++i) {
                    this.append(lhs[i], rhs[i]);
                }

                return this;
            }
        } else {
            this.setEqual(false);
            return this;
        }
    }

    public ReflectiveEquals append(int[] lhs, int[] rhs) {
        if (!this.equal) {
            return this;
        } else if (lhs == rhs) {
            return this;
        } else if (lhs != null && rhs != null) {
            if (lhs.length != rhs.length) {
                this.setEqual(false);
                return this;
            } else {
                for(int i = 0; i < lhs.length && this.equal; ++i) {
                    this.append(lhs[i], rhs[i]);
                }

                return this;
            }
        } else {
            this.setEqual(false);
            return this;
        }
    }

    public ReflectiveEquals append(short[] lhs, short[] rhs) {
        if (!this.equal) {
            return this;
        } else if (lhs == rhs) {
            return this;
        } else if (lhs != null && rhs != null) {
            if (lhs.length != rhs.length) {
                this.setEqual(false);
                return this;
            } else {
                for(int i = 0; i < lhs.length && this.equal; ++i) {
                    this.append(lhs[i], rhs[i]);
                }

                return this;
            }
        } else {
            this.setEqual(false);
            return this;
        }
    }

    public ReflectiveEquals append(char[] lhs, char[] rhs) {
        if (!this.equal) {
            return this;
        } else if (lhs == rhs) {
            return this;
        } else if (lhs != null && rhs != null) {
            if (lhs.length != rhs.length) {
                this.setEqual(false);
                return this;
            } else {
                for(int i = 0; i < lhs.length && this.equal; ++i) {
                    this.append(lhs[i], rhs[i]);
                }

                return this;
            }
        } else {
            this.setEqual(false);
            return this;
        }
    }

    public ReflectiveEquals append(byte[] lhs, byte[] rhs) {
        if (!this.equal) {
            return this;
        } else if (lhs == rhs) {
            return this;
        } else if (lhs != null && rhs != null) {
            if (lhs.length != rhs.length) {
                this.setEqual(false);
                return this;
            } else {
                for(int i = 0; i < lhs.length && this.equal; ++i) {
                    this.append(lhs[i], rhs[i]);
                }

                return this;
            }
        } else {
            this.setEqual(false);
            return this;
        }
    }

    /**
     * Elements go through the double overload, so two arrays holding NaN at the same index still
     * compare equal.
     */
    public ReflectiveEquals append(double[] lhs, double[] rhs) {
        if (!this.equal) {
            return this;
        } else if (lhs == rhs) {
            return this;
        } else if (lhs != null && rhs != null) {
            if (lhs.length != rhs.length) {
                this.setEqual(false);
                return this;
            } else {
                for(int i = 0; i < lhs.length && this.equal; ++i) {
                    this.append(lhs[i], rhs[i]);
                }

                return this;
            }
        } else {
            this.setEqual(false);
            return this;
        }
    }

    public ReflectiveEquals append(float[] lhs, float[] rhs) {
        if (!this.equal) {
            return this;
        } else if (lhs == rhs) {
            return this;
        } else if (lhs != null && rhs != null) {
            if (lhs.length != rhs.length) {
                this.setEqual(false);
                return this;
            } else {
                for(int i = 0; i < lhs.length && this.equal; ++i) {
                    this.append(lhs[i], rhs[i]);
                }

                return this;
            }
        } else {
            this.setEqual(false);
            return this;
        }
    }

    public ReflectiveEquals append(boolean[] lhs, boolean[] rhs) {
        if (!this.equal) {
            return this;
        } else if (lhs == rhs) {
            return this;
        } else if (lhs != null && rhs != null) {
            if (lhs.length != rhs.length) {
                this.setEqual(false);
                return this;
            } else {
                for(int i = 0; i < lhs.length && this.equal; ++i) {
                    this.append(lhs[i], rhs[i]);
                }

                return this;
            }
        } else {
            this.setEqual(false);
            return this;
        }
    }

    public boolean isEqual() {
        return this.equal;
    }

    /**
     * Lets subclasses force the result. Setting it to true re-enables comparisons that a mismatch
     * had cut short.
     */
    protected void setEqual(boolean equal) {
        this.equal = equal;
    }
}
