package routing;

/**
 * One deep-link route: a regular expression (with named groups such as "id", "referrer" and
 * "utm") and the activity class that opens a link it matches.
 */
public final class RoutePattern {
    public final Object regex;
    public final Object target;

    public RoutePattern(String regex, Class target) {
        this.regex = regex;
        this.target = target;
    }
}
