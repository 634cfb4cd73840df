package textdesigns;

/** Text design layout five; its id names it in the design lists. */
public class TextDesignFive {
  public static final String ID = "imgly_text_design_five";
}
