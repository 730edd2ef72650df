// Stand-in for the shrunk RSS reader's feed item: title, description, link and publication date.
package a.a.a;

import android.net.Uri;

import java.util.Date;

public class l {
    String title;
    String description;
    String link;
    Date date;

    public String a() {
        return title;
    }

    public String b() {
        return description;
    }

    public Uri c() {
        return link == null ? null : Uri.parse(link);
    }

    public Date d() {
        return date;
    }
}
