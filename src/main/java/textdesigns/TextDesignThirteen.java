package textdesigns;

/** Text design layout thirteen; its id names it in the design lists. */
public class TextDesignThirteen {
  public static final String ID = "imgly_text_design_thirteen";
}
