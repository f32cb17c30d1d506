package torberia.storierak.games;

import android.view.View;

/**
 * Starts the chosen game. gameDif is set first because loadImages and the win check both read it.
 */
class BeginClickListener implements View.OnClickListener {
	private final  GameSetupFragment baseClass;
	BeginClickListener(GameSetupFragment base_object)
	{
		baseClass = base_object;
	}

	// Listener for starting the chosen game
	@Override
	public void onClick(View view) {
		//Show the next step
		baseClass.correctAnswers = 0;

		switch (baseClass.selectedSmall)
		{
			case 0:
				baseClass.gameDif = "4";
				break;
			case 1:
				baseClass.gameDif = "8";
				break;
			case 2:
			default:
				baseClass.gameDif = "12";
				break;
		}

		if (baseClass.selectedLarge == 0)
		{
			baseClass.showStep(2);

			baseClass.handler = new CardMatchHandler(baseClass);
			// Created before buildBoard, which attaches buttonListener to every card.
			baseClass.buttonListener = new CardClickListener(baseClass);

			int rowAmount, colAmount;

			if(baseClass.gameDif.equals("4"))
			{
				rowAmount = 2;
				colAmount = 2;
			}
			else if (baseClass.gameDif.equals("8"))
			{
				rowAmount = 2;
				colAmount = 4;
			}
			else
			{
				// 3 rows of 4 give 12 cards, which is 6 pairs.
				rowAmount = 3;
				colAmount = 4;
			}

			//Load the cards!
			baseClass.loadImages(rowAmount * colAmount);

			baseClass.buildBoard(colAmount, rowAmount);

		}
		else if (baseClass.selectedLarge == 1)
		{
			//Just the next step - 4, 9, 25
			baseClass.showStep(3);
		}
	}
}
