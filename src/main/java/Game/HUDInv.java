/*
 * Keeps a count of each item the player holds and shows the owned items as clickable icons on a
 * panel that slides in from the right edge of the screen. giveItem and takeItem clamp the counts
 * and, when a count changes, call updateButtons, which rebuilds the button-to-item mapping and
 * sets forceUpdate so the next render repaints the icons. loadResources must run before
 * updateButtons or render, because it creates the button rectangles, the bitmaps and the drop.
 * Each render steps the slide animation, tests the mouse against the buttons, repaints icon cells
 * into the backdrop when the hover changes, and sends a left click to activateItem, which opens
 * the notebook or a popup.
 */
package Game;

import BaseClasses.GameObject;

import wildtangent.webdriver.WTBitmap;
import wildtangent.webdriver.WTDrop;
import wildtangent.webdriver.WTObject;

//--------------------------------------------------------------------------------------------------------
// Inventory HUD
//--------------------------------------------------------------------------------------------------------
// Items, buttons, panels
// HUD items should be classes (a la Monobehaviour) which define
// * Icon
// * What to do when clicked
// * Whether it appears in inventory now
// * Whether or not it can be dropped
//--------------------------------------------------------------------------------------------------------
public final class HUDInv extends GameObject
{// 'inventory.wpg'
 // 'inventorypieces.wpg'
//--------------------------------------------------------------------------------------------------------
  public class Button
            {int x1, y1;
             /**
              * Inclusive lower-right corner, set in loadResources to the upper-left corner plus
              * 47.
              */
             int x2, y2;
             /**
              * Otherwise an INV_ index, assigned only by updateButtons.
              */
             int item = -1;  // -1 to not display
            };
//--------------------------------------------------------------------------------------------------------
 public static final int INV_NOTEBOOK  = 0;
 public static final int INV_PICT_NOTT = 1;
 public static final int INV_VIAL      = 2;
 public static final int INV_ADDRLABEL = 3;
 public static final int INV_IDCARD    = 4;
 public static final int INV_KEY1      = 5;
 public static final int INV_KEY2      = 6;
 /**
  * Sizes inv and bounds the loop in updateButtons, so valid item indices are 0 to 6.
  */
 public static final int INV_COUNT     = 7;
//--------------------------------------------------------------------------------------------------------
 public static final int BTN_COUNT    = 6;
 public static final int BTN_W        = 48; public static final int BTN_H        = 48;
 public static final int BTN_X_OFF    = 7;  public static final int BTN_Y_OFF    = 5;
 /**
  * With six buttons in two columns the grid has three rows; button 3 gives bx=1, by=1, so x1 = 7 +
  * 52 = 59 and y1 = 5 + 52 = 57.
  */
 public static final int BTN_X_COUNT  = 2;  public static final int BTN_Y_COUNT  = 2;
 public static final int BTN_X_STRIDE = BTN_W + 4;  // 52
 public static final int BTN_Y_STRIDE = BTN_H + 4;
//--------------------------------------------------------------------------------------------------------
 boolean isInited = false;
 boolean isOpen = false;
 Button btn[] = new Button[BTN_COUNT];
//--------------------------------------------------------------------------------------------------------
 int inv[] = new int[INV_COUNT];          // How many of each item player has
 /**
  * Indexed by item number; it holds more entries than INV_COUNT, and every cap is 1.
  */
 int invMax[] = new int[]{1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1};// Carrying capacity of each item
 /**
  * Index of the hovered button, or -1 for none; a value different from every real index makes the
  * first render repaint.
  */
 int lastOver = -99;
 /**
  * Makes render repaint all icons even when the hovered button has not changed.
  */
 boolean forceUpdate = false;
 /**
  * Slide progress, from 0 (hidden) to 1 (fully open), stepped by the frame time in render.
  */
 float anim = 0;
//--------------------------------------------------------------------------------------------------------
 WTDrop   drop = null;  // Parent wrapper, size of inventory background
 WTBitmap bmpBG = null;  // Backdrop
 WTBitmap bmpItems = null;  // All on same vertical spritesheet
//--------------------------------------------------------------------------------------------------------
 public HUDInv() // Constructor
        {};
//--------------------------------------------------------------------------------------------------------
 private void updateButtons()
{forceUpdate = true;
 for (int i=0;i<BTN_COUNT;i++)
     {btn[i].item = -1;}
 int cb = 0;
 for (int i=0;i<INV_COUNT;i++)
     {if (inv[i] > 0)
         if (cb < BTN_COUNT)
             btn[cb++].item = i;  // owned items fill the buttons in order
     }
}
//--------------------------------------------------------------------------------------------------------
// Open/close
//--------------------------------------------------------------------------------------------------------
 public void close(boolean playSound)
{if (!isOpen)
     return;
//
// Closing Inventory closes open Notebook and Popup Panels
//
 hud.hudPopup.close();
 hud.hudNotebk.close();
 if (playSound)
     media.playSound("hudinvslide");
 isOpen = false;
}
//--------------------------------------------------------------------------------------------------------
 public void open(boolean playSound)
{if (isOpen)
     return;
 isOpen = true;
 lastOver = -1;
 updateButtons();
 if (playSound)
     media.playSound("hudinvslide");
}
//--------------------------------------------------------------------------------------------------------
 public boolean isActive()
{return(isOpen);}
//--------------------------------------------------------------------------------------------------------
// Add/remove from inventory
//--------------------------------------------------------------------------------------------------------
 public void reset()
{// Empty player's wallet (on restart)
 for (int i=0;i<INV_COUNT;i++)
     {inv[i] = 0;}
}
//--------------------------------------------------------------------------------------------------------
 public void giveItem(int item, int amount) // This will check against max and block excess
{int countBefore = inv[item];
 inv[item] += amount;
 if (inv[item] > invMax[item])
     inv[item] = invMax[item];
 if (countBefore != inv[item])
     updateButtons();
}
//--------------------------------------------------------------------------------------------------------
 public boolean hasItem(int item, int amount)
{if (inv[item] < amount)
     return(false);
 return(true);
}
//--------------------------------------------------------------------------------------------------------
 public void takeItem(int item, int amount) // This will not block too-few
{int countBefore = inv[item];
 inv[item] -= amount;
 if (inv[item] < 0)
     inv[item] = 0;
 if (countBefore != inv[item])
     updateButtons();
}
//--------------------------------------------------------------------------------------------------------
 public void activateItem(int item)
{switch(item)
       {case(INV_NOTEBOOK): // Notebook
             hud.hudPopup.close();
             hud.hudNotebk.toggle();
             break;

        case(INV_PICT_NOTT): // Photo of Notoriety
             hud.hudNotebk.close();
             media.playSound("hudpadturn");
             hud.hudPopup.open(media.getHudString("pop_nott.wjp"), null, true, 0, -15); //  close-up pic of Notoriety
             break;

        case(INV_VIAL): // Vial of poison
             hud.hudNotebk.close();
             media.playSound("hudpadturn");
             hud.hudPopup.open(media.getHudString("emptyvile.wpg"), null, true, 0, 0);
             break;

        case(INV_ADDRLABEL): // Label with address
             hud.hudNotebk.close();
             media.playSound("hudpadturn");
             hud.hudPopup.open(media.getHudString("label.wpg"), null, true, 0, 0);
             break;

        case(INV_IDCARD): // Card key
             hud.hudNotebk.close();
             media.playSound("hudpadturn");
             hud.hudPopup.open(media.getHudString("keycard.wpg"), null, true, 0, 0);
             break;

        case(INV_KEY1): // Key Number 1
             hud.hudNotebk.close();
             media.playSound("hudpadturn");
             hud.hudPopup.open(media.getHudString("key.wpg"), null, true, 0, 0);
             break;

        case(INV_KEY2): // Key Number 2
             hud.hudNotebk.close();
             media.playSound("hudpadturn");
             hud.hudPopup.open(media.getHudString("key2.wpg"), null, true, 0, 0);
             break;
//
// Fill in additional items here
//
        default:
             break;
       }
 rt.gc();
}
//--------------------------------------------------------------------------------------------------------
// Input
//--------------------------------------------------------------------------------------------------------
 public void render(float a)
{if (!isInited)
     return;
 // After close, render keeps running until anim falls to 0, so the slide-out animates.
 if (!isOpen && anim <= 0)
     return;
 // Both sheets must be loaded, because the icon repaint copies from bmpItems into bmpBG.
 if (!((WTObject)bmpBG).isLoaded() || !((WTObject)bmpItems).isLoaded())
     return;
//
// CHEAT ---------------------------------------------------------
//
 if (cheats.fillInventory)
    {cheats.fillInventory = false;

     if (currentLevel == 3)
         takeItem(INV_PICT_NOTT, 99);  // Just in case
     giveItem(INV_IDCARD, 1);
     giveItem(INV_KEY1, 1);
     giveItem(INV_KEY2, 1);
    }
//
// Simple open/close animation
//
 if (!isOpen)  // Playing close anim?
    {anim -= a;
     if (anim <= 0)
        {anim = 0;
         drop.setVisible(false);
         return;
        }
    }

 else // Playing open anim?
    {if (anim < 1)
        {anim += a;
         if (anim > 1)
             anim = 1;
        }
    }
//
// Reposition anim
//
 int rx = wt.getWidth() - 115;  // 230/2
 int ry = 92;  // only works for upright HUD
 if (anim < 1)
    {rx += Math.round(Math.cos(-anim * 1.570795) * 115);
    }
 drop.setPosition(rx, ry);
 drop.setVisible(true);
//
// Mouse over button?
//
 int mx = input.mouse_x - rx;
 int my = input.mouse_y - ry;
 if (anim < 1)
     my = 9999;  // cannot push buttons while animating

 int found = -1, item = -1;
 for (int i=0;i<BTN_COUNT;i++)
     {Button b = btn[i];
      if (b.item < 0)
          continue;  // skip blank buttons
      // The x test includes x2, but the y test leaves out the row y2.
      if (mx >= b.x1 && my >= b.y1 && mx <= b.x2 && my < b.y2)
         if (!hud.isPaused())  // Can't push buttons while game is paused
            {found  = i;
             item = b.item;
            }
     }
 // Repaints only when the hover changes or the buttons were rebuilt, so idle frames copy nothing.
 if (found != lastOver || forceUpdate)  // Moved over new button?
    {lastOver = found;
     forceUpdate = false;
     for (int i=0;i<BTN_COUNT;i++)  // Just regrab entire backdrop
         {Button b = btn[i];
          // Row 0 of the sheet is the normal icon and row BTN_H the highlighted one; column
          // (item+1)·48 puts blank buttons in column 0. A hovered item 2 reads from x=144, y=48.
          int srcy = (i == found) ? BTN_H : 0;
          int srcx = (b.item + 1) * BTN_W;
          bmpBG.copyRect(bmpItems, 0, srcy, srcx, BTN_W, BTN_H, b.x1, b.y1, BTN_W, BTN_H);
         }
    }
//
// Item used?
//
 if (item >= 0 && (game.button_state_justpressed & 1) != 0)
    {media.playSound("hudclick");
     activateItem(item);  // Press a button
    }
}
//--------------------------------------------------------------------------------------------------------
// Initialization and creation
//--------------------------------------------------------------------------------------------------------
 public void loadResources()
{if (isInited)
     return;
 isInited = true;
//
// Get backdrop graphic
//
 bmpBG    = wt.createBitmap(media.getHudString("inventory.wpg"), 2);  // need to grab from
 bmpItems = wt.createBitmap(media.getHudString("inventorypieces.wpg"), 2); // need to blit from
//
// Create drop
//
 drop = view.addDrop(bmpBG, true);
 drop.setVisible(false);
//
// Calculate button rects
//
 for (int i=0;i<BTN_COUNT;i++)
     {btn[i] = new Button();
      int bx = i % BTN_X_COUNT;
      int by = i / BTN_X_COUNT;
      btn[i].x1 = BTN_X_OFF + bx * BTN_X_STRIDE;
      btn[i].y1 = BTN_Y_OFF + by * BTN_Y_STRIDE;
      btn[i].x2 = btn[i].x1 + BTN_W - 1;
      btn[i].y2 = btn[i].y1 + BTN_H - 1;
      btn[i].item = -1;  // -1 to not display
     }
}
//--------------------------------------------------------------------------------------------------------
// Destruction
//--------------------------------------------------------------------------------------------------------
 public void destroy()
{close(false);
 isInited = false;
//
// Drop buttons
//
 if (btn != null)
    {for (int i=0;i<BTN_COUNT;i++)
         {btn[i] = null;}
     btn = null;
    }
//
// Drop parent element
//
 if (drop != null)
    {if (view != null)
         view.removeDrop(drop);
     drop.detach();
     drop.setVisible(false);
     drop = null;
    }
//
// Drop bitmaps
//
 if (bmpBG != null)
    {bmpBG.destroy();
     bmpBG = null;
    }
 if (bmpItems != null)
    {bmpItems.destroy();
     bmpItems = null;
    }
}
//--------------------------------------------------------------------------------------------------------
}  // End CLASS
//--------------------------------------------------------------------------------------------------------
