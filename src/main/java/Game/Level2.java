/*
 * Runs one game level that behaves in two ways depending on Game_2.inNYC. When set, the player
 * follows a bracelet glow toward goalLoc, talks to NPCs and unlocks a gate. When not set, picking
 * up two clues reveals the tracked NPC boucher, and its death ends the level. onUpdate runs every
 * frame; it eases the gate open, watches boucher, acts on flags once dialogue goes idle, and runs
 * timed checks. Dialogue triggers queue lines on the shared GameObject.hud.hudTalk and use addCmd
 * to schedule this class's callbacks between lines. Shared fields (dlgBumState, vialFound,
 * labelFound, activateWeapon) chain those triggers into quest steps, and onStartup must reset the
 * timers before updates run.
 */
package Game;

import BaseClasses.GameObject;
import BaseClasses.WorldGroup;

import Objects.BuildingBlock;
import Objects.Decoration;
import Objects.NPC;
import Objects.Player;
import Objects.StartLocation;

import Utils.Geom.cVector;

import wildtangent.webdriver.WTAudioClip3D;

/**
 * Per-level logic that the engine drives through the LevelBase hooks (onStartup, onUpdate,
 * onCompleted, destroy), plus dialogue triggers and callbacks that it reaches by name through
 * "level." command strings.
 */
public class Level2 extends LevelBase {
    
/* ----------------------------- Instance data ----------------------------- */

    float timeLast1,timeLast5,timeLast10;
    
    /**
     * World position that onUpdate measures the player's distance from to set the HUD glow delay
     * and the player's glow strength.
     */
    static final cVector goalLoc=new cVector(3387,0,2802);
    
    /**
     * Set once by dlgCallback_OpenGate and never cleared, so dlgTrig_Gate does nothing after the
     * gate has opened.
     */
    boolean gateOpen=false;
    /**
     * True while handleGateAnimation is moving the two fence pieces; it clears itself after about
     * 2 seconds.
     */
    boolean gateAnimating=false;
    /**
     * Seconds since the gate animation began; handleGateAnimation resets it to 0 when the
     * animation ends.
     */
    float gateTimer=0;
    /**
     * Fence decorations looked up by name in dlgCallback_OpenGate; they stay null until the gate
     * is opened.
     */
    Decoration gate1=null;
    Decoration gate2=null;

    /**
     * NPC registered through trackBoucher; checkBoucher and the non-NYC branch of onStartup
     * dereference it without a null check, so trackBoucher must run before them.
     */
    NPC boucher=null;
    /**
     * Makes the defeat lines and music play only once; on later frames the level completes
     * instead.
     */
    boolean boucherBeaten=false;
    /**
     * Both this flag and labelFound must be true before checkBoucher reveals boucher, so the two
     * clues can be found in either order.
     */
    boolean vialFound=false;
    boolean labelFound=false;
    /**
     * Set through setEnterWarehouse; onUpdate completes the level once this is true and no
     * dialogue is active or queued.
     */
    boolean enteringWarehouse=false;
    /**
     * Makes onUpdate open the map only once per load, on the first one-second tick after 3.5
     * seconds in NYC.
     */
    boolean mapOpenedOnStart=false;

    /**
     * Looping 3D sound loaded from snakeAudioFile only in the non-NYC startup, played at boucher's
     * position by checkBoucher and released in destroy.
     */
    private WTAudioClip3D snakeSound=null;
    private final String snakeAudioFile="snakelady.wwv";
    
/* --------------------------- Dialogue Variables -------------------------- */

    private int dlgBumLast=0;
    private int dlgThugLast=0;
    /**
     * Index of the next Danny line set; dlgTrig_Danny reads it with a post-increment, so the first
     * call (0) reaches the default case.
     */
    private int dlgDannyState=0;
    /**
     * Same cycling scheme as dlgDannyState, but for the Jake conversation lines.
     */
    private int dlgJakeState=0;
    /**
     * Makes dlgTrig_Nottingham speak only on the first call.
     */
    private boolean nottinghamTalked=false;
    /**
     * Counts failed gate attempts; values of 2 and up keep choosing the last hint line.
     */
    private int dlgGateState=0;
    /**
     * Quest step shared by the gate, Jethro and George: 0 gate not yet tried, 1 gate tried, 2 sent
     * to George, 3 key received, 4 gate opened.
     */
    private int dlgBumState=0;

    /**
     * Only a false-to-true change queues the line, so repeated calls with true say it once, and
     * passing false re-arms it.
     */
    public void setEnterWarehouse(boolean EW) {
        if (!enteringWarehouse && EW) {
            GameObject.hud.hudTalk.add("Sara1","Sara",0,"\"The door is unlocked. I\u2019ve got a strange feeling about this.\"");
        }
        enteringWarehouse=EW;
    }
    
/* --------------------------- onUpdate() --------------------------- */

	public void onUpdate(float elapsedTimeSeconds) {
		// Time keeps building up even before the level has loaded, so the timed blocks below can
		// fire right away once loading ends.
		time+=elapsedTimeSeconds;
		if (!GameObject.game.levelLoaded)
            return;
            
        // Runs before the early game checks so the gate keeps animating on every loaded frame.
        handleGateAnimation(elapsedTimeSeconds);

        if (boucher!=null) {
            // The first frame with boucher dead queues the defeat exchange and restores level
            // music. Later frames finish the level once that talk is no longer active, so
            // completion waits for the lines to play.
            if (boucher.character.isDead()) {
                if (!boucherBeaten) {
                    boucherBeaten=true;
                    GameObject.hud.hudTalk.add("Snake1","Snake Woman",1,"\"Even though you were able to defeat me, you will never master the Witchblade.\"");
                    GameObject.hud.hudTalk.add("Sara1","Sara",0,"\"Believe what you will.\"");
                    playMusic("level2");
                }
                else {
                    if (!GameObject.hud.hudTalk.isActive()) {
                        onCompleted();
                    }
                }
            }
            // Checked separately from the character death above; while it holds, weapon 1 is
            // forced off on every frame.
            if (boucher.isDead()) {
                Player.thePlayer.forceWeapon(1,false);
            }
        }

        // Starts a close-up only while boucher is shown and the player is fighting, and only when
        // the camera's close-up mode is not already 2.
        if ((boucher!=null && boucher.visible && Player.thePlayer.isFighting()) && GameObject.camera.getCloseUp()!=2) {
            GameObject.camera.startCloseupCinematic(0.5f,0.5f,0);
        }

        // These actions wait until no line is playing and none is queued, so scenes queued just
        // before (the entry line, the boucher reveal) finish first.
        if (!GameObject.hud.hudTalk.isActive() && !GameObject.hud.hudTalk.isQueue())
        {
            if (enteringWarehouse) {
                onCompleted();
            }
            // One-shot: checkBoucher sets activateWeapon, and clearing it here makes weapon 1 and
            // the boss music start once.
            if (activateWeapon) {
        		activateWeapon=false;
                Player.thePlayer.forceWeapon(1,true);
                playMusic("boss");
            }
        }

		// onStartup sets timeLast1 to -100, so this block runs on the first loaded frame and then
		// about once a second.
		if (time>timeLast1+1.0f) {
            timeLast1=time;
            // do whatever every 1 second 
	        float dist=cVector.distance(goalLoc,Player.thePlayer.position);
            // Outside NYC the distance is treated as 0, which gives a glow delay of 0 and a glow
            // argument of 1.
            if (!Game_2.inNYC) dist=0;
            // Example: at 1000 units the delay is 1000*0.002 = 2.0 and the glow argument is
            // 1-1000/1500 ≈ 0.33. Past 4000 units the delay jumps to 999999, and past 1500 units
            // the glow argument is negative.
            float mult=(dist>4000 ? 999999f : dist*0.002f);
            GameObject.hud.setGlowDelay(mult); 
            Player.thePlayer.updateGlow(1f-(dist/1500.0f));
            if (Game_2.inNYC && !mapOpenedOnStart && time>3.5f) {
                GameObject.hud.hudMap.open(true,false);
                mapOpenedOnStart=true;
            }
   		}
		// Placeholder tick on a five-second period; it only moves its timestamp forward.
		if (time>timeLast5+5.0f) {
            timeLast5=time;
            // do whatever every 5 seconds 
    	}
		// Placeholder tick on a ten-second period; it only moves its timestamp forward.
		if (time>timeLast10+10.0f) {
            timeLast10=time;
            // do whatever every 10 seconds 
    	}
        // Runs on every loaded frame, after the level logic above.
        updateFightTimer(elapsedTimeSeconds);
	}

    @Override
	public void onCompleted()
	{
        // Stops the level music before the transition sequence takes over.
        stopMusic();

        // File 2 advances currentLevel to 3 and runs the "lev2end" sequence loading "nyc". Any
        // other file runs "lev2mid" loading "nyc1" and turns the HUD map off. The second argument
        // is a command string handed to startNI.
        if (GameObject.currentLevelFileID==2) {
            GameObject.currentLevel=3;
            GameObject.game.startNI("lev2end","game.loadLevel(\"nyc\",\"game.initLevel()\")");
        }
        else {
            GameObject.game.startNI("lev2mid","game.loadLevel(\"nyc1\",\"game.initLevel()\")");
            GameObject.hud.hudMap.setActive(false);
        }
    }

/* --------------------------- DIALOGUES --------------------------- */


    /***********************************************************/
    /**************  Dialogue Trigger Functions  ***************/
    /*********************************************************/
    
    public void dlgTrig_Jake() {
        HUDTalk dlg=GameObject.hud.hudTalk;
        // The post-increment picks lines in the order default, 1, 2, 3, 4. Case 4 resets the
        // counter to 0, so the next talk repeats the default lines and the cycle starts again.
        switch (dlgJakeState++) {
            case 1:
                dlg.add("Sara1","Sara",0,"\"Any sign of our elusive friend?\"");
                dlg.add("Jake1","Jake",1,"\"I’ve seen lots of people that look like him, but I’ve yet to find the real thing.\"");
                dlg.add("Sara1","Sara",0,"\"Me, too. Let’s keep moving. He’s bound to turn up.\"");
                break;
            case 2:
                dlg.add("Jake1","Jake",1,"\"It’s not going to be easy apprehending Nottingham. He’s a tough character.\"");
                dlg.add("Sara1","Sara",0,"\"Let’s worry about that after we find him.\"");
                break;
            case 3:
                dlg.add("Jake1","Jake",1,"\"Where’d you find that crazy bracelet? It looks like it’s glowing.\"");
                dlg.add("Sara1","Sara",0,"\"Let’s just say it found me.\"");
                break;
            case 4:
                dlg.add("Jake1","Jake",1,"\"I used to be a surfer.\"");
                dlg.add("Sara1","Sara",0,"\"Thanks for the info.\"");
                dlgJakeState=0;
                break;
            default:
                dlg.add("Jake1","Jake",1,"\"Even if Nottingham was last seen at the warehouse, that report came in hours ago.\"");
                dlg.add("Sara1","Sara",0,"\"That’s right -- he could be anywhere by now. Splitting up is our best chance at finding him quickly.\"");
                dlg.add("Jake1","Jake",1,"\"Gotcha.\"");
        }
    }

    /**
     * Queues the confrontation lines unconditionally, so each trigger replays the whole exchange.
     */
    public void dlgTrig_SnakeWoman() {
        HUDTalk dlg=GameObject.hud.hudTalk;
        dlg.add("Snake1","Snake Woman",1,"\"Sara Pezzini. We meet at last.\"");
        dlg.add("Snake1","Snake Woman",1,"\"I see we both came here in search of something. Did you find what you want?\"");
        dlg.add("Sara1","Sara",0,"\"I’m looking for a possible killer, and I think I just found her. And you?\"");
        dlg.add("Snake1","Snake Woman",1,"\"I seek the Digitabulum. As it always has, as it always will, the Witchblade has returned to me.\"");
        dlg.add("Sara1","Sara",0,"\"Not without a fight...\"");
    }

    public void niCallback_Lev2Start() {
    }

    /**
     * Returns true when it has queued lines for Jethro, and false (steps 0 and 4) so dlgTrig_Bum
     * falls back to random lines.
     */
    public boolean dlgTrig_Bum_Jethro(String targetName) {
        HUDTalk dlg=GameObject.hud.hudTalk;
        switch (dlgBumState) {
            case 0: return false;
            // Step 1 happens only after the gate has been tried. It moves the map blink from
            // Jethro to George (George blinks only at difficulty 0 or lower) and advances to step
            // 2, so this briefing is given once.
            case 1: // step 1
                dlg.add("Sara1","Sara",0,"\"You know anything about this gate over here?\"");
                dlg.add("Bum1",targetName,1,"\"Nope --  nuttin.");
                dlg.add("Bum1",targetName,1,"\"George does, though.  He worked there for years.");
                dlg.add("Sara1","Sara",0,"\"REALLY!  Who is this George?\"");
                dlg.add("Bum1",targetName,1,"\"Just a guy down on his luck, like me.  His usual hangout is along 10th Street.  He likes it because it's close to your Police Station, but not too close if you know what I mean.");
                npcMapBlink(findObjectNPC("Jethro",1),false);
                if (GameObject.difficulty<=0) {
                    npcMapBlink(findObjectNPC("George",1),true);
                }
                dlgBumState=2;
                return true;
            case 2: // step 2
                dlg.add("Sara1","Sara",0,"\"Where's George again?\"");
                dlg.add("Bum1",targetName,1,"\"Lady, did you check down 10th Street?  He's almost always there.");
                return true;
            case 3: // done
                dlg.add("Sara1","Sara",0,"\"Thanks for the tip!  George is a good man!\"");
                dlg.add("Bum1",targetName,1,"\"Don't even get me started...  (urp)\"");
                return true;
            case 4: return false;
        }
        return false;
    }

    /**
     * George speaks only from step 2 on; at steps 0 and 1 he returns false and gets the random
     * lines.
     */
    public boolean dlgTrig_Bum_George(String targetName) {
        HUDTalk dlg=GameObject.hud.hudTalk;
        switch (dlgBumState) {
            case 0: return false;
            case 1: return false;
            case 2:
                dlg.add("Sara1","Sara",0,"\"Are you George?    Jethro sends his best.\"");
                dlg.add("Bum1",targetName,1,"\"That ol' dawg?  Me 'n him goes way back.\"");
                dlg.add("Sara1","Sara",0,"\"He said you might know a way past the locked gate by the Warehouse.\"");
                dlg.add("Bum1",targetName,1,"\"You can't make me go back there!  I was an upstanding fella before I ran into those friggin' freaks...\"");
                dlg.add("Sara1","Sara",0,"\"Listen, I need your help.  How can I get past the gate?\"");
                // addCmd entries sit between lines, so the key is given and its popup shown as the
                // handover line plays, and the popup is hidden before Sara's reply.
                dlg.addCmd("level.dlgCallback_GetKey()");
                dlg.add("Bum1",targetName,1,"\"Just take this key and give 'em hell!\"");
                dlg.addCmd("level.dlgCallback_HideKey()");
                dlg.add("Sara1","Sara",0,"\"You can count on it!  Thanks.\"");
                npcMapBlink(findObjectNPC("George",1),false);
                dlgBumState=3;
                // Showing both gate NPCs here makes them appear once the key is given;
                // dlgTrig_Gate will not open the gate while either is alive.
                objVisible(findObjectNPC("gatethug1",9));
                objVisible(findObjectNPC("gatethug2",9));
                return true;
            case 3:
            case 4:
                dlg.add("Sara1","Sara",0,"\"Thanks again!   That key should do the trick!\"");
                dlg.add("Bum1",targetName,1,"(urp)");
                return true;
        }
        return false;
    }

    /**
     * Opening the gate needs three things: the gate is not yet open, the player holds item 6
     * (given by dlgCallback_GetKey), and neither gatethug NPC is alive. Holding the key while a
     * thug lives returns with no dialogue.
     */
    public void dlgTrig_Gate() {
        HUDTalk dlg=GameObject.hud.hudTalk;
        if (gateOpen) return;
        // Touching the gate the first time moves the quest to step 1, which lets Jethro give his
        // lead.
        if (dlgBumState==0) dlgBumState=1;
        if (GameObject.hud.hudInv.hasItem(6,1)) {
            if (!npcIsAlive(findObjectNPC("gatethug1",9)) && !npcIsAlive(findObjectNPC("gatethug2",9))) {
                // The gate is not opened here; it opens only when the queued command runs after
                // Sara's line, through dlgCallback_OpenGate.
                Player.thePlayer.character.startSpecialMove(27);
                dlg.add("Sara1","Sara",0,"(Hope this key works...)");
                dlg.addCmd("level.dlgCallback_OpenGate()");
            }
            return;
        }
        // Without the key, the Jethro map blink is turned on again on every try, but only at
        // difficulty 0 or lower.
        if (GameObject.difficulty<=0) {
            npcMapBlink(findObjectNPC("Jethro",1),true);
        }
        // The counter is never reset, so after the first two hints every later attempt shows the
        // default line.
        switch (dlgGateState++) {
            case 0:
                dlgHelper_SaraTalk();
                dlg.add("Sara1","Sara",0,"(Warehouse gates -- locked!   I wonder if that guy over there can help me out.)");
                break;
            case 1:
                dlgHelper_SaraTalk();
                dlg.add("Sara1","Sara",0,"(This gate is tougher than it looks.  I doubt I could break it down.)");
                break;
            default:
                dlgHelper_SaraTalk();
                dlg.add("Sara1","Sara",0,"(HEY!  Somebody around here must have a key...   but who??)");
                break;
        }
    }
    
    /**
     * Reached only through the command queued in dlgTrig_Gate. It sets step 4 so both bums return
     * to their closing or random lines, and it starts handleGateAnimation from time 0.
     */
    public void dlgCallback_OpenGate() {
        if (GameObject.soundFX) {
            GameObject.wt.createAudioClip(GameObject.media.getAudioString("chainlink"),2).start();
        }
        dlgBumState=4;
        gateOpen=true;
        gateAnimating=true;
        gateTimer=0;
        // The fence pieces are looked up here rather than at startup, so gate1 and gate2 stay null
        // until the gate opens.
        gate1=findObjectDecoration("fence_south");
        gate2=findObjectDecoration("fence_north");
    }

    public void dlgHelper_LookVial() {
        GameObject.camera.startPezVialCinematic(1,2.0f);
    }

    /**
     * Named bums get the quest dialogue first; if their handler returns false they fall through to
     * the random lines below, like any unnamed bum.
     */
    public void dlgTrig_Bum(NPC npc) {
        String name=npc.get_uniqueId();
        String targetName="Bum";

        if (name.equalsIgnoreCase("Jethro") && dlgTrig_Bum_Jethro("Jethro")) return;
        if (name.equalsIgnoreCase("George") && dlgTrig_Bum_George("George")) return;

        HUDTalk dlg=GameObject.hud.hudTalk;
        int t=0;
        // pick a line different from the previous one
        do {
            // Picks 0–5 and picks again if it matches the previous line. dlgBumLast starts at 0,
            // so the first pick is never 0. Values 0, 4 and 5 all use the default case.
            t=(int)(Math.random()*6);
        } while (t==dlgBumLast);
        dlgBumLast=t;
        switch (t) {
            case 1:
                dlgHelper_ShowPhoto();
                dlg.add("Sara1","Sara",0,"\"I’m looking for the man shown in this photograph. Have you seen anyone that looks like this?\"");
                dlgHelper_HidePhoto();
                dlg.add("Bum1","Bum",1,"\"Sure, he hangs out at the warehouse and sometimes the alley in the south-east part of town.\"");
                break;
            case 2:
                dlg.add("Bum1","Bum",1,"\"Beware the Snake Woman!\"");
                dlg.add("Sara1","Sara",0,"\"Yeah, OK. Thanks for the tip.\"");
                break;
            case 3:
                dlgHelper_ShowPhoto();
                dlg.add("Sara1","Sara",0,"\"Do you know the man in this photograph?\"");
                dlgHelper_HidePhoto();
                dlg.add("Bum1","Bum",1,"\"Looks a bit like me. Is it?\"");
                dlg.add("Sara1","Sara",0,"\"Never mind.\"");
                break;
            default:
                dlg.add("Bum1","Bum",1,"\"Want a date, baby?\"");
                dlg.add("Sara1","Sara",0,"\"No thanks, I’m on duty.\"");
                dlg.add("Bum1","Bum",1,"\"Me too.\"");
        }
    }

    public boolean dlgTrig_Thug(NPC npc) {
        if (fightTimer!=0) return false;
        return false;
    }
    
    /**
     * Triggered by the command queued in dlgTrig_Vials. It activates inventory item 2, then moves
     * the shared pezVial object below the floor, hides it and drops the reference, so later calls
     * skip the object steps.
     */
    public void dlgHelper_TakeVial() {
        GameObject.hud.hudInv.activateItem(2);
        if (GameObject.pezVial!=null) {
            GameObject.pezVial.setPosition(0,-10,0);
            GameObject.pezVial.setVisible(false);
            GameObject.pezVial=null;
        }
    }

    /**
     * Runs as the last queued command of the vial scene, so the popup is closed and the reveal is
     * checked only after all the vial lines.
     */
    public void dlgHelper_DoneVial() {
        if (GameObject.hud.hudPopup.isActive()) GameObject.hud.hudPopup.close();
        vialFound=true;
        checkBoucher();
    }

	@Override
	public void onFailure(boolean now)
	{
		super.onFailure(now);
	}

    public void dlgCallback_HideKey() {
        dlgHelper_HidePopupCallback();
    }
    
    /**
     * Returns true only the first time, when it has queued the hint; later calls return false and
     * queue nothing.
     */
    public boolean dlgTrig_Nottingham() {
        if (!nottinghamTalked) {
            GameObject.hud.hudTalk.add("Nott1","Nottingham",2,"\"Trust the Witchblade, Sara. The gauntlet will block the venom of even the most deadly snake\"");
            nottinghamTalked=true;
            return true;
        }
        return false;
    }

    /**
     * The commands are spaced between lines: the close-up of the vial after the first line, taking
     * it after the second, and finishing after the third.
     */
    public void dlgTrig_Vials() {
        HUDTalk dlg=GameObject.hud.hudTalk;
        dlg.add("Sara1","Sara",2,"(A case full of blood vials. Boucher, Bronte, Mobius, Nottingham, Sullivan, Curie, Nightingale.)");
        dlg.addCmd("level.dlgHelper_LookVial()");
        dlg.add("Sara1","Sara",2,"(And an empty one with my name!)");
        dlg.addCmd("level.dlgHelper_TakeVial()");
        dlg.add("Sara1","Sara",2,"(I’m taking this vial with me. They won’t ever get to fill it.)");
        dlg.addCmd("level.dlgHelper_DoneVial()");
    }
    
	/**
	 * Loads a different dialogue-manager file for each variant (16 in NYC, 8 otherwise). The NYC
	 * variant also posts the run-key hint to the info panel.
	 */
	public void onStartup_PostLoad() {
        if (Game_2.inNYC) {
            parseDlmgrFile(16,false);
            GameObject.hud.hudInfo.add(" ",6);
            GameObject.hud.hudInfo.add("(You can run by holding the SHIFT key while you move)",-1);
        }
        else {
            parseDlmgrFile(8,false);
        }
    }

	/**
	 * Only clears boucher; the other fields rely on their initial values and on onStartup.
	 */
	public Level2() {
		boucher=null;
	}

	/**
	 * NPCs created with type 3 get alwaysRunIntel and always_in_view set; other types are left
	 * unchanged.
	 */
	public void onNPCCreate(int type,NPC npc,String uniqueID) {
        if (type==3) {
            npc.alwaysRunIntel=true;
            npc.always_in_view=true;
        }
    }

	/**
	 * Drops the scene references and releases the 3D clip. snakeSound is set to null so nothing
	 * holds a released clip.
	 */
	@Override
	public void destroy() {
		boucher=null;
		gate1=null;
		gate2=null;
        GameObject.releaseClip3D(snakeSound);
        snakeSound=null;
	}

	/**
	 * Reached by command during George's handover: it gives inventory item 6, which dlgTrig_Gate
	 * checks, and shows its popup.
	 */
	public void dlgCallback_GetKey() {
        GameObject.hud.hudInv.giveItem(6,1);
        _dlgHelper_ShowPopupCallback(6);
    }
	
	public void onStartup() {
        time=0;
        // Setting the timestamps well below 0 makes the one-, five- and ten-second blocks in
        // onUpdate fire on the first loaded frame.
        timeLast10=timeLast5=timeLast1=-100;
        Player.thePlayer.reset();
        GameObject.hud.hudInv.giveItem(0,1);
        GameObject.hud.hudInv.giveItem(1,1);
        boucherBeaten=false;
        if (Game_2.inNYC) {
        	// The array has one slot and is filled by scanning object_list from the end, keeping
        	// start locations whose NPC type is 3 and whose level is 2.
        	nottinghamLocations=new StartLocation[1];
        	int cnt=0,a=GameObject.object_list.length;
        	while (--a>=0) {
                if (GameObject.object_list[a] instanceof StartLocation) {
                    if (((StartLocation)GameObject.object_list[a]).npcType.getType()==3 && ((StartLocation)GameObject.object_list[a]).get_level()==2) {
                        nottinghamLocations[cnt++]=(StartLocation)GameObject.object_list[a];
                    }
                }
            }
            // The gate NPCs stay hidden until George hands over the key in dlgTrig_Bum_George.
            objInvisible(findObjectNPC("gatethug1",9));
            objInvisible(findObjectNPC("gatethug2",9));
            nycCleanup();
            GameObject.hud.hudMap.setActive(true);
            // Resume values are saved only for the NYC variant, after the map is activated.
            GameObject.saveOpts.saveResumeValues();
        }
        else {
            // In this variant boucher must already be tracked; it stays hidden until checkBoucher
            // finds both clues.
            snakeSound=GameObject.getClip3D(snakeAudioFile);
            boucher.setVisible(false);
            if (GameObject.detailLevel==0) {
                // on low detail, randomly hide some of the boxes
                int a=-1,b;
                while (++a<GameObject.game.wg_array.length) {
                    WorldGroup wg=GameObject.game.wg_array[a];
                    // Every object in the "Boxes" group is cast to BuildingBlock, so that group
                    // must hold only building blocks.
                    if (wg.getName().equals("Boxes")) {
                        b=-1;
                        while (++b<wg.obj_array.length) {
                            BuildingBlock bb=(BuildingBlock)wg.obj_array[b];
                            // Hides any block with y above 66, and blocks with x above 190 half
                            // the time at random, so the result differs between loads. Names
                            // containing "CrateX" are never hidden.
                            if (bb.position.y>66 || (bb.position.x>190 && Math.random()>0.5)) {
                                if (bb.getName().indexOf("CrateX")<0) {
                                    bb.setVisible(false);
                                    // The block is also taken off the render event list so it is
                                    // not processed on later frames.
                                    bb.updateVisibility(100);
                                    GameObject.removeFromRenderEventList(bb);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Both variants start the level music, which onUpdate plays again after boucher is beaten.
        playMusic("level2");
    }

    /**
     * Pedestrians say nothing while a fight timer is running. Unlike dlgTrig_Bum this has no
     * repeat guard, and a roll of 0 uses the default case.
     */
    public void dlgTrig_Ped(NPC npc) {
        if (fightTimer!=0) return;
        HUDTalk dlg=GameObject.hud.hudTalk;
        switch ((int)(Math.random()*6)) {
            case 1:
                dlg.add("Ped1","Pedestrian",1,"\"Can I help you?\"");
                dlgHelper_ShowPhoto();
                dlg.add("Sara1","Sara",0,"\"Yes, I’m looking for the man in this photo. Have you seen him?\"");
                dlgHelper_HidePhoto();
                dlg.add("Ped1","Pedestrian",1,"\"I think I have. Somewhere along 9th, not sure what the cross street was, though.\"");
                break;
            case 2:
                dlgHelper_ShowPhoto();
                dlg.add("Sara1","Sara",0,"\"I’m looking for the man shown in this photograph. Have you seen anyone that looks like this?\"");
                dlgHelper_HidePhoto();
                dlg.add("Ped1","Pedestrian",1,"\"No, but I did see the oddest person over by the warehouse. I swear it was a woman with snakes on her head!\"");
                dlg.add("Sara1","Sara",0,"\"Really? Well, you meet all kinds of people in New York.\"");
                break;
            case 3:
                dlgHelper_ShowPhoto();
                dlg.add("Sara1","Sara",0,"\"Have you seen the man in this photograph?\"");
                dlgHelper_HidePhoto();
                dlg.add("Ped1","Pedestrian",1,"\"Yeah, somewhere along Oak.\"");
                break;
            case 4:
                dlgHelper_ShowPhoto();
                dlg.add("Sara1","Sara",0,"\"Excuse me. Would you please take a look at this photograph and tell me if you’ve seen this man recently?\"");    
                dlgHelper_HidePhoto();
                dlg.add("Ped1","Pedestrian",1,"\"He looks familiar, but I can’t quite say why... Is he a friend of yours?\"");
                dlg.add("Sara1","Sara",0,"\"Let’s just say I’d like to talk to him?\"");
                break;
            case 5:
                dlgHelper_ShowPhoto();
                dlg.add("Sara1","Sara",0,"\"Have you seen the man in this photograph recently?\"");
                dlgHelper_HidePhoto();
                dlg.add("Ped1","Pedestrian",1,"\"I’m not positive, but I believe I saw him walking along Drew Street a couple hours ago with a set of identical twins wearing lab coats. It was a little odd\"");
                dlg.add("Sara1","Sara",0,"\"Very interesting. I might check it out.\"");
                break;
            default:
                dlg.add("Sara1","Sara",0,"\"Have you seen the man in this photograph?\"");
                dlgHelper_ShowPhoto();
                dlg.add("Ped1","Pedestrian",1,"\"Yes! He was standing at the intersection of 9th and Oak in the north-east corner of town.\"");
                dlg.add("Sara1","Sara",0,"\"Thanks, you ve been very helpful.\"");
        }

    }

    /**
     * Registers the NPC that onUpdate watches and checkBoucher reveals; it must be called before
     * the non-NYC onStartup.
     */
    public void trackBoucher(NPC boucher) {
        this.boucher=boucher;
    }

    public void dlgTrig_Danny() {
        HUDTalk dlg=GameObject.hud.hudTalk;
        // Same scheme as the Jake lines: default first, then 1 to 5, and case 5 resets to 0 so the
        // briefing repeats.
        switch (dlgDannyState++) {
            case 1:
                dlgHelper_DannyTalk();
                dlg.add("Danny1","Danny",1,"\"Looks like you lost Nottingham.\"");
                dlg.add("Sara1","Sara",0,"\"Not sure I really had him. He’s playing a game with us, but it’s one I plan to win.\"");
                dlg.add("Sara1","Sara",0,"\"He mentioned something about the warehouse, so I’m heading off there to take a look.\"");
                dlgHelper_DannyTalk();
                dlg.add("Danny1","Danny",1,"\"Be careful. It could be a trap.\"");
                break;
            case 2:
                dlgHelper_DannyTalk();
                dlg.add("Danny1","Danny",1,"\"Looks like you’ve earned a couple new fighting moves. The key presses to use them are listed in your notepad.\"");
                dlgHelper_DannyTalk();
                dlg.add("Danny1","Danny",1,"\"The notepad is a permanent part of your inventory. If your inventory window is closed, click on the yellow Inventory button found in the upper right corner of the screen.\"");
                break;
            case 3:
                dlg.add("Sara1","Sara",0,"\"I can’t believe Nottingham got away, but I bet he went to the warehouse. It shouldn’t take me long to find it.\"");
                dlgHelper_DannyTalk();
                dlg.add("Danny1","Danny",1,"\"Remember, you can use the Witchblade bracelet to help find items and people. The brighter it glows, the closer you are to what you seek.\"");
                break;
            case 4:
                dlgHelper_DannyTalk();
                dlg.add("Danny1","Danny",1,"\"You can get extra points by defeating criminals while you hunt for Nottingham, but doing so will slow down your search.\"");
                break;
            case 5:
                dlgHelper_DannyTalk();
                dlg.add("Danny1","Danny",1,"\"Be careful out there, Sara. Word on the street is that someone put a price on your head and brought in a gang to do the job.\"");
                dlg.add("Sara1","Sara",0,"\"Thanks, Danny. I’ll be careful.\"");
                dlgDannyState=0;
                break;
            default:
                dlgHelper_DannyTalk();
                dlg.add("Danny1","Danny",1,"\"According to a witness, Nottingham ran into the Vorschlag warehouse at the far end of 9th, just off Oak Street.\"");
                dlgHelper_DannyTalk();
                dlg.add("Danny1","Danny",1,"\"Use the mini-map in the upper-left area of the screen to find this location. Press M to make the map appear and disappear, if necessary.\"");
        }
    }

    /**
     * Returns until both clue flags are set. Then it shows boucher, runs a five-second camera shot
     * at its position, starts the looping sound there and sets activateWeapon. onUpdate forces the
     * weapon on once the queued dialogue has finished.
     */
    public void checkBoucher() {
        if (!labelFound || !vialFound) return;
        boucher.setVisible(true);
        GameObject.camera.startGenericCinematic(1.0f,5.0f,boucher.position,"SnakeCamera");
        GameObject.playClip3D(snakeSound,boucher.position,true);
        activateWeapon=true;
    }
	
	/**
	 * Sets a start camera only in NYC; the other variant keeps whatever LevelBase provides.
	 */
	public void cameraSetup()
	{
        if (Game_2.inNYC)
            setStartCamera(-100,120,-800);
	}

	/**
	 * Like the vial scene, the done step runs as a queued command after the line plays.
	 */
	public void dlgTrig_Label() {
        HUDTalk dlg=GameObject.hud.hudTalk;
        dlg.add("Sara1","Sara",2,"(A packing slip for bio material with an address for a lab here in town. I’ll keep this in my back pocket.)");
        dlg.addCmd("level.dlgHelper_DoneLabel()");
    }


    /**
     * Mirrors dlgHelper_DoneVial for the second clue; whichever runs last triggers the reveal in
     * checkBoucher.
     */
    public void dlgHelper_DoneLabel() {
        if (GameObject.hud.hudPopup.isActive()) GameObject.hud.hudPopup.close();
        labelFound=true;
        checkBoucher();
    }


    /**
     * Called every frame from onUpdate. While active it slides the two fence pieces apart along z
     * with a sine ease-out over 2 seconds.
     */
    public void handleGateAnimation(float dt) {
        if (gateAnimating) {
            final float gop=30.0f;
            gateTimer+=dt;
            // The frame that passes 2 seconds resets the timer, so the gateTimer>0 check below
            // skips it and the pieces stay where the previous frame put them.
            if (gateTimer>2) {
                gateAnimating=false;
                gateTimer=0;
            }
            if (gateTimer>0) {
                // The offset is sin((t/2)·π/2)·30. Example: at t=1 it is sin(π/4)·30 ≈ 21.2,
                // giving z = 2548−21.2 ≈ 2526.8 for the south piece and 2652+21.2 ≈ 2673.2 for the
                // north piece.
                float po=(float)Math.sin((gateTimer/2.0f)*1.570795f)*gop;
                objSetPos(gate1,3105,10,2548-po);
                objSetPos(gate2,3105,10,2652+po);
            }
        }
    }
    
}
