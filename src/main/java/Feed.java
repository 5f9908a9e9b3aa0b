/*
 * Pairs the feed's URL with the entries parsed from it, keeping the list reference it is given,
 * and toString prints both.
 */
import java.util.List;

/**
 * 
 * An Atom feed read by RSSFeedParser
 * 
 */
public class Feed {

	private final String url;
	private final List<FeedEntry> entries;

	public Feed(String url, List<FeedEntry> entries) {
		this.url = url;
		this.entries = entries;
	}

	public List<FeedEntry> getEntries() {
		return entries;
	}

	@Override
	public String toString() {
		return "Feed [url=" + url + ", entries=" + entries + "]";
	}
}
