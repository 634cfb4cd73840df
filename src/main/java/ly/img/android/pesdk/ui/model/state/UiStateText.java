/*
 * Holds the last text choices as plain fields, and no setter dispatches an event, so a reader gets
 * a new value only when it asks for it.
 */
package ly.img.android.pesdk.ui.model.state;

import android.graphics.Paint;

import ly.img.android.pesdk.backend.model.state.manager.ImglyState;

/** The text colours, alignment and font last picked in the text tools, for the next text. */
public class UiStateText extends ImglyState {
  /**
   * The colours are boxed so that null means none picked yet; because the setters take an int, a
   * colour once set can't be cleared back to null.
   */
  private Integer foregroundColor;
  private Integer backgroundColor;
  private Paint.Align alignment;
  private String fontId;

  public Integer getForegroundColor() {
    return foregroundColor;
  }

  public void setForegroundColor(int foregroundColor) {
    this.foregroundColor = foregroundColor;
  }

  public Integer getBackgroundColor() {
    return backgroundColor;
  }

  public void setBackgroundColor(int backgroundColor) {
    this.backgroundColor = backgroundColor;
  }

  public Paint.Align getAlignment() {
    return alignment;
  }

  public void setAlignment(Paint.Align alignment) {
    this.alignment = alignment;
  }

  public String getFontId() {
    return fontId;
  }

  public void setFontId(String fontId) {
    this.fontId = fontId;
  }
}
