/*
 * Each callback receives the StickerView itself, so implementations can act on its current
 * sticker, as the flip and delete events do on release.
 */
package xiaopo.flying.sticker;

import android.view.MotionEvent;

/**
 * 用于响应贴纸图标的touch事件
 */


public interface StickerIconEvent {
  void onActionDown(StickerView stickerView, MotionEvent event);

  void onActionMove(StickerView stickerView, MotionEvent event);

  void onActionUp(StickerView stickerView, MotionEvent event);
}
