/*
 * Drives the game from a Nokia full-screen canvas in one of two modes chosen by flag bit 0x1000.
 * With the bit set, key events go to the game and a thread started by startLoop ticks, repaints
 * and paces frames. Without it, the thread waits up to delay milliseconds, or until a key is
 * released, and then sends one command to the game. Hiding the canvas pauses the app, and showing
 * it unpauses only when resumeOnShow is set.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

public class GameScreen extends FullCanvas implements Runnable
{
	private Bowling game;
	public int     delay;
	public int     flags;
	public boolean running;
	public boolean repaintEnabled;
	private long   lastFrameTime;

	public GameScreen(Bowling game, int delay, int flags)
	{
		this.game = game;
		this.delay = delay;
		this.flags = flags;
	}

	public void startLoop(boolean run, boolean repaint)
	{
		running         = run;
		repaintEnabled  = repaint;

		(new Thread(this)).start();
	}

	public void paint(Graphics g)
	{
		game.paint(g);
	}

	protected void keyPressed(int keyCode)
	{
		// Presses are dropped while game.running is true, but repeats and releases below do not
		// check it.
		if (game.running)
		{
			return;
		}/* if */

		if ((flags & 0x1000) != 0)
		{
			game.onKeyPressed(keyCode);
		}/* if */
	}
	
	protected void keyRepeated(int keyCode)
	{
		if ((flags & 0x1000) != 0)
		{
			game.onKeyPressed(keyCode);
		}/* if */
	}
	
	protected void keyReleased(int keyCode)
	{
		if ((flags & 0x1000) != 0)
		{
			game.onKeyReleased(keyCode);
		}/* if */
		else
		{
			// In wait mode a release replaces flags with 5 and wakes run() early, so the command
			// sent becomes 5 | 0x400.
			flags = 5;

			synchronized (this)
			{
				notifyAll();
			}
		}
	}

	public void run()
	{
		if ((flags & 0x1000) != 0)
		{
			for (;;)
			{
				if (repaintEnabled)
				{
					game.tick();
					repaint();
					serviceRepaints();
				}/* if */

				// lastFrameTime starts at 0, so the first frame never sleeps. Later frames are
				// padded to 50 ms, for example 30 ms of work sleeps 20.
				long elapsed = System.currentTimeMillis() - lastFrameTime;

				if (elapsed < 50L)
				{
					try
					{
						Thread.sleep(50L - elapsed);
					}/* try */
					catch (Exception e)
					{
					}
				}/* if */

				lastFrameTime = System.currentTimeMillis();

				// running is checked only after a frame, so at least one pass runs even when the
				// loop was started with run false.
				if (!running)
				{
					break;
				}/* if */
			}/* while */
		}/* if */
		else
		{
			synchronized (this)
			{
				try
				{
					wait(delay);
				}/* try */
				catch (Exception e)
				{
				}
			}
			
			game.handleCommand(flags | 0x400, false);
		}/* else */
	}

	public void hideNotify()
	{
		game.pauseApp();

		if (!game.soundEnabled)
		{
			game.paused = true;
		}
		else
		{
			game.soundEnabled = false;
		}
	}
	
	public void showNotify()
	{
		if (game.resumeOnShow)
		{
			game.paused = false;
			game.resumeOnShow = false;
		}
	}
}
