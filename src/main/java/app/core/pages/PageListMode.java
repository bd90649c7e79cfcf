package app.core.pages;

/**
 * What the page selector dialog offers besides the pages: the special targets of a go-to-page
 * action, or the wildcard (any page) of the page-changed event.
 */
public enum PageListMode {
    VIEW_FOR_PAGES_AND_SPECIALS,
    VIEW_FOR_PAGES_AND_WILDCARD
}
