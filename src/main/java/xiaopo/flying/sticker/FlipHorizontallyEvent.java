/*
 * Returns 1, which AbstractFlipEvent passes on as a horizontal flip.
 */
package xiaopo.flying.sticker;

public class FlipHorizontallyEvent extends AbstractFlipEvent {
  @Override
  protected int getFlipDirection() {
    return 1;
  }
}
