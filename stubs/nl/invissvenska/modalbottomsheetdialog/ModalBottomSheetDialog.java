package nl.invissvenska.modalbottomsheetdialog;

/**
 * Stand-in for the invissvenska modal bottom sheet library (nl.invissvenska.modalbottomsheetdialog):
 * only the listener that the downloads screen implements.
 */
public class ModalBottomSheetDialog {

    public interface Listener {
        void onItemSelected(String tag, Item item);
    }
}
