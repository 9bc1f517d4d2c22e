/*
 * A WebView whose size-change and touch handling depend on a mode fixed at construction. Mode 0
 * consults the global AppSettings.webViewFix flag, and any other mode always applies the extra
 * behavior. On a touch-down it reports a scroll change with unchanged coordinates before normal
 * touch handling runs.
 */
package jp.obririx.prospia;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.webkit.WebView;

import settings.AppSettings;

public final class ConfigurableWebView extends WebView {
  /**
   * Set once in the constructor; 0 selects the flag-dependent behavior, and every other value
   * selects the unconditional one.
   */
  public final int mode;

  public ConfigurableWebView(Context context, int mode) {
    super(context);

    this.mode = mode;
  }

  @Override
  public final void onDraw(Canvas canvas) {
    switch (mode) {
    case 0:
      super.onDraw(canvas);
      break;

    default:
      super.onDraw(canvas);
    }
  }

  @Override
  public final void onSizeChanged(int w, int h, int ow, int oh) {
    switch (mode) {
    case 0:
      if (AppSettings.webViewFix) {
        super.onSizeChanged(w, h, ow, oh);
      }
      break;

    default:
      super.onSizeChanged(w, h, ow, oh);
    }
  }

  @Override
  public final boolean onTouchEvent(MotionEvent me) {
    switch (mode) {
    case 0:
      if (AppSettings.webViewFix && me.getAction() == MotionEvent.ACTION_DOWN) {
        onScrollChanged(super.getScrollX(), super.getScrollY(), super.getScrollX(), super.getScrollY());
      }

      return super.onTouchEvent(me);

    default:
      if (me.getAction() == MotionEvent.ACTION_DOWN) {
        onScrollChanged(super.getScrollX(), super.getScrollY(), super.getScrollX(), super.getScrollY());
      }

      return super.onTouchEvent(me);
    }
  }
}
