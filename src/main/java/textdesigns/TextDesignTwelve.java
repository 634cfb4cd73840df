package textdesigns;

/** Text design layout twelve; its id names it in the design lists. */
public class TextDesignTwelve {
  public static final String ID = "imgly_text_design_twelve";
}
