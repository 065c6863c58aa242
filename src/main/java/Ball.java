public class Ball {
	public int x, y, row;
	
	public byte direction;
	
	public byte stepsLeft = 0;

	private Bowling game;
	
    // forward and side tables
    private int forwardTableSize = 24;
    private int sideTableSize = 8;
    private byte forwardTable[] = new byte[forwardTableSize + 1];
    private byte sideTable[] = new byte[sideTableSize + 1];
    private byte forwardDeflections[] = new byte[]{
        -3, -2, -1,
        0, 1, 2, 3
    };

    private byte sideDeflections[] = new byte[]{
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
      row = values[2];
      buildForwardTable(forwardTableSize);
      buildSideTable(sideTableSize);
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

    /* Collision detection against other pins and the thrown ball */
	public boolean checkCollision(Ball[] pins, int ballX, int ballY, int ballWidth) {
		int i = 1;
		int j = 1;
		int k = 1;
		int m = 1;
		boolean hit = false;
		try
		{
			for (i = 0; i < pins.length; ++i)
			{
				j = pins[i].direction == 0 ? 1 : 0;
				if (j == 0)
				{
					k = y + 1;
					m = y + 2;
					j = (k <= pins[i].y) && (m >= pins[i].y) ? 0 : 1;
					if (j == 0)
					{
						// Scans side offsets from 3 down to -5, and a negative offset is mirrored
						// into sideTable by its magnitude.
						for (j = 3; j >= -(sideTableSize - 3); --j)
						{
							k = x - j;
							m = pins[i].x;
							if (k == m)
							{
								if (j < 0) {
									hit = applyStep(sideTable[(-j)], -1, mapDirection(sideTable[(-j)]), 20, -j);
								} else {
									hit = applyStep(sideTable[j], -1, mapDirection(sideTable[j]), 20, j);
								}
								return hit;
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
		k = ballY - 2;
		m = ballY - 12;
		j = k >= y ? 1 : 0;
		// j is 0 only when ballY - 12 <= y <= ballY - 2, a 10-pixel band just above the
		// ball.
		j = j != 0 ? m <= y ? 0 : 1 : 1;
		if (j == 0)
		{
			k = ballX - 4;
			m = ballX + ballWidth + 4;
			i = k <= x ? 0 : 1;
			// i is 0 only when x lies within ballX - 4 to ballX + ballWidth + 4.
			i = i != 0 ? 1 : m < x ? 1 : 0;
			if (i != 0)
			{
				return false;
			}
			try
			{
				int positiveShift = 2;
				int negativeShift = 3;
				// Scans offsets 3 down to -21, and the first that matches deflects the pin; the two
				// shifts move the lookup so that offsets 2 to 0 index 0 to 2 and offsets -1 to -21
				// index 5 to 25. An offset outside the array (3 or -21) throws and returns false.
				for (i = 3; i >= -(forwardTableSize - 3); --i)
				{
					if (ballX == x + i)
					{
						if (i >= 0) {
							hit = applyStep(forwardTable[(i - 2 * positiveShift)], -1, mapDirection(forwardTable[(i - 2 * positiveShift)]), 20, i);
						} else {
							hit = applyStep(forwardTable[(i + 2 * negativeShift)], -1, mapDirection(forwardTable[(i + 2 * negativeShift)]), 20, -i);
						}
						return hit;
					}
					if (i < 0)
					{
						negativeShift = negativeShift + 1;
						continue;
					}
					positiveShift = positiveShift - 1;
				}
			}
			catch (Exception e)
			{
				return false;
			}
			return hit;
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
        int cy = size / forwardDeflections.length;
        int k = 0;

        try {

            for (int cx = 0; cx < forwardDeflections.length; cx++) {

                int m = k - cx;

                for (int step = 1; step <= cy; step++) {

                    k = m + cx + step;
                    forwardTable[k] = forwardDeflections[cx];

                }// for
            }// for
        } catch (Exception e) {
        }

        // Patches the ends the loop leaves unset: index 0 becomes -3 and 22 to 24 become 3.
        forwardTable[(size - 0)] = 3;
        forwardTable[(size - 24)] = -3;
        forwardTable[(size - 1)] = 3;
        forwardTable[(size - 2)] = 3;
    }// buildForwardTable

    /* Builds the side deflection table */
    public void buildSideTable(int size) {
        
    	// With size 8 each of the 7 values fills one slot, indices 1 to 7; the ends 0 and 8 are
    	// set below.
    	int cy = size / sideDeflections.length;
        int k = 0;

        try {

            for (int cx = 0; cx < sideDeflections.length; cx++) {

                int m = k - cx;

                for (int step = 1; step <= cy; step++) {

                    k = m + cx + step;
                    sideTable[k] = sideDeflections[cx];

                }//for
            }//for
        } catch (Exception e) {
        }

        sideTable[(size - 0)] = 3;
        sideTable[(size - 8)] = -3;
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
