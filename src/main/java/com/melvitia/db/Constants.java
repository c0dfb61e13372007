/*
 * Declares an empty public class in the db package, with no members.
 */
package com.melvitia.db;

public class Constants {
}
