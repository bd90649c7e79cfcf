package app.core.model3;

/**
 * One row of an information list: a label and a value shown as a link. With a URL the link opens
 * it, without one the value is copied. As a name/value pair the label is the name and the link
 * text the value.
 */
public final class DocEntry {
    private final String label;
    private final String linkText;
    private final String url;

    public DocEntry(String label, String linkText, String url) {
        this.label = label;
        this.linkText = linkText;
        this.url = url;
    }

    public final String getLabel() {
        return this.label;
    }

    public final String getLinkText() {
        return this.linkText;
    }

    public final String getUrl() {
        return this.url;
    }

    public final String getName() {
        return getLabel();
    }

    public final String getValue() {
        return getLinkText();
    }
}
