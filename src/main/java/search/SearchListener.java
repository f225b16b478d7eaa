package search;

/**
 * A block of a page, kept in the page's list (AppSettings.addListener).
 */
public interface SearchListener {
}
