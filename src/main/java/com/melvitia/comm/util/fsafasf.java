/*
 * Declares an empty public class that has no fields or methods.
 */
package com.melvitia.comm.util;

public class fsafasf {
}
