package textdesigns;

/** Text design layout eleven; its id names it in the design lists. */
public class TextDesignEleven {
  public static final String ID = "imgly_text_design_eleven";
}
