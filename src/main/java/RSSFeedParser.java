import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 
 * Reads the Atom feed of a download service
 * 
 */
public class RSSFeedParser {

	private final String url;

	public RSSFeedParser(String url) {
		this.url = url;
	}

	/** the feed at url, or null when it can't be read or parsed */
	public Feed readFeed() {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			NodeList nodes = factory.newDocumentBuilder().parse(url).getElementsByTagNameNS("*", "entry");
			List<FeedEntry> entries = new ArrayList<FeedEntry>();
			for (int i = 0; i < nodes.getLength(); i++) {
				Element entry = (Element) nodes.item(i);
				entries.add(new FeedEntry(getText(entry, "spatial_dataset_identifier_code"), getLink(entry),
						getText(entry, "updated")));
			}
			return new Feed(url, entries);
		} catch (Exception x) {
			Log.error("unable to read feed " + url + ": " + x);
			return null;
		}
	}

	private static String getText(Element entry, String localName) {
		NodeList nodes = entry.getElementsByTagNameNS("*", localName);
		return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim();
	}

	/** the href of the entry's link whose rel is "alternate" or absent */
	private static String getLink(Element entry) {
		for (Node n = entry.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && "link".equals(n.getLocalName())) {
				String rel = ((Element) n).getAttribute("rel");
				if (rel.isEmpty() || rel.equals("alternate"))
					return ((Element) n).getAttribute("href");
			}
		}
		return "";
	}
}
