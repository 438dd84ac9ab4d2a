/*
 * Shows a preview of a bundled asset image named by the "image_uri" extra and lets the user start
 * the puzzle or go back. onCreate binds the views, loads the asset bitmap through Glide with a
 * listener, and wires both buttons. If the load fails, it shows an error toast and closes the
 * activity; on success, the listener sets the bitmap itself. Starting the game passes the same
 * "image_uri" and "position" extras to PuzzleGameActivity and logs an analytics event.
 */
package net.zenvevik.tmpuzzle.ui

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.Toast
import android.support.v7.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.tme.puzzle.game.rudeemojipuzzlegame.R
import net.zenvevik.tmpuzzle.tracking.NumberFormatter
import net.zenvevik.tmpuzzle.tracking.UberAnalytics

class PuzzlePreviewActivity: AppCompatActivity() {

    private val tag = PuzzlePreviewActivity::class.java.simpleName

    private lateinit var ivImage: ImageView
    private lateinit var btnStartGame: Button
    private lateinit var btnBack: ImageButton

    /**
     * Sent as the "Source" value in the analytics bundle.
     */
    private val source: String = "Preview"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_puzzle_preview)

        ivImage = findViewById(R.id.iv_image)
        btnStartGame = findViewById(R.id.btn_start_game)
        btnBack = findViewById(R.id.btn_back)

        val imageUri = intent.getStringExtra("image_uri")
        // Falls back to 0 when the extra is absent.
        val position = intent.getIntExtra("position", 0)

        val request = Glide.with(this).asBitmap().load(Uri.parse("file:///android_asset/img/$imageUri"))
        request.listener(object : RequestListener<Bitmap> {

            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
                Log.e(tag, ".onCreate() " + "onLoadFailed(): ${e?.message}")
                Toast.makeText(this@PuzzlePreviewActivity, getString(R.string.generic_error), Toast.LENGTH_SHORT).show()
                finish()
                // Returning false lets Glide still pass the failure on to the target.
                return false
            }

            override fun onResourceReady(resource: Bitmap?, model: Any?, target: Target<Bitmap>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                ivImage.setImageBitmap(resource)
                // Returning true marks the result as handled, so Glide skips the target's own
                // update; that is why the bitmap is set here by hand.
                return true
            }
        })
        // The listener is attached before into() starts the request.
        request.into(ivImage)

        btnStartGame.setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View?) {
                val startGame = Intent(this@PuzzlePreviewActivity, PuzzleGameActivity::class.java)
                startGame.putExtra("image_uri", imageUri)
                startGame.putExtra("position", position)
                startActivity(startGame)

                val bundle = Bundle()
                bundle.putString("Name", imageUri)
                bundle.putString("Source", source)
                bundle.putString("position",NumberFormatter.format(position))
                // This activity is not finished, so back from the game returns to this preview.
                UberAnalytics.getInstance().logEvent(3,"StartPuzzleItem", bundle, null)
            }
        });

        btnBack.setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View?) {
                onBackPressed()
            }
        });
    }

}
