package textdesigns;

/** Text design layout nine; its id names it in the design lists. */
public class TextDesignNine {
  public static final String ID = "imgly_text_design_nine";
}
