package textdesigns;

/** Text design layout three; its id names it in the design lists. */
public class TextDesignThree {
  public static final String ID = "imgly_text_design_three";
}
