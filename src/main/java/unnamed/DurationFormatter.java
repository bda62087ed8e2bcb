package unnamed;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns the ISO 8601 durations of the YouTube API into clock text: "PT4M13S" gives "4:13" and
 * "PT1H2M3S" gives "1:02:03". Also names the intent extra that carries a search query.
 */
public class DurationFormatter {
    public final String searchQueryExtra = "search_query";

    private static final Pattern ISO_DURATION =
            Pattern.compile("P(?:(\\d+)D)?(?:T(?:(\\d+)H)?(?:(\\d+)M)?(?:(\\d+)S)?)?");

    /**
     * Throws IllegalArgumentException for text that is not an ISO 8601 duration.
     */
    public String format(String duration) {
        Matcher matcher = ISO_DURATION.matcher(duration);
        if (!matcher.matches()) {
            throw new IllegalArgumentException("Not an ISO 8601 duration: " + duration);
        }
        long hours = part(matcher, 1) * 24 + part(matcher, 2);
        long minutes = part(matcher, 3);
        long seconds = part(matcher, 4);
        if (hours > 0) {
            return String.format("%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format("%d:%02d", minutes, seconds);
    }

    private static long part(Matcher matcher, int group) {
        return matcher.group(group) == null ? 0 : Long.parseLong(matcher.group(group));
    }
}
