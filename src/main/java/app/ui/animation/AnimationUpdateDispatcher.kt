/*
 * One listener serves several animators: kind picks a branch that casts target to a matching type
 * and applies each frame's animated value to it, so a mismatched kind and target fails the cast on
 * the first update.
 */
package app.ui.animation

import android.animation.ValueAnimator
import android.app.Activity
import androidx.media3.ui.DefaultTimeBar
import chain.ChainBlock
import logging.TagLogger
import widget.BaseLocationComponent

/**
 * Shared animator update listener; [kind] selects how the animated value is applied to [target].
 */
class AnimationUpdateDispatcher(@JvmField val kind: Int, @JvmField val target: Any) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        val anim = animation
        val that = target
        // Kind 0 needs an Int value, the others a Float; any code outside 0 to 2, such as 5, lands
        // in the ChainBlock branch.
        when (kind) {
            0 -> {
                val activity = that as Activity
                // Frames arriving while the activity has no window are skipped.
                if (activity.window != null) {
                    activity.window.statusBarColor = anim.animatedValue as Int
                }
            }
            1 -> {
                val timeBar = that as DefaultTimeBar
                timeBar.F = anim.animatedValue as Float
                timeBar.invalidate(timeBar.a)
            }
            2 -> {
                val screenFlashView = that as BaseLocationComponent
                TagLogger.debug("ScreenFlashView", "animateToFullOpacity: value = " + (anim.animatedValue as Float))
                screenFlashView.setAlpha(anim.animatedValue as Float)
            }
            else -> {
                val valor = that as ChainBlock
                valor.view.setAlpha(anim.animatedValue as Float)
            }
        }
    }
}
