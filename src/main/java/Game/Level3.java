/*
 * Scripts one level that runs in two modes chosen by Game_2.inNYC: a city section where the player
 * talks to NPCs and gets a keycard from the last type-5 NPC to die, and a lab section with a timed
 * clone fight, a hidden key and a final talk near jakeLoc. onStartup sets up the inventory and
 * objects for the mode, and onUpdate runs each frame for music, proximity talk and bracelet glow.
 * Dialogue methods queue lines and command strings on hud.hudTalk, and those strings call back
 * into public methods here by name, so the names and strings must match. A null clones array means
 * the clone fight is over, and a null key means the key was taken.
 */
package Game;

import BaseClasses.GameObject;

import Objects.BuildingBlock;
import Objects.Decoration;
import Objects.NPC;
import Objects.Player;
import Objects.StartLocation;

import Utils.Geom.cVector;

public class Level3 extends LevelBase
{
  ///////////////////////////////////////////////////////////////////////////
  // Sara vs Butt Clone fight

  NPC buttClone = null;


  ///////////////////////////////////////////////////////////////////////////
  // Clones

  public void showClones()
  {
    // Reveals every tracked clone at once; it is reached through the
    // "game.levelScript.showClones()" command queued in dlgTrig_Irons.
    for (int i=0; i<MAX_CLONES; i++)
    {
      if (clones[i] != null)
      {
        clones[i].setVisible(true);
        clones[i].updateVisibility(1.0f);
      }
    }
  }


  /**
   * Passes false, so the onFailure override does not restart the HUD timer as it does after a
   * time-out.
   */
  public void callback_BombTriggeredNoMoreLives()
  {
    onFailure(false);
  }

  public void trackClone(NPC npc)
  {
    // The array is created on first use because the constructor sets clones to null.
    if (clones == null)
      clones = new NPC[MAX_CLONES];
    // Takes the first empty slot; once all MAX_CLONES slots are filled, further NPCs are not
    // recorded.
    for (int i=0; i<MAX_CLONES; i++)
    {
      if (clones[i] == null)
      {
        clones[i] = npc;
        break;
      }
    }
  }

  public void onCompleted()
  {
    stopMusic();
    // The second string is a command run after the "lev3mid" sequence, which loads the "nyc2"
    // level.
    game.startNI("lev3mid", "game.loadLevel(\"nyc2\",\"game.initLevel()\")");
    hud.hudMap.setActive(false);
  }


  ///////////////////////////////////////////////////////////////////////////
  // Constructor

  public Level3()
  {
    // The fields are also set to null where they are declared; starting every reference at null
    // lets the null checks in onUpdate, findKey and showButtClone work from the first frame.
    clones = null;
    irons = null;
    key = null;
  }


  ////////////////////////////////////////////////////////////////////////////
  //

  float timeLast1;
  /**
   * timeLast1, timeLast5 and timeLast10 hold the time each periodic block last ran; onStartup sets
   * them to -100 so the first check after start fires.
   */
  float timeLast5;
  float timeLast10;

  public void onUpdate(float dt)
  {
    // Time keeps advancing while the level loads, so the "time > 3.5f" map check counts load time
    // too.
    time += dt;

    if (!game.levelLoaded)
      return;

    // Waits until the keycard line and door sound queued by setEnterLab have played out before the
    // level finishes.
    if (enteringLab && !hud.hudTalk.isActive() && !hud.hudTalk.isQueue())
    {
      onCompleted();  // advance to lev3mid
    }


    //////////////////////////////////////////////////////////
    // Once all clones are dead, switch back to the level music

    if (clones != null)
    {
      // An empty slot counts as dead, so a clones array that holds no NPCs is treated as all dead
      // on the first check.
      boolean allDead = true;
      for (int i=0; i<MAX_CLONES; i++)
        if (clones[i] != null && !clones[i].character.isDead())
          allDead = false;

      if (allDead == true)
      {
        playMusic("level2");
        // Setting clones to null marks the fight as over; findKey, showButtClone and the Jake
        // check below all read this null.
        clones = null;
      }
    }


    //////////////////////////////////////////////////////////
    // While in lab, pop up Jake NPC conversation on approach

    if (Game_2.inNYC || clones != null || finalJakeDialogTriggered || Player.thePlayer == null)
    {
      // skip
    }
    else
    {      
      // Distance is checked only in the lab, after the clones are gone and before the final line
      // has run.
      float dist = cVector.distance(jakeLoc, Player.thePlayer.position);
      // jakeTalkFlag stops the talk from repeating while the player stays close, and it is cleared
      // only beyond 100 units. Moving between 40 and 100 therefore does not trigger the talk
      // again.
      if (dist < 40.0f && jakeTalkFlag == false)
      {
        HUDTalk ht = hud.hudTalk;
        jakeTalkFlag = true;
        // Holding the key ends the talk for good: finalJakeDialogTriggered blocks this whole block
        // from then on, and the queued command plays "lev3end" and then calls youWon.
        if (hud.hudInv.hasItem(5, 1))  // key
        {
          if (gotKeyBeforeClones)
            ht.add("Sara1", "Sara", 0, "\"Wake up, partner - I think I found the key to those cuffs...  Let's get you off of that bomb.\"");
          else
            ht.add("Sara1", "Sara", 0, "\"Time for us to get out of here, buddy.  Let's get you off of that bomb.\"");

          finalJakeDialogTriggered = true;
          hud.hudTalk.addCmd("game.startNI (\"lev3end\",\"level.youWon()\")");
        }
        else
        {
          // The first two visits give fixed lines; from the third visit on, the default lines
          // repeat because the counter keeps rising past 1.
          switch (dlgJakeState++)
          {
            case 0:
              ht.add("Sara1", "Sara", 0, "\"Snap out of it, partner.  I need to know where the key to those cuffs is.\"");
              ht.add("Jake1", "Jake", 1, "\"Wha...?  I think one of those clones put it in a cabinet over there.  I didn't see which one...\"");
              ht.add("Sara1", "Sara", 0, "\"Great.  Don't go anywhere,  I'll be right back.\"");
              ht.add("Jake1", "Jake", 1, "\"Careful, Pez -- there are more of those clones around here somewhere.\"");
              break;

            case 1:
              ht.add("Sara1", "Sara", 0, "\"Hang tight, Jake.  I'm looking for the key.\"");
              ht.add("Jake1", "Jake", 1, "\"Let me guess:  I'm sitting on a bomb, aren't I.\"");
              ht.add("Sara1", "Sara", 0, "\"I was going to tell you later.\"");
              break;

            default:
              ht.add("Sara1", "Sara", 0, "\"The cabinets are all locked.\"");
              ht.add("Jake1", "Jake", 1, "\"Maybe you should try punching and kicking them.\"");
              ht.add("Sara1", "Sara", 0, "\"Good idea.\"");
              break;
          }
        }
        // Returning skips the glow update and updateFightTimer for the frame in which the talk
        // starts.
        return;
      }
      else if (dist > 100)
      {
        jakeTalkFlag = false;
      }
    }


    //////////////////////////////////////////////////////////
    // Bracelet glow towards the lab (once per second)

    if (time > timeLast1 + 1.0f)
    {
      timeLast1 = time;

      // Outside the city dist is forced to 0, so the delay is 0 and the glow is full. In the city,
      // at 1500 units the delay is 3.0 and the glow value is 0.0; at 750 they are 1.5 and 0.5.
      // Past 4000 the delay jumps to 999999.
      float dist = cVector.distance(goalLoc, Player.thePlayer.position);
      if (!Game_2.inNYC)
        dist = 0;

      float glowDelay = dist > 4000.0f ? 999999.0f : dist * 0.002f;
      hud.setGlowDelay(glowDelay);
      Player.thePlayer.updateGlow(1.0f - dist / 1500.0f);

      // Opens the map once per level, no earlier than 3.5 time units after startup.
      if (Game_2.inNYC && !mapOpenedOnStart && time > 3.5f)
      {
        hud.hudMap.open(true, false);
        mapOpenedOnStart = true;
      }
    }

    if (time > timeLast5 + 5.0f)
    {
      timeLast5 = time;
    }

    if (time > timeLast10 + 10.0f)
    {
      timeLast10 = time;
    }

    // Runs every frame unless the Jake talk returned early above.
    updateFightTimer(dt);
  }



  ///////////////////////////////////////////////////////////////////////////
  // Bits and pieces (getters/setters & NPC/Position related functions)

  private int dlgDannyState = 0;
  /**
   * Cycles 0 then 1: case 1 puts it back to 0, so the two lines alternate.
   */
  private int dlgDoorState = 0;
  /**
   * Starts at 0, so the first bum line picked is never case 0.
   */
  private int dlgBumLast = 0;
  private int dlgThugLast = 0;

  /**
   * Set after the first talk so the line is queued only once; the boolean result tells the caller
   * whether a line was added.
   */
  private boolean nottinghamTalked = false; 
  /////////////////////////////////////////////////////
  // dlgTrig_Door

  public void dlgTrig_Door()
  {
    HUDTalk ht = hud.hudTalk;

    // The increment happens after the switch value is read, so case 0 runs on the first call and
    // the state becomes 1.
    switch (dlgDoorState++)  // and reset
    {
    case 0:
      ht.add("Sara1", "Sara", 0, "(It’s locked. I’ll bet one of those clones has a keycard.)");
      break;
    case 1:
        ht.add("Sara1", "Sara", 0, "(Where is the key to this door?)");
      dlgDoorState = 0;
      break;
    }
  }
  
  /////////////////////////////////////////////////////
  // dlgTrig_Nottingham
  
  public boolean dlgTrig_Nottingham()
  {
    if (!nottinghamTalked)
    {
      hud.hudTalk.add("Nott1","Nottingham",2,"\"Trust the Witchblade, Sara.  When it senses danger, use it to defend yourself.\"");
      nottinghamTalked=true;
      return true;
    }
    return false;
  }
  
  public boolean dlgTrig_Thug(NPC npc)
  {
    // Both paths return false, so this trigger never queues a line.
    if (fightTimer!=0)
      return false;
    
    return false;
  }

  /////////////////////////////////////////////////////
  // dlgTrig_Bum

  public void dlgTrig_Bum(NPC npc)
  {
    HUDTalk ht = hud.hudTalk;

    // avoid repeating the last phrase
    int x=0;
    // Draws from 0 to 4 until the result differs from the last one. For example, if dlgBumLast is
    // 2 and the draws are 2 then 4, case 4 plays and 4 is stored.
    do
    {
      x=(int)(Math.random() * 5);
    }
    while (x==dlgBumLast);
    dlgBumLast = x;

    switch (x)
    {
      case 0:
        ht.add("Bum1", "Bum", 1, "\"Nice bracelet.  *hic*\"");
        ht.add("Sara1", "Sara", 0, "\"Thanks.\"");
        break;

      case 1:
        ht.add("Bum1", "Bum", 1, "\"I found some fried calamari in a dumpster.  Want some?\"");
        ht.add("Sara1", "Sara", 0, "\"No thanks, I m on duty.\"");
        ht.add("Bum1", "Bum", 1, "\"I understand.  Some people don't like squid.\"");
        break;

      case 2:
        ht.add("Sara1", "Sara", 0, "\"Could you direct me to 1111 Drew Street?\"");
        ht.add("Bum1", "Bum", 1, "\"Napoleon does not speak to riff raff such as yourself!  Be gone, and fetch me my waistcoat, wench!\"");
        ht.add("Sara1", "Sara", 0, "\"Thanks, you ve been a lot of help.\"");
        break;

      case 3:
        ht.add("Bum1", "Bum", 1, "\"Beware the Snake Woman!\"");
        ht.add("Sara1", "Sara", 0, "\"You seem to be a little behind the news, but thanks anyway.\"");
        break;

      case 4:
        ht.add("Sara1", "Sara", 0, "\"Have you heard of the Vorschlag Laboratory?\"");
        ht.add("Bum1", "Bum", 1, "\"Sure, I donated some blood there last week. They don’t pay well, but they don’t screen you first. You looking to donate?\"");
        ht.add("Sara1", "Sara", 0, "\"Something like that. Where is the lab?\"");
        ht.add("Bum1", "Bum", 1, "\"At the south-west corner of town.\"");
        break;
    }


  }


  public void dlgTrig_Ped(NPC npc)
  {
    // No pedestrian talk while fightTimer is non-zero.
    if (fightTimer!=0)
      return;

    HUDTalk ht = hud.hudTalk;

    // Values 0 to 6. Cases 0 and 1 fall to default, giving it twice the weight of the others.
    switch ((int)(Math.random() * 7))
    {
      case 2:
        ht.add("Sara1", "Sara", 0, "\"Do you know how I get to 1111 Drew Street?\"");
        ht.add("Ped1", "Pedestrian", 1, "\"The Vorschlag Laboratory?\"");
        ht.add("Sara1", "Sara", 0, "\"Yes, you’ve heard of it?\"");
        ht.add("Ped1", "Pedestrian", 1, "\"Yeah, if you must go there, you’ll find it on Drew Street where 12th would be if it went that far.\"");
        ht.add("Sara1", "Sara", 0, "\"Got it. Thanks.\"");
        break;
      
      case 3:
        ht.add("Ped1", "Pedestrian", 1, "\"That’s a very nice bracelet you’re wearing. Where did you find it?\"");
        ht.add("Sara1", "Sara", 0, "\"It sort of found me.\"");
        break;
        
      case 4:
        ht.add("Sara1", "Sara", 0, "\"Can you tell me how to get to the Vorschlag Laboratory at 1111 Drew Street?\"");
        ht.add("Ped1", "Pedestrian", 1, "\"Sure. Go to the west end of 13th and take a right. There’s usually a Subaru parked in the alley just past the main entrance.\"");
        break;
         
      case 5:
        ht.add("Sara1", "Sara", 0, "\"Excuse me. Do you know where the Vorschlag Laboratory is?\"");
        ht.add("Ped1", "Pedestrian", 1, "\"I used to work there, but you won’t catch me anywhere near that place now.\"");
        break;
        
      case 6:
        ht.add("Ped1", "Pedestrian", 1, "\"Some guy named Jake said he was looking for a woman with a bracelet just like yours. Did he find you?\"");
        ht.add("Sara1", "Sara", 0, "\"No, and I’m looking for him. Where did you see him?\"");
        ht.add("Ped1", "Pedestrian", 1, "\"I was over on Drew Street walking through the alley.\"");
        ht.add("Sara1", "Sara", 0, "\"That’s where I’m headed. Thanks for the tip.\"");
        break;

      default:
        ht.add("Sara1", "Sara", 0, "\"Do you know the way to the Vorschlag Laboratory?\"");
        ht.add("Ped1", "Pedestrian", 1, "\"Trust me: you don’t want to go there.\"");
        break;
    }
  } // dlgTrig_Ped(NPC npc)
  

  public void cameraSetup()
  {
    // Only the city section sets a start camera.
    if (Game_2.inNYC)
      setStartCamera (2912.0f, 120.0f, 2571.0f);
  }


  ///////////////////////////////////////////////////////////////////////////
  // Others

  final static int MAX_CLONES = 4;

  /**
   * Filled by trackClone and cleared to null once every clone is dead; onStartup also takes the
   * "Butt" clone out of it.
   */
  NPC[] clones = null;
  NPC irons = null;

  /**
   * Set through setEnterLab; while true, onUpdate finishes the level once hud.hudTalk has no
   * active or queued lines.
   */
  private boolean enteringLab = false;
  private boolean finalJakeDialogTriggered = false;
  private int dlgJakeState = 0;
  private boolean jakeTalkFlag = false;

  /**
   * goalLoc is the target for the bracelet glow in the city; jakeLoc is the point whose 40-unit
   * radius starts the lab talk.
   */
  final static cVector goalLoc = new cVector(-2587, 0, -967);
  final static cVector jakeLoc = new cVector(-77, 20, -164);

  private Decoration key = null;
  boolean mapOpenedOnStart = false;
  /**
   * True when the key was taken while clones were still tracked; it changes the final line to
   * Jake.
   */
  private boolean gotKeyBeforeClones = false;

  private boolean keyTriggered   = false;
  /**
   * Set once the keycard sequence is queued, so later type-5 deaths do not queue it again.
   */
  private boolean keycardTriggered    = false;


  // dynamic
  private float keycardx;
  /**
   * Hold where the last type-5 NPC died; the queued keycard commands run later and read these
   * instead of the NPC.
   */
  private float keycardz;


  ///////////////////////////////////////////////////////
  //

  public void niCallback_Lev3Start()
  {
    // Called through the command string passed to startNI in onStartup after "lev3start" finishes.
    if (Game_2.inNYC)
      playMusic("level2");
  }

  public void youWon()
  {
    // Clears the resume level before the results are gathered and the end menu loads.
    GameObject.saveOpts.resumeLevel = 0;
    MenuEnd.gatherResults(true);
    game.unloadLevel();
    Menu.load("end", 0);
  }

  public void onStartup_PostLoad()
  {
    if (Game_2.inNYC)
      parseDlmgrFile(32, false);
  }

  public void onStartup()
  {
    time = 0;
    // Starts all three periodic timers far in the past so each fires on the first update.
    timeLast10 = timeLast5 = timeLast1 = -100;


    ///////////////////////////////////////////////////////////////////
    //

    Player.thePlayer.reset();

    // Removes items 1 and 6 and gives items 0, 2 and 3 on every start, so the inventory is the
    // same in both modes.
    hud.hudInv.takeItem(1,99);
    hud.hudInv.takeItem(6, 99);

    hud.hudInv.giveItem(0,1);
    hud.hudInv.giveItem(2,1);
    hud.hudInv.giveItem(3,1);

    if (Game_2.inNYC)
    {
      /////////////////////////////////////////////////////////////
      // nottingham

      nottinghamLocations = new StartLocation[1];

      int k=0;
      // Walks object_list from the end and keeps each StartLocation whose npcType is 3 and whose
      // level is 3.
      for (int i=object_list.length; --i>=0;)
        if (object_list[i] instanceof StartLocation)
          if (((StartLocation)object_list[i]).npcType.getType() == 3)
            if (((StartLocation)object_list[i]).get_level() == 3)
              nottinghamLocations[k++] = (StartLocation)object_list[i];

      /////////////////////////////////////////////////////////////
      // close (and re-block), fences (north=+Z then south=-Z)

      Decoration fence; float nudge;

      // south fence (fence_south at ~2548)
      fence = findObjectDecoration("fence_south");
      nudge = 30.0f;
      // The south fence goes to z 2518 (2548 minus 30) and the north fence to z 2682 (2652 plus
      // 30), both at x 3105, y 10.
      objSetPos (fence, 3105, 10, 2548-nudge);

      // north fence (fence_north at ~2652)
      fence = findObjectDecoration("fence_north");
      nudge = 30.0f;
      objSetPos (fence, 3105, 10, 2652+nudge);

      nycCleanup();

      hud.hudMap.setActive(true);

      //////////////////////////////////////////////////////////
      // Save the resume values

      GameObject.saveOpts.saveResumeValues();

      game.startNI("lev3start","level.niCallback_Lev3Start()");
      // The city branch stops here; the texture, key and clone setup below applies to the lab
      // only.
      return;
    }

    BuildingBlock.getTexture(BuildingBlock.lev3textureFiles[0]);
    BuildingBlock.getTexture(BuildingBlock.lev3textureFiles[1]);


    //////////////////////////////////////////////////////////
    // Get Key, handle Clones

    key = findObjectDecoration("Key");
    // The key stays hidden until findKey queues lev3_DropKey.
    key.setVisible(false);

    for (int i=0; i<MAX_CLONES; i++)
    {
      if (clones[i] == null)
        continue;

      clones[i].setVisible(false);

      // The clone whose home position has the id "Butt" moves to buttClone and leaves the array,
      // so the all-dead check ignores it.
      if (clones[i].homePos.getUniqueId().equals("Butt"))
      {
          trackButtClone(clones[i]);
          clones[i] = null;
      }
    }

    playMusic("boss");
  }

  public void onFailure(boolean timedOut)
  {
    // The base failure handling runs first; a lab time-out then makes the timer visible, starts it
    // and resets it.
    super.onFailure(timedOut);

    if (!Game_2.inNYC && timedOut)
    {
      hud.hudTimer.setVisible(true);
      hud.hudTimer.startTimer();

      hud.hudTimer.resetTimer();
    }
  }

  public void onNPCCreate(int oldNpcType, NPC newNPC, String nameStr)
  {
    if (oldNpcType == 3)  // nottingham
    {
      // NPCs made from type 3 start locations always run their logic and count as in view.
      newNPC.alwaysRunIntel = true;
      newNPC.always_in_view = true;
    }
  }

  public void onNPCDead (int npcType, NPC npc, String strMatch)
  {
     if (Game_2.inNYC)
     {
       // Runs only for type 5 deaths in the city and only until the keycard sequence has been
       // queued once.
       if (npcType == 5 && !keycardTriggered)
       {
         boolean allDead = true;
         for (int i=object_list.length; --i>=0; )
         {
            if (object_list[i] instanceof NPC)
            {
              NPC mon = (NPC) object_list[i];
              if (mon.npcType.getType() == 5)
              {
                // Counts a type-5 NPC as alive only if it is not dead and is visible; hidden ones
                // do not block the keycard.
                if (mon.isDead() == false)
                {
                  if (mon.visible == true) // monster is alive and on this level
                    allDead = false;
                }
              }
            }
          }
          
          if (allDead == true)
          {
            keycardTriggered    = true;

            float x = npc.position.x;
            float z = npc.position.z;
            
            keycardx = x;
            keycardz = z;
            
            HUDTalk ht = hud.hudTalk;
            
            // The commands and lines run in queue order: drop the card, move the camera, a line,
            // take the card, show the large picture, a line chosen by difficulty, then hide the
            // picture.
            ht.addCmd("level.lev3_DropKeyCard()");
            ht.addCmd("level.lev3_LookAtKeyCard()");
  
            ht.add("Sara1","Sara",2,"(What’s this?)");
              
            ht.addCmd("level.lev3_TakeKeyCard()");
            ht.addCmd("level.lev3_ShowBigKeyCard()");
              
            if (difficulty == 0)
              ht.add("Sara1","Sara",2,"(A Vorschlag keycard.   This might open the door to someplace important.)");
            else
              ht.add("Sara1","Sara",2,"(Just when I thought these clones were good for nothin’ -- a Vorschlag keycard!");
                          
            ht.addCmd("level.lev3_HideBigKeyCard()");
            // Switches the player's weapon as soon as the sequence is queued, before the queued
            // steps play.
            Player.thePlayer.forceWeapon(1,false);
           
            ht.hudAvoidCancel = 1.0f;
          }
       }
     }
     super.onNPCDead(npcType, npc, strMatch);
     
  }

  public void lev3_DropKeyCard()
  {
    // If no "Key Card" decoration exists, both this and lev3_TakeKeyCard do nothing, but the
    // queued lines still play.
    Decoration v = findObjectDecoration("Key Card");
    if (v == null)
      return;
    
    // Placed at y 15 where the last type-5 NPC died.
    v.setPosition(keycardx, 15, keycardz);
    v.setVisible(true);
  }
  

   public void lev3_LookAtKeyCard()
   {
      cVector eye = null; cVector hit = null;
      // The eye sits 20 units off on x and z and 200 up. For a card at (100, 50) the eye is at
      // (120, 200, 70), looking at (100, 20, 50).
      eye = new cVector(keycardx+20, 200, keycardz+20);
      hit = new cVector(keycardx, 20, keycardz);
      camera.startGenericCinematic(1.0f, 0.5f, eye, hit);
  
      /////
      
      eye=null;
      hit=null;
      
   }


  public void lev3_TakeKeyCard()
  {
    Decoration v = findObjectDecoration("Key Card");
    if (v == null)
      return;
    
    v.setVisible(false);
    // Moved to y -100 as well as hidden, so it sits out of play.
    v.setPosition(keycardx, -100, keycardz);
    
    hud.hudInv.giveItem(4,1);
    // Points come from the decoration's own discovery value.
    hud.addPoints(v.get_discoveryValue());
  }
  
  
  public void lev3_ShowBigKeyCard()
  {
    _dlgHelper_ShowPopupCallback(4);
  }  

  public void findKey()
  {
    // key is null before onStartup's lab branch and after lev3_TakeKey, so the key sequence can
    // run only once.
    if (key != null)
    {
      hud.hudTalk.addCmd("level.lev3_DropKey()");
      hud.hudTalk.addCmd("level.lev3_LookAtKey()");
  
      hud.hudTalk.add("Sara1", "Sara", 10, "(Hmmm...)", 1.25f);
      hud.hudTalk.addCmd("level.lev3_TakeKey()");
      hud.hudTalk.addCmd("level.lev3_ShowBigKey()");
      
      
      // A non-null clones array means the clone fight is not over yet.
      if (clones != null)
      {
        gotKeyBeforeClones = true;
        hud.hudTalk.add("Sara1", "Sara", 2, "\"I might need this later!\"");
      }
      else
        hud.hudTalk.add("Sara1", "Sara", 2, "\"Jackpot!\"");
  
  
      hud.hudTalk.addCmd("level.lev3_HideBigKey()");
    }
  }

  /////////////////////////////////////////////////////
  // key found script

   public void lev3_DropKey()
   {
     key.setVisible(true);
   }
  
   public void lev3_LookAtKey()
   {
      cVector eye = null; cVector hit = null;
      // The camera eye is 40 units along +x at height 150, aimed at the key's own position.
      eye = new cVector(key.position.x+40, 150, key.position.z);
      hit = new cVector(key.position.x, key.position.y, key.position.z);
      camera.startGenericCinematic(1.0f, 1.25f, eye, hit);

      /////
      eye=null;
      hit=null;
   }
  
   public void lev3_TakeKey()
   {
     key.setVisible(false);
     key.setPosition(0,-100,0);
     // Clearing key marks the key as taken, which stops findKey from queuing the sequence again.
     key = null;

     // Item 5 is the item that onUpdate's hasItem(5, 1) check looks for to start the final talk.
     hud.hudInv.giveItem(5,1);
   }
  
   public void lev3_ShowBigKey()
   {
     _dlgHelper_ShowPopupCallback(5);
   }

   public void lev3_HideBigKey()
   {
     dlgHelper_HidePopupCallback();
   }


  ///////////////////////////////////////////////////////////////////////////
  //

  public void destroy()
  {
    // Drops the clone and irons references so the arrays and NPCs are not held after the level
    // ends.
    clones = null;
    irons  = null;
  }

  ///////////////////////////////////////////////////////////////////////////
  // NPC conversations
  
  public void dlgTrig_Irons()
  {
    HUDTalk ht = hud.hudTalk;
    
    ht.add("Irons1", "Kenneth Irons", 1, "\"What took you so long? We’ve been expecting you.\"");
    ht.add("Sara1", "Sara", 0, "\"I stopped to chat with your welcoming committee. Great looking bunch of security guards you have here.\"");
    ht.add("Irons1", "Kenneth Irons", 1, "\"Yes, and I’ve grown quite fond of them, but they are expendable.\"");
    ht.add("Sara1", "Sara", 0, "\"As I’ve noticed. Nice trick making people think you were dead by leaving one of your clones in a dumpster. But why?\"");
    ht.add("Irons1", "Kenneth Irons", 1, "\"He was -- how should I put this? -- an early prototype; a mistake. Although it did help lure you here -- a pleasant side effect of my cloning experiments, of which I am hoping you will be a part.\"");
    ht.add("Sara1", "Sara", 0, "\"Not on your life.\"");
    ht.add("Irons1", "Kenneth Irons", 1, "\"What about your partner’s life? You can see that he’s now sitting on the bomb for which your people have been searching all night.  Certainly you could agree to give me a small sample of your blood for his release?\"");
    ht.add("Sara1", "Sara", 0, "\"I think it’s your blood that is likely to spill today.\"");
    ht.add("Irons1", "Kenneth Irons", 1, "\"Why must you make everything so difficult, Sara? Well, perhaps after the explosion, there may be enough of you remaining from which to take a tissue sample. I’ll take that chance.\"");

    
    ht.add("Irons1", "Kenneth Irons", 1, "\"I must be going now. Clones, please entertain our guest before the fireworks start.\"");
    // After the lines, the queued commands run in order: show the timer, end the cinematic, door
    // sound, clones cinematic, reveal the clones, a second door sound, hide irons, and last start
    // the timer.
    ht.addCmd("game.hud.hudTimer.setVisible(true)");
    ht.addCmd("camera.endNottinghamCinematic()");
	ht.addCmd("media.playSound(\"doorslam\")");
    ht.addCmd("camera.startClonesCinematic()");



    ht.addCmd("game.levelScript.showClones()");

	ht.addCmd("media.playSound(\"doorslam\")");
	
    ht.addCmd("game.levelScript.hideIrons()");
    ht.addCmd("game.hud.hudTimer.startTimer()");
  }
  
  /**
   * Needs trackIrons to have been called first; irons is null until then.
   */
  public void hideIrons() { irons.setVisible(false); }

  public void bombCamera()
  {
    BuildingBlock bomb = findObjectBlock("TimeBomb");

    // Points the generic cinematic at the position of the "TimeBomb" block.
    camera.startGenericCinematic(1.0f,2.0f,bomb.position,"BombCamera");
  }

  /////////////////////////////////////////////////////

  public void setEnterLab(boolean val)
  {
    // The line and door sound are queued only when the flag goes from false to true, so repeated
    // true calls add nothing.
    if (!enteringLab && val==true)
    {
      hud.hudTalk.add("sara1", "Sara", 0, "\"This keycard should open the door.\"");
      hud.hudTalk.addCmd("media.playSound(\"keycard_door\")");
    }

    enteringLab = val;
  }

  public void lev3_HideBigKeyCard()
  {
    dlgHelper_HidePopupCallback();
  }


  public void showButtClone()
  {
      // Spawns only while the clone is hidden and after the other clones are all dead, which makes
      // clones null.
      if (buttClone != null && buttClone.visible == false)
      {
        if (clones == null)
        {
          buttClone.spawnButtClone();
        }
      }
  }

  public void trackButtClone(NPC npc)
  {
    buttClone = npc;
  }

  public void trackIrons(NPC npc)
  {
    irons = npc;
  }
  
  ///////////////////////////////////////////////////////
  // dlgTrig_Danny

  public void dlgTrig_Danny()
  {
    HUDTalk ht = hud.hudTalk;

    // Moves through cases 0 to 5 on each call; case 5 puts the state back to 0, so the sequence
    // starts over.
    switch (dlgDannyState++)  // and reset
    {
      case 0:

        ht.add("Sara1", "Sara", 0, "\"Is there anything more you can tell me about the case?\"");
        dlgHelper_DannyTalk();
        ht.add("Danny1", "Danny", 1, "\"The coroner says Irons’ body appears to be much younger than his reported age, yet the corpse was identified by several people.\"");
        ht.add("Sara1", "Sara", 0, "\"Nothing is as it seems where Irons is concerned. I’m starting to think the snake woman might be right: Irons may be alive.\"");
        break;

      case 1:

        dlgHelper_DannyTalk();
        ht.add("Danny1", "Danny", 1, "\"Looks like you’ve earned a couple new fighting moves. The key presses to use them are listed in your notepad.\"");
        dlgHelper_DannyTalk();
        ht.add("Danny1", "Danny", 1, "\"The notepad is a permanent part of your inventory. If your inventory window is closed, click on the yellow Inventory button found in the upper right corner of the screen.\"");
        break;
      case 2:
          dlgHelper_DannyTalk();
          ht.add("Danny1", "Danny", 1, "\"Remember, you can use the Witchblade bracelet to help find items and people. The brighter it glows, the closer you are to what you seek.\"");
          break;

      case 3:
          dlgHelper_DannyTalk();
          ht.add("Danny1", "Danny", 1, "\"You can get extra points by defeating criminals on your way to the lab, but doing so will slow down your search.\"");
          break;

      case 4:
          dlgHelper_DannyTalk();
          ht.add("Danny1", "Danny", 1, "\"I don’t like the idea of Jake searching the laboratory without backup.\"");
          ht.add("Sara1", "Sara", 0, "\"Right. I’m heading over there now.\"");
          break;
        
      case 5:
          ht.add("Sara1", "Sara", 0, "\"I’m having trouble finding the lab.\"");
          dlgHelper_DannyTalk();
          ht.add("Danny1", "Danny", 1, "\"The address is on the mailing label in your inventory. If your inventory window is closed, click on the yellow Inventory button found in the upper right corner of the screen. Then, click on the mailing label picture to view it more closely.\"");
          dlgHelper_DannyTalk();
          ht.add("Danny1", "Danny", 1, "\"Use the mini-map in the upper-left area of the screen to locate the address shown. Press M to make the map appear and disappear.\"");
          dlgDannyState=0;
          break;
    }
  }
}
