package app.event;

/**
 * The paper type chosen for the template being previewed.
 */
public class SelectPaperTypeEvent {
    public final int paperType;

    public SelectPaperTypeEvent(int paperType) {
        this.paperType = paperType;
    }
}
