// Stand-in for the shrunk RSS reader's exception: the feed address could not be read or parsed.
package a.a.a;

public class p extends Exception {
    public p(String message) {
        super(message);
    }
}
