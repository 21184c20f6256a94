/*
 * Decodes bitmaps from resources, files or assets, mostly scaled down to a requested size with a
 * two-pass decode. The first pass reads only the bounds; the second decodes with a power-of-two
 * sample size from calculateInSampleSize. The ImageView overloads post their work so the view's
 * measured width and height become the target. Other helpers read image dimensions alone and
 * recycle bitmaps.
 */
package com.syvinor.commons.util

import android.content.Context
import android.content.res.AssetManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import java.io.IOException
import java.io.InputStream

class BitmapUtil {
    companion object {
        fun fromResource(context: Context?, resId: Int, v: ImageView?) {
            if (v == null) return
            // Posting defers the decode until after layout; a view that still measures 0 wide or
            // high gets a null bitmap, which clears its image.
            v.post {
                v.setImageBitmap(fromResource(context, resId, v.width, v.height))
            }
        }

        fun fromResource(context: Context?, resId: Int, reqWidth: Int, reqHeight: Int): Bitmap? {
            return if ((context?.resources == null) || resId <= 0 || reqWidth == 0 || reqHeight == 0) {
                null
            } else {
                val options = BitmapFactory.Options()
                // The bounds-only pass fills outWidth and outHeight without allocating pixels.
                options.inJustDecodeBounds = true
                BitmapFactory.decodeResource(context.resources, resId, options)
                options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight)
                options.inJustDecodeBounds = false
                BitmapFactory.decodeResource(context.resources, resId, options)
            }
        }

        fun fromPath(path: String?, v: ImageView?) {
            if (v == null) return
            v.post {
                v.setImageBitmap(fromPath(path, v.width, v.height))
            }
        }

        fun fromPath(path: String?, reqWidth: Int, reqHeight: Int): Bitmap? {
            return if (path == null || reqWidth == 0 || reqHeight == 0) {
                null
            } else {
                val options = BitmapFactory.Options()
                options.inJustDecodeBounds = true
                BitmapFactory.decodeFile(path, options)
                options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight)
                options.inJustDecodeBounds = false
                BitmapFactory.decodeFile(path, options)
            }
        }

        /**
         * Fixed sample size 2 halves each side, e.g. 4000x3000 decodes as 2000x1500.
         */
        fun fromPath(path: String?): Bitmap? {
            return if (path == null) null else {
                val options = BitmapFactory.Options()
                options.inSampleSize = 2
                BitmapFactory.decodeFile(path, options)
            }
        }

        fun bounds(context: Context?, resId: Int): android.util.Pair<Int, Int> {
            // Returns (0, 0) for a missing context or a non-positive id.
            return if ((context?.resources == null) || resId <= 0) android.util.Pair(0, 0)
            else {
                val options = BitmapFactory.Options()
                options.inJustDecodeBounds = true
                BitmapFactory.decodeResource(context.resources, resId, options)
                android.util.Pair(options.outWidth, options.outHeight)
            }
        }

        fun bounds(path: String?): android.util.Pair<Int, Int> {
            return if (path == null) android.util.Pair(0, 0)
            else {
                val options = BitmapFactory.Options()
                options.inJustDecodeBounds = true
                BitmapFactory.decodeFile(path, options)
                android.util.Pair(options.outWidth, options.outHeight)
            }
        }

        /**
         * Picks the largest power of two that keeps both halved sides at or above the request;
         * e.g. 4000x3000 with request 1000x750 has halves 2000 and 1500, which pass at 1 and 2 and
         * fail at 4, so it returns 4 and gives 1000x750.
         */
        private fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
            val (height, width) = options.run { outHeight to outWidth }
            var inSampleSize = 1
            if (height > reqHeight || width > reqWidth) {
                val halfHeight: Int = height / 2
                val halfWidth: Int = width / 2
                while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                    inSampleSize *= 2
                }
            }
            return inSampleSize
        }

        fun recycle(bitmap: Bitmap?) {
            // Skips bitmaps that are already recycled.
            if (bitmap != null && !bitmap.isRecycled)
                bitmap.recycle()
        }

        fun recycle(bd: BitmapDrawable?) {
            if (bd != null) {
                val bitmap = bd.bitmap
                if (bitmap != null)
                    recycle(bitmap)
            }
        }

        @Throws(IOException::class)
        fun getBitmapFromAssets(context: Context, fileName: String): Bitmap {
            val am: AssetManager = context.assets
            // open throws IOException for a missing asset, and the exception reaches the caller.
            val istr: InputStream = am.open(fileName)
            var bitmap = BitmapFactory.decodeStream(istr);
            istr.close()
            return bitmap
        }
    }
}
