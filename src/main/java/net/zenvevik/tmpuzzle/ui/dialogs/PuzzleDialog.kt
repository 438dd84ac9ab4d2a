/*
 * Builds one of two dialogs from its arguments bundle, chosen by the serializable
 * PUZZLE_TYPE_KEY_EXTRA, and turns each button into one IPuzzleDialogCallback call. Every button
 * goes through close(), which marks the press before dismissing. onDismiss then reports
 * onDismissAction only for dismissals that came some other way, for example the back key.
 */
package net.zenvevik.tmpuzzle.ui.dialogs

import android.app.DialogFragment
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.tme.puzzle.game.rudeemojipuzzlegame.R
import net.zenvevik.tmpuzzle.enums.PuzzleType
import java.text.DecimalFormat

/**
 * CANCELED asks whether to quit the game; COMPLETED shows the time (PUZZLE_TIME_KEY_EXTRA, in
 * seconds) as mm:ss. Dismissing it without one of its buttons calls onDismissAction.
 */
class PuzzleDialog : DialogFragment() {

    private var dialogCallback: IPuzzleDialogCallback? = null
    private var buttonPressed = false

    fun setDialogCallback(callback: IPuzzleDialogCallback) {
        dialogCallback = callback
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_puzzle, container, false)
        val title = view.findViewById<TextView>(R.id.tv_dialog_title)
        val time = view.findViewById<TextView>(R.id.tv_dialog_time)
        val positive = view.findViewById<Button>(R.id.btn_dialog_positive)
        val negative = view.findViewById<Button>(R.id.btn_dialog_negative)

        // Any other value, including a missing type, takes the quit branch.
        if (arguments.getSerializable("PUZZLE_TYPE_KEY_EXTRA") == PuzzleType.COMPLETED) {
            val seconds = arguments.getInt("PUZZLE_TIME_KEY_EXTRA")
            val format = DecimalFormat("00")
            title.setText(R.string.dialog_completed_title)
            // Example: 125 seconds gives 125 / 60 = 2 and 125 % 60 = 5, shown as 02:05.
            // DecimalFormat("00") pads to two digits but does not cut, so 6000 seconds shows as
            // 100:00.
            time.text = "${format.format(seconds / 60)}:${format.format(seconds % 60)}"
            time.visibility = View.VISIBLE
            positive.setText(R.string.dialog_more_puzzles)
            positive.setOnClickListener { close { onMorePuzzlesAction() } }
            negative.setText(R.string.dialog_close)
            negative.setOnClickListener { close { onCloseAction() } }
        } else {
            title.setText(R.string.dialog_quit_title)
            positive.setText(R.string.dialog_quit)
            positive.setOnClickListener { close { onCloseAction() } }
            negative.setText(R.string.dialog_continue)
            // Continuing ends in onDismissAction, the same call as a dismissal without a button.
            negative.setOnClickListener { close { onDismissAction() } }
        }
        return view
    }

    private fun close(action: IPuzzleDialogCallback.() -> Unit) {
        buttonPressed = true
        dismiss()
        dialogCallback?.action()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        if (!buttonPressed) {
            dialogCallback?.onDismissAction()
        }
    }

    companion object {

        /**
         * The extras become the fragment's arguments, which onCreateView reads. Pass the type and,
         * for COMPLETED, the time in seconds.
         */
        fun newInstance(extras: Bundle): PuzzleDialog {
            val dialog = PuzzleDialog()
            dialog.arguments = extras
            return dialog
        }

        fun getTag(): String = PuzzleDialog::class.java.simpleName
    }
}
