/*
 * Swallows long clicks: returning true marks every long click consumed.
 */
package jp.obririx.prospia;

import android.view.View;

public final class LongClickConsumer implements View.OnLongClickListener {
  @Override
  public final boolean onLongClick(View v) {
    return true;
  }
}
