/*
 * Returns 2, which AbstractFlipEvent passes on as a vertical flip.
 */
package xiaopo.flying.sticker;

public class FlipVerticallyEvent extends AbstractFlipEvent {
  @Override
  protected int getFlipDirection() {
    return 2;
  }
}
