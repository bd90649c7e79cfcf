package app.core.model3;

import java.awt.Color;

/**
 * The style part of a button (colours, text layout, spans, font, slider look), copied from one
 * button to another by ButtonModel.toStyle() / applyStyle().
 */
public final class ButtonStyle {

    private Color textColor;
    private int textPosition;
    private Color backgroundColor;
    private Color backgroundEndColor;
    private boolean backgroundTransparent;
    private boolean roundedCorners;
    private int backgroundDirection;
    private boolean iconStretched;
    private int columns;
    private int rows;
    private int textAlignment;
    private int textSize;
    private int textOffset;
    private int horizontalTextOffset;
    private int textLineSpacing;
    private boolean textShadow;
    private int guId;
    private String guData;
    private String fontName;
    private int sliderTextPosition;
    private int sliderIconPosition;
    private int sliderValuePosition;
    private int sliderOrientation;
    private Color sliderValueColor;
    private Color sliderControlColor;
    private Color sliderActiveColor;
    private int sliderMax;
    private int sliderTickCount;
    private boolean sliderReversed;
    private boolean sliderHasSteps;
    private boolean sliderIsIntegerValue;
    private int sliderControlType;

    public Color getTextColor() {
        return textColor;
    }

    public void setTextColor(Color textColor) {
        this.textColor = textColor;
    }

    public int getTextPosition() {
        return textPosition;
    }

    public void setTextPosition(int textPosition) {
        this.textPosition = textPosition;
    }

    public Color getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(Color backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public Color getBackgroundEndColor() {
        return backgroundEndColor;
    }

    public void setBackgroundEndColor(Color backgroundEndColor) {
        this.backgroundEndColor = backgroundEndColor;
    }

    public boolean isBackgroundTransparent() {
        return backgroundTransparent;
    }

    public void setBackgroundTransparent(boolean backgroundTransparent) {
        this.backgroundTransparent = backgroundTransparent;
    }

    public boolean isRoundedCorners() {
        return roundedCorners;
    }

    public void setRoundedCorners(boolean roundedCorners) {
        this.roundedCorners = roundedCorners;
    }

    public int getBackgroundDirection() {
        return backgroundDirection;
    }

    public void setBackgroundDirection(int backgroundDirection) {
        this.backgroundDirection = backgroundDirection;
    }

    public boolean isIconStretched() {
        return iconStretched;
    }

    public void setIconStretched(boolean iconStretched) {
        this.iconStretched = iconStretched;
    }

    public int getColumns() {
        return columns;
    }

    public void setColumns(int columns) {
        this.columns = columns;
    }

    public int getRows() {
        return rows;
    }

    public void setRows(int rows) {
        this.rows = rows;
    }

    public int getTextAlignment() {
        return textAlignment;
    }

    public void setTextAlignment(int textAlignment) {
        this.textAlignment = textAlignment;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public int getTextOffset() {
        return textOffset;
    }

    public void setTextOffset(int textOffset) {
        this.textOffset = textOffset;
    }

    public int getHorizontalTextOffset() {
        return horizontalTextOffset;
    }

    public void setHorizontalTextOffset(int horizontalTextOffset) {
        this.horizontalTextOffset = horizontalTextOffset;
    }

    public int getTextLineSpacing() {
        return textLineSpacing;
    }

    public void setTextLineSpacing(int textLineSpacing) {
        this.textLineSpacing = textLineSpacing;
    }

    public boolean isTextShadow() {
        return textShadow;
    }

    public void setTextShadow(boolean textShadow) {
        this.textShadow = textShadow;
    }

    public int getGuId() {
        return guId;
    }

    public void setGuId(int guId) {
        this.guId = guId;
    }

    public String getGuData() {
        return guData;
    }

    public void setGuData(String guData) {
        this.guData = guData;
    }

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public int getSliderTextPosition() {
        return sliderTextPosition;
    }

    public void setSliderTextPosition(int sliderTextPosition) {
        this.sliderTextPosition = sliderTextPosition;
    }

    public int getSliderIconPosition() {
        return sliderIconPosition;
    }

    public void setSliderIconPosition(int sliderIconPosition) {
        this.sliderIconPosition = sliderIconPosition;
    }

    public int getSliderValuePosition() {
        return sliderValuePosition;
    }

    public void setSliderValuePosition(int sliderValuePosition) {
        this.sliderValuePosition = sliderValuePosition;
    }

    public int getSliderOrientation() {
        return sliderOrientation;
    }

    public void setSliderOrientation(int sliderOrientation) {
        this.sliderOrientation = sliderOrientation;
    }

    public Color getSliderValueColor() {
        return sliderValueColor;
    }

    public void setSliderValueColor(Color sliderValueColor) {
        this.sliderValueColor = sliderValueColor;
    }

    public Color getSliderControlColor() {
        return sliderControlColor;
    }

    public void setSliderControlColor(Color sliderControlColor) {
        this.sliderControlColor = sliderControlColor;
    }

    public Color getSliderActiveColor() {
        return sliderActiveColor;
    }

    public void setSliderActiveColor(Color sliderActiveColor) {
        this.sliderActiveColor = sliderActiveColor;
    }

    public int getSliderMax() {
        return sliderMax;
    }

    public void setSliderMax(int sliderMax) {
        this.sliderMax = sliderMax;
    }

    public int getSliderTickCount() {
        return sliderTickCount;
    }

    public void setSliderTickCount(int sliderTickCount) {
        this.sliderTickCount = sliderTickCount;
    }

    public boolean isSliderReversed() {
        return sliderReversed;
    }

    public void setSliderReversed(boolean sliderReversed) {
        this.sliderReversed = sliderReversed;
    }

    public boolean isSliderHasSteps() {
        return sliderHasSteps;
    }

    public void setSliderHasSteps(boolean sliderHasSteps) {
        this.sliderHasSteps = sliderHasSteps;
    }

    public boolean isSliderIsIntegerValue() {
        return sliderIsIntegerValue;
    }

    public void setSliderIsIntegerValue(boolean sliderIsIntegerValue) {
        this.sliderIsIntegerValue = sliderIsIntegerValue;
    }

    public int getSliderControlType() {
        return sliderControlType;
    }

    public void setSliderControlType(int sliderControlType) {
        this.sliderControlType = sliderControlType;
    }

}
