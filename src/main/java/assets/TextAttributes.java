/*
 * Holds a text layer's drawing settings as one mutable, parcelable object: alignment, foreground
 * and background ARGB colours, the text and its font. Setters change it in place, clone copies it,
 * and the Parcel constructor reads the fields in exactly the order writeToParcel writes them.
 */
package assets;

import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;

/** How a text layer draws its text: alignment, text colour and background colour. */
public class TextAttributes implements Parcelable, Cloneable {

  /**
   * Starts with left alignment and empty text; both colours are 0 until set.
   */
  private Paint.Align alignment = Paint.Align.LEFT;
  private int foregroundColor;
  private int backgroundColor;
  private String text = "";
  private FontFileSource font;

  public TextAttributes() {}

  public TextAttributes(String text, Paint.Align alignment, FontFileSource font, int foregroundColor, int backgroundColor) {
    this.text = text;
    this.alignment = alignment;
    this.font = font;
    this.foregroundColor = foregroundColor;
    this.backgroundColor = backgroundColor;
  }

  protected TextAttributes(Parcel in) {
    // Alignment travels as its enum name, so valueOf restores the same Paint.Align.
    alignment = Paint.Align.valueOf(in.readString());
    foregroundColor = in.readInt();
    backgroundColor = in.readInt();
    text = in.readString();
    // The font is a nested Parcelable read with its own class loader; a null font written by
    // writeParcelable comes back as null.
    font = in.readParcelable(FontFileSource.class.getClassLoader());
  }

  public Paint.Align getAlignment() {
    return alignment;
  }

  public void setAlignment(Paint.Align alignment) {
    this.alignment = alignment;
  }

  public int getForegroundColor() {
    return foregroundColor;
  }

  public void setForegroundColor(int foregroundColor) {
    this.foregroundColor = foregroundColor;
  }

  public int getBackgroundColor() {
    return backgroundColor;
  }

  public void setBackgroundColor(int backgroundColor) {
    this.backgroundColor = backgroundColor;
  }

  public String getText() {
    return text;
  }

  public void setText(String text) {
    this.text = text;
  }

  public FontFileSource getFont() {
    return font;
  }

  public void setFont(FontFileSource font) {
    this.font = font;
  }

  /**
   * Shallow copy: the text String is immutable, and the FontFileSource is the same object in both
   * copies.
   */
  @Override
  public TextAttributes clone() {
    try {
      return (TextAttributes) super.clone();
    } catch (CloneNotSupportedException e) {
      // Cannot happen, since the class implements Cloneable.
      throw new AssertionError(e);
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(alignment.name());
    dest.writeInt(foregroundColor);
    dest.writeInt(backgroundColor);
    dest.writeString(text);
    dest.writeParcelable(font, flags);
  }

  public static final Creator<TextAttributes> CREATOR = new Creator<TextAttributes>() {
    @Override
    public TextAttributes createFromParcel(Parcel in) {
      return new TextAttributes(in);
    }

    @Override
    public TextAttributes[] newArray(int size) {
      return new TextAttributes[size];
    }
  };
}
