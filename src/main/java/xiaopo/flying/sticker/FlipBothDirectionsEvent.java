/*
 * Returns 3, which AbstractFlipEvent passes on as a flip in both directions.
 */
package xiaopo.flying.sticker;

public class FlipBothDirectionsEvent extends AbstractFlipEvent {
  @Override
  protected int getFlipDirection() {
    return 3;
  }
}
