/**
 * 
 * An entry of an Atom feed
 * 
 */
public class FeedEntry {

	/**
	 * This is the entry's spatial_dataset_identifier_code text, which is empty when the parser
	 * finds none.
	 */
	private final String identCode;
	private final String link;
	/**
	 * The updated text is kept exactly as the feed gives it and is not parsed as a date.
	 */
	private final String updated;

	public FeedEntry(String identCode, String link, String updated) {
		this.identCode = identCode;
		this.link = link;
		this.updated = updated;
	}

	public String getIdentCode() {
		return identCode;
	}

	public String getLink() {
		return link;
	}

	public String getUpdated() {
		return updated;
	}

	@Override
	public String toString() {
		return identCode + " " + link + " " + updated;
	}
}
