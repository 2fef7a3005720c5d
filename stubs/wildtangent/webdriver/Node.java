package wildtangent.webdriver;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the engine plug-in's scene objects (absent; see README, "Stand-ins"): stage,
 * containers, groups, actors, cameras, lights and audio clips, told apart by their object type.
 * Each keeps its place in the tree, position, orientation, scale and collision box; an actor has
 * the motions, bones and extents of its placeholder; a clip plays silently for its placeholder's
 * length; a camera holds drops. Nothing is drawn.
 */
final class Node extends Thing implements WTActor, WTAudioClip3D, WTLight, WTCamera, WTStage
{
	static final int CONTAINER = 0x16, GROUP = 0x36, CAMERA = 0x56, LIGHT = 0x96, ACTOR = 0x40036;
	static final int CLIP = 0x80002, CLIP3D = 0x80016, STAGE = 0x100002;

	Node parent;
	final List<Node> children = new ArrayList<>();
	private float[] pos = {0, 0, 0}, fwd = {0, 0, 1}, up = {0, 1, 0}, scale = {1, 1, 1};
	boolean visible = true;
	private int mask = -1;
	/** Collision box minX, minY, minZ, maxX, maxY, maxZ; null until set or made. */
	private float[] box;
	private Model model;
	/** An actor's geometry extents, like a model's. */
	private float[] extents;
	private final List<String> motions = new ArrayList<>();
	private final List<Float> motionLengths = new ArrayList<>();
	private float length;
	private long startedAt = -1;
	private boolean looping;
	final List<Drop> drops = new ArrayList<>();

	Node(Engine engine, int type)
	{
		super(engine, type);
	}

	/**
	 * An actor from its placeholder: motion NAME SECONDS, bone NAME [X Y Z] (offset from the
	 * actor), extents MINX MINY MINZ MAXX MAXY MAXZ; or a clip: length SECONDS.
	 */
	static Node of(Engine engine, int type, byte[] placeholder)
	{
		Node node = new Node(engine, type);
		node.extents = Model.extents(placeholder);
		for(String[] fact : facts(placeholder))
		{
			float[] n = numbers(fact, fact.length - 1);
			if(fact[0].equals("motion") && fact.length > 2 && n != null)
			{
				node.motions.add(String.join(" ", java.util.Arrays.copyOfRange(fact, 1, fact.length - 1)));
				node.motionLengths.add(n[0]);
			}
			else if(fact[0].equals("length") && fact.length == 2 && n != null)
				node.length = n[0];
			else if(fact[0].equals("bone") && fact.length > 1)
			{
				float[] at = fact.length > 4 ? numbers(fact, fact.length - 3) : null;
				Node bone = new Node(engine, GROUP);
				bone.name = String.join(" ", java.util.Arrays.copyOfRange(fact, 1, at == null ? fact.length : fact.length - 3));
				if(at != null)
					bone.pos = at;
				node.addObject(bone);
			}
		}
		return node;
	}

	// Tree

	public void addObject(WTContainer child)
	{
		Node c = (Node)child;
		if(c == null)
			return;
		if(c.parent != null)
			c.parent.children.remove(c);
		c.parent = this;
		children.add(c);
	}

	public void removeObject(WTContainer child)
	{
		if(child != null && children.remove(child))
			((Node)child).parent = null;
	}

	public int getChildCount() { return children.size(); }
	public WTObject getChildByIndex(int index) { return children.get(index); }

	public WTObject getObjectByName(String name)
	{
		for(Node c : children)
		{
			if(c.name.equals(name))
				return c;
			WTObject found = c.getObjectByName(name);
			if(found != null)
				return found;
		}
		return null;
	}

	public void attach(WTModel model) { this.model = (Model)model; }
	public void attachSurfaceShader(WTSurfaceShader shader, float width, float height, int centerX, int centerY) { }
	public void detach() { model = null; }

	// Placement

	private static float[] cross(float[] a, float[] b)
	{
		return new float[] {a[1] * b[2] - a[2] * b[1], a[2] * b[0] - a[0] * b[2], a[0] * b[1] - a[1] * b[0]};
	}

	private static float dot(float[] a, float[] b) { return a[0] * b[0] + a[1] * b[1] + a[2] * b[2]; }

	private static float[] unit(float[] v)
	{
		float l = (float)Math.sqrt(dot(v, v));
		return l == 0 ? null : new float[] {v[0] / l, v[1] / l, v[2] / l};
	}

	/** Position, right, up and forward axes in the stage's coordinates (12 numbers). */
	private float[] frame()
	{
		float[] right = cross(up, fwd);
		if(parent == null)
			return new float[] {pos[0], pos[1], pos[2], right[0], right[1], right[2], up[0], up[1], up[2], fwd[0], fwd[1], fwd[2]};
		float[] p = parent.frame(), s = parent.scale, f = new float[12];
		float[] at = turn(p, new float[] {pos[0] * s[0], pos[1] * s[1], pos[2] * s[2]});
		float[][] axes = {at, turn(p, right), turn(p, up), turn(p, fwd)};
		for(int i = 0; i < 12; i++)
			f[i] = axes[i / 3][i % 3] + (i < 3 ? p[i] : 0);
		return f;
	}

	/** A vector in a frame's axes, turned into the stage's. */
	private static float[] turn(float[] f, float[] v)
	{
		float[] r = new float[3];
		for(int i = 0; i < 3; i++)
			r[i] = f[3 + i] * v[0] + f[6 + i] * v[1] + f[9 + i] * v[2];
		return r;
	}

	/** A vector in the stage's axes, turned into a frame's. */
	private static float[] unturn(float[] f, float[] v)
	{
		return new float[] {dot(v, new float[] {f[3], f[4], f[5]}), dot(v, new float[] {f[6], f[7], f[8]}), dot(v, new float[] {f[9], f[10], f[11]})};
	}

	/** A point given in the parent's coordinates, in the stage's. */
	private float[] inStage(float x, float y, float z)
	{
		if(parent == null)
			return new float[] {x, y, z};
		float[] p = parent.frame(), s = parent.scale;
		float[] at = turn(p, new float[] {x * s[0], y * s[1], z * s[2]});
		return new float[] {p[0] + at[0], p[1] + at[1], p[2] + at[2]};
	}

	public WTVector3D getAbsolutePosition() { float[] f = frame(); return new Vec(f[0], f[1], f[2]); }
	public WTVector3D getAbsoluteOrientationVector() { float[] f = frame(); return new Vec(f[9], f[10], f[11]); }
	public WTVector3D getAbsoluteOrientationUp() { float[] f = frame(); return new Vec(f[6], f[7], f[8]); }
	public WTVector3D getOrientationVector() { return new Vec(fwd[0], fwd[1], fwd[2]); }
	public WTVector3D getOrientationUp() { return new Vec(up[0], up[1], up[2]); }

	public void setPosition(float x, float y, float z) { pos = new float[] {x, y, z}; }

	public void setAbsolutePosition(float x, float y, float z)
	{
		if(parent == null)
		{
			setPosition(x, y, z);
			return;
		}
		float[] p = parent.frame(), s = parent.scale;
		float[] v = unturn(p, new float[] {x - p[0], y - p[1], z - p[2]});
		for(int i = 0; i < 3; i++)
			v[i] = s[i] == 0 ? 0 : v[i] / s[i];
		pos = v;
	}

	/** Forward as given, up made square to it; a zero or parallel pair keeps the old axes. */
	public void setOrientationVector(float fx, float fy, float fz, float ux, float uy, float uz)
	{
		float[] f = unit(new float[] {fx, fy, fz});
		float[] right = f == null ? null : unit(cross(new float[] {ux, uy, uz}, f));
		if(right == null)
			return;
		fwd = f;
		up = cross(f, right);
	}

	public void setAbsoluteOrientationVector(float fx, float fy, float fz, float ux, float uy, float uz)
	{
		float[] f = {fx, fy, fz}, u = {ux, uy, uz};
		if(parent != null)
		{
			float[] p = parent.frame();
			f = unturn(p, f);
			u = unturn(p, u);
		}
		setOrientationVector(f[0], f[1], f[2], u[0], u[1], u[2]);
	}

	/** Turns the orientation by degrees about an axis. */
	public void setRotation(float x, float y, float z, float degrees)
	{
		float[] k = unit(new float[] {x, y, z});
		if(k == null)
			return;
		double a = Math.toRadians(degrees);
		float c = (float)Math.cos(a), s = (float)Math.sin(a);
		float[][] turned = new float[2][];
		float[][] axes = {fwd, up};
		for(int i = 0; i < 2; i++)
		{
			float[] v = axes[i], kv = cross(k, v);
			float kd = dot(k, v) * (1 - c);
			turned[i] = new float[] {v[0] * c + kv[0] * s + k[0] * kd, v[1] * c + kv[1] * s + k[1] * kd, v[2] * c + kv[2] * s + k[2] * kd};
		}
		setOrientationVector(turned[0][0], turned[0][1], turned[0][2], turned[1][0], turned[1][1], turned[1][2]);
	}

	public void setRotation(float x, float y, float z, float degrees, int sameCoordSys) { setRotation(x, y, z, degrees); }
	public void setConstantRotation(float x, float y, float z, float degreesPerSecond) { }
	public void setAbsoluteScale(float scale) { setAbsoluteScale(scale, scale, scale); }
	public void setAbsoluteScale(float x, float y, float z) { scale = new float[] {x, y, z}; }
	public void setVisible(boolean visible) { this.visible = visible; }
	public void setLookAt(WTCamera camera, int options) { }
	public void setLightMask(int mask) { }
	public void setBitmapOpacity(int opacity) { }
	public void setBitmapOrientation(float degrees) { }
	public void setBitmapSize(float width, float height) { }
	public void setBitmapTextureRect(float u0, float v0, float u1, float v1) { }
	public void highlight(boolean on) { }

	// Collision

	/** The geometry's extents, an actor's own or its model's; null without geometry. */
	private float[] geometry()
	{
		return extents != null ? extents : model != null ? model.extents : null;
	}

	public WTVector3D getGeometryExtents(boolean max)
	{
		float[] g = geometry();
		int o = max ? 3 : 0;
		return g == null ? new Vec(0, 0, 0) : new Vec(g[o] * scale[0], g[o + 1] * scale[1], g[o + 2] * scale[2]);
	}

	public void makeCollisionBox()
	{
		float[] g = geometry();
		box = g == null ? new float[6] : g.clone();
	}

	public void makeCollisionBox(int options) { makeCollisionBox(); }

	public void setCollisionBox(float minX, float maxX, float minY, float maxY, float minZ, float maxZ)
	{
		box = new float[] {minX, minY, minZ, maxX, maxY, maxZ};
	}

	public void setCollisionMask(int mask) { this.mask = mask; }

	/** The collision box (or geometry) as a box along the stage's axes; null without either. */
	private float[] stageBox()
	{
		float[] b = box != null ? box : geometry();
		if(b == null)
			return null;
		float[] f = frame(), r = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
		for(int corner = 0; corner < 8; corner++)
		{
			float[] v = turn(f, new float[] {b[(corner & 1) * 3] * scale[0], b[1 + (corner >> 1 & 1) * 3] * scale[1], b[2 + (corner >> 2) * 3] * scale[2]});
			for(int i = 0; i < 3; i++)
			{
				r[i] = Math.min(r[i], f[i] + v[i]);
				r[3 + i] = Math.max(r[3 + i], f[i] + v[i]);
			}
		}
		return r;
	}

	/** The nearest hit of a sweep so far. */
	private static final class Sweep
	{
		float t = 2;
		Node hit;
		float[] normal;
	}

	public WTCollisionInfo checkCollision(float x, float y, float z, boolean slide, int mask)
	{
		return checkCollision(x, y, z, slide, mask, 0);
	}

	/**
	 * Sweeps this container's box from where it is to x, y, z (the parent's coordinates, like
	 * setPosition) against the boxes of the stage's other containers whose mask shares a bit with
	 * mask (a container with mask 0 hides its subtree; this one and its subtree are left out) and
	 * against the flat ground at y = 0, which stops downward moves. A box already overlapping one
	 * counts as hit at the start unless the move heads away from it.
	 */
	public WTCollisionInfo checkCollision(float x, float y, float z, boolean slide, int mask, int options)
	{
		if(mask == 0)
			return null;
		float[] a = stageBox();
		float[] from = inStage(pos[0], pos[1], pos[2]);
		if(a == null)
			a = new float[] {from[0], from[1], from[2], from[0], from[1], from[2]};
		float[] to = inStage(x, y, z);
		float[] d = {to[0] - from[0], to[1] - from[1], to[2] - from[2]};
		Sweep s = new Sweep();
		for(Node stage : engine.stages)
			stage.sweep(this, a, d, mask, s);
		if(d[1] < 0 && a[1] + d[1] < 0 && Math.max(0, -a[1] / d[1]) < s.t)
		{
			s.t = Math.max(0, -a[1] / d[1]);
			s.hit = engine.ground;
			s.normal = new float[] {0, 1, 0};
		}
		if(s.hit == null)
			return null;
		float t = s.t;
		Vec at = new Vec(pos[0] + (x - pos[0]) * t, pos[1] + (y - pos[1]) * t, pos[2] + (z - pos[2]) * t);
		return new Hit(s.hit, at, new Vec(s.normal[0], s.normal[1], s.normal[2]), t * (float)Math.sqrt(dot(d, d)));
	}

	private void sweep(Node mover, float[] a, float[] d, int mask, Sweep s)
	{
		for(Node c : children)
		{
			if(c == mover || c.mask == 0)
				continue;
			float[] b = (c.mask & mask) != 0 ? c.stageBox() : null;
			if(b != null)
				test(c, a, d, b, s);
			c.sweep(mover, a, d, mask, s);
		}
	}

	/** Box a moved by d against box b, by the time each axis's gap opens and closes. */
	private static void test(Node c, float[] a, float[] d, float[] b, Sweep s)
	{
		float enter = -Float.MAX_VALUE, leave = Float.MAX_VALUE;
		int axis = 0;
		for(int i = 0; i < 3; i++)
		{
			if(d[i] == 0)
			{
				if(a[3 + i] <= b[i] || a[i] >= b[3 + i])
					return;
				continue;
			}
			float t0 = ((d[i] > 0 ? b[i] - a[3 + i] : b[3 + i] - a[i])) / d[i];
			float t1 = ((d[i] > 0 ? b[3 + i] - a[i] : b[i] - a[3 + i])) / d[i];
			if(t0 > enter)
			{
				enter = t0;
				axis = i;
			}
			leave = Math.min(leave, t1);
		}
		if(enter >= leave || enter > 1 || leave <= 0)
			return;
		float[] normal = new float[3];
		if(enter < 0)
		{
			// Overlapping at the start: a hit unless the move heads away from the other box.
			float away = 0, least = Float.MAX_VALUE;
			for(int i = 0; i < 3; i++)
			{
				float gap = (b[i] + b[3 + i] - a[i] - a[3 + i]) / 2;
				away += d[i] * gap;
				float depth = Math.min(a[3 + i] - b[i], b[3 + i] - a[i]);
				if(depth < least)
				{
					least = depth;
					axis = i;
					normal = new float[3];
					normal[i] = gap > 0 ? -1 : 1;
				}
			}
			if(away < 0)
				return;
			enter = 0;
		}
		else
			normal[axis] = d[axis] > 0 ? -1 : 1;
		if(enter < s.t)
		{
			s.t = enter;
			s.hit = c;
			s.normal = normal;
		}
	}

	// Actor

	public int getMotionCount() { return motions.size(); }
	public String getMotionName(int index) { return motions.get(index); }

	public float getMotionLength(String motion)
	{
		int i = motions.indexOf(motion);
		return i < 0 ? 0 : motionLengths.get(i);
	}

	public void playMotion(String motion, int start, int loop, float blend) { }
	public void blendMotion(String motion, float weight, float time, float speed, float blendIn, float blendOut) { }
	public void stopMotion() { }
	public void removeTexture() { }
	public void removeTexture(String part) { }
	public void setTexture(WTBitmap bitmap, String part) { }
	public void setSurfaceShader(WTSurfaceShader shader) { }
	public void setSurfaceShader(WTSurfaceShader shader, String part) { }
	public void setLODMax(float max) { }
	public void setLODQuality(float quality) { }

	// Audio clip: silent, playing for its length (a looping one until stopped)

	public boolean isPlaying() { return startedAt >= 0 && (looping || engine.clock - startedAt < length * 1000); }
	public void setVolume(int volume) { }
	public void start() { start(0); }

	public void start(int loop)
	{
		startedAt = engine.clock;
		looping = loop != 0;
	}

	public void stop() { startedAt = -1; }
	public void setCamera(WTCamera camera) { }
	public void setMinDistance(float distance) { }
	public void setMaxDistance(float distance) { }
	public void setVolumeScale(float scale) { }

	// Light

	public void setRange(float range) { }
	public void setConstantAttenuation(float value) { }
	public void setLinearAttenuation(float value) { }
	public void setQuadraticAttenuation(float value) { }

	// Camera

	public WTDrop addDrop(WTBitmap bitmap, boolean front) { return new Drop(engine, bitmap, drops); }
	public void removeDrop(WTDrop drop) { drops.remove(drop); }
	public void setViewRect(int x, int y, int width, int height) { }
	public void setClipping(float back, float front) { }
	public void setFieldOfView(float degrees) { }
	public void suspend(boolean keepImage) { }
	public void resume() { }

	// Stage

	public WTCamera createCamera() { return new Node(engine, CAMERA); }
	public void setBGColor(int r, int g, int b) { }
	public void setFogEnabled(boolean enabled) { }
	public void setFogColor(int r, int g, int b) { }
	public void setFogStartDistance(float distance) { }
	public void setFogEndDistance(float distance) { }

	/** A point or direction handed to the game. */
	static final class Vec implements WTVector3D
	{
		final float x, y, z;

		Vec(float x, float y, float z)
		{
			this.x = x;
			this.y = y;
			this.z = z;
		}

		public float getX() { return x; }
		public float getY() { return y; }
		public float getZ() { return z; }
	}

	/** What a sweep hit: the container, where the mover stops, the surface's normal, how far. */
	static final class Hit implements WTCollisionInfo
	{
		private final WTObject hit;
		private final WTVector3D at, normal;
		private final float distance;

		Hit(WTObject hit, WTVector3D at, WTVector3D normal, float distance)
		{
			this.hit = hit;
			this.at = at;
			this.normal = normal;
			this.distance = distance;
		}

		public WTObject getHitObject() { return hit; }
		public WTVector3D getNewPosition() { return at; }
		public WTVector3D getImpactNormal() { return normal; }
		public float getImpactDistance() { return distance; }
	}
}
