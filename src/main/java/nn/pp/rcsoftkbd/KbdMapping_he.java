package nn.pp.rcsoftkbd;

/**
 * Hebrew under the current ISO 639 code "he": Java 17 turns new Locale("iw", "IL") into "he_IL",
 * so the factory looks for KbdMapping_he.
 */
public class KbdMapping_he extends KbdMapping_iw {}
