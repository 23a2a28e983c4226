package unnamed;

/**
 * A .anu sprite whose image slots are given as a list of PNG paths.
 */
public final class ImageFont {
   private String anuPath = null;
   private String[] imagePaths = null;
   public SpriteData data = null;

   public ImageFont(String anuPath, String[] imagePaths) {
      this.anuPath = anuPath;
      this.imagePaths = imagePaths;
   }

   public final void load() throws java.io.IOException {
      // Not cached as a sprite, so each load parses the file again. The images are still shared by
      // path.
      this.data = ResourceLoader.load(this.anuPath, false, new BaseScreen(null) {
         public String resolvePath(String path, int imageIndex) {
            // The .anu path is ignored. imagePaths needs an entry for every image slot the file
            // declares.
            return ImageFont.this.imagePaths[imageIndex];
         }
      });
   }
}
