package cn.alletia.nga.plugin.tit.core;

import android.view.MotionEvent;
import android.view.View;

final class BridgeTouchListener implements View.OnTouchListener {
  private BridgeWebView webView;

  BridgeTouchListener(BridgeWebView webView) {
    this.webView = webView;
  }

  // A touch gives the view the focus (so the page's inputs get the keyboard); the view still handles the touch
  @Override
  public final boolean onTouch(View v, MotionEvent event) {
    int action = event.getAction();
    if ((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) && !webView.hasFocus()) {
      webView.requestFocus();
    }
    return false;
  }
}
