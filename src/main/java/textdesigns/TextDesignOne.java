package textdesigns;

/** Text design layout one; its id names it in the design lists. */
public class TextDesignOne {
  public static final String ID = "imgly_text_design_one";
}
