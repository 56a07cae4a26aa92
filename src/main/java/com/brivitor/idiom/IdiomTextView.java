/*
 * TextView that sends every touch to a GestureDetector whose listener receives this view. It also
 * holds a document language and a TextListener, both set by the owner.
 */
package com.brivitor.idiom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.TextView;

@SuppressLint("AppCompatCustomView")
public class IdiomTextView extends TextView {
  public final GestureDetector gestureDetector;
  public String doclang;
  public TextListener listener;

  public IdiomTextView(Context context, AttributeSet attrs) {
    super(context, attrs);

    gestureDetector = new GestureDetector(context, new TextGestureListener(this, this));
  }

  public void setListener(TextListener listener) {
    this.listener = listener;
  }

  public void setDoclang(String doclang) {
    this.doclang = doclang;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    gestureDetector.onTouchEvent(event);
    // Returning true claims every event, so the detector also receives the later move and up
    // events. TextView's own touch handling is never run.
    return true;
  }
}
