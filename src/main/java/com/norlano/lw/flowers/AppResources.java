/*
 * Declares an empty, final class with no fields or methods.
 */
package com.norlano.lw.flowers;

public final class AppResources {
}
