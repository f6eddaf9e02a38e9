/*
 * Handles a touch on a sticker icon by ignoring down and move. On release, it asks the StickerView
 * to flip its current sticker in the direction the subclass returns.
 */
package xiaopo.flying.sticker;

import android.view.MotionEvent;

public abstract class AbstractFlipEvent implements StickerIconEvent {
  @Override public void onActionDown(StickerView stickerView, MotionEvent event) {

  }

  @Override
  public void onActionMove(StickerView stickerView, MotionEvent event) {

  }

  @Override
  public void onActionUp(StickerView stickerView, MotionEvent event) {
    stickerView.flipCurrentSticker(getFlipDirection());
  }

  /**
   * 1 flips horizontally, 2 vertically, 3 in both directions.
   *
   * @return The desired flip direction.
   */
  protected abstract int getFlipDirection();
}
