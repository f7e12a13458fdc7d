/*
 * Plays one action of a shared AnimationResource frame by frame and draws its current frame.
 * Players that load the same path share one resource. The sharing goes through three parallel
 * static Vectors of names, resources and reference counts, and release unloads the resource when
 * the last reference goes. Each call to play or playFrames adds 100 to a timer and moves to the
 * next frame once the timer reaches that frame's duration, spending one loop at the end of the
 * action. render and currentFrame read actionIndex and frameIndex as the last play call left them.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * 此类实现了动画播放功能，动画图片资源来自于AnimationResource,后者存储了多个动画图片.
 * 
 * 使用这个类，可以播放指定动画.
 *
 */
public final class AnimationPlayer {
	// 动画资源
	public AnimationResource resource;

	// 当前动作下标
	public int actionIndex;

	// 当前帧的实际下标
	public int frameIndex;
	
	// 帧计时器
	private int frameTick;

	// 是否正在播放
	private boolean playing = false;

	// 是否结束播放
	private boolean finished = false;

	// 是否关闭显示
	private boolean closed = false;
	/**
	 * Remaining loop count. play takes a new value only when this is 0 or negative, playFrames
	 * only when it is 0. Each pass through the last frame decrements it, and playback stops when
	 * it reaches 0, so a negative count never stops by counting down.
	 */
	public int loops = 0;
	
	/**
	 * 存储映射!
	 * 这里的存储路径是唯一的.
	 */
	private static Vector resourceNames = new Vector();

	/**
	 * 动画资源，与resourceNames对应!
	 */
	private static Vector resources = new Vector();

	/**
	 * 动画资源引用,记录每一个资源被映射的次数！
	 */
	private static Vector refCounts = new Vector();

	/**
	 * Drops the previous player's reference before loading, so replacing one player with another
	 * keeps the shared counts balanced. The old player's resource may be unloaded after this.
	 */
	public AnimationPlayer(AnimationPlayer player, String resName) {
		if (player != null)
			player.release();
		load(resName, false);
	}

	public AnimationPlayer(String resName) {
		this(resName, false);
	}
	
	/**
	 * 根据资源路径创建动画资源.
	 * @param resName 资源路径
	 * @param delayLoad 传给动画资源的加载标志
	 */
	public AnimationPlayer(String resName, boolean delayLoad) {
		load(resName, delayLoad);
	}
	
	/**
	 * 负责动画资源的读取
	 * @param resName 动画资源路径
	 * @param delayLoad 传给动画资源的加载标志
	 */
	private void load(String resName, boolean delayLoad) {
		// Normalizes the key so that "hero" and "hero.bin" map to the same shared entry.
		if (!resName.endsWith(".bin")) {
			resName += ".bin";
		}
		// The path is the lookup key, and one index addresses resourceNames, resources and
		// refCounts together, so all three must always change at the same index.
		int index = resourceNames.indexOf(resName);
		if (index != -1) { // 如果存在同名资源,就使用该资源
			AnimationResource res = (AnimationResource) resources.elementAt(index);
			int refCount = ((Integer) refCounts.elementAt(index)).intValue();
			// Integer is immutable, so the count is replaced with a new boxed value.
			refCounts.setElementAt(new Integer(refCount + 1), index);
			resource = res;
		} else {
			// 不存在就创建之
			AnimationResource res = new AnimationResource(resName, delayLoad);
			resource = res;
			// 记录到映射中,使用字符串作为唯一键
			resourceNames.addElement(resName);
			resources.addElement(res);
			refCounts.addElement(new Integer(1));
		}
		// The resource records this player both when it is shared and when it is newly created.
		resource.addPlayer(this);
	}
	
	/**
	 * 重置播放,回到初始画面.
	 */
	public final void reset() {
		frameIndex = 0;
		frameTick = 0;
	}

	/**
	 * 按当前动作和循环次数继续播放.
	 */
	public final void advance() {
		play(actionIndex, loops);
	}

	/**
	 * 要摧毁动画了,就处理一下从映射上卸载
	 */
	public final void release() {
		// Finds the entry by the resource's own path, which matches the normalized key from load.
		// Each call drops one reference, so call it once per player.
		int index = resourceNames.indexOf(resource.path);
		int refCount = ((Integer) refCounts.elementAt(index)).intValue();
		if (refCount > 1) {
			refCounts.setElementAt(new Integer(refCount - 1), index);
		} else {
			// Last reference: the entry leaves all three Vectors at the same index and the
			// resource is unloaded.
			resourceNames.removeElementAt(index);
			resources.removeElementAt(index);
			resource.unload();
			refCounts.removeElementAt(index);
		}
		resource.removePlayer(this);
	}

	/**
	 * 播放off的动画
	 * 
	 * @param off 动画类型
	 * @param loops 循环次数
	 */
	public final void play(int off, int loops) {
		// An action past the end stops playback without touching frame or timer.
		if (off >= resource.actions.length) {
			playing = false;
			return;
		}
		if (resource.actions[actionIndex].frames.length <= frameIndex) {
			playing = false;
			return;
		}
		// Switching actions restarts at frame 0. Repeating the same action keeps frame and timer,
		// which is how calling play every tick advances the animation.
		if(actionIndex != off){
			frameIndex = 0;
			frameTick = 0;
		}
		actionIndex = off;
		playing = true;
		// A running count is not reset by repeated calls. For example, play(2, 3) called every
		// tick sets loops to 3 once, and it then counts down 2, 1, 0.
		if (this.loops == 0 || this.loops < 0) {
			this.loops = loops;
		}
		// 推进帧计时
		if (playing) {
			// The check comes before the increment. With a duration of 300, the frame changes on
			// the fourth call, once three +100 steps have brought frameTick to 300.
			if (this.frameTick >= resource.actions[actionIndex].durations[frameIndex]) {
				this.frameTick = 0;
				if (frameIndex < resource.actions[actionIndex].frames.length - 1) {
					frameIndex++;
					finished = false;
				} else {
					// At the last frame, finished is set and one loop is spent. Playback then
					// either stops on that frame or wraps to frame 0.
					finished = true;
					this.loops--;
					if (this.loops == 0) {
						playing = false;
					} else {
						frameIndex = 0;
						
					}
				}
			}
			// Each call counts as 100 time units, the same units as the durations.
			this.frameTick += 100;
		}
	}
	
	/**
	 * frame -- 整型，播放的起始帧，若是播放帧大于播放里帧数则不播放
	 * 
	 */
	public final void playFrames(int off,int loops,int frame) {
		if (off >= resource.actions.length) {
			playing = false;
			return;
		}
		if (resource.actions[off].frames.length <= 0) {
			playing = false;
			return;
		}
		// Rejects a start frame at or beyond the action's frame count.
		if (resource.actions[off].frames.length <=frame) {
			System.out.println("填写帧数大于总的动作帧数="+frame);
			playing = false;
			return;
		}
		// The start frame applies only when switching actions. Later calls with the same action
		// ignore it and continue from frameIndex.
		if(actionIndex != off){
			this.frameIndex = frame;
			frameTick = 0;
		}
		actionIndex = off;
		playing = true;
		// Unlike play, a negative loops argument turns playback off for this call whenever loops
		// is already nonzero.
		if (this.loops == 0) {
			this.loops = loops;
		}else{
			if(loops < 0)
				playing = false;
		}
		// 推进帧计时
		if (playing) {
			if (this.frameTick >= resource.actions[actionIndex].durations[this.frameIndex]) {
				this.frameTick = 0;
				if (this.frameIndex < resource.actions[actionIndex].frames.length - 1) {
					this.frameIndex++;
					finished = false;
				} else {
					finished = true;
					this.loops--;
					if (this.loops == 0) {
						playing = false;
					} else {
						this.frameIndex = 0;
						
					}
				}
			}
			this.frameTick += 100;
		}
	}

	/**
	 * 在(x,y)处绘制当前帧
	 * @param g 画布
	 * @param x 横坐标
	 * @param y 纵坐标
	 */
	public final void render(Graphics g, int x, int y) {
		
		// Skips drawing when frameIndex is out of range for the current action.
		if (resource.actions[actionIndex].frames.length <= frameIndex) {
			return;
		}

		resource.actions[actionIndex].frames[frameIndex].draw(g, x, y);
	}
	
	public final AnimationFrame currentFrame(){
		// Indexes without the bounds check that render does.
		return resource.actions[actionIndex].frames[frameIndex];
	}

	/**
	 * 是否停止播放?
	 */
	public final boolean isStopped() {
		// True when play or playFrames rejected their arguments or the loop count ran out.
		if (!playing) {
			return true;
		}
		return false;
	}

	public final boolean isFinished() {
		return finished;
	}
}
