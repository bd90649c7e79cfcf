package app.core.theme;

import java.awt.Color;

/**
 * The colours of the action categories. Each colour index (an action's "kColorIndex", 0-20) has a
 * theme colour (the lighter one: the left label of an action and its option rows) and an accent
 * colour (a darker shade of the same hue: the right label and the input fields). Both carry white
 * text. ColorPalette offers the same two colours under the many names the callers use.
 */
public final class ColorScheme {

    /** Theme colour per colour index; the comment names the actions that use the index. */
    private static final int[] THEME_RGB = {
        0x5c6bc0, //  0 logic, flow and events
        0x26a69a, //  1 states
        0x8d6e63, //  2 system and utility
        0x1e88e5, //  3 page navigation
        0x757575, //  4 system (Mac)
        0x7cb342, //  5 start application
        0xe68a00, //  6 files
        0x4f7da8, //  7 Photoshop
        0xab47bc, //  8 speech and social
        0x5b6770, //  9 OBS
        0x9146ff, // 10 Twitch
        0x43a047, // 11 media and audio
        0xc99a12, // 12 Hue lights
        0x00acc1, // 13 plug-ins
        0xd81b60, // 14 MelnoLor
        0x6d8fd6, // 15 Lightroom
        0x9e9d24, // 16
        0xf4511e, // 17 button visuals
        0xe53935, // 18 XSplit
        0xec6a8c, // 19 Streamlabs
        0x7b68b8, // 20
    };

    /** Accent colour per colour index, the darker partner of THEME_RGB at the same index. */
    private static final int[] ACCENT_RGB = {
        0x3949ab, //  0
        0x00796b, //  1
        0x5d4037, //  2
        0x0d47a1, //  3
        0x424242, //  4
        0x4b7a1f, //  5
        0xa35f00, //  6
        0x2b4a6b, //  7
        0x6a1b9a, //  8
        0x30383f, //  9
        0x5c16c5, // 10
        0x1b5e20, // 11
        0x8a6500, // 12
        0x006064, // 13
        0x880e4f, // 14
        0x34548f, // 15
        0x5f5e0d, // 16
        0xb3360b, // 17
        0x8e1b1b, // 18
        0xa8324f, // 19
        0x4a3a85, // 20
    };

    private static Color[] themeColors;
    private static Color[] accentColors;

    static {
        // Actions are created before MainStage calls init(), so the tables are built on load too.
        init();
    }

    private ColorScheme() {
    }

    /** Builds the colour tables. */
    public static void init() {
        Color[] theme = new Color[THEME_RGB.length];
        Color[] accent = new Color[ACCENT_RGB.length];
        for (int i = 0; i < theme.length; i++) {
            theme[i] = new Color(THEME_RGB[i]);
            accent[i] = new Color(ACCENT_RGB[i]);
        }
        themeColors = theme;
        accentColors = accent;
    }

    /** The theme colour of a colour index. */
    public static Color getColor(int category) {
        return themeColors[category];
    }

    /** The colour index whose theme colour this is, or -1. */
    public static int indexOf(Color theme) {
        for (int i = 0; i < themeColors.length; i++) {
            if (themeColors[i].equals(theme)) {
                return i;
            }
        }
        return -1;
    }

    /** The accent colour of a colour index. */
    public static Color getAccent(int category) {
        return accentColors[category];
    }

    /**
     * The two colours of a colour index under every name the callers use: the first group gives
     * the theme colour, the second the accent colour.
     */
    public static class ColorPalette {

        // theme colour

        public static Color themeColor(int category) {
            return getColor(category);
        }

        public static Color getThemeColor(int category) {
            return getColor(category);
        }

        public static Color getPrimary(int category) {
            return getColor(category);
        }

        public static Color getColor(int category) {
            return ColorScheme.getColor(category);
        }

        public static Color getBaseColor(int category) {
            return getColor(category);
        }

        public static Color getLight(int category) {
            return getColor(category);
        }

        public static Color primary(int category) {
            return getColor(category);
        }

        public static Color getTheme(int category) {
            return getColor(category);
        }

        public static Color getBackground(int category) {
            return getColor(category);
        }

        public static Color getMainColor(int category) {
            return getColor(category);
        }

        public static Color backgroundColor(int category) {
            return getColor(category);
        }

        public static Color getBackgroundColor(int category) {
            return getColor(category);
        }

        public static Color getLightColor(int category) {
            return getColor(category);
        }

        public static Color getPrimaryColor(int category) {
            return getColor(category);
        }

        public static Color theme(int category) {
            return getColor(category);
        }

        // accent colour

        public static Color accentColor(int category) {
            return getAccent(category);
        }

        public static Color getAccentColor(int category) {
            return getAccent(category);
        }

        public static Color getSecondary(int category) {
            return getAccent(category);
        }

        public static Color getAccent(int category) {
            return ColorScheme.getAccent(category);
        }

        public static Color getDark(int category) {
            return getAccent(category);
        }

        public static Color accent(int category) {
            return getAccent(category);
        }

        public static Color getShadeColor(int category) {
            return getAccent(category);
        }

        public static Color getShade(int category) {
            return getAccent(category);
        }

        public static Color getForeground(int category) {
            return getAccent(category);
        }

        public static Color getTextColor(int category) {
            return getAccent(category);
        }

        public static Color getDarkColor(int category) {
            return getAccent(category);
        }

        public static Color getAltColor(int category) {
            return getAccent(category);
        }

        public static Color secondary(int category) {
            return getAccent(category);
        }

        public static Color getFieldColor(int category) {
            return getAccent(category);
        }
    }
}
