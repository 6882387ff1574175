/*
 * Holds app-wide settings as public static fields: a translation language pair in short and long
 * names, a latitude/longtitude pair and a page-loading flag.
 */
package com.jalterex.infinity;

import java.io.Serializable;

/**
 * Netshark settings
 */
public class NSSettings implements Serializable {

	private static final long serialVersionUID = -2356907023437235763L;

	public static String fromLangShortName = "en";
	public static String toLangShortName = "es";
	public static String fromLangLongName = "English (en)";
	public static String toLangLongName = "Spanish (es)";
		
	public static double latitude = 0.0;
	public static double longtitude = 0.0;
	
	public static boolean isLoadingPage = false;
	
}
