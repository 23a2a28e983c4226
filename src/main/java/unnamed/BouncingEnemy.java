/*
 * Runs a bonus pickup that bounces inside the play area, 0 to 320 across and 55 to 295 down, for
 * 20 seconds. After that it stops bouncing, drifts out and deactivates once it is fully outside.
 * Touching the player collects it: it marks a scene slot and applies an effect picked by kind
 * (healing, a cooldown, a stage-dependent item or only a label), then deactivates. While paused,
 * update does nothing. resume restarts the life clock from the scene's elapsed time.
 */
package unnamed;

public final class BouncingEnemy extends Actor {
	/**
	 * Set by pause and cleared by resume. While set, update skips the timer, the pickup test and
	 * movement.
	 */
	private boolean paused;

	public BouncingEnemy(GameMain owner) {
		super(owner);
		this.paused = false;
		this.scene = owner.currentScreen.gameScene;
	}

	public final void update(final long time, final Actor[] actors) {
        if (this.disabled) {
            return;
        }
        if (!this.paused) {
            // ms left of the 20 s life, counted from the spawn or the last resume. Walls apply
            // only while this is above zero.
            this.timer = 20000 - (int) (owner.currentScreen.gameScene.elapsedMillis - this.lifeStart);
            // The half-width and half-height of this hitbox are the margins used by the wall tests
            // and the off-screen tests below.
            final Hitbox hitbox = this.hitbox(time, 0);
            this.bounds.place(this.getX(), this.getY(), this.hitbox(time, 0));
            this.heroBox.place(GameScene.getActor().getX(), GameScene.getActor().getY(), GameScene.getActor().hitbox(time, 0));
            // Shrink the player's box to half its size before the contact test
            this.heroBox.w >>= 1;
            this.heroBox.h >>= 1;
            this.heroBox.x += this.heroBox.w;
            this.heroBox.y += this.heroBox.h;
            // While the player's isBossFight reports true, a touching pickup is not collected and
            // takes the movement branch instead.
            if (Hitbox.intersects(this.bounds, this.heroBox) && !GameScene.getActor().isBossFight()) {
                // Kind 0 uses slot 0, and kinds 1 to 3 share slot 1. Each puts the slot's offset
                // at minus slotWidth, zeroes its timer and gives it a label number from 134 to
                // 137.
                if (this.kind == 0) {
                    this.scene.slotFlags[0] = true;
                    this.scene.slotOffsets[0] = -this.scene.slotWidth;
                    this.scene.slotTimers[0] = 0;
                    this.scene.slotLabels[0] = 134;
                    GameScene.getActor().startHealing(time);
                } else if (this.kind == 1) {
                    this.scene.slotFlags[1] = true;
                    this.scene.slotOffsets[1] = -this.scene.slotWidth;
                    this.scene.slotTimers[1] = 0;
                    this.scene.slotLabels[1] = 135;
                    GameScene.getActor().cooldown = 100;
                } else if (this.kind == 2) {
                    this.scene.slotFlags[1] = true;
                    this.scene.slotOffsets[1] = -this.scene.slotWidth;
                    this.scene.slotTimers[1] = 0;
                    this.scene.slotLabels[1] = 136;
                    // The stage picks the item range. For example, stage 7 draws from range(6,
                    // 10), and stage 2 is grouped with stages 10 to 14. Stage 19 always gives item
                    // 17, and any stage outside 0 to 19 adds nothing.
                    switch (GameState.stage) {
                        case 0:
                        case 1:
                        case 3:
                        case 4:
                            GameData.inventory.add(new Item(RandomUtil.range(0, 5)));
                            break;
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                            GameData.inventory.add(new Item(RandomUtil.range(6, 10)));
                            break;
                        case 2:
                        case 10:
                        case 11:
                        case 12:
                        case 13:
                        case 14:
                            GameData.inventory.add(new Item(RandomUtil.range(11, 14)));
                            break;
                        case 15:
                        case 16:
                        case 17:
                        case 18:
                            GameData.inventory.add(new Item(RandomUtil.range(15, 16)));
                            break;
                        case 19:
                            GameData.inventory.add(new Item(17));
                            break;
                        default:
                            break;
                    }
                } else if (this.kind == 3) {
                    this.scene.slotFlags[1] = true;
                    this.scene.slotOffsets[1] = -this.scene.slotWidth;
                    this.scene.slotTimers[1] = 0;
                    this.scene.slotLabels[1] = 137;
                }
                // Every contact ends the pickup, even for a kind outside 0 to 3 that applied no
                // effect.
                this.active = false;
            } else {
                // Example: with hitbox.w 20 and x 5, the left edge 5 - 10 is below 0, so x becomes
                // 10 and the horizontal speed flips sign. The same rule holds the centre at least
                // half a box inside 320, 55 and 295.
                if (this.timer > 0) {
                    if (this.getX() - (hitbox.w >> 1) < 0) {
                        this.setX(0 + (hitbox.w >> 1));
                        this.setVx(-this.getVx());
                    } else if (this.getX() + (hitbox.w >> 1) > 320) {
                        this.setX(320 - (hitbox.w >> 1));
                        this.setVx(-this.getVx());
                    }
                    if (this.getY() - (hitbox.h >> 1) < 55) {
                        this.setY(55 + (hitbox.h >> 1));
                        this.setVy(-this.getVy());
                    } else if (this.getY() + (hitbox.h >> 1) > 295) {
                        this.setY(295 - (hitbox.h >> 1));
                        this.setVy(-this.getVy());
                    }
                }
                // Acceleration is added to the velocity before the step, so the position moves by
                // the updated velocity.
                this.velocityX += this.accelX;
                this.velocityY += this.accelY;
                this.setX(this.getX() + this.velocityX);
                this.setY(this.getY() + this.velocityY);
                // Past the life span the walls no longer clamp, so the pickup leaves. It is
                // dropped only when its whole box is beyond an edge, for example when x + w/2 < 0.
                if (this.timer <= 0) {
                    if (this.getX() + (hitbox.w >> 1) < 0 || this.getX() - (hitbox.w >> 1) > 320) {
                        this.active = false;
                    }
                    if (this.getY() + (hitbox.h >> 1) < 55 || this.getY() - (hitbox.h >> 1) > 295) {
                        this.active = false;
                    }
                }
            }
        }
	}

	/**
	 * Kinds 0 to 3 start the action with the same number. Any other kind keeps whatever action was
	 * current.
	 */
	public final void spawn(final long time, final int kind) {
        int speed;
		this.active = true;
		// 20000 matches the life span update subtracts from. lifeStart takes the spawn time passed
		// in.
		this.timer = 20000;
		this.lifeStart = time;
		this.phase = Phase.BONUS;
		this.kind = kind;
		switch (this.kind) {
			case 0: {
				this.startAction(0, true, time);
				break;
			}
			case 1: {
				this.startAction(1, true, time);
				break;
			}
			case 2: {
				this.startAction(2, true, time);
				break;
			}
			case 3: {
				this.startAction(3, true, time);
				break;
			}
			default: {
				break;
			}
		}
        // Random non-zero speed in each direction
        if ((speed = RandomUtil.range(-3, 3)) > 0)
            speed++;
        else
            speed--;
		// Zero maps to -1 and positive values gain 1. For example, 0 gives -1 and 3 gives 4, so
		// neither axis ever starts still.
		this.setVx(speed);
		if ((speed = RandomUtil.range(-3, 3)) > 0) {
			speed++;
		} else {
			speed--;
		}
		this.setVy(speed);
	}

	/**
	 * The reason is not used. Only the paused flag changes, so the pickup freezes in place.
	 */
	public final void pause(final long time, final int reason) {
		this.paused = true;
	}

	public final void resume(final long time) {
		this.paused = false;
		// Because lifeStart moves to now, the timer in update goes back to a full 20000 after each
		// resume, not to the time that was left.
		this.lifeStart = owner.currentScreen.gameScene.elapsedMillis;
	}

	/**
	 * Hits have no effect on a bonus pickup.
	 */
	public final void onHit(int power, int effect, Hitbox where, long time) {
	}

	public final void onReset() {
	}
}
