/*
 * Declares an empty public class with no fields or methods.
 */
package com.calbedor.ahleanback;

public class test {
}
