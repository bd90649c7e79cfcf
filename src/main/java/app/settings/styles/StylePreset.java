package app.settings.styles;

import org.json.JSONObject;

/**
 * A named button style preset (background, corners, text layout, font, text colour) that can be
 * applied to a button with ButtonModel.applyStyleSettings. Colours are ARGB ints.
 */
public final class StylePreset {

    private String name = "";
    private final Style style = new Style();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name == null ? "" : name;
    }

    public Style getStyle() {
        return style;
    }

    /** Reads a preset from {name, style:{bgColor, bgEndColor, bgVisible, rounded, textAlign, textPos, font, offX, offY, textColor, textSize}}. */
    public static StylePreset fromJson(JSONObject o) {
        StylePreset p = new StylePreset();
        p.setName(o.optString("name", ""));
        JSONObject s = o.optJSONObject("style");
        if (s != null) {
            Style st = p.style;
            st.backgroundColor = s.optInt("bgColor", st.backgroundColor);
            st.backgroundEndColor = s.optInt("bgEndColor", st.backgroundEndColor);
            st.backgroundVisible = s.optBoolean("bgVisible", st.backgroundVisible);
            st.roundedCorners = s.optBoolean("rounded", st.roundedCorners);
            st.textAlignment = s.optInt("textAlign", st.textAlignment);
            st.textPosition = s.optInt("textPos", st.textPosition);
            st.fontName = s.optString("font", st.fontName);
            st.textOffsetX = s.optDouble("offX", st.textOffsetX);
            st.textOffsetY = s.optDouble("offY", st.textOffsetY);
            st.textColor = s.optInt("textColor", st.textColor);
            st.textSize = s.optInt("textSize", st.textSize);
        }
        return p;
    }

    /** The style values of a preset. */
    public static final class Style {
        private int backgroundColor = 0xFF000000;
        private int backgroundEndColor = 0xFF000000;
        private boolean backgroundVisible = true;
        private boolean roundedCorners = false;
        private int textAlignment = 0;
        private int textPosition = 0;
        private String fontName = "Default";
        private double textOffsetX = 0;
        private double textOffsetY = 0;
        private int textColor = 0xFFFFFFFF;
        private int textSize = 12;

        public int getBackgroundColor() {
            return backgroundColor;
        }

        public int getBackgroundEndColor() {
            return backgroundEndColor;
        }

        public boolean isBackgroundVisible() {
            return backgroundVisible;
        }

        public boolean isRoundedCorners() {
            return roundedCorners;
        }

        public int getTextAlignment() {
            return textAlignment;
        }

        public int getTextPosition() {
            return textPosition;
        }

        public String getFontName() {
            return fontName;
        }

        public double getTextOffsetX() {
            return textOffsetX;
        }

        public double getTextOffsetY() {
            return textOffsetY;
        }

        public int getTextColor() {
            return textColor;
        }

        public int getTextSize() {
            return textSize;
        }
    }
}
