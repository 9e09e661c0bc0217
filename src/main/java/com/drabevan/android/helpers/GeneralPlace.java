/*
 * Empty type with no fields or methods; Author keeps a list of these.
 */
package com.drabevan.android.helpers;

public class GeneralPlace {}
