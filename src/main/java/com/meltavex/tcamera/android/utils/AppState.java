package com.meltavex.tcamera.android.utils;

/**
 * The app's shared state: the screen size, filled when the application starts, and the logged-in
 * user, filled by the login and cleared by the logout. userId 0 means nobody is logged in.
 */
public class AppState {

	public static int screenWidth;
	public static int screenHeight;

	public static long userId;
	public static int userType;
	public static String account;
	public static String headUrl;
	public static int grade;
	public static int loginDays;
	public static int currentExperience;
	public static int nextGradeExperience;

	/** Set when the picker opens with a photo already chosen by its caller. */
	public static boolean photoPreselected;

	/** Forgets the logged-in user. */
	public static void clearUser() {
		userId = 0;
		userType = 0;
		account = null;
		headUrl = null;
		grade = 0;
		loginDays = 0;
		currentExperience = 0;
		nextGradeExperience = 0;
	}
}
