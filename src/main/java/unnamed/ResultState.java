package unnamed;

/**
 * Scene 8, reached after the last level.
 */
public final class ResultState extends BaseScreen {

   public ResultState(GameMain game) {
      super(game);
   }
}
