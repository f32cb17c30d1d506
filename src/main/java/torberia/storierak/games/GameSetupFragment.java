package torberia.storierak.games;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import torberia.storierak.BookLibrary;
import torberia.storierak.R;
import torberia.storierak.Services.BookDownloadService;
import torberia.storierak.rest.Book;
import torberia.storierak.settings.FontUtils;
import torberia.storierak.views.LockableScrollView;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link GameSetupFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class GameSetupFragment extends Fragment {

	private static final String TAG = "PuzzleActivity";

	private GameSetupListener mListener;
	/**
	 * The book comes from the arguments in onCreate, so a fragment re-created from saved state has
	 * it too. The scroll view is the activity's; a re-created fragment finds it in onCreateView.
	 */
	Book _book;
	LockableScrollView _sv_dialog;

	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 *
	 * @param book The book whose game pieces are shown
	 * @return A new instance of fragment GameSetupFragment.
	 */
	public static GameSetupFragment newInstance(Book book, LockableScrollView sv_dialog) {
		GameSetupFragment fragment = new GameSetupFragment();
		Bundle args = new Bundle();

		//Get the book for the memory game
		//The book will be full of pieces (images!)
		// It goes in the arguments, which are kept with the fragment's saved state.
		args.putSerializable("book", book);
		fragment.setArguments(args);

		fragment._sv_dialog = sv_dialog;

		return fragment;
	}

	/**
	 * Keeps a reference to the hosting activity as the context, and takes the book from the
	 * arguments.
	 *
	 * @param savedInstanceState The current bundle
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onCreateView uses context for fonts, so it must be set here, before the view is built.
		context = getActivity();
		_book = (Book) getArguments().getSerializable("book");
	}

	ImageButton matchButton;
	ImageButton puzzleButton;
	ImageButton backMemoryButton;
	ViewFlipper gameFlipper;
	FrameLayout gamesContainer;
	Button startButton;
	TextView titleView, size1Label, size2Label, size3Label, chooseLabel, piecesLabel, flashcardsLabel, puzzleLabel;

	ImageButton backPuzzleButton;
	PuzzleCompactTextureView puzzleView;
	ImageButton readButton;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		//Reference the opening layout file
		View view = inflater.inflate(R.layout.fragment_game_setup, container, false);

		titleView = (TextView)view.findViewById(R.id.tv_gsTitle);
		size1Label = (TextView)view.findViewById(R.id.tv_gsNum1);
		size2Label = (TextView)view.findViewById(R.id.tv_gsNum2);
		size3Label = (TextView)view.findViewById(R.id.tv_gsNum3);
		chooseLabel = (TextView)view.findViewById(R.id.tv_gsChoose);
		piecesLabel = (TextView)view.findViewById(R.id.tv_gsPieces);
		flashcardsLabel = (TextView)view.findViewById(R.id.tv_flitskaarte);
		puzzleLabel = (TextView)view.findViewById(R.id.tv_puzzle);

		matchButton = (ImageButton)view.findViewById(R.id.ib_gsMatch);
		puzzleButton = (ImageButton)view.findViewById(R.id.ib_gsPuzzle);
		readButton = (ImageButton)view.findViewById(R.id.ib_read);
		backMemoryButton = (ImageButton)view.findViewById(R.id.ib_backMemory);
		backPuzzleButton = (ImageButton)view.findViewById(R.id.ib_backPuzzle);
		startButton = (Button)view.findViewById(R.id.btn_gsBegin);

		selectorImage = (ImageView)view.findViewById(R.id.iv_gsSelector);
		sizeSelectorImage = (ImageView)view.findViewById(R.id.iv_gsNumSelector);

		tl_memoryBoard = (TableLayout)view.findViewById(R.id.ll_memoryBoard);

		gameFlipper = (ViewFlipper)view.findViewById(R.id.vf_games);
		puzzleView = (PuzzleCompactTextureView) view.findViewById(R.id.puzzle_surface_area);
		gamesContainer = (FrameLayout)view.findViewById(R.id.fl_games_back);
		// A fragment re-created from saved state takes the scroll view of its new activity.
		if(_sv_dialog == null) _sv_dialog = (LockableScrollView)getActivity().findViewById(R.id.sv_dialog);

		FontUtils.setFont(titleView, "Cochin_Bold.otf", context);
		FontUtils.setFont(size1Label, "Noteworthy-Bold.otf", context);
		FontUtils.setFont(size2Label, "Noteworthy-Bold.otf", context);
		FontUtils.setFont(size3Label, "Noteworthy-Bold.otf", context);
		FontUtils.setFont(chooseLabel, "Noteworthy-Bold.otf", context);
		FontUtils.setFont(piecesLabel, "Noteworthy-Bold.otf", context);
		FontUtils.setFont(startButton, "Noteworthy-Bold.otf", context);

		FontUtils.setFont(flashcardsLabel, "Noteworthy-Bold.otf", context);
		FontUtils.setFont(puzzleLabel, "Noteworthy-Bold.otf", context);

		titleView.setText(_book.title);

		String path;

		//See if this device is high density or regular density
		if (BookLibrary.getInstance().isHighDensity) {
			path = "/" + _book.fileName + "/" + _book.fileName + "/Memory/" + _book.fileName + "GameMemory4Piece1@2x.png";
		}
		else {
			path = "/" + _book.fileName + "/" + _book.fileName + "/Memory/" + _book.fileName + "GameMemory4Piece1.png";
		}

		String pathPuzzle;
		if (BookLibrary.getInstance().isHighDensity) {
			pathPuzzle = "/" + _book.fileName + "/" + _book.fileName + "/Puzzles/" + _book.fileName + "GamePuzzle4Piece2@2x.png";
		} else {
			pathPuzzle = "/" + _book.fileName + "/" + _book.fileName + "/Puzzles/" + _book.fileName + "GamePuzzle4Piece2.png";
		}

		// decodeFile returns null for a missing or unreadable file. Both previews must load for
		// the setup screen to show.
		Bitmap puzzleImage = BitmapFactory.decodeFile(BookLibrary.getInstance().getFilePath(pathPuzzle));
		Bitmap matchBitmap = BitmapFactory.decodeFile(BookLibrary.getInstance().getFilePath(path));
		
		if(puzzleImage != null && matchBitmap != null)
		{			//Scale the puzzle preview to 140dp high
			// Multiply before dividing to keep integer precision. A 400x200 image with dpToPx(140)
			// = 280 gives newWidth = 400*280/200 = 560.
			int newWidth = puzzleImage.getWidth() * BookLibrary.getInstance().dpToPx(140) / puzzleImage.getHeight();
			puzzleImage = Bitmap.createScaledBitmap(puzzleImage, newWidth, BookLibrary.getInstance().dpToPx(140), true);
			
			puzzleButton.setImageBitmap(puzzleImage);
			matchButton.setImageBitmap(matchBitmap);
			
			//Add the listeners
			matchButton.setOnClickListener(new SmallSizeClickListener(this));
			puzzleButton.setOnClickListener(new LargeSizeClickListener(this));
			size1Label.setOnClickListener(new FirstSizeClickListener(this));
			size2Label.setOnClickListener(new SecondSizeClickListener(this));
			size3Label.setOnClickListener(new ThirdSizeClickListener(this));
			startButton.setOnClickListener(new BeginClickListener(this));
			backMemoryButton.setOnClickListener(new ReturnToStartListener(this));
			backPuzzleButton.setOnClickListener(new ResetPuzzleListener(this));
			readButton.setOnClickListener(new ReadBookListener(this));
	
			//The games container is all clickable
			//But we want no click events as whole
			//Individual item should pick up on that
			gameFlipper.setOnClickListener(new NoOpClickListener(this));
	
			return view;
		}
		else
		{
			// A missing preview is taken to mean the book files are gone or still arriving.
			if(BookLibrary.getInstance().isServiceRunning(BookDownloadService.class.getName()))
			{
				showInfoDialog("Besig", "Boek is tans besig om af te laai.");
			}
			else
			{
				showConfirmDialog("Boek weg", "Will u hierdie boek weer aflaai?");
			}
			// Same signal as the read button: the host leaves the games screen.
			notifyListener(false);
			
			return null;
		}
	}

	public void showConfirmDialog(String title, String message)
	{

		AlertDialog.Builder helpBuilder = new AlertDialog.Builder(getActivity());
		helpBuilder.setTitle(title);
		helpBuilder.setMessage(message);
		helpBuilder.setPositiveButton("Ja", new DownloadConfirmListener(this));

		helpBuilder.setNegativeButton("Nee", new CancelDialogListener(this));

		AlertDialog helpDialog = helpBuilder.show();
		helpDialog.show();
	}

	public void showInfoDialog(String title, String message)
	{

		AlertDialog.Builder helpBuilder = new AlertDialog.Builder(getActivity());
		helpBuilder.setTitle(title);
		helpBuilder.setMessage(message);
		helpBuilder.setPositiveButton("Okay", new OkayDialogListener(this));

		AlertDialog helpDialog = helpBuilder.show();
		helpDialog.show();
	}
	

	android.widget.ImageView selectorImage, sizeSelectorImage;

	/**
	 * selectedLarge is 0 for the memory game and 1 for the puzzle. selectedSmall is the index 0 to
	 * 2 of the chosen size label.
	 */
	int selectedLarge = 0;
	int selectedSmall = 0;
	/**
	 * Last translation of the size selector. The next slide starts from it so the selector moves
	 * on from where it stopped.
	 */
	private float selectorOffset = 0f;

	Drawable backImage;
	List<Bitmap> images;
    private static int ROW_COUNT = -1;
    private static int COL_COUNT = -1;
    int moveCount;
    /**
     * Matched pairs. The game is won when correctAnswers * 2, as text, equals gameDif.
     */
    int correctAnswers = 0;
    int[][] cards;
    PositionedButton firstCard;
    PositionedButton secondCard;
    Context context;
    CardClickListener buttonListener;
    CardMatchHandler handler;
    /**
     * Card count ("4", "8", "12") or piece count ("4", "9", "25") as text. It feeds file names and
     * is compared as a string.
     */
    String gameDif = "";

    /**
     * Static and shared, it guards firstCard and secondCard between card taps and the timer
     * thread.
     */
    static Object lock = new Object();

	//Load the card images and the card back
	void loadImages(int amount) {
		// Loads one face per pair, amount / 2 images, so the value in cards[x][y] indexes this
		// list. For 12 cards, pieces 1 to 6 load. A file that fails to decode adds null.
		images	= new ArrayList<Bitmap>();

		String pieceName = "/" + _book.fileName + "/" + _book.fileName + "/Memory/" + _book.fileName + "GameMemory" + gameDif + "Piece";
		String extension = "";
		if (BookLibrary.getInstance().isHighDensity) {
			extension = "@2x";
		}

		//Get a repeat of the images for the cards game
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// Records the source density on the bitmap: 320 for the @2x files, 160 otherwise.
		opt.inDensity = BookLibrary.getInstance().isHighDensity ? DisplayMetrics.DENSITY_XHIGH : DisplayMetrics.DENSITY_MEDIUM;

		for (int i = 1; i <= (amount/2); i++) {
			String dataPath = pieceName + i + extension + ".png";

			Bitmap pieceImage = BitmapFactory.decodeFile(BookLibrary.getInstance().getFilePath(dataPath), opt);
			images.add(pieceImage);
		}

		// gameDif must be set before this call, since it also picks the piece file names.
		if(gameDif.equals("4"))
			backImage = context.getResources().getDrawable(R.drawable.game_memory_placeholder_large);
		else if (gameDif.equals("8"))
			backImage = context.getResources().getDrawable(R.drawable.game_memory_placeholder_medium);
		else
			backImage = context.getResources().getDrawable(R.drawable.game_memory_placeholder_small);
	}

	//The smaller board outer layout
	private TableLayout tl_memoryBoard;

    //Build the main memory gam board
    void buildBoard(int colCount, int rowCount)  {
        // buttonListener must exist before this call, because createCardButton attaches it to
        // every card.
        ROW_COUNT = rowCount;
        COL_COUNT = colCount;

        //Create the cards array to house all the cards!
        cards = new int[COL_COUNT][ROW_COUNT];

		// The board row lives in the activity's layout. Any previous board is removed first.
		TableRow icontent = (TableRow)getActivity().findViewById(R.id.TableRow03);

		icontent.removeAllViews();

		tl_memoryBoard = new TableLayout(context);
		icontent.addView(tl_memoryBoard);

		//Display all the rows
        for (int r = 0; r < ROW_COUNT; r++) {
			TableRow newRow = createRow(r);

			tl_memoryBoard.addView(newRow);
        }

        // Clears both selections so a new game does not pair with a card from the last one.
        firstCard = null;
        secondCard = null;

        shuffleCards();

		moveCount = 0;
    }

	//Move the selector
	void moveSelector(View selector, View clickedView) {

		//pick apart the view and then create the animation
		float toPosition = clickedView.getX() + (clickedView.getWidth() / 2) - ((selector.getX() + selector.getWidth() / 2));
		// toPosition is the gap from the selector's centre to the label's centre. For centres at
		// 100 and 250 it is 150.
		TranslateAnimation animation = new TranslateAnimation(selectorOffset, toPosition, 0, 0);

		animation.setDuration(400);
		// A view animation does not move the real view, so fillAfter keeps the selector drawn at
		// its end point.
		animation.setFillAfter(true);

		//Make the change!
		selector.startAnimation(animation);

		selectorOffset = toPosition;
	}

	//Create a card button
	private View createCardButton(int x, int y) {

		Button oneCard = new Button(context);
		// Raw pixels, not dp: 30 on each side of every card.
		int pixels = 60;

		TableRow.LayoutParams buttonParams = new TableRow.LayoutParams(
				TableRow.LayoutParams.WRAP_CONTENT,
				TableRow.LayoutParams.WRAP_CONTENT);

		//Add left and right side margins
		buttonParams.setMargins(pixels / 2, 0, pixels / 2, 0);

		oneCard.setLayoutParams(buttonParams);
		oneCard.setBackgroundDrawable(backImage);
		// Encodes the position as x*100 + y, so x = 3, y = 2 gives 302. Decoding in
		// CardClickListener holds only while y < 100.
		oneCard.setId( (x * 100) + (y) );
		oneCard.setOnClickListener(buttonListener);

		return oneCard;
	}

	//Create a single row of cards
    private TableRow createRow(int y) {
        TableRow row = new TableRow(context);
        row.setHorizontalGravity(Gravity.CENTER);
		int rowPadding = 30;
		row.setPadding(rowPadding, rowPadding, rowPadding, rowPadding);

        TableRow.LayoutParams params = new TableRow.LayoutParams();
        int margin = 50;
        params.setMargins(margin, margin, margin, margin);
        row.setLayoutParams(params);

        for (int x = 0; x < COL_COUNT; x++) {
			row.addView(createCardButton(x, y));
        }
        return row;
    }

	/**
	 * step is 1-based: 1 is the game choice, 2 the memory board, 3 the puzzle. Moving to an
	 * earlier step slides in from the left.
	 */
	final void showStep(int step)
	{
		//Work out the animation we need!
		if (step - 1 < gameFlipper.getDisplayedChild())
		{
			//Left!
			gameFlipper.setInAnimation(context, R.anim.slide_in_left);
			gameFlipper.setOutAnimation(context, R.anim.slide_out_right);
		}
		else
		{
			//Right!
			gameFlipper.setInAnimation(context, R.anim.slide_in_right);
			gameFlipper.setOutAnimation(context, R.anim.slide_out_left);
		}

		//Get the one we're showing!
		gameFlipper.setDisplayedChild(step - 1);

		switch(step)
		{
			case 3:
			{
				//Set the size of the puzzle
				switch (selectedSmall)
				{
					// The puzzle maps the same index to piece counts, where BeginClickListener
					// maps it to card counts.
					case 0:
						gameDif = "4";
						break;
					case 1:
						gameDif = "9";
						break;
					case 2:
					default:
						gameDif = "25";
						break;
				}

				//Start the puzzle!
				int gameImage;
				if(gameDif.equals("4"))
					gameImage = R.drawable.puzzle_background_4;
				else if (gameDif.equals("9"))
					gameImage = R.drawable.puzzle_background_9;
				else
					gameImage = R.drawable.puzzle_background_25;

				//Create a new game object
				if(puzzleView.getThread() == null)
				{
					PuzzleGame puzzleGame = new PuzzleGame(context, getActivity(), gameImage, _book, gameDif);
					puzzleView.attachPuzzle(puzzleGame, context, _sv_dialog);
				}
				else{
					//Thread already exists
					PuzzleGame puzzleGame = new PuzzleGame(context, getActivity(), gameImage, _book, gameDif);
					puzzleView.attachPuzzle(puzzleGame, context, _sv_dialog);

					//Set the ready variable
					puzzleView.ready = true;
				}
			}
				break;
		}
	}

	//shuffle the cards for the memory game
    private void shuffleCards() {
        try {
			//Get the amount of cards!
			int max = ROW_COUNT * COL_COUNT;

            // Takes out the numbers 0 to max-1 in random order, folded by % (max/2) so each pair
            // value lands on exactly two positions. For max 12, k and k+6 share value k. max must
            // be even.
            ArrayList<Integer> tempQ = new ArrayList<Integer>();

            for (int count = 0; count < max; count++) {
                tempQ.add(new Integer(count));
            }

            Random rand = new Random();
            for (int count = max - 1; count >= 0; count--) {

                Integer tempIndex = 0;
                if (count > 0) {
                    tempIndex = tempQ.remove(rand.nextInt(count + 1));
                } else {
                    tempIndex = tempQ.remove(0);
                }

				tempIndex = tempIndex % (max/2);

                // Position count maps to x = count % COL_COUNT and y = count / COL_COUNT.
                cards[count % COL_COUNT][count / COL_COUNT] = tempIndex;
            }
        } catch (Exception e) {
            Log.e("loadCards()", e + "");
        }
    }

	public void notifyListener(Boolean value)
	{
	// Does nothing while detached.
	if(mListener != null) mListener.onChoice(value);
	}

	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Save the state of the puzzle thread for the game.
		if(puzzleView.getThread() != null)
			puzzleView.getThread().saveState(outState);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pause the game along with the activity.
		if(puzzleView.getThread() != null)
			puzzleView.getThread().setRunning(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Start the game again where onPause stopped it and the surface is still there.
		if(puzzleView.getThread() != null && puzzleView.isAvailable())
			puzzleView.onSurfaceTextureAvailable(puzzleView.getSurfaceTexture(), puzzleView.getWidth(), puzzleView.getHeight());
	}

	/**
	 * Called when fragment is attached to the activity.
	 * The activity must implement the GameSetupListener.
	 *
	 * @param activity the attached to activity
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host activity must implement GameSetupListener, or attaching throws.
			mListener = (GameSetupListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Callbacks after detach are dropped by notifyListener.
		mListener = null;
	}
}
