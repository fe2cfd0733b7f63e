/*
 * Feeds a ViewPager one page per drawable in imageResIds, which gives two pages. instantiateItem
 * inflates image_view_2, sets the drawable, adds the page to the container and returns the page
 * view itself as its key. isViewFromObject checks that key by identity, and destroyItem removes
 * it.
 */
package app.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.viewpager.widget.PagerAdapter
import app.resources.ViewIds
import com.ems.masaajidalkuwait.R

class ImagePagerAdapter(private val context: Context) : PagerAdapter() {

    private val inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    companion object {
        val imageResIds = arrayOf(
            R.drawable.wn1,
            R.drawable.wn2
        ).toIntArray()
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // The cast requires the root of image_view_2 to be a LinearLayout.
        container.removeView(`object` as LinearLayout)
    }

    override fun getCount(): Int {
        return imageResIds.size
    }

    @SuppressLint("InflateParams")
    override fun instantiateItem(container: ViewGroup, position: Int): Any {

        val v = inflater.inflate(R.layout.image_view_2, container, false)
        val imageView = v.findViewById<ImageView>(ViewIds.image)

        imageView.setImageResource(imageResIds[position])
        container.addView(v)

        return v
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }


}
