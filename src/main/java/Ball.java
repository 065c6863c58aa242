public class Ball {
	public int x, y, angle;
	
	public byte direction;
	
	public byte stepsLeft = 0;

	private Bowling game;
	
    // forward and side tables
    private int dFT = 24;
    private int dST = 8;
    private byte forwTl[] = new byte[dFT + 1];
    private byte sideTl[] = new byte[dST + 1];
    private byte oneD[] = new byte[]{
        -3, -2, -1,
        0, 1, 2, 3
    };

    private byte oneD_[] = new byte[]{
        -3, -2, -1,
        0, 1, 2, 3
    };

    public Ball(Bowling game) {
    	
    	this.game = game;
    	direction = 0;
    	
    }// Ball
    
    /* Sets the position and rebuilds the tables */
    public void setPosition(int[] values)
    {
      x = values[0];
      y = values[1];
      angle = values[2];
      buildForwardTable(dFT);
      buildSideTable(dST);
    }

    /* Move one step */
    public void move()
    {
    	// Movement stops when the step budget runs out or the game is paused.
    	if ((stepsLeft == 0) || (game.paused))
    	{
    		return;
    	}
  
    	stepsLeft = ((byte)(stepsLeft - 1));
    	
    	// Directions 1 to 4 move right by 4 down to 1, 6 to 9 move left by 1 up to 4; 5 and 0 keep
    	// x. y always climbs by 2 per step.
    	switch (direction)
    	{
	    	case 1:
	    		x = (x + 4);
	    		break;
	    	case 2:
	    		x = (x + 3);
	    		break;
	    	case 3:
	    		x = (x + 2);
	    		break;
	    	case 4:
	    		x = (x + 1);
	    		break;
	    	case 6:
	    		x = (x - 1);
	    		break;
	    	case 7:
	    		x = (x - 2);
	    		break;
	    	case 8:
	    		x = (x - 3);
	    		break;
	    	case 9:
	    		x = (x - 4);
	    }
    	 
	      y = (y - 2);
    }

    /* Collision detection against other balls and a target area */
	public boolean checkCollision(Ball[] balls, int targetX, int targetY, int targetWidth) {
		int i = 1;
		int j = 1;
		int k = 1;
		int m = 1;
		boolean playSound = false;
		try
		{
			for (i = 0; i < balls.length; ++i)
			{
				j = balls[i].direction == 0 ? 1 : 0;
				if (j == 0)
				{
					k = y + 1;
					m = y + 2;
					j = (k <= balls[i].y) && (m >= balls[i].y) ? 0 : 1;
					if (j == 0)
					{
						// Scans side offsets from 3 down to -5, and a negative offset is mirrored
						// into sideTl by its magnitude.
						for (j = 3; j >= -(dST - 3); --j)
						{
							k = x - j;
							m = balls[i].x;
							if (k == m)
							{
								if (j < 0) {
									playSound = applyStep(sideTl[(-j)], -1, mapDirection(sideTl[(-j)]), 20, -j);
								} else {
									playSound = applyStep(sideTl[j], -1, mapDirection(sideTl[j]), 20, j);
								}
								return playSound;
							}
							continue;
						}
					}
				}
			}
		}
		catch (Exception e)
		{
		}
		k = targetY - 2;
		m = targetY - 12;
		j = k >= y ? 1 : 0;
		// j is 0 only when targetY - 12 <= y <= targetY - 2, a 10-pixel band just above the
		// target.
		j = j != 0 ? m <= y ? 0 : 1 : 1;
		if (j == 0)
		{
			k = targetX - 4;
			m = targetX + targetWidth + 4;
			i = k <= x ? 0 : 1;
			// i is 0 only when x lies within targetX - 4 to targetX + targetWidth + 4.
			i = i != 0 ? 1 : m < x ? 1 : 0;
			if (i != 0)
			{
				return false;
			}
			try
			{
				int bla = 2;
				int bla2 = 3;
				// Scans offsets 3 down to -21, and the first that matches deflects the pin; bla and
				// bla2 shift the lookup so that offsets 2 to 0 index 0 to 2 and offsets -1 to -21
				// index 5 to 25. An offset outside the array (3 or -21) throws and returns false.
				for (i = 3; i >= -(dFT - 3); --i)
				{
					if (targetX == x + i)
					{
						if (i >= 0) {
							playSound = applyStep(forwTl[(i - 2 * bla)], -1, mapDirection(forwTl[(i - 2 * bla)]), 20, i);
						} else {
							playSound = applyStep(forwTl[(i + 2 * bla2)], -1, mapDirection(forwTl[(i + 2 * bla2)]), 20, -i);
						}
						return playSound;
					}
					if (i < 0)
					{
						bla2 = bla2 + 1;
						continue;
					}
					bla = bla - 1;
				}
			}
			catch (Exception e)
			{
				return false;
			}
			return playSound;
		}
		return false;
	}

    /* Apply a passive step */
    public boolean applyStep(int dx, int dy, int newDirection, int steps, int offset) {

    	direction = ((byte) newDirection);
    	y += dy;
    	x += dx;
    	stepsLeft = ((byte)steps);
    	
    	return true;
    }

    /* Builds the forward deflection table */

    public void buildForwardTable(int size) {
        // With size 24 and 7 values, each value fills 3 slots: indices 1 to 21 hold -3, -2, -1, 0,
        // 1, 2, 3 three times each.
        int cy = size / oneD.length;
        int k = 0;

        try {

            for (int cx = 0; cx < oneD.length; cx++) {

                int m = k - cx;

                for (int step = 1; step <= cy; step++) {

                    k = m + cx + step;
                    forwTl[k] = oneD[cx];

                }// for
            }// for
        } catch (Exception e) {
        }

        // Patches the ends the loop leaves unset: index 0 becomes -3 and 22 to 24 become 3.
        forwTl[(size - 0)] = 3;
        forwTl[(size - 24)] = -3;
        forwTl[(size - 1)] = 3;
        forwTl[(size - 2)] = 3;
    }// buildForwardTable

    /* Builds the side deflection table */
    public void buildSideTable(int size) {
        
    	// With size 8 each of the 7 values fills one slot, indices 1 to 7; the ends 0 and 8 are
    	// set below.
    	int cy = size / oneD_.length;
        int k = 0;

        try {

            for (int cx = 0; cx < oneD_.length; cx++) {

                int m = k - cx;

                for (int step = 1; step <= cy; step++) {

                    k = m + cx + step;
                    sideTl[k] = oneD_[cx];

                }//for
            }//for
        } catch (Exception e) {
        }

        sideTl[(size - 0)] = 3;
        sideTl[(size - 8)] = -3;
    }//buildSideTable

    /**
     * Maps a deflection of -3 to 3 to a move direction, 8 down to 2; any other value yields 666,
     * which move treats as straight ahead.
     */
    public int mapDirection(int value) {

    	int n = 666;

        switch (value)
        {
	        case -3:
	          n = 8;
	          break;
	        case -2:
	          n = 7;
	          break;
	        case -1:
	          n = 6;
	          break;
	        case 3:
	          n = 2;
	          break;
	        case 0:
	          n = 5;
	          break;
	        case 2:
	          n = 3;
		      break;
	        case 1:
	          n = 4;
		      break;
        }

        return n;
    }//mapDirection
}//Ball
