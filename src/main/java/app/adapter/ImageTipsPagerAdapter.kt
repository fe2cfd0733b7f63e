/*
 * Feeds a ViewPager tip pages, each with an image, a title and a text taken by page position from
 * three parallel arrays. The page count follows imageResIds only, so tipTitles and tipTexts must
 * hold at least as many entries for indexing to stay in range. instantiateItem inflates
 * image_view, sizes the text, fills the views and returns the page view as its key. destroyItem
 * and isViewFromObject rely on that same object.
 */
package app.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import app.resources.ViewIds
import com.ems.masaajidalkuwait.R

class ImageTipsPagerAdapter(private val context: Context) : PagerAdapter() {

    private val inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    companion object {
        val imageResIds = intArrayOf()

        /**
         * Titles and texts have eight entries each and pair up by index.
         */
        private val tipTitles = arrayOf(
            "الجديد في هذا الإصدار",
            "الجديد في الإصدار السابق",
            "الجديد في الإصدار السابق",
            " الجديد في الإصدار السابق",
            "الجديد في الإصدار السابق",
            "الجديد في الإصدار السابق",
            "الجديد في الإصدار السابق",
            "الجديد في الإصدار السابق"
        )
        private val tipTexts = arrayOf(
            " إضافة اتجاه السير إلى الخريطة الرئيسة وخريطة جميع المساجد",
            " خريطة أكثر تفاعلاً وتطوراً",
            "قائمة المساجد القريبة بمزايا فريدة",
            "التصفية بوقت الإقامة",
            "ساعة الأذان",
            "تنبيهات الأذان بحلة جديدة ومزايا عديدة",
            " لوحة الاختصارات",
            "اكتشفها بنفسك"
        )
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // The cast requires the root of image_view to be a LinearLayout.
        container.removeView(`object` as LinearLayout)
    }

    override fun getCount(): Int {
        return imageResIds.size
    }

    @SuppressLint("InflateParams")
    override fun instantiateItem(container: ViewGroup, position: Int): Any {

        val v = inflater.inflate(R.layout.image_view, container, false)
        val imageView = v.findViewById<ImageView>(ViewIds.image)


        // The first page gets the subSmall dimension and every later page gets subBig.
        // getDimension returns pixels, so the size is set in COMPLEX_UNIT_PX to avoid scaling it a
        // second time.
        when (position) {
            0 -> {



                v.findViewById<TextView>(ViewIds.text).setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    container.context.resources.getDimension(R.dimen.subSmall)
                )

            }
            else -> {

                v.findViewById<TextView>(ViewIds.text).setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    container.context.resources.getDimension(R.dimen.subBig)
                )

            }
        }

        v.findViewById<TextView>(ViewIds.text).text  = tipTexts[position]
        v.findViewById<TextView>(ViewIds.title).text  = tipTitles[position]
        imageView.setImageResource(imageResIds[position])
        container.addView(v)

        return v
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }


}
