package unnamed;

/**
 * The save record as read at start-up; null when there was none.
 */
public final class SavedSettings {
   /**
    * One record shared by the whole program, read once at start-up; null means there is no save.
    */
   public static byte[] data = null;
}
