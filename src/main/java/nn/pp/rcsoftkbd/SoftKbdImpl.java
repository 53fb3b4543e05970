/*
 * Draws an on-screen keyboard on an AWT canvas and turns mouse presses and hardware key events
 * into calls on a KeyEventHandler. init must run first: it registers with the handler and lets
 * setLayout build one KeyButton per layout key. The handler then drives labels and locks through
 * changeModifier and setClicked. Each KeyButton change adds the key to visibleKeys, and update
 * paints only those queued keys onto an offscreen image before copying it to the screen. imageLock
 * guards the offscreen image, key image and queue between the painting thread and these callers.
 */
package nn.pp.rcsoftkbd;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.ImageObserver;
import java.util.Locale;
import java.util.Vector;

import nn.pp.rckbd.KbdFactory;
import nn.pp.rckbd.KbdLayout;
import nn.pp.rckbd.KeyDef;
import nn.pp.rckbd.KeyEventHandler;
import nn.pp.rckbd.KeyTranslator;
import nn.pp.rckbd.SoftKbd;

public class SoftKbdImpl
  extends Canvas
  implements
    SoftKbd,
    ImageObserver,
    MouseListener, MouseMotionListener
{
  public static final boolean DEBUG=false;

  /**
   * Layout positions and sizes are in cells; a key with size_x 2 is 34 pixels wide.
   */
  public static final int CELL_WIDTH=17;
  public static final int CELL_HEIGHT=17;

  private Graphics offscreenGraphics;
  private Image keyImage=null;
  private Object imageLock=new Object();

  private Image offscreenImage;
  private int cellWidth;
  private int cellHeight;


  /**
   * The key last under the pointer; setLayout sets it to the first key, so mouse handlers never
   * see it null. hoveredKey is null while the pointer is over no key.
   */
  private KeyButton activeKey;
  private KeyButton hoveredKey;
  private KeyButton keys[];

  /**
   * Pages are numbered from 0; only keys whose page equals currentPage are hit-tested or painted.
   */
  private byte maxPage=0;
  private byte currentPage=0;
  private Dimension size;
  private KeyEventHandler handler;
  private KbdMapping mapping;
  /**
   * needsRepaint says the queued keys must be painted on the next update; imageDirty forces the
   * offscreen image to be recreated, for example after a layout change resizes the canvas.
   */
  private boolean needsRepaint=true;
  private boolean imageDirty=false;
  /**
   * Keys waiting to be painted; paintKeys empties it, and a key may appear more than once.
   */
  private Vector visibleKeys;

  private Color keyBorderColor=new Color(130,130,130);

  private Font labelFont=new Font("SansSerif",Font.PLAIN,12);

  private KeyDef[] keyDefs;
  private KbdFactory kbdFactory;
  private KeyTranslator keyTranslator;

  Dialog dialog=null;
  private Panel panel=null;
  private String title;
  private boolean listening;

  static int instanceCount=0;

  public SoftKbdImpl()
  {
    kbdFactory=KbdFactory.getInstance();
    visibleKeys=new Vector();
    size=new Dimension(0,0);
  }

  /**
  * Initialize the SKbd with a ref to a KeyEventHandler
  * and a locale and a title.
  * @param listening enables mouse listening if set to true
  */
  public void init(KeyEventHandler handler, Locale locale, String title, boolean listening)
  {
    // Without listening the keyboard only displays state: no mouse input is handled and hardware
    // key events never reach processKeyEvent.
    if(listening)
    {
      this.addMouseListener(this);
      this.addMouseMotionListener(this);
      this.enableEvents(AWTEvent.KEY_EVENT_MASK);
    }

    this.listening=listening;

    this.handler=handler;
    this.title=title;
    String kbdName=this.handler.getActualLayout().getName();
    // The mapping is looked up by the handler's current layout name and must exist before
    // setLayout, which reads its locale.
    mapping=(KbdMapping)kbdFactory.getKbdMapping(kbdName, locale);

    this.handler.addSoftKbdSupport(this);
    setLayout(this.handler.getActualLayout());
  }

  /**
   * Changes layout to given layout and call pack() on the dialog if it is initialized
   */
  public void setLayout(KbdLayout layout)
  {
    keyTranslator=kbdFactory.getKeyTranslator(layout.getName(),mapping.getLocale());
    imageDirty=true;
    keyDefs=layout.getKeyDefs();

    int widthInCells=0;
    int heightInCells=0;
    maxPage=0;

    for(int i=0;i<keyDefs.length;i++)
    {
      if(keyDefs[i].pos_x+keyDefs[i].size_x>widthInCells)
      {
        widthInCells=keyDefs[i].pos_x+keyDefs[i].size_x;
      }
      if(keyDefs[i].pos_y+keyDefs[i].size_y>heightInCells)
      {
        heightInCells=keyDefs[i].pos_y+keyDefs[i].size_y;
      }
      if(keyDefs[i].page>maxPage)
      {
        maxPage=keyDefs[i].page;
      }
    }
    cellWidth=CELL_WIDTH;
    cellHeight=CELL_HEIGHT;

    // The canvas size is the furthest right and bottom cell edge of any key: a key at pos_x 14
    // with size_x 2 makes the canvas at least 16 cells, or 272 pixels, wide.
    setSize(cellWidth*widthInCells, cellHeight*heightInCells);

    size=new Dimension(cellWidth*widthInCells, cellHeight*heightInCells);

    this.keys=new KeyButton[keyDefs.length];

    KeyMapDef currentMapDef=null;

    for(int i=0;i<keyDefs.length;i++)
    {
      // Every key starts with the label of the unmodified state; an empty layout throws at the
      // keys[0] assignment below.
      currentMapDef=mapping.getMapDef( new Short(keyDefs[i].keynr), KeyDef.SHORTNOP );

      keys[i]=new KeyButton( this, keyDefs[i], currentMapDef,
                            new Dimension(keyDefs[i].size_x*cellWidth, keyDefs[i].size_y*cellHeight),
                            new Point(keyDefs[i].pos_x*cellWidth, keyDefs[i].pos_y*cellHeight)
                           );
    }
    activeKey=keys[0];

    // The strip for the unmodified state; changeModifier may replace it later.
    keyImage=mapping.getKeyImg(KeyDef.SHORTNOP);

    refreshVisibleKeys();
    updateTitle(true);
  }

  /**
  * Changes Kbd-Layout
  */
  public void setLayout( String layoutName )
  {
    KbdLayout layout=kbdFactory.getKbdLayout(layoutName);
    // Nothing happens when the named layout is already active; otherwise the page returns to 0
    // before the handler is re-initialised.
    if(handler.getActualLayout()!=layout)
    {
      currentPage=0;
      handler.init(layout);
    }
  }

  /**
  * Changes Kbd-Mapping
  */
  public void setMapping( Locale locale )
  {
    String moduleName=handler.getActualLayout().getName();
    KbdMapping kbdMapping=(KbdMapping)kbdFactory.getKbdMapping( moduleName, locale );
    // Mappings are compared by identity, so a lookup that returns the current object skips the
    // modifier reset and relabelling.
    if(mapping!=kbdMapping)
    {
      mapping=kbdMapping;
      handler.resetAllModifiers();
      // Modifiers are reset in the handler first, so the labels drawn here match the handler's
      // unmodified state.
      changeModifier( KeyDef.SHORTNOP );
      needsRepaint=true;
      this.repaint();
    }
    // The title is updated even when the mapping did not change, but the dialog is not repacked.
    updateTitle(false);
  }

  public String getKeyString(Short keyCode, Short modifier)
  {
    // A modifier without its own table is shown with the unmodified labels instead of none.
    if(!mapping.hasMapping(modifier))
    {
      modifier=KeyDef.SHORTNOP;
    }
    KeyMapDef def=mapping.getMapDef(keyCode, modifier);
    if(null!=def)
    {
      return def.label;
    }
    else
    {
      return null;
    }
  }

  public Dimension getPreferredSize()
  {
    return size;
  }

  public Dimension getMinimumSize()
  {
    return size;
  }

  public Window getAsWindow(Component parent)
  {
    if(null==dialog)
    {
      // Created once and reused; the close button only hides the dialog, so a later call returns
      // the same window.
      dialog=new Dialog(findFrame(parent));
      dialog.setLayout(new BorderLayout());
      dialog.add(this);
      dialog.pack();
      dialog.setResizable(false);

      dialog.addWindowListener(new WindowAdapter(){
        public void windowClosing(WindowEvent we)
        {
         dialog.hide();
        }
      });
      // updateTitle does nothing until the dialog exists, so the title is set here as well.
      updateTitle(true);
    }
    return dialog;
  }

  public Panel getAsPanel()
  {
    if(null==panel)
    {
      panel=new Panel(new BorderLayout());
      // AWT lets a component have only one parent, so adding the canvas here takes it out of any
      // dialog built earlier.
      panel.add(this);
    }
    return panel;
  }

  private Frame findFrame(Component comp)
  {
    // Walks up the parent chain and returns null if no Frame encloses the component.
    while(!(comp instanceof Frame))
    {
      if(null==(comp=comp.getParent()))
      {
        return null;
      }
    }
    return ((Frame)comp);
  }

  /**
   * Overriding update skips AWT's default background clear. Keys not queued since the last paint
   * stay as they are in the offscreen image, and only queued keys are redrawn.
   */
  public void update(Graphics graphics)
  {
    synchronized(imageLock)
    {
      if(needsRepaint)
      {
        if(offscreenImage==null || imageDirty)
        {
          offscreenImage=createImage(getSize().width, getSize().height);
          offscreenGraphics=offscreenImage.getGraphics();
          offscreenGraphics.setColor(getBackground());
          offscreenGraphics.fillRect(0,0,getSize().width, getSize().height);

          imageDirty=false;
        }

        paintKeys(offscreenGraphics);
      }

      // The offscreen image is copied even when nothing was queued, so paint can restore a damaged
      // canvas without redrawing the keys.
      graphics.drawImage(offscreenImage,0,0,null);
      needsRepaint=false;
    }
  }

  public void paint(Graphics graphics)
  {
    update(graphics);
  }

  public void paintKeys(Graphics graphics)
  {
    graphics.setFont(labelFont);
    int fontSize=labelFont.getSize();
    String fontName=labelFont.getName();
    int fontStyle=labelFont.getStyle();

    for(int i=0;i<visibleKeys.size();i++)
    {
      KeyButton button=(KeyButton)visibleKeys.elementAt(i);

      // Queued keys from another page are skipped but still removed from the queue at the end.
      if(button.keyDef.page!=currentPage)continue;

      int offset_x=button.position.x;
      int offset_y=button.position.y;

      int width=button.size.width;
      int height=button.size.height;

      int lowerRight_x=offset_x+width;
      int lowerRight_y=offset_y+height;

      graphics.setColor(button.fillColor);
      graphics.fillRect(offset_x, offset_y, width, height);

      // A white top and left edge with a grey bottom and right edge give each key a raised look.
      graphics.setColor(Color.white);
      graphics.drawLine(offset_x, offset_y, lowerRight_x, offset_y);
      graphics.drawLine(offset_x, offset_y, offset_x, lowerRight_y);

      graphics.setColor(keyBorderColor);
      graphics.drawLine(lowerRight_x-1, lowerRight_y-1, lowerRight_x-1, offset_y);
      graphics.drawLine(lowerRight_x-1, lowerRight_y-1, offset_x, lowerRight_y-1);

      graphics.setColor(Color.black);


      if(null!=button.mapDef)
      {
        if(button.mapDef.imageIndex==KeyMapDef.NO_IMAGE)
        {
          FontMetrics fm=graphics.getFontMetrics();
          int currentFontSize=fontSize;
          int fontWidth=0;
          int fontHeight=0;

          fontWidth=fm.stringWidth(button.mapDef.label);
          // shrink the font until the label fits into the key
          while(width<fontWidth)
          {
            graphics.setFont( new Font(fontName, fontStyle, --currentFontSize) );
            fm=graphics.getFontMetrics();
            fontWidth=fm.stringWidth(button.mapDef.label);
          }
          fontHeight=fm.getHeight();
          int fontAscent=fm.getAscent();
          int fontInternalLeading=fm.getLeading();

          // Centres the text: with height 17, font height 15, ascent 12 and leading 0, the
          // baseline falls at offset_y + 1 + 12 = offset_y + 13.
          graphics.drawString(button.mapDef.label,
                              offset_x+(width-fontWidth)/2,
                              offset_y+(height-fontHeight)/2+fontAscent+fontInternalLeading
                             );
          // Restores the shared font so the next key starts its fit at full size.
          if(!(graphics.getFont().equals( labelFont )))
          {
            graphics.setFont( labelFont );
          }

        }
        else
        {
          KbdMapping mapping=this.mapping;
          // Slice N of the strip runs from getImageXPos(N) to getImageXPos(N+1). It is drawn
          // unscaled and centred: for the Swedish height 12 in a 17-pixel key, it spans offset_y+2
          // to offset_y+14.
          int imgWidth=mapping.getImageXPos(button.mapDef.imageIndex+1)-mapping.getImageXPos(button.mapDef.imageIndex);
          graphics.drawImage(keyImage,
                              offset_x+(width-imgWidth)/2,
                              offset_y+(height-mapping.getKeyImgHeight())/2,
                              offset_x+(width+imgWidth)/2,
                              offset_y+(height+mapping.getKeyImgHeight())/2,
                              mapping.getImageXPos(button.mapDef.imageIndex),
                              0,
                              mapping.getImageXPos(button.mapDef.imageIndex+1),
                              mapping.getKeyImgHeight(),
                              this
                            );
        }
      }
    }
    // Clears the queue so the next update paints only keys that change after this one.
    visibleKeys.removeAllElements();
  }

  protected void addVisibleKey(KeyButton button)
  {
    visibleKeys.addElement(button);
  }

  /**
   * Queues every key of the current page and blanks the offscreen image, so keys from the page
   * shown before disappear.
   */
  private void refreshVisibleKeys()
  {
    synchronized(imageLock)
    {
      visibleKeys.removeAllElements();
      for(int i=0;i<keys.length;i++)
      {
        if(keys[i].keyDef.page==currentPage)
        {
          visibleKeys.addElement(keys[i]);
        }
      }

      if(offscreenImage!=null)
      {
        offscreenGraphics.setColor(getBackground());
        offscreenGraphics.fillRect(0,0,getSize().width, getSize().height);
      }
    }
    needsRepaint=true;
    this.repaint();
  }

  public boolean imageUpdate(Image img, int flags, int x, int y, int w, int h)
  {
    // Once the key image has fully loaded, the whole page is redrawn, and returning false stops
    // further load notifications.
    if((flags & ALLBITS)!=0)
    {
      refreshVisibleKeys();
      return false;
    }
    return true;
  }

  private KeyButton keyAt(Point point)
  {
    // Returns the first key in array order on the current page that contains the point, or null.
    for(int i=0;i<keys.length;i++)
    {
      if( keys[i].contains(point) &&
          keys[i].keyDef.page==currentPage
        )
      {
        return keys[i];
      }
    }
    return null;
  }

  public void mouseClicked(MouseEvent evt)
  {
  }

  public void mouseEntered(MouseEvent evt)
  {
  }

  public void mouseExited(MouseEvent evt)
  {
  }

  public void mouseReleased(MouseEvent evt)
  {
    // release only if a key is pushed and this is not the "page" or "menu" key
    if( hoveredKey==null ||
        activeKey.keyDef.keynr == -2 ||
        activeKey.keyDef.keynr == -3
      )
    {
      return;
    }
    // The release goes to activeKey, which the motion handlers keep on the key under the pointer.
    handler.released(activeKey.keyCode, KeyEventHandler.SOFTKEYBOARD);
  }

  public void mousePressed(MouseEvent evt)
  {
    // Presses go to activeKey without a fresh hit test, so they rely on the motion handlers having
    // tracked the pointer.
    if(hoveredKey==null)
    {
      return;
    }

    // the "page" key cycles through the pages of the layout
    if(activeKey.keyDef.keynr == -2)
    {
      // With maxPage 1 the page goes 0, 1, 0; the Page key is never passed to the handler.
      if(currentPage<maxPage)
      {
        currentPage++;
      }
      else
      {
        currentPage=0;
      }
      refreshVisibleKeys();
      needsRepaint=true;
      this.repaint();
      return;
    }

    handler.pressed(activeKey.keyCode, KeyEventHandler.SOFTKEYBOARD);
  }

  public void mouseMoved(MouseEvent evt)
  {
    Point point=new Point(evt.getX(), evt.getY());
    // While the pointer stays inside the active key, only the first move repaints.
    if(activeKey.contains(point))
    {
      if(!activeKey.isPressed())
      {
        activeKey.setPressed(true);
        hoveredKey=activeKey;
        needsRepaint=true;
        this.repaint();
      }
      return;
    }
    // On leaving a key, it is released visually before the key now under the pointer, if any,
    // becomes active.
    activeKey.setPressed(false);
    hoveredKey=keyAt(point);

    if(null!=hoveredKey)
    {
      activeKey=hoveredKey;
      activeKey.setPressed(true);
    }
    needsRepaint=true;
    this.repaint();
  }

  public void mouseDragged(MouseEvent evt)
  {
    Point point=new Point(evt.getX(), evt.getY());
    if(!activeKey.contains(point))
    {
      // Dragging off a locked key sends the handler a release for it before the next key becomes
      // active.
      if(activeKey.isLocked())
      {
        mouseReleased(evt);
      }

      activeKey.setPressed(false);
      hoveredKey=keyAt(point);

      if(null!=hoveredKey)
      {
        activeKey=hoveredKey;
        activeKey.setPressed(true);
      }
    }

    needsRepaint=true;
    this.repaint();
  }

  /**
   * Updates the Title of this SKbd
   */
  private void updateTitle(boolean repack)
  {
    if(null!=dialog)
    {
      String localeName=mapping.getLocale().getDisplayName();
      String layoutName=handler.getActualLayout().getName();

      // The title is the given title, the locale's display name and the layout name, separated by
      // spaces.
      dialog.setTitle(title+" "+localeName+" "+layoutName);

      if(repack)
      {
        dialog.pack();
      }
    }
  }


  /**
   * Handles HARD-keyboard events sent to this keyboard
   */
  public void processKeyEvent(KeyEvent evt)
  {
    int type=evt.getID();

    switch(type)
    {
      case KeyEvent.KEY_PRESSED:
      case KeyEvent.KEY_RELEASED:
      {
        // Converts the AWT event into a layout key number; if none is found, a message is printed
        // and the event is not consumed.
        Short keyNr=keyTranslator.translateKeyEvent(evt);

        if(keyNr==null)
        {
          System.out.println("ERROR: no key number found for "+evt);
          return;
        }

        // Presses and releases share this path; the event id tells the handler which one occurred.
        handler.handleHardKbdEvent(keyNr, type);

        evt.consume();
        break;
      }
      default:
        break;
    }
  }

  public void setClicked(Short key, boolean onoff)
  {
    // If the active key matches, only it is updated. Otherwise every key with that code is locked
    // or unlocked.
    if(activeKey.keyCode.equals(key))
    {
      activeKey.setLocked(onoff);
    }
    else
    {
      for(int i=0;i<keys.length;i++)
      {
        if(keys[i].keyCode.equals(key))
        {
          keys[i].setLocked(onoff);
        }
      }
    }
    needsRepaint=true;
    this.repaint();
  }

  void requestRepaint()
  {
    needsRepaint=true;
    this.repaint();
  }

  public boolean hasMapping(Short key)
  {
    // Returns true only when some key of the current layout has this code and the mapping also has
    // a table for it.
    if(activeKey.keyCode.equals(key))
    {
      return mapping.hasMapping(key);
    }
    else
    {
      for(int i=0;i<keys.length;i++)
      {
        if(keys[i].keyCode.equals(key))
        {
          return mapping.hasMapping(key);
        }
      }
    }
    return false;
  }

  public void changeModifier(Short modifier)
  {
    synchronized(imageLock)
    {
      // The strip is replaced only when the modifier has its own image; in the Swedish mapping
      // only -1 does, so under shift the old slices remain.
      if(mapping.getKeyImg(modifier)!=null)
      {
        keyImage=mapping.getKeyImg(modifier);
      }
      // A modifier without a table leaves all labels unchanged.
      if(!mapping.hasMapping(modifier))
      {
        return;
      }
      KeyMapDef currentMapDefs[]=mapping.getMapDefs(modifier);

      for(int i=0;i<keys.length; i++)
      {
        // Only keys listed in the modifier's table are relabelled. With the Swedish shift table,
        // key 1 shows "!" while key 13 keeps its current image.
        for(int j=0;j<currentMapDefs.length;j++)
        {
          if(keys[i].keyDef.keynr==currentMapDefs[j].keyCode)
          {
            keys[i].setMapDef(currentMapDefs[j]);
            // setMapDef has already queued the key, so it is queued twice here.
            visibleKeys.addElement(keys[i]);
          }
        }
      }
      needsRepaint=true;
    }
    this.repaint();
  }
}
