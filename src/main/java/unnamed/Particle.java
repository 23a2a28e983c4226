/*
 * Models one drifting image in a 320×240 area. The constructor picks a start on the right or
 * bottom edge, picks a speed from the shared random, and appends the particle to the given vector.
 * Each draw call paints it, then moves it up and left by its speed; MainMenuScreen removes it once
 * a coordinate goes negative.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Particle {
    private Image image;
    public int posX;
    public int posY;
    private int speedX;
    private int speedY;

    public Particle(MainMenuScreen menuScreen, Vector particles, Image img) {
        if (MainMenuScreen.getSharedRandom() == null) {
            MainMenuScreen.setSharedRandom(new Random());
        }
        this.image = img;
        // Half of the particles start on the right edge with y from -19 to 240; the rest start on
        // the bottom edge with x from 121 to 320.
        if (MainMenuScreen.getSharedRandom().nextInt() % 2 == 0) {
            this.posX = 320;
            this.posY = (240 - Math.abs(MainMenuScreen.getSharedRandom().nextInt() % 260));
        } else {
            this.posX = (320 - Math.abs(MainMenuScreen.getSharedRandom().nextInt() % 200));
            this.posY = 240;
        }
        // About one in five is fast, with x step 4..7 and y step 3..8; others get x step 2..3 and
        // y step 2..4.
        if (MainMenuScreen.getSharedRandom().nextInt() % 5 == 0) {
            this.speedX = (Math.abs(MainMenuScreen.getSharedRandom().nextInt() % 4) + 4);
            this.speedY = (Math.abs(MainMenuScreen.getSharedRandom().nextInt() % 6) + 3);
        } else {
            this.speedX = (Math.abs(MainMenuScreen.getSharedRandom().nextInt() % 2) + 2);
            this.speedY = (Math.abs(MainMenuScreen.getSharedRandom().nextInt() % 3) + 2);
        }
        particles.addElement(this);
    }

    public final void draw(Graphics graphics) {
        // Drawn before moving, so each frame shows the position set on the previous call.
        graphics.drawImage(this.image, this.posX, this.posY, 0);
        this.posX -= this.speedX;
        this.posY -= this.speedY;
    }
}
