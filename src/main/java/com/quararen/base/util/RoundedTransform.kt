/*
 * A Glide transformation that rounds a bitmap's corners by a fixed pixel radius. The radius is
 * part of equals, hashCode and the disk cache key, so results cached with different radii never
 * get mixed up.
 */
package com.quararen.base.util

import android.content.Context
import android.graphics.Bitmap
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import java.security.MessageDigest

/**
 * 圆角变换，圆角半径单位：px
 */
class RoundedTransform(context: Context, private val radius: Int) : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap =
        TransformationUtils.roundedCorners(pool, toTransform, radius)

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // Builds the key from the class name followed by the radius; for example, radius 12 gives
        // "com.quararen.base.util.RoundedTransform12".
        messageDigest.update("com.quararen.base.util.RoundedTransform$radius".toByteArray(CHARSET))
    }

    override fun equals(other: Any?): Boolean = other is RoundedTransform && other.radius == radius

    override fun hashCode(): Int = "com.quararen.base.util.RoundedTransform".hashCode() * 31 + radius
}
