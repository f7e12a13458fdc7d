package unnamed;

/**
 * A {@link TextPanel} showing a single text block; when it starts visible,
 * its display time is unlimited.
 */
public final class TimedPopup extends TextPanel {

    /**
     * @param text    the text to show
     * @param visible whether the popup starts visible
     */
    public TimedPopup(String text, boolean visible) {
        this.visible = visible;
        if (visible) {
            // A popup that starts visible never times out. A hidden one keeps the default display
            // time.
            displayTime = Integer.MAX_VALUE;
        }
        // Text is wrapped to 240 px.
        setText(text, 240);
    }
}
