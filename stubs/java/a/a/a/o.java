// Stand-in for the shrunk RSS reader's parser: fetches an address and reads an RSS 2.0 feed.
package a.a.a;

import android.util.Xml;

import java.io.InputStream;
import java.net.URL;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;

public class o {
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);

    public j a(String url) throws p {
        try (InputStream in = new URL(url).openStream()) {
            XmlPullParser x = Xml.newPullParser();
            x.setInput(in, null);
            j feed = new j();
            l item = null;
            for (int t = x.next(); t != XmlPullParser.END_DOCUMENT; t = x.next()) {
                String n = x.getName();
                if (t == XmlPullParser.END_TAG && n.equals("item")) {
                    item = null;
                } else if (t != XmlPullParser.START_TAG) {
                    continue;
                } else if (n.equals("item")) {
                    item = new l();
                    feed.items.add(item);
                } else if (item != null && n.equals("title")) {
                    item.title = x.nextText().trim();
                } else if (item != null && n.equals("description")) {
                    item.description = x.nextText();
                } else if (item != null && n.equals("link")) {
                    item.link = x.nextText().trim();
                } else if (item != null && n.equals("pubDate")) {
                    item.date = dateFormat.parse(x.nextText().trim(), new ParsePosition(0));
                }
            }
            return feed;
        } catch (Exception e) {
            throw new p("Cannot read feed " + url + ": " + e);
        }
    }

    public void close() {
    }
}
