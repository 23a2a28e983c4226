/*
 * Wraps the sprite data held by the Widget base with a screen position and a visible flag. draw
 * stores the given coordinates as the new position before handing off to the base drawAt, so getX
 * and getY report where the sprite was last drawn or moved.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class AnimSprite extends Widget
{
    private int x;
    private int y;
    private byte kind;
    public boolean visible;
    
    public AnimSprite(final SpriteData spriteData, final int x, final int y) {
        super(spriteData);
        this.x = x;
        this.y = y;
    }
    
    public final void show() {
        this.visible = true;
    }
    
    public final void hide() {
        this.visible = false;
    }
    
    public final byte getKind() {
        return this.kind;
    }
    
    public final int getX() {
        return this.x;
    }
    
    public final int getY() {
        return this.y;
    }
    
    public final void move(final int dx, final int dy) {
        this.x += dx;
        this.y += dy;
    }
    
    public final void draw(final Graphics graphics, final int x, final int y) {
        this.x = x;
        this.y = y;
        this.drawAt(graphics);
    }
}
