package textdesigns;

/** Text design layout eight; its id names it in the design lists. */
public class TextDesignEight {
  public static final String ID = "imgly_text_design_eight";
}
