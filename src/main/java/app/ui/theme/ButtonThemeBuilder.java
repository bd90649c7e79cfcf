/*
 * Builds a ButtonTheme with chained calls that forward to its setters and return the builder. The
 * single theme is created together with the builder and returned as is by build. Repeated build
 * calls therefore return the same object, and later with* calls still change it. Fields with no
 * with* method keep the ButtonTheme initializers: background visible, text size -1 and shouldApply
 * false.
 */
package app.ui.theme;

public final class ButtonThemeBuilder {
    private ButtonTheme theme = new ButtonTheme();

    public final ButtonThemeBuilder withBackgroundColor1(int backgroundColor) {
        this.theme.setBackgroundColor1(backgroundColor);
        return this;
    }

    /**
     * Passes 3 (bottom), which setTextPosition stores in any case.
     */
    public final ButtonThemeBuilder withTextPositionBottom() {
        this.theme.setTextPosition(3);
        return this;
    }

    public final ButtonThemeBuilder withTextColor(int textColor) {
        this.theme.setTextColor(textColor);
        return this;
    }

    public final ButtonThemeBuilder withBackgroundColor2(int backgroundColor) {
        this.theme.setBackgroundColor2(backgroundColor);
        return this;
    }

    public final ButtonThemeBuilder withTextAlignment(int textAlignment) {
        this.theme.setTextAlignment(textAlignment);
        return this;
    }

    /**
     * Passes true, so rounded corners are turned on.
     */
    public final ButtonThemeBuilder withBackgroundRoundedCorners() {
        this.theme.setBackgroundRoundedCorners(true);
        return this;
    }

    public final ButtonThemeBuilder withTextFontFamily(String textFontFamily) {
        this.theme.setTextFontFamily(textFontFamily);
        return this;
    }

    public final ButtonThemeBuilder withTextVerticalOffset(double textVerticalOffset) {
        this.theme.setTextVerticalOffset(textVerticalOffset);
        return this;
    }

    public final ButtonThemeBuilder withTextHorizontalOffset(double textHorizontalOffset) {
        this.theme.setTextHorizontalOffset(textHorizontalOffset);
        return this;
    }

    /**
     * Returns the builder's own instance rather than a copy.
     */
    public final ButtonTheme build() {
        return this.theme;
    }
}
