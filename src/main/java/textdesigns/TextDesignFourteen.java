package textdesigns;

/** Text design layout fourteen; its id names it in the design lists. */
public class TextDesignFourteen {
  public static final String ID = "imgly_text_design_fourteen";
}
