/*
 * Draws a mini-map with fog of war that slides in from the left edge of the screen. The
 * constructor calls setup with one level's geometry; loadResources sizes the tile array and
 * creates the bitmaps, and the load of bmpOff triggers onLoadComplete, which seeds bmpBG and
 * bmpDisp. Each render maps the player's world position to a map pixel and, on a first visit,
 * copies a revealed square from bmpOn into bmpBG; twice a second it rebuilds bmpDisp from bmpBG
 * plus station, player and NPC markers, and redraws the street label. A click on the map toggles
 * it open or closed, and addStreetLabel and removeStreetLabel build the label text.
 */
package Game;

import Adapters.BaseEditorObject;

import BaseClasses.GameObject;

import Objects.NPC;
import Objects.Player;

import Utils.Geom.cVector;

import wildtangent.webdriver.WTBitmap;
import wildtangent.webdriver.WTDrop;
import wildtangent.webdriver.WTObject;
import wildtangent.webdriver.WTOnLoadEvent;

//--------------------------------------------------------------------------------------------------------
// Mini-map HUD
//--------------------------------------------------------------------------------------------------------
public final class HUDMap extends GameObject implements WTOnLoadEvent
{// 'map<name>off.wpg'
 // 'map<name>on.wpg'
 // 'mappieces.wpg'
 // 'font/fontmap.wpg'
 // 'font/fontmap.wdat'
//--------------------------------------------------------------------------------------------------------
 boolean isInited = false;
 boolean isOpen = false;
 /**
  * Set by close; render then runs anim down and clears isOpen only when it reaches 0.
  */
 boolean isClosing = false;
 boolean isVisible = false;
 /**
  * The constructor calls setup, which sets this to false, so the fog is not revealed until
  * setActive(true).
  */
 boolean isActive = true;
 boolean forceUpdate;
 boolean blinker = false;

 /**
  * timer sums the clamped frame steps; lastUpdateTime marks the last bmpDisp rebuild, and -999
  * forces a rebuild on the next open frame.
  */
 float anim, timer, lastUpdateTime;
 float worldX, worldY, worldW, worldH; // High-res map
 int miniX, miniY, miniW, miniH;       // Mini-map
 int bmpW, bmpH;
 int arrayW, arrayH;
 int viewRadius;
 String mapName;
 String mapLabel;
 boolean mapLabelUpdate;

 WTDrop   drop = null;
 WTBitmap bmpOn = null;
 WTBitmap bmpOff = null;  // Off is full texture, only see what On shows
 WTBitmap bmpBG = null;   // Low-res non-map bits
 WTBitmap bmpDisp = null; // bmpBG + bmpDots = bmpDisplay
 WTBitmap bmpPieces = null;
 FontGrid font = null;
 /**
  * Second bit (value 2) marks a tile the player has reached, so each tile reveals its square only
  * once.
  */
 char[] array = null; // Tile array, first lowest bit is visible

 /**
  * Drop x while hidden: 134 px left of the screen edge.
  */
 static final int closedX = -134;
//--------------------------------------------------------------------------------------------------------
 private String suffix = null, prefix = null;
//--------------------------------------------------------------------------------------------------------
 public HUDMap() // Constructor
{setup("lev1",            // map gfx name
       146, 137,           // Cutoff mask px size (low-res)
       -2575, -1760,       // World coords: upper-left
        3165,  2765,       // World coords: lower-right
       18, 12, 122, 93,    // Map coords on big map
       5                   // FoW view radius on hi-res map
       );
}
//--------------------------------------------------------------------------------------------------------
// Stuff
//--------------------------------------------------------------------------------------------------------
 public void close(boolean playSound)
{if (!isOpen)
     return;
 isClosing = true;
 if (playSound)
     media.playSound("hudinvslide");
}
//--------------------------------------------------------------------------------------------------------
 public void setup(String name, int mapBmpW, int mapBmpH,
                   float worldX1, float worldY1, float worldX2, float worldY2,
                   int miniX1, int miniY1, int miniX2, int miniY2,
                   int viewRadius)
{mapName = name.toLowerCase();
 bmpW = mapBmpW;
 bmpH = mapBmpH;
 worldX = worldX1;
 worldY = worldY1;
 worldW = worldX2 - worldX1;
 worldH = worldY2 - worldY1;
 miniX = miniX1;
 miniY = miniY1;
 miniW = miniX2 - miniX1;
 miniH = miniY2 - miniY1;
 this.viewRadius = viewRadius;
 isOpen = false;
 isActive = false;
 isClosing = false;
 isVisible = false;
 forceUpdate = false;
 anim = 0;
 lastUpdateTime = -999;
 suffix = null;
 prefix = null;
 mapLabel = null;
 mapLabelUpdate = true;
}
//--------------------------------------------------------------------------------------------------------
 public void open(boolean playSound, boolean startOpen)
{if (isOpen)
     return;
 if (!isInited)
     loadResources();

 isOpen = true;
 isClosing = false;

 anim = 0;
 timer = 0;
 lastUpdateTime = -999;
 if (playSound)
     media.playSound("hudinvslide");
 if (startOpen)
    {anim = 0.99999f;
    }
}
//--------------------------------------------------------------------------------------------------------
// onLoadComplete
//--------------------------------------------------------------------------------------------------------
public void onLoadComplete(WTObject o)
{if (difficulty == 2 && bmpOff != null)
    {
     bmpOff.setDrawColor(0, 0, 0);
     bmpOff.drawFillRect(8, 8, 122, 93);
    }
 bmpBG.copyRect(bmpOff, 0, 0, 0, bmpW, bmpH, 0, 0, bmpW, bmpH);
 bmpDisp.copyRect(bmpBG, 0, 0, 0, bmpW, bmpH, 0, 0, bmpW, bmpH);
}
//--------------------------------------------------------------------------------------------------------
 public void render(float a)
{if (!isVisible || !isInited)
     return;
 if (!((WTObject)bmpOff).isLoaded() || !((WTObject)bmpOn).isLoaded() || !((WTObject)bmpPieces).isLoaded() || !font.isLoaded())
     return;
 if (cheats.seeAll)
    {resetFogVisible(true);
     cheats.seeAll = false;
    }

 // Limits one frame to 0.2 so a long stall cannot skip the slide animation.
 if (a > 0.2f)
     a = 0.2f;

 // Player at world (0, 0): x gives (2575/5740)·104 + 18 ≈ 64.7, so 65; z gives
 // round((1760/4525)·81) = 32, so pty = 12 + 81 - 1 - 32 = 60, flipped because bitmap rows grow
 // downward.
 int ptx = Math.round(((Player.thePlayer.pos.x - worldX) / worldW) * miniW + miniX);
 int pty = miniY + miniH - 1 - Math.round(((Player.thePlayer.pos.z - worldY) / worldH) * miniH);

 boolean updateLut = false;
 if (isActive)
    {if (Game_2.inNYC && ptx >= viewRadius && ptx <= bmpW - viewRadius && pty >= viewRadius && pty <= bmpH - viewRadius)
        if (levelScript.time > 1)
            {int flippy = pty * bmpW + ptx;
             updateLut = true;
             // Marks the tile as reached and visible, marks offsets -5 to 4 around it as visible,
             // and copies the 11 by 11 block from ptx-5 to ptx+5 of bmpOn into bmpBG.
             if ((array[flippy] & 2) == 0)  // tile not reached yet
                {array[flippy] = 3;
                 for (int y = -viewRadius; y < viewRadius; y++)
                     {for (int x = -viewRadius; x < viewRadius; x++)
                         {array[flippy + (y * bmpW + x)] |= 1;}
                     }
                 int px = ptx - viewRadius;
                 int py = pty - viewRadius;
                 int length = viewRadius * 2 + 1;
                 bmpBG.copyRect(bmpOn, 0, px, py, length, length, px, py, length, length);
                }
        }
    }

 timer += a;
 // Rebuilds at most every 0.5 s of clamped time, and only while the map is open.
 if (isOpen && timer > lastUpdateTime + 0.5f && Game_2.inNYC)
    {lastUpdateTime = timer;
     // Starting from bmpBG each time erases the previous markers before they are drawn again.
     bmpDisp.copyRect(bmpBG, 0, 0, 0, bmpW, bmpH, 0, 0, bmpW, bmpH);
     switch (currentLevel)
            {// Dots for subway stations need to be depth-sensitive and turn opaque
             case 2:
                  if (difficulty <= 0)
                     {bmpDisp.copyRect(bmpPieces, 0, 55, 7, 9, 9, 122, 9, 9, 9);
                     }
                  // Add red/green dots here
                  break;

             case 3:
                  if (difficulty <= 0)
                     {bmpDisp.copyRect(bmpPieces, 0, 55, 7, 9, 9, 9, 65, 9, 9);
                     }
                  // Add red/green dots here
                  break;
            }
     // Flips each rebuild, so blinking NPC dots switch sprite rows every 0.5 s.
     blinker = !blinker;
     if (updateLut && isActive)
        {float facing = Player.thePlayer.rot.y;
         while (facing < 0)
              {facing += 360000;}
         // Render player sprite
         int angle = ((int)(360 + facing + 22) / 45) % 8;  // 8 rotations, skip initial padding
         bmpDisp.copyRect(bmpPieces, 0, angle * 5, 0, 5, 5, ptx - 2, pty - 2, 5, 5);
        }

     // NPC dots appear on difficulties 0 and 1; difficulty 1 shows only NPCs with blinkInMap set.
     if (levelScript.time > 1 && difficulty < 2)
        {cVector fp = Player.thePlayer.pos;
         for (int i = object_list.length; --i >= 0;)
             {if (object_list[i] instanceof NPC)
                 {Objects.NPC npc = (Objects.NPC)object_list[i];
                  if (((BaseEditorObject)npc).visible)
                      if (!npc.isDead())
                         {int type = npc.npcType.getType();
                          if (difficulty == 1)
                              if (!npc.blinkInMap)
                                  continue;
                          cVector pos = ((GameObject)npc).position;
                          // 1.2E06 is a squared distance, so dots appear within about 1095 world
                          // units of the player on the 2D plane.
                          if (!(pos.distSquaredToPoint2d(fp) > 1.2E06f) && !(pos.y > 50))  // Near the player and below y=50
                            {int xx = Math.round(((pos.x - worldX) / worldW) * miniW + miniX);
                             int yy = miniY + miniH - 1 - Math.round(((pos.z - worldY) / worldH) * miniH);
                             if (xx >= viewRadius && xx <= bmpW - viewRadius && yy >= viewRadius && yy <= bmpH - viewRadius)
                                if ((array[yy * bmpW + xx] & 1) != 0)  // is visible
                                   {int srcX = type * 3;
                                    int srcY = npc.blinkInMap && blinker ? 10 : 7;
                                    bmpDisp.copyRect(bmpPieces, 0, srcX, srcY, 3, 3, xx - 1, yy - 1, 3, 3);
                                   }
                            }
                         }
                 }
             }
        }

     // The label is drawn into bmpBG after bmpDisp was copied from it, so it first shows on the
     // next rebuild.
     if (mapLabelUpdate)
        {mapLabelUpdate = false;
         bmpBG.setDrawColor(0, 0, 0);
         bmpBG.drawFillRect(5, 111, 129, 22); // Must redraw label bg
         if (mapLabel != null)
            font.render(bmpBG, 69, 111, mapLabel, 1);
        }
    }

//-----------------------------------
// Open anim
//-----------------------------------
 int xx = (anim < 0.5) ? closedX : 0;  // default is closed
 int yy = 0;
 if (isClosing)
    {anim -= a;
     if (anim < 0)
        {anim = 0;
         isOpen = false;
         isClosing = false;
         return;
        }
     // Slide-out offset: anim 1 gives 0, anim 0.5 gives about -95, and anim near 0 gives nearly
     // -134.
     xx = (int)(0 + Math.round(Math.cos(-anim * 1.570795) * closedX));
     drop.setPosition(xx, yy);
    }

 else if (isOpen)
    {if (anim < 1)
        {anim += a;
         if (anim > 1)
             {anim = 1;
              // Finished animation
             }
         xx = 0;  // onscreen
         if (anim < 1)  // Still animating
             {xx += Math.round(Math.cos(-anim * 1.570795) * closedX);
             }
         drop.setPosition(xx, yy);
        }
    }
//-----------------------------------
// Input
//-----------------------------------
 if ((game.button_state_justpressed & 1) != 0 && !hud.isPaused())
    {int mx = input.mouse_x - xx;
     int my = input.mouse_y - yy;
     if (mx >= 0 && my >= 0 && mx < bmpW && my < bmpH)
        if (isVisible)
           if (isActive)
              {media.playSound("hudclick");
               if (isOpen)
                   close(true);
               else
                   open(true, false);
              }
    }
}
//--------------------------------------------------------------------------------------------------------
 public void destroy()
{if (!isInited)
     return;
 isInited = false;
 array = null;

 if (drop != null)
    {if (view != null)
         view.removeDrop(drop);
     drop.detach();
     drop.setVisible(false);
     drop = null;
    }
 if (bmpDisp != null)
    {bmpDisp.destroy();
     bmpDisp = null;
    }
 if (bmpBG != null)
    {bmpBG.destroy();
     bmpBG = null;
    }
 if (bmpOn != null)
    {bmpOn.destroy();
     bmpOn = null;
    }
 if (bmpOff != null)
    {bmpOff.destroy();
     bmpOff = null;
    }
 if (bmpPieces != null)
    {bmpPieces.destroy();
     bmpPieces = null;
    }
 if (font != null)
    {font.destroy();
     font = null;
    }
}
//--------------------------------------------------------------------------------------------------------
 public void setVisible(boolean visible)
{this.isVisible = visible;
 if (drop != null)
    {drop.setVisible(visible);
    }
}
//--------------------------------------------------------------------------------------------------------
 public void removeStreetLabel(String str)
{if (str.indexOf("th") != -1)
     suffix = null;
 else
     prefix = null;
 if (prefix != null && suffix != null)
     mapLabel = new String(prefix + " and " + suffix);
 else
     if (suffix != null)
         mapLabel = new String(suffix + " Street");
     else
         mapLabel = (prefix == null) ? null : new String(prefix + " Street");
 mapLabelUpdate = true;
}
//--------------------------------------------------------------------------------------------------------
 public void loadResources()
{if (isInited)
     return;
 isInited = true;

 // One char per bitmap pixel, all zero, so the whole map starts hidden and unreached.
 array = new char[bmpW * bmpH];

 bmpOff    = wt.createBitmap(media.getHudString("map" + mapName + "off.wpg"), 2);
 ((WTObject)bmpOff).setOnLoad(this);

 bmpOn     = wt.createBitmap(media.getHudString("map" + mapName + "on.wpg"), 2);
 bmpPieces = wt.createBitmap(media.getHudString("mappieces.wpg"), 2);
 // Magenta is the colour key for the marker sheet, the display bitmap and the font.
 bmpPieces.setColorKey(0xff, 0x00, 0xff);
//
// Low-res StdTV overlay
//
 bmpBG = wt.createBlankBitmap(bmpW, bmpH);
 bmpDisp = wt.createBlankBitmap(bmpW, bmpH);
 bmpDisp.setColor(0xff, 0x00, 0xff);
 bmpDisp.setColorKey(0xff, 0x00, 0xff);
 drop = view.addDrop(bmpDisp, true);
 drop.setPosition(closedX, 0);
 drop.setVisible(false);
 font = new FontGrid(media.getTextureString("font/fontmap.wdat"), true);
 font.loadTextures(media.getTextureString("font/fontmap.wpg"), null, 0xff, 0x00, 0xff);
}
//--------------------------------------------------------------------------------------------------------
 public void addStreetLabel(String str)
{if (str.indexOf("th") != -1) // Numbered streets become the suffix
     suffix = new String(str.substring(0, str.indexOf(" Street") ));
 else
     prefix = new String(str.substring(0, str.indexOf(" Street") ));
 if (prefix != null && suffix != null)
     mapLabel = new String(prefix + " and " + suffix);
 else
     if (suffix != null)
         mapLabel = new String(suffix + " Street");
     else
         mapLabel = new String(prefix + " Street");
 mapLabelUpdate = true;
}
//--------------------------------------------------------------------------------------------------------
 public void setActive(boolean active)
{this.isActive = active;
 if (!isActive)
    {close(false);
     mapLabel = "";
     mapLabelUpdate = true;
    }
}
//--------------------------------------------------------------------------------------------------------
 public void resetFogVisible(boolean reset)
{if (array != null)
    {char value = reset ? (char)3 : (char)0;
     for (int i=0;i<array.length;i++)
         array[i] = value;
    }

 if (difficulty == 2 && bmpOff != null)
    {bmpOff.setDrawColor(0, 0, 0);
     bmpOff.drawFillRect(8, 8, 122, 93);
    }

 if (bmpBG != null)
    {bmpBG.copyRect(reset ? bmpOn : bmpOff, 0, 0, 0, bmpW, bmpH, 0, 0, bmpW, bmpH);
    }

 mapLabelUpdate = true;
}
//--------------------------------------------------------------------------------------------------------
}  // End CLASS
//--------------------------------------------------------------------------------------------------------
