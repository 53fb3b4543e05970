package nn.pp.rckbd;

import java.net.URL;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

/**
 * Singleton factory that loads keyboard layouts, mappings, translators and the soft keyboard
 * by class name via Class.forName and caches the created instances.
 * <P>
 * If a class with the requested name cannot be instantiated, the name is shortened at its
 * last "_" and loading is retried until no "_" is left.
 */

public class KbdFactory {

   /**
    * Singleton for this factory
    */
   private static KbdFactory instance = null;

   private static final boolean enabled = true;

   /**
    * Name of the class for instantiation by the factory
    */
   public static final String LAYOUT_CLASS = "nn.pp.rckbd.KbdLayout";

   /**
    * Name of the class for instantiation by the factory
    */
   public static final String TRANSLATOR_CLASS = "nn.pp.rckbd.KeyTranslator";

   /**
    * Name of the class for instantiation by the factory
    */
   public static final String MAPPING_CLASS = "nn.pp.rcsoftkbd.KbdMapping";

   /**
    * Cache for looked up or loaded layouts
    */
   private Hashtable layoutCache;

   /**
    * Cache for looked up or loaded mappings
    */
   private Hashtable mappingCache;

   /**
    * Cache for looked up or loaded translators
    */
   private Hashtable translatorCache;

   // Known layouts (see KbdLayout.java subclasses)
   private Vector layoutNames;

   // Known mapping locales
   private Vector mappingLocales;

   // Known translator locales
   private Vector translatorLocales;

   /**
    * Code base of the applet
    */
   public static URL applet_codebase;

   /**
    * The singleton factory method
    * 
    * @return the singleton factory instance
    */
   public static KbdFactory getInstance() {
      // Created lazily on the first call; every later call returns that same object, so the caches
      // below are shared by all callers.
      if (null == instance) {
         instance = new KbdFactory();
      }
      return instance;
   }

   // Protected constructor for singleton
   protected KbdFactory() {

      layoutCache = new Hashtable();
      mappingCache = new Hashtable();
      translatorCache = new Hashtable();

      layoutNames = new Vector();
      // Each name is the suffix after "_" of a layout class, e.g. "pc104" loads
      // nn.pp.rckbd.KbdLayout_pc104. The list only feeds getKbdLayoutNames(); getKbdLayout() loads
      // any name whose class exists, such as "sun6".
      layoutNames.addElement("pc104");
      layoutNames.addElement("pc109");
      layoutNames.addElement("Mac");

      mappingLocales = new Vector();
      // Locales are used through toString(), e.g. Locale.GERMANY gives "de_DE" as the class name
      // suffix and cache key.
      mappingLocales.addElement(Locale.US);
      mappingLocales.addElement(Locale.UK);
      mappingLocales.addElement(Locale.GERMANY);
      mappingLocales.addElement(new Locale("de", "CH"));
      mappingLocales.addElement(Locale.FRANCE);
      mappingLocales.addElement(Locale.ITALY);
      mappingLocales.addElement(Locale.JAPAN);
      mappingLocales.addElement(new Locale("es", "ES"));
      mappingLocales.addElement(new Locale("pt", "PT"));
      mappingLocales.addElement(new Locale("iw", "IL")); // Hebrew
      mappingLocales.addElement(new Locale("ru", "RU"));
      mappingLocales.addElement(new Locale("fi", "FI"));
      mappingLocales.addElement(new Locale("sv", "SE")); // Swedish
      mappingLocales.addElement(new Locale("no", "NO")); // Norwegian
      mappingLocales.addElement(new Locale("da", "DK")); // Danish
      mappingLocales.addElement(new Locale("fr", "BE")); // Belgian French
      mappingLocales.addElement(new Locale("nl", "BE")); // Belgian Dutch

      translatorLocales = new Vector();
      translatorLocales.addElement(Locale.US);
      translatorLocales.addElement(Locale.GERMANY);
      translatorLocales.addElement(new Locale("de", "CH"));
      translatorLocales.addElement(Locale.FRANCE);
      translatorLocales.addElement(Locale.JAPAN);
      translatorLocales.addElement(new Locale("fr", "CH")); // French Switzerland
      translatorLocales.addElement(Locale.UK);
      translatorLocales.addElement(new Locale("sv", "SE")); // Swedish
      translatorLocales.addElement(new Locale("no", "NO")); // Norwegian
      translatorLocales.addElement(new Locale("fr", "BE")); // Belgian French
      translatorLocales.addElement(new Locale("nl", "BE")); // Belgian Dutch
   }

   /**
    * The arguments are ignored.
    */
   protected KbdFactory(String[] args) {
      this();
   }

   /**
    * Looks up and returns a key layout with the given name
    * <P>
    * 
    * @param name
    *           a string with the layout name
    * @return a KbdLayout instance
    */
   public KbdLayout getKbdLayout(String name) {
      // "pc104" tries nn.pp.rckbd.KbdLayout_pc104, then nn.pp.rckbd.KbdLayout. A null name throws
      // NullPointerException from Hashtable.get.
      return (KbdLayout) lookupCached(layoutCache, LAYOUT_CLASS, name);
   }

   /**
    * Get all known kbd layout names
    * 
    * @return an array of layout names
    */
   public Object[] getKbdLayoutNames() {
      return toArray(layoutNames);
   }

   /**
    * Looks up and returns a key mapping for the given name and locale
    * 
    * @param name
    *           the mapping name
    * @param l
    *           the locale
    * @return the mapping instance
    */
   public Object getKbdMapping(String name, Locale l) {
      // A null locale throws NullPointerException here.
      return lookupMapping(mappingCache, MAPPING_CLASS, name, l.toString());

   }

   /**
    * Get all known kbd mapping locales
    * 
    * @return an array of mapping locales
    */
   public Object[] getKbdMappingNames() {
      return toArray(mappingLocales);
   }

   /**
    * Looks up and returns a key translator for the given name and locale
    */
   public KeyTranslator getKeyTranslator(String name, Locale l) {
      return (KeyTranslator) lookupMapping(translatorCache, TRANSLATOR_CLASS, name, l.toString());
   }

   /**
    * Get all known kbd keytranslator locales
    * 
    * @return an array of all known keytranslator locales
    */
   public Object[] getKbdTranslatorNames() {
      return toArray(translatorLocales);
   }

   public SoftKbd getSoftKbd(KeyEventHandler eh, Locale l, String title, boolean listening) {
      SoftKbd ret = null;
      try {
         // Loaded anew on every call and never cached. Any failure, including one inside init(),
         // yields null.
         ret = (SoftKbd) Class.forName("nn.pp.rcsoftkbd.SoftKbdImpl").newInstance();
         ret.init(eh, l, title, listening);
      } catch (Exception ex) {
         System.err.println(" KbdFactory: ERROR: getSoftKbd: " + ex);
         // init() may have registered the failed soft keyboard with the handler
         if (null != eh) {
            eh.removeSoftKbdSupport();
         }
         ret = null;
         ex.printStackTrace();
      }
      return ret;
   }

   // Helpers

   // Searches a cache with the key (prefix + "_" + suffix)
   // if not there, instantiates the class named className + prefix + "_" + suffix,
   // falling back to the lookup by suffix only
   //
   private Object lookupMapping(Hashtable cache, String className, String prefix, String suffix) {
      // Example: name "x" and Locale.GERMANY give cache key "x_de_DE".
      String cachekey = prefix + "_" + suffix;
      Object obj = cache.get(cachekey);

      if (null == obj) {
         // No "_" goes between className and prefix: this tries "nn.pp.rcsoftkbd.KbdMappingx_de_DE",
         // then "...KbdMappingx_de", then "...KbdMappingx".
         obj = instantiate(className + cachekey);
         if (null == obj) {
            // Then "nn.pp.rcsoftkbd.KbdMapping_de_DE", "..._de" and the bare base class. This
            // result is also cached under "de_DE".
            obj = lookupCached(cache, className, suffix);
         }
         // Cached under the combined key as well, so the next call with the same name and locale
         // skips class loading. Nothing is cached when no class was found (Hashtable takes no null).
         if (null != obj) {
            cache.put(cachekey, obj);
         }
      }
      return obj;
   }

   // Searches a cache with one key (suffix)
   // if not there, looks up a class name with {className + "_" + suffix] and instantiates the object
   //
   private Object lookupCached(Hashtable cache, String className, String suffix) {
      Object obj = cache.get(suffix);
      if (null == obj) {
         obj = instantiate(className + "_" + suffix);
         if (null != obj) {
            cache.put(suffix, obj);
         }
      }
      return obj;
   }

   // Instantiates the class with the given name via Class.forName(); on failure retries
   // with the name shortened at its last "_"
   //
   private Object instantiate(String className) {
      Object obj = null;

      try {
         // Needs a public no-argument constructor. Only Exceptions are caught; an Error thrown
         // while loading or initializing the class passes through.
         obj = Class.forName(className).newInstance();
         System.err.println("KbdFactory: successfully loaded: " + className);
      } catch (Exception e) {
         System.err.println("KbdFactory: " + e);
         // recursively go back to the shorter class name
         int idx = className.lastIndexOf('_');
         // Each retry drops one "_" part, so the recursion depth is the number of "_" in the name.
         // A name with no "_" left gives null.
         if (idx > 0) {
            obj = instantiate(className.substring(0, idx));
         }
      }
      return obj;
   }

   // Helper that converts a Vector to an array
   private Object[] toArray(Vector v) {
      // A new array, so callers can't alter the known-name lists; the elements themselves are
      // shared.
      Object[] list = new Object[v.size()];
      for (int i = 0; i < v.size(); i++) {
         list[i] = v.elementAt(i);
      }
      return list;
   }

}
