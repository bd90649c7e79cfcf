package app.core.theme;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.awt.Color;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import app.core.theme.ColorScheme.ColorPalette;

/** The many ColorPalette names give one theme and one accent colour per category. */
class ColorPaletteTest {

    @Test
    void themeNamesShareOneColourAndAccentNamesAnother() {
        int obs = 9; // kColorIndex of the OBS actions
        Set<Color> theme = new HashSet<>(List.of(ColorPalette.themeColor(obs), ColorPalette.getThemeColor(obs),
                ColorPalette.getPrimary(obs), ColorPalette.getColor(obs), ColorPalette.getBaseColor(obs),
                ColorPalette.getLight(obs), ColorPalette.primary(obs), ColorPalette.getTheme(obs),
                ColorPalette.getBackground(obs), ColorPalette.getMainColor(obs), ColorPalette.backgroundColor(obs),
                ColorPalette.getBackgroundColor(obs), ColorPalette.getLightColor(obs),
                ColorPalette.getPrimaryColor(obs), ColorPalette.theme(obs)));
        Set<Color> accent = new HashSet<>(List.of(ColorPalette.accentColor(obs), ColorPalette.getAccentColor(obs),
                ColorPalette.getSecondary(obs), ColorPalette.getAccent(obs), ColorPalette.getDark(obs),
                ColorPalette.accent(obs), ColorPalette.getShadeColor(obs), ColorPalette.getShade(obs),
                ColorPalette.getForeground(obs), ColorPalette.getTextColor(obs), ColorPalette.getDarkColor(obs),
                ColorPalette.getAltColor(obs), ColorPalette.secondary(obs), ColorPalette.getFieldColor(obs)));

        assertEquals(Set.of(ColorScheme.getColor(obs)), theme);
        assertEquals(Set.of(ColorScheme.getAccent(obs)), accent);
        assertNotEquals(ColorScheme.getColor(obs), ColorScheme.getAccent(obs));
    }
}
