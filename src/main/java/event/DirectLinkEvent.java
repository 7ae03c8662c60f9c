package event;

/**
 * A direct link (an app link such as cardapp://cards.example?c=..&sc=..&t=..) followed in one of
 * the app's web pages; the screen showing the page stores it and hands it on to the home screen.
 */
public class DirectLinkEvent {

    public final String uri;

    public DirectLinkEvent(String uri) {
        this.uri = uri;
    }
}
