/*
 * Holds a font's family name and file name, and measures how much vertical gap JavaFX adds between
 * two lines of that family at a given size.
 */
package app.core.font;

import javafx.scene.text.Font;
import javafx.scene.text.Text;
import javafx.scene.text.TextBoundsType;

public final class FontInfo
{

    private String name;
    private String fileName;

    public FontInfo(final String name, final String fileName)
    {
        this.fileName = fileName;
        this.name = name;
    }

    // Getters
    public final String getName()
    {
        return name;
    }
    public final String getFileName()
    {
        return fileName;
    }

    // Font Information
    public final double getLineSpacing(final double fontSize)
    {
        // Get the font
        Font font = new Font(name, fontSize);

        // Measure one line and two lines of the same text
        Text one = new Text("One gline");
        one.setFont(font);
        // VISUAL bounds follow the drawn glyphs, and the "g" in the sample adds a descender, so
        // each height includes ink below the baseline.
        one.setBoundsType(TextBoundsType.VISUAL);

        Text two = new Text("One gline\nOne gline");
        two.setFont(font);
        two.setBoundsType(TextBoundsType.VISUAL);

        // Two lines span two line heights plus one gap, so subtracting the one-line height twice
        // leaves the gap; heights of 46 and 20 give 46 - 20 - 20 = 6.
        return two.getLayoutBounds().getHeight() - one.getLayoutBounds().getHeight() - one.getLayoutBounds().getHeight();
    }
}
