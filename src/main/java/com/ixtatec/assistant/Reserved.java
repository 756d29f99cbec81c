/*
 * Declares an empty final class with no fields or methods.
 */
package com.ixtatec.assistant;

public final class Reserved {
}
