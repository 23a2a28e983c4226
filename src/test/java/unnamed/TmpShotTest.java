package unnamed;
import org.junit.Test;
public class TmpShotTest {
   static void shot(String n) throws Exception {
      Phone.sleep(400);
      java.awt.image.BufferedImage im = new java.awt.Robot().createScreenCapture(new java.awt.Rectangle(java.awt.Toolkit.getDefaultToolkit().getScreenSize()));
      javax.imageio.ImageIO.write(im, "png", new java.io.File("/tmp/f/" + n + ".png"));
   }
   static void k(int... ks) { for (int x : ks) Phone.press(x); }
   @Test
   public void shots() throws Exception {
      InLevelMenuTest.toLevel();
      GameData.inventory.add(new Item(4));
      GameData.inventory.add(new Item(7));
      GameData.bossDefeated[1] = true;
      shot("00level");
      InLevelMenuTest.open(Phone.LEFT_SOFT, MainMenu.class); shot("01sys");
      k(Phone.DOWN, Phone.FIRE); shot("02help");
      k(Phone.RIGHT_SOFT, Phone.DOWN, Phone.FIRE); shot("03set");
      k(Phone.RIGHT_SOFT, Phone.DOWN, Phone.FIRE); shot("04quit");
      k(Phone.RIGHT_SOFT); Phone.game.hideNotify(); shot("05susp");
      k(Phone.DOWN, Phone.RIGHT_SOFT);
      Phone.waitFor(GameScene.class);
      InLevelMenuTest.open(Phone.RIGHT_SOFT, SkillMenuScreen.class); shot("10status");
      k(35); shot("11weap");
      k(Phone.RIGHT); shot("12weap2");
      k(Phone.FIRE); shot("13weapask");
      Phone.game.keyPressed(Phone.FIRE); Phone.sleep(350); shot("14fly");
      Phone.sleep(1500); shot("15equipped");
      k(35); shot("20spell");
      k(Phone.FIRE); shot("21slot");
      Phone.game.keyPressed(Phone.FIRE); Phone.sleep(350); shot("22fly");
      Phone.sleep(1500); shot("23set");
      k(Phone.UP); shot("24locked");
      k(35); shot("30mission");
      k(Phone.RIGHT); shot("31treasure");
      k(35); shot("40system");
      k(Phone.RIGHT_SOFT); Phone.waitFor(GameScene.class); shot("50back");
   }
}
