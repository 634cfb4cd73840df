package textdesigns;

/** Text design layout fifteen; its id names it in the design lists. */
public class TextDesignFifteen {
  public static final String ID = "imgly_text_design_fifteen";
}
