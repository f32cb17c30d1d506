/*
 * Starts the game chosen on the setup screen: it resets the score, maps the size index to a card
 * count, then either deals a fresh memory board or moves on to the puzzle step.
 */
package torberia.storierak.games;

import android.view.View;

class BeginClickListener implements View.OnClickListener {
	private final  GameSetupFragment owner;
	BeginClickListener(GameSetupFragment owner)
	{
		this.owner = owner;
	}

	// Listener for starting the chosen game
	@Override
	public void onClick(View view) {
		//Show the next step
		owner.correctAnswers = 0;

		// Index 0, 1 and 2 give 4, 8 and 12 cards; any other value falls through to 12.
		switch (owner.selectedSmall)
		{
			case 0:
				owner.gameDif = "4";
				break;
			case 1:
				owner.gameDif = "8";
				break;
			case 2:
			default:
				owner.gameDif = "12";
				break;
		}

		if (owner.selectedLarge == 0)
		{
			owner.showStep(2);

			// Both must be set before buildBoard, whose card buttons take buttonListener.
			owner.handler = new CardMatchHandler(owner);
			owner.buttonListener = new CardClickListener(owner);

			int rowAmount, colAmount;

			if(owner.gameDif.equals("4"))
			{
				rowAmount = 2;
				colAmount = 2;
			}
			else if (owner.gameDif.equals("8"))
			{
				rowAmount = 2;
				colAmount = 4;
			}
			else
			{
				rowAmount = 3;
				colAmount = 4;
			}

			//Load the cards!
			owner.loadImages(rowAmount * colAmount);

			owner.buildBoard(colAmount, rowAmount);

		}
		else if (owner.selectedLarge == 1)
		{
			//Just the next step - 4, 9, 25
			owner.showStep(3);
		}
	}
}
