package textdesigns;

/** Text design layout two; its id names it in the design lists. */
public class TextDesignTwo {
  public static final String ID = "imgly_text_design_two";
}
