package textdesigns;

/** Text design layout ten; its id names it in the design lists. */
public class TextDesignTen {
  public static final String ID = "imgly_text_design_ten";
}
