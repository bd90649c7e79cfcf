/*
 * Keeps a fixed table that maps display names to FontInfo records, filled once when the class
 * loads, and answers lookups against it. Both lookups walk every entry and compare keys without
 * regard to case. When no key matches, the family lookup returns "Roboto" and the info lookup
 * returns null. The name list is sorted, with "Default" placed in front.
 */
package app.core.font;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/** Font management class
 *
 */
public final class FontRegistry
{

    // List of supported fonts
    private static HashMap<String, FontInfo> fonts = new HashMap<String, FontInfo>();

    /**
     * Runs once at class load, putting 27 distinct keys in the map; a repeated key would replace
     * the earlier entry, not add one.
     */
    static
    {
        fonts.put("Abril", new FontInfo("Abril Fatface", "AbrilFatfaceRegular.ttf"));
        fonts.put("Crimson", new FontInfo("Crimson Text", "CrimsonTextRegular.ttf"));
        fonts.put("Dancing", new FontInfo("Dancing Script", "DancingScriptBold.ttf"));
        fonts.put("Indie Flower", new FontInfo("Indie Flower", "IndieFlowerRegular.ttf"));
        fonts.put("Open Sans", new FontInfo("Open Sans Condensed Light", "OpenSansCondensedLight.ttf"));
        fonts.put("Quicksand", new FontInfo("Quicksand", "QuicksandRegular.ttf"));
        fonts.put("Roboto Slab", new FontInfo("Roboto Slab", "RobotoSlabRegular.ttf"));
        fonts.put("Saira", new FontInfo("Saira ExtraCondensed SemiBold", "SairaExtraCondensedSemiBold.ttf"));
        fonts.put("Shadows Into Light", new FontInfo("Shadows Into Light", "ShadowsIntoLightRegular.ttf"));
        fonts.put("Syne Mono", new FontInfo("Syne Mono", "SyneMonoRegular.ttf"));

        fonts.put("Exeter", new FontInfo("EBH Alternates", "ebh_alt_regular.ttf"));
        fonts.put("Segment 7", new FontInfo("Segment7", "segment7.otf"));
        fonts.put("VT 323", new FontInfo("VT323", "vt323_regular.ttf"));
        fonts.put("Rajdhani", new FontInfo("Rajdhani", "rajdhani_regular.ttf"));
        fonts.put("D-DIN Pro", new FontInfo("D-DIN-PRO", "ddin_pro_regular.otf"));
        fonts.put("Source Code Pro", new FontInfo("Source Code Pro", "sourcecodepro_regular.ttf"));
        fonts.put("Montserrat Alt", new FontInfo("Montserrat Alternates", "montserrat_alt_regular.ttf"));

        fonts.put("Unbounded", new FontInfo("Unbounded", "unbounded_regular.ttf"));
        fonts.put("Fredoka One", new FontInfo("Fredoka One", "fredoka_one_regular.ttf"));
        fonts.put("Dosis", new FontInfo("Dosis", "dosis_regular.ttf"));
        fonts.put("Poiret", new FontInfo("Poiret One", "poiret_one_regular.ttf"));
        fonts.put("Khand", new FontInfo("Khand", "khand_regular.ttf"));
        fonts.put("Noto Sans", new FontInfo("Noto Sans", "noto_sans_regular.ttf"));
        fonts.put("Electrolize", new FontInfo("Electrolize", "electrolize_regular.ttf"));
        fonts.put("Heebo", new FontInfo("Heebo", "heebo_regular.ttf"));
        fonts.put("David Libre", new FontInfo("David Libre", "david_libre_regular.ttf"));
        fonts.put("Suez One", new FontInfo("Suez One", "suez_one_regular.ttf"));
    }

    /** Method to return the internal font family name as shown within the file.
     *
     */
    public static String getFontFamily(final String coolName)
    {
        // Scans the entries so the match can ignore case, which a plain get cannot do; "quicksand"
        // finds the "Quicksand" key and returns "Quicksand".
        for (var font : fonts.entrySet())
            if (font.getKey().equalsIgnoreCase(coolName))
                return font.getValue().getName();

        // Any name that matches no key lands here, including "Default" and null, since
        // equalsIgnoreCase returns false for null.
        return "Roboto";
    }

    /** Returns a list of the fonts (just the cool names) which are available
     *
     */
    public static ArrayList<String> getFontNames()
    {
        // A new list is built on each call, so callers can change it without touching the map.
        ArrayList<String> coolFonts = new ArrayList<String>();

        for (var f : fonts.keySet())
            coolFonts.add(f);

        // Sort the list alphabetically
        Collections.sort(coolFonts);

        // "Default" is added after sorting so it stays first; with 27 keys the list holds 28
        // names, and because "Default" is not a key, getFontInfo returns null for it.
        coolFonts.add(0, "Default");
        return coolFonts;
    }

    /** Returns a FontInfo object describing our font.
     */
    public static FontInfo getFontInfo(final String coolName)
    {
        // Same case-insensitive scan as getFontFamily, but returns null when nothing matches, so
        // callers must check the result.
        for (var font : fonts.entrySet())
            if (font.getKey().equalsIgnoreCase(coolName))
                return font.getValue();

        return null;
    }
}
