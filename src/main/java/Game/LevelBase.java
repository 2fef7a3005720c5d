/*
 * Holds the default level script: dialog hooks and helpers, lookups of scene objects, music
 * switching, move awards and failure handling that level code calls by name. Many dialog helpers
 * only hand the talk HUD a command string naming a callback on level, and that callback does the
 * actual work. The static fight timer and the instance's boss-music flag share control of the
 * music. createScriptObject builds the script for a level number and destroys the one it replaces.
 */
package Game;

import Adapters.BaseEditorObject;

import BaseClasses.GameObject;
import BaseClasses.WorldGroup;

import Objects.BuildingBlock;
import Objects.Camera;
import Objects.Decoration;
import Objects.NPC;
import Objects.Player;
import Objects.StartLocation;

import Utils.Geom.cVector;

public class LevelBase extends GameObject
{

    /**
     * Set to zero in the constructor and returned by getTime; nothing here advances it.
     */
    float time;
	boolean activateWeapon = false;

	/**
	 * Starts true, so fightHappening and updateFightTimer change nothing until playMusic or
	 * stopMusic clears the flag.
	 */
	private boolean bossMusicActive = true;


    /**
     * Stays null unless a subclass assigns it, and getClosestNottinghamLocation returns null until
     * then.
     */
    StartLocation nottinghamLocations[];
    static final float glow3dRange = 1500;
    static final String levelMusic = "level2";
    /**
     * Static, so it outlives any one level script instance; resetAllStatics puts it back to zero.
     */
    static float fightTimer = 0;
    public void npcMapBlink(NPC npc, boolean flag)
    {
        if(npc == null)
            return;
        else
        {
            npc.blinkInMap = flag;
            return;
        }
    }
    public void deathNIComplete()
    {
        GameObject.game.unloadLevel();
        Menu.load("end", 0);
    }
    /**
     * Queues a callback instead of acting at once, so the lookup and the talk animation run when
     * the talk HUD runs the command.
     */
    public void dlgHelper_DannyTalk()
    {
        GameObject.hud.hudTalk.addCmd("level._dlgHelper_DannyTalkCallback()");
    }
    public void _dlgHelper_DannyTalkCallback()
    {
        // Uses the type-only lookup, so if several NPCs share type 7 the one nearest the end of
        // object_list wins.
        NPC danny = findObjectNPC(7);
        npcTalk(danny);
    }
    public boolean dlgTrig_Nottingham()
    {
        return false;
    }
    /**
     * Default answer lets every thug's dialog fire; a level script can return false to hold one
     * back.
     */
    public boolean dlgTrig_Thug(NPC npc)
    {
        return true;
    }
    public void dlgTrig_Vials()
    {
    }
    public void dlgTrig_Irons()
    {
    }
    /**
     * Only counts above zero show a message: 3 gives the text with "3 more attempts", 1 gives the
     * last-chance text, and 0 or below adds nothing.
     */
    public void dlgTrig_Lives(int num)
    {
        HUDTalk hudTalk = GameObject.hud.hudTalk;
        if(num > 1)
            hudTalk.add("Sara2", "A Friend", 4, "\"You have been killed, but the Witchblade is able to give you " + num + " more attempts at this life.\"");
        else
		if(num == 1)
            hudTalk.add("Sara2", "A Friend", 4, "\"You must be more careful, Sara.  This is the last time the Witchblade is willing to resurrect you.\"");
    }
    public void dlgTrig_EmptyVial()
    {
    }
    public void dlgTrig_SnakeWoman()
    {
    }
    public void dlgTrig_Ped(NPC ped)
    {
    }
    public void dlgTrig_Bum(NPC bum)
    {
    }
    public void dlgTrig_Jake()
    {
    }
    public void dlgTrig_Danny()
    {
    }
    public void dlgTrig_Keycard()
    {
    }
    public void dlgTrig_Door()
    {
    }
    public void dlgTrig_Label()
    {
    }
    public void dlgHelper_ShowPhoto()
    {
        dlgHelper_ShowPopup(1);
    }
    public void dlgHelper_HidePhoto()
    {
        dlgHelper_HidePopup();
    }
    public void dlgHelper_SaraTalk()
    {
        GameObject.hud.hudTalk.addCmd("level._dlgHelper_SaraTalkCallback()");
    }
    public void _dlgHelper_SaraTalkCallback()
    {
        Player.thePlayer.character.startSpecialMove(27);
    }
    /**
     * The item index goes into the command text, so 1 becomes
     * "level._dlgHelper_ShowPopupCallback(1)" and is passed back when the command runs.
     */
    public void dlgHelper_ShowPopup(int itemIndex)
    {
        GameObject.hud.hudTalk.addCmd("level._dlgHelper_ShowPopupCallback(" + itemIndex + ")");
    }
    public void _dlgHelper_ShowPopupCallback(int itemIndex)
    {
        // Closes any open popup before the inventory item is activated.
        GameObject.hud.hudPopup.close();
        GameObject.hud.hudInv.activateItem(itemIndex);
    }
    public void dlgHelper_HidePopup()
    {
        GameObject.hud.hudTalk.addCmd("level.dlgHelper_HidePopupCallback()");
    }
    public void dlgHelper_HidePopupCallback()
    {
        GameObject.hud.hudPopup.close();
        GameObject.media.playSound("hudpadturn");
    }
    /**
     * Null is ignored here and in objVisible and objSetPos, so scripts can pass the result of a
     * failed lookup without checking it.
     */
    public void objInvisible(BaseEditorObject obj)
    {
        if(obj == null)
        {
            return;
        } else
        {
            obj.setVisible(false);
            return;
        }
    }
    public void objVisible(BaseEditorObject obj)
    {
        if(obj == null)
        {
            return;
        } else
        {
            obj.setVisible(true);
            return;
        }
    }
    public void objSetPos(BaseEditorObject obj, float x, float y, float z)
    {
        if(obj == null)
        {
            return;
        } else
        {
            obj.setPosition(x, y, z);
            return;
        }
    }
    public void startJakeWalking()
    {
    }
    /**
     * Grants each move once, when the score reaches its threshold, and reports it through the HUD.
     * Silent mode skips both the early-exit guards and the messages but still sets the flags and
     * plays the award glow. Several moves can be granted in one call: with 65000 points and
     * nothing earned, the punch, high kick and uppercut are all granted.
     */
    public void handleEarningMoves(boolean silent)
    {
		int score_punch = 10000;
		int score_kickhigh = 30000;
		int score_upper = 60000;
		int score_gauntlet = 150000;
		int score_tornado = 300000;
		int score_sword = 400000;

        int score = GameObject.hud.getCurrentScore();
        if(!silent)
        {
            // These guards hold back awards during a fight, a modal HUD or a running ni. Because
            // lastEarnedMoveScore is only updated after they pass, the same score is tried again
            // on a later call.
            if(score == lastEarnedMoveScore)
                return;
            if(Player.thePlayer.isFighting())
                return;
            if(GameObject.hud.isModal())
                return;
            if(GameObject.ni != null)
                return;
        }
        // Remembered so that a later non-silent call with an unchanged score returns before doing
        // any checks.
        lastEarnedMoveScore = score;
        String witchName = "Sara2";
        String witchTitle = "A Friend";
        String sQ = "'";
        String evKeyC = "C";
        String evKeyX = "X";
        String evUpArrow = "Up Arrow";
        String evDownArrow = "Down Arrow";
		String evKeyZ = "the 'Z' Key";
        if(!Player.thePlayer.earnedMove_SwingPunch && score >= score_punch)
        {
            Player.thePlayer.earnedMove_SwingPunch = true;
            Player.thePlayer.showAwardGlow();
            if(!silent)
            {
                GameObject.hud.hudInfo.add(" ", 10F);
                GameObject.hud.hudInfo.add("Press " + evUpArrow + " and " + evKeyC + " to throw a roundhouse", -1F);
                GameObject.hud.hudTalk.add(witchName, witchTitle, 5, "\"Congratulations, Sara. You\u2019ve discovered a new power. Press " + sQ + evUpArrow + " + " + evKeyC + sQ + " to perform a knock-out Punch.\"");
            }
        }
        if(!Player.thePlayer.earnedMove_KickHigh && score >= score_kickhigh)
        {
            Player.thePlayer.earnedMove_KickHigh = true;
            Player.thePlayer.showAwardGlow();
            if(!silent)
            {
                GameObject.hud.hudInfo.add(" ", 10F);
                GameObject.hud.hudInfo.add("Press " + evUpArrow + " and " + evKeyX + " to do a high kick", -1F);
                GameObject.hud.hudTalk.add(witchName, witchTitle, 5, "\"Congratulations, Sara. You\u2019ve discovered a new power. Press " + sQ + evUpArrow + " + " + evKeyX + sQ + " to perform a powerful High Kick.\"");
            }
        }
        if(!Player.thePlayer.earnedMove_Uppercut && score >= score_upper)
        {
            Player.thePlayer.earnedMove_Uppercut = true;
            Player.thePlayer.showAwardGlow();
            if(!silent)
            {
                GameObject.hud.hudInfo.add(" ", 10F);
                GameObject.hud.hudInfo.add("Press " + evDownArrow + " and " + evKeyC + " to throw an uppercut", -1F);
                GameObject.hud.hudTalk.add(witchName, witchTitle, 5, "\"Congratulations, Sara. You\u2019ve discovered a new power. Press " + sQ + evDownArrow + " + " + evKeyC + sQ + " to throw a jaw-breaking Uppercut.\"");
            }
        }
        if(!Player.thePlayer.earnedMove_TornadoKick && score >= score_tornado)
        {
            Player.thePlayer.earnedMove_TornadoKick = true;
            Player.thePlayer.showAwardGlow();
            if(!silent)
            {
                GameObject.hud.hudInfo.add(" ", 10F);
                GameObject.hud.hudInfo.add("Press " + evDownArrow + " and " + evKeyX + " to do a tornado kick", -1F);
                GameObject.hud.hudTalk.add(witchName, witchTitle, 5, "\"Congratulations, Sara. You\u2019ve discovered a new power. Press " + sQ + evDownArrow + " + " + evKeyX + sQ + " to perform a blinding Tornado Kick.\"");
            }
        }
        if(!Player.thePlayer.earnedMove_Gauntlet && score >= score_gauntlet)
        {
            Player.thePlayer.earnedMove_Gauntlet = true;
            Player.thePlayer.showAwardGlow();
            if(!silent)
            {
                GameObject.hud.hudTalk.add(witchName, witchTitle, 5, "\"Congratulations, Sara. You\u2019ve discovered a new power. Your Witchblade can now be used as a protective Gauntlet during intense battles. Press " + evKeyZ + " to block attacks of all kinds.\"");
                GameObject.hud.hudTalk.add(witchName, witchTitle, 5, "\"The Witchblade is an intelligent, symbiotic weapon and will only stir to life when it so desires.\"");
            }
        }
        if(!Player.thePlayer.earnedMove_Sword && score >= score_sword)
        {
            Player.thePlayer.earnedMove_Sword = true;
            // The sword award also sets the slash move, which has no threshold of its own.
            Player.thePlayer.earnedMove_Slash = true;
            Player.thePlayer.showAwardGlow();
            if(!silent)
            {
                GameObject.hud.hudTalk.add(witchName, witchTitle, 5, "\"Congratulations, Sara. You\u2019ve discovered a new power. Your Witchblade can now transform into an unstoppable Sword. Press " + sQ + evUpArrow + " + " + evKeyC + sQ + " to unleash a lethal Sword Slash.\"");
                GameObject.hud.hudTalk.add(witchName, witchTitle, 5, "\"The Witchblade is an intelligent, symbiotic weapon and will only stir to life when it so desires.\"");
            }
        }
    }
    /**
     * Per-frame hook; it does nothing at this level.
     */
    public void onUpdate(float delta)
    {
    }
    public void onStartup()
    {
    }
    public void playMusic(String musicName)
    {
		// Any name other than "boss", including null, clears the flag, which lets fight music take
		// over again.
		bossMusicActive = (musicName != null && musicName.equals("boss"));
		GameObject.media.playMusic(musicName, 0.5F);
    }
    public void dlgHelper_AwardHealth(int amount)
    {
        GameObject.media.playSound("award");
        Player.thePlayer.awardHealth(amount);
    }
    public NPC findObjectNPC(int type)
    {
        // Scans object_list from the end, so among several NPCs of the same type the one with the
        // highest index is returned; null when none match.
        for(int i = GameObject.object_list.length; --i >= 0;)
            if(GameObject.object_list[i] instanceof NPC)
            {
                NPC npc = (NPC)GameObject.object_list[i];
                if(npc.npcType.getType() == type)
                    return npc;
            }

        return null;
    }
    public NPC findObjectNPC(String uid, int type)
    {
        for(int i = GameObject.object_list.length; --i >= 0;)
            if(GameObject.object_list[i] instanceof NPC)
            {
                NPC npc = (NPC)GameObject.object_list[i];
                // Both the type and the unique id must match, and NPCs with no id are skipped.
                if(npc.npcType.getType() == type && npc.get_uniqueId() != null && npc.get_uniqueId().equals(uid))
                    return npc;
            }

        return null;
    }
    public Decoration findObjectDecoration(String name)
    {
        // Null names are skipped, so passing a null name never matches; the scan order is the same
        // as in the NPC lookups.
        for(int i = GameObject.object_list.length; --i >= 0;)
            if(GameObject.object_list[i] instanceof Decoration)
            {
                Decoration d = (Decoration)GameObject.object_list[i];
                if(d.getName() != null && d.getName().equals(name))
                    return d;
            }

        return null;
    }
    public BuildingBlock findObjectBlock(String name)
    {
        for(int i = GameObject.object_list.length; --i >= 0;)
            if(GameObject.object_list[i] instanceof BuildingBlock)
            {
                BuildingBlock b = (BuildingBlock)GameObject.object_list[i];
                if(b.getName() != null && b.getName().equals(name))
                    return b;
            }

        return null;
    }

	int lastEarnedMoveScore = -1;
    public LevelBase()
    {
        time = 0.0F;
        nottinghamLocations = null;
    }
    public float getTime()
    {
        return time;
    }
    public void onNPCCreate(int npcindex, NPC npc, String type)
    {
    }
    public void onNPCDamage(int npcindex, NPC npc, float amount)
    {
    }
    /**
     * Each NPC death is a chance to award moves the new score has earned.
     */
    public void onNPCDead(int npcindex, NPC npc, String type)
    {
		handleEarningMoves(false);
    }

	// these functions can be overridden by level scripts
	// and do nothing by default
	public void showClones()
	{
	}

	public void stopMusic()
	{
		// Cleared so the fight timer may drive music again after the music is stopped.
		bossMusicActive = false;
		GameObject.media.playMusic(null, 0);
	}


    public void onCompleted()
    {
    }
    /**
     * Silent failure does nothing. Otherwise the level's resume point is reset, results are
     * gathered as a loss, and the death ni starts with deathNIComplete as its completion command.
     */
    public void onFailure(boolean isSilent)
    {
        if(!isSilent)
        {
            GameObject.saveOpts.resumeLevel = 0;
            MenuEnd.gatherResults(false);
            GameObject.game.startNI("death", "level.deathNIComplete()");
        }
    }
    public void destroy()
    {
    }
    public void onStartup_PostLoad()
    {
    }
    public void cameraSetup()
    {
    }
    /**
     * Counts an NPC as alive only if it exists, is not dead and is visible.
     */
    public boolean npcIsAlive(NPC npc)
    {
        if(npc == null)
            return false;
        if(npc.isDead() || !((BaseEditorObject)npc).visible)
            return false;
        else
            return true;
    }
    public void npcTalk(NPC npc)
    {
        // Starts the same special move that _dlgHelper_SaraTalkCallback gives the player; a null
        // NPC is ignored.
        if(npc != null)
            npc.character.startSpecialMove(27);
    }
    /**
     * Runs only when detailLevel is zero or below. It walks every object of every world group and
     * permanently hides each building block whose actor file path contains "\lamp.".
     */
    public void nycCleanup()
    {
        if(GameObject.detailLevel > 0)
            return;
        for(int wgr = GameObject.game.wg_array.length; --wgr >= 0;)
        {
            WorldGroup wg = GameObject.game.wg_array[wgr];
            for(int ir = wg.obj_array.length; --ir >= 0;)
            {
                GameObject obj = wg.obj_array[ir];
                if(obj instanceof BuildingBlock)
                {
                    BuildingBlock blk = (BuildingBlock)obj;
                    boolean isCentralPark = false;
                    if(blk.actorFile.indexOf("\\lamp.") > 0)
                        isCentralPark = true;
                    if(isCentralPark)
                    {
                        // Besides hiding the block, neverVisible is set, its visibility is
                        // refreshed and it is taken off the render event list, so it stays hidden.
                        blk.neverVisible = true;
                        blk.setVisible(false);
                        blk.updateVisibility(100.0F);
                        GameObject.removeFromRenderEventList(blk);
                    }
                }
            }

        }
    }
    public static void resetAllStatics()
    {
        fightTimer = 0.0F;
    }
    public void hideIrons()
    {
    }

	/**
	 * Boss music always wins. The first fight with the timer at zero switches to fight music, and
	 * each later call only resets the timer to one second.
	 */
	public void fightHappening()
	{
		if(bossMusicActive)
			return;

		if(fightTimer == 0)
			playMusic("fight");
		fightTimer = 1.0F;
	}
    /**
     * Counts the fight timer down and goes back to the level music once it runs out. With delta
     * 0.4 after a fight the timer goes 1.0, 0.6, 0.2, then -0.2, which is clamped to 0 before
     * "level2" plays.
     */
    public void updateFightTimer(float delta)
    {
        if(bossMusicActive)
			return;

        if(fightTimer > 0)
        {
            fightTimer -= delta;
            if(fightTimer <= 0)
            {
                fightTimer = 0;
                playMusic(levelMusic);
            }
        }
    }
    /**
     * The old script is destroyed and cleared before a new one is built. Levels 1 to 3 get their
     * own class, and any other number, including 0 or a negative, gets this base script.
     */
    public static void createScriptObject(int level)
    {
        if(GameObject.levelScript != null)
        {
            GameObject.levelScript.destroy();
            GameObject.levelScript = null;
        }
        switch(level)
        {
        case 1:
            GameObject.levelScript = new Level1();
            break;

        case 2:
            GameObject.levelScript = new Level2();
            break;

		case 3:
			GameObject.levelScript = new Level3();
			break;

        default:
            GameObject.levelScript = new LevelBase();
            break;
        }
    }
    public void setStartCamera(float x, float y, float z)
    {
        // Only the camera named "CameraGame" is used. It is placed, aimed at the player and made
        // the game camera; without one nothing changes.
        for(int i = GameObject.object_list.length; --i >= 0;)
            if(GameObject.object_list[i] instanceof Camera)
            {
                Camera c = (Camera)GameObject.object_list[i];
                if(c.getName() != null && c.getName().equals("CameraGame"))
                {
                    c.setPosition(x, y, z);
                    c.lookAt(Player.thePlayer.position);
                    GameObject.game.setCamera(c);
                    return;
                }
            }

    }
    /**
     * Picks the location nearest to p by straight distance. Since bestDist starts at 9999.9, an
     * empty array or one whose locations all lie at least that far away returns null.
     */
    public StartLocation getClosestNottinghamLocation(cVector p)
    {
        if(nottinghamLocations == null)
            return null;
        int bestIndex = -1;
        float bestDist = 9999.9F;
        for(int i = 0; i < nottinghamLocations.length; i++)
        {
            float thisDist = nottinghamLocations[i].position.distToPoint(p);
            if(thisDist < bestDist)
            {
                bestDist = thisDist;
                bestIndex = i;
            }
        }

        if(bestIndex == -1)
            return null;
        else
            return nottinghamLocations[bestIndex];
    }
}
