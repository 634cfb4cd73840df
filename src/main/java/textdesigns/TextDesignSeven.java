package textdesigns;

/** Text design layout seven; its id names it in the design lists. */
public class TextDesignSeven {
  public static final String ID = "imgly_text_design_seven";
}
