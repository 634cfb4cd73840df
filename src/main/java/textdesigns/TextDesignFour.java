package textdesigns;

/** Text design layout four; its id names it in the design lists. */
public class TextDesignFour {
  public static final String ID = "imgly_text_design_four";
}
