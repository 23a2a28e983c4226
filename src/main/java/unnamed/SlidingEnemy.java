/*
 * Runs a projectile actor with two roles. Kind 0 is a shot that accelerates and hits the first
 * live kind-1 actor it overlaps, using the player's shot power. Kind 1 is an enemy shot that hits
 * the player, with damage, effect codes and follow-up picked by typeId and variant. In state 0 it
 * flies: advance moves it, checkBounds ends it at the play-area edges or on timeout, and then
 * contact is tested. A hit usually switches it to state 1, where moveOrStop drifts it sideways
 * until it times out. GameData.curseStruck and BattleData.reachedEnd are shared flags written
 * here.
 */
package unnamed;

public final class SlidingEnemy extends Actor
{
	/**
	 * Set to 4 by spawn and passed as the power of each onHit this actor deals to the player.
	 */
	public int damage;
    /**
     * True on the outward leg of a typeId 25 path. It is set back to true when the return leg ends
     * or pause runs.
     */
    private boolean outward;
    
    public SlidingEnemy(final GameMain owner) {
        super(owner);
        this.damage = 0;
        this.outward = true;
    }
    
    /**
     * typeId is reset to 0 before updateState, so kind 0 starts action 0. damage 4 is the first
     * argument of every onHit it deals to the player.
     */
    public final void spawn(final long time, final int kind) {
        // The scene is re-read from the current screen on each spawn, so a reused actor follows
        // the active game scene.
        this.scene = owner.currentScreen.gameScene;
        this.kind = kind;
        this.typeId = 0;
        // typeId is zeroed before updateState, so a kind 0 shot starts action 0. active is set
        // only after the state is in place.
        this.updateState((byte)0, time);
        this.active = true;
        this.damage = 4;
    }
    
    /**
     * Only kind 0 picks an action here. Kind 1 only runs the base logic, and any other kind changes
     * nothing.
     */
    public final void updateState(final byte newState, final long time) {
        switch (this.kind) {
            case 0: {
                this.updateFlow(newState, time);
                break;
            }
            case 1: {
                super.updateState(newState, time);
                break;
            }
        }
    }
    
    /**
     * State 0 starts the action numbered by typeId. State 1 keeps the current action, which callers
     * replace right after. Any other state starts action 0.
     */
    private void updateFlow(final byte newState, final long time) {
        super.updateState(newState, time);
        switch (newState) {
            case 0: {
                this.startAction(this.typeId, true, time);
                break;
            }
            case 1: {
                break;
            }
            default: {
                this.startAction(0, true, time);
                break;
            }
        }
    }
    
    public final void update(final long time, final Actor[] actors) {
        if (this.disabled) {
            return;
        }
        // 0 is flight with contact tests, and 1 is the drift after a hit.
        switch (this.state) {
            case 0: {
                // Moving before checkBounds means the edge and timeout tests see this frame's new
                // position.
                this.advance();
                this.checkBounds(time);
                // A shot that has just ended hits nothing, so a timed-out one leaves curseStruck clear.
                if (!this.active) {
                    break;
                }
                if (this.kind == 0) {
                    // The shot power comes from the player, so without one nothing is hit.
                    if (GameScene.getActor() == null) {
                        break;
                    }
                    for (int i = 0; i < actors.length; ++i) {
                        // Skips targets with typeId 29 or state 7. Only the first overlapping
                        // target is hit, because break leaves the loop. The shot power comes from
                        // the player.
                        if (actors[i] != null && actors[i].active && actors[i].kind == 1 && actors[i].typeId != 29 && actors[i].state != 7 && this.collides(time, actors[i], 0, 0)) {
                            // After a hit the shot enters state 1 and drifts right at speed 1, so
                            // moveOrStop ends it once it times out.
                            this.updateState((byte)1, time);
                            actors[i].onHit(GameScene.getActor().shotPower, 0, this.hitboxOf(time, actors[i], 0, 0), time);
                            this.setVx(1);
                            this.phase = Phase.AFTER_ENEMY_HIT;
                            this.startAction(0, false, time);
                            break;
                        }
                    }
                }
                else {
                    // Every kind other than 0 is handled as a shot aimed at the player.
                    if (GameScene.getActor() == null) {
                        break;
                    }
                    if (this.collides(time, GameScene.getActor(), 0, 0)) {
                        switch (this.typeId) {
                            // Every variant deals the hit, but only variant 8 switches to the
                            // drift. Other variants stay in state 0 and call onHit again on any
                            // later frame they still touch the player.
                            case 25: {
                                GameScene.getActor().onHit(this.damage, 0, this.hitboxOf(time, GameScene.getActor(), 0, 0), time);
                                if (this.variant == 8) {
                                    this.updateState((byte)1, time);
                                    // The after-hit drift is leftward at speed 1 with no vertical
                                    // motion.
                                    this.setVx(-1);
                                    this.setVy(0);
                                    this.phase = Phase.AFTER_PLAYER_HIT;
                                    this.startAction(0, false, time);
                                    break;
                                }
                                break;
                            }
                            case 30:
                            case 31:
                            case 32:
                            case 33: {
                                GameScene.getActor().onHit(this.damage, 0, this.hitboxOf(time, GameScene.getActor(), 0, 0), time);
                                // Sets a 5000 venom timer on the player in addition to the hit.
                                GameScene.getActor().venomTimer = 5000L;
                                this.updateState((byte)1, time);
                                this.setVx(-1);
                                this.setVy(0);
                                this.phase = Phase.AFTER_PLAYER_HIT;
                                this.startAction(0, false, time);
                                break;
                            }
                            case 42: {
                                // Variant 10 stays in state 0 after striking and is ended only by
                                // its timeout in checkBounds.
                                if (this.variant == 10) {
                                    // GameData.curseStruck is shared by every actor. A second actor of
                                    // this variant deals no hit until the flag is cleared when one
                                    // times out.
                                    if (!GameData.curseStruck) {
                                        GameData.curseStruck = true;
                                        GameScene.getActor().onHit(this.damage, 0, this.hitboxOf(time, GameScene.getActor(), 0, 0), time);
                                        break;
                                    }
                                    break;
                                }
                                else {
                                    GameScene.getActor().onHit(this.damage, 0, this.hitboxOf(time, GameScene.getActor(), 0, 0), time);
                                    this.updateState((byte)1, time);
                                    this.setVx(-1);
                                    this.setVy(0);
                                    this.phase = Phase.AFTER_PLAYER_HIT;
                                    this.startAction(0, false, time);
                                    break;
                                }
                            }
                            // Deals effect code 9 instead of 0, then drifts left like the other
                            // hits.
                            case 44: {
                                GameScene.getActor().onHit(this.damage, 9, this.hitboxOf(time, GameScene.getActor(), 0, 0), time);
                                this.updateState((byte)1, time);
                                this.setVx(-1);
                                this.setVy(0);
                                // Starts action 10 without changing the phase field.
                                this.startAction(10, false, time);
                                break;
                            }
                            // Variant 5 uses effect 7 and moves the player to state 12 unless it
                            // is already in state 13. Variant 6 uses effect 7 only, variant 7 uses
                            // effect 9, and any other variant does nothing. None leaves state 0,
                            // so contact repeats until the timeout in checkBounds.
                            case 45: {
                                if (this.variant == 5) {
                                    GameScene.getActor().onHit(this.damage, 7, this.hitboxOf(time, GameScene.getActor(), 0, 0), time);
                                    if (GameScene.getActor().state != 13) {
                                        GameScene.getActor().updateState((byte)12, time);
                                        break;
                                    }
                                    break;
                                }
                                else if (this.variant == 6) {
                                    GameScene.getActor().onHit(this.damage, 7, this.hitboxOf(time, GameScene.getActor(), 0, 0), time);
                                    break;
                                }
                                else {
                                    if (this.variant == 7) {
                                        GameScene.getActor().onHit(this.damage, 9, this.hitboxOf(time, GameScene.getActor(), 0, 0), time);
                                        break;
                                    }
                                    break;
                                }
                            }
                            default: {
                                GameScene.getActor().onHit(this.damage, 0, this.hitboxOf(time, GameScene.getActor(), 0, 0), time);
                                this.updateState((byte)1, time);
                                this.setVx(-1);
                                this.setVy(0);
                                this.phase = Phase.AFTER_PLAYER_HIT;
                                this.startAction(0, false, time);
                                break;
                            }
                        }
                    }
                }
                break;
            }
            case 1: {
                // In the drift state, only the timeout can end the actor.
                this.moveOrStop(time);
                break;
            }
        }
    }
    
    /**
     * Most types end when the centre leaves 0 to 320 across or 55 to 295 down. For example, x 321
     * or y 50 ends them. typeId 25 outside variant 8 is skipped here, because advance ends it.
     */
    private void checkBounds(final long time) {
        switch (this.typeId) {
            case 25: {
                if (this.variant != 8) {
                    break;
                }
                if (this.getX() > 320 || this.getX() < 0) {
                    this.active = false;
                }
                if (this.getY() > 295 || this.getY() < 55) {
                    this.active = false;
                    break;
                }
                break;
            }
            case 42: {
                if (this.variant == 10) {
                    // Clearing the shared flag when the curse times out lets the next curse actor
                    // strike.
                    if (this.timedOut(time)) {
                        GameData.curseStruck = false;
                        this.active = false;
                    }
                }
                else {
                    if (this.getX() > 320 || this.getX() < 0) {
                        this.active = false;
                    }
                    if (this.getY() > 295 || this.getY() < 55) {
                        this.active = false;
                    }
                }
                break;
            }
            case 45: {
                // typeId 45 is ended only by its timeout, never by position.
                if (this.timedOut(time)) {
                    this.active = false;
                    break;
                }
                break;
            }
            default: {
                if (this.getX() > 320 || this.getX() < 0) {
                    this.active = false;
                }
                if (this.getY() > 295 || this.getY() < 55) {
                    this.active = false;
                    break;
                }
                break;
            }
        }
    }
    
    /**
     * Only x moves in the drift, so y stays where the hit happened.
     */
    private void moveOrStop(final long time) {
        if (this.timedOut(time)) {
            this.active = false;
            return;
        }
        this.setX(this.getX() + this.getVx());
    }
    
    private void advance() {
        // Kind 0 changes velocity here, then steps like any other type below.
        if (this.kind == 0) {
            this.velocityX += accelX;
            this.velocityY += accelY;
        }
        switch (this.typeId) {
            case 25: {
                // Variant 8 leaves the switch and takes the plain step below.
                if (this.variant == 8) {
                    break;
                }
                // Runs off past the left edge, then comes back until the stop line
                if (this.outward) {
                    this.setX(this.getX() + this.getVx());
                    this.setY(this.getY() + this.getVy());
                    // Example: with vx -4 starting at x 20, x is -104 after 31 frames. That is the
                    // first value below -100, so the return leg starts.
                    if (this.getX() < -100) {
                        this.outward = false;
                    }
                    return;
                }
                // The return leg subtracts the velocity. Reaching BattleData.stopX ends the actor and
                // sets BattleData.reachedEnd.
                this.setX(this.getX() - this.getVx());
                this.setY(this.getY() - this.getVy());
                // The return leg keeps going while x is left of stopX, and ends on the first frame
                // x reaches or passes it.
                if (this.getX() < BattleData.stopX) {
                    return;
                }
                this.outward = true;
                this.active = false;
                BattleData.reachedEnd = true;
                return;
            }
            default: {
                break;
            }
        }
        this.setX(this.getX() + this.getVx());
        this.setY(this.getY() + this.getVy());
    }
    
    /**
     * Ends the actor as if it had finished its return leg, including setting BattleData.reachedEnd.
     */
    public final void pause(final long time, final int reason) {
        this.active = false;
        this.outward = true;
        BattleData.reachedEnd = true;
    }
    
    /**
     * Delegates to the base clearState. The outward flag is not touched here.
     */
    public final void onReset() {
        super.clearState();
    }
    
    public final void resume(final long time) {
    }
    
    /**
     * Hits have no effect on this actor.
     */
    public final void onHit(final int power, final int effect, final Hitbox where, final long time) {
    }
}
