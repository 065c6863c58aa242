import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/* Swings the arm and carries the ball through the throw */
public class Aimer
{
	public int scaleFactor;
	public int inputX;				
	public int swing;
	public int armIndex;		
	public int divisor;		
	public int minPos;		
	public int maxPos;
	static int velocity;			
	static int spin;			
	static int sweepDirection;		
	static int speedThreshold = 15;	
	
	public SpriteSheet[] armSprites;	
	public SpriteSheet   ballSprite;	
	
	/* Position and drawing row */
	public int  posX;
	public int  posY;
	public int  row;
	public int  ballWidth;

	private Bowling game;
	private int  sweepStep;

	/**
	* Constructor. Loads data and instantiates utility values.
	*/
	public Aimer(Bowling game)
	{

		ballWidth                 = 14;
		this.game                 = game;

		resetDivisor();

		try
		{
			armSprites = new SpriteSheet[4];

		    for (int i = 0; i < 4; i++)
		    {
			    Image image = Image.createImage("/images/" + (80 + i) + ".png");
		        // Each arm sheet holds three frames stacked vertically, and the ball sheet holds
		        // four.
		        armSprites[i] = new SpriteSheet(image, image.getWidth(), image.getHeight() / 3);
		    }/* for */
	
		    Image atlas = Image.createImage("/images/9.png");
		    ballSprite = new SpriteSheet(atlas, atlas.getWidth(), atlas.getHeight() / 4);
		}
		catch (Exception e)
		{
		}
	}

	/**
	* Resets the arm and the ball to the start position.
	*/
	public void reset()
	{
		swing       = 0;
		armIndex        = 3;
		scaleFactor        = 99;
		sweepStep       = -2;
		posX                = 180;
		posY                = 183;
		armSprites[armIndex].setPosition(180, 183);
		armSprites[armIndex].setFrame(0);
		armSprites[armIndex].setVisible(true);
		ballSprite.setPosition(180, 183);
		ballSprite.setVisible(true);
	}

	/**
	* Moves the arm one sweep step.
	*/
	public void updateSweep()
	{
		/* Move the arm back and forth, cycling its animation frames, with the ball below it */
	    if (posX < 10)
	    {
	    	sweepStep = 2;
	    }
	    else if (posX > 180)
	    {
	    	sweepStep = -2;
	    }

	    // posX moves by 4 per call, reversing below 10 or above 180.
	    posX += (2 * sweepStep);
		
	    int currentFrame = armSprites[armIndex].getFrame();
		int nextFrame;

		if (sweepDirection == 1)
		{
			nextFrame = currentFrame + 1 > 2 ? 0 : currentFrame + 1;
		}
		else
		{
			nextFrame = currentFrame - 1 < 0 ? 2 : currentFrame - 1;
		}

		// Frames advance only when posX is a multiple of 4; starting from 180, every call
		// qualifies.
		if (posX % 4 == 0)
		{
			armSprites[armIndex].setFrame(nextFrame);
		}

		armSprites[armIndex].setPosition(posX, posY);
		armSprites[armIndex].setVisible(true);

		ballSprite.setFrame(armIndex);
		ballSprite.setPosition(posX, posY + armSprites[armIndex].getFrameHeight());
		ballSprite.setVisible(true);

		inputX              = posX;
	}

	//--------------------------------------------------------------------------------------------------------------
	// Handles the ball thrower
	//--------------------------------------------------------------------------------------------------------------
	public boolean stepAndPlace()
	{
		computeRow();

		updateFlight();

		if (posY <= 20)
		{
			return false;
		}

		int nextPosX          = posX + armSprites[3].getFrameWidth() / 2 - armSprites[armIndex].getFrameWidth() / 2;
		int nextPosY          = posY + armSprites[3].getFrameHeight() / 2 - armSprites[armIndex].getFrameHeight() / 2;
		armSprites[armIndex].setPosition(nextPosX, nextPosY);
		ballSprite.setPosition(nextPosX + armSprites[armIndex].getFrameWidth() / 2 - ballSprite.getFrameWidth() / 2, nextPosY + armSprites[armIndex].getFrameHeight() - ballSprite.getFrameHeight() / 2);
		return true;
	}

	//--------------------------------------------------------------------------------------------------------------
	// Renders the game sprites
	//--------------------------------------------------------------------------------------------------------------
	public void render(Graphics g)
	{
		if (posY > 45)
		{
			if (game.gameState == 3)
			{
				ballSprite.draw(g);
			}
			armSprites[armIndex].draw(g);
		}
	}

	/**
	* Moves the sprites one step along the flight path.
	*/
	public void updateFlight()
	{
		if (velocity / 15 > 1)
		{
			posY -= velocity / 15;
		}
		else
		{
			posY -= 1;
		}

		computeBounds();
		swing += spin;

		int i = swing / 30;

		if (sweepDirection == 1)
		{
			if (velocity > speedThreshold)
			{
				posX += i;
			}
			else
			{
				posX += i / 2;
			}
		}
		else if (velocity > speedThreshold)
		{
			posX -= 2 * i;
		}
		else
		{
			posX -= i;
		}

		if (posX < minPos + 3)
		{
			posX = (minPos + 3);
		}
		if (posX > maxPos + 12)
		{
			posX = (maxPos + 12);
		}
		if (posY < 118)
		{
			armIndex = 0;
		}
		else if (posY < 148)
		{
			armIndex = 1;
		}
		else if (posY < 168)
		{
			armIndex = 2;
		}

		int frame = armSprites[armIndex].getFrame();
		int nextFrame = 0;
		if (sweepDirection == 1)
		{
			nextFrame = frame + 1 > 2 ? 0 : frame + 1;
		}
		else
		{
			nextFrame = frame - 1 < 0 ? 2 : frame - 1;
		}

		ballSprite.setFrame(armIndex);
		armSprites[armIndex].setFrame(nextFrame);
		armSprites[armIndex].setPosition(posX, posY);
	}

	/**
	* Computes the horizontal position and its limits from the height.
	*/
	public void computeBounds()
	{
		// 98 is the centre value; there the ball goes straight and computeScale is skipped.
		if (inputX == 98)
		{
			posX = inputX;
		}
		else
		{
			if (scaleFactor == 99)
			{
				computeScale(inputX);
			}
			
			// The drift from inputX grows with the distance climbed from the start height 183.
			posX = (183 - posY) / scaleFactor + inputX;
		}
		
		minPos = (183 - posY) / divisor + 5;
		// With divisor 2 the bounds narrow as posY falls: at posY 83, min is 55 and max is 110.
		maxPos = (183 - posY) / -divisor + 170 - 10;
	}

	/**
	* Sets the divisor used for the limits.
	*/
	public void resetDivisor()
	{
		divisor = 2;
	}

	/**
	* Computes the scale factor from inputX.
	* @param x not used
	*/
	public void computeScale(int x)
	{
		int i;
		
		if (inputX == 98)
		{
			return;
		}
		else if (inputX < 98)
		{
			i     = 98 - inputX;
			// For inputX 60, i is 38: 38*38/93 is 15, so scaleFactor is -120 / (15 - 38) = 5. An
			// offset of 1 or 2 makes the denominator -1 or -2, so scaleFactor stays nonzero.
			scaleFactor = -120 / (i * 38 / 93 - i);
		}
		else
		{
			i     = inputX - 98;
			scaleFactor = -120 / (i - i * 38 / 93);
		}
	}

	/**
	* Computes the drawing row from the height.
	*/
	public void computeRow()
	{
		// Rows rise with posY: 75 or less gives 1, up to 79 gives 2, up to 83 gives 3, above
		// gives 4.
		if (posY <= 75)
		{
			row = 1;
		}
		else if ((posY > 75) && (posY <= 79))
		{
			row = 2;
		}
		else if ((posY > 79) && (posY <= 83))
		{
			row = 3;
		}
		else if (posY > 83)
		{
			row = 4;
		}
	}
}// class Aimer
