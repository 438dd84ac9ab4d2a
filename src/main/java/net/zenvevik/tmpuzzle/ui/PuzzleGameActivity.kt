/*
 * Runs one jigsaw game. It loads a bundled asset image with Glide, and after the first layout pass
 * cuts it into 20 jigsaw-shaped pieces, scatters them beside the puzzle area and starts a
 * one-second clock. PuzzlePieceTouchListener reports each placement back through onPiecePlaced,
 * which counts up to 20, stores a best time through PuzzleProgressService and opens a
 * PuzzleDialog. The clock is a Handler chain that tick reposts every second; stopCounter drops the
 * pending post, and onStart, onStop, dialogs and the back button pause or resume it. When
 * AutoCompleteBroadcastReceiver reports auto-complete as enabled, four quick taps on the hidden
 * full image place every remaining piece.
 */
package net.zenvevik.tmpuzzle.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.tme.puzzle.game.rudeemojipuzzlegame.R
import java.text.DecimalFormat
import java.util.Random
import net.zenvevik.tmpuzzle.enums.PuzzleType
import net.zenvevik.tmpuzzle.services.PuzzleProgressService
import net.zenvevik.tmpuzzle.receivers.AutoCompleteBroadcastReceiver
import net.zenvevik.tmpuzzle.receivers.AutoCompleteListener
import net.zenvevik.tmpuzzle.tracking.NumberFormatter
import net.zenvevik.tmpuzzle.tracking.UberAnalytics
import net.zenvevik.tmpuzzle.ui.dialogs.IPuzzleDialogCallback
import net.zenvevik.tmpuzzle.ui.dialogs.PuzzleDialog

/**
 * Receives auto-complete changes, PuzzleDialog button callbacks, and piece selection and placement
 * events from PuzzlePieceTouchListener.
 */
class PuzzleGameActivity : AppCompatActivity(), AutoCompleteListener, IPuzzleDialogCallback, PuzzlePieceTouchListener.PuzzlePiecePlaced {
    
    /**
     * Log tag; nullable because simpleName is declared nullable.
     */
    private val tag: String? = PuzzleGameActivity::class.simpleName
    /**
     * Sent as "Source" in every analytics event logged from this screen.
     */
    private val source: String = "Game"

    /**
     * Asset file name under img/, taken from the launching intent; it is also the best-time key
     * and the analytics "Name".
     */
    private lateinit var imageUri: String
    /**
     * Taken from the intent with a default of 0 and only forwarded to analytics.
     */
    private var position: Int = 0

    /**
     * Parent of the piece views; piece margins are measured inside it.
     */
    private lateinit var containerImages: FrameLayout

    /**
     * Target area; its left, top and width decide where pieces are scattered.
     */
    private lateinit var containerPuzzle: FrameLayout

    /**
     * Its size is handed to PuzzlePieceTouchListener.
     */
    private lateinit var containerMain: FrameLayout

    /**
     * Full image. It stays fully transparent except during preview, is the source bitmap for
     * slicing and takes the auto-complete taps.
     */
    private lateinit var ivImage: ImageView
    private lateinit var tvProgress: TextView
    private lateinit var tvElapsedTime: TextView
    private lateinit var btnPreview: ImageButton
    private lateinit var btnBack: ImageButton

    /**
     * Number of placed pieces; reaching 20 ends the game.
     */
    private var correctPieces: Int = 0
    /**
     * Raised by one on every tick, including the immediate tick that each startCounter call makes.
     */
    private var secondsElapsed: Int = 0
    /**
     * Reassigned to a fresh Canvas for every piece in splitImage.
     */
    private var canvas: Canvas? = null
    private var previewActivated: Boolean = false

    private lateinit var puzzleProgressService: PuzzleProgressService
    private lateinit var puzzlePieceTouchListener: PuzzlePieceTouchListener

    /**
     * Stays empty until the layout listener builds the pieces, so an early auto-complete has
     * nothing to move.
     */
    private var pieces: List<PuzzlePieceView> = listOf<PuzzlePieceView>()

    private var clockTicking = true

    /**
     * Pads to two digits, e.g. 7 becomes "07".
     */
    private val decimalFormat = DecimalFormat("00")
    /**
     * Created on the main thread with that thread's looper, so tick runs on the UI thread and may
     * update views.
     */
    private var handler = Handler()

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_puzzle)

        // The listener registration lets a change in auto-complete re-run
        // setupPuzzleImageViewClickAction.
        puzzleProgressService = PuzzleProgressService.getInstance(applicationContext)
        AutoCompleteBroadcastReceiver.addListener(this)

        // Views must be bound before the image load, because the Glide callbacks use ivImage and
        // the containers.
        initializeViews()

        setupPuzzleImageView()

        btnBack.setOnClickListener(object:View.OnClickListener {
            override fun onClick(v:View) {
                onBackPressed()
            }
        })

        btnPreview.setOnClickListener(object:View.OnClickListener {
            override fun onClick(v:View) {
                if (previewActivated) {
                    showPreview(false)
                } else {
                    showPreview(true)
                }
            }
        })
    }

    override fun onAutoCompleteEnabledChanged(isAutoCompleteEnabled: Boolean) {
        setupPuzzleImageViewClickAction()
    }

    override fun onStart() {
        super.onStart()

        // clockTicking is true at launch and turns false only in onStop. So only a return from the
        // stopped state restarts the clock here, unless a dialog or the end of the game holds it.
        if (!clockTicking && !isGameOver() && fragmentManager.findFragmentByTag(PuzzleDialog.getTag()) == null) {
            startCounter()
        }
    }

    /**
     * A false value tells the next onStart that the clock was paused by stopping the activity.
     */
    override fun onStop() {
        super.onStop()
        clockTicking = false

        stopCounter()
    }

    /**
     * While the game is running, back pauses the clock and asks through a CANCELED dialog;
     * dismissing it resumes the clock in onDismissAction.
     */
    public override fun onBackPressed() {
        if (!isGameOver()) {
            stopCounter()

            var extras: Bundle = Bundle()
            extras.putSerializable("PUZZLE_TYPE_KEY_EXTRA", PuzzleType.CANCELED)

            showDialog(extras)

        } else {
            var intent: Intent = Intent(this@PuzzleGameActivity, MainActivity::class.java)
            // NEW_TASK with CLEAR_TASK makes MainActivity replace the whole back stack instead of
            // stacking on top of this game.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)

            finish()
        }
    }

    override fun onDismissAction() {
        // A finished game's clock stays stopped.
        if (!isGameOver()) {
            startCounter()
        }
    }

    /**
     * finish only requests closing, so the analytics event below still runs and records the
     * seconds at the moment of quitting.
     */
    override fun onCloseAction() {
        val intent: Intent = Intent(this@PuzzleGameActivity, MainActivity::class.java)
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intent.putExtra("PUZZLE_RESULT_KEY", "PUZZLE_CLOSE_ACTION")
        startActivity(intent)

        finish()

        var event: Bundle = Bundle()
        event.putString("Name", imageUri)
        event.putString("Source", source)
        event.putString("position", NumberFormatter.format(position))
        event.putString("Seconds", NumberFormatter.format(secondsElapsed))
        UberAnalytics.getInstance().logEvent(3, "QuitPuzzleItem", event, null)
    }

    override fun onMorePuzzlesAction() {
        val intent: Intent = Intent(this@PuzzleGameActivity, MainActivity::class.java)
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        // The result extra tells MainActivity which dialog action brought the user back.
        intent.putExtra("PUZZLE_RESULT_KEY", "PUZZLE_MORE_PUZZLES_ACTION")
        startActivity(intent)

        finish()
    }

    /********************************
     * PRIVATE METHODS *
     */

    private fun initializeViews() {
        // Must run after setContentView, otherwise findViewById has no layout to search.
        containerImages = findViewById(R.id.container_images)
        containerPuzzle = findViewById(R.id.container_puzzle)
        containerMain = findViewById(R.id.container_main)
        ivImage = findViewById(R.id.iv_image)
        tvProgress = findViewById(R.id.tv_progress)
        tvElapsedTime = findViewById(R.id.tv_elapsed_time)
        btnPreview = findViewById(R.id.btn_preview)
        btnBack = findViewById(R.id.btn_back)
    }

    private fun setupPuzzleImageView() {

        imageUri = intent.getStringExtra("image_uri")
        position = intent.getIntExtra("position", 0)

        val glide = Glide.with(this).asBitmap()
        // Points Glide at the app's bundled assets folder.
        val imageUrl: Uri = Uri.parse("file:///android_asset/img/" + imageUri)
        var requestBuilder: RequestBuilder<Bitmap> = glide.load(imageUrl).listener(object: RequestListener<Bitmap> {
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
                Log.e(tag, ".setupPuzzleImageView() onLoadFailed(): " + e?.message)

                // A failed load leaves nothing to play, so the user sees a generic error and the
                // activity closes.
                Toast.makeText(this@PuzzleGameActivity, getString(R.string.generic_error), Toast.LENGTH_SHORT).show()
                this@PuzzleGameActivity.finish()

                // Returning false lets Glide go on with its normal failure handling on the target.
                return false
            }

            override fun onResourceReady(bitmap: Bitmap, model: Any?, target: Target<Bitmap>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                // The bitmap is set by hand and hidden, so the full picture is shown only as a
                // preview.
                ivImage.setImageBitmap(bitmap)
                ivImage.alpha = 0.0f

                // The layout listener is registered only now, because splitImage needs the
                // drawable to be present.
                registerGlobalLayoutListener()
                setupPuzzleImageViewClickAction()

                // Returning true marks the resource as handled, so Glide does not also deliver it
                // to ivImage.
                return true
            }
        })

        // Starts the asynchronous load; the listener above runs when it finishes.
        requestBuilder.into(ivImage)

    }

    private fun registerGlobalLayoutListener() {

        containerPuzzle.viewTreeObserver.addOnGlobalLayoutListener(object:ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Removing the listener first makes the pieces get built only once, although
                // layout passes repeat.
                containerPuzzle.viewTreeObserver.removeOnGlobalLayoutListener(this)

                // Created here because container sizes are known only after layout.
                puzzlePieceTouchListener = PuzzlePieceTouchListener(containerMain.width, containerMain.height)
                puzzlePieceTouchListener.setListener(this@PuzzleGameActivity)

                pieces = splitImage(ivImage).toMutableList()

                for (i in 0..pieces.count() - 1) {
                    var piece: PuzzlePieceView = pieces[i]
                    piece.setOnTouchListener(puzzlePieceTouchListener)
                    // Each piece is sized to its trimmed bitmap, tabs included.
                    containerImages.addView(piece, FrameLayout.LayoutParams(piece.pieceWidth, piece.pieceHeight))

                    var lParams: FrameLayout.LayoutParams = piece.getLayoutParams() as FrameLayout.LayoutParams

                    // scatter the pieces to the left and right of the puzzle area
                    if (i % 2 == 0) {
                        // Even-indexed pieces go into the strip left of the puzzle. With
                        // containerPuzzle.left 300 and pieceWidth 90 the margin is 0 to 209, so
                        // the right edge stays left of 300. The top is random within
                        // containerImages' height, offset by the puzzle's top.
                        lParams.leftMargin = Random().nextInt(Math.abs(containerPuzzle.left - piece.pieceWidth))
                        lParams.topMargin = Random().nextInt(Math.abs(containerImages.height - piece.pieceHeight)) + containerPuzzle.top
                    } else {
                        // Odd-indexed pieces use the same random offset shifted past the puzzle's
                        // right edge; with left 300 and width 600 the margin is 900 to 1109.
                        lParams.leftMargin = Random().nextInt(Math.abs(containerPuzzle.left - piece.pieceWidth)) + containerPuzzle.left + containerPuzzle.width
                        lParams.topMargin = Random().nextInt(Math.abs(containerImages.height - piece.pieceHeight)) + containerPuzzle.top
                    }

                    piece.setLayoutParams(lParams)
                }

                // The clock starts only once the pieces are on screen.
                clockTicking = true
                startCounter()
            }
        })
    }

    /**
     * The tap counters live in this call's closure, so every call, including one triggered by an
     * auto-complete change, installs a listener with a fresh count.
     */
    private fun setupPuzzleImageViewClickAction() {
        if (AutoCompleteBroadcastReceiver.isAutoCompleteEnabled()) {

            var clickCount = 0
            var firstClickTime: Long = 0L

            ivImage.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v:View) {
                    // Taps at 0, 500, 900 and 1500 ms finish the puzzle because 1500 < 2000; if
                    // the fourth tap comes at 2300 ms the count resets and timing restarts from
                    // the next tap.
                    if (clickCount == 0) {
                        // Store the time of your very first click.
                        firstClickTime = System.currentTimeMillis()
                    }

                    // increase click count
                    clickCount++

                    if (clickCount == 4) {
                        // check if the click took place in at most 2 seconds
                        if (System.currentTimeMillis() - firstClickTime < 2000) {
                            // Pieces already placed by hand were counted then.
                            for (piece in pieces.filter { it.canMove }) {
                                // xCoordinate and yCoordinate are the target positions computed in
                                // splitImage, used here directly as margins.
                                var lParams: FrameLayout.LayoutParams = piece.getLayoutParams() as FrameLayout.LayoutParams

                                lParams.leftMargin = piece.xCoordinate
                                lParams.topMargin = piece.yCoordinate

                                piece.setLayoutParams(lParams)
                                piece.canMove = false
                                // Each piece goes through onPiecePlaced, so the count reaches 20
                                // and the normal completion path opens the dialog.
                                onPiecePlaced(piece)
                                piece.performClick()
                            }

                            // Removing the listener lets the shortcut run only once.
                            ivImage.setOnClickListener(null)
                        } else {
                            // Too slow: the next click starts a new series.
                            clickCount = 0
                        }
                    }
                }
            })
        }
    }

    // Cuts the image into a 5 x 4 grid of jigsaw-shaped pieces
    private fun splitImage(image: ImageView) : List<PuzzlePieceView> {
        // The capacity matches the 5 x 4 grid.
        val pieces : MutableList<PuzzlePieceView> = ArrayList(20)

        // setImageBitmap in the Glide callback gives the view a BitmapDrawable, which this cast
        // relies on.
        val drawable = image.drawable as BitmapDrawable
        val imageBitmap = drawable.bitmap
        val dimensions : IntArray = getImagePosition(image)
        val targetWidth = dimensions[2]
        val targetHeight = dimensions[3]

        // The bitmap is stretched to the view's exact size, so bitmap pixels line up with view
        // pixels.
        val scaledBitmap = Bitmap.createScaledBitmap(imageBitmap, targetWidth, targetHeight, true)

        var currentY = 0
        val columns = 5
        val rows = 4
        // Integer division drops the remainder: a 1003 px wide image gives 200 px cells and leaves
        // the last 3 px unused.
        val pieceWidth = targetWidth / columns
        val pieceHeight = targetHeight / rows
        for (i in 0..rows - 1) {
            var currentX = 0
            for (j in 0..columns - 1) {
                // Every piece except those in the first column or row reaches a third of a cell
                // left or up into its neighbour to hold a tab; with 200 px cells xTrim is 66 and
                // the bitmap is 266 px wide, starting at currentX - 66.
                val xTrim = if (j > 0) pieceWidth / 3 else 0
                val yTrim = if (i > 0) pieceHeight / 3 else 0
                val pieceBitmap = Bitmap.createBitmap(scaledBitmap, currentX - xTrim, currentY - yTrim, pieceWidth + xTrim, pieceHeight + yTrim)

                val coords : IntArray = IntArray(2)
                // Adding the image's screen position makes the target coordinates screen-based.
                ivImage.getLocationOnScreen(coords)

                val piece = PuzzlePieceView(applicationContext)
                piece.setImageBitmap(pieceBitmap)
                piece.xCoordinate = currentX - xTrim + coords[0]
                piece.yCoordinate = currentY - yTrim + coords[1]
                piece.pieceWidth = pieceWidth + xTrim
                piece.pieceHeight = pieceHeight + yTrim

                // Transparent canvas of the trimmed size, used as the mask for the jigsaw shape.
                val tempBitmap = Bitmap.createBitmap(pieceWidth + xTrim, pieceHeight + yTrim, Bitmap.Config.ARGB_8888)
                canvas = Canvas(tempBitmap)

                val path = Path()

                // Depth of every tab and notch: a quarter of the cell height, e.g. 50 px for 200
                // px cells.
                val lineSize = pieceHeight / 4

                // The outline starts at the top-left corner of the piece's own cell and runs
                // clockwise.
                path.moveTo(xTrim.toFloat(), yTrim.toFloat())

                if (i == 0) {
                    path.lineTo(pieceBitmap.width.toFloat(), yTrim.toFloat())
                } else {
                    // Inner top edge: straight for a third, then a bulge up into the trimmed
                    // margin. With width 266 and xTrim 66 it runs to x 132, with control points at
                    // 99 and 231 and lineSize above, ending at x 198.
                    path.lineTo((xTrim + ((pieceBitmap.width - xTrim) / 3)).toFloat(), yTrim.toFloat())
                    path.cubicTo((xTrim + (pieceBitmap.width - xTrim) / 6).toFloat(), (yTrim - lineSize).toFloat(), (xTrim + (pieceBitmap.width - xTrim) / 6 * 5).toFloat(), (yTrim - lineSize).toFloat()
                            , (xTrim + (pieceBitmap.width - xTrim) / 3 * 2).toFloat(), yTrim.toFloat())
                    path.lineTo(pieceBitmap.width.toFloat(), yTrim.toFloat())
                }

                if (j == columns - 1) {
                    path.lineTo(pieceBitmap.width.toFloat(), pieceBitmap.height.toFloat())
                } else {
                    // Inner right edge: a notch bent inward to width - lineSize. The right
                    // neighbour's left tab uses the same offsets, so the two curves coincide.
                    path.lineTo(pieceBitmap.width.toFloat(), (yTrim + (pieceBitmap.height - yTrim) / 3).toFloat())
                    path.cubicTo((pieceBitmap.width - lineSize).toFloat(), (yTrim + (pieceBitmap.height - yTrim) / 6).toFloat(), (pieceBitmap.width - lineSize).toFloat(), (yTrim + (pieceBitmap.height - yTrim) / 6 * 5).toFloat()
                            , pieceBitmap.width.toFloat(), (yTrim + (pieceBitmap.height - yTrim) / 3 * 2).toFloat())
                    path.lineTo(pieceBitmap.width.toFloat(), pieceBitmap.height.toFloat())
                }

                if (i == rows - 1) {
                    path.lineTo(xTrim.toFloat(), pieceBitmap.height.toFloat())
                } else {
                    // Inner bottom edge, traced right to left, notches upward to fit the tab of
                    // the piece below.
                    path.lineTo((xTrim + (pieceBitmap.width - xTrim) / 3 * 2).toFloat(), pieceBitmap.height.toFloat())
                    path.cubicTo((xTrim + (pieceBitmap.width - xTrim) / 6 * 5).toFloat(), (pieceBitmap.height - lineSize).toFloat(), (xTrim + (pieceBitmap.width - xTrim) / 6).toFloat(), (pieceBitmap.height - lineSize).toFloat()
                            , (xTrim + (pieceBitmap.width - xTrim) / 3).toFloat(), pieceBitmap.height.toFloat())
                    path.lineTo(xTrim.toFloat(), pieceBitmap.height.toFloat())
                }

                if (j == 0) {
                    path.close()
                } else {
                    // Inner left edge: a tab bulging left to xTrim - lineSize into the trimmed
                    // margin, filling the left neighbour's notch.
                    path.lineTo(xTrim.toFloat(), (yTrim + ((pieceBitmap.height - yTrim) / 3 * 2)).toFloat())
                    path.cubicTo((xTrim - lineSize).toFloat(), (yTrim + (pieceBitmap.height - yTrim) / 6 * 5).toFloat(), (xTrim - lineSize).toFloat(), (yTrim + (pieceBitmap.height - yTrim) / 6).toFloat()
                            , xTrim.toFloat(), (yTrim + (pieceBitmap.height - yTrim) / 3).toFloat())
                    path.close()
                }

                val paint = Paint()
                paint.color = 0xff000000.toInt()
                paint.style = Paint.Style.FILL
                paint.isAntiAlias = true

                // The filled path marks the opaque area. SRC_IN then keeps bitmap pixels only
                // where that fill exists, so everything outside the outline stays transparent.
                canvas?.drawPath(path, paint)
                paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
                canvas?.drawBitmap(pieceBitmap, 0f, 0f, paint)

                val borderPaint = Paint()
                borderPaint.color = 0xffffffff.toInt()
                borderPaint.style = Paint.Style.STROKE
                borderPaint.strokeWidth = 2f
                borderPaint.isAntiAlias = true
                // A 2 px white stroke of the same path outlines the piece.
                canvas?.drawPath(path, borderPaint)

                // Replaces the rectangular slice set earlier with the shaped one.
                piece.setImageBitmap(tempBitmap)

                piece.path = path
                pieces.add(piece)
                // The step is a full cell, not the trimmed width, so trims overlap the previous
                // cell.
                currentX += pieceWidth
            }
            currentY += pieceHeight
        }

        return pieces
    }

    /**
     * Returns left, top, width and height, with location and size read from ivImage; all four stay
     * 0 when the given view has no drawable.
     */
    private fun getImagePosition(imageView: ImageView) : IntArray {
        var position : IntArray = IntArray(4)

        if (imageView.drawable == null) {// check if the imageview has an image
            return position
        }

        val imgLoc : IntArray = IntArray(2)
        ivImage.getLocationOnScreen(imgLoc)
        val left = imgLoc[0]
        val top = imgLoc[1]
        position[0] = left
        position[1] = top
        position[2] = ivImage.width
        position[3] = ivImage.height

        return position
    }

    /**
     * Updates the "n / 20" counter. At 20 the clock stops and the time is stored when none is
     * saved or it is lower: with 95 stored, a finish in 80 saves 80, while 120 keeps 95.
     */
    override fun onPiecePlaced(piece: PuzzlePieceView) {
        correctPieces += 1

        val correctPiecesFraction = "$correctPieces / 20"
        tvProgress.setText(correctPiecesFraction)

        if (this.isGameOver()) {
            stopCounter()

            val bestTime = puzzleProgressService.getBestTime(imageUri)

            if (bestTime == null || bestTime > secondsElapsed) {
                puzzleProgressService.setBestTime(imageUri, secondsElapsed)
            }

            var extras: Bundle = Bundle()

            extras.putInt("PUZZLE_TIME_KEY_EXTRA", secondsElapsed)
            // The dialog shows the finishing time under the COMPLETED type.
            extras.putSerializable("PUZZLE_TYPE_KEY_EXTRA", PuzzleType.COMPLETED)

            showDialog(extras)

            var event: Bundle = Bundle()
            event.putString("Name", imageUri)
            event.putString("Source", source)
            event.putString("position", NumberFormatter.format(position))
            event.putString("Seconds", NumberFormatter.format(secondsElapsed))
            UberAnalytics.getInstance().logEvent(3, "FinishPuzzleItem", event, null)
        }
    }

    private fun showDialog(extras: Bundle) {
        var puzzleDialog: PuzzleDialog = PuzzleDialog.newInstance(extras)
        puzzleDialog.setDialogCallback(this@PuzzleGameActivity)
        // Showing under PuzzleDialog.getTag() lets onStart find an open dialog and keep the clock
        // stopped.
        puzzleDialog.show(fragmentManager, PuzzleDialog.getTag())
    }

    /**
     * The preview only changes the image's alpha; an analytics event is logged only when it is
     * shown.
     */
    private fun showPreview(active: Boolean) {
        previewActivated = active

        if (active) {
            ivImage.alpha = 1.0f
            btnPreview.setImageResource(R.drawable.ic_nav_preview_show)

            var event: Bundle = Bundle()
            event.putString("Name", imageUri)
            event.putString("Source", source)
            event.putString("position", NumberFormatter.format(position))
            event.putString("Seconds", NumberFormatter.format(secondsElapsed))
            UberAnalytics.getInstance().logEvent(3, "PreviewPuzzleItem", event, null)

        } else {
            ivImage.alpha = 0.0f
            btnPreview.setImageResource(R.drawable.ic_nav_preview_hide)
        }
    }

    /**
     * Picking up a piece always hides the preview.
     */
    override fun onPieceSelected(piece: PuzzlePieceView) {
        showPreview(false)
    }

    private fun isGameOver(): Boolean {
        // An exact count of 20, the number of pieces splitImage makes.
        return correctPieces == 20
    }

    private fun startCounter() {
        // tick adds a second at once, so resuming after a pause at 00:10 shows 00:11 immediately.
        tick()
    }

    private fun stopCounter() {
        // A null token removes every pending post on this handler, which ends the tick chain.
        handler.removeCallbacksAndMessages(null)
    }

    private fun tick() {
        secondsElapsed += 1

        // Minutes and seconds, e.g. 125 s gives "02:05"; from 6000 s the minutes show three
        // digits, "100:00".
        val formattedTime = "${decimalFormat.format((secondsElapsed / 60))}:${decimalFormat.format((secondsElapsed % 60))}"
        tvElapsedTime.setText(formattedTime)

        // Each tick schedules the next one 1000 ms later, so the chain runs until stopCounter.
        handler.postDelayed(object:Runnable {
            override fun run() {
                tick()
            }
        },1000)
    }
}
