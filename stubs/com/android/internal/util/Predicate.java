/* Stand-in for the hidden framework interface com.android.internal.util.Predicate (missing from android-all 15;
   Fresco 1.3.0 refers to it at runtime): the one-method interface, not the framework's file. */
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
