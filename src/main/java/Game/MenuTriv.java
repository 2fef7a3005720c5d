package Game;

import BaseClasses.GameObject;

import Utils.Geom.cVector;

import java.util.Vector;

import wildtangent.webdriver.WTAudioClip;
import wildtangent.webdriver.WTBitmap;
import wildtangent.webdriver.WTFile;
import wildtangent.webdriver.WTFont;
import wildtangent.webdriver.WTGroup;
import wildtangent.webdriver.WTLight;
import wildtangent.webdriver.WTModel;
import wildtangent.webdriver.WTSurfaceShader;

public final class MenuTriv extends Menu
{
	//-----------------------------------------------------
	// Trivia Question
	//-----------------------------------------------------
	private class Question
	{
		public String text;			// The question(!)
		public String category;		// Category for the question
		public Vector answers;		// Answer strings
		public Vector correct;		// Correct answer indicators as strings ("0" or "1")
		public Vector yea;			// Positive feedback strings
		public Vector boo;			// Negative feedback strings
		public Vector hints;		// Hint strings
		public int points;			// Points for this question, default 10

		public boolean used;

		//-----------------------------------------------------
		public boolean isCorrect(int answer)
		{
			// correct runs parallel to answers, so an out-of-range index, including -1, counts as
			// wrong.
			if (answer<0 || answer>=correct.size())
				return false;
			String s = (String)correct.elementAt(answer);
			return s.equals("1");
		}

		//-----------------------------------------------------
		Question()
		{
			text = "";
			category = "";
			answers = new Vector();
			correct = new Vector();
			yea = new Vector();
			boo = new Vector();
			hints = new Vector();
			points = 10;
			used = false;
		}

		//-----------------------------------------------------
		public void destroy()
		{
			answers.removeAllElements();
			yea.removeAllElements();
			boo.removeAllElements();
			hints.removeAllElements();

			answers = null;
			yea = null;
			boo = null;
			hints = null;
			text = null;
			category = null;
		}

	};

	//-----------------------------------------------------
	// Cheap 'n' ugly particle system for fireworks
	//-----------------------------------------------------

	class Firework
	{
		public boolean		emitActive;			// True if emitter is active
		public cVector		emitAcc;			// Emitter: Acceleration direction and magnitude
		public cVector		emitPos;			// Emitter: Position
		public cVector		emitVel;			// Emitter: Initial Velocity
		public float		emitRate;			// Emitter: Rate of emission in particles per second
		public float		emitTimer;			// Emitter: How long to emit for, then stop if it's not below 0
		public float		emitSleep;			// Emitter: How long to wait until active

		public cVector		particleAcceleration;	// Acceleration direction and magnitude
		public cVector		particleVelocity;		// Initial Velocity
		public int			particleInitialOpacity;	// Initial Opacity
		public int			particleFinalOpacity;	// Final Opacity
		public float		particleLifeMax;		// Lifetime in seconds

		public String		baseTexture;
		public String		alphaTexture;
		public int			bmpSize;
		public int			blendMode;
		public int			maxParticles;
		public float		particleWidth;
		public float		particleHeight;
		public int			particleType;			// 0 = Standard, 1 = damped velocity

		private float		ppx[];
		private float		ppy[];
		private float		ppz[];
		private float		pvx[];
		private float		pvy[];
		private float		pvz[];
		private float		page[];
		private float		pmage[];
		private int			popacity[];
		private float		pscale[];
		private int			pframe[];
		private boolean		active[];
		private boolean		fades;

		public int			currentParticles;

		private float		allocated;			// Need to allocate a partial frame? Keep track of it here
		private float		one_over_num;
		private float		num;

		private float		sx1,sy1,sz1,		// Don't bother to allocate these over and over, just keep
							sx2,sy2,sz2,		// some around as scratch space.
							sx3,sy3,sz3;

        	private WTSurfaceShader shader;
        	private WTGroup		anchor;
        	private WTGroup		group[];
        	private WTBitmap	texture;

		//-----------------------------------------------------
		// Set values for a cool exploding fountain particle emitter
		//-----------------------------------------------------
		public void launch()
		{
			emitActive = true;
			emitPos.set(0,-1,0);
			emitAcc.set(0,-0.50f,0.0f);			// Slight gravity effect
			emitVel.set((float)((Math.random()*0.3) - 0.15),
					 (float)((Math.random()*0.1) + 1.1f), (float)((Math.random()*0.3) - 0.15));
	
			// Rockets climb for 2.0 to 2.4 s before the burst.
			emitTimer = (float)((Math.random()*0.4f) + 2.0);

			emitRate = 30;

			particleWidth = 0.02f;
			particleHeight = 0.02f;
			particleVelocity.set(0,0,0);
			particleLifeMax = 0.5f;

			particleFinalOpacity = 128;
			fades = true;
		}

		//-----------------------------------------------------
		public void create(String base, String alpha)
		{
			anchor = wt.createGroup();
			anchor.setCollisionMask(0);
			stage.addObject(anchor);

			ppx = new float[maxParticles];
			ppy = new float[maxParticles];
			ppz = new float[maxParticles];
			pvx = new float[maxParticles];
			pvy = new float[maxParticles];
			pvz = new float[maxParticles];
			page = new float[maxParticles];
			pmage = new float[maxParticles];

			active = new boolean[maxParticles];
			group = new WTGroup[maxParticles];

			pframe = new int[maxParticles];
			pscale = new float[maxParticles];
			popacity = new int[maxParticles];

			baseTexture = base;
			alphaTexture = alpha;

			texture = media.getTexture(wt,baseTexture,alphaTexture);
			// Without a texture, shader stays null and addParticle and render do nothing. isLoaded
			// then reports true so loading does not wait on it.
			if (texture == null)
				return;
	
			shader = wt.createSurfaceShader();
			shader.setNumLayers(1);
	
			shader.setTexture(0, texture);
			shader.setLayerSource(0, 2);
	
			shader.setFrameBufferOperation(blendMode);

			// launch and explode later set fades themselves.
			fades = particleFinalOpacity != particleInitialOpacity;
		}

		//-----------------------------------------------------
		Firework()
		{
			emitActive = false;

			emitAcc = new cVector();
			emitPos = new cVector();
			emitVel = new cVector();
			emitRate = 10;
			emitTimer = -1;
			emitSleep = 0;

			particleAcceleration = new cVector(0.0f,-0.1f,0.0f);	// Slight gravity effect
			particleVelocity = new cVector(0.0f,0.01f,0.0f);

			particleInitialOpacity = 255;
			particleFinalOpacity = 0;
			particleLifeMax = 2.5f;

			baseTexture = "";
			alphaTexture = "";
			bmpSize = 32;
			blendMode = 1;
			maxParticles = 100;
			particleWidth = 0.05f;
			particleHeight = 0.05f;
			particleType = 0;
	
			currentParticles = 0;
		}

		//-----------------------------------------------------
		public boolean isLoaded()
		{
			if (texture == null)
				return true;
			return texture.isLoadedWithChildren();
		}

		//-----------------------------------------------------
		public void addParticle(float px, float py, float pz, float vx, float vy, float vz, float mage)
		{
			if (shader == null)
				return;

			int i;

			// Takes the lowest inactive slot. When all maxParticles slots are active the particle
			// is dropped.
			for (i=0;i<maxParticles && active[i];i++) ;

			if (i>=maxParticles)
				return;

			ppx[i] = px;		// Position
			ppy[i] = py;
			ppz[i] = pz;
			pvx[i] = vx;		// Velocity
			pvy[i] = vy;
			pvz[i] = vz;
			page[i] = 0;	// curAge
			pmage[i] = mage;	// maxAge
			currentParticles++;

			if (group[i] == null)
			{
				group[i] = wt.createGroup();
				group[i].setCollisionMask(0);
				group[i].attachSurfaceShader(shader,particleWidth,particleHeight,bmpSize/2,bmpSize/2);
				anchor.addObject(group[i]);
			}

			if (fades)
			{
				popacity[i] = particleInitialOpacity;
				group[i].setBitmapOpacity(particleInitialOpacity);
			}

        		group[i].setPosition(sx2,sy2,sz2);
			group[i].setVisible(true);
			active[i] = true;
		}

		//-----------------------------------------------------
		public void render(float elapsedTime)
		{
			if (shader == null)
				return;

			// Caps the step at 0.2 s so a long stall does not throw particles far in one frame.
			if (elapsedTime > 0.2f)
				elapsedTime = 0.2f;

			if (emitActive)
			{
				// Handle sleep time if we've got one specified
				if (emitSleep > 0)
				{
					// While sleeping, render returns before moving existing particles, and
					// emitActive stays true so the rocket does not count as finished.
					emitSleep -= elapsedTime;
					return;
				}
	
				emitVel.x += emitAcc.x * elapsedTime;
				emitVel.y += emitAcc.y * elapsedTime;
				emitVel.z += emitAcc.z * elapsedTime;

				// Figure out where the emitter will be at the end of this cycle
				float ex = emitPos.x + emitVel.x * elapsedTime;
				float ey = emitPos.y + emitVel.y * elapsedTime;
				float ez = emitPos.z + emitVel.z * elapsedTime;

				// Fractional particles carry over between frames. At emitRate 30 and 0.05 s per
				// frame, 1.5 accumulates: 1 is emitted and 0.5 is kept, then the next frame emits
				// 2.
				allocated += emitRate * elapsedTime;
				num = (float)Math.floor(allocated);
				allocated -= num;
				// When num is 0 this is infinite, but the loop below then runs zero times, so the
				// value is never used.
				one_over_num = 1.0f/num;

				// Now we can interpolate the start position
				while ((--num)>=0)
				{
					// num counts down from n-1 to 0. The n particles are spread along this frame's
					// path at fractions (n-1)/n down to 0, so for n=3 they sit at 2/3, 1/3 and the
					// start.
					sx1 = emitPos.x + (ex-emitPos.x)*num*one_over_num;
					sy1 = emitPos.y + (ey-emitPos.y)*num*one_over_num;
					sz1 = emitPos.z + (ez-emitPos.z)*num*one_over_num;

					sx3 = 0;
					sy3 = (float)(Math.random()*-0.1);
					sz3 = 0;

					addParticle(sx1,sy1,sz1, sx3,sy3,sz3,particleLifeMax);
				}

				emitPos.set(ex,ey,ez);

				// Only a positive timer counts down. When it reaches 0 emission stops, which idle
				// takes as the moment to explode.
				if (emitTimer > 0)
				{
					emitTimer -= elapsedTime;
					if (emitTimer<=0)
					{
						emitTimer = -1;
						emitActive = false;
					}
				}
			}

			if (currentParticles<=0)
				return;

			float acx = particleAcceleration.x * elapsedTime;
			float acy = particleAcceleration.y * elapsedTime;
			float acz = particleAcceleration.z * elapsedTime;
			float op,od = (float)(particleInitialOpacity - particleFinalOpacity);

			// Applies only to type 1. At a 0.2 s step it is 0.7, and it never goes below 0.1.
			float damping = 1.0f - (elapsedTime*1.5f);
			if (damping<0.1f)
				damping=0.1f;

			// Stopping at the first null group is enough. addParticle always takes the lowest free
			// slot, and every slot below it is active, so groups only ever exist as a run starting
			// at index 0.
			for (int i=0;i<maxParticles && group[i]!=null;i++)
			{
				if (!active[i])
					continue;

				page[i] += elapsedTime;
				if (page[i] >= pmage[i])
				{
					// Particle died
					currentParticles--;
					group[i].setVisible(false);
					active[i] = false;
				}
				else
				{
					float amt = page[i] / pmage[i];

					pvx[i] += acx;
					pvy[i] += acy;
					pvz[i] += acz;
					ppx[i] += pvx[i]*elapsedTime;
					ppy[i] += pvy[i]*elapsedTime;
					ppz[i] += pvz[i]*elapsedTime;

					if (particleType==1)
					{
						// Slow down velocity to simulate atmospheric turbulance
						pvx[i]*=damping;
						pvy[i]*=damping;
						pvz[i]*=damping;
					}

					group[i].setPosition(ppx[i],ppy[i],ppz[i]);

					if (fades)
					{
						op = particleInitialOpacity - (od*amt);
						// Opacity is pushed only when it drifts more than 16 from the last value
						// sent, so a full 255-to-0 fade makes about 16 calls.
						if (Math.abs(popacity[i] - op) > 16)
						{
							popacity[i] = (int)op;
							group[i].setBitmapOpacity(popacity[i]);
						}
					}
				}
			}
		}

		//-----------------------------------------------------
		public void delete()
		{
			if (group != null)
			{
				for (int i=0;i<group.length && group[i]!=null;i++)
				{
					group[i].detach();
					anchor.removeObject(group[i]);
					group[i] = null;
				}
			}
	
			if (texture != null)
				texture.destroy();
	
			texture = null;
			stage.removeObject(anchor);
			anchor.detach();
			anchor = null;
	
			shader = null;
		}

		//-----------------------------------------------------
		// Explode from position #pos# using value #vel# as a guideline for
		// how to move things on the X axis
		//-----------------------------------------------------
		public void explode(cVector pos, cVector vel)
		{
			emitActive = false;

			float scale = (float)((Math.random()*0.020) + 0.015);

			particleWidth = scale;
			particleHeight = scale;

			particleFinalOpacity = 0;
	
			particleAcceleration.set(0,-0.2f,0);
			particleType = 1;
			blendMode = 1;
			fades = true;

			//-- Now let's actually build the effect
			int num;
			float age;
			cVector pvel = new cVector();
			// A random bias, flipped to match the rocket's x direction, shifts the whole burst
			// sideways.
			float px = (float)((Math.random()*0.4f)*Math.random());
			float py = (float)(((Math.random()-0.5f)*0.3f)*Math.random());
			float pz = (float)(((Math.random()-0.5f)*0.1f)*Math.random());

			if (vel.x < 0)
				px = -px;

			num = (int)(((maxParticles/2)*Math.random())+(maxParticles/2));

			if (detailLevel==0)
				num/=2;

			for (int i=0;i<num;i++)			// Explode!
			{
				age = (float)((Math.random()*0.4f)+1.4f);

				pvel.x = (float)(Math.random()-0.5f);
				pvel.y = (float)(Math.random()-0.5f);
				pvel.z = (float)(Math.random()-0.5f);

				// Speeds are 0.25 to 0.35 before the bias and are then doubled.
				pvel.setMagnitude((float)((Math.random()*0.1f)+0.25));
				pvel.x += px;
				pvel.y += py;
				pvel.z += pz;

				pvel.x *= 2;
				pvel.y *= 2;
				pvel.z *= 2;

				addParticle(pos.x,pos.y,pos.z,pvel.x,pvel.y,pvel.z,age);
			}
		}

	};

	//-----------------------------------------------------
	protected WTFile	questionsFile = null;	// The questions file we're reading in
	/**
	 * Entry 0 is the rules text and supplies default yea, boo and hint lists. Asked questions are
	 * drawn from entry 1 onward.
	 */
	private Vector		questions = new Vector();
	private Question	current = null;
	static final int	STATE_RULES			= 0;
	static final int	STATE_PICK			= 1;
	static final int	STATE_FADEIN		= 2;
	static final int	STATE_QUESTION		= 3;
	static final int	STATE_RESULT		= 4;
	static final int	STATE_FADEOUT		= 5;
	private int			state = STATE_RULES;
	private float		stateTimer = 0;
	private int			statPoints = 0;		// Current point total
	private int			statAsked = 0;
	private int			statCorrect = 0;
	private int			statStreak = 0;
	private int			statBestStreak = 0;
	private float		statTimer = 0;
	private float		statTimerTotal = 0;
	private boolean		dirtyFlag = true;
	private boolean		dirtyStat = true;
	private int			qfnth = 0;			// Current question font HEIGHT (BMP points)
	private int			qfntinc = 0;		// Current question font increment (some kind of pixels)
	private float		qfactor = 0;		// Fade factor for question
	private float		afactor = 0;		// Fade factor for answers
	private float		hfactor = 0;		// Fade factor for hint text
	private float		htimer = 0;			// Hint timer (time until next hint)
	private float		htimeout = 0;
	private int			hcount = 0;			// Hint count (number given so far)
	private String		htext = null;		// Current hint text
	private int			hfnth = 0;			// Current hint font HEIGHT (BMP points)
	private int			lastGuess = -1;		// Last guess made
	private Vector		qlines = new Vector();
	private int			forceQuestion = -1;	// Use this question always
	private float		lastPercent = -1;	// Last loading percent we got
	private int			lastRollover = -1;	// Last answer we hovered over

	//-----------------------------------------------------
	private int			playBtnID = -1;		// "Play" button id code, valid only after back loads

	//-----------------------------------------------------
	private float		adTimer = -6;		// Seconds for current ad spot (for advertising)
	private int			adCurrent = -1;		// Current ad slot in use

	//-----------------------------------------------------
	private int			lastHeight = -1;
	private float		readyFlashTimer = 0;

	//-----------------------------------------------------
	// Media
	//-----------------------------------------------------
	private boolean		downloadsStarted = false;

	private WTAudioClip		sndQuestion = null;
	private WTAudioClip		sndYea = null;
	private WTAudioClip		sndBoo = null;
	private WTAudioClip		sndFire = null;

	private WTFont			fntQuestion = null;
	private WTFont			fntCategory = null;
	private WTFont			fntAnswers = null;
	private WTFont			fntHint = null;
	private WTFont			fntStats = null;

	private WTLight			modLight = null;
	private WTGroup			modGroup = null;
	private WTModel			model = null;

	/**
	 * The first half are rockets and the second half bursts, so the length must stay even.
	 */
	private Firework[]	fire = new Firework[20];

	//-----------------------------------------------------
	private void readQuestions()
	{
		int line = 0, ofs;
		String cmd, arg, s;
		Question q = null;
		Question base = null;

		while (!questionsFile.eof())
		{
			s = questionsFile.readLine().trim();

			line++;
			if (s.length() == 0)
				continue;
			if (s.startsWith("//"))
				continue;

			//-- Split command and argument
			cmd = "";
			arg = "";
			ofs = s.indexOf(':');
			// Lines without a ':' after the first character leave cmd empty and match no command.
			if (ofs > 0)
			{
				cmd = s.substring(0,ofs);	// Isolate command
				arg = s.substring(ofs+1);	// Isolate argument
				arg = arg.trim();
				cmd = cmd.trim();
			}

			//-- Do different things, based on command
			ofs = arg.length();
			// A question line needs text. Every other command applies to the most recent question.
			if (cmd.equalsIgnoreCase("question") && ofs>0)
			{
				// Create a new question
				q = new Question();
				q.text = arg;
				questions.addElement(q);
				if (base == null)
					base = q;
			}
			else if (cmd.equalsIgnoreCase("category"))
			{
				if (ofs>0)
					q.category = arg;
			}
			else if (cmd.equalsIgnoreCase("hint"))
			{
				// Append hint to hint list, if it's valid
				if (ofs>0)
					q.hints.addElement(arg);
			}
			else if (cmd.equalsIgnoreCase("answer") && ofs>0)
			{
				// Append answer and incorrect status to lists
				q.correct.addElement("0");
				q.answers.addElement(arg);
			}
			else if ((cmd.equalsIgnoreCase("*answer") || cmd.equalsIgnoreCase("answer*")) && ofs>0)
			{
				// Append answer and a CORRECT status to lists
				q.correct.addElement("1");
				q.answers.addElement(arg);
			}
			else if (cmd.equalsIgnoreCase("yea"))
			{
				// Appent positive text, if exists
				if (ofs>0)
					q.yea.addElement(arg);
			}
			else if (cmd.equalsIgnoreCase("boo"))
			{
				// Appent negative text, if exists
				if (ofs>0)
					q.boo.addElement(arg);
			}
			else if (cmd.equalsIgnoreCase("yeaboo"))
			{
				// Appent text as positive and negative, if exists
				if (ofs>0)
				{
					q.yea.addElement(arg);
					q.boo.addElement(arg);
				}
			}
			else if (cmd.equalsIgnoreCase("points"))
			{
				if (ofs>0)
					q.points = Integer.valueOf(arg).intValue();
			}
		}

		// Now go through and populate default hint and yea/boo strings in every question
		for (ofs=1;ofs<questions.size();ofs++)
		{
			// Entry 0 keeps its own lists. Later questions with no yea, boo or hints get entry 0's
			// Vector objects, not copies, so a change to one shared list shows in all of them.
			q = (Question)questions.elementAt(ofs);
			if (q.yea.size() == 0)
				q.yea = base.yea;
			if (q.boo.size() == 0)
				q.boo = base.boo;
			if (q.hints.size() == 0)
				q.hints = base.hints;
		}

		q = null;
		base = null;
	}

	//-----------------------------------------------------
	private int rndInt(int low, int high)
	{
		// Both bounds are inclusive. rndInt(1,5) gives 1 to 5, and the clamp keeps the result
		// inside even if high is below low.
		int val = low + (int)(Math.random()*(high-low+1));
		if (val<low) val=low; if (val>high) val=high;
		return val;
	}

	//-----------------------------------------------------
	public MenuTriv()
	{
		super.init("loading_back.wpg","loading_pieces.wpg",64);

			//-- Create the fireworks
			
			if (fire != null)
				for (int i=0;i<fire.length;i++)
				{
					// The first half of the array are rockets and the second half their bursts.
					// With 20 slots, slots 3 and 13 both use texture index 3.
					int id = i % (fire.length/2);
					fire[i] = new Firework();
					fire[i].create("mini/fire"+id+".wpg", "mini/firealpha.wpg");
				}

		questionsFile = wt.readFile("media/cfg/trivia"+media.getDatExt(),0);

		// Font to show the questions
		fntQuestion = wt.createFont();
		fntQuestion.setTextFace("Arial,Helvitica,MS Sans Serif");
		fntQuestion.setTextBkColor(0,0,0);
		fntQuestion.setTextColor(255,255,255);		// BMP setting only - colors are modified with draw call
		fntQuestion.setTextHeight(16);
		fntQuestion.setTextProperties(900,0,0,0,0,4);

		// Font to show the category for the current question
		fntCategory = wt.createFont();
		fntCategory.setTextFace("Arial,Helvitica,MS Sans Serif");
		fntCategory.setTextBkColor(0,0,0);
		fntCategory.setTextColor(255,255,255);		// BMP setting only - colors are modified with draw call
		fntCategory.setTextHeight(13);
		fntCategory.setTextProperties(700,0,0,0,0,4);

		// Font to show the answers for the current question
		fntAnswers = wt.createFont();
		fntAnswers.setTextFace("Arial,Helvitica,MS Sans Serif");
		fntAnswers.setTextBkColor(0,0,0);
		fntAnswers.setTextColor(255,255,255);
		fntAnswers.setTextHeight(12);
		fntAnswers.setTextProperties(600,0,0,0,0,4);

		// Font to show the hint
		fntHint = wt.createFont();
		fntHint.setTextFace("Arial,Helvitica,MS Sans Serif");
		fntHint.setTextBkColor(0,0,0);
		fntHint.setTextColor(255,255,255);		// BMP setting only - colors are modified with draw call
		fntHint.setTextHeight(12);
		fntHint.setTextProperties(600,0,0,0,0,4);

		// Font to show the status line
		fntStats = wt.createFont();
		fntStats.setTextFace("Arial,Helvitica,MS Sans Serif");
		fntStats.setTextBkColor(0,0,0);
		fntStats.setTextColor(255,255,255);
		fntStats.setTextHeight(12);
		fntStats.setTextProperties(600,0,0,0,0,4);

		sndYea = wt.createAudioClip("media/audio/witchblade.wwv",2);
		sndBoo = wt.createAudioClip("media/audio/miniloser3x.wwv",2);
		sndFire = wt.createAudioClip("media/audio/miniboomx.wwv",2);

		//--  "Illustration" area of screen
		view.setPosition(0,0,-2);

		modLight = wt.createLight(3);
		modGroup = wt.createGroup();
		model = wt.createModel("media/mini/wildtangent.wt");
		modGroup.attach(model);

		modGroup.setPosition(0.7f,0.6f,0);
		modGroup.setConstantRotation(0.05f, 1f, 0.15f, 45f);

		modGroup.setAbsoluteScale(0.25f);

		stage.addObject(modLight);
		stage.addObject(modGroup);

	}

	//-----------------------------------------------------
	public void destroy()
	{
		// Download managers and fireworks are torn down here. Each question's lists are cleared as
		// it is removed.
		super.destroy();

		if (dlmgr1 != null)
		{
			dlmgr1.destroy();
			dlmgr1 = null;
		}

		if (dlmgr2 != null)
		{
			dlmgr2.destroy();
			dlmgr2 = null;
		}

		if (fire != null)
		{
			for (int i=0;i<fire.length;i++)
			{
				if (fire[i] != null)
					fire[i].delete();
				fire[i] = null;
			}
			fire = null;
		}

		current = null;

		if (qlines != null)
		{
			qlines.removeAllElements();
			qlines = null;
		}


		if (questions != null)
		{
			Question q;
			while (!questions.isEmpty())
			{
				q = (Question)questions.elementAt(0);
				q.destroy();
				questions.removeElementAt(0);
			}
			questions.removeAllElements();
			questions = null;
		}
		if (questionsFile != null)
		{
			questionsFile.close();
			questionsFile = null;
		}

		sndQuestion = null;
		sndYea = null;
		sndBoo = null;
		sndFire = null;

		fntQuestion = null;
		fntCategory = null;
		fntAnswers = null;
		fntHint = null;
		fntStats = null;


		if (modLight != null)
		{
			stage.removeObject(modLight);
			modLight.detach();
			modLight = null;
		}

		if (modGroup != null)
		{
			stage.removeObject(modGroup);
			modGroup.detach();
			modGroup = null;
		}

		if (model != null)
			model = null;

	}

	//-----------------------------------------------------
	// Split #text# into #lines# no wider than #width# pixels, breaking at
	// spaces, tabs, newlines and after dashes
	//-----------------------------------------------------
	public static void wrapText(String text, Vector lines, WTFont font, int width)
	{
		int i,i2;
		int lyn,ps=0;
		boolean doString,wrap;
		int ch, lineStart=0;
		int dbgLoop = 2048;

		int textLen;

		lines.removeAllElements();

		if (text == null)
			return;

		// Trivial case - see if we need to wrap at all
		if (text.indexOf("\n") == -1)
			if (font.getTextStringWidth(text) <= width)
			{
				lines.addElement(text);
				return;
			}

		textLen = text.length();

		i = 0;
		while (i < textLen)
		{
			// Safety limit on the number of passes
			if (--dbgLoop < 0)
				return;

			// Find the end of the next word (lyn) and where the word after it starts (i2)
			lyn = textLen-1; // Infinity
			// Past the end of the text, so reaching it triggers the final line below.
			i2 = lyn + 99;

			doString = false;

			// The scan stops before the last character. A space at k ends the word at k-1 with the
			// next word at k+1. A dash stays with its word.
			for (int wordstart=i;wordstart<lyn;wordstart++)
			{
				ch = text.charAt(wordstart);
				if (ch==' ' || ch=='\t' || ch=='\n')
				{
					doString = (ch==(int)'\n');
					lyn = wordstart-1;
					i2 = lyn+2;
					break;
				}
				else if (ch=='-')
				{
					lyn = wordstart;
					i2 = wordstart+1;
					break;
				}
			}

			// Break if the line no longer fits, at a newline, or at the end of the text
			wrap = font.getTextStringWidth(text.substring(lineStart,lyn+1)) > width;

			// A newline ends the line after the word, and ps includes the newline character
			// itself.
			if (!wrap && doString)
			{
				wrap = true;
				ps = lyn+2;
			}

			if (!wrap && i2>=textLen)
			{
				wrap = true;
				ps = textLen;
			}

			if (wrap)
			{
				// A single word too wide for the line goes on a line of its own
				if (ps == lineStart)
					ps = lyn+1;

				// The emitted line keeps the trailing separator, with tabs turned to spaces. When
				// the width check failed, i goes back to ps and rescans the word that did not fit
				// as the start of a new line.
				lines.addElement(text.substring(lineStart,ps).replace('\t',' '));
				i = ps;
				lineStart = i;
			}
			else
			{
				ps = i2;
				i = i2;
			}
		}
	}


	//-----------------------------------------------------
	public void idle(Button b, int code, float elapsedTime)
	{
		int i, i2, tx, w, h;
		String s;

		h = wt.getHeight();
		if (h!=lastHeight)
		{
			lastHeight = h;
			// Moves the model up as the window grows, never below 0.5. A height of 480 gives 0.6
			// and a height of 600 gives 0.5.
			float yy = 0.6f - ((float)(h-480)/1200);
			if (yy<0.5f) yy = 0.5f;
			modGroup.setPosition(0.7f,yy,0);
		}

		//-----------------------------------------------------
		//-- Wait for loading to finish, then start the background downloads
		//-----------------------------------------------------
		if (!downloadsStarted)
		{
			// Downloads start only after every local asset and every firework texture is loaded,
			// and at least 1 s after menu entry.
			if (questionsFile == null || questionsFile.isLoadedWithChildren())
			if (model.isLoadedWithChildren())
			if (sndYea.isLoadedWithChildren())
			if (sndBoo.isLoadedWithChildren())
			if (sndFire.isLoadedWithChildren())
			if (menuTime>1)
			{
				h=1;
				for (i=0; i<fire.length; i++)
					if (!fire[i].isLoaded())
						h=0;

				if (h != 0)
				{
					// Start downloads for real
					parseDlmgrFile(neverMusic?1:129,true);
					downloadsStarted = true;
				}
			}

		}

			//-----------------------------------------------------
			// Still loading?
			//-----------------------------------------------------
		if (dlmgr1 != null)
		{
			float ff = dlmgrsGetPercentComplete();

			if (ff != lastPercent)
			{
				int secs;
				int mins;

				lastPercent = ff;
	
				if (menuTime>10 && ff<1)
				{
					secs = Math.round((menuTime/ff) - menuTime + 0.5f);
					// Capped so minutes and seconds stay within 99:59.
					if (secs > 5999)
						secs = 5999;
					mins = secs/60;
					secs = secs%60;

					fntStats.setTextColor(255,0,0);
					fntStats.drawText(bmpBG,540,388,""+mins+":"+(secs<10?"0":"")+secs+"    ");
				}

				// Progress bar width: at ff 0.5 it is 225 pixels of the 450. The empty bar is
				// drawn first, then the filled part over it.
				h = (int)(446*ff)+2;
	
				bmpBG.copyRect(bmpPieces,0,0 , 160,450,20,70,388,450,20);
				bmpBG.copyRect(bmpPieces,0,0 , 140,h,20,70,388,h,20);
				if (ff>=1)
				{
					// Set up the "Play Witchblade!" btn
					Button play = addBtn(70,388,450,20,0,180,0,20,2,32);
					if (play != null) playBtnID = play.idCode; else lastPercent = -1;
				}
			}
			if (ff>=1)
			{
				readyFlashTimer+=elapsedTime;
				// Triangle wave with a 1 s period, clipped at 255. Brightness is 255 near t=0 and
				// 0 at t=0.5.
				h = Math.min(0xFF,Math.abs(0x180 - (int)((readyFlashTimer*768) % 0x300)));
				fntStats.setTextColor(h/3,h/3,h);
				fntStats.drawText(bmpBG,540,388,"(Ready!)           ");
			}

		}

		//-- Render fireworks
		if (fire != null)
		{
			boolean b1;

			h = (fire.length/2);
			for (i=0;i<fire.length;i++)
			{
				if (fire[i]==null)
					continue;

				// Reads emitActive before render, so a rocket that stops emitting during this
				// render is seen as a true-to-false change.
				b1 = fire[i].emitActive;
				fire[i].render(elapsedTime);

				if (b1 && i<h)
					if (!fire[i].emitActive)			// Just exploded!
					{
						if (soundFX)
							sndFire.start();

						// Rocket i pairs with burst i+h. The constructor gave both the same
						// texture index, and the burst starts where the rocket ended.
						fire[i+h].explode(fire[i].emitPos,fire[i].emitVel);
					}
			}
		}

		//-----------------------------------------------------
		// Handle button clicks
		//-----------------------------------------------------
		if (code >= 0)
			genericClick();				// Handle any default click actions

		if (b!=null)
		{
			if (playBtnID>=0 && playBtnID==code)
			{
				// Media is released before the menu switch, and returning stops any further use of
				// this menu's state.
				media.releaseAll();
				Menu.load("main",0);
				return;
			}
			else if (b.str != null)
				jumpURL(b.str);
		}

		//-----------------------------------------------------
		// Read the questions file once it has arrived
		//-----------------------------------------------------
		if (questionsFile != null)
		{
			if (questionsFile.isLoaded())
			{
				// A nonzero status leaves for the main menu instead of reading the questions.
				if (questionsFile.status() != 0)
				{
					Menu.load("main",0);
					return;
				}
				// A parse error, for example a non-numeric points value, stops reading at that
				// line. Questions already read are kept and the error is logged.
				try
				{
					readQuestions();
				}
				catch (Exception ie)
				{
					GameObject.out(ie);
				}

				questionsFile.close();
				questionsFile = null;
			}
			// Nothing below runs until the questions are read. Setting questionsFile to null marks
			// parsing as done.
			return;
		}

		int hoverOverAnswerID = -1;
		int clickedAnswerID = -1;
		int startText = 230;
		int incText = 25;
		int answerFontHeight = 12;
		int antiWrapScaling = 0;
		int gguess=0;

		if (current != null)
		{
			// Fewer answers push the list down. Five or more, or fewer than two, use a smaller
			// font and 20-pixel rows.
			switch (current.answers.size())
			{
				case 2:	antiWrapScaling = 25;
						break;
				case 3:	antiWrapScaling = 12;
						break;
				case 4:	antiWrapScaling = 0;
						incText = 24;
						break;
				default:
						antiWrapScaling = 0;
						answerFontHeight = 11;
						incText = 20;
						break;
			}
			startText += antiWrapScaling;
		}

		switch (state)
		{
			case STATE_RULES:		// Rules text
				// Initialize message here
				if (stateTimer==0)
				{
					// Relies on stateTimer being exactly 0, as every state change sets it.
					fntQuestion.setTextHeight(16);
					wrapText(((Question)questions.elementAt(0)).text,qlines,fntQuestion,400);
				}

				for (i = 0; i<qlines.size(); i++)
				{
					s = (String)qlines.elementAt(i);
					float delay = i*0.5f;	// Delay amount

					// Line i fades in over the second after 0.5*i s. After 4 s it fades out
					// between 4+0.5*i and 5+0.5*i s, so line 2 is in from 1 to 2 s and out from 5
					// to 6 s.
					float ff = stateTimer;
					if (ff > 4)
						ff = 5 + delay - ff;
					else
						ff = ff - delay;

					if (ff < 0) ff = 0;
					if (ff > 1) ff = 1;

					fntQuestion.setTextColor(Math.round(240*ff),Math.round(230*ff),Math.round(128*ff));

					tx = (640-fntQuestion.getTextStringWidth(s))/2;
					fntQuestion.drawText(bmpBG,tx,200+(i*30),s);
				}

				stateTimer += elapsedTime;
				if (stateTimer>7 || mouseClicked || keyPressed>0)
				{
					state = STATE_PICK;
					stateTimer = 0;
				}

				// Returning here skips ad rotation, scoring and the status line while the rules
				// are shown.
				return;

			case STATE_PICK:		// Decide which question to ask

				// Now pick a non-used question
				h = 1000;
				current = null;
				while (current == null)
				{
					// Index 0 holds the rules text and is never drawn here. With only that entry,
					// rndInt(1,0) clamps to 0 and entry 0 is asked.
					w = rndInt(1,questions.size()-1);
					if (forceQuestion > 0)
						w = forceQuestion;

					current = (Question)questions.elementAt(w);
					if (current.used)
					{
						current = null;
						// After 1000 misses, every used flag except entry 0 is cleared. Then only
						// 10 more tries are allowed before clearing again.
						if (--h < 0)			// Found nothing?  Reset questions-used flag
						{
							h = 10;
							for (w=1;w<questions.size();w++)
								((Question)questions.elementAt(w)).used = false;
						}
					}
				}

				// Shrink the font until the question fits
				qfnth = 24;
				while (qfnth>12)
				{
					fntQuestion.setTextHeight(qfnth);
					// Line spacing is 1.6 times the height, rounded. At 24 spacing is 38, so 2
					// lines (76) fit under 110. At 22 spacing is 35 and 3 lines (105) fit.
					qfntinc = (int)Math.round(qfnth * 1.6);
					MenuTriv.wrapText(current.text,qlines,fntQuestion,600);
					if ((qlines.size() * qfntinc) < 110)
						break;
					qfnth--;
				}

				current.used = true;
				state = STATE_FADEIN;
				stateTimer = 0;
				htext = null;
				hcount = 0;
				htimer = 0;
				lastGuess = -1;
				qfactor = 0;
				hfactor = 0;
				afactor = 0;
				break;

			case STATE_FADEIN:		// Fade new question in
				// Init fade values
				qfactor = stateTimer;
				// Answers start fading in at 0.5 s and are fully shown at 1.0 s. Each later answer
				// trails by 0.1 in alphaScale.
				afactor = (stateTimer-0.5f)*2.0f;

				dirtyFlag = true;

				// Advance & progress
				stateTimer += elapsedTime;
				if (stateTimer>1.5f || mouseClicked || keyPressed>0)
				{
					state = STATE_QUESTION;
					stateTimer=0;
					statTimer=0;
					// Values of 5 keep the 0 to 1 fade checks below from forcing redraws. Drawing
					// clamps them to 1.
					qfactor = 5;	// Fade stuff should process normally now, not stop fading when done...
					afactor = 5;
				}
				break;
	
			case STATE_QUESTION:	// Account for timers, hints

				stateTimer += elapsedTime;

				statTimer += elapsedTime;
				statTimerTotal += elapsedTime;

				gguess = -1;		// Clear by default
				hoverOverAnswerID = -1;

				// Rows are incText pixels tall from startText. With startText 230 and incText 24,
				// mouse y 290 gives (60)/24 = 2, the third answer.
				i = (mouseY-offsetY)-startText;
				// Detect rollover and set gguess if mouse is something we care about
				if (i>0)
				{
					i/=incText;
					if (i>=current.answers.size())
						gguess = -1;
					else
						gguess = i;

					hoverOverAnswerID = gguess;
				}
				if (gguess>=0)
					if (mouseClicked)
						clickedAnswerID = gguess;

				// Number keys pick an answer directly
				i = keyPressed - 49;
				// Character code 49 is '1', so keys 1 to 9 map to answers 0 to 8.
				if (i>=0 && i<current.answers.size())
					clickedAnswerID = i;
	
				// Show hints?
				htimer += elapsedTime;
				if (htimer>10 && hcount<current.hints.size())
				{
					// Get the next hint
					htext = (String)current.hints.elementAt(hcount);
					hcount++;
					htimer = 0;

					// Scale the hint down if neccessary
					hfnth = 12;
					// Shrinks from 12 toward 8 until the hint fits 640 pixels. The loop stops at 8
					// without testing it.
					while (hfnth > 8)
					{
						fntHint.setTextHeight(hfnth);
						if (fntHint.getTextStringWidth(htext)<=640)
							break;
						hfnth--;
					}
				}

				// Each new hint fades in over its first 0.5 s.
				hfactor = (htimer>3.5f)?(8.0f-(htimer*2.0f)):(htimer * 2.0f);

				break;

			case STATE_RESULT:		// Show the correct answer (yea/boo), if applicable, then fade out

				// bb is the time before this frame's increment. So the bb<=0.5 branches run once,
				// on the first frame past 0.5 s.
				float bb = stateTimer;

				stateTimer += elapsedTime;
				hfactor = 0;

				//-- Fade out the question, then show the positive or negative text if there is one
				float hold = 10;
				if (stateTimer < 0.5f)
					qfactor = 1.0f - (stateTimer*2);
				else if (bb<=0.5f && htext!=null && htext.length()>0)
				{
					// The result text replaces the question in qlines, so the same drawing code
					// shows it. Without result text, the next branch sets stateTimer to 100 to
					// advance at once.
					qfactor = 0;
					// Shrink the font until the text fits
					qfnth = 24;
					while (qfnth>12)
					{
						fntQuestion.setTextHeight(qfnth);
						qfntinc = (int)Math.round(qfnth * 1.6);
						MenuTriv.wrapText(htext,qlines,fntQuestion,600);
						if ((qlines.size() * qfntinc) < 110)
							break;
						qfnth--;
					}
				}
				else if (bb<=0.5f)
					stateTimer = 100;
				else
				{
					qfactor = stateTimer*2;
					// Only reached when htext is non-empty. Hold time grows with length: a
					// 50-character text holds 3.5 s.
					hold = 2 + (htext.length() * 0.030f);
				}
	
				// Advance since timer's up, or user pressed a key or clicked
				if ((stateTimer > hold && 1!=0) || mouseClicked || keyPressed>0)
				{
					state = STATE_FADEOUT;
					stateTimer = 0;
					qfactor = 1;
					afactor = 2;
				}

				//-- Constantly re-bake graphics while we're here
				dirtyFlag = true;

				break;


			case STATE_FADEOUT:		// Fade whole question out, reset, go pick the next question
				stateTimer += elapsedTime;
				if ((stateTimer > 1) || mouseClicked || keyPressed>0)
				{
					state = STATE_PICK;
					stateTimer=0;
					hfactor = 0;
					afactor = 0;
					qfactor = 0;

					dirtyFlag = true;
				}
				else
				{
					// Let's fade the question and answers out here
					dirtyFlag = true;

					qfactor -= elapsedTime*1;
					afactor -= elapsedTime*2;
					hfactor -= elapsedTime*1;
				}
				break;
		}


		if (clickedAnswerID >= 0)
		{
			dirtyStat = true;

			// Clicked on an answer on this frame - now to see if we were right
			lastGuess = clickedAnswerID;
			htext = null;
			// lastGuess is -1 until an answer is given and isCorrect returns false for -1. Scoring
			// only happens here, and clickedAnswerID is set only in STATE_QUESTION, so this block
			// never runs from another state.
			if (current.isCorrect(clickedAnswerID))
			{
				statPoints += current.points;	// Give points
				statAsked++;
				statCorrect++;
				statStreak++;
				if (statStreak > statBestStreak)
					statBestStreak = statStreak;

				if (soundFX)
					sndYea.start();

				if (current.yea.size() > 0)		// Pick a yea
				{
					w = rndInt(0,current.yea.size()-1);
					htext = (String)current.yea.elementAt(w);
				}

				// Launch one firework per answer in the current streak
				if (fire != null)
				{
					int ww, startRand;
					int halfFire = fire.length/2;

					// Pick a position to start off from, at random!
					startRand = (int)(Math.random() * fire.length);

					// One rocket per streak answer, at most half the array. Rockets take
					// consecutive slots from a random start, wrapping within the rocket half, and
					// set off 0.25 s apart. Streak 3 starting at slot 8 uses slots 8, 9 and 0.
					for (i2 = 0; i2 < statStreak && i2<(fire.length/2); i2++)
					{
						ww = (i2+startRand)%halfFire;
						fire[ww].launch();
						// Must follow launch(), which does not reset emitSleep.
						fire[ww].emitSleep = i2 * 0.25f;
					}
				}
			}
			else
			{
				// Wrong answers cost a fifth of the question's points, at least 1. For 10 points
				// that is 2, for 3 points it is 1, and the score can go negative.
				w = current.points/5;	// Take 1/5 of the possible points away
				if (w<1) w=1;
				statPoints -= w;		// Take points away
				statAsked++;
				statStreak = 0;
	
				if (soundFX)
					sndBoo.start();

				if (current.boo.size() > 0)	// Pick a boo
				{
					w = rndInt(0,current.boo.size()-1);
					htext = (String)current.boo.elementAt(w);
				}
			}

			hfactor = 0;			// Reset fade for negative string
			state = STATE_RESULT;	// Show the result message
			stateTimer = 0;
			dirtyFlag = true;
		}

		adTimer += elapsedTime;
		// adTimer starts at -6, so the first slot loads after 6 s and a new one every 60 s,
		// cycling through load0 to load4. At adTimer 125, i is 2.
		i = (int)(adTimer / 60);
		if (adTimer > 0 && i>=0 && i != adCurrent)
		{
			bmpBG.setDrawColor(0,0,0);
			bmpBG.drawFillRect(0,416,640,64);

			Button b2;
			// Buttons with states 2 are kept. All others are painted over and destroyed before the
			// new ad buttons are parsed.
			for (i2 = 0; i2 < buttons.length; i2++)
			{
				b2 = buttons[i2];
				if (b2==null || b2.states == 2)
					continue;
		
				bmpBG.drawFillRect(b2.dstX,b2.dstY,b2.w,b2.h);
				b2.destroy();
				buttons[i2] = null;
			}
			
			parseAds("load"+(i%5));
			adCurrent = i;
		}

		//-----------------------------------------------------
		// Help key
		//-----------------------------------------------------
		if (keyPressed == 72)
		{
			GameObject.openWitchbladeHelp();
		}

		//-----------------------------------------------------
		// Status line: current hint, or the score statistics
		//-----------------------------------------------------
		int statusBmpTop = 350;
		int statusY = statusBmpTop+2;
		int statusWidth = 640;
		int statusHeight = 20;
	
		int statY = statusY;

		if (hfactor > 0 && htext != null && htext.length() > 0)
		{
			// Fade from 0 to FF for hint fade
			bmpBG.setDrawColor(0,0,0);
			bmpBG.drawFillRect(0,statusBmpTop,statusWidth,statusHeight);
			dirtyStat = true;

			if (hfactor<0.0f) hfactor=0.0f;
			if (hfactor>1.0f) hfactor=1.0f;

			fntHint.setTextColor(Math.round(64*hfactor),Math.round(200*hfactor),Math.round(64*hfactor));

			// Draw the hint at the largest height that fits
			int fh = 12;
			do
			{
				fntHint.setTextHeight(fh);
				h = fntHint.getTextStringWidth(htext);
				if (h<=640)
				{
					fntHint.drawText(bmpBG,(640-h)/2,352,htext);
					break;
				}
			} while (--fh > 8);
		}
		else
		{
			// Always draw points & percentages
			if (dirtyFlag || dirtyStat)
			{
				dirtyStat = false;

				bmpBG.setDrawColor(0,0,0);
				bmpBG.drawFillRect(0,statusBmpTop,statusWidth,statusHeight);

				fntStats.setTextColor(160,160,160);
				fntStats.drawText(bmpBG,20,statY,"Trivia Score:  "+statPoints);

				// Draw the "1 of 4 (25%)" # correct from # asked
				// Also show "avg. time" from question posed until answer given
	
				if (statAsked>0)
				{
					// Rounding can reach 100 before every answer is right. 199 of 200 is 99.5,
					// which rounds to 100 and is shown as 99.
					int percent = Math.round(statCorrect * 100.0f / statAsked);
	
					if (percent == 100 && statCorrect != statAsked)
						percent = 99;
					fntStats.drawText(bmpBG,200,statY,""+statCorrect+" of "+statAsked+"  ("+percent+"%)");

					int avg;

					// Kept in hundredths of a second and capped at 99.99. A total of 130.6 s over
					// 2 questions gives 6530, shown as 65.30. Only time spent in STATE_QUESTION
					// counts.
					avg = (int)((statTimerTotal*100)/statAsked);
					if (avg>9999)
						avg = 9999;
					i = avg/100;
					h = avg%100;
					s = "Avg. Time: "+i+"."+(h<10?"0":"")+h;
					fntStats.drawText(bmpBG,360,statY,s);

					if (statStreak > 1)
						fntStats.drawText(bmpBG,530,statY,"Streak: "+statStreak+((statStreak==statBestStreak)?"!":""));
		
					/* Elements and their X positions on the screen:

					 20  "Trivia Score: 000000"
					200  "0 of 0  (00%)"
					360  "Avg. Time: 65.30"
					530  "Streak: 00"

					*/

				}
			}
		}

		// Just began answer - see if answers have changed
		if (statTimer==0)
			dirtyFlag = true;

		// Any fade strictly between 0 and 1 keeps the question area redrawing every frame.
		if (qfactor > 0 && qfactor < 1)
			dirtyFlag = true;

		if (afactor > 0 && afactor < 1)
			dirtyFlag = true;

		if (hfactor > 0 && hfactor < 1)
			dirtyFlag = true;

		// No static answer refresh
		if (state == STATE_QUESTION)
			if (statTimer>0)
				dirtyFlag = false;

		// Rollover given?  Redraw!
		if (hoverOverAnswerID != lastRollover)
		{
			// Sits after the STATE_QUESTION suppression so a hover change still forces a redraw.
			dirtyFlag = true;
			lastRollover = hoverOverAnswerID;
		}

		if (dirtyFlag)
		{
			dirtyFlag = false;

			bmpBG.setDrawColor(0,0,0);
			bmpBG.drawFillRect(0,94,640,94+152);

			if (qfactor<0) qfactor=0;
			if (qfactor>1) qfactor=1;

			h = 255;
			tx = 240;
			w = 128;
			// Before an answer the question is gold. After it, green for a right guess and red for
			// a wrong one, all scaled by qfactor.
			if (state >= STATE_RESULT)
			{
				if (current.isCorrect(lastGuess))
				{
					h = 0;
					tx = 255;
					w = 0;
				}
				else
				{
					h = 255;
					tx = 0;
					w = 0;
				}
			}

			fntQuestion.setTextColor(Math.round(h*qfactor),Math.round(tx*qfactor),Math.round(w*qfactor));

			tx = 20;
			// Centers the block of lines around y 150, shifted down with the answers when there
			// are fewer of them.
			i2 = 150-((qlines.size()*qfntinc)/2) + antiWrapScaling;	// Center the question lines

			for (i = 0;i<qlines.size();i++)
			{
				s = (String)qlines.elementAt(i);
				fntQuestion.drawText(bmpBG,tx,i2,s);
				i2 += qfntinc;
			}

			// Points and category show before an answer and during the first 0.5 s of the result
			// fade.
			if (state < STATE_RESULT || state==STATE_RESULT && stateTimer<0.5f)	// Question hasn't been answered yet?  Show points and possibly category
			{
				// Question points and category grid
				s = "   For "+current.points+((current.points!=1)?" points:":" point:");

				if (current.category.length()>0)
					s += "  ("+current.category+")";
				fntCategory.setTextColor(Math.round(220*qfactor),Math.round(200*qfactor),Math.round(100*qfactor));

				tx = (640-20)-fntCategory.getTextStringWidth(s);
				fntCategory.drawText(bmpBG,tx,80,s);
			}

			// Answers
			int ax = 60;
			i2 = startText;

			fntAnswers.setTextHeight(answerFontHeight);
		
			float alphaScale = 0;
	
			for (i = 0;i<current.answers.size();i++)
			{
				alphaScale = afactor  + (((float)i)* -0.1f);
				if (alphaScale < 0) alphaScale =0;
				if (alphaScale > 1) alphaScale =1;

				h = 220;
				tx = 200;
				w = 100;

				if (state >= STATE_RESULT)
				{
					// Correct answers turn green and wrong guesses red, each with its marker drawn
					// only for the guessed row. Other answers turn grey. Hover overrides the
					// colour below.
					if (current.isCorrect(i))
					{
						h = 0;
						tx = 255;
						w = 0;

						if (i == lastGuess)
							bmpBG.copyRect(bmpPieces,0,0 , 0,20,20,30,i2,20,20);
					}
					else if (i == lastGuess)
					{
						h = 255;
						tx = 0;
						w = 0;

						if (i == lastGuess)
							bmpBG.copyRect(bmpPieces,0,32 , 0,20,20,30,i2,20,20);
					}
					else
					{
						h = 96;
						tx = 96;
						w = 96;
					}
				}

				if (i == hoverOverAnswerID)
				{
					bmpBG.copyRect(bmpPieces,0,64 , 0,40,20,15,i2,40,20);
					h = 64;
					tx = 64;
					w = 224;
				}


				fntAnswers.setTextColor(Math.round(h*alphaScale),Math.round(tx*alphaScale),Math.round(w*alphaScale));

				s = (String)current.answers.elementAt(i);
				fntAnswers.drawText(bmpBG,ax,i2,""+(i+1)+") "+s);
				i2 = i2 + incText;
			}
		}
	}
};
