package textdesigns;

/** Text design layout sixteen; its id names it in the design lists. */
public class TextDesignSixteen {
  public static final String ID = "imgly_text_design_sixteen";
}
