// Stand-in for the shrunk RSS reader's feed: the channel's items in feed order.
package a.a.a;

import java.util.ArrayList;
import java.util.List;

public class j {
    final List<l> items = new ArrayList<>();

    public List<l> e() {
        return items;
    }
}
