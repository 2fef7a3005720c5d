/*
 * Runs the first level: it follows a Nottingham NPC and a Jake NPC registered through
 * trackNottingham and trackJake, queues scripted or random lines into hud.hudTalk when dialogue
 * triggers fire, and moves Nottingham forward through four locations as path triggers fire.
 * onStartup resets timers and player state and starts an intro sequence, whose callback starts the
 * music. onUpdate runs every frame: it scales the player's glow by distance to Nottingham and,
 * once he is dead and the defeat dialogue has played out, calls onCompleted to load the next
 * level. The shared index nottinghamLocation picks the hint text from three parallel arrays and is
 * advanced only by setIanPath.
 */
package Game;

import BaseClasses.GameObject;

import Objects.NPC;
import Objects.PathNode;
import Objects.Player;

import Utils.Geom.cVector;

public final class Level1 extends LevelBase {


	//timers for periodic updates
	float timeLast1, timeLast5, timeLast10;

	//special objects
	NPC nottingham = null;			//the component controlling Nottingham
	/**
	 * Set by trackJake; startJakeWalking dereferences it, so trackJake must run first.
	 */
	NPC jake = null;

	/**
	 * Set on the first frame Nottingham is found dead, so the defeat lines are queued once; later
	 * frames only wait for the talk queue to empty.
	 */
	boolean nottinghamBeaten = false;

	//which location on his path Nottingham is currently at
	int nottinghamLocation = 0;

	/**
	 * Makes the automatic map opening a one-time event, about 3.5 seconds into the level.
	 */
	boolean mapOpenedOnStart = false;

	//set the first time Nottingham runs off to a new location
	boolean nottinghamRanAway = false;

	//street, avenue and full intersection for each of Nottingham's locations
	String[] nottinghamStreets = {
		"Oak",
		"Bass",
		"Ford",
		"Cordon"  };

	/**
	 * Parallel to nottinghamStreets and nottinghamLocationStrings, all indexed by
	 * nottinghamLocation; setIanPath only moves that index from 0 up to 3, so it stays inside
	 * these four entries.
	 */
	String[] nottinghamAvenues = {
		"9th",
		"12th",
		"13th",
		"12th"   };
	/**
	 * Used where the full corner is given: Jake's tip, Danny's first line and the pedestrians
	 * after the long-search threshold.
	 */
	String[] nottinghamLocationStrings = {
		"9th and Oak",
		"12th and Bass",
		"13th and Ford",
		"12th and Cordon"   };

	public Level1() {
		nottingham = null;
	}

	/**
	 * Drops the level's references to both tracked NPCs.
	 */
	public void destroy() {
		nottingham = null;
		jake = null;
	}

	public void onUpdate(float elapsed) {
		// Time is added before the load check, so the 3.5 s map delay and the 2400 s pedestrian
		// threshold count from startup, not from the moment loading finishes.
		time += elapsed;
		if(!game.levelLoaded)
			return;

		if(nottingham != null) {
			if(nottingham.isDead()) {
				// Dead and not yet beaten: queue the surrender lines. Dead and already beaten:
				// complete only after hud.hudTalk reports no active dialogue, so the player sees
				// those lines first.
				if(!nottinghamBeaten) {
					nottinghamBeaten = true;
					hud.hudTalk.add("Nott1","Nottingham",1,"\"The Witchblade has greatly enhanced your abilities.  I do not wish to fight you any further.\"");
					hud.hudTalk.add("Sara1","Sara",0,"\"You have the right to remain silent...\"");
				}
				else {
					if(!hud.hudTalk.isActive()) {
						onCompleted();
					}
				}
			}
		}

		// Runs about once a second. Because onStartup sets the timestamps to -100, it also fires
		// on the first loaded frame. Example: at distance 1000 the glow delay is 1000 × 0.002 =
		// 2.0 and the glow value is 1 − 1000/1500 ≈ 0.33. Beyond 1500 the value goes negative and
		// is passed on as is. Beyond 4000 the delay jumps to 999999.
		if(time>timeLast1+1.0f) {
			timeLast1 = time;
			//set intensity of player glow
			float dist = cVector.distance(nottingham.position, Player.thePlayer.position);
			float delay = dist * 0.002f;
			if(dist > 4000)
				delay = 999999;
			hud.setGlowDelay(delay);
			Player.thePlayer.updateGlow(1.0f-(dist/1500.0f));

			if(!mapOpenedOnStart && time>3.5f) {
				hud.hudMap.open(true,false);
				mapOpenedOnStart = true;
			}
		}

		if(time>timeLast5+5.0f) {
			timeLast5 = time;
		}

		if(time>timeLast10+10.0f) {
			timeLast10 = time;
		}

		// Passes the frame time to updateFightTimer. dlgTrig_Ped and dlgTrig_Thug test the
		// resulting fightTimer against zero.
		updateFightTimer(elapsed);


	}



	/**
	 * Each periodic timestamp starts at -100 so every interval check in onUpdate passes on the
	 * first loaded frame. The Nottingham progress fields are reset here so a restarted level
	 * begins at location 0.
	 */
	public void onStartup() {
		time = 0;
		timeLast10 = -100;
		timeLast5 = -100;
		timeLast1 = -100;
		Player.thePlayer.reset();
		hud.hudInv.giveItem(0,1);
		hud.hudInv.giveItem(1,1);
		hud.hudMap.setActive(true);
		saveOpts.saveResumeValues();
		nottinghamBeaten = false;
		nottinghamLocation = 0;
		nycCleanup();
		// The second argument names the method to run when the sequence ends, which is
		// niCallback_Lev1Start.
		game.startNI("lev1start","level.niCallback_Lev1Start()");
	}

	/**
	 * Reached only through the callback string passed in onStartup.
	 */
	public void niCallback_Lev1Start() {
		playMusic("level2");
	}

	public void onStartup_PostLoad() {
		// The hint queue alternates blank entries with their own durations (6, then 0.5) and
		// control hints added with -1.
		parseDlmgrFile(64,false);
		hud.hudInfo.add(" ",6);
		hud.hudInfo.add("Press C to punch", -1);
		hud.hudInfo.add(" ",0.5f);
		hud.hudInfo.add("Press X to kick", -1);
		hud.hudInfo.add(" ",0.5f);
		hud.hudInfo.add("Press Z to block", -1);
		hud.hudInfo.add(" ",0.5f);
		hud.hudInfo.add("Use Arrow Keys to move", -1);
		hud.hudInfo.add(" ",0.5f);
		hud.hudInfo.add("Press N to see your notepad, or H for even more Help",-1);
	}

	public void onCompleted() {
		// The level number is set before the end sequence starts; that sequence's callback string
		// loads the "nyc" level and then calls game.initLevel().
		game.currentLevel = 2;
		game.startNI("lev1end","game.loadLevel(\"nyc\",\"game.initLevel()\")");
		stopMusic();
	}





	/**
	 * Besides storing the NPC, this sets the flags for map blinking, constant updating and staying
	 * in view. onUpdate's periodic block and setIanPath dereference nottingham, so this must be
	 * called before they run.
	 */
	public void trackNottingham(NPC obj) {
		nottingham = obj;
		nottingham.blinkInMap = true;
		nottingham.alwaysRunIntel = true;
		nottingham.always_in_view = true;
	}

	public void trackJake(NPC obj) {
		jake = obj;
	}


	/**
	 * The switch reads the value before the increment, so calls see 0, 1, 2, 3 and then 1, 2, 3
	 * again. Case 3 overwrites the incremented value with 1. The long introduction under default
	 * therefore plays only on the first call.
	 */
	private int dlgJakeState = 0;
	public void dlgTrig_Jake() {
		HUDTalk talk = hud.hudTalk;


		switch(dlgJakeState++) {
			case 1:
				talk.add("Jake1","Jake",1,"\"The area's still not clear, Pez.\"");
				dlgHelper_SaraTalk();
				talk.add("Sara1","Sara",0,"\"Do they pay these bomb squad guys by the hour or something?\"");
				break;

			case 2:
				// The tip names whichever corner nottinghamLocation currently points at, so it
				// follows Nottingham as setIanPath advances him.
				talk.add("Jake1","Jake",1,"\"Hey, we just got a tip. Nottingham's near "+nottinghamLocationStrings[nottinghamLocation]+".  I have to watch the barricade. Can you get on it?\"");
				dlgHelper_SaraTalk();
				talk.add("Sara1","Sara", 0,"\"No problem.\"");
				break;
			case 3:
				talk.add("Jake1","Jake",1,"\"Where’d you find that crazy bracelet? It looks like it’s glowing.\"");

				dlgHelper_SaraTalk();

				talk.add("Sara1","Sara",0,"\"Let’s just say it found me.\"");
				dlgJakeState = 1;
				break;



			default:
				talk.add("Jake1","Jake",1,"\"We have a problem, Pez.\"");
				dlgHelper_SaraTalk();
				talk.add("Sara1","Sara",0,"\"So I see. Since when can’t a cop cross a bomb squad barricade? I’m a big girl.\"");
				talk.add("Jake1","Jake",1,"\"There’s a genetics lab in the area. We may be dealing with a chemical or a bio-weapon. Nobody goes in without a hazmat suit.\"");
				dlgHelper_SaraTalk();
				talk.add("Sara1","Sara",0,"\"And I don’t get one?\"");
				talk.add("Jake1","Jake",1,"\"Wouldn’t look good on you.\"");
				dlgHelper_SaraTalk();
				talk.add("Sara1","Sara",0,"\"All this just because some crackpot calls in a threat?\"");
				talk.add("Jake1","Jake",1,"\"I’d take this seriously, Pez. Whoever called in the threat had inside information.\"");
				dlgHelper_SaraTalk();
				talk.add("Sara1","Sara",0,"\"Interesting.\"");
				break;
		}
	}


	/**
	 * While fightTimer is nonzero the pedestrian queues nothing.
	 */
	public void dlgTrig_Ped(NPC obj) {
		if(fightTimer != 0)
			return;

		HUDTalk talk = hud.hudTalk;

		//after a long search everybody knows where Nottingham is
		if(time > 2400) {
			dlgHelper_ShowPhoto();
			dlgHelper_SaraTalk();
			talk.add("Sara1","Sara",0,"\"Have you seen the man in this photograph?\"");
			dlgHelper_HidePhoto();
			talk.add("Ped1","Pedestrian",1,"\"Yes! He was standing at the intersection of "+nottinghamLocationStrings[nottinghamLocation]+".\"");
			dlgHelper_SaraTalk();
			talk.add("Sara1","Sara",0,"\"Thanks, you’ve been very helpful.\"");
			return;
		}

		// The cast gives 0 to 5, and 0 falls through to the default answer.
		switch((int) (Math.random()*6)) {
			case 1:
				talk.add("Ped1","Pedestrian",1,"\"Can I help you?\"");
				dlgHelper_ShowPhoto();
				dlgHelper_SaraTalk();
				talk.add("Sara1","Sara",0,"\"Yes, I’m looking for the man in this photo. Have you seen him?\"");
				dlgHelper_HidePhoto();
				// Gives only the avenue of the current location; case 3 gives only the street, so
				// the player must combine clues.
				talk.add("Ped1","Pedestrian",1,"\"I think I have. Somewhere along "+nottinghamAvenues[nottinghamLocation]+", not sure what the cross street was, though.\"");
				break;
			case 2:
				dlgHelper_ShowPhoto();
				dlgHelper_SaraTalk();
				talk.add("Sara1","Sara",0,"\"I’m looking for the man shown in this photograph. Have you seen anyone that looks like this?\"");
				dlgHelper_HidePhoto();
				talk.add("Ped1","Pedestrian",1,"\"No, but I did see the oddest person over by the warehouse. I swear it was a woman with snakes on her head!\"");
				dlgHelper_SaraTalk();
				talk.add("Sara1","Sara",0,"\"Really? Well, you meet all kinds of people in New York.\"");
				break;
			case 3:
				dlgHelper_ShowPhoto();
				dlgHelper_SaraTalk();
				talk.add("Sara1","Sara",0,"\"Have you seen the man in this photograph?\"");
				dlgHelper_HidePhoto();
				talk.add("Ped1","Pedestrian",1,"\"Yeah, somewhere along "+nottinghamStreets[nottinghamLocation]+".\"");
				break;
			case 4:
				dlgHelper_ShowPhoto();
				dlgHelper_SaraTalk();
				talk.add("Sara1","Sara",0,"\"Excuse me. Would you please take a look at this photograph and tell me if you’ve seen this man recently?\"");
				dlgHelper_HidePhoto();
				talk.add("Ped1","Pedestrian",1,"\"I just passed him in the south-east part of town, coming out of an alley.\"");
				dlgHelper_SaraTalk();
				talk.add("Sara1","Sara",0,"\"Thank you.\"");
				break;
			case 5:
				dlgHelper_ShowPhoto();
				dlgHelper_SaraTalk();
				talk.add("Sara1","Sara",0,"\"Have you seen the man in this photograph recently?\"");
				dlgHelper_HidePhoto();
				talk.add("Ped1","Pedestrian",1,"\"I’m not positive, but I believe I saw him walking in the south part of town with a set of identical twins wearing lab coats. It was a little odd\"");
				dlgHelper_SaraTalk();
				talk.add("Sara1","Sara",0,"\"Very interesting. I might check it out.\"");
				break;
			default:
				dlgHelper_ShowPhoto();
				dlgHelper_SaraTalk();
				talk.add("Sara1","Sara",0,"\"Have you seen the man in this photograph?\"");
				dlgHelper_HidePhoto();
				talk.add("Ped1","Pedestrian",1,"\"I’ve met about 11 people today who fit that description.\"");
				dlgHelper_SaraTalk();
				talk.add("Sara1","Sara",0,"\"Unfortunately, so have I.\"");
				talk.add("Ped1","Pedestrian",1,"\"Sorry I couldn’t be of more help.\"");
				break;
		}
	}


	/**
	 * Starts at 0, so the first bum line can never be the default one; afterwards it holds the
	 * last choice.
	 */
	private int dlgBumLast = 0;
	public void dlgTrig_Bum(NPC obj) {
		HUDTalk talk = hud.hudTalk;

		int ran;

		int count = 0;
		// Re-rolls among 0 to 3 until the pick differs from the previous one, so the same line
		// never plays twice in a row. Example: with dlgBumLast = 2, only 0, 1 or 3 can come out.
		do {
			ran = (int) (Math.random()*4);
		} while(ran == dlgBumLast);
		dlgBumLast = ran;

		switch(ran) {

			case 1:
				dlgHelper_ShowPhoto();
				dlgHelper_SaraTalk();
				talk.add("Sara1","Sara",0,"\"I’m looking for the man shown in this photograph. Have you seen anyone that looks like this?\"");
				dlgHelper_HidePhoto();
				talk.add("Bum1","Bum",1,"\"Sure, he hangs out at the warehouse and sometimes the alley in the south-east part of town.\"");
				break;
			case 2:
				talk.add("Bum1","Bum",1,"\"Beware the Snake Woman!\"");
				dlgHelper_SaraTalk();
				talk.add("Sara1","Sara",0,"\"Yeah, OK. Thanks for the tip.\"");
				break;
			case 3:
				dlgHelper_ShowPhoto();
				dlgHelper_SaraTalk();
				talk.add("Sara1","Sara",0,"\"Do you know the man in this photograph?\"");
				dlgHelper_HidePhoto();
				talk.add("Bum1","Bum",1,"\"Looks a bit like me. Is it?\"");
				dlgHelper_SaraTalk();
				talk.add("Sara1","Sara",0,"\"Never mind.\"");
				break;
			default:
				//asked about date
				talk.add("Bum1","Bum",1,"\"Want a date, baby?\"");
				dlgHelper_SaraTalk();
				talk.add("Sara1","Sara",0,"\"No thanks, I’m on duty.\"");
				talk.add("Bum1","Bum",1,"\"Me too.\"");
				break;
		}
	}


	/**
	 * Like dlgBumLast, starting at 0 rules out the default line on the first thug talk.
	 */
	private int dlgThugLast = 0;
	/**
	 * Counts every thug dialogue attempt that gets past the fight check. onStartup does not reset
	 * it.
	 */
	private int thugDlgCounter = 0;


	public boolean dlgTrig_Thug(NPC obj) {
		if(fightTimer != 0)
			return false;

		thugDlgCounter++;

		// you get less messages on harder difficulties:
		// on easy - first two messages only
		// on normal - 1st message only
		// on hard - none
		if( thugDlgCounter > (2-game.difficulty) || game.difficulty > 1)
			return false;

		HUDTalk talk = hud.hudTalk;

		int ran;




		int count = 0;
		//make sure you don't show the same message twice in a row
		do {
			ran = (int) (Math.random()*6);
		} while(ran == dlgThugLast);
		dlgThugLast = ran;

		// Picks the talk key from the NPC's type: 9 gives "Thug3", 10 gives "Thug2", any other
		// type keeps "Thug1".
		int type = obj.npcType.getType();
		String name = "Thug1";
		if(type == 9)
			name = "Thug3";
		if(type == 10)
			name = "Thug2";

		switch(ran) {
			case 1:
				talk.add(name,"Thug",1,"\"What’s a pretty lady doing out here so late in the evening?\"");
				talk.add("Sara1","Sara",0,"\"Looking for creeps like you.\"");
				talk.add(name,"Thug",1,"\"Perfect, because I’ve been looking for you, too. The snake woman has a bounty on your head – and that bracelet – and I intend to collect!\"");
				break;
			case 2:
				dlgHelper_ShowPhoto();
				talk.add("Sara1","Sara",0,"\"Do you recognize the man in this photograph?\"");
				dlgHelper_HidePhoto();
				talk.add(name,"Thug",1,"\"No, but I sure recognize you! I’ve got orders from the snake woman to take you out, permanently.\"");
				talk.add("Sara1","Sara",0,"\"It’s your funeral, buddy.\"");
				break;
			case 3:
				talk.add(name,"Thug",1,"\"Looking for something?\"");
				talk.add("Sara1","Sara",0,"\"Sorry, I thought you were someone else.\"");
				talk.add(name,"Thug",1,"\"Hey, you’re the cop that snake woman has a bounty on! It’s time to meet your maker, little lady.\"");
				talk.add("Sara1","Sara",0,"\"It’s your funeral, buddy.\"");
				break;
			case 4:
				dlgHelper_ShowPhoto();
				talk.add("Sara1","Sara",0,"\"Have you seen the person in this photo?\"");
				dlgHelper_HidePhoto();
				talk.add(name,"Thug",1,"\"What luck! I’ve been hunting for you. That pretty head of yours is worth quite a lot to the snake woman, and I plan on being the one to deliver it to her...\"");
				break;
			case 5:
				talk.add(name,"Thug",1,"\"What do we have here! Here I am out looking for a female cop with a nice bracelet and she comes walking right up to me.\"");
				talk.add("Sara1","Sara",0,"\"I guess this is your lucky day. \"");
				talk.add(name,"Thug",1,"\"Sure is. Only it’s too bad my good luck means your death. Orders are to take your bracelet AND your life.\"");
				break;

			default:
				dlgHelper_ShowPhoto();
				talk.add("Sara1","Sara",0,"\"Have you seen the man in this photograph?\"");
				dlgHelper_HidePhoto();
				//no: get bracelet
				talk.add(name,"Thug",1,"\"No, but that sure is a pretty bracelet you have on. Hand it over now and I promise not to hurt you.\"");
				talk.add("Sara1","Sara",0,"\"You picked the wrong person to mess with...\"");
				break;
		}

		return true;
	}

	public void onFailure(boolean restart) {
		super.onFailure(restart);
	}






	/**
	 * Calls see 0 through 6 and then wrap to 0, because case 6 overwrites the post-incremented
	 * value. So Danny's location hint under default comes first in every round of seven.
	 */
	private int dlgDannyState = 0;
	public void dlgTrig_Danny() {
		HUDTalk talk = hud.hudTalk;

		switch(dlgDannyState++) {
			case 1:
				dlgHelper_DannyTalk();
				talk.add("Danny1","Danny",1,"\"If you’re having trouble remembering the game’s controls, you’ll find them listed in your notepad.\"");
				dlgHelper_DannyTalk();
				talk.add("Danny1","Danny",1,"\"The notepad is a permanent part of your inventory. If your inventory window is closed, click on the yellow Inventory button found in the upper right corner of the screen.\"");
				break;
			case 2:
				dlgHelper_SaraTalk();
				talk.add("Sara1","Sara",0,"\"Is there anything further you can tell me about the murder Nottingham is accused of?\"");
				dlgHelper_DannyTalk();
				talk.add("Danny1","Danny",1,"\"Sorry Sara, we’re both in the dark on this one until forensics is done evaluating the corpse.\"");
				dlgHelper_SaraTalk();
				talk.add("Sara1","Sara",0,"\"That’s odd. What’s so special about the corpse?\"");
				dlgHelper_DannyTalk();
				talk.add("Danny1","Danny",1,"\"I really don’t know, but they must have found something unusual about the body or we’d have received the report by now.\"");
				break;
			case 3:
				dlgHelper_SaraTalk();
				talk.add("Sara1","Sara",0,"\"Have you heard from Jake? Has he located Nottingham?\"");
				dlgHelper_DannyTalk();
				talk.add("Danny1","Danny",1,"\"No dice Pez, although he did report some crazy kids all dressed up like Nottingham, calling themselves the New Black Dragons.\"");
				dlgHelper_SaraTalk();
				talk.add("Sara1","Sara",0,"\"Great, just what this town needs: a new gang with Nottingham’s fashion sense.\"");
				break;
			case 4:
				dlgHelper_DannyTalk();
				talk.add("Danny1","Danny",1,"\"You can get extra points by defeating criminals while you hunt for Nottingham, but doing so will slow down your search.\"");
				break;
			case 5:
				dlgHelper_SaraTalk();
				talk.add("Sara1","Sara",0,"\"Any updates?\"");
				dlgHelper_DannyTalk();
				talk.add("Danny1","Danny",1,"\"Get this: there have been some strange reports of a snake creature loose in the city. And I confirmed that it wasn’t your last date.\"");
				dlgHelper_SaraTalk();
				talk.add("Sara1","Sara",0,"\"At this point I’d believe most anything. Who’s your source?\"");
				dlgHelper_DannyTalk();
				talk.add("Danny1","Danny",1,"\"Mostly homeless people living on the streets, so the NYPD’s official response is to keep our eyes open until a more reliable witness comes forward.\"");
				break;
			case 6:
				dlgHelper_DannyTalk();
				talk.add("Danny1","Danny",1,"\"Be careful out there, Pez. Word on the street is that someone put a price on your head and brought in a gang to do the job.\"");
				dlgHelper_SaraTalk();
				talk.add("Sara1","Sara",0,"\"Thanks, Danny. I’ll be careful.\"");
				//restart at very beginning
				dlgDannyState = 0;
				break;
			default:
				dlgHelper_DannyTalk();
				// Like Jake's tip, this reads the current corner at the time of the call.
				talk.add("Danny1","Danny",1,"\"We recently heard from someone who saw Nottingham at the corner of "+nottinghamLocationStrings[nottinghamLocation]+".\"");
				dlgHelper_DannyTalk();
				talk.add("Danny1","Danny",1,"\"Use the mini-map in the upper-left area of the screen to find this location. Press M to make the map appear and disappear, if necessary.\"");
				break;
		}
	}


	public void cameraSetup() {

	}




	/**
	 * Queues the whole confrontation at once and switches to the boss track; it always returns
	 * true.
	 */
	public boolean dlgTrig_Nottingham() {
		HUDTalk talk = hud.hudTalk;


		dlgHelper_SaraTalk();
		talk.add("Sara1","Sara",0,"\"Nottingham! I’m afraid you’re going to have to crawl out of your dark hole and come with me. You’re wanted for questioning at the police station.\"");
		talk.add("Nott1","Nottingham",1,"\"Sorry to disappoint you, Sara, but I’m needed elsewhere. You’ll have to ask your questions later.\"");
		dlgHelper_SaraTalk();
		talk.add("Sara1","Sara",0,"\"This involves a possible murder, and the NYPD doesn’t give tardy slips to murder suspects.\"");
		talk.add("Nott1","Nottingham",1,"\"I am not the one you seek. Did they tell you who they think was murdered? I could never kill my creator. Your prey is at the warehouse.\"");
		dlgHelper_SaraTalk();
		talk.add("Sara1","Sara",0,"\"I’ll check out the warehouse later. Right now you either come along nicely or in handcuffs.\"");
		talk.add("Nott1","Nottingham",1,"\"I look forward to battling a worthy opponent such as you, Sara.\"");
		playMusic("boss");
		return true;
	}




	/**
	 * Requires trackJake to have been called, since jake starts as null.
	 */
	public void startJakeWalking() {
		jake.startWalking();
	}

	//moves Nottingham on to the next location when the given path trigger fires
	public void setIanPath(int num) {
		boolean doit = false;
		// Only forward steps in order are accepted: trigger 1 or 2 moves 0 to 1, trigger 4 moves 1
		// to 2, trigger 5 moves 2 to 3. Any other trigger, or a trigger out of order (for example
		// 4 while still at 0), leaves doit false and changes nothing.
		switch(num) {
			case 1:
			case 2:
				if(nottinghamLocation == 0){
					doit = true;
					nottinghamLocation = 1;
				}
				break;
			case 4:
				if(nottinghamLocation == 1){
					doit = true;
					nottinghamLocation = 2;
				}
				break;
			case 5:
				if(nottinghamLocation == 2) {
					doit = true;
					nottinghamLocation = 3;
				}
				break;
		}
		// The location index has already advanced by this point even if homePos is null. In that
		// case only the rerouting and the cutscene are skipped.
		if(doit && nottingham.homePos != null) {
			HUDTalk talk = hud.hudTalk;
			// Only the first run-away plays the camera cinematic between the two fixed points and
			// Sara's shout. Later moves reroute Nottingham silently.
			if(!nottinghamRanAway) {
				nottinghamRanAway = true;
				dlgHelper_SaraTalk();
				cVector look = new cVector(2200,200,2750);
				cVector to = new cVector(2800,20,2450);

				camera.startGenericCinematic(0.3f,1.5f,look,to);

				talk.add("Sara1","Sara",10,"\"NOTTINGHAM!\"",2.0f);
			}
			// The node name is built from the trigger number, for example trigger 4 gives
			// "IanPath04".
			String path = "IanPath0"+num;
			for(int i=0;i<object_list.length;i++) {
				if(object_list[i] instanceof PathNode) {
					PathNode node = (PathNode)object_list[i];
					// Matches only a node with that name whose right link is null. The loop does
					// not stop at the first match, so if several nodes qualify, the last one in
					// object_list becomes the path node.
					if(path.equals(node.getName()) && node.right == null) {
						nottingham.homePos.setPathNode(node);
					}
				}
			}
		}
	}


}
