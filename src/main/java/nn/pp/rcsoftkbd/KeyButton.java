/*
 * Holds one drawable key of the soft keyboard. It pairs a layout KeyDef with the KeyMapDef giving
 * its current label, and tracks whether the key is pressed and locked. On every change it queues
 * itself with its SoftKbdImpl owner for the next repaint.
 */
package nn.pp.rcsoftkbd;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;

import nn.pp.rckbd.KeyDef;

class KeyButton
{
  private SoftKbdImpl owner;
  KeyDef keyDef;
  KeyMapDef mapDef;
  private boolean pressed=false;
  private boolean locked=false;
  public Short keyCode;
  public Dimension size;
  public Point position;
  public Color fillColor=normalColor;

  final static Color normalColor=new Color(220,220,220);
  final static Color pressedColor=new Color(170,170,170);
  final static Color lockedColor=new Color(150,150,255);

  public KeyButton(SoftKbdImpl owner, KeyDef keyDef, KeyMapDef mapDef, Dimension size, Point position)
  {
    this.owner=owner;
    this.keyDef=keyDef;
    this.mapDef=mapDef;
    this.size=size;
    this.position=position;
    this.keyCode=new Short(keyDef.keynr);
  }

  public void setMapDef(KeyMapDef mapDef)
  {
    this.mapDef=mapDef;
    redraw();
  }

  /**
   * Locked takes precedence: a locked key stays lockedColor whether or not the pointer presses it.
   */
  public void setPressed(boolean pressed)
  {
    this.pressed=pressed;
    if(pressed)
    {
      if(locked)
      {
        fillColor=lockedColor;
      }
      else
      {
        fillColor=pressedColor;
      }
    }
    else
    {
      if(locked)
      {
        fillColor=lockedColor;
      }
      else
      {
        fillColor=normalColor;
      }
    }
    redraw();
  }

  public boolean isPressed()
  {
    return pressed;
  }

  public void setLocked(boolean val)
  {
    this.locked=val;
    if(locked)
    {
      fillColor=lockedColor;
    }
    else
    {
      if(pressed)
      {
        fillColor=KeyButton.pressedColor;
      }
      else
      {
        fillColor=KeyButton.normalColor;
      }
    }
    redraw();
  }

  public boolean isLocked()
  {
    return locked;
  }


  /**
   * Both edges are inclusive: a key at x 0 with width 17 covers x 0 to 17, sharing x 17 with its
   * right neighbour, and keyAt picks whichever comes first in the key array.
   */
  public boolean contains(Point point)
  {
    if(point.x>=position.x && point.x<=position.x+size.width &&
       point.y>=position.y && point.y<=position.y+size.height)
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  /**
   * Only queues the key; nothing is drawn until the owner's next update runs after a repaint
   * request.
   */
  private void redraw()
  {
    owner.addVisibleKey(this);
  }
}
