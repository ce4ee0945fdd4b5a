package nl.invissvenska.modalbottomsheetdialog;

/**
 * Stand-in for the invissvenska modal bottom sheet library (nl.invissvenska.modalbottomsheetdialog):
 * an entry of the sheet, known by its title.
 */
public class Item {
    private final String title;

    public Item(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
