package search;

/**
 * A book that pages (AppSettings built from it) belong to.
 */
public interface SearchSource {
}
