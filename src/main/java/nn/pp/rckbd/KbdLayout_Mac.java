package nn.pp.rckbd;

/**
 * Key layout "Mac": the keys of pc104; the name selects the Mac mappings (KbdMappingMac_de).
 */
public class KbdLayout_Mac extends KbdLayout_pc104 {

   @Override
   public String getName() {
      // Matches the class name suffix, which KbdFactory.getKbdLayout("Mac") uses to find this
      // class.
      return ("Mac");
   }
}
