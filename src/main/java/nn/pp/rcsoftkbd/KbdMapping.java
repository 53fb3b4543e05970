package nn.pp.rcsoftkbd;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.Locale;

import nn.pp.rckbd.KbdFactory;

public abstract class KbdMapping
{
	/**
	 * One lookup table per tableKey, built on first use and kept for the lifetime of the object.
	 */
	private Hashtable cachedMapTables = new Hashtable();

	private Hashtable imageCache = new Hashtable(5);

	private MappingPrefs mappingPrefs = new MappingPrefs();

	// ////////////////////////////////////////////////////////
	public KbdMapping()
	{
		// Called from the base constructor, so getMappingPrefs runs before the subclass's own
		// instance fields are initialised. Implementations must only use constants or statics.
		getMappingPrefs(mappingPrefs);
	}

	/**
	 * With splitIndex 0, every key starts at keyIndex * unitWidth. Otherwise, e.g. with unitWidth
	 * 12, extraWidth 18 and splitIndex 10, key 12 starts at 10*12 + 2*18 = 156.
	 */
	public int getImageXPos(int keyIndex)
	{
		if (keyIndex < mappingPrefs.splitIndex || mappingPrefs.splitIndex == 0)
		{
			return keyIndex * mappingPrefs.unitWidth;
		}
		else
		{
			return (mappingPrefs.splitIndex * mappingPrefs.unitWidth)
					+ (keyIndex - mappingPrefs.splitIndex) * mappingPrefs.extraWidth;
		}
	}

	public Image getKeyImg(Short tableKey)
	{
		Image img = null;

		String keyImgName = getKeyImgName(tableKey);

		// Images are cached by name, so table keys that share an image name also share one Image.
		if (null != keyImgName && null == (img = (Image) imageCache.get(keyImgName)))
		{
			String vendor, version;

			vendor = System.getProperty("java.vendor");
			version = System.getProperty("java.version");

			// the image loading method depends on the VM vendor and version
			if (version.startsWith("1.1") && (vendor.startsWith("Netscape") || vendor.startsWith("IBM")))
			{
				img = loadResourceImage(keyImgName);
			}
			else if (version.startsWith("3.1"))
			{
				{
					// Without a codebase no image is loaded. Since null is never cached, the load
					// is tried again on each call.
					if (KbdFactory.applet_codebase != null)
					{
						URL imgUrl = null;

						try
						{
							// The leading slash resolves the name from the root of the codebase
							// host, not from the codebase directory.
							imgUrl = new URL(KbdFactory.applet_codebase, "/" + keyImgName);
							img = Toolkit.getDefaultToolkit().getImage(imgUrl);
						}
						catch (MalformedURLException e)
						{
						}
					}
				}
			}
			else
			{
				URL url = this.getClass().getClassLoader().getResource(keyImgName);
				img = Toolkit.getDefaultToolkit().getImage(url);
			}

			if (img != null)
				imageCache.put(keyImgName, img);
		}

		return img;
	}

	public boolean hasMapping(Short tableKey)
	{
		if (getMapDefs(tableKey) == null)
			return false;
		else
			return true;
	}

	/**
	 * Requires hasMapping(tableKey). Returns null when keyCode has no entry or its label is null.
	 */
	public String getKeyChar(Short keyCode, Short tableKey)
	{
		KeyMapDef mapDef;
		String keychar = null;

		// makes sure the table is built and cached
		Hashtable mapTable = getMapTable(tableKey);

		if (null != (mapDef = getMapDef(keyCode, tableKey)))
		{
			keychar = mapDef.label;
		}

		return keychar;
	}

	public KeyMapDef getMapDef(Short keyCode, Short tableKey)
	{
		return (KeyMapDef) getMapTable(tableKey).get(keyCode);
	}

	/**
	 * Requires an entry for keyCode in the table for tableKey; returns that entry's image index.
	 */
	public short getKeyImgIdx(Short keyCode, Short tableKey)
	{
		return ((KeyMapDef) getMapTable(tableKey).get(keyCode)).imageIndex;
	}

	// //////////////////////////////////////////////////////////////////
	// "protected" functions

	protected abstract KeyMapDef[] getMapDefs(Short tableKey);

	/**
	 * 
	 * @returns the resource name of the key image
	 */
	protected abstract String getKeyImgName(Short tableKey);

	protected abstract void getMappingPrefs(KbdMapping.MappingPrefs prefs);

	public abstract short getKeyImgHeight();

	public abstract Locale getLocale();

	// //////////////////////////////////////////////////////////////////

	private Hashtable getMapTable(Short tableKey)
	{
		// check if the table requested is valid in this mapping
		if (!hasMapping(tableKey))
			return null;

		Hashtable mapTable = new Hashtable();

		// Built tables are stored by buildMapTable, so later calls reuse them.
		if (null == (mapTable = (Hashtable) cachedMapTables.get(tableKey)))
		{
			// table not found, build it
			mapTable = buildMapTable(tableKey);
		}

		return mapTable;
	}

	private Hashtable buildMapTable(Short tableKey)
	{
		Hashtable mapTable = new Hashtable();

		KeyMapDef mapDefs[] = getMapDefs(tableKey);

		// For a duplicate keyCode, the later definition replaces the earlier one.
		for (int nbr = 0; nbr < mapDefs.length; nbr++)
		{
			mapTable.put(new Short(mapDefs[nbr].keyCode), mapDefs[nbr]);
		}

		cachedMapTables.put(tableKey, mapTable);

		return mapTable;
	}

	private Image loadResourceImage(String resName)
	{
		Image image = null;

		try
		{
			InputStream stream;
			ClassLoader loader = this.getClass().getClassLoader();

			stream = loader.getResourceAsStream(resName);

			if (null == stream)
				return null;

			// available() and a single read may give only part of a jar entry, so read to the end.
			byte[] contents = stream.readAllBytes();
			stream.close();

			image = Toolkit.getDefaultToolkit().createImage(contents);
		}
		catch (IOException ioe)
		{
			System.err.println("KbdMapping: getResImage: " + ioe);
		}

		return image;
	}

	class MappingPrefs
	{
		public short unitWidth;

		public short extraWidth; // width of keys from splitIndex on

		public short splitIndex; // index from which keys use extraWidth (0: none)
	}
}
