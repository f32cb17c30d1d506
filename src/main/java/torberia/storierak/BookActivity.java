/*
 * Shows a book as page images, either one page at a time or as two-page spreads, together with an
 * index dialog, optional narration and a first page holding a dedication sentence and photo.
 * onCreate finds the book and picks the folder its files live in. It builds the page path prefix
 * and posts the first page-turn task, and onPostCreate then slides the index fragment in. All
 * navigation works through currentPage: pager callbacks (onImageLoaded) and index choices
 * (onIndexPageSelected) move it, then post singlePageTurnTask or doublePageTurnTask, which decode
 * the nearby page files into six image views and start narration through playPage. The flags
 * isReading, isReadingAndPlaying and noChange decide whether narration plays and whether
 * refreshTask turns pages every 10 seconds. The dedication text and photo are stored in
 * ApiClient's dedication list, under the book id.
 */
package torberia.storierak;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import com.analytics.tracking.Tracker;
import torberia.storierak.games.GameSetupFragment;
import torberia.storierak.games.GameSetupListener;
import torberia.storierak.rest.ApiClient;
import torberia.storierak.rest.Book;
import torberia.storierak.rest.Dedication;
import torberia.storierak.settings.FontUtils;
import torberia.storierak.settings.SlideDirection;
import torberia.storierak.views.CircleImageView;
import torberia.storierak.views.ImageLoadListener;
import torberia.storierak.views.LockableScrollView;
import torberia.storierak.views.PageTurnLayout;

/**
 * The activity is the listener for the index, the game setup and the pager, which gets it through
 * setPageTurnedListener. Their callbacks all act on the same fields, above all currentPage, the
 * reading flags and the narration player, so what one callback changes is what the next one sees.
 */
public class BookActivity extends Activity implements BookIndexListener,
        GameSetupListener, ImageLoadListener {
    static final String LOGTAG = BookActivity.class.getSimpleName();
    RelativeLayout separatorRight;
    RelativeLayout separatorPrevRight;
    RelativeLayout separatorNextRight;
    RelativeLayout bookBack;
    ImageView prevLeftPageImage;
    ImageView prevRightPageImage;
    ImageView leftPageImage;
    ImageView rightPageImage;
    ImageView nextLeftPageImage;
    ImageView nextRightPageImage;
    String basePath;
    int pageOffset;
    int pageTotal;
    LinearLayout leftPageContainer;
    LinearLayout lastPageContainer;
    RelativeLayout firstPageContainer;
    BookIndexFragment indexFragment;
    GameSetupFragment gameFragment;
    Book book;
    Activity activity;
    Dedication dedication;
    RelativeLayout iv_next_right_page_image_containerRL;
    ImageView iv_next_right_page_image_recommendationIV;
    TextView iv_next_right_page_image_recommendationTV;
    RelativeLayout iv_right_page_image_containerRL;
    ImageView iv_right_page_image_recommendationIV;
    TextView iv_right_page_image_recommendationTV;
    /**
     * Copied from the book in onCreate. The last page index is pageCount - 1, and in double-page
     * mode a currentPage equal to pageCount stands for the spread after the last page, where the
     * recommendation shows.
     */
    int pageCount;
    /**
     * Filled in onCreate; only the first entry is read, for the closing cover, its title and
     * openRecommendation.
     */
    ArrayList<Book> recommendations;
    /**
     * Holds at most one narration player at a time: playPage, page changes, reading-mode changes
     * and onPause all release the current one before anything new starts.
     */
    MediaPlayer mp;
    String resolutionSuffix;
    String pagesPathPrefix;
    /**
     * Shared by every page decode; its inDensity tells BitmapFactory to treat the files as xhigh
     * or medium density sources, so they scale to the screen.
     */
    Options decodeOptions;
    /**
     * Last photo taken for the dedication; it is recycled before a replacement is decoded and is
     * saved to disk in onActivityResult.
     */
    private Bitmap profilePic;
    CircleImageView photoImage;
    LockableScrollView dialogScroll;
    /**
     * Cache-dir path of the first recommended book's cover; it stays null when there are no
     * recommendations, and the closing spread checks that before using it.
     */
    String recommendation1CoverImagePath;
    FrameLayout dialogFrame;
    EditText dedicationText;
    LinearLayout dedicationContainer;
    /**
     * Animates page turns; the activity asks it to turn through turnToNextPage and
     * turnToPreviousPage and tells it whether pages are single or double.
     */
    PageTurnLayout pager;
    RelativeLayout contentControls;
    RelativeLayout separator;
    RelativeLayout separatorPrev;
    RelativeLayout separatorNext;

    /**
     * Shows currentPage in the right image and the following page in the next-right slot, then
     * hides the first page container, the same steps singlePageTurnTask takes for its middle and
     * next pages.
     */
    final Runnable initTask = new Runnable()
    {
        @Override
        public void run() {
            Bitmap bitmap;

            bitmap = BitmapFactory.decodeFile(pagesPathPrefix.concat(
                    Integer.toString(currentPage)).concat("@e")
                    .concat(resolutionSuffix).concat(".png"), decodeOptions);
            rightPageImage.setImageBitmap(bitmap);
            bitmap = BitmapFactory.decodeFile(pagesPathPrefix.concat(
                    Integer.toString(currentPage + 1)).concat("@e")
                    .concat(resolutionSuffix).concat(".png"), decodeOptions);
            nextRightPageImage.setImageBitmap(bitmap);
            firstPageContainer.setVisibility(View.INVISIBLE);

        }
    };

    /**
     * Set by onReadingChanged: narration plays for each page shown, but pages are not turned
     * automatically.
     */
    Boolean isReading = false;
    /**
     * Set by onReadingAndPlayingChanged: narration plays and refreshTask turns the pages every 10
     * seconds.
     */
    Boolean isReadingAndPlaying = false;
    /**
     * Keeps showHelpDialog to one help dialog for the life of this activity.
     */
    Boolean helpShown = false;
    /**
     * Index of the page shown; doublePageTurnTask draws it as the left page of the spread, with
     * currentPage + 1 on the right.
     */
    int currentPage = 0;
    /**
     * Pages to advance per auto-turn; onCreate sets it to 2 only for double-page books with an
     * even page count.
     */
    int pageStride = 1;
    /**
     * Decides in onBackPressed whether back closes the book or slides the index back in.
     */
    boolean isIndexShowing = true;
    /**
     * Set when the index reports -3; while it is set refreshTask turns no page and stops
     * rescheduling.
     */
    boolean noChange = false;
    /**
     * Auto-advance tick that moves currentPage forward, draws it with the matching turn task and
     * schedules itself again on the pager.
     */
    public final Runnable refreshTask = new Runnable() {

        @Override
        public void run() {

            // This auto-advance runs only while isReadingAndPlaying is set, noChange is clear and the
            // last page is not yet reached. If any of these fails, the task does not repost itself
            // and the 10-second chain ends.
            if (isReadingAndPlaying && currentPage < pageCount - 1 && (!noChange)) {
                // Example: on a double-page book with stride 2, currentPage 4 becomes 6 and the
                // spread 6 and 7 is drawn.
                currentPage = currentPage + pageStride;
                // The turn task is posted rather than run, so drawing happens on a later pass of
                // the main looper after this tick returns.
                new Handler().post(book.singlePageLandscape ? singlePageTurnTask
                        : doublePageTurnTask);
                // Reschedules itself, so one successful run keeps turning a page every 10 seconds.
                // A tick already waiting is dropped first, so only one chain runs.
                pager.removeCallbacks(this);
                pager.postDelayed(this, 10000);
            }
        }
    };

    @SuppressWarnings("deprecation")
    private void layoutDedication(int width, int height) {
        if (book.favouriteCount > 0 || book.readCount > 0) {
            LayoutParams lp = (LayoutParams) dedicationContainer.getLayoutParams();

            lp.width = width;
            lp.height = height;
            dedicationContainer.setLayoutParams(lp);

            // Every row gets the full width and a fifth of the height; with a height of 500 each
            // row is 100 pixels tall.
            for (int i = 0; i < dedicationContainer.getChildCount(); i++) {
                LinearLayout.LayoutParams param = (LinearLayout.LayoutParams)
                        dedicationContainer.getChildAt(i).getLayoutParams();

                param.height = height / 5;
                param.width = width;

                dedicationContainer.getChildAt(i).setLayoutParams(param);

            }

            // A view can have only one parent, so the sentence and photo are taken out of their
            // present rows before being added again; without this addView throws. removeAllViews
            // clears the whole row, which is why both views are re-added below.
            if (dedicationText.getParent() != null)
                ((RelativeLayout) dedicationText.getParent()).removeAllViews();
            if (photoImage.getParent() != null)
                ((RelativeLayout) photoImage.getParent()).removeAllViews();


            // Three counts per row: 1 to 3 go to row 0, 4 to 6 to row 1, 7 to 9 to row 2, 10 to 12
            // to row 3, and 13 or more to row 4. Example: favouriteCount 5 puts the sentence in
            // row 1.
            if (book.favouriteCount < 4)
                ((RelativeLayout) dedicationContainer.getChildAt(0)).addView(dedicationText);
            else if (book.favouriteCount < 7)
                ((RelativeLayout) dedicationContainer.getChildAt(1)).addView(dedicationText);
            else if (book.favouriteCount < 10)
                ((RelativeLayout) dedicationContainer.getChildAt(2)).addView(dedicationText);
            else if (book.favouriteCount < 13)
                ((RelativeLayout) dedicationContainer.getChildAt(3)).addView(dedicationText);
            else
                ((RelativeLayout) dedicationContainer.getChildAt(4)).addView(dedicationText);

            // Same three-per-row rule for the photo, using readCount; readCount 8 puts it in row
            // 2.
            if (book.readCount < 4)
                ((RelativeLayout) dedicationContainer.getChildAt(0)).addView(photoImage);
            else if (book.readCount < 7)
                ((RelativeLayout) dedicationContainer.getChildAt(1)).addView(photoImage);
            else if (book.readCount < 10)
                ((RelativeLayout) dedicationContainer.getChildAt(2)).addView(photoImage);
            else if (book.readCount < 13)
                ((RelativeLayout) dedicationContainer.getChildAt(3)).addView(photoImage);
            else
                ((RelativeLayout) dedicationContainer.getChildAt(4)).addView(photoImage);

            // The sentence view shows only for a positive favouriteCount, and it takes the stored
            // sentence only when the dedication has one; otherwise it keeps what the user typed.
            if (book.favouriteCount > 0) {
                dedicationText.setVisibility(View.VISIBLE);

                if (dedication != null && dedication.getSentence() != null)
                    dedicationText.setText(dedication.getSentence());

                dedicationText.bringToFront();
            } else
                dedicationText.setVisibility(View.GONE);

            // The photo is a square as tall as one row; a container height of 500 gives a 100 by
            // 100 photo.
            if (book.readCount > 0) {
                photoImage.setVisibility(View.VISIBLE);
                LayoutParams lp2 = (LayoutParams)
                        photoImage.getLayoutParams();

                lp2.height = height / 5;
                lp2.width = height / 5;

                photoImage.setLayoutParams(lp2);

                if (dedication != null && dedication.getPhoto() != null) {
                    File imgFile;
                    File internalFolder = null;


                    // Looks in the same folder onActivityResult saves to: Pictures/photos in the
                    // external files dir when external storage is available, otherwise the cache
                    // dir.
                    if (FontUtils.isExternalStorageAvailable())
                        internalFolder = new File(getExternalFilesDir(
                                Environment.DIRECTORY_PICTURES), "photos");
                    else
                        internalFolder = getCacheDir();

                    imgFile = new File(internalFolder, dedication.getPhoto());
                    Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());

                    // A missing or unreadable file leaves the photo view with whatever image it
                    // already had.
                    if (bitmap != null)
                        photoImage.setImageBitmap(bitmap);
                }

                // Sets where in its row the photo sits, again from readCount.
                alignPhoto();
            } else
                photoImage.setVisibility(View.GONE);

        }
    }

    /**
     * Brings up a fresh index fragment over the book, adding it to the back stack so it can be
     * popped. The four animation ids go straight to showFragment, and isAnimated is handed to the
     * fragment.
     */
    private void showIndexDialog(int pushInOld, int pushOutOld, int pullInOld, int pushOutNew, boolean isAnimated) {
        isIndexShowing = true;

        // Saves the typed sentence before the index covers the dedication, so edits are kept even
        // if the text field never loses focus.
        this.saveDedication();

        indexFragment = BookIndexFragment.newInstance(book, dialogScroll, isAnimated, false, false, basePath);
        dialogScroll.setVisibility(View.VISIBLE);
        showFragment(indexFragment, true, "_BookIndexFragment",
                R.id.dialog, pushInOld, pushOutOld, pullInOld, pushOutNew);
        // Makes the dialog frame at least a screen tall so the index covers the whole book.
        dialogFrame.setMinimumHeight(FontUtils.getScreenHeight(getApplicationContext()));

    }

    /**
     * Start of the spread before the one holding page: even pages step back 2 and odd pages back
     * 3, so both 6 and 7 give 4.
     */
    private int previousSpreadPage(int page) {

        if (page % 2 == 0)
            return page - 2;
        else
            return page - 3;

    }

    /**
     * Spreads start on even pages: 7 gives 6 and 6 stays 6.
     */
    final int spreadStart(int page) {
        return (page % 2 == 0) ? page : page - 1;
    }

    /**
     * True for the last page index, and in double-page mode also for the page just past the
     * recommendation spread. With pageCount 10, page 9 is true, and page 11 is true when pages are
     * double.
     */
    private boolean isLastSpread(int page) {
        return page == pageCount - 1 || (!book.singlePageLandscape && page - 1 == book.pageCount);
    }

    /**
     * Writes the sentence in the text field into the stored dedication list and returns the entry
     * that was written. If an entry with this book id exists only its sentence is replaced;
     * otherwise a new entry is appended, and the whole list is saved again. Returns null when the
     * field has no text object.
     */
    final Dedication saveDedication() {

        Dedication dedication = null;
        boolean isDedicated = false;

        if (this.dedicationText.getText() != null) {
            List<Dedication> dedications = ApiClient.loadDedications(activity);

            // Only the first entry with a matching id is updated; the loop stops there.
            for (Dedication d : dedications) {
                if (d.getId() == this.book.bookId) {
                    isDedicated = true;
                    dedication = d;
                    dedication.setSentence(this.dedicationText
                            .getText().toString());
                    break;
                }
            }

            if (!isDedicated) {
                dedication = new Dedication(this.book.bookId, this.dedicationText
                        .getText().toString());
                dedications.add(dedication);
            }

            ApiClient.saveDedications(activity,
                    dedications);

        }

        return dedication;
    }

    /**
     * Places the photo within its row by readCount modulo 3: a remainder of 1 aligns it left, 2
     * centres it, and anything else aligns it right. Example: readCount 5 is row 1, centred;
     * readCount 6 is row 1, right.
     */
    private void alignPhoto() {
        int pictureSectionNr = book.readCount;

        LayoutParams lp = (LayoutParams)
                photoImage.getLayoutParams();
        switch (pictureSectionNr) {
            case 1:
            case 4:
            case 7:
            case 10:
            case 13:
                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT,
                        RelativeLayout.TRUE);
                break;
            case 2:
            case 5:
            case 8:
            case 11:
            case 14:
                lp.addRule(RelativeLayout.CENTER_IN_PARENT,
                        RelativeLayout.TRUE);
                break;
            default:
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
                        RelativeLayout.TRUE);
                break;
        }

        photoImage.setLayoutParams(lp);
    }

    /**
     * Slides the whole book window up from below the screen while the index fades in, and once the
     * fade ends it offers the help dialog.
     */
    private void animateIndexIn() {
        isIndexShowing = true;
        dialogScroll.setVisibility(View.VISIBLE);
        dialogFrame.setMinimumHeight(FontUtils.getScreenHeight(getApplicationContext()));

        RelativeLayout rl_window = (RelativeLayout) this.findViewById(R.id.rl_window);

        // Start offset is half the window height plus half the screen height; a 1200-pixel window
        // on an 800-pixel screen starts 1000 pixels down and moves to 0 over 500 ms.
        int newY = rl_window.getHeight()
                / 2 + FontUtils.getScreenHeight(this) / 2;

        ObjectAnimator animator = ObjectAnimator.ofFloat(rl_window,
                "translationY", new float[]{newY, 0});


        animator.setDuration(500);
        animator.start();

        Animator fadeIn =
                AnimatorInflater.loadAnimator(getApplicationContext(),
                        android.R.animator.fade_in);
        fadeIn.setTarget(dialogScroll);

        // Only the end of the fade matters, so the help dialog appears after the index is fully
        // visible.
        fadeIn.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                showHelpDialog();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });

        fadeIn.start();
    }

    /**
     * Shows the help dialog once per activity, and only while ApiClient's book read count is 2 or
     * less; onCreate increments that count on every opening.
     */
    private void showHelpDialog() {
        int bookReadCount = ApiClient.getBookReadCount(activity);

        if (!helpShown && bookReadCount <= 2) {
            FragmentTransaction ft = this.getFragmentManager()
                    .beginTransaction();
            HelpIndexDialog helpIndexDialog = HelpIndexDialog
                    .newInstance(this, this);
            helpIndexDialog.show(ft, "storierak.HelpIndexDialog");
            helpShown = true;
        }
    }

    /**
     * Closes the book and sends a local broadcast carrying the first recommendation's file name,
     * for whichever receiver opens the next book. It is reached only from the recommendation
     * cover, which shows only after a cover bitmap loaded, so recommendations has an entry at that
     * point.
     */
    public void openRecommendation() {
        this.finish();

        String bookFileName = recommendations.get(0).fileName;

        Intent localIntent = new Intent(
                "ShowBookRecommendation");

        localIntent.putExtra("RecommendationFilename", bookFileName);
        LocalBroadcastManager.getInstance(this)
                .sendBroadcast(localIntent);
    }

    /**
     * Handles an index choice. -1 closes the book, 0 or more goes to that page, -2 turns both
     * reading modes off, and -3 sets noChange; any other negative value changes nothing but the
     * reset of noChange. A page jump stops narration and, when the page is on another page or
     * spread, sets currentPage one step short of the target and asks the pager to turn. The
     * one-step move in onImageLoaded then lands exactly on the target.
     */
    @Override
    public void onIndexPageSelected(int selectedPage) {
        // Runs one auto-advance step before noChange is cleared, so it uses the flag value from
        // before this choice.
        refreshTask.run();
        noChange = false;
        this.showHelpDialog();
        if (selectedPage == -1) {
            if (mp != null)
                mp.release();

            finish();
        } else if (selectedPage >= 0) {
            if (mp != null)
                mp.release();

            // Single-page jump: currentPage goes to one page before or after the target, and the
            // page that slides in is preloaded.
            if (this.book.singlePageLandscape) {
                if (selectedPage > currentPage) {
                    // On the first page, the visible right image is set to the target before the
                    // turn.
                    if (currentPage == 0) {
                        Bitmap bitmap = BitmapFactory.decodeFile(pagesPathPrefix
                                .concat(
                                        Integer.toString(selectedPage)).concat("@e")
                                .concat(resolutionSuffix).concat(".png"), decodeOptions);
                        rightPageImage.setImageBitmap(bitmap);
                    }

                    // Example: from page 2, choosing 7 sets currentPage to 6 and loads page 7 into
                    // the next slot; the turn then adds one, giving 7.
                    currentPage = selectedPage - 1;

                    if (currentPage < pageCount - 1) {
                        Bitmap bitmap = BitmapFactory.decodeFile(pagesPathPrefix
                                .concat(
                                        Integer.toString(currentPage + 1)).concat("@e")
                                .concat(resolutionSuffix).concat(".png"), decodeOptions);
                        nextRightPageImage.setImageBitmap(bitmap);
                    }

                    pager.turnToNextPage();
                } else if (selectedPage < currentPage) {
                    // When leaving the last page, the visible right image is replaced with the
                    // target first.
                    if (isLastSpread(currentPage)) {
                        Bitmap bitmap = BitmapFactory.decodeFile(pagesPathPrefix
                                .concat(
                                        Integer.toString(selectedPage)).concat("@e")
                                .concat(resolutionSuffix).concat(".png"), decodeOptions);
                        rightPageImage.setImageBitmap(bitmap);
                    }

                    // Example: from page 9, choosing 3 sets currentPage to 4 and loads page 3 into
                    // the previous slot; the turn then subtracts one, giving 3.
                    currentPage = selectedPage + 1;

                    if (currentPage > 0) {
                        Bitmap bitmap = BitmapFactory.decodeFile(pagesPathPrefix
                                .concat(
                                        Integer.toString(currentPage - 1)).concat("@e")
                                .concat(resolutionSuffix).concat(".png"), decodeOptions);
                        prevRightPageImage.setImageBitmap(bitmap);
                    }

                    pager.turnToPreviousPage();
                } else {
                    // Same page chosen: it is only redrawn, which also restarts its narration.
                    new Handler().post(singlePageTurnTask);
                }
            } else {
                // Double-page jump, compared by spread so that choosing either page of the spread
                // already shown does not turn.
                if (spreadStart(selectedPage) > spreadStart(currentPage)) {
                    // Starting from the first spread, the visible pair is switched to the target
                    // spread before the turn.
                    if (currentPage == 0 || currentPage == 1) {
                        Bitmap bitmap = BitmapFactory.decodeFile(pagesPathPrefix
                                .concat(
                                        Integer.toString(this.spreadStart(
                                                selectedPage))).concat("@e")
                                .concat(resolutionSuffix).concat(".png"), decodeOptions);
                        leftPageImage.setImageBitmap(bitmap);
                        bitmap = BitmapFactory.decodeFile(pagesPathPrefix
                                .concat(
                                        Integer.toString(this
                                                .spreadStart(selectedPage) + 1))
                                .concat("@e")
                                .concat(resolutionSuffix).concat(".png"), decodeOptions);
                        rightPageImage.setImageBitmap(bitmap);
                    }

                    // Both branches set the same odd page just before the target spread;
                    // onImageLoaded adds one to an odd page, which gives the spread start.
                    // Example: choosing 8 gives 7 and then 8; choosing 9 also gives 7 and then 8.
                    // The next-left and next-right slots get the two pages of the target spread.
                    if (currentPage % 2 == 0) {
                        if (selectedPage % 2 == 0)
                            currentPage = selectedPage - 1;
                        else
                            currentPage = selectedPage - 2;

                        // Preloading is skipped when the computed page is already at or past the
                        // last index.
                        if (currentPage < pageCount - 1) {
                            Bitmap bitmap = BitmapFactory.decodeFile(pagesPathPrefix
                                    .concat(
                                            Integer.toString(currentPage + 1)).concat("@e")
                                    .concat(resolutionSuffix).concat(".png"), decodeOptions);
                            nextLeftPageImage.setImageBitmap(bitmap);
                            bitmap = BitmapFactory.decodeFile(pagesPathPrefix
                                    .concat(
                                            Integer.toString(currentPage + 2)).concat("@e")
                                    .concat(resolutionSuffix).concat(".png"), decodeOptions);
                            nextRightPageImage.setImageBitmap(bitmap);
                        }
                    } else {
                        if (selectedPage % 2 == 0)
                            currentPage = selectedPage - 1;
                        else
                            currentPage = selectedPage - 2;

                        if (currentPage < pageCount - 1) {
                            Bitmap bitmap = BitmapFactory.decodeFile(pagesPathPrefix
                                    .concat(
                                            Integer.toString(currentPage + 1)).concat("@e")
                                    .concat(resolutionSuffix).concat(".png"), decodeOptions);
                            nextLeftPageImage.setImageBitmap(bitmap);
                            bitmap = BitmapFactory.decodeFile(pagesPathPrefix
                                    .concat(
                                            Integer.toString(currentPage + 2)).concat("@e")
                                    .concat(resolutionSuffix).concat(".png"), decodeOptions);
                            nextRightPageImage.setImageBitmap(bitmap);
                        }
                    }

                    pager.turnToNextPage();
                } else if (spreadStart(selectedPage) < spreadStart(currentPage)) {
                    // Leaving the last spread, the visible pair is switched to the target spread
                    // before the turn.
                    if (isLastSpread(currentPage)) {
                        Bitmap bitmap = BitmapFactory.decodeFile(pagesPathPrefix
                                .concat(
                                        Integer.toString(this.spreadStart(selectedPage)))
                                .concat("@e")
                                .concat(resolutionSuffix).concat(".png"), decodeOptions);
                        leftPageImage.setImageBitmap(bitmap);
                        bitmap = BitmapFactory.decodeFile(pagesPathPrefix
                                .concat(
                                        Integer.toString(this
                                                .spreadStart(selectedPage)
                                                + 1)).concat("@e")
                                .concat(resolutionSuffix).concat(".png"), decodeOptions);
                        rightPageImage.setImageBitmap(bitmap);
                    }

                    // An even target becomes target + 1 and an odd target stays, so currentPage is
                    // odd; onImageLoaded's backward step subtracts one, giving the spread start.
                    // Example: choosing 4 gives 5, and choosing 5 gives 5; both end on 4, with
                    // pages 4 and 5 preloaded into the previous slots.
                    if (currentPage % 2 == 0) {
                        if (selectedPage % 2 == 0)
                            currentPage = selectedPage + 1;
                        else
                            currentPage = selectedPage;

                        if (currentPage > 0) {
                            Bitmap bitmap = BitmapFactory.decodeFile(pagesPathPrefix
                                    .concat(
                                            Integer.toString(currentPage - 1)).concat("@e")
                                    .concat(resolutionSuffix).concat(".png"), decodeOptions);
                            prevLeftPageImage.setImageBitmap(bitmap);
                            bitmap = BitmapFactory.decodeFile(pagesPathPrefix
                                    .concat(
                                            Integer.toString(currentPage)).concat("@e")
                                    .concat(resolutionSuffix).concat(".png"), decodeOptions);
                            prevRightPageImage.setImageBitmap(bitmap);
                        }
                    } else {
                        if (selectedPage % 2 == 0)
                            currentPage = selectedPage + 1;
                        else
                            currentPage = selectedPage;

                        if (currentPage > 0) {
                            Bitmap bitmap = BitmapFactory.decodeFile(pagesPathPrefix
                                    .concat(
                                            Integer.toString(currentPage - 1)).concat("@e")
                                    .concat(resolutionSuffix).concat(".png"), decodeOptions);
                            prevLeftPageImage.setImageBitmap(bitmap);
                            bitmap = BitmapFactory.decodeFile(pagesPathPrefix
                                    .concat(
                                            Integer.toString(currentPage)).concat("@e")
                                    .concat(resolutionSuffix).concat(".png"), decodeOptions);
                            prevRightPageImage.setImageBitmap(bitmap);
                        }
                    }

                    pager.turnToPreviousPage();
                } else {
                    // Same spread: only currentPage moves, to the chosen page, and nothing is
                    // redrawn.
                    currentPage = selectedPage;
                }
            }
        } else if (selectedPage == -2) {
            // Turns both reading modes off. refreshTask then stops at its next tick, and narration
            // stops right away.
            isReadingAndPlaying = false;
            isReading = false;
            if (mp != null)
                mp.release();
        } else if (selectedPage == -3)
            noChange = true;


    }

    /**
     * Pager callback after a swipe turn has finished. It stops narration, moves currentPage one
     * step in the slide's direction and posts the matching turn task to draw it. requestKey is not
     * read.
     */
    @Override
    public void onImageLoaded(int requestKey, SlideDirection slideDirection) {
        if (mp != null)
            mp.release();

        // LEFT moves forward; every other direction moves back.
        if (slideDirection == SlideDirection.LEFT) {
            if (book.singlePageLandscape) {
                currentPage++;
                new Handler().post(singlePageTurnTask);
            } else {
                // Even pages are spread starts and step a whole spread, while odd pages step one
                // and so land on a spread start. Forward, 6 gives 8 and 7 gives 8; back, 6 gives 4
                // and 7 gives 6.
                if (currentPage % 2 == 0) {
                    currentPage = currentPage + 2;
                    new Handler().post(doublePageTurnTask);
                } else {
                    currentPage = currentPage + 1;
                    new Handler().post(doublePageTurnTask);
                }
            }
        } else {
            if (book.singlePageLandscape) {
                currentPage--;
                new Handler().post(singlePageTurnTask);
            } else {
                if (currentPage % 2 == 0) {
                    currentPage = currentPage - 2;
                    new Handler().post(doublePageTurnTask);
                } else {
                    currentPage = currentPage - 1;
                    new Handler().post(doublePageTurnTask);
                }

            }
        }

    }

    /**
     * While "Lees vir my" or "Lees en blaai vir my" is on, plays the page's narration,
     * <base>/<fn>/<fn>/Audio/<fn>AP<page>.mp3 (page 0: <fn>APTitle.mp3), when the book has it. On a
     * spread the right page follows the left one.
     */
    void playPage(final int page) {
        // Example: fileName abc and page 5 give <base>/abc/abc/Audio/abcAP5.mp3.
        File audio = new File(basePath.concat("/").concat(book.fileName).concat("/")
                .concat(book.fileName).concat("/Audio/").concat(book.fileName).concat("AP")
                .concat(page == 0 ? "Title" : Integer.toString(page)).concat(".mp3"));

        // Any narration already playing is released first, even when nothing new will play, so
        // turning a page cuts the previous page short.
        if (mp != null)
            mp.release();

        // Nothing plays when both reading flags are off or the file is absent; the page then stays
        // silent.
        if ((isReadingAndPlaying || isReading) && audio.exists()) {
            try {
                mp = new MediaPlayer();
                mp.setDataSource(audio.getAbsolutePath());
                mp.prepare();
                // On a spread, only the left page (the one equal to currentPage) chains on when it
                // finishes. Example: with currentPage 6, page 6 plays and then page 7; when 7
                // ends, 7 is not currentPage, so the chain stops.
                if (!book.singlePageLandscape && page == currentPage)
                    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer player) {
                            playPage(page + 1);
                        }
                    });
                mp.start();
            } catch (IOException e) {
                // A file that cannot be prepared is logged and skipped; the book stays usable
                // without narration.
                e.printStackTrace();
            }
        }
    }

    /**
     * Draws a single-page book around currentPage: the previous, the current and the next page,
     * then starts the current page's narration.
     */
    final Runnable singlePageTurnTask = new Runnable() {

        @Override
        public void run()
        {
            // Previous page is visible. On the first page this clears the slot, as there is none.
            Bitmap previous = BitmapFactory.decodeFile(pagesPathPrefix.concat(
                    Integer.toString(currentPage - 1)).concat("@e")
                    .concat(resolutionSuffix).concat(".png"), decodeOptions);
            prevRightPageImage.setImageBitmap(previous);

            // On the last page (currentPage == pageCount - 1) only the placeholder drawable is
            // left in the next slot, because the block below does not run there.
            if (currentPage < pageCount - 2) {
                Bitmap bitmap = BitmapFactory.decodeFile(pagesPathPrefix.concat(
                        Integer.toString(currentPage + 2)).concat("@e")
                        .concat(resolutionSuffix).concat(".png"), decodeOptions);
                nextRightPageImage.setImageBitmap(bitmap);
            } else {
                nextRightPageImage.setImageDrawable(getResources()
                        .getDrawable(R.drawable.notebook_big));
            }

            // The first page container is hidden for single pages.
            firstPageContainer.setVisibility(View.INVISIBLE);

            // Next page is visible
            if (currentPage < pageCount - 1) {
                Bitmap bitmap = BitmapFactory.decodeFile(pagesPathPrefix
                        .concat(
                                Integer.toString(currentPage + 1)).concat("@e")
                        .concat(resolutionSuffix).concat(".png"), decodeOptions);
                nextRightPageImage.setImageBitmap(bitmap);
            }

            // Middle page is visible
            Bitmap bitmap = BitmapFactory.decodeFile(pagesPathPrefix
                    .concat(
                            Integer.toString(currentPage)).concat("@e")
                    .concat(resolutionSuffix).concat(".png"), decodeOptions);
            rightPageImage.setImageBitmap(bitmap);
            // Narration starts after the images are set, so sound and picture change together.
            playPage(currentPage);
        }

    };

    /**
     * Draws a double-page spread whose left page is currentPage. It fills the previous and next
     * slots, and switches between normal spreads, the last spread and the recommendation spread by
     * toggling containers, separators and overlays. It ends by starting narration.
     */
    final Runnable doublePageTurnTask = new Runnable() {
        @Override
        public void run()
        {
            // Past page 4 the previous slots get pages currentPage - 4 and - 3; the later decodes
            // in this task set those slots again.
            if (currentPage > 4) {
                Bitmap bitmap = BitmapFactory.decodeFile(pagesPathPrefix.concat(
                        Integer.toString(currentPage - 3)).concat("@e")
                        .concat(resolutionSuffix).concat(".png"), decodeOptions);
                prevRightPageImage.setImageBitmap(bitmap);
                bitmap = BitmapFactory.decodeFile(pagesPathPrefix.concat(
                        Integer.toString(currentPage - 4)).concat("@e")
                        .concat(resolutionSuffix).concat(".png"), decodeOptions);
                prevLeftPageImage.setImageBitmap(bitmap);
            }

            // The left page container is made visible for every spread.
            leftPageContainer.setVisibility(View.VISIBLE);

            // Example: with pageCount 12 and currentPage 10, 10 is not below 10, so the next-left
            // slot shows the placeholder.
            if (currentPage < pageCount - 2) {
                Bitmap bitmap = BitmapFactory.decodeFile(pagesPathPrefix.concat(
                        Integer.toString(currentPage + 2)).concat("@e")
                        .concat(resolutionSuffix).concat(".png"), decodeOptions);
                nextLeftPageImage.setImageBitmap(bitmap);
            } else {
                nextLeftPageImage.setImageDrawable(getResources().getDrawable(
                        R.drawable.notebook_big));
            }

            if (currentPage <= pageCount - 1) {
                iv_next_right_page_image_containerRL
                        .setVisibility(View.VISIBLE);
            }

            if (currentPage <= pageCount) {
                iv_right_page_image_containerRL
                        .setVisibility(View.VISIBLE);
            }

            // The next-right slot holds the right page of the spread after next, or the
            // placeholder near the end.
            if (currentPage < pageCount - 3) {
                Bitmap bitmap = BitmapFactory.decodeFile(pagesPathPrefix.concat(
                        Integer.toString(currentPage + 3)).concat("@e")
                        .concat(resolutionSuffix).concat(".png"), decodeOptions);
                nextRightPageImage.setImageBitmap(bitmap);
            } else {
                nextRightPageImage.setImageDrawable(getResources()
                        .getDrawable(R.drawable.notebook_big));
            }

            // With an odd page count, the last spread starts at pageCount - 1; for 11 pages that
            // is 10. The next slots and their separators are hidden, since nothing follows.
            if (currentPage == pageCount - 1) // Focus on last 2 pages
            {
                iv_next_right_page_image_containerRL
                        .setVisibility(View.INVISIBLE);
                nextLeftPageImage.setVisibility(View.INVISIBLE);
                nextRightPageImage.setVisibility(View.INVISIBLE);
                lastPageContainer.setVisibility(View.VISIBLE);

                separatorNext.setVisibility(View.INVISIBLE);
                separatorNextRight.setVisibility(View.INVISIBLE);
            } else if (currentPage == pageCount) // Last page shows the recommendation
            {
                nextLeftPageImage.setVisibility(View.INVISIBLE);
                nextRightPageImage.setVisibility(View.INVISIBLE);
                lastPageContainer.setVisibility(View.VISIBLE);
                boolean hasRecommendation = false;

                // The cover may still be missing if the download requested in onCreate has not
                // arrived; the overlay then stays hidden and the spread shows only the last page
                // container.
                if (recommendation1CoverImagePath != null) {
                    File recommendation1CoverImage = new File(recommendation1CoverImagePath);

                    if (recommendation1CoverImage.exists()) {
                        Bitmap bitmap = null;
                        Log.i(LOGTAG,
                                "IPI: Laat voorblad tevoorskyn kom: Setting cover image...");
                        bitmap = BitmapFactory
                                .decodeFile(recommendation1CoverImagePath);

                        if (bitmap != null) {
                            iv_right_page_image_recommendationIV
                                    .setImageBitmap(bitmap);
                            Log.i(LOGTAG, "IPI: Cover image set");
                            hasRecommendation = true;
                        } else {
                            Log.e(LOGTAG,
                                    "Couldn't load image into bitmap, even though file exists");
                        }
                    }
                }

                // The title and image show only after the cover decoded. A non-null path means
                // recommendations had an entry, so get(0) is there.
                if (hasRecommendation) {
                    iv_right_page_image_recommendationTV
                            .setText(recommendations.get(0).title);
                    iv_right_page_image_containerRL
                            .setVisibility(View.VISIBLE);
                    iv_right_page_image_recommendationIV.setVisibility(View.VISIBLE);
                    iv_right_page_image_recommendationTV
                            .setVisibility(View.VISIBLE);
                }

                separator.setVisibility(View.INVISIBLE);
            } else
            {
                // A normal spread brings back everything the two end cases hide, which matters
                // when turning back from the end.
                nextLeftPageImage.setVisibility(View.VISIBLE);
                nextRightPageImage.setVisibility(View.VISIBLE);
                lastPageContainer.setVisibility(View.INVISIBLE);

                separatorNext.setVisibility(View.VISIBLE);
                separatorNextRight.setVisibility(View.VISIBLE);
                separator.setVisibility(View.VISIBLE);
                iv_right_page_image_recommendationIV.setVisibility(View.INVISIBLE);
                iv_right_page_image_recommendationTV.setVisibility(View.INVISIBLE);
            }

            // The first page, with the dedication, shows only on the first spread.
            firstPageContainer.setVisibility(currentPage == 0 ? View.VISIBLE : View.INVISIBLE);

            // These decodes replace whatever the previous slots held, leaving currentPage - 2 and
            // - 1, the spread before an even currentPage; on the first spread the numbers are
            // negative, no file decodes and the slots are cleared.
            Bitmap bitmap = BitmapFactory.decodeFile(pagesPathPrefix
                    .concat(
                            Integer.toString(currentPage - 1)).concat("@e")
                    .concat(resolutionSuffix).concat(".png"), decodeOptions);
            prevRightPageImage.setImageBitmap(bitmap);

            bitmap = BitmapFactory.decodeFile(pagesPathPrefix
                    .concat(
                            Integer.toString(currentPage - 2)).concat("@e")
                    .concat(resolutionSuffix).concat(".png"), decodeOptions);
            prevLeftPageImage.setImageBitmap(bitmap);
            bitmap = BitmapFactory.decodeFile(pagesPathPrefix
                    .concat(
                            Integer.toString(currentPage)).concat("@e")
                    .concat(resolutionSuffix).concat(".png"), decodeOptions);
            leftPageImage.setImageBitmap(bitmap);
            bitmap = BitmapFactory.decodeFile(pagesPathPrefix
                    .concat(
                            Integer.toString(currentPage + 1)).concat("@e")
                    .concat(resolutionSuffix).concat(".png"), decodeOptions);
            rightPageImage.setImageBitmap(bitmap);
            // The left page's narration starts, and in this mode playPage chains on to the right
            // page.
            playPage(currentPage);
        }

    };

    /**
     * Adds the fragment on top of what the container already holds, rather than replacing it. The
     * four animation ids are passed in setCustomAnimations order (enter, exit, pop enter, pop
     * exit). With addToBackStack the transaction can be undone by popBackStack or the back key.
     */
    public void showFragment(Fragment fragment, boolean addToBackStack,
            String fragmentTag, int container, int pushInOld,
                             int pushOutOld, int pullInOld, int pushOutNew) {
        FragmentTransaction transaction = getFragmentManager()
                .beginTransaction();
        transaction.setCustomAnimations(pushInOld, pushOutOld,
                pullInOld, pushOutNew);
        transaction.add(container, fragment);

        if (addToBackStack)
            transaction.addToBackStack(fragmentTag);

        transaction.commit();
    }

    /**
     * Closes the game setup by popping the top back-stack entry, whatever choice was made.
     * Clearing gameFragment sends later back presses to the index logic.
     */
    @Override
    public void onChoice(Boolean gameMayBePlayed) {
        getFragmentManager().popBackStack();
        gameFragment = null;
    }

    /**
     * Switches the read-and-turn mode on or off. Plain reading is turned off so only one mode is
     * active, narration is stopped, and help may be offered.
     */
    @Override
    public void onReadingAndPlayingChanged(boolean readingAndPlaying) {
        isReading = false;
        noChange = false;
        this.showHelpDialog();
        isReadingAndPlaying = readingAndPlaying;

        if (mp != null)
            mp.release();

        // Running the tick at once turns to the next page straight away, and it schedules the next
        // turn 10 seconds later.
        if (readingAndPlaying)
            refreshTask.run();
    }

    /**
     * Opens the game setup over the book with bottom slide animations. Keeping the fragment in
     * gameFragment lets back or onChoice close it.
     */
    @Override
    public void onGamesSelected() {
        gameFragment = GameSetupFragment.newInstance(book, dialogScroll);
        showFragment(gameFragment, true, "_GameSetupFragment", R.id.dialog,
                R.animator.slide_in_bottom, R.animator.slide_out_bottom,
                R.animator.slide_in_bottom, R.animator.slide_out_bottom);
    }

    /**
     * Switches plain reading on or off. The read-and-turn mode is turned off so only one mode is
     * active.
     */
    @Override
    public void onReadingChanged(boolean reading) {
        isReadingAndPlaying = false;
        noChange = false;
        this.showHelpDialog();
        isReading = reading;

        if (mp != null)
            mp.release();

        // Reads the current page out at once when reading was switched on. When it was switched
        // off, playPage only releases the player, since both flags are now clear.
        playPage(currentPage);

        if (reading)
            refreshTask.run();
    }

    @Override
    public void onLoadFinished() {
        // The stored dedication, with its photo, takes its place on the first page.
        if (dedication != null)
            layoutDedication(dedicationContainer.getWidth(), dedicationContainer.getHeight());
        // Slides the index in now that it has loaded; the help dialog follows once the fade ends.
        animateIndexIn();
    }

    /**
     * Takes the camera result for the dedication photo, shows it, saves it as <fileName>.png and
     * records that name in this book's dedication entry. Only this activity's request code with
     * RESULT_OK is handled.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            // A content Uri in the result is read as a stream; otherwise the photo comes as the
            // small bitmap the camera puts in the "data" extra.
            if (data.getData() != null) {
                InputStream stream;
                try {

                    stream = getContentResolver().openInputStream(
                            data.getData());
                    // The previous photo's bitmap is recycled before it is replaced, to free its
                    // pixel memory. The stream is opened first, so a photo that cannot be opened
                    // leaves the previous one whole.
                    if (profilePic != null)
                        profilePic.recycle();

                    profilePic = BitmapFactory.decodeStream(stream);

                    if (stream != null)
                        stream.close();

                    photoImage.setImageBitmap(profilePic);

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (data.getExtras() != null) {
                profilePic = (Bitmap) data.getExtras().get(
                        "data");
                photoImage.setImageBitmap(profilePic);
            }

            // The photo is saved only when one was decoded, in the same folder layoutDedication
            // reads from.
            if (profilePic != null) {

                // Save our final image
                File file = null;

                if (FontUtils.isExternalStorageAvailable())
                    file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "photos");
                else
                    file = this.getCacheDir();

                // The photos folder is created on first use, so saveBitmap has a directory to
                // write into.
                if (file != null && !file.exists())
                    file.mkdirs();

                try {
                    FontUtils.saveBitmap(this.profilePic, file.toString()
                            .concat("/").concat(this.book.fileName)
                            .concat(".png"));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }

                boolean isDedicated = false;
                // Update local storage
                List<Dedication> dedications = ApiClient.loadDedications(activity);

                // The first entry with this book id gets the photo name and keeps its sentence; a
                // book without an entry gets a new one with no sentence.
                for (Dedication d : dedications) {
                    if (d.getId() == this.book.bookId) {
                        isDedicated = true;
                        d.setPhoto(this.book.fileName.concat(".png"));
                        break;
                    }
                }

                if (!isDedicated) {
                    dedications.add(new Dedication(this.book.bookId,
                            null, this.book.fileName.concat(".png")));
                }

                // The whole list is written back, so the change is kept across openings.
                ApiClient.saveDedications(activity, dedications);

            }

            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Back closes an open game setup first. Otherwise it closes the book while the index is
     * showing, or slides the index back in and returns early, so the activity stays open.
     */
    @Override
    public void onBackPressed() {
        if (gameFragment != null) {
            onChoice(true);
        } else {
            if (isIndexShowing)
                this.finish();
            else if (!isIndexShowing) {
                this.animateIndexIn();
                return;
            }

            super.onBackPressed();
        }

    }

    /**
     * The same code starts the camera in the photo click handler and selects the result in
     * onActivityResult.
     */
    private static final int REQUEST_CODE = 16548652;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Loads the book, sets up paths and image options, finds the stored dedication, binds
        // every view and wires the click and focus handlers. The first page is drawn by a posted
        // turn task, so drawing waits until onCreate has returned.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book);
        this.activity = this;

        resolutionSuffix = BookLibrary.getInstance().isHighDensity ? "@2x"
                : "";

        // High-density screens decode page files as xhigh density sources and the rest as medium,
        // to match the @2x and plain files chosen above.
        decodeOptions = new Options();
        decodeOptions.inDensity = BookLibrary.getInstance().isHighDensity ? DisplayMetrics.DENSITY_XHIGH
                : DisplayMetrics.DENSITY_MEDIUM;

        if (BookLibrary.getInstance().isHighDensity) {
            Runtime.getRuntime().maxMemory();
        }
        // The book id comes from the BOOK_ID extra. When it is missing (0) a toast is shown, but
        // loading still goes on with that id.
        int selectBookId = getIntent().getIntExtra("BOOK_ID", 0);

        if (selectBookId == 0) {
            Toast.makeText(this, "Geen boek ID nommer", Toast.LENGTH_SHORT)
                    .show();
        }

        book = BookLibrary.getInstance().findBook(selectBookId, null);
        pageCount = book.pageCount;

        // Example: 12 pages in double mode step 2, while 11 pages in double mode or any
        // single-page book step 1.
        if (!book.singlePageLandscape && (book.pageCount % 2 == 0))
            pageStride = 2;

        recommendations = BookLibrary.getInstance()
                .getRecommendedBooks(book);

        if (recommendations.size() > 0) {
            String fileName = recommendations.get(0).fileName
                    + "Cover" + resolutionSuffix + ".png";

            recommendation1CoverImagePath = getApplicationContext()
                    .getCacheDir().getAbsolutePath() + "/" + fileName;

            // The cover is requested only when the cache has none, so later openings reuse the
            // file.
            if (!(new File(recommendation1CoverImagePath).exists())) {
                StoryCaseApi.getInstance().requestImage(fileName,
                        recommendation1CoverImagePath);
            }
        }

        ApiClient.incrementBookReadCount(activity);

        // The external files dir is used only when it holds this book's title narration; in every
        // other case basePath falls back to internal files below. Pages and audio are then both
        // read from that one base.
        if (FontUtils.isExternalStorageAvailable()) {
            String relativeFilePathToCheck = "/"
                    + book.fileName + "/" + book.fileName + "/Audio/"
                    + book.fileName + "APTitle.mp3";

            String filePathToCheck = getExternalFilesDir(null)
                    + relativeFilePathToCheck;

            File file = new File(filePathToCheck);
            if (file.exists())
                basePath = getApplicationContext().getExternalFilesDir(null)
                        .getAbsolutePath();
        }

        if (basePath == null)
            this.basePath = getApplicationContext().getFilesDir().getAbsolutePath();

        // Load dedications
        List<Dedication> dedications = ApiClient
                .loadDedications(this);

        // The first stored dedication with this book's id is used; without one, dedication stays
        // null and the first page starts empty.
        for (Dedication d : dedications) {
            if (d.getId() == this.book.bookId) {
                this.dedication = d;
                break;
            }
        }

        pagesPathPrefix = basePath.concat("/").concat(book.fileName)
                .concat("/").concat(book.fileName).concat("/Pages/")
                .concat(book.fileName);

        leftPageContainer = (LinearLayout) findViewById(R.id.iv_left_page_image_containerLL);
        lastPageContainer = (LinearLayout) findViewById(R.id.last_pageLL);
        firstPageContainer = (RelativeLayout) findViewById(R.id.first_pageRL);
        dialogScroll = (LockableScrollView) findViewById(R.id.sv_dialog);
        dialogFrame = (FrameLayout) findViewById(R.id.dialog);
        bookBack = (RelativeLayout) findViewById(R.id.rl_book_back);
        contentControls = (RelativeLayout) findViewById(R.id.fullscreen_content_controls);
        separator = (RelativeLayout) findViewById(R.id.rl_open_book_seperator);
        separatorPrev = (RelativeLayout) findViewById(R.id.rl_open_book_seperator_prev);
        separatorNext = (RelativeLayout) findViewById(R.id.rl_open_book_seperator_next);
        separatorRight = (RelativeLayout) findViewById(R.id.rl_open_book_seperator_right);
        separatorPrevRight = (RelativeLayout) findViewById(R.id.rl_open_book_seperator_prev_right);
        separatorNextRight = (RelativeLayout) findViewById(R.id.rl_open_book_seperator_next_right);
        prevLeftPageImage = (ImageView) findViewById(R.id.iv_prev_left_page_image);
        prevRightPageImage = (ImageView) findViewById(R.id.iv_prev_right_page_image);
        leftPageImage = (ImageView) findViewById(R.id.iv_left_page_image);
        rightPageImage = (ImageView) findViewById(R.id.iv_right_page_image);
        iv_right_page_image_recommendationIV = (ImageView) findViewById(R.id.iv_right_page_image_recommendationIV);
        iv_right_page_image_recommendationTV = (TextView) findViewById(R.id.iv_right_page_image_recommendationTV);
        nextLeftPageImage = (ImageView) findViewById(R.id.iv_next_left_page_image);
        nextRightPageImage = (ImageView) findViewById(R.id.iv_next_right_page_image);
        iv_next_right_page_image_recommendationIV = (ImageView) findViewById(R.id.iv_next_right_page_image_recommendationIV);
        iv_next_right_page_image_recommendationTV = (TextView) findViewById(R.id.iv_next_right_page_image_recommendationTV);
        iv_next_right_page_image_containerRL = (RelativeLayout) findViewById(R.id.iv_next_right_page_image_containerRL);
        iv_right_page_image_containerRL = (RelativeLayout) findViewById(R.id.iv_right_page_image_containerRL);
        pager = (PageTurnLayout) findViewById(R.id.pager);
        dedicationText = (EditText) findViewById(R.id.et_tik_hier);
        photoImage = (CircleImageView) findViewById(R.id.civ_photo);
        dedicationContainer = (LinearLayout) findViewById(R.id.ll_dedication);

        // The saved sentence is shown as soon as the views exist.
        if (dedication != null)
            dedicationText.setText(dedication.getSentence());

        // From here on, the pager's turn callbacks arrive at this activity.
        pager.setPageTurnedListener(this);

        // Keeps the soft keyboard closed at start, even though the dedication field is editable.
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(dedicationText.getWindowToken(), 0);

        FontUtils.setFont(dedicationText, "Cochin_BoldItalic.otf",
                this);
        FontUtils.setFont(iv_next_right_page_image_recommendationTV,
                "Cochin_BoldItalic.otf", this);
        FontUtils.setFont(iv_right_page_image_recommendationTV,
                "Cochin_BoldItalic.otf", this);

        // Single-page books align the controls to the left with a single-page background and tell
        // the pager to turn one page. Double-page books centre the controls, pin the dedication to
        // the left page and show the separators.
        if (book.singlePageLandscape) {
            LayoutParams lp = (LayoutParams) contentControls
                    .getLayoutParams();
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT,
                    RelativeLayout.TRUE);
            contentControls.setLayoutParams(lp);
            contentControls
                    .setBackgroundResource(R.drawable.book_background_landscape_single);

            Handler h = new Handler();
            pager.setDoublePage(false);
            h.post(this.singlePageTurnTask);

        } else {
            pager.setDoublePage(true);
            new Handler().post(this.doublePageTurnTask);

            LayoutParams lp = (LayoutParams) contentControls
                    .getLayoutParams();
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL,
                    RelativeLayout.TRUE);
            contentControls.setLayoutParams(lp);

            lp = (LayoutParams) dedicationContainer
                    .getLayoutParams();
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT,
                    RelativeLayout.TRUE);
            dedicationContainer.setLayoutParams(lp);
            separator.setVisibility(View.VISIBLE);
            separatorPrev.setVisibility(View.VISIBLE);
            separatorNext.setVisibility(View.VISIBLE);

            contentControls
                    .setBackgroundResource(R.drawable.book_background_landscape_double);
        }

        // A tap on the book background first ends editing of the sentence, which saves it through
        // the focus listener. Otherwise it closes the book while the index is visible, or shows a
        // new index when the old one is no longer resumed.
        bookBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dedicationText != null && dedicationText.hasFocus())
                    dedicationText.clearFocus();
                else {
                    if (indexFragment != null
                            && indexFragment.isVisible()) {
                        BookActivity.this.finish();
                    } else if (indexFragment != null
                            && !indexFragment.isResumed()) {
                        showIndexDialog(android.R.animator.fade_in,
                                R.animator.slide_out_bottom,
                                android.R.animator.fade_in,
                                R.animator.slide_out_bottom, false);
                    }
                }
            }

        });

        iv_right_page_image_recommendationIV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openRecommendation();
            }
        });

        // Tapping the photo starts the camera, but only when some app can handle the capture
        // intent; the result comes back in onActivityResult.
        photoImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                boolean pickPhoto = true;
                if (pickPhoto
                        && takePictureIntent.resolveActivity(getPackageManager()) != null) {

                    startActivityForResult(takePictureIntent, REQUEST_CODE);

                }
            }
        });

        // When the sentence field loses focus, the keyboard is hidden, the text is saved and the
        // page layout is redone if the text differs from the cached dedication.
        dedicationText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    InputMethodManager imm = (InputMethodManager)
                            getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                    boolean sentenceChanged = false;
                    Dedication correctDedication = saveDedication();

                    // A change counts when no dedication was cached, when the cached sentence
                    // differs from the field, or when the cached one has no sentence; only then is
                    // the cache replaced and the layout redone.
                    if (dedication == null) {
                        dedication = correctDedication;
                        sentenceChanged = true;
                    } else {
                        if (dedication.getSentence() != null &&
                                !dedication.getSentence().equals(dedicationText
                                        .getText().toString())) {
                            dedication = correctDedication;
                            sentenceChanged = true;
                        } else if (dedication.getSentence() == null
                                && dedicationText.getText() != null) {
                            dedication = correctDedication;
                            sentenceChanged = true;
                        }
                    }

                    if (sentenceChanged) {
                        dedication = correctDedication;
                        layoutDedication(dedicationContainer.getWidth(),
                                dedicationContainer.getHeight());
                    }
                }
            }
        });
    }

    /**
     * Leaving the screen turns off both reading modes and stops narration, so refreshTask stops at
     * its next tick and no audio plays in the background.
     */
    @Override
    public void onPause() {
        super.onPause();

        isReadingAndPlaying = false;
        isReading = false;

        if (mp != null)
            mp.release();

    }

    /**
     * The index is shown here with the animated flag set, after onCreate has laid out the views
     * and posted the first page.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        showIndexDialog(android.R.animator.fade_in,
                R.animator.slide_out_bottom, android.R.animator.fade_in,
                R.animator.slide_out_bottom, true);
    }

    /**
     * Each start opens an analytics session, which onStop closes.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Tracker.startSession(this, "YOUR_ANALYTICS_API_KEY");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Tracker.endSession(this);
    }
}
