package com.velsavan.core.ui;

/**
 * An action of a debug row, called with the row's view and a value.
 */
public interface ZenCallable<A, B> {
    Object call(A a, B b) throws Exception;
}
