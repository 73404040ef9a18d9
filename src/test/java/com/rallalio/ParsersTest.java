/*
 * Unit-checks three parts that need no screen: the RSS news parser, the place-prediction JSON
 * parser and the SessionManager store. News is parsed by feeding a SAX parser an inline feed, with
 * NewsParser as its handler. Places come from an inline JSON reply with one broken prediction. The
 * session test creates, rereads and clears a login through the app context.
 */
package com.rallalio;

import com.rallalio.app.SessionManager;
import com.rallalio.custom.PlaceJSONParser;
import com.rallalio.model.NewsData;
import com.rallalio.parser.NewsParser;

import org.json.JSONObject;
import org.junit.Test;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ParsersTest extends TestBase {

    /* Rule: the news parser takes each item's title, pubDate, description and content:encoded (text split by entities kept whole). */
    @Test
    public void newsParserReadsItems() throws Exception {
        // The first item covers three kinds of content: an entity in the title, escaped markup in
        // the description and a CDATA block in content:encoded.
        String rss = "<?xml version=\"1.0\"?><rss version=\"2.0\" xmlns:content=\"http://purl.org/rss/1.0/modules/content/\"><channel>"
                + "<title>Station News</title>"
                + "<item><title>Pumps &amp; hours</title><pubDate>Tue, 05 Mar 2019 10:15:00 +0000</pubDate>"
                + "<description>&lt;img src=\"a.png\"/&gt;</description><content:encoded><![CDATA[<h2>Two</h2>]]></content:encoded></item>"
                + "<item><title>Second</title><pubDate>Tue, 26 Feb 2019 08:30:00 +0000</pubDate>"
                + "<description>short</description><content:encoded>long</content:encoded></item>"
                + "</channel></rss>";
        SAXParserFactory factory = SAXParserFactory.newInstance();
        // Makes the parser resolve the content: prefix against its namespace before passing
        // elements to the handler.
        factory.setNamespaceAware(true);
        NewsParser parser = new NewsParser();
        factory.newSAXParser().parse(new InputSource(new StringReader(rss)), parser);

        // NewsParser fills its public list field while parsing, so it can be read once parse
        // returns.
        List<NewsData> items = parser.list;
        assertEquals(2, items.size());
        assertEquals("Pumps & hours", items.get(0).getTitle());
        assertEquals("Tue, 05 Mar 2019 10:15:00 +0000", items.get(0).getPubDate());
        // The escaped &lt; and &gt; come back as real angle brackets, so the description holds the
        // markup as text.
        assertEquals("<img src=\"a.png\"/>", items.get(0).getDescription());
        // The CDATA content is passed through unchanged.
        assertEquals("<h2>Two</h2>", items.get(0).getDescriptionEncoded());
        assertEquals("Second", items.get(1).getTitle());
        assertEquals("long", items.get(1).getDescriptionEncoded());
    }

    /* Rule: place predictions become description/_id/reference maps; an entry missing a field gives an empty map and the rest still parse. */
    @Test
    public void placeParserMapsPredictions() throws Exception {
        // The second prediction has no reference, which is the case that gives an empty map.
        JSONObject reply = new JSONObject("{\"status\":\"OK\",\"predictions\":["
                + "{\"description\":\"500 Grand Ave, Oakland, CA, USA\",\"id\":\"a1\",\"reference\":\"REFa1\"},"
                + "{\"description\":\"Grand Central\",\"id\":\"b2\"},"
                + "{\"description\":\"Grand Rapids, MI, USA\",\"id\":\"c3\",\"reference\":\"REFc3\"}]}");
        List<HashMap<String, String>> places = new PlaceJSONParser().parse(reply);

        assertEquals(3, places.size());
        // The JSON key id is stored under _id, next to description and reference.
        assertEquals(Map.of("description", "500 Grand Ave, Oakland, CA, USA", "_id", "a1", "reference", "REFa1"), places.get(0));
        // A prediction missing a field still takes its place in the list as an empty map, so the
        // indexes of the entries after it stay the same.
        assertTrue(places.get(1).isEmpty());
        assertEquals("REFc3", places.get(2).get("reference"));
    }

    /* Rule: the session keeps the six user keys, is logged in once created, has notification status "" until set, and logout clears it all. */
    @Test
    public void sessionKeepsUserUntilLogout() {
        SessionManager session = new SessionManager(app);
        assertFalse(session.isLoggedIn());
        // With nothing saved yet, the notification status reads as "" rather than null.
        assertEquals("", session.getNotificationStatus());

        session.createLoginSession("7", "Ada", "Lee", "ada@example.com", "90802", "94105");
        assertTrue(session.isLoggedIn());
        // A new SessionManager reads the same values, so the login is kept outside the instance
        // that created it.
        Map<String, String> user = new SessionManager(app).getUserDetails();
        assertEquals(Map.of("user_id", "7", "first_name", "Ada", "last_name", "Lee", "email", "ada@example.com",
                "home_zip", "90802", "work_zip", "94105"), user);
        session.setNotificationStatus("1");
        assertEquals("1", new SessionManager(app).getNotificationStatus());

        session.logoutUser();
        assertFalse(session.isLoggedIn());
        assertEquals("", session.getNotificationStatus());
        // After logout, getUserDetails still returns all six keys, now with null values.
        assertEquals(null, session.getUserDetails().get("email"));
        assertEquals(6, session.getUserDetails().size());
    }
}
