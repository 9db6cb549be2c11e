/*
 * Declares an empty public class with no fields or methods.
 */
package com.zenrono.reader.course;

public class Project {
}
