/*
 * Declares an empty public class with no fields or methods.
 */
package com.lanveria.customer.service.feedback;

public class EmptyMarker {}
