/*
 * Lists asset file names of the Montserrat font family and loads them as Typeface objects from the
 * app's assets through setFont, keeping only the most recent one in static fields.
 */
package com.cytavex.roadcontrol.Tools;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Caches the last Typeface loaded for the whole process.
 */
public class LuCustomFont {

    /**
     * tf and tfName together form a one-entry cache: alternating names A, B, A loads the font from
     * assets three times.
     */
    private static Typeface tf = null;
    private static String tfName = null;

    /**
     * Names are paths relative to the assets root, passed straight to Typeface.createFromAsset;
     * the fields are not final, so any caller can reassign them.
     */
    public static String MontserratBlack = "Montserrat-Black.ttf";
    public static String MontserratBlackItalic = "Montserrat-BlackItalic.ttf";
    public static String MontserratBold = "Montserrat-Bold.ttf";
    public static String MontserratBoldItalic = "Montserrat-BoldItalic.ttf";
    public static String MontserratExtraBold = "Montserrat-ExtraBold.ttf";
    public static String MontserratExtraBoldItalic = "Montserrat-ExtraBoldItalic.ttf";
    public static String MontserratExtraLight = "Montserrat-ExtraLight.ttf";
    public static String MontserratExtraLightItalic = "Montserrat-ExtraLightItalic.ttf";
    public static String MontserratItalic = "Montserrat-Italic.ttf";
    public static String MontserratLight = "Montserrat-Light.ttf";
    public static String MontserratLightItalic = "Montserrat-LightItalic.ttf";
    public static String MontserratMedium = "Montserrat-Medium.ttf";
    public static String MontserratMediumItalic = "Montserrat-MediumItalic.ttf";
    public static String MontserratRegular = "Montserrat-Regular.ttf";
    public static String MontserratSemiBold = "Montserrat-SemiBold.ttf";
    public static String MontserratSemiBoldItalic = "Montserrat-SemiBoldItalic.ttf";
    public static String MontserratThin = "Montserrat-Thin.ttf";
    public static String MontserratThinItalic = "Montserrat-ThinItalic.ttf";


    /**
     * A call with the font name of the previous call returns the cached typeface; another name
     * loads that font.
     */
    public static Typeface setFont(Context context, String fontName) {
        // fontName.equals is called only after tf is non-null, so a null name throws
        // NullPointerException on every call except the first.
        if (tf == null || !fontName.equals(tfName)) {
            tf = Typeface.createFromAsset(context.getAssets(), fontName);
            tfName = fontName;
        }
        return tf;
    }

}
