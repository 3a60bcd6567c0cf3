/*
 * Shows client content in a dialog pinned to the bottom of the screen, with a hide button that
 * dismisses it. The constructor sets the animation, the transparent background and the content
 * view once. showInPosition then sizes and shows the window on each call, and updateContentView
 * swaps the content in place.
 */
package com.dorritix.ux.viewgroup

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import androidx.constraintlayout.widget.ConstraintLayout
import com.dorritix.ux.R
import com.dorritix.ux.Utils
import com.dorritix.ux.databinding.MoreOptionsDialogBinding

class MoreOptionsDialog(
    context: Context,
    val parent: View,
) : Dialog(Utils.applyDorriTixStyle(context)) {
    /**
     * Fraction of the visible display height the dialog takes; a 2000-pixel visible frame gives a
     * 1300-pixel dialog.
     */
    private val visibleHeightFraction =
        .65f
    internal val binding = MoreOptionsDialogBinding.inflate(LayoutInflater.from(context))

    init {
        window?.attributes?.windowAnimations = R.style.DialogAnimation
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        binding.dialogHideButton.setOnClickListener {
            dismiss()
        }

        setContentView(binding.root)
    }

    /**
     * Align the hide button with the parent widget, size the dialog to a fraction of the visible display height,
     * pin it to the bottom of the screen, then show.
     */
    fun showInPosition() {
        val rect = Rect()
        parent.getWindowVisibleDisplayFrame(rect)

        val softButtonLayoutParams = (binding.dialogHideButton.layoutParams as ConstraintLayout.LayoutParams)
        // Offsets the hide button by the parent view's left edge within that view's own container.
        softButtonLayoutParams.marginStart = parent.left
        binding.dialogHideButton.layoutParams = softButtonLayoutParams

        val dialogHeight = (rect.height() * visibleHeightFraction).toInt()
        val heightParams = WindowManager.LayoutParams()
        // Copying the current attributes first keeps the animation style set in init, while width,
        // height and gravity are replaced.
        heightParams.copyFrom(window?.attributes)
        heightParams.width = WindowManager.LayoutParams.MATCH_PARENT
        heightParams.height = dialogHeight
        heightParams.gravity = Gravity.BOTTOM
        window?.attributes = heightParams
        show()
    }

    /**
     * Update the view for the content of the dialog.
     */
    fun updateContentView(newContentView: View) {
        binding.contentLayout.run {
            removeAllViews()
            addView(newContentView)
        }
    }
}
