package torberia.storierak.games;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import torberia.storierak.BookLibrary;
import torberia.storierak.rest.Book;

/**
 * Loads the bitmaps for a square puzzle. The sizes, grid and background dimensions are static, so
 * each new instance overwrites them for every instance.
 */
public class PuzzleGame {
	private boolean[] pieceLocked;
	private int[][] puzzlePieceTargetPositions;
	private Bitmap[] puzzlePiecesArray;
	private Activity activity;
	private Book book;

	private Bitmap backgroundTexture;

	protected static int[] pieceHeights, pieceWidths;

	public Bitmap background;

	public String pieceCount;

	protected static int backgroundWidth, backgroundHeight;

	protected static int columns, rows;

	private Context context;

	/** Constructor class of PuzzleGame */
	public PuzzleGame(Context context, Activity activity, int resourceId, Book book, String pieceCount) {
		this.activity = activity;
		this.book = book;
		this.pieceCount = pieceCount;

		this.context = context;

		// pieceCount must parse as an int, or this throws NumberFormatException. These arrays hold
		// the full count, but loadPieces fills only columns*rows of them.
		pieceHeights = new int[Integer.parseInt(pieceCount)];
		pieceWidths = new int[Integer.parseInt(pieceCount)];

		//Load background
		loadBackground(this.context.getResources(), resourceId);
		//Load pieces
		loadPieces();
	}

	/** Load the pieces of the puzzle */
	public void loadPieces() {
		// The grid side is floor(sqrt(count)). For example "16" gives 4x4, while "10" gives 3x3
		// and loads only 9 pieces.
		columns = (int) Math.sqrt(Integer.parseInt(pieceCount));
		rows = (int) Math.sqrt(Integer.parseInt(pieceCount));


		// Indexed [column][row] with row-major numbering, so the piece at column c, row r is
		// r*columns + c.
		puzzlePieceTargetPositions = new int[columns][rows];
		puzzlePiecesArray = new Bitmap[columns*rows];
		pieceLocked = new boolean[columns*rows];

		int index = 0;

		// Piece files are numbered from 1, so index 0 loads ...Piece1.png. High-density devices
		// add "@2x" before the extension.
		String name = "/" + book.fileName + "/" + book.fileName + "/Puzzles/" + book.fileName + "GamePuzzle" + pieceCount + "Piece";
		String scale = "";

		if(BookLibrary.getInstance().isHighDensity) {
			scale = "@2x";
		}

		for (int row = 0; row < rows; row++) {
			for (int column = 0; column < columns; column++) {

				String curName = name + (index + 1) + scale + ".png";
				// decodeFile returns null for a file that is missing or can't be decoded, and the
				// next line then throws. Every piece file must exist.
				puzzlePiecesArray[index] = BitmapFactory.decodeFile(BookLibrary.getInstance().getFilePath(curName));

				pieceHeights[index] = puzzlePiecesArray[index].getHeight();
				pieceWidths[index] = puzzlePiecesArray[index].getWidth();
				pieceLocked[index] = false;

				puzzlePieceTargetPositions[column][row] = index;
				index++;
			}
		}

		String curName = "/" + book.fileName + "/" + book.fileName + "/Puzzles/" + book.fileName + "GamePuzzle" + pieceCount + "Background" + scale + ".png";
		background = BitmapFactory.decodeFile(BookLibrary.getInstance().getFilePath(curName));
	}

	/**
	 * A piece has been touched.
	 * 
	 * @param number
	 *            the number of the piece.
	 * @param x
	 *            the x-coordinate of the touch.
	 * @param y
	 *            the y-coordinate of the touch.
	 */
	public void onPieceTouched(int number, int x, int y) {
	}

	/**
	 * A piece has been released.
	 * 
	 * @param number
	 *            the number of the piece.
	 * @param x
	 *            the x-coordinate of the release.
	 * @param y
	 *            the y-coordinate of the release.
	 */
	public void onPieceReleased(int number, int x, int y) {
	}

	/**
	 * A piece has been moved.
	 * 
	 * @param number
	 *            the number of the piece.
	 * @param x
	 *            the x-coordinate of the move.
	 * @param y
	 *            the y-coordinate of the move.
	 */
	public void onPieceMoved(int number, int x, int y) {
	}

	/** Set lock value of a piece.
	 *
	 * @param pieceNumber The number of the piece
	 * @param lock	Whether the piece must be locked or not */
	public void setPieceLocked(int pieceNumber, boolean lock) {
		// Numbers outside the array are ignored.
		if (pieceNumber >= 0 && pieceNumber < pieceLocked.length) {
			pieceLocked[pieceNumber] = lock;
		}
	}

	/**
	 * Also sets the static backgroundWidth and backgroundHeight. The constructor calls this before
	 * loadPieces.
	 */
	public void loadBackground(Resources res, int resourceId) {

		backgroundTexture = BitmapFactory
				.decodeResource(res, resourceId);

		backgroundWidth = backgroundTexture.getWidth();
		backgroundHeight = backgroundTexture.getHeight();
	}

	/**
	 * Numbers outside the array count as unlocked.
	 */
	public boolean isPieceLocked(int pieceNumber) {
		if (pieceNumber >= 0 && pieceNumber < pieceLocked.length) {
			return pieceLocked[pieceNumber];
		}
		return false;
	}

	/** Get puzzle piece images (drawables)
	 *
	 * @return The Bitmap array containing the image drawables */
	public Bitmap[] getPieces() {
		// Returns the internal array itself, so changes made by the caller affect this puzzle.
		return puzzlePiecesArray;
	}

	/** Get the background texture
	 *
	 * @return The Bitmap containing the background image */
	public Bitmap getBackgroundTexture() {
		return backgroundTexture;
	}
}
