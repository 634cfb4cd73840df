package textdesigns;

/** Text design layout six; its id names it in the design lists. */
public class TextDesignSix {
  public static final String ID = "imgly_text_design_six";
}
