package config;

/**
 * Values a template detail takes when the server sends none.
 */
public final class TemplateDefaults {

    /** Every text colour of ColorPalette (ids 0 to 8), comma-joined as TemplateDetail stores them. */
    public static final String TEXT_COLOR_IDS = "0,1,2,3,4,5,6,7,8";

    private TemplateDefaults() {
    }
}
