package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ButtonRenderer {
   public static Image softkeyBackground = null;
   /** String index of each soft key label id. */
   private static int[] softKeyStringIndex = null;

   public static void loadSoftKeys() {
      try {
         softkeyBackground = GraphicsUtil.loadImage("/menu/softkey_bg.png");
      } catch (IOException e) {
         System.out.println("loadPulicImage image error");
         e.printStackTrace();
      }

      softKeyStringIndex = new int[]{42, 24, 25, 26, 41, 18, 19, 43, 51, 56, 57, 58, 78, 92, 27};
   }

   /**
    * One image holds both soft key backgrounds side by side. The left half is drawn at the left
    * corner; for the right, the whole image is drawn and clipped to its right half. baseY is the
    * bottom edge. loadSoftKeys must have run first, and the clip stays set.
    */
   private static void drawSoftKeyBackground(Graphics g, boolean drawLeft, int baseY, boolean drawRight) {
      softkeyBackground.getHeight();
      if (drawLeft) {
         g.setClip(0, baseY - softkeyBackground.getHeight(), softkeyBackground.getWidth() >> 1, softkeyBackground.getHeight());
         g.drawImage(softkeyBackground, 0, baseY - softkeyBackground.getHeight(), 20);
      }

      if (drawRight) {
         g.setClip(320 - (softkeyBackground.getWidth() >> 1), baseY - softkeyBackground.getHeight(), softkeyBackground.getWidth() >> 1, softkeyBackground.getHeight());
         g.drawImage(softkeyBackground, 320 - softkeyBackground.getWidth(), baseY - softkeyBackground.getHeight(), 20);
      }

   }

   /**
    * The bottom edge is fixed at 236. The labels are the strings of the two label ids, in the
    * given colour.
    */
   public static void drawDefaultSoftKeys(Graphics g, int color, boolean drawLeft, byte leftLabelId, boolean drawRight, byte rightLabelId) {
      drawSoftKeyBackground(g, drawLeft, 236, drawRight);
      GraphicsUtil.resetClip(g);
      drawLabelPair(g, null, color, drawLeft, GameMain.langStrings[softKeyStringIndex[leftLabelId]], 4, 236, drawRight, GameMain.langStrings[softKeyStringIndex[rightLabelId]], 316, 236);
   }

   /**
    * leftX and rightX are used as x positions, and leftBottom and rightBottom as bottom y. The
    * right label is right-aligned by subtracting its width.
    */
   private static void drawLabelPair(Graphics g, FontUtil ui, int color, boolean drawLeft, String leftLabel, int leftX, int leftBottom, boolean drawRight, String rightLabel, int rightX, int rightBottom) {
      if (drawLeft) {
         FontUtil.drawString(g, leftLabel, color, leftX, leftBottom - FontUtil.lineHeight(), 20);
      }

      if (drawRight) {
         FontUtil.drawString(g, rightLabel, color, rightX - FontUtil.textWidth(rightLabel), rightBottom - FontUtil.lineHeight(), 20);
      }

   }

   public static void drawLabels(Graphics g, FontUtil ui, int color, boolean drawLeft, String leftLabel, boolean drawRight, String rightLabel) {
      drawLabelPair(g, ui, color, drawLeft, leftLabel, 0, 240, drawRight, rightLabel, 320, 240);
   }
}
