/*
 * Applies one fixed Typeface to both measuring and drawing, so text widths match the drawn glyphs.
 */
package app.arabic

import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.MetricAffectingSpan

class ArabicTypefaceSpan(private val typeface: Typeface) : MetricAffectingSpan() {

    override fun updateDrawState(paint: TextPaint) {
        paint.typeface = typeface
    }

    override fun updateMeasureState(paint: TextPaint) {
        paint.typeface = typeface
    }
}
